/*
 * Applies one batch of stored touches to the host's per-pointer history. Each non-null touch is
 * appended to its pointer's list, pointers absent from the batch are dropped, host.handler runs
 * for the event pointer, and that pointer is removed if its action is an up. With two or more
 * pointers that each have two samples, it then measures the previous and latest positions against
 * the centroid of the previous ones.
 */
package app.game

import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import app.scene.TouchHandler
import java.util.concurrent.CopyOnWriteArrayList

class ClusterUpdateTask(
    val host: TouchHandler,
    val view: View,
    val events: List<StoredTouch?>,
    val id: Int
) : Runnable {
    override fun run() {
        val eventPointerId = id
        val collectedTouches = events
            .filter { it != null }
            .map { it!! }

        val pointerStates = host.pointerStates

        try {
            for (touch in collectedTouches) {
                // A pointer seen for the first time gets a new list; a pointer repeated within the
                // batch has each of its touches appended.
                pointerStates.getOrPut(touch.pointerId) {
                    CopyOnWriteArrayList()
                }.add(touch)
            }

            // Forget pointers that are not reported in this event any more
            val stalePointers = pointerStates.keys.toList().filter { pointerId ->
                val matchingEvent = collectedTouches.find { it.pointerId == pointerId }
                matchingEvent == null
            }

            for (staleId in stalePointers) {
                pointerStates.remove(staleId)
            }

            // Runs after this batch is recorded and before the up check below, so on an up event
            // the event's pointer is still present.
            host.handler(eventPointerId)
            val eventTouch = collectedTouches.firstOrNull { it.pointerId == eventPointerId }
            val action = eventTouch?.action

            // ACTION_POINTER_UP or ACTION_UP
            if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
                pointerStates.remove(eventPointerId)
            }

            if (!(pointerStates.size <= 1)) {
                // A pointer with a single sample has no previous position, so one such list skips
                // the measurement: sizes [3, 1] stop here, while [3, 2] go on.
                val anyState = pointerStates.values.any { it.size <= 1 }
                if (!anyState) {
                    var pastPoints = ArrayList(pointerStates.values.map { ps -> ps.get(ps.size - 2) })
                    val currentPoints = ArrayList(pointerStates.values.map { ps -> ps.get(ps.size - 1) })

                    if (pastPoints.size > 1 && pastPoints.size == currentPoints.size) {
                        // For previous points (0, 0) and (4, 0) the centroid is (2, 0), giving a
                        // distPast of 2 + 2 = 4.
                        val avgX = (pastPoints.map { touch -> touch.point.x }.sum() / pastPoints.size)
                        val avgY = (pastPoints.map { touch -> touch.point.y }.sum() / pastPoints.size)
                        val distPast = pastPoints.map { touch -> distance(touch.point, avgX, avgY) }.sum()
                        val distCurrent = currentPoints.map { touch -> distance(touch.point, avgX, avgY) }.sum()
                    }
                }
            }
        } catch (e: Throwable) {
            Logger.logThrowable(host.app.logger, e)
        }
    }

    private fun distance(p: PointF, centerX: Float, centerY: Float): Float {
        val dx = p.x - centerX
        val dy = p.y - centerY
        return Math.hypot(dx.toDouble(), dy.toDouble()).toFloat()
    }
}
