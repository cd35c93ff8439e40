/*
 * Draws keyframe-blended meshes with a base texture whose alpha and tinting are controlled by a
 * second mask texture. The mask's red channel multiplies alpha, and green chooses between vertex
 * lighting and the unlit texture color. mode selects the shader sources when the object is built.
 * onLinked finds the mask sampler, computeCount binds the mask to unit 1 before delegating, and
 * applyUniforms points the sampler at that unit, so each draw needs both calls.
 */
package app.avatar

import android.opengl.GLES20
import app.game.GameRenderer
import app.game.RenderNode
import app.game.GlTexture
import app.game.SubframeShader
import app.game.ViewProjection

/*

 Mask texture: R alpha
               G color mask

*/

class MaskedTextureShader(myRenderer : GameRenderer, private val texture: GlTexture, private val mode : Int) : SubframeShader(myRenderer){

    /**
     * Stays -1 until onLinked runs. GL ignores glUniform1i calls made with location -1.
     */
    private var maskLocation : Int = -1
    /**
     * Both branches hold identical source, so mode changes only the fragment stage. Positions and
     * normals are lerped by subframe1Progress. The color is the node color times normal.x, plus a
     * spotlight term that falls linearly to zero at vertexSpotLight_xyzDist0.a.
     */
    override val vertexSource = when(mode){

        0-> """precision highp float;

            attribute  vec4 aVertexCoord0;
            attribute  vec4 aVertexCoord1;
            attribute lowp vec3 aNormal0;
            attribute lowp vec3 aNormal1;
            attribute mediump vec2 aTextureCoord0;
 uniform  mat4 u_modelMatrix;
 uniform  mat4 u_VPM;
 uniform lowp vec4 u_NodeColor;
 uniform lowp vec4 vertexSpotLight_RGBA0;
 uniform lowp vec4 vertexSpotLight_xyzDist0;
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
                vertexColor.rgb+=vertexSpotLight_RGBA0.rgb*(max(0.0,1.0 - length(vertexSpotLight_xyzDist0.xyz - vertexPosition.xyz)/vertexSpotLight_xyzDist0.a)*vertexSpotLight_RGBA0.a);
                
vVertexColor=vertexColor;
v_TexCoordinate0=aTextureCoord0;
gl_Position = u_VPM*vertexPosition;
}
"""

        else -> """precision highp float;

            attribute  vec4 aVertexCoord0;
            attribute  vec4 aVertexCoord1;
            attribute lowp vec3 aNormal0;
            attribute lowp vec3 aNormal1;
            attribute mediump vec2 aTextureCoord0;
 uniform  mat4 u_modelMatrix;
 uniform  mat4 u_VPM;
 uniform lowp vec4 u_NodeColor;
 uniform lowp vec4 vertexSpotLight_RGBA0;
 uniform lowp vec4 vertexSpotLight_xyzDist0;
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
                vertexColor.rgb+=vertexSpotLight_RGBA0.rgb*(max(0.0,1.0 - length(vertexSpotLight_xyzDist0.xyz - vertexPosition.xyz)/vertexSpotLight_xyzDist0.a)*vertexSpotLight_RGBA0.a);
                
vVertexColor=vertexColor;
v_TexCoordinate0=aTextureCoord0;
gl_Position = u_VPM*vertexPosition;
}
"""

    }

    /**
     * In the default branch, mask.g = 1 shows the raw texture color and mask.g = 0 applies the
     * full vertex color. For example, texture 0.8 with vertex 0.5 and mask.g 0.5 gives 0.8*0.75 =
     * 0.6.
     */
    override val fragmentSource = when(mode) {

        // flash is 1 - mask.g on texels whose hash of the texture coordinate reaches 0.9, and 0
        // elsewhere. Because the hash depends only on UVs, the speckles stay fixed to the surface
        // rather than animating. A full flash turns a channel of 0.4 into (0.4+0.05)*1.5 = 0.675.
        1->"""#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

 uniform  sampler2D texture0;
 uniform  sampler2D texture1;
 varying lowp vec4 vVertexColor;
 varying  vec2 v_TexCoordinate0;
float random(vec2 p){return fract(cos(dot(p,vec2(23.14069263277926,2.665144142690225)))*12345.6789);}
void main(){

 mediump vec2 textureCoordinate0=v_TexCoordinate0;
  vec4 pixelColor=texture2D(texture0, textureCoordinate0);
 vec4 mask = texture2D(texture1, textureCoordinate0);
float flash = (1.0-mask.g)*step(0.9,fract(random(textureCoordinate0)));pixelColor.rgb*=mix(vVertexColor.rgb,vec3(1.0),mask.g);
pixelColor.rgb= (pixelColor.rgb + flash*0.05)  *  (1.0 + flash * 0.5) ;
pixelColor.a*=mask.r*vVertexColor.a;
gl_FragColor = pixelColor;
}
"""

        else->"""#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

 uniform  sampler2D texture0;
 uniform  sampler2D texture1;
 varying lowp vec4 vVertexColor;
 varying  vec2 v_TexCoordinate0;
void main(){

 mediump vec2 textureCoordinate0=v_TexCoordinate0;
  vec4 pixelColor=texture2D(texture0, textureCoordinate0);
 vec4 mask = texture2D(texture1, textureCoordinate0);
pixelColor.rgb*=mix(vVertexColor.rgb,vec3(1.0),mask.g);
pixelColor.a*=mask.r*vVertexColor.a;
gl_FragColor = pixelColor;
}
"""

    }

    override fun applyUniforms(viewProjection: ViewProjection) {
        super.applyUniforms(viewProjection)
        // Points texture1 at unit 1, which is where computeCount binds the mask.
        GLES20.glUniform1i(maskLocation,1)

    }

    /**
     * While the mask has no texture id, this returns null without binding or delegating. Otherwise
     * GL_TEXTURE1 is left active while super.computeCount runs.
     */
    override fun computeCount(node: RenderNode): Int? {

        // mask texture goes to texture unit 1
        texture.getTextureId()?.let { maskId->
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D,maskId)
            return super.computeCount(node)
        }
        return null
    }

    override fun onLinked() {
        super.onLinked()
        // Queries only the first program handle and throws if programHandles is null.
        maskLocation = GLES20.glGetUniformLocation(programHandles!![0], "texture1")
    }
}
