package com.hihonor.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Stand-in for the device SDK's per-user settings, read from Settings.Secure (one user here).
 */
public final class SettingsEx {
    public static final class Secure {
        public static int getIntForUser(ContentResolver resolver, String name, int def, int userId) {
            return Settings.Secure.getInt(resolver, name, def);
        }
    }
}
