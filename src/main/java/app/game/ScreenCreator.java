package app.game;

/**
 * Produces the GameScene for the renderer's application as the result. Each create() call builds a
 * fresh instance bound to the same GameRenderer.
 */
public final class ScreenCreator extends e2.h_2 implements l2.p_2 {
    public final GameRenderer scope;

    public ScreenCreator(GameRenderer gameRenderer, c2.d_2 continuation) {
        super(2, continuation);
        this.scope = gameRenderer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ScreenCreator) create((t2.x_2) obj, (c2.d_2) obj2)).invokeSuspend(Z1.h_2.a);
    }

    @Override
    public final c2.d_2 create(Object obj, c2.d_2 continuation) {
        return new ScreenCreator(this.scope, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        d2.a_2 coroutineSingletons = d2.a_2.COROUTINE_SUSPENDED;
        android.support.v4.media.session.b_2.p(obj);
        GameRenderer gameRenderer = this.scope;
        return new GameScene(gameRenderer, gameRenderer.app);
    }
}
