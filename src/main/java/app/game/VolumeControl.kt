/*
 * Draws an on-screen music volume control built from three VolumeParts: label, bar and slider.
 * flushNodes polls the music stream and lays the control out again only when the level differs
 * from lastVolume, which the slider writes on each update. A touch on the bar row turns the
 * horizontal position into a new stream volume and moves the slider.
 */
package app.game

import velravan.alexey.princess2.R
import app.core.ResourceHelper

import android.content.Context
import android.media.AudioManager
import kotlin.math.max
import kotlin.math.min

class VolumeControl(

    val host: ControlHost

) : Widget(

    host,
    host.host.renderer,
    ResourceHelper.obtainTexture(
        host.host.renderer.resourceHelper,
        R.drawable.volume
    )

) {

    @JvmField
    var lastVolume = 0f

    val labelPart =
        VolumePart(
            2,
            this
        )

    val barPart =
        VolumePart(
            1,
            this
        )

    val sliderPart =
        VolumePart(
            0,
            this
        )


    override fun onInit(){}


    override fun flushNodes() {

        val audio =
            renderer.app.getSystemService(
                Context.AUDIO_SERVICE
            ) as AudioManager


        val volume =

            audio.getStreamVolume(
                AudioManager.STREAM_MUSIC
            ).toFloat()/

                    audio.getStreamMaxVolume(
                        AudioManager.STREAM_MUSIC
                    ).toFloat()


        // The relayout is skipped while the level is unchanged; this depends on the slider having
        // stored the last level.
        if(volume == lastVolume){

            return

        }


        updateMatrices()
    }


    /**
     * The parts read this widget's posY and scaleY, and the slider sizes itself from the bar, so
     * the bar is updated before the slider.
     */
    override fun updateMatrices() {

        super.updateMatrices()

        labelPart.updateMatrices()

        barPart.updateMatrices()

        sliderPart.updateMatrices()
    }


    override fun containsPoint(

        px: Float,
        py: Float

    ): Boolean {


        val touched =
            super.containsPoint(
                px,
                py
            )


        if(!touched){

            return false

        }


        // A touch on the bar's row sets the volume from the horizontal position
        if(

            Math.abs(

                py-barPart.posY

            ) <

            barPart.scaleY*2

        ){

            // Taking posX as the bar's centre and scaleX as its width, the left end maps to 0 and
            // the right end to 1, clamped between them. For example, posX 0.6, scaleX 0.4 and px
            // 0.5 give 0.25.
            val touchScale =

                min(

                    1f,

                    max(

                        0f,

                        (px -
                                sliderPart.parent.barPart.posX )/

                                sliderPart.parent.barPart.scaleX+
                                0.5f

                    )

                )


            val audio =

                sliderPart.renderer.app.getSystemService(

                    Context.AUDIO_SERVICE

                ) as AudioManager


            // The level is truncated: 0.25 of a maximum of 15 gives 3. Flag 0 changes the volume
            // without showing the system volume UI.
            val volume =

                (touchScale*audio.getStreamMaxVolume(

                    AudioManager.STREAM_MUSIC

                )).toInt()


            audio.setStreamVolume(

                AudioManager.STREAM_MUSIC,

                volume,

                0

            )


            sliderPart.updateMatrices()
        }


        return touched
    }

}
