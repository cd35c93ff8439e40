/*
 * Owns a Volley request queue cached on disk under the app cache directory, a RateLoader built
 * with this instance, and two server lists. fetchFile and fetchText split a time limit into two
 * equal halves and make one https attempt in each, returning the first non-null result. Answers
 * come back through Ref.ObjectRef holders that the request code fills. A timed-out attempt
 * therefore leaves its holder null instead of throwing, and the next attempt or a null return
 * follows.
 */
package app.game

import com.android.volley.RequestQueue
import com.android.volley.toolbox.BasicNetwork
import com.android.volley.toolbox.DiskBasedCache
import com.android.volley.toolbox.HurlStack
import velravan.alexey.princess2.GameApplicationSDK16
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.withTimeoutOrNull
import java.io.File
import java.util.ArrayList

class NetworkCache(@JvmField val app: GameApplicationSDK16) {
    var job: Job? = null

    // Rate servers ("myJavaServers").
    @JvmField val javaServers = ArrayList<String>()
    // File servers that ad_settings and promo images are downloaded from.
    @JvmField val fileServers = ArrayList<String>()
    /**
     * pending and waiting return the same list objects as javaServers and fileServers, so a change
     * through either name shows under both.
     */
    val pending: ArrayList<String> get() = javaServers
    val waiting: ArrayList<String> get() = fileServers


    val loader: RequestQueue
    val rateLoader: RateLoader

    init {
        val network = BasicNetwork(HurlStack())
        val applicationContext = this.app.getApplicationContext()
        val cacheDir = File(applicationContext.cacheDir, "volley")
        loader = RequestQueue(DiskBasedCache(cacheDir), network)
        rateLoader = RateLoader(this, 0)
        // stop any running dispatchers, then start a fresh cache dispatcher and network dispatchers
        loader.start()
    }

    suspend fun fetchFile(host: String, path: String, file: File,timeLimit:Long):File?{
        println("Network_Log start Get $path")

        // A limit of 10000 gives two 5000 ms attempts; integer division drops a millisecond from
        // an odd limit.
        val timeout=timeLimit/2
        val firstResult = Ref.ObjectRef<File?>()
        withTimeoutOrNull(timeout) { secureDownload(firstResult, host, path, this@NetworkCache, file) }
        val firstAnswer = firstResult.element
        if (firstAnswer != null) {
            return firstAnswer
        }
        // The second half of the time tries https again; nothing goes over cleartext http.
        val retryResult = Ref.ObjectRef<File?>()
        withTimeoutOrNull(timeout) { secureDownload(retryResult, host, path, this@NetworkCache, file) }
        val retryAnswer = retryResult.element

        return retryAnswer
    }
    suspend fun fetchText(host: String, path: String,timeLimit:Long): String? {
        println("Network_Log start Get $path")
        var timeout=timeLimit/2
        val firstResult = Ref.ObjectRef<String?>()
        // The request object serves as the coroutine block and writes its answer into firstResult
        // rather than returning it.
        withTimeoutOrNull(timeout, NetworkGetHttpsRequest(firstResult, host, path, this))
        val firstAnswer = firstResult.element
        if(firstAnswer != null){
            return firstAnswer
        }

        // The second half of the time tries https again; nothing goes over cleartext http.
        val retryResult = Ref.ObjectRef<String?>()
        withTimeoutOrNull(timeout, NetworkGetHttpsRequest(retryResult, host, path, this))
        val retryAnswer = retryResult.element
        return retryAnswer
    }
}
