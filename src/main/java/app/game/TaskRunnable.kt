/*
 * A Runnable whose kind selects the job. Kind 0 chooses a square power-of-two image size from the
 * screen and loads the promoted app's image into an AdConfig, recycling any earlier bitmap. Kind 1
 * shows a short toast on the given activity. Payload and argument are cast to the types each kind
 * expects.
 */
package app.game

import android.widget.Toast
import app.task.AdConfig
import velravan.alexey.princess2.GameActivity
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

class TaskRunnable(val kind: Int, val payload: Any?, val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {

                val ad = payload as AdConfig
                val adManager = argument as AdManager
                if (ad.promoteName != null) {
                    val renderer = adManager.app.getExecutor()
                    val minSize = min(renderer.getWidth(), renderer.getHeight())
                    // A 1080-pixel short side gives min(720, 512) = 512; 600 gives 400, which the
                    // loop lowers to 256; under 128 it asks for 512.
                    ad.imageSize = if (minSize < 128) 512 else min(minSize * 2 / 3, 512)
                    // largest power of two (8..512) that fits into the requested size
                    var size = 1
                    for (i in 3..9) {
                        if (ad.imageSize < 2.0.pow(i).roundToInt()) break else size = 2.0.pow(i).roundToInt()
                    }
                    ad.imageSize = size


                    adManager.app.getLogger().print("AD_Control", "start read appToPromouteFile ${ad.promoteName}  adImageSize=${ad.imageSize}")
                    val old = ad.promoteBitmap
                    if (old != null) {
                        // The new bitmap is loaded before the old one is recycled, so
                        // promoteBitmap is not left pointing at a recycled bitmap.
                        ad.promoteBitmap = adManager.app.getBitmapCache().loadScaled("${ad.promoteName}.jpg", ad.imageSize, ad.imageSize)
                        old.recycle()
                    } else {
                        ad.promoteBitmap = adManager.app.getBitmapCache().loadScaled("${ad.promoteName}.jpg", ad.imageSize, ad.imageSize)
                    }
                    if (ad.promoteBitmap != null) {

                        // promotedName changes only when loading produced a bitmap.
                        ad.promotedName = ad.promoteName

                    }
                } else {
                    adManager.app.getLogger().print("AD_Control", "no app to promoute :(")
                }
            }
            1 -> {

                Toast.makeText(payload as GameActivity, argument as String, Toast.LENGTH_SHORT).show()

            }
        }
    }
}
