/*
 * Copies a ClientVertexBuffer's attribute arrays into GL buffer objects, then binds attributes
 * from those objects instead of client memory. createArray fills slot 0 with positions, 1 with
 * normals and 2 with texture coordinates, uploading each buffer it generates. The bind methods
 * look up these ids through bufferIds and need it non-null. All calls need a current GL context.
 */
package app.game

import android.opengl.GLES20
import java.nio.FloatBuffer

public class VboVertexBuffer(val source: ClientVertexBuffer) : VertexBuffer() {
    init {
        vertexCount = source.vertexCount
        hasNormals = source.hasNormals
        hasTexCoords = source.hasTexCoords
    }

    companion object {

        fun uploadBuffer(buffers: IntArray, floatBuffer: FloatBuffer, slot:Int) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[slot])
            // The size is in bytes: a 6-vertex position buffer holds 18 floats, so 72 bytes.
            // Unbinding afterwards keeps later client-array attribute calls from reading this
            // buffer.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, floatBuffer.capacity() * 4,floatBuffer, GLES20.GL_STATIC_DRAW)
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        }
    }
    override fun createArray(): IntArray {
        val buffers = IntArray(3)
        GLES20.glGenBuffers(1, buffers, 0)
        uploadBuffer(buffers, source.mVertexCoords,  0)
        if (hasNormals) {
            // Slots 1 and 2 stay 0 when the source has no normals or texture coordinates.
            GLES20.glGenBuffers(1, buffers, 1)
            val normalBuffer = (source.normalBuffer)

            uploadBuffer(buffers, normalBuffer!!,1)

        }
        if (hasTexCoords) {
            GLES20.glGenBuffers(1, buffers, 2)
            val texCoordBuffer = (source.texCoordBuffer)

            uploadBuffer(buffers, texCoordBuffer!!,2)
        }

        return buffers
    }



    override fun bindNormals(shaderProgram: GlProgram, location:Int) {
        val buffers= bufferIds()!!
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[1])
        shaderProgram.enableAttrib(location)
        // The last 0 is a byte offset into the bound buffer. The attribute keeps that buffer after
        // the unbind below, because the binding is recorded when this call is made.
        GLES20.glVertexAttribPointer(location, 3, GLES20.GL_FLOAT, false, 0, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }

    override fun bindTexCoords(shaderProgram: GlProgram, location:Int) {
        val buffers=bufferIds()!!
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[2])
        shaderProgram.enableAttrib(location)
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }

    override fun bindPositions(shaderProgram: GlProgram, location:Int) {
        val buffers= bufferIds()!!
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers[0])
        shaderProgram.enableAttrib(location)
        GLES20.glVertexAttribPointer(location, 3, GLES20.GL_FLOAT, false, 0, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }
}
