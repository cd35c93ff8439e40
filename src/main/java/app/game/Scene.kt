package app.game

import android.graphics.PointF
import java.util.concurrent.CopyOnWriteArrayList

abstract class Scene(interface3D: GameSettings) : DragListener {

    val host = interface3D
    /**
     * Copy-on-write lists let sprites be added or removed while a dispatch loop iterates over a
     * snapshot.
     */
    val widgets = CopyOnWriteArrayList<Sprite>()
    val touchables = CopyOnWriteArrayList<Sprite>()
    val keyListeners = CopyOnWriteArrayList<Sprite>()
    val inputListeners = CopyOnWriteArrayList<DragListener>()


    /**
     * Every input listener receives the drag, not just the first one.
     */
    final override fun onDrag(startX: Float, startY: Float, endCoords: PointF, duration: Long) {
        for (l in inputListeners) {
            l.onDrag(startX, startY, endCoords, duration)
        }
    }

    /**
     * Only the first sprite in touchables order that contains the point is clicked. Later
     * overlapping sprites get nothing.
     */
    open fun dispatchClick(xCoord: Float, yCoord: Float) {
        val touchList = touchables
        val iterator = touchList.iterator()
        while (iterator.hasNext()) {
            val sprite = iterator.next()
            if (sprite.containsPoint(xCoord, yCoord)) {
                sprite.onInit()
                break
            }
        }
    }

    open fun updateAll() {
        val iterator = widgets.iterator()
        while (iterator.hasNext()) {
            val widget = iterator.next()
            widget.flushNodes()
        }
    }

    open fun onResume() {}

    open fun onPause() {}

    open fun layoutAll() {
        val iterator = widgets.iterator()
        while (iterator.hasNext()) {
            val widget = iterator.next()
            widget.updateMatrices()
        }
    }

    open fun onResize() {}

    open fun onLayoutChanged() {}

    open fun onReset() {}
}
