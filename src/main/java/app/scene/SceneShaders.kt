/*
 * Builds, for one scene, the shared one-element and ripple arrays and every program that reads
 * them. Each program given an array receives the same array object. fadeDistance goes to the
 * spotlight, sparks and bonus shaders, while waveTime and ripples go to the water programs.
 * Construction needs a scene whose myRenderer and rippleCount are already usable, because the
 * field initializers read them at once.
 */
package app.scene

import app.game.AmbilightProgram
import app.game.ColoredTexturedShader
import app.game.DistanceFadeShader
import app.game.DropsShaderProgram
import app.game.MoveShaderProgram
import app.game.ParticleProgram
import app.game.SpotLightShader
import app.game.SubframeInterpolationProgram
import app.game.Vector3

/**
 * The shared uniform arrays and the shader set of one scene, plus the two end-of-track batches,
 * which register themselves with the scene.
 */
class SceneShaders(scene: GameRenderer) {
    /** [0] is the fade distance of the distance-faded shaders; the scene sets it every frame. */
    @JvmField
    val fadeDistance = FloatArray(1)

    /** [0] is the wave time of the water shaders; the scene sets it every frame. */
    @JvmField
    val waveTime = FloatArray(1)

    /**
     * [0] holds the three ripples, newest first: x, y, eased strength and target strength.
     */
    @JvmField
    val ripples: Array<List<FloatArray>> = arrayOf(List(scene.rippleCount) { FloatArray(4) })

    /** Draws the track nodes lit by a nearby bonus. */
    @JvmField
    val spotLightShader = SpotLightShader(scene.myRenderer, fadeDistance)

    /**
     * Built from the scene itself rather than its renderer.
     */
    @JvmField
    val sparks = SparkEffects(scene)

    /**
     * Field initializers run top to bottom, so both effect batches are built after spotLightShader
     * and before the ripple programs.
     */
    @JvmField
    val dustTrail = DustTrailEffects(scene)

    /**
     * Ripple programs by quality step: below step 2 only the newest ripple is drawn, from step 2
     * all of them.
     */
    @JvmField
    val rippleShaders = arrayListOf(
        DropsShaderProgram(scene.myRenderer, waveTime, ripples, 1),
        DropsShaderProgram(scene.myRenderer, waveTime, ripples, 1),
        DropsShaderProgram(scene.myRenderer, waveTime, ripples, scene.rippleCount)
    )

    /** The water far from the ripples. */
    @JvmField
    val waterShader = MoveShaderProgram(scene.myRenderer, waveTime)

    /** End-of-track sparks node. */
    @JvmField
    val sparksShader = DistanceFadeShader(scene.myRenderer, fadeDistance)

    /** Bonus nodes, lit from the scene light direction. */
    @JvmField
    val bonusShader = AmbilightProgram(scene.myRenderer, Vector3(0.6f, -1.0f, -0.2f), fadeDistance)

    /** Wisps rising from a taken bonus: they blend between two frames by progress. */
    @JvmField
    val wispShader = SubframeInterpolationProgram(scene.myRenderer)

    /** The horizon backdrop. */
    @JvmField
    val horizonShader = ColoredTexturedShader(scene.myRenderer)

    /** Win sparks of the scene's particle effect. */
    @JvmField
    val winSparksShader = ParticleProgram(scene.myRenderer)

    /** Dust cloud past the end of the track. */
    @JvmField
    val dustShader = ParticleShader(scene.myRenderer)

    /** The girl's trail, drawn with a point count scaled by each node's progress. */
    @JvmField
    val trailShader = ScaledValueMapper(scene.myRenderer)
}
