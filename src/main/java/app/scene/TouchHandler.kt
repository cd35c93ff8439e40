/*
 * Turns each touch event into per-pointer StoredTouch snapshots and passes them, with the id of
 * the acting pointer, to a ClusterUpdateTask on one worker thread. The work runs off the calling
 * thread in arrival order. onTouch returns true in every case, and any failure is logged rather
 * than rethrown.
 */
package app.scene

import app.game.ClusterUpdateTask
import app.game.StoredTouch
import app.game.WorkerThreadFactory
import app.game.input.GestureDispatcher
import app.game.logger

import android.graphics.PointF
import android.view.MotionEvent
import android.view.View

import velravan.alexey.princess2.GameApplicationSDK16

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class TouchHandler(val app: GameApplicationSDK16) : View.OnTouchListener {
    var lastTouchTime: Long = 0
    /**
     * One core thread, one maximum thread and an unbounded queue mean tasks run one at a time in
     * submission order and are never rejected for lack of room.
     */
    val executor = ThreadPoolExecutor(
        1, 1,
        0L, TimeUnit.MILLISECONDS,
        LinkedBlockingQueue(),
        WorkerThreadFactory(0)
    )
    @Suppress("unused")
    val touchTimeout: Long = 500

    val handler = GestureDispatcher( 4,this)

    val pointerStates = ConcurrentHashMap<Int, CopyOnWriteArrayList<StoredTouch>>()

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        try {

            val pointerId = event.getPointerId(event.actionIndex)
            // x, y and time are copied out of the event for each index, so the task holds plain
            // values rather than the event.
            val touches = (0 until  event.pointerCount).map {
                try {
                    val pointerId = event.getPointerId(it)
                    val x = event.getX(it)
                    val y = event.getY(it)
                    // Only the pointer at actionIndex carries the masked action. When a second
                    // finger lands, index 1 gets ACTION_POINTER_DOWN and index 0 gets ACTION_MOVE.
                    val action = if (it == event.actionIndex) (event.action and MotionEvent.ACTION_MASK) else MotionEvent.ACTION_MOVE
                    StoredTouch(pointerId, PointF(x, y), time = event.eventTime, action = action)
                }
                catch (e: Throwable) {
                    e.printStackTrace()
                    // A pointer that fails to read becomes null instead of dropping the event, so
                    // the list length still equals pointerCount.
                    null
                }
            }

            executor.execute(ClusterUpdateTask(this, v, touches, pointerId))
        } catch (e: Throwable) {
            app.logger.e(e)
            // A second log entry records the event and its pointer count for the failed touch.
            app.logger.e(Exception("$event  event.pointerCount=${event.pointerCount}"))
        }
        return true
    }
}
