/*
 * A Sprite registered for touches that maps a tap on the field to coordinates from 0 to 1. On init
 * it turns those coordinates into an RGB colour and writes it into the shared color array. Drawing
 * and hit-testing both happen only while the picker is the owner's current fragment.
 */
package app.game

import android.graphics.Color

/**
 * The colour field of the colour picker page, drawn with texture over the picker's frame while
 * the picker is shown. A tap stores its place in point (x, y in 0..1 across the field) and writes
 * the colour found there into color: hue runs left to right, saturation top to bottom, so the top
 * row is white. It becomes the picker's panel.
 */
class ColorGrid(
    val picker: PaintItem,
    texture: GlTexture,
    val color: FloatArray,
    val point: FloatArray
) : Sprite(picker.owner, picker.owner.host.renderer) {

    init {
        register()
        addFlippedTexture(texture, true)
        picker.panel = this
    }

    override fun containsPoint(x: Float, y: Float): Boolean {
        if (picker.owner.currentFragment !== picker || !super.containsPoint(x, y)) {
            return false
        }
        // posX and posY give the field's centre, so the left edge (posX − scaleX/2) maps to 0 and
        // the right edge to 1.
        point[0] = (x - posX) / scaleX + 0.5f
        point[1] = (y - posY) / scaleY + 0.5f
        return true
    }

    override fun onInit() {
        // Hue spans 0–360 degrees and value is always full. For example, point (0.5, 1) gives hue
        // 180 at full saturation, which is cyan.
        val rgb = Color.HSVToColor(floatArrayOf(point[0] * 360f, point[1], 1f))
        color[0] = Color.red(rgb) / 255f
        color[1] = Color.green(rgb) / 255f
        color[2] = Color.blue(rgb) / 255f
    }

    override fun flushNodes() {
        if (picker.owner.currentFragment === picker) {
            super.flushNodes()
        }
    }

    override fun updateMatrices() {
        // Inset in the picker's column below the frame's top edge.
        scaleX = picker.scale * 0.9f
        scaleY = 0.8f
        posX = 1f - picker.scale / 2f
        posY = 0.5f
        super.updateMatrices()
    }
}
