/*
 * Wraps a TextureReleaseTask as a two-argument Kotlin suspend lambda that, when run in a coroutine
 * scope, calls the task and returns whatever call() produces.
 */
package app.game;

public final class CallableStepTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final TextureReleaseTask task;

    public CallableStepTask(TextureReleaseTask task, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.task = task;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        // The value argument is ignored; only the task is copied into a fresh instance bound to
        // the new completion.
        return new CallableStepTask(task, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each invoke builds a new instance, then runs its body with Unit as the starting result.
        return ((CallableStepTask) this.create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons startStep = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed incoming result is rethrown here, before the task runs.
        kotlin.ResultKt.throwOnFailure(result);
        // There is no suspension point, so the body completes in a single step.
        return task.call();
    }
}
