package cn.com.quarelor.ldbook.gesturelogin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of the gesture lock (and a few other switches) kept in their own preferences file.
 */
public class CacheUtils {
    private static final String NAME = "gesture_cache";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }

    public static void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).commit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    /** Forgets the value under key. */
    public static void claerEditorByKey(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
