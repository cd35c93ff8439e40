/*
 * Keeps mesh vertex attributes in direct float buffers in client memory and points GLES20
 * attributes straight at them, so no GL buffer object is made and createArray returns null. The
 * secondary constructor sizes position, normal and texture-coordinate buffers from the mesh, and
 * RenderUtils.fillMeshBuffers fills them. VboVertexBuffer later reads these same buffers to upload
 * them.
 */
package app.game

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import app.model.Mesh

public class ClientVertexBuffer() : VertexBuffer()  {
    lateinit var mVertexCoords: FloatBuffer
    var vertexBuffer: FloatBuffer
        get() = mVertexCoords
        set(value) {
            mVertexCoords = value
        }
    var normalBuffer: FloatBuffer? = null
    var texCoordBuffer: FloatBuffer? = null

    override fun createArray(): IntArray? {
        return null
    }

    constructor(mesh: Mesh) : this() {
        // Division happens before the multiplication, so 20 indices give 20 / 9 = 2, then 6
        // vertices; a remainder of the index count is dropped.
        vertexCount = mesh.indices.size / 9 * 3
        hasNormals = mesh.normals.isNotEmpty()
        hasTexCoords = mesh.texCoords.isNotEmpty()
        // Three 4-byte floats per vertex, so 6 vertices take 72 bytes; GL reads client arrays in
        // native byte order.
        this.mVertexCoords = ByteBuffer.allocateDirect(this.vertexCount * 4 * 3).order(ByteOrder.nativeOrder()).asFloatBuffer()
        try {
            if (this.hasNormals) {
                this.normalBuffer = ByteBuffer.allocateDirect(this.vertexCount * 4 * 3).order(ByteOrder.nativeOrder()).asFloatBuffer()
            }
            if (this.hasTexCoords) {
                this.texCoordBuffer = ByteBuffer.allocateDirect(this.vertexCount * 4 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer()
            }
            RenderUtils.fillMeshBuffers(mesh, this)
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    override fun bindNormals(shaderProgram: GlProgram, location:Int) {
        val position = 0
        val floatBuffer = this.normalBuffer
        // Rewinding to 0 makes GL read from the first normal wherever filling left the position;
        // normals are passed with normalized set to true.
        floatBuffer?.position(position)
        shaderProgram.enableAttrib(location)
        GLES20.glVertexAttribPointer(location, 3, GLES20.GL_FLOAT, true, 0, floatBuffer)
    }

    override fun bindTexCoords(shaderProgram: GlProgram, location:Int) {
        val position = 0
        val floatBuffer = this.texCoordBuffer
        floatBuffer?.position(position)
        shaderProgram.enableAttrib(location)
        GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, floatBuffer)
    }

    override fun bindPositions(shaderProgram: GlProgram, location:Int) {
        mVertexCoords.position(0)
        shaderProgram.enableAttrib(location)
        GLES20.glVertexAttribPointer(location, 3, GLES20.GL_FLOAT, false, 0, mVertexCoords)
    }
}
