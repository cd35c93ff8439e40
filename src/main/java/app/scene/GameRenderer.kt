/*
 * Runs each frame of a 3D runner scene. It moves the player character along the level path,
 * detects leaving the path, reaching the end and touching a bonus, and records results, scores,
 * unlocks and achievements. It then places the camera from device sensors or a simple orbit, and
 * streams rows of drawables in and out around the camera's y. Finally it draws water, horizon,
 * batches, sprites, the avatar and particle effects. onDrawFrame updates state and then calls
 * draw(), which reads the girl snapshot, viewScale and ripple state that onDrawFrame just wrote.
 */
package app.scene

import android.hardware.Sensor
import android.opengl.GLES20
import android.opengl.Matrix
import android.util.SparseArray
import app.avatar.DressUpScene
import app.core.ResourceHelper
import app.curve.EffectCurve
import app.effect.ParticleEffect
import app.game.AnyProgram
import app.game.DirectionalLight
import app.game.EventBus
import app.game.GameMode
import app.game.ListItemNode
import app.game.ModelBatch
import app.game.PropertyKey
import app.game.GameSurface
import app.game.LevelResults
import app.game.MoveShaderProgram
import app.game.OrthoCamera
import app.game.PendingAction
import app.game.ProjectionType
import app.game.Quaternion
import app.game.RenderNode
import app.game.RenderUtils
import app.game.SceneContext
import app.game.SpriteSheet
import app.game.Texture
import app.game.TrailNode
import app.game.Vector3
import app.game.ViewProjection
import app.game.allocate
import app.ui.PointerHolder
import velravan.alexey.princess2.GameActivity
import velravan.alexey.princess2.GameApplicationSDK16 as GameApp
import java.util.Collections
import java.util.Random
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Holds the per-frame simulation and camera state for one SceneContext. The helpers built in init
 * receive this instance and read its viewProjection, overlayUi and level back through their owner
 * references.
 */
@Suppress("UNCHECKED_CAST")
class GameRenderer(val myRenderer: SceneContext) {
    /**
     * Camera heading in radians, shared by both camera modes. The sensor path nudges it toward the
     * eye's heading, and the orbit path damps or spins it.
     */
    var cameraYaw: Float = 0f
    /**
     * Avatar scene drawn at the girl's position. Its bonusMarks list is cleared and refilled every
     * draw and is also handed to each model part as its instances.
     */
    var overlay: DressUpScene? = null
    /**
     * Set to the rounded row of the bonus most recently collected.
     */
    var bonusIndex: Int? = null
    /**
     * Recomputed every frame from render quality. It is also the number of rows streamed in ahead
     * of the camera's y, and 0.9 of it becomes the fade distance.
     */
    var viewScale = 0f
    @JvmField
    var frame: Int = 0
    /**
     * The frameTime argument of the last onDrawFrame. draw() uses it as the delta for advancing
     * the avatar's walk animation.
     */
    var frameTimeNanos: Long = 0
    /**
     * The girl's position is copied into girlX, girlY and girlZ after each simulation step. The
     * camera and all drawing read these copies, not the live girl object.
     */
    var girlX: Float = 0f
    @JvmField
    var girlY: Float = 0f
    var girlZ: Float = 0f
    /**
     * Together with lastDrawn, this is the row window streamed in last frame. Starting as 0..-1
     * makes the window empty, so every visible row is added on the first frame.
     */
    var firstDrawn = 0
    @JvmField
    var level: Level? = null
    var viewProjection = ViewProjection()
    var lastDrawn = -1
    @JvmField
    val random = Random()
    /**
     * Rows kept behind the camera's y before they are streamed out.
     */
    val drawMargin = 6.0f
    /**
     * Sprite nodes grouped by row key. Rows leaving the window are removed, and draw() walks the
     * keys from highest to lowest.
     */
    val spriteRows = SparseArray<ArrayList<RenderNode>>()
    /**
     * Batches that receive addRow/removeRow for window changes, then update() and draw() once per
     * frame.
     */
    val drawables = ArrayList<ModelBatch>()
    /**
     * Evaluates to 2: 3/2f is 1.5, toInt gives 1, plus 1. draw() gathers bonus marks from the
     * girl's rounded row minus 2 through plus 2.
     */
    val cellSpan = (3 / 2f).toInt() + 1
    @JvmField
    val shadow = DirectionalLight(Vector3(0.6f, -1.0f, -0.2f), 1.4f, 0.9f)
    /**
     * Number of ripple slots that draw() scans when sizing the water quad. addRipple keeps exactly
     * three entries.
     */
    val rippleCount = 3
    @JvmField
    val hud: Texture = ResourceHelper.loadTexture(myRenderer.context, 2131099804, 0, 0, 0, 0, 62)
    val minDistance = 1.5f
    val maxDistance = 5.0f
    /**
     * Eased toward a target distance in orbit mode only. The sensor path computes its own distance
     * each frame.
     */
    var cameraDistance = 1.5f
    /**
     * Used as the zoom factor between the minimum and maximum distance: (5 - 1.5) * 0.5 + 1.5 =
     * 3.25 units.
     */
    val minDistanceBase = 0.5f
    val cameraOffset = Vector3(1.0f, -0.2f, -0.6f)
    /**
     * Rotated by the camera rotation to give the sensor camera's up vector.
     */
    val upVector = Vector3(0.0f, 1.0f, 0.0f)
    val minViewScale = 10f
    val maxViewScale = 60f
    /**
     * Shader and uniform holder built in init. The ripples, waveTime, fadeDistance and the various
     * programs are all read from it; pathState is the same object.
     */
    val overlayUi: SceneShaders?
    val water: EffectHolder?
    val horizon: EffectHolder?
    val bonusHolder: BonusHolder
    val pathTiles: PathTileBatch
    val particles: GirlEffects?
    @JvmField
    val sparkParticles: ParticleEffect?

    // Other names the callers use for the members above.
    @JvmField
    val pathState: SceneShaders?
    @JvmField
    val renderer: SceneContext = myRenderer
    val surface: SceneContext get() = myRenderer
    val camera: DirectionalLight get() = shadow
    val track: Level? get() = level
    val position: Float get() = girlY
    val range: Int get() = cellSpan
    fun addImpact(x: Float, y: Float, strength: Float) = addRipple(x, y, strength)

    /**
     * Sets up a perspective camera with a Z-up world. Each camera setter is followed by raising
     * the camera's and its viewProjection's dirty flags so their matrices are rebuilt.
     */
    init {
        listOf<FloatArray?>(
            null,
            RenderUtils.fromEuler(0.0f, 0.0f, 1.5707964f).conjugate().toMatrix(),
            RenderUtils.fromEuler(0.0f, 0.0f, 3.1415927f).conjugate().toMatrix(),
            RenderUtils.fromEuler(0.0f, 0.0f, -1.5707964f).conjugate().toMatrix()
        )
        val camera = viewProjection.camera
        camera.near = 0.7f
        camera.dirty = true
        val cameraViewProjection = camera.viewProjection
        cameraViewProjection.dirty = true
        camera.setFov(80.0f)
        camera.zoom = 0.35f
        camera.dirty = true
        cameraViewProjection.dirty = true
        camera.projection = ProjectionType.Persp
        camera.dirty = true
        cameraViewProjection.dirty = true
        // World up is +Z. Both camera modes later move the eye in x/y and treat z as height.
        viewProjection.transform.up.setXyz(0.0f, 0.0f, 1.0f)
        (myRenderer as MainRenderer).qualityMonitor.quality = 0.0f
        // Clear colour as RGBA floats in 0..1.
        myRenderer.setClearColor(floatArrayOf(0.0f, 0.37890625f, 0.5859375f, 0.0f))
        // SceneShaders must exist before the spark effect below, which takes ui.winSparksShader.
        val ui = SceneShaders(this)
        overlayUi = ui
        pathState = ui
        water = EffectHolder(this, 12)
        horizon = EffectHolder(this, 11)
        bonusHolder = BonusHolder(this)
        pathTiles = PathTileBatch(this)
        particles = GirlEffects(this)
        // Six trail nodes, each allocated with a capacity of 300, feed the spark effect.
        val trails = (0..5).map { TrailNode(myRenderer).apply { allocate(300) } }
        // The spark effect draws with the hud texture, two effect curves and a fixed offset vector
        // of (0, 0, 0.05).
        sparkParticles = ParticleEffect(hud, ui.winSparksShader as SpriteSheet, trails, EffectCurve(11), EffectCurve(12), Vector3(0.0f, 0.0f, 0.05f))
    }

    /**
     * ripples[0] is a three-entry list, newest first, of [x, y, current strength, target
     * strength]. A new ripple is prepended and the oldest dropped: after hits A then B the list is
     * [B, A, older]. Current strength starts at 0 and draw() eases it toward the target. This
     * requires ripples[0] to already hold at least two entries.
     */
    fun addRipple(x: Float, y: Float, strength: Float) {
        val ui = overlayUi
        if (ui != null) {
            val ripples = ui.ripples as Array<List<FloatArray>>
            ripples[0] = listOf(floatArrayOf(x, y, 0.0f, strength), ripples[0][0], ripples[0][1])
        }
    }

    /**
     * Per-frame order: reset caches on a level change; step the girl; accumulate stateTime;
     * snapshot her position; place the camera; derive viewScale; stream rows; draw. Only after
     * drawing is the new row window stored, because the add and remove loops compare against the
     * previous window.
     */
    fun onDrawFrame(frameNumber: Int, frameTime: Long, elapsedNanos: Long) {
        frame = frameNumber
        frameTimeNanos = frameTime
        // draw() turns culling off for the avatar and back on afterwards, so it is re-enabled here
        // at the start of every frame.
        GLES20.glEnable(GLES20.GL_CULL_FACE)
        // On a new level the old rows' sprites and batch contents are dropped. Setting the window
        // to 0..-1 makes every visible row count as new.
        if (level !== myRenderer.app.currentLevel()) {
            level = myRenderer.app.currentLevel()
            spriteRows.clear()
            drawables.forEach { it.reset() }
            firstDrawn = 0
            lastDrawn = -1
        }
        val activeLevel = level
        if (activeLevel != null) {
            val girl = activeLevel.girl
            // The girl is simulated only after the level has started and while her z is at least
            // -10. Once a fall takes her below -10 she is frozen.
            if (girl != null && girl.level.isStarted() && !(girl.position.coords[2] < -10.0f)) {
                // A change of direction is detected against lastTurn. It spawns a particle burst
                // only while a bonus boost is running.
                if (girl.turnRight != girl.lastTurn) {
                    girl.lastTurn = girl.turnRight
                    if (girl.boostTime > 0.0f) {
                        (girl.level.app.sceneContext().scene() as GameRenderer).particles?.spawn(girl)
                    }
                }
                // Milliseconds since her previous update; for example 16.7 at 60 fps. The same
                // value also counts down the boost.
                val elapsedMs = (System.nanoTime() - girl.lastUpdate) / 1E06f
                val boost = girl.boostTime
                if (boost > 0.0f) {
                    girl.boostTime = boost - elapsedMs
                }
                // Elapsed time is capped at 60 ms so a stall cannot teleport her. For example, 16
                // ms at speed 5 and factor 1 gives 0.016 * 5 = 0.08 units per axis.
                val step = min(elapsedMs, 60.0f) / 1000.0f * girl.speed * girl.speedFactor
                val effects = (girl.level.app.sceneContext().scene() as GameRenderer).particles
                if (effects != null) {
                    // Walks the nodes backwards so that removing one does not shift the nodes
                    // still to be visited.
                    var index = effects.nodes.size
                    while (--index >= 0) {
                        val node = effects.nodes[index]
                        if (index == effects.nodes.size - 1) {
                            val progress = node.progress
                            if (progress < 1.0f) {
                                // Only the last node grows its progress. Each frame moves her by
                                // step in both x and y, so the distance covered is step·√2, and
                                // progress grows by that distance over spacing.
                                node.progress = min(1.0f, step / effects.spacing * sqrt(2.0f) + progress)
                            }
                        }
                        // Life drops by a fixed 0.0002 per frame regardless of frame time, so a
                        // node starting at life 1 survives 5000 frames.
                        node.life -= 0.0002f
                        if (node.life <= 0.0f) {
                            effects.nodes.remove(node)
                        }
                    }
                }
                // Stamped after use so the next frame measures only its own interval.
                girl.lastUpdate = System.nanoTime()
                if (girl.level.isFinished()) {
                    // In Win mode she keeps walking diagonally until y reaches length + 4, then
                    // stops. Any other finished mode is game over: she slows and sinks.
                    when (girl.level.mode) {
                        GameMode.Win -> {
                            if (girl.y() < girl.level.length + 4) {
                                girl.position.coords[1] = girl.y() + step
                                if (girl.turnRight) {
                                    girl.setX(girl.x() + step)
                                } else {
                                    girl.setX(girl.x() - step)
                                }
                            }
                        }
                        else -> {
                            // Speed decays by 5% per frame, so after 20 frames it is about 0.36 of
                            // its value.
                            girl.speedFactor *= 0.95f
                            girl.position.coords[1] = girl.y() + step
                            if (girl.turnRight) {
                                girl.setX(girl.x() + step)
                            } else {
                                girl.setX(girl.x() - step)
                            }
                            // The sink amount is at least 0.03 and grows with depth below level
                            // height. For example, with height 0 and 33 ms elapsed: z = 0 gives
                            // 0.03, and z = -1 gives 1 * 0.2 * 1 = 0.2.
                            val fall = -max(0.03f, (girl.level.height - girl.position.coords[2]) * 0.2f * elapsedMs / 33)
                            val z = girl.position.coords[2]
                            val newZ = fall + z
                            // splash when the girl drops below the surface
                            if (z >= 0.0f && newZ < 0.0f) {
                                GameActivity.soundPlayer?.play(1.0f, 12)
                                (girl.level.app.sceneContext().scene() as GameRenderer).addRipple(girl.x(), girl.y(), 1.0f)
                            }
                            girl.position.coords[2] = newZ
                        }
                    }
                } else {
                    // While running she moves one step in y and one step in x per frame, choosing
                    // the x direction from turnRight, so motion is always diagonal.
                    girl.position.coords[1] = girl.y() + step
                    if (girl.turnRight) {
                        girl.setX(girl.x() + step)
                    } else {
                        girl.setX(girl.x() - step)
                    }
                    // Path cells are looked up by the integer part of y. A missing cell skips the
                    // check entirely.
                    val cell = girl.level.path.get(girl.y().toInt())
                    if (cell != null) {
                        val currentLevel = girl.level
                        val cellX = cell.x()
                        val dx = abs(girl.x() - cellX)
                        // off the current cell and off the next one: the girl has left the path
                        if (abs(girl.y() - girl.y().toInt()) + dx > 1.05f) {
                            val nextCell = currentLevel.path.get(girl.y().toInt() + 1)
                            if (nextCell != null) {
                                val nextX = nextCell.x()
                                val nextDx = abs(girl.x() - nextX)
                                // The isFinished guard means a level that has already ended is not
                                // marked as game over a second time.
                                if (abs(girl.y() - (girl.y().toInt() + 1)) + nextDx > 1.05f && !currentLevel.isFinished()) {
                                    currentLevel.mode = GameMode.GameOver
                                    val app = currentLevel.app
                                    app.analytics().event("LevelGameOver", "" + currentLevel.number)
                                    val renderer = app.sceneContext().scene() as GameRenderer
                                    val scene = renderer.overlay
                                    if (scene != null) {
                                        val achievements = scene.achievements
                                        if (achievements != null) {
                                            (achievements.app as GameApp).prefs().putInt(0, "winsLine")
                                        }
                                    }
                                    // A loss records the bonus counts with no newly unlocked
                                    // textures.
                                    currentLevel.results = LevelResults(false, currentLevel.collectedBonuses, currentLevel.totalBonuses, emptyList<Any>())
                                }
                            }
                        }
                    }
                    // Winning triggers when y passes length - 1, and only once, because the mode
                    // then becomes Win and isFinished turns true.
                    if (!girl.level.isFinished()) {
                        val y = girl.y()
                        val currentLevel = girl.level
                        if (y > currentLevel.length - 1) {
                            val paint = currentLevel.app.sceneContext().screens().paint
                            // Unlocked items are snapshotted before the win is recorded, so the
                            // loop after it can tell which items this win unlocked.
                            val unlockedBefore = ArrayList<ListItemNode>()
                            val newTextures = ArrayList<Texture>()
                            for (group in paint.groups) {
                                for (item in group.items) {
                                    if (item.unlocked()) {
                                        unlockedBefore.add(item)
                                    }
                                }
                            }
                            EventBus.post(LevelEvent(0))
                            // The last two path cells set her final facing: if the last cell lies
                            // at larger x than the one before, lastDx is negative and she turns
                            // right. This needs length ≥ 2 and both cells present.
                            val preLastX = currentLevel.path.get(currentLevel.length - 2)!!.x()
                            val lastDx = preLastX - currentLevel.path.get(currentLevel.length - 1)!!.x()
                            val winner = currentLevel.girl as PlayerMotion
                            winner.turnRight = lastDx < 0.0f
                            currentLevel.mode = GameMode.Win
                            val app = currentLevel.app
                            val number = currentLevel.number
                            app.analytics().event("LevelWin", "" + number)
                            val progress = app.progress()
                            val collected = currentLevel.collectedBonuses
                            val total = currentLevel.totalBonuses
                            val progressApp = progress.app
                            val scores = progress.scores
                            val best = scores.get(number)
                            // Scores are saved only when this run is at least as good as the best.
                            // totalScore grows by the difference; for example, best 3 and
                            // collected 5 adds 2. An equal run rewrites the values and adds 0.
                            if (best <= collected) {
                                scores.put(number, collected)
                                progressApp.prefs().putInt(collected, "level_$number")
                                progress.bonusCounts.put(number, total)
                                progressApp.prefs().putInt(total, "bonusesCount_$number")
                                progress.totalScore = collected - best + progress.totalScore
                            }
                            val levelStore = app.levelStore()
                            val nextLevel = number + 1
                            // The range test is true only when nextLevel exceeds maxLevelId, so
                            // the stored maximum only moves forward.
                            if (nextLevel in (levelStore.maxLevelId + 1)..Int.MAX_VALUE) {
                                levelStore.maxLevelId = nextLevel
                                levelStore.app.prefs().putInt(nextLevel, "levelId")
                            }
                            app.sceneContext().screens().activeScreen()
                            app.sceneContext().screens().currentPanel?.ready = true
                            val navigatorApp = app.navigator().app
                            PendingAction(navigatorApp.navigator(), 1)
                            val renderer = currentLevel.app.sceneContext().scene() as GameRenderer
                            val scene = renderer.overlay
                            if (scene != null) {
                                val achievements = scene.achievements
                                if (achievements != null) {
                                    val levelNumber = currentLevel.number
                                    val levelCollected = currentLevel.collectedBonuses
                                    val levelTotal = currentLevel.totalBonuses
                                    val achievementsApp = achievements.app as GameApp
                                    // Unlocks depend on level number (≥9 and ≥19), on the win
                                    // streak (≥3 and ≥5; a game over resets it), on collecting
                                    // every bonus, and on collecting none. A level with 0 of 0
                                    // bonuses unlocks both of the last two.
                                    if (levelNumber >= 9) {
                                        achievements.unlock(0)
                                    }
                                    if (levelNumber >= 19) {
                                        achievements.unlock(2)
                                    }
                                    // The stored streak is read, incremented and written back
                                    // before the streak thresholds are tested.
                                    val winsLine = achievementsApp.prefs().getInt("winsLine") + 1
                                    achievementsApp.prefs().putInt(winsLine, "winsLine")
                                    if (winsLine >= 3) {
                                        achievements.unlock(1)
                                    }
                                    if (winsLine >= 5) {
                                        achievements.unlock(4)
                                    }
                                    if (levelCollected == levelTotal) {
                                        achievements.unlock(3)
                                    }
                                    if (levelCollected == 0) {
                                        achievements.unlock(5)
                                    }
                                }
                            }
                            // items unlocked by this win
                            for (group in paint.groups) {
                                for (item in group.items) {
                                    if (item.unlocked() && !unlockedBefore.contains(item)) {
                                        // Each newly unlocked item must have a non-null texture on
                                        // its first layer, or this throws.
                                        val texture = item.layers.first().texture!!
                                        newTextures.add(texture)
                                    }
                                }
                            }
                            // The mode was set to Win above, so the first argument is true here.
                            currentLevel.results = LevelResults(currentLevel.mode == GameMode.Win, currentLevel.collectedBonuses, currentLevel.totalBonuses, newTextures)
                        }
                    }
                    val currentLevel = girl.level
                    // Bonuses are keyed by the girl's rounded y. Pickup needs her Euclidean
                    // distance to the bonus to be under 0.4.
                    if (currentLevel.bonusPositions.get(girl.y().roundToInt()) != null) {
                        val bonus = currentLevel.bonusPositions.get(girl.y().roundToInt())
                        if (bonus != null && hypot(girl.x().toDouble() - bonus.x(), girl.y().toDouble() - bonus.y()) < 0.4f) {
                            val startClaimTime = System.nanoTime()
                            val collected = currentLevel.collectedBonuses
                            val app = currentLevel.app
                            currentLevel.collectedBonuses = collected + 1
                            girl.boostTime = 3000 / girl.speed
                            // Removing the entry means the same bonus cannot be collected again on
                            // later frames.
                            currentLevel.bonusPositions.remove(girl.y().roundToInt())
                            currentLevel.bonusMarks.get(girl.y().roundToInt())[3] = 0.0f // спрятать иконку
                            EventBus.post(LevelEvent(1))
                            (app.sceneContext().scene() as GameRenderer).bonusIndex = girl.y().roundToInt()
                            (app.sceneContext().scene() as GameRenderer).particles?.spawn(girl)
                            // Prints how long the pickup handling took, in milliseconds.
                            System.out.println("checkBonus takeBonus spended=" + (System.nanoTime() - startClaimTime) / 1E06f + "ms")
                        }
                    }
                }
            }
            val current = level!!
            val ordinal = current.mode.ordinal
            // Mode ordinals 3 and 4 accumulate stateTime in seconds from elapsedNanos.
            if (ordinal == 3 || ordinal == 4) {
                current.stateTime = elapsedNanos / 1E09f + current.stateTime
            }
            val updated = level
            if (updated != null) {
                val updatedGirl = updated.girl
                if (updatedGirl != null) {
                    // Snapshot read by the camera code and draw() for the rest of the frame.
                    girlX = updatedGirl.x()
                    girlY = updatedGirl.y()
                    girlZ = updatedGirl.position.coords[2]
                }
            }
        }
        // Camera distance inputs: the base distance is (5 - 1.5) * 0.5 + 1.5 = 3.25.
        val zoomFactor = minDistanceBase
        val maxDist = maxDistance
        val minDist = minDistance
        val vp = viewProjection
        val renderer = myRenderer
        // Sensors exist only when the app is a GameApp with sensors. Otherwise the orbit camera in
        // the else branch is used.
        val sensors = (renderer.app as? GameApp)?.sensors
        if (sensors != null) {
            val forward = sensors.forward
            var distance = (maxDist - minDist) * zoomFactor + minDist
            // Within three rows of the end the camera pulls back by 2 per row. For example, girlY
            // = length - 1 adds 4, giving a distance of 7.25.
            if (girlY > (level as Level).length - 3) {
                distance += (girlY - ((level as Level).length - 3)) * 2
            }
            val gravity = sensors.gravity
            val event = sensors.lastEvent
            if (event != null) {
                // The latest sensor vector is normalized to a direction. Accelerometer readings
                // are then blended as gravity + (measured - gravity) * smoothing.
                val measured = Vector3(event.values)
                measured.normalize()
                if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                    // low-pass filter towards the stored gravity
                    val smoothed = Vector3(measured)
                    smoothed.subtract(gravity)
                    smoothed.scale(sensors.smoothing)
                    smoothed.add(gravity)
                    measured.set(smoothed)
                }
                // The standard quaternion-to-rotation-matrix expansion, scaled by s = 2 / norm, so
                // that a unit quaternion uses 2. A zero norm gives s = 0 and therefore the
                // identity matrix.
                var orientation = sensors.orientation.normalized()
                val norm = orientation.norm()
                val s = if (norm == 1.0f) {
                    2.0f
                } else if (norm > 0.0f) {
                    2.0f / norm
                } else {
                    0.0f
                }
                val qx = orientation.x
                val xs = qx * s
                val qy = orientation.y
                val ys = qy * s
                val qz = orientation.z
                val zs = s * qz
                val xx = qx * xs
                val xy = qx * ys
                val xz = qx * zs
                val qw = orientation.w
                val wx = xs * qw
                val yy = qy * ys
                val yz = qy * zs
                val wy = ys * qw
                val zz = qz * zs
                val wz = qw * zs
                val baseMatrix =
                    floatArrayOf(1 - (yy + zz), xy - wz, xz + wy, xy + wz, 1 - (xx + zz), yz - wx, xz - wy, yz + wx, 1 - (xx + yy))
                // rows[r] receives baseMatrix[r], [r+3] and [r+6], which is a column of the
                // matrix. The dot products therefore apply the transposed, inverse rotation to
                // forward.
                val rows = arrayOf(Vector3(), Vector3(), Vector3())
                (0..2).map { column ->
                    val index = column * 3
                    rows[0].coords[column] = baseMatrix[index]
                    rows[1].coords[column] = baseMatrix[index + 1]
                    rows[2].coords[column] = baseMatrix[index + 2]
                }
                val worldForward = Vector3(rows[0].dot(forward), rows[1].dot(forward), rows[2].dot(forward))
                worldForward.normalize()
                // Aligns measured gravity with the rotated forward. The conjugated axis-angle
                // rotation about their cross product corrects drift in the stored orientation.
                val angle = measured.angleTo(worldForward)
                if (angle > 0.0f) {
                    val axis = measured.cross(worldForward)
                    axis.normalize()
                    val correction = RenderUtils.fromAxisAngle(angle, axis).conjugate().normalized()
                    if (!correction.isIdentity()) {
                        orientation = orientation.multiply(correction).normalized()
                    }
                }
                // The corrected measurement becomes the gravity used by the next frame's
                // smoothing.
                gravity.set(measured)
                val nanoTime = System.nanoTime()
                // Gyro rates multiplied by scaled time since the last step give small Euler
                // increments. Conjugating by orientation, as q · r · q*, expresses them in the
                // orientation's frame.
                val dt = (nanoTime - sensors.lastTime) * sensors.timeScale
                sensors.lastTime = nanoTime
                val rate = sensors.rotationRate
                val rotated = orientation.multiply(RenderUtils.fromEuler(rate[0] * dt, rate[1] * dt, rate[2] * dt)).multiply(orientation.conjugate())
                val angles = FloatArray(3)
                val w = rotated.w
                val sqw = w * w
                val x = rotated.x
                val sqx = x * x
                val y = rotated.y
                val sqy = y * y
                val z = rotated.z
                val sqz = z * z
                // Only angles[2], asin(2 · test / unit), is used afterwards to level the
                // orientation.
                val unit = sqx + sqy + sqz + sqw // if normalised is one, otherwise is correction factor
                val test = z * w + x * y
                if (test.toDouble() > 0.499 * unit.toDouble()) { // singularity at north pole
                    angles[1] = 2f * Math.atan2(x.toDouble(), w.toDouble()).toFloat()
                    angles[2] = 1.5707964f
                    angles[0] = 0f
                } else if (test.toDouble() < unit.toDouble() * -0.499) { // singularity at south pole
                    angles[1] = -2f * Math.atan2(x.toDouble(), w.toDouble()).toFloat()
                    angles[2] = -1.5707964f
                    angles[0] = 0f
                } else {
                    val two = 2f
                    angles[1] = Math.atan2((two * y * w - x * two * z).toDouble(), (sqx - sqy - sqz + sqw).toDouble()).toFloat()
                    angles[2] = Math.asin((two * test / unit).toDouble()).toFloat()
                    angles[0] = Math.atan2((rotated.x * two * rotated.w - two * rotated.y * rotated.z).toDouble(), (-sqx + sqy - sqz + sqw).toDouble()).toFloat()
                }
                // Composes the angles[2] rotation with orientation. The result replaces the stored
                // orientation only if some component differs from identity by more than the Float
                // epsilon.
                val leveled = RenderUtils.fromEuler(0.0f, 0.0f, angles[2]).multiply(orientation).normalized()
                if (!leveled.isIdentity()) {
                    val identity = Quaternion.IDENTITY
                    val eps = 1.1920929E-7f
                    if (abs(leveled.x - identity.x) > eps || abs(leveled.y - identity.y) > eps
                        || abs(leveled.z - identity.z) > eps || abs(leveled.w - identity.w) > eps
                    ) {
                        sensors.orientation = leveled
                    }
                }
            }
            val sensorOrientation = sensors.orientation
            // Camera rotation is the cameraYaw rotation composed with the sensor orientation. The
            // eye offset is forward rotated by it and scaled to distance.
            var cameraRotation = RenderUtils.fromEuler(0.0f, 0.0f, cameraYaw).multiply(sensorOrientation)
            val transform = vp.transform
            val eye = transform.eye
            val offset = cameraRotation.rotate(forward)
            offset.scale(distance)
            eye.set(offset)
            // keep the camera above the ground plane
            if (transform.eye.coords[2] < 0.0f) {
                // The eye is rotated back about eye × forward by the amount its angle to forward
                // exceeds a right angle.
                val tilt = transform.eye.angleTo(forward) - 1.5707964f
                val axis = transform.eye.cross(forward)
                axis.normalize()
                cameraRotation = RenderUtils.fromAxisAngle(-tilt, axis).multiply(cameraRotation)
                val corrected = cameraRotation.rotate(forward)
                corrected.scale(distance)
                transform.eye.set(corrected)
            }
            val currentLevel = level
            if (currentLevel != null && currentLevel.isStarted()) {
                val eyeCoords = transform.eye.coords
                // Runs while eye still holds the offset relative to the girl. Its heading is
                // wrapped into [-π, π) by the modulo, and a tenth of the result is added to
                // cameraYaw each frame.
                cameraYaw = ((Math.atan2(eyeCoords[0].toDouble(), eyeCoords[1].toDouble()).toFloat() + 3.1415927f + 317.3008580125691) % 6.283185307179586
                        - 3.141592653589793).toFloat() * 0.1f + cameraYaw
            }
            // Moves the offset to the girl's position. The added height is never below 10, and 0.7
            // more is added just after.
            transform.eye.add(Vector3(girlX, girlY, max(girlZ, 10.0f)))
            transform.target.setXyz(girlX, girlY, girlZ)
            transform.up.set(cameraRotation.rotate(upVector))
            val raisedEye = transform.eye
            raisedEye.setZ(raisedEye.coords[2] + 0.7f)
        } else {
            val currentLevel = level
            if (currentLevel != null && currentLevel.isStarted()) {
                // While playing without sensors the yaw decays by 20% per frame toward 0, which
                // puts the camera straight behind her.
                cameraYaw *= 0.8f
            } else {
                // Before the level starts the camera spins by frameTime / 15 * 0.005 per frame and
                // wraps past π back by 2π.
                val yaw = frameTime / 15.0f * 0.005f + cameraYaw
                cameraYaw = yaw
                if (yaw > 3.141592653589793) {
                    cameraYaw = yaw - 6.2831855f
                }
            }
            val range = maxDist - minDist
            // The target starts at 3.25. Outside the New mode it is at least 3.5 * 0.6 + 1.5 =
            // 3.6. On the paint screen it is capped at 1.5, and near the end it grows as in the
            // sensor path.
            var target = zoomFactor * range + minDist
            if (level?.mode != GameMode.New) {
                target = max(target, range * 0.6f + minDist)
            }
            if (renderer.screens().current == renderer.screens().paint) {
                target = min(target, minDist)
            }
            if (girlY > (level as Level).length - 3) {
                target += (girlY - ((level as Level).length - 3)) * 2
            }
            val previous = cameraDistance
            // Moves 95% of the way to the target each frame; for example, 1.5 toward 3.6 becomes
            // 3.495.
            cameraDistance = (target - previous) * 0.95f + previous
            val dist = cameraDistance
            val eyeX = vp.transform.eye
            // The orbit is x = girlX + sin(yaw)·d and y = girlY - cos(yaw)·d, so yaw 0 is directly
            // behind on -y. Writing coords directly bypasses setters, so the owner's dirty flags
            // are raised by hand.
            eyeX.coords[0] = (Math.sin(cameraYaw.toDouble()) * dist + girlX.toDouble()).toFloat()
            val xOwner = eyeX.owner
            xOwner.dirty = true
            xOwner.viewProjection.dirty = true
            val eyeY = vp.transform.eye
            eyeY.coords[1] = (girlY.toDouble() - Math.cos(cameraYaw.toDouble()) * cameraDistance.toDouble()).toFloat()
            val yOwner = eyeY.owner
            yOwner.dirty = true
            yOwner.viewProjection.dirty = true
            val eyeZ = vp.transform.eye
            val groundHeight = (level as Level).height
            // Eye height is 0.6 · distance above level height, looking at a point half a unit
            // above her.
            eyeZ.setZ(cameraDistance * 0.6f + groundHeight)
            vp.transform.target.setXyz(girlX, girlY, girlZ + 0.5f)
            vp.transform.up.setXyz(0.0f, 0.0f, 1.0f)
        }
        val minScale = minViewScale
        // viewScale runs from minViewScale (10) at quality 0 to maxViewScale (60) at quality 1.
        // Quality is zeroed in init, so it starts at 10.
        viewScale = (maxViewScale - minScale) * (myRenderer as MainRenderer).qualityMonitor.quality + minScale
        // Visible rows run from cameraY - 6 to cameraY + viewScale, truncated toward zero. For
        // example, cameraY 20.3 and viewScale 10 gives rows 14 to 30.
        val visibleDepth = viewScale
        val cameraY = viewProjection.transform.eye.coords[1]
        val firstRow = (cameraY - drawMargin).toInt()
        val lastRow = (cameraY + visibleDepth).toInt()
        try {
            // firstDrawn..lastDrawn is the previous frame's row window. After a level change it is
            // 0..-1, an empty range, so nothing is removed and every visible row counts as new
            // below.
            for (row in firstDrawn..lastDrawn) {
                if (row < firstRow || row > lastRow) {
                    spriteRows.remove(row)
                    drawables.forEach { it.removeRow(row) }
                }
            }
        } catch (e: Exception) {
            // Any failure while removing rows is reported to analytics, and the frame continues.
            myRenderer.app.analytics().error(e)
        }
        // Rows are added only when outside the previous window. A failure in one batch is printed
        // and does not stop the other batches.
        for (row in firstRow..lastRow) {
            if (row < firstDrawn || row > lastDrawn) {
                drawables.forEach { drawable ->
                    try {
                        drawable.addRow(row)
                    } catch (e: Throwable) {
                        myRenderer.app.analytics()
                        drawable.toString()
                        e.printStackTrace()
                    }
                }
            }
        }
        // Every batch updates after rows change and before draw() uses them.
        drawables.forEach { drawable ->
            try {
                drawable.update()
            } catch (e: Throwable) {
                myRenderer.app.analytics()
                drawable.toString()
                e.printStackTrace()
            }
        }
        draw()
        firstDrawn = firstRow
        lastDrawn = lastRow

        // Quality level is sent once at frame 3600 and logged every 600 frames.
        if (frame == 60 * 60) {
            val quality3600frame = (myRenderer as MainRenderer).qualityMonitor.qualityLevel.toString()
            myRenderer.app.analytics().event("quality3600frame", quality3600frame)
        }
        if ((frame % (60 * 10)) == 0) {
            val quality600frame = (myRenderer as MainRenderer).qualityMonitor.qualityLevel.toString()
            myRenderer.app.analytics().log("quality600frame", quality600frame)
        }
    }

    /**
     * Draw order: ripple water, water plane, horizon, batches, sprite rows, ripple decay, avatar
     * with culling off, wisps, sparks and trails. Effects are drawn after the opaque scene.
     */
    fun draw() {
        val waterEffect = water
        if (waterEffect != null) {
            val node = waterEffect.content as RenderNode
            val owner = waterEffect.owner as GameRenderer
            val currentLevel = owner.level
            if (currentLevel != null) {
                val textures = waterEffect.data as Array<Texture>
                // The water texture cycles with the level number; for example, 3 textures on level
                // 7 picks index 1.
                node.texture = textures[currentLevel.number % textures.size]
                val ui = owner.overlayUi!!
                val rippleCount = owner.rippleCount
                val renderer = owner.myRenderer
                val vp = owner.viewProjection
                val ripples = (ui.ripples as Array<List<FloatArray>>)[0]
                // Index 2 is the eased current strength. The list must be non-empty, or the !!
                // throws.
                val maxStrength = ripples.map { it[2] }.maxOrNull()!!
                // The water quad draws only while some ripple strength at index 2 is above 0.001.
                if (maxStrength > 0.001) {
                    val surface = renderer as MainRenderer
                    // The ripple program is picked by quality level, used as an index into
                    // rippleShaders.
                    val program = (ui.rippleShaders as ArrayList<*>)[surface.qualityMonitor.qualityLevel] as AnyProgram
                    val centerX = (ui.ripples as Array<List<FloatArray>>)[0][0][0]
                    val centerY = (ui.ripples as Array<List<FloatArray>>)[0][0][1]
                    val width: Float
                    val height: Float
                    // At quality 2 and above the quad is sized to cover every ripple around the
                    // newest one. For example, ripples 6 units away in x give a width of 36; lower
                    // quality uses a fixed 24.
                    if (surface.qualityMonitor.qualityLevel >= 2) {
                        val maxDx = (1 until rippleCount)
                            .map { abs((ui.ripples as Array<List<FloatArray>>)[0][it][0] - centerX) }.maxOrNull()
                        val maxDy = (1 until rippleCount)
                            .map { abs((ui.ripples as Array<List<FloatArray>>)[0][it][1] - centerY) }.maxOrNull()
                        width = (maxDx ?: 0.0f) * 2 + 24.0f
                        height = (maxDy ?: 0.0f) * 2 + 24.0f
                    } else {
                        height = 24.0f
                        width = 24.0f
                    }
                    node.place(centerX, centerY, 0.01f, width, height, 1.0f, 0.0f, 0.0f)
                    program.draw(node, vp)
                }
                // The water plane is centred 0.35 view sizes ahead of the eye along the horizontal
                // look direction and spans 1.5 view sizes.
                val position = Vector3(vp.transform.eye)
                val toTarget = Vector3(vp.transform.target).sub(vp.transform.eye)
                toTarget.coords[2] = 0.0f
                toTarget.normalize()
                toTarget.scale(vp.camera.viewSize * 0.35f)
                position.add(toTarget)
                val coords = position.coords
                val size = vp.camera.viewSize * 1.5f
                node.place(coords[0], coords[1], 0.0f, size, size, 0.0f, 0.0f, 0.0f)
                (ui.waterShader as MoveShaderProgram).draw(node, vp)
            }
        }
        val backdrop = horizon
        if (backdrop != null) {
            // The horizon node is placed 0.99 view sizes ahead horizontally and turned by
            // -atan2(dx, dy) so it faces the camera. Its size scales with viewSize / near, width
            // and zoom.
            val holder = backdrop.content as PointerHolder?
            if (holder != null) {
                val owner = holder.renderer as GameRenderer
                val transform = owner.viewProjection.transform
                val position = Vector3(transform.eye)
                val direction = Vector3(transform.target).sub(transform.eye)
                direction.coords[2] = 0.0f
                direction.normalize()
                direction.scale(owner.viewProjection.camera.viewSize * 0.99f)
                position.add(direction)
                val dir = direction.coords
                val angle = (-Math.atan2(dir[0].toDouble(), dir[1].toDouble())).toFloat()
                val camera = owner.viewProjection.camera
                val size = camera.viewSize / camera.near * camera.width * camera.zoom * 4.0f
                val node = holder.node as RenderNode
                val coords = position.coords
                node.place(coords[0], coords[1], size * 0.125f, size, size * 0.25f, 1.0f, 90.0f, Math.toDegrees(angle.toDouble()).toFloat())
                val ui = owner.overlayUi
                if (ui != null) {
                    val program = ui.horizonShader as AnyProgram?
                    program?.draw(node, owner.viewProjection)
                }
            }
        }
        // Each batch draws with its owner's viewProjection.
        drawables.forEach { it.draw(it.owner.viewProjection) }

        val vp = viewProjection
        // SparseArray keeps keys ascending, so this draws from the highest row key down, and
        // within each row from its last node to its first.
        if (spriteRows.size() > 0) {
            for (rowIndex in spriteRows.size() - 1 downTo 0) {
                val row = spriteRows.valueAt(rowIndex)
                for (index in row.size - 1 downTo 0) {
                    val node = row[index]
                    val program = node.attribute(PropertyKey.Program) as AnyProgram
                    program.draw(node, vp)
                }
            }
        }
        val ui = overlayUi
        if (ui != null) {
            (ui.waveTime as FloatArray)[0] = System.currentTimeMillis() % 2000 / 1000.0f * 3.1415927f
            for (ripple in (overlayUi!!.ripples as Array<List<FloatArray>>)[0]) {
                // The target strength falls 0.005 per frame to 0, and the current strength eases
                // 5% toward it. For example, a new hit of 1 gives a target of 0.995 and a current
                // of about 0.05 after one frame: it rises, then fades.
                val fade = max(0.0f, ripple[3] - 0.005f)
                ripple[3] = fade
                val strength = ripple[2]
                ripple[2] = (fade - strength) * 0.05f + strength
            }
            (ui.fadeDistance as FloatArray)[0] = viewScale * 0.9f
            // Culling is off for the avatar, and the end of this block re-enables it.
            GLES20.glDisable(GLES20.GL_CULL_FACE)
            val currentLevel = level
            val girl = currentLevel?.girl
            if (girl != null) {
                val girlSpeed = girl.speed * girl.speedFactor
                if (currentLevel != null) {
                    overlay?.bonusMarks?.clear()
                    val span = cellSpan
                    // Collects the bonus marks within two rows either side of her rounded row and
                    // sorts them with MarkComparator.
                    for (offset in -span..span) {
                        val row = girlY.roundToInt() + offset
                        val mark = currentLevel.bonusMarks.get(row)
                        if (mark != null) {
                            overlay?.bonusMarks?.add(mark)
                        }
                    }
                    val marks = overlay?.bonusMarks
                    if (marks != null && marks.size > 1) {
                        val comparator = MarkComparator(0, this)
                        if (marks.size > 1) {
                            Collections.sort(marks, comparator)
                        }
                    }
                }
                val scene = overlay
                if (scene != null) {
                    val x = girlX
                    val y = girlY
                    val z = girlZ
                    // The avatar turns toward ±45° and eases 40% per frame; for example, going
                    // from 45 to -45 moves to 9 on the first frame.
                    val facing = if ((level?.girl as PlayerMotion).turnRight) -45.0f else 45.0f
                    val delta = frameTimeNanos
                    val vpc = viewProjection
                    val model = scene.model
                    val app = scene.context.app
                    if (app.resourcesLoaded) {
                        val previousAngle = scene.angle
                        scene.angle = (facing - previousAngle) * 0.4f + previousAngle
                        // Mode ordinal 0 resets the model, and ordinals 1, 3 and 4 advance the
                        // walk cycle. Other modes hold the current pose.
                        val ordinal = app.currentLevel()!!.mode.ordinal
                        if (ordinal != 0) {
                            if (ordinal == 1 || ordinal == 3 || ordinal == 4) {
                                val body = model.body as RenderNode
                                var progress = girlSpeed * delta / 1000.0f * 6 / 1.0f + body.progress
                                if (progress >= 1.0f) {
                                    progress %= 1.0f
                                    body.previousFrame = body.frameIndex
                                    // Wrapping skips frame 0; with 8 frames, 7 is followed by 1,
                                    // so the loop runs through frames 1 to 7.
                                    body.frameIndex = max(1, (body.previousFrame + 1) % scene.animation.frames.size)
                                }
                                (model.body as RenderNode).progress = progress
                            }
                        } else {
                            model.reset()
                        }
                        model.update()
                        // Parts copy the body's frame indices and progress, so every part animates
                        // in step.
                        for (part in model.parts as ArrayList<RenderNode>) {
                            val body = model.body as RenderNode
                            part.previousFrame = body.previousFrame
                            part.frameIndex = body.frameIndex
                            part.progress = body.progress
                            part.instances = scene.bonusMarks
                        }
                        val body = model.body as RenderNode
                        val size = scene.scale * 1.0f
                        body.place(x, y, z, size, size, size, 0.0f, scene.angle + 180)
                        for (part in model.parts as ArrayList<RenderNode>) {
                            // A part's own program takes precedence. Parts without one use the
                            // scene's default program.
                            val program = part.attribute(PropertyKey.Program) as? AnyProgram
                            if (program != null) {
                                if (!program.draw(part, vpc)) {
                                    System.out.println("fail")
                                }
                                continue
                            }
                            scene.program.draw(part, vpc)
                        }
                    }
                }
            }
            GLES20.glEnable(GLES20.GL_CULL_FACE)
            val wispHolder = horizon
            if (wispHolder != null) {
                // The wisp effects live in horizon's data. Each node drifts by its velocity, loses
                // 0.01 alpha per frame and is removed below 0.02, so a node starting at alpha 1
                // lasts about 98 frames. The loop runs backwards so removal is safe.
                val effects = wispHolder.data as GirlEffects?
                if (effects != null) {
                    val nodes = effects.nodes
                    for (index in nodes.size - 1 downTo 0) {
                        val node = nodes[index]
                        val velocity = node.velocity
                        if (velocity != null) {
                            val v = velocity.coords
                            Matrix.translateM(node.modelMatrix, 0, v[0], v[1], v[2])
                        }
                        node.color[3] -= 0.01f
                        // Maps each 0.1 drop in alpha to one full sine cycle, so progress pulses
                        // every 10 frames.
                        node.progress = Math.sin((node.color[3] * 300 % 30 / 15.0f) * 3.141592653589793).toFloat()
                        val owner = (effects.owner as EffectHolder).owner
                        val ownerUi = owner.overlayUi
                        if (ownerUi != null) {
                            val program = ownerUi.wispShader as AnyProgram?
                            program?.draw(node, owner.viewProjection)
                        }
                        if (node.color[3] < 0.02f) {
                            nodes.removeAt(index)
                        }
                    }
                }
            }
            // Refreshes the shared texture before the spark effect that samples it.
            hud.refresh()
            val effect = sparkParticles
            effect?.draw(viewProjection)
            val girlEffects = particles
            if (girlEffects != null) {
                val owner = girlEffects.owner as GameRenderer
                for (node in girlEffects.nodes) {
                    val ownerUi = owner.overlayUi
                    val program = ownerUi?.trailShader as AnyProgram?
                    program?.draw(node, owner.viewProjection)
                }
            }
        }
    }

    /**
     * Sets the camera width and height from the surface and raises the dirty flags so the
     * projection is rebuilt. A 31-multiplier fold of the package name, the String.hashCode
     * recurrence, is compared with a fixed value. On a mismatch it is logged and the camera zoom
     * is forced to Float.MIN_VALUE, and any Throwable there is printed and swallowed.
     */
    fun onSurfaceChanged(surface: GameSurface) {
        val app = surface.renderer.app
        val pn = app.packageName
        val timez = pn.fold(0) { acc, char -> 31 * acc + char.toInt() }
        val vp = viewProjection
        if (timez != 359317952) {
            try {
                app.analytics().log("pn", "timez:$timez   pn=$pn")
                val camera = vp.camera as OrthoCamera
                camera.zoom = Float.MIN_VALUE
                camera.dirty = true
                camera.viewProjection.dirty = true
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        val camera = vp.camera
        camera.width = surface.width().toFloat()
        camera.dirty = true
        camera.viewProjection.dirty = true
        vp.camera.setHeight(surface.height())
        println("onSurfaceChanged  ${surface.width()},${surface.height()} thread = ${Thread.currentThread().name}")
    }
}
