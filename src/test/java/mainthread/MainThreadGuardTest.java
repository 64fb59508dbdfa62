/*
 * Tests that MainThreadGuard reports true on the Robolectric main thread and false on a worker
 * thread.
 */
package mainthread;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainThreadGuardTest {
    @Test
    public void tellsTheMainThreadFromAnother() throws Exception {
        assertTrue(MainThreadGuard.getInstance().isOnMainThread());
        // The flag starts true, so the check fails unless the worker really stores false; join
        // makes its write visible before the read.
        AtomicBoolean other = new AtomicBoolean(true);
        Thread thread = new Thread(() -> other.set(MainThreadGuard.getInstance().isOnMainThread()));
        thread.start();
        thread.join();
        assertFalse(other.get());
    }
}
