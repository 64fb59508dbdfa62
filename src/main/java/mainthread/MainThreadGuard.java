package mainthread;

/**
 * Process-wide singleton, created lazily.
 */
public final class MainThreadGuard {
   private static volatile MainThreadGuard checkIfOnMainThread;

   private ThreadChecker checker;

   private MainThreadGuard() {
      this.checker = new ThreadChecker();
   }

   /**
    * Double-checked locking; the field is volatile so other threads never see a half-built
    * instance.
    */
   public static MainThreadGuard getInstance() {
      if (checkIfOnMainThread != null) {
         return checkIfOnMainThread;
      } else {
         synchronized(MainThreadGuard.class) {
            if (checkIfOnMainThread == null) {
               checkIfOnMainThread = new MainThreadGuard();
            }

            return checkIfOnMainThread;
         }
      }
   }

   /**
    * May be called from any thread.
    */
   public boolean isOnMainThread() {
      return this.checker.isMainThread();
   }
}
