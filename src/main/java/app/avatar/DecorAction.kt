package app.avatar

/**
 * Tap action of a decoration option, acting on the shared decoration flags (state). Mode 0
 * (unlocked option) switches decoration index on or off; mode 1 (locked option) switches it off.
 */
class DecorAction(val state: BooleanArray, val index: Int, val mode: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (mode) {
            0 -> state[index] = !state[index]
            else -> state[index] = false
        }
        return Unit
    }
}
