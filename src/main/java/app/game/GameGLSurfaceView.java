/*
 * GLSurfaceView whose constructor sets up EGL, so these settings always come before any later
 * setRenderer call on it.
 */
package app.game;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GameGLSurfaceView extends GLSurfaceView {
    public GameGLSurfaceView(Context context) {
        super(context);
        // Requests an OpenGL ES 2 context and keeps it across pause where the device allows.
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);
    }
}
