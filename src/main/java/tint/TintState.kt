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
