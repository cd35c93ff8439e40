/*
 * A suspend callback that ignores its scope and waits on the application's networkLoadJob,
 * yielding that job's result.
 */
package app.game

import velravan.alexey.princess2.GameApplicationSDK16
import kotlinx.coroutines.CoroutineScope

class DataSourceAwait(
    val sdk: GameApplicationSDK16,
) : suspend (CoroutineScope) -> Any? {

    /**
     * Suspends until networkLoadJob completes, then returns its value unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = sdk.networkLoadJob.await()
}
