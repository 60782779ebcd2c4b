/*
 * Passes each piece of committed input text to an optional listener, then lets the base connection
 * apply it as usual.
 */
package cn.com.quarelor.ldbook.widget;

import android.view.View;
import android.view.inputmethod.BaseInputConnection;

public class InputView extends BaseInputConnection{

	private TextCommitListener listener;

	public InputView(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		// The listener may be unset, and the commit still goes through either way.
		if(listener != null)
		listener.onCommit(text);
		return super.commitText(text, newCursorPosition);
	}

	public void setTextCommitListener(TextCommitListener listener){
		this.listener = listener;
	}
}
