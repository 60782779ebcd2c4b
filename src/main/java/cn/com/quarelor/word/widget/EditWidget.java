/*
 * Wraps an editable text view in a frame with a resize handle at its bottom-right corner, and
 * moves or resizes the frame by rewriting the leftMargin, topMargin and width of its own
 * FrameLayout layout params, so its parent must hand it those params. A long press on the text
 * arms dragging. The moves that follow shift the frame within the screen area. Lifting the finger
 * adds the distance moved, divided by the host's scale, to the float[] held as the view tag, and
 * disarms dragging. Dragging the handle changes the width and the text's minimum height, and
 * setRect seeds size and position.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.NativeComponentAddInterf;
import cn.com.quarelor.word.util.DisplayUtil;

public class EditWidget extends FrameLayout {

	/**
	 * Left and top margins last written to the layout params, updated on every applied move and by
	 * setRect.
	 */
	private int leftX;
	private int topY;
	/**
	 * Current frame size in pixels, seeded by setRect and then changed by the handle's deltas;
	 * both stay 0 until setRect runs.
	 */
	private int width;
	private int height;

	/**
	 * Last touch point on the resize handle in the handle's own coordinates, reset on each
	 * ACTION_DOWN.
	 */
	private float dragX;
	private float dragY;

	private ImageView scaleView;

	/**
	 * Ten dp in pixels: the inset of the text view on each side and half the handle's side.
	 * drawWidth is four of these and sets the minimum size.
	 */
	private int margin;

	private int drawWidth;

	private EditTextView editTV;

	/**
	 * Armed by a long press on the text and cleared on finger up, so each drag needs its own long
	 * press.
	 */
	private boolean dragFlag;

	/**
	 * Raw screen point of the previous drag move, kept from one drag to the next, which is why the
	 * first move of a new drag is filtered.
	 */
	private float last_y;
	private float last_x;

	private RectF mRect;
	/**
	 * Area the frame may occupy: full screen width, and screen height less 20 dp, in the same
	 * coordinates as the frame's bounds.
	 */
	private RectF screent;

	/**
	 * Frame position at the long press, compared with the final position on finger up to get the
	 * distance moved.
	 */
	private int parentleft;
	private int parenttop;

	private boolean firstFlag;

	/**
	 * 获取EditText
	 */
	public EditTextView getEditText() {
		return editTV;
	}

	/**
	 * Must run after editTV is built, since it attaches the long-press listener to it.
	 */
	private void init() {
		DisplayMetrics dispalyMetrics = MyApplication.getDispalyMetrics();
		this.screent = new RectF(0, 0, dispalyMetrics.widthPixels, dispalyMetrics.heightPixels
		        - DisplayUtil.convertDIP2PX(20));// 减去状态栏的高度
		mRect = new RectF();
		editTV.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				dragFlag = true;
				firstFlag = true;// 避免抖动
				parentleft = getLeft();
				parenttop = getTop();
				// Returning false leaves the long press unconsumed, so the text view's own
				// long-press handling still runs.
				return false;
			}
		});
	}

	public EditWidget(Context context, AttributeSet ats) {
		super(context, ats);

		editTV = new EditTextView(context);
		editTV.setGravity(Gravity.TOP);
		editTV.setBackgroundDrawable(null);
		LayoutParams editLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		margin = DisplayUtil.convertDIP2PX(10);
		drawWidth = margin * 4;
		editLP.setMargins(margin, margin, margin, margin);
		editTV.setLayoutParams(editLP);
		this.addView(editTV);

		editTV.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (dragFlag) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						break;
					case MotionEvent.ACTION_MOVE:
						float x = event.getRawX() - last_x;
						float y = event.getRawY() - last_y;
						// On the first move after a long press, last_x/last_y still hold the end
						// of the previous drag (or 0). A jump of over 20 px on either axis is
						// taken as stale and zeroed. firstFlag is cleared after that first move.
						if (firstFlag) {// 解决那个恶心的抖动
							if (Math.abs(x) > 20 || Math.abs(y) > 20) {
								// 第一次移动时上次坐标已过时，忽略这次跳动
								x = 0;
								y = 0;
							}
							firstFlag = false;
						}
						// Candidate bounds are the current bounds shifted by the finger's movement
						// since the last move.
						float oldx = EditWidget.this.getLeft() + x;
						float oldy = EditWidget.this.getTop() + y;
						float oldr = EditWidget.this.getRight() + x;
						float oldb = EditWidget.this.getBottom() + y;

						mRect.set(oldx, oldy, oldr, oldb);
						// A shift that keeps the whole frame inside the allowed area is applied as
						// new margins; other shifts are dropped, except in the case below.
						if (screent.contains(mRect)) {
							EditWidget.this.leftX = (int) oldx;
							EditWidget.this.topY = (int) oldy;
							LayoutParams layoutParams = (LayoutParams) EditWidget.this.getLayoutParams();
							layoutParams.leftMargin = EditWidget.this.leftX;
							layoutParams.topMargin = EditWidget.this.topY;
							EditWidget.this.setLayoutParams(layoutParams);
						} else {
							// Only a frame exactly as wide as the allowed area still moves: x is
							// pinned to 0 and y is clamped to [0, bottom - height]. For example,
							// bottom 1800, height 300 and oldy 1600 give py 1500.
							if ((oldr - oldx) == screent.right) {// 当edit的宽到极限的时候，不允许changle拉动屏幕，要限定edit的y坐标在edit边界内
								float px = 0;// 限定X
								float py = 0;
								py = oldy;
								if (py < 0) {
									py = 0;
								}
								int editHeight = EditWidget.this.getHeight();
								if ((py + editHeight) > screent.bottom) {// 限定
									py = screent.bottom - editHeight;
								}
								EditWidget.this.leftX = (int) px;
								EditWidget.this.topY = (int) py;
								LayoutParams layoutParams = (LayoutParams) EditWidget.this.getLayoutParams();
								layoutParams.leftMargin = EditWidget.this.leftX;
								layoutParams.topMargin = EditWidget.this.topY;
								EditWidget.this.setLayoutParams(layoutParams);
							}
						}

						// Updated on every move, applied or not, so the next delta is measured
						// from the current finger point.
						last_x = (int) event.getRawX();
						last_y = (int) event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						// The tag must already be a float[] with at least two entries, and the
						// context must implement NativeComponentAddInterf. For example, a 60 px
						// move at scale 2 adds 30 to tag[0].
						float[] tag = (float[]) EditWidget.this.getTag();
						tag[0] = tag[0]
						        + (EditWidget.this.getLeft() - parentleft)
						        / (((NativeComponentAddInterf) (EditWidget.this.getContext())).getScale());
						tag[1] = tag[1]
						        + (EditWidget.this.getTop() - parenttop)
						        / (((NativeComponentAddInterf) (EditWidget.this.getContext())).getScale());
						EditWidget.this.setTag(tag);
						setDragFlag(false);
						break;
					default:
						break;
					}
					return false; // 不return false 无法点击到EditText
				} else {
					return false;
				}

			}
		});
		// 添加缩放imageview
		this.scaleView = new ImageView(this.getContext());
		this.scaleView.setImageResource(R.drawable.word_icon_scale);
		LayoutParams scaleLayoutParams = new LayoutParams(margin * 2, margin * 2);
		scaleLayoutParams.gravity = Gravity.RIGHT + Gravity.BOTTOM;
		this.scaleView.setLayoutParams(scaleLayoutParams);
		this.addView(scaleView);
		// 设置拖拽图标
		setDragListener(this.scaleView);
		init();
	}

	/**
	 * 设置点击监听
	 * 
	 * @param listener 点击左下角图标时的监听
	 */
	public void setListener(OnClickListener listener) {
		if (listener != null) {
			// 添加旋转imageview
			ImageView rotate = new ImageView(this.getContext());
			rotate.setImageResource(R.drawable.word_icon_scale);
			LayoutParams scaleLayoutParams = new LayoutParams(margin * 2, margin * 2);
			scaleLayoutParams.gravity = Gravity.LEFT + Gravity.BOTTOM;
			scaleLayoutParams.setMargins(margin, 0, 0, margin);
			rotate.setLayoutParams(scaleLayoutParams);
			this.addView(rotate);
			rotate.setOnClickListener(listener);
		}
	}

	/***
	 * 设置图标拖拽监听器
	 * 
	 * @param v 拖拽图标
	 */
	private void setDragListener(ImageView v) {
		// Resizes by deltas: each move adds the change in finger position since the last event to
		// width and height.
		v.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dragX = event.getX(); // 记录手指最后滑动到的位置
					dragY = event.getY();
					break;

				case MotionEvent.ACTION_MOVE:
					// 计算手指停留的位置和最后停留的位置的距离
					int addX = (int) (event.getX() - dragX);
					int addY = (int) (event.getY() - dragY);
					dragX = event.getX(); // 让最后的位置=现在位置
					dragY = event.getY();
					width += addX; // 得到现位置的长
					height += addY;

					LayoutParams layoutParams = (LayoutParams) EditWidget.this.getLayoutParams();
					// Height is clamped first, to drawWidth plus half; then width, to drawWidth
					// plus a third. With margin 20 px, drawWidth is 80 and the minimums are 120
					// and 106. An event that hits either clamp changes no layout.
					if (height < drawWidth + drawWidth / 2) {
						height = drawWidth + drawWidth / 2;
					} else if (width < drawWidth + drawWidth / 3) {
						width = drawWidth + drawWidth / 3;
					} else {

						width = Math.abs(width);
						height = Math.abs(height);
						// Width goes into the frame's layout params, while height becomes the text
						// view's minimum height less both margins, so the frame still wraps its
						// content.
						if (addX != 0) {
							layoutParams.width = width;
						}
						if (addY != 0) {
							editTV.setMinimumHeight(height - 2 * margin);
							editTV.invalidate();
							editTV.requestLayout();
						}

						EditWidget.this.setLayoutParams(layoutParams);
					}

					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				// Consuming every event keeps the handle receiving the whole gesture.
				return true;
			}
		});
	}

	/***
	 * 设置是否可以拖拽
	 * 
	 * @param flag 是否可以拖拽
	 */
	public void setDragFlag(boolean flag) {
		this.dragFlag = flag;
	}

	/**
	 * 设置大小和位置
	 */
	public void setRect(int x, int y, int width, int height) {
		// Sizes below drawWidth are raised to it. The frame's height stays WRAP_CONTENT, and the
		// requested height becomes the text view's minimum height less both margins; for example,
		// height 200 with margin 20 gives 160.
		this.width = width;
		this.height = height;
		if (this.width < drawWidth) {
			this.width = drawWidth;
		}
		if (this.height < drawWidth) {
			this.height = drawWidth;
		}
		this.leftX = x;
		this.topY = y;
		LayoutParams layoutParams = (LayoutParams) getLayoutParams();
		layoutParams.width = this.width;
		editTV.setMinimumHeight(this.height - 2 * margin);
		layoutParams.height = LayoutParams.WRAP_CONTENT;
		layoutParams.leftMargin = leftX;
		layoutParams.topMargin = topY;
		setLayoutParams(layoutParams);
	}
}
