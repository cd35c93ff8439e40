/*
 * Suspends the caller until the application's sdkHolderJob finishes and returns its result; if the
 * job fails, await throws that failure here.
 */
package app.game

import velravan.alexey.princess2.GameApplicationSDK16
import kotlinx.coroutines.CoroutineScope

// Suspends on the application's SdkHolder job and returns its result.
class SdkHolderAwait(val app: GameApplicationSDK16) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = app.sdkHolderJob.await()
}
