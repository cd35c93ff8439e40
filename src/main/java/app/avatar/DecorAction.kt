/*
 * A callable bound to one decoration index, taking no arguments and always returning Unit. The
 * mode fixed at construction picks which of the two branches runs.
 */
package app.avatar

import android.os.Handler
import android.os.Looper

/**
 * Tap action of a decoration option, on the scene's decoration flags. Mode 0 (unlocked option)
 * switches decoration index on or off and saves the flags under "selectedDecorId", bit i for
 * decoration i; mode 1 (locked option) shows that decoration's locked message (ToastRunnable index)
 * on the main thread, at most once every two seconds.
 */
class DecorAction(val scene: DressUpScene, val index: Int, val mode: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (mode) {
            0 -> {
                // The flag is toggled before the mask is built, so the saved value includes this
                // tap.
                scene.decorFlags[index] = !scene.decorFlags[index]
                // Bit i is set for each true flag. For example, flags [true, false, true] fold to
                // 0b101 = 5.
                val mask = scene.decorFlags.foldIndexed(0) { i, bits, on -> if (on) bits or (1 shl i) else bits }
                scene.renderer.app.getPreferences().putValue(mask, "selectedDecorId")
            }
            else -> {
                // At most once every two seconds, on the paint page's clock as for dresses and hair.
                val screen = scene.renderer.state().paintScreen
                if (System.currentTimeMillis() - screen.lastTime > 2000L) {
                    // The time is stamped before posting, so a second tap within 2000 ms is
                    // dropped even if the toast has not shown yet.
                    screen.lastTime = System.currentTimeMillis()
                    // The toast is posted to the main thread's looper, so it runs there whichever
                    // thread handled the tap.
                    Handler(Looper.getMainLooper()).post(ToastRunnable(scene.renderer.app, index))
                }
            }
        }
        return Unit
    }
}
