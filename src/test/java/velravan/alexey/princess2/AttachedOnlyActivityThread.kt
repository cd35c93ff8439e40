/*
 * Replaces ActivityThread.currentOpPackageName under Robolectric. The answer now comes from the
 * current application's base context, so it is null until an application exists with its context
 * attached, and the package only after that.
 */
package velravan.alexey.princess2

import android.app.ActivityThread
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowActivityThread

/**
 * Test host only. Robolectric names the application current before it attaches its context, and
 * the application starts its sound job (resourceLoadJob) as it is constructed, so a SoundPool built
 * in that moment asked a current application without a context for its package and failed the
 * whole loading. A device names the application only once attached and answers no package
 * meanwhile; so does this.
 */
@Implements(value = ActivityThread::class, isInAndroidSdk = false)
class AttachedOnlyActivityThread : ShadowActivityThread() {
    companion object {
        @JvmStatic
        @Implementation
        protected fun currentOpPackageName(): String? = (currentActivityThread() as ActivityThread).application?.baseContext?.opPackageName
    }
}
