/*
 * Draws each vertex of a mesh as a textured point sprite that spins, pulses in size and flashes on
 * a 30-frame cycle. applyUniforms sets the per-pass values: eye position, camera factor, screen
 * size, view-projection matrix, time and sampler unit 0. computeCount sets each node's matrix,
 * color, size and texture, binds positions and returns the vertex count, or null to skip the node.
 * Only computeCount stays open to subclasses; the shaders, the per-pass uniforms and the location
 * lookup are final.
 */
package app.game

import android.opengl.GLES20
import kotlin.math.min

open class PointSpriteProgram(myRenderer: GameRenderer) : GlProgram(myRenderer) {
    init {
        // Points: the shaders depend on gl_PointSize and gl_PointCoord, which
        // only apply to points.
        drawMode = GLES20.GL_POINTS
    }

    /**
     * Rotates gl_PointCoord about the sprite center by the matrix packed into rotationMat2, so
     * each sprite's texture turns in place, then tints the result by the vertex color.
     */
    final override val fragmentSource: String
        get() = """#ifdef GL_FRAGMENT_PRECISION_HIGH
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
     * Each vertex gets its own phase: time plus its object-space x times 107 and y times 31,
     * wrapped into 0..1. The phase sets the turn angle (one full turn per cycle), a flash that
     * adds (phase-0.9)*20 to rgb only above 0.9 (for example +1.0 at 0.95), and a size factor of
     * abs(phase-0.5)*2, which is 1 at phase 0 and 0 at 0.5. For example, screen side 1080,
     * maxPixelSize 0.05, distance 10 and u_k 1 give a full-scale size of 5.4 pixels.
     */
    final override val vertexSource: String
        get() = "precision highp float;\n" +
                "\n" +
                " attribute  vec4 aVertexCoord0;\n" +
                " uniform  mat4 u_modelMatrix;\n" +
                " uniform  mat4 u_VPM;\n" +
                " uniform lowp vec4 u_NodeColor;\n" +
                " uniform lowp float maxPixelSize;\n" +
                " uniform  vec3 u_EyePos;\n" +
                " uniform  float screenSizeMin;\n" +
                " uniform lowp float u_k;\n" +
                " uniform lowp float time;\n" +
                " varying lowp vec4 vVertexColor;\n" +
                " varying lowp vec4 rotationMat2;\n" +
                "void main(){\n" +
                "\n" +
                "  vec4 vertexPosition=aVertexCoord0;\n" +
                "vertexPosition=u_modelMatrix*vertexPosition;\n" +
                " lowp float phase=fract(time+aVertexCoord0.x*107.0+aVertexCoord0.y*31.0);\n" +
                " lowp float turn=phase*6.2831855;\n" +
                " lowp float sin_factor=sin(turn);\n" +
                " lowp float cos_factor=cos(turn);\n" +
                " lowp vec4 vertexColor=u_NodeColor;\n" +
                "vertexColor.rgb += max(0.0,(phase-0.9)*20.0);\n" +
                " lowp float sizeScale=abs(phase-0.5)*2.0;\n" +
                " float pointSize=screenSizeMin * maxPixelSize;\n" +
                "               float dist = length(u_EyePos-vertexPosition.xyz);\n" +
                "                pointSize /= dist*u_k;\n" +
                "               \n" +
                "            \n" +
                "pointSize*=sizeScale;\n" +
                "vVertexColor=vertexColor;\n" +
                "rotationMat2=vec4(cos_factor,sin_factor,-sin_factor,cos_factor);\n" +
                "gl_PointSize=pointSize;\n" +
                "gl_Position = u_VPM*vertexPosition;\n" +
                "}\n"
    /**
     * These locations stay -1 until onLinked fills them.
     */
    var modelMatrixLoc = -1
    var vpmLoc = -1
    var nodeColorLoc = -1
    var eyePosLoc = -1
    var maxPixelSizeLoc = -1
    var screenSizeMinLoc = -1
    var kLoc = -1
    var timeLoc = -1
    var textureLoc = -1
    var vertexCoordLoc = -1

    final override fun applyUniforms(viewProjectionControl: ViewProjection) {
        GLES20.glUniform3fv(eyePosLoc, 1, viewProjectionControl.transform.position.values, 0)
        val myRenderer = renderer
        // Point size scales with the smaller screen side, so a sprite's size relative to that side
        // does not depend on orientation.
        val minSize = min(myRenderer.getWidth(), myRenderer.getHeight()).toFloat()
        // u_k comes from the ortho camera's pivotY and divides the point size together with the
        // eye distance.
        GLES20.glUniform1f(kLoc, viewProjectionControl.orthoCamera.pivotY)
        GLES20.glUniform1f(screenSizeMinLoc, minSize)
        GLES20.glUniformMatrix4fv(vpmLoc, 1, false, viewProjectionControl.matrix(), 0)
        // For example, frame 45 gives 15/30 = 0.5, and the value repeats every 30 frames.
        GLES20.glUniform1f(timeLoc, (myRenderer.frameCount % 30 / 30f))
        // The sampler reads unit 0, which is the unit computeCount binds each texture to.
        GLES20.glUniform1i(textureLoc, 0)
    }

    override fun computeCount(node: SceneNode): Int? {
        val texture = node.texture
        if (texture != null) {
            val textureId = texture.textureId
            if (textureId != null) {
                val model = node.model
                // startFrame picks the mesh; an index outside the list yields null, and the node
                // is skipped.
                val handler = model.meshes.getOrNull(node.startFrame.toInt())
                if (handler != null) {
                    GLES20.glUniformMatrix4fv(modelMatrixLoc, 1, false, node.modelMatrix, 0)
                    GLES20.glUniform4fv(nodeColorLoc, 1, node.color, 0)
                    // The node's speed field is used as maxPixelSize.
                    GLES20.glUniform1f(maxPixelSizeLoc, node.speed)
                    GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId.toInt())
                    // Positions are rebound for every node, because this program keeps no record
                    // of the last mesh.
                    handler.bindPositions(this, vertexCoordLoc)
                    return handler.vertexCount
                }
            }
        }
        return null
    }

    final override fun onLinked() {
        modelMatrixLoc = GLES20.glGetUniformLocation(programIds!![0], "u_modelMatrix")
        vpmLoc = GLES20.glGetUniformLocation(programIds!![0], "u_VPM")
        nodeColorLoc = GLES20.glGetUniformLocation(programIds!![0], "u_NodeColor")
        eyePosLoc = GLES20.glGetUniformLocation(programIds!![0], "u_EyePos")
        maxPixelSizeLoc = GLES20.glGetUniformLocation(programIds!![0], "maxPixelSize")
        screenSizeMinLoc = GLES20.glGetUniformLocation(programIds!![0], "screenSizeMin")
        kLoc = GLES20.glGetUniformLocation(programIds!![0], "u_k")
        timeLoc = GLES20.glGetUniformLocation(programIds!![0], "time")
        textureLoc = GLES20.glGetUniformLocation(programIds!![0], "texture0")
        vertexCoordLoc = GLES20.glGetAttribLocation(programIds!![0], "aVertexCoord0")
    }

}
