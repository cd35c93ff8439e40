/*
 * Serves an ad_settings.txt from a local https server and checks that the app downloads it into
 * its files and applies every line: the server lists, the interstitial priorities, the promoted
 * package and the own-ads list. The file is written once before the class runs and before the app
 * starts, so the app's first request already finds it.
 */
package app.game

import app.stub.LocalGameServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Remote ad settings: ad_settings.txt comes from the file server into the app's files and is applied. */
@RunWith(RobolectricTestRunner::class)
class SettingsLoaderTest {
    companion object {
        lateinit var server: LocalGameServer
        lateinit var other: String
        lateinit var settings: String

        @JvmStatic @BeforeClass
        fun up() {
            val folder = LocalServers.folder(emptyMap())
            server = LocalServers.start(folder)
            // The same server under another name; the reader drops the part after the last ':'.
            other = "localhost:" + server.host().substringAfterLast(':')
            settings = listOf(
                "[javaServer]$other:80",
                "[fileServer]$other:80",
                "[interstitial]13",
                "=velravan.alexey.princess2[interstitial]0",
                "=some.other.game[interstitial]99",
                "[exit]com.example.promoted",
                "[myAds]com.example.promoted",
            ).joinToString("\n")
            // Lines starting with "=" and a package apply to that app only. This app's line adds 0
            // after the general 13 and the other game's 99 is ignored, which gives the [13, 0]
            // checked below.
            File(folder, "ad_settings.txt").writeText(settings)
        }

        @JvmStatic @AfterClass
        fun down() = LocalServers.stop(server)
    }

    @Test
    fun settingsAreDownloadedAndApplied() {
        // startApp keeps going until a promo name is set, so the settings have been applied before
        // the assertions run.
        val harness = LocalServers.startApp { it.getAdManager().adConfig.promoteName != null }
        harness.untilMenu()
        val ads = harness.app.getAdManager()
        // Over https.
        assertEquals("GET /ad_settings/ad_settings.txt", server.requests.first())
        // The saved copy matches the served text exactly.
        assertEquals(settings, File(harness.app.filesDir, "ad_settings.txt").readText())
        assertEquals(listOf(13, 0), ads.priorities)
        assertTrue(harness.app.getDataSource().javaServers.contains(other))
        assertTrue(harness.app.getDataSource().fileServers.contains(other))
        assertEquals("com.example.promoted", ads.adConfig.promoteName)
        assertEquals(listOf("com.example.promoted"), ads.adConfig.myAds)
    }
}
