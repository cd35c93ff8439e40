/*
 * Adds a per-node tint to the textured shader: the fragment colour is the texture sample
 * multiplied by the u_NodeColor uniform. The uniform is uploaded only when a node's colour array
 * is a different object from the last one sent, and applyUniforms clears that record so the first
 * node of every pass always uploads.
 */
package app.game

import android.opengl.GLES20

open class ColoredTexturedShader(myRenderer: GameRenderer) : TexturedShader(myRenderer) {
    var colorLocation: Int = -1

    var lastColor: FloatArray? = null
	val coloredVertexSource = """precision highp float;

            attribute  vec4 aVertexCoord0;
            attribute mediump vec2 aTextureCoord0;
 uniform  mat4 u_modelMatrix;
 uniform  mat4 u_VPM;
 varying  vec2 v_TexCoordinate0;
void main(){
 vec4 vertexPosition=aVertexCoord0;
 vertexPosition=u_modelMatrix*vertexPosition;
v_TexCoordinate0=aTextureCoord0;
gl_Position = u_VPM*vertexPosition;
}
"""
	override val vertexSource: String get() {
	return coloredVertexSource
	}
    val coloredFragmentSource = """#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

 uniform  sampler2D texture0;
 uniform lowp vec4 u_NodeColor;
 varying  vec2 v_TexCoordinate0;
void main(){

 mediump vec2 textureCoordinate0=v_TexCoordinate0;
  vec4 pixelColor=texture2D(texture0, textureCoordinate0);
pixelColor*=u_NodeColor;
gl_FragColor = pixelColor;
}
"""
	override val fragmentSource: String get() {
	return coloredFragmentSource
	}
    override fun applyUniforms(viewProjectionControl: ViewProjection) {
        super.applyUniforms(viewProjectionControl)

        lastColor = null
    }

    public override fun computeCount(node: SceneNode): Int? {
        val col = node.color

        // The check is by reference, so an array changed in place keeps its old values on the GPU
        // until a different array or a new pass arrives.
        if (col !== lastColor) {
            GLES20.glUniform4fv(colorLocation, 1, col, 0)

            lastColor = node.color
        }

        return super.computeCount(node)
    }

    override fun onLinked() {
        super.onLinked()
        colorLocation = GLES20.glGetUniformLocation(cachedArray!![0], "u_NodeColor")
    }
}
