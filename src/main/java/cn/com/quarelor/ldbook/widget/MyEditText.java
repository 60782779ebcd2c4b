/*
 * An EditText whose input connection reports committed text to a listener. The listener is handed
 * to each new InputView when an input method connects, and touching the view makes it focusable in
 * touch mode.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class MyEditText extends EditText{
	private TextCommitListener listener;
	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		return super.onKeyPreIme(keyCode, event);
	}

	public void setTextCommitListener(TextCommitListener listener){
		this.listener = listener;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// The listener is passed in at creation, so a listener set later only reaches connections
		// created after that.
		InputView inputView = new InputView(this, false);
		inputView.setTextCommitListener(listener);
		return inputView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    setFocusableInTouchMode(true);
		return super.onTouchEvent(event);
	}
}
