/*
 * Button sprite that runs onPress when pressed, and in updateMatrices takes position and size from
 * frameHighlight in landscape (renderer.scaleX > 1) or frameNormal otherwise, keeping the previous
 * values when that one is null.
 */
package app.game

open class ToggleButton(val scene2: Scene, myRenderer: GameRenderer) : Sprite(scene2, myRenderer) {

    var frameNormal: Button3DParams? = null
    var frameHighlight: Button3DParams? = null

    var onPress: (() -> Any?)? = null

    final override fun onInit() {
        onPress?.invoke()
    }

    override fun updateMatrices() {

        val landscape = scene2.host.renderer.scaleX > 1f
        val params: Button3DParams? = if (landscape) frameHighlight else frameNormal
        params?.let {
            posX = it.x
            posY = it.y
            scaleX = it.sizeX
            scaleY = it.sizeY
        }
        super.updateMatrices()
    }

}
