/*
 * Receives the migrate result from the service. A null bundle or a nonzero "error_code" posts
 * message 3 through the manager, and zero posts 2. It then counts down migrateLatch so migrateFile
 * stops waiting; asBinder returns the stub itself.
 */
package com.hihonor.fensabex;

import android.os.Bundle;
import android.os.IBinder;

import util.Logger;
import migrate.ipc.MigrateFileCallbackStub;

/**
 * The class of service callback.
 *
 */
final class ParallelSpaceResultCallback extends MigrateFileCallbackStub {
    final ParallelSpaceManager manager;

    ParallelSpaceResultCallback(ParallelSpaceManager manager) {
        this.manager = manager;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public void onMigrateResult(Bundle result) {
        if (result == null) {
            Logger.error("ParallelSpaceManager", "result is null");
            manager.sendResultMessage(3);
        } else {
            int errCode = result.getInt("error_code");
            Logger.info("ParallelSpaceManager", "errCode:" + errCode);
            int resNum = 3;
            if (errCode == 0) {
                resNum = 2;
            }

            manager.sendResultMessage(resNum);
        }
        // Runs after either branch, so the waiting migrateFile is released even when the result is
        // missing.
        manager.migrateLatch.countDown();
    }
}
