/*
 * Loads a quad model and wraps it according to kind. One branch makes a bare scene node with the
 * two repeating water textures; the other puts a sky node inside a PointerHolder and adds a
 * GirlEffects built on this holder.
 */
package app.scene

import android.opengl.GLES20
import app.game.Model3D
import app.game.SceneNode
import app.ui.PointerHolder
import velravan.alexey.princess2.R

/**
 * Effect set of one scene, chosen by kind. Kind 12 is the water: content is its quad and data the
 * water textures, one per level in turn. Kind 11 is the horizon: content is the backdrop quad in
 * a PointerHolder and data the GirlEffects of the wisps rising from taken bonuses.
 */
class EffectHolder(@JvmField val owner: GameRenderer, kind: Int) {
    @JvmField
    val content: Any?

    @JvmField
    val data: Any?

    init {
        val renderer = owner.myRenderer
        val quad = Model3D(renderer, R.raw.model_quad)
        // Only 12 is tested, so every other kind, not just 11, takes the else branch.
        when (kind) {
            12 -> {
                content = SceneNode(quad, null, FloatArray(16))
                data = arrayOf(
                    renderer.uiFactory.obtainTexture(R.drawable.water_0, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_REPEAT, GLES20.GL_REPEAT),
                    renderer.uiFactory.obtainTexture(R.drawable.water_1, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_REPEAT, GLES20.GL_REPEAT)
                )
            }
            else -> {
                content = PointerHolder(owner, SceneNode(quad, renderer.uiFactory.obtainTexture(R.drawable.sky), FloatArray(16)))
                // GirlEffects receives this holder while data is still unset; content is already
                // assigned at this point.
                data = GirlEffects(this)
            }
        }
    }
}
