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

        fun uploadBuffer(bufferIndex: IntArray, floatBuffer: FloatBuffer, uBuffArrIndex:Int) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIndex[uBuffArrIndex])
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, floatBuffer.capacity() * 4,floatBuffer, GLES20.GL_STATIC_DRAW)
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        }
    }
    override fun createArray(): IntArray {
        val bufferIndex = IntArray(3)
        GLES20.glGenBuffers(1, bufferIndex, 0)
        uploadBuffer(bufferIndex, source.mVertexCoords,  0)
        if (hasNormals) {
            GLES20.glGenBuffers(1, bufferIndex, 1)
            val normalBuffer = (source.normalBuffer)

            uploadBuffer(bufferIndex, normalBuffer!!,1)

        }
        if (hasTexCoords) {
            GLES20.glGenBuffers(1, bufferIndex, 2)
            val texCoordBuffer = (source.texCoordBuffer)

            uploadBuffer(bufferIndex, texCoordBuffer!!,2)
        }

        return bufferIndex
    }



    override fun bindNormals(shaderProgram: ShaderProgram2, i:Int) {
        val bufferIndex= bufferIds()!!
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIndex[1])
        shaderProgram.enableAttrib(i)
        GLES20.glVertexAttribPointer(i, 3, GLES20.GL_FLOAT, false, 0, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }

    override fun bindTexCoords(shaderProgram: ShaderProgram2, i:Int) {
        val bufferIndex=bufferIds()!!
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIndex[2])
        shaderProgram.enableAttrib(i)
        GLES20.glVertexAttribPointer(i, 2, GLES20.GL_FLOAT, false, 0, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }

    override fun bindPositions(shaderProgram: ShaderProgram2, i:Int) {
        val bufferIndex= bufferIds()!!
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferIndex[0])
        shaderProgram.enableAttrib(i)
        GLES20.glVertexAttribPointer(i, 3, GLES20.GL_FLOAT, false, 0, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }
}
