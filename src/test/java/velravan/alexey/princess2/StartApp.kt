package velravan.alexey.princess2

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: opens the app as a user does, under Robolectric, plays the GL thread until the menu
 * is current and one more second, and prints what the app logged and the current page. Not part
 * of the default test run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val harness = AppHarness()
        val frames = harness.untilMenu()
        harness.frames(60)
        println("frames drawn: ${frames + 60}, allLoaded=${harness.app.allLoaded}")
        println("current page: ${harness.scene.currentPage?.javaClass?.name}")
    }
}
