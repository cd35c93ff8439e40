/*
 * Drives each GL frame for a surface renderer. Under one lock, it first lays out again when the
 * surface or camera changed, then sleeps to hold the surface's target frame rate. Next it runs a
 * bounded number of tasks queued for the drawing thread, then clears, updates quality stats, draws
 * the world scene and finally the HUD and the current UI page. The world scene and the game scene
 * are built by two coroutines started on the IO scope at construction; getScene and getGameState
 * block the caller until those jobs finish. Width, height and scale come from the current surface
 * once one is set, and from display metrics before that.
 */
package app.game

import android.graphics.BlurMaskFilter
import android.opengl.GLES20
import app.core.ResourceHelper
import app.world.WorldRenderer
import app.world.WorldScene
import velravan.alexey.princess2.GameApplicationSDK16
import javax.microedition.khronos.opengles.GL10
import java.util.LinkedList
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * This class implements our custom renderer.
 * Note that the GL10 parameter passed in is unused for OpenGL ES 2.0 renderers -- the static class GLES20 is used instead.
 */
abstract class GameRenderer(@JvmField val app: GameApplicationSDK16) {

    /**
     * Optional hook; every frame calls its disableAttribs before anything is drawn.
     */
    var frameListener: FrameHandler? = null
    /**
     * When this holds a negative value, the next frame logs the quality level once and resets it
     * to null.
     */
    var qualityTimer: Long? = null
    /**
     * Counts frames drawn; FPS is logged once, on the frame where it reaches 3600.
     */
    var frameCount = 0
    /**
     * Gap between the last two frames in milliseconds, clamped to 0..maxFrameDeltaMs, and handed
     * to the scene's onDrawFrame.
     */
    var frameTimeMs: Long = 0
    /**
     * nanoTime at the previous frame; onSurfaceChanged resets it so the first frame after a layout
     * is not measured as one long gap.
     */
    var lastFrameNanos: Long = 0
    /**
     * Null until the first surface change; until then the size getters fall back to display
     * metrics.
     */
    var currentSurface: SurfaceRenderer? = null

    val sprites = ArrayList<Sprite>()
    /**
     * UI nodes collected for this frame; emptied at the end of every onDrawFrame, even after a
     * failure, so they must be added again each frame.
     */
    val drawables = ArrayList<SceneNode>()
    val shaderPrograms = ArrayList<GlProgram>()
    @JvmField
    val uiFactory = ResourceHelper(this)
    val resources: ResourceHelper get() = uiFactory

    init {
        LinkedList<Any>()
    }

    /**
     * Pending tasks keyed by thread id; a frame drains only the queue of the thread that is
     * drawing it.
     */
    val threadTaskQueues = ConcurrentHashMap<Long, ConcurrentLinkedQueue<FutureTask<*>>>()
    var clearMask = GL10.GL_COLOR_BUFFER_BIT or GL10.GL_DEPTH_BUFFER_BIT
    var bgColor = floatArrayOf(0f, 0f, 0f, 1f)
    val highlightColor = floatArrayOf(1f, 0f, 1f, 0.5f)
    val warningColor = floatArrayOf(1f, 1f, 0f, 0.5f)
    val uiProgram = ShaderProgram(this, 1).apply {
        label = "uiProgram"
    }
    val spriteProgram = ShaderProgram(this, 0)
    /**
     * Upper bound for frameTimeMs, so a stall never reaches the scene as one large time step.
     */
    val maxFrameDeltaMs: Long = 30

    init {
        ConcurrentLinkedQueue<Any>()
        ConcurrentLinkedQueue<Any>()
    }

    val hud = Hud(this, 2131427354)
    val playIcon = uiFactory.obtainTexture(2131099753)
    val pauseIcon = uiFactory.obtainTexture(2131099752)
    val logoImage = uiFactory.obtainTexture(2131099755)
    val backgroundImage = uiFactory.obtainTexture(2131099754)
    @JvmField
    var fontSize = 128

    /**
     * Started at construction; getScene waits on it, so the first frame blocks until the world
     * scene is ready (its result may be null).
     */
    val loadJob: Deferred<WorldScene?> = AppDispatchers.ioScope.async(
        start = CoroutineStart.DEFAULT,
        block = RendererLoader(this, null) as suspend CoroutineScope.() -> WorldScene?
    )

    /**
     * One sixth of the shorter surface side is the space a font size must fit into.
     */
    val scale = 0.16666667f

    val dataJob: Deferred<GameScene> =
        AppDispatchers.ioScope.async(block = ScreenCreator(this, null) as suspend CoroutineScope.() -> GameScene)

    /**
     * Tasks beyond this count stay queued for later frames.
     */
    val maxTasksPerFrame = 5
    /**
     * Serialises onDrawFrame and onSurfaceChanged so a layout never runs halfway through a frame.
     */
    val lock = Any()

    fun enqueueTask(task: FutureTask<*>, threadId: Long) = addTask(task, threadId)

    /**
     * The queue for a thread is created on first use; tasks then run only when that same thread
     * draws a frame.
     */
    fun addTask(task: FutureTask<*>, threadId: Long) {
        var queue = threadTaskQueues[threadId]
        if (queue == null) {
            queue = ConcurrentLinkedQueue()
            // Another thread may have added the queue meanwhile; its queue is kept.
            queue = threadTaskQueues.putIfAbsent(threadId, queue) ?: queue
        }
        queue.add(task)
    }

    fun getScene(): WorldScene? = runBlocking {
        loadJob.await()
    }

    fun getHeight(): Int {
        val surface = currentSurface
        if (surface != null) return surface.height
        return app.resources.displayMetrics.heightPixels
    }

    /**
     * Without a surface, height is divided by the integer average of width and height: 1080x1920
     * gives 1920 / 1500 = 1.28, and getScaleX gives 1080 / 1500 = 0.72.
     */
    fun getScaleY(): Float {
        val surface = currentSurface
        if (surface != null) return surface.getScaleY()
        return 1f * getHeight() / ((getWidth() + getHeight()) / 2)
    }

    fun getGameState(): GameScene = runBlocking {
        dataJob.await()
    }

    fun getScaleX(): Float {
        val surface = currentSurface
        if (surface != null) return surface.getScaleX()
        return 1f * getWidth() / ((getWidth() + getHeight()) / 2)
    }

    fun getWidth(): Int {
        val surface = currentSurface
        if (surface != null) return surface.width
        return app.resources.displayMetrics.widthPixels
    }

    /**
     * One frame: optional relayout, pacing, queued tasks, then drawing.
     */
    @Throws(InterruptedException::class)
    fun onDrawFrame(gl: GL10, surfaceRenderer: SurfaceRenderer) {
        synchronized(lock) {
            // A different surface always triggers a relayout; the same surface does so only when
            // the scene exists and its camera aspect differs from scale X or its camera scale
            // differs from scale Y.
            if (surfaceRenderer == currentSurface) {
                // a changed camera aspect or scale also needs a new layout
                if (getScene() != null) {
                    val aspect = getScene()?.viewProjection?.camera?.aspect
                    if (aspect != null && aspect == surfaceRenderer.getScaleX()) {
                        val cameraScale = getScene()?.viewProjection?.camera?.scale
                        if (!(cameraScale != null && cameraScale == surfaceRenderer.getScaleY())) {
                            currentSurface = surfaceRenderer
                            onSurfaceChanged(surfaceRenderer)
                        }
                    } else {
                        currentSurface = surfaceRenderer
                        onSurfaceChanged(surfaceRenderer)
                    }
                }
            } else {
                currentSurface = surfaceRenderer
                onSurfaceChanged(surfaceRenderer)
            }

            // Sleeps for whatever remains of the frame budget: at 60 fps the budget is about 16.7
            // ms, so 6 ms after the last frame it sleeps about 10.7 ms; a frame more than two
            // budgets late is logged instead.
            val elapsed = System.nanoTime() - lastFrameNanos
            val frameNanos = 1000000000 / surfaceRenderer.targetFps
            val waitTime = frameNanos - elapsed
            if (waitTime > 0L) {
                TimeUnit.NANOSECONDS.sleep(waitTime)
            } else if (elapsed > frameNanos * 2) {
                app.getLogger().print("frameTimeMs", frameTimeMs.toString() + "   " + (this as WorldRenderer).qualityMonitor.fps + "fps.")
            }
            // Measured after the sleep, so the wait is included; a 45 ms gap becomes frameTimeMs
            // 30.
            val deltaTime = System.nanoTime() - lastFrameNanos
            lastFrameNanos = System.nanoTime()
            frameTimeMs = max(0L, min(maxFrameDeltaMs, deltaTime / 1000000L))

            // The loop is bounded by the queue size taken before draining, so tasks added while it
            // runs wait for the next frame; any throwable is printed and the frame goes on.
            try {
                val queue = threadTaskQueues[Thread.currentThread().id]
                if (queue != null && !queue.isEmpty()) {
                    var processed = maxTasksPerFrame
                    var size = queue.size
                    while (size-- > 0 && processed > 0) {
                        val task = queue.poll()
                        if (task != null) {
                            task.run()
                            processed--
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }

            frameListener?.disableAttribs(this)

            // When the landscape flag is false, this blocks until dataJob has produced the game
            // scene.
            if (!surfaceRenderer.landscape) {
                getGameState()
            }

            try {
                frameCount++
                val timer = qualityTimer
                if (timer != null && timer < 0L) {
                    qualityTimer = null
                    val stats = (this as WorldRenderer).qualityMonitor
                    if (stats != null) {
                        app.getLogger().debug("quality10s", "${stats.qualityLevel}/${stats.maxQuality}")
                    }
                }
                // Pending GL work held by the resource helper runs on this thread before the
                // clear.
                uiFactory.flushGlQueue()
                GLES20.glClear(clearMask)

                // Quality errors are swallowed so drawing continues; the 3600th frame logs fps /
                // 10 followed by "0+", which reads 50+ for an integer fps of 57.
                try {
                    (this as WorldRenderer).qualityMonitor.updateQuality(this, surfaceRenderer)
                    if (frameCount == 3600) {
                        val stats = (this as WorldRenderer).qualityMonitor
                        app.getLogger().debug("FPS", (stats.fps / 10).toString() + "0+")
                        app.getLogger().print("FPS", stats.fps.toString())
                    }
                } catch (_: Throwable) {   }

                // A failing scene draw is only printed, so the HUD is still drawn over it.
                try {
                    getScene()?.onDrawFrame(frameCount, frameTimeMs, deltaTime)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }

                // A HUD mesh with zero vertices is reported but does not stop drawing.
                if (hud.loaded) {
                    if (hud.meshes[0].vertexCount == 0) {
                        app.getLogger().logThrowable(Throwable("plane.vertexes=0"))
                    }
                    uiProgram.useProgram(uiProgram.boundTexture as ViewProjection)

                    // lastPage holds the requested page; when it differs from currentPage, the old
                    // page exits and the new one becomes current, then is laid out, entered and
                    // resumed, all before it is updated.
                    if (!surfaceRenderer.landscape) {
                        val gameState = getGameState()
                        val current = gameState.currentPage
                        if (current !== gameState.lastPage) {
                            current?.exit()
                            val next = gameState.lastPage
                            gameState.currentPage = next
                            next?.layoutAll()
                            gameState.lastPage?.enter()
                            gameState.lastPage?.resume()
                        }
                        gameState.currentPage?.updateAll()
                    }
                    // Collected drawables are drawn first, so the current page draws on top of
                    // them.
                    uiProgram.drawNodes(drawables)
                    if (!surfaceRenderer.landscape) getGameState().currentPage?.draw()
                }

            } catch (e: Throwable) {
                // Any other failure in the frame is logged, and drawables are still cleared below.
                app.getLogger().logThrowable(e)
            }
            drawables.clear()
        }
    }

    /**
     * Recomputes font size and GL state for a new surface; priority 10 is Thread.MAX_PRIORITY.
     */
    fun onSurfaceChanged(surface: SurfaceRenderer) {
        synchronized(lock) {
            Thread.currentThread().priority = 10
            app.getLogger().print("OpenGLES2", "onSurfaceChanged " + Thread.currentThread().name + " w=" + surface.width + " h=" + surface.height)
            // With a 600-pixel short side this is 100, so the loop settles on 64; with 1080 it is
            // 180 and gives 128; anything under 32 keeps 16.
            val oneScreen = (min(surface.width, surface.height) * scale).toInt()
            // largest power of two (16..128) that fits into a sixth of the short side
            var size = 2.0.pow(4.0).roundToInt()
            for (i in (5..7)) {
                if (oneScreen < 2.0.pow(i).roundToInt()) break else size = 2.0.pow(i).roundToInt()
            }
            fontSize = size
            println("fontSize=$size")
            GLES20.glViewport(0, 0, surface.width, surface.height)
            lastFrameNanos = System.nanoTime()
            // A running game is switched to Pause on every surface change.
            if (app.getGame().state == GameMode.Progress) app.getGame().state = GameMode.Pause
            // Blocks on dataJob, so a surface change waits for the game scene before laying out
            // its page.
            val page = getGameState().currentPage
            page?.layoutAll()
            setClearColor(bgColor)
            GLES20.glEnable(GLES20.GL_DEPTH_TEST)
            GLES20.glEnable(GLES20.GL_BLEND)
            GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            getScene()?.onSurfaceChanged(surface)
            // Set last, after the scene has seen the new surface.
            currentSurface = surface
        }
    }

    /**
     * Keeps the array itself, so later edits to it are used again by the next onSurfaceChanged.
     */
    fun setClearColor(bgColor: FloatArray) {
        this.bgColor = bgColor
        GLES20.glClearColor(bgColor[0], bgColor[1], bgColor[2], bgColor[3])
    }

    companion object {
        init {
            Vector3(1f, 0f, 0f)
            Vector3(0f, 1f, 0f)
            Vector3(0f, 0f, 1f)
        }

        /**
         * One shared blur filter with radius 7 and normal style.
         */
        @JvmField
        val BLUR_FILTER = BlurMaskFilter(7.0f, BlurMaskFilter.Blur.NORMAL)
    }
}

typealias SceneContext = GameRenderer
