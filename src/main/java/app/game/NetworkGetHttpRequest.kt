/*
 * Runs a Volley GET over plain HTTP for host/path inside a coroutine, suspending until the success
 * or error listener fires. The response body, or null on any error, is written to the shared
 * responseHolder, and the request itself is queued on the NetworkCache's loader.
 */
package app.game

import com.android.volley.toolbox.StringRequest
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

class NetworkGetHttpRequest(
    val responseHolder: Ref.ObjectRef<String?>,
    val host: String,
    val path: String,
    val downloadContext: NetworkCache,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val objectRef = responseHolder
        // Suspends until the request answers; the result lands in the shared holder
        objectRef.element = suspendCancellableCoroutine<String?> { resultCallback ->
            val urlString = "http://$host/$path"
            println("Network_Log start Get url= $urlString")
            val urlRequest = StringRequest(urlString, { data -> resultCallback.resume(data) }, { resultCallback.resume(null) })
            downloadContext.loader.add(urlRequest)
        }
    }
}
