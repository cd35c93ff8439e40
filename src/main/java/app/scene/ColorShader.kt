/*
 * Draws textured geometry tinted by the color array, with the tint's RGB scaled per vertex by the
 * x component of the aNormal0 attribute. After linking, onLinked lets the base class finish and
 * then looks up that attribute. Each applyUniforms sets the base uniforms first and then uploads
 * color. The fragment stage multiplies each texture sample by the interpolated vertex color.
 */
package app.scene

import app.game.ColoredTexturedShader
import app.game.GameRenderer
import app.game.ViewProjection

import android.opengl.GLES20

class ColorShader(myRenderer: GameRenderer) : ColoredTexturedShader(myRenderer) {
    /**
     * Components above 1 brighten the texture: a texel red of 0.5 with aNormal0.x of 1 ends up as
     * 0.6.
     */
    val color = floatArrayOf(1.2f, 1.2f, 1.2f, 1f)
    /**
     * Stays -1 until onLinked runs, and also if the linked program has no aNormal0.
     */
    var normalLocation = -1

    override fun onLinked() {
        super.onLinked()
        // normalLocation holds the location of the aNormal0 attribute, not of a uniform.
        normalLocation = GLES20.glGetAttribLocation(programIds!![0], "aNormal0")
    }

    override fun applyUniforms(viewProjectionControl: ViewProjection) {
        super.applyUniforms(viewProjectionControl)

        // One vec4 is read from color at offset 0, so edits to the array show up on the next call.
        GLES20.glUniform4fv(colorLocation, 1, color, 0)
    }

    override val fragmentSource = """#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

 uniform  sampler2D texture0;
 varying  vec2 v_TexCoordinate0;
 varying lowp vec4 vVertexColor;
void main(){

 mediump vec2 textureCoordinate0=v_TexCoordinate0;
  vec4 pixelColor=texture2D(texture0, textureCoordinate0);
pixelColor*=vVertexColor;
gl_FragColor = pixelColor;
}
"""
    /**
     * Only the RGB of the tint is scaled by aNormal0.x and alpha passes through, so with x of 0.5
     * the tint becomes 0.6, 0.6, 0.6, 1.
     */
    override val vertexSource = """precision highp float;

            attribute  vec4 aVertexCoord0;
            attribute lowp vec3 aNormal0;
            attribute mediump vec2 aTextureCoord0;
 uniform  mat4 u_modelMatrix;
 uniform  mat4 u_VPM;
 uniform lowp vec4 u_NodeColor;
 varying  vec2 v_TexCoordinate0;
 varying lowp vec4 vVertexColor;
void main(){

 lowp vec4 vertexColor=u_NodeColor;
vertexColor.rgb*=aNormal0.x;
v_TexCoordinate0=aTextureCoord0;
vVertexColor=vertexColor;
gl_Position = u_VPM*u_modelMatrix*aVertexCoord0;
}
"""
}
