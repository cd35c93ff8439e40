package app.game

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import velravan.alexey.princess2.AppHarness

@RunWith(RobolectricTestRunner::class)
class ZzExplore2Test {
    fun dump(h: AppHarness, title: String) {
        val p = h.scene.currentPage
        println("=== $title page=${p.javaClass.simpleName} last=${h.scene.lastPage.javaClass.simpleName}")
        for (w in p.widgets) println("  W ${w.javaClass.simpleName} pos=${w.posX},${w.posY} sc=${w.scaleX},${w.scaleY} touch=${w in p.touchables} nodes=${w.nodes.size}")
    }
    @Test
    fun drawer() {
        val h = AppHarness()
        h.untilMenu()
        val menu = h.scene.menu
        menu.pendingItems = arrayListOf(LevelInfo().apply { levelNumber = 3; stars = 2; title = "Anna" }, LevelInfo().apply { levelNumber = 1; stars = 1; title = "Bob" })
        val paint = menu.widgets.first { it is MenuButton2 && it.mode == 0 }
        h.tap(paint.posX, paint.posY); h.frames(3)
        h.back(); h.frames(20)
        dump(h, "menu with drawer")
        val rates = menu.overlay!!
        println("rates level=${rates.level} scale=${rates.scale} speed=${rates.speed}")
        val sw = rates.scaleItem
        h.tap(sw.posX, sw.posY); h.frames(40)
        println("after switch: level=${rates.level} scale=${rates.scale}")
        dump(h, "drawer open")
        val f = rates.inputField
        h.tap(f.posX, f.posY); h.frames(3)
        println("keyboard shifted=${rates.keyboard.shifted} text=${f.text}")
        fun key(l: String) = rates.keyboard.rows.flatten().first { it.label == l }
        for (l in listOf("a", "n", "n", "a")) { val k = key(l); h.tap(k.posX, k.posY); h.frames(2) }
        println("login=${h.app.getSavedLogin()} text=${f.text}")
        val back = rates.keyboard.rows[1][8]; h.tap(back.posX, back.posY); h.frames(2)
        println("after del login=${h.app.getSavedLogin()}")
        val up = rates.keyboard.rows[1][0]; h.tap(up.posX, up.posY); h.frames(2)
        println("caps=${rates.keyboard.capsLock}")
        val z = key("z"); h.tap(z.posX, z.posY); h.frames(2)
        println("after shift z login=${h.app.getSavedLogin()}")
        for (i in 0..20) { h.tap(z.posX, z.posY) }
        h.frames(2)
        println("after many login=${h.app.getSavedLogin()} len=${h.app.getSavedLogin().length}")
        val ok = rates.keyboard.rows[0][6]; h.tap(ok.posX, ok.posY); h.frames(2)
        println("after ok shifted=${rates.keyboard.shifted} text=${f.text}")
    }
    @Test
    fun level() {
        val h = AppHarness()
        h.untilMenu()
        val play = h.scene.menu.widgets.first { it is PulsingButton }
        h.tap(play.posX, play.posY)
        var last: Any? = null
        for (i in 0 until 1500) {
            h.frame()
            val p = h.scene.currentPage
            if (p !== last) { println("frame $i page=${p.javaClass.simpleName} state=${h.app.getGame().state}"); last = p }
            if (p is GameScreen && i > 0) { }
        }
        dump(h, "end")
        val r = h.scene.currentPanel
        if (r != null) println("results progress=${r.progress} ready=${r.ready} scale=${r.scale} alt=${r.altSlotActive} counter=${(r.counterPanel.nodes.first().texture as? TextTexture)?.text}")
    }
}
