/*
 * Keeps the state of a suspended GameApplicationSDK16.loadAll call between resumptions in public
 * fields that outlive each step. Each resumption records its result and calls loadAll again with
 * this same object, so one instance must serve the whole load.
 */
package app.game;

import velravan.alexey.princess2.GameApplicationSDK16;

public final class SdkResumeContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public final GameApplicationSDK16 sdk;
    public GameApplicationSDK16 appSdk;
    public kotlin.jvm.internal.Ref.ObjectRef stateRef;
    public Object result;
    public int resultState;

    public SdkResumeContinuation(GameApplicationSDK16 sdk, kotlin.coroutines.Continuation completion) {
        super(completion);
        this.sdk = sdk;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of resultState, then re-enters loadAll with this continuation.
        resultState = resultState | Integer.MIN_VALUE;
        return GameApplicationSDK16.loadAll(sdk, this);
    }
}
