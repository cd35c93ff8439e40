/*
 * Keeps one int array per thread id, created on demand by the subclass's createArray. The most
 * recent thread's array is held in two fields as a fast path that skips the map lookup. A null
 * from createArray is not stored, so it is asked again on the next call.
 */
package app.game

import java.util.HashMap

abstract class PerThreadArrayCache {
    var cache: HashMap<Long, IntArray>? = null


	var cachedArray: IntArray? = null
    var cachedThreadId: Long? = null

    // The same cache as RenderTexture.release names it.
    val threadArrays: HashMap<Long, IntArray> get() = cache!!
    var lastValue: IntArray?
        get() = cachedArray
        set(value) {
            cachedArray = value
        }
    var lastKey: Long?
        get() = cachedThreadId
        set(value) {
            cachedThreadId = value
        }

    constructor() {
        cache = HashMap()
    }

    /**
     * Leaves cache null, so it must be assigned before any lookup for a new thread.
     */
    constructor(variant: Int)

    fun getForCurrentThread(): IntArray? {
        return getForThread(Thread.currentThread().id)
    }

    fun bufferIds(): IntArray? = getForCurrentThread()

    fun getForThread(threadId: Long): IntArray? {
        if (cachedThreadId == null || threadId != cachedThreadId) {
            cachedThreadId = null
            cachedArray = cache!![threadId]
            if (cachedArray == null) {
                cachedArray = createArray()
            }

            // if it is not null - remember it for this thread
            if (cachedArray != null) {
                cache!![threadId] = cachedArray!!
                cachedThreadId = threadId
            }
        }

        return cachedArray
    }

	abstract fun createArray(): IntArray?
}
