package app.game

import android.support.v4.media.session.b_2
import java.io.File
import kotlin.coroutines.resume

internal fun saveFileCoroutine(
    file: File,
    readBytes: ByteArray,
    continuation: t2.l_2<File?>,
    owner: NetworkCache,
    baseName: String
) {
    // A failure while writing resumes the caller with null instead of throwing.
    try {
        b_2.s(file, readBytes)
        continuation.resume(file)
        owner.app.logger.debug("Network_Log", "file $baseName  -loaded")
    } catch (t: Throwable) {
        t.printStackTrace()
        continuation.resume(null)
    }
}
