/*
 * Shows pages from an Adapter as a horizontally paged, zoomable and scrollable reader. It holds at
 * most three page views after each layout: the current one plus its left and right neighbours,
 * keyed by adapter index. Views dropped from that window go into a cache for reuse. Touch events
 * pass through a ScaleGestureDetector and then a GestureDetector. Their callbacks build up pending
 * offsets (mXScroll, mYScroll) and a scale (mScale), then call requestLayout. onLayout applies and
 * clears those offsets, switches mCurrent when the page has moved far enough, and places the
 * neighbours beside it. The view also posts itself as a Runnable to step Scroller animations, and
 * reports the end of motion through protected hooks that subclasses override.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.adapter.MuPDFPageAdapter;
import cn.com.quarelor.word.adapter.PageAdapter;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * The ReaderView class is here to help implement user interaction of multiple
 * Views (pages).
 * <p>
 * ReaderView提供了一个OnGestureListener，监听用户触屏动作，然后对其显示的pageview进行操作
 * </p>
 */
public class ReaderView extends AdapterView<Adapter> implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener, Runnable
{

	/**
	 * Direction codes returned by directionOfTravel; a motion is diagonal unless one axis is more
	 * than twice the other.
	 */
	private static final int MOVING_DIAGONALLY = 0; // 对角线
	private static final int MOVING_LEFT = 1; // 左
	private static final int MOVING_RIGHT = 2; // 右
	private static final int MOVING_UP = 3; // 上
	private static final int MOVING_DOWN = 4; // 下

	/**
	 * Pixel gap between neighbouring pages; onLayout adds each page's centring offset on top of
	 * it.
	 */
	private static final int GAP = 20;
	private static final float MAX_SCALE = 5.0f;
	/**
	 * Static and mutable, so every instance shares it; initScale and onMeasure rewrite it, and
	 * portrait resets it to 1.0.
	 */
	private static float MIN_SCALE = 1.0f; // 初始化的最小值

	/**
	 * onFling widens the scroll bounds by this many pixels on each side before deciding whether to
	 * start an inertial fling.
	 */
	private static final int FLING_MARGIN = 100;
	/**
	 * In reflow mode both the lower and upper zoom limits are multiplied by this, which halves
	 * them.
	 */
	private static final float REFLOW_SCALE_FACTOR = 0.5f;

	/**
	 * Adapter index of the page on screen; also the key for mChildViews.
	 */
	private int mCurrent; // 当前pageview显示到哪个页面了
	/**
	 * Set by setDisplayedViewIndex; the next onLayout then discards every child and every pending
	 * offset and rebuilds around mCurrent.
	 */
	private boolean mResetLayout;
	private boolean mReflow = false;
	/**
	 * After onLayout prunes, this holds only indices mCurrent-1, mCurrent and mCurrent+1.
	 */
	private SparseArray<View> mChildViews = new SparseArray<View>(3); // left
																		// right
																		// child
	private LinkedList<View> mViewCache = new LinkedList<View>();
	private boolean mUserInteracting; // Whether the user is interacting
	private Adapter mAdapter;
	private float mScale = 1.0f;
	/**
	 * Pending offsets since the last layout; onLayout adds them to the current view's position and
	 * then resets them to zero.
	 */
	private int mXScroll;
	private int mYScroll;
	/**
	 * Last Scroller position read by run, so each animation step adds only the delta since the
	 * previous step.
	 */
	private int mScrollerLastX;
	private int mScrollerLastY;

	protected final Scroller mScroller;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleGestureDetector;
	protected boolean mScaling;
	/**
	 * Set while pinching so onScroll and onFling ignore movement; cleared on a two-finger pan and
	 * on ACTION_UP.
	 */
	private boolean mScrollDisabled;
	private Context mContext;

	/**
	 * Pointer ids for the first and second finger, used to tell a two-finger pan from a pinch in
	 * ACTION_MOVE.
	 */
	protected int mActivePointerId = -1;
	protected int mActiveSecondPointerId = -1;
	private float mLastX = -1;
	private float mLastY = -1;
	/**
	 * Finger distance measured when the second pointer goes down; each later move compares the
	 * current distance against it.
	 */
	private float distanct;

	private int statusheight = 0; // 状态栏的高度

	/**
	 * False until the first layout in Big mode; that first layout with top 0 adds the
	 * application's top padding.
	 */
	private boolean bigFirst;
	private DisplayMetrics mDisplayMetrics;

	protected C.Mode mMode;
	/**
	 * True while two fingers pan without changing their distance; onScale then leaves the scale
	 * unchanged.
	 */
	protected boolean draging;
	private boolean formFlag;

	/**
	 * When false in Big mode, horizontal scrolling is discarded.
	 */
	protected boolean BIG_SCALE = true;
	protected String hashId;

	public ReaderView(Context context)
	{
		super(context);
		mContext = context;
		mReflow = false;
		mGestureDetector = new GestureDetector(context, this);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
		mScroller = new Scroller(context);
		// Registering the double-tap listener is what routes double taps to onDoubleTap.
		mGestureDetector.setOnDoubleTapListener(this);
		mDisplayMetrics = new DisplayMetrics();
	}

	public ReaderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		mReflow = false;
		mGestureDetector = new GestureDetector(context, this);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
		mScroller = new Scroller(context);
		mGestureDetector.setOnDoubleTapListener(this);
	}

	public ReaderView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		mReflow = false;
		mGestureDetector = new GestureDetector(context, this);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
		mScroller = new Scroller(context);
		mGestureDetector.setOnDoubleTapListener(this);
	}

	public void setHashId(String hashId)
	{

		this.hashId = hashId;
	}

	public boolean isFormFlag()
	{

		// True only when the form flag is set and the first page (index 0) is displayed; the
		// vertical clamps below depend on this.
		if (formFlag && getDisplayedViewIndex() == 0)
		{
			return true;
		}
		return false;
	}

	public void setFormFlag(boolean formFlag)
	{

		this.formFlag = formFlag;
	}

	public boolean isMin()
	{

		// An exact float comparison; it is true after refresh because initScale assigns the same
		// value to mScale and MIN_SCALE.
		return mScale == MIN_SCALE;
	}

	public int getDisplayedViewIndex()
	{

		return mCurrent;
	}

	/***
	 * 回到初始位置(修改缩放比例为1.0)
	 */
	protected void backToInit()
	{

		refresh(false);
	}

	public void refresh(boolean reflow)
	{

		// Resets the scale to 1.0, then initScale may replace it with the landscape minimum before
		// the offsets are cleared.
		mReflow = reflow;
		mScale = 1.0f;
		initScale();
		mYScroll = 0;
		mXScroll = 0;
		// Every held child is cast to PageView, so the adapter must produce PageView instances.
		for (int i = 0, len = mChildViews.size(); i < len; i++)
		{
			((PageView) mChildViews.valueAt(i)).init();
		}
		requestLayout();
	}

	/**
	 * 	刷新所有图片
	 */
	public void refershAllPage()
	{

		// Asks each held page to redraw its content without changing the layout or the scale.
		for (int i = 0, len = mChildViews.size(); i < len; i++)
		{
			PageView pageView = (PageView) mChildViews.valueAt(i);
			if (null != pageView)
			{
				pageView.refreshAll();// 刷新
			}
		}
	}

	/**
	 * 设置需要显示的页面
	 */
	public void setDisplayedViewIndex(int i)
	{

		// 1.2.判断页面索引是否合法
		if (0 <= i && i < mAdapter.getCount())
		{

			// The old index goes to onMoveOffChild before mCurrent changes. Setting mResetLayout
			// makes the next onLayout rebuild the children and drop the offsets, so the new page
			// appears in its resting position. Indices outside 0..count-1 are ignored, and
			// mAdapter must already be set.
			onMoveOffChild(mCurrent);
			mCurrent = i;
			onMoveToChild(i);
			mResetLayout = true;
			requestLayout();
		}
	}

	/**
	 * 页面滑动控制
	 */
	public void moveToNext()
	{

		// Works only if the neighbour has already been laid out. The slide animates the correction
		// that brings it on screen, and onLayout then advances mCurrent once the current page has
		// moved far enough.
		View childView = mChildViews.get(mCurrent + 1);
		if (childView != null)
		{
			slideViewOntoScreen(childView);
		}
	}

	/**
	 * 页面滑动控制
	 */
	public void moveToPrevious()
	{
		// Refuses to go below the ToolBox start page.
		if (mCurrent - 1 < ToolBox.getInstance().getStartPage())
		{
			return;
		}
		View childView = mChildViews.get(mCurrent - 1);
		if (childView != null)
		{
			slideViewOntoScreen(childView);
		}
	}

	/**
	 * 重新展开子项
	 */
	public void resetupChildren()
	{

		for (int i = 0; i < mChildViews.size(); i++)
		{
			onChildSetup(mChildViews.keyAt(i), mChildViews.valueAt(i));
		}
	}

	/**
	 * 映射到所有子项
	 */
	public void applyToChildren(ViewMapper mapper)
	{

		for (int i = 0; i < mChildViews.size(); i++)
		{
			mapper.applyToView(mChildViews.valueAt(i));
		}
	}

	/***
	 * 根据索引来改变显示的页面
	 */
	protected void onMoveToChild(int index)
	{

		// 2.切换到某个child
		changePage(mCurrent);
		// changePage receives mCurrent, which both callers in this class have already set to
		// index.
		resetupChildren();

		MuPDFView pageView = (MuPDFView) getDisplayedView();// 获取当前页面
		if (pageView == null)
		{
			return;
		}

		// A non-zero top held by the page is turned into a vertical scroll offset and then cleared
		// on the page, so the next layout shifts the view by that amount instead.
		if (pageView.getMTop() != 0)
		{
			mYScroll = -pageView.getMTop();
			pageView.resetTop();
			requestLayout();
		}
	}

	/***
	 * 改变页面的回调
	 */
	protected void changePage(int index)
	{
		// nothing
	}

	/*****
	 * 移出当前的child
	 */
	protected void onMoveOffChild(int i)
	{

		// 1.移出当前的child
	}

	public View getSelectedView()
	{

		// Selection is not supported; setSelection is also a no-op.
		return null;
	}

	/**
	 * 获取当前显示的页面
	 */
	public View getDisplayedView()
	{

		// Needed because close() sets mChildViews to null.
		if (null != mChildViews)
		{
			return mChildViews.get(mCurrent);
		}
		return null;
	}

	public void run()
	{
		// Each frame reads the Scroller, adds the movement since the last frame to the offsets,
		// lays out and reposts itself. For example, currX 30 after a last value of 20 adds 10 to
		// mXScroll. Once the Scroller is finished and no finger is down, the current page is
		// settled.
		if (!mScroller.isFinished())
		{
			mScroller.computeScrollOffset();
			int x = mScroller.getCurrX();
			int y = mScroller.getCurrY();
			mXScroll += x - mScrollerLastX;
			mYScroll += y - mScrollerLastY;
			mScrollerLastX = x;
			mScrollerLastY = y;
			requestLayout();
			post(this);
		} else if (!mUserInteracting)
		{
			// End of an inertial scroll and the user is not interacting.
			// The layout is stable
			if (null != mChildViews)
			{
				View v = mChildViews.get(mCurrent);
				if (v != null)
				{
					postSettle(v);
				}
			}

		}
	}

	public boolean onDown(MotionEvent e)
	{
		// Just finish and scroll we're holding
		mScroller.forceFinished(true);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{

		// 在起始页时不允许向前翻页
		if (ToolBox.getInstance().getStartPage() == mCurrent && velocityX > 0)
		{
			return true;
		}
		if (mScrollDisabled)
		{
			return true;
		}
		View v = mChildViews.get(mCurrent);
		if (v != null)
		{
			Rect bounds = getScrollBounds(v);
			switch (directionOfTravel(velocityX, velocityY))
			{
			case MOVING_LEFT:
				// bounds.left is width minus the view's right edge; at or above 0 the page's right
				// edge is already on screen, so a left fling turns to the next page.
				if (bounds.left >= 0)
				{
					// Fling off to the left bring next view onto screen
					View vl = mChildViews.get(mCurrent + 1);

					if (vl != null)
					{
						slideViewOntoScreen(vl);
						return true;
					}
				}
				break;
			case MOVING_RIGHT:
				// bounds.right is minus the view's left edge; at or below 0 the left edge is on
				// screen, so a right fling turns back.
				if (bounds.right <= 0)
				{
					// Fling off to the right bring previous view onto screen
					View vr = mChildViews.get(mCurrent - 1);
					if (vr != null)
					{
						slideViewOntoScreen(vr);
						return true;
					}
				}
				break;
			}

			// The fling starts at 0,0, so run applies only relative movement; its limits are the
			// range of offsets that keep the page covering the screen.
			mScrollerLastX = mScrollerLastY = 0;
			// Only fling when the view lies within the bounds widened by
			// FLING_MARGIN, so a small over scroll still allows a fling
			Rect expandedBounds = new Rect(bounds);
			expandedBounds.inset(-FLING_MARGIN, -FLING_MARGIN);

			if (withinBoundsInDirectionOfTravel(bounds, velocityX, velocityY) && expandedBounds.contains(0, 0))
			{
				mScroller.fling(0, 0, (int) velocityX, (int) velocityY, bounds.left, bounds.right, bounds.top, bounds.bottom);
				post(this);
			}

		}

		return true;
	}

	public int getMtop()
	{
		// Returns 0 when no page is displayed; getTotalHeight below casts without that check.
		return getMTop((MuPDFView)getDisplayedView());
	}
	public int getTotalHeight(){
		return ((MuPDFView)getDisplayedView()).getTotalHeight();
	}
	protected int getMTop(MuPDFView pageView)
	{

		if (pageView == null)
		{
			return 0;
		}
		return pageView.getMTop();
	}

	/**
	 * 滑动的时候
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{

		if (getDisplayedView() == null)
		{
			return true;
		}

		// Blocks a rightward drag (negative distanceX) while on or before a non-zero start page
		// whose left edge is already at or right of the screen's left edge.
		if (ToolBox.getInstance().getStartPage() != 0 && distanceX < 0 && getDisplayedView().getLeft() >= 0 && ToolBox.getInstance().getStartPage() >= mCurrent)
		{
			return true;
		}

		if (!mScrollDisabled)
		{

			// In Big mode with BIG_SCALE off, horizontal movement is dropped entirely.
			if (C.Mode.Big == mMode && !BIG_SCALE)
			{
				mXScroll = 0;
			} else
			{
				mXScroll -= distanceX;
				// In Big mode, once the page's right edge is at or inside the view's right edge,
				// further leftward movement is cancelled.
				if (mMode == C.Mode.Big && getDisplayedView().getRight() <= getRight() && mXScroll < 0)
				{
					mXScroll = 0;
				}
			}

			mYScroll -= distanceY;
			if (mMode == C.Mode.Viewing || mMode == C.Mode.Big)
			{
				// Vertical limits apply only to the first page with the form flag set, and not
				// during a pinch.
				if (!mScaling && isFormFlag())
				{
					MuPDFView muPDFView = (MuPDFView) getDisplayedView();
					if (mMode != C.Mode.Big)
					{
						// Stops an upward drag once the visible bottom, taken from the page top
						// and the view height divided by the scale, passes the scaled total
						// content height by more than half the scaled view height.
						if (mYScroll <= 0 && -getMtop() + getDisplayedView().getHeight() / mScale > muPDFView.getTotalHeight() * mScale + getDisplayedView().getHeight() / mScale / 2)
						{
							mYScroll = 0;/// ，禁止上下滑动

							requestLayout();
							return true;
						}
					} else
					{
						// Big-mode variant of the same stop; it uses MIN_SCALE instead of mScale
						// and subtracts the ToolBox draw height.
						if (mYScroll <= 0 && -getMtop() / MIN_SCALE + getDisplayedView().getHeight() / MIN_SCALE - ToolBox.getInstance().getDrawHeight() > muPDFView.getTotalHeight() / MIN_SCALE + getDisplayedView().getHeight() / MIN_SCALE / 2)
						{

							mYScroll = 0;/// ，禁止上下滑动
							requestLayout();
							return true;
						}
					}
					// The page gets the move first; if it refuses, the offset is dropped.
					if (!muPDFView.setMoveTop(-mYScroll))
					{
						mYScroll = 0;
					} else
					{

						// Clamps at the top: the page may not move below the application's top
						// padding.
						if (getMtop() - MyApplication.getPaddingTop() + mYScroll > 0)
						{
							mYScroll = 0;/// 滑动到屏幕最上边就不能在滑动了
						}

						// Clamps at the bottom in Big mode: the content's end may not rise above
						// the view height minus the draw height.
						if (mMode == C.Mode.Big && getTotalHeight() + getMtop() + mYScroll < getHeight() - ToolBox.getInstance().getDrawHeight())
						{
							mYScroll = 0;/// 滑动到屏幕最下边就不能在滑动了
						}
					}

				}
			}

			requestLayout();
		}
		// Returns false even when it consumed the scroll.
		return false;
	}

	/**
	 * Two-finger pan path called from ACTION_MOVE during a pinch. Vertical movement is ignored
	 * while the displayed page's top is below the view's top, and a displayed page must exist.
	 */
	public boolean onScroll(float mXScrollNew, float yScrollNew)
	{

		if (!mScrollDisabled)
		{

			if (C.Mode.Big == mMode && !BIG_SCALE)
			{
				mXScroll = 0;
			} else
			{

				mXScroll -= mXScrollNew;

				if (mMode == C.Mode.Big && getDisplayedView().getRight() <= getRight() && mXScroll < 0)
				{
					mXScroll = 0;
				}
			}
			int top = getDisplayedView().getTop();
			if (top > 0)
			{
				mYScroll = 0;
			} else
			{
				mYScroll -= yScrollNew;
			}
			requestLayout();
		}
		return true;
	}

	public int scrollY(float yScroll, int top, boolean x)
	{

		// Applies only in Big mode or when x is true, and only on the first form page; in every
		// other case it returns 0 without scrolling.
		if ((mMode == C.Mode.Big || x) && isFormFlag())
		{

			mYScroll -= yScroll;
			// Clamps between top and bottom limits. Example: total height 2000, top -500, view
			// height 1000, draw height 100; any mYScroll below -600 is set to -600, which puts the
			// content's end exactly at 900.
			if (top - MyApplication.getPaddingTop() + mYScroll > 0)
			{
				mYScroll = 0;/// 滑动到屏幕最上边就不能在滑动了
			} else if (getTotalHeight() + top + mYScroll < getHeight() - ToolBox.getInstance().getDrawHeight())
			{
				mYScroll = -(getTotalHeight() + top - (getHeight() - ToolBox.getInstance().getDrawHeight()));
			}
			MuPDFView pageView = (MuPDFView) getDisplayedView();
			if (!pageView.setMoveTop(-mYScroll))
			{
				mYScroll = 0;
			}
			// Returns the offset actually applied, or 0 when the page rejected the move.
			return mYScroll;
		}
		return 0;

	}

	public void scrollY(int y)
	{
		// Sets an absolute pending offset rather than adding to the current one.
		mYScroll = y;
		requestLayout();
	}

	/** ======================= 下面的方法主要针对缩放 ======================= */
	public boolean onScale(ScaleGestureDetector detector)
	{

		// While two fingers are panning, scale changes are ignored.
		if (draging)
		{
			return true;
		}

		float previousScale = mScale;
		// Lower limit is MIN_SCALE; upper limit is 5, or 3 in Big mode. Both are halved in reflow
		// mode.
		float min = MIN_SCALE * (mReflow ? REFLOW_SCALE_FACTOR : 1.0f);
		float max;
		if (getMode() == C.Mode.Big)
		{
			max = MAX_SCALE * (mReflow ? REFLOW_SCALE_FACTOR : 1.0f) * 0.6f;
		} else
		{
			max = MAX_SCALE * (mReflow ? REFLOW_SCALE_FACTOR : 1.0f);
		}
		// Clamps the new scale; for example, 4.8 times a factor of 1.1 gives 5.28, which becomes
		// 5.0 outside Big mode.
		mScale = Math.min(Math.max(mScale * detector.getScaleFactor(), min), max);

		if (!mReflow)
		{
			// 1.2.找到当前view
			View childView = mChildViews.get(mCurrent);
			if (childView != null)
			{

				int left = childView.getLeft();
				int top = childView.getTop();

				// Work out the focus point relative to the view top left
				int x, y;
				// Focus point relative to the current page's pending top-left corner.
				x = (int) detector.getFocusX() - (left + mXScroll);
				y = (int) detector.getFocusY() - (top + mYScroll);

				// Keep that point still while scaling
				mXScroll += x - x * (mScale / previousScale);
				mYScroll += y - y * (mScale / previousScale);
				requestLayout();
			}

		}
		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector)
	{

		mScaling = true;
		// Ignore any scroll amounts yet to be accounted for: the
		// screen is not showing the effect of them, so they can
		// only confuse the user
		mXScroll = mYScroll = 0;

		// Disable paging
		mScrollDisabled = true;
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector)
	{

		// mScrollDisabled stays set until ACTION_UP, so a fling cannot start at the end of a
		// pinch.
		mScaling = false;
		draging = false;
		if (isFormFlag())
		{
			MuPDFView pageView = (MuPDFView) getDisplayedView();
			// If zooming out left the visible bottom past the content, the page's top is reset and
			// the layout recomputed.
			if (-getMtop() + getDisplayedView().getHeight() / mScale > pageView.getTotalHeight() * mScale)
			{
				pageView.resetTop();
				requestLayout();
			}
		}

	}

	public boolean onTouchEvent(MotionEvent event)
	{

		// The scale detector sees every event first; the gesture detector is skipped mid-pinch so
		// scrolls and flings do not fight the zoom.
		mScaleGestureDetector.onTouchEvent(event);// 先响应
		if (!mScaling)
		{
			mGestureDetector.onTouchEvent(event);
		}

		switch (MotionEventCompat.getActionMasked(event))
		{
		case MotionEvent.ACTION_DOWN:// 手指按下的时候的事件
			mLastX = event.getX();
			mLastY = event.getY();
			// 如果只有一个点，该点会设置成该活动指针
			mActivePointerId = MotionEventCompat.getPointerId(event, 0);
			mUserInteracting = true;
			return true;

		case MotionEvent.ACTION_POINTER_DOWN:
			// Takes the pointer at index 1 as the second finger and measures its distance from the
			// last tracked position of the first finger.
			mActiveSecondPointerId = MotionEventCompat.getPointerId(event, 1);
			final int pointerIndex = MotionEventCompat.findPointerIndex(event, mActiveSecondPointerId);
			final float x = MotionEventCompat.getX(event, pointerIndex);
			final float y = MotionEventCompat.getY(event, pointerIndex);
			distanct = DisplayUtil.distance(mLastX, mLastY, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// 添加判断状态避免点击时的误判
			if (mScaling)
			{
				final int pointerIndex1 = MotionEventCompat.findPointerIndex(event, mActivePointerId);
				final int pointerIndex2 = MotionEventCompat.findPointerIndex(event, mActiveSecondPointerId);
				if (pointerIndex1 == -1 || pointerIndex2 == -1)
				{
					return true;
				} else
				{

					final float x1 = MotionEventCompat.getX(event, pointerIndex1);
					final float y1 = MotionEventCompat.getY(event, pointerIndex1);
					float x2 = MotionEventCompat.getX(event, pointerIndex2);
					float y2 = MotionEventCompat.getY(event, pointerIndex2);
					float currentDistance = DisplayUtil.distance(x1, y1, x2, y2);
					// A change in finger distance under 80 px counts as a pan: the page follows
					// the first finger and paging is re-enabled. Example: 300 at start and 350 now
					// is a pan, while 400 is a pinch. distanct is not updated, so drift builds up
					// against the starting distance.
					if (Math.abs(currentDistance - distanct) < 80)
					{
						float dx = mLastX - x1;
						float dy = mLastY - y1;
						onScroll(dx, dy);
						mLastX = x1;
						mLastY = y1;
						draging = true;

						mScrollDisabled = false;
					} else
					{
						mScrollDisabled = true;
						draging = false;
					}
					return true;

				}

			} else
			{
				// Single-finger moves go to the onTouchMove hook, whose default returns false.
				return onTouchMove(event);
			}

		case MotionEvent.ACTION_UP:
			draging = false;
			mScrollDisabled = false;
			mUserInteracting = false;
			View v = mChildViews.get(mCurrent);
			if (v != null)
			{
				if (mScroller.isFinished())
				{
					// If, at the end of user interaction, there is no
					// current inertial scroll in operation then slide
					// things back
					// into place
					// 将图片归位到屏幕之内
					slideViewOntoScreen(v);
				}
				// startScroll clears isFinished, so this settles immediately only when no slide
				// was started. Drawing mode never settles here.
				if (mScroller.isFinished() && mMode != C.Mode.Drawing)
				{
					postSettle(v);
				}
				return onTouchUp(event);

			}

			break;
		}

		return true;
	}

	private int getStatusBarheight()
	{
		try
		{
			// Reads a platform-internal dimension through reflection; any failure falls back to 72
			// px.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			int x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
			statusheight = getResources().getDimensionPixelSize(x);
		} catch (Exception e)
		{
			statusheight = 72;
		}
		return statusheight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Value 2 is the landscape orientation constant. The view is sized to the full display
		// minus the status bar and title bar. The screen size is stored in the application, and
		// the scale is recomputed only when the stored width differs from the measure spec's
		// width.
		if (getResources().getConfiguration().orientation == 2)
		{
			int w = MyApplication.getDispalyMetrics().widthPixels;
			statusheight = getStatusBarheight();
			int h = MyApplication.getDispalyMetrics().heightPixels - statusheight - DisplayUtil.convertDIP2PX(C.TitleBeight);
			if (mAdapter != null)
			{
				if (MyApplication.getScreenPointF() == null || (MyApplication.getScreenPointF() != null && MyApplication.getScreenPointF().x != getDefaultSize(0, widthMeasureSpec)))
				{
					MyApplication.setScreenPointF(new PointF(w, h));
					initScale();
				}
			}
			setMeasuredDimension(w, h);
		} else
		{
			statusheight = getStatusBarheight();
			// Portrait clears the stored screen size and resets the shared minimum scale to 1.
			MyApplication.setScreenPointF(null);
			MIN_SCALE = 1.0f;
			setMeasuredDimension(MyApplication.getDispalyMetrics().widthPixels, MyApplication.getDispalyMetrics().heightPixels - statusheight - DisplayUtil.convertDIP2PX(C.TitleBeight));
		}
		// Measure all our children
		for (int i = 0, l = getChildCount(); i < l; i++)
		{
			// Children are remeasured so they follow the current scale and view size.
			measureView(getChildAt(i));
		}

	}

	/**
	 * 仅仅是为了在第一次进入的时候间距固定
	 */
	public void setEnableBigFirst()
	{
		// Makes the next Big-mode layout at top 0 add the top padding again.
		bigFirst = false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{

		super.onLayout(changed, l, t, r, b);
		// Returns early before an adapter is set or after close().
		if (null == mAdapter || null == mChildViews)
		{
			return; // Not ready
		}

		View cv = mChildViews.get(mCurrent);

		if (!mResetLayout)
		{
			// Perform any looping if a child may have moved inside bounds
			if (cv != null)
			{
				Point sizeOffset = subScreenSizeOffset(cv);
				// 向右滑动
				if (cv.getLeft() + cv.getMeasuredWidth() + sizeOffset.x + 10 + mXScroll < getWidth() / 3)
				{
					if (mCurrent + 1 < mAdapter.getCount())
					{
						postUnsettle(cv);
						// The posted run settles the new page once no animation remains.
						post(this);
						// Post to invoke test for end of animation
						mCurrent++;
						onMoveToChild(mCurrent);
					}
				}
				// 向左滑动
				if (cv.getLeft() - sizeOffset.x - 10 + mXScroll >= getWidth() / 3)
				{
					if (mCurrent > 0)
					{
						postUnsettle(cv);
						post(this);
						// Post to invoke test for end of animation
						mCurrent--;
						onMoveToChild(mCurrent);
					}
				}
			}

			// Remove not needed children and hold them for reuse
			int numChildren = mChildViews.size();
			// Keys are copied first because removing entries from a SparseArray shifts the
			// positions that keyAt reads.
			int[] childIndices = new int[numChildren];
			for (int i = 0; i < numChildren; i++)
			{
				childIndices[i] = mChildViews.keyAt(i);
			}

			for (int i = 0; i < numChildren; i++)
			{
				int ai = childIndices[i];
				// Only mCurrent and its direct neighbours stay; each other view passes to
				// onNotInUse and is cached for reuse.
				if (ai < mCurrent - 1 || ai > mCurrent + 1)
				{
					View destoryView = mChildViews.get(ai);
					onNotInUse(destoryView);
					mViewCache.add(destoryView);
					removeViewInLayout(destoryView);
					destoryView(ai);
					mChildViews.remove(ai);
				}
			}
		} else
		{
			// Full reset: every child is cached, pending offsets are dropped, and run is posted to
			// settle the rebuilt page.
			mResetLayout = false;
			mYScroll = 0;
			mXScroll = 0;

			// Remove all children and hold them for reuse
			int numChildren = mChildViews.size();
			for (int i = 0; i < numChildren; i++)
			{
				View child = mChildViews.valueAt(i);
				onNotInUse(child);
				mViewCache.add(child);
				removeViewInLayout(child);
			}
			mChildViews.clear();
			// post to ensure generation of hq page image
			post(this);
		}

		// 1.3.在当前页或者左页或者右页为空的情况下，需要new pageview
		boolean needInval = (mChildViews.get(mCurrent) == null);
		cv = getOrCreateChild(mCurrent);

		Point cvOffset = subScreenSizeOffset(cv);
		int cvLeft;
		int cvTop;
		if (needInval)
		{
			// Scroll will have no effect yet - but needed values will be
			// 0,0 since that's how cv is invalidated
			cvLeft = cvOffset.x;
			cvTop = cvOffset.y;
		} else
		{
			cvLeft = cv.getLeft() + mXScroll;
			cvTop = cv.getTop() + mYScroll;
		}

		mYScroll = 0;
		mXScroll = 0;
		int cvRight;
		int cvBottom;

		if (C.Mode.Big == mMode)
		{
			// The first Big-mode layout at the top is pushed down by the padding; bigFirst then
			// stops this from repeating.
			if (cvTop == 0 && !bigFirst)
			{
				cvTop += MyApplication.getPaddingTop();
			}
			cvBottom = cvTop + cv.getMeasuredHeight();
			bigFirst = true;
			// In Big mode the page never leaves a gap on its left side, and only the horizontal
			// correction is applied.
			if (cvLeft > 0)
			{
				cvLeft = 0;
			}
			cvRight = cvLeft + cv.getMeasuredWidth();
			Point cvCorrection = getCorrection(getScrollBounds(cvLeft, cvTop, cvRight, cvBottom));
			cvRight += cvCorrection.x;
			cvLeft += cvCorrection.x;
			int drawHeight = ToolBox.getInstance().getDrawHeight();

			// For non-form pages, if the bottom would sit above the view height minus the draw
			// height (for example 1000 - 120 = 880), the bottom is pinned there and the top is
			// derived from the page height.
			if (!((PageView) cv).isFormPage() && (cvBottom - cvTop > cv.getMeasuredHeight() || cvBottom < getHeight() - drawHeight))
			{
				cvBottom = getHeight() - drawHeight;
				cvTop = -cv.getMeasuredHeight() + cvBottom;// 设置刚好下边界和控件吻合
			}

		} else
		{
			cvRight = cvLeft + cv.getMeasuredWidth();
			cvBottom = cvTop + cv.getMeasuredHeight();
			bigFirst = true;
			// With no touch and no animation the page snaps fully into bounds. During interaction,
			// only a page no taller than the view is kept vertically centred.
			if (!mUserInteracting && mScroller.isFinished())
			{
				Point corr = getCorrection(getScrollBounds(cvLeft, cvTop, cvRight, cvBottom));
				cvRight += corr.x;
				cvLeft += corr.x;
				cvTop += corr.y;
				cvBottom += corr.y;
			} else if (cv.getMeasuredHeight() <= getHeight())
			{
				// When the current view is as small as the screen
				// force it to stay
				// centred while user scales in and out
				Point corr = getCorrection(getScrollBounds(cvLeft, cvTop, cvRight, cvBottom));
				cvTop += corr.y;
				cvBottom += corr.y;
			}
		}

		mYScroll = 0;
		mXScroll = 0;
		cv.layout(cvLeft, cvTop, cvRight, cvBottom);
		if (mCurrent > 0)
		{
			// 1.5.找到左一页pageview
			View lv = getOrCreateChild(mCurrent - 1);

			Point leftOffset = subScreenSizeOffset(lv);
			// The gap includes both pages' centring offsets, so each page sits in its own
			// screen-wide slot. Example: a 1000 px view with 800 px pages gives 20 + 100 + 100 =
			// 220.
			int gap = GAP + cvOffset.x + leftOffset.x;
			// 1.5.1.如果直接放左边，间距有问题。需要判断间距。
			int left = cvLeft - lv.getMeasuredWidth() - gap;
			// Neighbours are centred vertically on the current page's midline.
			int height = (cvBottom + cvTop - lv.getMeasuredHeight()) / 2;// 设置到和当前view
																			// 水平中心线对齐
			lv.layout(left, height, cvLeft - gap, (cvBottom + cvTop + lv.getMeasuredHeight()) / 2);
			changePage(mCurrent);
		}
		// A right neighbour is created only when another adapter item exists.
		if (mCurrent + 1 < mAdapter.getCount())
		{
			View rv = getOrCreateChild(mCurrent + 1);
			Point rightOffset = subScreenSizeOffset(rv);
			int gap = GAP + cvOffset.x + rightOffset.x;
			int height = (cvBottom + cvTop - rv.getMeasuredHeight()) / 2;// 设置到和当前view
																			// 水平中心线对齐
			rv.layout(cvRight + gap, height, cvRight + rv.getMeasuredWidth() + gap, (cvBottom + cvTop + rv.getMeasuredHeight()) / 2);
			changePage(mCurrent);
		}
	}

	public Adapter getAdapter()
	{

		return mAdapter;
	}

	/**
	 * 设置adapter
	 */
	public void setAdapter(Adapter adapter)
	{

		mAdapter = adapter;
		// A new adapter throws away every held and cached view.
		init();
	}

	public void init()
	{

		mChildViews.clear();
		mViewCache.clear();
		// Clears both maps and the view group; the next layout creates fresh children from the
		// adapter.
		removeAllViewsInLayout();
		initScale();
		requestLayout();// 发起重新布局，在onLayout中定义布局规则
	}

	public float getMinScale()
	{
		return MIN_SCALE;
	}

	private void initScale()
	{
		int orientation = getResources().getConfiguration().orientation;
		// Portrait (1) always uses a minimum of 1.0.
		if (orientation == 1)
		{
			MIN_SCALE = 1.0f;
			return;
		}
		// Only these two exact adapter classes qualify; subclasses fail the equals test.
		if (mAdapter != null && (mAdapter.getClass().equals(MuPDFPageAdapter.class) || mAdapter.getClass().equals(PageAdapter.class)))
		{
			PointF screenPointF = MyApplication.getScreenPointF();
			if (screenPointF != null)
			{
				// Example on a 1280x640 stored screen: vs = 1280*1448/1024 = 1810 and mScale =
				// 1810/640 ≈ 2.83. vs is not below 640, so it stays. Both mScale and MIN_SCALE
				// become 2.83.
				float vs = screenPointF.x * 1448 / 1024;
				mScale = screenPointF.x * 1448 / (screenPointF.y * 1024);
				if (vs < screenPointF.y)
				{
					mScale = 1.0f / mScale;
				}
				MIN_SCALE = mScale;
			}
		}
	}

	/**
	 * 获取view缓存
	 */
	private View getCached()
	{

		// Returns the oldest recycled view, or null so the adapter inflates a new one.
		if (mViewCache.size() == 0)
		{
			return null;
		} else
		{
			return mViewCache.removeFirst();
		}

	}

	/**
	 * 获取或者创建child 根据 {@link #getAdapter()}的{@link Adapter#getView(int, View,
	 * ViewGroup)}方法，得到需要的view
	 */
	private View getOrCreateChild(int i)
	{
		// 1.1.找到当前view
		View child = mChildViews.get(i);

		// A new child is filled by the adapter, added, recorded and measured, then the subclass
		// hooks see it with the current scale.
		if (child == null)
		{
			// 1.2.需要new为当前页的view分配空间
			child = mAdapter.getView(i, getCached(), this);
			addAndMeasureChild(i, child);

			// 1.3.
			onChildSetup(i, child);
			onScaleChild(child, mScale);
		}
		return child;
	}

	private void destoryView(int i)
	{

		// nothing
	}

	protected void onChildSetup(int i, View v)
	{
		// do nothing
	}

	/**
	 * 最后加工
	 */
	protected void onScaleChild(View v, Float scale)
	{

	}

	/**
	 * 赋值，和向ViewGroup中添加view
	 */
	private void addAndMeasureChild(int i, View child)
	{

		// 1.2.1.向ViewGroup.LayoutParams赋值，如果child的Layout为空，则为其创建一个新的。
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null)
		{
			// 1.2.1.1.赋值
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

		// 1.2.2.添加到ViewGroup的最前面
		addViewInLayout(child, 0, params, true);
		mChildViews.append(i, child); // Record the view against it's adapter
										// index
		measureView(child);
	}

	private void measureView(View child)
	{

		// The first pass gets the natural size. The second fits it to the view and multiplies by
		// mScale. Example: a 1000x1600 view and a 500x1000 page give min(2, 1.6) = 1.6, so
		// 800x1600 at scale 1.
		child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		if (!mReflow)
		{
			float scale = Math.min((float) getWidth() / (float) child.getMeasuredWidth(), (float) getHeight() / (float) child.getMeasuredHeight());
			child.measure(MeasureSpec.makeMeasureSpec((int) (child.getMeasuredWidth() * scale * mScale), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) (scale * child.getMeasuredHeight() * mScale), MeasureSpec.EXACTLY));
		} else
		{
			// Reflow keeps the natural size and ignores the scale.
			child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	protected void onNotInUse(View child)
	{
		// do nothing
	}

	/**
	 * 获取全屏滚动的时候的 新的矫正
	 */
	private Rect getScrollBounds(int left, int top, int right, int bottom)
	{

		// The result is the range of extra offsets that keep the page covering the screen. If the
		// page is narrower or shorter than the view, that range shrinks to the single centring
		// value. Example: width 1000, left 0, right 800 gives xmin 200, xmax 0, which becomes 100.
		int xmin = getWidth() - right;
		int xmax = -left;
		int ymin = getHeight() - bottom;
		int ymax = -top;
		// Constrain within screen boundary
		if (right - left < getWidth())
		{
			xmin = xmax = (xmin + xmax) / 2;
		}
		if (bottom - top < getHeight())
		{
			ymin = ymax = (ymin + ymax) / 2;
		}

		return new Rect(xmin, ymin, xmax, ymax);
	}

	private Rect getScrollBounds(View v)
	{

		return getScrollBounds(v.getLeft() + mXScroll, v.getTop() + mYScroll, v.getLeft() + v.getMeasuredWidth() + mXScroll, v.getTop() + v.getMeasuredHeight() + mYScroll);
	}

	private Point getCorrection(Rect bounds)
	{

		// 矫正滑动时候的位置
		return new Point(Math.min(Math.max(0, bounds.left), bounds.right), Math.min(Math.max(0, bounds.top), bounds.bottom));
	}

	protected void onSettle(View v)
	{
		// nothing
	}

	protected void onUnsettle(View v)
	{
		// nothing
	}

	private void postSettle(final View v)
	{

		// Posting defers the hook until the current layout pass has finished.
		post(new Runnable()
		{

			public void run()
			{
				onSettle(v);
			}
		});
	}

	private void postUnsettle(final View v)
	{

		post(new Runnable()
		{

			public void run()
			{
				onUnsettle(v);
			}
		});
	}

	private void slideViewOntoScreen(View v)
	{

		// The correction is animated over 400 ms. In Big mode only an upward correction, or one
		// past the draw height (reduced by that height), is animated; otherwise nothing moves,
		// even horizontally, but run is still posted.
		Point corr = getCorrection(getScrollBounds(v));
		int drawHeight = ToolBox.getInstance().getDrawHeight();
		if (corr.x != 0 || corr.y != 0)
		{
			mScrollerLastY = 0;
			mScrollerLastX = 0;
			if (C.Mode.Big != mMode)
			{
				mScroller.startScroll(0, 0, corr.x, corr.y, 400);
			} else if (corr.y < 0)
			{
				mScroller.startScroll(0, 0, corr.x, corr.y, 400);
			} else if (corr.y > drawHeight)
			{
				mScroller.startScroll(0, 0, corr.x, corr.y - drawHeight, 400);
			}
			post(this);
		}

	}

	private Point subScreenSizeOffset(View v)
	{

		// Half the spare space on each axis, or 0 when the page is larger than the view.
		return new Point(Math.max((getWidth() - v.getMeasuredWidth()) / 2, 0), Math.max((getHeight() - v.getMeasuredHeight()) / 2, 0));
	}

	private static int directionOfTravel(float vx, float vy)
	{

		// One axis must exceed twice the other; for example vx=900 and vy=300 counts as moving
		// right.
		if (Math.abs(vx) > 2 * Math.abs(vy))
		{
			return (vx > 0) ? MOVING_RIGHT : MOVING_LEFT;
		} else if (Math.abs(vy) > 2 * Math.abs(vx))
		{
			return (vy > 0) ? MOVING_DOWN : MOVING_UP;
		} else
		{
			return MOVING_DIAGONALLY;
		}
	}

	private static boolean withinBoundsInDirectionOfTravel(Rect bounds, float vx, float vy)
	{

		// True when the page can still move in the fling's direction, meaning offset 0 lies on the
		// open side of the bounds.
		switch (directionOfTravel(vx, vy))
		{
		case MOVING_DIAGONALLY:
			return bounds.contains(0, 0);
		case MOVING_LEFT:
			return bounds.left <= 0;
		case MOVING_RIGHT:
			return bounds.right >= 0;
		case MOVING_UP:
			return bounds.top <= 0;
		case MOVING_DOWN:
			return bounds.bottom >= 0;
		default:
			throw new NoSuchElementException();
		}
	}

	public void enterPressed(int offset)
	{
		// Moves the page up by offset pixels; with BIG_SCALE on, the displayed page is told its
		// move has ended.
		mYScroll = (int) ((float) mYScroll - offset);
		requestLayout();
		if (BIG_SCALE)
		{
			MuPDFView pageView = (MuPDFView) getDisplayedView();
			if (pageView != null)
			{
				pageView.endMove();
			}
		}
	}

	/**
	 * Hook for single-finger moves outside a pinch; its result is returned from onTouchEvent.
	 */
	public boolean onTouchMove(MotionEvent e)
	{
		return false;
	}

	/**
	 * Hook called at the end of ACTION_UP when a current page exists.
	 */
	public boolean onTouchUp(MotionEvent e)
	{
		return false;
	}

	public void refersh()
	{
	}

	public void deletePage(int index)
	{

		// Removes the adapter item, then deletes the local file of the first moved image on that
		// page and the first attachment recorded for that page number.
		if (isCurrentPageCanDelete(index))
		{
			((MuPDFPageAdapter) mAdapter).removeItem(index);
			ShapesHistory currentSharepHistory = ToolBox.getInstance().getShapeCache(hashId).get(index);// 获取该页的批注
			for (Shape shape : currentSharepHistory.getShapes())
			{
				if (shape instanceof MoveImage)
				{
					File file = new File(((MoveImage) shape).getLocalPath());
					file.delete(); // 删除本地文件
					for (int i = 0; i < ToolBox.getInstance().getShapeCache(hashId).getAttachs().size(); i++)
					{
						AttachObject attachObject = ToolBox.getInstance().getShapeCache(hashId).getAttachs().get(i);
						if (("" + index).equals(attachObject.getFilepage()))
						{
							ToolBox.getInstance().getShapeCache(hashId).delResource(attachObject);
							break;
						}
					}
					break;
				}
			}

			// Count has already dropped by one. Each later page's annotations move down one index,
			// and their attachment page numbers are renumbered with them. The now-duplicate last
			// key is then removed; when the last page is deleted, only its own key is removed.
			if (mAdapter.getCount() > index)
			{
				for (int tempIndex = index; tempIndex < mAdapter.getCount(); tempIndex++)
				{
					ShapesHistory shapesHistory = ToolBox.getInstance().getShapeCache(hashId).get(tempIndex + 1);
					for (Shape shape : shapesHistory.getShapes())
					{
						if (shape instanceof MoveImage)
						{
							Iterator<AttachObject> iterator = ToolBox.getInstance().getShapeCache(hashId).getAttachs().iterator();
							while (iterator.hasNext())
							{
								AttachObject attachObject = iterator.next();
								if (("" + (tempIndex + 1)).equals(attachObject.getFilepage()))
								{
									attachObject.setFilepage("" + tempIndex);
									break;
								}
							}
							break;
						}
					}
					ToolBox.getInstance().getShapeCache(hashId).put(tempIndex, shapesHistory);
				}
				ToolBox.getInstance().getShapeCache(hashId).findAll().remove(Integer.valueOf(mAdapter.getCount()));
			} else
			{
				ToolBox.getInstance().getShapeCache(hashId).findAll().remove(Integer.valueOf(index));
			}
			((MuPDFPageAdapter) mAdapter).notifyDataSetChanged();
			// Deleting the page on screen shows the previous one; at index 0 the -1 request is
			// ignored.
			if (index == mCurrent)
			{
				setDisplayedViewIndex(index - 1);
			}
		}
	}

	public boolean isCurrentPageCanDelete(int index)
	{
		// Pages of a PageAdapter are always deletable; otherwise the MuPDF adapter decides.
		if (mAdapter instanceof PageAdapter)
		{
			return true;
		} else
		{
			return ((MuPDFPageAdapter) mAdapter).canDelete(index);
		}
	}

	/**
	 * 释放内存
	 */
	public void close()
	{

		// Closes each held page and releases both collections; afterwards onLayout returns early
		// and getDisplayedView returns null.
		if (mChildViews != null)
		{
			for (int i = 0, j = mChildViews.size(); i < j; i++)
			{
				PageView view = (PageView) mChildViews.valueAt(i);
				if (null != view)
				{
					view.close();
				}
			}
			mChildViews.clear();
			mChildViews = null;
			mViewCache.clear();
			mViewCache = null;
		}
	}

	// ** 缩放的内容 *****//

	public C.Mode getMode()
	{

		return this.mMode;
	}

	private void zoomTo(float newscale, float x, float y)
	{

		// Same focus-preserving offset as onScale, but the new scale is not clamped.
		float changescale = newscale / this.mScale;
		this.mScale = newscale;
		View v = mChildViews.get(mCurrent);
		if (v != null)
		{

			int left = v.getLeft();
			int top = v.getTop();

			int newx, newy;
			newx = (int) x - (left + mXScroll);
			newy = (int) y - (top + mYScroll);

			mXScroll += newx - newx * (changescale);
			mYScroll += newy - newy * (changescale);
			requestLayout();
		}

	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		// Only in Viewing mode. Below the minimum it jumps to the minimum; below 5 it doubles;
		// otherwise it returns to the minimum. With a minimum of 1, successive taps give 1, 2, 4,
		// 8, then 1.
		if (mMode == C.Mode.Viewing)
		{
			float x, y;
			x = e.getX();
			y = e.getY();
			if (mScale < MIN_SCALE)
			{
				zoomTo(MIN_SCALE, x, y);
			} else if (mScale >= MIN_SCALE && mScale < MAX_SCALE)
			{
				zoomTo(mScale * 2, x, y);
			} else
			{
				zoomTo(MIN_SCALE, x, y);
			}

		}
		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{

		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{

		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{

	}

	@Override
	public void onShowPress(MotionEvent e)
	{

	}

	// ** 缩放的内容 *****

	@Override
	public void setSelection(int position)
	{

	}

	/**
	 * Callback that applyToChildren runs on each held page view.
	 */
	static abstract class ViewMapper
	{

		abstract void applyToView(View view);
	}

}
