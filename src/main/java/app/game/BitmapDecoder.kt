/*
 * Decodes a drawable resource into a Bitmap as a Callable, so it can run on a worker thread. When
 * memory runs out it retries at coarser sampling. It then rejects any result whose width or height
 * is not listed in the app bitmap cache's allowed sizes.
 */
package app.game

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.core.ResourceHelper
import java.util.concurrent.Callable

internal class BitmapDecoder(private val holder: ResourceHelper,private val resId:Int, private val minSampleSize:Int) : Callable<Bitmap?> {
    @Throws(Exception::class)
    override fun call(): Bitmap? {
        val resId=resId
        val bitmapCache=holder.owner.app.getBitmapCache()
        val app=holder.owner.app
        var current:Bitmap?=null
        var sampleSize=this.minSampleSize
        // Each OutOfMemoryError doubles the sample size, so a start of 1 tries 1, 2, 4 and so on
        // up to 64, and reaching 128 ends the loop with null.
        while (current == null && sampleSize < 128) {
            try {
                val options=BitmapFactory.Options()
                options.inSampleSize=sampleSize
                options.inScaled=false
                // A resource that decodes to nothing ends the loop: a larger sample size can't help.
                current = BitmapFactory.decodeResource(app.resources, resId, options) ?: break
            }
            catch (e: OutOfMemoryError) {
                e.printStackTrace()
                System.gc()
                sampleSize *= 2
            }
        }
        var result = current
        // Both dimensions must appear in samplesSizes; if either is missing, the size is logged
        // and null is returned instead of the decoded bitmap.
        if (current != null &&(!bitmapCache.samplesSizes.contains(current.width)||!bitmapCache.samplesSizes.contains(current.height))) {
             result  = null
            Logger.logThrowable(app.getLogger(),Throwable("Wrong image size:(" + current.width + "," + current.height + ")!"))
        }
        return result
    }
}
