/*
 * Holds one of several unrelated configurations in shared untyped fields, chosen by the
 * constructor and recorded in kind. The list-and-callbacks constructor makes a particle system:
 * spawnParticle adds sprites to particles, and render advances, ages, culls and draws them each
 * frame. The seven-argument constructor stores provider objects that a() later resolves into a
 * built object. The other two constructors only capture a set, or an application context with a
 * version label.
 */
package app.effect

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.opengl.GLES20
import android.os.Handler
import android.util.Log
import app.game.GameRenderer
import app.game.GlTexture
import app.game.GlProgram
import app.game.Texture
import app.game.Vector3
import app.game.ViewProjection
import java.util.ArrayList
import java.util.Collections
import java.util.HashSet
import java.util.Objects
import java.util.Random
import java.util.TreeMap
import m0.s_2
import m1.J_2
import m1.K_2
import m1.L_2
import m1.M_2
import m1.v_2
import m1.w

class ParticleEffect : K_2 {
    /**
     * Set by each constructor: 0 for the context constructor, 1 for particles, 2 for the set, and
     * the caller's value for the seven-argument one; a() treats only 3 specially.
     */
    val kind: Int
    /**
     * These fields change role with kind; for example, context holds the mesh list in kind 1 but a
     * provider in the seven-argument form.
     */
    val context: Any?
    val listener: Any?
    val particles: Any?
    var origin: Any? = null
    var provider: Any? = null
    var sharedState: Any? = null
    var texture: GlTexture? = null
    var program: GlProgram? = null
    val random = Random()

    constructor(set: Set<*>?, text: String?, otherText: String?) {
        kind = 2
        // A null set becomes the empty set; otherwise context is a read-only view that still
        // reflects later changes to the caller's set, while origin gets a separate snapshot.
        context = if (set == null) Collections.EMPTY_SET else Collections.unmodifiableSet(set)
        val map: Map<*, *> = Collections.EMPTY_MAP
        listener = text
        provider = otherText
        particles = s1.a_2.b
        val copy = HashSet<Any?>(context as Collection<*>)
        // The map is always empty, so this branch never runs
        val iterator = map.values.iterator()
        if (iterator.hasNext()) {
            iterator.next()
            throw ClassCastException()
        }
        origin = Collections.unmodifiableSet(copy)
    }

    constructor(
        applicationProvider: f1.b_2,
        firstProvider: J_2,
        secondProvider: J_2,
        thirdProvider: L_2,
        instanceFactory: K_2,
        fourthProvider: L_2,
        type: Int
    ) {
        kind = type
        context = applicationProvider
        listener = firstProvider
        provider = secondProvider
        origin = thirdProvider
        particles = instanceFactory
        sharedState = fourthProvider
    }

    constructor(texture: GlTexture, program: GlProgram, meshes: List<*>, lifeFunction: (Sprite) -> Any?, updateFunction: (Sprite) -> Any?, origin: Vector3) {
        kind = 1
        this.texture = texture
        this.program = program
        context = meshes
        listener = lifeFunction
        provider = updateFunction
        this.origin = origin
        // Starts empty and grows only through spawnParticle; render removes entries once they
        // expire.
        particles = ArrayList<Any>()
    }

    constructor(context: Context, c: String?) {
        kind = 0
        this.context = context.applicationContext
        listener = c
        sharedState = TreeMap<String?, String?>()
        val packageName: String? = context.packageName
        var versionName: String
        try {
            // Builds a label like "pkg-1.2" from the package name and its installed versionName.
            versionName = packageName + "-" + context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("GmsClient", "Unable to get package version name for reporting", e)
            // If the package lookup fails, the label ends in "-missing" instead, so particles is
            // never left unset.
            versionName = packageName + "-missing"
        }
        particles = versionName
    }

    /**
     * Kind 3 builds the object in place; every other kind goes through buildRenderer, which reads
     * the fields as providers.
     */
    override fun a(): Any? {
        return when (kind) {
            3 -> {
                val application = (context as L_2).a() as Application
                (listener as L_2).a() as m1.a_2
                m1.j_2(
                    application,
                    (provider as L_2).a() as m1.p_2,
                    (origin as L_2).a() as m1.g_2,
                    (particles as f1.b_2).b as m1.m_2,
                    sharedState as s_2
                )
            }
            else -> buildRenderer()
        }
    }

    fun spawnParticle(x: Float, y: Float, z: Float, size: Float, color: FloatArray) {
        val list = context as ArrayList<*>
        // Picks a random mesh from the list, so the list must be non-empty, because
        // Random.nextInt(0) throws. Each sprite gets its own 16-float matrix.
        val sprite = Sprite(list[random.nextInt(list.size)] as Mesh, texture as Texture, FloatArray(16))
        sprite.age = 0.0f
        sprite.position = Vector3(x, y, z)
        sprite.direction = Vector3(origin as Vector3)
        sprite.color = color
        // The same size is applied on all three axes, giving uniform scaling with both trailing
        // angles zero.
        sprite.setTransform(x, y, z, size, size, size, 0.0f, 0.0f)
        (particles as ArrayList<Any>).add(sprite)
    }

    fun render(viewProjectionControl: ViewProjection) {
        // Depth writes stay off while particles draw and are turned back on at the end, so the
        // particles do not hide one another through the depth buffer and later draws still write
        // depth.
        GLES20.glDepthMask(false)
        val list = particles as ArrayList<Any>
        var index = list.size - 1
        // Walk backwards so expired particles can be removed while iterating
        while (index >= 0) {
            val particle = list[index] as Sprite
            (this.provider as (Sprite) -> Unit).invoke(particle)
            particle.life = (this.listener as (Sprite) -> Number).invoke(particle).toFloat()
            if (particle.life <= 0.0f) {
                list.removeAt(index)
            } else {
                (program as GlProgram).draw(particle, viewProjectionControl)
            }
            index += -1
        }
        GLES20.glDepthMask(true)
    }

    fun buildRenderer(): m1.b_2 {
        val application = (context as L_2).a() as Application
        val dependency = (listener as L_2).a() as m1.p_2
        val handler: Handler = w.a
        // Fails early with a NullPointerException if either shared value is unset, before any
        // provider is resolved.
        Objects.requireNonNull(handler)
        val dispatcher: v_2 = w.b
        Objects.requireNonNull(dispatcher)
        return m1.b_2(
            application,
            dependency,
            handler,
            dispatcher,
            (provider as L_2).a() as M_2,
            (origin as m1.f_2).a() as m0.i_2,
            (particles as f1.b_2).a() as m1.j_2,
            (sharedState as L_2).a() as m1.g_2
        )
    }
}
