/*
 * Menu scene that holds the level list, a carousel, a panel and a TimedRates overlay with its
 * input field and on-screen keyboard. The lifecycle overrides keep the overlay consistent: enter
 * closes an open input before the base enter and creates the overlay once levels exist, exit hides
 * the keyboard and closes the input, and resume closes the input and lays out the keyboard rows
 * again. Clicks go to the base scene first and then to the overlay. refresh checks whether the
 * level list is current, scrolls the carousel to the current level and reapplies the volume.
 */
package app.scene

import app.game.AppLog
import app.game.CarouselHost
import app.game.GameMode
import app.game.GameScene
import app.game.InputField
import app.game.Keyboard
import app.game.LevelInfo
import app.game.RateLoader
import app.game.Panel
import app.game.Scene
import app.game.TimedRates
import java.util.ArrayList

class MenuScreen(gameScene: GameScene) : Scene(gameScene) {
    var carousel: CarouselHost? = null
    var overlay: TimedRates? = null
    /**
     * Held untyped. pendingItems casts it to ArrayList<LevelInfo> without a check, so a list of
     * another element type fails only when an element is read as LevelInfo.
     */
    var levels: ArrayList<*>? = null
    var panel: Panel? = null

    // Other names the callers use for the members above.
    @Suppress("UNCHECKED_CAST")
    var pendingItems: ArrayList<LevelInfo>? get() = levels as ArrayList<LevelInfo>?; set(value) { levels = value }
    var backgroundLayer: Panel? get() = panel; set(value) { panel = value }

    override fun dispatchClick(x: Float, y: Float) {
        // The base scene handles the click first; the overlay then gets the same point even if the
        // base scene already acted on it.
        super.dispatchClick(x, y)
        val overlay = this.overlay
        if (overlay != null) {
            // The field is tested separately from the keyboard, so one click can reach both.
            val inputField: InputField = overlay.inputField
            if (inputField.contains(x, y)) {
                inputField.onClick()
            }
            val keyboard: Keyboard = overlay.keyboard
            if (keyboard.shifted) {
                // Every button containing the point gets onClick, so overlapping buttons all fire.
                // Rows are checked only while the keyboard is shown.
                for (row in keyboard.rows) {
                    for (button in row) {
                        if (button.contains(x, y)) {
                            button.onClick()
                        }
                    }
                }
            }
        }
    }

    override fun enter() {
        val overlay = this.overlay
        // A missing or inactive overlay skips this block entirely.
        if (overlay != null && overlay.active) {
            // The input field is deactivated and closed before super.enter(), so it cannot stay
            // open across an enter.
            overlay.active = false
            val inputField: InputField? = overlay.inputField
            if (inputField != null) {
                inputField.close()
            }
        }
        super.enter()
        // The overlay is created lazily, and only once: levels must be set and no overlay may
        // exist yet.
        if (levels != null && this.overlay == null) {
            // If levels is set only after the first enter, the next enter creates the overlay.
            this.overlay = TimedRates(this)
        }
    }

    override fun exit() {
        val overlay = this.overlay
        if (overlay != null) {
            val keyboard: Keyboard? = overlay.keyboard
            if (keyboard != null) {
                // Clearing shifted makes dispatchClick ignore the keyboard rows until shifted is
                // set again.
                keyboard.shifted = false
            }
        }
        if (overlay != null) {
            val inputField: InputField? = overlay.inputField
            if (inputField != null) {
                inputField.close()
            }
        }
    }

    override fun resume() {
        val overlay = this.overlay
        if (overlay != null) {
            val inputField: InputField? = overlay.inputField
            if (inputField != null) {
                inputField.close()
            }
        }
        super.resume()
        // Laid out again after super.resume(), mirroring the hide in exit().
        this.overlay?.keyboard?.layoutRows()
    }

    override fun saveState() {
        val scene: GameScene = scene
        // Only records the exit as a pending action; leaving happens wherever pendingAction is
        // consumed.
        scene.pendingAction = scene.exitApp
    }

    override fun logNextFragment() {
        val scene = scene
        scene.app.getLogger()
        AppLog.debug(
            "TMP",
            "nextFragment= Menu"
        )
        scene.renderer.app.getLogger()
        AppLog.screen("Menu")
    }

    override fun refresh() {
        val arrayList = levels
        val scene: GameScene = scene
        var levelInfo: LevelInfo? = null
        if (arrayList != null) {
            // lastOrNull gives null for an empty list, which the check below treats the same as an
            // unset list.
            levelInfo = arrayList.lastOrNull() as LevelInfo?
        }
        // A rates request is started when levels is unset, has no last entry, or its last entry
        // differs from the player's total score.
        if (arrayList == null || levelInfo == null || levelInfo.levelNumber != scene.app.getLevelProgress().totalLevels) {
            val app = scene.renderer.app
            // The instance is not stored, so refresh keeps no handle to it.
            RateLoader(app.getDataSource(), 1)
        }
        val carouselHost = carousel
        if (carouselHost != null) {
            val tileCarousel = carouselHost.carousel
            // The level number becomes the scroll offset directly; for example, level 3 gives 3.0.
            tileCarousel.setScrollOffset(scene.app.getConfig().currentLevel.toFloat())
        }
        // The current setting is reapplied unless the game is in New mode.
        if (scene.app.getGame().state != GameMode.New) {
            val app = scene.app
            // Writes back the value just read, so the level stays the same; only the effects of
            // setVolume itself are repeated.
            app.getSettings().setVolume(app.getSettings().getVolume())
        }
    }
}
