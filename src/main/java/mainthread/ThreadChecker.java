package mainthread;

import android.os.Looper;

import androidx.fragment.app.i_2;

import java.util.concurrent.Executors;

public final class ThreadChecker extends i_2 {
   private final Object lock = new Object();

   public ThreadChecker() {
      Executors.newFixedThreadPool(2, new WorkerThreadFactory());
   }

   public boolean isMainThread() {
      // Compares thread identity, so it gives the same answer from any caller.
      return Looper.getMainLooper().getThread() == Thread.currentThread();
   }
}
