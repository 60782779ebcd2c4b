package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The message list of a chat. When the list gets shorter (the soft keyboard or the tool panel
 * opens under it) while its last row was in sight, it stays at the last row.
 */
public class ChatListView extends ListView {

    public ChatListView(Context context) {
        super(context);
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        boolean atEnd = getCount() > 0 && getLastVisiblePosition() >= getCount() - 1;
        super.onSizeChanged(w, h, oldw, oldh);
        if (atEnd && h < oldh) {
            setSelection(getCount() - 1);
        }
    }
}
