/*
 * Loses a level twice to check the continue offer on the results page. The first time only a
 * rewarded ad is loaded, and continue puts the girl back on her path and pauses the game. The
 * second time all ads are destroyed and the continue button collapses. loseLevel taps a start
 * control, then draws frames until the results page shows and its progress reaches a set value.
 * LocalServerTest has the server up before the app starts.
 */
package app.game

import app.ads.WortiseAds
import app.scene.points
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import velravan.alexey.princess2.AppHarness

/** After a lost level the results page offers continue only with a rewarded ad; continue revives the girl. */
@RunWith(RobolectricTestRunner::class)
class AdControlTaskTest : LocalServerTest() {
    /** Plays (PLAY, or resume on the pause page) until the girl runs off the path; the results page. */
    private fun loseLevel(h: AppHarness, start: Sprite): ResultsScreen {
        h.tap(start.posX, start.posY)
        var frames = 0
        // Both loops share the frame counter, so 2500 bounds the whole loss, not each wait.
        while (frames < 1500 && h.scene.currentPage !is ResultsScreen) { h.frame(); frames++ }
        val results = h.scene.currentPanel!!
        assertSame(results, h.scene.currentPage)
        assertFalse(results.ready)
        while (frames < 2500 && results.progress < 272f) { h.frame(); frames++ }
        return results
    }

    @Test
    fun continueNeedsARewardedAdAndRevivesTheGirl() {
        val h = AppHarness()
        h.untilMenu()
        val manager = h.app.getAdManager()
        assertTrue(LocalServers.framesUntil(h) { manager.hasAvailableAd() })
        val ads = manager.ads[13] as WortiseAds
        // An interstitial that could not load; the rewarded one is there.
        ads.interstitialAd!!.destroy()
        assertTrue(ads.rewardedAd!!.isAvailable)

        val results = loseLevel(h, h.scene.menu.widgets.first { it is PulsingButton })
        assertTrue(results.altSlotActive)
        assertTrue(results.rightButton.scaleY > 0f)
        // Continue: no interstitial to show, so the girl goes back onto her path point, paused.
        h.tap(results.rightButton.posX, results.rightButton.posY)
        val game = h.app.getGame()
        assertEquals(GameMode.Pause, game.state)
        assertSame(h.scene.pause, h.scene.currentPage)
        // The girl's x must match, within 1e-4, the x of the path point at her truncated y.
        assertEquals(game.points[game.motion.y.toInt()]!!.x, game.motion.x, 1e-4f)

        // Without a rewarded ad (nor an interstitial) the next loss offers no continue.
        manager.destroyAds()
        // The second loss starts from the pause page's button because continue left the game
        // paused.
        val again = loseLevel(h, h.scene.pause.pauseButton)
        assertFalse(again.altSlotActive)
        assertEquals(0f, again.rightButton.scaleY, 0f)
    }
}
