package com.hihonor.android.os;

import android.os.UserHandle;

/**
 * Stand-in for the device SDK's user handles.
 */
public final class UserHandleEx {
    public static UserHandle getUserHandle(int userId) {
        return UserHandle.of(userId);
    }
}
