/*
 * Draws textured meshes with a shader that tiles the texture across world xy and wobbles the
 * lookup by a sine of time and x. onLinked fetches every location after linking. applyUniforms
 * then sets per-frame state and clears the binding caches. computeCount runs per node: it sets the
 * node's model matrix, rebinds the texture and positions only when they differ from the previous
 * node, and returns the vertex count. moveVector and tileSize are public, so subclasses can build
 * matching shader text and align their own uniforms.
 */
package app.game

import android.opengl.GLES20.*
import kotlin.math.floor
import kotlin.math.roundToInt

open class MoveShaderProgram(myRenderer: SceneContext, val timeValues: FloatArray) :
    GlProgram(myRenderer) {
    private var modelMatrixLocation = -1
    private var vpmLocation = -1
    private var textureLocation = -1
    private var vertexCoordLocation = -1
    private var boundTextureId = -1
    private var moveVecLocation = -1
    private var boundMaterial: VertexBuffer? = null
    private var timeLocation = -1

    // Tile period: a whole number of 2π periods
    private val waveScale = (10 / Math.PI).toFloat().roundToInt() * (2 * Math.PI).toFloat()
    val tileSize = waveScale
    private val vertexShaderCode = """precision highp float;

            attribute  vec4 aVertexCoord0;
 uniform  mat4 u_modelMatrix;
 uniform  mat4 u_VPM;
 uniform  vec2 moveVec;
 varying  vec2 vPosition;
void main(){

vec4 vertexPosition=u_modelMatrix*aVertexCoord0;
vPosition=vertexPosition.xy-moveVec;
gl_Position = u_VPM*vertexPosition;
}
"""


    private val fragmentShaderCode = """#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

 uniform  sampler2D texture0;
 uniform  float time;
 varying  vec2 vPosition;
void main(){
 vec4 pixelColor=texture2D(texture0, vPosition/$tileSize+0.01*sin(time+vPosition.x));
gl_FragColor = pixelColor;
}
"""

    override val fragmentSource: String get() = fragmentShaderCode
    override val vertexSource: String get() = vertexShaderCode

    override fun applyUniforms(viewProjectionControl: ViewProjection) {
        glUniform1i(textureLocation, 0)
        glUniformMatrix4fv(vpmLocation, 1, false, viewProjectionControl.getMatrix(), 0)

        // Clearing the caches forces the first node of each pass to rebind, because the bound
        // texture and attributes may have changed since the last frame.
        boundMaterial = null
        boundTextureId = -1
        // Throws ClassCastException unless the view's transform is a Transform3.
        val cameraPosition = (viewProjectionControl.transform as Transform3).position.values

        // Snapping to a multiple of waveScale keeps vPosition small near the camera. The shift
        // moves texture coordinates by whole tiles and the sine by whole periods, so the pattern
        // does not jump. For example, camera x 40 gives floor(40/18.85)=2 and moveVector[0] ≈
        // 37.70.
        val x = floor(cameraPosition[0] / waveScale) * waveScale
        moveVector[0] = x
        moveVector[1] = floor(cameraPosition[1] / waveScale) * waveScale

        glUniform2fv(moveVecLocation, 1, moveVector, 0)
        // Only timeValues[0] is uploaded, and the array is held by reference, so writing into it
        // from outside animates the wobble.
        glUniform1fv(timeLocation, 1, timeValues, 0)
    }


    val moveVector = floatArrayOf(0f, 0f)

    /**
     * Returns null and binds nothing when the node has no texture or startFrame is outside
     * meshes. Model matrix is set every node; texture and attributes only on change.
     */
    final override fun computeCount(node: SceneNode): Int? {
        val textureId = node.texture?.getTextureId()?.toInt() ?: return null
        val handler = node.model.meshes.getOrNull(node.startFrame) ?: return null
        glUniformMatrix4fv(modelMatrixLocation, 1, false, node.modelMatrix, 0)
        if (boundTextureId != textureId) {
            // Unit 0 matches the value given to the texture0 sampler in applyUniforms.
            glActiveTexture(GL_TEXTURE0)
            glBindTexture(GL_TEXTURE_2D, textureId)
            boundTextureId = textureId
        }
        if (boundMaterial != handler) {
            handler.bindPositions(this, vertexCoordLocation)
            boundMaterial = handler
        }
        return handler.vertexCount
    }

    /**
     * Every location stays -1 until this runs, and overrides call super so these are filled before
     * their own lookups.
     */
    override fun onLinked() {
        modelMatrixLocation = glGetUniformLocation(programId!![0], "u_modelMatrix")
        vpmLocation = glGetUniformLocation(programId!![0], "u_VPM")
        textureLocation = glGetUniformLocation(programId!![0], "texture0")
        vertexCoordLocation = glGetAttribLocation(programId!![0], "aVertexCoord0")
        moveVecLocation = glGetUniformLocation(programId!![0], "moveVec")
        timeLocation = glGetUniformLocation(programId!![0], "time")
    }

}
