/*
 * Loads settings on the IO scope and waits for them, then starts the ads coroutine there and
 * requests ads.
 */
package app.game

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

suspend fun runSceneUpdate(owner: SdkHolder) {
    AppDispatchers.ioScope.async { SettingsLoader(owner.sdk.getAdManager()).load() }.await()
    AppDispatchers.ioScope.launch(block = AdsLoadCoroutine(owner, null) as suspend CoroutineScope.() -> Unit)
    owner.sdk.getAdManager().loadAds()
}
