/*
 * Drives the menu page end to end through AppHarness: taps and swipes are given as screen
 * fractions, sent to the activity's GL view and followed by drawn frames. Results are read back
 * from the application's config, the scene's current page, the wallpaper session and the game.
 * untilMenu must run first, so the menu is loaded and current before any widget position is read.
 * The first test's steps share state and run in order, each assertion relying on the level the
 * step before left selected. The second test checks that a tap hitting no control changes nothing.
 */
package app.scene

import app.game.GameMode
import app.game.LevelTile
import app.game.MenuIconButton
import app.game.PulsingButton
import app.game.ToggleButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import velravan.alexey.princess2.AppHarness

/** The menu page through the activity's touch path: carousel, buttons, gravity toggle, PLAY. */
@RunWith(RobolectricTestRunner::class)
class MenuPageTest {
    /**
     * Widget positions (posX, posY) are used directly as tap fractions, so each tap lands on the
     * control's own position. Each first {} lookup throws NoSuchElementException if the menu has
     * no such widget.
     */
    @Test
    fun menuControlsWorkByTouch() {
        val h = AppHarness()
        h.untilMenu()
        val menu = h.scene.menu
        val config = h.app.getConfig()
        val carousel = menu.carousel!!.carousel
        // The later checks rest on levelIndex 3: the leftward swipe stops at level 3, and tile 5
        // carries the indicator texture.
        config.levelIndex = 3
        // The strip is put back to its start and two frames are drawn, so the tile positions read
        // below come from a frame drawn at offset 0.
        carousel.setScrollOffset(0f)
        h.frames(2)
        // Looks the tile up again on every call, so its position is current after a scroll.
        fun tile(index: Int) = menu.widgets.first { it is LevelTile && it.index == index } as LevelTile

        // A tap on an unlocked tile selects its level; a locked one (shown by the indicator) does not.
        val second = tile(2)
        h.tap(second.posX, second.posY)
        assertEquals(2, config.currentLevel)
        val locked = tile(5)
        // This test tells a locked tile by its second node holding the carousel's indicator
        // texture.
        assertSame(carousel.indicator, locked.nodes[1].texture)
        h.tap(locked.posX, locked.posY)
        assertEquals(2, config.currentLevel)
        // A swipe scrolls the strip, never past the highest unlocked level.
        val strip = carousel.swipeArea
        // The finger moves from 0.35 right of the strip's position to 0.35 left of it, 0.7 of the
        // screen width, and passes that position at the fourth of eight moves. The selection moves
        // on from 2 but ends at 3.
        h.swipe(strip.posX + 0.35f, strip.posY, strip.posX - 0.35f, strip.posY)
        assertEquals(3, config.currentLevel)
        h.swipe(strip.posX - 0.35f, strip.posY, strip.posX + 0.35f, strip.posY)
        // The opposite swipe of the same length goes back down to level 0.
        assertEquals(0, config.currentLevel)

        // The two corner buttons open the settings and paint pages; back returns to the menu.
        for ((mode, page) in listOf(1 to h.scene.settings, 0 to h.scene.dialog)) {
            val button = menu.widgets.first { it is MenuIconButton && it.mode == mode }
            h.tap(button.posX, button.posY)
            assertSame(page, h.scene.currentPage)
            h.back()
            assertSame(menu, h.scene.currentPage)
        }

        // The gravity toggle turns the gravity control on and off.
        val gravity = menu.widgets.first { it is ToggleButton }
        h.tap(gravity.posX, gravity.posY)
        // One tap gives the app a wallpaper session and a second removes it, so the toggle leaves
        // the state as the test found it.
        assertNotNull(h.app.wallpaperSession)
        h.tap(gravity.posX, gravity.posY)
        assertNull(h.app.wallpaperSession)

        // PLAY starts the selected level.
        val first = tile(1)
        // Level 1 is selected before PLAY so that the started game's seed can be checked against
        // it; here the seed equals the selected level.
        h.tap(first.posX, first.posY)
        val play = menu.widgets.first { it is PulsingButton }
        h.tap(play.posX, play.posY)
        assertSame(h.scene.play, h.scene.currentPage)
        assertEquals(GameMode.Progress, h.app.getGame().state)
        assertSame(h.app.getGame(), h.scene.play.state)
        assertEquals(1, config.currentLevel)
        assertEquals(1, h.app.getGame().seed)
    }

    /**
     * Takes a snapshot of the selected level, control type, wallpaper session and game state, then
     * taps a point that no touchable contains. It expects every value, and the current and last
     * page, to be unchanged.
     */
    @Test
    fun tapOnEmptySpaceChangesNothing() {
        val h = AppHarness()
        h.untilMenu()
        val config = h.app.getConfig()
        val before = listOf(config.currentLevel, h.app.controlType, h.app.wallpaperSession, h.app.getGame().state)
        // Below the PLAY button and above the drawer: no control there.
        val empty = Pair(0.5f, 0.7f)
        // Guards the test itself: if a control ever covered (0.5, 0.7), the test fails here
        // instead of the tap below doing something.
        assertTrue(h.scene.menu.touchables.none { it.containsPoint(empty.first, empty.second) })
        h.tap(empty.first, empty.second)
        // Three more frames give any page change the tap might have requested time to show.
        h.frames(3)
        assertSame(h.scene.menu, h.scene.currentPage)
        // lastPage staying the menu means no other page was asked for.
        assertSame(h.scene.menu, h.scene.lastPage)
        assertEquals(before, listOf(config.currentLevel, h.app.controlType, h.app.wallpaperSession, h.app.getGame().state))
    }
}
