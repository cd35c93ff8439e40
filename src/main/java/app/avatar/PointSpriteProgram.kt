/*
 * Draws a node's mesh as textured point sprites that blink in a per-point cycle. The vertex shader
 * blends each vertex between two mesh frames and derives a phase from the shared time and the
 * vertex position. That phase sets the sprite's size, brightness and rotation, which the fragment
 * shader applies to the sampled texture. onLinked must run first to fill the location fields;
 * applyUniforms sets values shared by every node, and computeCount sets per-node uniforms, binds
 * the texture and both frames, and returns how many vertices to draw.
 */
package app.avatar

import android.opengl.GLES20
import app.game.GameRenderer
import app.game.RenderNode
import app.game.GlProgram
import app.game.ViewProjection

class PointSpriteProgram(myRenderer: GameRenderer) : GlProgram(myRenderer) {
    /**
     * Every location stays -1 until onLinked fills it, and GL ignores glUniform calls on location
     * -1, so values set before linking have no effect.
     */
    var modelMatrixLoc = -1
    var vpmLoc = -1
    var nodeColorLoc = -1
    var eyePosLoc = -1
    var maxPixelSizeLoc = -1
    var screenSizeMinLoc = -1
    var uKLoc = -1
    var timeLoc = -1
    var textureLoc = -1
    var vertexCoord0Loc = -1
    var subframeLoc = -1
    var vertexCoord1Loc = -1
    /**
     * Phase is fract(time + x*107 + y*31) taken from the start-frame position, so neighbouring
     * points run out of step. Size is zero while phase is below 0.5, then grows toward the full
     * size. For example, phase 0.95 gives sizeScale 0.9 and adds (0.95-0.9)*20 = 1.0 to each
     * colour channel, a flash just before the cycle wraps. The full size is
     * screenSizeMin*maxPixelSize divided by (distance to the eye * u_k).
     */
    override val vertexSource = """precision highp float;

 attribute  vec4 aVertexCoord0;
 attribute  vec4 aVertexCoord1;
 uniform  mat4 u_modelMatrix;
 uniform  mat4 u_VPM;
 uniform lowp vec4 u_NodeColor;
 uniform lowp float maxPixelSize;
 uniform  vec3 u_EyePos;
 uniform  float screenSizeMin;
 uniform lowp float u_k;
 uniform lowp float time;
 uniform lowp float subframe1Progress;
 varying lowp vec4 vVertexColor;
 varying lowp vec4 rotationMat2;
void main(){

  vec4 vertexPosition=aVertexCoord0;
vertexPosition+=(aVertexCoord1-vertexPosition)*subframe1Progress;
vertexPosition.xy *= 1.01;
vertexPosition=u_modelMatrix*vertexPosition;
 lowp float phase=fract(time+aVertexCoord0.x*107.0+aVertexCoord0.y*31.0);
 lowp float turn=phase*6.2831855;
 lowp float sin_factor=sin(turn);
 lowp float cos_factor=cos(turn);
 lowp vec4 vertexColor=u_NodeColor;
vertexColor.rgb += max(0.0,(phase-0.9)*20.0);
 lowp float sizeScale=max(0.0,phase-0.5)*2.0;
 float pointSize=screenSizeMin * maxPixelSize;
               float dist = length(u_EyePos-vertexPosition.xyz);
                pointSize /= dist*u_k;
               
            
pointSize*=sizeScale;
vVertexColor=vertexColor;
rotationMat2=vec4(cos_factor,sin_factor,-sin_factor,cos_factor);
gl_PointSize=pointSize;
gl_Position = u_VPM*vertexPosition;
}
"""
    /**
     * Rotates the point coordinate about the sprite centre by the vertex stage's angle, samples
     * the texture, drops texels with alpha under 0.1 and tints the rest by the vertex colour.
     */
    override val fragmentSource = """#ifdef GL_FRAGMENT_PRECISION_HIGH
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
if(pixelColor.a<0.1){discard;};
pixelColor*=vVertexColor;
gl_FragColor = pixelColor;
}
"""

    init {
        // GL_POINTS makes every vertex one sprite, the only primitive for which gl_PointSize
        // applies.
        drawMode = GLES20.GL_POINTS
    }

    override fun applyUniforms(viewProjectionControl: ViewProjection) {
        GLES20.glUniform3fv(eyePosLoc, 1, viewProjectionControl.transform.position.vector, 0)
        val screenSizeMin = minOf(renderer.width, renderer.height)
        GLES20.glUniform1f(uKLoc, viewProjectionControl.camera.pivotY)
        GLES20.glUniform1f(screenSizeMinLoc, screenSizeMin.toFloat())
        GLES20.glUniformMatrix4fv(vpmLoc, 1, false, viewProjectionControl.viewProjectionMatrix(), 0)
        // Time cycles every 30 frames: frame 45 gives 15/30 = 0.5.
        GLES20.glUniform1f(timeLoc, (renderer.frameCount % 30) / 30f)
        // The sampler reads unit 0, which is the unit computeCount activates before binding the
        // texture.
        GLES20.glUniform1i(textureLoc, 0)
    }

    override fun computeCount(node: RenderNode): Int? {
        // Returns null before touching any GL state when the node has no texture or either frame
        // index lies outside the mesh list.
        val textureId = node.texture?.textureId ?: return null
        val startFrame = node.model.meshes.getOrNull(node.startFrame) ?: return null
        val endFrame = node.model.meshes.getOrNull(node.endFrame) ?: return null
        GLES20.glUniformMatrix4fv(modelMatrixLoc, 1, false, node.modelMatrix, 0)
        GLES20.glUniform4fv(nodeColorLoc, 1, node.color, 0)
        GLES20.glUniform1f(maxPixelSizeLoc, node.speed)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        startFrame.bindPositions(this, vertexCoord0Loc)
        GLES20.glUniform1f(subframeLoc, node.progress)
        endFrame.bindPositions(this, vertexCoord1Loc)
        return startFrame.vertexCount
    }

    override fun onLinked() {
        modelMatrixLoc = GLES20.glGetUniformLocation(programIds!![0], "u_modelMatrix")
        vpmLoc = GLES20.glGetUniformLocation(programIds!![0], "u_VPM")
        nodeColorLoc = GLES20.glGetUniformLocation(programIds!![0], "u_NodeColor")
        eyePosLoc = GLES20.glGetUniformLocation(programIds!![0], "u_EyePos")
        maxPixelSizeLoc = GLES20.glGetUniformLocation(programIds!![0], "maxPixelSize")
        screenSizeMinLoc = GLES20.glGetUniformLocation(programIds!![0], "screenSizeMin")
        uKLoc = GLES20.glGetUniformLocation(programIds!![0], "u_k")
        timeLoc = GLES20.glGetUniformLocation(programIds!![0], "time")
        textureLoc = GLES20.glGetUniformLocation(programIds!![0], "texture0")
        subframeLoc = GLES20.glGetUniformLocation(programIds!![0], "subframe1Progress")
        vertexCoord1Loc = GLES20.glGetAttribLocation(programIds!![0], "aVertexCoord1")
        vertexCoord0Loc = GLES20.glGetAttribLocation(programIds!![0], "aVertexCoord0")
    }
}
