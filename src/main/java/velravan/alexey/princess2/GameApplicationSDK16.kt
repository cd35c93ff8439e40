/*
 * Starts the app's background loading when the process starts, and hands the loaded services to
 * callers through blocking getters. Each load step is an async job in AppDispatchers.ioScope,
 * created while the instance is built. onCreate starts a StartupThread, fills the control-mode map
 * and then calls startLoading, which starts the lazy jobs, runs Application.onCreate and launches
 * AppLateInitTask. loadAll awaits those jobs, drives the loading bar until every pending job is
 * done, then switches to the menu. openWallpaperChooser steps through several wallpaper intents
 * and stores which attempt it has reached.
 */
package velravan.alexey.princess2

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import app.game.AdManager
import app.game.AppDispatchers
import app.game.AppLateInitTask
import app.game.AdManagerAwait
import app.game.BitmapCache
import app.game.ButtonType
import app.game.ConfigAwait
import app.game.DataSourceAwait
import app.game.ExecutorAwait
import app.game.FileDownloadJob
import app.game.GameMode
import app.game.GameRenderer
import app.game.GameStateAwait
import app.game.InitLoadTask
import app.game.LevelStore
import app.game.LevelLoadTask
import app.game.LevelProgress
import app.game.Logger
import app.game.LoggerAwait
import app.game.MapLoadTask
import app.game.NetworkCache
import app.game.NetworkLoadTask
import app.game.PreCacheTask
import app.game.PhysicsLoadTask
import app.game.PreferencesAwait
import app.game.ProfileAwait
import app.game.ProfileLoadTask
import app.game.ResourceLoadTask
import app.game.SaveLoadTask
import app.game.SettingsAwait
import app.game.SettingsStore
import app.game.SoundHandle
import app.game.SoundManager
import app.game.SoundManagerAwait
import app.game.StatsLoadTask
import app.game.TextureLoadTask
import app.game.UiLoadTask
import app.game.VolumeSettings
import app.game.WallpaperLoadTask
import app.game.gameState
import app.game.preloadJob
import app.scene.InstanceFactory
import app.scene.LevelState
import app.scene.SensorController
import app.scene.MainRenderer
import app.task.TaskRunnable
import app.thread.StartupThread
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.util.concurrent.FutureTask

class GameApplicationSDK16 : Application() {


    /**
     * Set to true only at the end of loadAll, after the pending-job loop has exited.
     */
    var allLoaded = false
    @JvmField
    var activity: GameActivity? = null
    var inputMode: ButtonType? = null
    @JvmField
    var controlType: ButtonType = ButtonType.swipes
    var qualityLevel: Int = 1
    var speedLevel: Int = 1
    var detailLevel: Int = 1
    /**
     * Chooses the branch in openWallpaperChooser. It starts at MODE_UNSET (0), so the first try is
     * the direct live-wallpaper intent, and each failure moves it up by one.
     */
    var wallpaperAttempt = MODE_UNSET
    @JvmField
    var wallpaperSession: SensorController? = null

    @JvmField
    var settings: VolumeSettings? = null
    val preCacheEnabled: Boolean = true
    /**
     * Read only through getGame, which rebuilds it whenever its seed differs from the config's
     * currentLevel.
     */
    private var game: LevelState? = null

    /**
     * Maps display names from string resources to control types. The Wallpaper service adds a
     * "Gravity" entry to this same map under the map's own lock.
     */
    @JvmField
    val controlModesByName: HashMap<String, ButtonType> = HashMap()
    val minAdIntervalMs: Int = 30000
    /**
     * Guards the check-and-create step in getGame, so two threads cannot both build a LevelState
     * for the same level.
     */
    val lock: Any = Object()

    // All jobs except resourceLoadJob wait for startLoading() to start them
    val initJob = AppDispatchers.ioScope.async(start = CoroutineStart.LAZY, block = InitLoadTask(this))
    val textureLoadJob = AppDispatchers.ioScope.async(start = CoroutineStart.LAZY, block = TextureLoadTask(this))
    val statsLoadJob = AppDispatchers.ioScope.async(start = CoroutineStart.LAZY, block = StatsLoadTask(this))
    val levelLoadJob = AppDispatchers.ioScope.async(start = CoroutineStart.LAZY, block = LevelLoadTask(this))
    val networkLoadJob = AppDispatchers.ioScope.async(start = CoroutineStart.LAZY, block = NetworkLoadTask(this))
    val sdkHolderJob = AppDispatchers.ioScope.async(start = CoroutineStart.LAZY, block = MapLoadTask(this))
    /**
     * With no LAZY start, this job is dispatched while the fields are initialised, which is before
     * onCreate runs.
     */
    val resourceLoadJob = AppDispatchers.ioScope.async(block = ResourceLoadTask(this))
    val adManagerJob = AppDispatchers.ioScope.async(start = CoroutineStart.LAZY, block = PhysicsLoadTask(this))
    val uiLoadJob = AppDispatchers.ioScope.async(start = CoroutineStart.LAZY, block = UiLoadTask(this))
    val settingsJob = AppDispatchers.ioScope.async(start = CoroutineStart.LAZY, block = SaveLoadTask(this))
    val preferencesJob = AppDispatchers.ioScope.async(start = CoroutineStart.LAZY, block = ProfileLoadTask(this))
    val touchHandlerJob = AppDispatchers.ioScope.async(start = CoroutineStart.LAZY, block = WallpaperLoadTask(this))

    /**
     * Taken at construction; loadAll subtracts it to report the total load time in seconds.
     */
    val creationTime: Long = System.nanoTime()

    /**
     * A negative seed leaves game as it was but still logs the timing. The timing uses integer
     * division, so 2,700,000 ns is logged as "2".
     */
    fun createGame(seed: Int) {
        val start = System.nanoTime()
        if (seed >= 0) {
            game = LevelState(seed, this)
        }
        val createGameMs = (System.nanoTime() - start) / 1000000
        getLogger().logEvent("createGameMs", createGameMs.toString())
    }

    /**
     * Like the other await-based getters, this blocks the calling thread in runBlocking until the
     * block returns, then casts the result; a value of another type throws ClassCastException.
     */
    fun getAdManager(): AdManager = runBlocking(block = AdManagerAwait(this)) as AdManager
    fun getBitmapCache(): BitmapCache = runBlocking(block = ProfileAwait(this)) as BitmapCache
    fun getLevelProgress(): LevelProgress = runBlocking(block = GameStateAwait(this)) as LevelProgress

    /**
     * Only the check and the rebuild happen inside the lock; the read for return happens after it.
     * If currentLevel is negative and no game exists yet, createGame assigns nothing and the !!
     * throws NullPointerException.
     */
    fun getGame(): LevelState {
        synchronized(lock) {
            val game = this.game
            if (game == null || game.seed != getConfig().currentLevel) {
                createGame(getConfig().currentLevel)
            }
        }
        return this.game!!
    }

    fun getConfig(): LevelStore = runBlocking(block = ConfigAwait(this)) as LevelStore

    /**
     * Falls back to an empty string when the preference store returns null for "login".
     */
    fun getSavedLogin(): String = getPreferences().getString("login") ?: ""
    fun getSettings(): VolumeSettings = runBlocking(block = SettingsAwait(this)) as VolumeSettings
    fun getLogger(): Logger = runBlocking(block = LoggerAwait(this)) as Logger
    fun getExecutor(): GameRenderer = runBlocking(block = ExecutorAwait(this)) as GameRenderer
    fun getAudio(): SoundManager = runBlocking(block = SoundManagerAwait(this)) as SoundManager
    fun getDataSource(): NetworkCache = runBlocking(block = DataSourceAwait(this)) as NetworkCache
    fun getPreferences(): SettingsStore = runBlocking(block = PreferencesAwait(this)) as SettingsStore

    /**
     * Application.onCreate is not called here; it runs inside startLoading, which initControlModes
     * calls. The final getLogger blocks until the logger is available.
     */
    override fun onCreate() {
        val start = System.nanoTime()
        val startupThread = StartupThread()
        startupThread.task = InstanceFactory(0, this)
        startupThread.start()
        initControlModes()
        val onCreateMs = (System.nanoTime() - start) / 1000000
        getLogger().logEvent("onCreateMs", onCreateMs.toString())
    }

    override fun onTerminate() {
        getLogger().log("MyApplication onTerminate")
        super.onTerminate()
    }

    /**
     * The key strings come from string resources, so the keys change with the locale. controlType
     * starts as swipes in its field declaration and is overwritten with taptap here.
     */
    fun initControlModes() {
        controlModesByName[getString(R.string.control_mode_taptap)] = ButtonType.taptap
        controlModesByName[getString(R.string.control_mode_buttons)] = ButtonType.buttons
        controlModesByName[getString(R.string.control_mode_swipes)] = ButtonType.swipes
        controlModesByName[getString(R.string.control_mode_buttonsAndSwipes)] = ButtonType.buttonsAndSwipes
        controlType = ButtonType.taptap
        startLoading()
    }

    /**
     * Calling start on a job that has already started does nothing, so the order here sets only
     * when each job is dispatched. loadAll awaits them in its own order.
     */
    fun startLoading() {
        println("MyApplication loadAll onCreate")
        initJob.start()
        textureLoadJob.start()
        networkLoadJob.start()
        levelLoadJob.start()
        adManagerJob.start()
        sdkHolderJob.start()
        uiLoadJob.start()
        settingsJob.start()
        preferencesJob.start()
        touchHandlerJob.start()
        // The base Application.onCreate runs here, after all the lazy jobs are started, so calling
        // startLoading a second time would run it again.
        super.onCreate()
        AppDispatchers.ioScope.launch(block = AppLateInitTask(this))
    }


    /**
     * A running game is paused, and an ad transition page is sent back to the menu. Old frame-time
     * samples are dropped. Any failure, including the cast to MainRenderer, is logged and
     * swallowed, so sensor registration still happens.
     */
    fun resumeGame() {
        try {
            if (getGame().state == GameMode.Progress) getGame().state = GameMode.Pause
            // The === check compares identity, so it matches only the adTransition page object
            // itself.
            if (getExecutor().gameState.visiblePage === getExecutor().gameState.adTransition) getExecutor().gameState.currentPage = getExecutor().gameState.menu
            val qualityMonitor = (getExecutor() as MainRenderer).qualityMonitor
            // The list is cleared under its own monitor, so other code that locks the same list
            // never sees it half cleared.
            synchronized(qualityMonitor.frameTimes) { qualityMonitor.frameTimes.clear() }
        } catch (e: Throwable) {
            e.printStackTrace()
            getLogger().logThrowable(e)
        }

        wallpaperSession?.registerSensors()
    }


    /**
     * Attempt 0 asks for this package's Wallpaper component directly, 1 opens the generic chooser,
     * 2 sends a device-specific action, and 3 logs and moves on. Any higher value runs
     * TaskRunnable(2, activity) on the UI thread. A throw, such as an unhandled intent, moves to
     * the next attempt; if activity is null, nothing starts and the attempt does not advance.
     */
    fun openWallpaperChooser() {
        println("Wallpaper staart " + wallpaperAttempt)
        try {
            when (wallpaperAttempt) {
                0 -> {
                    val componentName = ComponentName(packageName, "$packageName.Wallpaper")
                    val setWallpaperIntent = Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER")
                    setWallpaperIntent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", componentName)
                    // Attempts 0 to 2 use the same request code, 221, so a result alone does not
                    // show which intent was sent.
                    activity?.startActivityForResult(setWallpaperIntent, 221)
                }
                1 -> {
                    val intent = Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER")
                    activity?.startActivityForResult(intent, 221)
                }
                2 -> {
                    val changeWallpaperIntent = Intent()
                    changeWallpaperIntent.action = "com.bn.nook.CHANGE_WALLPAPER"
                    activity?.startActivityForResult(changeWallpaperIntent, 221)
                }
                3 -> {
                    getLogger().logEvent("wallpaper", "Unawailable")
                    tryNextWallpaperMethod()
                }
                else -> {
                    // The local copy makes runOnUiThread and TaskRunnable use the same instance,
                    // even if the field changes meanwhile.
                    val activity = activity
                    activity?.runOnUiThread(TaskRunnable(2, activity))
                }
            }
        } catch (e: Throwable) {
            tryNextWallpaperMethod()
        }

    }

    /**
     * Saves the new attempt under "WallpaperMethod" and then retries. The recursion ends because
     * the else branch does not call back here. For example, 3 becomes 4, and 4 takes the else
     * branch.
     */
    fun tryNextWallpaperMethod() {
        println("Wallpaper wallpaperIntentFailed $wallpaperAttempt")
        wallpaperAttempt++
        getPreferences().putValue(wallpaperAttempt, "WallpaperMethod")
        openWallpaperChooser()
    }


    companion object {

        const val MODE_UNSET = 0
        @JvmField
        val DEFAULT_MODE = 0


        @JvmStatic
        suspend fun loadAll(sdk: GameApplicationSDK16) {
            sdk.getLogger().log("MyApplication loadAll start control done:" + AppDispatchers.pendingJobs.count { it.isCompleted } + "/" + AppDispatchers.pendingJobs.size)
            var progress = 0f
            // Jobs are awaited in this fixed order. The executor's preloadJob is awaited only
            // after resourceLoadJob. The preferences and touch-handler jobs are covered only by the
            // pending-job loop below.
            sdk.initJob.await()
            sdk.getLogger().log("MyApplication loadAll await -1 availableProcessors=" + Runtime.getRuntime().availableProcessors())
            sdk.textureLoadJob.await()
            sdk.getLogger().log("MyApplication loadAll await 0 availableProcessors=" + Runtime.getRuntime().availableProcessors())
            sdk.networkLoadJob.await()
            sdk.levelLoadJob.await()
            sdk.resourceLoadJob.await()
            sdk.getExecutor().preloadJob.await()
            sdk.getLogger().log("MyApplication loadAll await 1")
            sdk.adManagerJob.await()
            sdk.sdkHolderJob.await()
            sdk.getLogger().log("MyApplication loadAll await 2 ")
            sdk.uiLoadJob.await()
            sdk.settingsJob.await()
            sdk.getLogger().log("MyApplication loadAll await done")

            // Wait for the remaining jobs and show their progress on the loading screen
            val doneAtStart = AppDispatchers.pendingJobs.count { it.isCompleted }
            while (!AppDispatchers.pendingJobs.filter { !it.isCompleted }.isEmpty() && !Thread.currentThread().isInterrupted) {
                try {
                    Thread.sleep(100)
                } catch (ex: InterruptedException) {
                    // Set again, so the loop's check sees it and stops.
                    Thread.currentThread().interrupt()
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }

                val gameState = sdk.getExecutor().gameState
                val mainPage = gameState.mainPage
                // Until the main page exists, passes skip the progress update but keep polling.
                if (mainPage != null) {
                    sdk.getLogger().log("MyApplication loadAll done:" + AppDispatchers.pendingJobs.count { it.isCompleted } + "/" + AppDispatchers.pendingJobs.size)
                    // Progress counts only jobs that finished after the loop began. With 20
                    // pending, 12 done at start and 16 done now, (16-12)/max(1, 8) = 0.5; max(1f,
                    // …) keeps the divisor positive once every job was done at the start.
                    val currentProgress = (AppDispatchers.pendingJobs.count { it.isCompleted } - doneAtStart) / Math.max(1f, AppDispatchers.pendingJobs.size.toFloat() - doneAtStart)
                    progress = currentProgress
                    println("MyApplication loadAll currentProgress=" + currentProgress + "  progress=" + progress)
                    mainPage.loadingButton.setProgress(progress)
                }
            }
            // Also set when the loop stopped because of an interrupt, even if some jobs are still
            // incomplete.
            sdk.allLoaded = true
            if (sdk.preCacheEnabled) {
                // Only the first key gets the PreCacheTask. With no queues, nothing is enqueued.
                val token = sdk.getExecutor().threadTaskQueues.keys.firstOrNull()
                if (token != null) {
                    sdk.getExecutor().enqueueTask(FutureTask(PreCacheTask(sdk, token)), token)
                    println("preCash to thread$token")
                }
            }
            val gameState = sdk.getExecutor().gameState
            gameState.currentPage = gameState.menu
            // Nanoseconds become whole milliseconds first, then seconds with a fraction;
            // 4,567,890,000 ns gives 4567 ms, logged as 4.567.
            sdk.getLogger().logEvent("allLoaded/Sec", ((System.nanoTime() - sdk.creationTime) / 1000000L / 1000.0f).toString())
            sdk.getExecutor().qualityTimer = 10000000000L
        }

        @JvmStatic
        suspend fun loadActivityResources(sdk: GameApplicationSDK16) {
            val boomManager = runBlocking(block = SoundManagerAwait(sdk)) as SoundManager
            GameActivity.boomSound = SoundHandle(boomManager, R.raw.boom01)
            val stormManager = runBlocking(block = SoundManagerAwait(sdk)) as SoundManager
            GameActivity.stormSound = SoundHandle(stormManager, R.raw.storm)
            val magicManager = runBlocking(block = SoundManagerAwait(sdk)) as SoundManager
            GameActivity.magicSound = SoundHandle(magicManager, R.raw.magic)
            magicManager.click = SoundHandle(magicManager, R.raw.click)
        }


        @JvmStatic
        fun loadAdSettings(sdk: GameApplicationSDK16, fileName: String, runnable: Runnable?) {
            val rateLoader = sdk.getDataSource().rateLoader
            AppDispatchers.ioScope.launch(block = FileDownloadJob("ad_settings/", fileName, rateLoader.owner, rateLoader, true, runnable))
        }
    }

}
