/*
 * Lays out one text label in a control panel, in a column right of centre sized from the music
 * bar. Each label takes an equal slot, stacked by its index in the panel's label list.
 */
package app.game

class TextControl(
	/**
	 * Parent menu.
	 */
	val owner: ControlPanel,
	text: String,
	/**
	 * Stores the choice.
	 */
	val controlType: ButtonType,
) : Sprite(owner.controlHost, owner.controlHost.host.renderer) {

	init {
		addFlippedTexture(owner.controlHost.host.renderer.resources.obtainTextTexture(text), true)
	}

	override fun updateMatrices() {
		// Size.
		val panel = owner
		val header = panel.controlHost.musicBar
		// Scale
		scaleX = header.scaleX * 0.3f
		// Place.
		posX = 0.5f + (header.scaleX * 0.25f)

		scaleY = panel.scaleY / panel.levelItems.size
		// Stack by index.
		posY = panel.posY - panel.scaleY / 2 + scaleY / 2 + scaleY * panel.levelItems.indexOf(this)
		super.updateMatrices()
	}
}
