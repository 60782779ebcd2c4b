/*
 * A RecyclerView that forwards every touch event to its first two child views and reports it as
 * handled, instead of processing it as a list.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyRecyclerView extends RecyclerView {
    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // At least two children must be attached, because getChildAt returns null for a missing
        // index.
        getChildAt(0).dispatchTouchEvent(ev);
        getChildAt(1).dispatchTouchEvent(ev);
        return true;
    }
}
