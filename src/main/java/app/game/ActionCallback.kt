/*
 * Implements a one-argument function whose behaviour is picked by an integer type fixed at
 * construction, so one class can serve as several different callbacks. Types 0 to 3 recolour the
 * first node of a UI element to show or clear a warning state. Type 4 forwards an ad render
 * result, and every other type removes a posted runnable. invoke returns Unit for every type
 * except 4.
 */
package app.game

import app.scene.PaintScreen
import com.wortise.ads.AdResponse
import com.wortise.ads.renderers.AdRendererView

/**
 * type decides how target, data and arg are cast, and a mismatch throws ClassCastException. For types
 * 0 to 3, arg true shows warningColor.
 */
class ActionCallback(
    val type: Int,
    val target: Any?,
    val data: Any?
) :
    (Any?) -> Any {
    override fun invoke(arg: Any?): Any
    {
        // The casts are checked only when invoke runs, not at construction, so building type 0
        // with a PromoMenuItem target fails on the first call.
        when(type){
            // Types 0 and 1 restore the baseColor given at construction when arg is false.
            0 -> {
                val value = arg as Boolean
                val item = target as OptionItem
                val baseColor = data as FloatArray;
                val node = item.nodes[0] as TexturedNode
                node.setColor(if (value) item.renderer.warningColor else baseColor)
                return Unit
            }
            1 -> {
                val value = arg as Boolean
                val item = target as PromoMenuItem
                val baseColor = data as FloatArray;
                val node = item.nodes[0] as TexturedNode
                node.setColor(if (value) item.renderer.warningColor else baseColor)
                return Unit
            }
            // When arg is false, an unlocked item gets highlightColor and a locked one gets
            // strokeColor.
            2 -> {
                val value = arg as Boolean
                val item = target as ListItemNode
                val screen = data as PaintScreen
                if (value)
                    (item.nodes.first() as TexturedNode).setColor(screen.game.renderer.warningColor)
                else
                    if (item.unlocked())
                        (item.nodes.first() as TexturedNode).setColor(screen.game.renderer.highlightColor)
                    else
                        (item.nodes.first() as TexturedNode).setColor(screen.strokeColor)
                return Unit
            }
            // When arg is false, the palette whose slot equals the screen's currentFragment gets
            // fillColor and every other palette gets highlightColor; with currentFragment 2, only
            // the slot-2 palette is filled.
            3 -> {
                val value = arg as Boolean
                val palette = target as ColorPalette
                val screen = data as PaintScreen
                if (value)
                    (palette.nodes.first() as TexturedNode).setColor(screen.game.renderer.warningColor)
                else
                    if (screen.currentFragment == palette.slot)
                        (palette.nodes.first() as TexturedNode).setColor(screen.fillColor)
                    else
                        (palette.nodes.first() as TexturedNode).setColor(screen.game.renderer.highlightColor)
                return Unit
            }
            // Type 4 is the only branch whose return value is not Unit: it passes view, response
            // and error on and returns that call's result unchanged.
            4 ->{
                val view = target as AdRendererView
                val adResponse = data as AdResponse
                val error = arg as q2.c_2;
                return com.wortise.ads.renderers.b_2.b(view, adResponse, error)
            }
            else -> {
                // Every type other than 0 to 4 lands here, and arg must still be a Throwable or
                // the cast throws.
                val dispatcher = target as u2.d_2
                val runnable = data as TaskRunnable
                val t = arg as Throwable
                dispatcher.c.removeCallbacks(runnable)
                return Unit
            }
        }
    }
}
