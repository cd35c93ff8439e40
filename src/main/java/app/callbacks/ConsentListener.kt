/*
 * A one-argument callback with an empty body; invoking it has no effect beyond returning.
 */
package app.callbacks

/**
 * Listener of the Wortise consent request (LambdaDispatcher 11 passes id 10). The answer is not
 * used: ads start whether or not consent was given.
 */
class ConsentListener(val id: Int) : (Boolean) -> Unit {
    override fun invoke(granted: Boolean) {}
}
