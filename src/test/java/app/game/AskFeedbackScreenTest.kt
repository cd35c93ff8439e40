/*
 * Plays from level index 5 to the results page and leaves by the left button through the ad
 * transition page, which must move on to the rate-us page. That page stores "feedback" as "true".
 * lastShowTime is set to now before each pass so that no interstitial is due. The rate-us page is
 * used twice: first with no store app resolving, then with one registered on the package manager.
 * A last pass through the ad page must then skip it and reach the menu.
 */
package app.game

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import velravan.alexey.princess2.AppHarness

/** The ad transition page after a level leads to the rate-us page once from level 5 on. */
@RunWith(RobolectricTestRunner::class)
class AskFeedbackScreenTest {
    @Test
    fun rateUsShowsOnceAfterLevelFiveAndOpensTheStore() {
        val h = AppHarness()
        h.untilMenu()
        h.app.getConfig().levelIndex = 5
        // An interstitial was just shown, so none is due now.
        h.app.getAdManager().lastShowTime = System.currentTimeMillis()
        val play = h.scene.menu.widgets.first { it is PulsingButton }
        h.tap(play.posX, play.posY)
        var frames = 0
        while (frames < 1500 && h.scene.currentPage !is ResultsScreen) { h.frame(); frames++ }
        val results = h.scene.currentPanel!!
        // Frames run until the results progress reaches 171, within a budget of 2500 frames
        // counted from the start of play.
        while (frames < 2500 && results.progress < 171f) { h.frame(); frames++ }
        h.tap(results.leftButton.posX, results.leftButton.posY)
        assertSame(h.scene.adTransition, h.scene.currentPage)
        // Up to 4000 frames in all for the transition page to hand over.
        while (frames < 4000 && h.scene.currentPage === h.scene.adTransition) { h.frame(); frames++ }
        val page = h.scene.askFeedback
        assertSame(page, h.scene.currentPage)
        // The flag is stored as the string "true", and the last pass below relies on it to skip
        // the page.
        assertEquals("true", h.app.getPreferences().getString("feedback"))

        // The stars open the store; with no store app the https page, in a task of its own (it is
        // started from the application).
        h.tap(page.askButton.posX, page.askButton.posY)
        val web = shadowOf(h.app).nextStartedActivity
        // With nothing resolving the market intent, the store's web page for this package opens
        // instead.
        assertEquals("https://play.google.com/store/apps/details?id=" + h.app.packageName, web.dataString)
        assertTrue(web.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // With a store app installed, "send" opens it (after the 2 s guard) and returns to the menu.
        val store = ResolveInfo().apply {
            activityInfo = ActivityInfo().apply {
                name = "com.android.vending.AssetBrowserActivity"
                packageName = "com.android.vending"
                applicationInfo = ApplicationInfo().apply { packageName = "com.android.vending" }
            }
        }
        shadowOf(h.app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + h.app.packageName)), store)
        // Waits out the page's two-second guard so the send tap is not ignored.
        Thread.sleep(2000)
        // Send is the OptionItem of kind 4.
        val send = page.widgets.first { it is OptionItem && it.kind == 4 }
        h.tap(send.posX, send.posY)
        assertEquals("com.android.vending", shadowOf(h.app).nextStartedActivity.component!!.packageName)
        assertSame(h.scene.menu, h.scene.currentPage)

        // Shown once: the next pass of the ad page goes to the menu.
        h.app.getAdManager().lastShowTime = System.currentTimeMillis()
        h.scene.lastPage = h.scene.adTransition
        h.frames(2)
        // Up to 6000 frames in all while the transition page stays current.
        while (frames < 6000 && h.scene.currentPage === h.scene.adTransition) { h.frame(); frames++ }
        assertSame(h.scene.menu, h.scene.currentPage)
    }
}
