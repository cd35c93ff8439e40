/*
 * Declares aliases and one-line extension members that give the scene code a second set of names
 * for classes and members declared elsewhere. Each body only calls or reads the member it wraps
 * and keeps no state. Several pairs are views of one field. path and points both read segments,
 * number and variant both read seed, and bonusMarks and markers both read bonuses. lights and
 * instances both read children, and place and setTransform both call applyTransform. A value
 * written under one name is therefore read back under the other.
 */
package app.scene

import android.util.SparseArray
import android.util.SparseIntArray
import app.core.ResourceHelper
import app.effect.ParticleEffect
import app.game.ColorTarget
import app.game.TransformVector
import app.game.GameMode
import app.game.GameScene
import app.game.GlTexture
import app.game.InputField
import app.game.LevelStore
import app.game.LevelProgress
import app.game.LevelResults
import app.game.Logger
import app.game.OrthoCamera
import app.game.PropertyKey
import app.game.Quaternion
import app.game.RenderTexture
import app.game.Scene
import app.game.SceneNode
import app.game.SettingsStore
import app.game.GlProgram
import app.game.SoundHandle
import app.game.Sprite
import app.game.SurfaceRenderer
import app.game.TexturedShader
import app.game.TimedRates
import app.game.Transform3
import app.game.Vector3
import app.game.ViewProjection
import velravan.alexey.princess2.GameActivity
import velravan.alexey.princess2.GameApplicationSDK16

/*
 * Other names that the scene renderer and its batches use for classes and members declared
 * elsewhere. Each one forwards to the declared member; the extensions are seen in package
 * app.scene, and where a file imports them (app.avatar imports setTransform and
 * Transform3.viewProjection).
 */

typealias Level = LevelState
/**
 * GameWorld, like WorldScene, names app.scene.GameRenderer. That is a different class from
 * app.game.GameRenderer, which the extensions below take as their receiver.
 */
typealias GameWorld = GameRenderer
typealias MarkComparator = SortComparator

// The application and what it holds.
fun GameApplicationSDK16.currentLevel(): LevelState = getGame()
/**
 * sceneContext and navigator both go through getExecutor. navigator then returns its game state,
 * the same object that screens() returns.
 */
fun GameApplicationSDK16.sceneContext(): app.game.GameRenderer = getExecutor()
fun GameApplicationSDK16.analytics(): Logger = getLogger()
fun GameApplicationSDK16.prefs(): SettingsStore = getPreferences()
fun GameApplicationSDK16.progress(): LevelProgress = getLevelProgress()
fun GameApplicationSDK16.levelStore(): LevelStore = getConfig()
fun GameApplicationSDK16.navigator(): GameScene = getExecutor().getGameState()
/**
 * Nullable, as wallpaperSession is, so callers must handle a missing session.
 */
val GameApplicationSDK16.sensors: SensorController? get() = wallpaperSession
val GameApplicationSDK16.resourcesLoaded: Boolean get() = allLoaded
/**
 * Declared on the companion, so it reads as GameActivity.soundPlayer. It is null until boomSound
 * is filled.
 */
val GameActivity.Companion.soundPlayer: SoundHandle? get() = GameActivity.boomSound
fun SoundHandle.play(volume: Float, flags: Int) = SoundHandle.play(this, volume, flags)
fun Logger.event(name: String, value: String) = logEvent(name, value)
fun Logger.e(e: Throwable) = error(e)
fun SettingsStore.putInt(value: Int, valueName: String) = putValue(value, valueName)
val LevelProgress.scores: SparseIntArray get() = levelCounts
/**
 * Writes through to totalLevels, the same field that RefreshCallback id 2 shows on the menu label.
 */
var LevelProgress.totalScore: Int get() = totalLevels; set(value) { totalLevels = value }
var LevelStore.maxLevelId: Int get() = levelIndex; set(value) { levelIndex = value }

// The executor, its pages and its textures.
fun app.game.GameRenderer.scene(): GameRenderer? = getScene()
fun app.game.GameRenderer.screens(): GameScene = getGameState()
val app.game.GameRenderer.context: ResourceHelper get() = uiFactory
val GameScene.paint: PaintScreen get() = dialog
/**
 * current and activeScreen both read currentPage afresh and cache nothing.
 */
val GameScene.current: Scene get() = currentPage
fun GameScene.activeScreen(): Scene = currentPage
fun ResourceHelper.Companion.loadTexture(helper: ResourceHelper, resId: Int, minFilter: Int, magFilter: Int, wrapS: Int, wrapT: Int, defaults: Int): GlTexture =
    ResourceHelper.obtainTexture(helper, resId, minFilter, magFilter, wrapS, wrapT, defaults)
/**
 * Runs getForCurrentThread only for its effect; the result is discarded.
 */
fun GlTexture.refresh() { getForCurrentThread() }
/**
 * Null means the texture has no id. PathTileBatch.draw then binds nothing.
 */
fun GlTexture.handle(): Int? = getTextureId()

// The surface handed to onSurfaceChanged: its size is read as the camera's aspect and scale.
val SurfaceRenderer.renderer: app.game.GameRenderer get() = owner
fun SurfaceRenderer.width(): Float = getScaleX()
fun SurfaceRenderer.height(): Float = getScaleY()

// The level and the girl.
val LevelState.girl: PlayerMotion? get() = motion
fun LevelState.isStarted(): Boolean = isRunning()
fun LevelState.isFinished(): Boolean = isGameOver()
var LevelState.mode: GameMode get() = state; set(value) { state = value }
val LevelState.length: Int get() = totalLength
val LevelState.path: SparseArray<Vector3> get() = segments
val LevelState.points: SparseArray<Vector3> get() = segments
val LevelState.number: Int get() = seed
/**
 * variant is the same seed as number, so PathTileBatch's drawer is seed modulo 7.
 */
val LevelState.variant: Int get() = seed
val LevelState.bonusMarks: SparseArray<FloatArray> get() = bonuses
/**
 * markers and bonusMarks both read bonuses; PathTileBatch collects its lights through markers.
 */
val LevelState.markers: SparseArray<FloatArray> get() = bonuses
fun PlayerMotion.x(): Float = x
fun PlayerMotion.y(): Float = y

// Effects and paint groups.
val GirlEffects.nodes: ArrayList<SceneNode> get() = particles
val GirlEffects.spacing: Float get() = particleScale
fun GirlEffects.spawn(girl: PlayerMotion) = spawnGirlSparkles(girl)
fun ParticleEffect.draw(viewProjection: ViewProjection) = render(viewProjection)
@Suppress("UNCHECKED_CAST")
val PaintScreen.groups: List<ColorTarget> get() = paintList as List<ColorTarget>

// The menu page's rates overlay.
fun Sprite.contains(x: Float, y: Float): Boolean = containsPoint(x, y)
fun Sprite.onClick() = onInit()
/**
 * The flag lives on the keyboard object, not on TimedRates itself.
 */
var TimedRates.active: Boolean get() = keyboard.shifted; set(value) { keyboard.shifted = value }
/**
 * Does no closing itself. It only sets pendingRefresh, and the work is left to whatever checks
 * that flag.
 */
fun InputField.close() { pendingRefresh = true }
fun Logger.screen(name: String) = print("TMP", "nextFragment= $name")

// Nodes, batches, shaders and math.
fun SceneNode.place(x: Float, y: Float, z: Float, scaleX: Float, scaleY: Float, scaleZ: Float, rotationX: Float, rotationZ: Float) =
    applyTransform(x, y, z, scaleX, scaleY, scaleZ, rotationX, rotationZ)
/**
 * Same call as place. PathTileBatch.drawCursor uses this name.
 */
fun SceneNode.setTransform(x: Float, y: Float, z: Float, scaleX: Float, scaleY: Float, scaleZ: Float, rotationX: Float, rotationZ: Float) =
    applyTransform(x, y, z, scaleX, scaleY, scaleZ, rotationX, rotationZ)
fun SceneNode.attribute(key: PropertyKey): Any? = getProperty(key)
var SceneNode.previousFrame: Int get() = startFrame; set(value) { startFrame = value }
var SceneNode.frameIndex: Int get() = endFrame; set(value) { endFrame = value }
var SceneNode.life: Float get() = speed; set(value) { speed = value }
/**
 * position and velocity are stored in minBounds and maxBounds, so anything that reads those fields
 * as bounds sees these vectors.
 */
var SceneNode.position: Vector3? get() = minBounds; set(value) { minBounds = value }
var SceneNode.velocity: Vector3? get() = maxBounds; set(value) { maxBounds = value }
/**
 * lights and instances are one field, so setting either replaces the other.
 */
var SceneNode.lights: ArrayList<FloatArray>? get() = children; set(value) { children = value }
var SceneNode.instances: ArrayList<FloatArray>? get() = children; set(value) { children = value }
val SceneNode.matrix: FloatArray get() = modelMatrix
fun GlProgram.use(viewProjection: ViewProjection) = useProgram(viewProjection)
val TexturedShader.positionHandle: Int get() = vertexCoordLocation
val TexturedShader.texCoordHandle: Int get() = texCoordLocation
val TexturedShader.matrixHandle: Int get() = modelMatrixLocation
val ColorShader.normalHandle: Int get() = normalLocation
val DistanceFadeShader.normalHandle: Int get() = normalLocation
fun Vector3.x(): Float = x
fun Vector3.y(): Float = y
fun Vector3.z(): Float = z
fun Vector3.set(other: Vector3) = attach(other)
fun Vector3.sub(other: Vector3): Vector3 = subtract(other)
fun TransformVector.setXyz(x: Float, y: Float, z: Float) = setVector(x, y, z)
fun TransformVector.set(x: Float, y: Float, z: Float) = setVector(x, y, z)
fun Vector3(x: Int, y: Int, z: Int) = Vector3(x.toFloat(), y.toFloat(), z.toFloat())
var RenderTexture.interceptor: () -> Any? get() = frameCallback; set(value) { frameCallback = value }
val Transform3.viewProjection: ViewProjection get() = owner
fun Quaternion.conjugate(): Quaternion = inverse()
fun Quaternion.normalized(): Quaternion = normalize()
fun Quaternion.norm(): Float = normSquared()
/**
 * Compares exactly with 0 and 1, so a quaternion that is the identity only up to rounding returns
 * false.
 */
fun Quaternion.isIdentity(): Boolean = x == 0f && y == 0f && z == 0f && w == 1f
/**
 * width maps to aspect and setHeight to setScale. These are the two values RefreshCallback id 1
 * multiplies by zoom to get the projection's half extents.
 */
var OrthoCamera.width: Float get() = aspect; set(value) { aspect = value }
fun OrthoCamera.setHeight(height: Float) = setScale(height)
