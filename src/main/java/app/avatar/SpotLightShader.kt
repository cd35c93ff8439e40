/*
 * Draws keyframe-blended meshes with a single texture, using vertex lighting and several fragment
 * color effects chosen by mode. Vertex mode 1 lightens the node color, and every other mode
 * applies a fixed directional light in world space. Fragment mode 1 adds a shifting rainbow tint,
 * mode 2 adds one only on very red texels, and other modes fade by the texture's v coordinate.
 * onLinked records the eye and front locations that applyUniforms then fills.
 */
package app.avatar

import android.opengl.GLES20
import app.game.GameRenderer
import app.game.SubframeShader
import app.game.Vector3
import app.game.ViewProjection

class SpotLightShader(myRenderer : GameRenderer, private val mode : Int) : SubframeShader(myRenderer){

    /**
     * In the default branch, normals go through the model matrix with w = 0, so translation is
     * ignored, and are then normalized. The term ambilightPower = 2 - |(1,-0.2,-0.6)+n|*0.7
     * reaches about 1.87 when n points toward (-1,0.2,0.6) and about 0.47 when it points the
     * opposite way.
     */
    override val vertexSource = when(mode){

        // Takes the fourth root of every node color channel, alpha included, so 0.5 becomes about
        // 0.84. The normal is passed on in object space without lighting.
        1-> """precision highp float;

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
 varying  vec3 v_Normal;
void main(){

  vec4 vertexPosition=aVertexCoord0;
vertexPosition+=(aVertexCoord1-vertexPosition)*subframe1Progress;
vertexPosition=u_modelMatrix*vertexPosition;
 lowp vec3 normal=aNormal0;
normal+=(aNormal1-normal)*subframe1Progress;
v_Normal=normal; lowp vec4 vertexColor= sqrt(sqrt(u_NodeColor));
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
 varying  vec3 v_Normal;
void main(){

  vec4 vertexPosition=aVertexCoord0;
vertexPosition+=(aVertexCoord1-vertexPosition)*subframe1Progress;
vertexPosition=u_modelMatrix*vertexPosition;
 lowp vec3 normal=aNormal0;
normal+=(aNormal1-normal)*subframe1Progress;
normal=(u_modelMatrix*vec4(normal,0.0)).xyz;normal=normal/length(normal);
 lowp float ambilightPower=2.0 - length(vec3(1.0,-0.2,-0.6)+normal)*0.7;
v_Normal=normal; lowp vec4 vertexColor=u_NodeColor;
vertexColor.rgb*=ambilightPower;
vertexColor.rgb+=vertexSpotLight_RGBA0.rgb*(max(0.0,1.0 - length(vertexSpotLight_xyzDist0.xyz - vertexPosition.xyz)/vertexSpotLight_xyzDist0.a)*vertexSpotLight_RGBA0.a);

vVertexColor=vertexColor;
v_TexCoordinate0=aTextureCoord0;
gl_Position = u_VPM*vertexPosition;
}
"""

    }


    /**
     * The default branch leaves color untouched at v = 0 and applies the full vertex tint at v =
     * 1. Alpha is min(1, (1-v)*4), so it stays full up to v = 0.75 and is 0.4 at v = 0.9.
     */
    override val fragmentSource : String = when(mode) {

        // arg mixes the normal, uFront.x and uEyePos.y. The three sine phases 0, 2 and 4 radians
        // add between 0 and 0.4 to each channel before the vertex color multiplies it.
        1-> """#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

 uniform  sampler2D texture0;
 uniform lowp vec3 uEyePos;
 varying lowp vec4 vVertexColor;
 uniform  vec3 uFront;
 varying  vec2 v_TexCoordinate0;
 varying  vec3 v_Normal;
void main(){

 mediump vec2 textureCoordinate0=v_TexCoordinate0;
  vec4 pixelColor=texture2D(texture0, textureCoordinate0);
float arg = v_Normal.x*10.0 +v_Normal.z*30.0 + uFront.x*20.0 + uEyePos.y;pixelColor.rgb +=  vec3(0.2+0.2*sin(arg+2.0),0.2+0.2*sin(arg),0.2+0.2*sin(arg+4.0))  ;
pixelColor *= vVertexColor;
gl_FragColor = pixelColor;
}
"""

        // Adds the same rainbow, but only where base red is at least 0.96, and multiplied by 125.
        // Any channel whose sine exceeds -0.96 passes 1 and clamps.
        2-> """#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

 uniform  sampler2D texture0;
 uniform lowp vec3 uEyePos;
 varying lowp vec4 vVertexColor;
 uniform  vec3 uFront;
 varying  vec2 v_TexCoordinate0;
 varying  vec3 v_Normal;
void main(){

 mediump vec2 textureCoordinate0=v_TexCoordinate0;
  vec4 pixelColor=texture2D(texture0, textureCoordinate0);
float arg = v_Normal.x*10.0 +v_Normal.z*30.0 + uFront.x*20.0 + uEyePos.y;pixelColor.rgb +=  step(0.96,pixelColor.r)*125.0*vec3(0.2+0.2*sin(arg+2.0),0.2+0.2*sin(arg),0.2+0.2*sin(arg+4.0))  ;
pixelColor *= vVertexColor;
gl_FragColor = pixelColor;
}
"""

        else -> """#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif

 uniform  sampler2D texture0;
 uniform lowp vec3 uEyePos;
 varying lowp vec4 vVertexColor;
 uniform  vec3 uFront;
 varying  vec2 v_TexCoordinate0;
 varying  vec3 v_Normal;
void main(){

 mediump vec2 textureCoordinate0=v_TexCoordinate0;
  vec4 pixelColor=texture2D(texture0, textureCoordinate0);
float colorMovePower = (pixelColor.x-0.3)/0.6;pixelColor.rgb *= mix(vec3(1.0),vVertexColor.rgb,abs(textureCoordinate0.y));
pixelColor.a = min(1.0,(1.0-textureCoordinate0.y)*4.0)*vVertexColor.a;gl_FragColor = pixelColor;
}
"""

    }

    /**
     * With fragment sources that never use these uniforms, the lookups may return -1, and GL then
     * ignores the uploads.
     */
    private var eyePosLocation : Int = -1
    private var frontLocation:Int = -1

    /**
     * Only uEyePos.y and uFront.x reach the output color.
     */
    override fun applyUniforms(viewProjection: ViewProjection) {
        super.applyUniforms(viewProjection)
        val transform = viewProjection.transform
        GLES20.glUniform3fv(eyePosLocation, 1, transform.position.values, 0)
        // uFront is the cross product of a Vector3 built from the transform's rotation and the
        // camera position.
        GLES20.glUniform3fv(frontLocation,1,Vector3(transform.rotation).cross(transform.position).values,0)
    }

    override fun onLinked() {
        super.onLinked()
        // Both lookups query only the first program handle and throw if programHandles is null.
        eyePosLocation = GLES20.glGetUniformLocation(programHandles!![0], "uEyePos")
        frontLocation = GLES20.glGetUniformLocation(programHandles!![0], "uFront")

    }
}
