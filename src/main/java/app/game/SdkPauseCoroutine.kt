/*
 * Suspends while GameApplicationSDK16.loadActivityResources runs for the given application.
 */
package app.game

import velravan.alexey.princess2.GameApplicationSDK16

suspend fun pauseSdk(sdk: GameApplicationSDK16) {
    GameApplicationSDK16.loadActivityResources(sdk)
}
