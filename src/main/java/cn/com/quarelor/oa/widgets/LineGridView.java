/*
 * Sizes the grid to the full height of all its rows and, once the cells are drawn, strokes
 * light-gray one-pixel dividers over them. The dividers are drawn from each laid-out child's own
 * bounds.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A grid that draws thin lines between its cells (unless turned off with setShow_line(false)).
 * It is as tall as all its rows, so that it can sit inside a scrolling page.
 */
public class LineGridView extends GridView {

    private final Paint paint = new Paint();
    private boolean show_line = true;

    public LineGridView(Context context) {
        super(context);
        init();
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#E5E5E5"));
        paint.setStrokeWidth(1);
    }

    public void setShow_line(boolean show_line) {
        this.show_line = show_line;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The huge AT_MOST height lets GridView lay out every row instead of a scrolling window.
        // The shift by 2 keeps the size inside MeasureSpec's size bits, since the top two bits
        // hold the mode.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!show_line || getChildCount() == 0) {
            return;
        }
        // getNumColumns can report AUTO_FIT (-1) or 0. Clamping to 1 keeps the modulo below from
        // dividing by zero or by a negative number.
        int columns = Math.max(1, getNumColumns());
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View cell = getChildAt(i);
            // No right edge on the last cell of a row. With 3 columns, i = 2, 5 and 8 give (i + 1)
            // % 3 == 0 and are skipped.
            if ((i + 1) % columns != 0) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), paint);
            }
            // Every cell gets a bottom line, the last row included.
            canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), paint);
        }
    }
}
