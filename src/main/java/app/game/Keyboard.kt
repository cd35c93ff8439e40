/*
 * Holds the editing state shared by InputField and KeyButton, and the five rows of keys. shifted
 * says whether the keyboard is shown, cursor is the index of the character before the insertion
 * point (-1 for the start), and capsLock chooses upper-case icons and input. layoutRows positions
 * every key and then scales the text labels of rows 1 to 4 to one common height.
 */
package app.game

import android.opengl.Matrix
import kotlin.math.min

class Keyboard(val owner: LevelManager) {

    /**
     * Set by a press on InputField and cleared by the Ok key.
     */
    @JvmField
    var shifted = false
    /**
     * Clamped to [-1, login length - 1] before every use by InputField and KeyButton.
     */
    var cursor = 0
    /**
     * Starts on, so the first typed letter is upper case; KeyButton turns it off after each
     * character.
     */
    var capsLock=true
    /**
     * These exact objects are passed to the special keys, which KeyButton detects by reference.
     */
    val okText = "Ok"
    val backText = "back"
    val upText = "up"

    /**
     * The row and column given to each KeyButton must match its position in these lists, since
     * KeyButton.updateMatrices reads rows[row].size for its width.
     */
    val rows = ArrayList<ArrayList<KeyButton>>().also {

        it.add(arrayListOf(
                KeyButton(this, "!", 0, 0),
                KeyButton(this, "@", 0, 1),
                KeyButton(this, "^", 0, 2),
                KeyButton(this, ".", 0, 3),
                KeyButton(this, "_", 0, 4),
                KeyButton(this, ",", 0, 5),
                KeyButton(this, okText, 0, 6)
        ))

        it.add(arrayListOf(
                KeyButton(this, upText, 1, 0),
                KeyButton(this, "z", 1, 1),
                KeyButton(this, "x", 1, 2),
                KeyButton(this, "c", 1, 3),
                KeyButton(this, "v", 1, 4),
                KeyButton(this, "b", 1, 5),
                KeyButton(this, "n", 1, 6),
                KeyButton(this, "m", 1, 7),
                KeyButton(this, backText, 1, 8)
        ))

        it.add(arrayListOf(
                KeyButton(this, "a", 2, 0),
                KeyButton(this, "s", 2, 1),
                KeyButton(this, "d", 2, 2),
                KeyButton(this, "f", 2, 3),
                KeyButton(this, "g", 2, 4),
                KeyButton(this, "h", 2, 5),
                KeyButton(this, "j", 2, 6),
                KeyButton(this, "k", 2, 7),
                KeyButton(this, "l", 2, 8)
        ))

        it.add(arrayListOf(
                KeyButton(this, "q", 3, 0),
                KeyButton(this, "w", 3, 1),
                KeyButton(this, "e", 3, 2),
                KeyButton(this, "r", 3, 3),
                KeyButton(this, "t", 3, 4),
                KeyButton(this, "y", 3, 5),
                KeyButton(this, "u", 3, 6),
                KeyButton(this, "i", 3, 7),
                KeyButton(this, "o", 3, 8),
                KeyButton(this, "p", 3, 9)
        ))

        it.add(arrayListOf(
                KeyButton(this, "1", 4, 0),
                KeyButton(this, "2", 4, 1),
                KeyButton(this, "3", 4, 2),
                KeyButton(this, "4", 4, 3),
                KeyButton(this, "5", 4, 4),
                KeyButton(this, "6", 4, 5),
                KeyButton(this, "7", 4, 6),
                KeyButton(this, "8", 4, 7),
                KeyButton(this, "9", 4, 8),
                KeyButton(this, "0", 4, 9)
        ))
    }




    fun layoutRows() {

        for (row in rows) {
            for (key in row) {
                // Every key gets its normal matrices first; the label model matrices are then
                // overwritten below.
                key.updateMatrices()
            }
        }

        // Row 0 (symbols and Ok) is left out of the height matching.
        val noUpRow = ArrayList<ArrayList<KeyButton>>()
        rows.forEachIndexed { index, row ->
            if (index > 0)
                noUpRow.add(row)
        }

        val flat = ArrayList<KeyButton>().also {
            for (arr in noUpRow) {
                it.addAll(arr)
            }
        }

        // Only keys whose label is a TextTexture take part, so the back and up drawables keep
        // their own scale.
        val textKeysOnly = ArrayList<KeyButton>().also {
            flat.forEach { key ->
                if (key.nodes.last().texture is TextTexture)
                    it.add(key)
            }
        }

        // scale all text keys to the smallest text height so the labels match
        var maxHeight = textKeysOnly.first().nodes.last().computeFitScale().second

        // The loop takes the minimum over the remaining keys, starting from the first key's
        // height.
        textKeysOnly.forEachIndexed { index, key ->
            if (index > 0)
                maxHeight = min(maxHeight, key.nodes.last().computeFitScale().second)
        }

        for (key in textKeysOnly) {
            val node = key.nodes.last()
            val size = node.computeFitScale()
            // The label starts from its key's transform and is scaled so its height is the common
            // value with its aspect kept; e.g. fit size (2, 1) and common height 0.5 give scale
            // (1.0, 0.5).
            System.arraycopy(key.transformMatrix, 0, node.modelMatrix, 0, 16)
            val scaleX = size.first * maxHeight / size.second
            // An identity scale is skipped.
            if (scaleX != 1f || maxHeight != 1f)
                Matrix.scaleM(node.modelMatrix, 0, scaleX, maxHeight, 1f)
        }
    }
}
