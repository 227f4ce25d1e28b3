package com.evsavex.goodcomlib.utils;

/**
 * Reads a system property through android.os.SystemProperties; def when it cannot be read or is
 * empty.
 */
public class SystemPropertiesUtils {
    public static String get(String key, String def) {
        try {
            Object v = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class).invoke(null, key, def);
            if (v != null && ((String) v).length() > 0) {
                return (String) v;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }
}
