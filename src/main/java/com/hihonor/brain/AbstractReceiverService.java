/*
 * Base for a bound service: onBind hands out a new ReceiverBinder wrapping this service, and
 * remote calls reach onInit through it. The lifecycle overrides are final and only log or
 * delegate, so subclasses plug in only through onInit.
 */
package com.hihonor.brain;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import util.Logger;

public abstract class AbstractReceiverService extends Service {
    public abstract void onInit();

    @Override
    public final IBinder onBind(Intent intent) {
        Logger.info("BrainReceiverService", "onBind");
        return new ReceiverBinder(this);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.info("BrainReceiverService", "onCreate");
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Logger.info("BrainReceiverService", "onDestroy");
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
