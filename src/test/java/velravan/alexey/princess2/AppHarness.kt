/*
 * Runs the app inside Robolectric as a device would: the launcher activity is built and set up,
 * and the renderer its GL view holds is taken out and given a surface once. Every frame() then
 * calls that renderer's draw and runs the main looper's pending work. Input goes the way a
 * finger's does: screen fractions are scaled to pixels and sent to the GL view, and settle() waits
 * for the touch handler's executor to drain before drawing two frames. Properties initialize top
 * to bottom and the init block comes last, so frames and touches are valid right after
 * construction.
 */
package velravan.alexey.princess2

import android.os.Build
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.window.WindowOnBackInvokedDispatcher
import app.game.GameScene
import app.game.SurfaceRenderer
import app.scene.TouchHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import java.lang.reflect.Proxy
import javax.microedition.khronos.opengles.GL10

/**
 * Opens the app as a user does (the manifest's application and launcher activity through create,
 * start and resume) and plays the GL thread's part by calling the renderer that the activity set on
 * its GL view, on a phone-sized surface. Touches go through that view, as a finger's would.
 */
class AppHarness(val width: Int = 1080, val height: Int = 1920) {
    /**
     * setup() runs create, start, postCreate and resume and makes the activity visible, so the
     * glView exists when the renderer is read below.
     */
    val controller: ActivityController<GameActivity> = Robolectric.buildActivity(GameActivity::class.java).setup()
    val activity: GameActivity get() = controller.get()
    val app: GameApplicationSDK16 get() = activity.myApplication
    /**
     * mRenderer is the private field in which GLSurfaceView keeps what setRenderer was given; the
     * value read is cast to SurfaceRenderer unchecked.
     */
    val renderer: SurfaceRenderer = ReflectionHelpers.getField(activity.glView, "mRenderer")
    // GLES20 is static; the GL10 handle is only passed along.
    private val gl = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(GL10::class.java)) { _, _, _ -> null } as GL10

    init {
        // Follows the order a GL thread uses: surface created, then sized, before any onDrawFrame.
        // Both calls get null for the GL handle and the config.
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, width, height)
    }

    /**
     * Read through the application on every access, so it follows whatever GameScene the executor
     * currently holds.
     */
    val scene: GameScene get() = app.getExecutor().getGameState()

    fun frame() {
        renderer.onDrawFrame(gl)
        // Running the main looper's queued messages after each draw lets work the renderer posted
        // to the UI thread take effect before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun frames(count: Int) = repeat(count) { frame() }

    /**
     * Draws frames until the menu is current and no other page is requested (loading may show the
     * menu for a frame before its page asks for it); returns how many it took.
     */
    fun untilMenu(max: Int = 3000): Int {
        var frames = 0
        // Stops after max draws (3000 by default) even if the menu never settles. The caller then
        // gets max back; untilMenu itself does not fail.
        while (frames < max && !(app.allLoaded && scene.currentPage === scene.menu && scene.lastPage === scene.menu)) {
            frame()
            frames++
        }
        return frames
    }

    /** A tap at screen fractions x, y (0..1), then frames until the touch thread is done. */
    fun tap(x: Float, y: Float) {
        // Each half settles on its own, so one tap draws four frames.
        touch(MotionEvent.ACTION_DOWN, x, y)
        touch(MotionEvent.ACTION_UP, x, y)
    }

    fun touch(action: Int, x: Float, y: Float) {
        val now = SystemClock.uptimeMillis()
        // Fractions become pixels on the harness surface: (0.5, 0.25) is (540, 480) at 1080×1920.
        val event = MotionEvent.obtain(now, now, action, x * width, y * height, 0)
        activity.glView!!.dispatchTouchEvent(event)
        // The event comes from MotionEvent's pool and goes back to it once dispatched.
        event.recycle()
        settle()
    }

    /** Waits for the touch thread, then lets two frames pick up what it queued. */
    fun settle() {
        // touchHandler() rethrows if touchHandlerJob failed. runCatching turns that into no
        // executor, and then only the two frames are drawn.
        val executor = runCatching { touchHandler() }.getOrNull()?.executor
        val deadline = System.currentTimeMillis() + 2000
        // Polls every 5 ms until the executor has no running task and an empty queue, or until 2 s
        // have passed; running out of time is not an error.
        while (executor != null && (executor.activeCount > 0 || executor.queue.isNotEmpty()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(5)
        }
        frames(2)
    }

    /**
     * The back key as the system delivers it: to the registered OnBackInvokedCallback when the app
     * opts in to it (API 33+), otherwise as a key press to the activity. Then two frames.
     */
    fun back() {
        // SDK_INT is the level the test runs under. A dispatcher of any other class gives null,
        // and the code falls back to the key.
        val dispatcher = if (Build.VERSION.SDK_INT >= 33) activity.onBackInvokedDispatcher as? WindowOnBackInvokedDispatcher else null
        val callback = if (dispatcher != null && dispatcher.isOnBackInvokedCallbackEnabled) dispatcher.topCallback else null
        if (callback != null) {
            callback.onBackInvoked()
        } else {
            // Activity acts on back when the key is released, so both a down and an up are sent.
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        // Runs what the back handling posted to the main thread before the frames are drawn.
        shadowOf(Looper.getMainLooper()).idle()
        frames(2)
    }

    /**
     * A finger put down at (x0, y0), moved in steps 16 ms apart to (x1, y1) and lifted there
     * (screen fractions), each event waited for as in tap().
     */
    fun swipe(x0: Float, y0: Float, x1: Float, y1: Float, steps: Int = 8) {
        val down = SystemClock.uptimeMillis()
        // With the default 8 steps this sends 10 events: the down at i = 0, moves at i = 1..8 and
        // the up at i = 9. Since f = min(i, 8) / 8, the up lands on the end point, where the last
        // move already was.
        for (i in 0..steps + 1) {
            val f = minOf(i, steps).toFloat() / steps
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                steps + 1 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            // All events share one down time and are 16 ms apart. In MenuPageTest's swipe from
            // +0.35 to −0.35 around the strip, the event at i = 4 falls on the strip's own x.
            val event = MotionEvent.obtain(down, down + 16L * i, action, (x0 + (x1 - x0) * f) * width, (y0 + (y1 - y0) * f) * height, 0)
            activity.glView!!.dispatchTouchEvent(event)
            event.recycle()
            // Settling after every event means a default swipe draws 20 frames.
            settle()
        }
    }

    /**
     * Blocks until the app's touchHandlerJob has completed and returns its TouchHandler; a failed
     * job rethrows its exception here.
     */
    fun touchHandler(): TouchHandler = kotlinx.coroutines.runBlocking { app.touchHandlerJob.await() }
}
