/*
 * Keeps one scene node per level bonus, makes each one bob and spin every frame, and removes a
 * taken bonus while spawning wisp particles at its spot. bindShader creates a node only when the
 * level holds both a position and a bonus entry for an index. onFinish first handles any pending
 * take recorded in the world's bonusIndex, then re-places every remaining node through
 * updateBonus. updateBonus and computeBonusHeight both read the world frame counter, so all
 * bonuses rise and fall in step. The computed height is written back into slot 2 of the level's
 * bonus entry, and the world's level must be a LevelState for the casts to hold.
 */
package app.scene

import app.game.GlTexture
import app.game.ModelBatch
import app.game.SceneNode
import app.game.GlProgram
import app.game.Vector3
import app.game.AmbilightProgram
import app.game.Model3D
import app.math.Rounding
import app.core.ResourceHelper
import kotlin.math.sin

/**
 * holder.scene must be a GameWorld. The node map, colours and heights all come from its level.
 */
class BonusManager(val holder: BonusHolder) : ModelBatch((holder.scene) as GameWorld) {
    /**
     * Tạo node cho phần thưởng tại index nếu level có vị trí và dữ liệu của nó.
     */
    override fun bindShader(index: Int) {
        val gameRenderer = (holder.scene as GameWorld)
        // A node is only created when both a bonus position and a bonus entry exist for this
        // index.
        if ((gameRenderer.level as LevelState).bonusPositions.get(index) != null) {
            val position = (gameRenderer.level as LevelState).bonusPositions.get(index) as Vector3? ?: return
            val bonus = (gameRenderer.level as LevelState).bonuses.get(index) as FloatArray?
            if (bonus != null) {
                val bonusNode = SceneNode(holder.model as Model3D, holder.texture as GlTexture, FloatArray(16))
                this.opaqueNodes.put(index, bonusNode)
                // Elements 4 to 7 of the bonus entry become the node colour, so each entry needs
                // at least eight floats or copyOfRange throws.
                val specificColor = bonus.copyOfRange(4, 8)
                bonusNode.color = specificColor
                // minBounds keeps the bonus's base position, and updateBonus reads it on every
                // call to place the node.
                bonusNode.minBounds = position
                // Placing the node at once gives it a transform for the current frame.
                updateBonus(bonusNode)
            }
        }
    }

    /**
     * Returns the bonus shader from the world's pathState, or null while the world has no
     * pathState.
     */
    override fun getProgram(): GlProgram? {
        val pathState = (holder.scene as GameWorld).pathState
        if (pathState != null) {
            return pathState.bonusShader as AmbilightProgram?
        }
        return null
    }

    override fun onFinish() {
        // The pending take runs first, so its node is already gone from opaqueNodes and the loop
        // below does not re-place it.
        takeBonus()
        for (i in 0 until opaqueNodes.size()) {
            val bonusNode = opaqueNodes.valueAt(i) as SceneNode
            updateBonus(bonusNode)
        }
    }

    /*
       Xử lý khi phần thưởng được lấy: gỡ node của nó và tạo các hạt
    */
    private fun takeBonus() {
        val world = (holder.scene as GameWorld)
        // A non-null bonusIndex marks a pending take, and it is cleared first so the next onFinish
        // does not repeat it.
        world.bonusIndex?.let { bonusIndex ->
            val started = System.nanoTime()
            world.bonusIndex = null
            val bonusHolder = world.bonusHolder
            run {
                val level = world.level
                if (level is LevelState) {
                    val item = level.bonuses?.get(bonusIndex) as FloatArray?
                    if (item != null) {
                        // Scans indices from bonusIndex - cellSpan to bonusIndex + cellSpan. With
                        // cellSpan 2 and bonusIndex 10, indices 8 to 12 lose the item from the
                        // children of both the bonus nodes and the path tile nodes.
                        val range = -world.cellSpan..world.cellSpan
                        for (i in range) {
                            (opaqueNodes.get(bonusIndex + i) as SceneNode?)?.children?.remove(item)
                            (world.pathTiles?.nodes?.get(bonusIndex + i) as SceneNode?)?.children?.remove(item)
                        }
                    }
                }
            }
            run {
                // The node is looked up through the manager of the world's bonusHolder, then
                // removed so it is no longer updated.
                val bonusNode = (bonusHolder?.manager as BonusManager?)
                    ?.opaqueNodes
                    ?.get(bonusIndex) as SceneNode?

                if (bonusNode != null) {
                    (bonusHolder?.manager as BonusManager?)?.opaqueNodes?.remove(bonusIndex)

                    val minBounds = bonusNode.minBounds
                    if (minBounds != null) {
                        // The height comes from the current frame, so the particles start at the
                        // height where the bonus was last drawn in its bob.
                        val bonusHeight =
                            (bonusHolder?.manager as BonusManager?)?.computeBonusHeight(minBounds)
                        if (bonusHeight != null) {
                            val parent = world.horizon
                            // Sản xuất các hạt đom đóm
                            if (parent != null) {
                                val wisps = parent.data as GirlEffects?
                                if (wisps != null) {
                                    val px = minBounds.getX()
                                    val py = minBounds.getY()
                                    val effectHolder = wisps.owner as EffectHolder
                                    // Spawns ten particles, each with a random rotation in
                                    // -100..99, a random texture from the wisp set and an upward
                                    // drift.
                                    for (j in 0 until 10) {
                                        val gameRenderer = effectHolder.owner as GameWorld
                                        val rotation = (gameRenderer.random.nextInt(200) - 100).toFloat()
                                        val lastTexture = wisps.lastTexture
                                        val textures =
                                            lastTexture as Array<GlTexture>
                                        // lastTexture must hold a GlTexture array here; that is
                                        // the one set by the EffectHolder constructor.
                                        val index = gameRenderer.random.nextInt(textures.size)
                                        val scale = wisps.particleScale
                                        val particleNode = SceneNode(
                                            wisps.model,
                                            textures[index],
                                            px, py, bonusHeight, scale, scale, scale, rotation
                                        )
                                        particleNode.endFrame = 1
                                        val randomVector = Vector3(
                                            0.0f, 1.0f, 0.0f
                                        ).apply { scale((0.03f + gameRenderer.random.nextFloat() * 0.06f) / wisps.particleScale) }
                                        particleNode.maxBounds = randomVector
                                        // New particles go to the front of the shared list.
                                        wisps.particles.add(0, particleNode)
                                    }
                                }
                            }
                        }
                    }
                }
                // Elapsed time in milliseconds, printed to standard output.
                val executionTime = (System.nanoTime() - started) / 1000000.0f
                println("takeBonus spended=${executionTime}ms")
            }
        }
    }

    /**
     * Compute height of bonus
     */
    fun computeBonusHeight(position: Vector3): Float {
        val gameRenderer = holder.scene as GameWorld
        // The bonus floats 0.6 above its base and swings by up to 0.3 over a 100-frame period. At
        // frame 25, sin(0.5π) = 1, so the height is z + 0.9; at frame 75 it is z + 0.3.
        val startZ = position.getZ() + 0.6f
        val deltaZ = sin((gameRenderer.frame % 100) / 50.0f * Math.PI).toFloat() * 0.3f
        return startZ + deltaZ
    }

    /**
     * Không cập nhật node nếu nó hiện không có
     */
    fun updateBonus(node: SceneNode) {
        val minBounds = node.minBounds
        if (minBounds != null) {
            val world = holder.scene as GameWorld
            val computeBonusHeight = computeBonusHeight(minBounds)
            // The spin angle is frame modulo 360 plus 17 degrees per unit of Y, so bonuses at
            // different Y are out of phase. At frame 400 and Y 3, the angle is 40 + 51 = 91.
            val angleZ = world.frame.rem(360)
            val angleDegrees = minBounds.getY() * 17 + angleZ
            // After the transform, the height is also stored in slot 2 of the bonus entry found by
            // the rounded Y. That entry must exist, or the non-null cast throws.
            node.applyTransform(
                minBounds.getX(),
                minBounds.getY(),
                computeBonusHeight,
                1.0f,
                1.0f,
                1.0f,
                0.0f,
                angleDegrees
            )
            ((world.level as LevelState).bonuses.get(Rounding.round(minBounds.getY())) as FloatArray)[2] =
                computeBonusHeight
        }
    }
}
