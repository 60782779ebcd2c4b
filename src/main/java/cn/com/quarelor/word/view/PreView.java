/*
 * Draws a sample of the current tool settings taken from the ToolBox singleton. The TEXT type
 * shows centred text in the text paint. Any other type shows an S-shaped curve in the draw paint
 * at the super pen width. setType switches the sample and repaints.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.word.tools.ToolBox;

/**
 * Preview in the pen and font settings: a sample stroke in the current pen, or sample text in the
 * current font, colour and size.
 */
public class PreView extends View {

    private static final String SAMPLE = "Aa字";
    private ToolBox.ToolName type = ToolBox.ToolName.LINE;

    public PreView(Context context) {
        super(context);
    }

    public PreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(ToolBox.ToolName type) {
        this.type = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (type == ToolBox.ToolName.TEXT) {
            // The copy lets the alignment change without altering the paint held by ToolBox.
            Paint paint = new Paint(ToolBox.getInstance().getTextPaint());
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // The baseline is (ascent + descent)/2 below the centre so the glyphs sit centred
            // vertically. Ascent is negative, so ascent -30 and descent 8 put the baseline 11
            // below h/2.
            canvas.drawText(SAMPLE, w / 2f, h / 2f - (fm.ascent + fm.descent) / 2f, paint);
        } else {
            Paint paint = new Paint(ToolBox.getInstance().getDrawPaint());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ToolBox.getInstance().getSuperPenWidth());
            Path path = new Path();
            path.moveTo(w * 0.1f, h / 2f);
            path.cubicTo(w * 0.35f, h * 0.1f, w * 0.65f, h * 0.9f, w * 0.9f, h / 2f);
            canvas.drawPath(path, paint);
        }
    }
}
