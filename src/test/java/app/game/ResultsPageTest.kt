/*
 * Checks the results page for both outcomes. A lost level, reached by leaving the path, is
 * followed frame by frame while the page's progress climbs and its counter text changes. Menu then
 * goes through the ad transition to the menu, and PLAY starts a fresh game with the same seed. A
 * won level, steered there by taptap taps from the last bonus, must show every paint listed in
 * slots while its items grow into view.
 */
package app.game

import app.scene.framesUntil
import app.scene.placeGirlOn
import app.scene.playLevel
import app.scene.steerUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import velravan.alexey.princess2.AppHarness

/** The results page after a lost level: animation, counter, stars and its Menu button. */
@RunWith(RobolectricTestRunner::class)
class ResultsPageTest {
    @Test
    fun resultsAnimateAndLeadOnToTheMenu() {
        val h = AppHarness()
        h.untilMenu()
        val play = h.scene.menu.widgets.first { it is PulsingButton }
        h.tap(play.posX, play.posY)
        // Three bonuses collected; without a turn the girl runs off the path.
        h.app.getGame().collectedBonuses = 3
        var frames = 0
        // The same frame counter carries on into the animation loop below, so both waits share one
        // budget of 2500 frames.
        while (frames < 1500 && h.scene.currentPage !is ResultsScreen) { h.frame(); frames++ }
        val results = h.scene.currentPanel!!
        assertSame(results, h.scene.currentPage)
        assertFalse(results.ready)

        // The animation runs to its end; the counter counts up to the score.
        val counts = ArrayList<String>()
        // Only distinct texts are recorded, so counts holds each value the counter showed, once
        // each and in order.
        while (frames < 2500 && results.progress < 272f) {
            h.frame(); frames++
            val text = (results.counterPanel.nodes.first().texture as TextTexture).text
            if (counts.lastOrNull() != text) counts.add(text)
        }
        assertTrue(results.progress >= 272f)
        assertEquals(listOf("0", "1", "2", "3"), counts)
        // Three of five stars for 3 of the level's bonuses (5 per the level's count here).
        val stars = results.cells.count { it.nodes.first().texture === results.selectedTexture }
        // Stars are the score over the level's range, scaled to five, rounded up and capped at
        // five. With a range of 5 that is ceil(3 * 5 / 5) = 3.
        assertEquals(minOf(5, Math.ceil(3 * 5.0 / results.range).toInt()), stars)
        // Continue shows only when a rewarded ad is available.
        assertEquals(results.altSlotActive, results.rightButton.scaleY > 0f)

        // Menu leads on through the ad transition page to the menu.
        h.tap(results.leftButton.posX, results.leftButton.posY)
        // The ad transition page is current right after the tap, before any frame is drawn.
        assertSame(h.scene.adTransition, h.scene.currentPage)
        h.frames(80)
        assertSame(h.scene.menu, h.scene.currentPage)
        // PLAY then starts the lost level anew.
        val lost = h.app.getGame()
        h.tap(play.posX, play.posY)
        assertSame(h.scene.play, h.scene.currentPage)
        // A new game object with no results replaces the lost one but keeps its seed, so the same
        // level is played again.
        assertTrue(lost !== h.app.getGame() && h.app.getGame().results == null)
        assertEquals(lost.seed, h.app.getGame().seed)
        assertEquals(GameMode.Progress, h.app.getGame().state)
    }

    @Test
    fun aWonLevelShowsItsUnlockedPaints() {
        val h = AppHarness()
        h.app.controlType = ButtonType.taptap
        val level = h.playLevel()
        // One bonus from earlier levels: this win's bonus reaches the second dress (threshold 2).
        h.app.getLevelProgress().totalLevels = 1
        // From the cell before the last bonus, steered by taps to the end of the path.
        level.placeGirlOn(level.bonusPositions.keyAt(level.bonusPositions.size() - 1) - 1)
        assertTrue(h.steerUntil(400) { level.state == GameMode.Win })
        assertTrue(h.framesUntil(400) { h.scene.currentPage === h.scene.currentPanel })
        val results = h.scene.currentPanel!!
        assertTrue(results.ready)
        // slots lists the paints this win unlocked. Only its elements are compared, so it is read
        // as a plain list.
        val paints = results.slots as List<*>
        assertTrue(paints.isNotEmpty())
        // Each unlocked paint grows into view in turn, showing its texture.
        val shown = HashSet<Any?>()
        assertTrue(h.framesUntil(1500) {
            @Suppress("UNCHECKED_CAST")
            for (item in results.items as List<ToggleButton>) if (item.scaleX > 0.1f) shown.add(item.nodes.last().texture)
            results.progress >= 272f
        })
        // Every unlocked paint must have appeared by the end of the animation, and nothing else
        // may have.
        assertEquals(paints.toSet(), shown)
        // The menu button is the highlighted one after a win.
        assertEquals(1f, results.leftButton.nodes[0].color[1])
    }
}
