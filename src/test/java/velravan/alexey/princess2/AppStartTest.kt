package velravan.alexey.princess2

import app.game.GameMode
import app.game.LoadingScreen
import app.game.PulsingButton
import app.game.SettingsStore
import app.game.VolumeSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The start as a user sees it: loading, the menu, settings kept, and pausing a level. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun loadingShowsProgressThenTheMenu() {
        val harness = AppHarness()
        val loading = harness.scene.mainPage as LoadingScreen
        val labels = LinkedHashSet<String>()
        var frames = 0
        while (frames < 3000 && !(harness.app.allLoaded && harness.scene.currentPage === harness.scene.menu)) {
            labels.add(loading.loadingButton.labelText)
            harness.frame()
            frames++
        }
        assertSame(harness.scene.menu, harness.scene.currentPage)
        assertTrue(labels.toString(), labels.any { it.matches(Regex(".* [0-9]+%")) })
    }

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
