package cn.com.quarelor.word.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.util.DisplayUtil;

/**
 * Draws a checkable color swatch as a filled rounded square of the color given to setColor. When
 * checked, a white two-segment check mark is added. The square's side and a side margin (a quarter
 * of it) are fixed in init. onMeasure sizes the view from them when the layout does not impose an
 * exact size.
 */
public class ColorItemView extends CompoundButton {

    private Paint mPaint;
    private RectF rectF;
    private Paint checkedPaint;
    private int margin;

    public ColorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        // Example with size 120 px: margin is 30 and the swatch covers 0..120 on both axes.
        int size = DisplayUtil.convertDIP2PX(40);
        margin = size / 4;
        rectF = new RectF(0, 0, size, size);

        checkedPaint = new Paint();
        checkedPaint.setAntiAlias(true);
        checkedPaint.setStyle(Paint.Style.FILL);
        // The stroke width sets the thickness of the check-mark lines, since drawLine uses it
        // whatever the style.
        checkedPaint.setStrokeWidth(DisplayUtil.convertDIP2PX(3));
        checkedPaint.setColor(ContextCompat.getColor(getContext(), R.color.word_white));
    }

    public void setColor(int color) {
        mPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rectF == null) {
            return;
        }
        // The corner radius is a tenth of the side, 12 for a 120 px square.
        canvas.drawRoundRect(rectF, rectF.right / 10, rectF.right / 10, mPaint);
        if (isChecked()) {
            // For a 120 px square, the mark runs (60,80) → (80,120) → (126,72). The last point
            // passes the square's right edge by margin/5 (integer division, 6) and lands in the
            // extra width that measureWidth reserves.
            canvas.drawLine(rectF.width() / 2, 2 * rectF.height() / 3, 2 * rectF.width() / 3, rectF.height(), checkedPaint);
            canvas.drawLine(2 * rectF.width() / 3, rectF.height(), rectF.width() + margin / 5, 3 * rectF.height() / 5, checkedPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.EXACTLY) {// wrap_content模式
            // Under wrap_content the width is the side plus the margin, 150 for a 120 px square,
            // capped by AT_MOST. An EXACTLY spec is returned as given.
            int temp = (int) rectF.right + margin;
            if (specMode == MeasureSpec.AT_MOST) {
                specSize = Math.min(temp, specSize);
            } else {
                specSize = temp;
            }
        }
        return specSize;
    }

    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.EXACTLY) {// wrap_content模式
            // The height has no margin, only the side, 120 for a 120 px square.
            int temp = (int) rectF.bottom;
            if (specMode == MeasureSpec.AT_MOST) {
                specSize = Math.min(temp, specSize);
            } else {
                specSize = temp;
            }
        }
        return specSize;
    }

}
