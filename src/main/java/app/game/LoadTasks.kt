/*
 * Factories that give the application its load-job blocks and give its getters their waits. Each
 * load factory wraps a builder around the app, so a job started with it computes one typed value.
 * Each await factory returns a block that suspends on one of the app's job fields and hands back
 * the result as Any?.
 */
package app.game

import app.scene.MainRenderer
import app.scene.TouchHandler
import kotlinx.coroutines.CoroutineScope
import velravan.alexey.princess2.GameApplicationSDK16

// The application's load jobs: each one builds one of its values. The Java builders are suspend
// lambdas, so they run as the job's block.
fun InitLoadTask(app: GameApplicationSDK16): suspend CoroutineScope.() -> Logger = { loadAppVersion(app) }
/**
 * Each call makes a new task with a null continuation. The cast to a suspend block holds because
 * the task implements Function2 over scope and continuation.
 */
fun TextureLoadTask(app: GameApplicationSDK16) = ProviderFactory(app, null) as suspend CoroutineScope.() -> BitmapCache
fun StatsLoadTask(app: GameApplicationSDK16) = LevelProgressTask(app, null) as suspend CoroutineScope.() -> LevelProgress
fun LevelLoadTask(app: GameApplicationSDK16) = LevelStoreTask(app, null) as suspend CoroutineScope.() -> LevelStore
fun NetworkLoadTask(app: GameApplicationSDK16) = NetworkCacheTask(app, null) as suspend CoroutineScope.() -> NetworkCache
fun MapLoadTask(app: GameApplicationSDK16) = SdkHolderTask(app, null) as suspend CoroutineScope.() -> SdkHolder
/**
 * Two arguments select a two-parameter overload of the same name, so this one-argument function
 * does not call itself; ProfileLoadTask below works the same way.
 */
fun ResourceLoadTask(app: GameApplicationSDK16) = ResourceLoadTask(app, null) as suspend CoroutineScope.() -> SoundManager
fun PhysicsLoadTask(app: GameApplicationSDK16) = AdManagerTask(app, null) as suspend CoroutineScope.() -> AdManager
fun UiLoadTask(app: GameApplicationSDK16) = MainRendererTask(app, null) as suspend CoroutineScope.() -> MainRenderer
fun SaveLoadTask(app: GameApplicationSDK16) = VolumeSettingsTask(app, null) as suspend CoroutineScope.() -> VolumeSettings
fun ProfileLoadTask(app: GameApplicationSDK16) = ProfileLoadTask(app, null) as suspend CoroutineScope.() -> SettingsStore
fun WallpaperLoadTask(app: GameApplicationSDK16) = TouchHandlerTask(app, null) as suspend CoroutineScope.() -> TouchHandler

// The getters' await blocks: each waits until one load job is done and returns its value.
fun ProfileAwait(app: GameApplicationSDK16): suspend CoroutineScope.() -> Any? = { app.textureLoadJob.await() }
/**
 * The job field is read when the block runs, not when it is built, so a job assigned after this
 * call is still the one awaited.
 */
fun GameStateAwait(app: GameApplicationSDK16): suspend CoroutineScope.() -> Any? = { app.statsLoadJob.await() }
fun ConfigAwait(app: GameApplicationSDK16): suspend CoroutineScope.() -> Any? = { app.levelLoadJob.await() }
fun ExecutorAwait(app: GameApplicationSDK16): suspend CoroutineScope.() -> Any? = { app.uiLoadJob.await() }
fun PreferencesAwait(app: GameApplicationSDK16): suspend CoroutineScope.() -> Any? = { app.preferencesJob.await() }
fun SoundManagerAwait(app: GameApplicationSDK16): suspend CoroutineScope.() -> Any? = { app.resourceLoadJob.await() }
