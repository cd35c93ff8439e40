/*
 * Blends each model between two animation frames. The materials at a node's startFrame and
 * endFrame supply two position streams and two normal streams, and the shader mixes them by the
 * node's progress. applyUniforms clears the cached end-frame material so each pass rebinds it.
 * computeCount then binds both normal streams, the progress, the per-light uniforms and the second
 * position stream before the parent finishes the node. The shader source is generated for
 * materialCount lights, and onLinked looks up locations under the same generated names.
 */
package app.game

import android.opengl.GLES20

/**
 * Шейдер, интерполирующий вершины и нормали
 * модели между двумя кадрами.
 *
 */
open class SubframeShader(myRenderer: GameRenderer) : ColoredTexturedShader(myRenderer) {
    /**
     * Sets how many light blocks the generated shader and the location arrays hold. It must stay
     * declared above vertexSource, because property initializers run in textual order.
     */
    private val materialCount: Int = 1
    /**
     * Used when a node has no child array for a light index: floats 0–3 fill the
     * position-and-radius uniform and floats 4–7 fill the color uniform.
     */
    private val defaultColors = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
    private val colorLocations = IntArray(materialCount)
    private val distLocations = IntArray(materialCount)

    private var boundMaterial: Material? = null

    private var movementLocation: Int = -1
    private var vertexCoord1Location :Int = -1;

    init {
        (0 until materialCount).joinToString("") { "vertexSpotLight_RGBA$it" }
        (0 until materialCount).joinToString("") { "vertexSpotLight_xyzDist$it" }
    }

    private var normalLocation: Int = -1
    private var normalLocation1: Int = -1

    /**
     * Setting this to null makes the first node of each pass rebind its end-frame positions, even
     * when the same material ended the previous pass.
     */
    override fun applyUniforms(viewProjectionControl: ViewProjection) {
        super.applyUniforms(viewProjectionControl)
        boundMaterial = null
    }
    override fun computeCount(node: RenderNode): Int? {
        val front = node.model.materials.getOrNull(node.startFrame)
        if (front == null) return null
        val mat1 = node.model.materials.getOrNull(node.endFrame)
        if (mat1 == null) return null
        mat1.bindNormals(this, this.normalLocation1)
        front.bindNormals(this, this.normalLocation)
        // In the shader, progress 0.25 with a start x of 2 and an end x of 6 gives 2 + (6 - 2) *
        // 0.25 = 3.
        GLES20.glUniform1f(this.movementLocation, node.progress)
        for (i in 0 until materialCount) {
            // Light i reads node.children[i], so with materialCount 1 only the first child is
            // used.
            val attrs = node.children?.getOrNull(i) ?: defaultColors
            GLES20.glUniform4fv(
                this.distLocations[i], 1, attrs, 0
            )
            GLES20.glUniform4fv(
                this.colorLocations[i], 1, attrs, 4
            )
        }
        val mat = node.model.materials.getOrNull(node.endFrame)
        if (mat == null) return null
        // Skipping the rebind when the end-frame material matches the last one saves GL calls for
        // consecutive nodes on the same frame.
        if (this.boundMaterial != mat) {
            mat.bindPositions(this, this.vertexCoord1Location)
            this.boundMaterial = mat
        }
        return super.computeCount(node)
    }

    override fun onLinked() {
        super.onLinked()
        this@SubframeShader.movementLocation = GLES20.glGetUniformLocation(
            this@SubframeShader.programHandle!![0], "subframe1Progress"
        )
        this@SubframeShader.vertexCoord1Location = GLES20.glGetAttribLocation(
            this.programHandle!![0], "aVertexCoord1"
        )

        // The names built here must match those in vertexSource. A mismatch yields -1, which GL
        // treats as a no-op location.
        for (i in 0 until materialCount) {

            colorLocations[i] = GLES20.glGetUniformLocation(
                this.programHandle!![0],
                "vertexSpotLight_RGBA$i"
            )
            distLocations[i] = GLES20.glGetUniformLocation(
                this.programHandle!![0],
                "vertexSpotLight_xyzDist$i"
            )
        }
        GLES20.glGetUniformLocation(
            this.programHandle!![0],
            "vertexSpotLight_RGBA0"
        )
        GLES20.glGetUniformLocation(
            this.programHandle!![0],
            "vertexSpotLight_xyzDist0"
        )


        normalLocation = GLES20.glGetAttribLocation(
            programHandle!![0], "aNormal0"
        )
        normalLocation1 = GLES20.glGetAttribLocation(
            programHandle!![0], "aNormal1"
        )
    }

    override val vertexSource = """precision highp float;

            attribute  vec4 aVertexCoord0;
            attribute  vec4 aVertexCoord1;
            attribute lowp vec3 aNormal0;
            attribute lowp vec3 aNormal1;
            attribute mediump vec2 aTextureCoord0;
 uniform  mat4 u_modelMatrix;
 uniform  mat4 u_VPM;
${(0 until materialCount).joinToString("") { " uniform lowp vec4 vertexSpotLight_RGBA$it;\n uniform lowp vec4 vertexSpotLight_xyzDist$it;\n" }} uniform lowp vec4 u_NodeColor;
 uniform lowp float subframe1Progress;
 varying lowp vec4 vVertexColor;
 varying  vec2 v_TexCoordinate0;
void main(){

  vec4 vertexPosition=aVertexCoord0;
vertexPosition+=(aVertexCoord1-vertexPosition)*subframe1Progress;
vertexPosition=u_modelMatrix*vertexPosition;
 lowp vec3 normal=aNormal0;
normal+=(aNormal1-normal)*subframe1Progress;
 lowp vec4 vertexColor=u_NodeColor;
vertexColor.rgb*=normal.x;
${(0 until materialCount).joinToString("") { " vertexColor.rgb+=vertexSpotLight_RGBA$it.rgb*(max(0.0,1.0 - length(vertexSpotLight_xyzDist$it.xyz - vertexPosition.xyz)/vertexSpotLight_xyzDist$it.a)*vertexSpotLight_RGBA$it.a);\n" }}vVertexColor=vertexColor;
v_TexCoordinate0=aTextureCoord0;
gl_Position = u_VPM*vertexPosition;
}
"""
    override val fragmentSource = """#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

 uniform  sampler2D texture0;
 varying lowp vec4 vVertexColor;
 varying  vec2 v_TexCoordinate0;
void main(){

 mediump vec2 textureCoordinate0=v_TexCoordinate0;
  vec4 pixelColor=texture2D(texture0, textureCoordinate0);
pixelColor*=vVertexColor;
gl_FragColor = pixelColor;
}
"""
}
