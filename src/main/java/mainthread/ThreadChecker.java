/*
 * Detects the main thread by comparing the main Looper's thread with the current thread.
 */
package mainthread;

import android.os.Looper;

import java.util.concurrent.Executors;

public final class ThreadChecker {
   private final Object lock = new Object();

   public ThreadChecker() {
      Executors.newFixedThreadPool(2, new WorkerThreadFactory());
   }

   public boolean isMainThread() {
      return Looper.getMainLooper().getThread() == Thread.currentThread();
   }
}
