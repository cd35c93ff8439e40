/*
 * Dispatches one-argument callbacks by id, where each branch casts args and the passed value to
 * its own types. Branch 4 does the touch work. From every pointer still down, it takes the last
 * two events and turns their drag into fractions of the screen size. It feeds that drag to the
 * current page and the camera, and turns a swipe into the girl's direction. It then marks each
 * button pressed or released and finally handles a press or a click for the given pointer.
 */
package app.game.input

import android.graphics.PointF
import android.view.MotionEvent
import app.game.ButtonType
import app.game.GameMode
import app.game.OptionItem
import app.game.Sprite
import app.game.SwipeArea
import app.scene.TouchTracker
import app.scene.currentLevel
import app.scene.isStarted
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max

/**
 * A value or args of the wrong type throws ClassCastException, and an id not listed returns null.
 */
class GestureDispatcher(@JvmField val id: Int, @JvmField val args: Any?) : (Any?) -> Any? {

	override fun invoke(value: Any?): Any? = when (id) {

		3 -> {
			(args as SwipeArea).dragging = value as Boolean
			Unit
		}

		// Handles a touch event of the given pointer: swipes, button highlighting, clicks and turning the girl
		4 -> {
			val tracker = args as TouchTracker
			val pointerId = value as Int
			val width = tracker.app.getExecutor().getWidth()
			val height = tracker.app.getExecutor().getHeight()
			// A zero-sized screen skips all handling, so positions are never divided by a zero
			// width or height.
			if (width != 0 && height != 0) {
				// pointers whose last event is neither ACTION_UP nor ACTION_POINTER_UP
				val activeTracks = tracker.pointerStates.values.filter { track ->
					val action = track!!.last().action
					action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP
				}
				// Besides its side effects, each active track yields its last position as an [x,
				// y] pair scaled to 0..1.
				val positions = activeTracks.map { track ->
					val previous = track!!.getOrNull(track.size - 2)
					if (previous != null) {
						val latest = track.lastOrNull()
						if (latest != null) {
							// A track needs two events, time between them and some movement before
							// it counts as a drag.
							val elapsed = latest.time - previous.time
							if (elapsed > 0L) {
								val dx = (latest.position.x - previous.position.x) / width
								val dy = (latest.position.y - previous.position.y) / height
								if (dx != 0f || dy != 0f) {
									val point = PointF(latest.position.x / width, latest.position.y / height)
									val screen = tracker.app.getExecutor().getGameState()
									// Drags and clicks reach the page only when currentPage is the
									// same object as lastPage.
									if (screen.currentPage === screen.lastPage) {
										screen.currentPage.onDrag(dx, dy, point, elapsed)
									}
									val app = tracker.app
									if (!app.currentLevel().isStarted()) {
										// Before the level starts, a horizontal drag turns the
										// camera: dx of 0.1, a tenth of the width, lowers
										// cameraYaw by 0.3.
										app.getExecutor().getScene()?.let { it.cameraYaw -= dx * 3 }
									}
									// The swipe starts at the first event newer than both the last
									// accepted turn and touchTimeout before the latest event.
									// Setting lastTouchTime below makes the next swipe measure
									// only from later events.
									val swipeStart = track.filter {
										it.time > max(tracker.lastTouchTime, latest.time - tracker.touchTimeout)
									}.firstOrNull()
									if (swipeStart != null) {
										val swipeX = (latest.position.x - swipeStart.position.x) / width
										if (tracker.app.getGame().state == GameMode.Progress) {
											when (tracker.app.controlType) {
												ButtonType.buttonsAndSwipes, ButtonType.swipes -> {
													val forward = swipeX > 0f
													val level = tracker.app.currentLevel()
													val girl = level.motion
													// Segments are looked up by the whole part of the
													// girl's y, and a missing segment counts as x 0.
													val here = level.segments[girl.y.toInt()]?.x ?: 0f
													val next = level.segments[girl.y.toInt() + 1]?.x ?: 0f
													val distanceHere = abs(girl.x - here)
													// a swipe towards the next step up needs only a small movement
													val towardStep = if (abs(girl.y - girl.y.toInt()) + distanceHere < 1.05f) {
														(next > here) == forward
													} else {
														// When she is not near her current segment, the step
														// is judged from the next segment to the one after
														// it. If she is near neither, the swipe is not
														// toward a step.
														val distanceNext = abs(girl.x - next)
														if (!(abs(girl.y - (girl.y.toInt() + 1)) + distanceNext < 1.05f)) {
															false
														} else {
															((level.segments[girl.y.toInt() + 2]?.x ?: 0f) > next) == forward
														}
													}
													// A swipe toward a step needs 0.01 of the width and
													// any other swipe needs 0.2. For example, swipeX
													// 0.05 turns her only toward a step.
													if (abs(swipeX) > (if (towardStep) 0.01f else 0.2f)) {
														girl.turnRight = forward
														tracker.lastTouchTime = latest.time
													}
												}
												else -> {}
											}
										}
									}
								}
							}
						}
					}
					val position = track.last().position
					floatArrayOf(position.x / width, position.y / height)
				}
				val app = tracker.app
				val screen = app.getExecutor().getGameState()
				if (screen.currentPage === screen.lastPage) {
					val panel = screen.currentPage
					for (button in panel.keyListeners) {
						// Every button is told on each event whether any active pointer lies
						// inside it.
						val pressed = positions.any { button.containsPoint(it[0], it[1]) }
						button.listener.invoke(pressed)
					}
				}
				val track = tracker.pointerStates[pointerId]
				if (track != null) {
					val latest = track.lastOrNull()
					if (latest != null) {
						val first = track.firstOrNull()
						if (first != null) {
							when (latest.action) {
								// ACTION_DOWN, ACTION_POINTER_DOWN
								MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
									when (tracker.app.controlType) {
										ButtonType.buttonsAndSwipes, ButtonType.buttons -> {
											val level = tracker.app.currentLevel()
											val girl = level.motion
											if (level.isRunning() && !level.isGameOver()) {
												// A press on the right half of the screen turns her
												// right, and a press on the left half turns her
												// left.
												girl.turnRight = latest.position.x > tracker.app.getExecutor().getWidth() / 2
											}
										}
										ButtonType.taptap -> {
											val level = tracker.app.currentLevel()
											if (level.isRunning() && !level.isGameOver()) {
												val girl = level.motion
												// In taptap mode, each press flips her direction.
												girl.turnRight = !girl.turnRight
											}
										}
										else -> {}
									}
								}
								// ACTION_UP, ACTION_POINTER_UP: a short, nearly stationary touch is a click
								MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
									// A touch counts as a click if it is shorter than 500 ms and
									// moves less than (width + height) / 50 pixels, for example 60
									// px on a 1080×1920 screen.
									if (latest.time - first.time < 500L) {
										val distance = hypot(
											latest.position.x - first.position.x,
											latest.position.y - first.position.y
										)
										if (distance < (width + height) / 50.0f) {
											val x = latest.position.x / width
											val y = latest.position.y / height
											println("click $x, $y")
											val clickApp = tracker.app
											val clickScreen = clickApp.getExecutor().getGameState()
											if (clickScreen.currentPage === clickScreen.lastPage) {
												clickScreen.currentPage.dispatchClick(x, y)
											}
										}
									}
								}
							}
						}
					}
				}
			}
			Unit
		}

		5 -> {
			val button = args as Sprite
			val pressed = value as Boolean
			val sprites = button.nodes
			val context = button.myRenderer
			// A pressed button's first sprite gets warningColor and a released one gets
			// highlightColor. With no sprites, nothing changes.
			sprites.firstOrNull()?.color = if (pressed) context.warningColor else context.highlightColor
			Unit
		}

		6 -> {
			val item = args as OptionItem
			if (value as Boolean) {
				// Only true refreshes the owner, and false does nothing.
				item.owner.refresh()
			}
			Unit
		}

		// A collection that contains itself prints a placeholder instead of recursing into its own
		// text.
		7 -> if (value === args as AbstractCollection<*>) "(this Collection)" else value.toString()

		else -> null
	}
}
