package app.game

/**
 * Waits for the renderer's load job and returns its result.
 */
suspend fun StateWaiter(renderer: GameRenderer) = renderer.loadJob.await()
