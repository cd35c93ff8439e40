/*
 * Aliases only: each name is the same type as its target, so changing a target class changes every
 * use of the alias. EventBus.post returns whatever AppDispatchers.runInBackground returns.
 */
package app.game

/*
 * Names the scene renderer (app.scene) uses for classes declared elsewhere, and its event post.
 */
typealias SpriteSheet = ParticleProgram
typealias TrailNode = Model3D
typealias GameSurface = SurfaceRenderer
typealias PendingAction = AdControlTask
typealias LitSpriteDrawer = SpotLightShader
typealias DirectionalLight = VertexTransform
typealias Panel = MenuIconButton

/**
 * Level events (the sound cues of a win and of a taken bonus) are posted as runnables and run off
 * the GL thread.
 */
object EventBus {
    fun post(runnable: Runnable) = AppDispatchers.runInBackground(runnable)
}
