/*
 * Waits for sdk.settingsJob, stores its result in sdk.settings and returns that same object, so
 * later readers of sdk.settings see it too.
 */
package app.game

import velravan.alexey.princess2.GameApplicationSDK16
import kotlinx.coroutines.CoroutineScope

class SettingsAwait(
    val sdk: GameApplicationSDK16,
) : suspend (CoroutineScope) -> VolumeSettings {

    override suspend fun invoke(scope: CoroutineScope): VolumeSettings {
        // Keeps the awaited settings on sdk; the !! throws if they are null.
        sdk.settings = sdk.settingsJob.await()
        return sdk.settings!!
    }
}
