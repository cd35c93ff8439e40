/*
 * Turns a Runnable into a coroutine body that calls task.run exactly once per run and then
 * completes with Unit. Anything the task throws leaves invokeSuspend and fails that coroutine.
 */
package app.game;

public final class RunnableCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final Runnable task;

    public RunnableCoroutine(Runnable runnable, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.task = runnable;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // create ignores its first argument, so the scope is handed over uncast.
        return ((RunnableCoroutine) create(obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new RunnableCoroutine(this.task, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Object coroutineSingletons = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlin.ResultKt.throwOnFailure(obj);
        this.task.run();
        return kotlin.Unit.INSTANCE;
    }
}
