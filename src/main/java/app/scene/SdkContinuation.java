package app.scene;

import velravan.alexey.princess2.GameApplicationSDK16;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation of the suspend function
 * {@link GameApplicationSDK16#loadActivityResources}.
 * <p>
 * Stores the resumption result and marks the label as resumed, then
 * delegates to the suspend function to resume execution.
 */
public final class SdkContinuation extends ContinuationImpl {

    /** Application kept across a suspension point. */
    public GameApplicationSDK16 savedApp;
    /**
     * The resumption result.
     * Holds the value or exception from the last suspension point.
     */
    public Object result;
    /**
     * The current label.
     * Its sign bit marks that the continuation is being resumed.
     */
    public int state;
    /** The application the suspend function runs on. */
    public final GameApplicationSDK16 sdk;

    public SdkContinuation(GameApplicationSDK16 sdk, ContinuationImpl completion) {
        super(completion);
        this.sdk = sdk;
    }

    @Override
    public final Object invokeSuspend(Object p0) {
        // The result is stored before re-entering, because the suspend function reads it from this
        // object.
        result = p0;
        // The sign bit marks a resumption, so loadActivityResources reuses this continuation and
        // its saved label instead of starting over.
        state |= Integer.MIN_VALUE;
        return GameApplicationSDK16.loadActivityResources(sdk, this);
    }
}
