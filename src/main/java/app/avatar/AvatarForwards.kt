/*
 * Extension properties and functions that give other names to members of the renderer, scene node,
 * shader program, vector and quality monitor. Each getter or setter reads or writes the named
 * member directly and keeps no state of its own.
 */
package app.avatar

import app.game.GameRenderer
import app.game.GameScene
import app.game.QualityMonitor
import app.game.SceneNode
import app.game.GlProgram
import app.game.Vector3
import velravan.alexey.princess2.GameApplicationSDK16

/*
 * Other names that the dress-up scene, its previews and shaders use for members declared
 * elsewhere. Each one forwards to the declared member; the extensions are seen in package
 * app.avatar, and where a file imports them (ParticleShader in app.scene imports
 * GameRenderer.width and height).
 */

val GameRenderer.application: GameApplicationSDK16 get() = app
val GameRenderer.width: Int get() = getWidth()
val GameRenderer.height: Int get() = getHeight()
fun GameRenderer.state(): GameScene = getGameState()

var SceneNode.epsilon: Float
    get() = speed
    set(value) { speed = value }
/**
 * Assigning updates replaces the node's children list itself, so every holder of the node sees the
 * new list.
 */
var SceneNode.updates: ArrayList<FloatArray>?
    get() = children
    set(value) { children = value }

val GlProgram.programHandles: IntArray? get() = cachedArray
val Vector3.vector: FloatArray get() = values
val QualityMonitor.progress: Float get() = quality
