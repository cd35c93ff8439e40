/*
 * Starts a level, then cycles the activity through pause and resume with its controller. After a
 * few frames the game must be paused on the pause page. The pause button resumes play in Progress
 * state, and a second cycle followed by back returns to the menu.
 */
package app.game

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import velravan.alexey.princess2.AppHarness

/** The pause page through the activity's touch path and back key. */
@RunWith(RobolectricTestRunner::class)
class PausePageTest {
    @Test
    fun playResumesAndBackReturnsToTheMenu() {
        val h = AppHarness()
        h.untilMenu()
        val play = h.scene.menu.widgets.first { it is PulsingButton }
        h.tap(play.posX, play.posY)
        assertSame(h.scene.play, h.scene.currentPage)

        // Leaving the activity pauses the level; the pause page shows on return.
        h.controller.pause().resume()
        // Three frames let the renderer pick up the lifecycle change before the page is checked.
        h.frames(3)
        assertSame(h.scene.pause, h.scene.currentPage)
        assertEquals(GameMode.Pause, h.app.getGame().state)
        val resume = h.scene.pause.pauseButton
        h.tap(resume.posX, resume.posY)
        assertSame(h.scene.play, h.scene.currentPage)
        assertEquals(GameMode.Progress, h.app.getGame().state)

        h.controller.pause().resume()
        h.frames(3)
        assertSame(h.scene.pause, h.scene.currentPage)
        h.back()
        assertSame(h.scene.menu, h.scene.currentPage)
    }
}
