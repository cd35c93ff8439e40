/*
 * Suspending wrapper that reruns isAvailable to load any missing ads.
 */
package app.ads

suspend fun reloadAdsCoroutine(ads: WortiseAds) {
    ads.isAvailable()
}
