// Stand-in for Play services / Dagger helpers under shrunk names (no registry serves them):
// b_2 is an instance factory (a() gives the instance b), c_2 a package manager wrapper
// (a(context).j(flags, packageName) = getPackageInfo).
package f1

import android.content.Context
import android.content.pm.PackageInfo
import m1.K_2

class b_2(@JvmField val b: Any?) : K_2 {
    override fun a(): Any? = b
}

class c_2(val context: Context) {
    fun j(flags: Int, packageName: String): PackageInfo = context.packageManager.getPackageInfo(packageName, flags)

    companion object {
        @JvmStatic
        fun a(context: Context): c_2 = c_2(context)
    }
}
