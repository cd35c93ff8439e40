/*
 * A sprite button with two modes chosen by its constructor. The player form shows play and pause
 * icons with a PLAY label; when activated, it sets the game mode to Progress and requests the play
 * page. The other form invokes its owner as a LambdaDispatcher. Both forms place the button near
 * the horizontal centre and pulse its scale with a sine of the wall clock, and flushNodes
 * recomputes that on every flush.
 */
package app.game

import app.game.dispatch.LambdaDispatcher
import app.scene.mode
import velravan.alexey.princess2.R
import kotlin.math.PI
import kotlin.math.sin

class PulsingButton : Sprite {
    val mode: Int
    var owner: Any? = null
    var periodX: Float = 0f
    var periodY: Float = 0f

    /**
     * Periods of 500 mean one pulse lasts 500·2π, about 3142 ms.
     */
    constructor(player: PlayingState) : super(player, player.host.renderer) {
        mode = 1
        owner = player
        register()
        nodes[0].texture = player.host.renderer.playIcon
        nodes[1].texture = player.host.renderer.pauseIcon
        addFlippedTexture(player.host.renderer.uiFactory.obtainTextTexture(player.host.renderer.app.getString(R.string.PLAY)), true)
        periodX = 500f
        periodY = 500f
    }

    /**
     * The generic form leaves owner null; it has to hold a LambdaDispatcher before onInit runs.
     */
    constructor(scene: Scene, renderer: GameRenderer) : super(scene, renderer) {
        mode = 0
    }

    override fun onInit() {
        when (mode) {
            0 -> {
                (owner as LambdaDispatcher).invoke()
            }
            else -> {
                renderer.app.getGame().mode = GameMode.Progress
                (owner as PlayingState).host.lastPage = (owner as PlayingState).host.play
                renderer.app.getLogger().print("TMP", "StartButton click")
            }
        }
    }

    override fun updateMatrices() {
        when (mode) {
            0 -> {
                // On wide surfaces (scale X above 1) both axes pulse at 0.2 ± 0.02; otherwise the
                // width pulses at 0.5 ± 0.03 and the height at 0.1 ± 0.01.
                if (renderer.getScaleX() > 1f) {
                    posX = 0.5f
                    posY = 0.4f
                    // The time is reduced to one period before dividing: 1571 ms into a period of
                    // 500 gives an argument of about π, so the scale is back at 0.2.
                    scaleX = (sin(System.currentTimeMillis() % (periodX * 2 * PI) / periodX) * 0.02 + 0.2f).toFloat()
                    scaleY = (sin(System.currentTimeMillis() % (periodY * 2 * PI) / periodY) * 0.02 + 0.2f).toFloat()
                } else {
                    posX = 0.5f
                    posY = 0.4f
                    scaleX = (sin(System.currentTimeMillis() % (periodX * 2 * PI) / periodX) * 0.03 + 0.5f).toFloat()
                    scaleY = (sin(System.currentTimeMillis() % (periodY * 2 * PI) / periodY) * 0.01 + 0.1f).toFloat()
                }
                super.updateMatrices()
            }
            else -> {
                // The player form sits at height 0.5 on wide surfaces instead of 0.4.
                if ((owner as PlayingState).host.renderer.getScaleX() > 1f) {
                    posX = 0.5f
                    posY = 0.5f
                    scaleX = (sin(System.currentTimeMillis() % (periodX * 2 * PI) / periodX) * 0.02 + 0.2f).toFloat()
                    scaleY = (sin(System.currentTimeMillis() % (periodY * 2 * PI) / periodY) * 0.02 + 0.2f).toFloat()
                } else {
                    posX = 0.5f
                    posY = 0.4f
                    scaleX = (sin(System.currentTimeMillis() % (periodX * 2 * PI) / periodX) * 0.03 + 0.5f).toFloat()
                    scaleY = (sin(System.currentTimeMillis() % (periodY * 2 * PI) / periodY) * 0.01 + 0.1f).toFloat()
                }
                super.updateMatrices()
            }
        }
    }

    override fun flushNodes() {
        updateMatrices()
        super.flushNodes()
    }
}
