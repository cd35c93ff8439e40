/*
 * Builds a GL program that behaves in one of two ways, picked by variant. Variant 1 tints a single
 * texture by u_NodeColor, and drawNodes draws a whole list of nodes with one shared HUD mesh. The
 * other sources, used by variant 0 through applyUniforms, computeCount and onLinked, blend a
 * second mask texture into the first. onLinked fills the location fields after linking and the
 * draw paths read them, while boundTexture holds a different kind of value for each variant.
 */
package app.game

import android.opengl.GLES20

class ShaderProgram(
    renderer: GameRenderer,
    val variant: Int
) : GlProgram(renderer) {
    var uMatrixLocation = -1
    var uTextureLocation = -1
    var uTexture1Location = -1
    var aVertexLocation = -1
    var aTexCoordLocation = -1

    override val vertexSource: String
    override val fragmentSource: String

    /**
     * For variant 1 this holds a ViewProjection. For variant 0 it caches the last VertexBuffer
     * whose attributes were bound, and null forces a rebind.
     */
    var boundTexture: Any? = null

    init {
        when (variant) {
            1 -> {
                this.vertexSource = """precision highp float;

 attribute  vec4 aVertexCoord0;
 attribute mediump vec2 aTextureCoord0;
 uniform  mat4 u_modelMatrix;
 varying  vec2 v_TexCoordinate0;
void main(){

v_TexCoordinate0=aTextureCoord0;
gl_Position = u_modelMatrix*aVertexCoord0;
}
"""
                this.fragmentSource = "#ifdef GL_FRAGMENT_PRECISION_HIGH\nprecision highp float;\n#else\nprecision mediump float;\n#endif\n\n uniform  sampler2D texture0;\n uniform lowp vec4 u_NodeColor;\n varying  vec2 v_TexCoordinate0;\nvoid main(){\n\nvec4 pixelColor=texture2D(texture0, v_TexCoordinate0);\npixelColor*=u_NodeColor;\ngl_FragColor = pixelColor;\n}\n"
                // drawNodes casts boundTexture to ViewProjection for useProgram, so it relies on
                // this value, which is set only for variant 1.
                this.boundTexture = ViewProjection()
            }

            else -> {
                // Default variant
                this.vertexSource = """
            precision highp float;

            attribute  vec4 aVertexCoord0;
            attribute mediump vec2 aTextureCoord0;
 uniform  mat4 u_modelMatrix;
 varying  vec2 v_TexCoordinate0;
void main(){

  vec4 vertexPosition=aVertexCoord0;
vertexPosition=u_modelMatrix*vertexPosition;
v_TexCoordinate0=aTextureCoord0;
gl_Position = vertexPosition;
}

        """
                // The mask's red channel fades and brightens each texel: alpha becomes
                // alpha*(1-mask.r) and rgb gains mask.r. With alpha 1 and mask.r 0.25, the result
                // has alpha 0.75 and rgb raised by 0.25; a mask of 1 makes it fully transparent.
                this.fragmentSource = """
precision mediump float;


 uniform  sampler2D texture0;
 uniform  sampler2D texture1;
 varying  vec2 v_TexCoordinate0;
void main(){

 lowp vec4 pixelColor=texture2D(texture0, v_TexCoordinate0);
 lowp vec4 maskPixel_1=texture2D(texture1, v_TexCoordinate0);
pixelColor.a=mix(pixelColor.a,0.0,maskPixel_1.r);
pixelColor.rgb+=maskPixel_1.r;
gl_FragColor = pixelColor;
}

            

        """
            }
        }
    }

    override fun applyUniforms(viewProjectionControl: ViewProjection) {
        when (this.variant) {
            0 -> {
                // Points sampler texture0 at unit 0 and texture1 at unit 1, matching the
                // glActiveTexture calls in computeCount.
                GLES20.glUniform1i(
                    this.uTextureLocation,
                    0
                )
                GLES20.glUniform1i(
                    this.uTexture1Location,
                    1
                )
                // Vertex attribute pointers are global GL state, so clearing the cache makes the
                // first node drawn after this call bind its mesh's attributes again.
                this.boundTexture = null
            }

            else -> Unit
        }
    }

    /**
     * For variant 0, it looks up the node's texture id, the mesh at startFrame and the id of the
     * first ExtraTextures entry, and returns null if any of these is missing. Otherwise it loads
     * the model matrix, binds both textures and returns the mesh's vertex count.
     */
    override fun computeCount(node: SceneNode): Int? {
        when (this.variant) {
            0 -> {
                val nodeTex = node.texture
                if (nodeTex != null) {
                    val textureId = nodeTex.getTextureId()
                    if (textureId != null) {
                        val nodeTextureId = textureId
                        val nodeModel = node.model
                        val handler =
                            nodeModel.meshes.getOrNull(node.startFrame)
                        if (handler != null) {
                            val extraTextures =
                                node.getProperty(PropertyKey.ExtraTextures) as? Array<GlTexture?>
                            if (extraTextures != null) {
                                val extraTex = extraTextures[0]
                                if (extraTex != null) {
                                    val extraTextureId = extraTex.getTextureId()
                                    if (extraTextureId != null) {
                                        val extraTextureId2 = extraTextureId

                                        // Existing model matrix
                                        GLES20.glUniformMatrix4fv(
                                            this.uMatrixLocation,
                                            1,
                                            false,
                                            node.modelMatrix,
                                            0
                                        )
                                        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
                                        GLES20.glBindTexture(
                                            GLES20.GL_TEXTURE_2D,
                                            nodeTextureId
                                        )
                                        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
                                        GLES20.glBindTexture(
                                            GLES20.GL_TEXTURE_2D,
                                            extraTextureId2
                                        )
                                        // Consecutive nodes that share a mesh skip rebinding its
                                        // position and texture-coordinate attributes.
                                        if (this.boundTexture != handler) {
                                            handler.bindPositions(
                                                this,
                                                this.aVertexLocation
                                            )
                                            handler.bindTexCoords(
                                                this,
                                                this.aTexCoordLocation
                                            )
                                            this.boundTexture = handler
                                        }
                                        // vertexCount is the same field that drawNodes passes to
                                        // glDrawArrays as the vertex count.
                                        return handler.vertexCount
                                    }
                                }
                            }
                        }
                    }
                }
                return null
            }

            else -> return null
        }
    }

    override fun onLinked() {
        when (this.variant) {
            0 -> {
                val handles = this.cachedArray as IntArray
                this.uMatrixLocation = GLES20.glGetUniformLocation(handles[0], "u_modelMatrix")
                this.uTextureLocation = GLES20.glGetUniformLocation(handles[0], "texture0")
                this.uTexture1Location = GLES20.glGetUniformLocation(handles[0], "texture1")
                this.aVertexLocation = GLES20.glGetAttribLocation(handles[0], "aVertexCoord0")
                this.aTexCoordLocation = GLES20.glGetAttribLocation(handles[0], "aTextureCoord0")
            }

            else -> {
                // This variant keeps the vertex, texture-coordinate and colour locations in the last three slots
                val handles = this.cachedArray as IntArray
                this.uMatrixLocation = GLES20.glGetUniformLocation(handles[0], "u_modelMatrix")
                this.uTextureLocation = GLES20.glGetUniformLocation(handles[0], "texture0")
                // drawNodes reads these back as uTexture1Location for positions, aVertexLocation
                // for texture coordinates and aTexCoordLocation for the colour uniform.
                this.uTexture1Location = GLES20.glGetAttribLocation(handles[0], "aVertexCoord0")
                this.aVertexLocation = GLES20.glGetAttribLocation(handles[0], "aTextureCoord0")
                this.aTexCoordLocation = GLES20.glGetUniformLocation(handles[0], "u_NodeColor")
            }
        }
    }

    /**
     * Batch draw for variant 1: it binds the first HUD mesh once, then for each node with a
     * texture id loads its matrix, binds its texture on unit 0, sets u_NodeColor from node.color
     * and draws handler.vertexCount vertices.
     */
    fun drawNodes(nodes: ArrayList<SceneNode>) {
        // An empty list returns before useProgram and before any depth or cull state changes.
        if (nodes.isEmpty()) {
            return
        }
        this.useProgram(this.boundTexture as ViewProjection)
        val renderer = this.renderer
        val app = renderer.app
        // Depth test and face culling are off for the batch and are switched back on
        // unconditionally at the end, even when there is no HUD mesh and nothing is drawn.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST)
        GLES20.glDisable(GLES20.GL_CULL_FACE)
        val handler = renderer.hud.meshes.firstOrNull()
        if (handler != null) {
            GLES20.glUniform1i(
                this.uTextureLocation,
                0
            )
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            handler.bindPositions(this, this.uTexture1Location)
            handler.bindTexCoords(this, this.aVertexLocation)
            // The attributes are bound once because every node draws the same mesh; only the
            // matrix, texture and colour change per node.
            for (node in nodes) {
                try {
                    val nodeTex = node.texture
                    if (nodeTex != null) {
                        val textureId = nodeTex.getTextureId()
                        if (textureId != null) {
                            val nodeTextureId = textureId
                            GLES20.glUniformMatrix4fv(
                                this.uMatrixLocation,
                                1,
                                false,
                                node.modelMatrix,
                                0
                            )
                            GLES20.glBindTexture(
                                GLES20.GL_TEXTURE_2D,
                                nodeTextureId
                            )
                            GLES20.glUniform4fv(this.aTexCoordLocation, 1, node.color, 0)
                            GLES20.glDrawArrays(
                                this.drawMode,
                                0,
                                handler.vertexCount
                            )
                        }
                    }
                } catch (e: Throwable) {
                    // A failing node is logged and skipped, so the rest of the list is still drawn
                    // and the GL state is restored afterwards.
                    Logger.logThrowable(renderer.app.getLogger(), e)
                }
            }
        }
        GLES20.glEnable(GLES20.GL_CULL_FACE)
        GLES20.glEnable(GLES20.GL_DEPTH_TEST)
    }
}
