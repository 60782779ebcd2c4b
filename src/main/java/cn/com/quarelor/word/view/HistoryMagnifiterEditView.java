package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import cn.com.quarelor.word.listener.MagnifiterListener;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StampShape;
import cn.com.quarelor.word.workflow.ProcessShape;

/**
 * Under the magnifier's pen layer: the earlier handlers' records and the stamps of the band being
 * written on, enlarged like the pen layer.
 */
public class HistoryMagnifiterEditView extends View {

    private MagnifiterListener viewGroup;
    private RectF drawRect;

    public HistoryMagnifiterEditView(Context context) {
        super(context);
    }

    public void setViewGroup(MagnifiterListener viewGroup) {
        this.viewGroup = viewGroup;
    }

    /** The band of the page now in the magnifier. */
    public void needDraw(RectF rect) {
        drawRect = new RectF(rect);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewGroup == null || drawRect == null) {
            return;
        }
        ShapesHistory history = viewGroup.getShapesHistory();
        if (history == null) {
            return;
        }
        float scale = viewGroup.getScale();
        for (ProcessShape process : history.getProcesses()) {
            for (Shape shape : process.getDatas()) {
                shape.drawBigger(canvas, drawRect, scale);
            }
        }
        for (StampShape stamp : history.getStamps()) {
            stamp.drawBigger(canvas, drawRect, scale);
        }
    }
}
