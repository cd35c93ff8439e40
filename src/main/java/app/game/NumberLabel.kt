/*
 * Draws a positive integer as a row of digit textures on top of a background and a label texture,
 * pinned to the left or right edge. Digit textures for 0 to 9, plus a slash, are built once in
 * init and picked by index. flushNodes rebuilds the glyph nodes through updateMatrices only when
 * value has changed since the last layout. Those nodes are then appended to the renderer's
 * drawables on each flush. A value of zero or below draws nothing at all.
 */
package app.game

class NumberLabel(scene: Scene, gameRenderer: GameRenderer, texture: RenderTexture) : Sprite(scene, gameRenderer) {
    var value = 0
    var lastValue = 0
    var rightAligned = false
    /**
     * Runs during every layout, after position and size are set.
     */
    var onChange: () -> Any? = {}
    val labels = ArrayList<GlTexture>()
    /**
     * Holds one width-to-height factor per entry in labels, all 1, passed to layout as the glyph
     * aspect.
     */
    val digitScales = ArrayList<FloatArray>(10)
    val glyphs = ArrayList<SceneNode>()

    init {
        addBackgroundNode()
        addFlippedTexture(texture, true)
        nodes.last().scale = 0.8f
        if (labels.isEmpty()) {
            for (i in 0..9) {
                val mul = floatArrayOf(1f)
                labels.add(gameRenderer.uiFactory.obtainTextTexture(i.toString(), 2 * gameRenderer.fontSize))
                digitScales.add(mul)
            }
            val mul = floatArrayOf(1f)
            labels.add(gameRenderer.uiFactory.obtainTextTexture("/", 2 * gameRenderer.fontSize))
            digitScales.add(mul)
        }
    }

    override fun onInit() {}

    override fun flushNodes() {
        // Neither the label nor its digits draw while value is 0 or negative.
        if (value > 0) {
            super.flushNodes()
            if (lastValue != value)
                updateMatrices()
            for (z in glyphs) renderer.drawables.add(z)
        }
    }

    override fun updateMatrices() {
        val d = renderer
        val v = d.getGameState()
        if (d.getScaleX() > 1f) {
            scaleX = v.buttonWidthLandscape
            scaleY = v.buttonHeightLandscape
        } else {
            scaleX = v.buttonWidthPortrait
            scaleY = v.buttonHeightPortrait
        }
        // Half the width in from the chosen edge keeps the label flush with it: with scaleX 0.2
        // and rightAligned, posX is 0.9.
        posX = if (rightAligned) 1f - scaleX * (0f + 1 / 2f) else scaleX * (0f + 1 / 2f)
        posY = scaleY / 2f
        onChange.invoke()
        super.updateMatrices()
        lastValue = value
        val valueChars = ArrayList<Int>()
        // Splits the decimal text into digit indices, for example 305 gives 3, 0, 5.
        for (c in value.toString().toCharArray()) valueChars.add(Integer.parseInt(c.toString()))
        glyphs.clear()
        // the smallest glyph height is shared by all digits
        var title = scaleY
        for (i in valueChars) {
            val height = layout(
                scaleX / valueChars.size * nodes.last().scale,
                scaleY * nodes.last().scale,
                digitScales[i][0]
            )[1]
            if (height < title)
                title = height
        }
        for (i in valueChars.indices) {
            // Slots centre the row on posX: three digits give slots -1, 0 and 1.
            val slot = -valueChars.size / 2f + 0.5f + i
            // The doubled value minus 1 below turns the 0 to 1 position into the -1 to 1 range
            // used by the node.
            val x = (scaleX / valueChars.size * slot + posX) * 2
            val size = layout(
                scaleX / valueChars.size * nodes.last().scale,
                nodes.last().scale * title,
                digitScales[valueChars[i]][0]
            )
            val t = SceneNode(
                d.hud, labels[valueChars[i]],
                x - 1f,
                -posY * 2 + 1f,
                0f,
                size[0] * 2,
                size[1] * 2,
                1f,
                0f
            )
            glyphs.add(t)
        }
    }

    // Fits a glyph of the given aspect into a maxWidth by maxHeight box; returns width and height.
    fun layout(maxWidth: Float, maxHeight: Float, aspect: Float): FloatArray {
        // Converts both limits to pixels so the box's real aspect can be compared with the
        // glyph's. With a 1000 by 2000 renderer, maxWidth 0.1, maxHeight 0.05 and aspect 1, the
        // box is 100 by 100, so width is 0.1 and height stays 0.05.
        val d = renderer
        val boxWidth = d.getWidth() * maxWidth
        val boxHeight = d.getHeight() * maxHeight
        val inverse = 1 / aspect
        var width = aspect / (boxWidth / boxHeight) * maxWidth
        var height: Float
        // Shrinks both sides by the same factor so a too-wide glyph keeps its proportions.
        if (width > maxWidth) {
            val factor = maxWidth / width
            height = maxHeight * factor
            width *= factor
        } else {
            height = maxHeight
        }
        if (height > maxHeight) {
            val factor = maxHeight / height
            width *= factor
            height *= factor
        }
        return floatArrayOf(width * inverse, height)
    }
}
