/*
 * Waits two seconds, then enables ads and starts loading them.
 */
package app.ads

import kotlinx.coroutines.delay

suspend fun enableAdsAfterDelay(ads: WortiseAds) {
    delay(2000)
    ads.adsEnabled = true
    ads.isAvailable()
}
