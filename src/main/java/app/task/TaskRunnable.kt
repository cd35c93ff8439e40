/*
 * Runs one of seven jobs chosen by taskId against target, which must have the type that id
 * expects, or the cast throws. Ids 1 to 7 show an ad, show a toast, start a scene update on the IO
 * scope, fire a render-texture callback, save and free a cached bitmap, refresh async textures, or
 * fill a mesh with random points. Any other id does nothing.
 */
package app.task

import android.graphics.Bitmap
import android.widget.Toast
import app.ads.WortiseAds
import app.game.AdManager
import app.game.AppDispatchers
import app.game.AsyncBitmapTexture
import app.game.CachedBitmapTexture
import app.game.Logger
import app.game.RenderTexture
import app.game.SdkHolder
import app.game.runSceneUpdate
import app.scene.GirlEffects
import velravan.alexey.princess2.GameActivity
import java.io.File
import java.io.FileOutputStream
import java.util.Random
import kotlinx.coroutines.launch

class TaskRunnable(val taskId: Int, val target: Any) : Runnable {

    override fun run() {
        when (this.taskId) {
            1 -> {
                // Only the first ad source in priorities order with an available fullscreen ad is
                // shown. lastShowTime is set when canShow() succeeds and reset to 0 when it
                // fails. Errors are caught too, so a failure here is only logged.
                val manager = this.target as AdManager
                val adUnits = manager.priorities
                val app = manager.app

                try {
                    for (adUnit in adUnits) {
                        val ads = manager.ads[adUnit]
                        if (ads != null) {
                            // Missing entries and ad sources with no available interstitial are
                            // skipped, and the loop moves to the next priority.
                            if ((ads as WortiseAds).interstitialAd?.isAvailable == true) {
                                val shown = ads.canShow()
                                app.getLogger().print("AD_Control", "WORTIS")
                                manager.lastShowTime = System.currentTimeMillis()
                                if (!shown) {
                                    manager.lastShowTime = 0L
                                }
                                break
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.logThrowable(app.getLogger(), e)
                } catch (e: java.lang.Error) {
                    Logger.logThrowable(app.getLogger(), e)
                }
            }

            2 -> Toast.makeText(this.target as GameActivity, "Sorry. Unavailable... :(", Toast.LENGTH_LONG).show()
            // The update only starts here; run returns at once, and the update then runs on the IO
            // scope.
            3 -> AppDispatchers.ioScope.launch { runSceneUpdate(target as SdkHolder) }
            4 -> (this.target as RenderTexture).frameCallback.invoke()
            5 -> {
                val texture = this.target as CachedBitmapTexture
                val path = texture.fileName
                // The PNG is written to filesDir/fileName only when bitmapLoaded is false. use
                // closes the stream even if compress throws. Quality 100 has no effect on PNG,
                // which is lossless.
                if (!texture.bitmapLoaded) {
                    println("TTT _bitmap save to Storage = $path")
                    val file = File(texture.textureLoader.owner.app.filesDir.toString() + "/" + path)
                    FileOutputStream(file).use { stream ->
                        texture.bitmap?.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    }
                }
                // The bitmap is recycled and cleared whether or not it was saved, so any later use
                // of texture.bitmap sees null.
                texture.bitmap?.recycle()
                texture.bitmap = null
                println("TTT _bitmap recycle = $path")
            }

            6 -> {
                val effects = target as GirlEffects
                // lastTexture must be an array whose every entry is an AsyncBitmapTexture, or the
                // cast fails partway through the loop.
                for (entry in effects.lastTexture as Array<*>) {
                    val texture = entry as AsyncBitmapTexture
                    texture.refreshPending()
                }
            }

            7 -> {
                val effects = target as GirlEffects
                val mesh = effects.model
                // There are 10000 points with three floats each. x and z are random in [-0.5,
                // 0.5), and y falls evenly from 0.5 at i=0 through 0 at i=5000 to about -0.4999 at
                // i=9999.
                val points = FloatArray(30000)
                val random = Random()
                var i = 0
                while (i < 10000) {
                    points[i * 3] = random.nextFloat() - 0.5f
                    points[i * 3 + 1] = .5f - i.toFloat() / 10000
                    points[i * 3 + 2] = random.nextFloat() - 0.5f
                    i = i + 1
                }
                mesh.loadVertices(points)
                mesh.wrapMeshes()
            }

        }
    }
}
/**
 * Another name for TaskRunnable, not a new type.
 */
typealias UiTask = TaskRunnable
