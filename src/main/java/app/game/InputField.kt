/*
 * Shows the saved login inside a framed sprite and, while the on-screen keyboard is active
 * (keyboard.shifted), marks the insertion point with "|" at keyboard.cursor. A press turns
 * keyboard mode on; a touch on the text moves the shared cursor and sets pendingRefresh, and
 * KeyButton sets the same flag after editing the login. flushNodes consumes the flag by calling
 * updateMatrices, which rebuilds the text texture only when the displayed string changed. Size and
 * position follow levelManager.frame.
 */
package app.game

import velravan.alexey.princess2.R
import app.core.ResourceHelper

import kotlin.math.max
import kotlin.math.min

class InputField(val levelManager: LevelManager) : Sprite(levelManager.scene, levelManager.scene.host.renderer) {

    // Press feedback that ignores the pressed state, so the frame keeps its colour.
    val ignorePress: (Any?) -> Any? = { Unit }
    /**
     * The string currently rendered in nodes[1]; updateMatrices compares against it so the text
     * texture is rebuilt only on change.
     */
    var text = ""
    /**
     * Set by touches here and by KeyButton; cleared after one relayout in flushNodes.
     */
    var pendingRefresh = false

    init {

        // This frame becomes nodes[0]; the text texture added next is nodes[1], the index
        // updateMatrices replaces.
        addTexture(ResourceHelper.obtainTexture(renderer.uiFactory, R.drawable.ramka, 0, 0, 0, 0, 62))

        text = levelManager.scene.host.renderer.app.getSavedLogin()

        addFlippedTexture(ResourceHelper.obtainTextTexture(renderer.uiFactory, text, 0, 62), true)
        (nodes.last() as TexturedNode).scaleFactor = 0.8f

        levelManager.scene.keyListeners.add(this)
    }

    override var listener: (Any?) -> Any? = ignorePress


    override fun onInit() {
        // Entering keyboard mode makes every KeyButton draw and accept touches and makes
        // updateMatrices show the "|" marker.
        levelManager.keyboard.shifted = true
    }

    override fun flushNodes() {
        if (pendingRefresh) {
            updateMatrices()
            pendingRefresh = false
        }

        super.flushNodes()
    }

    override fun updateMatrices() {

        val activity = levelManager.scene.host.renderer.app
        var string = activity.getSavedLogin()
        val keyboard = levelManager.keyboard

        if (keyboard.shifted) {
            // Cursor is kept in [-1, length-1], where -1 means before the first character; e.g.
            // login "abc" with cursor 1 becomes "ab|c".
            keyboard.cursor = max(-1, keyboard.cursor)
            keyboard.cursor = min(string.length - 1, keyboard.cursor)
            string = string.substring(0, keyboard.cursor + 1) + "|" + string.substring(keyboard.cursor + 1, string.length)
        } else if (string.length < 1) {
            // Outside keyboard mode an empty login shows the R.string.empty text instead of
            // nothing.
            string = activity.getString(R.string.empty)
        }

        if (string != text) {
            // The old text texture is released before nodes[1] gets its replacement.
            nodes[1].texture?.release()
            (nodes[1] as TexturedNode).texture = ResourceHelper.obtainTextTexture(renderer.uiFactory, string, 0, 62)
            text = string
        }

        val frame = levelManager.frame

        // Width is 0.4 of the frame, centred 0.2 frame widths right of and 0.3 frame heights below
        // the frame's centre.
        scaleX = frame.scaleX * 0.4f
        scaleY = 0.1f * frame.scaleY
        posX = frame.posX + frame.scaleX * 0.2f
        posY = frame.posY - frame.scaleY * 0.3f

        super.updateMatrices()
    }

    override fun containsPoint(x: Float, y: Float): Boolean {
        val hit = super.containsPoint(x, y)
        if (hit) {
            val keyboard1 = levelManager.keyboard
            val host = levelManager.scene.host
            if (keyboard1.shifted) {
                val node = nodes.last() as TexturedNode
                val textTexture = node.texture as TextTexture
                val fitScale = node.computeFitScale()
                // width of the rendered text, used to map the touch position to a character index
                val textWidth = fitScale.first * scaleX * textTexture.letterSpacing / textTexture.shadowOffset
                // (x - posX) / textWidth gives the touch offset from the text's centre as a
                // fraction of its width, +0.5 makes it 0..1, and multiplying by the length gives
                // an index; e.g. a touch at the centre of "abcd" yields 2, so the marker goes
                // after "abc".
                keyboard1.cursor = max(-1, (((x - posX) / textWidth + 0.5f) * host.renderer.app.getSavedLogin().length).toInt())
                keyboard1.cursor = min(host.renderer.app.getSavedLogin().length - 1, keyboard1.cursor)
                pendingRefresh = true
            }
        }
        return hit
    }
}
