package app.task

import D2.h_2
import android.graphics.Bitmap
import android.util.Log
import android.widget.Toast
import androidx.work.CoroutineWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.ads.WortiseAds
import app.game.AdManager
import app.game.AdSource
import app.game.AppDispatchers
import app.game.AsyncBitmapTexture
import app.game.BoundTaskRunnable
import app.game.CachedBitmapTexture
import app.game.Logger
import app.game.RenderTexture
import app.game.SceneUpdateJob
import app.game.SdkHolder
import app.scene.GirlEffects
import d0.p_2
import d0.u_2
import velravan.alexey.princess2.GameActivity
import java.io.File
import java.io.FileOutputStream
import java.util.Random

/**
 * Runs one of several unrelated actions chosen by taskId. target is cast to the type that id
 * expects, so a mismatched pair throws ClassCastException.
 */
class TaskRunnable(val taskId: Int, val target: Any) : Runnable {

    /**
     * Every early exit completes target.f, except when the future's state is already o0.a_2. On
     * the success path the result is left to the listener registered on the delegate's future.
     */
    private fun delegateWork() {
        val future = (target as ConstraintTrackingWorker).f
        if (future.a is o0.a_2) {
            return
        }
        val delegateClassName = target.inputData.b("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
        val logger = u_2.d()

        // A missing or empty class name ends with p_2 before any worker is created.
        if (delegateClassName.isNullOrEmpty()) {
            logger.b(q0.a_2.a, "No worker to delegate to.")
            val resultFuture: o0.k_2 = target.f
            resultFuture.i(p_2())
            return
        }
        target.g = target.workerFactory.a(target.applicationContext, delegateClassName, target.c)
        // The factory may return null, so this is checked before the constraint lookup.
        if (target.g == null) {
            logger.a(q0.a_2.a, "No worker to delegate to.")
            val resultFuture: o0.k_2 = target.f
            resultFuture.i(p_2())
            return
        }
        val r = e0.p_2.c(target.applicationContext)
        val workSpecDao: m0.q_2 = r.c.i()
        val id0 = target.id.toString()
        val workSpec: m0.p_2? = workSpecDao.j(id0)
        if (workSpec == null) {
            val resultFuture: o0.k_2 = target.f
            resultFuture.i(p_2())
            return
        }
        val constraintsTracker = j1.e_2(r.j, target)

        constraintsTracker.u(f1.a_2.m(workSpec))
        val id = target.id.toString()
        // Unmet constraints complete with d0.q_2, the same value the exception path uses when
        // target.e is set.
        if (!constraintsTracker.b(id)) {
            logger.a(q0.a_2.a, "Constraints not met for delegate $delegateClassName. Requesting retry.")
            val resultFuture: o0.k_2 = target.f
            resultFuture.i(d0.q_2())
            return
        }
        logger.a(q0.a_2.a, "Constraints met for delegate $delegateClassName")
        try {
            val delegate = target.g

            val innerFuture: y1.c_2 = delegate!!.startWork()

            // The inner future's outcome is handled on target.backgroundExecutor by the listener
            // registered here.
            innerFuture.a(BoundTaskRunnable(8, target, innerFuture), target.backgroundExecutor)
        } catch (t: Throwable) {
            val tag = q0.a_2.a
            val message = "Delegated worker $delegateClassName threw exception in startWork."
            // Only logged when the log level is DEBUG or lower
            if (logger.a <= 3) {
                Log.d(tag, message, t)
            }
            // target.e is read under target.d, so only one result is chosen.
            synchronized(target.d) {
                if (target.e) {
                    logger.a(tag, "Constraints were unmet, Retrying.")
                    val resultFuture: o0.k_2 = target.f
                    resultFuture.i(d0.q_2())
                } else {
                    val resultFuture: o0.k_2 = target.f
                    resultFuture.i(p_2())
                }
            }
        }
    }

    override fun run() {
        when (this.taskId) {
            0 -> {
                val timeoutRunnable = this.target as h_2
                // h_2.a gets a nanoTime reading. -1 ends the loop, 0 asks again at once, and
                // anything larger is a wait in nanoseconds.
                while (true) {
                    val waitMs: Long = timeoutRunnable.a(System.nanoTime())
                    if (waitMs == -1L) {
                        return
                    }
                    if (waitMs > 0L) {
                        // For example, 2_500_000 splits into wait(2, 500_000). wait() needs the
                        // monitor held, hence the synchronized block. An interrupt is swallowed
                        // and the loop asks again.
                        val ms: Long = waitMs / 1_000_000L
                        val nanos: Int = (waitMs - ms * 1_000_000L).toInt()
                        synchronized(timeoutRunnable) {
                            try {
                                (timeoutRunnable as java.lang.Object).wait(ms, nanos)
                            } catch (e: InterruptedException) {
                            }
                        }
                    }
                }
            }

            1 -> {
                // Only the first ad source in adKeys order with an available fullscreen ad is
                // shown. lastShowTime is set whether or not show() succeeds, and shownAt only when
                // it fails. Errors are caught too, so a failure here is only logged.
                val wortis = this.target as AdManager
                val adUnits = wortis.adKeys
                val json = wortis.application

                try {
                    for (adUnit in adUnits) {
                        val ads = wortis.adSources[adUnit] as AdSource?
                        if (ads != null) {
                            // A source that isn't WortiseAds throws ClassCastException, which the
                            // Exception catch logs.
                            if ((ads as WortiseAds).fullscreenAd?.isAvailable == true) {
                                val shown = ads.show()
                                json.logger().log("AD_Control", "WORTIS")
                                wortis.lastShowTime = System.currentTimeMillis()
                                if (!shown) {
                                    val state = json.settings().adsState()
                                    state.shownAt = state.now()
                                }
                                break
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.logError(json.logger(), e)
                } catch (e: java.lang.Error) {
                    Logger.logError(json.logger(), e)
                }
            }

            2 -> Toast.makeText(this.target as GameActivity, "Sorry. Unavailable... :(", Toast.LENGTH_LONG).show()
            3 -> t2.z_2.o(AppDispatchers.ioScope, null, SceneUpdateJob((this.target as SdkHolder), null), 3)
            4 -> (this.target as RenderTexture).onReady.invoke()
            // The PNG is written under filesDir only when not already stored. PNG is lossless, so
            // the quality of 100 has no effect. use() closes the stream even if compress throws.
            5 -> {
                val texture = this.target as CachedBitmapTexture
                val path = texture.fileName
                if (!texture.isStored) {
                    val test = "TTT _bitmap save to Storage = $path"
                    println(test)
                    val mFile = File(texture.host.context.filesDir.toString() + "/" + path)
                    val fos = FileOutputStream(mFile)
                    fos.use { stream ->
                        texture.bitmap?.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    }
                }
                // The bitmap is always recycled and dropped, so it can't be drawn afterwards.
                texture.bitmap?.recycle()
                texture.bitmap = null
                val test2 = "TTT _bitmap recycle = $path"
                println(test2)
            }

            6 -> {
                val GE = target as GirlEffects
                for (girl0 in GE.textures) {
                    val girl = girl0 as AsyncBitmapTexture
                    girl.refreshPending()
                }
            }

            7 -> {
                val GE = target as GirlEffects
                val mesh = GE.mesh
                // 30000 floats hold 10000 x,y,z triples. The highest index written is 9999*3+2 =
                // 29999. y falls from 0.5 to 0.5-0.9999 = -0.4999, and x and z lie in [-0.5, 0.5).
                val k = FloatArray(30000)
                val r = Random()
                var i = 0
                while (i < 10000) {
                    k[i * 3] = r.nextFloat() - 0.5f
                    k[i * 3 + 1] = .5f - i.toFloat() / 10000
                    k[i * 3 + 2] = r.nextFloat() - 0.5f
                    i = i + 3
                }
                mesh.setVertices(k)
                mesh.upload()
            }

            8 -> com.wortise.ads.appopen.modules.c_2.b(this.target as com.wortise.ads.appopen.modules.c_2)
            9 -> com.wortise.ads.banner.b_2.p(this.target as com.wortise.ads.banner.b_2)
            10 -> com.wortise.ads.banner.modules.c_2.c(this.target as com.wortise.ads.banner.modules.c_2)
            11 -> com.wortise.ads.interstitial.modules.c_2.a(this.target as com.wortise.ads.interstitial.modules.c_2)
            12 -> com.wortise.ads.rewarded.modules.c_2.b(this.target as com.wortise.ads.rewarded.modules.c_2)
            13 -> com.wortise.ads.utils.c_2.l(this.target as com.wortise.ads.utils.c_2)
            14 -> CoroutineWorker.a(this.target as CoroutineWorker)
            15 -> delegateWork()
            else -> this.target as m0.c_2
        }
    }
}
