/*
 * Decides on each update which page the host shows while a level runs, based on this scene's
 * LevelState. If the app's game is not this state, the menu is chosen. A paused state picks the
 * pause page. A win or game over waits for resultsDelay, then shows either the adTransition page
 * or a results dialog filled with the score and the unlocked paints. saveState routes back to
 * pause and logNextFragment logs the level seed. Private extensions at the end map the names used
 * here onto members of the results page, buttons, ad manager and logger.
 */
package app.scene

import app.ads.WortiseAds
import app.game.AdManager
import app.game.Button3DParams
import app.game.GameMode
import app.game.GameScene
import app.game.ResultsScreen
import app.game.GlTexture
import app.game.Logger
import app.game.NumberLabel
import app.game.Scene
import app.game.Sprite
import app.game.TexturedNode
import app.game.ToggleButton
import app.game.logger
import app.game.textTexture

import velravan.alexey.princess2.R

import java.util.ArrayList

class LevelScene(host: GameScene) : Scene(host) {

    /**
     * lateinit, so updateAll throws if it runs before this is assigned.
     */
    lateinit var initialItems: ArrayList<Any>
    var state: LevelState? = null

    override fun updateAll() {
        // no stored item has the type this loop expects, so any element fails the cast
        for (item in initialItems) {
            throw ClassCastException()
        }
        // Every registered label is told to refresh before the page choice is made, and a null
        // list skips this.
        callbacks?.forEach { it.onChange() }

        // The menu choice is made first, so the pause or results branches below can still
        // overwrite lastPage for a non-null state.
        if (host.app.game != state) {
            host.lastPage = host.menu
        }
        // The property is copied into a local so the null check smart-casts.
        val gameState = state
        if (gameState != null) {
            when (gameState.state) {
                GameMode.Pause -> host.lastPage = host.pause
                GameMode.Win, GameMode.GameOver -> {
                    // The result screen appears only once stateTime passes resultsDelay, so a
                    // finished level stays on screen for a while first.
                    if (gameState.stateTime > gameState.resultsDelay) {
                        val results = gameState.results
                        // A finished level with no results shows the adTransition page instead
                        // of results.
                        if (results == null) {
                            host.lastPage = host.adTransition
                        }
                        else {
                            (host.currentPanel ?: ResultsScreen(host.renderer.getGameState())
                                .also { host.currentPanel = it }).apply {
                                ready = results.isSuccess
                                scale = results.levelScore
                                range = results.maxScore
                                slots = results.unlockedPaints
                                progress = 0f

                                // z maps to sizeX through the extension below, so these lines zero
                                // sizeX on the label's normal and highlight frames.
                                labelText.frameNormal!!.z = 0f
                                labelText.frameHighlight!!.z = 0f
                                labelText.ns.first().texture = host.renderer.uiFactory.textTexture(
                                    if (ready) host.app.getString(R.string.complete0) else host.app.getString(
                                        R.string.failed0))
                                // Success sets indices 1 and 2 of the node color to 1 and failure
                                // sets them to 0, leaving the other components as they were.
                                labelText.ns.first().color[1] = if (ready) 1f else 0f
                                labelText.ns.first().color[2] = if (ready) 1f else 0f
                                // Each widget's matrices are rebuilt after its frames change, so
                                // the new sizes take effect.
                                labelText.updateMatrices()

                                rightLabel.frameNormal!!.z = 0f
                                rightLabel.frameHighlight!!.z = 0f
                                rightLabel.updateMatrices()
                                counterPanel.frameNormal!!.sizeY = 0f
                                counterPanel.frameHighlight!!.sizeY = 0f
                                counterPanel.updateMatrices()

                                cells.forEach { it.frameNormal!!.sizeY = 0f; it.frameHighlight!!.sizeY = 0f; it.updateMatrices() }
                                leftButton.frameNormal!!.sizeY = 0f
                                leftButton.frameHighlight!!.sizeY = 0f
                                leftButton.updateMatrices()
                                rightButton.frameNormal!!.sizeY = 0f
                                rightButton.frameHighlight!!.sizeY = 0f
                                rightButton.updateMatrices()
                                // The previous slot buttons are taken out of widgets before items
                                // is replaced, so refilling every frame does not pile them up.
                                widgets.removeAll((items as List<Sprite>).toSet())
                                // One ToggleButton is made per unlocked paint, and each slot must
                                // be a GlTexture or the cast throws. Its frames copy the
                                // template's first three values, with 0 as the fourth argument.
                                items = (slots as List<*>).map { slot ->
                                    ToggleButton(this@apply, host.renderer).apply {
                                        onInit()
                                        addFlippedTexture(slot as GlTexture, true)
                                        // The scale cap applies to the node that addFlippedTexture
                                        // just added, which is the last one.
                                        ns.last().maxScale = 0.7f
                                        frameNormal = Button3DParams(slotTemplate.frameNormal!!.x, slotTemplate.frameNormal!!.y, slotTemplate.frameNormal!!.z, 0f)
                                        frameHighlight = Button3DParams(slotTemplate.frameHighlight!!.x, slotTemplate.frameHighlight!!.y, slotTemplate.frameHighlight!!.z, 0f)
                                    }
                                }
                                // a failed level offers the extra slot when a rewarded ad or the fallback is ready
                                altSlotActive = if (ready.not()) {
                                    host.app.getAdManager().run {
                                        var found = false
                                        try {
                                            // Placements are walked in priority order, skipping
                                            // null ones, until one has an available rewarded ad. A
                                            // thrown Exception or Error is logged and leaves found
                                            // as it stood.
                                            for (index in 0 until order.size) {
                                                val placement = placements[order[index]]
                                                if (placement != null && (placement as WortiseAds).rewardedAd?.isAvailable == true) {
                                                    found = true
                                                    break
                                                }
                                            }
                                        } catch (e: Exception) {
                                            app.logger.error(e)
                                        } catch (e: Error) {
                                            app.logger.error(e)
                                        }
                                        // For example, with no rewarded ad found but
                                        // hasAvailableAd true, altSlotActive becomes true.
                                        found || host.app.getAdManager().isFallbackAvailable()
                                    }
                                }
                                else false
                            }
                            // host.currentPanel was assigned above, so this reuses the dialog just
                            // filled in.
                            host.lastPage = host.currentPanel ?: ResultsScreen(host.renderer.getGameState())
                                .also { host.currentPanel = it }
                        }
                    }
                }
                else -> {
                }
            }
        }
        super.updateAll()
    }

    /**
     * Labels whose onChange is called at the start of every updateAll; null means none.
     */
    var callbacks:  ArrayList<NumberLabel>? = null



    override fun saveState() {
        // Back always routes to the pause page.
        host.lastPage = host.pause
    }

    /**
     * Logs "Play level" followed by the state's seed at info level.
     */
    override fun logNextFragment() {
        host.renderer.app.apply {
            logger e "Play level" + game.level
        }
    }


}

// Other names this page uses for members of the results page, its buttons and the ad manager.
private val ResultsScreen.labelText: ToggleButton get() = leftLabel
private val ResultsScreen.slotTemplate: ToggleButton get() = frameRoot
private val Sprite.ns: List<TexturedNode> get() = nodes
/**
 * Reads and writes sizeX, so setting z on a frame changes its width field.
 */
private var Button3DParams.z: Float get() = sizeX; set(value) { sizeX = value }
private val AdManager.order: ArrayList<Int> get() = priorities
private val AdManager.placements get() = ads
private fun AdManager.isFallbackAvailable(): Boolean = hasAvailableAd()
private val velravan.alexey.princess2.GameApplicationSDK16.game: LevelState get() = getGame()
private val LevelState.level: Int get() = seed
/**
 * The receiver is ignored and the message goes to Logger.info.
 */
private infix fun Logger.e(message: String) = Logger.info(message)
