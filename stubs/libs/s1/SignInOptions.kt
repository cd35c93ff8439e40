// Stand-in for the Play services sign-in options under a shrunk name (no registry serves it):
// b is the default options object.
package s1

class a_2 {
    companion object {
        @JvmField
        val b = a_2()
    }
}
