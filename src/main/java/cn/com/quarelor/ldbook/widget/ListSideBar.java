/*
 * Draws a column of index letters spread evenly over the view's height and turns touches on it
 * into letter picks. The touch handler and onDraw share letters and choose: a touch maps the
 * finger's y to a row, stores that row in choose and invalidates, and the next onDraw paints that
 * row blue and the rest dark grey. setGroup swaps the letter set and redraws.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index beside a contact list. Touching or dragging over it reports the letter under
 * the finger (once per change); lifting the finger reports onTouchOver. Group 1 heads the letters
 * with "↑", group 2 (the default) is A to Z and "#".
 */
public class ListSideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);

        void onTouchOver();
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /**
     * Starts as the shared LETTERS array; group 1 gets a fresh copy one longer, so LETTERS itself
     * is never written.
     */
    private String[] letters = LETTERS;
    private OnTouchingLetterChangedListener listener;
    /**
     * Row under the finger, or -1 while nothing is touched, which leaves every letter dark grey.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ListSideBar(Context context) {
        super(context);
    }

    public ListSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGroup(int group) {
        if (group == 1) {
            letters = new String[LETTERS.length + 1];
            letters[0] = "↑";
            System.arraycopy(LETTERS, 0, letters, 1, LETTERS.length);
        } else {
            letters = LETTERS;
        }
        invalidate();
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        if (height == 0 || letters.length == 0) {
            return;
        }
        // Each letter gets an equal band of the height, e.g. 540 px over 27 letters gives 20 px
        // per row.
        float single = height / (float) letters.length;
        // Text is 80% of the smaller of row height and view width, so letters fit a narrow bar as
        // well as a short one.
        paint.setTextSize(Math.min(single * 0.8f, width * 0.8f));
        for (int i = 0; i < letters.length; i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
            float x = width / 2f - paint.measureText(letters[i]) / 2f;
            // The y is the text baseline, so row i is drawn at the bottom of its band.
            float y = single * i + single;
            canvas.drawText(letters[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Same banding as onDraw: with height 540 and 27 letters, a touch at y 100 gives (int)(100
        // / 540 * 27) = 5, the sixth letter.
        int index = (int) (event.getY() / getHeight() * letters.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                invalidate();
                if (listener != null) {
                    listener.onTouchOver();
                }
                return true;
            default:
                // Moves inside one band, and moves above or below the bar, report nothing.
                if (index != choose && index >= 0 && index < letters.length) {
                    choose = index;
                    invalidate();
                    if (listener != null) {
                        listener.onTouchingLetterChanged(letters[index]);
                    }
                }
                return true;
        }
    }
}
