/*
 * Callable work item run through a FutureTask. GlTexture.release builds kind 1 with the texture id
 * array and the owning thread id, and enqueues it on that thread. The rates path walks
 * NetworkCache.pending in order and parses the first non-null response with the RateLoader.
 */
package app.game

import android.opengl.GLES20
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import java.util.concurrent.Callable

// Kinds 0 and 1 delete a texture on the GL thread that owns it; any other kind loads
// the game rates from the first server that returns a response.
class TextureReleaseTask(val kind: Int, val payload: Any?, val extra: Any?) : Callable<Any?> {
    /**
     * Kinds 0 and 1 return Unit; the rates path returns true on a parsed response and false when
     * every host fails.
     */
    override fun call(): Any? {
        when (kind) {
            0 -> {
                val texArr = payload as IntArray
                val ownerId = extra as Long
                println("Remove Texture " + texArr[0] + " FutureTask in thread" + ownerId)
                GLES20.glDeleteTextures(1, texArr, 0)
            }
            1 -> {
                val texArr = payload as IntArray
                val ownerId = extra as Long
                println("Remove Texture " + texArr[0] + " FutureTask in thread" + ownerId)
                GLES20.glDeleteTextures(1, texArr, 0)
            }
            else -> {
                // return@run leaves only this block, so its true becomes the result of call.
                return run {
                    val cache = payload as NetworkCache
                    val rateLoader = extra as RateLoader
                    cache.app.getLogger().debug("Network_Log", "GameRatesDawnloader started myJavaServers.size()=" + cache.pending.size)
                    for (host in cache.pending) {
                        // A host that throws is skipped, and the loop moves on to the next one.
                        try {
                            cache.app.getLogger().debug("Network_Log", "GameRatesDawnloader started $host")
                            val requestJob = AppDispatchers.ioScope.async {
                                RatesDownloadCoroutine(cache, host).run()
                            }
                            // runBlocking blocks the thread running call until this host's request
                            // finishes.
                            val response: String? = runBlocking { requestJob.await() }
                            if (response != null) {
                                rateLoader.parseRateList(response)
                                return@run true
                            }
                        } catch (ignored: Throwable) {
                        }
                    }
                    cache.app.getLogger().info("Game rates load error")
                    false
                }
            }
        }
        return Unit
    }
}
