// Stand-in for the gesturelocklib library's GestureLockView (library not served by any registry): a 3x3 grid
// of dots joined by dragging. The drawn key is the dot numbers 1-9 in order; when the finger lifts, the
// listener hears whether it equals the key set with setKey.
package com.am.gesturelocklib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GestureLockView extends View {
    private static final int COLOR_IDLE = Color.parseColor("#B0B0B0");
    private static final int COLOR_RIGHT = Color.parseColor("#3F8EF5");
    private static final int COLOR_WRONG = Color.parseColor("#F44336");
    private static final long RESULT_SHOW_MS = 600;

    public interface OnGestureFinishListener {
        void OnGestureFinish(boolean success, String key);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> mSelected = new ArrayList<Integer>();
    private final float[] mCenterX = new float[9];
    private final float[] mCenterY = new float[9];
    private float mRadius;
    private float mFingerX = -1;
    private float mFingerY = -1;
    private boolean mFinished;
    private int mResultColor = COLOR_RIGHT;
    private String mKey;
    private OnGestureFinishListener mListener;

    private final Runnable mClear = new Runnable() {
        @Override
        public void run() {
            mSelected.clear();
            mFinished = false;
            invalidate();
        }
    };

    public GestureLockView(Context context) {
        this(context, null);
    }

    public GestureLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setOnGestureFinishListener(OnGestureFinishListener listener) {
        mListener = listener;
    }

    /** Colours the finished pattern as right (true) or wrong (false). */
    public void setUpDiyColor(boolean right) {
        mResultColor = right ? COLOR_RIGHT : COLOR_WRONG;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width : Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float cell = Math.min(w, h) / 3f;
        mRadius = cell / 5f;
        for (int i = 0; i < 9; i++) {
            mCenterX[i] = cell * (i % 3) + cell / 2f;
            mCenterY[i] = cell * (i / 3) + cell / 2f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(mClear);
                mSelected.clear();
                mFinished = false;
                select(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mFinished) {
                    select(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mFinished && !mSelected.isEmpty()) {
                    finish();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mSelected.clear();
                break;
            default:
                break;
        }
        mFingerX = x;
        mFingerY = y;
        invalidate();
        return true;
    }

    private void select(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - mCenterX[i];
            float dy = y - mCenterY[i];
            if (dx * dx + dy * dy <= mRadius * mRadius * 4 && !mSelected.contains(i)) {
                mSelected.add(i);
                return;
            }
        }
    }

    private void finish() {
        mFinished = true;
        StringBuilder drawn = new StringBuilder();
        for (int index : mSelected) {
            drawn.append(index + 1);
        }
        String key = drawn.toString();
        boolean success = key.equals(mKey);
        mResultColor = success ? COLOR_RIGHT : COLOR_WRONG;
        if (mListener != null) {
            mListener.OnGestureFinish(success, key);
        }
        postDelayed(mClear, RESULT_SHOW_MS);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int active = mFinished ? mResultColor : COLOR_RIGHT;
        mPaint.setStrokeWidth(mRadius / 3f);
        mPaint.setColor(active);
        for (int i = 1; i < mSelected.size(); i++) {
            int a = mSelected.get(i - 1);
            int b = mSelected.get(i);
            canvas.drawLine(mCenterX[a], mCenterY[a], mCenterX[b], mCenterY[b], mPaint);
        }
        if (!mFinished && !mSelected.isEmpty() && mFingerX >= 0) {
            int last = mSelected.get(mSelected.size() - 1);
            canvas.drawLine(mCenterX[last], mCenterY[last], mFingerX, mFingerY, mPaint);
        }
        for (int i = 0; i < 9; i++) {
            boolean selected = mSelected.contains(i);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(mRadius / 6f);
            mPaint.setColor(selected ? active : COLOR_IDLE);
            canvas.drawCircle(mCenterX[i], mCenterY[i], mRadius, mPaint);
            if (selected) {
                mPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(mCenterX[i], mCenterY[i], mRadius / 3f, mPaint);
            }
        }
        mPaint.setStyle(Paint.Style.FILL);
    }
}
