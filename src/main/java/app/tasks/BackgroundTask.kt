/*
 * Runnable that stores one setting. run converts the value with toString and saves it under key
 * with apply, which updates memory at once and writes to disk in the background.
 */
package app.tasks

import app.game.SettingsStore

/**
 * Writes one value for SettingsStore.putValue, as text, into the "settingsMessage" preferences
 * that SettingsStore reads first.
 */
class BackgroundTask(val store: SettingsStore, val key: String, val value: Any) : Runnable {
    override fun run() {
        store.messagePrefs.edit().putString(key, value.toString()).apply()
    }
}
