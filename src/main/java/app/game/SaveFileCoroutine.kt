/*
 * Writes the downloaded bytes to the file and resumes the continuation with that file, or with
 * null if the write throws; a successful load is logged under the base name.
 */
package app.game

import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal fun saveFileCoroutine(
    file: File,
    readBytes: ByteArray,
    continuation: CancellableContinuation<File?>,
    owner: NetworkCache,
    baseName: String
) {
    try {
        file.writeBytes(readBytes)
        continuation.resume(file)
        owner.app.getLogger().debug("Network_Log", "file $baseName  -loaded")
    } catch (t: Throwable) {
        t.printStackTrace()
        continuation.resume(null)
    }
}
