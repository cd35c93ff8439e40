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

    suspend fun fetchFile(host: String, path: String, file: File,minTime:Long):File?{
        println("Network_Log start Get $path")

        val timeout=minTime/2
        val httpsResult = Ref.ObjectRef<File?>()
        withTimeoutOrNull(timeout) { secureDownload(httpsResult, host, path, this@NetworkCache, file) }
        val fileHttpsTask = httpsResult.element
        if (fileHttpsTask != null) {
            return fileHttpsTask
        }
        // The second half of the time tries https again; nothing goes over cleartext http.
        val httpResult = Ref.ObjectRef<File?>()
        withTimeoutOrNull(timeout) { secureDownload(httpResult, host, path, this@NetworkCache, file) }
        val fileHttpTask = httpResult.element

        return fileHttpTask
    }
    suspend fun fetchText(host: String, path: String,minTime:Long): String? {
        println("Network_Log start Get $path")
        var timeout=minTime/2
        val httpsResult = Ref.ObjectRef<String?>()
        withTimeoutOrNull(timeout, NetworkGetHttpsRequest(httpsResult, host, path, this))
        val fileHttpsTask = httpsResult.element
        if(fileHttpsTask != null){
            return fileHttpsTask
        }

        // The second half of the time tries https again; nothing goes over cleartext http.
        val httpResult = Ref.ObjectRef<String?>()
        withTimeoutOrNull(timeout, NetworkGetHttpsRequest(httpResult, host, path, this))
        val fileHttpTask = httpResult.element
        return fileHttpTask
    }
}
