package app.game

import app.scene.MenuScreen
import kotlin.math.abs

/**
 * Keeps the level scroller in sync with the screen's level list and animates the scale.
 */
suspend fun LevelLoader(game: TimedRates, menu: MenuScreen) {
	// Drop the scroller when the level list changed.
	val current = game.owner
	// Compares with equals, so a new list with equal contents keeps the existing scroller.
	if (current != null && menu.pendingItems != current.levels) {
		val old = game.owner
		if (old != null) {
			val cellViews = old.cellViews
			val rowViews = old.rowViews
			// Stop receiving drags.
			old.game.rates.inputListeners.remove(old)
			val pageViews = old.pageViews
			for (i in 0 until pageViews.size()) {
				pageViews.valueAt(i).dispose()
			}
			for (i in 0 until rowViews.size()) {
				rowViews.valueAt(i).dispose()
			}
			for (i in 0 until cellViews.size()) {
				cellViews.valueAt(i).dispose()
			}
			// Views are disposed before the arrays are emptied so none are dropped without
			// release.
			cellViews.clear()
			rowViews.clear()
			pageViews.clear()
		}
		game.owner = null
	}
	// Create a scroller for the new list, scrolled to the last level.
	if (game.owner == null) {
		val items = menu.pendingItems
		if (items != null) {
			// The constructor registers for drags and builds rows before owner is set.
			val scroller = PageScroller(game, items)
			val menuItem = game.menuItem
			game.owner = scroller
			game.speedItem.updateMatrices()
			menuItem?.updateMatrices()
			// Scrolls to the last full window: 30 items with winSize 10 gives offset 20.
			val winSize = ((menuItem?.scaleY ?: 0f) / game.owner!!.scrollSpeed).toInt()
			game.owner!!.scrollOffset = ((menu.pendingItems?.size ?: 0) - winSize).toFloat()
			game.owner?.updateWindow()
		}
	}
	// Move the speed towards the level in steps of 0.1.
	if (abs(game.speed - game.level) < 0.1f) {
		// Snapping within 0.1 stops it overshooting; level 1 from 0.75 goes 0.85, 0.95, then 1.
		game.speed = game.level.toFloat()
	} else if (game.level > game.speed) {
		game.speed += 0.1f
	} else {
		game.speed -= 0.1f
	}
	// Layout is redone only when the scale changed; updateWindow comes after menuItem because it
	// reads menuItem.scaleY.
	if (game.scale != game.speed) {
		game.scale = game.speed
		game.speedItem.updateMatrices()
		game.menuItem?.updateMatrices()
		game.scaleItem.updateMatrices()
		game.resetItem.updateMatrices()
		game.owner?.updateWindow()
		game.inputField.updateMatrices()
		game.keyboard.layoutRows()
	}

}

/** The rates drawer starts this job under the name loadRates. */
suspend fun loadRates(game: TimedRates, menu: MenuScreen) = LevelLoader(game, menu)
