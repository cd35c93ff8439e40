package app.game;

/**
 * Runs the wrapped Runnable once per invocation. Exceptions from run() propagate to the caller.
 */
public final class RunOnceCoroutine extends e2.h_2 implements l2.p_2 {
    public final Runnable task;

    public RunOnceCoroutine(Runnable runnable, c2.d_2 continuation) {
        super(2, continuation);
        this.task = runnable;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RunOnceCoroutine) create((t2.x_2) obj, (c2.d_2) obj2)).invokeSuspend(Z1.h_2.a);
    }

    @Override
    public final c2.d_2 create(Object obj, c2.d_2 continuation) {
        return new RunOnceCoroutine(this.task, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        d2.a_2 coroutineSingletons = d2.a_2.COROUTINE_SUSPENDED;
        android.support.v4.media.session.b_2.p(obj);
        this.task.run();
        return Z1.h_2.a;
    }
}
