/*
 * ServiceConnection handed to bindServiceAsUser by ParallelSpaceManager. When a non-null binder
 * arrives, it registers a death recipient, wraps the binder as migrateService and counts down
 * bindLatch, so bindMigrateService stops waiting. A disconnection clears migrateService, as the
 * death recipient does on binder death.
 */
package com.hihonor.fensabex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import util.Logger;
import migrate.ipc.MigrateFileManagerStub;

/**
 * Connection to the parallel space migrate service.
 *
 */
final class ParallelSpaceServiceConnection implements ServiceConnection {
    final ParallelSpaceManager manager;

    /**
     * construct.
     *
     * @param manager parallel space manager
     */
    ParallelSpaceServiceConnection(ParallelSpaceManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
        Logger.info("ParallelSpaceManager", "service connected!");
        // A null binder returns without counting down bindLatch, so the binding thread waits out
        // its full timeout.
        if (binder == null) {
            return;
        }

        // add death listener
        try {
            binder.linkToDeath(new ParallelSpaceDeathRecipient(this), 0);
        } catch (RemoteException e) {
            Logger.error("ParallelSpaceManager", "linkToDeath bind fail!");
        }

        // migrateService is assigned before the countdown, so the woken binding thread sees the
        // service.
        manager.migrateService = MigrateFileManagerStub.asInterface(binder);
        manager.bindLatch.countDown();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Logger.info("ParallelSpaceManager", "service disconnected!");
        manager.migrateService = null;
    }
}
