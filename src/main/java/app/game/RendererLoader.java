package app.game;

import app.avatar.DressUpScene;
import app.scene.SceneRenderer;
import velravan.alexey.princess2.GameApplicationSDK16;

/**
 * Builds the scene renderer for this GameRenderer's application. create() makes a new instance for
 * each call, bound to the same GameRenderer.
 */
public final class RendererLoader extends e2.h_2 implements l2.p_2 {
    public final GameRenderer scope;

    public RendererLoader(GameRenderer gameRenderer, c2.d_2 continuation) {
        super(2, continuation);
        this.scope = gameRenderer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RendererLoader) create((t2.x_2) obj, (c2.d_2) obj2)).invokeSuspend(Z1.h_2.a);
    }

    @Override
    public final c2.d_2 create(Object obj, c2.d_2 continuation) {
        return new RendererLoader(this.scope, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        d2.a_2 coroutineSingletons = d2.a_2.COROUTINE_SUSPENDED;
        android.support.v4.media.session.b_2.p(obj);
        GameApplicationSDK16 gameApplicationSDK16 = this.scope.app;
        System.out.println((Object) "MyApplication loadAll createRenderers start");
        SceneRenderer sceneRenderer = new SceneRenderer(gameApplicationSDK16.getExecutor());
        // The overlay gets the same executor as the renderer. It is set before the renderer is
        // returned, so callers never receive a renderer without it.
        sceneRenderer.overlay = new DressUpScene(gameApplicationSDK16.getExecutor());
        System.out.println((Object) "MyApplication loadAll createRenderers end");
        return sceneRenderer;
    }
}
