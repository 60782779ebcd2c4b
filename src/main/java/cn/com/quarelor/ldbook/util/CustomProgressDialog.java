/*
 * Builds a ProgressDialog with an indeterminate spinner that the user cannot cancel; it is made
 * only through createDialog, since the constructor is private.
 */
package cn.com.quarelor.ldbook.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog that the back key does not close.
 */
public class CustomProgressDialog extends ProgressDialog {

    private CustomProgressDialog(Context context) {
        super(context);
    }

    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog dialog = new CustomProgressDialog(context);
        dialog.setIndeterminate(true);
        // Because it is not cancelable, the back key does not dismiss it and the caller must call
        // dismiss.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * A String overload that passes the text on to ProgressDialog's setMessage.
     */
    public void setMessage(String message) {
        super.setMessage(message);
    }
}
