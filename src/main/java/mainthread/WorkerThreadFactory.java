/*
 * Names each new thread worker-1, worker-2 and so on; the atomic counter keeps the numbers
 * distinct when threads are created concurrently.
 */
package mainthread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Named worker threads.
 */
final class WorkerThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "worker-" + count.incrementAndGet());
    }
}
