package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Values kept in the "oa_sp" preferences: plain values by key, and whole objects as JSON under
 * their class name.
 */
public class SPUtils {

    private static final String FILE_NAME = "oa_sp";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The value under key, of the same type as the default (String, Integer, Boolean, Float or
     * Long); the default when absent.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    public static void putObject(Context context, Object object) {
        prefs(context).edit().putString(object.getClass().getName(), new Gson().toJson(object)).apply();
    }

    /**
     * The object last put for this class, or null.
     */
    public static <T> T getObject(Context context, Class<T> clazz) {
        String json = prefs(context).getString(clazz.getName(), null);
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
