package app.scene

import app.game.AppLog
import app.game.CarouselHost
import app.game.DragListener
import app.game.GameMode
import app.game.GameScene
import app.game.InputField
import app.game.Keyboard
import app.game.LevelInfo
import app.game.PageScroller
import app.game.Panel
import app.game.Scene
import app.game.TimedRates
import app.util.CollectionUtils
import java.util.ArrayList

class GameScreen(gameScene: GameScene) : Scene(gameScene) {
    var carousel: CarouselHost? = null
    var overlay: TimedRates? = null
    var levels: ArrayList<*>? = null
    var panel: Panel? = null

    override fun onTap(f: Float, f1: Float) {
        super.onTap(f, f1)
        val overlay = this.overlay
        if (overlay != null) {
            val keyboard: Keyboard = overlay.keyboard
            if (keyboard.contains(f, f1)) {
                keyboard.onClick()
            }
            val dragListener: DragListener = overlay.dragListener
            if (dragListener.enabled) {
                // Every button containing the point gets onClick, so overlapping buttons all fire.
                // Rows are checked only while the drag listener is enabled.
                for (row in dragListener.rows) {
                    for (button in row) {
                        if (button.contains(f, f1)) {
                            button.onClick()
                        }
                    }
                }
            }
        }
    }

    override fun show() {
        val overlay = this.overlay
        if (overlay != null && overlay.active) {
            // The input field is deactivated and closed before super.show(), so it cannot stay
            // open across a show.
            overlay.active = false
            val inputField: InputField? = overlay.inputField
            if (inputField != null) {
                inputField.close()
            }
        }
        super.show()
        // The overlay is created lazily, and only once: levels must be set and no overlay may
        // exist yet.
        if (levels != null && this.overlay == null) {
            this.overlay = TimedRates(this)
        }
    }

    override fun pause() {
        val overlay = this.overlay
        if (overlay != null) {
            val dragListener: DragListener? = overlay.dragListener
            if (dragListener != null) {
                dragListener.enabled = false
            }
        }
        if (overlay != null) {
            val keyboard: Keyboard? = overlay.keyboard
            if (keyboard != null) {
                keyboard.locked = true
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
        // Reactivated after super.resume(), mirroring the disable in pause().
        this.overlay?.dragListener?.activate()
    }

    override fun back() {
        val scene: GameScene = scene
        // Only records the exit as a pending action; leaving happens wherever pendingAction is
        // consumed.
        scene.pendingAction = scene.exitApp
    }

    override fun next() {
        val scene = scene
        scene.controller.services.logger()
        AppLog.debug(
            "TMP",
            "nextFragment= Menu"
        )
        scene.controller.scene().controller.services.logger()
        AppLog.screen("Menu")
    }

    override fun refresh() {
        val arrayList = levels
        val scene: GameScene = scene
        var levelInfo: LevelInfo? = null
        if (arrayList != null) {
            levelInfo = CollectionUtils.lastOrNull(arrayList) as LevelInfo?
        }
        // A PageScroller is built when levels is unset, has no last entry, or its last level
        // number differs from the current level.
        if (arrayList == null || levelInfo == null || levelInfo.number != scene.controller.services.progress().currentLevel()) {
            val app = scene.controller.services.launcher().app
            PageScroller(app.storage(), 1)
        }
        val carouselHost = carousel
        if (carouselHost != null) {
            val menuButton2 = carouselHost.button
            if (menuButton2 != null) {
                menuButton2.position = scene.controller.services.settings().menuPosition
            }
        }
        // The current setting is reapplied unless the game is in New mode.
        if (scene.controller.services.state().mode != GameMode.New) {
            val app = scene.app
            app.applySetting(app.settings().current)
        }
    }
}
