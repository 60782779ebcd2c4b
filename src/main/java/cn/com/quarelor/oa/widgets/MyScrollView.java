/*
 * A ScrollView that watches vertical drags and asks a listener about scrolling up or down, then
 * passes each event on to normal scrolling. Each down touch resets the reference y. During a move,
 * travel of more than 10px calls scroll(boolean), and the reference moves only when the listener
 * returns true.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

    private int minTop = Integer.MAX_VALUE;
    private boolean flag = true;
    private float lastY;

    public OnScrollListener getScrollListener() {
        return scrollListener;
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    private OnScrollListener scrollListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Padding is added to both the stored and the current y, so it cancels out of the
        // differences.
        float y = ev.getY() + getPaddingTop();
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // The listener must be set before the first drag, because it is called without a null
            // check. An upward move of more than 10px, for example from lastY 300 to y 285,
            // reports true.
            if (lastY - y > 10 && flag) {
                if (scrollListener.scroll(true)) {
                    lastY = getPaddingTop() + ev.getY();
                }
            } else if (y - lastY > 10 && flag && getScrollY() == 0) {
                if (scrollListener.scroll(false)) {
                    lastY = getPaddingTop() + ev.getY();
                }
            } else if (y - lastY > 10 && getScrollY() != 0 && flag) {
                if (scrollListener.scroll(true)) {
                    lastY = getPaddingTop() + ev.getY();
                }
            }

        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = getPaddingTop() + ev.getY();
            flag = true;
        }

        return super.dispatchTouchEvent(ev);
    }

    public interface OnScrollListener {
        void scroll(int y);

        boolean scroll(boolean up);
    }
}
