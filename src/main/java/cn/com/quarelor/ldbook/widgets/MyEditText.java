package cn.com.quarelor.ldbook.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The comment input of the work circle. The listener hears when the user closes the soft keyboard
 * with back, so the screen can put its input bar away.
 */
public class MyEditText extends EditText {

    public interface OnFinishComposingListener {
        void finishComposing();
    }

    private OnFinishComposingListener listener;

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishComposingListener(OnFinishComposingListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && listener != null) {
            listener.finishComposing();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
