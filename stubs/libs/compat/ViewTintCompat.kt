// Stand-in, on the real Android SDK, for an AppCompat view-tint helper (no registry served here
// has it); only ViewTintHelper's View branch, which the game never reaches, uses it.
package compat

import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.View

/**
 * The background tint fields of a view (android.view.View's backgroundTintList/Mode).
 */
object ViewTintCompat {
    @JvmStatic
    fun getTintField(view: View): ColorStateList? = view.backgroundTintList

    @JvmStatic
    fun getTintModeField(view: View): PorterDuff.Mode? = view.backgroundTintMode

    @JvmStatic
    fun setTintField(view: View, tint: ColorStateList?) {
        view.backgroundTintList = tint
    }

    @JvmStatic
    fun setTintModeField(view: View, mode: PorterDuff.Mode?) {
        view.backgroundTintMode = mode
    }
}
