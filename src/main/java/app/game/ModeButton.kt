/*
 * Draws one part of a volume slider, chosen by mode: 1 is an hourglass icon, 2 is a text label,
 * and any other mode is a green-tinted hourglass that mode 0 lays out as the fill bar. Each part
 * skips drawing and layout while the slider's scaleY is zero.
 */
package app.game

import velravan.alexey.princess2.R

class ModeButton(
	/**
	 * Parent.
	 */
	val owner: SliderControl,
	val mode: Int,
) : Sprite(owner.parent, owner.parent.host.renderer) {
	init {
		when (mode) {
			1 -> {
				addFlippedTexture(owner.parent.host.renderer.resources.obtainTexture(R.drawable.hourglass), false)
			}
			2 -> {
				val renderer = owner.parent.host.renderer
				val string = renderer.app.getString(R.string.animation)
				addFlippedTexture(renderer.resources.obtainTextTexture(string), true)
			}
			else -> {
				addTexture(owner.parent.host.renderer.resources.obtainTexture(R.drawable.hourglass))
				(nodes[0] as TexturedNode).color = floatArrayOf(0f, 1f, 0f, 1f)
				// Seeds the slider value from the stored volume once at construction; mode 0
				// rewrites it on every layout.
				owner.value = owner.parent.host.renderer.app.getSettings().getVolume()
			}
		}
	}

	override fun flushNodes() {
		when (mode) {
			0 -> { // Fill bar.
				if (owner.scaleY != 0f) {
					super.flushNodes()
				}
			}
			1 -> { // Icon.
				if (owner.scaleY != 0f) {
					super.flushNodes()
				}
			}
			else -> { // Label.
				if (owner.scaleY != 0f) {
					super.flushNodes()
				}
			}
		}
	}

	override fun updateMatrices() {
		when (mode) {
			0 -> { // Fill bar sized by the slider value.
				val slider = owner
				if (slider.scaleY != 0f) {
					val floatValue = slider.parent.host.renderer.app.getSettings().getVolume()
					// For example, volume 0.5 and a handle of width 0.4 at posX 0.5 give a bar
					// with scaleX 0.2 and posX 0.4. Its left edge, 0.3, then lines up with the
					// handle's left edge.
					slider.value = floatValue
					// Scale in proportion to the width of the inner slider.
					scaleX = slider.leftHandle.scaleX * floatValue
					// Keep it on the left.
					posX = slider.leftHandle.posX - (1 - floatValue) * (slider.leftHandle.scaleX * 0.5f)
					scaleY = slider.scaleY / 3
					posY = slider.posY

					super.updateMatrices()
				}
			}
			1 -> { // Icon.
				val slider = owner
				if (slider.scaleY != 0f) {
					val header = slider.parent.musicBar
					// Scale
					scaleX = header.scaleX * 0.45f
					// Place.
					posX = 0.5f + (header.scaleX * 0.2f)
					scaleY = slider.scaleY / 3
					posY = slider.posY

					super.updateMatrices()
				}
			}
			else -> { // Label.
				val slider = owner
				if (slider.scaleY != 0f) {
					val header = slider.parent.musicBar
					// Scale
					scaleX = header.scaleX * 0.3f
					// Unlike the bar and the icon, which take a third, the label takes the
					// slider's full height.
					scaleY = slider.scaleY
					posY = slider.posY
					// Place.
					posX = 0.5f - (header.scaleX * 0.25f)

					super.updateMatrices()
				}
			}
		}
	}
}
