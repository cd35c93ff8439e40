/*
 * Extends the distance-fade shader with one per-node point light added to the vertex color. For
 * each node, computeCount uploads the light and color first. It returns null to skip the node when
 * there is no texture or no material at startFrame. Otherwise it binds the model matrix, texture
 * and material and returns the vertex count. Texture and material are rebound only when they
 * change.
 */
package app.game

import android.opengl.GLES20

/**
 *  Шейдер с точечной подсветкой вершин и затуханием по расстоянию.
 */
class SpotLightShader(myRenderer: GameRenderer, pelena: FloatArray) :
    DistanceFadeShader(myRenderer, pelena) {
    private var spotColorLocation: Int = -1
    private var spotDistLocation: Int = -1

    override val fragmentSource: String get() = spotFragmentSource
    override val vertexSource: String get() = spotVertexSource
    override fun computeCount(node: RenderNode): Int? {
        // The first child array packs the light position and radius into floats 0–3 and the RGB
        // color plus intensity into floats 4–7, matching the two vec4 uniforms.
        val attrs =
            node.children?.firstOrNull() ?: RenderUtils.ZEROS
        GLES20.glUniform4fv(spotDistLocation, 1, attrs, 0)
        GLES20.glUniform4fv(spotColorLocation, 1, attrs, 4)
        // The check compares references: a different array object triggers an upload, but an array
        // changed in place does not.
        if (node.color !== lastColor) {
            GLES20.glUniform4fv(colorLocation, 1, node.color, 0)
            lastColor = node.color
        }
        // When this returns null, the light uniforms are already set and stay in place until the
        // next node overwrites them.
        val textureId = node.texture?.textureId ?: return null
        val material = node.model.materials.getOrNull(node.startFrame)
            ?: return null

        GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, node.modelMatrix, 0)
        if (boundTexture != textureId) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
            boundTexture = textureId
        }
        if (currentMaterial !== material) {
            bindMaterial(material)
        }
        return material.vertexCount
    }

    /**
     * Looks up the spot uniforms after the parent's locations. The pointers set here describe
     * tightly packed layouts of 3, 3 and 2 floats at offset 0 in whatever buffer is bound at that
     * moment.
     */
    override fun onLinked() {
        super.onLinked()
        spotColorLocation = GLES20.glGetUniformLocation(programHandle!![0], "vertexSpotLight_RGBA0")
        spotDistLocation = GLES20.glGetUniformLocation(
            programHandle!![0], "vertexSpotLight_xyzDist0"
        )

        // vertex attribute layouts
        GLES20.glVertexAttribPointer(vertexCoordLocation, 3, GLES20.GL_FLOAT, false, 0, 0)
        GLES20.glVertexAttribPointer(normalLocation, 3, GLES20.GL_FLOAT, false, 0, 0)
        GLES20.glVertexAttribPointer(texCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0)
    }

    companion object {

        /**
         * The light term adds RGB * max(0, 1 - dist / radius) * intensity. A vertex 5 units from a
         * light with radius 10 and intensity 1 gets half the light color, and beyond 10 units it
         * gets nothing.
         */
        private val spotVertexSource = """precision highp float;

            attribute  vec4 aVertexCoord0;
            attribute lowp vec3 aNormal0;
            attribute mediump vec2 aTextureCoord0;
 uniform  mat4 u_modelMatrix;
 uniform  mat4 u_VPM;
 uniform lowp vec4 u_NodeColor;
 uniform lowp vec4 vertexSpotLight_RGBA0;
 uniform lowp vec4 vertexSpotLight_xyzDist0;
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
vertexColor.rgb+=vertexSpotLight_RGBA0.rgb*(max(0.0,1.0 - length(vertexSpotLight_xyzDist0.xyz - vertexPosition.xyz)/vertexSpotLight_xyzDist0.a)*vertexSpotLight_RGBA0.a);
 
vertexColor.a *= clamp(1.0 - (length(vertexPosition.xyz-u_eyePos.xyz)-pelenaDist)/(pelenaDist*0.1),0.0,1.0);
v_TexCoordinate0=aTextureCoord0;
vVertexColor=vertexColor;
gl_Position = u_VPM*vertexPosition;
}
"""

        private val spotFragmentSource = """#ifdef GL_FRAGMENT_PRECISION_HIGH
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
