package cn.com.quarelor.oalibrary.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One line of text that runs from the right edge to the left until it has left the view. Each time
 * a pass ends, the ChangeListener is told (it usually sets the next text) and the next pass starts.
 */
public class ScrollTextView extends TextView {
    private static final int STEP_PX = 2;
    private static final long FRAME_MS = 30;

    public interface ChangeListener {
        void change();
    }

    private ChangeListener changeListener;
    private boolean running;
    private int offset;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            offset += STEP_PX;
            float textWidth = getPaint().measureText(getText().toString());
            if (offset > textWidth) {
                // the pass is over: the next text starts again from the right edge
                if (changeListener != null) {
                    changeListener.change();
                }
                offset = -getWidth();
            }
            scrollTo(offset, 0);
            removeCallbacks(this);
            postDelayed(this, FRAME_MS);
        }
    };

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(null);
        setHorizontallyScrolling(true);
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /** Continues the running text (after stopMarqueen). */
    public void startMarqueen() {
        if (running || TextUtils.isEmpty(getText())) {
            return;
        }
        running = true;
        post(frame);
    }

    public void stopMarqueen() {
        running = false;
        removeCallbacks(frame);
    }

    /** Shows text and runs it from the right edge. */
    public void restartMarqueen(String text) {
        stopMarqueen();
        setText(text);
        offset = -getWidth();
        scrollTo(offset, 0);
        startMarqueen();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (running) {
            removeCallbacks(frame);
            post(frame);
        }
    }
}
