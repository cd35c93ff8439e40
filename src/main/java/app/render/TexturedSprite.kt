package app.render

import app.game.GlTexture
import app.game.Model3D

/**
 * A model with the texture it is drawn with; the track batch builds its nodes from these.
 */
class TexturedSprite(val model: Model3D, val texture: GlTexture)
