/*
 * Suspends until the deferred value completes, then stores it in the shared reference.
 */
package app.game

import kotlinx.coroutines.Deferred
import kotlin.jvm.internal.Ref

class FetchIntoRefCoroutine(val resultRef: Ref.ObjectRef<Any?>, val dataSource: Deferred<Any?>) {
    suspend fun run() {
        resultRef.element = dataSource.await()
    }
}
