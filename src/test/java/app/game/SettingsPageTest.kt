/*
 * Works the settings page with real taps, starting from the menu's mode-1 icon button: the volume
 * bar, each control-mode row, the privacy row, the wallpaper row and the version label, then back
 * to the menu. Results are read through the platform shadows (the audio manager's music volume,
 * the activity's started intents and their results, the latest toast) and through the app's
 * preferences.
 */
package app.game

import android.app.Activity
import android.content.Context
import android.media.AudioManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import velravan.alexey.princess2.AppHarness
import velravan.alexey.princess2.R

/** The settings page through the activity's touch path. */
@RunWith(RobolectricTestRunner::class)
class SettingsPageTest {
    @Test
    fun settingsControlsWorkByTouch() {
        val h = AppHarness()
        h.untilMenu()
        val gear = h.scene.menu.widgets.first { it is MenuIconButton && it.mode == 1 }
        h.tap(gear.posX, gear.posY)
        val page = h.scene.settings
        assertSame(page, h.scene.currentPage)

        // The volume bar sets the music stream volume from the touch's x.
        val audio = h.app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val bar = page.volumeModel.barPart
        // The bar spans posX − scaleX to posX + scaleX, so posX + 0.25·scaleX lies 0.75 of the way
        // along it.
        h.tap(bar.posX + bar.scaleX * 0.25f, bar.posY)
        // The volume is that fraction times the maximum, truncated. With a maximum of 15, for
        // example, it is (int) 11.25 = 11.
        assertEquals((0.75f * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)).toInt(), audio.getStreamVolume(AudioManager.STREAM_MUSIC))

        // Each control-mode row sets the control type in the app and in the preferences.
        for (row in page.entryList!!.levelItems) {
            // Each row is tapped in turn, so the last row's type is the one left set.
            h.tap(row.posX, row.posY)
            assertEquals(row.controlType, h.app.controlType)
            assertEquals(row.controlType.name, h.app.getPreferences().getString("controlType"))
        }

        // The privacy row opens the policy page.
        val privacy = page.widgets.first { it is PrivacyPolicyButton }
        h.tap(privacy.posX, privacy.posY)
        assertEquals("http://studio.example/privacy.html", shadowOf(h.activity).nextStartedActivity.dataString)

        // The wallpaper row runs the chooser sequence: attempts 0, 1, 2 by intent (each refused
        // here), then 3 and the "unavailable" toast; the attempt is kept in the preferences.
        val wallpaper = page.widgets.first { it is SetWallpaperItem }
        h.tap(wallpaper.posX, wallpaper.posY)
        val actions = ArrayList<String?>()
        while (true) {
            // Each started activity is taken off the shadow's queue, and the loop ends when none
            // are left.
            val started = shadowOf(h.activity).nextStartedActivityForResult ?: break
            // Only the wallpaper attempts use this request code, so other started activities are
            // skipped.
            if (started.requestCode != 221) continue
            actions.add(started.intent.action)
            // Cancelling the result makes the page try its next way, and one frame lets it start
            // that try.
            shadowOf(h.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
            h.frames(1)
        }
        assertEquals(listOf("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", "android.service.wallpaper.LIVE_WALLPAPER_CHOOSER", "com.bn.nook.CHANGE_WALLPAPER"), actions)
        // Three refused intents and the final toast step leave the stored attempt at 4.
        assertEquals(4, h.app.getPreferences().getInt("WallpaperMethod"))
        assertEquals("Sorry. Unavailable... :(", ShadowToast.getTextOfLatestToast())

        // The version label shows the version.
        val version = page.widgets.first { it is Label && it.kind == 3 }
        val versionName = h.app.packageManager.getPackageInfo(h.app.packageName, 0).versionName
        // The label text is the version string resource, a colon and two spaces, then the
        // package's versionName.
        assertEquals(h.app.getString(R.string.version) + ":  " + versionName, (version.nodes.last().texture as TextTexture).text)

        h.back()
        assertSame(h.scene.menu, h.scene.currentPage)
    }
}
