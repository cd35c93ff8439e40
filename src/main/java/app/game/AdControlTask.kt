package app.game

import app.ads.WortiseAds
import app.scene.mode
import app.scene.points
import kotlinx.coroutines.launch

// One class for three callbacks, chosen by opCode
class AdControlTask(
    val gameScene: GameSettings,
    val opCode: Int,
) : Function0<Any> {

    override fun invoke(): Any {
        return when (opCode) {
            0 -> {
                val gameSettings = gameScene
                // The results page's Menu button leads on through the ad transition page (its
                // fade and hold shortened to 10 and 50 frames), which ends at the menu.
                gameSettings.adTransition.framesTotal = 10
                gameSettings.adTransition.holdFrames = 50
                gameSettings.activeMenu = gameSettings.adTransition
                Unit
            }
            1 -> {
                // Shows the first loaded fullscreen ad; without one, resets the ad manager and pauses
                val gameSettings = gameScene
                val adManager = gameSettings.app.adManager()
                val retryTask = AdControlTask(gameSettings, 2)

                val adList = adManager.networks // ArrayList of ad keys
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
                                val activity = ad.adManager.app.activity
                                if (activity != null) {
                                    ad.interstitialAd?.showAd(activity)
                                    // Cleared after showing so the same ad is never shown twice;
                                    // reload runs on the shared scope.
                                    ad.interstitialAd = null
                                    AppDispatchers.scope.launch { ad.reload() }
                                    application.logger().log("AD_Control", "WORTIS")
                                    return Unit
                                }
                            }
                        }
                    }
                } catch (ex: Exception) {
                    application.logger().logError(ex)
                } catch (err: Error) {
                    application.logger().logError(err)
                }

                // Reached when no ad was shown or showing threw: resets lastShowTime, preloads,
                // then pauses through opCode 2.
                adManager.lastShowTime = 0L
                adManager.preload()
                retryTask.invoke()
                Unit
            }
            else -> {
                // Pauses the level and puts the girl back on her current path point
                val gameSettings = gameScene
                val screen = gameSettings.app.level()
                screen.mode = GameMode.Pause

                val vertices = screen.points
                val initVector = vertices[screen.player!!.pathIndex().toInt()]!!
                screen.player!!.position.values[1] = initVector.y
                // Only x goes through moveToX; y and z are written directly.
                screen.player!!.moveToX(initVector.x)
                screen.player!!.position.values[2] = initVector.z

                screen.app.renderer().getGameState().activeMenu = screen.app.renderer().getGameState().pause

                screen.player!!.animationSpeed = 1.0f

                // A null next point leaves facingRight unchanged.
                val nextVertex = vertices[screen.player!!.pathIndex().toInt() + 1]
                if (nextVertex != null) {
                    screen.player!!.facingRight = nextVertex.x > initVector.x
                }

                Unit
            }
        }
    }
}

/** The results page buttons call it Action(host, opCode). */
typealias Action = AdControlTask
