// Stand-in for a Play services / Dagger helper under a shrunk name (no registry serves it):
// b_2 is an instance factory (a() gives the instance b).
package f1

import m1.K_2

class b_2(@JvmField val b: Any?) : K_2 {
    override fun a(): Any? = b
}
