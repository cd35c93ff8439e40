/*
 * A volume slider row on the settings screen. It creates three ModeButton parts, keeps two of them
 * as handles and registers itself in the owner's sliders. A touch inside its bounds and vertically
 * close to the left handle sets value from the x position and saves it as the volume.
 */
package app.game

import velravan.alexey.princess2.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class SliderControl(val owner: SettingsScreen) :
    Widget(owner, owner.host.renderer, owner.host.renderer.uiFactory.obtainTexture(R.drawable.hero_anim)) {
    @JvmField
    var value: Float? = null

    init {
        ModeButton(this, 2)
    }

    val leftHandle = ModeButton(this, 1)
    val rightHandle = ModeButton(this, 0)

    init {
        owner.sliders.add(this)
    }

    override fun updateMatrices() {
        val settings = owner.host.renderer.app.getSettings()
        scaleY = 0f
    }

    override fun flushNodes() {}

    override fun containsPoint(x: Float, y: Float): Boolean {
        val flag = super.containsPoint(x, y)
        if (flag) {
            if (abs(y - leftHandle.posY) < leftHandle.scaleY * 2) {
                val slider = rightHandle.owner
                // For a handle at 0.5 with width 0.4, a touch at 0.6 gives (0.6 - 0.5) / 0.4 + 0.5
                // = 0.75, then capped to 0..lastVolume.
                slider.value = min(slider.owner.volumeModel.lastVolume, max(0.0f, (x - slider.leftHandle.posX) / slider.leftHandle.scaleX + 0.5f))
                // A zero or negative lastVolume stores 0 instead of value.
                if (slider.owner.volumeModel.lastVolume > 0) {
                    slider.owner.host.renderer.app.getSettings().setVolume(slider.value!!)
                } else {
                    slider.owner.host.renderer.app.getSettings().setVolume(0f)
                }
                rightHandle.updateMatrices()
            }
        }
        return flag
    }
}
