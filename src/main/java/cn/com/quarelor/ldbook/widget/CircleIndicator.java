/*
 * Draws a row of dots as a page indicator, with the dot at the current position in a darker color.
 * setTotal changes the dot count and requests a new layout, because the width depends on the
 * count; setCurrentItem only redraws.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.util.DisplayUtil;

public class CircleIndicator extends View {
	private int total;
	private int radius;
	private Paint mPaint;
	private int currentPosition;

	public CircleIndicator(Context context, AttributeSet attr) {
		super(context, attr);
		total = 2;
		radius = DisplayUtil.convertDIP2PX(5);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(ContextCompat.getColor(getContext(), R.color.name));
	}

	public void setTotal(int total) {
		this.total = total;
		radius = DisplayUtil.convertDIP2PX(5);
		requestLayout();
	}

	public void setCurrentItem(int position) {
		currentPosition = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Each dot needs three radii of width: its diameter plus a one-radius gap. With total 2
		// and radius 10 px, the width is 60.
		int width = radius * total + 2 * radius * total;
		setMeasuredDimension(width, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int x = radius;
		for (int i = 0; i < total; i++) {
			// A position outside 0 to total-1 highlights no dot.
			if (i == currentPosition) {
				mPaint.setColor(ContextCompat.getColor(getContext(),
						R.color.text_dark));
			} else {
				mPaint.setColor(ContextCompat.getColor(getContext(),
						R.color.name));
			}
			canvas.drawCircle(x, getHeight() / 2, radius, mPaint);
			// Centers step by three radii. With radius 10 the centers are at 10 and 40, leaving a
			// one-radius gap between dots.
			x += radius + radius * 2;
		}
	}

}
