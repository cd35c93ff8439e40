package app.scene

import android.view.MotionEvent
import app.game.PulsingButton
import velravan.alexey.princess2.AppHarness

/*
 * What the level tests do through the harness: PLAY on the menu, frames at the renderer's pace,
 * swipes with real event times, and the girl set on a cell of the path.
 */

/** PLAY on the menu, as a user taps it; returns the level it started. */
fun AppHarness.playLevel(): LevelState {
    untilMenu()
    val play = scene.menu!!.widgets.first { it is PulsingButton }
    tap(play.posX, play.posY)
    return app.getGame()
}

/** Draws frames until [done] holds, at most [max]; returns whether it held. */
fun AppHarness.framesUntil(max: Int, done: () -> Boolean): Boolean {
    var count = 0
    while (!done()) {
        if (count++ >= max) return false
        frame()
    }
    return true
}

/** A finger from (x0, y0) to (x1, y1), screen fractions, in [steps] moves 20 ms apart. */
fun AppHarness.swipe(x0: Float, y0: Float, x1: Float, y1: Float, steps: Int = 5) {
    val down = android.os.SystemClock.uptimeMillis()
    fun send(action: Int, time: Long, x: Float, y: Float) {
        val event = MotionEvent.obtain(down, time, action, x * width, y * height, 0)
        activity.glView!!.dispatchTouchEvent(event)
        event.recycle()
        settle()
    }
    send(MotionEvent.ACTION_DOWN, down, x0, y0)
    for (i in 1..steps) {
        send(MotionEvent.ACTION_MOVE, down + i * 20L, x0 + (x1 - x0) * i / steps, y0 + (y1 - y0) * i / steps)
    }
    send(MotionEvent.ACTION_UP, down + (steps + 1) * 20L, x1, y1)
}

/** Puts the girl on the centre of path cell [cell], facing the next cell. */
fun LevelState.placeGirlOn(cell: Int) {
    val here = segments.get(cell)
    val next = segments.get(cell + 1)
    motion.position.coords[0] = here.x
    motion.position.coords[1] = cell.toFloat()
    motion.isAbove = next.x > here.x
    motion.lastNanos = System.nanoTime()
}
