package app.game;

import app.scene.TouchHandler;
import velravan.alexey.princess2.GameApplicationSDK16;

/**
 * Task that builds a TouchHandler from the stored application object.
 */
public final class LibraryInitTask extends e2.h_2 implements l2.p_2 {
    public final GameApplicationSDK16 sdk;

    public LibraryInitTask(GameApplicationSDK16 gameApplicationSDK16, c2.d_2 continuation) {
        super(2, continuation);
        this.sdk = gameApplicationSDK16;
    }

    @Override
    public final c2.d_2 create(Object obj, c2.d_2 continuation) {
        return new LibraryInitTask(this.sdk, continuation);
    }

    @Override
    public final Object invoke(Object coroutineScope, Object obj) {
        return ((LibraryInitTask) create((t2.x_2) coroutineScope, (c2.d_2) obj)).invokeSuspend(Z1.h_2.a);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        d2.a_2 startStep = d2.a_2.COROUTINE_SUSPENDED;
        android.support.v4.media.session.b_2.p(obj);
        GameApplicationSDK16 app = this.sdk;
        return new TouchHandler(app);
    }
}
