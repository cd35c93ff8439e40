/*
 * Wraps TextBitmapRenderer as a function; each invocation submits a fresh render to the shared
 * thread pool and returns its Future.
 */
package app.game

import android.graphics.Bitmap
import java.util.concurrent.Future

class BitmapFutureTask(private val color:Int, private val size:Int,private val width:Int,private val text:String):() -> Future<Bitmap?> {

    override fun invoke(): Future<Bitmap?>{
        val task=TextBitmapRenderer(color,size,width,text)
        val bitmapFuture: Future<Bitmap?> =AppDispatchers.threadPool.submit(task)
        return bitmapFuture
    }
}
