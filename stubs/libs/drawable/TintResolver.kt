// Stand-in, on the real Android SDK, for an AppCompat view-tint helper (no registry served here
// has it); only ViewTintHelper's View branch, which the game never reaches, uses it.
package drawable

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import tint.TintState

/**
 * Looks up tint colour lists by resource id and applies a tint to a drawable.
 */
class TintResolver {
    /** The colour list resource resId, or null when resId is not a colour list. */
    fun resolveTint(context: Context, resId: Int): ColorStateList? =
        try {
            context.resources.getColorStateList(resId, context.theme)
        } catch (e: Resources.NotFoundException) {
            null
        }

    companion object {
        @JvmStatic
        fun create(): TintResolver = TintResolver()

        /**
         * Sets the tint as the drawable's colour filter for the given drawable state (default mode
         * SRC_IN); a state with neither part set clears the filter.
         */
        @JvmStatic
        fun applyTintToDrawable(drawable: Drawable, tint: TintState, state: IntArray) {
            if (tint.hasTint || tint.hasMode) {
                val list = if (tint.hasTint) tint.tintList else null
                val mode = if (tint.hasMode) tint.tintMode else PorterDuff.Mode.SRC_IN
                drawable.colorFilter = if (list == null || mode == null) null
                else PorterDuffColorFilter(list.getColorForState(state, 0), mode)
            } else {
                drawable.clearColorFilter()
            }
        }
    }
}
