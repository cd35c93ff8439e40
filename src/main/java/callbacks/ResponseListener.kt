/*
 * Runs as Volley's success callback and hands the bytes straight to ioScope, so the callback
 * returns without writing the file. Resuming continuation is left to the coroutine.
 */
package callbacks

import app.game.AppDispatchers
import app.game.FileWriteCoroutine
import app.game.NetworkCache
import com.android.volley.Response
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import java.io.File

/**
 * Success listener of a file download: FileWriteCoroutine writes the bytes to destination off the
 * main thread and resumes the download with the file, or with null if the write fails.
 */
class ResponseListener(
    val owner: NetworkCache,
    val fileName: String,
    val destination: File,
    val continuation: CancellableContinuation<File?>,
) : Response.Listener<ByteArray> {
    override fun onResponse(response: ByteArray) {
        // The launched job is not kept, so nothing here can cancel the write.
        AppDispatchers.ioScope.launch {
            FileWriteCoroutine(destination, response, continuation, owner, fileName)()
        }
    }
}
