/*
 * Draws a dark gray dashed rectangle over the text of an EditText, with a stroke of 5 px and
 * dashes 30 px on and 30 px off. The rectangle's top-left comes from the view's position in its
 * parent and its bottom-right from its own size, both moved up and left by a margin set in init.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.com.quarelor.word.util.DisplayUtil;

public class EditTextView extends EditText {

    public EditTextView(Context context) {
        super(context);
        init();

    }

    public EditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private Paint mPaint;

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xFF444444);
        mPaint.setStrokeWidth(5);
        mPaint.setStyle(Paint.Style.STROKE);
        PathEffect defaultEffect = new DashPathEffect(new float[]{30, 30}, 1);
        mPaint.setPathEffect(defaultEffect);
        margin = DisplayUtil.convertDIP2PX(5);
    }

    /**
     * The field initializer runs before the constructor body calls init, so the value set in init
     * is kept.
     */
    private int margin = 0;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: a view at 0,0 of size 300x100 with margin 15 gets a rectangle from (-15,-15) to
        // (285,85).
        canvas.drawRect(getLeft() - margin, getTop() - margin, getWidth()
                - margin, getHeight() - margin, mPaint);
    }

    private RectF screent;
    private RectF mRect;

    private boolean dragFlag;

    private int leftX;
    private int topY;
    private float last_x;
    private float last_y;
    private float down_x;
    private float down_y;
}
