/*
 * Suspends until sdk.touchHandlerJob completes, then returns its result.
 */
package app.game

import velravan.alexey.princess2.GameApplicationSDK16

suspend fun waitForWallpaperLoad(sdk: GameApplicationSDK16): Any? {
    return sdk.touchHandlerJob.await()
}
