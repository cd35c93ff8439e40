/*
 * Extension helpers shared by the level tests on AppHarness and LevelState. They start a level
 * from the menu, draw frames until a condition holds, advance the main looper's clock, set the
 * girl on a chosen path cell, and fetch the renderer scene and the sound pool shadow. They also
 * poll for work done on other threads and steer a taptap player through the path's turns. The
 * level helpers expect a game started by playLevel.
 */
package app.scene

import android.os.Looper
import app.game.GameMode
import app.game.PulsingButton
import org.robolectric.Shadows.shadowOf
import velravan.alexey.princess2.AppHarness
import velravan.alexey.princess2.GameActivity
import velravan.alexey.princess2.R
import java.time.Duration

/*
 * What the level tests do through the harness: PLAY on the menu, frames at the renderer's pace,
 * time between gestures, the girl set on a cell of the path, a taptap player, and the sounds.
 */

/** PLAY on the menu, as a user taps it; returns the level it started. */
fun AppHarness.playLevel(): LevelState {
    untilMenu()
    val play = scene.menu!!.widgets.first { it is PulsingButton }
    tap(play.posX, play.posY)
    // The game read right after the tap is returned, so the tap has to start the level at once.
    return app.getGame()
}

/** Draws frames until [done] holds, at most [max]; returns whether it held. */
fun AppHarness.framesUntil(max: Int, done: () -> Boolean): Boolean {
    var count = 0
    while (!done()) {
        // done is checked before each frame, so a condition that already holds costs no frame.
        // After max frames the helper gives up and returns false.
        if (count++ >= max) return false
        frame()
    }
    return true
}

/**
 * Lets [ms] pass on the main clock, which touch event times are read from, so that the next
 * gesture comes after the last one (AppHarness.swipe times its events from the clock's now).
 */
fun AppHarness.later(ms: Long) {
    // Tasks posted on the main looper that fall due within this time are run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
}

/** Puts the girl on the centre of path cell [cell], facing the next cell. */
fun LevelState.placeGirlOn(cell: Int) {
    val here = segments.get(cell)
    val next = segments.get(cell + 1)
    // coords[0] takes the cell's x and coords[1] the cell index, so the y coordinate counts path
    // cells.
    motion.position.coords[0] = here.x
    motion.position.coords[1] = cell.toFloat()
    // She faces right, towards larger x, when the next cell lies at a larger x than this one.
    motion.turnRight = next.x > here.x
    motion.lastUpdate = System.nanoTime()
}

/** The level scene the executor draws. */
fun AppHarness.world(): GameRenderer = app.getExecutor().getScene()!!

/** The game's sound pool once its sounds report loaded; what it played so far is forgotten. */
fun AppHarness.loadedSounds(): org.robolectric.shadows.ShadowSoundPool {
    // The click is loaded last.
    withinTwoSeconds { GameActivity.boomSound?.manager?.click != null }
    val pool = shadowOf(GameActivity.boomSound!!.manager.soundPool)
    // The shadow pool reports nothing loaded until told, so each of the four sounds is marked
    // loaded by hand.
    pool.notifyResourceLoaded(R.raw.boom01, true)
    pool.notifyResourceLoaded(R.raw.storm, true)
    pool.notifyResourceLoaded(R.raw.magic, true)
    pool.notifyResourceLoaded(R.raw.click, true)
    pool.clearPlayed()
    return pool
}

/** Polls [done] for up to two seconds (the touch and sound threads). */
fun withinTwoSeconds(done: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + 2000
    // The loop sleeps in 10 ms steps. done is asked once more at the end, so a condition met at
    // the deadline still counts.
    while (!done() && System.currentTimeMillis() < deadline) Thread.sleep(10)
    return done()
}

/**
 * Frames while a taptap player turns her at each cell where the path changes direction: once she
 * is in the cell, a tap whenever she heads away from the next one.
 */
fun AppHarness.steerUntil(max: Int, done: () -> Boolean): Boolean {
    val level = app.getGame()
    return framesUntil(max) {
        // The integer part of y is her cell, and the fraction is how far she is into it.
        val cell = level.motion.y.toInt()
        val next = level.segments.get(cell + 1)
        // A tap is made only once she is 0.02 into the cell and her facing disagrees with the side
        // of the next cell. A missing next cell, at the end of the path, means no tap. There is at
        // most one tap per frame, and the flip shows by the next check.
        if (level.state == GameMode.Progress && next != null && level.motion.y - cell > 0.02f &&
            (next.x > level.segments.get(cell).x) != level.motion.turnRight) {
            tap(0.5f, 0.7f)
        }
        done()
    }
}
