/*
 * Base for settings-screen entries: construction registers the sprite, adds its texture flipped
 * and appends the entry to the screen's list, whose order sets the stacking.
 */
package app.game

import kotlin.math.min

abstract class Widget(val parent: SettingsScreen, renderer: GameRenderer, texture: GlTexture) : Sprite(parent, renderer) {

    init {
        register()

        addFlippedTexture(texture, true)
        parent.entries.add(this)
    }

    var spacing: Float = 0.15f

    override fun updateMatrices() {
        var entrySize = parent.musicBar.scaleY
        // Height is spacing times the bar height, capped at an equal share: a bar height of 1 with
        // 4 entries gives min(0.15, 0.25) = 0.15.
        entrySize = min(entrySize * spacing, parent.musicBar.scaleY / parent.entries.size)
        scaleY = entrySize
        // The first entry starts 0.45 bar heights from the bar's centre.
        posY = parent.musicBar.posY - parent.musicBar.scaleY * 0.45f + entrySize / 2
        // stack below every entry that was registered before this one
        for (widget in parent.entries) {
            if (widget === this) break
            posY += (widget as Widget).scaleY
        }
        posX = parent.musicBar.posX
        scaleX = parent.musicBar.scaleX * 0.98f
        super.updateMatrices()
    }
}
