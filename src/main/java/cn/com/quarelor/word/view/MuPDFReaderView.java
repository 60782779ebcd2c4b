/*
 * Shows one document page at a time and routes every touch gesture according to the current mode.
 * In Drawing mode, strokes and selection drags go to the page's draw view or moving draw view. In
 * Big mode, scroll positions are reported to a BigMoveListener, and in form or click modes taps
 * find form fields, components or text. onDown must run first in each gesture, because it captures
 * the page view, its left edge, its top and its scale. Later scroll, move and up handlers convert
 * screen points to page units with (x - viewLeft) / viewScale. Shape edits go into the displayed
 * page's ShapesHistory, followed by an undo/redo refresh through CombineListener and a page
 * redraw. handleShape moves signature strokes between page coordinates and form-local coordinates
 * in both directions.
 */
package cn.com.quarelor.word.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.listener.AttachListener;
import cn.com.quarelor.word.listener.BigMoveListener;
import cn.com.quarelor.word.listener.CombineListener;
import cn.com.quarelor.word.listener.PageChangeListener;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveRecord;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Oval;
import cn.com.quarelor.word.shapes.Rectangle;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.StraightLine;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.tools.TextTool;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.TrueManager;
import cn.com.quarelor.word.workflow.ProcessShape;

import de.greenrobot.event.EventBus;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearly every method resolves the current page with getDisplayedView and casts it to MuPDFView,
 * so each child view the base class shows must be a MuPDFView. Most methods fall back to a default
 * when no page is displayed.
 */
public class MuPDFReaderView extends ReaderView implements ReaderViewListener {
    private static final String TAG = "MuPDFReaderView";
    /**
     * Kept for the clipboard, toasts and the component dialogs opened from this view.
     */
    private Context mContext;
    /**
     * The page's left edge in view pixels, captured in onDown or getSourceXY. Screen X minus this,
     * divided by viewScale, gives page units.
     */
    private int viewLeft;
    /**
     * The page scale, read in onDown only in Drawing mode and in getSourceXY. Example: viewLeft
     * 100, viewScale 2 and a touch at x 300 give page x (300 - 100) / 2 = 100.
     */
    private float viewScale;
    /**
     * Re-read from the displayed page in onDown and showDistanct, so it can point to a page that
     * has since scrolled away until the next down event. close sets it to null.
     */
    private DistinctView drawView;
    /**
     * Assigned only in onDown while in Drawing mode. It receives drags and resizes of a selected
     * shape, and of new rectangles while the main draw view is hidden.
     */
    private MovingDistinctView movingDrawView;
    /**
     * The page's top, captured with viewLeft. getPaddingTop returns it, so every page-Y conversion
     * in this class divides (y - viewTop) by the scale.
     */
    private int viewTop;
    private PageChangeListener pageChangeListener;
    private CombineListener combineListener;
    private BigMoveListener bigerRearListener;
    /**
     * Starts at the horizontal dpi, is raised to at least 100, then is capped at a fifth of the
     * screen width. The cap is applied last, so it wins: xdpi 320 on a 1080 px screen gives 216,
     * and a 400 px screen gives 80.
     */
    private  int tapPageMargin;
    /**
     * Set when onScaleBegin accepts a pinch and cleared only at the end of onTouchUp. While it is
     * true, drawing moves, strokes and single taps are ignored.
     */
    private boolean isScale;
    /**
     * Backing bitmap for drawCanvas, sized to the draw view by checkDrawCanvas and recycled in
     * close.
     */
    private Bitmap drawBitmap;

    /**
     * The last top passed to bigerRearListener.move, so that in Big mode the listener hears only
     * real changes of position.
     */
    private int lastTop = 0;

    public MuPDFReaderView(Context context) {
        super(context);
        mContext = context;
        // Only this constructor also publishes the starting mode to MyApplication; the
        // AttributeSet constructor sets mMode alone.
        mMode = C.Mode.Viewing;
        MyApplication.setmMode(mMode);
        DisplayMetrics dm = MyApplication.getDispalyMetrics();
        tapPageMargin = (int) dm.xdpi;
        if (tapPageMargin < 100)
            tapPageMargin = 100; // Safety net
        if (tapPageMargin > dm.widthPixels / 5)
            tapPageMargin = dm.widthPixels / 5;
        // Holds the X and Y of the latest down event.
        values = new float[2];
    }

    /**
     * Updated in onDown only when the TEXT or RECT tool is active. onTouchUp uses them for the
     * top-left corner of a new text box, and onDown uses them for the selection hit tests.
     */
    private int downX;
    private int downY;

    public MuPDFReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mMode = C.Mode.Viewing;
        DisplayMetrics dm = MyApplication.getDispalyMetrics();
        tapPageMargin = (int) dm.xdpi;
        if (tapPageMargin < 100)
            tapPageMargin = 100; // Safety net
        if (tapPageMargin > dm.widthPixels / 5)
            tapPageMargin = dm.widthPixels / 5;
        values = new float[2];
    }

    @Override
    public void setTmpSignId(String tmpSignId) {
        this.tmpSignId = tmpSignId;
    }

    private String tmpSignId;

    @Override
    public ShapesHistory getCurrentShapes() {
        MuPDFView currentPageView = (MuPDFView) getDisplayedView();
        if (currentPageView != null)
            return currentPageView.currentShapes();
        return null;
    }

    @Override
    protected void changePage(int curIndex) {
        pageChangeListener.change(curIndex + 1);
    }

    @Override
    public void setBigerRearListener(BigMoveListener bigerRearListener) {
        this.bigerRearListener = bigerRearListener;
    }

    public CombineListener getCombineListener() {
        return combineListener;
    }

    @Override
    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    @Override
    public void setCombineListener(CombineListener combineListener) {
        this.combineListener = combineListener;
    }

    @Override
    public void cleanDraw() {
        MuPDFView currentPageView = (MuPDFView) getDisplayedView();
        this.getCurrentShapes().clearHistory();
        currentPageView.cleanDraw();
    }


    @Override
    public void drawText(MoveText text) {
        ShapesHistory shapesOnPage = getCurrentShapes();
        if (shapesOnPage != null) {
            shapesOnPage.addShape(text);
            combineListener.refershUndoRedo(false);
            refershView(true, false);
        }
    }

    /**
     * Unlike drawText, targets a page from the shape cache of the given document hash, using page
     * as the index into that cache, rather than the displayed page.
     */
    public void drawFirstText(MoveText text, String hashId, int page) {
        cn.com.quarelor.word.util.ShapeCache list = ToolBox.getInstance().getShapeCache(hashId);
        ShapesHistory shapesOnPage = list.get(page);
        if (shapesOnPage != null) {
            shapesOnPage.addShape(text);
            combineListener.refershUndoRedo(false);
            refershView(true, false);
        }
    }

    @Override
    public void drawText(TextShape text) {
        ShapesHistory shapesOnPage = getCurrentShapes();
        if (shapesOnPage.getTextShape() != null) {
            shapesOnPage.getTextShape().setText(text.getText());
        } else {
            shapesOnPage.setTextShape(text);
        }
        refershView(true, true);
    }

    /**
     * Returns an empty string when the page has no TextShape.
     */
    public String findTextShape() {
        String text = "";
        ShapesHistory shapesOnPage = getCurrentShapes();
        if (shapesOnPage.getTextShape() != null) {
            return shapesOnPage.getTextShape().getText();
        }
        return text;
    }

    @Override
    public void drawImage(MoveImage image) {
        ShapesHistory shapesOnPage = getCurrentShapes();
        shapesOnPage.addShape(image);
        combineListener.refershUndoRedo(false);
        refershView(true, false);
    }

    @Override
    public void replaceImage(MoveImage image, MoveImage oldImage) {
        ShapesHistory shapesOnPage = getCurrentShapes();
        shapesOnPage.removedShape(oldImage);
        shapesOnPage.addShape(image);
        combineListener.refershUndoRedo(false);
        refershView(true, true);
    }

    /**
     * Records the shape and refreshes undo/redo but does not redraw the page, unlike the other add
     * methods.
     */
    public void drawRecord(MoveRecord record) {
        ShapesHistory shapesOnPage = getCurrentShapes();
        shapesOnPage.addShape(record);
        combineListener.refershUndoRedo(false);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mMode == C.Mode.Viewing || mMode == C.Mode.FORM_EDIT) {
            return super.onFling(e1, e2, velocityX, velocityY);
        }
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mMode == C.Mode.SELECT) {
            return true;
        }
        if (mMode == C.Mode.Drawing && !isScale) {
            if (combineListener.showImage()) {
                return true;
            }
            // With the RECT tool and a hidden draw view, onTouchMove drives the moving view
            // instead, so this branch skips that case to avoid feeding the same motion twice.
            if (ToolBox.ToolName.RECT != ToolBox.getInstance().getCurrentTool().getName() || View.GONE != drawView.getVisibility()) {
                // Replays every batched historical sample before the current point, so fast
                // strokes keep all their intermediate points instead of jumping.
                int historySize = e2.getHistorySize();
                for (int i = 0; i < historySize; i++) {
                    float historicalX = e2.getHistoricalX(i);
                    float historicalY = e2.getHistoricalY(i);
                    // Each point is passed twice: as view coordinates, with Y minus the view
                    // padding, and as page units scaled by viewScale.
                    drawView.touchMove(historicalX, historicalY - getViewPadding(), (historicalX - viewLeft) / viewScale, (historicalY - getPaddingTop()) / viewScale);
                }
                float curX = e2.getX();
                float curY = e2.getY();
                drawView.touchMove(curX, curY - getViewPadding(), (curX - viewLeft) / viewScale, (curY - getPaddingTop()) / viewScale);
                lastScrollX = curX;
                lastScrollY = curY;
            }
            return true;
        }
        // Other modes scroll normally. In Big mode without a form, the new top is sent to the rear
        // listener only when it differs from lastTop.
        boolean scroll = super.onScroll(e1, e2, distanceX, distanceY);
        if (mMode == C.Mode.Big&&!isFormFlag()) {
            int mtop = this.getMtop();
            if (lastTop != mtop) {
                bigerRearListener.move(mtop, this.getDisplayedView().getLeft());
                lastTop = mtop;
            }
        }
        return scroll;
    }

    @Override
    public int getPaddingTop() {
        return viewTop;
    }

    /**
     * Reset to 0 on every down event and set to the latest scroll point while drawing.
     */
    private float lastScrollX = 0;
    private float lastScrollY = 0;

    @Override
    public boolean onTouchMove(MotionEvent e) {
        if (mMode == C.Mode.Drawing && !isScale) {
            if (combineListener.showImage()) {
                return true;
            }
            float curX = e.getX();
            float curY = e.getY();
            if (ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName() && View.GONE == drawView.getVisibility()) {
                movingDrawView.touchMove(curX - viewLeft, curY - getViewPadding(), (curX - viewLeft) / viewScale, (curY - getPaddingTop()) / viewScale);
            }
            return true;
        }
        return super.onTouchMove(e);
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        if (!scaleMode) {
            return true;
        }
        if (!BIG_SCALE && mMode == C.Mode.Big) {
            return true;
        }
        if (mMode != C.Mode.SELECT && ToolBox.ToolName.RECT != ToolBox.getInstance().getCurrentTool().getName()) {
            isScale = true;
            final MuPDFView muPdfView = (MuPDFView) getDisplayedView();
            muPdfView.onScale();
            muPdfView.getDrawView().setDrawMode(false);
            combineListener.hideEditForm();
            muPdfView.resetFormBg();
            return super.onScaleBegin(detector);
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (draging || !scaleMode) {
            return true;
        }
        if (!BIG_SCALE && mMode == C.Mode.Big) {
            return true;
        }
        if (mMode != C.Mode.SELECT && ToolBox.ToolName.RECT != ToolBox.getInstance().getCurrentTool().getName()) {
            return super.onScale(detector);
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        if (!scaleMode) {
            return;
        }
        super.onScaleEnd(detector);
        if (mMode == C.Mode.Drawing && drawView != null) {
            if (ToolBox.ToolName.RECT != ToolBox.getInstance().getCurrentTool().getName()) {
                drawView.scaleEnd();
                MuPDFView muPdfView = (MuPDFView) getDisplayedView();
                muPdfView.addHq(false, false);
            }
        }
    }

    private float[] values;

    @Override
    public boolean onDown(MotionEvent e) {
        values[0] = e.getX();
        values[1] = e.getY();
        lastScrollX = 0;
        upFlag = false;
        lastScrollY = 0;
        if (mMode == C.Mode.SELECT) {
            findImage(e.getX(), e.getY());
            return true;
        }
        View view = getDisplayedView();
        MuPDFView muPdfView = (MuPDFView) view;
        if (muPdfView == null) {
            return true;
        }
        drawView = muPdfView.getDrawView();
        if (drawView == null) {
            return true;
        }
        // Makes sure the draw view has a bitmap of its current size before any stroke starts.
        checkDrawCanvas();
        // Captures the page origin that all later events in this gesture use for coordinate
        // conversion.
        viewLeft = view.getLeft();
        viewTop = muPdfView.getMTop();
        if (mMode == C.Mode.Drawing) {
            drawView.setDrawMode(true);
            float curX = e.getX();
            float curY = e.getY();
            if (muPdfView != null) {
                viewScale = muPdfView.getScale();
                movingDrawView = muPdfView.getMovingDrawView();
                if (ToolBox.ToolName.TEXT == ToolBox.getInstance().getCurrentTool().getName()
                        || ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()) {
                    downX = (int) e.getX();
                    downY = (int) e.getY();
                }
                if (drawView.getVisibility() == View.VISIBLE) {
                    // The resize handle is a square 40 dp wide, centred on the selected shape's
                    // bottom-right corner and expressed in page units. Example: 40 dp at 80 px
                    // with viewScale 2 gives a half-side of 80 / 2 / 2 = 20, so a corner at x 300
                    // spans 280 to 320.
                    RectF zoomMidRect = new RectF(drawView.getSelectShapeSize().right - DisplayUtil.convertDIP2PX(40) / 2 / viewScale,
                            drawView.getSelectShapeSize().bottom - DisplayUtil.convertDIP2PX(40) / 2 / viewScale, drawView.getSelectShapeSize().right + DisplayUtil.convertDIP2PX(40) / 2 / viewScale, drawView.getSelectShapeSize().bottom + DisplayUtil.convertDIP2PX(40) / 2 / viewScale);
                    // With the draw view showing, a press on the handle starts a resize. A press
                    // inside the selected shape starts dragging it, and any other press falls
                    // through to a new stroke. The hit tests read downX and downY, which hold the
                    // point of the last down event made with the TEXT or RECT tool.
                    if (drawView.getSelectShapeSize().isEmpty() || zoomMidRect.isEmpty() || !zoomMidRect.contains((downX - viewLeft) / viewScale, (downY - viewTop) / viewScale)) {
                        if (drawView.getSelectShapeSize().contains((downX - viewLeft) / viewScale, (downY - viewTop) / viewScale)) {
                            //拖着选中
                            muPdfView.readyEditMove();
                            movingDrawView.touchDown(downX, downY - getViewPadding(), (downX - viewLeft) / viewScale, (downY - getPaddingTop()) / viewScale);
                            return true;
                        }
                    } else {
                        //拉伸选中
                        muPdfView.readyEditMove();
                        movingDrawView.setScale(true);
                        movingDrawView.touchDown(downX, downY - getViewPadding(), (downX - viewLeft) / viewScale, (downY - getPaddingTop()) / viewScale);
                        return true;
                    }
                } else if (movingDrawView.getVisibility() == View.VISIBLE) {
                    // With the moving view showing, a press outside both the handle and the shape
                    // ends the move and starts a fresh stroke. A press inside the shape keeps
                    // dragging it, and a press on the handle resizes it.
                    RectF zoomMidRect = new RectF(movingDrawView.getSelectShapeSize().right - DisplayUtil.convertDIP2PX(40) / 2 / viewScale,
                            movingDrawView.getSelectShapeSize().bottom - DisplayUtil.convertDIP2PX(40) / 2 / viewScale, movingDrawView.getSelectShapeSize().right + DisplayUtil.convertDIP2PX(40) / 2 / viewScale, movingDrawView.getSelectShapeSize().bottom + DisplayUtil.convertDIP2PX(40) / 2 / viewScale);
                    if (zoomMidRect.isEmpty() || !zoomMidRect.contains((downX - viewLeft) / viewScale, (downY - viewTop) / viewScale)) {
                        if (!movingDrawView.getSelectShapeSize().contains((downX - viewLeft) / viewScale, (downY - viewTop) / viewScale)) {
                            //不选中
                            muPdfView.endEditMove();
                            drawView.setDrawMode(true);
                            drawView.touchDown(curX, curY - getViewPadding(), (curX - viewLeft) / viewScale, (curY - getPaddingTop()) / viewScale);
                            return true;
                        }
                        if (movingDrawView.getSelectShapeSize().contains((downX - viewLeft) / viewScale, (downY - viewTop) / viewScale)) {
                            //拖动已经选中的
                            movingDrawView.touchDown(downX, downY - getViewPadding(), (downX - viewLeft) / viewScale, (downY - getPaddingTop()) / viewScale);
                            return true;
                        }
                    } else {
                        movingDrawView.setScale(true);
                        movingDrawView.touchDown(downX, downY - getViewPadding(), (downX - viewLeft) / viewScale, (downY - getPaddingTop()) / viewScale);
                        return true;
                    }
                }
                // No selection was hit, so the press starts a new stroke on the draw view.
                drawView.touchDown(curX, curY - getViewPadding(), (curX - viewLeft) / viewScale, (curY - getPaddingTop()) / viewScale);
                return true;
            }
        } else if (mMode == C.Mode.Big) {
            // Big mode turns drawing off, prepares the page and the rear listener for a move, and
            // consumes the event without the base onDown.
            drawView.setDrawMode(false);
            if (muPdfView != null) {
                muPdfView.touchDown();
            }
            bigerRearListener.readyMove();
            return true;
        } else {
            // Remaining modes turn drawing off and then fall through to the base onDown, so normal
            // paging still works.
            if (drawView == null) {
                return true;
            }
            drawView.setDrawMode(false);
            if (muPdfView != null) {
                muPdfView.touchDown();
            }
        }
        return super.onDown(e);
    }

    /**
     * True from onTouchUp until the next onDown.
     */
    private boolean upFlag;

    private void findImage(float x, float y) {
        // Scans from the end of the list, so the most recently added image that contains the point
        // wins. Raw view coordinates are passed to contains.
        List<MoveImage> imgList = this.getCurrentShapes().getImageShapes();
        for (int i = imgList.size() - 1; i >= 0; i--) {
            MoveImage img = imgList.get(i);
            if (img.contains(x, y)) {
                combineListener.showMoveView(img);
                break;
            }
        }
    }

    @Override
    public void refershView(boolean removeSelectImage, boolean reset) {
        MuPDFView currentPageView = (MuPDFView) getDisplayedView();
        if (currentPageView != null) {
            currentPageView.refershView(removeSelectImage, reset);
        }
    }

    @Override
    public void refersh() {
        this.requestLayout();
        MuPDFView currentPageView = (MuPDFView) getDisplayedView();
        if (isFormFlag() && mMode == C.Mode.Big) {
            if (currentPageView != null) {
                currentPageView.showFormEdit(true, mMode);
                currentPageView.refershShapes();
                currentPageView.addHq(false, false);
            }
        }
    }

    @Override
    public boolean onTouchUp(MotionEvent e) {
        // SELECT mode ignores the release. Otherwise, an open combine popup is merged first, and
        // hadCombine remembers this so that the following single tap does not also open the
        // toolbar.
        upFlag = true;
        if (mMode == C.Mode.SELECT) {
            return true;
        }
        hadCombine = false;
        if (combineListener.isShowing()) {
            hadCombine = true;
            combineListener.combine();
        }
        MuPDFView muPdfView = (MuPDFView) getDisplayedView();
        if (mMode == C.Mode.Drawing && !isScale) {
            float curX = e.getX();
            float curY = e.getY();
            // Ends either the rectangle being placed on the moving view or the stroke on the draw
            // view. When the eraser actually removed something, the page gets a full refresh
            // instead of the plain touchUp.
            if (ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName() && View.GONE == drawView.getVisibility()) {
                movingDrawView.touchUp(curX, curY - getViewPadding(), (curX - viewLeft) / viewScale, (curY - getPaddingTop()) / viewScale);
            } else {
                boolean erase = drawView.touchUp(curX, curY - getViewPadding(), (curX - viewLeft) / viewScale, (curY - getPaddingTop()) / viewScale);
                if (ToolBox.ToolName.ERASER == ToolBox.getInstance().getCurrentTool().getName() && erase) {
                    muPdfView.refershView(true, true);
                } else {
                    muPdfView.touchUp();
                }
            }
            // After a TEXT tool release, a tap on existing text opens it for editing. Otherwise a
            // new text box opens at the top-left of the press and release points: a press at x 300
            // and a release at 200 give x 200.
            if (ToolBox.ToolName.TEXT == ToolBox.getInstance().getCurrentTool().getName()) {
                if (!findText(e.getX() - getDisplayedView().getLeft(), e.getY() - getMTop((MuPDFView) getDisplayedView()))) {
                    TextTool textTool = (TextTool) ToolBox.getInstance().getCurrentTool();
                    int tmpX = Math.min(downX, (int) e.getX());
                    int tmpY = Math.min(downY, (int) e.getY());
                    float[] xy;
                    xy = textTool.getXY();
                    combineListener.showText(tmpX, tmpY, (int) textTool.getWidth(), (int) textTool.getHeight(), xy, "");
                }
            } else if (ToolBox.ToolName.TEXT_RECT == ToolBox.getInstance().getCurrentTool().getName()) {
                RectF rect = drawView.getSelectShapeSize();
                MoveText textShape = drawView.getSelectedTextShape();
                if (textShape != null && rect != null) {
                    float[] xy = {rect.left, rect.top};
                    combineListener.showText((int) rect.left, (int) rect.top, (int) (rect.right - rect.left), (int) (rect.bottom - rect.top), xy, textShape.getText());
                    drawView.setSelectShapeSize(0, 0, 0, 0);
                    this.refershView(true, false);
                    muPdfView.refershShapes();
                }
            }
        } else if (mMode == C.Mode.Big) {
            // In Big mode with a form, the rear view scrolls by the change in top since the press.
            // Without a form, the final top and left are reported 500 ms later, after the fling
            // has had time to move the page.
            if (isFormFlag()) {
                final int mtop = this.getMtop();
                bigerRearListener.scrollY(mtop - viewTop);
            } else {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bigerRearListener.endMove(getMtop(), getDisplayedView().getLeft());
                    }
                }, 500);
            }
        }
        // Every non-SELECT gesture ends here, which re-enables drawing and taps after a pinch.
        isScale = false;
        return true;

    }

    @Override
    protected void onSettle(View v) {
        if (mMode == C.Mode.Big) {
            ((MuPDFView) v).addHq(true, true);
        }
        if (mMode == C.Mode.SELECT) {
            return;
        }
        // Viewing and FORM_EDIT differ only in the second addHq flag, which is true when the
        // document has a form.
        if (mMode == C.Mode.Viewing || mMode == C.Mode.FORM_EDIT) {
            if (isFormFlag()) {
                ((MuPDFView) v).addHq(true, true);
            } else {
                ((MuPDFView) v).addHq(true, false);
            }
        } else {
            MuPDFView muPdfView = (MuPDFView) v;
            muPdfView.addHq(false, false);
            muPdfView.getDrawView().setDrawMode(false);
        }
    }

    @Override
    protected void onUnsettle(View v) {
        ((MuPDFView) v).removeHq();
    }

    @Override
    protected void onChildSetup(int i, View v) {
    }

    /**
     * Set by onTouchUp when it merged an open combine popup, and read by the next single tap.
     */
    private boolean hadCombine;

    @Override
    public void changeViewModel(C.Mode newMode) {
        MyApplication.setmMode(newMode);
        final MuPDFView mupdfview = (MuPDFView) this.getDisplayedView();
        if (mupdfview == null) {
            return;
        }
        scaleMode = true;
        if (newMode == C.Mode.FORM_EDIT) {
            // FORM_EDIT shows the form overlay, ends any move and renders at high quality. With a
            // form, it scrolls when this signer's field lies below the visible height. Example:
            // form y 500, top 20 and scale 1.5 give 780, which triggers a scroll when the current
            // top plus 780 exceeds the page view's height.
            mupdfview.showFormEdit(true, newMode);
            if (mupdfview.getDrawView() != null) {
                mupdfview.getDrawView().setVisibility(View.VISIBLE);
            }
            mupdfview.endMove(true);
            mupdfview.addHq(true, true);
            if (isFormFlag()) {
                TrueFormShape.EditRect editForm = mupdfview.findEditForm(-1, -1, tmpSignId, true);
                if (editForm != null) {
                    float scale = editForm.getScale();
                    float mtop = (editForm.getForm().getY() + editForm.getForm().top) * scale;
                    if (getMtop() + mtop > this.getDisplayedView().getHeight()) {
                        scrollY(mtop, getMtop(), true);
                    }
                }
            }
        } else {
            combineListener.hideEditForm();
            this.requestLayout();
            // Big mode hides the form overlay only for documents without a form, prepares the page
            // for moving, and delays the high-quality render by 500 ms.
            if (newMode == C.Mode.Big) {
                if (!isFormFlag()) {
                    mupdfview.showFormEdit(false, newMode);
                }
                mupdfview.readyMove();
                Handler handler = getHandler();
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        mupdfview.addHq(false, false);
                    }
                };
                handler.postDelayed(run, 500);
                setEnableBigFirst();
            } else if (newMode == C.Mode.Drawing) {
                // Tools that ToolBox marks as no-scale turn pinch zoom off for the whole Drawing
                // session.
                if (ToolBox.getInstance().isNoScale()) {
                    scaleMode = false;
                }
                mupdfview.showFormEdit(false, newMode);
                if (mupdfview != null)
                    if (mupdfview.getDrawView() != null) {
                        mupdfview.getDrawView().setVisibility(View.VISIBLE);
                        mupdfview.endMove();
                    }
            } else {
                mupdfview.showFormEdit(false, newMode);
                if (mupdfview != null)
                    if (mupdfview.getDrawView() != null) {
                        mupdfview.getDrawView().setVisibility(View.VISIBLE);
                        mupdfview.endMove();
                    }
            }
        }
        // Compares with the old mode, so it must stay above the assignment below. Leaving Big mode
        // re-enables pinch, which handleShape can disable, and after 500 ms restores the draw view
        // on whichever page is then shown.
        if (this.mMode == C.Mode.Big && newMode != C.Mode.Big) {
            BIG_SCALE = true;
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MuPDFView mupdfview = (MuPDFView) MuPDFReaderView.this.getDisplayedView();
                    if (mupdfview != null)
                        if (mupdfview.getDrawView() != null) {
                            mupdfview.getDrawView().setVisibility(View.VISIBLE);
                            mupdfview.endMove();
                        }
                }
            }, 500);
        }
        this.mMode = newMode;
    }

    @Override
    public void initView() {
        MuPDFReaderView.this.backToInit();
    }

    /**
     * x and y are screen pixels relative to the page. Dividing by the scale gives page units for
     * the form lookup. On a hit, the form background is reset before the editor opens.
     */
    private boolean findForm(float x, float y) {
        MuPDFView mupdfview = (MuPDFView) this.getDisplayedView();
        if (mupdfview != null) {
            TrueFormShape.EditRect editForm = mupdfview.findEditForm(x / getScale(), y / getScale(), tmpSignId, true);
            if (editForm == null) {
                return false;
            }
            mupdfview.resetFormBg();
            combineListener.showEditForm(editForm);
            return true;
        }
        return false;
    }

    @Override
    public void findForm() {
        MuPDFView mupdfview = (MuPDFView) this.getDisplayedView();
        if (mupdfview != null) {
            TrueFormShape.EditRect editForm = mupdfview.findEditForm();
            if (editForm == null) {
                return;
            }
            mupdfview.resetFormBg();
            combineListener.showEditForm(editForm);
        }
    }

    /**
     * Looks up the form with the last flag false, unlike findForm. It then opens only a media item
     * found at the same point inside that form.
     */
    private boolean findMediaForm(float x, float y) {
        MuPDFView mupdfview = (MuPDFView) this.getDisplayedView();
        if (mupdfview != null) {
            TrueFormShape.EditRect editForm = mupdfview.findEditForm(x / getScale(), y / getScale(), tmpSignId, false);
            if (editForm == null) {
                return false;
            }
            SignDrawShape media = (SignDrawShape) editForm.findMediaShape(x / getScale(), y / getScale());
            if (media != null) {
                combineListener.showMediaForm(media, editForm);
                return true;
            }
        }
        return false;
    }

    @Override
    public void refershTrueForm() {
        MuPDFView currentPageView = (MuPDFView) getDisplayedView();
        if (currentPageView == null) {
            return;
        }
        currentPageView.showFormEdit(true, C.Mode.FORM_EDIT);
        if (currentPageView != null)
            if (currentPageView.getDrawView() != null) {
                currentPageView.getDrawView().setVisibility(View.VISIBLE);
                currentPageView.endMove();
            }
        this.requestLayout();
    }

    @Override
    public void signTime(String time) {
        MuPDFView currentPageView = (MuPDFView) getDisplayedView();
        if (currentPageView == null) {
            return;
        }
        if (currentPageView.getTrueFomrShape() != null) {
            currentPageView.getTrueFomrShape().signTime(time);
        }
    }

    @Override
    public void signDeparts(String item, String depart) {
        MuPDFView currentPageView = (MuPDFView) getDisplayedView();
        if (currentPageView == null) {
            return;
        }
        if (currentPageView.getTrueFomrShape() != null) {
            currentPageView.getTrueFomrShape().signDeparts(item, depart);
        }
    }

    @Override
    public String getDepartsById(String itemId) {
        MuPDFView currentPageView = (MuPDFView) getDisplayedView();
        String itemValue = null;
        if (currentPageView != null && currentPageView.getTrueFomrShape() != null) {
            itemValue = currentPageView.getTrueFomrShape().getDepartsById(itemId);
        }
        return itemValue;
    }

    @Override
    public String getSignMsgById(String id) {
        MuPDFView currentPageView = (MuPDFView) getDisplayedView();
        String itemValue = null;
        if (currentPageView != null && currentPageView.getTrueFomrShape() != null) {
            itemValue = currentPageView.getTrueFomrShape().getSignMsgById(id);
        }
        return itemValue;
    }

    @Override
    public boolean undo() {
        MuPDFView currentPageView = (MuPDFView) getDisplayedView();
        if (currentPageView != null) {
            ShapesHistory shapes = this.getCurrentShapes();
            boolean undo = shapes.unDo();
            currentPageView.getDrawView().refersh();
            currentPageView.refershShapes();
            return undo;

        }
        return false;
    }

    @Override
    public boolean undoMove() {
        MuPDFView mupdfview = (MuPDFView) this.getDisplayedView();
        if (mupdfview != null) {
            if (mupdfview.getMovingDrawView().getVisibility() == View.VISIBLE) {
                return mupdfview.getMovingDrawView().undoMove(hashId);
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean reDo() {
        MuPDFView currentPageView = (MuPDFView) getDisplayedView();
        if (currentPageView != null) {
            ShapesHistory shapes = this.getCurrentShapes();
            boolean reDo = shapes.reDo();
            currentPageView.getDrawView().refersh();
            currentPageView.refershShapes();
            return reDo;

        }
        return false;
    }

    @Override
    public Bitmap[] currentBackgroundBitmap() {
        MuPDFView mupdfview = (MuPDFView) this.getDisplayedView();
        return mupdfview.backgroundBitmap();
    }


    private boolean scaleMode = true;

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (isScale) {
            return true;
        }
        try {
            if (mMode == C.Mode.FORM_EDIT) {
                if (isFormFlag()) {
                    boolean formFlag = findForm(e.getX() - getDisplayedView().getLeft(), e.getY() - getMTop((MuPDFView) getDisplayedView()));
                    if (formFlag) {
                        return true;
                    }
                }
                if (findComponent(e.getX() - getDisplayedView().getLeft(), e.getY() - getMTop((MuPDFView) getDisplayedView()))) {
                    return true;
                }
            } else {
                if (mMode == C.Mode.Viewing && isFormFlag()) {
                    boolean mediaFlag = findMediaForm(e.getX() - getDisplayedView().getLeft(), e.getY() - getMTop((MuPDFView) getDisplayedView()));
                    if (mediaFlag) {
                        return true;
                    }
                }
                if (combineListener.currentTabId() == R.id.input_voice && combineListener.isClickInput()) {
                    return true;
                }
                if (mMode == C.Mode.CLICK) {
                    combineListener.viewClick(e.getX() - getDisplayedView().getLeft(), e.getY() - getMTop((MuPDFView) getDisplayedView()));
                    return true;
                }
            }
            if (mMode == C.Mode.Drawing) {
                return true;
            }
            if (combineListener.isShowing()) {
                combineListener.combine();
                return true;
            }
            if (!hadCombine && combineListener.currentTabId() != R.id.normal_edit) {
                ToolBox.getInstance().setSlideFlag("2");
                combineListener.showBar();
                return true;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return true;
    }

    @Override
    public float[] getSourceXY(float x, float y) {
        float[] position = new float[2];
        MuPDFView muPdfView = (MuPDFView) getDisplayedView();
        viewLeft = getDisplayedView().getLeft();
        viewTop = getMTop((MuPDFView) getDisplayedView());
        viewScale = muPdfView.getScale();
        position[0] = (x - viewLeft) / viewScale;
        position[1] = (y - viewTop) / viewScale;
        return position;
    }

    @Override
    public void prepareAddNew() {
        if (drawView != null && drawView.getVisibility() == View.VISIBLE) {
            drawView.setVisibility(View.GONE);
        }
    }

    private boolean findComponent(float x, float y) {
        // Opens the operate dialog of the first component, in list order, that contains the point.
        // The point is in page-relative screen pixels and is not divided by the scale.
        List<NativeComponent> list = this.getCurrentShapes().getComponentShapes();
        for (NativeComponent component : list) {
            if (component.contains(x, y)) {
                component.showOperateDialog(mContext, this);
                return true;
            }
        }
        return false;
    }

    private boolean findText(float x, float y) {
        // Converts the point to page units, then opens the first unerased MoveText hit. While it
        // is being edited, the shape is removed from history and both layers are repainted. The
        // return that follows immediately ends the loop over the list it just changed.
        x = x / this.getScale();
        y = y / this.getScale();

        ShapesHistory sh = this.getCurrentShapes();
        List<Shape> shapes = sh.getShapes();
        for (Shape shape : shapes) {
            if (!shape.isErased() && shape instanceof MoveText) {
                MoveText textShape = (MoveText) shape;
                // When the app name contains this marker, a hit on a text's comment area opens the
                // editor in comment mode before the body is tested.
                if (ToolBox.getInstance().getAppName().contains("市委")) {
                    if (textShape.containComment(x, y)) {
                        MuPDFView mupdfview = (MuPDFView) this.getDisplayedView();
                        combineListener.showEidtText(textShape, this.getDisplayedView().getLeft(), this.getMTop((MuPDFView) this.getDisplayedView()), true);
                        this.getCurrentShapes().removedShape(shape);
                        mupdfview.getDrawView().refersh();
                        mupdfview.refershShapes();
                        return true;
                    }
                }
                if (textShape.contains(x, y)) {
                    MuPDFView mupdfview = (MuPDFView) this.getDisplayedView();
                    combineListener.showEidtText(textShape, this.getDisplayedView().getLeft(), this.getMTop((MuPDFView) this.getDisplayedView()), false);
                    this.getCurrentShapes().removedShape(shape);
                    mupdfview.getDrawView().refersh();
                    mupdfview.refershShapes();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void refreshAll() {
        MuPDFView mupdfview = (MuPDFView) this.getDisplayedView();
        if (mupdfview != null) {
            mupdfview.refreshAll();
        }
    }

    public void refreshItem(NativeComponent component) {
        MuPDFView mupdfview = (MuPDFView) this.getDisplayedView();
        mupdfview.refreshItem(component);
    }

    @Override
    public void showDistanct() {
        if (isScale) {
            return;
        }
        MuPDFView muPdfView = (MuPDFView) getDisplayedView();
        if (muPdfView == null) {
            return;
        }
        drawView = muPdfView.getDrawView();
        if (drawView != null) {
            drawView.setVisibility(View.VISIBLE);
            drawView.invalidate();
        }
        HistoryDistinctView historyView = muPdfView.getHistoryView();
        if (historyView != null) {
            historyView.invalidate();
        }
    }

    public boolean hadDisplayedView() {
        return this.getDisplayedView() != null;
    }

    @Override
    public float getScale() {
        MuPDFView mupdfview = (MuPDFView) this.getDisplayedView();
        if (mupdfview != null) {
            return mupdfview.getScale();
        }
        return 1;
    }

    @Override
    public void refershUndoRedo(boolean realTime) {
        combineListener.refershUndoRedo(false);
    }

    @Override
    public boolean disenableUndo() {
        MuPDFView mupdfview = (MuPDFView) this.getDisplayedView();
        if (mupdfview != null) {
            return this.getCurrentShapes().disenableUndo();
        }
        return false;
    }

    @Override
    public boolean disenableRedo() {
        MuPDFView mupdfview = (MuPDFView) this.getDisplayedView();
        if (mupdfview != null) {
            return this.getCurrentShapes().disenableRedo();
        }
        return false;
    }

    /**
     * One canvas is reused for the whole view; only the bitmap behind it changes.
     */
    private Canvas drawCanvas = new Canvas();

    /**
     * Skips draw views that have not been laid out yet, at width or height 0. A new bitmap is
     * allocated only when the size changes. On out-of-memory, a FileObject of type -2 is posted on
     * EventBus and drawBitmap keeps its previous value.
     */
    private void checkDrawCanvas() {
        if (drawView == null) {
            return;
        }
        int width = drawView.getWidth();
        int height = drawView.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        if (drawBitmap == null || drawBitmap.getHeight() != height || drawBitmap.getWidth() != width) {
            try {
                drawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            } catch (OutOfMemoryError error) {
                FileObject fo = new FileObject();
                fo.setType(-2);
                EventBus.getDefault().post(fo);
            }
            if (drawBitmap != null)
                drawCanvas.setBitmap(drawBitmap);
        }
        if (drawBitmap != null)
            drawView.setDrawCanvas(drawCanvas, drawBitmap);

    }

    private void sortByKey(List<MoveText> list) {
        // Sorts ascending by the sort value, comparing by subtraction.
        Collections.sort(list, new Comparator<MoveText>() {
            @Override
            public int compare(MoveText o1, MoveText o2) {
                return o1.getSort() - o2.getSort();
            }
        });
    }

    /**
     * Walks the sorted texts until one whose sort is above centerY. y becomes the bottom of the
     * last text before it, and page is taken from every visited text, including the one that stops
     * the walk. Example: sorts 100, 200 and 300 with centerY 250 give y at the bottom of the 200
     * text, index 2 and the page of the 300 text.
     */
    private int[] findPosition(List<MoveText> texts, int x, int y, int centerY, int page) {
        if (texts.size() > 0) {
            sortByKey(texts);
        }
        int index;
        for (index = 0; index < texts.size(); index++) {
            MoveText text = texts.get(index);
            page = text.getPage();
            if (centerY < text.getSort()) {
                break;
            }
            y = (int) (text.getY() + text.height());
        }
        return new int[]{x, y, index, page};
    }

    @Override
    public boolean isNeedDeletePageUndo() {
        return false;
    }

    /**
     * 50 px scaled by the x of MyApplication.getPointF() against 1024: x 768 gives 37.5, truncated
     * to 37. page_bottom and px50 use the same formula.
     */
    public static int page_top() {
        int top = (int) (50f * MyApplication.getPointF().x / 1024);//距离上边
        return top;
    }

    public static int page_bottom() {
        int bottom = (int) (50f * MyApplication.getPointF().x / 1024);//50f为每页下边距
        return bottom;
    }

    public static int px50() {
        return (int) (50f * MyApplication.getPointF().x / 1024);
    }

    /**
     * Lays out the text at the given width, estimates how many lines fit in hight from the ratio
     * of heights, steps back one line and returns the character offset where that line ends.
     * Example: a 400 px layout of 20 lines with hight 300 gives 0.75 × 20 = 15, then 14, then
     * getLineEnd(14). Counts above the layout's line count are clamped to its last line.
     */
    private int splitText(TextPaint textPaint, String text, int width, int hight, float spaceAdd) {
        int endPoint = -1;
        StaticLayout sLayout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 0, spaceAdd, true);
        float tmp = (float) hight / sLayout.getHeight();
        int lineCount = (int) (tmp * sLayout.getLineCount());
        lineCount--;
        if (lineCount > sLayout.getLineCount()) {
            lineCount = sLayout.getLineCount() - 1;
        }
        endPoint = sLayout.getLineEnd(lineCount);
        return endPoint;
    }

    /**
     * Builds one continuous list of process entries from every page. A user-to-sort map is read
     * from the JSON employee list first; a JSON error keeps the entries read so far. Each page's
     * processes are then parsed with those sorts, and their text shapes are copied.
     */
    private List<ProcessShape> composeOnePage(int countPage, int pagehen, List<Integer> addingHeight) {
        List<ProcessShape> miniWorkflow = new ArrayList<ProcessShape>();
        Map<String, Integer> userSorts = new HashMap<String, Integer>();
        String userList = ((AttachListener) getContext()).getEmpListString();
        if (!TextUtils.isEmpty(userList)) {
            try {
                JSONArray jSONArray = new JSONArray(userList);
                for (int j = 0; j < jSONArray.length(); j++) {
                    JSONObject jSONObject = jSONArray.getJSONObject(j);
                    userSorts.put(jSONObject.getString("userId"), jSONObject.getInt("sort"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JSONObject trueSource = ((AttachListener) getContext()).getTrueString();
        int pageAddHeightIndex = 0;
        int processIndex = 0;
        boolean addText = false;

        for (int i = 0; i < countPage; i++) {
            List<ProcessShape> pProcessDatas = TrueManager.parseProcess(trueSource, i, userSorts);
            for (int j = 0; j < pProcessDatas.size(); j++) {
                ProcessShape pProcessData = pProcessDatas.get(j);
                ProcessShape processDataOneView = ProcessShape.copy(pProcessData);
                for (int index = 0; index < pProcessData.getDatas().size(); index++) {
                    Shape shape = pProcessData.getDatas().get(index);
                    MoveText shappe = MoveText.copy((MoveText) shape);
                    //找到需要添加的点
                    if (shappe.getSignY() == -1) {
                        pageAddHeightIndex = miniWorkflow.size();
                        processIndex = processDataOneView.getDatas().size();
                        int height = shappe.getTextHeight();
                        addingHeight.add((int) ((pagehen - page_bottom()) - (shappe.getY() + height)));
                        addText = true;
                    }
                    // A text within 2 px of the page top that follows such a marker is the
                    // continuation: it is appended to the marked text instead of being added on
                    // its own.
                    if (Math.abs(shappe.getY() - page_top()) < 2 && addText) {
                        //该点是新的一页的开头
                        ProcessShape oldProcessDataOneView = miniWorkflow.get(pageAddHeightIndex);
                        Shape oldShape = oldProcessDataOneView.getDatas().get(processIndex);
                        MoveText oldShappe = (MoveText) oldShape;
                        oldShappe.setText(oldShappe.getText() + shappe.getText());
                        addText = false;
                    } else {
                        // Otherwise Y is moved into one continuous column. Each earlier page adds
                        // its usable height, and the gaps recorded in addingHeight for those pages
                        // are subtracted. Example: pagehen 1000, margins 50 and gaps [100, 60] on
                        // page 2 give y + 900 × 2 - 160 = y + 1640.
                        int chanagPositionInPage = (int) shappe.getY();
                        if (i > 0) {
                            int addHeight = 0;
                            for (int a = 0; a < i; a++) {
                                addHeight += (a < addingHeight.size()) ? addingHeight.get(a) : 0;
                            }
                            chanagPositionInPage += ((pagehen - page_bottom() - page_top())) * i - addHeight;
                            shappe.setY(chanagPositionInPage);
                        }
                        shappe.reset();
                        processDataOneView.addShape(shappe);
                    }
                }
                if (!processDataOneView.getDatas().isEmpty()) {
                    miniWorkflow.add(processDataOneView);
                }
            }
        }
        return miniWorkflow;
    }

    /**
     * Clones a shape by writing it to JSON with Jackson and rebuilding it from the "type" field.
     * widthBian is the same width/1024 factor used for the margins. Unknown types return null.
     */
    @Override
    public Shape getCopy(Shape selectShap, String showUserName) throws Exception {
        Shape shape = null;
        float widthBian = MyApplication.getPointF().x / 1024;
        JsonFactory jsonF = new JsonFactory();
        StringWriter sw = new StringWriter();
        JsonGenerator jg = jsonF.createJsonGenerator(sw);
        selectShap.obj2Json(jg);
        jg.close();
        sw.close();
        JSONObject json = new JSONObject(sw.toString());
        String shapeType = json.getString("type");
        if ("line".equals(shapeType)) {
            shape = new SuperLine(json, widthBian, false);
        } else if ("image".equals(shapeType)) {
            shape = new MoveImage(json, widthBian, hashId);
        } else if ("text".equals(shapeType)) {
            shape = new MoveText(json, widthBian, widthBian, 0);
            // Copied texts get a comment of the user name and the text's time, except when the
            // file mode is 2 or 6.
            if (ToolBox.getInstance().getFileObject().getMode() != 2 && ToolBox.getInstance().getFileObject().getMode() != 6) {
                MoveText text = (MoveText) shape;
                text.setComment(showUserName + " " + text.getTime());
            }
        } else if ("straight".equals(shapeType) || "arrow".equals(shapeType)) {
            shape = new StraightLine(json, widthBian);
        } else if ("rect".equals(shapeType)) {
            shape = new Rectangle(json, widthBian);
        } else if ("circle".equals(shapeType) || "oval".equals(shapeType)) {
            shape = new Oval(json, widthBian);
        }
        return shape;
    }

    @Override
    public NativeComponent existTrue() {
        if (ToolBox.getInstance().getShapeCache(hashId).get(0) != null) {
            List<NativeComponent> list = ToolBox.getInstance().getShapeCache(hashId).get(0).getComponentShapes();
            for (NativeComponent nc : list) {
                if ("true".equals(nc.getType())) {
                    return nc;
                }
            }
        }
        return null;
    }

    @Override
    public Bitmap getBitmap() {
        return hisBitmap;
    }

    @Override
    public void setBitmap(Bitmap bitmap) {
        if (this.hisBitmap != null) {
            this.hisBitmap.recycle();
            this.hisBitmap = null;
        }
        this.hisBitmap = bitmap;
    }

    private Bitmap hisBitmap;

    @Override
    public void close() {
        super.close();
        if (drawBitmap != null) {
            drawBitmap.recycle();
            drawBitmap = null;
        }
        if (drawView != null) {
            drawView = null;
        }
        if (hisBitmap != null) {
            hisBitmap.recycle();
            hisBitmap = null;
        }
    }

    @Override
    public void handleShape(final TrueFormShape.EditRect editFrom, List<TrueFormShape.BaseForm> allForms, final BigerView bigView, final int treeY, final String userName, final String signerId) {
        String duDate;
        if (ToolBox.getInstance().getTextDate() == 0) {
            duDate = userName + " " + DisplayUtil.getCommentCurrentDate();
        } else {
            duDate = userName + " " + DisplayUtil.getCurrentDate();
        }
        ShapesHistory history = ToolBox.getInstance().getShapeCache(hashId).get(this.getDisplayedViewIndex());
        if (allForms == null && history.getShapes().size() == 0) {
            editFrom.setSignDraw(null, null);
            bigView.setVisibility(View.GONE);
            return;
        }
        if (allForms == null) {
            bigView.setVisibility(View.GONE);
            RectF rect = editFrom.getHistoryRect();
            float signLineY = 0;
            float draeLineY = 0;
            float draeLineX = 0;
            if (history != null) {
                // Walks backwards, so erased form lines can be removed without skipping entries.
                // The surviving form lines give the largest X and Y of any point.
                for (int i = history.getShapes().size() - 1; i >= 0; i--) {
                    Shape s = history.getShapes().get(i);
                    if (s instanceof SuperLine) {
                        SuperLine line = (SuperLine) s;
                        if (line.isFormFlag()) {
                            if (line.isErased()) {
                                history.getShapes().remove(i);
                            } else {
                                List<LinePointF> points = line.getPoints();
                                for (LinePointF point : points) {
                                    if (point.y > signLineY) {
                                        signLineY = point.y;
                                    }
                                    if (point.x > draeLineX) {
                                        draeLineX = point.x;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            try {
                // A form-local point is a page point minus the form's scaled top-left, divided by
                // the scale. Sign lines, type 0, are measured from the form top and draw lines
                // from its bottom. Example: top 100 and scale 2 give an offset of 200, so page y
                // 260 becomes (260 - 200) / 2 = 30.
                float signVaryY = rect.top * editFrom.getScale();
                float varyX = rect.left * editFrom.getScale();
                float varyY = rect.bottom * editFrom.getScale();
                List<Shape> signShape = new ArrayList<Shape>();
                List<Shape> drawShape = new ArrayList<Shape>();

                draeLineY = signLineY / editFrom.getScale() - rect.bottom;
                signLineY = (signLineY - signVaryY) / editFrom.getScale();
                draeLineX = (draeLineX - varyX) / editFrom.getScale() + 10;

                for (Shape s : history.getShapes()) {
                    if (!(s instanceof SuperLine)) {
                        continue;
                    }
                    SuperLine line = (SuperLine) s;
                    if (!line.isFormFlag()) {
                        continue;
                    }
                    line.changeWidthScale(1, false);
                    line.resetPath();
                    line.shapeSizeChange(false, editFrom.getScale(), varyX, varyY);
                    if (line.getType() == 0) {
                        if (signVaryY != 0)
                            for (LinePointF point : line.getPoints()) {
                                point.y -= signVaryY;
                                point.x -= varyX;
                                point.y /= editFrom.getScale();
                                point.x /= editFrom.getScale();
                            }
                        signShape.add(line);
                    } else {
                        for (LinePointF point : line.getPoints()) {
                            point.y -= varyY;
                            point.x -= varyX;
                            point.y /= editFrom.getScale();
                            point.x /= editFrom.getScale();
                        }
                        drawShape.add(line);
                    }
                }
                SignDrawShape sign = null;
                SignDrawShape draw = null;
                // Each group becomes a SignDrawShape placed 10 units right of the furthest X and
                // 10 below its furthest Y. An empty group still yields an empty SignDrawShape
                // carrying the user name and date. The form history is then cleared, and any
                // exception in this block is ignored.
                if (!drawShape.isEmpty()) {
                    draw = new SignDrawShape(draeLineX, draeLineY + 10, drawShape, 1, signerId, "draw");
                    draw.setNowFlag(true);
                } else {
                    draw = new SignDrawShape();
                }
                draw.setUsername(duDate);
                if (!signShape.isEmpty()) {
                    sign = new SignDrawShape(draeLineX, signLineY + 10, signShape, 1, signerId, "sign");
                    sign.setNowFlag(true);
                } else {
                    sign = new SignDrawShape();
                }
                sign.setUsername(duDate);
                editFrom.setSignDraw(draw, sign);
                history.clearFormHistory();
                MuPDFView currentPageView = (MuPDFView) getDisplayedView();
                if (currentPageView != null) {
                    currentPageView.refershView(false, true);
                }
            } catch (Exception e) {
            }
        } else {//表单模式
            // Turns off pinch zoom in Big mode and hides this signer's current forms, except word,
            // image, audio and video, so their strokes can be redrawn live from history.
            BIG_SCALE = false;
            for (TrueFormShape.BaseForm form : allForms) {
                if (form.isNowFlag()
                        && (!"word".equals(form.getType()))
                        && !"img".equals(form.getType())
                        && !"audio".equals(form.getType())
                        && !"video".equals(form.getType())
                        ) {
                    form.setHideFlag(true);
                }
            }
            editFrom.edit(true);
            final RectF rect = editFrom.getHistoryRect();
            final float signVaryY = rect.top * editFrom.getScale();
            float varyX = rect.left * editFrom.getScale();
            float varyY = rect.bottom * editFrom.getScale();
            // The limit rect spans the form from its top to its limit line in screen pixels,
            // offset by treeY. When its bottom, less one band height, falls below the visible area
            // left above the editor band, the page scrolls. The rect is rebuilt from the new top
            // 800 ms later.
            float heightL = DisplayUtil.convertDIP2PX(C.BigHeight * (Shape.FACTOR + 1) + 35);
            final int varY = this.getHeight() - (int) heightL;
            final Rect signRect = new Rect((int) varyX, (int) signVaryY + treeY, (int) (rect.right * editFrom.getScale()), (int) (editFrom.limitLineY() * editFrom.getScale() + treeY));
            int sub = signRect.bottom - DisplayUtil.convertDIP2PX(C.BigHeight);
            if (sub > varY) {
                int scorll = sub - varY;
                scrollY(scorll, treeY, false);
                Handler handler = getHandler();
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        signRect.top = (int) signVaryY + getMtop();
                        signRect.bottom = (int) (editFrom.limitLineY() * editFrom.getScale() + getMtop());
                        bigView.setLimitRect(signRect, getMtop());
                        final MuPDFView muPdfView = (MuPDFView) getDisplayedView();
                        muPdfView.addHq(true, true);
                    }
                };
                handler.postDelayed(run, 800);
            } else {
                bigView.setLimitRect(signRect, treeY);
            }
            // Each stroke of this signer's shapes is mapped back to page coordinates: multiplied
            // by the scale, then offset by the form's top for sign lines or bottom for draw lines.
            // Each is then re-added to history with type 0 or 1.
            float xScale = Shape.FACTOR == 5 ? 1f : 5f;
            for (TrueFormShape.BaseForm form : allForms) {
                if (form instanceof SignDrawShape) {
                    final SignDrawShape signDrawShape = (SignDrawShape) form;
                    if (signDrawShape.isNowFlag()) {
                        for (Shape s : signDrawShape.getLines()) {
                            SuperLine line = (SuperLine) s;
                            line.changeWidthScale(xScale, true);
                            line.resetPath();
                            line.shapeSizeChange(true, editFrom.getScale(), varyX, varyY);
                            if ("sign".equals(signDrawShape.getType())) {
                                line.setType(0);
                                if (signVaryY != 0)
                                    for (LinePointF point : line.getPoints()) {
                                        point.y *= editFrom.getScale();
                                        point.x *= editFrom.getScale();
                                        point.y += signVaryY;
                                        point.x += varyX;
                                    }
                                history.addShape(line);
                            } else {
                                line.setType(1);
                                for (LinePointF point : line.getPoints()) {
                                    point.x *= editFrom.getScale();
                                    point.x += varyX;
                                    point.y *= editFrom.getScale();
                                    point.y += varyY;
                                }
                                history.addShape(line);
                            }
                        }
                    }
                }
            }
            MuPDFView mupdfview = (MuPDFView) this.getDisplayedView();
            if (mupdfview != null) {
                mupdfview.showFormEdit(true, mMode);
                mupdfview.refershShapes();
                mupdfview.addHq(false, false);
            }
        }
    }

    /**
     * Scrolls so treeY moves relative to the current top, using the same scrollY helper as form
     * editing.
     */
    public void enterScroll(int treeY) {
        scrollY(treeY, getMtop(), true);
    }

    @Override
    public void addMedia(String path, String user, TrueFormShape.EditRect editFrom, String userName) {
        SignDrawShape sign = new SignDrawShape(path, user, editFrom.getRect());
        editFrom.setSignDraw(sign);
        sign.setUsername(userName);
        MuPDFView mupdfview = (MuPDFView) this.getDisplayedView();
        if (mupdfview != null) {
            mupdfview.showFormEdit(true, mMode);
            mupdfview.refershShapes();
            mupdfview.addHq(false, false);
        }
    }

    @Override
    public void removeMedia(SignDrawShape sign, TrueFormShape.EditRect editFrom) {
        MuPDFView mupdfview = (MuPDFView) this.getDisplayedView();
        if (mupdfview != null) {
            mupdfview.removeMedia(sign, editFrom);
            mupdfview.showFormEdit(false, mMode);
            mupdfview.refershShapes();
            mupdfview.addHq(false, false);
        }
    }

    @Override
    public void autoMove() {

        if (isFormFlag()) {
            viewTop = getMtop();
            onScroll(null, null, 0, DisplayUtil.convertDIP2PXF(C.BigHeight));
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    int mtop = getMtop();
                    bigerRearListener.scrollY(mtop - viewTop);
                    refersh();
                }
            }, 200);
        }
    }

	@Override
	public void onLongPress(MotionEvent e) {
		float x = (e.getX() - this.getDisplayedView().getLeft()) / this.getScale();
		float y = (e.getY() - this.getMTop((MuPDFView) this.getDisplayedView())) / this.getScale();
		ShapesHistory shapesHis = this.getCurrentShapes();
		List<Shape> shapes = shapesHis.getShapes();
		for (Shape shape : shapes) {
			if (shape instanceof MoveText) {
				boolean contains = shape.contains(x, y);
				if (contains) {
					MoveText text = (MoveText) shape;
					ClipData data = ClipData.newPlainText("text", text.getText());
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setPrimaryClip(data);
					Toast.makeText(mContext, R.string.word_copy, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
		List<ProcessShape> processes = shapesHis.getProcesses();
		for (ProcessShape processShape : processes) {
			List<Shape> ps = processShape.getDatas();
			for (Shape p : ps) {
				if (p instanceof MoveText) {
					boolean contains = ((MoveText) p).contains(x, y);
					if (contains) {
						MoveText text = (MoveText) p;
						ClipData data = ClipData.newPlainText("text", text.getText());
						ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setPrimaryClip(data);
						Toast.makeText(mContext, R.string.word_copy, Toast.LENGTH_SHORT).show();
						break;
					}
				}
			}
		}
	}

    @Override
    public TrueFormShape.EditRect findSingleForm() {
        MuPDFView currentPageView = (MuPDFView) getDisplayedView();
        if (currentPageView != null) {
            return currentPageView.findEditForm();
        }
        return null;
    }

    @Override
    public void removeCheck(int pageNo) {
        if (drawView != null) {
            drawView.getScaleListener().removeCheck(pageNo);
        }
    }

    @Override
    public void bigLayoutEnd() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                bigerRearListener.endMove(getMtop(), getDisplayedView().getLeft());
            }
        }, 500);
    }

    /**
     * Shows or hides the form overlay in FORM_EDIT display whatever the current mode, after
     * requesting a layout.
     */
    public void toRefersh(boolean show) {
        MuPDFView currentPageView = (MuPDFView) getDisplayedView();
        if (currentPageView == null) {
            return;
        }
        requestLayout();
        currentPageView.showFormEdit(show, C.Mode.FORM_EDIT);
        if (currentPageView != null && currentPageView.getDrawView() != null) {
            currentPageView.endMove();
        }
    }

    private void convertOnePage(String source) {
    }

    // Vertical offset applied to touch coordinates; currently none.
    private int getViewPadding() {
        return 0;
    }
}
