package com.hihonor.fensabex;

import android.os.IBinder;

import util.Logger;

/**
 * Clears the migrate service when its binder dies.
 *
 */
final class ParallelSpaceDeathRecipient implements IBinder.DeathRecipient {
    private final ParallelSpaceServiceConnection owner;

    /**
     * constructor.
     *
     * @param owner service connection
     */
    ParallelSpaceDeathRecipient(ParallelSpaceServiceConnection owner) {
        this.owner = owner;
    }

    /**
     * Clearing migrateService makes the next migrateFile bind again instead of using the dead
     * binder.
     */
    @Override
    public void binderDied() {
        Logger.info("ParallelSpaceManager", "binder died!");
        owner.manager.migrateService = null;
    }
}
