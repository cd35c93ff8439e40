package app.game

import android.graphics.PointF

/**
 * As a data class, equality and hashing compare all four fields.
 */
data class StoredTouch(
    val pointerId: Int, val point: PointF, val time: Long, val action: Int
) {
    /** GestureDispatcher reads the point as position. */
    val position: PointF get() = point
}
