package cn.com.quarelor.ldbook.util;

import android.app.Activity;
import android.text.TextUtils;

/**
 * Small helpers of the picture screens and the login screen.
 */
public class CommonUtils {

    /** The width of the screen in pixels. */
    public static int getWidthPixels(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /** True for null, "" or the text "null". */
    public static boolean isNull(String text) {
        return TextUtils.isEmpty(text) || "null".equals(text);
    }
}
