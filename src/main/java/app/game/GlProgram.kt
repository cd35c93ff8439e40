/*
 * Base for the renderer's shader programs. Subclasses supply both shader sources, a post-link
 * hook, uniform setup and a per-node vertex count. createArray compiles and links the program.
 * useProgram switches the GL program only when the renderer's frameListener names another program:
 * it disables that program's attributes and applies this one's uniforms. draw then sets face
 * culling and issues glDrawArrays. enableAttrib and disableAttribs keep a record of the enabled
 * attribute indices so that the next switch can turn them off.
 */
package app.game

import android.opengl.GLES20

/**
 * Registers itself in the renderer's shaderPrograms when constructed. The linked program id is
 * built by createArray and kept per thread by the cache.
 */
abstract class GlProgram(myRenderer: GameRenderer) : PerThreadArrayCache() {

    val renderer: GameRenderer = myRenderer
    lateinit var label: String
    /**
     * Entries 0 until boundAttribCount are the enabled indices, oldest first; later slots hold
     * stale values.
     */
    val enabledAttribs = IntArray(50)
    var boundAttribCount = 0
    var drawMode = GLES20.GL_TRIANGLES

    init {
        // Registration runs at construction, before any link, so a program is listed before it has
        // been linked anywhere.
        myRenderer.shaderPrograms.add(this)
    }

    /** The linked program name of the current thread, as the subclasses read it. */
    val programIds: IntArray get() = cachedArray!!
    /**
     * programHandle and programId return the same array as programIds but give null while
     * cachedArray is unset; handle, like programIds, throws instead.
     */
    val programHandle: IntArray? get() = cachedArray
    val programId: IntArray? get() = cachedArray
    val handle: IntArray get() = cachedArray!!

    abstract val vertexSource: String
    abstract val fragmentSource: String
    abstract fun onLinked()
    abstract fun applyUniforms(viewProjectionControl: ViewProjection)
    abstract fun computeCount(node: RenderNode): Int?
    override fun createArray(): IntArray {
        var program: Int
        var vs: Int
        var fs: Int

        vs = RenderUtils.loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        fs = RenderUtils.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vs);
            GLES20.glAttachShader(program, fs);
            GLES20.glLinkProgram(program);
            val linkStatus = IntArray(1);
            // Get the link status.
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);

            // If the link failed, delete the program and fail.
            if (linkStatus[0] == 0) {
                val s = "Error creating program:" + GLES20.glGetProgramInfoLog(program);
                println(s);
                GLES20.glDeleteProgram(program)
                throw RuntimeException(s)
            }
            // frameListener is not updated here, so the next useProgram still rebinds and applies
            // uniforms. onLinked below runs with this program in use.
            GLES20.glUseProgram(program);
        }
        // Set before onLinked so the program id is already cached when it runs.
        cachedArray = intArrayOf(program)
        onLinked()
        return cachedArray!!
    }

    /**
     * Disables attributes newest first and leaves boundAttribCount at 0. Clearing frameListener
     * makes the next useProgram rebind.
     */
    fun disableAttribs(myRenderer: GameRenderer) {
        while (boundAttribCount > 0) {
            // Pre-decrement reads the newest entry first: with three recorded, slots 2, 1 and 0
            // are disabled in that order.
            GLES20.glDisableVertexAttribArray(enabledAttribs[--boundAttribCount])
        }
        myRenderer.frameListener = null
    }

    fun draw(node: RenderNode, viewProjectionControl: ViewProjection): Boolean {
        useProgram(viewProjectionControl)
        // Returns false without drawing when there is nothing to count, but the program stays
        // bound.
        val count = computeCount(node) ?: return false

        // Culling is set on every draw because the previous node may have left it either way.
        if (node.model.showBackFaces) {
            GLES20.glDisable(GLES20.GL_CULL_FACE)
        } else {
            GLES20.glEnable(GLES20.GL_CULL_FACE)
        }

        // Draws count vertices from index 0; in the default triangle mode a count of 36 makes 12
        // triangles.
        GLES20.glDrawArrays(drawMode, 0, count)
        return true
    }

    /**
     * glEnableVertexAttribArray runs every time, but each index is recorded only once. At most 50
     * distinct indices fit in enabledAttribs.
     */
    fun enableAttrib(i: Int) {
        GLES20.glEnableVertexAttribArray(i)
        for (n in 0 until boundAttribCount) {
            if (enabledAttribs[n] == i) return
        }
        enabledAttribs[boundAttribCount++] = i
    }

    /**
     * Binding and applyUniforms happen only when switching to this program from another
     * frameListener.
     */
    fun useProgram(viewProjectionControl: ViewProjection) {
        val d = renderer
        val current = d.frameListener
        // Identity check: drawing again with the current program makes no GL calls, so the
        // uniforms applied at the switch stay in place for later nodes.
        if (current !== this) {
            current?.disableAttribs(d)
            val programIds = getForCurrentThread()!!
            GLES20.glUseProgram(programIds[0])
            applyUniforms(viewProjectionControl)
            d.frameListener = this
        }
    }

}

typealias AnyProgram = GlProgram
typealias NodeDrawer = GlProgram
typealias FrameHandler = GlProgram
