// Stand-in, on the real Android SDK, for an AppCompat view-tint helper (no registry served here
// has it); only ViewTintHelper's View branch, which the game never reaches, uses it.
package tint

import android.content.res.ColorStateList
import android.graphics.PorterDuff

/**
 * A background tint: its colour list and blend mode, each with a flag telling whether it is set.
 */
class TintState {
    var tintList: ColorStateList? = null
    var hasTint = false
    var tintMode: PorterDuff.Mode? = null
    var hasMode = false
}
