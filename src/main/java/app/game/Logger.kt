/*
 * Writes log lines to standard output as tag, colon, message, so print("Lang", "en") gives
 * "Lang:en" and info gives an empty tag. Throwables go to printStackTrace whatever logger is
 * passed, debug prints nothing, and the other methods forward to these.
 */
package app.game

object Logger {
    @JvmStatic()
    fun info(msg : String) {
        print("", msg)
    }

    @JvmStatic()
    fun print(tag : String, msg : String) {
        System.out.println("$tag:$msg")
    }

    @JvmStatic()
    fun logThrowable(logger : Logger, e : Throwable) {
        e.printStackTrace()
    }

    @JvmStatic()
    fun debug(tag : String, msg : String) {}

    // The same calls as callers also write them.
    fun log(msg : String) = info(msg)

    fun log(tag : String, msg : String) = print(tag, msg)

    fun logEvent(name : String, value : String) = print(name, value)

    fun logThrowable(e : Throwable) = logThrowable(this, e)

    fun error(e : Throwable) = logThrowable(this, e)

    fun logError(e : Throwable) = logThrowable(this, e)

    @JvmStatic()
    fun logError(logger : Logger, e : Throwable) = logThrowable(logger, e)
}

typealias AppLog = Logger
