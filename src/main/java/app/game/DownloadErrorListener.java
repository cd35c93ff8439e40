/*
 * Handles a failed download of one named file: prints the stack trace, logs the file name under
 * the Network_Log tag through the owner's app logger, then resumes the suspended coroutine with
 * null.
 */
package app.game;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import kotlinx.coroutines.CancellableContinuation;

public final class DownloadErrorListener implements Response.ErrorListener {

    /**
     * Used only to reach the app whose logger records the failure.
     */
    public final NetworkCache owner;
    public final String fileName;
    public final CancellableContinuation continuation;
    /**
     * Selects a switch branch, though every value of kind takes the same steps.
     */
    public final int kind;

    public DownloadErrorListener(NetworkCache owner,
                          String fileName,
                          CancellableContinuation continuation,
                          int kind) {
        this.owner = owner;
        this.fileName = fileName;
        this.continuation = continuation;
        this.kind = kind;
    }

    @Override
    public final void onErrorResponse(VolleyError volleyError) {

        switch (kind) {
            case 0:
                volleyError.printStackTrace();
                StringBuilder sb = new StringBuilder();
                sb.append("file ");
                sb.append(this.fileName);
                sb.append("  -dawnload ERROR");
                this.owner.app.getLogger().print("Network_Log", sb.toString());
                // Resuming here keeps the waiting coroutine from staying suspended after a failed
                // download.
                continuation.resumeWith(null);
                break;
            default:
                volleyError.printStackTrace();
                StringBuilder sb2 = new StringBuilder();
                sb2.append("file ");
                sb2.append(this.fileName);
                sb2.append("  -dawnload ERROR");
                this.owner.app.getLogger().print("Network_Log", sb2.toString());
                continuation.resumeWith(null);
                break;
        }
    }
}
