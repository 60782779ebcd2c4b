/*
 * Draws a laser bitmap, centred horizontally, that moves 20 pixels on each onDraw call and
 * reverses at the bottom and top edges; nothing here schedules the next frame.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.oa.R;

public class ScanLineView extends View {
    private int slideTop;             //滑动的距离
    Bitmap lineBitmap = null;
    private int SPEEN_DISTANCE = 20;     //每次滑动20像素距离


    public ScanLineView(Context context) {
        super(context);
        init();
    }

    public ScanLineView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        lineBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.lib_scan_laser)).getBitmap();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example: in a 100-pixel view slideTop goes 20, 40 … 100, where the step flips to -20,
        // then back down to 0, where it flips again; the edge values are drawn too.
        slideTop += SPEEN_DISTANCE;
        if(slideTop >= getHeight()){
            SPEEN_DISTANCE = -SPEEN_DISTANCE;
        }else if(slideTop <= 0){
            SPEEN_DISTANCE = -SPEEN_DISTANCE;
        }
        canvas.drawBitmap(lineBitmap, (getWidth() - lineBitmap.getWidth()) / 2, slideTop, null);
    }
}
