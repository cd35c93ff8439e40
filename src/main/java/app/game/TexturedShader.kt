/*
 * Base textured program: applyUniforms starts a drawing pass, and computeCount prepares each node,
 * returning the vertex count to draw or null when the node cannot be drawn. applyUniforms points
 * the sampler at texture unit 0, uploads the view-projection matrix and clears the bound texture
 * and material records, so it must run before the nodes of each pass. onLinked reads every
 * location from the linked program in cachedArray, which must be set by then.
 */
package app.game

import android.opengl.GLES20

open class TexturedShader(myRenderer: GameRenderer) : GlProgram(myRenderer) {
    var modelMatrixLocation: Int = -1
    var vertexCoordLocation: Int = -1
    var texCoordLocation: Int = -1
    var textureLocation: Int = -1
    var vpmLocation: Int = -1

    var currentMaterial: VertexBuffer? = null
    var boundTexture: Int = -1


    val vertexShaderSource = """precision highp float;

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
	return vertexShaderSource
	}
    val fragmentShaderSource = """#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

 uniform  sampler2D texture0;
 varying  vec2 v_TexCoordinate0;
void main(){

 mediump vec2 textureCoordinate0=v_TexCoordinate0;
  vec4 pixelColor=texture2D(texture0, textureCoordinate0);
gl_FragColor = pixelColor;
}
"""
	override val fragmentSource: String get() {
	return fragmentShaderSource
	}

    override fun applyUniforms(viewProjectionControl: ViewProjection) {
        GLES20.glUniform1i(textureLocation, 0)

        currentMaterial = null
        boundTexture = -1

        GLES20.glUniformMatrix4fv(vpmLocation, 1, false, viewProjectionControl.getMatrix(), 0)
    }

    public override fun computeCount(node: SceneNode): Int? {
        // A node with no texture, or with no material at index startFrame, returns null before any
        // GL call.
        val textureId = node.texture?.getTextureId()?.toInt() ?: return null
        val material = node.model.materials.getOrNull(node.startFrame) ?: return null

        GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, node.modelMatrix, 0)
        // Texture and material are rebound only when they change, while the model matrix is sent
        // for every node; three nodes sharing texture 5 and one material cost one bind of each and
        // three matrix uploads.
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

    override fun onLinked() {
        modelMatrixLocation = GLES20.glGetUniformLocation(cachedArray!![0], "u_modelMatrix")
        textureLocation = GLES20.glGetUniformLocation(cachedArray!![0], "texture0")
        vertexCoordLocation = GLES20.glGetAttribLocation(cachedArray!![0], "aVertexCoord0")
        texCoordLocation = GLES20.glGetAttribLocation(cachedArray!![0], "aTextureCoord0")
        vpmLocation = GLES20.glGetUniformLocation(cachedArray!![0], "u_VPM")


    }

    open fun bindMaterial(material: VertexBuffer) {
        material.bindPositions(this, vertexCoordLocation)
        material.bindTexCoords(this, texCoordLocation)

        currentMaterial = material
    }
}
