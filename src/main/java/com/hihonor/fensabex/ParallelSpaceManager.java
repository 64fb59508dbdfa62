/*
 * Lazily created singleton that copies saved screenshots into the parallel-space user through a
 * bound migrate service. init stores the application context, and setSaveEnabled(true) starts a
 * thread running DelayedRunnable. migrateFile connects on demand through connectWithRetry and
 * bindMigrateService, which block on bindLatch until ParallelSpaceServiceConnection sets
 * migrateService. It then calls migrate and waits on migrateLatch for ParallelSpaceResultCallback
 * before unbinding. Results reach the handler as message what 1 carrying a string resource id, and
 * the package-visible fields are written by the helper connection, callback and death recipient
 * objects.
 */
package com.hihonor.fensabex;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.UserHandle;

import com.hihonor.android.content.ContextEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.provider.SettingsEx;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import util.Logger;
import migrate.ipc.MigrateFileCallback;
import migrate.ipc.MigrateFileManager;

/**
 * Parallel space manager.
 *
 */
public final class ParallelSpaceManager {
    static final String TAG = "ParallelSpaceManager";
    private static volatile ParallelSpaceManager instance;

    private static final String PC_SERVICE_NAME = "com.hihonor.parallelspace.filemanager." +
            "dragtrans.MigrateFileService";
    private static final String CALLED_PACKAGE = "com.hihonor.parallelspace";
    /**
     * Replaced for each bind attempt and counted down by the service connection when the binder
     * arrives.
     */
    CountDownLatch bindLatch;
    /**
     * Replaced for each migrate call and counted down by the result callback.
     */
    CountDownLatch migrateLatch;
    /**
     * Set on connect; cleared by disconnect, by binder death and by service disconnection.
     */
    MigrateFileManager migrateService;
    private int bindAttempts = 0;
    /**
     * Becomes true once any bind call succeeds, so disconnect knows to unbind.
     */
    private boolean bound;
    private Context context;
    private boolean saveEnabled;
    private Handler handler;
    private final ServiceConnection serviceConnection = new ParallelSpaceServiceConnection(this);
    private MigrateFileCallback resultCallback = new ParallelSpaceResultCallback(this);

    /**
     * get instance.
     *
     * @return instance
     */
    public static ParallelSpaceManager getInstance() {
        // Double-checked locking on a volatile field builds exactly one instance even under
        // concurrent first calls.
        if (instance == null) {
            synchronized (ParallelSpaceManager.class) {
                if (instance == null) {
                    instance = new ParallelSpaceManager();
                }
            }
        }

        return instance;
    }

    /**
     * Reuses a live service. Otherwise it reads the parallel-space user id (-10000 when unset,
     * which returns false without binding) and binds as that user. It then waits 3 s if the bind
     * was accepted, else 1 s. The return value reflects the bind call, not whether the connection
     * arrived, so callers must still check migrateService.
     */
    private boolean bindMigrateService() {
        Logger.info(TAG, "Start to bind service.");
        if (migrateService != null && migrateService.asBinder() != null) {
            Logger.info(TAG, "The service has been connected.");
            return true;
        }
        migrateService = null;
        bindLatch = new CountDownLatch(1);
        Intent intent = new Intent();
        intent.setPackage(CALLED_PACKAGE);

        intent.setClassName(CALLED_PACKAGE, PC_SERVICE_NAME);
        ContentResolver resolver = context.getContentResolver();
        int userId = SettingsEx.Secure.getIntForUser(resolver, 
		"parallel_space_userid",-10000, 0);
        UserHandle userHandle = null;
        if (userId != -10000) {
            userHandle = UserHandleEx.getUserHandle(userId);
        }
        if (userHandle == null) {
            Logger.error(TAG, "userHandle is null.");
            return false;
        }

        boolean bindServiceResult = false;
        try {
            bindServiceResult = ContextEx.bindServiceAsUser(context, 
		intent, serviceConnection, Context.BIND_AUTO_CREATE, userHandle);
        } catch (SecurityException e) {
            Logger.error(TAG, "Failed to connect to the service.");
        }
        // OR keeps the flag true once any earlier bind succeeded.
        bound |= bindServiceResult;

        try {
            boolean awaitResult = bindLatch.await(bindServiceResult 
			? 3000L
                    : 1000L, TimeUnit.MILLISECONDS);
            Logger.info(TAG, "latch own result is " + awaitResult);
        } catch (InterruptedException e) {
            Logger.error(TAG, "CountDownLatch InterruptedException.");
        }
        return bindServiceResult;
    }

    /**
     * Maps codes 0, 1, 3 and 2 to string resources; any other code is logged and no message is
     * sent.
     */
    void sendResultMessage(int errCode) {
        if (handler == null) {
            Logger.error(TAG, "mHandler is null");
            return;
        }

        Bundle dataBundle = new Bundle();
        int resNum;
        switch (errCode) {
        case 0:
            resNum = R.string.parallelspace_error_by_destory;
            break;
        case 1:
            resNum = R.string.parallelspace_error_by_close;
            break;
        case 3:
            resNum = R.string.parallelspace_error_by_notready;
            break;
        case 2:
            resNum = R.string.parallelspace_save_success;
            break;
        default:
            Logger.error(TAG, "resNum error");
            return;
        }

        dataBundle.putInt("id", resNum);
        Message msg = new Message();
        msg.setData(dataBundle);
        msg.what = 1;
        handler.sendMessage(msg);
    }

    /**
     * disconnect.
     */
    public synchronized void disconnect() {
        if (context == null) {
            Logger.error(TAG, "mContext null");
            return;
        }

        Logger.info(TAG, "disconnect");
        if (bound) {
            context.unbindService(serviceConnection);
            bound = false;
            migrateService = null;
            bindAttempts = 0;
        }
    }

    /**
     * Migrate file.
     *
     * @param imageUri file uri
     */
    public void migrateFile(Uri imageUri) {
        // Blocks the calling thread for binding and migration, and does nothing while saving is
        // disabled or before init.
        if (!saveEnabled) {
            return;
        }

        if (context == null) {
            Logger.error(TAG, "mContext or fileUri is null.");
            return;
        }

        Logger.info(TAG, "doMigrateFile start");
        MigrateFileManager service = migrateService;
        if (service == null) {
            connectWithRetry();
            service = migrateService;
	    if (service == null) {
                sendResultMessage(3);
                return;
	    }
        }
        ArrayList<Uri> fileUris = new ArrayList<>();
        fileUris.add(imageUri);

        // The latch is created before migrate so the callback counts down this call's latch. The
        // wait is capped at 1 s, and the finally block unbinds after every attempt, so the next
        // call binds again.
        migrateLatch = new CountDownLatch(1);
        try {
            service.migrate(fileUris, resultCallback);
            migrateLatch.await(1000L, TimeUnit.MILLISECONDS);
        } catch (RemoteException | InterruptedException e) {
            Logger.error(TAG, "inner callAsync: remote error");
            sendResultMessage(3);
            return;
        } finally {
            disconnect();
        }

        Logger.info(TAG, "doMigrateFile finish");
    }

    /**
     * get save flag.
     *
     * @return true is can save to PS
     */
     public boolean isSaveEnabled() {
        return saveEnabled;
    }

    /**
     * Init parallel space manager.
     *
     * @param context application context
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setHandler(Handler h) {
        handler = h;
    }

    /**
     * The flag is stored even without a context, but the connect task only starts after init has set
     * one.
     */
    public void setSaveEnabled(boolean enable) {
        Logger.info(TAG, "set save flag:" + enable);
        saveEnabled = enable;
	if (enable) {
	    if (context == null) {
                Logger.error(TAG, "mContext is null.");
                return;
            } 

            new Thread(new DelayedRunnable(1, this)).start();
	}
    }

    /**
     * Runs at most 4 attempts (bindAttempts 0 to 3), each waiting up to 3 s or 1 s. The counter is
     * reset to 0 on both success and failure.
     */
    synchronized void connectWithRetry() {
        Logger.info(TAG, "connect start");
	boolean success = false;
        while (!success && bindAttempts <= 3) {
            success = bindMigrateService();
            bindAttempts += 1;
        }

        if (success && migrateService != null) {
            bindAttempts = 0;
        } else {
            Logger.error(TAG, "Bind service error, bind times is " + bindAttempts);
            bindAttempts = 0;
        }
    }
}
