package app.scene

import app.game.ButtonType
import app.game.GameMode
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import velravan.alexey.princess2.AppHarness

@RunWith(RobolectricTestRunner::class)
class ExploreLevelTest {
    @Test
    fun autopilot() {
        val h = AppHarness()
        h.app.controlType = ButtonType.taptap
        val game = h.playLevel()
        println("len=" + game.totalLength + " bonuses=" + (0 until game.hazards.size()).map { game.hazards.keyAt(it) })
        val t0 = System.currentTimeMillis()
        var taps = 0
        var lastTapCell = -1
        val done = h.framesUntil(3000) {
            val g = game.motion
            val l = g.y.toInt()
            val next = game.segments.get(l + 1)
            if (game.state == GameMode.Progress && next != null && l != lastTapCell && g.y - l > 0.02f) {
                val want = next.x > game.segments.get(l).x
                if (want != g.isAbove) { h.tap(0.5f, 0.7f); taps++ }
                lastTapCell = l
            }
            game.state == GameMode.Win || game.state == GameMode.GameOver
        }
        println("AUTO done=$done state=${game.state} taps=$taps coll=${game.maxFrame}/${game.hazardCount} ms=${System.currentTimeMillis() - t0} y=${game.motion.y}")
        h.framesUntil(400) { h.scene.currentPage === h.scene.currentPanel }
        println("AUTO page=${h.scene.currentPage.javaClass.simpleName} results=${game.levelEvent?.isSuccess} prefs level_0=${h.app.getPreferences().getInt("level_0")} bc=${h.app.getPreferences().getInt("bonusesCount_0")} levelId=${h.app.getPreferences().getInt("levelId")} cfg=${h.app.getConfig().levelIndex} wins=${h.app.getPreferences().getInt("winsLine")}")
    }
}
