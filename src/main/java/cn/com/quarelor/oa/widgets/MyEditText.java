/*
 * An EditText that reports the Back key to a registered listener before the input method handles
 * it, so a screen can react to Back while the soft keyboard is open.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import cn.com.quarelor.oa.listener.KeyBackListener;

public class MyEditText extends EditText {

    private KeyBackListener listener;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyBackListener(KeyBackListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The listener fires only on key release, so one press notifies it once; the super result
        // is returned, so default Back handling still runs.
        if (listener != null
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            listener.onKey(keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
