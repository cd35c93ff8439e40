/*
 * Draws textured, tinted geometry whose alpha fades out beyond a set distance from the eye.
 * onLinked must run first because it fills the uniform and attribute locations. After that,
 * applyUniforms sends the eye position and fade distance once per pass. bindMaterial attaches the
 * material's normals, and the vertex shader uses their x component to scale brightness.
 */
package app.game

import android.opengl.GLES20

/**
 * Шейдер, который использует расстояние для скрытия зон видимости.
 *
 */
open class DistanceFadeShader(myRenderer: GameRenderer, private val fadeParams: FloatArray) :
    ColoredTexturedShader(myRenderer) {
    protected var eyePosLocation: Int = -1
    protected var pelenaDistLocation: Int = -1
    protected var normalLocation: Int = -1

    override val fragmentSource: String get() = DistanceFadeShader.fragmentSource
    override val vertexSource: String get() = DistanceFadeShader.vertexSource

    /**
     * The view transform must be a Transform3 or the cast throws. Only fadeParams[0] is sent,
     * because the call uploads a single float.
     */
    final override fun applyUniforms(viewProjectionControl: ViewProjection) {
        super.applyUniforms(viewProjectionControl)
        GLES20.glUniform3fv(
            eyePosLocation,
            1,
            (viewProjectionControl.transform as Transform3).position.values,
            0
        )
        GLES20.glUniform1fv(pelenaDistLocation, 1, this.fadeParams, 0)
    }

    /**
     * The locations stay -1 until this runs, and GL ignores uniform calls at location -1, so
     * drawing before linking uploads nothing.
     */
    override fun onLinked() {
        super.onLinked()
        eyePosLocation = GLES20.glGetUniformLocation(this.programHandle!![0], "u_eyePos")
        pelenaDistLocation = GLES20.glGetUniformLocation(this.programHandle!![0], "pelenaDist")
        normalLocation =
            GLES20.glGetAttribLocation(programHandle!![0], "aNormal0")
    }

    final override fun bindMaterial(material: Material) {
        super.bindMaterial(material)
        material.bindNormals(this, normalLocation)
    }


    companion object {
        /**
         * The alpha factor is clamp(1 - (d - pelenaDist) / (pelenaDist * 0.1), 0, 1). With
         * pelenaDist 100, a distance of 100 or less gives 1, 105 gives 0.5, and 110 or more gives
         * 0, so the fade spans the last tenth of the distance.
         */
        private val vertexSource =
            """precision highp float;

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
 lowp vec3 normal=aNormal0;
 lowp vec4 vertexColor=u_NodeColor;
vertexColor.rgb*=normal.x;
vertexColor.a *= clamp(1.0 - (length(vertexPosition.xyz-u_eyePos.xyz)-pelenaDist)/(pelenaDist*0.1),0.0,1.0);
v_TexCoordinate0=aTextureCoord0;
vVertexColor=vertexColor;
gl_Position = u_VPM*vertexPosition;
}
"""
        private val fragmentSource = """#ifdef GL_FRAGMENT_PRECISION_HIGH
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
}
