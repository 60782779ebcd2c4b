package cn.com.quarelor.ldbook.gesturelogin.utils;

import android.util.Log;

/**
 * Debug log of the gesture lock.
 */
public class L {
    private static final String TAG = "gesturelogin";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }
}
