/*
 * A SceneNode subclass that adds the per-particle fields the effect functions use. EffectCurve
 * raises age, moves position and the matrix translation by direction, and derives speed from age.
 */
package app.effect

import app.game.GlTexture
import app.game.Model3D
import app.game.SceneNode
import app.game.Vector3

/**
 * One particle of a ParticleEffect: a scene node with its age, position, drift direction and
 * remaining life, which the effect's update and life functions read and change.
 */
class Particle(model: Model3D, texture: GlTexture?, modelMatrix: FloatArray) : SceneNode(model, texture, modelMatrix) {
    /**
     * Age is counted in updates, not time; each EffectCurve step adds exactly 1.
     */
    var age = 0.0f
    var position = Vector3()
    var direction = Vector3()
    var life = 0.0f

    fun setTransform(x: Float, y: Float, z: Float, scaleX: Float, scaleY: Float, scaleZ: Float, rotationX: Float, rotationZ: Float) =
        applyTransform(x, y, z, scaleX, scaleY, scaleZ, rotationX, rotationZ)
}

/** ParticleEffect's names for the particle node and for the meshes it picks from. */
typealias Sprite = Particle
typealias Mesh = Model3D
