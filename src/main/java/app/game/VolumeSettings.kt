/*
 * Keeps the music volume as a 0..1 float backed by an integer percentage preference. init reads
 * that percentage, or falls back to a legacy string preference. setVolume clamps the value and
 * writes the percentage back, so a legacy value is migrated on first load.
 */
package app.game

import android.content.Context
import velravan.alexey.princess2.GameApplicationSDK16
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.math.max

class VolumeSettings(private val app: GameApplicationSDK16) {
    /**
     * Both branches of init overwrite this starting value.
     */
    private var volume: Float = 0.2f

    init {
        val v: Int? = app.preferences.getIntOrNull("musicVolumeInteger")

        if (v == null) {
            loadLegacyVolume()
        } else {
            // The stored value is a percentage, so 20 becomes 0.2 before it is kept within 0..1.
            this.volume = (v / 100.0f).coerceIn(0.0f, 1.0f)
        }
    }

    private fun loadLegacyVolume() {
        try {
            val str: String? = app.preferences.getString("musicVolume")
            var f = 0.0f
            if (str != null) f = str.toFloat()
            // A missing, zero or negative legacy value gives 0.1; "1.5" is clamped to 1.0 and
            // stored as 100.
            setVolume(if (f > 0.0f) f else 0.1f)
        } catch (e: Throwable) {
            val context: Context = app
            val STATE_EXCEPTION = "Exception in  \n"
            val sb: java.lang.StringBuilder = java.lang.StringBuilder(STATE_EXCEPTION)
            var appVersion: String? = null
            try {
                appVersion = "Version:  " + context.getPackageManager()
                    .getPackageInfo(
                        context.getPackageName(), 0
                    ).versionName
            } catch (e1: java.lang.Exception) {
                e1.printStackTrace()
            }
            if (appVersion != null) {
                val ver: String = "appVersion:" + appVersion + "\n"
                sb.append(ver)
            }

            val sw: StringWriter = StringWriter()
            e.printStackTrace(PrintWriter(sw))
            val exceptionAsString: String = sw.toString()
            // indexOf gives -1 when there is no "Caused by", and max turns that into 0, so the
            // whole trace is kept.
            val skip: Int = max(0, exceptionAsString.indexOf("Caused by", 0, false))
            val trace: String = sw.toString().substring(skip)
            sb.append(trace)
            val log: String = "TTT error " + sb

            Logger.info(log)

            setVolume(0.1f)


        }

    }

    fun setVolume(newVolume: Float) {
        val clamped: Float = newVolume.coerceIn(0.0f, 1.0f)
        this.volume = clamped

        // toInt truncates, so 0.257 is stored as 25 and reads back as 0.25.
        app.preferences.putValue((volume * 100).toInt(), "musicVolumeInteger")
    }

    fun getVolume(): Float {
        return this.volume
    }
}
