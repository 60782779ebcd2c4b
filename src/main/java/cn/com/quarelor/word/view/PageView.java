/*
 * Renders one document page as stacked image layers plus drawing overlays: a full-page background
 * (`contentBgImageView`, showing `bitmaps[1]`), an annotation history bitmap (`mEntire`, built by
 * `HistoryDraw`), a sharp patch for the visible area (`mPatch`), and three overlay views that
 * share the page's `ShapesHistory`. `setPage` must run first. It creates the children, computes
 * `mSize` and `mSourceScale`, and loads or parses the page's shapes into a cache keyed by
 * `hashId`. It then renders the background either through `TrueFormDraw` or through the subclass
 * `drawPage`, which may run on the executor. `end()` then builds the history bitmap and calls
 * `addHq` to render the patch. Touch, move and scale callbacks switch between the `mEntire` layer
 * used while interacting and the patch-plus-overlay layers shown at rest. Background results are
 * posted to the context's handler and dropped if the page number has changed or `close()` has run.
 */
package cn.com.quarelor.word.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.util.TrueZipUtil;

import de.greenrobot.event.EventBus;

/**
 * Abstract base whose subclasses override `drawPage` (and `updatePage`) to render page content.
 * The base versions return null, so a non-form page shows only the annotation layers unless a
 * subclass overrides them.
 */
@SuppressLint("NewApi")
public abstract class PageView extends ViewGroup implements ScaleListener {

    private static final String TAG = "PageView";
    private static final int BACKGROUND_COLOR = 0xFFFFFFFF;
    protected Context mContext;
    /**
     * Captured into locals before async work and compared again in `end` and `addHqFinish`, so
     * results for a page this view no longer shows are discarded.
     */
    protected int mPageNumber;
    /**
     * Recomputed in `setPage` as the parent width by a fixed-aspect height. `onMeasure` never
     * measures smaller than this.
     */
    protected Point mSize; // Size of page at minimum zoom
    private DistinctView mSearchView;
    private MovingDistinctView mMovingSearchView;
    private HistoryDistinctView historyView;
    private HistoryDraw historyDraw;
    private ImageView contentBgImageView;//正文背景和公章
    private ImageView mEntire; // 初始化图片
    private ImageView mPatch;// 放大view
    /**
     * Page height as passed to `setPage`. It caps `mSize.y` for portrait form pages and is the
     * height given to `TrueFormDraw`.
     */
    private float oriHeight;

    private TrueFormDraw formDraw;
    private Bitmap formBitmap;
    /**
     * Together with `mPatchArea`, stores the view size and visible rect of the last finished
     * patch. Both are set in `addHqFinish` and cleared in `init` and `removeHq`.
     */
    private Point mPatchViewSize; // Size of the patch view
    private Rect mPatchArea;
    private ProgressBar mBusyIndicator;
    /**
     * Cancelled and cleared whenever `setPage` starts a new render.
     */
    private AsyncTask<Void, Void, Bitmap[]> mDrawEntire;
    /**
     * Cancelled and cleared before each patch render in `addHq` and in `removeHq`.
     */
    private AsyncTask<PatchInfo, Void, PatchInfo> mDrawPatch;
    /**
     * Slot 0 holds the history bitmap from `HistoryDraw`; slot 1 holds the page background (form
     * copy or low-res PDF render). `close()` recycles every slot and sets the array to null, which
     * `end()` checks.
     */
    private Bitmap[] bitmaps = new Bitmap[3];

    //model show shape
    private ShapesHistory shapesHistory;
    /**
     * Source of the per-page document cores. While it is null, `checkCore` is false and no PDF
     * content is rendered.
     */
    protected SplitePdf splitePdf;
    //呈现需要偏移的paddingTop
    private int paddingTop = 0;
    /**
     * Key into the `ToolBox` shape cache for this document. It is read from the context only when
     * the context is an `AttachListener`; otherwise the initial value stays.
     */
    String hashId = "";
    String callHashId = "";
    /**
     * Captured once at construction. Its orientation decides the landscape fallback in `addHq` and
     * the portrait height cap in `setPage`.
     */
    private Configuration configuration = null;


    /**
     * `mSize` starts equal to the parent size until `setPage` recomputes it. `screenWidth` lets
     * `getScale` work before the view has been laid out.
     */
    public PageView(final Context context, final Point parentSize) {
        super(context);
        mContext = context;

        if (mContext instanceof AttachListener) {
            hashId = ((AttachListener) mContext).getHashId();
            callHashId = ((AttachListener) mContext).getCallHashId();
        }

        mParentSize = parentSize;
        mSize = parentSize;
        mPatchBmh = new BitmapHolder();
        configuration = getResources().getConfiguration();
        screenWidth = MyApplication.getDispalyMetrics().widthPixels;
    }

    /**
     * Returns 0 rather than failing when no form has been built, for example on non-form pages.
     */
    public int getTotalHeight() {
        if (formDraw == null) return 0;
        return formDraw.getTotalHeight();
    }

    /**
     * Unlike `getTotalHeight`, this has no null check, so it is only usable on form pages after
     * `setPage` has created `formDraw`.
     */
    public int getContentHeight() {
        return formDraw.getRealTotalHeight();
    }

    /**
     * 移动表单页；表单被移动时返回false
     */
    public boolean setMoveTop(int offset) {
        // Scrolls the form only when this is a form page, the resulting top stays at or above 0,
        // and the offset is non-zero. The new top is then pushed to all three overlays. Returns
        // false when the form moved, so the caller knows the scroll was used here. Example: top 50
        // and offset -60 give -10, so nothing moves and true is returned.
        if (isFormPage() && formDraw.getTop() + offset >= 0 && offset != 0) {
            formDraw.setTop(offset);
            mSearchView.setMoveTop(formDraw.getTop());
            historyView.setMoveTop(formDraw.getTop());
            mMovingSearchView.setMoveTop(formDraw.getTop());
            return false;
        }
        return true;
    }

    /**
     * 清空所有操作
     */
    public void cleanDraw() {
        // Leaves draw mode, then rebuilds the history bitmap from a cleared state and shows it in
        // `mEntire`.
        mSearchView.setDrawMode(false);
        mSearchView.invalidate();
        historyView.invalidate();
        historyDraw.cleanBitmap();
        mEntire.setImageBitmap(historyDraw.historyBitmap());
    }

    public void refershShapes() {
        historyDraw.cleanBitmap();
        // `HistoryDraw` keeps its previous shapes when the cache has no entry for this page.
        // `historyView` below is given the cache entry even when it is null.
        if (ToolBox.getInstance().getShapeCache(hashId).get(mPageNumber) != null) {
            historyDraw.setShapesHistory(ToolBox.getInstance().getShapeCache(hashId).get(mPageNumber));
        }

        // Form pages pass the form's scaled drawing so shapes are placed against the scrolled,
        // scaled form rather than the plain page.
        if (isFormPage()) {
            historyDraw.initCurrent(formDraw.getScaleDraw());
        } else {
            historyDraw.initCurrent();
        }

        mSearchView.invalidate();
        historyView.setShapesHistory(ToolBox.getInstance().getShapeCache(hashId).get(mPageNumber));
        historyView.invalidate();
        mEntire.setImageBitmap(historyDraw.historyBitmap());

        invalidate();
    }


    public HistoryDistinctView getHistoryView() {
        return historyView;
    }


    private void reinit() {
        if (mSize == null)
            mSize = mParentSize;
    }

    public void init() {
        // A missing background means the page has not finished `setPage`/`end`, so there is
        // nothing to reset yet.
        if (bitmaps[1] == null) return;
        // Forgets the previous patch so the next `addHq` allocates and renders a fresh one.
        if (mPatchViewSize != null) {
            mPatchViewSize = null;
            mPatchArea = null;
            mPatchBmh.drop();
        }

        mPatch.setImageBitmap(null);
        // Lays this view and its full-size children out to the last measured size.
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        layout(0, 0, w, h);
        mEntire.layout(0, 0, w, h);
        mSearchView.layout(0, 0, w, h);
        historyView.layout(0, 0, w, h);
        mMovingSearchView.layout(0, 0, w, h);
    }

    public void onScale() {
        // During a pinch only the background and history layer stay visible; the patch and
        // overlays were laid out for the previous scale.
        mSearchView.setVisibility(View.GONE);
        historyView.setVisibility(View.GONE);
        mMovingSearchView.setVisibility(View.GONE);
        mPatch.setVisibility(View.GONE);
        mEntire.setVisibility(View.VISIBLE);
        contentBgImageView.setVisibility(VISIBLE);
    }

    /**
     * 刷新页面
     */
    public void refershView(boolean move, boolean canUndo) {
        // Returns from a drawing session: leaves draw mode and repaints the overlay's last state.
        System.out.println("refersh...");
        mSearchView.setVisibility(View.VISIBLE);
        mSearchView.setDrawMode(false);
        mSearchView.invalidateLast();

        // With `canUndo` the whole history bitmap is rebuilt from all shapes. Otherwise only the
        // most recent shape is drawn onto the existing bitmap.
        if (canUndo) {
            historyDraw.cleanBitmap();
            if (isFormPage()) {
                historyDraw.init(formDraw.getScaleDraw());
            } else {
                historyDraw.init();
            }
        } else {
            if (isFormPage()) {
                historyDraw.addLastShape(formDraw.getScaleDraw());
            } else {
                historyDraw.addLastShape();
            }
        }
        mEntire.setImageBitmap(historyDraw.historyBitmap());
        mEntire.setVisibility(View.GONE);
    }

    public Bitmap getBigerBitmap(float focus_x, float focus_y, float orign_scale, int width, int heigth) {
        return formDraw.getBigger((int) focus_x, (int) focus_y, orign_scale, width, heigth);
    }

    /**
     * Renders the sharp patch for the part of the page visible in the parent. It also repositions
     * the three overlays onto that area and finishes in `addHqFinish`, directly or after an
     * executor render. The `update` and `first` arguments are only passed along to the retry.
     */
    public void addHq(final boolean update, final boolean first) {
        if (mContext == null || mSearchView == null) return;
        // Before layout there is no area to render, so it retries every 100 ms via the context's
        // handler. If the context is not an `AttachListener`, the cast fails, the exception is
        // swallowed and no retry is scheduled.
        if (getWidth() == 0) {
            try {
                // 视图尚未布局，稍后重试
                ((AttachListener) mContext).getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addHq(update, first);
                    }
                }, 100);
            } catch (Exception e) {
            }
            return;
        }

        //put image in all canvas
        mSearchView.bringToFront();
        mSearchView.setVisibility(View.VISIBLE);
        historyView.setVisibility(View.VISIBLE);

        // Work out current total scale factor
        // from source to view
        final Rect viewArea = new Rect(getLeft(), getTop(), getRight(), getBottom());

        // Work out view size
        final Point viewSize = new Point(viewArea.width(), viewArea.height());

        // In landscape, a zero-width view falls back to the page size and hides the background
        // layer.
        if (Configuration.ORIENTATION_LANDSCAPE == configuration.orientation&& viewSize.x == 0) {
            contentBgImageView.setVisibility(View.GONE);
            viewSize.x = mSize.x;
            viewSize.y = mSize.y;
        }

        // Work out the visible (intersect) area of our view within the
        // screen
        final Rect viewPatchArea = new Rect(0, 0, mParentSize.x, mParentSize.y);
        viewPatchArea.offset(-viewArea.left, -viewArea.top);

        // See if the view or patch size has changed
        if (viewPatchArea.equals(mPatchArea) && viewSize.equals(mPatchViewSize)) {
        }
        // Include any visible area expansion
        mSearchView.layout(viewPatchArea.left, viewPatchArea.top,
                viewPatchArea.left + viewPatchArea.width(),
                viewPatchArea.top + viewPatchArea.height());
        mSearchView.setPatchArea(mParentSize.x, mParentSize.y);
        mSearchView.invalidate();
        historyView.layout(viewPatchArea.left, viewPatchArea.top,
                viewPatchArea.left + viewPatchArea.width(),
                viewPatchArea.top + viewPatchArea.height());
        historyView.invalidate();
        mMovingSearchView.layout(viewPatchArea.left, viewPatchArea.top,
                viewPatchArea.left + viewPatchArea.width(),
                viewPatchArea.top + viewPatchArea.height());
        mMovingSearchView.setPatchArea(mParentSize.x, mParentSize.y);

        // In mode 3 only the overlays are positioned; no patch is rendered and the history layer
        // is hidden.
        if (3 == ToolBox.getInstance().getFileObject().getMode()) {
            mEntire.setVisibility(View.GONE);
            return;
        }

        // Stop the drawing of previous patch if still going
        if (mDrawPatch != null) {
            mDrawPatch.cancel(true);
            mDrawPatch = null;
        }

        // Create and add the image view if not already done
        if (mPatchBmh.getBm() == null) {
            Bitmap bm = null;
            try {
                bm = Bitmap.createBitmap(viewPatchArea.width(), viewPatchArea.height(), Bitmap.Config.ARGB_8888);

            } catch (OutOfMemoryError e) {
                FileObject fileObject = new FileObject();
                fileObject.setType(-2);
                EventBus.getDefault().post(fileObject);
            }
            if (bm != null) {
                mPatchBmh.setBm(bm);
            } else {
                return;
            }
        }

        // Page number captured so `addHqFinish` can tell whether `setPage` moved this view to
        // another page meanwhile.
        final int mmPageNumber = mPageNumber;
        final Point mPoint = new Point(viewSize);
        contentBgImageView.setVisibility(VISIBLE);
        mPatchBmh.drop();

        if (!isFormPage()) {
            // Without a live core for this page nothing is drawn, but `addHqFinish` still runs so
            // the layers and overlays switch state.
            if (!checkCore()) {
                addHqFinish(mPoint, viewPatchArea, mmPageNumber);
                return;
            }
            // PDF mode 1 renders off the UI thread and posts completion back to the handler. Any
            // other mode renders synchronously on the calling thread.
            if (ToolBox.getInstance().getPdfMode() == 1) {
                MyApplication.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on an executor thread. The rendered bitmap replaces the holder's
                        // patch before `addHqFinish` reads it on the UI thread.
                        Bitmap patchBitmap = PageView.this.drawPage(mPatchBmh.getBm(), mPoint.x,
                                mPoint.y, viewPatchArea.left, viewPatchArea.top,
                                viewPatchArea.width(), viewPatchArea.height());
                        mPatchBmh.setBm(patchBitmap);

                        ((AttachListener) mContext).getHandler().post(new Runnable() {
                            @Override
                            public void run() {

                                addHqFinish(mPoint, viewPatchArea, mmPageNumber);
                            }
                        });
                    }
                });
            } else {
                drawPage(mPatchBmh.getBm(), mPoint.x,
                        mPoint.y, viewPatchArea.left, viewPatchArea.top,
                        viewPatchArea.width(), viewPatchArea.height());
                addHqFinish(mPoint, viewPatchArea, mmPageNumber);
            }
        } else {// 表单页
            // Form pages need no PDF render; `addHqFinish` draws the form at the visible area
            // itself.
            addHqFinish(mPoint, viewPatchArea, mmPageNumber);
        }
    }

    private void addHqFinish(Point mPoint, Rect area, int pageNumber) {
        // Drops the result if this view has been given another page since the render started.
        if (mPageNumber != pageNumber) {
            System.out.println(mPageNumber + ":-----22222------:" + pageNumber);
            return;
        }
        if (mPatch == null || contentBgImageView == null) return;
        if (isFormPage()) {
            int x = area.left;
            // Adds the form's scroll top so the form is drawn for the area actually scrolled into
            // view.
            int y = area.top + formDraw.getTop();
            formDraw.draw(x, y,getScale());
        }

        // Store the result
        mPatchViewSize = mPoint;
        mPatchArea = area;

        // Update the image view
        mPatch.setVisibility(View.VISIBLE);
        mEntire.setVisibility(View.GONE);

        if (isFormPage()) {
            // On form pages the patch is stretched down to the form's content height instead of
            // the parent area's bottom.
            mPatchArea.bottom = formDraw.getContentHeight() + mPatchArea.top;
            mPatch.setImageBitmap(formDraw.getBitmap());
        } else {
            // Skips a missing or already recycled patch bitmap, leaving the image view's previous
            // content.
            if (mPatchBmh.getBm() == null || mPatchBmh.getBm().isRecycled()) {
                System.out.println("以及回收了----------");
            } else {
                mPatch.setImageBitmap(mPatchBmh.getBm());
            }
        }
        // The sharp patch now covers the visible area, so the low-res background is hidden.
        contentBgImageView.setVisibility(GONE);
        mPatch.layout(mPatchArea.left, mPatchArea.top, mPatchArea.right,
                mPatchArea.bottom);
        invalidate();
    }

    public void blank(int page) {
        // Shows a busy spinner while the page loads. It is added only once and removed again in
        // `end`.
        reinit();
        mPageNumber = page;
        if (mBusyIndicator == null) {
            mBusyIndicator = new ProgressBar(getContext());
            mBusyIndicator.setIndeterminate(true);
            mBusyIndicator
                    .setBackgroundResource(R.drawable.word_busy);
            addView(mBusyIndicator);
        }
    }

    public void touchDown() {
        // Switches to the interaction layers: background and history bitmap visible, while patch
        // and overlays are hidden until the next `addHq`.
        mEntire.setVisibility(View.VISIBLE);
        mSearchView.setVisibility(View.GONE);
        historyView.setVisibility(View.GONE);
        contentBgImageView.setVisibility(VISIBLE);
        mPatch.setVisibility(GONE);
    }

    public void touchUp() {
        // Draws only the newest shape onto the history bitmap rather than rebuilding it from all
        // shapes.
        if (isFormPage()) {
            historyDraw.addLastShape(formDraw.getScaleDraw());
        } else {
            historyDraw.addLastShape();
        }
        mEntire.setImageBitmap(historyDraw.historyBitmap());
    }

    /**
     * Display width in pixels, used by `getScale` while the view still has zero width.
     */
    protected int screenWidth = 0;

    public void readyMove() {
        contentBgImageView.setVisibility(VISIBLE);
        // Deselects every shape before the history bitmap is rebuilt, so no selection marks are
        // baked into it.
        if (shapesHistory != null) {
            for (Shape shape : shapesHistory.getShapes()) {
                if (shape.isSelected()) {
                    shape.setSelected(false);
                }
            }
        }

        // The bitmap is first built in moving mode and shown, then cleared again and rebuilt with
        // `initCurrent`. The current-state bitmap is what remains in `mEntire`.
        historyDraw.cleanBitmap();
        historyDraw.initMoving();
        mEntire.setImageBitmap(historyDraw.historyBitmap());

        if (mSearchView != null)
            mSearchView.setVisibility(View.GONE);
        if (historyView != null)
            historyView.setVisibility(View.GONE);

        mEntire.setVisibility(View.VISIBLE);

        historyDraw.cleanBitmap();
        if (isFormPage()) {
            historyDraw.initCurrent(formDraw.getScaleDraw());
        } else {
            historyDraw.initCurrent();
        }
        mEntire.setImageBitmap(historyDraw.historyBitmap());

    }

    public void endMove(boolean save) {
        // While the moving overlay is visible an edit-move is in progress, so that path is
        // finished instead. The `save` flag is not read.
        if (mMovingSearchView != null
                && mMovingSearchView.getVisibility() == View.VISIBLE) {
            this.endEditMove();
            return;
        }

        if (mSearchView == null || historyView == null || mEntire == null) return;

        // Expects `shapesHistory` to be set, which `setPage` does before any move can start.
        for (Shape shape : shapesHistory.getShapes()) {
            if (shape.isSelected()) {
                shape.setSelected(false);
            }
        }
        mSearchView.setDrawMode(false);

        mSearchView.invalidate();

        mSearchView.initSelectShapeSize();
        historyView.setVisibility(View.VISIBLE);
        historyView.invalidate();
        mEntire.setVisibility(GONE);
    }

    public void endMove() {
        this.endMove(true);
        // After the overlays are restored, the sharp patch is rendered again for the new state.
        addHq(false, false);
    }

    public void readyEditMove() {
        // Copies the selected shape's bounds from the draw overlay into the moving overlay. If the
        // draw overlay is absent, an empty rect is used.
        RectF rect = new RectF(0, 0, 0, 0);
        if (mSearchView != null) {
            mSearchView.setVisibility(View.GONE);
            rect = new RectF(mSearchView.getSelectShapeSize());
        }
        if (historyView != null) {
            historyView.setVisibility(View.GONE);
        }
        if (mMovingSearchView != null) {
            mMovingSearchView.setVisibility(View.VISIBLE);
            mMovingSearchView.setSelectShapeSize(rect);
        }

        // The history bitmap is rebuilt in moving mode so the selected shapes can be shown moving
        // over it in the moving overlay.
        historyDraw.cleanBitmap();
        if (isFormPage()) {
            historyDraw.initMoving(formDraw.getScaleDraw());
        } else {
            historyDraw.initMoving();
        }
        mEntire.setImageBitmap(historyDraw.historyBitmap());
        mEntire.setVisibility(View.VISIBLE);
    }

    public void endEditMove() {
        // Clears selection and restores the draw and history overlays, then hides the moving
        // overlay. The history bitmap is rebuilt in moving mode.
        for (Shape shape : shapesHistory.getShapes()) {
            if (shape.isSelected()) {
                shape.setSelected(false);
            }
        }
        mSearchView.setDrawMode(false);
        mSearchView.initSelectShapeSize();

        mSearchView.invalidate();
        mSearchView.setVisibility(View.VISIBLE);
        historyView.setVisibility(View.VISIBLE);
        historyView.invalidate();
        mMovingSearchView.setVisibility(View.GONE);
        mEntire.setVisibility(GONE);
        historyDraw.cleanBitmap();
        if (isFormPage()) {
            historyDraw.initMoving(formDraw.getScaleDraw());
        } else {
            historyDraw.initMoving();
        }
        mEntire.setImageBitmap(historyDraw.historyBitmap());
    }


    @Override
    public float getScale() {
        // Scale from page units to view pixels. Example: parent width 1080 and page width 540 give
        // `mSourceScale` 2 and `mSize.x` 1080. At a zoomed width of 2160 the scale is 2 * 2160 /
        // 1080 = 4. Before layout the screen width stands in for the view width.
        if(getWidth() == 0) {//保证竖屏缩放之后不会乱
            return mSourceScale * screenWidth / (float) mSize.x;
        }
        return mSourceScale * getWidth() / (float) mSize.x;
    }

    /**
     * Parent width divided by the page width given to `setPage`, i.e. the scale at minimum zoom.
     */
    protected float mSourceScale;

    public int getPage() {
        return mPageNumber;
    }


    @Override
    public boolean isFormPage() {
        // With the form flag set, every page number up to and including `getTrueFormPages()`
        // counts as a form page.
        return ToolBox.getInstance().isTrueFormFlag()
                && mPageNumber <= ToolBox.getInstance().getTrueFormPages();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // On form pages the background and history layers are shifted up by the form's scroll top.
        // Their height becomes the real form height times the current scale. `mEntire` is never
        // shorter than the view.
        final int w = r - l;
        final int h = b - t;
        int top = 0;
        int height = h;
        if (isFormPage() && formDraw != null) {
            top = -formDraw.getTop();
            height = (int) (formDraw.getRealTotalHeight() * getScale());
        }
        if (mEntire != null) {
            if (height > h) {
                mEntire.layout(0, top, w, height + top);
            } else {
                mEntire.layout(0, top, w, h + top);
            }
        }

        if (contentBgImageView != null) {
            contentBgImageView.layout(0, top, w, height + top);
        }

        if (mBusyIndicator != null) {
            int bw = mBusyIndicator.getMeasuredWidth();
            int bh = mBusyIndicator.getMeasuredHeight();
            // Centers the busy spinner inside this view.
            mBusyIndicator.layout((w - bw) / 2, (h - bh) / 2, (w + bw) / 2, (h + bh) / 2);
        }

        if (mSearchView != null) {
            // The overlays are only laid out while they still have zero size, so later layout
            // passes keep the position `addHq` gave them.
            if (mSearchView.getWidth() == 0 || mSearchView.getHeight() == 0) {
                mSearchView.layout(0, -paddingTop, w, h + paddingTop);
                mSearchView.setFrame(w, h + MyApplication.getPaddingTop() * 2);
            }
        }
        if (historyView != null) {
            if (historyView.getWidth() == 0 || historyView.getHeight() == 0) {
                historyView.layout(0, -paddingTop, w, h + paddingTop);
            }
        }
        if (mMovingSearchView != null) {
            if (mMovingSearchView.getWidth() == 0|| mMovingSearchView.getHeight() == 0) {
                mMovingSearchView.layout(0, -paddingTop, w, h + paddingTop);
                mMovingSearchView.setFrame(w, h + MyApplication.getPaddingTop() * 2);
            }
        }

    }

    @Override
    protected void onMeasure(int parentWidthSpec, int parentHeightSpec) {
        int w, h;
        // Takes the exact size from the parent but never below `mSize`. For any other mode `mSize`
        // is used as-is.
        switch (MeasureSpec.getMode(parentWidthSpec)) {
            case MeasureSpec.EXACTLY:
                w = MeasureSpec.getSize(parentWidthSpec);
                if (w < mSize.x)
                    w = mSize.x;
                break;
            default:
                w = mSize.x;
                break;
        }
        switch (MeasureSpec.getMode(parentHeightSpec)) {
            case MeasureSpec.EXACTLY:
                h = MeasureSpec.getSize(parentHeightSpec);
                if (h < mSize.y)
                    h = mSize.y;
                break;
            default:
                h = mSize.y;
                break;
        }
        if (mBusyIndicator != null) {
            // The spinner is limited to half the parent's smaller side, e.g. 540 for a 1080x1920
            // parent. OR-ing `AT_MOST` with the size builds the measure spec directly.
            int limit = Math.min(mParentSize.x, mParentSize.y) / 2;
            mBusyIndicator.measure(MeasureSpec.AT_MOST | limit, MeasureSpec.AT_MOST | limit);
        }
        setMeasuredDimension(w, h);

    }

    public float[] currentWidthHeight() {
        // Size of the background layer, which on form pages follows the scaled form height set in
        // `onLayout`.
        return new float[]{contentBgImageView.getWidth(), contentBgImageView.getHeight()};
    }


    public void releaseResources() {
        // Restores `mSize` if it was cleared and removes the busy spinner if it is still shown.
        reinit();
        if (mBusyIndicator != null) {
            removeView(mBusyIndicator);
            mBusyIndicator = null;
        }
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
        mPatchBmh.drop();
        if (mPatch != null) {
            mPatch.setImageBitmap(null);
        }

    }

    public void setPage(int page, PointF size) {
        // Height by a fixed 1024:1448 width-to-height ratio: a 1024-wide page gives 1448. For page
        // 0, any extra height is split evenly into a global top padding. Example: page height 1648
        // gives (1648 - 1448) / 2 = 100.
        float tempHeight = size.x / 1024 * 1448;
        oriHeight = size.y;

        if (page == 0) {
            if (size.y > tempHeight) {
                MyApplication.setPaddingTop((int) (((size.y - tempHeight) / 2)));
            } else {
                MyApplication.setPaddingTop(0);
            }
            paddingTop = 0;
        } else {
            paddingTop = 0;
        }
        final int mode = ToolBox.getInstance().getFileObject().getMode();

        // Any whole-page render still running for the previous page is cancelled before this view
        // takes the new page number.
        if (mDrawEntire != null) {
            mDrawEntire.cancel(true);
            mDrawEntire = null;
        }
        mPageNumber = page;
        // Children are created once and reused across pages. Their add order sets drawing order:
        // background, patch, history bitmap, then the history, draw and moving overlays on top.
        if (contentBgImageView == null) {
            contentBgImageView = new OpaqueImageView(getContext());
            contentBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(contentBgImageView);
        }
        if (mPatch == null) {
            mPatch = new OpaqueImageView(getContext());
            mPatch.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(mPatch);
        }
        if (mEntire == null) {
            mEntire = new OpaqueImageView(getContext());
            mEntire.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(mEntire);
        }
        if (historyView == null) {
            historyView = new HistoryDistinctView(getContext());
            historyView.setPageView(this);
            addView(historyView);
            historyView.setVisibility(View.GONE);
        }

        if (mSearchView == null) {
            mSearchView = new DistinctView(getContext());
            mSearchView.setPageView(this, ((AttachListener) mContext).getReadListener());
            addView(mSearchView);
            mSearchView.setVisibility(View.GONE);
        }
        if (mMovingSearchView == null) {
            mMovingSearchView = new MovingDistinctView(getContext());
            mMovingSearchView.setPageView(this);
            addView(mMovingSearchView);
            mMovingSearchView.setVisibility(View.GONE);
        }

        mEntire.setImageBitmap(null);

        // Example: parent width 1080 and page size (540, 800) give a scale of 2. The height is 540
        // / 1024 * 1448 = 763.59, so `mSize` is (1080, 1527).
        mSourceScale = mParentSize.x / size.x;
        Point tempSize = new Point((int) (size.x * mSourceScale), (int) (tempHeight * mSourceScale));
        mSize = tempSize;
        // Portrait form pages are capped at the unscaled page height passed in.
        if (Configuration.ORIENTATION_PORTRAIT == configuration.orientation && isFormPage()) {
            if(mSize.y > oriHeight){
                mSize.y = (int) oriHeight;
            }
        }

        // Shapes are parsed only on a cache miss. Modes 9 and 10 read a stored page file;
        // otherwise the context's strings are parsed, with form pages passing no form string. The
        // result is cached so revisiting the page reuses it.
        shapesHistory = ToolBox.getInstance().getShapeCache(hashId).get(mPageNumber);

        if (shapesHistory == null) {
            if (mode == 9 || mode == 10) {
                shapesHistory = TrueZipUtil.readPageFile(mPageNumber, hashId);
            } else {
                if (mContext instanceof AttachListener) {
                    if (isFormPage()) {
                        shapesHistory = TrueManager.shapeHistoryParser(mContext, ((AttachListener) mContext).getTrueString(), "", mPageNumber, hashId, ((AttachListener) mContext).getTaskType(), isFormPage());
                    } else {
                        shapesHistory = TrueManager.shapeHistoryParser(mContext, ((AttachListener) mContext).getTrueString(), ((AttachListener) mContext).getFormString(), mPageNumber, hashId, ((AttachListener) mContext).getTaskType(), isFormPage());
                    }
                    TrueManager.readTempData(shapesHistory, mPageNumber, hashId);
                }

                if (splitePdf != null) {
                    splitePdf.showStamp(shapesHistory, mPageNumber);
                }
            }
            ToolBox.getInstance().getShapeCache(hashId).put(mPageNumber, shapesHistory);
        }
        int w = mSize.x;
        int h = mSize.y;
        // When the screen is shorter than the page, the low-res render is sized to the screen
        // height at the same 1024:1448 ratio. Example: screen height 1920 gives 1920 * 1024 / 1448
        // = 1357 wide.
        if (MyApplication.getScreenPointF() != null && MyApplication.getScreenPointF().y < mSize.y) {
            int tempHeightScale = (int) MyApplication.getScreenPointF().y;
            w = (int) (tempHeightScale * 1024f / 1448f);
            h = tempHeightScale;
        }

        if (isFormPage()) {
            Bitmap bitmap = null;
            // A new `TrueFormDraw` is built on every `setPage`. The first time, the form is parsed
            // from the context strings, optionally sorted, and its shape stored in the history.
            // Later calls restore it from there and apply the current orientation.
            formDraw = new TrueFormDraw(getContext(),mSize.x,(int) oriHeight);
            if (shapesHistory.getTrueFormShape() == null) {
                formDraw.setData(mPageNumber, ((AttachListener) mContext).getFormString(), ((AttachListener) mContext).getTrueString(), ((AttachListener) mContext).getFormDataString());
                if (ToolBox.getInstance().getShapeCache(hashId).getDataMap().containsKey("addUserSort")) {
                    formDraw.sort((String) ToolBox.getInstance().getShapeCache(hashId).getDataMap().get("addUserSort"));
                }
                shapesHistory.setTrueFormShape(formDraw.getShape());
                TrueManager.readTempDataForm(shapesHistory);
            } else {
                formDraw.setData(shapesHistory.getTrueFormShape());
                formDraw.changeOrientation(mSize.x,(int) oriHeight);
            }
            // The form is drawn at scroll 0 before a copy scaled by `mSourceScale` becomes the
            // background. The previous copy is recycled first.
            formDraw.draw(0, 0,getScale());
            if (formBitmap != null)
                formBitmap.recycle();
            formBitmap = formDraw.getCopyBitmap(mSourceScale);
            bitmap = formBitmap;
            end(bitmap, h, mode, mPageNumber);
        } else {
            // Non-form pages get a background rendered at one third of `w` by `h`. Example:
            // 1080x1527 renders at 360x509. Any non-zero PDF mode does this on the executor and
            // calls `end` back on the UI thread.
            if (ToolBox.getInstance().getPdfMode() != 0) {
                final int mmPage = mPageNumber;
                final int mmHeight = h;
                final int mmWidth = w;
                MyApplication.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap mBtpmap = null;
                        if (checkCore()) {

                            // The one-third bitmap is allocated once in the holder and reused for
                            // later renders.
                            if (mPatchBmh.getFirstBM() == null) {
                                Bitmap bm1 = Bitmap.createBitmap(mmWidth / 3, mmHeight / 3, Bitmap.Config.ARGB_8888);
                                mPatchBmh.setFirstBM(bm1);
                            }
                            mBtpmap = PageView.this.drawPage(mPatchBmh.getFirstBM(), mmWidth / 3, mmHeight / 3, 0, 0, mmWidth / 3, mmHeight / 3);
                        }
                        final Bitmap mmBitmap = mBtpmap;
                        ((AttachListener) mContext).getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                end(mmBitmap, mmHeight, mode, mmPage);
                            }
                        });

                    }
                });
                return;
            }else{
                Bitmap bitmap = null;
                // Without a live core no render happens and `end` receives null, keeping any
                // earlier background.
                if (checkCore()) {
                    if (mPatchBmh.getFirstBM() == null) {
                        Bitmap bm1 = Bitmap.createBitmap(w / 3, h / 3, Bitmap.Config.ARGB_8888);
                        mPatchBmh.setFirstBM(bm1);
                    }
                    bitmap = PageView.this.drawPage(mPatchBmh.getFirstBM(),w / 3, h / 3, 0, 0, w / 3, h / 3);

                }
                end(bitmap, h, mode, mPageNumber);
            }
        }
    }

    private void end(Bitmap mBtpmap, int minHeight, int mode, int mmPage) {
        // Ignores results for a page this view no longer shows, for example after `setPage` ran
        // again while the executor was rendering.
        if (mmPage != mPageNumber) {
            System.out.println(mPageNumber + ":-----11111------:" + mmPage);
            return;
        }
        // After close() the bitmaps array is gone, so a late render result is dropped.
        if (bitmaps == null) return;


        // A null render result leaves the earlier background in slot 1.
        if (mBtpmap != null) {
            bitmaps[1] = mBtpmap;
        }

        if (mSearchView == null) return;
        // All three overlays share the same `ShapesHistory` instance, so edits in one are seen by
        // the others.
        mSearchView.setShapesHistory(shapesHistory);
        mSearchView.setDrawMode(false);
        historyView.setShapesHistory(shapesHistory);
        mMovingSearchView.setShapesHistory(shapesHistory);


        // Publishes this page's size globally through `ToolBox`.
        ToolBox.getInstance().setSize(mSize);

        int w = mSize.x;
        int h = mSize.y;

        // Form pages get a history bitmap three times the form's scaled size, with the height at
        // least `minHeight`. Example: (400, 600) with `minHeight` 700 gives 1200x2100.
        if (isFormPage()) {//计算放大比例

            float[] scaleWidthHeight = formDraw.getScaleWidthHeight();
            w = (int) scaleWidthHeight[0];
            h = (int) scaleWidthHeight[1];
            if (h < minHeight) {
                h = minHeight;
            }
            w *= 3;
            h *= 3;
        }

        // The `HistoryDraw` is reused when its size matches; otherwise the old one is destroyed
        // and a new one allocated at the new size.
        if (historyDraw == null) {
            historyDraw = new HistoryDraw(w, h, shapesHistory);
        } else {
            if (historyDraw.getWidth() != w || historyDraw.getHeight() != h) {
                historyDraw.destory();
                historyDraw = null;
                historyDraw = new HistoryDraw(w, h, shapesHistory);
            } else {
                historyDraw.setShapesHistory(shapesHistory);
            }
        }

        if (isFormPage()) {
            historyDraw.init(formDraw.getScaleDraw());
        } else {
            historyDraw.init();
        }
        // The history bitmap is kept in slot 0 so `close()` recycles it along with the background.
        bitmaps[0] = historyDraw.historyBitmap();
        if (mode == 9) {
            setBackgroundResource(R.drawable.word_pad_bg);
        }
        mEntire.setImageBitmap(bitmaps[0]);
        mEntire.setVisibility(View.VISIBLE);

        contentBgImageView.setImageBitmap(bitmaps[1]);

        // Loading is finished, so the spinner is removed and the context is notified before the
        // patch is rendered.
        removeView(mBusyIndicator);
        mBusyIndicator = null;
        if (mContext instanceof AttachListener) {
            ((AttachListener) mContext).addInitMoveImage();
        }
        addHq(false, false);
        requestLayout();
    }

    public Bitmap[] backgroundBitmap() {
        // Returns the live array, not a copy; it is null after `close()`.
        return bitmaps;
    }

    public ShapesHistory currentShapes() {
        return shapesHistory;
    }

    public DistinctView getDrawView() {
        return mSearchView;
    }

    public void refreshAll() {
        refershShapes();
    }

    public void refreshItem(NativeComponent shape) {
        // Redraws a single component on the history bitmap instead of rebuilding every shape.
        historyDraw.refreshItem(shape);
    }


    public MovingDistinctView getMovingDrawView() {
        return mMovingSearchView;
    }

    public void recycleBitmap1(ImageView img) {

        if (img == null)
            return;
        img.setImageBitmap(null);

    }

    private void recycleBitmap(ImageView img) {
        // Expects the view's drawable to be a `BitmapDrawable` or null. The shown bitmap is
        // recycled, then the view and drawable are unlinked from it.
        if (img == null)
            return;
        BitmapDrawable drawable = (BitmapDrawable) img.getDrawable();
        if (drawable == null)
            return;
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        img.setImageBitmap(null);
        drawable.setCallback(null);
    }

    public void close() {
        // Helpers are closed, bitmaps recycled and slots cleared, then views are released. Setting
        // `bitmaps` to null is what makes a late `end()` return early.
        if (historyDraw != null) {
            historyDraw.destory();
        }
        mPatchBmh.close();
        if (historyView != null) {
            historyView.close();
            historyView = null;
        }
        if (mSearchView != null) {
            mSearchView.close();
        }

        if (formBitmap != null) {
            formBitmap.recycle();
        }
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        bitmaps[0] = null;
        bitmaps[1] = null;
        bitmaps[2] = null;
        bitmaps = null;
        recycleBitmap(contentBgImageView);
        recycleBitmap(mEntire);
        recycleBitmap(mPatch);

        if (mMovingSearchView != null) {
            mMovingSearchView.close();
            mMovingSearchView = null;
        }
        if (formDraw != null) {
            formDraw.close();
            formDraw = null;
        }
        mSearchView = null;
        contentBgImageView = null;
        mEntire = null;
        mPatch = null;
        removeAllViews();
    }

    @Override
    public void refershUndoRedo(boolean flag) {
        if (mContext instanceof CombineListener) {
            ((CombineListener) mContext).refershUndoRedo(flag);
        }
    }

    public TrueFormShape.EditRect findEditForm(float x, float y, String text, boolean addAll) {
        // Returns null on non-form pages, where no form has been built.
        if (formDraw == null) return null;
        return formDraw.findEditForm(x, y, text, addAll);
    }

    public TrueFormShape.EditRect findEditForm() {
        if (formDraw == null) return null;
        return formDraw.findSingleEditForm();
    }


    public void resetFormBg() {
        // The form background is only rebuilt when `formDraw` reports a change; otherwise the
        // current copy stays.
        if (isFormPage()) {
            if (formDraw.isChanged()) {
                if (formBitmap != null)
                    formBitmap.recycle();
                formBitmap = formDraw.getCopyBitmap(mSourceScale);
                bitmaps[1] = formBitmap;
                if (contentBgImageView != null) {
                    contentBgImageView.setImageBitmap(bitmaps[1]);
                }
            }
        }

    }

    public void showFormEdit(boolean canEdit, C.Mode mode) {
        // Switches form edit mode and rebuilds the background copy. The history bitmap is then
        // resized to the form width and the larger of two heights. Example: a scaled height of
        // 1500, `scaleWidthHeight[2]` of 4, view height 1000 and scale 2 give 4 * 1000 / 2 = 2000.
        // The history is only redrawn when `resetBitmap` reports true.
        if (isFormPage()) {
            formDraw.setEdit(canEdit, mode);
            if (formBitmap != null)
                formBitmap.recycle();
            formBitmap = formDraw.getCopyBitmap(mSourceScale);
            bitmaps[1] = formBitmap;
            if (contentBgImageView != null) {
                contentBgImageView.setImageBitmap(bitmaps[1]);
            }


            float[] scaleWidthHeight = formDraw.getScaleWidthHeight();
            int height = (int) (scaleWidthHeight[1]);
            float h = scaleWidthHeight[2] * getHeight()/getScale();
            if(height < h) height = (int) h;
            if (historyDraw.resetBitmap((int) scaleWidthHeight[0], height)) {
                historyDraw.initCurrent(formDraw.getScaleDraw());
                bitmaps[0] = historyDraw.historyBitmap();
                mEntire.setImageBitmap(bitmaps[0]);
            }
        }
    }

    public void refershBgBitmap() {
        // Replaces the form background with a fresh scaled copy. It relies on `formDraw`, so it
        // only applies to form pages.
        if (bitmaps[1] != null)
            bitmaps[1].recycle();
        bitmaps[1] = formDraw.getCopyBitmap(mSourceScale);
        contentBgImageView.setImageBitmap(bitmaps[1]);

    }

    public int getMTop() {
        // Position in the parent adjusted by the form's scroll, so callers see where the form
        // content actually starts.
        if (isFormPage()) {
            return getTop() - formDraw.getTop();
        } else {
            return getTop();
        }
    }

    public int getTopDelay() {
        // On form pages this is the negated form scroll top, the same shift `onLayout` applies to
        // the background layers; other pages return 0.
        if (isFormPage()) {
            return -formDraw.getTop();
        } else {
            return 0;
        }
    }

    /**
     * 显示编辑弹窗相关
     */
    @Override
    public void showEditWindow(float x, float y, RectF rectF) {
        // This and the following window callbacks forward to the context when it is a
        // `CombineListener` and do nothing otherwise.
        if (mContext instanceof CombineListener) {
            ((CombineListener) mContext).showEditWindow(x, y, rectF);
        }
    }

    @Override
    public void dismissEditWindow() {
        if (mContext instanceof CombineListener) {
            ((CombineListener) mContext).dismissEditWindow();
        }
    }

    @Override
    public void showPasteWindow(float left, float top, float right, float y) {
        if (mContext instanceof CombineListener) {
            ((CombineListener) mContext).showPasteWindow(left, top, right, y);
        }
    }

    @Override
    public void dismissPasteWindow() {
        if (mContext instanceof CombineListener) {
            ((CombineListener) mContext).dismissPasteWindow();
        }
    }

    @Override
    public boolean isCurrent() {
        // Casts the context to `AttachListener` without checking, unlike the callbacks above.
        return mPageNumber == ((AttachListener) mContext).currentPage();
    }

    @Override
    public boolean isOpaque() {
        // Reporting the view as opaque lets the framework skip drawing whatever lies behind the
        // page.
        return true;
    }

    public TrueFormShape getTrueFomrShape() {
        // Relies on `formDraw`, so it is only usable on form pages after `setPage`.
        return formDraw.getShape();
    }

    public void resetTop() {
        // Restores the form's scroll top and pushes the new value to all three overlays, the same
        // way `setMoveTop` does.
        if (isFormPage()) {
            formDraw.resetTop();
            mSearchView.setMoveTop(formDraw.getTop());
            historyView.setMoveTop(formDraw.getTop());
            mMovingSearchView.setMoveTop(formDraw.getTop());
        }
    }


    /**
     * Fixed at construction. It sets the patch area size and the spinner limit, and `reinit` falls
     * back to it.
     */
    private Point mParentSize;
    /**
     * Holds both the patch bitmap and the one-third background bitmap. It is shared with the
     * executor tasks that render into them.
     */
    private BitmapHolder mPatchBmh;

    private boolean checkCore() {
        // True only when `splitePdf` has a model for this page, and the core used for its file
        // type (`core` when `fileType` is 1, otherwise `odfCore`) exists and is not destroyed.
        if (splitePdf == null) return false;
        SplitePdf.PdfModel pdfModel = splitePdf.findCore(mPageNumber);
        if (pdfModel != null) {
            if (pdfModel.fileType == 1) {
                if (pdfModel.core == null || pdfModel.core.isDestory())
                    return false;
            } else {
                if (pdfModel.odfCore == null
                        || pdfModel.odfCore.isDestory())
                    return false;
            }
        } else {
            return false;
        }
        return true;
    }

    public void removeMedia(SignDrawShape signDrawShape, TrueFormShape.EditRect editRect) {
        // Does nothing on pages without a form.
        if (formDraw != null)
            formDraw.removeMedia(signDrawShape, editRect);
    }

    @Override
    public void removeCheck(int id) {
        // Forwards to the context when it is a `CombineListener`.
        if (mContext instanceof CombineListener) {
            ((CombineListener) mContext).removeCheck(id);
        }
    }


    // 由子类实现页面渲染
    protected Bitmap drawPage(Bitmap bmp, int sizeX, int sizeY,
                              int patchX, int patchY, int patchWidth, int patchHeight) {
        // The base version renders nothing and returns null. In `setPage` a null result leaves the
        // earlier background in `end()`; in `addHq`'s executor path it is stored into the patch
        // holder.
        return null;
    }

    // 由子类实现页面更新
    protected Bitmap updatePage(BitmapHolder bmh, int sizeX, int sizeY,
                                int patchX, int patchY, int patchWidth, int patchHeight) {
        // The base version returns null; subclasses override it to update an existing patch
        // holder.
        return null;
    }



}
