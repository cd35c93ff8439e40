package velravan.alexey.princess2

import android.service.wallpaper.WallpaperService
import app.game.ButtonType
import app.game.SurfaceProvider

class Wallpaper: WallpaperService() {

    lateinit var myApplication: GameApplicationSDK16
    fun initGameApplication(){
        println("OpenGLES2WallpaperService onCreate")
        // super.onCreate is called here so onCreate, which only delegates, reaches it exactly
        // once.
        super.onCreate()
        myApplication = application as GameApplicationSDK16
        val m: HashMap<String, ButtonType> = myApplication.controlModesByName
        // Adds "Gravity" to the shared application map and switches the whole process to gravity
        // control.
        m["Gravity"] = ButtonType.gravity
        myApplication.controlType = ButtonType.gravity
    }
    override fun onCreate() {
        initGameApplication()
    }


    override fun onCreateEngine(): WallpaperService.Engine {
        return SurfaceProvider(this)
    }

    override fun onDestroy() {
        println("OpenGLES2WallpaperService onDestroy")
    }


}
