/*
 * Displays one document page as a ViewGroup with two image children: a background image holding
 * the whole page rendered once at the fit-to-parent size, and a patch image holding a sharper
 * re-render of only the on-screen part when the view is zoomed. setPage has to run before the
 * scale and patch calls, since it creates both children and sets mSize and mSourceScale. addHq
 * then renders patches on a thread pool, and onLayout drops a patch whose view size no longer
 * matches. Page pixels come from drawPage, which returns null in this class. The vertical padding
 * that page 0 computes is shared through MyApplication with later pages.
 */
package cn.com.quarelor.word.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.LogUtil;

@SuppressLint("NewApi")
public abstract class PdfPageView extends ViewGroup implements ScaleListener {

	private static final int BACKGROUND_COLOR = -1;
	private static final String TAG = "PageView";

	protected Point mSize; // Size of page at minimum zoom
	/**
	 * Factor that fits the raw page size into mParentSize, set by setPage; getScale multiplies it
	 * by the current zoom.
	 */
	protected float mSourceScale;
	/**
	 * Only index 1 is filled here, by setPage with the full-page render; init lays out from index
	 * 0 and returns while that slot is empty.
	 */
	private Bitmap[] bitmaps = new Bitmap[3];

	private ImageView contentBgImageView;

	private ImageView mPatch;
	protected int mPageNumber;
	private Point mParentSize;
	private Point mPatchViewSize; // Size of the viewing rectangle
	/**
	 * Visible part of the view, in the view's own coordinates, covered by the last patch shown;
	 * null when no patch is current.
	 */
	private Rect mPatchArea;

	private AsyncTask<Void, Void, Bitmap[]> mDrawEntire;
	private AsyncTask<PatchInfo, Void, PatchInfo> mDrawPatch;
	private final Object mPatchLock = new Object();

	private ProgressBar mBusyIndicator;
	private BitmapHolder mEntireBmh;
	private BitmapHolder mPatchBmh;
	protected final Context mContext;
	protected int screenWidth;
	private int paddingTop;

	/**
	 * mSize starts as the parent size so measuring works before setPage computes the real page
	 * size.
	 */
	public PdfPageView(Context c, Point parentSize) {
		super(c);
		mContext = c;
		mParentSize = parentSize;
		mSize = parentSize;
		setBackgroundColor(BACKGROUND_COLOR);
		mEntireBmh = new BitmapHolder();
		mPatchBmh = new BitmapHolder();
		DisplayMetrics metrics = MyApplication.getDispalyMetrics();
		screenWidth = metrics.widthPixels;// 屏幕宽度
	}

	/**
	 * Shows any shapes which are belonging to this view's page
	 */
	public void refershShapes() {
		invalidate();
	}

	// TODO 释放pdf
	private void reinit() {
		// A patch still rendering for the old page is cancelled, so it never shows on this one.
		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}
		// The page number stays 0 until blank or setPage assigns a new one; the child views are
		// kept for reuse and only their images are cleared.
		mPageNumber = 0;

		if (mSize == null)
			mSize = mParentSize;

		if (mPatch != null) {
			mPatch.setImageBitmap(null);
			mPatchBmh.drop();
		}
		if (contentBgImageView != null) {
			contentBgImageView.setImageBitmap(null);
		}
	}

	/**
	 * Resizes this view to the full-page bitmap held in bitmaps[0].
	 */
	public void init() {
		if (bitmaps[0] == null)
			return;
		// 根据大小重新布局
		layout(0, 0, bitmaps[0].getWidth(), bitmaps[0].getHeight());
	}

	/**
	 * Called while zooming: the patch, rendered for the old size, is hidden and the background
	 * image, laid out to the current size, shows until addHq renders a new patch.
	 */
	public void onScale() {
		mPatch.setVisibility(View.GONE);
		contentBgImageView.setVisibility(View.VISIBLE);
	}

	public void refershView(boolean fast, boolean page) {
		System.out.println("refersh...");
	}

	/**
	 * Renders a sharp patch for the part of the view inside the parent's bounds. With update true
	 * and the same area and view size as the last patch, completeRedraw is false, so the task
	 * skips drawing and only reshows the held bitmap; otherwise the patch is drawn again from
	 * scratch.
	 */
	public void addHq(boolean update, boolean changeVisibility) {
		// 现在视图区域
		final Rect viewArea = new Rect(getLeft(), getTop(), getRight(), getBottom());
		// At the unzoomed size the background image is already sharp, so no patch is made.
		if (viewArea.width() == mSize.x && viewArea.height() == mSize.y) {
			// If the viewArea's size matches the unzoomed size, there is no
			// need for an hq patch
			LogUtil.e(TAG, "paddingTop:" + paddingTop);
		} else {

			final Point patchViewSize = new Point(viewArea.width(), viewArea.height());
			// 屏幕区域
			final Rect patchArea = new Rect(0, 0, mParentSize.x, mParentSize.y);

			if (!patchArea.intersect(viewArea)) {
				// If the patchArea does not intersect the viewArea, then we
				// don't need to draw the patch after all
			} else {

				// Moves the clipped area into view coordinates: with a 1080x1920 parent and a view
				// at (-200,-300,1960,2900), the intersection (0,0,1080,1920) becomes
				// (200,300,1280,2220).
				patchArea.offset(-viewArea.left, -viewArea.top);

				boolean completeRedraw = !(update && patchArea.equals(mPatchArea) && patchViewSize
						.equals(mPatchViewSize));

				// Stop the drawing of previous patch if still going
				if (mDrawPatch != null) {
					mDrawPatch.cancel(true);
					mDrawPatch = null;
				}
				// A new bitmap sized to this patch area is created only when the holder has none.
				if (mPatchBmh.getBm() == null) {
					Bitmap patchBm = Bitmap
							.createBitmap(patchArea.width(), patchArea.height(), Bitmap.Config.ARGB_8888);
					mPatchBmh.setBm(patchBm);
				}

				if (completeRedraw)
					// Bitmap is now out of date
					mPatchBmh.drop();

				mDrawPatch = new AsyncTask<PatchInfo, Void, PatchInfo>() {
					@Override
					protected PatchInfo doInBackground(PatchInfo... v) {
						// Patches render one at a time, and a task cancelled before its turn
						// leaves the holder to the newer one.
						synchronized (mPatchLock) {
							if (v[0].completeRedraw && !isCancelled()) {
								mPatchBmh.drop();

								Bitmap bm = drawPage(mPatchBmh.getBm(), v[0].patchViewSize.x,
										v[0].patchViewSize.y, v[0].patchArea.left, v[0].patchArea.top,
										v[0].patchArea.width(), v[0].patchArea.height());
								if (bm != null)
									mPatchBmh.setBm(bm);
							}
						}
						return v[0];
					}

					@Override
					protected void onPostExecute(PatchInfo v) {
						// Patch state is recorded on the UI thread only after rendering, so
						// onLayout compares later sizes against the patch actually shown.
						mPatchViewSize = v.patchViewSize;
						mPatchArea = v.patchArea;
						// 显示patch
						mPatch.setVisibility(View.VISIBLE);
						mPatch.setImageBitmap(mPatchBmh.getBm());
						mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right, mPatchArea.bottom);
						invalidate();
					}
				};

				mDrawPatch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new PatchInfo[] { new PatchInfo(
						patchViewSize, patchArea, completeRedraw) });
			}
		}
	}

	/**
	 * Clears the view for a page that is still loading and shows a spinner, created once and kept
	 * until setPage or releaseResources removes it.
	 */
	public void blank(int page) {
		reinit();
		mPageNumber = page;

		if (mBusyIndicator == null) {
			mBusyIndicator = new ProgressBar(mContext);
			mBusyIndicator.setIndeterminate(true);
			mBusyIndicator.setBackgroundResource(R.drawable.word_busy);
			addView(mBusyIndicator);
		}
	}

	/**
	 * 已经拖动结束
	 */
	public void endMove() {
		// Passing update false forces completeRedraw, so a finished drag renders a fresh patch.
		addHq(false, false);
	}

	/**
	 * 准备开始编辑
	 */
	public void readyEditMove() {
		RectF shaperect = new RectF(0, 0, 0, 0);
	}

	@Override
	public float getScale() {
		// Example: mSourceScale 0.5, a current width of 2160 and an mSize.x of 1080 give 0.5 × 2 =
		// 1.0.
		return mSourceScale * (float) getWidth() / (float) mSize.x;
	}

	public int getPage() {
		return mPageNumber;
	}

	protected Bitmap updatePage(BitmapHolder h, int sizeX, int sizeY,
			int patchX, int patchY, int patchWidth, int patchHeight) {
		return null;
	}

	/**
	 * Renders the given patch of a page scaled to sizeX by sizeY; the null returned here is
	 * treated by setPage and the patch task as nothing drawn.
	 */
	protected Bitmap drawPage(Bitmap bm, int sizeX, int sizeY,
			int patchX, int patchY, int patchWidth, int patchHeight) {
		return null;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		final int w = right - left;
		final int h = bottom - top;
		// Put views in correct place
		if (contentBgImageView != null)
			contentBgImageView.layout(0, 0, w, h);
		if (mPatchViewSize != null) {
			if (mPatchViewSize.x != w || mPatchViewSize.y != h) {
				// Zoom has changed so remove patch
				mPatchViewSize = null;
				mPatchArea = null;
				if (mPatch != null)
					mPatch.setImageBitmap(null);
				mPatchBmh.drop();
			} else
				mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right, mPatchArea.bottom);
		}

		if (mBusyIndicator != null) {
			int bw = mBusyIndicator.getMeasuredWidth();
			int bh = mBusyIndicator.getMeasuredHeight();

			// Centers the spinner: w 1080 and bw 100 give left 490 and right 590.
			mBusyIndicator.layout((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int x, y;
		switch (View.MeasureSpec.getMode(widthMeasureSpec)) {
		case View.MeasureSpec.EXACTLY:
			x = View.MeasureSpec.getSize(widthMeasureSpec);
			break;
		// Any mode other than EXACTLY falls back to the page size at minimum zoom.
		default:
			x = mSize.x;
		}
		switch (View.MeasureSpec.getMode(heightMeasureSpec)) {
		case View.MeasureSpec.EXACTLY:
			y = View.MeasureSpec.getSize(heightMeasureSpec);
			break;
		default:
			y = mSize.y;
		}

		if (mBusyIndicator != null) {
			// The spinner may take at most half the parent's shorter side, 540 for a 1080x1920
			// parent; OR-ing AT_MOST with the size builds the measure spec because the size fits
			// in the spec's size bits.
			int limit = Math.min(mParentSize.x, mParentSize.y) / 2;
			mBusyIndicator.measure(View.MeasureSpec.AT_MOST | limit,
					View.MeasureSpec.AT_MOST | limit);
		}

		setMeasuredDimension(x, y);
	}

	/**
	 * Clears the page state and removes the spinner; the two image children stay attached.
	 */
	public void releaseResources() {
		reinit();

		if (mBusyIndicator != null) {
			removeView(mBusyIndicator);
			mBusyIndicator = null;
		}
	}

	public void touchDown() {
	}

	public void touchUp() {
	}

	public void removeHq() {
		// Stop the drawing of the patch if still going
		if (mDrawPatch != null) {
			mDrawPatch.cancel(true);
			mDrawPatch = null;
		}

		// And get rid of it
		mPatchViewSize = null;
		mPatchArea = null;
		if (mPatch != null)
			mPatch.setImageBitmap(null);
		mPatchBmh.drop();
	}

	/**
	 * Sizes the page to a fixed 1024:1448 width-to-height, fits it into the parent, renders it
	 * whole on the calling thread and shows it as the background.
	 */
	public void setPage(final int page, PointF size) {
		// 固定1/√2的比例
		float scale = size.x / 1024f;
		// Example: size.x 2048 gives scale 2 and height 2896.
		float height = 1448 * scale;
		// Only page 0 computes the padding; later pages read whatever page 0 stored in
		// MyApplication.
		if (page == 0) {
			paddingTop = (int) ((size.y - height) / 2f);
			MyApplication.setPaddingTop(paddingTop);
		} else {
			paddingTop = MyApplication.getPaddingTop();
		}

		int mode = ToolBox.getInstance().getFileObject().getMode();
		// Except in mode 3, the fixed-ratio height replaces the given one for fitting; mSize's
		// height below uses the fixed-ratio height in every mode.
		if (mode != 3) {
			size.y = height;
		}

		if (mDrawEntire != null) {
			mDrawEntire.cancel(true);
			mDrawEntire = null;
		}

		mPageNumber = page;
		if (contentBgImageView == null) {
			contentBgImageView = new OpaqueImageView(mContext);
			contentBgImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(contentBgImageView);
		}
		if (mPatch == null) {
			mPatch = new OpaqueImageView(mContext);
			mPatch.setScaleType(ImageView.ScaleType.FIT_CENTER);
			addView(mPatch);
		}

		float scaleX = (float) mParentSize.x / size.x;
		float scaleY = (float) mParentSize.y / size.y;
		// Example: a 1080x1920 parent and a 2048x2896 size give scaleX about 0.527 and scaleY
		// about 0.663, so 0.527 is used and mSize becomes 1080x1527.
		mSourceScale = Math.min(scaleX, scaleY);
		int width = (int) (size.x * mSourceScale);
		int height2 = (int) (height * mSourceScale);
		mSize = new Point(width, height2);
		mEntireBmh.drop();
		ToolBox.getInstance().setSize(mSize);

		Bitmap bitmap = Bitmap.createBitmap(mSize.x, mSize.y, Bitmap.Config.ARGB_8888);
		bitmap = drawPage(bitmap, mSize.x, mSize.y, 0, 0, mSize.x, mSize.y);
		if (bitmap != null) {
			bitmaps[1] = bitmap;
		}

		contentBgImageView.setImageBitmap(bitmaps[1]);

		removeView(mBusyIndicator);
		mBusyIndicator = null;

		// The hosting context is told the page image is in place only when it implements
		// AttachListener.
		if (mContext instanceof AttachListener) {
			((AttachListener) mContext).addInitMoveImage();
		}

		requestLayout();
	}

	/**
	 * Returns the array itself, so callers see renders stored in it later.
	 */
	public Bitmap[] backgroundBitmap() {
		return bitmaps;
	}

	public void refreshAll() {
		refershShapes();
	}

	@Override
	public void refershUndoRedo(boolean hasEdit) {
		// Undo and redo state is forwarded only when the hosting context implements
		// CombineListener.
		if (mContext instanceof CombineListener)
			((CombineListener) mContext).refershUndoRedo(hasEdit);
	}

	public void cleanDraw() {
		// TODO 暂时没有清除图片
	}

	@Override
	public boolean isOpaque() {
		// Reporting opaque lets Android skip drawing whatever lies behind this view.
		return true;
	}

	@Override
	public void dismissEditWindow() {

	}

	@Override
	public void dismissPasteWindow() {

	}

	@Override
	public void showEditWindow(float x, float y, RectF rect) {

	}

	@Override
	public boolean isCurrent() {
		return false;
	}

	@Override
	public void showPasteWindow(float left, float top, float right, float bottom) {

	}

	public void readyMove() {

	}

	public void endEditMove() {

	}

	public void endMove(boolean isShow) {
	}
}
