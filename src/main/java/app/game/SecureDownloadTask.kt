/*
 * Follows the same flow as the plain download but over HTTPS. A byte request goes to the cache's
 * loader, the coroutine waits for a listener to resume it, and the file or null is written into
 * result.
 */
package app.game

import callbacks.ResponseListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.jvm.internal.Ref
import java.io.File

internal suspend fun secureDownload(result: Ref.ObjectRef<File?>, host: String, path: String, cache: NetworkCache, destination: File) {
    val file = suspendCancellableCoroutine<File?> { cb ->
        val url = "https://$host/$path"
        val onSuccess = ResponseListener(cache, path, destination, cb)
        val onError = DownloadErrorListener(cache, path, cb, 0)
        val byteRequest = ByteRequest(url, onSuccess, onError)
        cache.loader.add(byteRequest)
    }
    result.element = file
}
