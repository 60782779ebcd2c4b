package cn.com.quarelor.ldbook.widget;

/**
 * Told of each text the input method commits into an editor.
 */
public interface TextCommitListener {
    void onCommit(CharSequence text);
}
