package app.game;

import velravan.alexey.princess2.GameApplicationSDK16;

/**
 * Produces a new BitmapCache for the application as the result. Each create() call returns a new
 * instance holding the same application reference.
 */
public final class ProviderFactory extends e2.h_2 implements l2.p_2 {
    public final GameApplicationSDK16 app;

    public ProviderFactory(GameApplicationSDK16 gameApplicationSDK16, c2.d_2 continuation) {
        super(2, continuation);
        this.app = gameApplicationSDK16;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ProviderFactory) create((t2.x_2) obj, (c2.d_2) obj2)).invokeSuspend(Z1.h_2.a);
    }

    @Override
    public final c2.d_2 create(Object obj, c2.d_2 continuation) {
        return new ProviderFactory(this.app, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        d2.a_2 coroutineSingletons = d2.a_2.COROUTINE_SUSPENDED;
        android.support.v4.media.session.b_2.p(obj);
        return new BitmapCache(this.app);
    }
}
