package app.game

import app.ads.WortiseAds
import app.ads.reloadAdsCoroutine
import kotlinx.coroutines.launch

// One class for three callbacks, chosen by opCode
class AdControlTask(
    val interface3D: GameScene,
    val opCode: Int,
) : Function0<Any> {

    override fun invoke(): Any {
        return when (opCode) {
            0 -> {
                val gameSettings = interface3D
                // Requires menu to be non-null.
                gameSettings.menu!!.width = 10
                gameSettings.menu!!.height = 50
                gameSettings.lastPage = gameSettings.menu
                Unit
            }
            1 -> {
                // Shows the first loaded fullscreen ad; without one, resets the ad manager and pauses
                val gameSettings = interface3D
                val adManager = gameSettings.app.getAudioSettings()
                val retryTask = AdControlTask(gameSettings, 2)

                val adList = adManager.priorities // ArrayList of ad keys
                val application = adManager.app

                try {
                    val size = adList.size
                    for (index in 0 until size) {
                        val key = adList[index]
                        val adEntry = adManager.ads[key]

                        if (adEntry == null) {
                            continue
                        }

                        // Every non-null entry is cast to WortiseAds; any other type throws, is
                        // logged below, and the level then pauses.
                        val fullscreenAd = (adEntry as WortiseAds).interstitialAd
                        if (fullscreenAd != null && fullscreenAd.isAvailable) {
                            val ad = adEntry
                            println("ad isLoaded =WORTIS")

                            val loadedAd = ad.interstitialAd
                            if (loadedAd != null && loadedAd.isAvailable) {
                                val activity = ad.control.app.activity
                                if (activity != null) {
                                    ad.interstitialAd?.showAd(activity)
                                    // Cleared after showing so the same ad is never shown twice;
                                    // reload runs on the shared scope.
                                    ad.interstitialAd = null
                                    AppDispatchers.ioScope.launch { reloadAdsCoroutine(ad) }
                                }
                            }

                            application.getLogger().print("AD_Control", "WORTIS")
                            return Unit
                        }
                    }
                } catch (ex: Exception) {
                    Logger.logThrowable(application.getLogger(), ex)
                } catch (err: Error) {
                    Logger.logThrowable(application.getLogger(), err)
                }

                // Reached when no ad was shown or showing threw: resets lastShowTime, preloads,
                // then pauses through opCode 2.
                adManager.lastShowTime = 0L
                AppDispatchers.ioScope.launch { adManager.loadAds() }
                retryTask.invoke()
                Unit
            }
            else -> {
                // Pauses the level and puts the girl back on her current path point
                val gameSettings = interface3D
                val screen = gameSettings.app.getGame()
                screen.state = GameMode.Pause

                val vertices = screen.segments
                val initVector = vertices[screen.motion.y.toInt()]!!
                screen.motion.position.values[1] = initVector.y
                // Only x goes through setX; y and z are written directly.
                screen.motion.setX(initVector.x)
                screen.motion.position.values[2] = initVector.z

                screen.app.getExecutor().getGameState().lastPage = screen.app.getExecutor().getGameState().viewController

                screen.motion.speedFactor = 1.0f

                // A null next point leaves isAbove unchanged.
                val nextVertex = vertices[screen.motion.y.toInt() + 1]
                if (nextVertex != null) {
                    screen.motion.isAbove = nextVertex.x > initVector.x
                }

                Unit
            }
        }
    }
}

/** The results page buttons call it Action(host, opCode). */
typealias Action = AdControlTask
