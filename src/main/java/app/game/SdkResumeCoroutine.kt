/*
 * Suspends while GameApplicationSDK16.loadAll runs for the given application.
 */
package app.game

import velravan.alexey.princess2.GameApplicationSDK16

suspend fun resumeSdk(sdk: GameApplicationSDK16) {
    GameApplicationSDK16.loadAll(sdk)

}
