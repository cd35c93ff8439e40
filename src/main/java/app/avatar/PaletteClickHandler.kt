/*
 * A no-argument callback that switches the paint screen to the picker page and then rebuilds
 * previewModel from the live selections.
 */
package app.avatar

import app.game.ColorPalette
import app.game.PaintItem
import app.scene.PaintScreen

/**
 * Tap on the colour tab: shows the colour picker page and rebuilds the main figure, so it wears
 * the current selections while a colour is picked.
 */
class PaletteClickHandler(
    val palette: ColorPalette,
    val scene: DressUpScene,
    val screen: PaintScreen,
    val picker: PaintItem,
) : () -> Any? {
    override fun invoke(): Any? {
        screen.currentFragment = picker
        scene.previewModel.refresh()
        return Unit
    }
}
