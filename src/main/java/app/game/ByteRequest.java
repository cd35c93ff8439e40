package app.game;

import com.google.android.gms.internal.ads.G3;

/**
 * Request whose response body is handed to the listener as raw bytes.
 */
public final class ByteRequest extends t0.d_2 {
    public final t0.f_2 listener;

    public ByteRequest(String url, t0.f_2 listener, t0.e_2 errorListener) {
        super(url, errorListener);
        this.h = false;
        this.listener = listener;
    }

    @Override
    public final void b(Object t) {
        byte[] response = (byte[]) t;
        this.listener.c(response);
    }

    @Override
    public final C2.e_2 h(C2.e_2 response) {
        byte[] rawData = (byte[]) response.c;
        G3 cacheEntry = android.support.v4.media.session.b_2.i(response);
        return new C2.e_2(rawData, cacheEntry);
    }
}
