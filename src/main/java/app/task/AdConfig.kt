/*
 * Holds the state of the game's own ad: the app to promote, the name whose image was last decoded,
 * the bitmap and its size, and the ad lines. onLoaded is a task built over this object and
 * manager.
 */
package app.task

import android.graphics.Bitmap
import app.game.AdManager
import app.game.TaskRunnable

/**
 * The app promoted in the game's own ad: its package name (the "exit" line of ad_settings.txt; the
 * image is "<name>.jpg" in filesDir), the decoded image, and the "myAds" lines of ad_settings.txt.
 */
class AdConfig(@JvmField val manager: AdManager) {
    /**
     * Same field that exitSetting reads and writes.
     */
    @JvmField var promoteName: String? = null

    // The promoteName whose image was last decoded.
    @JvmField var promotedName: String? = null

    /**
     * Null until onLoaded has decoded an image.
     */
    @JvmField var promoteBitmap: Bitmap? = null

    @JvmField var imageSize: Int = 0

    // Decodes the downloaded image into promoteBitmap.
    @JvmField val onLoaded: Runnable = TaskRunnable(0, this, manager)

    // The "exit" line of ad_settings.txt names the app promoted on the exit page: the same value
    // as promoteName.
    var exitSetting: String?
        get() = promoteName
        set(value) { promoteName = value }

    @JvmField val myAds = ArrayList<String>()
}
