package app.ads

import com.wortise.ads.AdError
import com.wortise.ads.RevenueData
import com.wortise.ads.rewarded.RewardedAd
import com.wortise.ads.rewarded.models.Reward

/**
 * Only the load callbacks log; the rest do nothing, and rewardedAd is never cleared here.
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
     * rewardedAd stays set after a failed load, so isAvailable skips it.
     */
    override fun onRewardedFailedToLoad(
        ad: RewardedAd,
        error: AdError,
    ) {
        println("${ads.logTag} error $error")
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
