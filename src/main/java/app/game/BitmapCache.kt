/*
 * Loads images from the app's files directory scaled to a requested size. It keeps both the
 * decoded source and each scaled copy behind soft references, so the garbage collector can reclaim
 * them under memory pressure. loadScaled reuses a live scaled copy, else a live source, else
 * decodes the file through decodeSample, which raises the sample size after each OutOfMemoryError.
 */
package app.game

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import velravan.alexey.princess2.GameApplicationSDK16
import java.io.File
import java.io.FileInputStream
import java.lang.ref.SoftReference

class BitmapCache(private val app: GameApplicationSDK16) {
    private var sampleSizes: Set<Int>? = null
    private val cache: MutableMap<String, SoftReference<Bitmap>> = HashMap()

    // Powers of two from 1 up to 2^20
    val samplesSizes: Set<Int>
        get() {
            // Built on first read and kept in sampleSizes, so later reads return the same
            // 21-element set.
            if (sampleSizes == null) {
                val samples = ArrayList<Int>()
                var sampleSize = 1
                samples.add(1)
                for (i in 0..19) {
                    sampleSize *= 2
                    samples.add(sampleSize)
                }

                sampleSizes = samples.toSet()
            }
            return sampleSizes!!
        }

    fun loadScaled(fileName: String, width: Int, height: Int): Bitmap? {
        if (width == 0 || height == 0) return null
        // Scaled copies use keys such as "bg.png|320|240" and the source uses "bg.png|", so the
        // two never collide.
        val key = "$fileName|$width|$height"
        // On any failure the last bitmap obtained so far is returned
        var result: Bitmap? = null
        try {
            val cachedref = cache[key]
            val cachedBitmap = cachedref?.get()
            result = cachedBitmap
            if (cachedBitmap != null && !cachedBitmap.isRecycled) return cachedBitmap

            val cachedSource = cache["$fileName|"]?.get()
            val cachedSourceBitmap: Bitmap?

            if (cachedSource?.isRecycled != false) {
                cachedSourceBitmap = decodeSample(File(app.filesDir.toString() + "/" + fileName))
            }
            else
            {
                cachedSourceBitmap = cachedSource
            }

            if (cachedSourceBitmap == null) {
                return null
            }
            cache["$fileName|"] = SoftReference(cachedSourceBitmap)


            var scaled: Bitmap? = Bitmap.createScaledBitmap(cachedSourceBitmap, width, height, true)
            result = scaled
            // When width and height match the source, createScaledBitmap may return the source
            // itself. Recycling it below then recycles the cached source, and the recycled check
            // above handles that by decoding again.
            if (!scaled!!.isMutable) {
                val mutable = scaled.copy(scaled.config ?: Bitmap.Config.ARGB_8888, true)
                result = mutable
                scaled.recycle()
                scaled = mutable
            }
            cache[key] = SoftReference<Bitmap>(scaled)
            return scaled
        } catch (e: Throwable) {
        }
        return result
    }

    private fun decodeSample(file: File?): Bitmap? {
        // BitmapFactory rounds inSampleSize down to a power of two, so 2 and 3 decode alike, as do
        // 4 to 7. A missing file throws FileNotFoundException, which is not caught here and ends
        // in loadScaled's catch.
        for (inSampleSize in 1..16) {
            try {
                val options = BitmapFactory.Options()
                options.inSampleSize = inSampleSize
                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                val bm = FileInputStream(file).use { fis ->
                    BitmapFactory.decodeStream(fis, null, options)
                }
                if (bm != null) return bm
            } catch (e: OutOfMemoryError) {
                // retry with a larger sample size
            }

        }
        return null
    }
}
