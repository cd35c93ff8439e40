/*
 * A coroutine body that builds a BitmapCache for the given application and returns it as the
 * coroutine's result without suspending. Each create call gives a fresh instance carrying the same
 * app, and invoke chains create and invokeSuspend.
 */
package app.game;

import velravan.alexey.princess2.GameApplicationSDK16;

public final class ProviderFactory extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final GameApplicationSDK16 app;

    public ProviderFactory(GameApplicationSDK16 gameApplicationSDK16, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.app = gameApplicationSDK16;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ProviderFactory) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new ProviderFactory(this.app, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failed result passed in is rethrown here, before any cache is built.
        kotlin.ResultKt.throwOnFailure(obj);
        return new BitmapCache(this.app);
    }
}
