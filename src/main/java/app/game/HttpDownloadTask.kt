/*
 * Downloads a file over plain HTTP. It queues a byte request on the cache's loader and suspends
 * until the success or error listener resumes the coroutine, then stores the resulting file,
 * possibly null, in resultRef. If the coroutine is cancelled, resultRef is not assigned.
 */
package app.game

import callbacks.ResponseListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.jvm.internal.Ref
import java.io.File

internal suspend fun httpDownload(resultRef: Ref.ObjectRef<File?>, host: String, fileName: String, cache: NetworkCache, destination: File) {
    val file = suspendCancellableCoroutine<File?> { continuation ->
        val url = "http://$host/$fileName"
        val onSuccess = ResponseListener(cache, fileName, destination, continuation)
        val onError = DownloadErrorListener(cache, fileName, continuation, 1)
        val request = ByteRequest(url, onSuccess, onError)
        cache.loader.add(request)
    }
    resultRef.element = file
}
