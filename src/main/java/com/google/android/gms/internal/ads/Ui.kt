package com.google.android.gms.internal.ads

import app.game.AmbilightProgram
import app.game.ColoredTexturedShader
import app.game.DistanceFadeShader
import app.game.DropsShaderProgram
import app.game.MoveShaderProgram
import app.game.ParticleProgram
import app.game.SpotLightShader
import app.game.SubframeInterpolationProgram
import app.game.Vector3
import app.scene.DustTrailEffects
import app.scene.GameRenderer
import app.scene.ParticleShader
import app.scene.ScaledValueMapper
import app.scene.SparkEffects

/**
 * Project holder kept under this shrunk name: the shared uniform arrays and the shader set of one
 * scene, plus the two end-of-track batches, which register themselves with the scene.
 */
class Ui(scene: GameRenderer) {
    /** [0] is the fade distance of the distance-faded shaders; the scene sets it every frame. */
    @JvmField
    val a = FloatArray(1)

    /** [0] is the wave time of the water shaders; the scene sets it every frame. */
    @JvmField
    val b = FloatArray(1)

    /**
     * [0] holds the three ripples, newest first: x, y, eased strength and target strength.
     */
    @JvmField
    val c: Array<List<FloatArray>> = arrayOf(List(scene.rippleCount) { FloatArray(4) })

    /** Draws the track nodes lit by a nearby bonus. */
    @JvmField
    val d = SpotLightShader(scene.myRenderer, a)

    @JvmField
    val e = SparkEffects(scene)

    @JvmField
    val f = DustTrailEffects(scene)

    /**
     * Ripple programs by quality step: below step 2 only the newest ripple is drawn, from step 2
     * all of them.
     */
    @JvmField
    val g = arrayListOf(
        DropsShaderProgram(scene.myRenderer, b, c, 1),
        DropsShaderProgram(scene.myRenderer, b, c, 1),
        DropsShaderProgram(scene.myRenderer, b, c, scene.rippleCount)
    )

    /** The water far from the ripples. */
    @JvmField
    val h = MoveShaderProgram(scene.myRenderer, b)

    /** End-of-track sparks node. */
    @JvmField
    val i = DistanceFadeShader(scene.myRenderer, a)

    /** Bonus nodes, lit from the scene light direction. */
    @JvmField
    val j = AmbilightProgram(scene.myRenderer, Vector3(0.6f, -1.0f, -0.2f), a)

    /** Wisps rising from a taken bonus: they blend between two frames by progress. */
    @JvmField
    val k = SubframeInterpolationProgram(scene.myRenderer)

    /** The horizon backdrop. */
    @JvmField
    val l = ColoredTexturedShader(scene.myRenderer)

    /** Win sparks of the scene's particle effect. */
    @JvmField
    val m = ParticleProgram(scene.myRenderer)

    /** Dust cloud past the end of the track. */
    @JvmField
    val n = ParticleShader(scene.myRenderer)

    /** The girl's trail, drawn with a point count scaled by each node's progress. */
    @JvmField
    val o = ScaledValueMapper(scene.myRenderer)
}
