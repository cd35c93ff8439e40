/*
 * Fetches a URL through Volley and hands the raw response body, undecoded, to the listener given
 * at construction; errors go to the error listener passed to Request.
 */
package app.game;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public final class ByteRequest extends Request<byte[]> {
    public final Response.Listener<byte[]> listener;

    public ByteRequest(String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(url, errorListener);
        // Caching is turned off, so every request goes to the network even though a cache entry is
        // still parsed for each response.
        setShouldCache(false);
        this.listener = listener;
    }

    @Override
    protected final void deliverResponse(byte[] response) {
        this.listener.onResponse(response);
    }

    @Override
    protected final Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        byte[] rawData = response.data;
        // The cache entry is derived from the response headers and carried with the success result
        // alongside the unchanged bytes.
        Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
        return Response.success(rawData, cacheEntry);
    }
}
