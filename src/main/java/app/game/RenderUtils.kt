/*
 * Gathers stateless helpers for GLES20 rendering. They compile shaders, measure text with a Paint,
 * fill the direct float buffers of a ClientVertexBuffer, build quaternions and upload bitmaps as
 * textures. Buffers are filled either from a Mesh whose indices come in nine-entry triangle
 * records or from a packed 16-bit raw model resource. compileShader and uploadTexture issue GL
 * calls, so they need a current GL context on the calling thread. loadModel only reads the
 * resource and fills buffers, and its retries run on ioScope. It appends to the model's mesh list
 * and sets its loaded flag, the state shared with whoever draws the model.
 */
package app.game

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Rect
import android.opengl.GLES20
import android.opengl.GLUtils
import app.model.Mesh
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.ArrayList

object RenderUtils {
    /**
     * Holds eight zero floats.
     */
    val ZEROS = FloatArray(8) { 0f }

    fun loadShader(type: Int, shaderSource: String): Int = compileShader(type, shaderSource)

    fun compileShader(type: Int, shaderSource: String): Int {
        var shader = GLES20.glCreateShader(type)
        var err: String? = null
        // glCreateShader returns 0 when it cannot create a shader; the source is then printed and
        // a RuntimeException with no log text is thrown.
        if (shader != 0) {
            try {
                GLES20.glShaderSource(shader, shaderSource)
                GLES20.glCompileShader(shader)
                val compiled = IntArray(1)
                GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0)
                if (compiled[0] == 0) {
                    err = "Error compiling shader $type:" + GLES20.glGetShaderInfoLog(shader)
                    println(err)
                    GLES20.glDeleteShader(shader)
                    shader = 0
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
        if (shader == 0) {
            println(shaderSource)
            throw RuntimeException(err)
        }
        return shader
    }

    fun measureTexts(texts: Array<String>, paint: Paint): ArrayList<Rect> {
        val result = ArrayList<Rect>(texts.size)
        for (text in texts) {
            val rect = Rect()
            paint.getTextBounds(text, 0, text.length, rect)
            result.add(rect)
        }
        return result
    }

    fun fillMeshBuffers(mesh: Mesh, vb: ClientVertexBuffer) {
        // Each triangle uses nine index entries: three position, three normal and three
        // texture-coordinate indices. So 18 entries mean 2 triangles, 18 position floats and 12
        // texture-coordinate floats.
        val vertexData = FloatArray(mesh.indices().size)
        val normalData = FloatArray(mesh.indices().size)
        val texCoordData = FloatArray(mesh.indices().size / 9 * 6)
        val positions = mesh.positions
        val normals = mesh.normals
        val uvs = mesh.uvs
        var normalCount = 0
        var texCoordCount = 0
        val count = mesh.indices().size / 9
        var j = 0
        while (j < count) {
            var offset = j * 9
            // Triangle j's three positions go to floats j*9 to j*9+8, in the same order as its
            // index entries.
            System.arraycopy(positions[mesh.indices()[offset]], 0, vertexData, j * 9, 3)
            System.arraycopy(positions[mesh.indices()[offset + 1]], 0, vertexData, j * 9 + 3, 3)
            System.arraycopy(positions[mesh.indices()[offset + 2]], 0, vertexData, j * 9 + 6, 3)
            if (vb.hasNormals) {
                offset = j * 9
                // Normals are written only when the buffer wants them; normalCount then advances
                // at the same rate as the vertex data.
                System.arraycopy(normals[mesh.indices()[offset + 3]], 0, normalData, normalCount, 3)
                System.arraycopy(normals[mesh.indices()[offset + 4]], 0, normalData, normalCount + 3, 3)
                System.arraycopy(normals[mesh.indices()[offset + 5]], 0, normalData, normalCount + 6, 3)
                normalCount += 9
            }
            if (vb.hasTexCoords) {
                offset = j * 9
                System.arraycopy(uvs[mesh.indices()[offset + 6]], 0, texCoordData, texCoordCount, 2)
                System.arraycopy(uvs[mesh.indices()[offset + 7]], 0, texCoordData, texCoordCount + 2, 2)
                System.arraycopy(uvs[mesh.indices()[offset + 8]], 0, texCoordData, texCoordCount + 4, 2)
                texCoordCount += 6
            }
            j++
        }
        // The buffers must already hold enough room. Rewinding to 0 leaves them ready to be read
        // from the start.
        vb.vertexBuffer.put(vertexData, 0, vertexData.size)
        vb.vertexBuffer.position(0)

        if (vb.hasNormals) {
            vb.normalBuffer?.put(normalData, 0, normalData.size)
            vb.normalBuffer?.position(0)
        }
        if (vb.hasTexCoords) {
            vb.texCoordBuffer?.put(texCoordData, 0, texCoordData.size)
            vb.texCoordBuffer?.position(0)
        }
    }

    fun fromAxisAngle(angle: Float, v: Vector3): Quaternion = axisAngleQuat(angle, v)

    fun axisAngleQuat(angle: Float, v: Vector3): Quaternion {
        val axis = v.values
        // A zero axis has no direction, so the identity rotation is returned whatever the angle.
        if (axis[0] == 0f && axis[1] == 0f && axis[2] == 0f) {
            return Quaternion.IDENTITY
        }
        val half = (angle * 0.5f).toDouble()
        val sin = Math.sin(half).toFloat()
        // The axis is used as given, so only a unit axis yields a unit quaternion. For angle π the
        // vector part equals the axis and the last argument is 0.
        return Quaternion(axis[0] * sin, axis[1] * sin, axis[2] * sin, Math.cos(half).toFloat())
    }

    fun fromEuler(anX: Float, anY: Float, anZ: Float): Quaternion = eulerQuat(anX, anY, anZ)

    // Builds a normalized quaternion from rotations around X, Y and Z.
    fun eulerQuat(anX: Float, anY: Float, anZ: Float): Quaternion {
        val halfZ = (anZ * 0.5f).toDouble()
        val sinZ = Math.sin(halfZ).toFloat()
        val cosZ = Math.cos(halfZ).toFloat()
        val halfY = (anY * 0.5f).toDouble()
        val sinY = Math.sin(halfY).toFloat()
        val cosY = Math.cos(halfY).toFloat()
        val halfX = (anX * 0.5f).toDouble()
        val sinX = Math.sin(halfX).toFloat()
        val cosX = Math.cos(halfX).toFloat()
        val cyCz = cosY * cosZ
        val sySz = sinY * sinZ
        val cySz = cosY * sinZ
        val syCz = sinY * cosZ
        // The result is normalized, so rounding in the half-angle products does not leave a scaled
        // rotation.
        val q = Bounds()
        q.bottom = cyCz * cosX - sySz * sinX
        q.left = sySz * cosX + cyCz * sinX
        q.top = cySz * sinX + syCz * cosX
        q.right = cySz * cosX - syCz * sinX
        return Quaternion(q).normalize()
    }

    fun ArrayList<Rect>.totalHeight(indentation: Float): Float {
        var value = 0
        for (stringHeight in this) {
            value += stringHeight.height()
        }
        return (size - 1) * indentation * 0f + value
    }

    /**
     * Reads the raw resource as big-endian 16-bit values, which is ByteBuffer's default order. Any
     * failure is logged and gives no meshes. If m still has no meshes after this, the load is started
     * again on ioScope after a short delay while retries are left. Otherwise m is marked loaded.
     */
    fun loadModel(resId: Int, m: Model3D, isFirst: Boolean, context: Context, retries: Int) {
        // New meshes are added to whatever m already holds. If m already had meshes, it is marked
        // loaded even when this read fails.
        val meshes = m.meshes
        val scaleFactor = m.preScale
        val normalModifier = m.normalModifier
        val newMeshes: List<ClientVertexBuffer> = try {
            val input = context.resources.openRawResource(resId)
            val bytes = ByteArrayOutputStream(Math.max(8192, input.available()))
            val chunk = ByteArray(8192)
            input.use {
                var len = input.read(chunk)
                while (len >= 0) {
                    bytes.write(chunk, 0, len)
                    len = input.read(chunk)
                }
            }
            val assetDataBuffer = bytes.toByteArray()
            val assetData = ShortArray(assetDataBuffer.size / 2)
            ByteBuffer.wrap(assetDataBuffer).asShortBuffer().get(assetData)
            // Header: mesh count, position divisor, texture divisor, then the position block
            val meshCount = assetData[0].toInt()
            // With isFirst set, a fixed constant replaces the header's position divisor. In both
            // cases preScale divides it, so a larger preScale makes the model larger.
            val multiplier = (if (isFirst) 30000f else assetData[1].toFloat()) / scaleFactor
            val texScale = assetData[2].toFloat()
            val posCount = assetData[3].toInt()
            // Worked layout: with posCount 9, positions fill shorts 4 to 12, normalCount sits at
            // 13 and normals start at 14. The texture count follows the normals and the
            // coordinates follow it.
            val normalOffset = posCount + 5
            val normalCount = assetData[4 + posCount].toInt()
            val texCountIndex = normalOffset + normalCount
            val textureOffset = texCountIndex + 1
            val texCount = assetData[texCountIndex].toInt()
            var index = textureOffset + texCount
            // Each mesh has a length-prefixed block of index triples
            val posAndUVRanges = (0..meshCount - 1).map {
                val start = index + 1
                index = assetData[index] + start
                start until index
            }
            // ...followed by a length-prefixed block of references into those triples
            val texturesIndices = (0..meshCount - 1).map {
                val start = index + 1
                index = assetData[index] + start
                start until index
            }
            (0..meshCount - 1).map { mi ->
                val vb = ClientVertexBuffer()
                vb.vertexCount = texturesIndices[mi].count()
                val vertexData = FloatArray(vb.vertexCount * 3)
                val normalData = FloatArray(vb.vertexCount * 3)
                val texCoordData = FloatArray(vb.vertexCount * 2)
                // Each entry i points at a short naming a triple within this mesh's index block.
                // The triple gives a position index, a normal index and a texture-coordinate
                // index, each scaled by its stride.
                texturesIndices[mi].forEachIndexed { p, i ->
                    val posAndUVOffset = posAndUVRanges[mi].first + assetData[i] * 3
                    // Positions sit four shorts into the data, after the header, hence the +4 to
                    // +6.
                    val pos = assetData[posAndUVOffset] * 3
                    vertexData[p * 3] = assetData[pos + 4] / multiplier
                    vertexData[p * 3 + 1] = assetData[pos + 5] / multiplier
                    vertexData[p * 3 + 2] = assetData[pos + 6] / multiplier
                    val normal = assetData[posAndUVOffset + 1] * 3 + normalOffset
                    // Normals are stored as tenths, so a stored 10 becomes 1.0.
                    normalData[p * 3] = assetData[normal] / 10f
                    normalData[p * 3 + 1] = assetData[normal + 1] / 10f
                    normalData[p * 3 + 2] = assetData[normal + 2] / 10f
                    val uv = assetData[posAndUVOffset + 2] * 2 + textureOffset
                    texCoordData[p * 2] = assetData[uv] / texScale
                    texCoordData[p * 2 + 1] = assetData[uv + 1] / texScale
                }
                // The hook may rewrite the normals in place before they are copied into the
                // buffer.
                normalModifier?.invoke(normalData)
                vb.hasNormals = normalCount > 0
                vb.hasTexCoords = texCount > 0
                vb.vertexBuffer =
                    ByteBuffer.allocateDirect(vb.vertexCount * 3 * 4).order(ByteOrder.nativeOrder())
                        .asFloatBuffer()
                try {
                    // Buffers use native byte order and four bytes per float, which is the layout
                    // GL reads from direct buffers.
                    if (vb.hasNormals) vb.normalBuffer = ByteBuffer.allocateDirect(vb.vertexCount * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                    if (vb.hasTexCoords) vb.texCoordBuffer = ByteBuffer.allocateDirect(vb.vertexCount * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
                    vb.vertexBuffer.put(vertexData, 0, vertexData.size)
                    vb.vertexBuffer.position(0)
                    if (vb.hasNormals) {
                        vb.normalBuffer?.put(normalData, 0, normalData.size)
                        vb.normalBuffer?.position(0)
                    }
                    if (vb.hasTexCoords) {
                        vb.texCoordBuffer?.put(texCoordData, 0, texCoordData.size)
                        vb.texCoordBuffer?.position(0)
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
                vb
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            // Any failure while reading or parsing yields no meshes, which leads to the retry path
            // below.
            ArrayList<ClientVertexBuffer>()
        }
        meshes.addAll(newMeshes)
        if (meshes.isEmpty()) {
            if (retries > 0) AppDispatchers.ioScope.launch {
                delayedLoad(resId, m, isFirst, context, retries)
            }
        } else {
            m.loaded = true
        }
    }

    fun uploadTexture(
        textureHandle: Int,
        bitmap: Bitmap?,
        minFilter: Int,
        magFilter: Int,
        recycle: Boolean,
        wrapS: Int,
        wrapT: Int
    ): Boolean {
        // Returns false without touching GL when there is nothing to upload.
        if (bitmap == null) {
            Throwable("bitmap==null").printStackTrace()
            return false
        }
        if (bitmap.isRecycled) {
            Throwable("bitmap isRecycled").printStackTrace()
            return false
        }
        // The texture stays bound to GL_TEXTURE_2D after this call returns.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, minFilter)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, magFilter)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapS)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapT)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        // Recycling after texImage2D is allowed because GL already holds its own copy of the
        // pixels.
        if (recycle) {
            bitmap.recycle()
        }
        // Mipmaps are generated only when the min filter samples them. A mipmap filter without
        // generated levels would leave the texture incomplete.
        if (minFilter == GLES20.GL_LINEAR_MIPMAP_NEAREST || minFilter == GLES20.GL_LINEAR_MIPMAP_LINEAR
            || minFilter == GLES20.GL_NEAREST_MIPMAP_NEAREST || minFilter == GLES20.GL_NEAREST_MIPMAP_LINEAR) {
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D)
        }
        return true
    }
}
