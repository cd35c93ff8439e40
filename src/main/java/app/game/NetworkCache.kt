package app.game

import com.google.android.gms.internal.ads.X3
import velravan.alexey.princess2.GameApplicationSDK16
import d0.BoundedMap
import kotlin.jvm.internal.Ref
import m0.DialogController
import m0.RequestCache
import m0.RequestQueue
import t0.DispatcherThread
import t0.WorkerThread
import t2.D_2
import t2.z_2
import java.io.File
import java.util.ArrayList

class NetworkCache(private val app: GameApplicationSDK16) {
    var dispatcher: D_2? = null

    val pending = ArrayList<Any>()
    val waiting = ArrayList<Any>()


    val loader: RequestQueue
    val listener: RateLoader

    init {
        val cache = RequestCache(BoundedMap<Any>(16))
        val applicationContext = this.app.getApplicationContext()
        val controller = DialogController(applicationContext)
        loader = RequestQueue(X3(controller), cache)
        listener = RateLoader(this, 0)
        // stop any running dispatchers, then start a fresh cache dispatcher and network dispatchers
        val oldCacheDispatcher = loader.cacheDispatcher
        if (oldCacheDispatcher != null) {
            oldCacheDispatcher.quit = true
            oldCacheDispatcher.interrupt()
        }
        for (oldDispatcher in loader.networkDispatchers) {
            if (oldDispatcher != null) {
                oldDispatcher.quit = true
                oldDispatcher.interrupt()
            }
        }
        val cacheDispatcher = DispatcherThread(loader.cacheQueue, loader.networkQueue, loader.cache, loader.delivery)
        loader.cacheDispatcher = cacheDispatcher
        cacheDispatcher.start()
        for (index in loader.networkDispatchers.indices) {
            val networkDispatcher = WorkerThread(loader.networkQueue, loader.network, loader.cache, loader.delivery)
            loader.networkDispatchers[index] = networkDispatcher
            networkDispatcher.start()
        }
    }

    suspend fun fetchFile(host: String, path: String, file: File,minTime:Long):File?{
        println("Network_Log start Get $path")

        val timeout=minTime/2
        val httpsResult = Ref.ObjectRef<File?>()
        val task1 = SecureDownloadTask(httpsResult, null, host, path, this, file)
        z_2.x(timeout, task1)
        val fileHttpsTask = httpsResult.element
        if (fileHttpsTask != null) {
            return fileHttpsTask
        }
        val httpResult = Ref.ObjectRef<File?>()
        val task2 = HttpDownloadTask(httpResult, null, host, path, this, file)
        z_2.x(timeout, task2)
        val fileHttpTask = httpResult.element

        return fileHttpTask
    }
    suspend fun fetchText(host: String, path: String,minTime:Long): String? {
        println("Network_Log start Get $path")
        var timeout=minTime/2
        val httpsResult = Ref.ObjectRef<String?>()
        z_2.x(timeout, NetworkGetHttpsRequest(httpsResult, null, host, path, this))
        val fileHttpsTask = httpsResult.element
        if(fileHttpsTask != null){
            return fileHttpsTask
        }

        val httpResult = Ref.ObjectRef<String?>()
        z_2.x(timeout, NetworkGetHttpRequest(httpResult, null, host, path, this))
        val fileHttpTask = httpResult.element
        return fileHttpTask
    }
}
