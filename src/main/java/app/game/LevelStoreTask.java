/*
 * Coroutine body, typed as a two-argument function of scope and continuation, that returns a new
 * LevelStore for the held application. Each invoke creates a separate instance bound to its
 * completion and runs it at once. invokeSuspend finishes without suspending, throwing first if the
 * incoming result is a failure.
 */
package app.game;

import velravan.alexey.princess2.GameApplicationSDK16;

/**
 * Task that builds a LevelStore from the stored application object.
 */
public final class LevelStoreTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final GameApplicationSDK16 sdk;

    public LevelStoreTask(GameApplicationSDK16 sdk, kotlin.coroutines.Continuation continuation) {
        // Arity 2 matches the scope and the continuation that invoke receives.
        super(2, continuation);
        this.sdk = sdk;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new LevelStoreTask(sdk, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((LevelStoreTask) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons startStep = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        return new LevelStore(sdk);
    }
}
