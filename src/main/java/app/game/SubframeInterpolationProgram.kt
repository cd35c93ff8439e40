/*
 * Draws a mesh whose vertex positions are blended between two frames. The parent
 * ColoredTexturedShader handles aVertexCoord0, the texture and the base uniforms. This class adds
 * the endFrame mesh's positions as aVertexCoord1 and the blend factor subframe1Progress. The
 * vertex shader moves each vertex that fraction of the way from its first position toward its
 * second.
 */
package app.game

import android.opengl.GLES20

class SubframeInterpolationProgram(myRenderer: GameRenderer) : ColoredTexturedShader(myRenderer) {
    /**
     * The mesh last bound to aVertexCoord1; applyUniforms clears it each pass so the first node
     * drawn rebinds.
     */
    var lastMaterial: VertexBuffer? = null
    override val fragmentSource: String
        get() = """#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

 uniform  sampler2D texture0;
 varying lowp vec4 vVertexColor;
 varying  vec2 v_TexCoordinate0;
void main(){

 mediump vec2 textureCoordinate0=v_TexCoordinate0;
  vec4 pixelColor=texture2D(texture0, textureCoordinate0);
pixelColor*=vVertexColor;
gl_FragColor = pixelColor;
}
"""
    /**
     * For example, with subframe1Progress 0.25, a vertex at x 0 in the first frame and x 4 in the
     * second is drawn at x 1 before the model matrix is applied.
     */
    override val vertexSource: String
        get() = "precision highp float;\n" +
                "\n" +
                "            attribute  vec4 aVertexCoord0;\n" +
                "            attribute  vec4 aVertexCoord1;\n" +
                "            attribute mediump vec2 aTextureCoord0;\n" +
                " uniform  mat4 u_modelMatrix;\n" +
                " uniform  mat4 u_VPM;\n" +
                " uniform lowp vec4 u_NodeColor;\n" +
                " uniform lowp float subframe1Progress;\n" +
                " varying lowp vec4 vVertexColor;\n" +
                " varying  vec2 v_TexCoordinate0;\n" +
                "void main(){\n" +
                "\n" +
                "  vec4 vertexPosition=aVertexCoord0;\n" +
                "vertexPosition+=(aVertexCoord1-vertexPosition)*subframe1Progress;\n" +
                "vertexPosition=u_modelMatrix*vertexPosition;\n" +
                " lowp vec4 vertexColor=u_NodeColor;\n" +
                "vVertexColor=vertexColor;\n" +
                "v_TexCoordinate0=aTextureCoord0;\n" +
                "gl_Position = u_VPM*vertexPosition;\n" +
                "}\n"
    var subframeLoc = -1
    var subframeAttribLoc = -1

    override fun applyUniforms(viewProjectionControl: ViewProjection) {
        super.applyUniforms(viewProjectionControl)
        lastMaterial = null
    }

    override fun computeCount(node: SceneNode): Int? {
        // Set before the mesh lookup, so the value is uploaded even for a node that is then
        // skipped.
        GLES20.glUniform1f(subframeLoc, node.progress)
        val model = node.model
        // endFrame picks the second frame's mesh; if it is missing, the method returns null
        // without calling the parent.
        val handler = model.meshes.getOrNull(node.endFrame.toInt())
        return if (handler == null) {
            null
        } else {
            if (lastMaterial != handler) {
                handler.bindPositions(this, subframeAttribLoc)
                lastMaterial = handler
            }
            super.computeCount(node)
        }
    }

    override fun onLinked() {
        // The parent's locations are fetched first, then the two that this shader adds.
        super.onLinked()
        subframeLoc = GLES20.glGetUniformLocation(programIds!![0], "subframe1Progress")
        subframeAttribLoc = GLES20.glGetAttribLocation(programIds!![0], "aVertexCoord1")
    }

}
