/*
 * Keeps the locals of RateLoader.downloadFromMirrors between suspensions. On resumption it stores
 * the result, flags state and calls downloadFromMirrors again with null, false and 0 arguments
 * plus itself, so the method continues from these fields.
 */
package app.game;

import java.io.File;
import java.util.Iterator;

public final class FileLoadContinuation extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public String path;
    public File file;
    public Iterator iterator;
    public Object result;
    public long size;
    public NetworkCache entry;
    public int state;
    public final RateLoader loader;

    public FileLoadContinuation(RateLoader rateLoader, kotlin.coroutines.jvm.internal.ContinuationImpl continuation) {
        super(continuation);
        this.loader = rateLoader;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit of state marks this call as a re-entry for downloadFromMirrors.
        this.state |= Integer.MIN_VALUE;
        return this.loader.downloadFromMirrors(null, null, false, 0L, this);
    }
}
