/*
 * Draws particle meshes as textured GL points whose size, brightness and height cycle over a
 * five-second phase. After linking, onLinked caches the uniform and attribute locations. For each
 * draw, applyUniforms sets the per-frame values, and computeCount binds one node's model matrix,
 * texture and positions and returns how many points to draw.
 */
package app.scene

import android.opengl.GLES20
import app.avatar.height
import app.avatar.width
import app.game.GameRenderer
import app.game.VertexBuffer
import app.game.SceneNode
import app.game.GlProgram
import app.game.ViewProjection

class ParticleShader(myRenderer: GameRenderer) : GlProgram(myRenderer) {
    /**
     * Each point gets its own phase from its x and y, and a colour from the fractional part of its
     * position times 1000. Points brighten as the phase passes 0.9 and shrink to nothing at phase
     * 0.5. For example, with a 1080 px short side, a distance of 10, u_pack0.x of 1 and phase
     * 0.25, the size is 108 / 10 × 0.5 = 5.4 px.
     */
    val vertexShaderSource = "precision highp float;\n" +
            "\n" +
            " attribute  vec4 aVertexCoord0;\n" +
            " uniform  mat4 u_modelMatrix;\n" +
            " uniform  mat4 u_VPM;\n" +
            " uniform lowp vec2 u_pack0;\n" +
            " uniform  vec3 u_EyePos;\n" +
            " uniform  float screenSizeMin;\n" +
            " varying lowp vec4 vVertexColor;\n" +
            " varying lowp vec4 rotationMat2;\n" +
            "void main(){\n" +
            "\n" +
            "  vec4 vertexPosition=aVertexCoord0;\n" +
            " lowp vec4 vertexColor=vec4(normalize(fract(vertexPosition.xyz*1000.0)),1.0);\n" +
            "vertexPosition.z=(pow(fract(vertexPosition.z +1.5 - u_pack0.y),0.1)-pow(length(vertexPosition.xy),3.0))*16.0;\n" +
            "vertexPosition=u_modelMatrix*vertexPosition;\n" +
            " lowp float phase=fract(u_pack0.y+aVertexCoord0.x*107.0+aVertexCoord0.y*31.0);\n" +
            " lowp float turn=phase*6.2831855;\n" +
            " lowp float sin_factor=sin(turn);\n" +
            " lowp float cos_factor=cos(turn);\n" +
            "vertexColor.rgb += max(0.0,(phase-0.9)*20.0);\n" +
            " lowp float sizeScale=abs(phase-0.5)*2.0;\n" +
            " float pointSize=screenSizeMin * 0.1;\n" +
            "               float dist = length(u_EyePos-vertexPosition.xyz);\n" +
            "                pointSize /= dist*u_pack0.x;\n" +
            "               \n" +
            "            \n" +
            "pointSize*=sizeScale;\n" +
            "vVertexColor=vertexColor;\n" +
            "rotationMat2=vec4(cos_factor,sin_factor,-sin_factor,cos_factor);\n" +
            "gl_PointSize=pointSize;\n" +
            "gl_Position = u_VPM*vertexPosition;\n" +
            "}\n"
    /**
     * Rotates gl_PointCoord about the point centre by the per-point matrix before sampling, then
     * tints the texel by the vertex colour.
     */
    val fragmentShaderSource = "#ifdef GL_FRAGMENT_PRECISION_HIGH\nprecision highp float;\n#else\nprecision mediump float;\n#endif\n" +
            "\n" +
            " uniform  sampler2D texture0;\n" +
            " varying lowp vec4 vVertexColor;\n" +
            " varying lowp vec4 rotationMat2;\n" +
            "void main(){\n" +
            "\n" +
            "  vec2 textureCoordinate0=gl_PointCoord;\n" +
            "textureCoordinate0=(textureCoordinate0-0.5)*mat2(rotationMat2)+0.5;\n" +
            "  vec4 pixelColor=texture2D(texture0, textureCoordinate0);\n" +
            "pixelColor*=vVertexColor;\n" +
            "gl_FragColor = pixelColor;\n" +
            "}\n"

    /**
     * The locations stay -1 until onLinked fills them, and GL ignores uniform calls made at
     * location -1.
     */
    var sizeMinLocation = -1
    var eyePosLocation = -1
    var textureLocation = -1
    var vertexCoordLocation = -1
    var packLocation = -1
    var modelMatrixLocation = -1
    var viewProjectionLocation = -1

    init {
        // Every vertex is drawn as its own point, which gl_PointSize and gl_PointCoord in the
        // shaders need.
        drawMode = GLES20.GL_POINTS
    }

    override val fragmentSource: String get() = fragmentShaderSource

    override val vertexSource: String get() = vertexShaderSource

    public override fun applyUniforms(viewProjectionControl: ViewProjection) {
        GLES20.glUniform3fv(this.eyePosLocation, 1, viewProjectionControl.view.position.values, 0)
        val renderer = this.renderer
        val width = renderer.width
        val height = renderer.height
        // The smaller screen side feeds screenSizeMin, so point size follows screen size.
        GLES20.glUniform1f(this.sizeMinLocation, Math.min(width, height).toFloat())

        GLES20.glUniformMatrix4fv(this.viewProjectionLocation, 1, false, viewProjectionControl.viewProjectionMatrix(), 0)
        // The sampler reads texture unit 0, the unit that computeCount activates before binding.
        GLES20.glUniform1i(this.textureLocation, 0)

        // The phase runs from 0 to just under 1 over 5000 ms; 2500 ms into a cycle it is 0.5.
        val phase = ((System.currentTimeMillis() % 5000).toFloat()) / 5000.0f
        // pivotY becomes u_pack0.x, which divides point size.
        GLES20.glUniform2f(this.packLocation, viewProjectionControl.projection.pivotY, phase)
    }

    /**
     * Returns null so that nothing is drawn when there is no texture, no texture id, or no mesh at
     * startFrame. Otherwise the returned vertexCount is used as the count.
     */
    override fun computeCount(node: SceneNode): Int? {
        val texture = node.texture
        if (texture == null) return null
        val textureId = texture.getTextureId()
        if (textureId == null) return null

        val meshes = node.model.meshes
        val input =
            meshes.getOrNull(node.startFrame) as VertexBuffer?
        if (input == null) return null

        // The model matrix is set per node, while the view-projection matrix was already set once
        // in applyUniforms.
        GLES20.glUniformMatrix4fv(this.modelMatrixLocation, 1, false, node.modelMatrix, 0)

        // Apply texture
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        // Binds the mesh at startFrame to aVertexCoord0, and its vertexCount becomes the number of
        // points drawn.
        input.bindPositions(this, this.vertexCoordLocation)
        return input.vertexCount
    }

    override fun onLinked() {
        // The first element of programHandle is the linked program id that every location lookup
        // uses.
        val program = this.programHandle as IntArray
        this.modelMatrixLocation = GLES20.glGetUniformLocation(program[0], "u_modelMatrix")
        val program2 = this.programHandle as IntArray
        this.viewProjectionLocation = GLES20.glGetUniformLocation(program2[0], "u_VPM")
        val program3 = this.programHandle as IntArray
        this.eyePosLocation = GLES20.glGetUniformLocation(program3[0], "u_EyePos")
        val program4 = this.programHandle as IntArray
        this.sizeMinLocation = GLES20.glGetUniformLocation(program4[0], "screenSizeMin")
        val program5 = this.programHandle as IntArray
        this.textureLocation = GLES20.glGetUniformLocation(program5[0], "texture0")
        val program6 = this.programHandle as IntArray
        this.vertexCoordLocation = GLES20.glGetAttribLocation(program6[0], "aVertexCoord0")
        val program7 = this.programHandle as IntArray
        this.packLocation = GLES20.glGetUniformLocation(program7[0], "u_pack0")
    }

}
