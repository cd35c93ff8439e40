/*
 * Drives online ratings from end to end against the local test server. A direct URL request seeds
 * another device's rating, then the app posts its own when the menu starts, parses the returned
 * list into pending menu items and builds the drawer rows from them. The device id is read from
 * the preferences after the first post and checked again after the menu is left and re-entered, so
 * it must be created once and stored before any later post.
 */
package app.game

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import velravan.alexey.princess2.AppHarness
import java.net.URL

/**
 * Online ratings: another player's device has posted its rating to the rating server; this
 * player's app posts its own, and the list comes back, is parsed and shown in the menu's drawer.
 */
@RunWith(RobolectricTestRunner::class)
class RateLoaderTest : LocalServerTest() {
    @Test
    fun ratingsArePostedListedAndShown() {
        // The path carries the package, a device id, a login and a score. Reading the bytes forces
        // the request, so the server already holds this rating when the app asks.
        URL("https://${server.host()}/game_rate/velravan.alexey.princess2/other-device/alice/0").readBytes()
        val harness = AppHarness()
        // The login is stored before the menu starts, because the path the app posts includes it.
        harness.app.getPreferences().putValue("bob", "login")
        harness.untilMenu()
        assertTrue(LocalServers.framesUntil(harness) { harness.scene.menu!!.levels != null })
        val deviceId = harness.app.getPreferences().getString("device_id")
        assertNotNull(deviceId)
        val items = harness.scene.menu!!.pendingItems!!
        // The other player first, the asking one last.
        assertEquals(listOf("1 alice 0", "2 bob 0"), items.map { "${it.levelNumber} ${it.title} ${it.stars}" })

        // Leaving the menu for the exit page and coming back enters it again; the device id is
        // made once, so the next request sends the same one.
        val before = server.requests.size
        harness.back()
        Thread.sleep(1100)
        harness.back()
        harness.frames(5)
        assertTrue(LocalServers.framesUntil(harness) { server.requests.size > before })
        assertEquals(deviceId, harness.app.getPreferences().getString("device_id"))
        val mine = "GET /game_rate/velravan.alexey.princess2/$deviceId/bob/0"
        // Dropping the seeding request and removing duplicates leaves exactly one path, so every
        // post from both menu entries sent the same device id, login and score.
        assertEquals(listOf(mine), server.requests.filter { it.contains("game_rate") && !it.contains("other-device") }.distinct())
        assertTrue(LocalServers.framesUntil(harness) { harness.scene.menu!!.overlay?.owner != null })
        val rows = harness.scene.menu!!.overlay!!.owner!!.pageViews
        // The drawer rows keep the server's order, first place first.
        assertEquals(listOf("alice", "bob"), (0 until rows.size()).map { rows.valueAt(it).levelText })
    }
}
