package app.game

import app.scene.PaintScreen
import com.wortise.ads.AdResponse
import com.wortise.ads.renderers.AdRendererView

/**
 * type decides how scr, data and arg are cast, and a mismatch throws ClassCastException. For types
 * 0 to 3, arg true shows warningColor.
 */
class ActionCallback(
    val type: Int,
    val scr: Any?,
    val data: Any?
) :
    (Any?) -> Any {
    override fun invoke(arg: Any?): Any
    {
        when(type){
            // Types 0 and 1 restore the fs colour given at construction when arg is false.
            0 -> {
                val value = arg as Boolean
                val scope = scr as OptionItem
                val fs = data as FloatArray;
                val node = scope.nodes[0] as TexturedNode
                node.setColor(if (value) scope.renderer.warningColor else fs)
                return Unit
            }
            1 -> {
                val value = arg as Boolean
                val scope = scr as PromoMenuItem
                val fs = data as FloatArray;
                val node = scope.nodes[0] as TexturedNode
                node.setColor(if (value) scope.renderer.warningColor else fs)
                return Unit
            }
            // When arg is false, an active item gets highlightColor and an inactive one gets
            // strokeColor.
            2 -> {
                val value = arg as Boolean
                val scope = scr as ListItemNode
                val scope2 = data as PaintScreen
                if (value)
                    (scope.nodes.first() as TexturedNode).setColor(scope2.game.renderer.warningColor)
                else
                    if (scope.isActive() as Boolean)
                        (scope.nodes.first() as TexturedNode).setColor(scope2.game.renderer.highlightColor)
                    else
                        (scope.nodes.first() as TexturedNode).setColor(scope2.strokeColor)
                return Unit
            }
            // When arg is false, the slot matching currentFragment gets fillColor and the others
            // get highlightColor.
            3 -> {
                val value = arg as Boolean
                val scope = scr as ColorPalette
                val scope2 = data as PaintScreen
                if (value)
                    (scope.nodes.first() as TexturedNode).setColor(scope2.game.renderer.warningColor)
                else
                    if (scope2.currentFragment == scope.slot)
                        (scope.nodes.first() as TexturedNode).setColor(scope2.fillColor)
                    else
                        (scope.nodes.first() as TexturedNode).setColor(scope2.game.renderer.highlightColor)
                return Unit
            }
            // Passes the view, response and error through and returns its result.
            4 ->{
                val view = scr as AdRendererView
                val adResponse = data as AdResponse
                val error = arg as q2.c_2;
                return com.wortise.ads.renderers.b_2.b(view, adResponse, error)
            }
            else -> {
                val scope = scr as u2.d_2
                val runnable = data as TaskRunnable
                val t = arg as Throwable
                scope.c.removeCallbacks(runnable)
                return Unit
            }
        }
    }
}
