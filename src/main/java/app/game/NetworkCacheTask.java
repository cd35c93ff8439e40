/*
 * Suspend lambda over a CoroutineScope that yields a NetworkCache built from the held application.
 * create ignores its value argument and makes a copy that keeps sdk but takes the new
 * continuation; invoke runs that copy immediately. invokeSuspend has no suspension point: a failed
 * result is rethrown, otherwise the cache is constructed and returned.
 */
package app.game;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import velravan.alexey.princess2.GameApplicationSDK16;

/**
 * Task that builds a NetworkCache from the stored application object.
 */
public final class NetworkCacheTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final GameApplicationSDK16 sdk;

    public NetworkCacheTask(GameApplicationSDK16 sdk, Continuation continuation) {
        super(2, continuation);
        this.sdk = sdk;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new NetworkCacheTask(sdk, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((NetworkCacheTask) this.create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons startStep = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        return new NetworkCache(sdk);
    }
}
