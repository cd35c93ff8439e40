/*
 * Fades a logo in over framesTotal frames, picks the next page once when the fade ends, and forces
 * the menu holdFrames frames later. updateAll advances frame on every call and enter resets it, so
 * each visit replays the fade and the single choice. refresh steps the current level on and
 * scrolls the menu carousel to it.
 */
package app.game

import app.core.ResourceHelper
import app.scene.MenuScreen
import velravan.alexey.princess2.R
import kotlin.math.min

class AdTransitionScreen(settings: GameSettings) : Scene(settings) {

    private val fadeSprite: EmptyItemView = EmptyItemView(this, settings.renderer).apply {
        val texture = ResourceHelper.obtainTexture(
            settings.renderer.uiFactory,
            R.drawable.logo
        )

        this.addTexture(texture)

        (nodes[0] as TexturedNode).color = floatArrayOf(1f, 1f, 1f, 0f)
        scaleX = 1f
        scaleY = 1f
        posX = 0.5f
        posY = 0.5f
    }

    private var frame = 0
    var framesTotal = 60
    var holdFrames = 180

    override fun updateAll() {
        if (frame++ <= framesTotal) {
            // frame already holds the incremented count: with framesTotal 60, frame 1 gives 1 -
            // min(0.98, 0.983) = 0.02 and frame 30 gives 0.5, so the min keeps alpha at 0.02 or
            // more.
            var alpha = (1f - min(0.98f, 1f - (frame * 1f) / framesTotal))
            (fadeSprite.nodes[0] as TexturedNode).color[3] = alpha
            if (frame == framesTotal) {
                val adManager = host.app.getAdManager()
                // An ad is shown only when a manager exists, at least minShowInterval has passed
                // since lastShowTime, and an ad is loaded; otherwise the choice falls to the menu
                // or the feedback prompt.
                if (adManager != null &&
                    (if (System.currentTimeMillis() - adManager.lastShowTime < adManager.config.minShowInterval) false
                    else adManager.isAdLoaded())
                ) {
                    Logger.print("TMP", "canShowInterstitialAd")
                    host.app.getAdManager()?.showAdIfReady()
                } else {
                    val askFeedback = host.app.preferences.getString("feedback")
                    if (askFeedback?.toBoolean() == true || host.app.config.levelIndex < 5) {
                        host.lastPage = host.menu
                    } else {
                        host.app.preferences.putValue(true, "feedback")
                        // Stamping lastShowTime here holds off the next ad for minShowInterval
                        // after the feedback prompt.
                        host.app.getAdManager()?.lastShowTime = System.currentTimeMillis()
                        val gameState = host.app.executor.gameState
                        gameState.lastPage = gameState.askFeedback
                    }
                }
            }
        }

        if (frame >= framesTotal + holdFrames) {
            host.lastPage = host.menu
        }
        super.updateAll()
    }

    override fun refresh() {

        host.apply {
            // Equal to min(levelIndex, currentLevel + 1): currentLevel 3 with levelIndex 5 becomes
            // 4, but currentLevel 5 stays 5.
            app.config.currentLevel = (min(app.config.levelIndex, min(app.config.levelIndex, app.config.currentLevel + 1)))
            val menuScreen = (host.menu as MenuScreen)
            val carousel: Carousel? =
                menuScreen.carousel?.carousel
            if (carousel != null) {
                carousel.setScrollOffset(app.config.currentLevel.toFloat())
            }
        }

    }

    override fun enter() {
        super.enter()
        frame = 0
    }

    override fun logNextFragment() {
        Logger.print("TMP", "nextFragment= ShowAds")
    }
}

/** The menu carousel under the name the ad page uses. */
typealias Carousel = TileCarousel
