/*
 * Keeps the locals of AdManager.loadAds between suspensions. On resumption it records the result,
 * sets the sign bit of state and calls loadAds again with itself, so the method resumes from these
 * fields.
 */
package app.game;

import java.util.Iterator;

public final class LoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public AdsPlacement first;
    public AdManager engine;
    public Object result;
    public int state;
    public final AdManager owner;
    public AdsPlacement second;
    public Iterator iterator;

    public LoadContinuation(AdManager adManager, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.owner = adManager;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.loadAds(this);
    }
}
