/*
 * Serves a settings file that names a promoted package for the exit page, together with its JPEG.
 * The app is started once the ad config has read the name. The test checks that the image was
 * saved to files and scaled to a square power-of-two bitmap. With a store app registered, the
 * promo frame on the exit page opens that package's listing in the store app.
 */
package app.game

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import app.stub.LocalGameServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO

/** Promo: the image the settings name is downloaded, scaled, shown on the exit page; its frame opens the store page. */
@RunWith(RobolectricTestRunner::class)
class PromoMenuItemTest {
    companion object {
        lateinit var server: LocalGameServer

        @JvmStatic @BeforeClass
        fun up() {
            // A 600×400 image encoded as JPEG in memory; it is not square, so the square bitmap
            // checked below shows it was scaled.
            val jpeg = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
            server = LocalServers.start(LocalServers.folder(mapOf(
                "ad_settings.txt" to "[exit]com.example.promoted\n".toByteArray(),
                "com.example.promoted.jpg" to jpeg,
            )))
        }

        @JvmStatic @AfterClass
        fun down() = LocalServers.stop(server)
    }

    @Test
    fun promoImageIsShownOnTheExitPageAndOpensTheStore() {
        // startApp pumps the main looper until the promoted name is known, before the harness sets
        // its surface up.
        val harness = LocalServers.startApp { it.getAdManager().adConfig.promotedName != null }
        val config = harness.app.getAdManager().adConfig
        assertTrue(File(harness.app.filesDir, "com.example.promoted.jpg").isFile)
        // The largest power of two from 8 to 512 within min(2/3 of the short side, 512), 512 below
        // 128. The image came before the surface, so the side is the display's.
        val display = harness.app.resources.displayMetrics
        val short = minOf(display.widthPixels, display.heightPixels)
        // For example, a short side of 720 gives min(480, 512) = 480 and highestOneBit 256; a
        // short side of 1080 gives min(720, 512) = 512, which stays 512.
        val bound = if (short < 128) 512 else minOf(short * 2 / 3, 512)
        assertEquals(Integer.highestOneBit(bound), config.imageSize)
        assertEquals(config.imageSize, config.promoteBitmap!!.width)
        assertEquals(config.imageSize, config.promoteBitmap!!.height)

        harness.untilMenu()
        // A device with the Play Store app.
        val store = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                name = "com.android.vending.AssetBrowserActivity"
                packageName = "com.android.vending"
                applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending" }
            }
        }
        // Only the market intent for the promoted package resolves, so the tap must go to the
        // store app rather than the web.
        shadowOf(harness.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.promoted")), store)
        harness.back()
        harness.frames(5)
        val exit = harness.scene.exitApp
        assertSame(exit, harness.scene.currentPage)
        // The resume action carries nodes once the promo image has been attached to it.
        assertTrue(exit.resumeAction.nodes.isNotEmpty())
        harness.tap(exit.resumeAction.posX, exit.resumeAction.posY)
        val intent = shadowOf(harness.app).nextStartedActivity
        assertNotNull(intent)
        assertEquals("market://details?id=com.example.promoted", intent.dataString)
        assertEquals("com.android.vending", intent.component?.packageName)
    }
}
