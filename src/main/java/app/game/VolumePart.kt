/*
 * Builds one piece of the volume control, chosen by mode: 0 is the slider, 1 is the bar, and any
 * other value is the text label. init gives each mode its texture, and updateMatrices lays the
 * piece out from the parent and the host's musicBar width. All three pieces share the parent's
 * posY. The slider also records the current volume in the parent, which flushNodes compares
 * against.
 */
package app.game

import velravan.alexey.princess2.R
import app.core.ResourceHelper

import android.content.Context
import android.media.AudioManager

class VolumePart(
    val mode: Int,
    val parent: VolumeControl   // Ссылка на основной объект
) : LayoutTile(
    parent.host,
    parent.host.host.renderer
) {

    init {

        when(mode) {

            0 -> {

                addTexture(
                    ResourceHelper.obtainTexture(
                        renderer.resourceHelper,
                        R.drawable.circle
                    )
                )

                // Only the slider is tinted green; the bar uses the same circle texture untinted.
                val sprite =
                    nodes[0]

                sprite.color =
                    floatArrayOf(0f,1f,0f,1f)
            }

            1 -> {

                addTexture(
                    ResourceHelper.obtainTexture(
                        renderer.resourceHelper,
                        R.drawable.circle
                    )
                )
            }

            else -> {

                val text =
                    renderer.app.getString(
                        0x7f0c007c
                    )

                addFlippedTexture(
                    ResourceHelper.obtainTextTexture(
                        renderer.resourceHelper,
                        text
                    ),
                    true
                )
            }
        }
    }

    override fun updateMatrices() {

        when(mode){

            0->{

                val audio =

                    renderer.app.getSystemService(
                        Context.AUDIO_SERVICE
                    ) as AudioManager


                val volume =

                    (audio.getStreamVolume(
                        AudioManager.STREAM_MUSIC
                    ).toFloat()/

                            audio.getStreamMaxVolume(
                                AudioManager.STREAM_MUSIC
                            ).toFloat())


                // Storing the level lets VolumeControl.flushNodes skip relayouts until the system
                // volume changes.
                parent.lastVolume =
                    volume


                val bar =
                    parent.barPart


                scaleX =
                    bar.scaleX*volume


                // Width scales with volume, and the shift keeps the slider's left edge on the
                // bar's. For example, bar posX 0.6, scaleX 0.4 and volume 0.5 give scaleX 0.2 and
                // posX 0.5, with both left edges at 0.4. This reads the bar, so the bar must
                // already be updated.
                posX =
                    bar.posX -
                            (1f-volume)*
                            bar.scaleX*0.5f


                scaleY =
                    parent.scaleY/3
            }

            1->{

                val musicBar =
                    parent.host.musicBar

                scaleX =
                    musicBar.scaleX*0.45f

                // The bar sits to the right of 0.5 and the label below sits to the left of it,
                // both sized from musicBar.scaleX.
                posX =
                    0.5f+
                            musicBar.scaleX*0.2f


                scaleY =
                    parent.scaleY/3
            }

            else->{

                val musicBar =
                    parent.host.musicBar

                scaleX =
                    musicBar.scaleX*0.3f

                scaleY =
                    parent.scaleY


                posX =
                    0.5f-
                            musicBar.scaleX*0.25f
            }
        }


        posY =
            parent.posY

        super.updateMatrices()
    }


}
