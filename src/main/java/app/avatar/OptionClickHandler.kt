/*
 * Recolours the first node of a dress or hair row whenever its press state changes. The row's
 * index is compared with the group's stored choice in colors[0].
 */
package app.avatar

import app.game.ColorTarget
import app.game.ListItemNode

/**
 * Press listener of a dress or hair option: pressed shows warningColor; released, the chosen
 * option shows the scene's green, an unlocked one highlightColor and a locked one the scene's red.
 */
class OptionClickHandler(
    val item: ListItemNode,
    val scene: DressUpScene,
    val group: ColorTarget,
    val index: Int,
) : (Any?) -> Any? {
    override fun invoke(pressed: Any?): Any? {
        // The pressed and unlocked colours come from the item's own renderer, while the chosen and
        // locked colours come from the scene.
        val renderer = item.myRenderer
        item.nodes.first().color = when {
            pressed as Boolean -> renderer.warningColor
            group.colors[0] == index -> scene.greenColor
            item.unlockCheck.invoke() as Boolean -> renderer.highlightColor
            else -> scene.redColor
        }
        return Unit
    }
}
