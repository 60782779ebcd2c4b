/*
 * A horizontal bar that fills one thirtieth of its width for each elapsed second and prints the
 * second count centred over it. startTimer resets the count and schedules a task on a background
 * Timer thread; each tick increments the shared count and requests a redraw, and onDraw reads that
 * count. Once the count passes 30 the tick calls the registered listener's finish instead of
 * redrawing. endTimer cancels the schedule without resetting the count.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.util.DisplayUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 录音进度条自定义view
 * 
 */
public class MyProgressBar extends View {
	/**
	 * 计时服务
	 */
	private Timer timer;

	/**
	 * 当前秒
	 */
	private int second = 0;

	/**
	 * 绘制矩形
	 */
	private Rect mRect = new Rect();

	/**
	 * 绘制字体边框
	 */
	private Rect mTextRect = new Rect();

	/**
	 * 绿色画笔
	 */
	private Paint greenPaint;

	/**
	 * 字体画笔
	 */
	private Paint textPaint;

	/**
	 * Turns the count into its label, the number followed by a double-prime mark, so 12 becomes
	 * "12″".
	 */
	private static final String TIMER_FORMAT = "%s″";

	/**
	 * Called from the timer thread once the count exceeds 30; set it through setListener before
	 * the count can get that far.
	 */
	private MediaRecordListener listener;

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		greenPaint = new Paint();
		greenPaint.setAntiAlias(true);
		greenPaint.setColor(ContextCompat.getColor(getContext(), R.color.green));

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(ContextCompat.getColor(getContext(), cn.com.quarelor.oa.R.color.white));
		textPaint.setTextSize(DisplayUtil.sp2px(16.0F));
	}

	/**
	 * 开始计时
	 */
	public void startTimer() {
		// The count resets before rescheduling so the bar restarts empty, and any earlier timer is
		// cancelled first so two tasks never increment the count together.
		second = 0;
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		timer = new Timer();
		// First tick after one second, then one each second. The task runs on the Timer's own
		// thread, which is why it uses postInvalidate rather than invalidate.
		timer.schedule(new ClockTask(), 1000, 1000);
	}

	/**
	 * 结束时间
	 */
	public void endTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	/**
	 * 时间服务
	 */
	private class ClockTask extends TimerTask {

		@Override
		public void run() {
			// At tick 31 the listener is notified and no redraw is requested. The task is not
			// cancelled here, so later ticks call finish again until endTimer runs.
			second++;
			if (second > 30) {
				listener.finish();
			} else {
				postInvalidate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = getWidth();
		int height = getHeight();
		// Integer division: a width of 310 gives 10 px per second, so at second 12 the fill spans
		// 120 px and at second 30 it spans 300 px.
		mRect.set(0, 0, (width / 30) * second, height);
		canvas.drawRect(mRect, greenPaint);

		String text = String.format(TIMER_FORMAT, second);
		textPaint.getTextBounds(text, 0, text.length(), mTextRect);
		// The x position subtracts half the measured text width from the centre, and the baseline
		// adds half the text-bounds height, so the label sits roughly centred both ways.
		canvas.drawText(text, width / 2 - mTextRect.width() / 2,
				height / 2 + mTextRect.height() / 2, textPaint);
	}

	public void setListener(MediaRecordListener listener) {
		this.listener = listener;
	}

	/**
	 * 录音监听
	 * 
	 */
	public interface MediaRecordListener {
		public void finish();
	}
}
