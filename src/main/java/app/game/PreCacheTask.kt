/*
 * Warms per-thread caches by touching every cached texture and every registered shader program
 * once.
 */
package app.game

import velravan.alexey.princess2.GameApplicationSDK16
import java.util.concurrent.Callable

/**
 * Textures are cached for whichever thread runs call, but programs for the thread named by
 * threadId, which need not be the same thread.
 */
class PreCacheTask(private val app: GameApplicationSDK16, val threadId: Long) :
    Callable<Unit> {
    override fun call() {
        for (texture in app.getExecutor().uiFactory.textureCache.values) {
            texture.getForCurrentThread()
        }
        val programs = app.getExecutor().shaderPrograms
        val size = programs.size
        var i = 0
        // The size is read once, so programs added meanwhile are not cached by this call.
        while (i < size) {
            val program = programs[i]
            i++
            program.getForThread(threadId)
        }
    }
}
