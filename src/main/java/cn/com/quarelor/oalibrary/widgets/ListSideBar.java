package cn.com.quarelor.oalibrary.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The letter side bar of the OA contact list; the same view as the messaging client's one.
 */
public class ListSideBar extends cn.com.quarelor.ldbook.widget.ListSideBar {

    public ListSideBar(Context context) {
        super(context);
    }

    public ListSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
