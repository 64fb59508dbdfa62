/*
 * Tests the singleton ParallelSpaceManager, which reports each migration outcome as a handler
 * message that carries a string resource id. setUp initialises it with the Robolectric
 * application. It then swaps in a main-looper handler that records each message's "id", so every
 * test asserts on the ordered list of ids posted. migrate runs migrateFile on a worker thread
 * while draining the main looper, because the manager's posts land on that looper. tearDown
 * switches saving off again, since the singleton's state outlives each test.
 */
package com.hihonor.fensabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import com.hihonor.parallelspace.filemanager.dragtrans.MigrateFileService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ParallelSpaceManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ParallelSpaceManager manager = ParallelSpaceManager.getInstance();
    private final List<Integer> shown = new ArrayList<>();

    @Before
    public void setUp() {
        manager.init(app);
        manager.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Bundle.getInt gives 0 when "id" is missing, so a message without an id would
                // still add an entry.
                shown.add(message.getData().getInt("id"));
            }
        });
    }

    @After
    public void tearDown() {
        // JUnit fixes no test order, so saving is reset here; disabledMigratesNothing relies on it
        // being off.
        manager.setSaveEnabled(false);
    }

    private void migrate(Uri uri) throws Exception {
        Thread thread = new Thread(() -> manager.migrateFile(uri));
        thread.start();
        // While the worker runs, idle the main looper so that work it posts there actually runs;
        // the 10 ms sleep keeps this loop from spinning.
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final pass catches messages posted just before the worker ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resultCodesMapToTheirMessages() {
        // Codes 0 to 4 give only four messages, in the order below, so not every code posts one.
        for (int code = 0; code < 5; code++) {
            manager.sendResultMessage(code);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(R.string.parallelspace_error_by_destory, R.string.parallelspace_error_by_close,
                R.string.parallelspace_save_success, R.string.parallelspace_error_by_notready), shown);
    }

    @Test
    public void disabledMigratesNothing() throws Exception {
        // Saving is off here, so migrateFile posts no message at all.
        migrate(Uri.parse("content://media/external/images/media/1"));
        assertEquals(List.of(), shown);
    }

    @Test
    public void noServiceRetriesFourTimesAndIsNotReady() throws Exception {
        manager.setSaveEnabled(true);
        migrate(Uri.parse("content://media/external/images/media/1"));
        // distinct collapses repeated lines, so the assertion shows that the only bind failure
        // text logged names four attempts.
        List<String> failures = ShadowLog.getLogsForTag("ParallelSpaceManager").stream().map(log -> log.msg)
                .filter(msg -> msg.startsWith("Bind service error")).distinct().collect(Collectors.toList());
        assertEquals(List.of("Bind service error, bind times is 4"), failures);
        assertEquals(List.of(R.string.parallelspace_error_by_notready), shown);
    }

    @Test
    public void aFailedCopyIsNotReady() throws Exception {
        // Gives the manager a parallel-space user id to bind as.
        Settings.Secure.putInt(app.getContentResolver(), "parallel_space_userid", 10);
        // Registers the migrate service stub for this component, so the bind succeeds and the copy
        // is actually attempted.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.hihonor.parallelspace",
                CropHost.PS_SERVICE), new MigrateFileService(app, CropHost.PS_FOLDER));
        manager.setSaveEnabled(true);
        // Media id 404 was never inserted, so the service cannot open it and answers with a
        // non-zero error code, which is shown as not ready.
        migrate(Uri.parse("content://media/external/images/media/404"));
        assertEquals(List.of(R.string.parallelspace_error_by_notready), shown);
    }
}
