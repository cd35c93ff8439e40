/*
 * Makes a GlTexture that renders into its own framebuffer. generateTextureId creates a colour
 * texture, a framebuffer and an optional 16-bit depth renderbuffer, and returns their ids in a
 * three-slot array where -1 marks a slot that was not created. Id arrays are kept per thread in
 * cacheState.threadArrays, keyed by thread id. release deletes the current thread's objects
 * directly and hands the others to their own thread through the renderer's task queue.
 * getTextureId and createArray add the texture to threadBinder.pendingRenders for the calling
 * thread, and processNodes draws the nodes list with each node's program or the fallback.
 */
package app.game

import android.opengl.GLES20
import app.core.ResourceHelper
import app.function.Action
import app.game.dispatch.LambdaDispatcher
import app.scene.MainRenderer
import app.task.TaskRunnable
import java.util.concurrent.FutureTask

open class RenderTexture(
    val threadBinder: ResourceHelper,
    val nodes: ArrayList<SceneNode>,
    val fallbackProgram: GlProgram?,
    val vertexData: FloatArray,
    minFilter: Int,
    magFilter: Int,
    val targetWidth: Int,
    val targetHeight: Int,
    wrapS: Int,
    wrapT: Int,
    val useDepth: Boolean,
    val viewProjection: ViewProjection
) : GlTexture(threadBinder, minFilter, magFilter, wrapS, wrapT) {
    val renderer: GameRenderer = threadBinder.owner
    val cacheState: IntArrayAdapter
    var color: FloatArray
    val pendingQueue: TaskRunnable
    var frameCallback: Action
    var updateQuality: QualityLevel
    val valid: Boolean

    init {
        this.valid = true
        this.cacheState = IntArrayAdapter(this)
        this.color = floatArrayOf(0.0f, 0.0f, 0.0f, 0.0f)
        this.viewProjection.resetState()
        this.pendingQueue = TaskRunnable(4, this)
        this.frameCallback = LambdaDispatcher(8, this)
        this.updateQuality = QualityLevel.quality10fps
    }

    final override fun createArray(): IntArray? {
        // Only registers this texture for a render on the calling thread; it supplies no array.
        registerThread(Thread.currentThread().id)
        return null
    }

    final override fun generateTextureId(): IntArray {
        val ids = IntArray(3)
        for (i in 0..2) {
            ids[i] = -1
        }

        // Create framebuffer
        GLES20.glGenFramebuffers(1, ids, 1)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[1])

        // Create texture
        GLES20.glGenTextures(1, ids, 0)
        val texId = ids[0]

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId)

        // Allocate texture storage
        GLES20.glTexImage2D(
            GLES20.GL_TEXTURE_2D, 0,
            GLES20.GL_RGBA,
            targetWidth, targetHeight, 0,
            GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
            null // No initial data
        )

        // Record dimensions
        this.width = targetWidth
        // width and height are set before the depth branch because glRenderbufferStorage reads
        // them.
        this.height = targetHeight

        // Basic texture parameters
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_S, wrapS
        )
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_WRAP_T, wrapT
        )
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MAG_FILTER, magFilter
        )
        GLES20.glTexParameteri(
            GLES20.GL_TEXTURE_2D,
            GLES20.GL_TEXTURE_MIN_FILTER, minFilter
        )

        // Attach texture to framebuffer
        GLES20.glFramebufferTexture2D(
            GLES20.GL_FRAMEBUFFER,
            GLES20.GL_COLOR_ATTACHMENT0,
            GLES20.GL_TEXTURE_2D, texId, 0
        )

        // Create depth renderbuffer if requested
        if (useDepth) {
            GLES20.glGenRenderbuffers(1, ids, 2)
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, ids[2])
            GLES20.glRenderbufferStorage(
                GLES20.GL_RENDERBUFFER,
                GLES20.GL_DEPTH_COMPONENT16,
                width, height
            )
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0)

            // Attach depth renderbuffer to framebuffer
            GLES20.glFramebufferRenderbuffer(
                GLES20.GL_FRAMEBUFFER,
                GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, ids[2]
            )
        }

        // Reset bindings
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)

        return ids
    }

    final override fun getTextureId(): Int? {
        val level = (this.renderer as MainRenderer).qualityMonitor.quality
        // Ordinal 1 always registers; ordinals 2 and 3 register at random, with odds that rise
        // with the monitor's quality level; any other ordinal does not register. For ordinal 2 at
        // level 0.5, 30-int(20) = 10, so it registers when Math.random()*30 exceeds 10, about two
        // times in three; at level 0 the odds are about one in three. For ordinal 3, level 0 gives
        // 29, about one in thirty.
        when (updateQuality.ordinal) {
            1 -> registerThread(Thread.currentThread().id)
            2 -> if (30 - (level * 20 + 10).toInt() < Math.random() * 30) {
                registerThread(Thread.currentThread().id)
            }
            3 -> if (30 - (level * 29 + 1).toInt() < Math.random() * 30) {
                registerThread(Thread.currentThread().id)
            }

        }
        return super.getTextureId()
    }

    override fun release() {
        val c = this.cacheState
        for (l in c.threadArrays.keys) {
            val ids = c.threadArrays[l]!!
            val tid = Thread.currentThread().id
            // GL objects belong to the context current on their thread, so ids from another thread
            // are deleted by a TextureReleaseTask queued for that thread.
            if (tid != l) {
                val source = c.source
                val r = source.renderer
                val task = FutureTask<Any?>(TextureReleaseTask(0, ids, l))
                r.enqueueTask(task, l)
                continue
            }
            GLES20.glDeleteTextures(1, ids, 0)
            // -1 means generateTextureId made no framebuffer or renderbuffer in that slot.
            if (ids[1] >= 0) {
                GLES20.glDeleteFramebuffers(1, ids, 1)
            }
            if (ids[2] >= 0) {
                GLES20.glDeleteRenderbuffers(1, ids, 2)
            }
        }
        // Drops every thread's entry and the adapter's last key and value, whether the ids were
        // deleted here or queued.
        c.threadArrays.clear()
        c.lastValue = null
        c.lastKey = null
    }

    open fun processNodes(): Boolean {
        var result = true
        for (node in this.nodes) {
            var program = node.getProperty(PropertyKey.Program) as? GlProgram
            if (program == null) {
                program = this.fallbackProgram
            }
            // A node with no program of its own and no fallback, or whose draw fails, makes the
            // result false, but the loop still draws the remaining nodes.
            if (program == null || !program.draw(node, this.viewProjection)) {
                result = false
            }
        }
        return result
    }

    fun registerThread(threadId: Long) {
        val list = this.threadBinder.pendingRenders[threadId]
            ?: run {
                val newList = ArrayList<Any?>()
                this.threadBinder.pendingRenders[threadId] = newList
                newList
            }
        // Locks the list so the contains-then-add pair cannot add this texture twice.
        synchronized(list) {
            if (!list.contains(this)) {
                list.add(this)
            }
        }
    }

    override fun toString(): String {
        val cached = this.name
        if (cached != null) {
            return cached
        }
        // Builds the name once from the construction parameters and caches it in name for later
        // calls.
        val s = "" + this.nodes + this.fallbackProgram + this.vertexData +
                this.minFilter + this.magFilter + this.targetWidth + this.targetHeight +
                this.wrapS + this.wrapT
        this.name = s
        return s
    }
}
