package app.game.input

import android.content.SharedPreferences
import android.graphics.PointF
import android.net.Uri
import app.game.Button
import app.game.ButtonSprite
import app.game.ControlMode
import app.game.GameState
import app.game.OptionItem
import app.game.OptionPanel
import app.game.OptionState
import app.scene.Level
import app.scene.OrbitCamera
import app.scene.TouchTracker
import com.wortise.ads.AdContentRating
import com.wortise.ads.AdSettings
import com.wortise.ads.data.DataManager
import com.wortise.ads.user.UserGender
import kotlin.math.abs
import kotlin.math.hypot
import kotlin.math.max

/**
 * Same id-based dispatch as a one-argument callback. args and value must match the casts of the
 * chosen branch.
 */
class GestureDispatcher(@JvmField val id: Int, @JvmField val args: Any?) : (Any?) -> Any? {

	override fun invoke(value: Any?): Any? = when (id) {

		0 -> DataManager.b(args as Int?, value as SharedPreferences.Editor)

		1 -> DataManager.a(args as UserGender?, value as SharedPreferences.Editor)

		2 -> DataManager.c(args as Set<*>?, value as SharedPreferences.Editor)

		3 -> {
			(args as OptionState).enabled = value as Boolean?
			Unit
		}

		// Handles a touch event of the given pointer: swipes, button highlighting, clicks and turning the girl
		4 -> {
			val tracker = args as TouchTracker
			val pointerId = value as Int
			val width = tracker.app.sceneContext().width()
			val height = tracker.app.sceneContext().height()
			// A zero-size scene skips all handling, which also keeps the divisions by width and
			// height below from dividing by zero.
			if (width != 0 && height != 0) {
				// pointers whose last event is neither ACTION_UP (1) nor ACTION_POINTER_UP (6)
				val activeTracks = tracker.pointers.values.filter { track ->
					val action = track!!.last().action
					action != 1 && action != 6
				}
				// Each active pointer maps to its latest position as fractions of the scene size
				// (0..1). Swipe handling runs as a side effect of this mapping.
				val positions = activeTracks.map { track ->
					val previous = track!!.getOrNull(track.size - 2)
					if (previous != null) {
						val latest = track.lastOrNull()
						if (latest != null) {
							val elapsed = latest.time - previous.time
							// A track needs two samples with increasing time before it counts as
							// movement.
							if (elapsed > 0L) {
								val dx = (latest.position.x - previous.position.x) / width
								val dy = (latest.position.y - previous.position.y) / height
								if (dx != 0f || dy != 0f) {
									val point = PointF(latest.position.x / width, latest.position.y / height)
									val screen = tracker.app.sceneContext().currentScreen
									if (screen != null && !screen.closing) {
										tracker.app.sceneContext().hud().buttonPanel?.onSwipe(dx, dy, point, elapsed)
									}
									val app = tracker.app
									if (!app.currentLevel().isStarted()) {
										(app.sceneContext().camera() as? OrbitCamera)?.let { it.yaw -= dx * 3 }
									}
									val swipeStart = track.filter {
										// Takes the first sample after both the last accepted
										// swipe and the start of the window, so no sample counts
										// toward two swipes. For example, latest 1000, window 300
										// and lastSwipe 800 keep only samples after 800.
										it.time > max(tracker.lastSwipeTime, latest.time - tracker.swipeWindow)
									}.firstOrNull()
									if (swipeStart != null) {
										val swipeX = (latest.position.x - swipeStart.position.x) / width
										if (tracker.app.currentLevel().state == GameState.Progress) {
											when (tracker.app.controlMode) {
												ControlMode.SIDE_TAP_AND_SWIPE, ControlMode.SWIPE, ControlMode.SWIPE_FREE -> {
													val forward = swipeX > 0f
													val level = tracker.app.currentLevel()
													val girl = level.hero as Level.Girl
													// A missing platform counts as height 0.
													val here = level.platforms[girl.x().toInt()]?.height() ?: 0f
													val next = level.platforms[girl.x().toInt() + 1]?.height() ?: 0f
													val distanceHere = abs(girl.y() - here)
													// a swipe towards the next step up needs only a small movement
													val towardStep = if (abs(girl.x() - girl.x().toInt()) + distanceHere < 1.05f) {
														(next > here) == forward
													} else {
														val distanceNext = abs(girl.y() - next)
														// Only when the girl is near the next cell does the
														// platform after it decide the direction.
														if (!(abs(girl.x() - (girl.x().toInt() + 1)) + distanceNext < 1.05f)) {
															false
														} else {
															((level.platforms[girl.x().toInt() + 2]?.height() ?: 0f) > next) == forward
														}
													}
													// The threshold is 1% of the width toward a step and
													// 20% otherwise.
													if (abs(swipeX) > (if (towardStep) 0.01f else 0.2f)) {
														girl.facingRight = forward
														tracker.lastSwipeTime = latest.time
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
				val screen = app.sceneContext().currentScreen
				if (screen != null && !screen.closing) {
					val panel = app.sceneContext().hud().buttonPanel
					if (panel != null) {
						for (button in panel.buttons) {
							// Every button is set pressed or released on each event. A button is
							// pressed if any active pointer lies inside it.
							val pressed = positions.any { button.contains(it[0], it[1]) }
							button.pressedListener().invoke(pressed)
						}
					}
				}
				val track = tracker.pointers[pointerId]
				if (track != null) {
					val latest = track.lastOrNull()
					if (latest != null) {
						val first = track.firstOrNull()
						if (first != null) {
							when (latest.action) {
								// ACTION_DOWN, ACTION_POINTER_DOWN
								0, 5 -> {
									when (tracker.app.controlMode) {
										ControlMode.SIDE_TAP_AND_SWIPE, ControlMode.SIDE_TAP -> {
											val level = tracker.app.currentLevel()
											val girl = level.hero as Level.Girl
											if (level.isStarted() && !level.isOver()) {
												// Compares raw pixel x with half the width, so a tap
												// on the right half faces right.
												girl.facingRight = latest.position.x > tracker.app.sceneContext().width() / 2
											}
										}
										ControlMode.TAP_TOGGLE -> {
											val level = tracker.app.currentLevel()
											if (level.isStarted() && !level.isOver()) {
												val girl = level.hero as Level.Girl
												girl.facingRight = !girl.facingRight
											}
										}
										else -> {}
									}
								}
								// ACTION_UP, ACTION_POINTER_UP: a short, nearly stationary touch is a click
								1, 6 -> {
									// A click lasts under 500 ms and moves less than (width +
									// height) / 50 pixels. On 1080x1920 that limit is 60 px.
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
											val clickScreen = clickApp.sceneContext().currentScreen
											if (clickScreen != null && !clickScreen.closing) {
												clickApp.sceneContext().hud().buttonPanel?.onClick(x, y)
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
			val button = args as Button
			val pressed = value as Boolean
			val sprites = button.sprites
			val context = button.context
			(sprites.firstOrNull() as ButtonSprite?)?.setColor(if (pressed) context.highlightColor else context.defaultColor)
			Unit
		}

		6 -> {
			val item = args as OptionItem
			// The target refreshes only when the option turns on.
			if (value as Boolean) {
				(item.owner as OptionPanel).target.refresh()
			}
			Unit
		}

		// Printing the collection itself as a placeholder keeps a self-containing collection from
		// recursing forever.
		7 -> if (value === args as AbstractCollection<*>) "(this Collection)" else value.toString()

		8 -> AdSettings.e(args as AdContentRating?, value as SharedPreferences.Editor)

		9 -> com.wortise.ads.config.a_2.c(
			args as com.wortise.ads.config.models.a_2?,
			value as SharedPreferences.Editor
		)

		10 -> com.wortise.ads.network.http.b_2.h(args as Function1<*, *>, value as A2.K_2)

		11 -> com.wortise.ads.network.http.b_2.g(args, value as A2.K_2)

		12 -> com.wortise.ads.network.http.c_2.b(args as A2.h_2, value as A2.F_2)

		else -> com.wortise.ads.uri.a_2.b(args as Uri, value as com.wortise.ads.uri.bases.a_2)
	}
}
