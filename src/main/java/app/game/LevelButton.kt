package app.game

import app.util.Interpolator.position as interpolate
import velravan.alexey.princess2.R

/**
 * One entry in the level scroller.
 *
 * - Its nodes fade in.
 * - Its posX follows the menu item's posX.
 * - Its posY is based on the level index and the scroll offset.
 */
class LevelButton(
	/**
	 * Main level view controller.
	 */
	val owner: PageScroller,
	/**
	 * Graphics engine.
	 */
	renderer: GameRenderer,
	/**
	 * Position of this item in the list.
	 */
	val index: Int,
) : Sprite(owner.game.rates, renderer) {
	init {
		addFlippedTexture(renderer.resources.obtainTextTexture(owner.levels[index].title), true)
		(nodes.first() as TexturedNode).scale = 0.8f
		// Starts transparent and fades in.
		(nodes.first() as TexturedNode).color[3] = 0f
	}
	var levelText = owner.levels[index].title
	/**
	 * Run this every update.
	 */
	override fun flushNodes() {
		// Skip while the ticker is active.
		val game = owner.game
		// While the ticker is active the fade, the name check and super.flushNodes are all
		// skipped.
		if (game.keyboard.shifted) {
			return
		}
		// Alpha rises by 0.1 per update outside the ticker, capped at 1, so a fade from 0 takes
		// ten updates.
		nodes.firstOrNull()?.color?.set(3, minOf(1f, (nodes[0] as TexturedNode).color[3] + 0.1f))
		// The last element shows the current name.
		if (index == (game.rates.pendingItems?.size ?: 0) - 1) {
			var s = game.rates.host.renderer.app.getSavedLogin()
			// Names shorter than two characters, including empty, show the starting-game text
			// instead.
			if (s.length < 2) {
				s = game.rates.host.renderer.app.getString(R.string.starting_game)
			}
			// Replace the texture when the name changed.
			if (levelText != s) {
				(nodes[0] as TexturedNode).texture?.release()
				// Stored before building the texture so later updates compare against it and skip
				// rebuilding.
				levelText = s
				(nodes[0] as TexturedNode).texture = renderer.resources.obtainTextTexture(levelText)
				updateMatrices()
			}
		}
		super.flushNodes()
	}

	// Scale and move it.
	override fun updateMatrices() {
		val scroller = owner
		// Without a menu item only the base matrices update; sizes and positions keep their last
		// values.
		val menu = scroller.game.menuItem
		// Copy other dimensions to it.
		if (menu != null) {
			scaleX = menu.scaleX * 0.6f
			// One row per level.
			scaleY = scroller.scrollSpeed
			// Same X!
			posX = menu.posX
			// Apply scroll.
			posY = interpolate(index, scroller.scrollOffset, scroller.scrollSpeed, menu.posY - menu.scaleY / 2 + scroller.scrollSpeed / 2)
			// The last element loses its blue channel.
			if (index == scroller.levels.size - 1) {
				(nodes.first() as TexturedNode).color[2] = 0f
			}
		}
		super.updateMatrices()
	}
}
