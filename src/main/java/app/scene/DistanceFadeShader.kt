/*
 * Draws colored, textured geometry whose vertices fade out once they lie past a set distance from
 * the eye. onLinked lets the base class finish, then finds the u_eyePos and pelenaDist uniforms
 * and the aNormal0 attribute. Each applyUniforms sets the base uniforms, then uploads the view's
 * eye position, the fade distance and color. The vertex stage moves each vertex to world space,
 * measures its distance to the eye and scales alpha. The fragment stage multiplies the texture
 * sample by that color.
 */
package app.scene

import app.game.ColoredTexturedShader
import app.game.GameRenderer
import app.game.SceneNode
import app.game.ViewProjection

import android.opengl.GLES20

/**
 * Only fadeDistance[0] is uploaded, and it is read again on every applyUniforms, so writing a new
 * value into the array moves the fade without relinking.
 */
class DistanceFadeShader(myRenderer: GameRenderer,  val fadeDistance: FloatArray): ColoredTexturedShader(myRenderer) {
    val color = floatArrayOf(1.2f, 1.2f, 1.2f, 1f)
    var normalLocation = -1
    override fun onLinked() {
        super.onLinked()
        eyePosLocation = GLES20.glGetUniformLocation(programIds!![0], "u_eyePos")
        distanceLocation = GLES20.glGetUniformLocation(programIds!![0], "pelenaDist")
        normalLocation = GLES20.glGetAttribLocation(programIds!![0], "aNormal0")
    }

    override fun applyUniforms(viewProjectionControl: ViewProjection) {
        super.applyUniforms(viewProjectionControl)

        // Three floats are read from the view position, so the eye is given in the same world
        // space the model matrix produces.
        GLES20.glUniform3fv(eyePosLocation, 1, viewProjectionControl.view.position.values, 0)
        GLES20.glUniform1fv(distanceLocation, 1, fadeDistance,  0)

        GLES20.glUniform4fv(colorLocation, 1, color, 0)
    }
    var eyePosLocation = -1
    var distanceLocation: Int = -1

    /**
     * Returns null for every node.
     */
    override fun computeCount(node: SceneNode): Int? = null

    /**
     * Alpha is scaled by clamp(1 - (d - D) / (0.1 D), 0, 1), where d is the distance to the eye
     * and D is pelenaDist. With D = 100, a vertex at 100 is opaque, at 105 it is half faded and at
     * 110 or beyond it is gone.
     */
    override val vertexSource = """precision highp float;

            attribute  vec4 aVertexCoord0;
            attribute lowp vec3 aNormal0;
            attribute mediump vec2 aTextureCoord0;
 uniform  mat4 u_modelMatrix;
 uniform  mat4 u_VPM;
 uniform lowp vec4 u_NodeColor;
 uniform  vec3 u_eyePos;
 uniform  float pelenaDist;
 varying  vec2 v_TexCoordinate0;
 varying lowp vec4 vVertexColor;
void main(){

  vec4 vertexPosition=aVertexCoord0;
vertexPosition=u_modelMatrix*vertexPosition;
 lowp vec4 vertexColor=u_NodeColor;
vertexColor.rgb*=aNormal0.x;
vertexColor.a *= clamp(1.0 - (length(vertexPosition.xyz-u_eyePos.xyz)-pelenaDist)/(pelenaDist*0.1),0.0,1.0);
v_TexCoordinate0=aTextureCoord0;
vVertexColor=vertexColor;
gl_Position = u_VPM*vertexPosition;
}
"""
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
}
