/*
 * Coroutine body that creates a TouchHandler for the stored GameApplicationSDK16 without
 * suspending. create copies the task onto a new continuation, and invoke builds that copy and runs
 * it at once with Unit. invokeSuspend rethrows a failed resumption result before constructing the
 * handler, so a handler is made only when the start succeeded.
 */
package app.game;

import app.scene.TouchHandler;
import velravan.alexey.princess2.GameApplicationSDK16;

/**
 * Task that builds a TouchHandler from the stored application object.
 */
public final class TouchHandlerTask extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final GameApplicationSDK16 sdk;

    public TouchHandlerTask(GameApplicationSDK16 app, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.sdk = app;
    }

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
        // The value argument is ignored; only the application and the given continuation carry
        // over to the copy.
        return new TouchHandlerTask(this.sdk, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((TouchHandlerTask) create((kotlinx.coroutines.CoroutineScope) scope, (kotlin.coroutines.Continuation) completion)).invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons startStep = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        kotlin.ResultKt.throwOnFailure(result);
        GameApplicationSDK16 app = this.sdk;
        return new TouchHandler(app);
    }
}
