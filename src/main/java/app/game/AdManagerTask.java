/*
 * A coroutine SuspendLambda of two arguments that, when run, builds an AdManager for the stored
 * application and never suspends. invoke creates a fresh task for the given continuation and runs
 * it at once. invokeSuspend rethrows a failed incoming result before building the manager.
 */
package app.game;

import velravan.alexey.princess2.GameApplicationSDK16;

/**
 * Produces a new AdManager for the application as the result. Each create() call returns a new
 * instance holding the same application reference.
 */
public final class AdManagerTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final GameApplicationSDK16 app;

    public AdManagerTask(GameApplicationSDK16 app, kotlin.coroutines.Continuation continuation) {
        // Arity 2 matches Function2: a scope and a continuation.
        super(2, continuation);
        this.app = app;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The scope argument is cast, but the new task does not keep it.
        return ((AdManagerTask) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        return new AdManagerTask(this.app, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        return new AdManager(this.app);
    }
}
