package app.avatar

import app.game.GameRenderer
import app.game.GameScene
import app.game.Logger
import app.game.QualityMonitor
import app.game.SceneNode
import app.game.ShaderProgram2
import app.game.Transform3
import app.game.Vector3
import app.game.ViewProjection
import velravan.alexey.princess2.GameApplicationSDK16

/*
 * Other names that the dress-up scene, its previews and shaders use for members declared
 * elsewhere. Each one forwards to the declared member; the extensions are seen in package
 * app.avatar only.
 */

val GameRenderer.application: GameApplicationSDK16 get() = app
val GameRenderer.width: Int get() = getWidth()
val GameRenderer.height: Int get() = getHeight()
fun GameRenderer.state(): GameScene = getGameState()
fun GameApplicationSDK16.logger(): Logger = getLogger()

fun SceneNode.setTransform(x: Float, y: Float, z: Float, scaleX: Float, scaleY: Float, scaleZ: Float, rotationX: Float, rotationZ: Float) =
    applyTransform(x, y, z, scaleX, scaleY, scaleZ, rotationX, rotationZ)
fun SceneNode.setColor(color: FloatArray) { this.color = color }
var SceneNode.epsilon: Float
    get() = speed
    set(value) { speed = value }
var SceneNode.updates: ArrayList<FloatArray>?
    get() = children
    set(value) { children = value }

val ShaderProgram2.programHandles: IntArray? get() = cachedArray
val Vector3.vector: FloatArray get() = values
val Transform3.viewProjection: ViewProjection get() = owner
val QualityMonitor.progress: Float get() = quality
