package app.game

import java.util.Random

class RatesDownloadCoroutine(val owner: NetworkCache, val host: String) {
    suspend fun run(): String? {
        val ctx = owner
        val app = ctx.app

        app.getLogger().print("Network_Log", "GameRatesDawnloader start httpsGetRequest")
        val appName = app.getPackageName()
        var deviceId = app.getPreferences().getString("device_id")
        // The id is created once and then reused. Example: draws 12 and -34 give "12-34".
        if (deviceId == null) {
            deviceId = "" + Random().nextInt() + Random().nextInt()
            app.getPreferences().putValue(deviceId, "device_id")
        }

        // Path segments are package, device id, login and summed level progress, in that order; the fetch times
        // out after 5000.
        val path = "game_rate/" + appName + "/" + deviceId + "/" + app.getSavedLogin() + "/" + app.getLevelProgress().totalLevels

        return ctx.fetchText(host, path, 5000L)
    }
}
