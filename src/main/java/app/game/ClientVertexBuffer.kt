package app.game

import android.opengl.GLES20
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import app.model.Mesh

public class ClientVertexBuffer() : InputHandler()  {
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
        cnt = mesh.indices.size / 9 * 3
        hasNormals = mesh.normals.isNotEmpty()
        hasTexCoords = mesh.texCoords.isNotEmpty()
        this.mVertexCoords = ByteBuffer.allocateDirect(this.cnt * 4 * 3).order(ByteOrder.nativeOrder()).asFloatBuffer()
        try {
            if (this.hasNormals) {
                this.normalBuffer = ByteBuffer.allocateDirect(this.cnt * 4 * 3).order(ByteOrder.nativeOrder()).asFloatBuffer()
            }
            if (this.hasTexCoords) {
                this.texCoordBuffer = ByteBuffer.allocateDirect(this.cnt * 4 * 2).order(ByteOrder.nativeOrder()).asFloatBuffer()
            }
            RenderUtils.fillMeshBuffers(mesh, this)
        } catch (th: Throwable) {
            th.printStackTrace()
        }
    }

    override fun onTouchDown(shaderProgram: GlProgram, position:Int) {
        val position2 = 0
        val floatBuffer = this.normalBuffer
        floatBuffer?.position(position2)
        shaderProgram.enableAttrib(position)
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, true, 0, floatBuffer)
    }

    override fun onTouchUp(shaderProgram: GlProgram, position2:Int) {
        val position = 0
        val floatBuffer = this.texCoordBuffer
        floatBuffer?.position(position)
        shaderProgram.enableAttrib(position2)
        GLES20.glVertexAttribPointer(position2, 2, GLES20.GL_FLOAT, false, 0, floatBuffer)
    }

    override fun onTouchMove(shaderProgram: GlProgram, i:Int) {
        mVertexCoords.position(0)
        shaderProgram.enableAttrib(i)
        GLES20.glVertexAttribPointer(i, 3, GLES20.GL_FLOAT, false, 0, mVertexCoords)
    }
}
