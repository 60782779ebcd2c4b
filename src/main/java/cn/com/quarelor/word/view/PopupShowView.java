package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.quarelor.word.listener.BigMoveListener;
import cn.com.quarelor.word.listener.PopupDrawListener;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.TrueFormShape;

import java.util.List;

/**
 * The small pad's preview: the whole written area in one bitmap (content width x content height),
 * shown from mTop down. The user drags the magnifier frame over it; the frame's place picks the
 * band written in the magnifier below.
 */
public class PopupShowView extends View {

    private Bitmap bitmap;
    private Canvas canvas;
    private float scale = 1.0f;
    private int itemHeight;
    private int mTop;
    private OpaqueImageView imageView;
    private PopupDrawListener listener;
    private BigMoveListener bigMoveListener;
    private List<TrueFormShape.BaseForm> history;

    public PopupShowView(Context context) {
        super(context);
    }

    public PopupShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initScale(float scale) {
        this.scale = scale;
    }

    /** Height of the magnifier band in preview pixels. */
    public void changeHeight(int height) {
        this.itemHeight = height;
    }

    /** The image that stands in for the magnifier while the frame moves. */
    public void setImageView(OpaqueImageView imageView, boolean show) {
        this.imageView = imageView;
        if (imageView != null) {
            imageView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setListener(PopupDrawListener listener) {
        this.listener = listener;
    }

    public void setBigMoveListener(BigMoveListener bigMoveListener) {
        this.bigMoveListener = bigMoveListener;
    }

    /** Sizes the written area; what is written so far is kept. */
    public void setContentRect(int width, int height) {
        width = Math.max(1, width);
        height = Math.max(1, height);
        if (bitmap != null && bitmap.getWidth() == width && bitmap.getHeight() == height) {
            return;
        }
        Bitmap next = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas nextCanvas = new Canvas(next);
        if (bitmap != null) {
            nextCanvas.drawBitmap(bitmap, 0, 0, null);
            if (imageView != null) {
                imageView.setImageBitmap(next);
            }
            bitmap.recycle();
        }
        bitmap = next;
        canvas = nextCanvas;
        invalidate();
    }

    private void ensureContent() {
        if (bitmap == null) {
            setContentRect(Math.max(getWidth(), 1), Math.max(getHeight(), 1));
        }
    }

    public int getContentHeight() {
        return bitmap == null ? getHeight() : bitmap.getHeight();
    }

    /** How far the preview is scrolled down, in content pixels. */
    public int getMTop() {
        return mTop;
    }

    /** Scrolls so that content y = -offsetY is at the top. */
    public void zoomTo(float zoom, float offsetX, int offsetY) {
        mTop = Math.max(0, -offsetY);
        invalidate();
        if (bigMoveListener != null) {
            bigMoveListener.scrollY(mTop);
        }
    }

    @Override
    public void scrollBy(int x, int y) {
        mTop = Math.max(0, Math.min(mTop - y, Math.max(0, getContentHeight() - getHeight())));
        invalidate();
        if (bigMoveListener != null) {
            bigMoveListener.scrollY(mTop);
        }
    }

    public void cleanBitmap() {
        if (bitmap != null) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    /** Paints the shapes, whose coordinates are relative to the visible top (top = -mTop). */
    public void reDraw(List<Shape> shapes, int top, float zoom) {
        ensureContent();
        for (Shape shape : shapes) {
            if (!shape.isErased()) {
                paint(shape, top, zoom);
            }
        }
        invalidate();
    }

    public void addShape(Shape shape, int top, float zoom) {
        ensureContent();
        paint(shape, top, zoom);
        invalidate();
    }

    private void paint(Shape shape, int top, float zoom) {
        canvas.save();
        canvas.translate(0, -top);
        shape.draw(canvas, zoom);
        canvas.restore();
    }

    /** The form entries already on the page, drawn under the new writing. */
    public void setHistory(List<TrueFormShape.BaseForm> history) {
        this.history = history;
    }

    public void drawHistory(float zoom) {
        ensureContent();
        if (history != null) {
            for (TrueFormShape.BaseForm form : history) {
                form.draw(canvas, zoom * scale);
            }
        }
        invalidate();
    }

    /** Shows the current content in the stand-in image. */
    public void refreshBg() {
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        c.drawColor(Color.WHITE);
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, -mTop, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bigMoveListener == null) {
            return super.onTouchEvent(event);
        }
        int x = (int) event.getX();
        int y = (int) event.getY() - itemHeight / 2;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                bigMoveListener.readyMove();
                bigMoveListener.move(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                bigMoveListener.move(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                bigMoveListener.endMove(x, y);
                break;
            default:
                break;
        }
        return true;
    }
}
