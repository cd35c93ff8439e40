/*
 * A coroutine body that builds the scene renderer. It creates an app.scene.GameRenderer on the
 * application's executor, gives it a DressUpScene overlay built on the same executor, and returns
 * the renderer as the result. The two log lines bracket the construction.
 */
package app.game;

import app.avatar.DressUpScene;
import velravan.alexey.princess2.GameApplicationSDK16;

public final class RendererLoader extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final GameRenderer renderer;

    public RendererLoader(GameRenderer gameRenderer, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.renderer = gameRenderer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((RendererLoader) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        return new RendererLoader(this.renderer, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        // The application is reached through the app.game GameRenderer held here. That is a
        // different class from the app.scene renderer built below.
        GameApplicationSDK16 gameApplicationSDK16 = this.renderer.app;
        System.out.println("MyApplication loadAll createRenderers start");
        app.scene.GameRenderer sceneRenderer = new app.scene.GameRenderer(gameApplicationSDK16.getExecutor());
        sceneRenderer.setOverlay(new DressUpScene(gameApplicationSDK16.getExecutor()));
        System.out.println("MyApplication loadAll createRenderers end");
        return sceneRenderer;
    }
}
