/*
 * Recolours the first node of a decoration row every time its press state changes. The colour is
 * chosen by the press flag, then the shared decoration flags, then the unlock check, in that
 * order.
 */
package app.avatar

import app.game.ListItemNode
import app.scene.PaintScreen

/**
 * Press listener of a decoration option: pressed shows warningColor; released, a decoration that
 * is on shows the scene's green, an unlocked one highlightColor and a locked one the scene's red.
 */
class DecorClickHandler(
    val item: ListItemNode,
    val scene: DressUpScene,
    val state: BooleanArray,
    val index: Int,
    val screen: PaintScreen,
) : (Any?) -> Any? {
    override fun invoke(pressed: Any?): Any? {
        val renderer = screen.host.renderer
        item.nodes.first().color = when {
            // The argument must be a Boolean; any other value throws ClassCastException.
            pressed as Boolean -> renderer.warningColor
            state[index] -> scene.greenColor
            item.unlockCheck.invoke() as Boolean -> renderer.highlightColor
            else -> scene.redColor
        }
        return Unit
    }
}
