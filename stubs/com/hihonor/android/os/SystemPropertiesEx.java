package com.hihonor.android.os;

/**
 * Stand-in for the device SDK's system properties, backed by Java system properties (-Dkey=value).
 */
public final class SystemPropertiesEx {
    public static String get(String key) {
        return get(key, "");
    }

    public static String get(String key, String def) {
        return System.getProperty(key, def);
    }

    public static int getInt(String key, int def) {
        try {
            return Integer.parseInt(get(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        String value = get(key, "");
        return value.isEmpty() ? def : Boolean.parseBoolean(value.trim());
    }
}
