/*
 * Holds a model's vertex buffers and load state, filled either by a renderer-driven load or
 * directly from raw float triples. loadVertices turns a flat float array into a Mesh with random
 * normals and running indices, wraps it in a ClientVertexBuffer and sets loaded.
 * generateRandomMesh feeds it random unit-length points. wrapMeshes later swaps client buffers for
 * VboVertexBuffer objects in place, and meshes is the list shared by all three, also exposed as
 * materials.
 */
package app.game

import app.model.Mesh
import java.util.Random
import kotlin.math.min
import kotlin.math.sqrt

class Model3D(myRenderer: GameRenderer){
    val renderer: GameRenderer = myRenderer
    @JvmField
    var showBackFaces: Boolean = false
    val doubleSided: Boolean get() = showBackFaces
    val name: String = ""
    var cachedString: String? = null
    var loaded: Boolean = false
    val meshes: ArrayList<Material> = ArrayList()
    val materials: ArrayList<Material> get() = meshes
    val path: String = ""
    var preScale: Float = 1.0f
    val textureScale: Float = 1.0f
    var normalModifier: Function1<FloatArray, *>? = null
    /**
     * async true launches a RenderTask through AppDispatchers. false calls loadModel on the
     * calling thread with 5 retries and passes the renderer's app as the Context.
     */
    constructor(
        myRenderer: GameRenderer,
        startIndex: Int,
        scale: Float = 1.0f,
        normalModifier: Function1<FloatArray, *>? = null,
        async: Boolean = true
    ): this(myRenderer)
    {
        this.preScale = scale
        this.normalModifier = normalModifier
        if (async)
            AppDispatchers.launchJob(
                RenderTask(
                    startIndex,
                    this,
                    false,
                    myRenderer
                )
            )
        else
            RenderUtils.loadModel(
                startIndex,
                this,
                false,
                myRenderer.app,
                5
            )
    }
    /**
     * The compiled call form: bit 2 of defaults leaves scale at 1 and bit 3 normalModifier at null;
     * the load is always async.
     */
    constructor(
        myRenderer: GameRenderer,
        startIndex: Int,
        scale: Float,
        normalModifier: Function1<FloatArray, *>?,
        defaults: Int
    ) : this(
        myRenderer,
        startIndex,
        if (defaults and 4 != 0) 1.0f else scale,
        if (defaults and 8 != 0) null else normalModifier
    )

    /**
     * Every 3 floats of fs become one vertex; the normals are random, not derived from the
     * geometry.
     */
    fun loadVertices(fs: FloatArray) {
        val r = Random()
        val normals = FloatArray(fs.size);
        for ( i in normals.indices)
            // Each normal component lies in [-1, 1).
            normals[i] = r.nextFloat()*2 - 1

        val mesh = Mesh()
        mesh.vertices = emptyArray<FloatArray>()
        mesh.normals = emptyArray<FloatArray>()
        mesh.texCoords = emptyArray<FloatArray>()
        // normals has the same size as fs, so this is fs.size/9. Floats past the last full group of 9
        // get no indices. For example, 20 floats give 2 groups and 18 indices.
        val indSize = min(fs.size / 9, normals.size / 9)
        mesh.indices = IntArray(indSize * 9)
        // chunked(3) keeps a short trailing chunk, so 20 floats give 6 full vertices plus one
        // 2-float array.
        mesh.vertices = fs.toList().chunked(3).map{it.toFloatArray()}.toTypedArray()
        mesh.normals = normals.toList().chunked(3).map{it.toFloatArray()}.toTypedArray()
        // ind1 and ind2 advance together, so each 9-slot group holds one index triple written
        // twice and then three zeros; group 1 is 3,4,5,3,4,5,0,0,0.
        var ind1 = 0
        var ind2 = 0
        for (f in 0 until indSize){
            mesh.indices[f * 9 + 0] = 0 + ind1
            mesh.indices[f * 9 + 1] = 1 + ind1
            mesh.indices[f * 9 + 2] = 2 + ind1
            ind1 += 3
            mesh.indices[f * 9 + 3] = 0 + ind2
            mesh.indices[f * 9 + 4] = 1 + ind2
            mesh.indices[f * 9 + 5] = 2 + ind2
            ind2 += 3
        }

        var maxValue: Float? = null
        if (fs.isNotEmpty()){
            maxValue = fs[0]
            for (i in 1..fs.size - 1)
                maxValue = maxValue!!.coerceAtLeast(fs[i])
        }

        var buffer: Material? = null
        // A failure while building the buffer is printed and swallowed; loaded is still set true,
        // but no mesh is added.
        try {
            buffer = ClientVertexBuffer(mesh)
        } catch (t: Throwable) { t.printStackTrace() }
        if (buffer != null) {
            meshes.add(buffer)
        }
        loaded = true
    }
    /**
     * Makes count points with each axis drawn from [-0.5, 0.5) and scales each point to length 1.
     */
    fun generateRandomMesh(count: Int){
        val size = count * 3
        val points = FloatArray(size)
        val r = Random()
        var i = 0
        while (i + 2 < size){
            points[i] = r.nextFloat() - 0.5f
            points[i + 1] = r.nextFloat() - 0.5f
            points[i + 2] = r.nextFloat() - 0.5f
            var length = sqrt(
                (points[i] * points[i] +
                        points[i + 1] * points[i + 1]).toDouble() +
                        points[i + 2] * points[i + 2]
            ).toFloat()
            // A zero length is replaced with a tiny value so that the divisions below cannot
            // divide by zero.
            if (length == 0f) length = 0.000001f
            points[i] /= length
            points[i + 1] /= length
            points[i + 2] /= length
            i += 3
        }
        loadVertices(points)
    }
    /**
     * Replaces entries by index, so the list size and order stay the same. Entries that are not
     * ClientVertexBuffer, and conversions that throw, keep their current buffer.
     */
    fun wrapMeshes(){
        val list = meshes
        for (i in 0 until list.size){
            val vbo: Material? = list[i]?.run {
                if (this is ClientVertexBuffer){
                    try { VboVertexBuffer(this) } catch (t: Throwable) { t.printStackTrace(); null }
                }else null
            }
            if (vbo != null) list[i] = vbo
        }
    }

    /**
     * The text is built once and cached, so later changes to loaded or preScale do not show in
     * later calls.
     */
    override fun toString(): String {
        var cachedString = this.cachedString
        if (cachedString == null) {
            cachedString = ("Model3D  " + this.name + "  " + this.path + "\n" +
                    "isLoaded=" + this.loaded + "\n" +
                    "showBackFaces=" + this.showBackFaces + "\n" +
                    "startIndex=" + 0 + "\n" +
                    "preScale=" + this.preScale + "\n" +
                    "textureScale=" + this.textureScale + "\n"
                    ) + "Meshs:"
            this.cachedString = cachedString
        }
        return cachedString
    }
}

typealias Material = VertexBuffer
typealias Hud = Model3D
