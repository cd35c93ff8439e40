package app.game

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import velravan.alexey.princess2.AppHarness

/**
 * Online ratings: two players (two app starts, so two devices) with two logins post their ratings
 * to the same rating server; the list comes back, is parsed and shown in the menu's drawer.
 */
@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class RateLoaderTest : LocalServerTest() {
    private fun play(login: String): AppHarness {
        val harness = AppHarness()
        harness.app.getPreferences().putValue(login, "login")
        harness.untilMenu()
        assertTrue(LocalServers.framesUntil(harness) { harness.scene.menu!!.levels != null })
        return harness
    }

    /** Leaves the menu for the exit page and comes back: the menu is entered again. */
    private fun reenterMenu(harness: AppHarness) {
        harness.back()
        Thread.sleep(1100)
        harness.back()
        harness.frames(5)
    }

    @Test
    fun a_firstPlayer() {
        val harness = play("alice")
        val deviceId = harness.app.getPreferences().getString("device_id")
        assertNotNull(deviceId)
        val items = harness.scene.menu!!.pendingItems!!
        assertEquals(listOf("1 alice 0"), items.map { "${it.levelNumber} ${it.title} ${it.stars}" })
        // The device id is made once: the next request sends the same one.
        val before = server.requests.size
        reenterMenu(harness)
        assertTrue(LocalServers.framesUntil(harness) { server.requests.size > before })
        assertEquals(deviceId, harness.app.getPreferences().getString("device_id"))
        assertEquals(listOf("GET /game_rate/velravan.alexey.princess2/$deviceId/alice/0"), server.requests.filter { it.contains("game_rate") }.distinct())
    }

    @Test
    fun b_secondPlayer() {
        val harness = play("bob")
        val items = harness.scene.menu!!.pendingItems!!
        // The other player first, the asking one last.
        assertEquals(listOf("1 alice 0", "2 bob 0"), items.map { "${it.levelNumber} ${it.title} ${it.stars}" })
        reenterMenu(harness)
        assertTrue(LocalServers.framesUntil(harness) { harness.scene.menu!!.overlay?.owner != null })
        val rows = harness.scene.menu!!.overlay!!.owner!!.pageViews
        assertEquals(listOf("alice", "bob"), (0 until rows.size()).map { rows.valueAt(it).levelText })
    }
}
