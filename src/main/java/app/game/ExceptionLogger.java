package app.game;

/**
 * Prints the stack trace of every exception it receives and ignores the context.
 */
public final class ExceptionLogger extends c2.a_2 implements t2.w {
    @Override
    public final void handleException(c2.i_2 coroutineContext, Throwable th2) {
        th2.printStackTrace();
    }

    public ExceptionLogger(c2.h_2 key) {
        super(key);
    }
}
