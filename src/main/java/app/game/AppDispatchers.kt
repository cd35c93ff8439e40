/*
 * Holds process-wide executors and coroutine scopes for background work. ioScope runs on a fixed
 * pool of max(16, processors × 4) threads, for example 32 threads on 8 cores. singleThreadScope
 * runs its work one task at a time on a single thread. Both scopes carry a SupervisorJob, so one
 * failing child does not cancel its siblings, and both carry exceptionHandler. launchJob and
 * runInBackground each wrap a Runnable and start it on ioScope, but only launchJob keeps the
 * resulting Deferred in pendingJobs.
 */
package app.game

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object AppDispatchers {
    val ioScope: CoroutineScope
    val singleThreadScope: CoroutineScope
    val pendingJobs = ConcurrentLinkedQueue<Deferred<*>>()

    /**
     * Four core threads, with a maximum of the processor count but never below four. Because the
     * work queue is an unbounded LinkedBlockingQueue, extra tasks wait in the queue rather than
     * start threads beyond the four core ones.
     */
    val threadPool: ThreadPoolExecutor = ThreadPoolExecutor(
        4, Math.max(
            4, Runtime.getRuntime().availableProcessors()
        ), 3, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>(), WorkerThreadFactory(1)
    )
    val exceptionHandler: ExceptionLogger = ExceptionLogger(CoroutineExceptionHandler)

    init {
        ioScope = CoroutineScope(
            Executors.newFixedThreadPool(
                Math.max(
                    16, Runtime.getRuntime().availableProcessors() * 4
                )
            ).asCoroutineDispatcher().plus(SupervisorJob()).plus(exceptionHandler)
        )
        singleThreadScope =
            CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher().plus(SupervisorJob())
                .plus(exceptionHandler))
        CoroutineScope(
            Dispatchers.Main.plus(SupervisorJob()).plus(exceptionHandler)
        )
    }

    /**
     * Unlike runInBackground, this keeps the Deferred of the job in pendingJobs.
     */
    fun launchJob(runnable: Runnable?) {
        pendingJobs.add(
            ioScope.async(block = RunOnceCoroutine(runnable, null) as suspend CoroutineScope.() -> Any?)
        )
    }

    fun runInBackground(runnable: Runnable?) {
        // The returned Job is not kept, so callers cannot await or cancel this work.
        ioScope.launch(block = RunnableCoroutine(runnable, null) as suspend CoroutineScope.() -> Unit)
    }
}
