/*
 * Kotlin initializes properties in the order written, so BonusManager, created last with this
 * holder, can already reach the scene, model and texture. Moving manager above them would expose
 * those fields as null to its constructor.
 */
package app.scene

import app.game.GlTexture
import app.game.Model3D
import velravan.alexey.princess2.R

/**
 * The bonus model and texture of one scene and the batch that places the bonuses, which registers
 * itself with the scene.
 */
class BonusHolder(scene: GameRenderer) {
    @JvmField
    val scene: GameRenderer = scene

    @JvmField
    val model: Model3D = Model3D(scene.myRenderer, R.raw.model_bonus, 1.0f, scene.shadow)

    @JvmField
    val texture: GlTexture = scene.myRenderer.uiFactory.obtainTexture(R.drawable.bonus)

    @JvmField
    val manager: BonusManager = BonusManager(this)
}
