package app.game

import velravan.alexey.princess2.GameApplicationSDK16

/**
 * Suspends the caller and returns the result of sdk.initJob.await().
 */
suspend fun lateTaskLauncher(
    sdk: GameApplicationSDK16
): Any? {
    val task = sdk.initJob
    return task.await()
}
