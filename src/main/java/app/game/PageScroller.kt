package app.game

import android.graphics.PointF
import android.util.SparseArray
import kotlin.math.max
import kotlin.math.min

/**
 * List scroller controller.
 */
class PageScroller(
	/**
	 * Main state. Contains all visuals.
	 */
	@JvmField
	val game: TimedRates,
	/**
	 * All loaded level info.
	 */
	loadedLevelRates: ArrayList<LevelInfo>,
) : DragListener {
	/**
	 * Shares the caller's list; LevelLoader compares it with equality to decide whether to
	 * rebuild.
	 */
	@JvmField
	val levels: List<LevelInfo> = loadedLevelRates

	/**
	 * Current scroll position as a level index (float).
	 */
	@JvmField
	var scrollOffset = -1f

	/**
	 * Created views by level index.
	 */
	val rowViews = SparseArray<LevelSlot>()
	val pageViews = SparseArray<LevelButton>()
	val cellViews = SparseArray<ItemView>()
	/**
	 * Height of one row and drag distance per level, updated every window update.
	 */
	@JvmField
	var scrollSpeed = if (game.rates.host.renderer.scaleX > 1f) 0.1f else 0.05f
	/**
	 * Maximum slide to prevent scrolling past the last element.
	 */
	var maxOffset = 10

	init {
		// Receive drags and build the visible rows.
		game.rates.inputListeners.add(this)
		// Reads the view arrays, so they must be declared above this block.
		updateWindow()
	}

	override fun onDrag(x: Float, y: Float, point: PointF, time: Long) {
		val menu = game.menuItem
		// Only drags on the menu item scroll the list.
		if (menu?.containsPoint(point.x, point.y) == true) {
			// Dragging up scrolls forward.
			val delta = -y / scrollSpeed
			// One scrollSpeed of drag moves one level. The result stays in 0..maxOffset, except a
			// negative maxOffset (fewer tiles than rows) wins, e.g. -2.
			scrollOffset = min(max(0f, scrollOffset + delta), maxOffset.toFloat())
			game.enabled = true
		}
	}

	/**
	 * Recomputes the visible range, drops views outside it, creates missing ones and updates all.
	 */
	@Synchronized
	fun updateWindow() {
		// Runs under the instance lock, so concurrent calls never interleave removal and creation.
		scrollSpeed = if (game.rates.host.renderer.scaleX > 1f) {
			0.1f
		} else {
			0.05f
		}

		// Number of rows that fit in the menu item.
		val winSize = ((game.menuItem?.scaleY ?: 0f) / scrollSpeed).toInt()
		// E.g. 30 tiles, menu scaleY 0.5, speed 0.05: winSize 10, maxOffset 20.
		maxOffset = (game.rates.pendingItems?.size ?: 0) - winSize
		// Adding 0.95 rounds up partial rows: offset 2.1 gives 3, 2.0 gives 2.
		val firstIndex = (max(0f, scrollOffset) + 0.95f).toInt()
		val lastIndex = (scrollOffset + winSize - 1).toInt()

		// Remove pages outside the visible range.
		for (i in pageViews.size() - 1 downTo 0) {
			// Walks backwards because removing an entry shifts later positions.
			if (pageViews.keyAt(i) < firstIndex || pageViews.keyAt(i) > lastIndex) {
				pageViews.valueAt(i).dispose()
				pageViews.remove(pageViews.keyAt(i))
			}
		}
		// Remove rows outside the visible range.
		for (i in rowViews.size() - 1 downTo 0) {
			if (rowViews.keyAt(i) < firstIndex || rowViews.keyAt(i) > lastIndex) {
				rowViews.valueAt(i).dispose()
				rowViews.remove(rowViews.keyAt(i))
			}
		}
		// Remove cells outside the visible range.
		for (i in cellViews.size() - 1 downTo 0) {
			if (cellViews.keyAt(i) < firstIndex || cellViews.keyAt(i) > lastIndex) {
				cellViews.valueAt(i).dispose()
				cellViews.remove(cellViews.keyAt(i))
			}
		}
		// Create missing views in the visible range.
		if (firstIndex in 0..lastIndex) {
			// When firstIndex exceeds lastIndex nothing is created.
			for (index in firstIndex..lastIndex) {
				// Window indices past the level list get no views.
				if (index in levels.indices) {
					if (rowViews[index] == null) {
						rowViews.put(index, LevelSlot(this, game.rates.host.renderer, index))
					}
					if (pageViews[index] == null) {
						pageViews.put(index, LevelButton(this, game.rates.host.renderer, index))
					}
					if (cellViews[index] == null) {
						cellViews.put(index, ItemView(this, game.rates.host.renderer, index))
					}
				}
			}
		}
		// Update everything.
		for (i in 0 until pageViews.size()) {
			pageViews.valueAt(i).updateMatrices()
		}
		for (i in 0 until rowViews.size()) {
			rowViews.valueAt(i).updateMatrices()
		}
		for (i in 0 until cellViews.size()) {
			cellViews.valueAt(i).updateMatrices()
		}
	}
}
