package app.game

import java.util.HashMap

abstract class PerThreadArrayCache {
    var cache: HashMap<Long, IntArray>? = null


	var cachedArray: IntArray? = null
    var cachedThreadId: Long? = null

    constructor() {
        cache = HashMap()
    }

    /**
     * Leaves cache null, and getForThread needs it; only the no-arg constructor creates it.
     */
    constructor(variant: Int)

    fun getForCurrentThread(): IntArray? {
        return getForThread(Thread.currentThread().id)
    }

    /**
     * Repeated calls from the same thread skip the map lookup. A null from createArray is not
     * stored, so it is retried on the next call.
     */
    fun getForThread(threadId: Long): IntArray? {
        if (cachedThreadId == null || threadId != cachedThreadId) {
            // Cleared first so a failed create cannot leave the previous thread's array looking
            // current.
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



    open fun toArray(i: Int, os: Array<Any?>): Array<*> {
        val d = size()
        var arr: Array<Any?> = os
        if (arr.size < d)
            arr = java.lang.reflect.Array.newInstance(
                os.javaClass.componentType, d) as Array<Any?>
        for (index in 0..d - 1)
            arr[index] = valueAt(index, i)
        if (arr.size > d)
            arr[d] = null
        return arr
    }

	abstract fun clear()

	abstract fun asMap(): Map<*, *>


	abstract fun size(): Int


	abstract fun lastIndexOf(o: Any?): Int

	abstract fun put2(key: Any?, value: Any?)

    abstract fun valueAt(index: Int, column: Int): Any?


	abstract fun removeAt(index: Int)


	abstract fun indexOf(o: Any?): Int

	abstract fun setAt(i: Int, value: Any?): Any?



    companion object {
        @JvmStatic
        fun setEquals(set: Set<*>, o: Any?): Boolean {
            if (set === o) {
                return true
            } else return if (o is Set<*>) {
                try {
                    set.size == o.size && set.containsAll(o)
                } catch (unused: NullPointerException) {
                    false
                } catch (unused: ClassCastException) {
                    false
                }
            } else {
                false
            }
        }
    }
}
