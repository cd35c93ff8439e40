package app.game

import com.google.android.gms.internal.ads.qd
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.jvm.internal.Ref
import java.io.File

internal suspend fun secureDownload(rres: Ref.ObjectRef<Any?>, rhost: String, rfile: String, requestObj: NetworkCache, destination: File) {
    val res = suspendCancellableCoroutine<Any?> { cb ->
        val url = "https://$rhost/$rfile"
        val onSuccess = qd(requestObj, rfile, destination, cb, 2)
        val onError = DownloadErrorListener(requestObj, rfile, cb, 0)
        val stringRequest = ByteRequest(url, onSuccess, onError)
        requestObj.loader.add(stringRequest)
    }
    rres.element = res
}
