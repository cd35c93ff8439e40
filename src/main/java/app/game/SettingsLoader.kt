/*
 * Parses the ad settings rows into the running app's ad manager and data source. load fetches the
 * rows through RateLoader and clears the priority list. It then reads each row as an optional
 * package filter, a bracketed key and a value. Each row is parsed inside its own try, so a
 * malformed row is printed and skipped while the rest still apply. Only failures outside that loop
 * make load return false.
 */
package app.game

import velravan.alexey.princess2.GameApplicationSDK16
import java.util.ArrayList

class SettingsLoader(
    private val owner: AppSettings
) {

    fun load(): Boolean {

        val app: GameApplicationSDK16 = owner.app

        Logger.print("MySETTINGS", "readSettingsFile start")

        return try {

            val data = RateLoader.loadAdSettings(app)
            // An empty result returns false before priorities are cleared, so the previous order
            // is kept.
            if (data.isEmpty()) return false

            // Clearing first makes the interstitial rows below replace the old order rather than
            // extend it.
            app.getAdManager()?.priorities?.clear()

            val rows = ArrayList<String>()
            data.forEach { row -> if (row != null) rows.add(row) }

            for (row in rows) {

                Logger.print("MySETTINGS", "read settings line $row")

                try {

                    // A line looks like "[key]value", optionally prefixed by a package filter
                    val beforeBracket = row.substring(
                        0,
                        row.indexOf("[")
                    )

                    // A row without "[" has already failed above and is skipped. With two or more
                    // characters before "[", the first is an operator and the rest is a package
                    // name: "=pkg[key]v" applies only when pkg matches this app's package,
                    // ignoring case. Any other operator or package makes the row inactive. Zero or
                    // one character before "[" leaves the row active.
                    val active = if (beforeBracket.length > 1) {

                        Logger.print("MySETTINGS", "target $beforeBracket")

                        val name = beforeBracket.substring(1)

                        if (name.equals(app.packageName, ignoreCase = true)) {

                            Logger.print("MySETTINGS", "equals")

                            val prefix = beforeBracket.substring(0, 1)
                            prefix.equals("=", ignoreCase = true)

                        } else false

                    } else true

                    Logger.print("MySETTINGS", "active=$active")
                    if (!active) continue

                    // The key runs from the first "[" to the first "]"; keys not listed below are
                    // ignored.
                    val key = row.substring(
                        row.indexOf("[") + 1,
                        row.indexOf("]")
                    )

                    when (key) {

                        "javaServer" -> {
                            // The value drops everything from the last ":" on, so
                            // "[javaServer]host:8080" adds "host"; a row with no colon fails and
                            // is skipped.
                            val value = row.substring(row.indexOf("]") + 1, row.lastIndexOf(":"))
                            app.dataSource.javaServers.add(value)
                        }

                        "exit" -> {
                            app.getAdManager()?.adConfig?.exitSetting =
                                row.substring(row.indexOf("]") + 1)
                        }

                        "myAds" -> {
                            val list = app.getAdManager()?.adConfig?.myAds as ArrayList<String>?
                            list?.add(row.substring(row.indexOf("]") + 1))
                            // Если list == null, добавление пропускается
                        }

                        "admob_rewarded" -> {}

                        "interstitial" -> {
                            val value = row.substring(row.indexOf("]") + 1)
                            // A non-numeric value throws and skips the row. Numbers are appended
                            // in file order, which becomes the order loadAds tries them in.
                            val priority = value.toInt()
                            app.getAdManager()?.priorities?.add(priority)
                        }

                        "admobInterstitial" -> {
                            Logger.print("MySETTINGS", "admobInterstitial")
                            // Replaces the ids of the provider at key 0 with this single value. A
                            // a null ad manager throws here and only this line is skipped.
                            val adUnitIds = app.getAdManager()!!.ads[0]?.adUnitIds
                            if (adUnitIds != null) {
                                adUnitIds.clear()
                                val value = row.substring(row.indexOf("]") + 1)
                                adUnitIds.add(value)
                                Logger.print("MySETTINGS", "admobInterstitial=$value")
                            }
                            // Если adUnitIds == null, операция пропускается
                        }

                        "fileServer" -> {
                            val value = row.substring(row.indexOf("]") + 1, row.lastIndexOf(":"))
                            app.dataSource.fileServers?.add(value)
                        }

                        "chartboost" -> {}
                    }

                } catch (t: Throwable) {
                    t.printStackTrace()
                }
            }

            true

        } catch (t: Throwable) {
            Logger.logThrowable(app.logger, t)
            false
        }
    }
}
