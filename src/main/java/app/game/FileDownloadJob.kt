/*
 * Suspend function object that downloads one file into the app's files directory through the
 * RateLoader and then runs onDone, if one was given, after downloadFromMirrors returns.
 */
package app.game

import kotlinx.coroutines.CoroutineScope

class FileDownloadJob(
    private val baseUrl: String,
    private val fileName: String,
    private val loader: NetworkCache,
    private val downloader: RateLoader,
    private val overwrite: Boolean,
    private val onDone: Runnable?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val app = loader.app
        // Every slash is stripped from both parts before they are joined: baseUrl "a/b" with
        // fileName "c/d.png" gives "ab/cd.png", and the target path is filesDir + "/cd.png".
        val mirrorUrl = baseUrl.replace("/", "") + "/" + fileName.replace("/", "")
        val targetPath = "${app.filesDir}/${fileName.replace("/", "")}"
        app.getLogger()
        val message = "file $fileName  -start load"
        Logger.print("Network_Log", message)
        downloader.downloadFromMirrors(
            mirrorUrl, targetPath, overwrite, 5000L
        )

        onDone?.run()
    }
}
