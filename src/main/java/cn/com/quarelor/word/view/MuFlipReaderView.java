/*
 * Drives a page-flipping document view used for reading, drawing, annotating and signing forms.
 * Touch, scroll, fling and scale gestures are routed by the current Mode, either to the displayed
 * MuPDFView's drawing layers (DistinctView and MovingDistinctView) or to the FlipReaderView base
 * class for paging and zoom. A screen point becomes a page point by subtracting the page's left
 * and top and dividing by its scale; onDown caches these values and the move and up handlers reuse
 * them. Shape edits go to the displayed page's ShapesHistory, after which the combine listener
 * refreshes undo/redo and the page redraws. A second group of methods lays workflow text out
 * across fixed-height pages, splitting any text that crosses a page bottom, and converts signature
 * strokes between form-local and screen coordinates.
 */
package cn.com.quarelor.word.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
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
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.StraightLine;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.shapes.TrueFormShape.BaseForm;
import cn.com.quarelor.word.shapes.TrueFormShape.EditRect;
import cn.com.quarelor.word.tools.TextTool;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.tools.ToolBox.ToolName;
import cn.com.quarelor.word.util.C;
import cn.com.quarelor.word.util.C.Mode;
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

public class MuFlipReaderView extends FlipReaderView implements
		ReaderViewListener {
	private static final String TAG = "MuPDFReaderView";
	/**
	 * Width of the tap margin in pixels, set once in the constructor from the screen's horizontal
	 * dpi and then clamped.
	 */
	private int tapPageMargin;
	/**
	 * Receives toolbar-level callbacks: text, image, media and form editors, undo/redo refresh,
	 * and the combine step run on touch up.
	 */
	private CombineListener combineListener;
	/**
	 * In Big mode, told about page movement so the rear layer can follow the page's left and top.
	 */
	private BigMoveListener bigerRearListener;
	private PageChangeListener pageChangeListener;
	private Context mContext;
	/**
	 * Freehand drawing layer of the displayed page; fetched again from the MuPDFView on every
	 * onDown and in showDistanct, and dropped in close.
	 */
	private DistinctView drawView;
	/**
	 * Page count of the form layout; the first splitPage call sets it, and later calls only raise
	 * it when text spills onto a later page.
	 */
	private int newFormSize;
	/**
	 * Layer that holds a selected shape while it is moved or resized; onDown takes it from the
	 * page.
	 */
	private MovingDistinctView movingDrawView;
	/**
	 * viewScale, viewLeft and viewTop are cached in onDown and getSourceXY, and the move and up
	 * handlers use them to turn screen coordinates into page coordinates.
	 */
	private float viewScale;
	/**
	 * Screen point where the last press started; onDown updates it only when the text or rectangle
	 * tool is active, and it is used for hit tests and as the text editor's origin.
	 */
	private int downX;
	private int downY;
	private int viewTop;
	private int viewLeft;
	/**
	 * Last page top reported to bigerRearListener in Big mode, so a move is sent only when the top
	 * actually changes.
	 */
	private int lastTop = 0;
	private float lastScrollX = 0, lastScrollY = 0;
	/**
	 * Canvas bound to drawBitmap; checkDrawCanvas binds it again whenever the drawing layer
	 * changes size.
	 */
	private Canvas drawCanvas = new Canvas();
	private Bitmap drawBitmap;
	/**
	 * Holds the x and y of the last down event.
	 */
	private float[] values;
	/**
	 * True from an accepted onScaleBegin until the next onTouchUp; while it is set, drawing input
	 * and single taps are ignored.
	 */
	private boolean isScale;
	/**
	 * Set in onTouchUp when a pending combine ran, so the single-tap callback that follows
	 * swallows the tap instead of showing the bar.
	 */
	private boolean hadCombine;
	private boolean upFlag;// 手指是否放开
	/**
	 * Passed to form lookups and written into the comments of copied texts.
	 */
	private String tmpSignId;
	/**
	 * Held only for getBitmap and setBitmap; recycled in close.
	 */
	private Bitmap hisBitmap;

	@Override
	public void setTmpSignId(String tmpSignId) {
		this.tmpSignId = tmpSignId;

	}

	public MuFlipReaderView(Context context) {
		super(context);
		mContext = context;
		mMode = Mode.Viewing;
		MyApplication.setmMode(mMode);
		DisplayMetrics displayMetrics = MyApplication.getDispalyMetrics();
		// The margin starts at the screen's xdpi, is raised to at least 100, and is then capped at
		// a fifth of the screen width. For example, on a 1080-wide screen xdpi 80 gives 100 and
		// xdpi 480 gives 216.
		tapPageMargin = (int) displayMetrics.xdpi;
		if (tapPageMargin < 100)
			tapPageMargin = 100;
		// Restrict the size of margin
		if (tapPageMargin > displayMetrics.widthPixels / 5)
			tapPageMargin = displayMetrics.widthPixels / 5;
		values = new float[2];
	}

	@Override
	public TrueFormShape.EditRect findSingleForm() {
		MuPDFView v = (MuPDFView) getDisplayedView();
		if (v != null) {
			TrueFormShape.EditRect s = v.findEditForm();
			return s;
		}
		return null;
	}

	/**
	 * Delegates to the scale listener of the current drawing layer; does nothing until an onDown
	 * has fetched drawView.
	 */
	@Override
	public void removeCheck(int page) {
		if (drawView != null) {
			drawView.getScaleListener().removeCheck(page);
		}
	}

	/**
	 * Returns the displayed page's history, or null when no page is displayed. Most editing
	 * methods below use the result directly, so they require a displayed page.
	 */
	@Override
	public ShapesHistory getCurrentShapes() {
		MuPDFView v = (MuPDFView) getDisplayedView();
		if (v != null) {
			return v.currentShapes();
		}
		return null;
	};

	/**
	 * Base-class pages are zero-based but the listener gets a one-based number, so page 0 is
	 * reported as 1.
	 */
	@Override
	protected void changePage(int page) {
		pageChangeListener.change(page + 1);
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
	public void setCombineListener(CombineListener signBar) {
		this.combineListener = signBar;
	}

	/**
	 * Clears the page's shape history and then the view's drawing; requires a displayed page.
	 */
	@Override
	public void cleanDraw() {
		MuPDFView v = (MuPDFView) getDisplayedView();
		getCurrentShapes().clearHistory();
		v.cleanDraw();
	}

	/**
	 * Adds a movable text to the displayed page, refreshes undo/redo and redraws; nothing happens
	 * when no page is displayed.
	 */
	@Override
	public void drawText(MoveText textShape) {
		ShapesHistory shapes = getCurrentShapes();
		if (shapes!=null) {
			shapes.addShape(textShape);
			combineListener.refershUndoRedo(false);
			refershView(true, false);
		}
	}

	/**
	 * Works like drawText, but targets the cached history of page page_ under taskId, so it can
	 * add to a page other than the displayed one. Nothing happens if that page has no history yet.
	 */
	public void drawFirstText(MoveText textShape, String taskId, int page_) {
		ShapesHistory shapes = ToolBox.getInstance().getShapeCache(taskId).get(page_);
		if (shapes!=null) {
			shapes.addShape(textShape);
			combineListener.refershUndoRedo(false);
			refershView(true, false);
		}

	}

	/**
	 * A page keeps a single TextShape. If one exists, only its text is replaced; otherwise the
	 * given shape is stored.
	 */
	@Override
	public void drawText(TextShape textShape) {
		ShapesHistory shapes = getCurrentShapes();
		if (shapes.getTextShape() != null) {
			shapes.getTextShape().setText(textShape.getText());
		} else {
			shapes.setTextShape(textShape);
		}

		refershView(true, true);
	}

	/**
	 * Returns the text of the page's single TextShape, or an empty string when none has been set.
	 */
	public String findTextShape() {
		ShapesHistory shapes = getCurrentShapes();
		if(shapes.getTextShape()==null){
			return "";
		}else{
			return shapes.getTextShape().getText();
		}
	}

	@Override
	public void drawImage(MoveImage move) {
		ShapesHistory shapes = getCurrentShapes();
		shapes.addShape(move);
		combineListener.refershUndoRedo(false);
		refershView(true, false);
	}

	/**
	 * Removes the old image before adding the new one, so the replacement is placed at the end of
	 * the history list.
	 */
	@Override
	public void replaceImage(MoveImage addImageShape, MoveImage oldImage) {
		ShapesHistory shapes = getCurrentShapes();
		shapes.removedShape(oldImage);
		shapes.addShape(addImageShape);
		combineListener.refershUndoRedo(false);
		refershView(true, true);
	}

	/**
	 * Records the shape in the history and refreshes undo/redo without redrawing the page.
	 */
	public void drawRecord(MoveRecord record) {
		ShapesHistory shapes = getCurrentShapes();
		shapes.addShape(record);
		combineListener.refershUndoRedo(false);
	}

	/**
	 * A fling reaches the base class only in Viewing and FORM_EDIT. In every other mode it is
	 * consumed, so a drawing stroke never flips the page.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (mMode == Mode.Viewing || mMode == Mode.FORM_EDIT) {
			return super.onFling(e1, e2, velocityX, velocityY);
		} else {
			return true;
		}

	}

	/**
	 * In Drawing mode, move events feed the drawing layer with both screen and page coordinates;
	 * in other modes the base class scrolls the pages.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean flag = true;
		// SELECT mode consumes scrolls; there, images are picked in onDown instead.
		if (mMode == Mode.SELECT) {
			return true;
		}
		if (mMode == Mode.Drawing && !isScale) {
			// While the listener shows its image view, strokes are ignored.
			if (combineListener.showImage()) {
				return true;
			}
			float x = e2.getX();
			float y = e2.getY();

			// 8 is View.GONE. With the rectangle tool and the drawing layer hidden, the move
			// belongs to movingDrawView and onTouchMove handles it. Page coordinates are (screen
			// minus page origin) divided by scale; for example, x 300 with viewLeft 100 and scale
			// 2 gives 100.
			if (ToolName.RECT != ToolBox.getInstance().getCurrentTool()
					.getName() || 8 != drawView.getVisibility()) {

				drawView.touchMove(x, y - getViewPadding(), (x - viewLeft)
						/ viewScale, (y - getPaddingTop()) / viewScale);
				lastScrollX = x;
				lastScrollY = y;
			}

		} else {

			flag = super.onScroll(e1, e2, distanceX, distanceY);
			// In Big mode without a form, the rear listener follows the page, but only when the
			// page top has changed since the last report.
			if (mMode == Mode.Big && !isFormFlag()) {
				int newTop = getMtop();
				if (lastTop != newTop) {
					bigerRearListener.move(newTop, getDisplayedView()
							.getLeft());
					lastTop = newTop;
				}
			}

		}

		return flag;
	}

	/**
	 * Returns the page top cached in onDown rather than real padding, so y - getPaddingTop() in
	 * the handlers is the y offset within the displayed page.
	 */
	@Override
	public int getPaddingTop() {
		return viewTop;
	}

	/**
	 * Drawing mode consumes every move. Only the rectangle tool with a hidden drawing layer
	 * forwards it to the moving layer, which receives x relative to the page's left edge.
	 */
	@Override
	public boolean onTouchMove(MotionEvent event) {
		if (mMode == Mode.Drawing && !isScale) {
			if (combineListener.showImage()) {
				return true;
			}
			float x = event.getX();
			float y = event.getY();

			if (ToolName.RECT == ToolBox.getInstance().getCurrentTool()
					.getName()
					&& 8 == drawView.getVisibility()) {
				// 如果存在了图形

				movingDrawView.touchMove(x - viewLeft, y - getViewPadding(),
						(x - viewLeft) / viewScale, (y - getPaddingTop())
								/ viewScale);
			}
			return true;
		} else {
			return super.onTouchMove(event);
		}

	}

	/**
	 * Pinching is refused in Big mode unless BIG_SCALE is set, in SELECT mode, and with the
	 * rectangle tool. Otherwise isScale blocks drawing until touch up, the page's drawing mode is
	 * switched off and any open form editor is hidden before the base class starts zooming.
	 */
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		if (!BIG_SCALE && mMode == Mode.Big) {
			return true;
		}
		if (mMode == Mode.SELECT
				|| ToolName.RECT == ToolBox.getInstance().getCurrentTool()
						.getName()) {
			return true;
		}
		isScale = true;
		MuPDFView v = (MuPDFView) getDisplayedView();
		v.onScale();
		v.getDrawView().setDrawMode(false);
		combineListener.hideEditForm();

		v.resetFormBg();
		return super.onScaleBegin(detector);
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// draging comes from the base class; while a drag is in progress, scale events are
		// consumed.
		if (draging) {
			return true;
		}
		if (!BIG_SCALE && mMode == Mode.Big) {
			return true;
		}
		if (mMode == Mode.SELECT
				|| ToolName.RECT == ToolBox.getInstance().getCurrentTool()
						.getName()) {
			return true;
		}

		return super.onScale(detector);
	}

	/**
	 * After the base class finishes zooming, a drawing page (except with the rectangle tool) lets
	 * its layer adapt to the new scale and renders high-quality content again.
	 */
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		super.onScaleEnd(detector);
		if (mMode == Mode.Drawing && drawView != null) {
			if (ToolName.RECT == ToolBox.getInstance().getCurrentTool()
					.getName()) {
				return;

			}
			drawView.scaleEnd();

			((MuPDFView) getDisplayedView()).addHq(false, false);

		}
	}

	/**
	 * Starts every gesture: caches the down point, fetches the page's drawing layers, makes sure
	 * the shared drawing bitmap fits, and caches the page's left, top and scale. In Drawing mode
	 * the press goes either to the moving layer, to edit an existing selection, or to the drawing
	 * layer, to start a new stroke.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		values[0] = e.getX();
		values[1] = e.getY();
		lastScrollX = 0;
		upFlag = false;
		lastScrollY = 0;
		// In SELECT mode a press only looks for an image, using the raw screen point.
		if (mMode == Mode.SELECT) {
			findImage(e.getX(), e.getY());
			return true;
		}
		final View v = getDisplayedView();
		MuPDFView mu = (MuPDFView) v;
		if (mu == null) {
			return true;
		}
		drawView = mu.getDrawView();

		if (drawView == null) {
			return true;
		}
		// Must run after drawView is set, because it sizes the bitmap to that layer.
		checkDrawCanvas();

		viewLeft = v.getLeft();
		viewTop = mu.getMTop();
		if (mMode == Mode.Drawing) {
			drawView.setDrawMode(true);
			float x = e.getX();
			float y = e.getY();
			if (mu != null) {
				viewScale = mu.getScale();
				movingDrawView = mu.getMovingDrawView();
				if (ToolName.TEXT == ToolBox.getInstance().getCurrentTool()
						.getName()) {
					downX = (int) e.getX();
					downY = (int) e.getY();

				} else if (ToolName.RECT == ToolBox.getInstance()
						.getCurrentTool().getName()) {
					downX = (int) e.getX();
					downY = (int) e.getY();

				}
				// The resize handle is a square centred on the selection's bottom-right corner,
				// with a half side of convertDIP2PX(40) / 2 / viewScale page units. For example,
				// if convertDIP2PX(40) is 80 and the scale is 2, the half side is 20.
				if (drawView.getVisibility() == View.VISIBLE) {
					// handle area around the bottom-right corner of the selection
					RectF rect = new RectF(drawView.getSelectShapeSize().right
							- DisplayUtil.convertDIP2PX(40) / 2
							/ viewScale, drawView.getSelectShapeSize().bottom
							- DisplayUtil.convertDIP2PX(40) / 2
							/ viewScale, drawView.getSelectShapeSize().right
							+ DisplayUtil.convertDIP2PX(40) / 2
							/ viewScale, drawView.getSelectShapeSize().bottom
							+ DisplayUtil.convertDIP2PX(40) / 2
							/ viewScale);
					// A press on the handle starts a resize (setScale(true)), a press inside the
					// selection starts a move, and any other press starts a new stroke on the
					// drawing layer.
					if (!drawView.getSelectShapeSize().isEmpty()
							&& !rect.isEmpty()
							&& rect.contains((downX - viewLeft) / viewScale,
									(downY - viewTop) / viewScale)) {
						mu.readyEditMove();
						movingDrawView.setScale(true);
						movingDrawView.touchDown(downX, downY
								- getViewPadding(), (downX - viewLeft)
								/ viewScale, (downY - getPaddingTop())
								/ viewScale);
					} else if (drawView.getSelectShapeSize().contains(
							(downX - viewLeft) / viewScale,
							(downY - viewTop) / viewScale)) {

						mu.readyEditMove();
						movingDrawView.touchDown(downX, downY
								- getViewPadding(), (downX - viewLeft)
								/ viewScale, (downY - getPaddingTop())
								/ viewScale);
					} else {
						drawView.touchDown(x, y - getViewPadding(),
								(x - viewLeft) / viewScale, (y - getPaddingTop())
										/ viewScale);
					}
				} else if (movingDrawView.getVisibility() == View.VISIBLE) {
					// Here the moving layer already holds a selection: the handle resizes it, a
					// press outside it ends the edit move and returns to drawing, and a press
					// inside it moves it.
					RectF rect = new RectF(movingDrawView.getSelectShapeSize().right
							- DisplayUtil.convertDIP2PX(40) / 2
							/ viewScale, movingDrawView.getSelectShapeSize().bottom
							- DisplayUtil.convertDIP2PX(40) / 2
							/ viewScale, movingDrawView.getSelectShapeSize().right
							+ DisplayUtil.convertDIP2PX(40) / 2
							/ viewScale, movingDrawView.getSelectShapeSize().bottom
							+ DisplayUtil.convertDIP2PX(40) / 2
							/ viewScale);
					if (!rect.isEmpty()
							&& rect.contains((downX - viewLeft) / viewScale,
									(downY - viewTop) / viewScale)) {
						movingDrawView.setScale(true);
						movingDrawView.touchDown(downX, downY
								- getViewPadding(), (downX - viewLeft)
								/ viewScale, (downY - getPaddingTop())
								/ viewScale);
					} else if (!movingDrawView.getSelectShapeSize()
							.contains((downX - viewLeft) / viewScale,
									(downY - viewTop) / viewScale)) {
						mu.endEditMove();
						drawView.setDrawMode(true);
						drawView.touchDown(x, y - getViewPadding(),
								(x - viewLeft) / viewScale, (y - getPaddingTop())
										/ viewScale);
					} else if (movingDrawView.getSelectShapeSize().contains(
							(downX - viewLeft) / viewScale,
							(downY - viewTop) / viewScale)) {

						movingDrawView.touchDown(downX, downY
								- getViewPadding(), (downX - viewLeft)
								/ viewScale, (downY - getPaddingTop())
								/ viewScale);
					}
				} else {
					drawView.touchDown(x, y - getViewPadding(),
							(x - viewLeft) / viewScale, (y - getPaddingTop())
									/ viewScale);
				}
			}
			return true;
		} else if (mMode == Mode.Big) {
			// Big mode switches drawing off and tells the rear listener a move may start; the
			// press is consumed so the base class never sees it.
			drawView.setDrawMode(false);
			if (mu != null) {
				mu.touchDown();
			}
			bigerRearListener.readyMove();
			return true;
		} else {
			// In the remaining modes the press goes to the base class for paging and zoom.
			drawView.setDrawMode(false);
			if (mu != null) {
				mu.touchDown();
			}
			return super.onDown(e);
		}
	}

	/**
	 * Walks the image list from the end, so the last-added image wins when images overlap, and
	 * shows only the first hit. The point is compared exactly as given.
	 */
	private void findImage(float x, float y) {
		ShapesHistory h = getCurrentShapes();
		List<MoveImage> list = h.getImageShapes();
		for (int a = list.size() - 1; a >= 0; a--) {
			MoveImage mI = list.get(a);
			if (mI.contains(x, y)) {// 找到图片
				combineListener.showMoveView(mI);
				break;
			}
		}
	}

	@Override
	public void refershView(boolean redraws, boolean refersh) {
		MuPDFView v = (MuPDFView) getDisplayedView();
		v.refershView(redraws, refersh);
	}

	/**
	 * Ends a gesture: runs any pending combine, finishes the stroke or move, opens text editors
	 * for the text tools, settles Big-mode movement, and finally clears isScale so the next
	 * gesture can draw.
	 */
	@Override
	public boolean onTouchUp(MotionEvent event) {
		upFlag = true;

		if (mMode == Mode.SELECT) {
			return true;
		}
		// Reset on every up, because onSingleTapConfirmed, which fires after the up, reads it.
		hadCombine = false;
		if (combineListener.isShowing()) {
			hadCombine = true;
			combineListener.combine();
		}

		final MuPDFView v = (MuPDFView) getDisplayedView();
		if (mMode == Mode.Drawing && !isScale) {
			float x = event.getX();
			float y = event.getY();

			if (ToolName.RECT == ToolBox.getInstance().getCurrentTool()
					.getName()
					&& 8 == drawView.getVisibility()) {

				movingDrawView.touchUp(x, y - getViewPadding(), (x - viewLeft)
						/ viewScale, (y - getPaddingTop()) / viewScale);
			} else {
				// touchUp reports whether the stroke changed anything. For the eraser, only a true
				// result triggers a full page redraw; in other cases the view's own touchUp runs.
				boolean flag = drawView.touchUp(x, y - getViewPadding(),
						(x - viewLeft) / viewScale, (y - getPaddingTop())
								/ viewScale);

				if (ToolName.ERASER == ToolBox.getInstance().getCurrentTool()
						.getName() && flag) {
					v.refershView(true, true);
				} else {
					v.touchUp();
				}
			}
			if (ToolName.TEXT == ToolBox.getInstance().getCurrentTool()
					.getName()) {

				// A tap on an existing text opens it for editing through findText. Otherwise a new
				// text editor opens at the top-left of the dragged box, taking the smaller of the
				// down and up coordinates: down (300,400) and up (200,500) give (200,400). The
				// size comes from the text tool.
				if (!findText(event.getX() - getDisplayedView().getLeft(),
						event.getY() - getMTop(v))) {
					TextTool tool = (TextTool) ToolBox.getInstance()
							.getCurrentTool();
					int[] xxyy = new int[] { Math.min(downX, (int) event.getX()),
							Math.min(downY, (int) event.getY()) };
					float[] xy = tool.getXY();
					combineListener.showText(xxyy[0], xxyy[1],
							(int) tool.getWidth(), (int) tool.getHeight(), xy, "");
				}

			} else if (ToolName.TEXT_RECT == ToolBox.getInstance()
					.getCurrentTool().getName()) {
				// 执行对文字的操作
				RectF rect = drawView.getSelectShapeSize();
				// With the text-rectangle tool, the selected text opens in an editor over the
				// selection rectangle; then the selection is cleared and the page redrawn.
				MoveText shape = drawView.getSelectedTextShape();
				if (shape != null && rect != null) {
					float xy[] = { rect.left, rect.top };
					combineListener.showText((int) rect.left, (int) rect.top,
							(int) (rect.right - rect.left),
							(int) (rect.bottom - rect.top), xy, shape.getText());

					// 清除选中区域
					drawView.setSelectShapeSize(0, 0, 0, 0);
					refershView(true, false);
					v.refershShapes();
				}
			}
		} else if (mMode == Mode.Big) {
			// With a form, the rear layer scrolls by how far the page top moved since onDown; for
			// example, top 120 at down and 80 now gives -40. Without a form, endMove is posted
			// after 500 ms.
			if (isFormFlag()) {
				int newTop = getMtop();
				int diff = newTop - viewTop;
				bigerRearListener.scrollY(diff);
			} else {
				postDelayed(new Runnable() {

					@Override
					public void run() {
						bigerRearListener.endMove(getMtop(),
								getDisplayedView().getLeft());
					}
				}, 500);
			}

		}
		isScale = false;
		return true;
	}

	/**
	 * Reports the final page position to the rear listener after 500 ms, the same delay onTouchUp
	 * uses.
	 */
	@Override
	public void bigLayoutEnd() {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				bigerRearListener.endMove(getMtop(), getDisplayedView()
						.getLeft());
			}
		}, 500);

	}

	/**
	 * Runs when a page comes to rest. Viewing and FORM_EDIT render high quality with isFormFlag()
	 * as the second argument. Other modes render without forms and switch drawing off. Big mode
	 * with BIG_SCALE unset, and SELECT mode, render nothing.
	 */
	@Override
	protected void onSettle(View v) {
		if (!BIG_SCALE && mMode == Mode.Big) {
			return;
		}
		if (mMode == Mode.SELECT) {
			return;
		}
		if (mMode == Mode.Viewing || mMode == Mode.FORM_EDIT) {
			if (isFormFlag())
				((MuPDFView) v).addHq(true, true);
			else
				((MuPDFView) v).addHq(true, false);
		} else {
			((MuPDFView) v).addHq(false, false);
			((MuPDFView) v).getDrawView().setDrawMode(false);
		}

	};

	/**
	 * Drops the page's high-quality rendering once it is no longer settled.
	 */
	protected void onUnsettle(View v) {
		((MuPDFView) v).removeHq();
	};

	protected void onChildSetup(int i, View v) {
	};

	/**
	 * The parameter shadows the field, so this.mMode keeps the old mode until the last line; the
	 * check for leaving Big mode depends on that order.
	 */
	@Override
	public void changeViewModel(Mode mMode) {

		MyApplication.setmMode(mMode);
		MuPDFView view = (MuPDFView) getDisplayedView();
		if (view == null) {
			return;
		}
		// FORM_EDIT shows the form editors, makes drawing visible and renders forms. When a form
		// is present, it scrolls so that the form found for tmpSignId is on screen.
		if (mMode == Mode.FORM_EDIT) {
			view.showFormEdit(true, mMode);

			if (view.getDrawView() != null) {
				view.getDrawView().setVisibility(View.VISIBLE);
			}
			view.endMove(true);
			view.addHq(true, true);

			if (isFormFlag()) {
				TrueFormShape.EditRect evt = view.findEditForm(-1, -1, tmpSignId, true);
				if (evt != null) {
					// Form position in screen pixels is (y + top) * scale. For example, (300 + 20)
					// * 2 = 640; with a page top of 500 on a view 1000 high, 1140 exceeds 1000, so
					// the page scrolls.
					float y = (evt.getForm().getY() + evt.getForm().top)
							* evt.getScale();
					if (getMtop() + y > getDisplayedView().getHeight()) {
						scrollY(y, getMtop(), true);
					}
				}
			}

		} else {

			combineListener.hideEditForm();
			requestLayout();
			// Big mode hides form editors unless a form is present, prepares the page for moving
			// and enables the first Big layout.
			if (mMode == Mode.Big) {
				if (!isFormFlag())
					view.showFormEdit(false, mMode);
				view.readyMove();
				view.addHq(false, false);

				setEnableBigFirst();

			} else if (mMode == Mode.Drawing) {
				view.showFormEdit(false, mMode);
				if (view != null && view.getDrawView() != null) {
					view.getDrawView().setVisibility(View.VISIBLE);
					view.endMove();
				}
			} else {
				view.showFormEdit(false, mMode);
				if (view != null && view.getDrawView() != null) {
					view.getDrawView().setVisibility(View.VISIBLE);
					view.endMove();
				}
			}
		}
		// Leaving Big mode turns pinch zoom back on and, 500 ms later, restores the displayed
		// page's drawing layer.
		if (this.mMode == Mode.Big && mMode != Mode.Big) {
			BIG_SCALE = true;
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					MuPDFView view = (MuPDFView) getDisplayedView();
					if (view != null && view.getDrawView() != null) {
						view.getDrawView().setVisibility(View.VISIBLE);
						view.endMove();
					}
				}
			}, 500);
		}
		this.mMode = mMode;
	}

	@Override
	public void initView() {
		backToInit();
	}

	/**
	 * x and y are screen pixels relative to the page origin; dividing by the scale gives page
	 * units for the lookup. A hit resets form backgrounds and opens the form editor.
	 */
	private boolean findForm(float x, float y) {
		MuPDFView v = (MuPDFView) getDisplayedView();
		if (v != null) {
			EditRect evt = v.findEditForm(x / getScale(), y / getScale(),
					tmpSignId, true);
			if (evt == null) {
				return false;
			} else {
				v.resetFormBg();
				combineListener.showEditForm(evt);
			}
			return true;

		}
		return false;
	}

	/**
	 * Opens the editor for the form the page reports without a point; nothing happens if there is
	 * none.
	 */
	@Override
	public void findForm() {
		MuPDFView v = (MuPDFView) getDisplayedView();
		if (v != null) {
			EditRect evt = v.findEditForm();
			if (evt == null) {
				return;
			} else {
				v.resetFormBg();
				combineListener.showEditForm(evt);
			}

		}
	}

	/**
	 * Runs the same lookup with the last argument false, then checks for a media shape under the
	 * point. Only a media hit opens the media view and returns true.
	 */
	private boolean findMediaForm(float x, float y) {
		MuPDFView v = (MuPDFView) getDisplayedView();
		if (v != null) {
			EditRect evt = v.findEditForm(x / getScale(), y / getScale(),
					tmpSignId, false);
			if (evt == null) {
				return false;
			} else {
				SignDrawShape mediaShape = (SignDrawShape) evt.findMediaShape(x
						/ getScale(), y / getScale());
				if (mediaShape != null) {
					combineListener.showMediaForm(mediaShape, evt);
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Steps back in the page's history and redraws both the drawing layer and the page's shapes.
	 * Returns the history's result, or false when no page is shown.
	 */
	@Override
	public boolean undo() {
		MuPDFView vv = (MuPDFView) getDisplayedView();
		if (vv != null) {

			ShapesHistory shapes = getCurrentShapes();
			boolean flag = shapes.unDo();
			vv.getDrawView().refersh();
			vv.refershShapes();
			return flag;
		}
		return false;

	}

	/**
	 * Acts only in Big mode with a form: redraws the form editors and shapes, rendering high
	 * quality without the form layer.
	 */
	@Override
	public void refersh() {
		MuPDFView v = (MuPDFView) getDisplayedView();
		if (isFormFlag()) {
			if (mMode == Mode.Big && v != null ) {
				v.showFormEdit(true, mMode);
				v.refershShapes();
				v.addHq(false, false);
			}
		}
	}

	/**
	 * Undoes the selection's last move on the moving layer, keyed by the document's hashId, but
	 * only while that layer is visible.
	 */
	@Override
	public boolean undoMove() {
		MuPDFView vv = (MuPDFView) getDisplayedView();
		if (vv != null && vv.getMovingDrawView().getVisibility() == View.VISIBLE) {
			return vv.getMovingDrawView().undoMove(hashId);
		}
		return false;
	}

	@Override
	public boolean reDo() {
		MuPDFView vv = (MuPDFView) getDisplayedView();
		if (vv != null) {
			ShapesHistory shapes = getCurrentShapes();
			boolean flag = shapes.reDo();
			vv.getDrawView().refersh();
			vv.refershShapes();
			return flag;
		}
		return false;
	}

	@Override
	public Bitmap[] currentBackgroundBitmap() {
		MuPDFView v = (MuPDFView) getDisplayedView();
		return v.backgroundBitmap();

	}

	/**
	 * Taps during zoom are ignored. In FORM_EDIT a tap tries a form (only when a form is present)
	 * and then a native component; in Viewing it tries a media form. Drawing mode consumes the
	 * tap. Otherwise a pending combine runs, a combine already done on touch up swallows the tap,
	 * and the bar appears unless the current tab is the normal edit tab. Every path returns true.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (isScale) {
			return true;
		}
		if (mMode == Mode.FORM_EDIT) {

			if (isFormFlag()
					&& findForm(e.getX() - getDisplayedView().getLeft(),
							e.getY() - getMTop((MuPDFView) getDisplayedView()))) {
				return true;
			} else {
				if (findComponent(e.getX() - getDisplayedView().getLeft(),
						e.getY() - getMTop((MuPDFView) getDisplayedView()))) {
					return true;
				}

			}
		} else if (mMode == Mode.Viewing) {
			if (isFormFlag()
					&& findMediaForm(e.getX() - getDisplayedView().getLeft(),
							e.getY() - getMTop((MuPDFView) getDisplayedView()))) {
				return true;
			}
		}
		if (mMode == Mode.Drawing) {
			return true;
		}
		if (combineListener.isShowing()) {
			combineListener.combine();
			return true;

		}
		if (hadCombine) {
			return true;
		} else {
			if (combineListener.currentTabId() != R.id.normal_edit) {
				combineListener.showBar();
				return true;
			}
			return true;

		}

	}

	/**
	 * Converts a screen point to page units. As a side effect it refreshes the cached viewLeft,
	 * viewTop and viewScale used by the gesture handlers, and it requires a displayed page.
	 */
	@Override
	public float[] getSourceXY(float x, float y) {
		float[] xy = new float[2];
		MuPDFView v = (MuPDFView) getDisplayedView();
		viewLeft = getDisplayedView().getLeft();
		viewTop = getMTop((MuPDFView) getDisplayedView());
		viewScale = v.getScale();
		xy[0] = (x - viewLeft) / viewScale;
		xy[1] = (y - viewTop) / viewScale;
		return xy;
	}

	/**
	 * Once the drawing layer is GONE, rectangle-tool moves and ups are routed to the moving layer
	 * by the visibility checks in the handlers.
	 */
	@Override
	public void prepareAddNew() {
		if (drawView != null && drawView.getVisibility() == View.VISIBLE) {
			drawView.setVisibility(View.GONE);
		}

	}

	/**
	 * Opens the operation dialog for the first component, in list order, whose area contains the
	 * point; the point is compared as given.
	 */
	private boolean findComponent(float x, float y) {
		ShapesHistory shapes = getCurrentShapes();
		List<NativeComponent> list = shapes.getComponentShapes();
		for (NativeComponent n : list) {
			if (n.contains(x, y)) {
				n.showOperateDialog(mContext, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * Converts the point to page units and subtracts MyApplication's top padding before hit
	 * testing. A hit removes the text from the history and hands it to the text editor, which is
	 * how existing text is edited; erased shapes are skipped.
	 */
	private boolean findText(float x, float y) {
		final float x1 = x / getScale();
		final float y1 = y / getScale() - MyApplication.getPaddingTop();
		ShapesHistory shapes = getCurrentShapes();
		List<Shape> shape_ = shapes.getShapes();
		for (Shape shape : shape_) {
			if (!shape.isErased()) {
				if (shape instanceof MoveText) {
					final MoveText n = (MoveText) shape;
					// When the app name contains the given substring, the hit is tested against
					// the text's comment area and the editor is opened with the last argument
					// true.
					if (ToolBox.getInstance().getAppName().contains("市委")
							&& n.containComment(x1, y1)) {
						final MuPDFView v = (MuPDFView) getDisplayedView();
						combineListener.showEidtText(n, getDisplayedView()
								.getLeft(), getMTop((MuPDFView) getDisplayedView()),
								true);
						shapes.removedShape(shape);
						v.getDrawView().refersh();
						v.refershShapes();
						return true;
					} else {

						if (n.contains(x1, y1)) {
							final MuPDFView v = (MuPDFView) getDisplayedView();
							combineListener.showEidtText(n, getDisplayedView()
									.getLeft(), getMTop((MuPDFView) getDisplayedView()),
									false);
							shapes.removedShape(shape);
							v.getDrawView().refersh();
							v.refershShapes();
							return true;
						}
					}

				}
			}

		}
		return false;
	}

	@Override
	public void refreshAll() {
		MuPDFView v = (MuPDFView) getDisplayedView();
		if (v != null) {
			v.refreshAll();
		}
	}

	/**
	 * Requires a displayed page.
	 */
	public void refreshItem(NativeComponent n) {
		MuPDFView v = (MuPDFView) getDisplayedView();
		v.refreshItem(n);
	}

	/**
	 * Makes the drawing layer visible and repaints it together with the history layer; skipped
	 * while zooming.
	 */
	@Override
	public void showDistanct() {
		if (isScale) {
			return;
		}
		MuPDFView v = (MuPDFView) getDisplayedView();
		if (v != null) {
			drawView = v.getDrawView();
			if (drawView != null) {
				drawView.setVisibility(View.VISIBLE);
				drawView.invalidate();
			}
			HistoryDistinctView hv = v.getHistoryView();
			if (hv != null) {
				hv.invalidate();
			}
		}
	}

	public boolean hadDisplayedView() {
		return getDisplayedView() != null;
	}

	/**
	 * Returns 1 when no page is displayed, so the coordinate conversions leave values unchanged.
	 */
	@Override
	public float getScale() {
		MuPDFView v = (MuPDFView) getDisplayedView();
		if (v != null) {
			return v.getScale();
		}
		return 1f;
	}

	/**
	 * Ignores draw and always passes false.
	 */
	@Override
	public void refershUndoRedo(boolean draw) {
		combineListener.refershUndoRedo(false);
	}

	/**
	 * Asks the page history whether undo is unavailable; returns false when no page is shown.
	 */
	@Override
	public boolean disenableUndo() {

		MuPDFView vv = (MuPDFView) getDisplayedView();
		if (vv != null) {
			return getCurrentShapes().disenableUndo();
		}
		return false;
	}

	@Override
	public boolean disenableRedo() {

		MuPDFView vv = (MuPDFView) getDisplayedView();
		if (vv != null) {
			return getCurrentShapes().disenableRedo();
		}
		return false;
	}

	/**
	 * Keeps one ARGB_4444 bitmap the size of the drawing layer and hands it, with its canvas, to
	 * that layer. A zero-sized layer is left alone, and a new bitmap is created only when the size
	 * differs. If allocation runs out of memory, an event of type -2 is posted on EventBus and any
	 * previous bitmap stays in use.
	 */
	private void checkDrawCanvas() {
		int width = drawView.getWidth();
		int height = drawView.getHeight();
		if (width == 0 || height == 0) {
			return;
		}
		if ((drawBitmap == null || drawBitmap.getHeight() != height || drawBitmap
				.getWidth() != width)) {
			try {
				drawBitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_4444);
			} catch (OutOfMemoryError e) {
				FileObject obj = new FileObject();
				obj.setType(-2);
				EventBus.getDefault().post(obj);
			}
			if (drawBitmap != null) {
				drawCanvas.setBitmap(drawBitmap);
			}
		}
		if (drawBitmap != null) {
			drawView.setDrawCanvas(drawCanvas, drawBitmap);
		}
		return;
	}

	/**
	 * Checks pages 0 to pages-1 for a component of type "true" and returns at the first match. Any
	 * page history not yet cached is parsed from the hosting context's strings and cached, so the
	 * context must implement AttachListener.
	 */
	public boolean existTrue(int pages) {
		for (int a = 0; a < pages; a++) {
			ShapesHistory shapes = ToolBox.getInstance().getShapeCache(hashId)
					.get(a);

			if (shapes == null) {
				AttachListener listener = ((AttachListener) getContext());
				shapes = TrueManager.shapeHistoryParser(getContext(),
						listener.getTrueString(), listener.getFormString(), a,
						hashId, listener.getTaskType(), false);
				ToolBox.getInstance().getShapeCache(hashId).put(a, shapes);
			}
			List<NativeComponent> components = shapes.getComponentShapes();
			for (NativeComponent component : components) {
				if ("true".equals(component.getType())) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Sorts in ascending order of getSort.
	 */
	private void sortByKey(List<MoveText> list) {
		Collections.sort(list, new Comparator<MoveText>() {

			@Override
			public int compare(MoveText lhs, MoveText rhs) {
				return lhs.getSort() - rhs.getSort();
			}
		});
	}

	/**
	 * Sorts the texts by key and returns {x, y, index, page}. y becomes the bottom of the last
	 * text whose key is not above sort_, index is the first text with a higher key (or the list
	 * size), and page comes from the last text examined. For example, keys 1, 2, 5 with sort_ 3,
	 * where the second text is at y 100 with height 40, give y 140 and index 2.
	 */
	private int[] findPosition(List<MoveText> list, int x, int y, int sort_,
			int page) {
		if (list.size() > 0) {
			sortByKey(list);
		}
		int a = 0;
		for (a = 0; a < list.size(); a++) {
			MoveText n = list.get(a);
			page = n.getPage();
			if (sort_ < n.getSort()) {
				break;
			}
			y = (int) (n.getY() + n.height());
		}
		return new int[] { x, y, a, page };
	}

	/**
	 * The 50-unit margin is defined on a 1024-wide layout and scaled to MyApplication's point
	 * width; width 2048 gives 100. All three helpers compute the same value.
	 */
	public static int page_bottom() {
		return (int) (50.0f * MyApplication.getPointF().x / 1024.0f);
	}

	public static int page_top() {
		return (int) (50.0f * MyApplication.getPointF().x / 1024.0f);
	}

	public static int px50() {
		return (int) (50.0f * MyApplication.getPointF().x / 1024.0f);
	}

	private int splitText(TextPaint tp, String text, int page_width,
							int page_bottom, float spacingadd) {
		StaticLayout myStaticLayout = new StaticLayout(text, tp, page_width,
				Layout.Alignment.ALIGN_NORMAL, 0, spacingadd, true);
		int page_height = myStaticLayout.getHeight();
		int lines = (int) (page_bottom / (float) page_height * myStaticLayout
				.getLineCount()) - 1;
		if (lines >= myStaticLayout.getLineCount()) {
			lines = myStaticLayout.getLineCount() - 1;
		}
		int position = myStaticLayout.getLineEnd(lines);
		return position;
	}

	private void convertOnePage(String s) {
	}

	private int getRectMargin() {
		return 8;
	}

	/**
	 * Always 0, so the y - getViewPadding() terms pass the raw screen y.
	 */
	private int getViewPadding() {
		return 0;
	}

	/**
	 * Flattens the workflow texts of all pages onto one continuous strip. Each text's y is shifted
	 * by the usable page height times its page index, minus the space already recorded as unused
	 * on earlier pages. A text with signY -1 marks a break; if the next text sits at the top
	 * margin, its text is appended to the marked one instead of being added.
	 */
	private List<ProcessShape> composeOnePage(int total_pages,
			int page_height, List<Integer> offsets) {
		List<ProcessShape> processes = new ArrayList<ProcessShape>();
		boolean flag = false;
		int page_num_dest = 0;
		int position_dest = 0;

		// Maps userId to sort from the employee-list JSON; on a parse error the map keeps only the
		// entries read before it.
		String empListString = ((AttachListener) getContext()).getEmpListString();
		Map<String, Integer> keys = new HashMap<String, Integer>();
		if (!TextUtils.isEmpty(empListString)) {
			try {
				JSONArray a = new JSONArray(empListString);
				for (int i = 0; i < a.length(); i++) {
					JSONObject object = a.getJSONObject(i);
					keys.put(object.getString("userId"),
							object.getInt("sort"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSONObject jsonString = ((AttachListener) getContext()).getTrueString();
		for (int i = 0; i < total_pages; i++) {
			List<ProcessShape> pro = TrueManager.parseProcess(jsonString, i,
					keys);
			for (int z = 0; z < pro.size(); z++) {

				ProcessShape process = pro.get(z);
				ProcessShape c = ProcessShape.copy(process);
				for (int x = 0; x < process.getDatas().size(); x++) {
					MoveText n = (MoveText) process.getDatas().get(x);
					MoveText n1 = MoveText.copy(n);
					// Records where the marked text will sit: its index in c, the index c will
					// take in processes, and the unused height below it, which is page height
					// minus bottom margin minus (text height + y).
					if (n1.getSignY() == -1) {
						position_dest = c.getDatas().size();
						page_num_dest = processes.size();
						int text_height = n1.getTextHeight();
						offsets.add((int) (page_height
								- MuFlipReaderView.page_bottom() - (text_height + n1
								.getY())));
						flag = true;
					}

					// A text within 2 units of the top margin counts as a continuation.
					if (Math.abs(n1.getY() - MuFlipReaderView.page_top()) < 2
							&& flag) {
						MoveText n_dest = (MoveText) processes
								.get(page_num_dest).getDatas()
								.get(position_dest);
						n_dest.setText(n_dest.getText() + n1.getText());
						flag = false;
					} else {
						int y = (int) n1.getY();
						// For example, with a usable height of 1348 and offsets 30 and 40, a text
						// on page 2 at y 100 moves to 100 + 2696 - 70 = 2726.
						if (i > 0) {
							int sum_y = 0;
							for (int r = 0; r < i; r++) {
								if (r < offsets.size()) {
									sum_y += offsets.get(r);
								}
							}
							n1.setY(y
									+ (page_height - MuFlipReaderView
									.page_bottom() -
									MuFlipReaderView.page_top()) * i - sum_y);
						}

						n1.reset();
						c.addShape(n1);
					}
				}
				if (!c.getDatas().isEmpty()) {
					processes.add(c);
				}
			}
		}
		return processes;
	}

	/**
	 * Cuts the strip back into pages of 1448 units on a 1024-wide layout. A text whose bottom
	 * passes the bottom margin is assigned a page by dividing by the usable height. A text that
	 * crosses into the next page is split with splitText: the first part stays on its page, and
	 * the rest goes to the next page at the top margin in a new copy of its process. Processes of
	 * the first newFormSize pages are cleared first, so each of those cache entries must exist.
	 */
	private void splitPage(List<ProcessShape> processes, int newFormSize,
							int first_page_node, float spacing) {
		// height of one form page, scaled from a 1024-wide layout
		int page_height = (int) (1448.0f * MyApplication.getPointF().x / 1024.0f);
		if (this.newFormSize == 0) {
			this.newFormSize = newFormSize;
		}

		for (int a = 0; a < this.newFormSize; a++) {
			ShapesHistory hist = ToolBox.getInstance().getShapeCache(hashId)
					.get(a);
			List<ProcessShape> ls = hist.getProcesses();
			if (!ls.isEmpty()) {
				ls.clear();
			}
		}

		List<Integer> offsets = new ArrayList<Integer>();

		int cusNumber = processes.size();
		for (int z = 0; z < cusNumber; z++) {

			ProcessShape p = processes.get(z);
			ProcessShape c = ProcessShape.copy(p);

			int page_num_origin = 0;
			int page_num_dest = 0;
			boolean flag = false;// 新页是否新创建

			for (int x = 0; x < p.getDatas().size(); x++) {
				MoveText n = (MoveText) p.getDatas().get(x);

				int n_bottom = (int) n.getY() + n.getHeight();
				// At width 1024 the page is 1448, the margins are 50, the usable height is 1348
				// and the limit is 1398. A text at y 1300 with height 200 ends at 1500, starting
				// on page 0 and ending on page 1. It is split with 1448 - 50 - 1300 + 0 = 98 units
				// of room when no offsets are recorded.
				if (n_bottom > page_height - page_bottom()) {

					page_num_origin = (int) n.getY() / (page_height
							- page_bottom() - page_top());
					page_num_dest = n_bottom / (page_height
							- page_bottom() - page_top());
					if (page_num_dest > page_num_origin) {

						// 处理到第二页
						String text1 = n.getText();
						int bottom = 0;
						for (int r = 0; r < offsets.size(); r++) {
							bottom += offsets.get(r);
						}
						int bottom_height = page_height - page_bottom()
								- ((int) n.getY() - (page_height - page_bottom() - page_top())
								* page_num_origin)
								+ bottom;
						int position = splitText(n.getTextPaint(), text1, n.getWidth(),
								bottom_height, spacing);
						String text_curent = text1.substring(0, position);

						String text_new_page = text1
								.substring(position);
						// 在原来的
						int text_height = n.getTextHeight(text_curent);
						// Unused space left below the first part; it reaches later texts'
						// positions through the offsets sum.
						offsets.add(page_height
								- page_bottom()
								- ((int) n.getY() - (page_height
								- page_bottom() - page_top())
								* page_num_origin) - text_height);
						MoveText n_current = MoveText
								.copy(n);
						// Position within its page: strip y, minus the whole usable pages above
						// it, plus the offsets recorded so far.
						n_current.setY(n.getY()
								- (page_height - page_bottom() - page_top())
								* page_num_origin + bottom);
						n_current.setText(text_curent);
						n_current.setSignHide();
						c.addShape(n_current);

						// 在第二页
						ProcessShape c1 = ProcessShape.copy(p);
						MoveText n_new_page = MoveText
								.copy(n);
						n_new_page.setText(text_new_page);
						n_new_page.setY(MuFlipReaderView.page_top());

						c1.addShape(n_new_page);
						ShapesHistory shs_dest = ToolBox
								.getInstance().getShapeCache(hashId)
								.get(page_num_dest);
						// Creates the destination page's history the first time it is needed.
						if (shs_dest == null) {
							shs_dest = new ShapesHistory();
							ToolBox.getInstance()
									.getShapeCache(hashId)
									.put(page_num_dest, shs_dest);

						}
						List<ProcessShape> new_process = shs_dest
								.getProcesses();
						new_process.add(c1);
						flag = true;

					} else {

						// A text past the bottom limit that stays on one page is simply moved to
						// its in-page position.
						MoveText n_current = MoveText.copy(n);
						int bottom = 0;
						for (int r = 0; r < offsets.size(); r++) {
							bottom += offsets.get(r);
						}
						n_current.setY(n.getY() - (page_height - page_bottom() - page_top())
								* page_num_origin + bottom);
						c.addShape(n_current);

					}

				} else {
					// A text above the first page's bottom limit is added as the same object,
					// without copying.
					c.addShape(n);
				}
			}
			// The process copy goes to page_num_origin of its last overflowing text. Both page
			// numbers start at 0 for each process, so a process without overflowing texts lands on
			// page 0.
			if (!c.getDatas().isEmpty()) {
				if (!flag) {
					ShapesHistory shs = ToolBox.getInstance()
							.getShapeCache(hashId).get(page_num_dest);
					if (shs == null) {
						shs = new ShapesHistory();
						ToolBox.getInstance().getShapeCache(hashId)
								.put(page_num_dest, shs);

					}
				}
				// newFormSize grows to the highest destination page seen.
				if (page_num_dest > this.newFormSize) {
					this.newFormSize = page_num_dest;
				}
				ToolBox.getInstance().getShapeCache(hashId).get(page_num_origin)
						.getProcesses().add(c);
			}
		}

		// 刷新所有元素
		refershAllPage();

	}

	/**
	 * Returns the first component of type "true" on page 0, or null when page 0 has no cached
	 * history or no such component.
	 */
	@Override
	public NativeComponent existTrue() {
		ShapesHistory shapes = ToolBox.getInstance().getShapeCache(hashId)
				.get(0);

		if (shapes == null) {
			return null;
		}
		List<NativeComponent> components = shapes.getComponentShapes();
		for (NativeComponent component : components) {
			 if ("true".equals(component.getType())) {
				return component;
			}
		}
		return null;
	}

	/**
	 * Finds the "true" component on page 0 and returns it with the point where a signer of rank
	 * sort should write. That point is the component's left edge and its top, pushed down by the
	 * heights of the texts inside it whose sort is not above sort. Texts after that point move
	 * down to make room for the name and date, and pages are refreshed if any moved. Returns null
	 * when there is no page 0 history or no component.
	 */
	public Object[] getSignPosition(int sort, String name, String date,
			float textSize) {
		NativeComponent component = null;
		int x = 0;
		int y = 0;
		ShapesHistory shapes = ToolBox.getInstance().getShapeCache(hashId)
				.get(0);

		if (shapes != null) {
			List<NativeComponent> components = shapes.getComponentShapes();
			for (NativeComponent component_ : components) {
				 if ("true".equals(component_.getType())) {
					component = component_;
					break;
				}
			}
		} else {
			return null;
		}

		if (component != null) {

			Rect rect = component.Rect();
			x = rect.left;
			y = rect.top;

			List<MoveText> texts = new ArrayList<MoveText>();
			List<ProcessShape> processess = shapes.getProcesses();
			for (ProcessShape process : processess) {
				for (Shape shape : process.getDatas()) {
					if (shape instanceof MoveText) {
						MoveText text = (MoveText) shape;
						// A text belongs to the component when its centre lies inside the
						// component's rectangle.
						int[] xy = text.centerPosition();
						if (rect.contains(xy[0], xy[1])) {
							texts.add(text);
						}
					}
				}

			}

			if (texts.size() > 0) {
				sort(texts);
				int a = 0;
				for (a = 0; a < texts.size(); a++) {
					MoveText n = texts.get(a);
					if (sort < n.getSort()) {
						break;
					}
					y += n.height();
				}
				// 计算签名汇总/姓名/日期的高度
				Paint tp = ToolBox.getInstance().getTextPaint();
				TextPaint tp1 = new TextPaint(tp);
				tp1.setTextSize(textSize);
				int name_size = 0;
				if (!TextUtils.isEmpty(name)) {
					StaticLayout myStaticLayout = new StaticLayout(name, tp1,
							rect.width(),
							Layout.Alignment.ALIGN_NORMAL,
							0, textSize, true);
					name_size = myStaticLayout.getHeight();
				}

				// The date is laid out at screen width times Shape.FACTOR, and the name at the
				// component's width. Their heights plus a 10-unit margin, scaled from a 1024-wide
				// layout, give the shift; for example, name 40 and date 30 at width 2048 give 20 +
				// 70 = 90.
				StaticLayout myStaticLayout1 = new StaticLayout(date, tp1,
						(int) (MyApplication.getDispalyMetrics().widthPixels * Shape.FACTOR),
						Layout.Alignment.ALIGN_NORMAL,
						1, 0, true);
				int date_size = myStaticLayout1.getHeight();
				int gap = name_size + date_size;
				// 全部的offset
				int offsetY = (int) (10f * MyApplication.getPointF().x / 1024f + gap);
				// 更改坐标
				for (int z = a; z < texts.size(); z++) {
					MoveText n = texts.get(z);
					n.setY(n.getRealY() + offsetY);
				}
				if (a < texts.size()) {
					refreshAll();
				}

			}
			return new Object[] { component, new int[] { x, y } };

		}
		return null;
	}

	private void sort(List<MoveText> texts) {
		Collections.sort(texts, new Comparator<MoveText>() {

			@Override
			public int compare(MoveText o1, MoveText o2) {
				return o1.getSort() - o2.getSort();

			}
		});
	}

	/**
	 * Copies a shape by writing it to JSON with Jackson, reading it back with org.json and
	 * rebuilding it by its type at the 1024-based scale; an unknown type gives null. A copied text
	 * gets a comment of tmpSignId plus its time, unless the file mode is 2 or 6.
	 */
	@Override
	public Shape getCopy(Shape shape, String tmpSignId) throws Exception {
		Shape new_shape = null;
		float scale = MyApplication.getPointF().x / 1024.0f;
		JsonFactory s = new JsonFactory();
		StringWriter w = new StringWriter();
		JsonGenerator gen = s.createJsonGenerator(w);
		shape.obj2Json(gen);
		gen.close();
		w.close();
		JSONObject j = new JSONObject(w.toString());
		String type = j.getString("type");
		if ("line".equals(type)) {
			new_shape = new SuperLine(j, scale, false);

		} else if ("image".equals(type)) {
			new_shape = new MoveImage(j, scale, hashId);

		} else if ("text".equals(type)) {
			new_shape = new MoveText(j, scale, scale, 0);
			if (ToolBox.getInstance().getFileObject().getMode() != 2
					&& ToolBox.getInstance().getFileObject().getMode() != 6) {
				MoveText t_shape = (MoveText) new_shape;
				t_shape.setComment(tmpSignId + " " + t_shape.getTime());
			}

		} else if ("straight".equals(type)) {
			new_shape = new StraightLine(j, scale);

		}
		return new_shape;

	}

	/**
	 * Recycles both bitmaps after the base class closes and drops the drawing-layer reference; on
	 * a second call the fields are already null.
	 */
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

	/**
	 * Moves signature and handwriting strokes between the page history and a form's EditRect. With
	 * list null, editing ends: strokes become form-local, unscaled SignDrawShapes stored on evt,
	 * and the history is cleared. With a list, editing starts: the form's current strokes are
	 * scaled back onto the page and added to the history, and the BigerView gets a limit rectangle
	 * for writing.
	 */
	@Override
	public void handleShape(final EditRect evt, List<BaseForm> list,
							final BigerView v, final int mTop, String name, String type) {
		String time = name + " " + DisplayUtil.getCurrentDate();
		ShapesHistory h = ToolBox.getInstance().getShapeCache(hashId)
				.get(getDisplayedViewIndex());
		// Nothing is drawn and no edit is starting, so the form's sign and draw are cleared and
		// the writing view is hidden.
		if (list == null && h.getShapes().size() == 0) {
			evt.setSignDraw(null, null);
			v.setVisibility(View.GONE);
			return;
		}
		if (list == null) {

			v.setVisibility(View.GONE);
			RectF rect = evt.getHistoryRect();
			float max = 0;
			if (h != null) {
				List<Shape> shapes = h.getShapes();
				// Walks backwards so that removing erased lines does not skip entries. It also
				// finds the lowest point of the handwriting lines (type 1), which sets the draw
				// height.
				for (int a = shapes.size() - 1; a >= 0; a--) {
					Shape shape = shapes.get(a);
					if (shape instanceof SuperLine) {
						SuperLine line = (SuperLine) shape;
						if (line.isErased()) {
							shapes.remove(a);
							continue;
						}
						int type_ = line.getType();
						if (type_ == 1) {// draw
							List<LinePointF> points = line.getPoints();
							for (LinePointF point : points) {
								float y = point.y;
								if (y > max) {
									max = y;
								}
							}
						}
					}
				}
			}

			// Sign lines (type 0) are measured from the form's top and handwriting lines from its
			// bottom, and both are divided by the scale. For example, at scale 2 with rect top
			// 100, a sign point at y 260 becomes (260 - 200) / 2 = 30.
			float drawOffsetY = rect.top * evt.getScale();
			float offsetX = rect.left * evt.getScale();
			float offsetY = rect.bottom * evt.getScale();
			List<Shape> signs = new ArrayList<Shape>();
			List<Shape> draws = new ArrayList<Shape>();
			// Height below the form in page units; for example, max 500 at scale 2 with bottom 150
			// gives 100. 10 more is added when the shapes are built.
			float height = (max / evt.getScale()) - rect.bottom;
			for (Shape shape : h.getShapes()) {
				if (shape instanceof SuperLine) {
					SuperLine line = (SuperLine) shape;
					line.changeWidthScale(1, false);
					line.resetPath();
					line.shapeSizeChange(false, evt.getScale(), offsetX,
							offsetY);
					int type_ = line.getType();
					if (type_ == 0) {// sign
						if (drawOffsetY != 0) {
							List<LinePointF> points = line.getPoints();
							for (LinePointF point : points) {
								point.y -= drawOffsetY;
								point.x -= offsetX;
								// 转换为未缩放之前的原始数据
								point.y /= evt.getScale();
								point.x /= evt.getScale();
							}
						}
						signs.add(line);
					} else {
						List<LinePointF> points = line.getPoints();
						for (LinePointF point : points) {
							point.y -= offsetY;
							point.x -= offsetX;
							// 转换为未缩放之前的原始数据
							point.y /= evt.getScale();
							point.x /= evt.getScale();
						}
						draws.add(line);
					}
				}
			}

			try {
				SignDrawShape draw = null;
				SignDrawShape sign = null;
				if (!draws.isEmpty()) {
					draw = new SignDrawShape(rect.width(), height + 10, draws,
							1f, type, "draw");
					draw.setNowFlag(true);
				} else {
					draw = new SignDrawShape();
				}
				draw.setUsername(time);
				if (!signs.isEmpty()) {
					sign = new SignDrawShape(rect.width(), height + 10, signs,
							1f, type, "sign");
					sign.setNowFlag(true);
				} else {
					sign = new SignDrawShape();
				}
				sign.setUsername(time);
				evt.setSignDraw(draw, sign);
				// 情空不在使用的draw、sign
				h.clearHistory();
				MuPDFView view = (MuPDFView) getDisplayedView();
				if (view != null) {
					view.refershView(false, true);
				}
			} catch (Exception e) {
			}
		} else {//编辑签章/手写区
			// Zoom is switched off while writing; changeViewModel sets BIG_SCALE back to true when
			// leaving Big mode.
			BIG_SCALE = false;
			// Forms currently being edited, other than the word, img, audio and video types, are
			// hidden while their strokes sit in the history.
			for (BaseForm form : list) {
				if (form.isNowFlag() && !"word".equals(form.getType())
						&& !"img".equals(form.getType())
						&& !"audio".equals(form.getType())
						&& !"video".equals(form.getType())) {
					form.setHideFlag(true);
				}
			}

			evt.edit(true);
			RectF rect = evt.getHistoryRect();
			float drawOffsetY = rect.top * evt.getScale();
			float offsetX = rect.left * evt.getScale();
			float offsetY = rect.bottom * evt.getScale();
			
			// Reserves space at the bottom for the writing panel. If the limit's bottom, minus
			// C.BigHeight, passes the remaining height, the page scrolls up by the difference and
			// the rectangle is rebuilt with the new top after 800 ms.
			float big_bottom = DisplayUtil.convertDIP2PX(((float)
					C.BigHeight)*(1+Shape.FACTOR)+35.0f);

			int total = getHeight() - (int) big_bottom;
			final Rect limitRect = new Rect((int) offsetX, (int) drawOffsetY + mTop,
					(int) (rect.right * evt.getScale()),
					(int) ((evt.limitLineY() * evt.getScale()) + mTop));
			int dif = limitRect.bottom - DisplayUtil.convertDIP2PX(C.BigHeight);

			if (dif > total) {
				scrollY(dif - total, mTop, false);
				postDelayed(new Runnable() {

					@Override
					public void run() {
						limitRect.top = (int) drawOffsetY + getMtop();
						limitRect.bottom = (int) (evt.limitLineY() * evt
								.getScale() + getMtop());
						v.setLimitRect(limitRect, getMtop());
						((MuPDFView) getDisplayedView()).addHq(true, true);

					}
				}, 800);
			} else {
				v.setLimitRect(limitRect, mTop);
			}

			// Line width scale is 1 when Shape.FACTOR is 5, otherwise 5.
			float scale = 1f;
			if (Shape.FACTOR == 5f) {
				scale = 1f;
			} else {
				scale = 5f;
			}

			for (BaseForm form : list) {

				if (form instanceof SignDrawShape && form.isNowFlag()) {
					SignDrawShape f = (SignDrawShape) form;
					List<Shape> l = f.getLines();
					for (Shape shape : l) {
						SuperLine line = (SuperLine) shape;
						line.changeWidthScale(scale, true);
						line.resetPath();
						line.shapeSizeChange(true, evt.getScale(), offsetX,
								offsetY);
						// Reverses the end-of-edit conversion: points are scaled and then shifted
						// by the form's top for sign lines or its bottom for draw lines.
						if ("sign".equals(f.getType())) {
							line.setType(0);
							if (drawOffsetY != 0) {
								List<LinePointF> points = line.getPoints();
								for (LinePointF point : points) {
									point.y *= evt.getScale();
									point.x *= evt.getScale();
									point.y += drawOffsetY;
									point.x += offsetX;
								}
							}
							h.addShape(line);
						} else {
							line.setType(1);
							List<LinePointF> points = line.getPoints();
							for (LinePointF point : points) {
								point.y *= evt.getScale();
								point.x *= evt.getScale();
								point.y += offsetY;
								point.x += offsetX;
							}
							h.addShape(line);
						}
					}

				}
			}
			MuPDFView v_ = (MuPDFView) getDisplayedView();
			if (v_ != null) {
				v_.showFormEdit(true, mMode);
				v_.refershShapes();
				v_.addHq(false, false);
			}

		}

	}

	public void enterScroll(int dif) {
		scrollY(dif, getMtop(), true);
	}

	/**
	 * Attaches a media shape covering evt's rectangle, stamps it with the time and redraws the
	 * form editors.
	 */
	@Override
	public void addMedia(String media, String name, EditRect evt, String time) {
		SignDrawShape media_ = new SignDrawShape(media, name, evt.getRect());
		evt.setSignDraw(media_);
		media_.setUsername(time);
		MuPDFView v_ = (MuPDFView) getDisplayedView();
		if (v_ != null) {
			v_.showFormEdit(true, mMode);
			v_.refershShapes();
			v_.addHq(false, false);
		}
	}

	@Override
	public void refershTrueForm() {
		MuPDFView view = (MuPDFView) getDisplayedView();
		if (view == null) {
			return;
		}
		view.showFormEdit(true, Mode.FORM_EDIT);

		if (view != null && view.getDrawView() != null) {
			view.getDrawView().setVisibility(View.VISIBLE);
			view.endMove();
		}
		requestLayout();
	}

	/**
	 * This method and the next three forward to the page's true-form shape; they do nothing or
	 * return null when there is no page or no shape.
	 */
	@Override
	public void signTime(String time) {
		MuPDFView view = (MuPDFView) getDisplayedView();
		if (view == null) {
			return;
		}
		if (view.getTrueFomrShape() != null) {
			view.getTrueFomrShape().signTime(time);
		}
	}

	@Override
	public void signDeparts(String userId, String departId) {
		MuPDFView view = (MuPDFView) getDisplayedView();
		if (view == null) {
			return;
		}
		if (view.getTrueFomrShape() != null) {
			view.getTrueFomrShape().signDeparts(userId, departId);
		}
	}

	@Override
	public String getDepartsById(String userId) {
		MuPDFView view = (MuPDFView) getDisplayedView();
		if (view == null) {
			return null;
		}
		if (view.getTrueFomrShape() != null) {
			return view.getTrueFomrShape().getDepartsById(userId);
		}
		return null;
	}

	@Override
	public String getSignMsgById(String msg_id) {
		MuPDFView view = (MuPDFView) getDisplayedView();
		if (view == null) {
			return null;
		}
		if (view.getTrueFomrShape() != null) {
			return view.getTrueFomrShape().getSignMsgById(msg_id);
		}
		return null;
	}

	@Override
	public void removeMedia(SignDrawShape signDrawShape, EditRect evt) {
		MuPDFView view = (MuPDFView) getDisplayedView();
		if (view != null) {
			view.removeMedia(signDrawShape, evt);
			view.showFormEdit(false, mMode);
			view.refershShapes();
			view.addHq(false, false);

		}

	}

	/**
	 * With a form, records the page top, scrolls by C.BigHeight dip through onScroll with null
	 * events, and after 200 ms tells the rear listener how far the top moved and refreshes the
	 * form. It needs a mode other than Drawing, because that branch reads e2.
	 */
	@Override
	public void autoMove() {
		if (isFormFlag()) {
			viewTop = getMtop();
			onScroll(null, null, 0, DisplayUtil.convertDIP2PXF(C.BigHeight));
			postDelayed(new Runnable() {
				@Override
				public void run() {
					int newTop = getMtop();
					int diff = newTop - viewTop;
					bigerRearListener.scrollY(diff);
					refersh();
				}
			}, 200);

		}

	}

	/**
	 * Copies the text under a long press to the clipboard and shows a toast, searching the page's
	 * shapes and then every process. The break leaves only the inner loop, so each process can
	 * copy its own hit, and the last one copied stays on the clipboard.
	 */
	@Override
	public void onLongPress(MotionEvent e) {

		float x1 = (e.getX() - getDisplayedView().getLeft()) / getScale();
		float y1 = (e.getY() - getMTop((MuPDFView) getDisplayedView())) / getScale();

		ShapesHistory shapes = getCurrentShapes();
		List<Shape> shape_ = shapes.getShapes();
		for (Shape shape : shape_) {
			if (shape instanceof MoveText) {
				MoveText n = (MoveText) shape;
				if (n.contains(x1, y1)) {
					ClipData data = ClipData.newPlainText("text", n.getText());
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setPrimaryClip(data);
					Toast.makeText(mContext, R.string.word_copy, Toast.LENGTH_SHORT).show();
					break;
				}
			}

		}
		List<ProcessShape> processess = shapes.getProcesses();
		for (ProcessShape process : processess) {
			for (Shape shape : process.getDatas()) {
				if (shape instanceof MoveText) {
					MoveText text = (MoveText) shape;
					if (text.contains(x1, y1)) {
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
	public boolean isNeedDeletePageUndo() {
		return false;
	}

	@Override
	public Bitmap getBitmap() {
		return hisBitmap;
	}

	@Override
	public void setBitmap(Bitmap bitmap) {
		this.hisBitmap = bitmap;
	}

}
