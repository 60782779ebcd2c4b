/*
 * Lays its children out in a row, one page wide each, and scrolls itself between them. A drag
 * moves the scroll position directly. On release, snapToPage picks a page and hands the motion to
 * the Scroller, which computeScroll plays out, with currentPage shared between these steps.
 */
package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, each as wide as the layout; a swipe moves to the next or previous page and
 * the PageListener hears which page shows.
 */
public class ScrollLayout extends ViewGroup {
    /**
     * Fling speed in pixels per second, since velocity is computed over 1000 ms, above which a
     * release turns the page.
     */
    private static final int SNAP_VELOCITY = 600;

    public interface PageListener {
        void page(int page);
    }

    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private int currentPage;
    private float lastX;
    private boolean dragging;
    private PageListener pageListener;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Every child gets exactly the layout's width, which is what lets one page equal getWidth
        // in the scroll arithmetic.
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidth, heightMeasureSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : maxHeight;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children take no room, and each visible one starts where the last one ended.
            if (child.getVisibility() != GONE) {
                int w = child.getMeasuredWidth();
                child.layout(left, 0, left + w, child.getMeasuredHeight());
                left += w;
            }
        }
    }

    /** Shows page page (kept within the pages there are). */
    public void snapToPage(int page) {
        // Clamped to 0..count-1; with no children the result is still 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        int dx = page * getWidth() - getScrollX();
        // The duration in milliseconds equals the distance in pixels, so moving 720 px takes 720
        // ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
        invalidate();
        // The listener hears a change of page, and also a return to the same page after a drag
        // left it off position.
        if (page != currentPage || dx != 0) {
            currentPage = page;
            if (pageListener != null) {
                pageListener.page(page);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = ev.getX();
                // A touch that lands mid-animation is taken at once, so the moving page can be
                // caught.
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX is not updated on move here, so the slop is measured from the down point;
                // past it the gesture is taken from the children.
                if (Math.abs(ev.getX() - lastX) > touchSlop) {
                    dragging = true;
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive dx and scrolls toward later pages; the
                // scroll stays between the first and the last page.
                int dx = (int) (lastX - x);
                lastX = x;
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                scrollTo(Math.max(0, Math.min(max, getScrollX() + dx)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                // A positive velocity means the finger moved right, so the previous page shows.
                if (velocity > SNAP_VELOCITY && currentPage > 0) {
                    snapToPage(currentPage - 1);
                } else if (velocity < -SNAP_VELOCITY && currentPage < getChildCount() - 1) {
                    snapToPage(currentPage + 1);
                } else if (getWidth() > 0) {
                    // Nearest page by rounding: width 720 and scrollX 400 give (400 + 360) / 720 =
                    // 1; a zero width skips the snap.
                    snapToPage((getScrollX() + getWidth() / 2) / getWidth());
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
            default:
                break;
        }
        return true;
    }
}
