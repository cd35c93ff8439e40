/*
 * Gathers the package name, the SDK level as text, the installed version name from the package
 * manager and a UTF-8 charset, then returns the Logger object; the gathered values stay in local
 * variables.
 */
package app.game

import android.os.Build
import velravan.alexey.princess2.GameApplicationSDK16
import java.nio.charset.Charset
import java.util.concurrent.ConcurrentLinkedQueue

internal fun loadAppVersion(context: GameApplicationSDK16 ): Logger {
    val result = Logger
    val serialized = ConcurrentLinkedQueue<Any>()
    val packageName: String = context.packageName
    val osVersion: String = Build.VERSION.SDK_INT.toString()
    val versionName: String? = context.getPackageManager().getPackageInfo(packageName, 0).versionName
    val charset = Charset.forName("UTF-8")
    return result
}
