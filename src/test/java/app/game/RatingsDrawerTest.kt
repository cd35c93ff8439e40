/*
 * Exercises the ratings drawer built from menu.pendingItems. The list is set directly, and the
 * menu is left and re-entered so that it builds the overlay. Taps then drive the drawer, its login
 * field and its on-screen keyboard. Every key press is written straight through to the saved
 * login, which the test reads after each press and once more from a fresh SettingsStore after the
 * activity is destroyed.
 */
package app.game

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import velravan.alexey.princess2.AppHarness

/** The ratings drawer on the menu: the login field and its on-screen keyboard. */
@RunWith(RobolectricTestRunner::class)
class RatingsDrawerTest {
    @Test
    fun loginIsTypedOnTheKeyboardAndKept() {
        val h = AppHarness()
        h.untilMenu()
        val menu = h.scene.menu
        // A ratings list as RateLoader hands it over; the drawer is built when the menu shows again.
        menu.pendingItems = arrayListOf(LevelInfo().apply { levelNumber = 3; stars = 2; title = "Ann" })
        // Tapping the mode-0 icon button and then going back re-enters the menu, and that re-entry
        // is when the drawer is built from pendingItems.
        val paint = menu.widgets.first { it is MenuIconButton && it.mode == 0 }
        h.tap(paint.posX, paint.posY)
        h.back()
        val drawer = menu.overlay!!
        // The drawer's title bar opens it.
        h.tap(drawer.scaleItem.posX, drawer.scaleItem.posY)
        val field = drawer.inputField
        // It slides up, one step a frame, until the field sits at 0.3 of the drawer from its centre.
        var frames = 0
        // The loop stops after 600 frames, so a drawer that never opens fails on the assertions
        // below instead of looping forever.
        while (frames++ < 600 && field.posY > 0.61f) h.frame()
        h.frames(2)
        // After two more frames for the slide to settle, a scale of 0 is what the test takes as
        // fully open.
        assertEquals(0f, drawer.scale)
        h.tap(field.posX, field.posY)
        val keyboard = drawer.keyboard
        // The keyboard opens shifted, so the first letter typed comes out upper case and the
        // letters after it lower case.
        assertTrue(keyboard.shifted)

        fun press(label: String) {
            val key = keyboard.rows.flatten().first { it.label == label }
            h.tap(key.posX, key.posY)
        }
        for (letter in "mia") press(letter.toString())
        assertEquals("Mia", h.app.getSavedLogin())
        press(keyboard.backText)
        assertEquals("Mi", h.app.getSavedLogin())
        // Shift applies to one letter only: x comes out upper case, and the o's pressed later are
        // lower case again.
        press(keyboard.upText)
        press("x")
        assertEquals("MiX", h.app.getSavedLogin())
        repeat(20) { press("o") }
        // Twenty more letters on a three-letter login would make 23. The login stops at 16
        // characters, and the extra presses are dropped.
        assertEquals(16, h.app.getSavedLogin().length)
        press(keyboard.okText)
        // OK ends the input and clears the shift state.
        assertFalse(keyboard.shifted)
        h.frames(2)
        assertEquals("MiXooooooooooooo", field.text)

        // Kept in the preferences for the next start.
        h.controller.pause().stop().destroy()
        assertEquals("MiXooooooooooooo", SettingsStore(h.app).getString("login"))
    }

    @Test
    fun aLongListOpensOnItsLastRows() {
        val h = AppHarness()
        h.untilMenu()
        val menu = h.scene.menu
        // 25 places, the asking player last, as the rating server lists them.
        menu.pendingItems = ArrayList((1..25).map { place -> LevelInfo().apply { levelNumber = place; stars = 30 - place; title = "P$place" } })
        val paint = menu.widgets.first { it is MenuIconButton && it.mode == 0 }
        h.tap(paint.posX, paint.posY)
        h.back()
        // The login is set only after the drawer was built, yet two frames later the last row
        // shows it, so the row takes the current login.
        h.app.getPreferences().putValue("Zoe", "login")
        h.frames(2)
        // It opens scrolled to its end, where the player's own row shows her login.
        val rows = menu.overlay!!.owner!!.pageViews
        // pageViews is keyed by row index. With 25 rows the last key is 24, which shows the view
        // holds the end of the list.
        assertEquals(24, rows.keyAt(rows.size() - 1))
        assertEquals("Zoe", rows.valueAt(rows.size() - 1).levelText)
    }
}
