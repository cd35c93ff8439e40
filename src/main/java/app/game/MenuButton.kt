/*
 * A paint-screen button whose kind picks its look and placement. Kind 1 gets a wallpaper up/down
 * image pair, and any other kind, including 0, gets the OK text drawn at twice the renderer's font
 * size. Both kinds register during init before adding their texture, and both take their size from
 * the renderer's scaleX in updateMatrices.
 */
package app.game

import app.scene.PaintScreen
import velravan.alexey.princess2.R

class MenuButton(
    val owner: PaintScreen,
    val kind: Int
) : LayoutTile(owner,
    owner.scene.renderer) {

    init {
        val root = owner.scene
        val rendererInternal = root.renderer
        when (kind) {
            1 -> {
                register()
                val factory = rendererInternal.uiFactory
                addFlippedTexture(
                    factory.obtainPairTexture(
                        R.drawable.menu_set_wallpaper_up,
                        R.drawable.menu_set_wallpaper_down
                    ),
                    true
                )
            }

            else -> {
                register()
                val factory = rendererInternal.uiFactory
                val label = rendererInternal.app.run { getString(R.string.ok) }
                addFlippedTexture(
                    factory.obtainTextTexture(
                        label,
                        rendererInternal.run { 2 * fontSize }
                    ), true
                )
            }
        }
    }

    override fun onInit() {
        // Only kind 0 goes back (saveState). Every other kind, not just 1, logs the click and opens the
        // wallpaper chooser.
        when (kind) {
            0 -> owner.saveState()
            else -> {
                val root = owner.scene
                root.app.getLogger()
                Logger.debug("Button_click", "SetWallpaperButton/Paint")
                root.app.openWallpaperChooser()
            }
        }
    }

    override fun updateMatrices() {
        // Size is 0.2 by 0.2 when renderer.scaleX is above 1, otherwise 0.3 by 0.1. Kind 0 sets
        // posX to half its width and other kinds to one and a half widths. With a width of 0.3
        // they get 0.15 and 0.45, one button width apart, and both get posY 0.05.
        when (kind) {
            0 -> {

                val root = owner.scene
                if (root.renderer.scaleX > 1f) {
                    scaleX = 0.2f
                    scaleY = 0.2f
                } else {
                    scaleX = 0.3f
                    scaleY = 0.1f
                }
                posX = scaleX / 2f / 1f
                posY = scaleY / 2f
                super.updateMatrices()
            }

            else -> {

                val root = owner.scene
                if (root.renderer.scaleX > 1f) {
                    scaleX = 0.2f
                    scaleY = 0.2f
                } else {
                    scaleX = 0.3f
                    scaleY = 0.1f
                }
                posX = (scaleX * 3) / 2f / 1f
                posY = scaleY / 2f
                super.updateMatrices()
            }
        }
    }
}
