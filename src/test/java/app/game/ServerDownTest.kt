/*
 * Runs a local game server without TLS for the whole class and checks the app carries on when
 * https fails. Once the data source's loading job completes, nothing has been saved to the app's
 * files, the ad manager has its built-in priorities, no promo name or rating list is set, and the
 * menu is still the current page. Every request the server logged is the "TLS" entry, so no plain
 * http request was made.
 */
package app.game

import app.stub.LocalGameServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import velravan.alexey.princess2.AppHarness
import java.io.File

/**
 * With the servers down for https the app goes on: no settings, no promo, no ratings, the menu
 * works. The host still answers plain http, which the app never falls back to.
 */
@RunWith(RobolectricTestRunner::class)
class ServerDownTest {
    companion object {
        lateinit var server: LocalGameServer

        @JvmStatic @BeforeClass
        fun up() {
            // The host setting names a loopback port that refuses https.
            server = LocalServers.start(LocalServers.folder(mapOf("ad_settings.txt" to "[interstitial]13\n".toByteArray())), tls = false)
        }

        @JvmStatic @AfterClass
        fun down() = LocalServers.stop(server)
    }

    @Test
    fun appGoesOnWithoutSettingsOrRatings() {
        val harness = AppHarness()
        harness.untilMenu()
        val cache = harness.app.getDataSource()
        // Waiting on the loading job instead of a fixed frame count makes the assertions run after
        // every fetch has ended. The 60 frames after it give the app time to act on the outcome.
        assertTrue(LocalServers.framesUntil(harness) { cache.job?.isCompleted == true })
        harness.frames(60)
        assertFalse(File(harness.app.filesDir, "ad_settings.txt").exists())
        // These are the priorities the app keeps when no settings were downloaded.
        assertEquals(listOf(13, 12, 0, 3), harness.app.getAdManager().priorities)
        assertNull(harness.app.getAdManager().adConfig.promoteName)
        assertNull(harness.scene.menu!!.levels)
        assertSame(harness.scene.menu, harness.scene.currentPage)
        // The host the app went to was this server, over https alone.
        assertEquals(listOf(server.host()), cache.javaServers)
        // The server's threads fill requests, so it is read under its own lock.
        synchronized(server.requests) { assertTrue(server.requests.isNotEmpty() && server.requests.all { it == "TLS" }) }
    }
}
