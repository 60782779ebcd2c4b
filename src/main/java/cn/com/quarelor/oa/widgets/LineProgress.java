/*
 * Draws a horizontal bar showing transferred bytes against a total: a rounded track, a rounded
 * fill proportional to progress, and a "done/total" size label. setUpload picks one of two color
 * pairs, the setters supply progress and total, and onDraw draws nothing until the total is
 * positive.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.word.util.DisplayUtil;

public class LineProgress extends View {

    private long progress;
    private int height;
    private int lineHeight;
    private int rwidth;
    private Paint mPaint;
    private RectF mReact;
    private long totalSize;

    private int backgroundColor;
    private int progressColor;

    /**
     * Both colors stay 0, which is transparent, until this is called, so a mode should be chosen
     * before the first draw.
     */
    public void setUpload(boolean upload) {
        if (upload) {
            backgroundColor = ContextCompat.getColor(getContext(),
                    R.color.oa_upload_line_gray);
            progressColor = ContextCompat.getColor(getContext(),
                    R.color.oa_upload_line_green);
        } else {
            backgroundColor = ContextCompat.getColor(getContext(),
                    R.color.oa_download_line_gray);
            progressColor = ContextCompat.getColor(getContext(),
                    R.color.oa_download_line_green);
        }
    }

    public LineProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public LineProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineProgress(Context context) {
        super(context);
        init();
    }

    private Paint textPaint;

    private void init() {
        // Sizes are converted from dp once here: 20dp for the view height, 10dp for the bar
        // thickness and 3dp for the corner radius.
        height = Utils.convertDIP2PX(getContext(), 20);
        lineHeight = Utils.convertDIP2PX(getContext(), 10);
        rwidth = Utils.convertDIP2PX(getContext(), 3);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(lineHeight);
        mReact = new RectF();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(ContextCompat.getColor(getContext(), R.color.oa_text_dark));
        textPaint.setTextSize(DisplayUtil.sp2px(10));
    }

    /**
     * This calls invalidate() directly, so it belongs on the UI thread; validate() is the route
     * from other threads because it uses postInvalidate().
     */
    public void setProgress(long progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Both values are stored without asking for a redraw, so call validate() afterwards to show
     * them.
     */
    public void setProgress(long progress, long totalSize) {
        this.progress = progress;
        this.totalSize = totalSize;
    }

    public void validate() {
        postInvalidate();
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always the 20dp set in init, whatever the parent allows.
        setMeasuredDimension(widthMeasureSpec, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero or negative total would make the fill ratio meaningless, so the track and the
        // label are skipped too.
        if (totalSize <= 0) {
            return;
        }
        mReact.set(0, 0, getWidth(), lineHeight);
        mPaint.setColor(backgroundColor);
        canvas.drawRoundRect(mReact, rwidth, rwidth, mPaint);
        mPaint.setColor(progressColor);
        // The cast makes the division floating-point, and mReact.width() is read before this set
        // runs, so it is still the full view width; for example, 30 of 120 on a 400px view gives a
        // 100px fill.
        mReact.set(0, 0, (float) progress / totalSize * mReact.width(), lineHeight);
        canvas.drawRoundRect(mReact, rwidth, rwidth, mPaint);
        // textPaint keeps Paint's default left alignment, so the label starts at the horizontal
        // center, and its baseline lies on the bar's bottom edge.
        canvas.drawText(Utils.formatFileSize(progress) + "/" + Utils.formatFileSize(totalSize),
                getWidth() / 2, lineHeight, textPaint);

    }
}
