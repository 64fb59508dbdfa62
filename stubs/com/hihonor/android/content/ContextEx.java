package com.hihonor.android.content;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.UserHandle;

/**
 * Stand-in for the device SDK's cross-user binding: binds through the Context (one user here).
 */
public final class ContextEx {
    public static boolean bindServiceAsUser(Context context, Intent intent, ServiceConnection connection,
            int flags, UserHandle user) {
        return context.bindService(intent, connection, flags);
    }
}
