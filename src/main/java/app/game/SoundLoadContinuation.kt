package app.game

import velravan.alexey.princess2.GameApplicationSDK16

suspend fun soundLoadContinuation(
    sdk: GameApplicationSDK16
): Any? {
    // Suspends the caller and returns the result of sdk.adManagerJob.await().
    val task = sdk.adManagerJob
    return task.await()
}
