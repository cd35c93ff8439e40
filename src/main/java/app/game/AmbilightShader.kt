/*
 * Renders textured, coloured geometry shaded per vertex from a fixed direction vector whose three
 * components are pasted into the vertex shader source at construction, so each instance keeps one
 * vector for its whole life. It adds the aNormal0 attribute to the coloured shader. onLinked looks
 * up its location after the parent lookups, and computeCount binds the normals of the node's
 * material before the parent chain uploads colour, matrix and texture.
 */
package app.game

import android.opengl.GLES20
import app.scene.MainRenderer

class AmbilightShader(renderer: MainRenderer, ambilight: Vector3) : ColoredTexturedShader(renderer) {
    var normalLocation: Int = -1

	val ambilightVertexSource = """precision highp float;

            attribute  vec4 aVertexCoord0;
            attribute lowp vec3 aNormal0;
            attribute mediump vec2 aTextureCoord0;
 uniform  mat4 u_modelMatrix;
 uniform  mat4 u_VPM;
 uniform lowp vec4 u_NodeColor;
 varying  vec2 v_TexCoordinate0;
 varying lowp vec4 vVertexColor;
 const lowp vec3 AmbilightVec3 = vec3(""" + ambilight.values[0] + "," + ambilight.values[1] + "," + ambilight.values[2]+ """);
void main(){

  vec4 vertexPosition=aVertexCoord0;
vertexPosition=u_modelMatrix*vertexPosition;
 lowp vec3 normal=aNormal0;
normal=(u_modelMatrix*vec4(normal,0.0)).xyz;normal=normal/length(normal);
 lowp float ambilightPower=1.2 - length(AmbilightVec3+normal)*""" + (0.4f / 2)+ """;
 lowp vec4 vertexColor=u_NodeColor;
vertexColor.rgb*=ambilightPower;
v_TexCoordinate0=aTextureCoord0;
vVertexColor=vertexColor;
gl_Position = u_VPM*vertexPosition;
}
"""
	override val vertexSource: String get() {
	return ambilightVertexSource
	}

    val ambilightFragmentSource = """#ifdef GL_FRAGMENT_PRECISION_HIGH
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
	override val fragmentSource: String get() {
	return ambilightFragmentSource
	}


	override public fun computeCount(node: SceneNode): Int? {
        val buffer = node.model.materials.getOrNull(node.startFrame)

        if (buffer != null) {
            buffer.bindNormals(this, normalLocation)
            return super.computeCount(node)
        }

        return null
    }

    override fun onLinked() {
        super.onLinked()
        normalLocation = GLES20.glGetAttribLocation(cachedArray!![0], "aNormal0")
    }
}
