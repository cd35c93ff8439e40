/*
 * Opens the exit page with back on the menu and checks its two items and the double-back rule.
 * Resume returns to the menu. A second back more than a second after the page showed only returns
 * to the menu, while one within a second finishes the activity. The exit item finishes the
 * activity directly.
 */
package app.game

import app.scene.loadedSounds
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import velravan.alexey.princess2.AppHarness
import velravan.alexey.princess2.R

/** The exit page, reached by back on the menu. */
@RunWith(RobolectricTestRunner::class)
class ExitPageTest {
    @Test
    fun exitPageItemsAndDoubleBack() {
        val h = AppHarness()
        h.untilMenu()
        val page = h.scene.exitApp
        // The sound recorder is taken before back so the click it plays is seen.
        val sounds = h.loadedSounds()
        h.back()
        assertSame(page, h.scene.currentPage)
        // Back plays its click.
        assertTrue(sounds.wasResourcePlayed(R.raw.click))
        // The two laid-out items: exit on the left, resume on the right.
        val items = page.touchables.filter { it.scaleX > 0f && it.scaleY > 0f }.sortedBy { it.posX }
        val resume = items.last()
        h.tap(resume.posX, resume.posY)
        assertSame(h.scene.menu, h.scene.currentPage)
        assertFalse(h.activity.isFinishing)

        // A second back later than a second after the page showed only returns to the menu.
        h.back()
        // 1.1 s is past the one-second window, so this back counts as a plain return.
        Thread.sleep(1100)
        h.back()
        assertSame(h.scene.menu, h.scene.currentPage)
        assertFalse(h.activity.isFinishing)
        // Within a second it closes the activity.
        h.back()
        assertSame(page, h.scene.currentPage)
        h.back()
        assertTrue(h.activity.isFinishing)
    }

    @Test
    fun exitItemClosesTheActivity() {
        val h = AppHarness()
        h.untilMenu()
        h.back()
        // The leftmost laid-out item is exit; minByOrNull!! fails if no item is laid out.
        val exit = h.scene.exitApp.touchables.filter { it.scaleX > 0f && it.scaleY > 0f }.minByOrNull { it.posX }!!
        h.tap(exit.posX, exit.posY)
        assertTrue(h.activity.isFinishing)
        assertSame(h.scene.menu, h.scene.lastPage)
    }
}
