/*
 * A horizontal scroller that turns a finished swipe into a two-way signal. The finger's x is
 * recorded at touch-down during interception, and on release or cancel the sign of the horizontal
 * travel picks the index sent to the listener and the direction of the smooth scroll. Only the
 * two-argument constructor installs this touch handling.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    /**
     * This overload takes a dialog click listener and is separate from View's setOnClickListener;
     * the dialog argument it later receives is always null.
     */
    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private DialogInterface.OnClickListener onClickListener;

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // With no listener set, the gesture falls through to normal scrolling.
                if ((event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) && onClickListener != null) {
                    // A rightward swipe, for example down at 200 and up at 260, sends index 0 and
                    // scrolls toward the start; a leftward one sends 1 and scrolls toward the end.
                    // Zero travel returns false, so the release is handled normally.
                    if ((event.getX() - x) > 0) {
                        onClickListener.onClick(null, 0);
                        smoothScrollTo(-MyHorizontalScrollView.this.getWidth(), 0);
                        return true;
                    } else if ((event.getX() - x) < 0) {
                        onClickListener.onClick(null, 1);
                        smoothScrollTo(MyHorizontalScrollView.this.getWidth(), 0);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private float x;
    private int left;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the down position is kept, as the reference for the release check in the touch
            // listener.
            x = ev.getX();
        }
        return super.onInterceptTouchEvent(ev);
    }
}
