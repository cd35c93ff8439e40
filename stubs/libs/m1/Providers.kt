// Stand-in for the Play services / Dagger internals that ParticleEffect's dead factory kinds name
// under shrunk names (no registry serves them): providers (a() = get()), the injected types, the
// main-thread handler and executor pair (w) and the two built objects.
package m1

import android.app.Application
import android.os.Handler
import android.os.Looper

interface K_2 {
    fun a(): Any?
}

interface L_2 : K_2

interface J_2 : L_2

interface f_2 : K_2

interface M_2

interface v_2

interface a_2

interface p_2

interface g_2

interface m_2

object w {
    @JvmField
    val a: Handler = Handler(Looper.getMainLooper())
    @JvmField
    val b: v_2 = object : v_2 {}
}

class j_2(val application: Application, val dependency: p_2, val config: g_2, val store: m_2, val settings: m0.s_2)

class b_2(
    val application: Application,
    val dependency: p_2,
    val handler: Handler,
    val executor: v_2,
    val source: M_2,
    val listener: m0.i_2,
    val client: j_2,
    val config: g_2
)
