/*
 * Shows a magnified region of the displayed reader page as a stack of child views: page images at
 * the bottom, a history layer and an editable drawing layer on top. initView must run first,
 * because it picks which image children exist from the mode and fills the children list in
 * stacking order. While the user drags the magnifier, readyMove swaps in cached whole-page bitmaps
 * and scroll pans them. readyDraw then re-renders the exact region and hands it to both drawing
 * layers. Page size, scale, background bitmaps and undo/redo all come from the ReaderViewListener,
 * which must be set before layout or any other call.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.listener.MagnifiterListener;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.tools.SplitePdf.PdfModel;
import cn.com.quarelor.word.tools.ToolBox;

import com.artifex.mupdfdemo.MuPDFCore.Cookie;

/**
 * 放大镜viewgroup，包含背景图、缓存图、线条图和绘图viewgroup
 *
 */
public class MagnifiterViewGroup extends ViewGroup implements MagnifiterListener {

    /**
     * Mode passed to initView; -1 until then. Modes 4 and 10 get the two PDF image views, and
     * every other value gets lineImageView, so only one of those sets is non-null.
     */
    private int mMode = -1;
    /**
     * 底部放大的图片
     */
    private ImageView cacheImageView;
    /**
     * 装载pdf原始生成的图片
     */
    private ImageView pdfBgImageView;

    /**
     * 装载pdf放大重新取得的图片
     */
    private ImageView pdfImageView;
    /**
     * 线条图
     */
    private ImageView lineImageView;
    /**
     * 绘图视图
     */
    private MagnifiterEditView magnifiterEditView;
    /**
     * 历史画笔
     */
    private HistoryMagnifiterEditView historyEditView;

    /**
     * Source of scale, the displayed page view and its index, and background bitmaps. It is
     * dereferenced without null checks throughout, including onLayout.
     */
    private ReaderViewListener readerView;
    private ShapesHistory shapesHistory;

    /**
     * 记录此次放大镜放大时记录的原始rect
     */
    private RectF mRect;
    /**
     * 签名标识
     */
    private boolean signFlag;

    /**
     * Region bitmap for modes 4 and 10. Null means onLayout must rebuild it, which happens on the
     * first layout and after a configuration change.
     */
    private Bitmap mPdfBitmap;
    /**
     * 放大镜视图
     */
    private BigerView bigerView;

    /**
     * Fields stay null until initView builds the children, so only inflation-time setup happens
     * here.
     */
    public MagnifiterViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagnifiterEditView getEditView() {
        return magnifiterEditView;
    }

    /**
     * Height used to size the cache image: on a form page it is the total height, but never less
     * than the view's own height. For example, a total of 800 with a view height of 1200 gives
     * 1200.
     */
    public int getMHeight1() {
        PageView view = (PageView) getReaderView().getDisplayedView();
        if (view.isFormPage()) {
            int h = view.getTotalHeight();
            if (h < view.getHeight()) {
                h = view.getHeight();
            }
            return h;
        } else {
            return view.getHeight();
        }
    }

    /**
     * Unlike getMHeight1, this returns a form page's total height unclamped; onLayout uses it for
     * the background PDF view.
     */
    public int getMHeight() {
        PageView view = (PageView) getReaderView().getDisplayedView();
        if (view.isFormPage()) {
            return view.getTotalHeight();
        } else {
            return view.getHeight();
        }
    }

    public void setBigerView(BigerView bigerView) {
        this.bigerView = bigerView;
    }


    @Override
    public float getScale() {
        return readerView.getScale();
    }


    @Override
    public ShapesHistory getShapesHistory() {
        return shapesHistory;
    }


    @Override
    public void refershUndoRedo(boolean enable) {
        getReaderView().refershUndoRedo(enable);
    }


    public void setShapesHistory(ShapesHistory shapesHistory) {
        this.shapesHistory = shapesHistory;
    }

    public void setReaderView(ReaderViewListener readerView) {
        this.readerView = readerView;
    }

    public ReaderViewListener getReaderView() {
        return readerView;
    }


    /**
     * Children are added bottom to top, so later views draw above earlier ones: page images, then
     * cache, then history, then the editable drawing layer. The background and cache images start
     * GONE and appear only during a move.
     */
    public void initView(int modeParam) {
        mMode = modeParam;
        if (mMode == 4 || mMode == 10) {
            pdfBgImageView = new OpaqueImageView(getContext());
            pdfBgImageView.setScaleType(ScaleType.FIT_XY);
            addView(pdfBgImageView);

            pdfImageView = new OpaqueImageView(getContext());
            pdfImageView.setScaleType(ScaleType.FIT_XY);
            addView(pdfImageView);
            pdfBgImageView.setVisibility(View.GONE);
        } else {
            lineImageView = new OpaqueImageView(getContext());
            lineImageView.setScaleType(ScaleType.FIT_CENTER);
            addView(lineImageView);
        }
        cacheImageView = new OpaqueImageView(getContext());
        cacheImageView.setScaleType(ScaleType.FIT_XY);
        addView(cacheImageView);
        cacheImageView.setVisibility(View.GONE);

        historyEditView = new HistoryMagnifiterEditView(getContext());
        historyEditView.setViewGroup(this);
        addView(historyEditView);
        magnifiterEditView = new MagnifiterEditView(getContext());
        magnifiterEditView.setViewGroup(this);
        addView(magnifiterEditView);
    }

    @Override
    public void refershReaderView(boolean eraser, SuperLine shape) {
        readerView.refershView(false, eraser);
    }

    /**
     * Index 0 of the reader's bitmaps feeds the cache layer, and index 1 the PDF background.
     * Hiding both drawing layers makes onTouchEvent consume touches while moving.
     */
    public void readyMove() {
        //缓存小的放大图片不能滑动，所以显示出来
        Bitmap[] bitmaps = readerView.currentBackgroundBitmap();
        if (!bitmaps[0].isRecycled())
            cacheImageView.setImageBitmap(bitmaps[0]);
        cacheImageView.setVisibility(View.VISIBLE);
        // The live region render is hidden so the whole-page background, which scroll can pan,
        // shows instead.
        if ((mMode == 4 || mMode == 10)) {
            if (bitmaps[1] != null && !bitmaps[1].isRecycled())
                pdfBgImageView.setImageBitmap(bitmaps[1]);
            pdfBgImageView.setVisibility(View.VISIBLE);
            pdfImageView.setVisibility(View.GONE);
        }
        magnifiterEditView.setVisibility(View.GONE);
        historyEditView.setVisibility(View.GONE);
    }


    /**
     * The PDF views' visibility is left alone here; readyDraw or a finished drawPdf switches
     * pdfImageView back on.
     */
    public void endMove() {
        cacheImageView.setVisibility(View.GONE);
        magnifiterEditView.setVisibility(View.VISIBLE);
        historyEditView.setVisibility(View.VISIBLE);
    }

    public void setImageViewVisible() {
        magnifiterEditView.setDrawFlag(false);
        magnifiterEditView.invalidate();
        historyEditView.invalidate();
        requestLayout();
    }


    /**
     * Scroll offsets are page coordinates scaled by Shape.FACTOR, matching how the images are
     * sized. For example, with a FACTOR of 2, x=15 scrolls by 30 pixels.
     */
    public void scroll(float x, float y) {
        cacheImageView.scrollTo((int) (Shape.FACTOR * x), (int) (Shape.FACTOR * y));
        if ((mMode == 4 || mMode == 10)) {
            pdfBgImageView.scrollTo((int) (x * Shape.FACTOR), (int) (y * Shape.FACTOR));
        } else {
            lineImageView.scrollTo((int) (x * Shape.FACTOR), (int) (y * Shape.FACTOR));
        }
    }

    /**
     * Renders into the given bitmap on the shared executor, then posts back to the UI thread to
     * show the result. rect supplies the top-left of the region in unscaled page coordinates.
     */
    private void drawPdf(final MuPDFPageView mupdfview, final int index, final Bitmap mPdfBitmap, final RectF rect) {
        MyApplication.getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                Point baseSize = ToolBox.getInstance().getSize();
                Point size = new Point(baseSize);
                if (mupdfview.getPdf() == null) return;
                // Returns quietly if no core owns this global page index. The core page number is
                // index minus the model's startPage.
                PdfModel pdfModel = mupdfview.getPdf().findCore(index);
                if (pdfModel == null) {
                    return;
                }
                // The odfCore path draws at full page size times FACTOR and scale, with no
                // landscape correction or offset.
                if (pdfModel.odfCore != null) {
                    pdfModel.odfCore.drawPage(mPdfBitmap, index - pdfModel.startPage, (int) (size.x * Shape.FACTOR * readerView.getScale()), (int) (size.y * Shape.FACTOR * readerView.getScale() * 1.0f), (int) (rect.left * Shape.FACTOR), (int) (rect.top * Shape.FACTOR), getWidth(), getHeight());
                } else {
                    PointF pS = pdfModel.core.getPageSize(index - pdfModel.startPage);
                    float dh = 1f;
                    // For a landscape page, the page height is rescaled so its width fits the
                    // screen width, and dh stretches the render height. For example, with
                    // widthPixels 1080 and a page of 800x600, dh=1.35; with size.x 1080, size.y
                    // stays 600.
                    if (pS.x > pS.y) {
                        dh = MyApplication.getDispalyMetrics().widthPixels / pS.x;
                        size.y = (int) (pS.y * (size.x / (float) MyApplication.getDispalyMetrics().widthPixels));
                    }
                    Cookie cookie = pdfModel.core.new Cookie();
                    float factor = ToolBox.getFileZoomLeft();
                    int width = (int) (size.x * Shape.FACTOR * readerView.getScale());
                    int height = (int) (size.y * Shape.FACTOR * readerView.getScale() * dh);
                    int left = (int) (rect.left * Shape.FACTOR);
                    int top = (int) (rect.top * Shape.FACTOR);
                    // Both offsets add the file zoom margin scaled by the ratio of render width to
                    // view width, and the top offset also uses the width ratio.
                    int tempLeft = (int) (left + factor * (width / (float) (getWidth())));
                    int tempTop = (int) (top + factor * (width / (float) (getWidth())));
                    pdfModel.core.drawPage(mPdfBitmap, index - pdfModel.startPage, (int) (width * 1.0f), (int) (height * 1.0f), tempLeft, tempTop, getWidth(), getHeight(), cookie);
                    cookie.destroy();
                }
                // The image view may only be touched on the UI thread, so the finished bitmap is
                // posted back through the view's handler.
                post(new Runnable() {

                    @Override
                    public void run() {
                        pdfImageView.setImageBitmap(mPdfBitmap);
                        pdfImageView.setVisibility(View.VISIBLE);
                        pdfBgImageView.setVisibility(View.GONE);

                    }
                });
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPdfBitmap = null;
    }

    public void readyDraw(final RectF rect) {
        // Because && binds tighter than ||, mode 10 always enters this branch. Mode 4 enters only
        // when this view's width is within 2 pixels of the BigerView width times FACTOR, or is
        // still 0.
        if ((Math.abs(getWidth() - bigerView.getWidth() * Shape.FACTOR) < 2f || getWidth() == 0) && mMode == 4 || mMode == 10) {
            // A zero-width pdfImageView has not been laid out yet, so the render waits one second
            // for the layout to settle.
            if (pdfImageView.getWidth() == 0) {
                postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        MuPDFPageView mupdfView = (MuPDFPageView) readerView.getDisplayedView();
                        int index = getReaderView().getDisplayedViewIndex();
                        // The form view on page 0 supplies its own enlarged bitmap synchronously.
                        // Every other case renders asynchronously, and pdfImageView shows the
                        // blank bitmap until drawPdf fills it.
                        if (mupdfView.isFormFlag() && index == 0) {
                            mPdfBitmap = mupdfView.getBigerBitmap(rect.left * Shape.FACTOR, rect.top * Shape.FACTOR, Shape.FACTOR * readerView.getScale(), getWidth(), getHeight());
                        } else {
                            // A fresh bitmap is allocated per draw, so a render still in progress
                            // only ever writes its own bitmap.
                            mPdfBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
                            drawPdf(mupdfView, index, mPdfBitmap, rect);
                        }
                        pdfImageView.setImageBitmap(mPdfBitmap);
                        pdfImageView.setVisibility(View.VISIBLE);
                        pdfBgImageView.setVisibility(View.GONE);
                    }
                }, 1000);
            } else {
                MuPDFPageView mupdfView = (MuPDFPageView) readerView.getDisplayedView();
                int index = getReaderView().getDisplayedViewIndex();
                if (mupdfView.isFormFlag() && index == 0) {
                    mPdfBitmap = mupdfView.getBigerBitmap(rect.left * Shape.FACTOR, rect.top * Shape.FACTOR, Shape.FACTOR * readerView.getScale(), getWidth(), getHeight());
                    pdfImageView.setImageBitmap(mPdfBitmap);
                    pdfImageView.layout(0, 0, getWidth(), getHeight());
                    pdfImageView.setVisibility(View.VISIBLE);
                    pdfBgImageView.setVisibility(View.GONE);
                } else {
                    // Same rule as the delayed path: allocate a fresh bitmap at the current
                    // view size.
                    mPdfBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
                    drawPdf(mupdfView, index, mPdfBitmap, rect);
                }
            }

        }
        // Both drawing layers are told about the new region on every call, whichever PDF branch
        // ran.
        magnifiterEditView.needDraw(rect);
        historyEditView.needDraw(rect);
        scaleEnd(readerView.getScale());
    }

    /**
     * After undoing a stroke, the cache image is reloaded because the background bitmap may now
     * hold different content.
     */
    public void unDo() {
        magnifiterEditView.unDo();
        Bitmap bitmap = readerView.currentBackgroundBitmap()[0];
        if (!bitmap.isRecycled())
            cacheImageView.setImageBitmap(bitmap);
    }

    /**
     * This mirrors unDo and refreshes the cache image after redoing.
     */
    public void reDo() {
        magnifiterEditView.reDo();
        Bitmap bitmap = readerView.currentBackgroundBitmap()[0];
        if (!bitmap.isRecycled())
            cacheImageView.setImageBitmap(bitmap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        Point size = ToolBox.getInstance().getSize();
        Bitmap[] bitmap = readerView.currentBackgroundBitmap();
        // Without a background bitmap, nothing is laid out, including the drawing layers, until a
        // later layout pass.
        if (null == bitmap[0]) {
            return;
        }
        if ((mMode == 4 || mMode == 10)) {
            // The region bitmap is rebuilt only when it is missing. On a rebuild the rect is
            // empty, so the render starts at the page origin.
            if (mPdfBitmap == null) {
                MuPDFPageView mupdfView = (MuPDFPageView) readerView.getDisplayedView();
                int index = getReaderView().getDisplayedViewIndex();
                if (mupdfView.isFormFlag() && index == 0) {
                    mPdfBitmap = mupdfView.getBigerBitmap(0, 0, Shape.FACTOR * readerView.getScale(), getWidth(), getHeight());
                    pdfImageView.setImageBitmap(mPdfBitmap);
                    pdfImageView.setVisibility(View.VISIBLE);
                    pdfBgImageView.setVisibility(View.GONE);
                } else {
                    mPdfBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
                    RectF rect = new RectF();
                    drawPdf(mupdfView, index, mPdfBitmap, rect);
                }
                pdfImageView.layout(0, 0, width, height);
            }
            // The background image covers the whole page at FACTOR times scale. On form pages its
            // height comes from getMHeight instead of the base screen size.
            if (readerView.isFormFlag()) {
                pdfBgImageView.layout(0, 0, (int) (size.x * Shape.FACTOR * readerView.getScale()), (int) (getMHeight() * Shape.FACTOR * readerView.getScale()));
            } else
                pdfBgImageView.layout(0, 0, (int) (size.x * Shape.FACTOR * readerView.getScale()), (int) (size.y * Shape.FACTOR * readerView.getScale()));
            if (bitmap[1] != null && !bitmap[1].isRecycled())
                pdfBgImageView.setImageBitmap(bitmap[1]);
        }
        // The cache image is sized only once, when it still has no dimensions; after that,
        // readyDraw resizes it through scaleEnd.
        if (cacheImageView.getWidth() == 0 || cacheImageView.getHeight() == 0) {
            scaleEnd(1);
        }
        historyEditView.layout(0, 0, width, height);
        magnifiterEditView.layout(0, 0, width, height);
    }

    /**
     * The cache image is sized from the displayed page's width and getMHeight1, both multiplied by
     * FACTOR.
     */
    public void scaleEnd(float scale) {
        cacheImageView.layout(0, 0, (int) (readerView.getDisplayedView().getWidth() * Shape.FACTOR), (int) (getMHeight1() * Shape.FACTOR));
    }

    /**
     * Touches are consumed only while the drawing layer is hidden during a move; otherwise they go
     * to the views underneath.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //绘图视图隐藏时（移动中）由放大镜消费事件
        return magnifiterEditView.getVisibility() != View.VISIBLE;
    }

    @Override
    public void moveBiggerView() {
        bigerView.moveAuto();
    }


    @Override
    public RectF historyRect() {
        return mRect;
    }



    @Override
    public void drawBigger(Canvas canvas, RectF rect, float scale) {
    }

    /**
     * Returns 0 when the sign flag is set by changeType, and 1 otherwise.
     */
    @Override
    public int getType() {
        return signFlag ? 0 : 1;
    }

    @Override
    public void changeType(boolean flag) {
        signFlag = flag;
    }

    @Override
    public void removeCheck(int type) {
        getReaderView().removeCheck(type);
    }

    /**
     * 释放ImageView持有的bitmap
     */
    private void recycleBitmap(ImageView view) {
        if (view == null) {
            return;
        }
        view.setImageBitmap(null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(pdfBgImageView);
        recycleBitmap(pdfImageView);
        recycleBitmap(lineImageView);
        recycleBitmap(cacheImageView);
    }

    /**
     * The stored rect is handed back unchanged by historyRect.
     */
    public void setRects(RectF rect) {
        this.mRect = rect;
    }
}
