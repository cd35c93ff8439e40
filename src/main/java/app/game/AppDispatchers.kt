package app.game

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Shared coroutine scopes and a thread pool, created once when the object is first used.
 */
object AppDispatchers {
    val ioScope: CoroutineScope
    val singleThreadScope: CoroutineScope
    val pendingJobs = ConcurrentLinkedQueue<t2.D_2>()

    /**
     * Four core threads, with a maximum of at least 4 or the CPU count. Idle threads above the
     * core size exit after 3 seconds.
     */
    val threadPool: ThreadPoolExecutor = ThreadPoolExecutor(
        4, Math.max(
            4, Runtime.getRuntime().availableProcessors()
        ), 3, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>(), WorkerThreadFactory(1)
    )
    val exceptionHandler: ExceptionLogger = ExceptionLogger(t2.v_2.a)

    init {
        // The pool has at least 16 threads, or four per CPU: 8 cores give 32.
        ioScope = CoroutineScope(
            Executors.newFixedThreadPool(
                Math.max(
                    16, Runtime.getRuntime().availableProcessors() * 4
                )
            ).asCoroutineDispatcher().plus(t2.q0_2()).plus(exceptionHandler)
        )
        singleThreadScope =
            CoroutineScope(Executors.newSingleThreadExecutor().asCoroutineDispatcher().plus(t2.q0_2())
                .plus(exceptionHandler))
        CoroutineScope(
            Dispatchers.Main.plus(t2.q0_2()).plus(exceptionHandler)
        )
    }

    /**
     * Unlike runInBackground, this keeps the value returned by t2.z_2.c in pendingJobs.
     */
    fun launchJob(runnable: Runnable?) {
        pendingJobs.add(
            t2.z_2.c(
                ioScope, null,
                RunOnceCoroutine(runnable, null),
                3
            )
        )
    }

    fun runInBackground(runnable: Runnable?) {
        t2.z_2.o(
            ioScope, null,
            RunnableCoroutine(runnable, null),
            3
        )
    }
}
