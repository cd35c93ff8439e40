/*
 * Writes the bytes to file, then resumes the waiting continuation with the file, or with null if
 * anything throws, and logs which outcome happened under Network_Log.
 */
package app.game

import java.io.File
import kotlinx.coroutines.CancellableContinuation

class FileWriteCoroutine(val file: File, val bytes: ByteArray?, val continuation: CancellableContinuation<File?>, val networkCache: NetworkCache, val fileName: String) {
    suspend operator fun invoke() {
        val app = networkCache.app
        try {
            // A null bytes array throws here and so takes the null path.
            file.writeBytes(bytes!!)
            continuation.resumeWith(Result.success(file))
            app.getLogger().print("Network_Log", "file " + fileName + "  -loaded")
        } catch (e: Throwable) {
            app.getLogger().print("Network_Log", "file " + fileName + "  -load error")
            e.printStackTrace()
            continuation.resumeWith(Result.success(null))
        }
    }
}
