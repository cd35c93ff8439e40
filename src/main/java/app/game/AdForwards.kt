/*
 * Aliases and extension members that let the ad, network and movement code reach application
 * services and player motion under other names. Each one forwards to an existing getter, a
 * property or the shared ioScope, and none holds state.
 */
package app.game

import app.scene.LevelState
import app.scene.PlayerMotion
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext
import velravan.alexey.princess2.GameApplicationSDK16

// Other names the ad and network code uses for the same things.
typealias AppSettings = AdManager

fun GameApplicationSDK16.adManager(): AdManager = getAdManager()
fun GameApplicationSDK16.logger(): Logger = getLogger()
fun GameApplicationSDK16.level(): LevelState = getGame()
fun GameApplicationSDK16.renderer(): GameRenderer = getExecutor()
val AppDispatchers.scope: CoroutineScope get() = ioScope
/**
 * GameScope is bound to the ioScope value read when GameScope is first used, whereas the getters
 * below read ioScope on each access.
 */
object GameScope : CoroutineScope by AppDispatchers.ioScope
object BackgroundScope {
    val scope: CoroutineScope get() = AppDispatchers.ioScope
}
object AppScope {
    val scope: CoroutineScope get() = AppDispatchers.ioScope
    // The scope's own context, so launching with it is the same as a plain launch.
    val dispatcher: CoroutineContext get() = scope.coroutineContext
}
val GameApplicationSDK16.dataSource: NetworkCache get() = getDataSource()
fun GameRenderer.getScreenHolder(): GameScene = getGameState()
fun GameScene.getScreen(): app.scene.MenuScreen = menu
typealias RatesRequest = TextureReleaseTask
/**
 * Lets a TextureReleaseTask, also called RatesRequest, be invoked like a function; it returns
 * call()'s result.
 */
operator fun TextureReleaseTask.invoke(): Any? = call()

val LevelState.player: PlayerMotion? get() = motion
fun PlayerMotion.pathIndex(): Float = y
fun PlayerMotion.moveToX(x: Float) = setX(x)
var PlayerMotion.animationSpeed: Float get() = speedFactor; set(value) { speedFactor = value }
var PlayerMotion.facingRight: Boolean get() = turnRight; set(value) { turnRight = value }
