/*
 * Starts a level for each control type, holds the girl still and checks what a tap or a swipe does
 * to her turnRight flag. Positions are screen fractions, all at height 0.7. Under taptap any tap
 * flips her, under buttons the touched half picks the side, under swipes only the finger's
 * direction counts, and the combined type accepts both.
 */
package app.game.input

import app.game.ButtonType
import app.game.ColoredSprite
import app.game.LevelButtonControl
import app.scene.playLevel
import app.scene.later
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import velravan.alexey.princess2.AppHarness

/** Each control type turns the running girl by touch (turnRight: she runs towards larger x). */
@RunWith(RobolectricTestRunner::class)
class ControlTurnTest {

    private fun start(type: ButtonType): AppHarness {
        val harness = AppHarness()
        harness.playLevel()
        // as the settings page sets it (after the start, which applies the saved one)
        harness.app.controlType = type
        // Held still so she stays on the path however long the gestures of a test take.
        harness.girl.speedFactor = 0f
        return harness
    }

    private val AppHarness.girl get() = app.getGame().motion

    @Test
    fun taptapTurnsHerOnEachTap() {
        val harness = start(ButtonType.taptap)
        val before = harness.girl.turnRight
        harness.tap(0.5f, 0.7f)
        assertEquals(!before, harness.girl.turnRight)
        // The second tap, on the left this time, flips her back, so taptap ignores where a tap
        // lands.
        harness.tap(0.2f, 0.7f)
        assertEquals(before, harness.girl.turnRight)
    }

    @Test
    fun buttonsTurnHerToTheTouchedSideAndTheDirectionButtonShowsIt() {
        val harness = start(ButtonType.buttons)
        val button = harness.scene.play.widgets.first { it is LevelButtonControl }
        harness.tap(0.8f, 0.7f)
        assertTrue(harness.girl.turnRight)
        // Channel 0 of the direction button's first sprite shows the side: 0 after a right turn
        // and 1 after a left one.
        assertEquals(0f, (button.nodes[0] as ColoredSprite).color[0])
        harness.tap(0.2f, 0.7f)
        assertFalse(harness.girl.turnRight)
        assertEquals(1f, (button.nodes[0] as ColoredSprite).color[0])
    }

    @Test
    fun swipesTurnHerTheWayTheFingerMoves() {
        val harness = start(ButtonType.swipes)
        harness.swipe(0.3f, 0.7f, 0.7f, 0.7f)
        assertTrue(harness.girl.turnRight)
        // Moves the clock on 300 ms so the second swipe's events come after the first swipe's.
        harness.later(300)
        harness.swipe(0.7f, 0.7f, 0.3f, 0.7f)
        assertFalse(harness.girl.turnRight)
        // a tap does not turn her under swipes
        harness.tap(0.8f, 0.7f)
        assertFalse(harness.girl.turnRight)
    }

    @Test
    fun buttonsAndSwipesTurnHerByTouchAndBySwipe() {
        val harness = start(ButtonType.buttonsAndSwipes)
        harness.tap(0.2f, 0.7f)
        assertFalse(harness.girl.turnRight)
        // starts on the left half, so only the swipe turns her right
        harness.swipe(0.3f, 0.7f, 0.45f, 0.7f)
        assertTrue(harness.girl.turnRight)
    }
}
