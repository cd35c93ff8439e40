/*
 * One key of the on-screen keyboard. The constructor picks drawables for the back and shift keys
 * and builds lower- and upper-case text textures for every other label. A press edits the login
 * stored in preferences at keyboard.cursor, moves the cursor, and sets inputField.pendingRefresh
 * so the field redraws. Keys draw and react to touches only while keyboard.shifted is true, and
 * are laid out by row and column from keyboard.rows.
 */
package app.game

import velravan.alexey.princess2.R
import app.core.ResourceHelper

import java.util.Locale
import kotlin.math.max
import kotlin.math.min

class KeyButton(val keyboard: Keyboard, val label: String, val row: Int, val column: Int) : Sprite(keyboard.owner.scene, keyboard.owner.scene.host.renderer) {


    val lowerIcon: Texture
    val upperIcon: Texture


    init {
        val renderer = keyboard.owner.scene.host.renderer

        // Special keys are recognised by reference to the Keyboard's own label fields, which
        // Keyboard passes in for those keys.
        if (label === keyboard.backText) {
            lowerIcon = ResourceHelper.obtainTexture(renderer.uiFactory, R.drawable.back, 0, 0, 0, 0, 62)
            upperIcon = lowerIcon
        } else if (label === keyboard.upText){
            lowerIcon = ResourceHelper.obtainTexture(renderer.uiFactory, R.drawable.shift, 0, 0, 0, 0, 62)
            upperIcon = lowerIcon
        } else {
            upperIcon = ResourceHelper.obtainTextTexture(renderer.uiFactory, label.uppercase(), renderer.fontSize * 4, 60)
            lowerIcon = ResourceHelper.obtainTextTexture(renderer.uiFactory, label, renderer.fontSize * 4, 60)
        }

        addTexture(ResourceHelper.obtainTexture(renderer.uiFactory, R.drawable.ramka, 0, 0, 0, 0, 62))
        addFlippedTexture(lowerIcon, true)
    }

    override fun onInit() {

        val keyboard1 = keyboard
        val login = keyboard1.owner.scene.host.renderer.app.getSavedLogin()

        // Clamping before any substring keeps the indices valid; e.g. login "ab" with cursor 5
        // gives cursor 1.
        keyboard1.cursor = max(-1, keyboard1.cursor)
        keyboard1.cursor = min(login.length-1, keyboard1.cursor)

        val okText = keyboard1.okText

        val keyLabel=label

        // Ok leaves keyboard mode: keys stop drawing, and InputField drops the "|" marker on its
        // next refresh.
        if (keyLabel === okText) {
            keyboard1.shifted = false
            keyboard1.owner.inputField.pendingRefresh=true
            return
        }

        val backText = keyboard1.backText

        if (keyLabel === backText) {
            // Deletes the character just left of the insertion point; e.g. "abc" with cursor 1
            // becomes "a" + "c" = "ac" and cursor 0. At -1 there is nothing to delete.
            if (keyboard1.cursor>-1) {
                val loginStringInitial=login.substring(0, keyboard1.cursor)
                val loginStringEnd=login.substring(keyboard1.cursor + 1, login.length)
                val loginString = loginStringInitial + loginStringEnd

               keyboard1.owner.scene.host.renderer.app.getPreferences().putValue(loginString, "login")
               keyboard1.cursor--
            }
        } else {
            val upText = keyboard1.upText
            if (keyLabel === upText) {
                // Relayout is needed so each key's updateMatrices swaps to its upper or lower
                // icon.
                keyboard1.capsLock=!keyboard1.capsLock
                keyboard1.owner.keyboard.layoutRows()
            } else {
                // Input is ignored once the login exceeds 15 characters, so typing stops at 16.
                if (login.length > 15) {
                    return
                }

                var keyLabel1=keyLabel


                // The label is inserted after the cursor; e.g. "ab" with cursor 0 and key "x"
                // gives "a" + "x" + "b" = "axb" and cursor 1.
                val loginString1 = login.substring(0, keyboard1.cursor + 1)

                if (keyboard1.capsLock) {
                    keyLabel1 = keyLabel1.uppercase(Locale.getDefault())
                }

                val tail=login.substring(keyboard1.cursor + 1, login.length)
                val newLogin=loginString1 + keyLabel1 + tail

                keyboard1.owner.scene.host.renderer.app.getPreferences().putValue(newLogin, "login")
                keyboard1.owner.keyboard.cursor++

                if (keyboard1.capsLock) {
                    // Caps lock is one-shot: it is cleared after a single character and the keys
                    // relaid to lower case.
                    keyboard1.capsLock=false
                    keyboard1.owner.keyboard.layoutRows()
                }
            }
        }

        keyboard1.owner.inputField.pendingRefresh =true
    }

    override fun flushNodes() {
        // Hidden keys skip drawing entirely.
        if (!keyboard.shifted)return

        super.flushNodes()
    }

    override fun updateMatrices() {

        val keyboard1 =keyboard
        val keyboardRows = keyboard1.rows

        // Each key gets an equal share of its row; in a 10-key row width is 0.1 and column 3 is
        // centred at 0.05 + 0.3 = 0.35.
        val width = 1.0f / keyboardRows[row].size

        scaleX = width
        scaleY = 0.07f
        posX = width /  2 + column * width
        // Rows stack down from the top edge, each 0.07 high: row 0 is centred at 0.965, row 1 at
        // 0.895.
        posY = 1f-0.07f / 2 - (0.07f)*row

        (nodes[1] as TexturedNode).texture = if (keyboard1.capsLock) upperIcon else lowerIcon


        super.updateMatrices()
    }

    override fun containsPoint(x: Float, y: Float): Boolean {
        // Outside keyboard mode keys are never hit, so touches pass to other sprites.
        if (!keyboard.shifted) return false

        return super.containsPoint(x,y)
    }
}
