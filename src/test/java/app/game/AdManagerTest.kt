/*
 * Checks the ad manager against the local server. Ads load in the listed priority order, and
 * showAdIfReady shows an interstitial only when lastShowTime is more than 30 s old. The ad
 * transition page triggers the same check, and a failed load is replaced on the next availability
 * check. lastShowTime is set directly to move the 30 s window instead of waiting it out.
 */
package app.game

import app.ads.WortiseAds
import com.wortise.ads.AdError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import velravan.alexey.princess2.AppHarness

/** Ads through the Wortise stand-in: loading by priorities, the 30 s rule and the ad page. */
@RunWith(RobolectricTestRunner::class)
class AdManagerTest : LocalServerTest() {
    @Test
    fun adsLoadAndShowOnlyAfterTheInterval() {
        val harness = AppHarness()
        harness.untilMenu()
        val manager = harness.app.getAdManager()
        assertEquals(listOf(13, 12, 0, 3), manager.priorities)
        assertTrue(LocalServers.framesUntil(harness) { manager.hasAvailableAd() })
        val ads = manager.ads[13] as WortiseAds
        assertTrue(ads.rewardedAd!!.isAvailable)

        // Within 30 s of the last ad nothing is shown.
        val first = ads.interstitialAd!!
        manager.lastShowTime = System.currentTimeMillis() - 20_000
        manager.showAdIfReady()
        harness.frames(2)
        // Still available means no show consumed it.
        assertTrue(first.isAvailable)

        // After 30 s the loaded one is shown (and a new one loads).
        val before = System.currentTimeMillis()
        manager.lastShowTime = before - 31_000
        manager.showAdIfReady()
        harness.frames(2)
        // An interstitial that has been shown is no longer available.
        assertFalse(first.isAvailable)
        assertTrue(manager.lastShowTime >= before)
        assertTrue(LocalServers.framesUntil(harness) { manager.hasAvailableAd() })

        // The ad page a finished level leads to shows the next one once 30 s have passed.
        val second = ads.interstitialAd!!
        manager.lastShowTime = System.currentTimeMillis() - 31_000
        // The scene is sent through the transition page, and 70 frames give it time to run its
        // check.
        harness.scene.lastPage = harness.scene.adTransition
        harness.frames(70)
        assertFalse(second.isAvailable)
        assertTrue(System.currentTimeMillis() - manager.lastShowTime < 30_000)

        // An ad whose load fails (no fill, no network) is dropped, and the next check loads another.
        assertTrue(LocalServers.framesUntil(harness) { manager.hasAvailableAd() })
        val failed = ads.interstitialAd!!
        // The failure callbacks are called directly on each ad's listener, as the ad library does
        // when a load fails.
        failed.listener!!.onInterstitialFailedToLoad(failed, AdError("no fill"))
        val failedRewarded = ads.rewardedAd!!
        failedRewarded.listener!!.onRewardedFailedToLoad(failedRewarded, AdError("no fill"))
        // Right after this one check, with no frames drawn, both slots must hold new ads that are
        // available.
        ads.isAvailable()
        assertTrue(ads.interstitialAd !== failed && ads.interstitialAd!!.isAvailable)
        assertTrue(ads.rewardedAd !== failedRewarded && ads.rewardedAd!!.isAvailable)
    }
}
