/*
 * One class serves as both a slot's tab and its page frame, depending on whether an icon is given.
 * A tab registers for touches, sends presses to an ActionCallback and runs onClick on init. A
 * frame draws the background image only while its slot is current.
 */
package app.game

import app.scene.PaintScreen

/** The colour picker page is a PaintItem. */
typealias ColorPicker = PaintItem

/**
 * Tab of one paint group (slot) on the left edge of the paint screen; a tap shows the slot's page
 * (onClick). Built without a texture it is instead the frame of the slot's page: the page
 * background, drawn while the slot is shown, taking no touches.
 */
class ColorPalette(
    screen: PaintScreen,
    val icon: GlTexture?,
    otherScreen: PaintScreen,
    val slot: ColorTarget
) : Sprite(screen, otherScreen.host.renderer) {
    val owner: PaintScreen = screen
    val children get() = nodes
    /**
     * Can be replaced; onInit calls whatever is assigned here.
     */
    var onClick: () -> Any? = { owner.currentFragment = slot }

    /**
     * Passes the screen twice and no icon, which gives the frame form.
     */
    constructor(screen: PaintScreen, slot: ColorTarget) : this(screen, null, screen, slot)

    init {
        if (icon != null) {
            register()
            addFlippedTexture(icon, true)
            listener = ActionCallback(3, this, screen)
        } else {
            addBackgroundNode()
            addTexture(myRenderer.backgroundImage)
        }
    }

    /**
     * Makes the slot the page shown first.
     */
    fun attach() {
        owner.currentFragment = slot
    }

    override fun onInit() {
        onClick.invoke()
    }

    override fun flushNodes() {
        if (icon != null || owner.currentFragment === slot) {
            super.flushNodes()
        }
    }

    override fun updateMatrices() {
        if (icon != null) {
            // Tabs are stacked up from the bottom-left corner in paintList order.
            scaleX = owner.scale
            scaleY = owner.scale / owner.host.renderer.getScaleY()
            posX = scaleX / 2f
            // For example, index 2 centres at 1 − 2.5 × scaleY. A slot missing from paintList gets
            // index −1 and centres at 1 + 0.5 × scaleY.
            posY = 1f - scaleY * (owner.paintList.indexOf(slot) + 0.5f)
            // The listener is called with false on every layout, so the tab shows its released
            // colour.
            listener.invoke(false)
        } else {
            // The frame covers the slot's column, right-aligned like its rows.
            scaleX = slot.scale
            scaleY = 1f
            posX = 1f - scaleX / 2f
            posY = 0.5f
        }
        super.updateMatrices()
    }
}
