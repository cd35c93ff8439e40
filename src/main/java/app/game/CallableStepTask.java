package app.game;

/**
 * Task that runs the wrapped TextureReleaseTask's call.
 */
public final class CallableStepTask extends e2.h_2 implements l2.p_2 {
    public final TextureReleaseTask task;

    public CallableStepTask(TextureReleaseTask a, c2.d_2 continuation) {
        super(2, continuation);
        this.task = a;
    }

    @Override
    public final c2.d_2 create(Object obj, c2.d_2 completion) {
        return new CallableStepTask(task, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((CallableStepTask) this.create((t2.x_2) scope, (c2.d_2) completion)).invokeSuspend(Z1.h_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        d2.a_2 startStep = d2.a_2.COROUTINE_SUSPENDED;
        android.support.v4.media.session.b_2.p(result);
        return task.call();
    }
}
