package app.avatar

import app.game.ColorTarget
import app.game.ColorPalette
import app.game.GameMode
import app.game.MenuButton
import app.game.MenuButton2
import app.game.PulsingButton
import app.game.RenderTexture
import app.game.Sprite
import app.game.TexturedNode
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import velravan.alexey.princess2.AppHarness

@RunWith(RobolectricTestRunner::class)
class PaintProbe {
    @Test
    fun probe() {
        val t0 = System.currentTimeMillis()
        val h = AppHarness()
        h.untilMenu()
        val menu = h.scene.menu!!
        val paintBtn = menu.widgets.first { it is MenuButton2 && it.mode == 0 } as Sprite
        h.tap(paintBtn.posX, paintBtn.posY)
        val paint = h.scene.paintScreen
        val groups = paint.paintList.map { it as ColorTarget }
        val tabs = paint.widgets.filterIsInstance<ColorPalette>().filter { it.icon != null }
        val dress = groups[0]; val hair = groups[1]; val decor = groups[2]
        val sr = h.app.getExecutor().getScene() as app.scene.GameRenderer
        val dus = sr.overlay!!
        h.app.getGameState().totalLevels = 20
        fun show(s: String) = println("PROBE $s frag=${paint.currentFragment?.label} sel=" + groups.map { it.label + ":" + it.colors[0] } + " flags=" + dus.decorFlags.toList() + " toasts=" + ShadowToast.shownToastCount())
        val ht = tabs.first { it.slot === hair }
        h.tap(ht.posX, ht.posY)
        h.tap(hair.children[3].posX, hair.children[3].posY); show("hair3")
        val dt = tabs.first { it.slot === dress }
        h.tap(dt.posX, dt.posY); h.frames(5)
        val opt = dress.children[4]
        val rt = (opt.nodes.last() as TexturedNode).texture as RenderTexture
        println("PROBE dress opt4 preview hair model ok=" + (rt.nodes[2].model === dus.hairItems[3]) + " nodes=" + rt.nodes.size + " dressmodels=" + (rt.nodes.drop(3).map { it.model } == dus.bottomGroups[4].items.map { it.model }))
        h.tap(opt.posX, opt.posY); show("dress4")
        val det = tabs.first { it.slot === decor }
        h.tap(det.posX, det.posY)
        h.tap(decor.children[1].posX, decor.children[1].posY); show("decor1")
        h.tap(decor.children[1].posX, decor.children[1].posY); show("decor1 again")
        h.tap(decor.children[2].posX, decor.children[2].posY); show("decor2")
        Thread.sleep(2100)
        h.tap(decor.children[5].posX, decor.children[5].posY); show("decor5 locked")
        Thread.sleep(2100)
        h.tap(dt.posX, dt.posY)
        h.tap(dress.children[6].posX, dress.children[6].posY); show("dress6 locked")
        println("PROBE toast text=" + ShadowToast.getTextOfLatestToast())
        val ok = paint.widgets.first { it is MenuButton && it.kind == 0 } as Sprite
        h.tap(ok.posX, ok.posY); h.frames(3)
        val play = h.scene.menu!!.widgets.first { it is PulsingButton }
        h.tap(play.posX, play.posY)
        h.frames(30)
        println("PROBE game state=" + h.app.getGame().state + " level=" + sr.level)
        val parts = dus.model.parts
        println("PROBE girl parts=" + parts.size + " models=" + parts.map { it.model.hashCode() } + " dress4=" + dus.bottomGroups[4].items.map { it.model.hashCode() } + " decor2=" + dus.topGroups[2].items.map{it.model.hashCode()} + " hair=" + (dus.model.overlayNode.model === dus.hairItems[3]))
        val level = sr.level!!
        val girl = level.motion
        println("PROBE level len=" + level.totalLength + " girlY=" + girl.y + " particles=" + (sr.physicsWorld?.particles as? List<*>)?.size)
        girl.position.coords[1] = level.totalLength - 1.2f
        var maxP = 0
        repeat(200) { h.frame(); maxP = maxOf(maxP, (sr.physicsWorld?.particles as List<*>).size) }
        println("PROBE after state=" + level.state + " girlY=" + girl.y + " maxParticles=" + maxP + " now=" + (sr.physicsWorld?.particles as List<*>).size)
        println("PROBE total ms " + (System.currentTimeMillis() - t0))
    }
}
