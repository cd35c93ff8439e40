package app.game

/**
 * Waits for the renderer's load job and returns its result.
 */
suspend fun StateWaiter(scope: GameRenderer) = scope.loadJob.await()
