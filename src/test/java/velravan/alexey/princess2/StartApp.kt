/*
 * Starts the app through AppHarness, draws until the menu is current and then 60 frames more, and
 * prints the frame count, allLoaded and the current page's class; nothing is asserted.
 */
package velravan.alexey.princess2

import app.stub.LocalGameServer
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import javax.net.ssl.HttpsURLConnection

/**
 * The start: opens the app as a user does, under Robolectric, plays the GL thread until the menu
 * is current and one more second, and prints what the app logged and the current page. Not part
 * of the default test run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    companion object {
        /** Pointed at the local server stand-in (-Dgame_host), the app trusts its certificate. */
        @JvmStatic @BeforeClass
        fun trustLocalServer() {
            // Acts only when the game_host property is set. Every HttpsURLConnection opened after
            // this in the JVM then uses the socket factory from LocalGameServer.trust() by
            // default.
            if (System.getProperty("game_host") != null) HttpsURLConnection.setDefaultSSLSocketFactory(LocalGameServer.trust().socketFactory)
        }
    }

    @Test
    fun start() {
        val harness = AppHarness()
        val frames = harness.untilMenu()
        harness.frames(60)
        // The count is untilMenu's frames plus the 60 drawn here. Frames are not paced, so the 60
        // make one second only at 60 frames per second.
        println("frames drawn: ${frames + 60}, allLoaded=${harness.app.allLoaded}")
        println("current page: ${harness.scene.currentPage?.javaClass?.name}")
    }
}
