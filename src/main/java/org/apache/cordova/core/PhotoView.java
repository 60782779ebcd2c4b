/*
 * Draws the image through drawMatrix, which is baseMatrix followed by suppMatrix. baseMatrix is
 * rebuilt when the frame or drawable changes. The gesture listeners change only suppMatrix and
 * then call applyMatrix, which rebuilds drawMatrix and shifts both it and suppMatrix so the image
 * stays centred or touches the view edges. getScale reads suppMatrix, so 1 means the fitted size.
 */
package org.apache.cordova.core;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片控件：图片先居中完整显示，双指缩放（1到4倍），放大后可拖动，双击在原大与两倍之间切换
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    // 居中完整显示时的矩阵
    private final Matrix baseMatrix = new Matrix();
    // 用户缩放、拖动的矩阵
    private final Matrix suppMatrix = new Matrix();
    /**
     * Reused on every applyMatrix call and handed to setImageMatrix.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch buffer that getScale refills on each call.
     */
    private final float[] values = new float[9];

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ImageView applies setImageMatrix only with the MATRIX scale type.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The target is clamped to 1..MAX_SCALE. For example, at scale 3.5 a pinch factor
                // of 1.5 asks for 5.25, which is clamped to 4, so the applied factor is 4 / 3.5,
                // about 1.143.
                float target = getScale() * detector.getScaleFactor();
                if (target < 1f) {
                    target = 1f;
                } else if (target > MAX_SCALE) {
                    target = MAX_SCALE;
                }
                float factor = target / getScale();
                // Scaling about the focus point keeps the spot between the fingers still.
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At the fitted size the image already fits the view, so panning is ignored.
                if (getScale() > 1f) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 returns to the fitted size. At 1 it zooms to 2x about the
                // tapped point.
                if (getScale() > 1f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }
        });
        // The view usually has no size yet, so baseMatrix stays identity until setFrame supplies
        // the real bounds.
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no image, ImageView's own touch handling runs.
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Both detectors see every event, so a pinch and a scroll can act in the same gesture.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // 放大时自己处理拖动，不让外层（如ViewPager）翻页
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f);
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 父类构造时可能已设置图片，此时矩阵尚未创建
        if (suppMatrix != null) {
            // A new image starts at the fitted size with no zoom or pan.
            suppMatrix.reset();
            updateBaseMatrix();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Only a real change of bounds refits. The user's zoom in suppMatrix is kept and
        // re-checked by applyMatrix.
        if (changed && baseMatrix != null) {
            updateBaseMatrix();
        }
        return changed;
    }

    /** 当前相对居中显示的缩放倍数 */
    public float getScale() {
        suppMatrix.getValues(values);
        // Every scale change here is uniform, so the X scale also gives the Y scale.
        return values[Matrix.MSCALE_X];
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        baseMatrix.reset();
        // Until the view is laid out and the drawable has a positive size, baseMatrix stays
        // identity.
        if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // Fits the whole image and keeps its shape. For example, 2000x1000 in a 1000x1000 area
            // scales by 0.5 to 1000x500 with its top at 250.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** 拖动不超出图片边缘：图片比控件小时居中 */
    private void applyMatrix() {
        // Base first, then the user matrix, so zoom and pan act in view coordinates on the fitted
        // image.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            float dx = 0, dy = 0;
            // For example, in a 1000-wide area an 800-wide image at left 50 gets dx = 100 - 50 =
            // 50, which centres it. A wider image with left 30 gets dx = -30, so its left edge
            // meets the view edge.
            if (rect.width() <= viewWidth) {
                dx = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < viewWidth) {
                dx = viewWidth - rect.right;
            }
            if (rect.height() <= viewHeight) {
                dy = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < viewHeight) {
                dy = viewHeight - rect.bottom;
            }
            // The correction goes into suppMatrix too, so it lasts into the next gesture instead
            // of jumping back.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }
}
