package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 绘制实心圆的控件
 *
 */
public class CircleWidget extends View {

    private int color;
    private Paint paint = new Paint();
    
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public CircleWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);

        // With FILL the stroke width does not change the drawing; here it only serves as an inset.
        paint.setStrokeWidth(3);

        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The centre y is half the height and the radius comes from the smaller side. Example: 100x100
        // gives radius 100/2 - 3 = 47. The circle fits inside the view whatever its shape.
        int centreX = this.getWidth() / 2;
        int redius = this.getHeight() / 2;
        canvas.drawCircle(centreX, redius, Math.min(centreX, redius) - paint.getStrokeWidth(), paint);

    }
}
