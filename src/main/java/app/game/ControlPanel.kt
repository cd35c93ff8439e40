/*
 * Lays out a control-type chooser: the edit-icon widget, a drag helper, a column of text labels
 * and a column of icon buttons. A touch on any item in either column stores that item's type.
 */
package app.game

import velravan.alexey.princess2.R

class ControlPanel(
	val controlHost: ControlHost,
) : Widget(
	controlHost,
	controlHost.host.renderer,
	controlHost.host.renderer.resources.obtainTexture(R.drawable.edit),
) {
	override fun onInit() {}

	override fun flushNodes() {}

	val dragHelper = UiOverlay(this)
	@JvmField
	val levelItems = ArrayList<TextControl>()
	@JvmField
	val rowItems = ArrayList<ControlButton>()

	override fun updateMatrices() {
		// Spacing grows by 0.1 per label, so three labels give 0.3. It is set before the base
		// layout runs.
		spacing = levelItems.size * 0.1f
		super.updateMatrices()
		dragHelper.updateMatrices()
		levelItems.forEach { it.updateMatrices() }
		rowItems.forEach { it.updateMatrices() }
	}

	override fun containsPoint(x: Float, y: Float): Boolean {
		val hit = super.containsPoint(x, y)
		levelItems.forEach { item ->
			// Select the touched type and store it.
			val type = item.controlType
			if (item.containsPoint(x, y)) {
				controlHost.host.controls.controlType = type
				controlHost.host.renderer.app.getPreferences().putValue(type.name, "controlType")
				updateMatrices()
			}
		}
		rowItems.forEach { item ->
			// Select the touched type and store it.
			val type = item.controlType
			if (item.containsPoint(x, y)) {
				controlHost.host.controls.controlType = type
				controlHost.host.renderer.app.getPreferences().putValue(type.name, "controlType")
				updateMatrices()
			}
		}
		// Returns only the panel's own hit, so a touch on a child still changes the type.
		return hit
	}

	val backgroundImage: ITexture = controlHost.host.renderer.resources.obtainTexture(R.drawable.hamburger)
}
