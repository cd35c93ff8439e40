/*
 * Produces a MainRenderer for the held application as a suspend block run in a coroutine scope.
 * invoke delegates to a fresh instance from create, so every start has its own state.
 * invokeSuspend throws if the resume result is a failure and otherwise returns the constructed
 * renderer without suspending, so construction runs wholly inside the calling coroutine.
 */
package app.game;

import app.scene.MainRenderer;
import velravan.alexey.princess2.GameApplicationSDK16;

/**
 * Task that builds a MainRenderer from the stored application object.
 */
public final class MainRendererTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final GameApplicationSDK16 sdk;

    public MainRendererTask(GameApplicationSDK16 sdk, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.sdk = sdk;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object obj, kotlin.coroutines.Continuation completion) {
        return new MainRendererTask(sdk, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((MainRendererTask) this.create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons startStep = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        // The renderer gets the same application the task was built with.
        GameApplicationSDK16 app = this.sdk;
        return new MainRenderer(app);
    }
}
