/*
 * Saves two preferences in a running app, tears the activity down, and reads them back through a
 * new SettingsStore built on the same application.
 */
package velravan.alexey.princess2

import app.game.SettingsStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start as a user sees it: settings kept. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun savedSettingsAreReadAfterARestart() {
        val harness = AppHarness()
        harness.untilMenu()
        // putValue takes the value first and the key second.
        harness.app.getPreferences().putValue(37, "musicVolume")
        harness.app.getPreferences().putValue("Swipes", "controlType")
        harness.controller.pause().stop().destroy()
        // A new start builds its store and volume settings from the saved preferences.
        Thread.sleep(300)
        val store = SettingsStore(harness.app)
        assertEquals(37, store.getInt("musicVolume"))
        assertEquals("Swipes", store.getString("controlType"))
    }
}
