package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A side menu under the screen: the first child is the menu, the second the main content. open()
 * slides the content right to show the menu, close() slides it back; a fling to the right or
 * left does the same, except on the view given to setView (which keeps its own horizontal
 * gestures). The listener hears open, close and the slide's progress.
 */
public class DragLayout extends FrameLayout {

    public enum Status {
        Drag, Open, Close
    }

    public interface DragListener {
        void onOpen();

        void onClose();

        void onDrag(float percent);
    }

    private static final float RANGE = 0.6f;
    private static final long DURATION = 250;

    private DragListener dragListener;
    private Status status = Status.Close;
    private View exemptView;
    private final GestureDetector detector;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || Math.abs(velocityX) < Math.abs(velocityY) || inExemptView(e1)) {
                    return false;
                }
                if (velocityX > 0 && status == Status.Close) {
                    open();
                    return true;
                } else if (velocityX < 0 && status == Status.Open) {
                    close();
                    return true;
                }
                return false;
            }
        });
    }

    public void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    /**
     * A view inside the content whose touches never move the menu.
     */
    public void setView(View view) {
        this.exemptView = view;
    }

    public Status getStatus() {
        return status;
    }

    private View content() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private boolean inExemptView(MotionEvent e) {
        if (exemptView == null || !exemptView.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        exemptView.getGlobalVisibleRect(rect);
        return rect.contains((int) e.getRawX(), (int) e.getRawY());
    }

    public void open() {
        View content = content();
        if (content == null || status == Status.Open) {
            return;
        }
        status = Status.Open;
        float range = getWidth() * RANGE;
        content.animate().translationX(range).setDuration(DURATION).start();
        if (dragListener != null) {
            dragListener.onDrag(1f);
            dragListener.onOpen();
        }
    }

    public void close() {
        View content = content();
        if (content == null || status == Status.Close) {
            return;
        }
        status = Status.Close;
        content.animate().translationX(0).setDuration(DURATION).start();
        if (dragListener != null) {
            dragListener.onDrag(0f);
            dragListener.onClose();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Status before = status;
        detector.onTouchEvent(ev);
        if (before == Status.Open && status == Status.Open && ev.getAction() == MotionEvent.ACTION_UP) {
            View content = content();
            if (content != null && ev.getX() > content.getTranslationX()) {
                close();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
