package app.game;

import velravan.alexey.princess2.GameApplicationSDK16;

/**
 * Task that builds a LevelProgress from the stored application object.
 */
public final class SdkSetupTask extends e2.h_2 implements l2.p_2 {
    public final GameApplicationSDK16 sdk;

    public SdkSetupTask(GameApplicationSDK16 sdk, c2.d_2 continuation) {
        super(2, continuation);
        this.sdk = sdk;
    }

    @Override
    public final c2.d_2 create(Object obj, c2.d_2 completion) {
        return new SdkSetupTask(sdk, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SdkSetupTask) this.create((t2.x_2) scope, (c2.d_2) completion)).invokeSuspend(Z1.h_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        d2.a_2 startStep = d2.a_2.COROUTINE_SUSPENDED;
        android.support.v4.media.session.b_2.p(result);
        return new LevelProgress(sdk);
    }
}
