/*
 * Draws textured meshes lit from one fixed direction and faded out beyond a distance threshold.
 * The light vector is written into the vertex shader source as a constant, so a different light
 * needs a new program. onLinked must run before the other methods, because the location fields
 * stay -1 until it fills them. applyUniforms sets the values for a whole pass, and computeCount
 * sets each node's values and returns its vertex count, or null to skip the node. lastMaterial
 * lets consecutive nodes that share a mesh skip rebinding its attributes.
 */
package app.game

import android.opengl.GLES20

/**
 * lightVector3f becomes AmbilightVec3 in the shader, and each vertex's brightness is 1.7 minus 0.7
 * times the length of AmbilightVec3 plus the world-space normal. With a unit light vector, a
 * normal pointing opposite it gives 1.7 and one pointing along it gives 0.3.
 */
class AmbilightProgram(
    myRenderer: GameRenderer,
    lightVector3f: Vector3,
    val lightValues: FloatArray?
) : GlProgram(myRenderer) {
    /**
     * The mesh whose attributes are bound now; null makes the next node rebind.
     */
    var lastMaterial: VertexBuffer? = null
    /**
     * Samples texture0 at the interpolated coordinate and multiplies the result by the per-vertex
     * color.
     */
    override val fragmentSource: String
        get() = """#ifdef GL_FRAGMENT_PRECISION_HIGH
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
    // Built once at construction, with the light direction baked in as a constant
    override val vertexSource: String =
        "precision highp float;\n" +
                "\n" +
                "            attribute  vec4 aVertexCoord0;\n" +
                "            attribute lowp vec3 aNormal0;\n" +
                "            attribute mediump vec2 aTextureCoord0;\n" +
                " uniform  mat4 u_modelMatrix;\n" +
                " uniform  mat4 u_VPM;\n" +
                " uniform lowp vec4 u_NodeColor;\n" +
                " uniform  vec3 u_eyePos;\n" +
                " uniform  float pelenaDist;\n" +
                " varying  vec2 v_TexCoordinate0;\n" +
                " varying lowp vec4 vVertexColor;\n" +
                " const lowp vec3 AmbilightVec3 = vec3(" + lightVector3f.values[0] + "," + lightVector3f.values[1] + "," + lightVector3f.values[2] + ");\n" +
                "void main(){\n" +
                "\n" +
                "  vec4 vertexPosition=aVertexCoord0;\n" +
                "vertexPosition=u_modelMatrix*vertexPosition;\n" +
                " lowp vec3 normal=aNormal0;\n" +
                "normal=(u_modelMatrix*vec4(normal,0.0)).xyz;\n" +
                "normal=normal/length(normal);\n" +
                " lowp float ambilightPower=" + 1.7f + " - length(AmbilightVec3+normal)*" + 1.4f / 2 + ";\n" +
                " lowp vec4 vertexColor=u_NodeColor;\n" +
                "vertexColor.rgb*=ambilightPower;\n" +
                "vertexColor.a *= clamp(1.0 - (length(vertexPosition.xyz-u_eyePos.xyz)-pelenaDist)/(pelenaDist*0.1),0.0,1.0);\n" +
                "v_TexCoordinate0=aTextureCoord0;\n" +
                "vVertexColor=vertexColor;\n" +
                "gl_Position = u_VPM*vertexPosition;\n" +
                "}\n"
    /**
     * These locations stay -1 until onLinked fills them; glGetUniformLocation also returns -1 for
     * a name the shader does not actively use.
     */
    var modelMatrixLoc = -1
    var vpmLoc = -1
    var nodeColorLoc = -1
    var eyePosLoc = -1
    var pelenaDistLoc = -1
    var textureLoc = -1
    var vertexCoordLoc = -1
    var normalLoc = -1
    var textureCoordLoc = -1

    override fun applyUniforms(viewProjectionControl: ViewProjection) {
        // The cast throws ClassCastException unless the camera transform is a Transform3.
        GLES20.glUniform3fv(eyePosLoc, 1, (viewProjectionControl.transform as Transform3).position.values, 0)
        // Only the first element of lightValues is read, as pelenaDist. Alpha stays full up to
        // that eye distance and then falls linearly to zero over the next tenth of it. With
        // pelenaDist 100, a vertex 105 away gets half alpha and one 110 or more away gets none.
        GLES20.glUniform1fv(pelenaDistLoc, 1, lightValues, 0)
        GLES20.glUniformMatrix4fv(vpmLoc, 1, false, viewProjectionControl.matrix(), 0)
        // Cleared each pass so the first node drawn rebinds its mesh attributes rather than
        // relying on a binding left from the previous pass.
        lastMaterial = null
    }

    /**
     * Returns null, and nothing is drawn, when the node has no texture, the texture has no id, or
     * startFrame is outside the model's mesh list.
     */
    override fun computeCount(node: SceneNode): Int? {
        val texture = node.texture
        if (texture != null) {
            val textureId = texture.textureId
            if (textureId != null) {
                val model = node.model
                // startFrame, truncated to Int, picks the mesh; getOrNull turns a negative or
                // too-large index into null.
                val handler = model.meshes.getOrNull(node.startFrame.toInt())
                if (handler != null) {
                    GLES20.glUniformMatrix4fv(modelMatrixLoc, 1, false, node.modelMatrix, 0)
                    GLES20.glUniform4fv(nodeColorLoc, 1, node.color, 0)
                    // The sampler below reads unit 0.
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId.toInt())
                    GLES20.glUniform1i(textureLoc, 0)
                    // Only a mesh different from the last one rebinds the three attribute arrays.
                    // The matrix, color and texture above are set for every node.
                    if (lastMaterial != handler) {
                        handler.bindPositions(this, vertexCoordLoc)
                        handler.bindNormals(this, normalLoc)
                        handler.bindTexCoords(this, textureCoordLoc)
                        lastMaterial = handler
                    }
                    return handler.vertexCount
                }
            }
        }
        return null
    }

    override fun onLinked() {
        // programIds!! throws if the program has no ids yet.
        modelMatrixLoc = GLES20.glGetUniformLocation(programIds!![0], "u_modelMatrix")
        vpmLoc = GLES20.glGetUniformLocation(programIds!![0], "u_VPM")
        nodeColorLoc = GLES20.glGetUniformLocation(programIds!![0], "u_NodeColor")
        eyePosLoc = GLES20.glGetUniformLocation(programIds!![0], "u_eyePos")
        pelenaDistLoc = GLES20.glGetUniformLocation(programIds!![0], "pelenaDist")
        textureLoc = GLES20.glGetUniformLocation(programIds!![0], "texture0")
        vertexCoordLoc = GLES20.glGetAttribLocation(programIds!![0], "aVertexCoord0")
        normalLoc = GLES20.glGetAttribLocation(programIds!![0], "aNormal0")
        textureCoordLoc = GLES20.glGetAttribLocation(programIds!![0], "aTextureCoord0")
    }

}
