/*
 * Extends the moving tiled-texture shader with radial ripples: each drop adds a wave term that
 * pushes the texture lookup away from the drop's centre. The push fades linearly to zero at
 * distance 12, repeats every 0.5 units and is scaled by the drop's third component. Only the first
 * list in dropPositions is read, and its drop count is fixed when the source is built. onLinked
 * then finds one uniform per drop, and applyUniforms refreshes those uniforms each frame.
 */
package app.game

import android.opengl.GLES20.*

class DropsShaderProgram(
    myRenderer: SceneContext,
    timeValues: FloatArray, val dropPositions: Array<List<FloatArray>>, maxDrops: Int
) : MoveShaderProgram(myRenderer, timeValues) {
    // Must stay above dropsFragmentSource: initializers run in order, and its size fixes how many drop
    // uniforms and wave terms the shader source declares.
    private val dropLocations = IntArray(Math.min(maxDrops, dropPositions[0].size))

    // Same vertex stage as the parent's, so vPosition is world xy minus moveVec and every fragment
    // term works in that shifted frame.
    private val dropsVertexSource = """precision highp float;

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

    // One uniform declaration and one wave term per drop
    private val dropsFragmentSource = """#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

 uniform  sampler2D texture0;
 uniform  float time;
""" +
            (0..dropLocations.size - 1).joinToString("") { " uniform  vec3 drop_xy_power$it;\n" } +
            """ varying  vec2 vPosition;
vec2 wave(vec2 vPosition,vec3 xy_power){vec2 drop = vPosition-xy_power.xy;
float dropLength=length(drop);
return drop/dropLength*max(0.0,${12.0f}-dropLength)*xy_power.z*0.02*sin(time*5.0-dropLength*${2 * Math.PI / 0.5f});
}
void main(){
gl_FragColor = texture2D(texture0, vPosition/$tileSize +(${0.01f}*sin(time+vPosition.x/${1.0f}))${(0..dropLocations.size - 1).joinToString(
                ""
            ) { "+wave(vPosition,drop_xy_power$it)" }});
}
"""
    override val fragmentSource: String get() = dropsFragmentSource
    override val vertexSource: String get() = dropsVertexSource

    // Runs super first because super recomputes moveVector for this frame. Each drop is then
    // shifted by that vector so it lands in the same frame as vPosition, and its power passes
    // through unchanged.
    override fun applyUniforms(viewProjectionControl: ViewProjection) {
        super.applyUniforms(viewProjectionControl)
        dropLocations.forEachIndexed { index, it ->
            glUniform3fv(
                it,
                1,
                floatArrayOf(
                    dropPositions[0][index][0] - moveVector[0],
                    dropPositions[0][index][1] - moveVector[1],
                    dropPositions[0][index][2]
                ),
                0
            )
        }
    }

    override fun onLinked() {
        super.onLinked()
        // These names must match the generated drop_xy_power declarations. A name the linked
        // program lacks yields -1, and GL ignores uploads to -1.
        dropLocations.forEachIndexed { i, _ ->
            dropLocations[i] = glGetUniformLocation(programId!![0], "drop_xy_power${i}")
        }
    }

}
