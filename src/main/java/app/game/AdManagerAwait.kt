/*
 * A suspend callback that ignores its scope argument and waits on the application's adManagerJob,
 * so callers can run it inside any coroutine.
 */
package app.game

import velravan.alexey.princess2.GameApplicationSDK16
import kotlinx.coroutines.CoroutineScope

class AdManagerAwait(
    val sdk: GameApplicationSDK16,
) : suspend (CoroutineScope) -> Any? {

    /**
     * Suspends until adManagerJob completes, then returns its value unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = sdk.adManagerJob.await()
}
