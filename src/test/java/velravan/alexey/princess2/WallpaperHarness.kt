/*
 * Builds the live wallpaper service under Robolectric with a gravity sensor registered first,
 * creates its engine on a fixed-size surface holder, and plays the GL thread by calling the
 * engine's renderer directly. Property initializers and init blocks run top to bottom: the sensor
 * is added before the service exists, and the engine gets its surface calls only once the service,
 * engine, holder and GL handle are set. After construction, visible(), frame(), swipe() and
 * gravity() drive it. Each draw and visibility change is followed by running the main looper, so
 * posted work has run before cameraYaw(), eye() or sensorsRegistered() is read.
 */
package velravan.alexey.princess2

import android.content.Context
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Rect
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.SystemClock
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.WindowManager
import android.view.Surface
import android.view.SurfaceHolder
import app.game.Transform3
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSensor
import java.lang.reflect.Proxy
import javax.microedition.khronos.opengles.GL10

/**
 * Runs the live wallpaper as the system does: the service created (on a device with a gravity
 * sensor), its engine created on a phone-sized surface. The GL thread's part is played by calling
 * the engine's renderer; gravity() delivers a sensor event as the device would.
 */
class WallpaperHarness(val width: Int = 1080, val height: Int = 1920) {
    val sensorManager = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
    val gravitySensor: Sensor = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY)

    init {
        // Adding the sensor to the shadow SensorManager is what lets a lookup for TYPE_GRAVITY
        // find one; this has to happen before the service below is created.
        shadowOf(sensorManager).addSensor(gravitySensor)
    }

    /**
     * create() runs only the service's onCreate; the engine is made and attached by hand below.
     */
    val controller: ServiceController<Wallpaper> = Robolectric.buildService(Wallpaper::class.java).create()
    val wallpaper: Wallpaper get() = controller.get()
    val app: GameApplicationSDK16 get() = wallpaper.myApplication
    /**
     * Called directly rather than by the system; the cast fails if the service returns any other
     * engine class.
     */
    val engine = wallpaper.onCreateEngine() as Wallpaper.WallpaperEngine
    val holder = FixedHolder(width, height)
    // GLES20 is static; the GL10 handle is only passed along.
    private val gl = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10

    init {
        // What the system does on attaching the engine to the wallpaper window.
        engine.onCreate(holder)
        engine.onSurfaceCreated(holder)
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, width, height)
        // The renderer gets its own created and changed calls only after the engine has its
        // surface, with null for the GL handle and config, as in AppHarness.
        engine.renderer.onSurfaceCreated(null, null)
        engine.renderer.onSurfaceChanged(null, width, height)
    }

    fun visible(visible: Boolean) {
        // Callers read sensor registration and game state right after this, so the looper is run
        // first to finish what the engine posted.
        engine.onVisibilityChanged(visible)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun frame() {
        engine.renderer.onDrawFrame(gl)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun frames(count: Int) = repeat(count) { frame() }

    /** Draws frames until everything is loaded; returns how many it took. */
    fun untilLoaded(max: Int = 3000): Int {
        var frames = 0
        // Waits only for allLoaded, since no menu page is involved. After max draws (3000 by
        // default) it returns max without failing.
        while (frames < max && !app.allLoaded) {
            frame()
            frames++
        }
        return frames
    }

    /** A finger moved across the wallpaper from (x0, y) to (x1, y) in screen fractions, in 10 steps of 16 ms. */
    fun swipe(x0: Float, x1: Float, y: Float) {
        // The window manager delivers touches only to a wallpaper window that asked for them.
        val flags = WallpaperService.Engine::class.java.getDeclaredField("mWindowFlags").apply { isAccessible = true }
        // mWindowFlags is the private Engine field in which setTouchEventsEnabled sets and clears
        // FLAG_NOT_TOUCHABLE. While that flag is set, no event is sent and no frame is drawn.
        if (flags.getInt(engine) and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0) {
            println("the wallpaper window takes no touches")
            return
        }
        val down = SystemClock.uptimeMillis()
        // Sends twelve events: the down at step 0, moves at 1..10 and the up at 11. With x = x0 +
        // (x1 − x0)·min(step, 10)/10, swipe(0.3, 0.7, 0.5) runs from 324 to 756 px in 43.2 px
        // steps at y = 960.
        for (step in 0..11) {
            val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 11 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val x = x0 + (x1 - x0) * minOf(step, 10) / 10
            val event = MotionEvent.obtain(down, down + step * 16L, action, x * width, y * height, 0)
            // The events go straight to the engine's onTouchEvent, not through a view as in
            // AppHarness, and nothing is awaited between them.
            engine.onTouchEvent(event)
            event.recycle()
        }
        // Waits for the touch thread, then draws a frame.
        val executor = kotlinx.coroutines.runBlocking { app.touchHandlerJob.await() }.executor
        val deadline = System.currentTimeMillis() + 2000
        // Polls every 5 ms until the executor is idle with an empty queue, or until 2 s have
        // passed.
        while ((executor.activeCount > 0 || executor.queue.isNotEmpty()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
        }
        // Draws one frame, not the two that AppHarness draws after settling.
        frame()
    }

    /** The 3-D scene's camera turn (radians) that a horizontal drag changes. */
    fun cameraYaw(): Float = app.getExecutor().getScene()!!.cameraYaw

    /** Whether the device's gravity sensor has a listener. */
    fun sensorsRegistered(): Boolean = shadowOf(sensorManager).getListeners().isNotEmpty()

    /** A gravity sensor reading (m/s² along the device axes), delivered to the registered listeners. */
    fun gravity(x: Float, y: Float, z: Float) {
        // The values are m/s² along x, y and z, so (0, 9.81, 0) is the phone upright; the
        // timestamp is the current nanoTime.
        val event = SensorEventBuilder.newBuilder().setSensor(gravitySensor)
            .setValues(floatArrayOf(x, y, z)).setTimestamp(System.nanoTime()).build()
        shadowOf(sensorManager).sendSensorEventToListeners(event)
    }

    /** The 3-D camera's eye position. */
    fun eye(): FloatArray = ((app.getExecutor().getScene()!!.viewProjection.transform as Transform3).eye.coords).clone()

    /**
     * The system's side of an engine this harness attaches by hand: not a preview. (The system's
     * own attach, IWallpaperService.attach, needs WallpaperManager, whose Robolectric shadow does
     * not load on SDK 35, so isPreview would read a null engine wrapper.)
     */
    @Implements(className = "android.service.wallpaper.WallpaperService\$Engine")
    class ShadowEngine {
        // Once listed in a test's Config shadows, this makes every WallpaperService.Engine answer
        // false to isPreview.
        @Implementation
        fun isPreview() = false
    }

    /** A surface holder of a fixed size, as the system hands the engine one. */
    class FixedHolder(val width: Int, val height: Int) : SurfaceHolder {
        /**
         * Callbacks are kept in a list, but none of them is ever called; the harness makes the
         * engine's surface calls itself.
         */
        private val callbacks = ArrayList<SurfaceHolder.Callback>()
        override fun addCallback(callback: SurfaceHolder.Callback) { callbacks.add(callback) }
        override fun removeCallback(callback: SurfaceHolder.Callback) { callbacks.remove(callback) }
        override fun isCreating() = false
        override fun setType(type: Int) {}
        override fun setFixedSize(width: Int, height: Int) {}
        override fun setSizeFromLayout() {}
        override fun setFormat(format: Int) {}
        override fun setKeepScreenOn(screenOn: Boolean) {}
        /**
         * lockCanvas and getSurface return null, so anything that tries to draw through the holder
         * gets nothing to draw on.
         */
        override fun lockCanvas(): Canvas? = null
        override fun lockCanvas(dirty: Rect?): Canvas? = null
        override fun unlockCanvasAndPost(canvas: Canvas?) {}
        /**
         * This is the only size the holder reports, and it matches the size passed to
         * onSurfaceChanged.
         */
        override fun getSurfaceFrame() = Rect(0, 0, width, height)
        override fun getSurface(): Surface? = null
    }
}
