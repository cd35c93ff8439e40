/*
 * A Sprite on the feedback screen whose textures, onInit action and layout all depend on kind.
 * Kind 1 is a two-state star image, and kinds 2 and 3 are coloured text labels. Kind 4 and every
 * kind not listed, including 0, call register first, then get play and pause icons on their first
 * two nodes plus a text label. onInit advances the screen for 0, opens the market for 1, and does
 * both for 4.
 */
package app.game

import velravan.alexey.princess2.R

class OptionItem(val owner: AskFeedbackScreen, val kind: Int) : Sprite(owner, owner.game.renderer) {

    init {
        when (kind) {
            1 -> {
                val stars = owner.game.renderer.uiFactory.obtainPairTexture(
                    R.drawable.option_star_off,
                    R.drawable.option_star_on
                )
                // Both star textures are added as one pair, giving the item its off and on looks.
                addFlippedTexture(stars, true)
            }

            2 -> {
                val renderer = owner.game.renderer
                val label = renderer.uiFactory.obtainTextTexture(
                    renderer.app.getString(R.string.one_like),
                    renderer.fontSize * 2
                )
                addFlippedTexture(label, true)
                val labelNode = nodes[0]
                labelNode.color =
                    floatArrayOf(0.66796875f, 0.05078125f, 0.6015625f, 1.0f)
            }

            3 -> {
                val renderer = owner.game.renderer
                val label = renderer.uiFactory.obtainTextTexture(
                    renderer.app.getString(R.string.not_working_feature),
                    renderer.fontSize * 2
                )
                addFlippedTexture(label, true)
                val labelNode = nodes[0]
                labelNode.color =
                    floatArrayOf(0.66796875f, 0.05078125f, 0.6015625f, 1.0f)
            }

            4 -> {
                // nodes[0] and nodes[1] are read right after register(), so that call must leave
                // at least two nodes.
                register()
                val playNode = nodes[0]
                val pauseNode = nodes[1]

                playNode.texture = owner.game.renderer.playIcon
                pauseNode.texture = owner.game.renderer.pauseIcon

                val renderer = owner.game.renderer

                val label = renderer.uiFactory.obtainTextTexture(
                    renderer.app.getString(R.string.one_like),
                    renderer.fontSize * 2
                )
                addFlippedTexture(label, true)
                // The label was added last, so nodes.last() is the label and not an icon.
                val labelNode = nodes.last()
                labelNode.maxScale = 0.8f
                val green = floatArrayOf(0f, 1f, 0f, 0.7f)
                nodes[0].color = green
                // The listener is an ActionCallback of type 0 with green as its base colour: a
                // true warning shows the renderer's warningColor on nodes[0], and false puts green
                // back.
                listener = ActionCallback(0, this, green)
            }


            else -> {
                register()
                val playNode = nodes[0]
                val pauseNode = nodes[1]

                playNode.texture = owner.game.renderer.playIcon
                pauseNode.texture = owner.game.renderer.pauseIcon

                val renderer = owner.game.renderer
                val label = renderer.uiFactory.obtainTextTexture(
                    renderer.app.getString(R.string.q0_option0),
                    renderer.fontSize * 2
                )
                addFlippedTexture(label, true)
                val labelNode = nodes.last()
                labelNode.maxScale = 0.8f
            }
        }
    }

    override fun onInit() {
        // Kinds 2, 3 and any unlisted kind other than 0 do nothing here.
        when (kind) {
            0 -> owner.advance()
            1 -> {
                AskFeedbackScreen.openMarket(owner)
            }

            4 -> {
                AskFeedbackScreen.openMarket(owner)
                owner.advance()
            }
        }
    }

    override fun updateMatrices() {
        // Each branch sets position and scale before calling super.updateMatrices, so the base
        // class always sees the new values.
        when (kind) {
            0 -> {
                if (owner.game.renderer.getScaleX() > 1.0f) {
                    this.scaleX = 0.2f
                    this.scaleY = 0.2f
                    // Kind 0 sits left of centre and the default case right of it; with scaleX
                    // 0.2, posX is 0.4 here and 0.6 below.
                    this.posX = 0.5f - this.scaleX / 2
                    this.posY = 0.85f
                } else {
                    this.scaleX = 0.5f
                    this.scaleY = 0.1f
                    this.posX = 0.5f - this.scaleX / 2
                    this.posY = 0.6f
                }
                super.updateMatrices()
            }
            1 -> {
                if (owner.game.renderer.getScaleX() > 1.0f) {
                    posX = 0.5f
                    posY = 0.375f
                    scaleY = 0.75f
                    // Multiplying by height/width keeps the star square on screen; at 1080x1920,
                    // scaleX is 0.75 × 1920/1080 ≈ 1.333.
                    scaleX = 0.75f * owner.game.renderer.getHeight() / owner.game.renderer.getWidth()
                } else {
                    posX = 0.5f
                    posY = 0.3f
                    scaleY = 0.5f
                    scaleX = 0.5f * owner.game.renderer.getHeight() / owner.game.renderer.getWidth()
                }
                super.updateMatrices()
            }
            2 -> {
                val other = owner.askButton
                this.posX = other.posX
                // Placed relative to askButton; with posY 0.5 and scaleY 0.4, kind 2 gets posY
                // 0.38 and kind 3 gets 0.42.
                this.posY = other.posY - 0.6f / 2 * other.scaleY
                this.scaleX = 0.5f * other.scaleX
                this.scaleY = 0.1f * other.scaleY
                super.updateMatrices()
            }
            3 -> {
                val other = owner.askButton
                this.posX = other.posX
                this.posY = other.posY - 0.4f / 2 * other.scaleY
                this.scaleX = 0.5f * other.scaleX
                this.scaleY = 0.1f * other.scaleY
                super.updateMatrices()
            }
            else -> {
                if (owner.game.renderer.getScaleX() > 1.0f) {
                    this.scaleX = 0.2f
                    this.scaleY = 0.2f
                    this.posX = 0.5f + this.scaleX / 2
                    this.posY = 0.85f
                } else {
                    this.scaleX = 0.5f
                    this.scaleY = 0.1f
                    this.posX = 0.5f + this.scaleX / 2
                    this.posY = 0.6f
                }
                super.updateMatrices()
            }
        }
    }
}
