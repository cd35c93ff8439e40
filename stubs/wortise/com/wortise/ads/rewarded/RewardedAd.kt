// Local stand-in for the Wortise ad SDK, not the real SDK: only the members this game calls.
package com.wortise.ads.rewarded

import android.content.Context
import com.wortise.ads.AdError
import com.wortise.ads.RevenueData
import com.wortise.ads.rewarded.models.Reward

/** Loads at once without any network. The game never shows it, so the stand-in has no showAd. */
class RewardedAd(val context: Context, val adUnitId: String) {
    var listener: Listener? = null

    var isAvailable: Boolean = false
        private set

    fun loadAd() {
        isAvailable = true
        listener?.onRewardedLoaded(this)
    }

    fun destroy() {
        isAvailable = false
        listener = null
    }

    interface Listener {
        fun onRewardedClicked(ad: RewardedAd)
        fun onRewardedCompleted(ad: RewardedAd, reward: Reward)
        fun onRewardedDismissed(ad: RewardedAd)
        fun onRewardedFailedToLoad(ad: RewardedAd, error: AdError)
        fun onRewardedFailedToShow(ad: RewardedAd, error: AdError)
        fun onRewardedImpression(ad: RewardedAd)
        fun onRewardedLoaded(ad: RewardedAd)
        fun onRewardedRevenuePaid(ad: RewardedAd, data: RevenueData)
        fun onRewardedShown(ad: RewardedAd)
    }
}
