/*
 * A coroutine exception handler that prints the stack trace of each exception it receives and does
 * nothing else. The caller supplies its context key.
 */
package app.game;

public final class ExceptionLogger extends kotlin.coroutines.AbstractCoroutineContextElement implements kotlinx.coroutines.CoroutineExceptionHandler {
    @Override
    public final void handleException(kotlin.coroutines.CoroutineContext coroutineContext, Throwable exception) {
        exception.printStackTrace();
    }

    public ExceptionLogger(kotlin.coroutines.CoroutineContext.Key<?> key) {
        super(key);
    }
}
