/*
 * Shows a bitmap under a centred square crop frame and lets one finger pan it. matrix maps bitmap
 * pixels to view coordinates. fit sets it once per bitmap so the picture covers the frame and sits
 * centred, and touch moves then translate it. cutImageBitmap inverts the same matrix to turn the
 * frame back into a pixel rectangle of the bitmap, crops that rectangle and writes it as a JPEG.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The avatar crop view: the picture, fitted into the view, lies under a square frame in the middle;
 * dragging moves the picture under the frame. cutImageBitmap writes the part inside the frame.
 */
public class ImageCutView extends View {

    private Bitmap bitmap;
    /**
     * Bitmap-to-view transform shared by drawing, panning and cropping.
     */
    private final Matrix matrix = new Matrix();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private float lastX, lastY;
    /**
     * Set once fit has run for the current bitmap, so later redraws keep the user's panning;
     * setImageBitmap clears it.
     */
    private boolean fitted;

    public ImageCutView(Context context) {
        super(context);
        init();
    }

    public ImageCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3);
        shadePaint.setColor(0x88000000);
    }

    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        fitted = false;
        invalidate();
    }

    private RectF frame() {
        // The frame is a square whose side is 80% of the view's shorter side, centred in the view.
        // Example: a 1000x600 view gives side 480 at left 260, top 60.
        float side = Math.min(getWidth(), getHeight()) * 0.8f;
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        return new RectF(left, top, left + side, top + side);
    }

    private void fit() {
        // Before layout the view has no size and the frame is empty, so fitting waits until the
        // first draw after layout.
        if (bitmap == null || getWidth() == 0 || fitted) {
            return;
        }
        RectF f = frame();
        // the picture at least covers the frame
        float scale = Math.max(f.width() / bitmap.getWidth(), f.height() / bitmap.getHeight());
        // Example: a 2000x1000 bitmap in that frame gets scale max(0.24, 0.48) = 0.48, is drawn
        // 960x480 and is shifted by (20, 60) to centre it.
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
                (getHeight() - bitmap.getHeight() * scale) / 2f);
        fitted = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        fit();
        canvas.drawBitmap(bitmap, matrix, null);
        RectF f = frame();
        // Four rectangles shade everything outside the frame and leave the frame area clear, then
        // the white outline is drawn on top.
        canvas.drawRect(0, 0, getWidth(), f.top, shadePaint);
        canvas.drawRect(0, f.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, f.top, f.left, f.bottom, shadePaint);
        canvas.drawRect(f.right, f.top, getWidth(), f.bottom, shadePaint);
        canvas.drawRect(f, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Panning adds only the finger's movement since the last event. Nothing here keeps
                // the picture over the frame; cutImageBitmap clamps its rectangle to the bitmap
                // instead.
                matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Writes the part of the picture inside the frame to storePath as a JPEG; a file that cannot
     * be written is left as it was.
     */
    public void cutImageBitmap(String storePath) {
        if (bitmap == null) {
            return;
        }
        // Makes sure the matrix is set even if the view was never drawn.
        fit();
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF src = new RectF(frame());
        // Before layout the frame has no meaning, so the whole bitmap is used.
        if (getWidth() == 0) {
            src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            // Maps the frame from view coordinates to bitmap pixels. Continuing the example with
            // no panning: x runs from (260-20)/0.48 = 500 to 1500, and y from (60-60)/0.48 = 0 to
            // 1000.
            inverse.mapRect(src);
        }
        // The rectangle is cut down to the bitmap's bounds; if panning moved part of the frame off
        // the picture, only the overlap is kept.
        int left = Math.max(0, (int) src.left);
        int top = Math.max(0, (int) src.top);
        int right = Math.min(bitmap.getWidth(), (int) src.right);
        int bottom = Math.min(bitmap.getHeight(), (int) src.bottom);
        // If the frame and the bitmap do not overlap at all, the whole bitmap is written instead.
        if (right <= left || bottom <= top) {
            left = 0;
            top = 0;
            right = bitmap.getWidth();
            bottom = bitmap.getHeight();
        }
        Bitmap cut = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(storePath);
            // Writes at JPEG quality 90 whatever the extension of storePath.
            cut.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A failure is only logged; the caller gets no signal.
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
