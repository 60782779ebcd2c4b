package cn.com.quarelor.word.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;

import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StampShape;
import cn.com.quarelor.word.workflow.ProcessShape;

import java.util.List;

/**
 * The page's handwriting painted into one bitmap in page units, so a page shows it without
 * drawing every stroke again: earlier handlers' records, the own shapes, stamps, form fields and
 * the sign text. A scale is given for form pages, whose bitmap is larger than the page.
 */
public class HistoryDraw {

    private Bitmap bitmap;
    private Canvas canvas;
    private ShapesHistory shapesHistory;
    private float scale = 1.0f;

    public HistoryDraw(int width, int height, ShapesHistory shapesHistory) {
        this.shapesHistory = shapesHistory;
        create(width, height);
    }

    private void create(int width, int height) {
        bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    public void setShapesHistory(ShapesHistory shapesHistory) {
        this.shapesHistory = shapesHistory;
    }

    public Bitmap historyBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }

    public void cleanBitmap() {
        bitmap.eraseColor(Color.TRANSPARENT);
    }

    /** A new bitmap when the size changed; true if it was replaced. */
    public boolean resetBitmap(int width, int height) {
        if (width == getWidth() && height == getHeight()) {
            return false;
        }
        destory();
        create(width, height);
        return true;
    }

    public void init() {
        init(1.0f);
    }

    /** Paints everything on the page. */
    public void init(float scale) {
        draw(scale, false);
    }

    public void initCurrent() {
        initCurrent(1.0f);
    }

    /** Paints the page as it is now. */
    public void initCurrent(float scale) {
        draw(scale, false);
    }

    public void initMoving() {
        initMoving(1.0f);
    }

    /** Paints all but the selected shapes, which the moving layer draws while they move. */
    public void initMoving(float scale) {
        draw(scale, true);
    }

    public void addLastShape() {
        addLastShape(1.0f);
    }

    /** Paints the newest own shape over what is there. */
    public void addLastShape(float scale) {
        if (shapesHistory == null) {
            return;
        }
        List<Shape> shapes = shapesHistory.getShapes();
        if (!shapes.isEmpty()) {
            Shape shape = shapes.get(shapes.size() - 1);
            if (!shape.isErased()) {
                shape.draw(canvas, scale);
            }
        }
    }

    /** Paints one form field again after its value changed. */
    public void refreshItem(NativeComponent shape) {
        if (shape != null) {
            shape.draw(canvas, scale);
        }
    }

    private void draw(float scale, boolean skipSelected) {
        this.scale = scale;
        if (shapesHistory == null) {
            return;
        }
        List<ProcessShape> processes = shapesHistory.getProcesses();
        for (int i = processes.size() - 1; i >= 0; i--) {
            processes.get(i).draw(canvas, scale);
        }
        for (NativeComponent component : shapesHistory.getComponentShapes()) {
            component.draw(canvas, scale);
        }
        for (Shape shape : shapesHistory.getShapes()) {
            if (shape.isErased() || (skipSelected && shape.isSelected())) {
                continue;
            }
            shape.draw(canvas, scale);
        }
        for (StampShape stamp : shapesHistory.getStamps()) {
            stamp.draw(canvas, scale);
        }
        if (shapesHistory.getSignTextShape() != null) {
            shapesHistory.getSignTextShape().draw(canvas, scale);
        }
    }

    public void destory() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
