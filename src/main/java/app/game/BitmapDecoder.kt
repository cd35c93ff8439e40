package app.game

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.core.ResourceHelper
import java.util.concurrent.Callable

internal class BitmapDecoder(private val holder: ResourceHelper,private val resId:Int, private val minSampleSize:Int) : Callable<Bitmap?> {
    @Throws(Exception::class)
    override fun call(): Bitmap? {
        val resId=resId
        val bitmapCache=(holder.owner as GameRenderer).app.bitmapCache
        val app=bitmapCache.app
        var current:Bitmap?=null
        var sampleSize=this.minSampleSize
        while (current == null && sampleSize < 128) {
            try {
                val options=BitmapFactory.Options()
                options.inSampleSize=sampleSize
                options.inScaled=false
                current = BitmapFactory.decodeResource(app.resources, resId, options)
            }
            catch (e: OutOfMemoryError) {
                e.printStackTrace()
                System.gc()
                sampleSize *= 2
            }
        }
        var result = current
        if (current != null &&(!bitmapCache.sampleSizes.contains(current.width)||!bitmapCache.sampleSizes.contains(current.height))) {
             result  = null
            AppLog.logThrowable(app.logger,Throwable("Wrong image size:(" + current.width + "," + current.height + ")!"))
        }
        return result
    }
}
