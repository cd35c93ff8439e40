/*
 * A coroutine body that builds a GameScene from its GameRenderer and that renderer's app, and
 * returns the scene as the coroutine result without suspending.
 */
package app.game;

public final class ScreenCreator extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final GameRenderer renderer;

    public ScreenCreator(GameRenderer gameRenderer, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.renderer = gameRenderer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ScreenCreator) create((kotlinx.coroutines.CoroutineScope) obj, (kotlin.coroutines.Continuation) obj2)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation continuation) {
        // Each create call copies the renderer into a new instance, so one ScreenCreator can seed
        // several runs.
        return new ScreenCreator(this.renderer, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        kotlin.coroutines.intrinsics.CoroutineSingletons coroutineSingletons = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(obj);
        GameRenderer gameRenderer = this.renderer;
        // The scene is constructed on whichever dispatcher runs this coroutine.
        return new GameScene(gameRenderer, gameRenderer.app);
    }
}
