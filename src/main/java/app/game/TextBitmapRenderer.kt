/*
 * Renders newline-separated text, centered, into a new ARGB bitmap. Each line is drawn twice:
 * first a blurred black shadow offset by 3% of the font size, then the text in the given color.
 * The bitmap is size pixels tall and width times size pixels wide. The font size splits that
 * height evenly among the lines. Returns null when either dimension is zero or allocation throws.
 */
package app.game

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import java.util.concurrent.Callable

class TextBitmapRenderer(
    private val color: Int,
    private val size: Int,
    private val width: Int,
    private val text: String
) :
    Callable<Bitmap?> {
    override fun call(): Bitmap? {
        val blurFilter = GameRenderer.BLUR_FILTER
        val lines =  text.split("\n")
        val strings=lines.toTypedArray()
        val height = size
        // With zero line spacing the divisor is just the line count, so height 90 with three lines
        // gives 30-pixel text.
        val size = height.toFloat() /((strings.size-1) * 0.0f + strings.size)
        val paint=Paint()
        paint.textSize = size
        paint.isAntiAlias = false
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = android.graphics.Typeface.SANS_SERIF
        val lineGap = (0.0f * size).toInt()
        val intColor = color
        paint.color = intColor
        val measureTexts = RenderUtils.measureTexts(strings, paint)
        // Centers the measured block vertically: height 90 and a block height of 80 put the first
        // line's top at 5.
        val textStartY = (((height / 2).toFloat() - (with(RenderUtils) { measureTexts.totalHeight(size) } / 2.0f)))
        val shadowOffset = (size * 0.03f).toInt()
        var bitmap:Bitmap?=null;
        // width multiplies the height, so width 4 and size 64 give a 256 by 64 bitmap.
        val bitmapWidth = this.width * height
        try {
            if (bitmapWidth != 0 && height != 0) {
                bitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888)
            }
        }catch (e:Throwable){
            e.printStackTrace()
        }
       return if (bitmap ==null) null
        else {
           val canvas = Canvas(bitmap)
           var nextY = textStartY
           for (i in strings.indices) {
               paint.color = Color.BLACK
               paint.maskFilter = blurFilter
               // Subtracting the measured top converts the line's top edge into the y that
               // drawText expects for its baseline.
               canvas.drawText(strings[i], (bitmapWidth / 2).toFloat() + shadowOffset, (nextY - measureTexts[i].top + shadowOffset), paint)
               paint.color = intColor
               paint.maskFilter = null
               canvas.drawText(strings[i], bitmapWidth / 2.0f, (nextY - measureTexts[i].top), paint)
               // Lines stack by measured height, so taller lines push the following ones further
               // down.
               nextY += (measureTexts[i].height() + lineGap).toFloat()
           }
           bitmap
       }
    }
}
