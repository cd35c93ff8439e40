package app.game

import kotlinx.coroutines.async
import kotlinx.coroutines.launch

suspend fun runSceneUpdate(owner: SceneUpdater) {
    // The scene load completes before the ads coroutine starts. loadAds does not wait for that
    // coroutine.
    AppDispatchers.scope.async { SceneLoadCoroutine(owner) }.await()
    AppDispatchers.scope.launch {
        AdsLoadCoroutine(owner)
    }
    owner.sdk.getLoader().loadAds()
}
