package velravan.alexey.princess2

import app.game.GameMode
import app.game.PulsingButton
import app.game.SettingsStore
import app.game.VolumeSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start as a user sees it: settings kept, and pausing a level. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun savedSettingsAreReadAfterARestart() {
        val harness = AppHarness()
        harness.untilMenu()
        harness.app.getPreferences().putValue(37, "musicVolume")
        harness.app.getPreferences().putValue("Swipes", "controlType")
        harness.controller.pause().stop().destroy()
        // A new start builds its store and volume settings from the saved preferences.
        Thread.sleep(300)
        val store = SettingsStore(harness.app)
        assertEquals(37, store.getInt("musicVolume"))
        assertEquals("Swipes", store.getString("controlType"))
    }

    @Test
    fun pausingTheActivityPausesTheLevel() {
        val harness = AppHarness()
        harness.untilMenu()
        val play = harness.scene.menu!!.widgets.first { it is PulsingButton }
        harness.tap(play.posX, play.posY)
        harness.frames(5)
        assertSame(harness.scene.shop, harness.scene.currentPage)
        assertEquals(GameMode.Progress, harness.app.getGame().state)
        harness.controller.pause()
        assertEquals(GameMode.Pause, harness.app.getGame().state)
    }
}
