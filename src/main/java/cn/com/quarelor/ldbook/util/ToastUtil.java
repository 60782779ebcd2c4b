/*
 * Shows a short toast from a text or a string resource id.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, from a text or a string resource.
 */
public class ToastUtil {

    public static void showMessage(Context context, String msg) {
        // Nothing shows when the context is null, or, for the text form, when the text is null, so
        // callers need not check either.
        if (context == null || msg == null) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
