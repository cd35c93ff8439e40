/*
 * Draws particle nodes as textured point sprites with a GLSL ES program built from the two string
 * constants. init sets every location to -1 and the draw mode to GL_POINTS, and onLinked looks the
 * locations up in the linked program. applyUniforms writes values shared by a whole pass (eye,
 * camera, screen size, time, sampler unit). computeCount writes one node's values, binds its
 * texture and positions, and returns how many vertices to draw. The shaders animate each point's
 * size, brightness and sprite rotation from a per-vertex phase.
 */
package app.game

import android.opengl.GLES20
import kotlin.math.min

class ParticleProgram(renderer: GameRenderer) : GlProgram(renderer) {
    private val fragmentShaderSource: String
    private val vertexShaderSource: String
    /**
     * Uniform and attribute locations stay -1 until onLinked; GL ignores glUniform calls made on
     * location -1.
     */
    var eyePosLocation: Int
    var maxPixelSizeLocation: Int
    var modelMatrixLocation: Int
    var vpmLocation: Int
    var nodeColorLocation: Int
    var screenSizeMinLocation: Int
    var textureLocation: Int
    var timeLocation: Int
    var uKLocation: Int
    var vertexCoordLocation: Int

    override val fragmentSource: String
        get() = fragmentShaderSource                    

    override val vertexSource: String
        get() = vertexShaderSource                                  

    override fun applyUniforms(viewProjection: ViewProjection) {
        val transform3 = viewProjection.eyeTransform
        GLES20.glUniform3fv(eyePosLocation, 1, transform3.position.values, 0)
        // The smaller screen side in pixels, e.g. 1080 for a 1080x1920 surface; the shader scales
        // point size by it.
        val screenSizeMin = min(renderer.getWidth(), renderer.getHeight()).toFloat()
        val orthoCamera = viewProjection.camera
        GLES20.glUniform1f(uKLocation, orthoCamera.pivotY)
        GLES20.glUniform1f(screenSizeMinLocation, screenSizeMin)
        GLES20.glUniformMatrix4fv(vpmLocation, 1, false, viewProjection.matrix(), 0)
        // Animation phase cycles every 30 frames
        GLES20.glUniform1f(timeLocation, (renderer.frameCount % 30) / 30.0f)
        // The sampler reads unit 0, the unit that computeCount activates before binding.
        GLES20.glUniform1i(textureLocation, 0)
    }

    /**
     * Returns null when the node has no texture, the texture has no id for the current thread, or
     * startFrame is outside the mesh list; otherwise returns the mesh's vertex count.
     */
    override fun computeCount(node: SceneNode): Int? {
        val texture = node.texture
        if (texture != null) {
            val glId = texture.textureId
            if (glId != null) {
                val textureId = glId.toInt()
                val handler = node.model.meshes.getOrNull(
                    node.startFrame
                )
                if (handler != null) {
                    GLES20.glUniformMatrix4fv(modelMatrixLocation, 1, false, node.modelMatrix, 0)
                    GLES20.glUniform4fv(nodeColorLocation, 1, node.color, 0)
                    // node.speed is the value the shader multiplies by screenSizeMin to get the
                    // base point size.
                    GLES20.glUniform1f(maxPixelSizeLocation, node.speed)
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
                    handler.bindPositions(this, vertexCoordLocation)
                    return handler.vertexCount
                }
            }
        }
        return null
    }

    /**
     * The names must match the shader sources exactly; a name that is missing or optimized away
     * returns -1.
     */
    override fun onLinked() {
        modelMatrixLocation = GLES20.glGetUniformLocation(handle[0], "u_modelMatrix")
        vpmLocation = GLES20.glGetUniformLocation(handle[0], "u_VPM")
        nodeColorLocation = GLES20.glGetUniformLocation(handle[0], "u_NodeColor")
        eyePosLocation = GLES20.glGetUniformLocation(handle[0], "u_EyePos")
        maxPixelSizeLocation = GLES20.glGetUniformLocation(handle[0], "maxPixelSize")
        screenSizeMinLocation = GLES20.glGetUniformLocation(handle[0], "screenSizeMin")
        uKLocation = GLES20.glGetUniformLocation(handle[0], "u_k")
        timeLocation = GLES20.glGetUniformLocation(handle[0], "time")
        textureLocation = GLES20.glGetUniformLocation(handle[0], "texture0")
        vertexCoordLocation = GLES20.glGetAttribLocation(handle[0], "aVertexCoord0")
    }

    /**
     * Point size is screenSizeMin*maxPixelSize/(dist*u_k)*abs(phase-0.5)*2. For example,
     * 1080*0.05/(10*1) = 5.4 px, and at phase 0.25 this is scaled by 0.5 to 2.7 px. phase adds
     * time to a value taken from the vertex x and y, so neighbouring points are out of step. Above
     * 0.9 the color is brightened, by 1.0 at phase 0.95. rotationMat2 carries the cos and sin of
     * phase*2π as a 2x2 matrix for the fragment stage.
     */
    private val VERTEX_SHADER: String = "precision highp float;\n\n attribute  vec4 aVertexCoord0;\n uniform  mat4 u_modelMatrix;\n uniform  mat4 u_VPM;\n uniform lowp vec4 u_NodeColor;\n uniform lowp float maxPixelSize;\n uniform  vec3 u_EyePos;\n uniform  float screenSizeMin;\n uniform lowp float u_k;\n uniform lowp float time;\n varying lowp vec4 vVertexColor;\n varying lowp vec4 rotationMat2;\nvoid main(){\n\n  vec4 vertexPosition=aVertexCoord0;\nvertexPosition=u_modelMatrix*vertexPosition;\n lowp float phase=fract(time+aVertexCoord0.x*107.0+aVertexCoord0.y*31.0);\n lowp float turn=phase*6.2831855;\n lowp float sin_factor=sin(turn);\n lowp float cos_factor=cos(turn);\n lowp vec4 vertexColor=u_NodeColor;\nvertexColor.rgb += max(0.0,(phase-0.9)*20.0);\n lowp float sizeScale=abs(phase-0.5)*2.0;\n float pointSize=screenSizeMin * maxPixelSize;\n               float dist = length(u_EyePos-vertexPosition.xyz);\n                pointSize /= dist*u_k;\n               \n            \npointSize*=sizeScale;\nvVertexColor=vertexColor;\nrotationMat2=vec4(cos_factor,sin_factor,-sin_factor,cos_factor);\ngl_PointSize=pointSize;\ngl_Position = u_VPM*vertexPosition;\n}\n"
    /**
     * Rotates gl_PointCoord about the sprite center (0.5, 0.5) by the matrix from the vertex
     * stage, samples texture0 there and tints the sample by the vertex color.
     */
    private val FRAGMENT_SHADER: String = """#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

 uniform  sampler2D texture0;
 varying lowp vec4 vVertexColor;
 varying lowp vec4 rotationMat2;
void main(){

  vec2 textureCoordinate0=gl_PointCoord;
textureCoordinate0=(textureCoordinate0-0.5)*mat2(rotationMat2)+0.5;
  vec4 pixelColor=texture2D(texture0, textureCoordinate0);
pixelColor*=vVertexColor;
gl_FragColor = pixelColor;
}
"""

    /**
     * Runs after the two shader properties above are set, because Kotlin initializes in
     * declaration order; placed above them, it would read null.
     */
    init {
        modelMatrixLocation = -1
        vpmLocation = -1
        nodeColorLocation = -1
        eyePosLocation = -1
        maxPixelSizeLocation = -1
        screenSizeMinLocation = -1
        uKLocation = -1
        timeLocation = -1
        textureLocation = -1
        vertexCoordLocation = -1
        vertexShaderSource = VERTEX_SHADER
        fragmentShaderSource = FRAGMENT_SHADER
        // Point mode makes each vertex one sprite, which gl_PointSize and gl_PointCoord in the
        // shaders rely on.
        drawMode = GLES20.GL_POINTS
    }
}
