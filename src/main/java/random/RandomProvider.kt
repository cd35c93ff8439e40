/*
 * Wraps Random.Default so callers reach one generator through source.
 */
package random

import kotlin.random.Random

/**
 * The shared source of random numbers: source.random() is the default Kotlin random generator.
 */
class RandomProvider {
    /**
     * Returns the same Random.Default on every call; nothing is seeded here.
     */
    fun random(): Random = Random.Default

    companion object {
        @JvmField
        val source = RandomProvider()
    }
}
