/*
 * Draws 20 bars around the view's horizontal middle. While alive, each draw schedules the next one
 * 80 ms later, and a sine wave moving with time shapes the bars, scaled by the stored volume.
 * setVolume posts its redraw, so it may be called off the UI thread.
 */
package cn.com.quarelor.oa.speech;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The voice level line shown while dictating: a row of bars whose height follows the last
 * volume (0-100) set; start() shows it moving, stop() ends that.
 */
public class VoiceLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile boolean alive;
    private int volume;
    private long startTime;

    public VoiceLineView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#2B7DE1"));
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#2B7DE1"));
    }

    public boolean isViewAlive() {
        return alive;
    }

    public void start() {
        alive = true;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    public void stop() {
        alive = false;
        volume = 0;
        invalidate();
    }

    public void setVolume(int volume) {
        // Clamped to 0-100, so 150 stores 100 and -5 stores 0.
        this.volume = Math.max(0, Math.min(100, volume));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int bars = 20;
        // Each bar is W/40 wide and sits in a W/20 slot, so bar i's left edge is i*W/20 + W/80.
        float width = getWidth() / (float) (bars * 2);
        float middle = getHeight() / 2f;
        long phase = (System.currentTimeMillis() - startTime) / 80;
        for (int i = 0; i < bars; i++) {
            // Example: volume 50, bar 0, phase 0 gives sin 0, so level = 0.5*0.4 = 0.2 of half the
            // height; a stopped view draws a flat 0.05.
            float level = alive ? (volume / 100f) * (0.4f + 0.6f * (float) Math.abs(Math.sin((i + phase) * 0.5))) : 0.05f;
            // The half height is at least 1 px, so a silent bar is still visible.
            float half = Math.max(1, middle * level);
            float left = i * width * 2 + width / 2;
            canvas.drawRect(left, middle - half, left + width, middle + half, paint);
        }
        if (alive) {
            postInvalidateDelayed(80);
        }
    }
}
