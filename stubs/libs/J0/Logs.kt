// Stand-in for the Play services error log under a shrunk name (no registry serves it).
package J0

import android.util.Log

object i_2 {
    @JvmStatic
    fun g(message: String, e: Throwable) {
        Log.e("GmsClient", message, e)
    }
}
