/*
 * Activity that hosts the game's GL surface and passes lifecycle events on to the application
 * object. onCreate registers the activity with the application and attaches a SurfaceRenderer
 * driven by the executor. It also attaches the touch listener obtained once the wallpaper load
 * completes, and hooks the back callback on newer systems. onResume and onPause pair the GL view's
 * own resume and pause with resuming the game, pausing a running game and releasing sensors.
 * onDestroy clears the application's activity reference only while it still points here, so a
 * newer instance keeps its place.
 */
package velravan.alexey.princess2

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.window.OnBackInvokedDispatcher
import app.game.BackPressHandler
import app.game.GameMode
import app.game.GameGLSurfaceView
import app.game.SoundHandle
import app.game.SurfaceRenderer
import app.game.waitForWallpaperLoad
import app.scene.TouchHandler
import kotlinx.coroutines.runBlocking

/**
 * Launcher activity: shows the game's GL view and passes touches, back and lifecycle to the game.
 */
class GameActivity : Activity() {

    val myApplication: GameApplicationSDK16
        get() = application as GameApplicationSDK16
    var glView: GameGLSurfaceView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myApplication.activity = this
        val view = GameGLSurfaceView(this)
        // false: not the wallpaper, so the UI pages are drawn.
        view.setRenderer(SurfaceRenderer(myApplication.getExecutor(), false, 60))
        // runBlocking holds the main thread until waitForWallpaperLoad returns. Its result must be
        // a TouchHandler or the cast throws.
        view.setOnTouchListener(runBlocking { waitForWallpaperLoad(myApplication) } as TouchHandler)
        setContentView(view)
        glView = view
        // OnBackInvokedDispatcher exists only from API 33, so the registration is guarded.
        if (Build.VERSION.SDK_INT >= 33) {
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT, BackPressHandler(this)
            )
        }
    }

    override fun onResume() {
        super.onResume()
        glView?.onResume()
        myApplication.resumeGame()
    }

    override fun onPause() {
        super.onPause()
        glView?.onPause()
        // Only a game in Progress is moved to Pause, as the wallpaper does when hidden.
        if (myApplication.getGame().state === GameMode.Progress) {
            myApplication.getGame().state = GameMode.Pause
        }
        // Runs on every pause, whatever the game state.
        myApplication.wallpaperSession?.unregisterSensors()
    }

    /**
     * The back key where the system does not call BackPressHandler (the manifest does not opt in to
     * OnBackInvokedCallback, or the SDK is older than 33): the same hook, the current page's back.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        BackPressHandler(this).onBackInvoked()
    }

    override fun onDestroy() {
        if (myApplication.activity === this) myApplication.activity = null
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 221 is the wallpaper chooser; when it did not succeed the next method is tried.
        if (requestCode == 221 && resultCode != RESULT_OK) {
            myApplication.tryNextWallpaperMethod()
        }
    }

    companion object {
        /**
         * Sounds filled by GameApplicationSDK16.loadActivityResources; null until loaded.
         */
        @JvmField
        var boomSound: SoundHandle? = null
        @JvmField
        var magicSound: SoundHandle? = null
        @JvmField
        var stormSound: SoundHandle? = null
    }
}
