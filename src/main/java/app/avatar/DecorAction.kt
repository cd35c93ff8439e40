package app.avatar

import android.os.Handler
import android.os.Looper

/**
 * Tap action of a decoration option, on the scene's decoration flags. Mode 0 (unlocked option)
 * switches decoration index on or off; mode 1 (locked option) shows that decoration's locked
 * message (ToastRunnable index) on the main thread.
 */
class DecorAction(val scene: DressUpScene, val index: Int, val mode: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (mode) {
            0 -> scene.decorFlags[index] = !scene.decorFlags[index]
            else -> Handler(Looper.getMainLooper()).post(ToastRunnable(scene.renderer.app, index))
        }
        return Unit
    }
}
