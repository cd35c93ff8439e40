/*
 * Holds the app's start open with a job that never completes on its own, and draws frames until
 * the loading button's label shows a percentage. It checks that the loading page is still current,
 * then completes the job and expects the menu. The job goes into AppDispatchers.pendingJobs in
 * @BeforeClass, which runs before the test builds the application.
 */
package velravan.alexey.princess2

import app.game.AppDispatchers
import app.game.LoadingScreen
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The loading page shows the progress of the start's jobs, then the menu becomes current. */
@RunWith(RobolectricTestRunner::class)
class LoadingPageTest {
    companion object {
        // One job still running when the app starts keeps the loading page up until it ends. It
        // is queued before the test's application is created.
        private val slowJob = CompletableDeferred<Unit>()

        @BeforeClass
        @JvmStatic
        fun holdLoading() {
            AppDispatchers.pendingJobs.add(slowJob)
        }
    }

    @Test
    fun loadingShowsProgressThenTheMenu() {
        val harness = AppHarness()
        // The cast throws ClassCastException if the first page is not a LoadingScreen.
        val loading = harness.scene.mainPage as LoadingScreen
        var frames = 0
        // The label must end in a space, digits and a percent sign, like " 42%"; at most 3000
        // frames are drawn.
        while (frames < 3000 && !loading.loadingButton.labelText.matches(Regex(".* [0-9]+%"))) {
            harness.frame()
            frames++
        }
        // slowJob is still incomplete here, so the loading page has to be current.
        assertSame(loading, harness.scene.currentPage)
        assertTrue(loading.loadingButton.labelText, loading.loadingButton.labelText.endsWith("%"))
        // Completing the held job is what lets loading finish and untilMenu reach the menu.
        slowJob.complete(Unit)
        harness.untilMenu()
        assertSame(harness.scene.menu, harness.scene.currentPage)
    }
}
