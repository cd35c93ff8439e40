package app.ads

import com.wortise.ads.AdError
import com.wortise.ads.RevenueData
import com.wortise.ads.rewarded.RewardedAd
import com.wortise.ads.rewarded.models.Reward

/**
 * Only the load callbacks log, and a failed load clears rewardedAd; the rest do nothing.
 */
class RewardedListener(private val ads: WortiseAds) : RewardedAd.Listener {
    override fun onRewardedClicked(ad: RewardedAd) {}
    override fun onRewardedCompleted(
        ad: RewardedAd,
        reward: Reward,
    ) {
    }

    override fun onRewardedDismissed(ad: RewardedAd) {}
    /**
     * rewardedAd is cleared after a failed load, so the next isAvailable call creates another.
     */
    override fun onRewardedFailedToLoad(
        ad: RewardedAd,
        error: AdError,
    ) {
        println("${ads.logTag} error $error")
        ads.rewardedAd = null
    }
    override fun onRewardedFailedToShow(
        ad: RewardedAd,
        error: AdError,
    ) {
    }
    override fun onRewardedImpression(ad: RewardedAd) {}
    override fun onRewardedLoaded(ad: RewardedAd) {
        println(ads.logTag + " loaded")
    }

    override fun onRewardedRevenuePaid(
        ad: RewardedAd,
        data: RevenueData,
    ) {
    }

    override fun onRewardedShown(ad: RewardedAd) {}
}
