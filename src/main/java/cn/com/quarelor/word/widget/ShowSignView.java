package cn.com.quarelor.word.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;

/**
 * Renders a saved ShapesHistory as a still picture. setHistory sizes the view to full parent width
 * and the history's height, then requests a redraw; onDraw paints each shape in list order at
 * scale 1, and draws nothing until a history is set.
 */
public class ShowSignView extends View {

    private ShapesHistory history;

    public ShowSignView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHistory(ShapesHistory history) {
        this.history = history;
        setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                history.height
        ));
        invalidate();
    }

    public ShapesHistory getHistory() {
        return history;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(history==null){
            return;
        }
        for (Shape shape : history.getShapes()) {
            shape.draw(canvas, 1f);
        }
    }
}
