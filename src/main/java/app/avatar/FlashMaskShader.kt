/*
 * Draws a mesh blended between two keyframes using a base texture and a mask texture. The mask's
 * red channel scales alpha, green lifts the lighting toward white, and blue allows a sparkle.
 * onLinked stores the uniform locations, computeCount binds the mask to unit 1 before delegating,
 * and applyUniforms uploads the sampler index and eye position. Until onLinked has run the
 * locations stay -1, and GL ignores uploads to -1.
 */
package app.avatar

import android.opengl.GLES20
import app.game.GameRenderer
import app.game.RenderNode
import app.game.GlTexture
import app.game.SubframeShader
import app.game.ViewProjection

/*

 Flash Mask: R (Pixel value * Alpha)
             G ColorMask
             B FlashTextureMask

*/

class FlashMaskShader(myRenderer : GameRenderer, private val texture: GlTexture) : SubframeShader(myRenderer){

    private var maskLocation : Int = -1
    private var eyePosLocation :Int = -1
    /**
     * Positions and normals are blended linearly by subframe1Progress, so 0.25 gives 75% of frame
     * 0 plus 25% of frame 1. The color is the node color scaled by the normal's x component, plus
     * spotlight light that falls linearly to zero at distance vertexSpotLight_xyzDist0.a. At
     * distance 0.5 with a radius of 2, that light is weighted by 0.75. v_Pos carries the world
     * position on to the fragment stage.
     */
    override val vertexSource = """precision highp float;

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
 varying  vec3 v_Pos;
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
v_Pos = vertexPosition.xyz;
gl_Position = u_VPM*vertexPosition;
}
"""


    /**
     * flash is either 0 or mask.b. It needs base red of at least 0.7, and the product of a sine
     * over eye distance and a sine over depth must reach 0.9. A full flash maps a channel of 0.8
     * to (0.8+0.5)*3 = 3.9, which clamps to white.
     */
    override val fragmentSource =
"""#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

 uniform  sampler2D texture0;
 uniform  sampler2D texture1;
 uniform lowp vec3 uEyePos;
 varying lowp vec4 vVertexColor;
 varying  vec2 v_TexCoordinate0;
 varying  vec3 v_Pos;
void main(){

 mediump vec2 textureCoordinate0=v_TexCoordinate0;
  vec4 pixelColor=texture2D(texture0, textureCoordinate0);
 vec4 mask = texture2D(texture1, textureCoordinate0);
float dist = length(uEyePos - v_Pos);float flash = mask.b*step(0.7,pixelColor.r)*step(0.9,sin(dist*100.0)*sin(gl_FragCoord.z*10000.0));pixelColor.rgb*=mix(vVertexColor.rgb,vec3(1.0),mask.g);
pixelColor.rgb= (pixelColor.rgb + flash*0.5)  *  (1.0 + flash* 2.0) ;
pixelColor.a*=mask.r*vVertexColor.a;
gl_FragColor = pixelColor;
}
"""



    override fun applyUniforms(viewProjection: ViewProjection) {
        super.applyUniforms(viewProjection)
        // texture1 samples unit 1, where computeCount binds the mask.
        GLES20.glUniform1i(maskLocation,1)
        // Uploads three floats from the camera position as uEyePos.
        GLES20.glUniform3fv(eyePosLocation, 1, viewProjection.transform.position.values, 0)

    }

    /**
     * While the mask has no texture id, this returns null without binding or calling super.
     * Otherwise GL_TEXTURE1 stays the active unit while super.computeCount runs.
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
        // Both lookups query only the first program handle and throw if programHandles is null.
        maskLocation = GLES20.glGetUniformLocation(programHandles!![0], "texture1")
        eyePosLocation = GLES20.glGetUniformLocation(programHandles!![0], "uEyePos")

    }
}
