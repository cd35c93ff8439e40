// Stand-in for the coroutine dispatcher on an Android Handler under its shrunk name (as merged
// into the app; c is the handler the cancelled runnable is removed from).
package u2

import android.os.Handler

class d_2(@JvmField val c: Handler)
