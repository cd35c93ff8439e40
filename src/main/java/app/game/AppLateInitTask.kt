/*
 * Runs the game's late start-up work. It starts the executor's preloader and picks speed, quality
 * and detail levels from the screen size and free memory. It then adjusts the control type and
 * current level from preferences, queues the numbered StartupTask jobs, and launches pauseSdk and
 * resumeSdk on ioScope. Speed and quality are only doubled here, never lowered, so the result
 * depends on the values sdk holds before invoke runs. The "notFirstLoad" preference is read before
 * it is written, and that order is what limits StartupTask 1 to a first load.
 */
package app.game

import android.app.ActivityManager
import android.content.Context
import velravan.alexey.princess2.GameApplicationSDK16
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class AppLateInitTask(val sdk: GameApplicationSDK16) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        sdk.getExecutor().preloader.start()
        val startTime = System.nanoTime()
        val metrics = sdk.getResources().getDisplayMetrics()
        val minScreenDimension =
            minOf(
                metrics.widthPixels,
                metrics.heightPixels
            )
        // Doubles speedLevel while speedLevel times the smaller screen side stays under 512 px,
        // capped at 16. Starting at 1 with a 200 px side, the test gives 2.56 (double to 2), then
        // 1.28 (double to 4), then 0.64, so it stops at 4. A zero side gives infinity, so the
        // level climbs to 16.
        do {
            val needMore =
                512.0f /
                        sdk.speedLevel /
                        minScreenDimension > 1.0f &&
                        sdk.speedLevel < 16
            if (!needMore) break
            sdk.speedLevel *= 2
        } while (true)

        val memInfo = ActivityManager.MemoryInfo()
        val activityManager =
            sdk.getSystemService(
                Context.ACTIVITY_SERVICE
            ) as ActivityManager
        activityManager.getMemoryInfo(memInfo)

        val availableMB = memInfo.availMem / 1048576L
        // The > 0 guard keeps the division below finite. With 30 MB free and qualityLevel 1, the
        // test gives 3.33 (double to 2), then 1.67 (double to 4), and the cap of 4 ends the loop.
        if (availableMB > 0L) {
            do {
                val needMore =
                    100.0f /
                            sdk.qualityLevel /
                            availableMB > 1.0f &&
                            sdk.qualityLevel < 4
                if (!needMore) break
                sdk.qualityLevel *= 2
            } while (true)
        }


        // For example, speed 8 and quality 2 give 4, because the result is capped at 4.
        sdk.detailLevel =
            minOf(
                4,
                maxOf(
                    sdk.speedLevel,
                    sdk.qualityLevel
                )
            )

        val prefs = sdk.getPreferences()
        if (prefs.messagePrefs.all.isEmpty()) {
            sdk.controlType = ButtonType.swipes
        }

        val targetLevel =
            sdk.getConfig().levelIndex
        sdk.getConfig().currentLevel =
            minOf(
                sdk.getConfig().currentLevel,
                targetLevel
            )

        println(
            "myApplicationLateInitTask " +
                    (System.nanoTime() - startTime) / 1000000L +
                    " ms"
        )

        AppDispatchers.launchJob(StartupTask(0, sdk))
        val prefsState = sdk.getPreferences()
        // toBoolean never yields null, so this is true only when the key is absent.
        val isFirstLoad =
            prefsState.getString(
                "notFirstLoad"
            )?.toBoolean() == null
        sdk.getPreferences()
            .putValue(true, "notFirstLoad")

        if (isFirstLoad) {
            AppDispatchers.launchJob(StartupTask(1, sdk))
        }

        println("MyApplication loadAll createOptionalTasks")

        AppDispatchers.launchJob(StartupTask(3, sdk))
        AppDispatchers.launchJob(StartupTask(4, sdk))
        AppDispatchers.launchJob(StartupTask(5, sdk))

        AppDispatchers.launchJob(StartupTask(2, sdk))

        AppDispatchers.ioScope.launch { pauseSdk(sdk) }

        AppDispatchers.ioScope.launch { resumeSdk(sdk) }
    }
}

// The executor's load job under the names the start-up code uses.
val GameRenderer.preloader get() = loadJob
val GameRenderer.preloadJob get() = loadJob
