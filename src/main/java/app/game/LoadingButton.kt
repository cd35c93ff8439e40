/*
 * A loading-progress tile made of a black background at half alpha and a label reading the loading
 * string plus a percent. setProgress only changes labelText. flushNodes turns a changed label into
 * a new text texture and swaps it into the label sprite once its textureId exists, releasing the
 * old texture.
 */
package app.game

import velravan.alexey.princess2.R

class LoadingButton(
    val root: LoadingScreen
) : LayoutTile(root, root.host.renderer) {

    var labelText = ""
    var lastLabelText = ""
    var cachedTexture: GlTexture? = null

    init {
        val factory = root.host.renderer.uiFactory

        addTexture(
            factory.obtainTexture(
                R.drawable.loading_background_5
            )
        )

        (nodes[0] as ColoredSprite).color =
            floatArrayOf(0f, 0f, 0f, 0.5f)

        setProgress(0f)
        // Marks the initial 0% text as already shown, so the first flush does not rebuild it.
        lastLabelText = labelText

        addFlippedTexture(
            factory.obtainTextTexture(labelText),
            true
        )

        (nodes.last() as ColoredSprite).maxScale = 0.5f
    }

    override fun flushNodes() {
        val factory = root.host.renderer.uiFactory
        // Swap in the new label texture once it has been loaded
        if (
            labelText != lastLabelText &&
            cachedTexture == null
        ) {
            // While one texture is pending, later label changes wait, and the first flush after
            // the swap picks up the newest text.
            cachedTexture =
                factory.obtainTextTexture(labelText)
            lastLabelText = labelText
        }
        val newTex = cachedTexture
        if (newTex != null && newTex.textureId != null) {
            val label = nodes.last() as ColoredSprite
            label.texture?.release()
            label.texture = newTex
            cachedTexture = null
        }
        super.flushNodes()
    }

    override fun updateMatrices() {
        posX = 0.5f
        posY = 0.5f
        scaleX = 1f
        scaleY = 1f
        super.updateMatrices()
    }

    /**
     * The percent is truncated: a progress of 0.426 gives 42.6, shown as 42%.
     */
    fun setProgress(progress: Float) {
        labelText =
            root.host.renderer.app.getString(R.string.loading) +
                    " " + (progress * 100).toInt() + "%"
    }
}
