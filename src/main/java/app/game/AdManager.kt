/*
 * Holds interstitial providers keyed by priority number and decides which one to load and when to
 * show one. SettingsLoader refills priorities, and that list's order drives loadAds: each provider
 * gets one shared loadJob, and the pass stops at the first ready interstitial. showAdIfReady
 * checks the interval and availability, then posts a UiTask to the activity's UI thread.
 */
package app.game

import app.ads.WortiseAds
import app.task.AdConfig
import app.task.UiTask
import velravan.alexey.princess2.GameApplicationSDK16
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AdManager(

    @JvmField val app: GameApplicationSDK16

) {

    @JvmField
    val priorities: ArrayList<Int> =
        ArrayList()

    @JvmField
    val ads =
        HashMap<Int, AdProvider>()

    @JvmField
    var adConfig: AdConfig =
        AdConfig(
            this
        )

    @JvmField
    var lastShowTime: Long = 0



    init {

        AppScope.scope.launch(AppScope.dispatcher) {

            loadAds()

        }

        // Starts the ad SDK, the default priorities and hosts, and the ad_settings.txt download.
        AppDispatchers.ioScope.launch(block = AdSettingsInitializer(this, null) as suspend CoroutineScope.() -> Unit)
    }



    /**
     * Returns true if any listed priority maps to a provider whose interstitial reports
     * isAvailable; numbers that are absent from ads are skipped.
     */
    fun hasAvailableAd(): Boolean {

        var available = false

        for (priority in priorities) {

            val ad = ads[priority]

            if (

                ad != null &&

                (ad as WortiseAds)

                    .interstitialAd
                    ?.isAvailable == true

            ) available = true
        }

        return available
    }



    /**
     * Failures are caught per provider, so the remaining providers are still destroyed.
     */
    fun destroyAds() {

        for (entry in ads.entries) {

            try {

                entry.value.destroy()

            } catch (t: Throwable) {

                t.printStackTrace()
            }
        }
    }



    /**
     * Returns the priorities list itself, not a copy.
     */
    val networks: ArrayList<Int> get() = priorities

    // Starts a load pass without waiting for it.
    fun preload() {
        AppDispatchers.ioScope.launch { loadAds() }
    }

    fun showAdIfReady() {

        // Nothing is shown within app.minAdIntervalMs of lastShowTime. This method never updates
        // lastShowTime.
        if (

            System.currentTimeMillis() -
            lastShowTime <
            app.minAdIntervalMs

        ) return

        if (!hasAvailableAd()) return


        // Posts only when the activity is non-null; otherwise nothing happens.
        app.activity?.runOnUiThread(

            UiTask(
                1,
                this
            )
        )
    }



    // Tries the ads in priority order until one of them is ready
    suspend fun loadAds() {

        Logger.print(

            "ADS",
            "startLoad ads"
        )

        try {

            for (priority in priorities) {

                val ad = ads[priority]


                Logger.print(

                    "ADS",

                    "adPriority = $priority" +
                            "  ads=${

                                if (ad != null)

                                    "WORTIS"

                                else null

                            }"
                )


                // A reload starts only once per provider because the job stays on the provider;
                // later passes join the finished job at once and depend on tryLoad.
                if (

                    ad?.loadJob == null &&

                    ad != null

                ) {

                    ad.loadJob =

                        AppScope.scope.launch {

                            (ad as WortiseAds)

                                .reload()
                        }
                }


                ad?.loadJob?.join()



                if (

                    ad != null &&

                    (ad as WortiseAds)

                        .interstitialAd
                        ?.isAvailable == true

                ) return



                // If neither the reload nor tryLoad yields an ad, the loop moves on to the next
                // priority.
                if (

                    ad?.tryLoad() == true

                ) return
            }

        } catch (t: Throwable) {

            // Any exception ends the whole pass, and later priorities are left untried.
            t.printStackTrace()

        }
    }

}
