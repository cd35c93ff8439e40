/*
 * Sprite button in a MenuScreen whose mode picks both its icon and the page it leads to. The
 * constructor registers the sprite, adds the icon texture from the renderer's uiFactory and
 * shrinks that node to 0.7. onInit logs a button-click event and sets lastPage on the menu's
 * gameState. updateMatrices places and sizes the sprite from the gameState button dimensions,
 * choosing landscape or portrait ones, before the base class builds the matrices.
 */
package app.game

import velravan.alexey.princess2.R

import app.scene.MenuScreen

/**
 * Mode 1 shows the theme-change icon and opens settings. Any other mode shows the mail icon, and
 * mode 0 opens the dialog page.
 */
class MenuIconButton(screen: MenuScreen, gameRenderer: GameRenderer, val mode: Int) : Sprite(screen, gameRenderer) {
    val owner: MenuScreen = screen

    init {
        register()
        addFlippedTexture(
            gameRenderer.uiFactory.obtainTexture(
                if (mode == 1) R.drawable.changetheme else R.drawable.mail
            ),
            true
        )
        (nodes.last() as SpriteNode).scale = 0.7f
    }

    override fun onInit() {
        // Any mode but 0 falls to the else branch, so mode 1 and unexpected values alike log
        // Settings and set lastPage to settings.
        when (mode) {
            0 -> {
                owner.host.renderer.app.getLogger().debug("Button_click", "Paint")
                owner.gameState.lastPage = owner.gameState.dialog
            }
            else -> {
                owner.host.renderer.app.getLogger().debug("Button_click", "Settings")
                owner.gameState.lastPage = owner.gameState.settings
            }
        }
    }

    override fun updateMatrices() {

        // Both buttons are one button in size and centred half a button height in. Mode 0 is
        // centred at 1.5 button widths and the other at 0.5, so they sit side by side. Landscape
        // sizes apply when getScaleX() exceeds 1.
        when (mode) {
            0 -> {
                // Example: buttonWidthLandscape 120 and buttonHeightLandscape 80 put mode 0 at
                // (180, 40) with size 120 by 80.
                if (renderer.getScaleX() > 1f) {
                    posX = owner.gameState.buttonWidthLandscape * 3 / 2f
                    posY = owner.gameState.buttonHeightLandscape / 2f
                    scaleX = owner.gameState.buttonWidthLandscape
                    scaleY = owner.gameState.buttonHeightLandscape
                } else {
                    posX = owner.gameState.buttonWidthPortrait * 3 / 2f
                    posY = owner.gameState.buttonHeightPortrait / 2f
                    scaleX = owner.gameState.buttonWidthPortrait
                    scaleY = owner.gameState.buttonHeightPortrait
                }
            }
            else -> {
                // Same formulas as mode 0 with a factor of 1/2 instead of 3/2, so the two centres
                // are exactly one button width apart and the buttons touch; with width 120 this
                // one sits at x 60.
                if (renderer.getScaleX() > 1f) {
                    posX = owner.gameState.buttonWidthLandscape * 1 / 2f
                    posY = owner.gameState.buttonHeightLandscape / 2f
                    scaleX = owner.gameState.buttonWidthLandscape
                    scaleY = owner.gameState.buttonHeightLandscape
                } else {
                    posX = owner.gameState.buttonWidthPortrait * 1 / 2f
                    posY = owner.gameState.buttonHeightPortrait / 2f
                    scaleX = owner.gameState.buttonWidthPortrait
                    scaleY = owner.gameState.buttonHeightPortrait
                }
            }
        }
        // Position and scale must be set before the base call builds the matrices.
        super.updateMatrices()
    }
}
