/*
 * Callback for one drag step: the movement delta, the touch point and the step's duration.
 */
package app.game;

import android.graphics.PointF;

public interface DragListener {
   void onDrag(float dx, float dy, PointF point, long duration);
}
