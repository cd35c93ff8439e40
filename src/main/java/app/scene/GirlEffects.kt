/*
 * Holds the model, scale and texture data for one particle set, plus the live particle list that
 * takeBonus and spawnGirlSparkles add to. The EffectHolder constructor builds the small wisp set
 * with eight particle textures, which BonusManager.takeBonus picks from at random. The GameWorld
 * constructor builds a larger set whose lastTexture later holds a colour array. Each constructor
 * launches a TaskRunnable with its own code and this instance. spawnGirlSparkles casts owner to
 * GameWorld, so it only works on instances made with a GameWorld.
 */
package app.scene

import android.opengl.GLES20
import app.game.AppDispatchers
import app.game.Model3D
import app.game.SceneNode
import app.game.Vector3
import app.math.Rounding
import app.core.ResourceHelper
import app.task.TaskRunnable
import velravan.alexey.princess2.R

/**
 * Lớp hỗ trợ cho việc xử lý Model và Texture của các hạt
 */
class GirlEffects {
    /**
     * This is an EffectHolder or a GameWorld, depending on the constructor. spawnGirlSparkles
     * casts it to GameWorld.
     */
    val owner: Any
    val model: Model3D
    val particles: ArrayList<SceneNode> = ArrayList<SceneNode>()
    val particleScale: Float
    /**
     * Holds either the texture array or a colour FloatArray, so each reader casts it to the type
     * it expects.
     */
    var lastTexture: Any? = null

    /**
     * Cấu hình model và texture của hạt
     */
    public constructor(holder: EffectHolder) {
        this.owner = holder
        val gameRenderer = (holder.owner) as GameWorld
        this.model = Model3D(
            gameRenderer.renderer,
            R.raw.model_wisp,
            0.0f,
            null,
            60
        )
        // The wisp scale of 0.01 is also the divisor that takeBonus applies to the drift speed.
        this.particleScale = 0.01f
        this.lastTexture = arrayOf(
            ResourceHelper.obtainTexture(gameRenderer.renderer.context, R.drawable.tex_particle0, GLES20.GL_NEAREST, GLES20.GL_NEAREST, 0, 0, 56),
            ResourceHelper.obtainTexture(gameRenderer.renderer.context, R.drawable.tex_particle1, GLES20.GL_NEAREST, GLES20.GL_NEAREST, 0, 0, 56),
            ResourceHelper.obtainTexture(gameRenderer.renderer.context, R.drawable.tex_particle2, GLES20.GL_NEAREST, GLES20.GL_NEAREST, 0, 0, 56),
            ResourceHelper.obtainTexture(gameRenderer.renderer.context, R.drawable.tex_particle3, GLES20.GL_NEAREST, GLES20.GL_NEAREST, 0, 0, 56),
            ResourceHelper.obtainTexture(gameRenderer.renderer.context, R.drawable.tex_particle4, GLES20.GL_NEAREST, GLES20.GL_NEAREST, 0, 0, 56),
            ResourceHelper.obtainTexture(gameRenderer.renderer.context, R.drawable.tex_particle5, GLES20.GL_NEAREST, GLES20.GL_NEAREST, 0, 0, 56),
            ResourceHelper.obtainTexture(gameRenderer.renderer.context, R.drawable.tex_particle6, GLES20.GL_NEAREST, GLES20.GL_NEAREST, 0, 0, 56),
            ResourceHelper.obtainTexture(gameRenderer.renderer.context, R.drawable.tex_particle7, GLES20.GL_NEAREST, GLES20.GL_NEAREST, 0, 0, 56)
        )
        AppDispatchers.launchJob(TaskRunnable(6, this))
        this.model.showBackFaces = true
    }

    /**
     * Cấu hình model
     */
    public constructor(world: GameWorld) {
        this.owner = world
        this.model = Model3D(world.renderer)
        AppDispatchers.launchJob(TaskRunnable(7, this))
        this.particleScale = 3.0f
    }

    /**
     * Tạo hạt tại vị trí của nhân vật
     */
    fun spawnGirlSparkles(girl: PlayerMotion) {
        val bonusHolder = ((owner) as GameWorld).bonusHolder
        // If a bonus node exists at the rounded Y of the girl's position, its colour becomes
        // lastTexture; otherwise the previous value is kept.
        var item = bonusHolder?.let { it ->
            (it.manager as BonusManager?)?.opaqueNodes?.get(Rounding.round(girl.position.values[1]))
        }
        if (item != null) {
            this.lastTexture = (item as SceneNode).color
        }
        // The offset points up and toward her facing side at 45 degrees, with length half the
        // particle scale. With scale 3 and turnRight set, it is about (1.06, 1.06, 0).
        val offset = Vector3(if (girl.turnRight) 1.0f else -1.0f, 1.0f, 0.0f)
        offset.normalize()
        offset.scale(this.particleScale / 2)
        val location =
            Vector3(girl.position).apply { add(offset) }
        // Gives 135 degrees when she turns right and 225 degrees otherwise.
        val rotateYaw = 180 + if (girl.turnRight) -45.0f else 45.0f
        val coords = location.values
        val sparkle = SceneNode(
            this.model,
            (owner as GameWorld).hud,
            coords[0], coords[1], coords[2] + 0.5f,
            0.2f, this.particleScale, 1.0f, rotateYaw
        )
        sparkle.progress = 0.0f
        sparkle.speed = 0.02f
        // Falls back to opaque white when lastTexture is null; any value that is not a FloatArray
        // makes this cast throw.
        sparkle.color = this.lastTexture as FloatArray?
            ?: floatArrayOf(1.0f, 1.0f, 1.0f, 1.0f)
        this.particles.add(sparkle)
    }
}
