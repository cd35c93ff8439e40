/*
 * Hands a BitmapDecoder built from the three fields to the shared thread pool and returns the
 * pending Future, typed as a nullable Bitmap.
 */
package app.game

import android.graphics.Bitmap
import app.core.ResourceHelper
import java.util.concurrent.Future

class BitmapLoadTask(
    val source: ResourceHelper,
    val resId: Int,
    val minSampleSize: Int,
) : Function0<Future<Bitmap?>> {

    override fun invoke(): Future<Bitmap?> {
        return AppDispatchers.threadPool.submit(
            BitmapDecoder(source, resId, minSampleSize)
        ) as Future<Bitmap?>
    }
}
