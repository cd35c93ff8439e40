package app.game

import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder
import app.scene.TouchHandler
import velravan.alexey.princess2.Wallpaper

class WallpaperEngine(val wallpaper: Wallpaper) : WallpaperService.Engine() {

    val firstStartKey = "wallpaperNotFirstStart"
    lateinit var renderer: SurfaceRenderer
    var glView: GameSurfaceView? = null

    override fun onCreate(surfaceHolder: SurfaceHolder) {
        println("OpenGLES2Engine onCreate")
        glView = GameSurfaceView(this, wallpaper)
        renderer = SurfaceRenderer(wallpaper.gameApplication.getExecutor(), true, 30)
        glView?.setRenderer(renderer)
        // Rendering starts paused; onVisibilityChanged(true) resumes it.
        glView?.onPause()
        super.onCreate(surfaceHolder)
    }

    override fun onTouchEvent(event: MotionEvent?) {
        super.onTouchEvent(event)
        val view = glView
        // Touches are dropped until the GL view exists, and null events are ignored.
        if (view == null || event == null) return
        val sdk = wallpaper.gameApplication
        val handler = t2.z_2.r(
            TouchHandlerTask(sdk, null)
        ) as TouchHandler?
        handler?.onTouch(view, event)
    }

    override fun onVisibilityChanged(visible: Boolean) {
        println("OpenGLES2Engine onVisibilityChanged visible=$visible")
        super.onVisibilityChanged(visible)
        val app = wallpaper
        if (visible) {
            app.gameApplication.resumeGame()
            glView?.onResume()

            // Preview engines never write or log the first-start flag.
            if (!isPreview && java.lang.Boolean.parseBoolean(
                    app.gameApplication.getPreferences().getString(firstStartKey)
                )
            ) {
                app.gameApplication.getPreferences().putValue(true, firstStartKey)
                app.gameApplication.getLogger()
                Logger.debug("wallpaper", "FirstStart")
            }
        } else {
            glView?.onPause()
            // Only a game in Progress is moved to Pause; other states are left as they are.
            if (app.gameApplication.getGame().state === GameState.Progress) {
                app.gameApplication.getGame().state = GameState.Pause
            }
            // The session may be null, in which case no sensors are unregistered.
            app.gameApplication.wallpaperSession?.unregisterSensors()
        }
    }
}
