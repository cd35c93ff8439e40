package app.game;

import com.android.volley.VolleyError;

public final class DownloadErrorListener implements t0.e_2 {

    public final NetworkCache owner;
    public final String fileName;
    public final t2.l_2 continuation;
    public final int kind;

    public DownloadErrorListener(NetworkCache owner,
                          String fileName,
                          t2.l_2 continuation,
                          int kind) {
        this.owner = owner;
        this.fileName = fileName;
        this.continuation = continuation;
        this.kind = kind;
    }

    @Override
    public final void c(VolleyError volleyError) {

        switch (kind) {
            case 0:
                volleyError.printStackTrace();
                StringBuilder sb = new StringBuilder();
                sb.append("file ");
                sb.append(this.fileName);
                sb.append("  -dawnload ERROR");
                this.owner.app.getLogger().print("Network_Log", sb.toString());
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
