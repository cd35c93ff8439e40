/*
 * Always returns null, whatever id it was built with and whatever argument it receives.
 */
package app.callbacks

/**
 * Press listener of a sprite that shows nothing on press: it keeps no state and ignores the
 * pressed flag.
 */
class StatelessCallback(val id: Int) : (Any?) -> Any? {
    override fun invoke(pressed: Any?): Any? = null
}
