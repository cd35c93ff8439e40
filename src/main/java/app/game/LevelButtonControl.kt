/*
 * Specializes ToggleButton for three placements picked by mode, which is fixed at construction;
 * each override branches on mode and casts owner to LevelScene or ResultsScreen to match. The
 * level constructor sets mode 2 and adds a flipped texture, while the results constructor takes
 * its mode from the caller. Mode 2 ignores touches and tints its first node by the girl's turn
 * direction, and modes 0 and 1 size their frames from the results screen before the matrices
 * update.
 */
package app.game

import app.scene.LevelScene

// Modes 0 and 1 are frame buttons of a ResultsScreen, mode 2 is the level's direction button
class LevelButtonControl : ToggleButton {

    /**
     * Values other than 2 use the inherited containsPoint and flushNodes, but in updateMatrices
     * any value besides 0 and 1 takes the fixed layout.
     */
    val mode: Int
    val owner: Scene?

    constructor(scene: LevelScene, context: GameRenderer, texture: GlTexture) : super(scene, context) {
        mode = 2
        owner = scene
        addFlippedTexture(texture, true)
    }

    constructor(scene: ResultsScreen, context: GameRenderer, mode: Int) : super(scene, context) {
        this.mode = mode
        owner = scene
    }

    override fun containsPoint(x: Float, y: Float): Boolean {
        return when (mode) {
            // Mode 2 never reports a hit, so it can't be selected through containsPoint.
            2 -> false
            else -> super.containsPoint(x, y)
        }
    }

    override fun flushNodes() {
        when (mode) {
            2 -> {
                val state = (owner as LevelScene).state
                val buttonMode = state!!.app.controlType
                // For mode 2, flushNodes is skipped entirely unless the control mode includes
                // buttons.
                if (buttonMode == ButtonType.buttons || buttonMode == ButtonType.buttonsAndSwipes) {
                    val girl = state!!.motion
                    // The red and blue channels follow turnRight, set to 0 when turning right and
                    // 1 otherwise; the other channels are left unchanged.
                    if (girl.turnRight) {
                        (nodes[0] as ColoredSprite).color[2] = 0f
                        (nodes[0] as ColoredSprite).color[0] = (nodes[0] as ColoredSprite).color[2]
                    } else {
                        (nodes[0] as ColoredSprite).color[2] = 1f
                        (nodes[0] as ColoredSprite).color[0] = (nodes[0] as ColoredSprite).color[2]
                    }
                    super.flushNodes()
                }
            }
            else -> super.flushNodes()
        }
    }

    override fun updateMatrices() {
        when (mode) {
            0 -> {
                // Without the alt slot both frames are collapsed to zero height before the
                // matrices are built.
                if (!(owner as ResultsScreen).altSlotActive) {
                    frameNormal!!.sizeY = 0f
                    frameHighlight!!.sizeY = 0f
                }
                super.updateMatrices()
            }
            1 -> {
                val screen = owner as ResultsScreen
                // Example: a root frame at x=100 and width 200 gives x=40 and width 60 here, or
                // x=100 and width 120 without the alt slot.
                if (screen.altSlotActive) {
                    frameNormal!!.x = screen.frameRoot.frameNormal!!.x - screen.frameRoot.frameNormal!!.sizeX * 0.3f
                    frameHighlight!!.x = screen.frameRoot.frameHighlight!!.x - screen.frameRoot.frameHighlight!!.sizeX * 0.3f
                    frameNormal!!.sizeX = screen.frameRoot.frameNormal!!.sizeX * 0.3f
                    frameHighlight!!.sizeX = screen.frameRoot.frameHighlight!!.sizeX * 0.3f
                } else {
                    frameNormal!!.x = screen.frameRoot.frameNormal!!.x
                    frameHighlight!!.x = screen.frameRoot.frameHighlight!!.x
                    frameNormal!!.sizeX = screen.frameRoot.frameNormal!!.sizeX * 0.6f
                    frameHighlight!!.sizeX = screen.frameRoot.frameHighlight!!.sizeX * 0.6f
                }
                super.updateMatrices()
            }
            else -> {
                // These fixed values overwrite any earlier position and scale on every matrix
                // update.
                posX = 0.75f
                posY = 0.8f
                scaleX = 0.35f
                scaleY = 1.0f
                super.updateMatrices()
            }
        }
    }
}
