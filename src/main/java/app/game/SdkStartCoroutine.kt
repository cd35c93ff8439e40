package app.game

import velravan.alexey.princess2.GameApplicationSDK16

// Suspends on the application's map load job and returns its result.
suspend fun startSdk(app: GameApplicationSDK16): Any? = app.mapLoadJob.M()
