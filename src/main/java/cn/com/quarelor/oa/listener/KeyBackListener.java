package cn.com.quarelor.oa.listener;

import android.view.KeyEvent;

/**
 * Told when the back key is released in a MyEditText, before the input method takes it.
 */
public interface KeyBackListener {

    void onKey(int keyCode, KeyEvent event);
}
