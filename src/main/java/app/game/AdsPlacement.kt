package app.game

import t2.a0

/**
 * Handles a single ad placement.
 */
abstract class AdsPlacement(
	/**
	 * Decides which ad placement to show.
	 */
	adsControl: AdManager,
) {
	var listener: a0? = null

	val control: AdManager = adsControl

	/**
	 * Objects of this placement.
	 */
	val slots = ArrayList<Any>()

	/**
	 * Every placement registers under the same key 13, and this is passed out before subclass
	 * properties are initialized.
	 */
	init {
		// Register the placement with the ad control under key 13.
		adsControl.ads.put(13, this)
	}

	abstract fun isAvailable(): Boolean?

	abstract fun canShow(): Boolean
}
