package app.game

import android.media.AudioManager
import android.content.Context
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import velravan.alexey.princess2.AppHarness

@RunWith(RobolectricTestRunner::class)
class ZzExploreTest {
    fun dump(h: AppHarness, title: String) {
        val p = h.scene.currentPage
        println("=== $title page=${p.javaClass.simpleName} last=${h.scene.lastPage.javaClass.simpleName}")
        for (w in p.widgets) println("  W ${w.javaClass.simpleName} pos=${w.posX},${w.posY} sc=${w.scaleX},${w.scaleY} touch=${w in p.touchables} nodes=${w.nodes.size}")
    }
    @Test
    fun menu() {
        val h = AppHarness()
        h.untilMenu()
        h.frames(3)
        dump(h, "menu")
        val cfg = h.app.getConfig()
        println("config current=${cfg.currentLevel} index=${cfg.levelIndex}")
        h.back(); h.frames(2)
        dump(h, "after back")
        h.back(); h.frames(2)
        println("finishing=${h.activity.isFinishing} page=${h.scene.currentPage.javaClass.simpleName}")
    }
    @Test
    fun menu2() {
        val h = AppHarness()
        h.untilMenu()
        h.frames(3)
        val tog = h.scene.menu.widgets.first { it is ToggleButton }
        h.tap(tog.posX, tog.posY); h.frames(2)
        println("gravity after tap: ${h.app.wallpaperSession}")
        h.tap(tog.posX, tog.posY); h.frames(2)
        println("gravity after 2nd tap: ${h.app.wallpaperSession}")
        val cfg = h.app.getConfig()
        cfg.levelIndex = 3
        h.scene.menu.carousel!!.carousel.setScrollOffset(0f)
        h.frames(2)
        dump(h, "carousel")
        val t2 = h.scene.menu.widgets.first { it is LevelTile && it.index == 2 }
        h.tap(t2.posX, t2.posY); h.frames(2)
        println("after tap tile2 current=${cfg.currentLevel}")
        dump(h, "carousel2")
        val t5 = h.scene.menu.widgets.firstOrNull { it is LevelTile && it.index == 5 }
        if (t5 != null) { h.tap(t5.posX, t5.posY); h.frames(2); println("after tap tile5 current=${cfg.currentLevel}") }
        val sw = h.scene.menu.carousel!!.carousel.swipeArea
        h.swipe(sw.posX + 0.3f, sw.posY, sw.posX - 0.3f, sw.posY); h.frames(30)
        println("after swipe left current=${cfg.currentLevel} offset=${h.scene.menu.carousel!!.carousel.scrollOffset}")
        h.swipe(sw.posX - 0.3f, sw.posY, sw.posX + 0.3f, sw.posY); h.frames(30)
        println("after swipe right current=${cfg.currentLevel} offset=${h.scene.menu.carousel!!.carousel.scrollOffset}")
        h.tap(0.5f, 0.75f)
        println("after empty tap page=${h.scene.currentPage.javaClass.simpleName}")
        val paint = h.scene.menu.widgets.first { it is MenuButton2 && it.mode == 0 }
        h.tap(paint.posX, paint.posY); h.frames(3)
        println("after paint page=${h.scene.currentPage.javaClass.simpleName}")
        h.back()
        println("after back page=${h.scene.currentPage.javaClass.simpleName}")
        val play = h.scene.menu.widgets.first { it is PulsingButton }
        h.tap(play.posX, play.posY); h.frames(5)
        println("after play page=${h.scene.currentPage.javaClass.simpleName} state=${h.app.getGame().state} level=${h.app.getConfig().currentLevel}")
        h.controller.pause(); h.controller.resume(); h.frames(5)
        dump(h, "after pause/resume")
        val pp = h.scene.viewController.pauseButton
        h.tap(pp.posX, pp.posY); h.frames(3)
        println("after pause play page=${h.scene.currentPage.javaClass.simpleName} state=${h.app.getGame().state}")
        h.controller.pause(); h.controller.resume(); h.frames(5)
        println("page=${h.scene.currentPage.javaClass.simpleName}")
        h.back(); h.frames(3)
        println("after pause back page=${h.scene.currentPage.javaClass.simpleName} state=${h.app.getGame().state}")
    }
    @Test
    fun settings() {
        val h = AppHarness()
        h.untilMenu()
        h.frames(3)
        val gear = h.scene.menu.widgets.first { it is MenuButton2 && it.mode == 1 }
        h.tap(gear.posX, gear.posY); h.frames(3)
        val s = h.scene.inputHandler
        val audio = h.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        println("vol before ${audio.getStreamVolume(3)}/${audio.getStreamMaxVolume(3)}")
        val bar = s.volumeModel.barPart
        h.tap(bar.posX + bar.scaleX * 0.25f, bar.posY); h.frames(2)
        println("vol after ${audio.getStreamVolume(3)} last=${s.volumeModel.lastVolume}")
        val panel = s.entryList!!
        for (item in panel.levelItems) {
            h.tap(item.posX, item.posY); h.frames(2)
            println("tap ${item.controlType} -> app=${h.app.controlType} pref=${h.app.getPreferences().getString("controlType")}")
        }
        val privacy = s.widgets.first { it is PrivacyPolicyButton }
        h.tap(privacy.posX, privacy.posY); h.frames(2)
        println("started: ${shadowOf(h.activity).nextStartedActivity}")
        val wp = s.widgets.first { it is SetWallpaperItem }
        for (i in 0..4) {
            h.tap(wp.posX, wp.posY); h.frames(2)
            val next = shadowOf(h.activity).nextStartedActivityForResult
            println("wp tap $i attempt=${h.app.wallpaperAttempt} pref=${h.app.getPreferences().getInt("WallpaperMethod")} started=${next?.intent}")
            if (next != null) shadowOf(h.activity).receiveResult(next.intent, android.app.Activity.RESULT_CANCELED, null)
            h.frames(2)
            println("   after result attempt=${h.app.wallpaperAttempt} toast=${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()}")
        }
        println("slider value=${s.musicModel.value} vol=${h.app.getSettings().getVolume()}")
        h.back()
        println("after back page=${h.scene.currentPage.javaClass.simpleName}")
    }
}
