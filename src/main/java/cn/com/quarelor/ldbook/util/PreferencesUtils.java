/*
 * Reads and writes strings and booleans in one private preferences file, which prefs looks up
 * again on each call.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's own preferences file.
 */
public class PreferencesUtils {
    private static final String NAME = "ldbook_preferences";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key gives null.
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        // commit writes to storage before returning, and its boolean result is not passed on.
        prefs(context).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }
}
