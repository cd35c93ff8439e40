package app.game

class ControlButton(
	/**
	 * Parent menu.
	 */
	val owner: ControlPanel,
	/**
	 * Stores the choice.
	 */
	val controlType: ButtonType,
) : Sprite(
	owner.controlHost,
	owner.controlHost.host.renderer,
) {
	init {
		addFlippedTexture(owner.backgroundImage, true)
	}

	override fun updateMatrices() {
		val panel = owner
		// Change the texture if it is current.
		if (controlType == panel.controlHost.host.controls.controlType) {
			// The panel's own edit icon marks the current type.
			(nodes[0] as TexturedNode).texture = panel.nodes.last().texture
		} else {
			(nodes[0] as TexturedNode).texture = panel.backgroundImage
		}

		scaleX = panel.controlHost.musicBar.scaleX * 0.15f
		posX = 0.5f

		// Stack.
		scaleY = panel.scaleY / panel.levelItems.size
		// Row position follows rowItems order while height divides by levelItems.size; an item
		// missing from rowItems gets index -1, one row above the top.
		posY = panel.posY - panel.scaleY / 2 + scaleY / 2 + scaleY * panel.rowItems.indexOf(this)
		super.updateMatrices()
	}
}
