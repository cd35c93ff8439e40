/*
 * Suspend function object that waits on the application's initJob; the scope it receives is not
 * used.
 */
package app.game

import velravan.alexey.princess2.GameApplicationSDK16
import kotlinx.coroutines.CoroutineScope

class LoggerAwait(
    val sdk: GameApplicationSDK16,
) : suspend (CoroutineScope) -> Any? {

    /**
     * Suspends until initJob completes, then returns its value unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = sdk.initJob.await()
}
