/*
 * Lazily created process-wide singleton that reports whether the caller is on the main thread by
 * delegating to a ThreadChecker.
 */
package mainthread;

public final class MainThreadGuard {
   /**
    * Volatile so that the double-checked read outside the lock sees a fully constructed instance.
    */
   private static volatile MainThreadGuard instance;

   private ThreadChecker checker;

   private MainThreadGuard() {
      this.checker = new ThreadChecker();
   }

   public static MainThreadGuard getInstance() {
      if (instance != null) {
         return instance;
      } else {
         synchronized(MainThreadGuard.class) {
            if (instance == null) {
               instance = new MainThreadGuard();
            }

            return instance;
         }
      }
   }

   public boolean isOnMainThread() {
      return this.checker.isMainThread();
   }
}
