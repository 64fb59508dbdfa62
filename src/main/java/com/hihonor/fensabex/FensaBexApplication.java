/*
 * Application class that only logs onCreate, before the platform's default onCreate runs.
 */
package com.hihonor.fensabex;

import android.app.Application;

import util.Logger;

public class FensaBexApplication extends Application {
    
    @Override
    public final void onCreate() {
        Logger.info("FensaBexApplication", "onCreate");
        super.onCreate();
    }
}
