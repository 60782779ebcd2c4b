/*
 * Draws a thin horizontal bar with a rounded background track and a filled part whose length is
 * progress divided by total size. setUpload picks one of two color pairs. setProgress and
 * setTotalSize store the values. Only the one-argument setProgress redraws by itself; after the
 * others, callers use validate().
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.util.DisplayUtil;

public class LineProgress extends View {

    private Paint mPaint;

    private int backgroundColor;

    private int progressColor;

    private int height;
    private int rwidth;
    private RectF mReact;

    /**
     * The colors are set only here and stay 0 until this is called. This method does not redraw.
     */
    public void setUpload(boolean isUpload){
        if(isUpload) {
            backgroundColor = ContextCompat.getColor(getContext(), R.color.upload_line_gray);
            progressColor = ContextCompat.getColor(getContext(), R.color.upload_line_green);
        }else {
            backgroundColor = ContextCompat.getColor(getContext(), R.color.download_line_gray);
            progressColor = ContextCompat.getColor(getContext(), R.color.download_line_green);
        }
    }

    public LineProgress(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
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

    private long progress;

    private long totalSize;

    private void init(){
        // The bar is 2dp thick, and its corners are rounded with a 1dp radius.
        height = DisplayUtil.convertDIP2PX(2);
        rwidth = DisplayUtil.convertDIP2PX(1);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(height);
        mReact = new RectF();
    }

    public void setProgress(long progress){
        this.progress = progress;
        invalidate();
    }

    /**
     * Unlike setProgress(long), this does not invalidate, so nothing changes on screen until
     * validate() or another redraw.
     */
    public void setProgress(long progress,long total){
        this.progress = progress;
        this.totalSize = total;
    }



    /**
     * postInvalidate can be called off the UI thread, for example from a transfer callback.
     */
    public void validate(){
        postInvalidate();
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec,height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the total is positive, which also avoids dividing by zero below.
        if(totalSize <= 0) {
            return;
        }
        mReact.set(0,0,getWidth(),height);
        mPaint.setColor(backgroundColor);
        canvas.drawRoundRect(mReact,rwidth,rwidth,mPaint);
        mPaint.setColor(progressColor);
        // The filled width scales the full width by the ratio. For example, progress 25 of total
        // 100 on a 400px view fills 100px.
        mReact.set(0,0, (float) progress / totalSize * mReact.width(),height);
        canvas.drawRoundRect(mReact,rwidth,rwidth,mPaint);
    }
}
