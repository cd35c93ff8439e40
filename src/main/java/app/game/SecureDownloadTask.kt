package app.game

import callbacks.ResponseListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.jvm.internal.Ref
import java.io.File

internal suspend fun secureDownload(rres: Ref.ObjectRef<File?>, rhost: String, rfile: String, requestObj: NetworkCache, destination: File) {
    val res = suspendCancellableCoroutine<File?> { cb ->
        val url = "https://$rhost/$rfile"
        val onSuccess = ResponseListener(requestObj, rfile, destination, cb)
        val onError = DownloadErrorListener(requestObj, rfile, cb, 0)
        val stringRequest = ByteRequest(url, onSuccess, onError)
        requestObj.loader.add(stringRequest)
    }
    rres.element = res
}
