/*
 * Extension members that forward to existing fields. scale and scaleFactor both read and write
 * maxScale, so setting either one changes the other.
 */
package app.game

import app.core.ResourceHelper

/*
 * Other names the UI controls use for members declared elsewhere: a sprite's renderer, a node's
 * maxScale, the renderer's texture factory, and the two-argument text-texture call.
 */
val Sprite.renderer: GameRenderer get() = myRenderer
var TexturedNode.scale: Float get() = maxScale; set(value) { maxScale = value }
var TexturedNode.scaleFactor: Float get() = maxScale; set(value) { maxScale = value }
val GameRenderer.resourceHelper: ResourceHelper get() = uiFactory
/**
 * Uses the helper's default font size, which is the owner's fontSize.
 */
fun ResourceHelper.Companion.obtainTextTexture(helper: ResourceHelper, text: String) = helper.obtainTextTexture(text)
