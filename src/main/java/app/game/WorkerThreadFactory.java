/*
 * Creates named threads in one of three modes. Kind 0 gives daemon threads at normal priority
 * named "singleThreadPoolTouchControlAbstract-N". Kind 1 gives non-daemon threads at minimum
 * priority named "multyThreadTextureLoader-N". Both count N from 0 with an AtomicLong. The prefix
 * constructor sets kind 2, which names threads "AdWorker(prefix) #N" with N counted from 1 by an
 * AtomicInteger.
 */
package app.game;

import java.text.MessageFormat;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class WorkerThreadFactory implements ThreadFactory {
    public final int kind;
    public final Number counter;
    public final String prefix;

    public WorkerThreadFactory(String prefix) {
        this.kind = 2;
        this.prefix = prefix;
        this.counter = new AtomicInteger(1);
    }

    public WorkerThreadFactory(int kind) {
        this.kind = kind;
        // Any kind other than 1 gets the touch-control prefix.
        if (kind != 1) {
            this.prefix = "singleThreadPoolTouchControlAbstract";
            this.counter = new AtomicLong(0L);
        } else {
            this.prefix = "multyThreadTextureLoader";
            this.counter = new AtomicLong(0L);
        }
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        int kind = this.kind;
        String prefix = this.prefix;
        Number counter = this.counter;
        switch (kind) {
            case 0:
                Thread thread = new Thread(runnable);
                thread.setDaemon(true);
                thread.setPriority(Thread.NORM_PRIORITY);
                // getAndIncrement is atomic, so threads created at the same time never share a
                // number.
                thread.setName(MessageFormat.format("{0}-{1}", prefix, Long.valueOf(((AtomicLong) counter).getAndIncrement())));
                return thread;
            case 1:
                Thread thread2 = new Thread(runnable);
                thread2.setDaemon(false);
                thread2.setPriority(Thread.MIN_PRIORITY);
                thread2.setName(MessageFormat.format("{0}-{1}", prefix, Long.valueOf(((AtomicLong) counter).getAndIncrement())));
                return thread2;
            default:
                // Threads made here keep the creating thread's daemon flag and priority. The first
                // name is "AdWorker(prefix) #1".
                return new Thread(runnable, "AdWorker(" + prefix + ") #" + ((AtomicInteger) counter).getAndIncrement());
        }
    }
}
