package velravan.alexey.princess2

import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder
import app.game.ButtonType
import app.game.GameMode
import app.game.GameGLSurfaceView
import app.game.Logger
import app.game.SurfaceRenderer
import app.game.waitForWallpaperLoad
import app.scene.SensorController
import app.scene.TouchHandler
import kotlinx.coroutines.runBlocking

class Wallpaper: WallpaperService() {

    lateinit var myApplication: GameApplicationSDK16
    fun initGameApplication(){
        println("OpenGLES2WallpaperService onCreate")
        // super.onCreate is called here so onCreate, which only delegates, reaches it exactly
        // once.
        super.onCreate()
        myApplication = application as GameApplicationSDK16
        val controlModes: HashMap<String, ButtonType> = myApplication.controlModesByName
        // Adds "Gravity" to the shared application map and switches the whole process to gravity
        // control.
        // Under the map's lock: the settings page may be reading it on a loader thread.
        synchronized(controlModes) {
        controlModes["Gravity"] = ButtonType.gravity
        }
        myApplication.controlType = ButtonType.gravity
        // Gravity control turns the camera by the sensors: the wallpaper's sensor session, which
        // the engine registers while visible.
        if (myApplication.wallpaperSession == null) myApplication.wallpaperSession = SensorController(myApplication)
    }
    override fun onCreate() {
        initGameApplication()
    }


    override fun onCreateEngine(): WallpaperService.Engine {
        return WallpaperEngine()
    }

    override fun onDestroy() {
        println("OpenGLES2WallpaperService onDestroy")
        super.onDestroy()
    }

    inner class WallpaperEngine : Engine() {

        val wallpaper: Wallpaper = this@Wallpaper

        val firstStartKey = "wallpaperNotFirstStart"
        lateinit var renderer: SurfaceRenderer
        var glView: GameSurfaceView? = null

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            println("OpenGLES2Engine onCreate")
            glView = GameSurfaceView()
            renderer = SurfaceRenderer(wallpaper.myApplication.getExecutor(), true, 30)
            glView?.setRenderer(renderer)
            // A wallpaper window gets no touches unless it asks for them; onTouchEvent passes them on.
            setTouchEventsEnabled(true)
            // Rendering starts paused; onVisibilityChanged(true) resumes it.
            glView?.onPause()
            super.onCreate(surfaceHolder)
        }

        override fun onTouchEvent(event: MotionEvent?) {
            super.onTouchEvent(event)
            val view = glView
            // Touches are dropped until the GL view exists, and null events are ignored.
            if (view == null || event == null) return
            val handler = runBlocking {
                waitForWallpaperLoad(wallpaper.myApplication)
            } as TouchHandler?
            handler?.onTouch(view, event)
        }

        override fun onVisibilityChanged(visible: Boolean) {
            println("OpenGLES2Engine onVisibilityChanged visible=$visible")
            super.onVisibilityChanged(visible)
            if (visible) {
                wallpaper.myApplication.resumeGame()
                glView?.onResume()

                // Preview engines never write or log the first-start flag.
                if (!isPreview && !java.lang.Boolean.parseBoolean(
                        wallpaper.myApplication.getPreferences().getString(firstStartKey)
                    )
                ) {
                    wallpaper.myApplication.getPreferences().putValue(true, firstStartKey)
                    wallpaper.myApplication.getLogger()
                    Logger.debug("wallpaper", "FirstStart")
                }
            } else {
                glView?.onPause()
                // Only a game in Progress is moved to Pause; other states are left as they are.
                if (wallpaper.myApplication.getGame().state === GameMode.Progress) {
                    wallpaper.myApplication.getGame().state = GameMode.Pause
                }
                // The session may be null, in which case no sensors are unregistered.
                wallpaper.myApplication.wallpaperSession?.unregisterSensors()
            }
        }

        /**
         * The wallpaper's GL view. It draws into the engine's surface: getHolder returns the
         * engine's holder, which the GLSurfaceView base constructor already asks for.
         */
        inner class GameSurfaceView : GameGLSurfaceView(this@Wallpaper) {
            override fun getHolder(): SurfaceHolder = this@WallpaperEngine.surfaceHolder
        }
    }
}
