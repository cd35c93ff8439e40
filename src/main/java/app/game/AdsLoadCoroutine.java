/*
 * A coroutine body that prints a start message and launches a SettingsImageLoader for the same
 * SdkHolder on the app's single-thread scope. It then finishes without waiting for that loader.
 * Any throwable raised while starting the launch is printed and swallowed, so the caller always
 * gets Unit back.
 */
package app.game;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;

public final class AdsLoadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SdkHolder holder;

    public AdsLoadCoroutine(SdkHolder sdkHolder, Continuation continuation) {
        super(2, continuation);
        this.holder = sdkHolder;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((AdsLoadCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new AdsLoadCoroutine(this.holder, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        SdkHolder sdkHolder = this.holder;
        try {
            System.out.println((Object) "MySETTINGS start load my ads");
            // launch returns at once and the image load runs later on the single-thread scope. A
            // failure inside the loader therefore reaches that scope's handling and is not caught
            // by this try block.
            BuildersKt.launch(AppDispatchers.INSTANCE.getSingleThreadScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsImageLoader(sdkHolder, null));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return Unit.INSTANCE;
    }
}
