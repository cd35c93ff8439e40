/*
 * Overlay sprite whose four constructors differ only in which scene and renderer they pass up, and
 * in whether they keep a ControlPanel as anchor.
 */
package app.game

import app.scene.LevelScene

/**
 * Extra sprite laid over a part of a page. Built with a texture it draws that texture; built for a
 * sprite (ControlPanel) it takes that sprite's bounds on every layout, so the owner must be laid out
 * first.
 */
class UiOverlay : Sprite {
    val anchor: Sprite?

    constructor(scene: LevelScene, renderer: GameRenderer, texture: GlTexture) : super(scene, renderer) {
        anchor = null
        addTexture(texture)
    }

    constructor(target: ColorTarget) : super(target.owner, target.owner.host.renderer) {
        anchor = null
    }

    constructor(panel: ControlPanel) : super(panel.scene, panel.myRenderer) {
        anchor = panel
    }

    constructor(host: CarouselHost, renderer: GameRenderer) : super(host.root, renderer) {
        anchor = null
    }

    /**
     * The copy happens before super.updateMatrices, so the matrices are built from the anchor's
     * current position and scale. Overlays without an anchor keep their own values.
     */
    override fun updateMatrices() {
        val anchor = anchor
        if (anchor != null) {
            posX = anchor.posX
            posY = anchor.posY
            scaleX = anchor.scaleX
            scaleY = anchor.scaleY
        }
        super.updateMatrices()
    }
}
