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

/**
 * Starts SettingsImageLoader on AppDispatchers.singleThreadScope and returns without waiting for
 * it.
 */
public final class AdsLoadCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SdkHolder holder;

    public AdsLoadCoroutine(SdkHolder sdkHolder, Continuation continuation) {
        super(2, continuation);
        this.holder = sdkHolder;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AdsLoadCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new AdsLoadCoroutine(this.holder, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        SdkHolder sdkHolder = this.holder;
        // Only throwables raised by this call itself are caught. They are printed and swallowed,
        // so this method returns normally.
        try {
            System.out.println((Object) "MySETTINGS start load my ads");
            BuildersKt.launch(AppDispatchers.INSTANCE.getSingleThreadScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsImageLoader(sdkHolder, null));
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
        return Unit.INSTANCE;
    }
}
