package app.game

import android.graphics.PointF
import java.util.concurrent.CopyOnWriteArrayList

abstract class Scene(gameScene: GameSettings) : DragListener {

    @JvmField
    val host = gameScene
    /** Other names of host used by the pages and their sprites. */
    @JvmField
    val settings = gameScene
    @JvmField
    val scene = gameScene
    @JvmField
    val game = gameScene
    @JvmField
    val gameState = gameScene
    @JvmField
    val gameScene = gameScene
    @JvmField
    val screens = gameScene
    /**
     * Copy-on-write lists let sprites be added or removed while a dispatch loop iterates over a
     * snapshot.
     */
    @JvmField
    val widgets = CopyOnWriteArrayList<Sprite>()
    @JvmField
    val touchables = CopyOnWriteArrayList<Sprite>()
    @JvmField
    val keyListeners = CopyOnWriteArrayList<Sprite>()
    @JvmField
    val inputListeners = CopyOnWriteArrayList<DragListener>()
    /** Other names of the lists above. */
    @JvmField
    val touchTargets = touchables
    @JvmField
    val children = keyListeners
    @JvmField
    val gestureTargets = keyListeners
    @JvmField
    val dragTargets = inputListeners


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

    /**
     * Page switch (GameRenderer.onDrawFrame): called on the page being left.
     */
    open fun exit() {}

    /**
     * Page switch: called on the new page after layoutAll(); logs which page is shown.
     */
    open fun enter() {
        logNextFragment()
    }

    /**
     * Page switch: called on the new page after enter(); refreshes the page's data.
     */
    open fun resume() {
        refresh()
    }

    open fun refresh() {}

    open fun logNextFragment() {}

    /**
     * Called every frame after the sprites of the page are drawn.
     */
    open fun draw() {}

    /**
     * Back key (BackPressHandler).
     */
    open fun saveState() {}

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

typealias GameState2 = Scene
