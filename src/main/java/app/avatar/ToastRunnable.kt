/*
 * Builds a crisis message, chosen by messageId, from string resources and shows it as a short
 * toast; some ids substitute a number into the text.
 */
package app.avatar

import android.content.Context
import android.widget.Toast
import velravan.alexey.princess2.GameApplicationSDK16
import velravan.alexey.princess2.R

class ToastRunnable(
    val owner: GameApplicationSDK16,
    val messageId: Int,
) : Runnable {
    override fun run() {
        val context: Context = owner
        // replace swaps every "10" in the resource text: id 1 makes it 3, id 2 makes it 20, id 4
        // makes it 5, and id 0 leaves it as is. Unknown ids show "???".
        val message = when (messageId) {
            0 -> {
                val base = context.getString(R.string.pas_crisis_msg_hp)
                base.replace("10", 10.toString())
            }
            1 -> {
                val base = context.getString(R.string.pas_crisis_msg_wp)
                base.replace("10", 3.toString())
            }
            2 -> {
                val base = context.getString(R.string.pas_crisis_msg_hp)
                base.replace("10", 20.toString())
            }
            3 -> context.getString(R.string.pas_crisis_msg_build)
            4 -> {
                val base = context.getString(R.string.pas_crisis_msg_wp)
                base.replace("10", 5.toString())
            }
            5 -> context.getString(R.string.pas_crisis_msg_complete)
            else -> "???"
        }
        // Toast.makeText needs a thread with a Looper, so run must execute on one.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
