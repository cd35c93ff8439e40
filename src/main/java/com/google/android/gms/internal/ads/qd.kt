package com.google.android.gms.internal.ads

import app.game.GlTexture
import app.game.Model3D
import app.scene.BonusManager
import app.scene.GameRenderer
import velravan.alexey.princess2.R

/**
 * Project holder kept under this shrunk name: the bonus model and texture of one scene and the
 * batch that places the bonuses, which registers itself with the scene.
 */
class qd(scene: GameRenderer) {
    @JvmField
    val e: GameRenderer = scene

    @JvmField
    val b: Model3D = Model3D(scene.myRenderer, R.raw.model_bonus, 1.0f, scene.shadow)

    @JvmField
    val c: GlTexture = scene.myRenderer.uiFactory.obtainTexture(R.drawable.bonus)

    @JvmField
    val d: BonusManager = BonusManager(this)
}
