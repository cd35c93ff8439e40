package app.game

import android.graphics.Typeface
import android.net.Uri
import android.widget.TextView
import android.widget.Toast
import androidx.room.TransactionExecutor
import androidx.work.ListenableWorker
import androidx.work.impl.workers.ConstraintTrackingWorker
import app.compat.DialogController
import app.compat.WorkId
import app.concurrent.ListenableResult
import app.constraints.StateController
import app.diagnostics.TrackingLog
import app.future.CancelledState
import app.future.SettableResult
import app.task.AdConfig
import app.textstyle.FontStyleHelper
import app.tracking.StateTracker
import app.work.JobProcessor
import app.work.WorkRunner
import app.workresult.RetryResult
import app.workutil.ForegroundStarter
import velravan.alexey.princess2.GameActivity
import java.lang.ref.WeakReference
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt

/**
 * kind selects the job and fixes the types payload and argument must have. A mismatched pair fails
 * with ClassCastException only when run.
 */
class TaskRunnable(val kind: Int, val payload: Any?, val argument: Any?) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {

                val ad = payload as AdConfig
                val adManager = argument as AdManager
                if (ad.promoteName != null) {
                    val dt = adManager.app.getRenderer()
                    val minSize = min(dt.getWidth(), dt.getHeight())
                    // Example: a 720x1280 screen gives min(480, 512) = 480. Screens with a short
                    // side under 128 px ask for 512.
                    ad.imageSize = if (minSize < 128) 512 else min(minSize * 2 / 3, 512)
                    // largest power of two (8..512) that fits into the requested size
                    var size = 1
                    for (i in 3..9) {
                        if (ad.imageSize < 2.0.pow(i).roundToInt()) break else size = 2.0.pow(i).roundToInt()
                    }
                    // Example: 480 rounds down to 256. Any size of at least 85 ends at 64 or more.
                    ad.imageSize = size


                    adManager.app.getLogger().print("AD_Control", "start read appToPromouteFile ${ad.promoteName}  adImageSize=${ad.imageSize}")
                    val old = ad.promoteBitmap
                    // The new bitmap is loaded before the old one is recycled, so promoteBitmap
                    // never holds a recycled bitmap.
                    if (old != null) {
                        ad.promoteBitmap = adManager.app.getProfile().loadScaled("${ad.promoteName}.jpg", ad.imageSize, ad.imageSize)
                        old.recycle()
                    } else {
                        ad.promoteBitmap = adManager.app.getProfile().loadScaled("${ad.promoteName}.jpg", ad.imageSize, ad.imageSize)
                    }
                    if (ad.promoteBitmap != null) {

                        // Only a successful load updates promotedName. A failed load leaves it
                        // naming the last image that loaded.
                        ad.promotedName = ad.promoteName

                    }
                } else {
                    adManager.app.getLogger().print("AD_Control", "no app to promoute :(")
                }
            }
            1 -> {

                Toast.makeText(payload as GameActivity, argument as String, Toast.LENGTH_SHORT).show()

            }
            2 -> {

                val callsPerSecond = payload as Runnable
                val critical = argument as TransactionExecutor
                // finally advances the executor even if the task throws, so later queued tasks
                // still run.
                try {
                    callsPerSecond.run()
                } finally {
                    critical.scheduleNext()
                }

            }
            3 -> {

                com.wortise.ads.html.d_2.f(payload as com.wortise.ads.html.d_2, argument as Uri)

            }
            4 -> {

                (payload as JobProcessor)
                val target = argument as WorkId
                payload.onJobExecuted(target, false)

            }
            5 -> {

                val loop = payload as WorkRunner
                val buttonText = argument as ListenableResult<*>
                // Cancelling the runner's future is passed on to the inner result.
                if (loop.resultFuture.value is CancelledState) {
                    buttonText.cancel(true)
                }

            }
            6 -> {

                val items = payload as List<*>
                val shape = argument as StateTracker
                for (t in items as List<StateController>) {
                    // Each controller gets the tracker's state as read at that moment, and its
                    // callback is notified with it.
                    val state = shape.currentState
                    t.currentValue = state
                    t.notifyCallback(t.callback, state)
                }

            }
            7 -> {

                val item = payload as ForegroundStarter
                val target = argument as SettableResult<Any?>
                // A cancelled future also cancels the target. Otherwise the target follows the
                // worker's foreground info.
                if (item.future.value !is CancelledState) {
                    target.setFrom(item.worker.getForegroundInfoAsync())
                } else {
                    target.cancel(true)
                }

            }
            8 -> {

                val worker = payload as ConstraintTrackingWorker
                val continuation = argument as ListenableResult<ListenableWorker.Result>
                // Holding worker.lock keeps the constraint check and the result assignment from
                // interleaving with other code on that lock.
                synchronized(worker.lock) {
                    if (worker.areConstraintsUnmet) {
                        val future = worker.future
                        val tag = TrackingLog.TAG
                        // With constraints unmet, the result is a retry and the inner worker's
                        // result is ignored.
                        future.setValue(RetryResult())
                    } else {
                        worker.future.setFrom(continuation)
                    }
                }

            }
            9 -> {

                val task = payload as DialogController
                val font = argument as Typeface
                val builder = task.textHelper as FontStyleHelper
                val viewRef = task.textViewRef as WeakReference<*>
                // The font is applied only while the load is still pending. The view is held
                // weakly, so a collected view is skipped.
                if (builder.asyncFontPending) {
                    builder.typeface = font
                    val view = viewRef.get() as TextView?
                    view?.setTypeface(font, builder.style)
                }

            }
            else -> {

                (payload as t2.l_2).t(argument as u2.d_2)

            }
        }
    }
}
