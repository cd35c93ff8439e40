/*
 * Builds one piece of a menu screen from a TimedRates owner, with mode picking what it shows: mode
 * 1 is a registered theme-switch text, 2 is the app short name tinted yellow, 3 is an icon, and
 * any other mode uses the frame texture. Mode 1 reacts to onInit by flipping the owner's theme.
 * Mode 0 also starts a loadRates coroutine when drawn. updateMatrices places modes 1, 2 and the
 * rest relative to owner.frame, so the frame must be laid out first.
 */
package app.game

import kotlinx.coroutines.launch
import velravan.alexey.princess2.R

class MenuItem(rates: TimedRates, val mode: Int) : Sprite(rates.scene, rates.scene.gameState.renderer) {
    val owner: TimedRates = rates

    init {
        when (mode) {
            1 -> {
                // Only mode 1 registers, so only the theme item receives onInit.
                register()
                addFlippedTexture(
                    renderer.uiFactory.obtainTextTexture(
                        owner.scene.gameState.renderer.app.getString(R.string.theme_0)
                    ), true
                )
                (nodes.last() as SpriteNode).scale = 0.9f
            }
            2 -> {
                addFlippedTexture(
                    renderer.uiFactory.obtainTextTexture(
                        owner.scene.gameState.renderer.app.getString(R.string.app_short_name)
                    ), true
                )
                (nodes.last() as SpriteNode).color = floatArrayOf(1f, 1f, 0f, 1f)
            }
            3 -> {
                addTexture(renderer.uiFactory.obtainTexture(R.drawable.ico))
            }
            else -> {
                addTexture(owner.scene.gameState.ramka0)
            }
        }
    }

    override fun onInit() {
        when (mode) {
            1 -> {
                // The theme cycles 0, 1, 0; unshifting the keyboard and setting dirty make the
                // owner rebuild with the new theme.
                owner.themeIndex = (owner.themeIndex + 1) % 2
                owner.keyboard.shifted = false
                owner.dirty = true
            }
            else -> {
            }
        }
    }

    override fun flushNodes() {
        when (mode) {
            0 -> {
                // At most one loadRates job runs at a time: a new one starts only when none exists
                // or the last one has completed.
                val timer = owner.lastTimer
                if (timer == null || timer.isCompleted) {
                    owner.lastTimer = ioScope.launch {
                        loadRates(owner, owner.scene)
                    }
                }
                super.flushNodes()
            }
            else -> {
                super.flushNodes()
            }
        }
    }

    override fun updateMatrices() {
        when (mode) {
            0 -> {
                // Both branches share posY; with owner.scale 1 it is 0.5 * 0.85 * 1 + 0.75 =
                // 1.175, and only the width differs.
                if (owner.scene.gameState.renderer.getScaleX() > 1f) {
                    scaleX = 0.5f
                    scaleY = 0.5f
                    posX = 0.5f
                    posY = 0.5f * 0.85f *
                            owner.scale + (1 - 0.5f / 2f)
                } else {
                    scaleX = 1f
                    scaleY = 0.5f
                    posX = 0.5f
                    posY = 0.5f * 0.85f *
                            owner.scale + (1 - 0.5f / 2f)
                }
            }
            1 -> {
                scaleX = owner.frame.scaleX * 0.6f
                scaleY = owner.frame.scaleY * 0.12f
                posX = owner.frame.posX
                posY = owner.frame.posY - owner.frame.scaleY * 0.43f
            }
            2 -> {
                scaleX = owner.frame.scaleX * 0.3f
                scaleY = owner.frame.scaleY * 0.12f
                posX = owner.frame.posX - owner.frame.scaleX * 0.2f
                posY = owner.frame.posY - owner.frame.scaleY * 0.3f
            }
            else -> {
                posX = owner.frame.posX
                posY = owner.frame.posY + 0.1f * owner.frame.scaleY
                scaleX = owner.frame.scaleX * 0.95f
                scaleY = owner.frame.scaleY * 0.7f
            }
        }
        super.updateMatrices()
    }
}
