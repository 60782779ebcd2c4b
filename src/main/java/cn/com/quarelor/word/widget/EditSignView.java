/*
 * Lets a long press arm dragging of an EditText that is not focusable. Touch moves then re-lay it
 * out within a screen rectangle built from the display metrics. On release, the pixel displacement
 * since touch-down is divided by the hosting context's scale and added to the float[] held in the
 * view tag. onLayout re-applies the stored position and shifts the view left when its right edge
 * passes the screen.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

/**
 * The custom editview which is used for user to sign.
 * 
 * 
 */
public class EditSignView extends EditText {
	private float last_x;
	private float last_y;
	private boolean dragFlag;
	private boolean hasDraged;

	public EditSignView(Context context) {
		super(context);
		init();

	}

	public EditSignView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public EditSignView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private Paint mPaint;
	private RectF screent;
	private RectF mRect;

	private void init() {
		DisplayMetrics dm = MyApplication.getDispalyMetrics();
		// Bottom limit is the display height minus DisplayUtil.convertDIP2PX(20).
		screent = new RectF(0, 0, dm.widthPixels, dm.heightPixels
				- DisplayUtil.convertDIP2PX(20));
		mRect = new RectF();
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Returns true, consuming the long press even when dragging is not armed.
				if (!isFocusable()) {// 没有处于编辑状态时，可移动
					dragFlag = true;
					hasDraged = true;
				}
				return true;
			}

		});

	}

	/**
	 * Stays true after the first armed drag until initLocation sets it.
	 */
	public boolean isHasDraged() {
		return hasDraged;
	}

	private int leftX;
	private int topY;
	private int margin = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used because they do not change as the view itself moves.
			// The view's position is kept so that release can compute the total movement.
			last_x = event.getRawX();
			last_y = event.getRawY();
			down_x = getLeft();
			down_y = getTop();
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragFlag) {
				float dx = event.getRawX() - last_x;
				float dy = event.getRawY() - last_y;
				float l = getLeft() + dx;
				float t = getTop() + dy;
				float r = getRight() + dx;
				float b = getBottom() + dy;
				mRect.set(l, t, r, b);
				// A move is applied only if the whole shifted view stays inside the screen
				// rectangle. A move that would leave it, by a view that is not exactly
				// screen-wide, is ignored.
				if (screent.contains(mRect)) {
					int hl = (int) l;
					int vt = (int) t;
					leftX = hl;
					topY = vt;
					layout(hl, vt, (int) r, (int) b);
				} else if ((r - l) == screent.right) {
					// full-width view: only move vertically, clamped to the screen
					float screenRight = screent.right;
					if (t < 0) {
						t = 0;
					}
					if (t + getHeight() > screent.bottom){
						t = screent.bottom - getHeight();
					}
					// Example: with a screen bottom of 1800 and a height of 200, a top of 1700 is
					// clamped to 1600 and the left is pinned to 0.
					int hl = (int) 0f;
					int vt = (int) t;
					leftX = hl;
					topY = vt;
					layout(hl, vt, (int) screenRight, topY + getHeight());
				}
				// The reference point advances only while dragging, so each move applies just its
				// own delta.
				last_x = (int) event.getRawX();
				last_y = (int) event.getRawY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragFlag) {
				// The tag must be a float[] of at least two entries. The drag flag is cleared only
				// in this branch, so under any other context the view stays draggable.
				if (getContext() instanceof NativeComponentAddInterf) {
					float[] location = (float[]) getTag();
					LogUtil.d("EditTextView,ACTION_UP", "getTag,x:"
							+ location[0] + ";y:" + location[1]);
					// Example: tag x 100, the view moved 60 px right and scale 2 give 100 + 60/2 =
					// 130.
					location[0] = location[0]
							+ (getLeft() - down_x)
							/ ((NativeComponentAddInterf) getContext())
									.getScale();
					location[1] = location[1]
							+ (getTop() - down_y)
							/ ((NativeComponentAddInterf) getContext())
									.getScale();
					LogUtil.d("EditTextView,ACTION_UP", "getTag,x:"
							+ location[0] + ";y:" + location[1]);
					setTag(location);
					setDragFlag(false);
				}
			}
			break;
		}
		// Every event also reaches EditText, so text handling still works while dragging.
		return super.onTouchEvent(event);
	}

	public void setDragFlag(boolean dragFlag) {
		this.dragFlag = dragFlag;
	}

	private float down_x;
	private float down_y;

	/**
	 * Uses the current size, so the view must have been measured for the bounds to be right.
	 */
	public void initLocation(int leftX, int topY, boolean hasDraged) {
		this.leftX = leftX;
		this.topY = topY;
		this.hasDraged = hasDraged;
		layout(this.leftX, this.topY, this.leftX + getWidth(), this.topY
				+ getHeight());
		requestLayout();

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			// An overflowing right edge shifts the stored left by the overflow. Example: screen
			// right 1080 and right 1200 move the left 120 px left.
			if (getRight() > screent.right){
				leftX = leftX - (getRight() - (int) screent.right);
			}
			layout(leftX, topY, leftX + getWidth(), topY + getHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

}
