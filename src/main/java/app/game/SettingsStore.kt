/*
 * Reads and writes settings as strings through an in-memory cache in front of two
 * SharedPreferences files. getString checks valueCache first, then "settingsMessage", then
 * "settings", and caches any value it finds; getInt and getIntOrNull parse that string. putValue
 * updates the cache at once and hands the write to a BackgroundTask started on AppDispatchers'
 * ioScope, so getString returns the new value even while the write is pending.
 */
package app.game

import android.content.Context
import android.content.SharedPreferences
import app.tasks.BackgroundTask
import velravan.alexey.princess2.GameApplicationSDK16
import java.util.concurrent.ConcurrentHashMap

class SettingsStore(@JvmField val app: GameApplicationSDK16) {
    val messagePrefs: SharedPreferences =
        app.getSharedPreferences("settingsMessage", Context.MODE_PRIVATE)

    /**
     * Entries are never removed, and misses are not cached, so each lookup of an absent key
     * re-reads both files.
     */
    val valueCache: MutableMap<String, String> = ConcurrentHashMap()

    fun getString(valueName: String): String? {
        var localValue: String? = valueCache[valueName]
        if (localValue == null) {
            val preferences = messagePrefs
            // "settingsMessage" wins when both files hold the key; "settings" is only opened on a
            // miss.
            if (preferences.contains(valueName)) {
                localValue = readValue(preferences, valueName)
            } else {
                val commonPrefs =
                    app.getSharedPreferences("settings", Context.MODE_PRIVATE)
                if (commonPrefs.contains(valueName)) {
                    localValue = readValue(commonPrefs, valueName)
                }
            }

            if (localValue != null) {
                valueCache[valueName] = localValue
            }
        }
        return localValue
    }

    fun getInt(valueName: String): Int =
        try {
            val intStr = getString(valueName)
            // A missing key or the literal text "null" gives 0; a non-numeric value throws
            // NumberFormatException, which is caught below and also gives 0.
            if (intStr != null && intStr != "null")
                intStr.toInt()
            else
                0
        } catch (t: Throwable) {
            t.printStackTrace()
            0
        }

    fun getIntOrNull(valueName: String): Int? {
        try {
            val str: String? = getString(valueName)
            // A missing key gives null, but only ClassCastException is caught, so a
            // NumberFormatException from a non-numeric string reaches the caller.
            return str?.toInt()
        } catch (e: ClassCastException) {
            e.printStackTrace()
        }
        return null
    }

    // Falls back through the stored types until one of them matches.
    fun readValue(settings: SharedPreferences, valueName: String): String? {
        var result: String?
        try {
            result = settings.getString(valueName, null)
        } catch (e: ClassCastException) {
            try {
                // Each typed getter throws ClassCastException on a type mismatch, moving to the
                // next one. A stored Int 5 becomes "5", a Float 0.5 becomes "0.5" and a Boolean
                // becomes "true" or "false".
                result = settings.getInt(valueName, 0).toString()
            } catch (e2: ClassCastException) {
                try {
                    result = settings.getFloat(valueName, 0.0f).toString()
                } catch (e3: ClassCastException) {
                    try {
                        result = settings.getBoolean(valueName, false).toString()
                    } catch (e4: ClassCastException) {
                        e4.printStackTrace()
                        app.logger
                        AppLog.info("Storage Error!!!!")
                        result = null
                    }
                }
            }
        }
        return result
    }

    fun putValue(value: Any, valueName: String) {
        valueCache[valueName] = value.toString()
        AppDispatchers.runInBackground(
            BackgroundTask(
                this, valueName, value
            )
        )
    }
}
