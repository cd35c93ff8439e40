package app.game

import kotlinx.coroutines.Job

// Callers' other names for a placement.
typealias AdProvider = AdsPlacement

/**
 * Handles a single ad placement.
 */
abstract class AdsPlacement(
	/**
	 * Decides which ad placement to show.
	 */
	adsControl: AdManager,
) {
	// The load job AdManager.loadAds starts once for this placement.
	var loadJob: Job? = null

	val control: AdManager = adsControl
	val adManager: AdManager get() = control

	/**
	 * Ad unit ids of this placement.
	 */
	val slots = ArrayList<Any>()
	val adUnitIds: ArrayList<Any> get() = slots

	/**
	 * Every placement registers under the same key 13, and this is passed out before subclass
	 * properties are initialized.
	 */
	init {
		// Register the placement with the ad control under key 13.
		adsControl.ads.put(13, this)
	}

	abstract fun isAvailable(): Boolean?

	fun tryLoad(): Boolean? = isAvailable()

	abstract fun canShow(): Boolean

	abstract fun destroy()
}
