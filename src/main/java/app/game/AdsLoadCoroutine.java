package app.game;

/**
 * Starts SettingsImageLoader on AppDispatchers.singleThreadScope and returns without waiting for
 * it.
 */
public final class AdsLoadCoroutine extends e2.h_2 implements l2.p_2 {
    public final SdkHolder holder;

    public AdsLoadCoroutine(SdkHolder sdkHolder, c2.d_2 continuation) {
        super(2, continuation);
        this.holder = sdkHolder;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((AdsLoadCoroutine) create((t2.x_2) obj, (c2.d_2) obj2)).invokeSuspend(Z1.h_2.a);
    }

    @Override
    public final c2.d_2 create(Object obj, c2.d_2 continuation) {
        return new AdsLoadCoroutine(this.holder, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        d2.a_2 coroutineSingletons = d2.a_2.COROUTINE_SUSPENDED;
        android.support.v4.media.session.b_2.p(obj);
        SdkHolder sdkHolder = this.holder;
        // Only throwables raised by this call itself are caught. They are printed and swallowed,
        // so this method returns normally.
        try {
            System.out.println((Object) "MySETTINGS start load my ads");
            t2.z_2.o(AppDispatchers.singleThreadScope, null, new SettingsImageLoader(sdkHolder, null), 3);
        } catch (Throwable th2) {
            th2.printStackTrace();
        }
        return Z1.h_2.a;
    }
}
