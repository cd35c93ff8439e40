/*
 * Drives the dress-up page through real taps. openPaint sets the collected-bonus count, taps the
 * menu entry and returns the overlay scene, and choose opens a group's tab and taps one of its
 * options. Tests then read the scene's selection arrays, decor flags, shared colour array and the
 * model's drawn parts. They also build a new DressUpScene on the same executor to check what was
 * saved. paint is assigned inside openPaint, so every helper that reads it must run after that
 * call.
 */
package app.avatar

import android.os.Looper
import app.game.ColorGrid
import app.game.ColorPalette
import app.game.ColorTarget
import app.game.MenuButton
import app.game.MenuIconButton
import app.game.PulsingButton
import app.game.RenderTexture
import app.game.SceneNode
import app.game.SettingsStore
import app.game.Sprite
import app.game.TexturedNode
import app.scene.GameRenderer
import app.scene.PaintScreen
import app.scene.world
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import velravan.alexey.princess2.AppHarness
import velravan.alexey.princess2.R

/** The paint (dress-up) page, worked by taps on its laid-out controls. */
@RunWith(RobolectricTestRunner::class)
class DressUpSceneTest {
    /**
     * JUnit builds a fresh instance for each test method, so each test gets its own harness.
     */
    private val harness = AppHarness()
    private lateinit var paint: PaintScreen

    /** From the menu to the paint page, with `bonuses` collected bonuses. */
    private fun openPaint(bonuses: Int): DressUpScene {
        harness.untilMenu()
        // The bonus count is written straight into the level progress before the page opens, so
        // every unlock threshold is compared against exactly this number.
        harness.app.getLevelProgress().totalLevels = bonuses
        // The paint entry is the menu's MenuIconButton with mode 0; first throws if the menu has
        // none.
        val button = harness.scene.menu!!.widgets.first { it is MenuIconButton && it.mode == 0 } as Sprite
        tap(button)
        paint = harness.scene.paintScreen
        assertSame(paint, harness.scene.currentPage)
        // The overlay must be non-null once the paint page is current, and the cast fails if the
        // scene is not a GameRenderer.
        return (harness.app.getExecutor().getScene() as GameRenderer).overlay!!
    }

    private fun tap(sprite: Sprite) = harness.tap(sprite.posX, sprite.posY)

    /**
     * Finds the group by its label among the page's paint targets; an unknown label throws
     * NoSuchElementException rather than giving null.
     */
    private fun group(label: String) = paint.paintList.map { it as ColorTarget }.first { it.label == label }

    /** Taps the group's tab, then its option `index`. */
    private fun choose(label: String, index: Int) {
        val group = group(label)
        // The tab is the palette widget that has an icon and whose slot is this very group,
        // compared by identity. The assertion checks that the tab switched the fragment before an
        // option is tapped.
        tap(paint.widgets.first { it is ColorPalette && it.icon != null && it.slot === group } as Sprite)
        assertSame(group, paint.currentFragment)
        tap(group.children[index])
    }

    @Test
    fun anUnlockedOptionIsChosenAndFoundAfterARestart() {
        val scene = openPaint(bonuses = 20)
        choose("selectedDressId", 3)  // threshold 2*3*3 = 18
        choose("selectedHairId", 2)   // threshold 5*2*2 = 20
        // With 20 bonuses both picks unlock: 18 is below 20, and the hair threshold of 20 equals
        // the count, so reaching a threshold exactly is enough.
        assertEquals(3, scene.dressSelection[0])
        assertEquals(2, scene.hairSelection[0])
        // The dress options' live previews wear the chosen hair.
        choose("selectedDressId", 3)
        // Option 5 of the dress group is inspected; its last node is textured with a render
        // texture that holds the preview's own nodes.
        val preview = (group("selectedDressId").children[5].nodes.last() as TexturedNode).texture as RenderTexture
        // A preview renders again on its own schedule, which follows the quality level.
        var frames = 0
        // Waits at most 300 frames for the preview's third node to wear hair item 2. The next
        // assertion reports a timeout if it never does.
        while (preview.nodes[2].model !== scene.hairItems[2] && frames++ < 300) harness.frame()
        assertSame(scene.hairItems[2], preview.nodes[2].model)
        // The figures' shader draws each of two parts in a row on the same mesh and keyframes, as
        // the heads of two previews drawn one after the other.
        val head = preview.nodes[0]
        // Uniforms are set from the world's view-projection first, so both counts below run with
        // the same matrices.
        scene.program.applyUniforms(harness.world().viewProjection)
        assertNotNull(scene.program.computeCount(head))
        // The new node shares the head's model, texture and matrix, so the second count meets the
        // same mesh state the first one used.
        assertNotNull(scene.program.computeCount(SceneNode(head.model, head.texture, head.modelMatrix)))
        // Saved; a stored hair index past the eight options falls back to 0 on the next start.
        val deadline = System.currentTimeMillis() + 2000
        // The save lands some time after the tap, so the stored hair value is polled for up to two
        // seconds in 20 ms steps before the dress value is read.
        while (SettingsStore(harness.app).getInt("selectedHairId") != 2 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals(3, SettingsStore(harness.app).getInt("selectedDressId"))
        // The out-of-range index is written as a string and committed, so it is stored before the
        // scene is rebuilt.
        harness.app.getPreferences().messagePrefs.edit().putString("selectedHairId", "12").commit()
        // The next start reads the stored preferences and builds the scene again.
        harness.app.getPreferences().valueCache.clear()
        // A second scene built on the same executor reads the saved choices without touching the
        // open page.
        val restarted = DressUpScene(harness.app.getExecutor())
        assertEquals(3, restarted.dressSelection[0])
        assertEquals(0, restarted.hairSelection[0])
    }

    @Test
    fun aLockedOptionIsNotChosenAndToastsAtMostOnceInTwoSeconds() {
        val scene = openPaint(bonuses = 0)
        choose("selectedDressId", 5)  // threshold 50
        // choose has already tapped option 5 once; this second tap comes within two seconds, so it
        // adds no second toast.
        tap(group("selectedDressId").children[5])
        // With 0 bonuses option 5 stays locked and the dress selection keeps its default of 0.
        assertEquals(0, scene.dressSelection[0])
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals("Collect 50 more bonuses to unlock this", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun decorationsSwitchOnAndOffOnTheGirl() {
        val scene = openPaint(bonuses = 0)
        choose("selectedDecorId", 0)  // threshold 0
        assertTrue(scene.decorFlags[0])
        // update is called before the check so that the drawn parts reflect the flag just set.
        scene.model.update()
        assertTrue(scene.model.parts.any { it.model === scene.topGroups[0].items[0].model })
        // A second tap on the same option switches it off again.
        tap(group("selectedDecorId").children[0])
        assertFalse(scene.decorFlags[0])
        // A locked one (threshold 2) stays off and shows its message, once for two taps.
        tap(group("selectedDecorId").children[1])
        tap(group("selectedDecorId").children[1])
        // Idles the main looper so work posted by the two taps has run before the toasts are
        // counted.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(scene.decorFlags[1])
        assertEquals(1, ShadowToast.shownToastCount())
        assertEquals(harness.app.getString(R.string.pas_crisis_msg_wp).replace("10", "3"), ShadowToast.getTextOfLatestToast())
        // Saved: the next start wears what is on.
        tap(group("selectedDecorId").children[0])
        val restarted = DressUpScene(harness.app.getExecutor())
        assertTrue(restarted.decorFlags[0])
        assertFalse(restarted.decorFlags[1])
    }

    @Test
    fun thePaletteRecoloursTheDresses() {
        val scene = openPaint(bonuses = 0)
        // The colour tab is the palette widget with an icon whose slot has an empty label, unlike
        // the group tabs.
        val colourTab = paint.widgets.first { it is ColorPalette && it.icon != null && it.slot.label.isEmpty() } as Sprite
        tap(colourTab)
        val grid = paint.widgets.first { it is ColorGrid } as ColorGrid
        // The tap lands at posX + 0.3·scaleX, posY + 0.3·scaleY. The assertion then expects the
        // second component of whiteColor to have moved away from 1.0.
        harness.tap(grid.posX + grid.scaleX * 0.3f, grid.posY + grid.scaleY * 0.3f)
        assertNotEquals(1.0f, scene.whiteColor[1])
        // The first dress item holds the very same array, so writing into whiteColor recolours it
        // without any copy.
        assertSame(scene.whiteColor, scene.bottomGroups[0].items[0].color)
    }

    @Test
    fun theChosenOutfitIsTheGirlTheLevelDraws() {
        val scene = openPaint(bonuses = 20)
        choose("selectedDressId", 3)
        // MenuButton kind 0 goes back to the menu, and from there the play button starts a level
        // with the chosen outfit.
        tap(paint.widgets.first { it is MenuButton && it.kind == 0 } as Sprite)
        assertSame(harness.scene.menu, harness.scene.currentPage)
        tap(harness.scene.menu!!.widgets.first { it is PulsingButton } as Sprite)
        harness.frames(10)
        val drawn = scene.model.parts.map { it.model }
        // Every item model of bottom group 3 must be among the drawn parts, matching dress 3. Not
        // all of group 0's items may be present.
        assertTrue(scene.bottomGroups[3].items.all { item -> drawn.any { it === item.model } })
        assertFalse(scene.bottomGroups[0].items.all { item -> drawn.any { it === item.model } })
    }

    @Test
    fun setWallpaperStartsTheChooser() {
        openPaint(bonuses = 0)
        // MenuButton kind 1 starts an activity for a result, which is identified by its intent
        // action.
        tap(paint.widgets.first { it is MenuButton && it.kind == 1 } as Sprite)
        val started = shadowOf(harness.activity).nextStartedActivityForResult
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", started.intent.action)
    }
}
