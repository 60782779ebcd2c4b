/*
 * Draws a page's annotations and handles the three touch phases that create or edit them. Finished
 * shapes are painted into an off-screen bitmap through mCanvas, and the stroke being drawn goes
 * into a second bitmap supplied by setDrawCanvas. The caller passes each finger position twice:
 * x/y for drawing on this view, and fx/fy, which are stored in the shapes. touchDown, then
 * touchMove, then touchUp must run in that order, because touchDown creates the paint, brush, ink
 * stroke and edge points that the later calls use. touchUp adds the result to the shared
 * ShapesHistory and tells the ScaleListener. onDraw either shows a live preview (drawMode true) or
 * repaints every shape from the history.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.ThumbnailUtils;
import android.view.View;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.bf.BfTool;
import cn.com.quarelor.word.bf.InkPoint;
import cn.com.quarelor.word.bf.InkStroke;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.bf.StrokeTool;
import cn.com.quarelor.word.bf.SurperBrush;
import cn.com.quarelor.word.listener.ReaderViewListener;
import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.shapes.CurveLine;
import cn.com.quarelor.word.shapes.Line;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.Oval;
import cn.com.quarelor.word.shapes.Rectangle;
import cn.com.quarelor.word.shapes.RemovedShape;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StraightLine;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.shapes.TextShape;
import cn.com.quarelor.word.tools.Tool;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主绘制view
 */
public class DistinctView extends View {
    private static final String TAG = "DistinctView";

    /**
     * Holds the committed shapes and is the target of mCanvas. setPatchArea creates it or takes it
     * from the ReaderViewListener, and onDraw draws nothing while it is null.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    //此Canvas是对正在画的线实时的绘制
    private Canvas drawCanvas;
    /**
     * Target of drawCanvas for the live stroke. Both are replaced only through setDrawCanvas;
     * until then drawCanvas has no bitmap and this field is null.
     */
    private Bitmap drawBitmap;
    /**
     * Eraser trail in view coordinates. onDraw paints it into mBitmap with the eraser paint;
     * refersh and scaleEnd reset it.
     */
    private Path path = new Path();

    /**
     * Vertical offset added to getTop() only when the ScaleListener reports a form page; see
     * getModeTop.
     */
    private int moveTop;

    private int getModeTop() {
        return scaleListener.isFormPage() ? moveTop : 0;
    }

    public void setMoveTop(int moveTop) {
        this.moveTop = moveTop;
    }

    /**
     * Reused for several jobs: the eraser hit area in fx/fy coordinates, the closing outline of
     * each freehand segment in view coordinates, and the whole stroke outline rebuilt by toDraw,
     * which replaces this object.
     */
    private Path drawPath = new Path();
    /**
     * The CLEAR transfer mode makes any drawPaint with this paint wipe every pixel of drawCanvas
     * to transparent.
     */
    private Paint clearPaint;

    /**
     * Rebuilt on every touchDown from the ToolBox draw or eraser paint. It is null until the first
     * touchDown, which is why touchUp and onDraw check it.
     */
    private Paint paint;
    private float cx, cy;
    /**
     * True shows the cheap live preview in onDraw; false repaints everything from the history.
     * refersh, invalidateLast and an eraser hit set it false, an eraser miss sets it true, and
     * setDrawMode sets it from outside.
     */
    private boolean drawMode;

    //箭头两侧的端点
    private PointF p1, p2;
    /**
     * Rebuilt on each touchDown with the ToolBox pen width multiplied by the current scale, so the
     * stroke keeps its on-page thickness at any zoom.
     */
    private SurperBrush brush;

    private ReaderViewListener readerViewListener;
    private ScaleListener scaleListener;
    /**
     * Set when a TEXT, RECT or TEXT_RECT gesture starts above the page (fy < 0). touchMove and
     * touchUp then ignore the gesture until the next touchDown clears the flag.
     */
    private boolean noDrawFlag;

    /**
     * Samples in fx/fy coordinates for the current gesture. Shapes get a new ArrayList copy of it,
     * so clearing it on the next touchDown does not change a saved shape.
     */
    private List<LinePointF> sourcePoints;

    private ShapesHistory shapesHistory;
    /**
     * The MoveText most recently picked by a TEXT_RECT drag; it is removed from the history when
     * picked.
     */
    private MoveText selectedMoveText;

    public DistinctView(Context context) {
        super(context);
        sourcePoints = new ArrayList<LinePointF>();

        mCanvas = new Canvas();
        drawCanvas = new Canvas();

        // Left/top start at the point from MyApplication and right/bottom start at 0.
        // compareShapeSelectedSize only ever lowers left/top and raises right/bottom, so the first
        // selected shape sets the bounds; e.g. seed (1080, 1920, 0, 0) with a shape at (100, 200,
        // 300, 400) gives (100, 200, 300, 400).
        selectShapeSize = new RectF(MyApplication.getPointF().x, MyApplication.getPointF().y, 0, 0);

        // Antialiased paint with the CLEAR mode, used by toDraw to wipe drawCanvas before the
        // stroke is redrawn.
        clearPaint = new Paint();
        clearPaint.setAntiAlias(true);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * 设置对应页面的ScaleListener和ReaderViewListener
     *
     * @param s
     * @param p
     * @return void 返回类型
     * @Title: setPageView
     */
    public void setPageView(ScaleListener s, ReaderViewListener p) {
        // Must be called before setPatchArea and before any touch or draw call, since those use
        // both listeners without null checks (onDraw does check scaleListener).
        scaleListener = s;
        readerViewListener = p;
    }

    public ScaleListener getScaleListener() {
        return scaleListener;
    }

    /**
     * Allocates or reuses the committed-shape bitmap when there is none yet or the size changed.
     * The height is replaced by the screen height when one is known. When this view already has a
     * bitmap, the listener's bitmap is recycled and cleared first. The listener's bitmap is reused
     * only if its width matches; otherwise a new ARGB_4444 bitmap is created and handed back to
     * the listener, so both share one allocation.
     */
    public void setPatchArea(int width, int height) {
        if (mBitmap == null || this.width != width || this.height != height) {
            // 缩减高度
            if (MyApplication.getScreenPointF() != null) {
                height = (int) MyApplication.getScreenPointF().y;
            }
            //缩放页面释放不用的bitmap
            if (mBitmap != null && readerViewListener.getBitmap() != null) {
                readerViewListener.getBitmap().recycle();
                readerViewListener.setBitmap(null);
            }
            if (readerViewListener.getBitmap() != null && readerViewListener.getBitmap().getWidth() == width) {
                mBitmap = readerViewListener.getBitmap();
            } else {
                /**
                 * 此处方法为分配绘制全屏大小的Bitmap
                 * 应尽量避免或者优化
                 */
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
                readerViewListener.setBitmap(mBitmap);

            }
            // Points mCanvas at the new bitmap; every shape draw goes into it from here on.
            mCanvas.setBitmap(mBitmap);
        }

        this.width = width;
        this.height = height;
    }

    // 触屏事件
    private PointF lastPointF;
    private PointF lastPointUpF;

    /**
     * Last accepted finger position in view coordinates. It is the anchor for the 5 × scale
     * movement gate in touchMove and the control point of the mode 7 curve.
     */
    private float lastX, lastY;

    /**
     * View-coordinate samples of the current stroke. toDraw uses them to rebuild the whole
     * outline, and the mode 7 arrowhead uses the last two of them.
     */
    private List<PointF> points = new ArrayList<PointF>();

    // 踪迹笔
    private InkStroke oriStroke;
    /**
     * Previous ink point. Its width, set from the brush on touchDown and then by
     * StrokeTool.calPointParam, is paired with the new point's width in BfTool.ot.
     */
    private InkPoint lastPoint;

    /**
     * Hold the first and third point pairs returned by BfTool.ot for the current segment; they
     * become the midpoints that the next segment continues from.
     */
    float previousX = 0f, previousY = 0f, previous1X = 0f, previous1Y = 0f;

    private float sourceX1, sourceY1;
    /**
     * x1/y1 is the gesture start in view coordinates (fx/fy for the eraser). x2/y2 is 0 after
     * touchDown, which means no drag yet for text and selection tools. It becomes -1 after a shape
     * mode commits, which hides the preview in onDraw; any other value is the live end point.
     */
    private float x1, y1, x2, y2;
    private int width, height;
    private Path mpath1 = new Path();

    /**
     * Bounding box of the current freehand stroke in view coordinates. Grown by margin, it limits
     * invalidate calls, and onDraw uses it as both source and destination when copying drawBitmap.
     */
    private Rect dirtyRect = new Rect();
    /**
     * Reset to BASE_MARGIN × scale on each pen touchDown, e.g. 40 px at scale 2, and raised by 100
     * on touchUp so the final repaint also covers the brush edges.
     */
    private int margin = 0;
    private final int BASE_MARGIN = 20;

    //获取当前展示的页面在文档中的相对坐标
    private RectF rectF = new RectF();

    /**
     * Only recycles the old bitmap when the size changes; it does not allocate one. onDraw returns
     * early until setPatchArea creates the next bitmap. Because width and height are stored here,
     * a following setPatchArea with the same size still allocates, since it sees mBitmap == null.
     */
    public void setFrame(float w, float h) {
        if (MyApplication.getScreenPointF() != null) {
            h = MyApplication.getScreenPointF().y;
        }
        if (mBitmap == null || width != (int) w || height != (int) h) {
            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
                System.gc();
            }
        }
        width = (int) w;
        height = (int) h;
    }

    public ShapesHistory getShapesHistory() {
        return shapesHistory;
    }


    public void setShapesHistory(ShapesHistory shapesHistory) {
        this.shapesHistory = shapesHistory;
    }

    /**
     * Draws a one-point stroke straight into the committed bitmap as a dot at the finger position.
     */
    private void drawCircle(float x, float y) {
        drawPath.reset();
        brush.drawCircle(mCanvas, x, y, drawPath);
    }

    /**
     * 绘制折线
     *
     * @param
     * @return void 返回类型
     * @Title: toDraw
     */
    private void toDraw(boolean isDrawToMctualCanvas) {
        drawPath.reset();
        drawBitmap.eraseColor(Color.TRANSPARENT);
        drawCanvas.drawPaint(clearPaint);

        float w = brush.getWidth();
        if (points.size() > 0) {
            drawPath = StrokeTool.drawPath(points, w, false, 1, scaleListener.getScale());
            if (isDrawToMctualCanvas) {
                brush.drawLinePath(mCanvas, drawPath);
            } else {
                brush.drawLinePath(drawCanvas, drawPath);
            }
        }
    }

    /**
     * 手指抬起
     *
     * @param
     * @return void 返回类型
     * @Title: touchUp
     */
    public boolean touchUp(float x, float y, float fx, float fy) {

        if (noDrawFlag)
            return true;
        scaleListener.removeCheck(1);

        // A lift above the page top is pinned to the page edge: fy becomes 0 and y becomes the
        // application's top padding.
        if (fy < 0) {
            //Y小于0的手指抬起, 选择该点Y ＝ getPaddingTop
            y = MyApplication.getPaddingTop();
            fy = 0;
        }
        // Modes 1, 5 and 6 store a StraightLine in fx/fy coordinates, flagged as an arrow in mode
        // 6 and given flag 1 for the dashed mode 5. The same line is then painted into mCanvas in
        // view coordinates, using the paint that carries the dash effect from touchDown.
        if (1 == ToolBox.getInstance().getMode()
                || ToolBox.getInstance().getMode() == 5
                || ToolBox.getInstance().getMode() == 6) {
            x2 = x;
            y2 = y;
            StraightLine surface = new StraightLine(sourceX1, sourceY1, fx, fy,
                    paint.getColor(), ToolBox.getInstance().getSuperPenWidth(), ToolBox
                    .getInstance().getMode() == 6);
            if (ToolBox.getInstance().getMode() == 5) {
                surface.setFlag(1);
            }

            shapesHistory.addShape(surface);

            scaleListener.refershUndoRedo(false);
            mCanvas.drawLine(x1, y1, x2, y2, paint);
            if (ToolBox.getInstance().getMode() == 6) {
                // setArrow fills the p1/p2 fields with the two arrowhead wing points used by the
                // next two lines.
                setArrow(x1, y1, x2, y2);
                mCanvas.drawLine(x2, y2, p1.x, p1.y, paint);
                mCanvas.drawLine(x2, y2, p2.x, p2.y, paint);
            }
            // -1 tells onDraw that no preview line is pending, so only the committed bitmap is
            // shown.
            x2 = -1;
            y2 = -1;
            invalidate();// 每画完一次刷新一次！！！(释放掉画布上的线)

            return true;
        } else if (2 == ToolBox.getInstance().getMode()) {
            x2 = x;
            y2 = y;

            // 添加到数据中去
            Rectangle surface = new Rectangle(sourceX1, sourceY1, fx, fy,
                    paint.getColor(), ToolBox.getInstance().getSuperPenWidth());
            shapesHistory.addShape(surface);

            scaleListener.refershUndoRedo(false);

            mCanvas.drawRect(x1, y1, x2, y2, paint);
            // 重置最后一点坐标
            x2 = -1;
            y2 = -1;
            // 每画完一次刷新一次！！！(释放掉画布上的线)
            invalidate();
            return true;

        } else if (3 == ToolBox.getInstance().getMode()
                || ToolBox.getInstance().getMode() == 4) {

            // Modes 3 and 4 sort the corners so x1 <= x2 and y1 <= y2, swapping the stored start
            // and end the same way. Dragging left from x1=200 to x2=100 gives x1=100, x2=200. This
            // uses x2/y2 from the last touchMove, not the lift position.
            if (x2 < x1) {
                float temp = x1;
                x1 = x2;
                x2 = temp;

                temp = sourceX1;
                sourceX1 = fx;
                fx = temp;
            }

            if (y2 < y1) {
                float temp = y1;
                y1 = y2;
                y2 = temp;

                temp = sourceY1;
                sourceY1 = fy;
                fy = temp;
            }

            // For the circle mode, the shorter side of the stored box is stretched to match the
            // longer one; e.g. start (10, 20) and end (60, 40): |50| > |20|, so fy becomes 20 + 50
            // = 70.
            if (ToolBox.getInstance().getMode() == 4) {
                // 如果X和Y的距离不同，为了绘制圆形所以强制转换坐标
                if (Math.abs(fx - sourceX1) > Math.abs(fy - sourceY1)) {
                    fy = sourceY1 + (fx - sourceX1);
                } else {
                    fx = sourceX1 + (fy - sourceY1);
                }
            }

            // 添加到数据中去
            Oval surface = new Oval(sourceX1, sourceY1, fx, fy,
                    paint.getColor(), ToolBox.getInstance().getSuperPenWidth());
            shapesHistory.addShape(surface);

            scaleListener.refershUndoRedo(false);
            mCanvas.drawOval(new RectF(x1, y1, x2, y2), paint);
            // 重置最后一点坐标
            x2 = -1;
            y2 = -1;
            // 每画完一次刷新一次！！！(释放掉画布上的线)
            invalidate();
            return true;
        } else if (ToolBox.ToolName.TEXT == ToolBox.getInstance().getCurrentTool().getName()) {
            // A nonzero x2 and y2 means touchMove ran, so the text tool gets its end point. A
            // plain tap collapses the tool's end onto its start and returns false.
            if (x2 != 0 && y2 != 0) {
                x2 = 0;
                y2 = 0;
                ToolBox.getInstance().getCurrentTool().touchEnd(fx, fy);
            } else {
                Tool currentTool = ToolBox.getInstance().getCurrentTool();
                currentTool.x2 = currentTool.x1;
                currentTool.y2 = currentTool.y1;
                return false;
            }
        } else if (ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()) {
            // A selection drag converts the view rectangle to page coordinates by adding the
            // view's left/top offset and dividing by scale. With scale 2, left 0, top 100, x
            // 10..50 and y 20..60, this gives (5, 60, 25, 80). Each shape is tested against that
            // box, and the selected ones grow selectShapeSize. If anything was selected, the edit
            // window opens at its top-left corner.
            if (x2 != 0 && y2 != 0) {
                float top = getTop() + getModeTop();
                ToolBox.getInstance().getCurrentTool().touchEnd(fx, fy);
                // 判断有多少图形被选中
                if (shapesHistory != null) {
                    float scale = scaleListener.getScale();
                    List<Shape> shapes = shapesHistory.getShapes();
                    // 清空shape选中的信息，从新计算被选中的
                    rectF.set(getLeft() / scale, top / scale, getRight() / scale, getBottom()
                            / scale);
                    // Reseeds the selection bounds so that a previous selection does not widen the
                    // new one.
                    initSelectShapeSize();
                    for (Shape surface : shapes) {
                        surface.setSelected(Math.min((getLeft() + x1) / scale, (getLeft() + x2) / scale),
                                Math.min((top + y1) / scale, (top + y2) / scale),
                                Math.max((getLeft() + x1) / scale, (getLeft() + x2) / scale),
                                Math.max((top + y1) / scale, (top + y2) / scale));
                        if (surface.isSelected()) {
                            compareShapeSelectedSize(surface.getShapeSize());
                        }
                    }
                    if (!selectShapeSize.isEmpty()) {
                        scaleListener.showEditWindow(selectShapeSize.left, selectShapeSize.top, selectShapeSize);
                    }
                }
                // Clearing x2/y2 ends the drag, so onDraw's RECT branch shows the selection frame
                // instead of the rubber band. A tap with no drag goes to the paste window.
                x2 = 0;
                y2 = 0;


            } else if (x2 == 0 && y2 == 0) {
                //粘贴动作的弹出窗口展示
                scaleListener.showPasteWindow(x, y, fx, fy);
            }

        } else if (ToolBox.ToolName.TEXT_RECT == ToolBox.getInstance().getCurrentTool().getName()) {
            // Only MoveText shapes are tested. The first one in history order that falls in the
            // box is kept as selectedMoveText and taken out of the history, and the loop stops
            // there. refersh then repaints without it.
            if (x2 != 0 && y2 != 0) {
                ToolBox.getInstance().getCurrentTool().touchEnd(fx, fy);
                // 判断有多少图形被选中
                if (shapesHistory != null) {
                    float scale = scaleListener.getScale();
                    List<Shape> shapes = shapesHistory.getShapes();
                    // 清空shape选中的信息，从新计算被选中的
                    float top = getTop() + getModeTop();
                    rectF.set(getLeft() / scale, top / scale, getRight() / scale, getBottom()
                            / scale);
                    initSelectShapeSize();

                    for (Shape surface : shapes) {
                        if (surface instanceof MoveText) {
                            MoveText text = (MoveText) surface;
                            // Recomputes the text's bounds before the hit test so the test uses
                            // its current size.
                            text.setShpeSize();
                            surface.setSelected(Math.min((getLeft() + x1) / scale, (getLeft() + x2) / scale),
                                    Math.min((top + y1) / scale, (top + y2) / scale),
                                    Math.max((getLeft() + x1) / scale, (getLeft() + x2) / scale),
                                    Math.max((top + y1) / scale, (top + y2) / scale));
                            if (surface.isSelected()) {
                                compareShapeSelectedSize(surface.getShapeSize());
                                selectedMoveText = text;
                                shapesHistory.removedShape(surface);
                                refersh();
                                break;
                            }
                        }
                    }
                }
                x2 = 0;
                y2 = 0;
            }

        } else {

            // A null paint means no touchDown has prepared this gesture.
            if (paint == null) {
                return false;
            }

            if (ToolBox.ToolName.ERASER == ToolBox.getInstance().getCurrentTool().getName()) {
                // Closes the eraser area with a last circle at the lift point. The region is then
                // the path clipped to its own bounds. Shapes are scanned newest first, and every
                // one not already erased that meets the region goes into a single RemovedShape, so
                // all of them come back with one undo step. If nothing was hit, drawMode stays
                // true and only the live view is refreshed.
                drawPath.lineTo(fx, fy);
                drawPath.addCircle(fx, fy,
                        paint.getStrokeWidth() / 2 / scaleListener.getScale(),
                        Path.Direction.CW);
                Region region = new Region();
                RectF area = new RectF();
                drawPath.computeBounds(area, true);
                region.setPath(drawPath, new Region((int) area.left,
                        (int) area.top, (int) area.right, (int) area.bottom));

                Line line = new Line(new ArrayList<LinePointF>(sourcePoints),
                        paint.getColor(), paint.getStrokeWidth()
                        / scaleListener.getScale());
                List<Shape> shapes = new ArrayList<Shape>();
                for (int i = shapesHistory.getShapes().size() - 1; i >= 0; i--) {
                    Shape surface = shapesHistory.getShapes().get(i);
                    if (!surface.isErased() && surface.isContainPath(region)) {
                        shapes.add(surface);
                    }
                }

                if (!shapes.isEmpty()) {
                    shapesHistory.addShape(new RemovedShape(shapes));
                    scaleListener.refershUndoRedo(true);
                    drawMode = false;
                    invalidate();

                    return true;
                } else {
                    drawMode = true;
                }
            } else {
                // Mode 7 with more than two samples adds an arrowhead at the end of the curve. The
                // last two view samples give the direction, which DisplayUtil.rotateVec turns by
                // atan(0.5), about 26.6 degrees, each way with length sqrt(500). The results are
                // subtracted from the end point. The curve is stored as a CurveLine and the method
                // returns before the SuperLine below. With two or fewer samples, mode 7 falls
                // through to the pen path.
                if (ToolBox.getInstance().getMode() == 7 && sourcePoints.size() > 2) {
                    //箭头
                    PointF p1 = new PointF();
                    PointF p2 = new PointF();

                    //终点
                    float ex = points.get(points.size() - 1).x;
                    float ey = points.get(points.size() - 1).y;
                    float sx = points.get(points.size() - 2).x;
                    float sy = points.get(points.size() - 2).y;

                    double l = Math.sqrt(500);
                    double arc = Math.atan(0.5f);

                    float flvecx = ex - sx;
                    float flvecy = ey - sy;
                    float[] vecArr1 = DisplayUtil.rotateVec(flvecx, flvecy, arc, true,
                            l);
                    float[] vecArr2 = DisplayUtil.rotateVec(flvecx, flvecy, -arc, true,
                            l);
                    p1.x = ex - vecArr1[0];
                    p1.y = ey - vecArr1[1];
                    p2.x = ex - vecArr2[0];
                    p2.y = ey - vecArr2[1];

                    mpath1.lineTo(ex, ey);
                    mpath1.moveTo(ex, ey);
                    mpath1.lineTo(p1.x, p1.y);
                    mpath1.moveTo(ex, ey);
                    mpath1.lineTo(p2.x, p2.y);

                    drawCanvas.drawPath(mpath1, paint);

                    CurveLine curveLine = new CurveLine(new ArrayList<LinePointF>(sourcePoints),
                            paint.getColor(), ToolBox.getInstance()
                            .getSuperPenWidth(), false, 1.0f);

                    curveLine.setCurrentRect(new RectF(ToolBox.drawRectf));
                    shapesHistory.addShape(curveLine);

                    scaleListener.refershUndoRedo(false);
                    invalidate();
                    return false;
                } else {
                    // One sample means a tap, which is drawn as a dot. Otherwise the full outline
                    // is rebuilt and committed to the bitmap.
                    if (sourcePoints.size() == 1) {
                        drawCircle(x, y);
                    } else {
                        toDraw(true);
                    }
                }

                // The stroke is stored with a copy of the fx/fy samples and a copy of the ToolBox
                // drawing rectangle, so later changes to either do not alter the saved line.
                SuperLine superLine = new SuperLine(new ArrayList<LinePointF>(sourcePoints),
                        paint.getColor(), ToolBox.getInstance()
                        .getSuperPenWidth(), false, 1.0f);

                superLine.setCurrentRect(new RectF(ToolBox.drawRectf));
                shapesHistory.addShape(superLine);

                scaleListener.refershUndoRedo(false);

                // Widens the repaint area: margin 20 becomes 120, and the left edge moves a
                // further margin past that, so the region reliably covers the full committed
                // stroke.
                margin += 100;
                dirtyRect.left -= margin;
                invalidate(dirtyRect.left - margin, dirtyRect.top - margin, dirtyRect.right + margin, dirtyRect.bottom + margin);
                return false;
            }
        }

        // Reached by the text, selection and missed-eraser paths; repaints the whole view.
        invalidate();// 刷新
        return false;
    }

    /**
     * 计算两个点之间的距离
     */
    private float distinct(float x2, float y2) {
        float dx1 = Math.abs(x2 - this.lastX);
        float dy1 = Math.abs(y2 - this.lastY);
        return (float) Math.sqrt((dx1 * dx1) + (dy1 * dy1));
    }

    //选中的图形Size比较
    private void compareShapeSelectedSize(RectF rect) {
        if (rect.left < selectShapeSize.left) {
            selectShapeSize.left = rect.left;
        }
        if (rect.top < selectShapeSize.top) {
            selectShapeSize.top = rect.top;
        }
        if (rect.right > selectShapeSize.right) {
            selectShapeSize.right = rect.right;
        }
        if (rect.bottom > selectShapeSize.bottom) {
            selectShapeSize.bottom = rect.bottom;
        }
    }

    /**
     * Stretches the dirty box so it includes the point; the box only grows during a stroke.
     */
    private void resetDirtyRect(float eventX, float eventY) {
        dirtyRect.left = (int) Math.min(dirtyRect.left, eventX);
        dirtyRect.right = (int) Math.max(dirtyRect.right, eventX);
        dirtyRect.top = (int) Math.min(dirtyRect.top, eventY);
        dirtyRect.bottom = (int) Math.max(dirtyRect.bottom, eventY);
    }

    /**
     * 手指移动
     *
     * @param
     * @return void 返回类型
     * @Title: touchMove
     */
    public void touchMove(float x, float y, float fx, float fy) {
        try {
            if (noDrawFlag)
                return;

            if (fy < 0) {
                //Y小于0的手指抬起, 选择该点Y ＝ getPaddingTop
                y = MyApplication.getPaddingTop();
                fy = 0;
            }

            // Shape modes only move the end point and let onDraw paint the preview. For the circle
            // mode the end is squared: start (100, 100) and finger (160, 130) give |60| > |30|, so
            // y2 = 160.
            if (ToolBox.getInstance().getMode() > 0 && ToolBox.getInstance().getMode() != 7) {
                x2 = x;
                y2 = y;
                if (4 == ToolBox.getInstance().getMode()) {
                    // 如果X和Y的距离不同，为了绘制圆形所以强制转换坐标
                    if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
                        y2 = y1 + (x2 - x1);
                    } else {
                        x2 = x1 + (y2 - y1);
                    }
                }
                invalidate();
            } else {
                // Text and selection tools receive fx/fy, while x2/y2 keep the view point for the
                // rubber band drawn in onDraw.
                if (ToolBox.ToolName.TEXT == ToolBox.getInstance().getCurrentTool().getName()
                        || ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()
                        || ToolBox.ToolName.TEXT_RECT == ToolBox.getInstance().getCurrentTool().getName()) {

                    x2 = x;
                    y2 = y;
                    ToolBox.getInstance().getCurrentTool().touchMove(fx, fy);
                    invalidate();
                } else if (ToolBox.ToolName.ERASER == ToolBox.getInstance().getCurrentTool().getName()) {
                    path.lineTo(x, y);
                    drawPath.lineTo(fx, fy);
                    drawPath.addCircle(fx, fy,
                            paint.getStrokeWidth() / 2 / scaleListener.getScale(),
                            Path.Direction.CW);

                    sourcePoints.add(new LinePointF(fx, fy, 0f));
                    invalidate();

                } else {
                    // Movements shorter than 5 × scale view pixels are dropped, e.g. under 10 px
                    // at scale 2, which keeps segments from getting too short.
                    if (distinct(x, y) > 5 * scaleListener.getScale()) {// 判断手指的移动的距离
                        // Mode 7 draws a smoothed quadratic curve through midpoints straight onto
                        // the live canvas, without ink-width handling.
                        if (ToolBox.getInstance().getMode() == 7) {
                            points.add(new PointF(x, y));
                            sourcePoints.add(new LinePointF(fx, fy, 0f));
                            mpath1.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
                            drawCanvas.drawPath(mpath1, paint);
                            lastX = x;
                            lastY = y;
                            invalidate();
                            return;
                        }

                        resetDirtyRect(x, y);
                        InkPoint p1 = new InkPoint();
                        p1.x = x;
                        p1.y = y;
                        oriStroke.addPoint(p1);

                        int size = oriStroke.getPointList().size();
                        // Computes the new point's width from its place in the stroke; BfTool.ot
                        // needs that width.
                        StrokeTool.calPointParam(oriStroke, size - 1, brush.getWidth(), 0, scaleListener.getScale());

                        // BfTool.ot returns eight floats from the two centres and half-widths.
                        // Pairs 0–1 and 4–5 are kept as the previous points, and pairs 2–3 and 6–7
                        // become rp1 and rp2. mpath1 continues one side through their midpoints,
                        // while drawPath closes a shape from the last segment's edge points to the
                        // new ones.
                        float[] values = BfTool.ot(p1.x, p1.y, p1.width / 2,
                                lastPoint.x, lastPoint.y, lastPoint.width / 2);
                        InkPoint rp1 = new InkPoint(values[2], values[3]);
                        InkPoint rp2 = new InkPoint(values[6], values[7]);
                        previousX = values[0];
                        previousY = values[1];
                        previous1X = values[4];
                        previous1Y = values[5];
                        mpath1.quadTo(rp1.x, rp1.y, (previousX + rp1.x) / 2,
                                (previousY + rp1.y) / 2);
                        mpath1.lineTo((previous1X + rp2.x) / 2,
                                (previous1Y + rp2.y) / 2);

                        drawPath.reset();
                        drawPath.moveTo(lastPointUpF.x, lastPointUpF.y);
                        drawPath.lineTo(lastPointF.x, lastPointF.y);
                        drawPath.quadTo(rp2.x, rp2.y, (previous1X + rp2.x) / 2,
                                (previous1Y + rp2.y) / 2);
                        drawPath.lineTo((previousX + rp1.x) / 2,
                                (previousY + rp1.y) / 2);

                        // Must be updated before the next move so the following BfTool.ot call
                        // pairs the right two points.
                        lastPoint = p1;

                        // 绘制在双缓冲区
                        drawLine();
                        // Moves the pen of each path to the new midpoints so the next quadTo
                        // starts where this segment ended.
                        mpath1.moveTo((previousX + rp1.x) / 2,
                                (previousY + rp1.y) / 2);

                        drawPath.moveTo((previous1X + rp2.x) / 2,
                                (previous1Y + rp2.y) / 2);
                        lastPointF.x = (previous1X + rp2.x) / 2;
                        lastPointF.y = (previous1Y + rp2.y) / 2;

                        lastPointUpF.x = (previousX + rp1.x) / 2;
                        lastPointUpF.y = (previousY + rp1.y) / 2;
                        // 踪迹笔结束
                        points.add(new PointF(x, y));
                        sourcePoints.add(new LinePointF(fx, fy, 0f));
                        lastX = x;
                        lastY = y;

                        // Repaints only the stroke's box plus margin instead of the whole view.
                        invalidate(dirtyRect.left - margin, dirtyRect.top - margin, dirtyRect.right + margin, dirtyRect.bottom + margin);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Paints both the running side path and the segment's closing outline onto the live canvas.
     */
    private void drawLine() {
        brush.drawLinePath(drawCanvas, drawPath);
        brush.drawLinePath(drawCanvas, mpath1);

    }

    /**
     * Starts a gesture. It clears noDrawFlag and resets x2/y2 to 0, the "no drag yet" marker.
     * Shape modes copy the ToolBox paint, add a 15-on/15-off dash for mode 5, and save the start
     * in both coordinate systems. The other modes reset the dirty box and margin and then prepare
     * the current tool.
     */
    public void touchDown(float x, float y, float fx, float fy) {
        scaleListener.removeCheck(0);
        noDrawFlag = false;
        x2 = 0.0f;
        y2 = 0.0f;

        if (ToolBox.getInstance().getMode() > 0 && ToolBox.getInstance().getMode() != 7) {
            sourcePoints.clear();
            paint = new Paint(ToolBox.getInstance().getDrawPaint());
            if (ToolBox.getInstance().getMode() == 5) {
                // 虚线

                DashPathEffect dashPath = new DashPathEffect(new float[]{15, 15},
                        1);
                paint.setPathEffect(dashPath);
            }

            brush = new SurperBrush(paint.getColor(), ToolBox.getInstance()
                    .getSuperPenWidth() * scaleListener.getScale());

            x1 = x;
            y1 = y;
            sourceX1 = fx;
            sourceY1 = fy;

        } else {
            dirtyRect.set(0, 0, 0, 0);
            margin = (int) (BASE_MARGIN * scaleListener.getScale());

            if (ToolBox.ToolName.TEXT == ToolBox.getInstance().getCurrentTool().getName()
                    || ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()
                    || ToolBox.ToolName.TEXT_RECT == ToolBox.getInstance().getCurrentTool().getName()) {
                //笔画区域限制在文档顶部
                if (fy < 0) {
                    noDrawFlag = true;
                    return;
                }
                noDrawFlag = false;
                x1 = x;
                y1 = y;
                ToolBox.getInstance().getCurrentTool().touchStart(fx, fy);
            } else {
                sourcePoints.clear();
                points.clear();

                path = new Path();
                Tool currentTool = ToolBox.getInstance().getCurrentTool();
                // The eraser paint width is multiplied by scale for the on-screen trail; the hit
                // circles divide it back out, so they use the unscaled width in fx/fy units. x1/y1
                // take fx/fy here, unlike the other branches.
                if (ToolBox.ToolName.ERASER == currentTool.getName()) {
                    // 橡皮擦
                    paint = new Paint(ToolBox.getInstance().getEraserPaint());
                    // / 根据放大率来进行缩放 笔的粗细
                    paint.setStrokeWidth(paint.getStrokeWidth()
                            * scaleListener.getScale());

                    path.moveTo(x, y);

                    drawPath.reset();

                    x1 = fx;
                    y1 = fy;
                    drawPath.moveTo(fx, fy);
                    drawPath.addCircle(fx, fy,
                            paint.getStrokeWidth() / 2 / scaleListener.getScale(),
                            Path.Direction.CW);
                    sourcePoints.add(new LinePointF(fx, fy, 0f));

                } else {
                    lastX = x;
                    lastY = y;

                    sourcePoints.add(new LinePointF(fx, fy, 0f));

                    paint = new Paint(ToolBox.getInstance().getDrawPaint());
                    brush = new SurperBrush(paint.getColor(), ToolBox.getInstance()
                            .getSuperPenWidth() * scaleListener.getScale());
                    mpath1.reset();

                    mpath1.moveTo(x, y);
                    // Mode 7 only needs lastX/lastY and mpath1, so it returns before the
                    // ink-stroke set-up.
                    if (ToolBox.getInstance().getMode() == 7) {
                        return;
                    }

                    lastPoint = new InkPoint(x, y);

                    // The first ink point takes twice the brush width, and both edge points start
                    // at the finger. The stroke's first point is this touch.
                    lastPointF = new PointF(x, y);
                    lastPointUpF = new PointF(x, y);

                    // / 踪迹笔
                    lastPoint.width = brush.getWidth() * 2;

                    oriStroke = new InkStroke();
                    oriStroke.addPoint(lastPoint);
                    drawPath.moveTo(x, y);
                    points.add(new PointF(x, y));
                    // Seeds the dirty box as a margin-sized square at the touch point;
                    // resetDirtyRect grows it from there.
                    dirtyRect.left = (int) x;
                    dirtyRect.top = (int) y;
                    dirtyRect.right = dirtyRect.left + margin;
                    dirtyRect.bottom = dirtyRect.top + margin;

                }
            }
        }
    }

    /**
     * Switches to a full repaint from the history on the next draw.
     */
    public void invalidateLast() {
        drawMode = false;

        invalidate();
    }

    /**
     * Drops the eraser trail and the collected samples of any stroke cut short by a zoom.
     */
    public void scaleEnd() {
        path.reset();
        sourcePoints.clear();
    }

    /**
     * Stores into the p1/p2 fields the two wing points of an arrowhead at (x2, y2), pointing along
     * the vector from (x1, y1).
     */
    private void setArrow(float x1, float y1, float x2, float y2) {
        p1 = new PointF();
        p2 = new PointF();
        double l = Math.sqrt(500);
        double arc = Math.atan(0.5f);

        //原始向量
        float flvecx = x2 - x1;
        float flvecy = y2 - y1;

        float[] vecArr1 = DisplayUtil.rotateVec(flvecx, flvecy, arc, true, l);
        float[] vecArr2 = DisplayUtil.rotateVec(flvecx, flvecy, -arc, true, l);
        p1.x = x2 - vecArr1[0];
        p1.y = y2 - vecArr1[1];
        p2.x = x2 - vecArr2[0];
        p2.y = y2 - vecArr2[1];
    }

    /**
     * Union of the selected shapes' bounds in page units; onDraw multiplies by scale to place it
     * on screen.
     */
    private RectF selectShapeSize;

    /**
     * 初始化text在屏幕滑动之后选中区域
     */
    public void initSelectShapeSize() {
        // Restores the same seed as the constructor, ready for a new union.
        selectShapeSize = new RectF(MyApplication.getPointF().x, MyApplication.getPointF().y, 0, 0);
    }

    /**
     * 获得选中的图形区域
     */
    public RectF getSelectShapeSize() {
        return selectShapeSize;
    }

    /**
     * 设置选中的图形区域
     */
    public void setSelectShapeSize(float left, float top, float right, float bottom) {
        if (selectShapeSize != null) {
            selectShapeSize = null;
        }

        selectShapeSize = new RectF(left, top, right, bottom);
    }

    /**
     * 获取已选择的text
     *
     * @return
     */
    public MoveText getSelectedTextShape() {
        return selectedMoveText;
    }

    /**
     * Nothing is painted without a bitmap or a current ScaleListener. With drawMode off, all
     * shapes are repainted into mBitmap. With it on, the committed bitmap is shown plus either a
     * shape preview, a selection frame, a rubber band or the live stroke.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || scaleListener == null || !scaleListener.isCurrent())
            return;

        if (drawMode) {
            // Shape modes show the committed bitmap, then the shape under the finger unless x2/y2
            // hold the -1 marker.
            if (ToolBox.getInstance().getMode() > 0 && ToolBox.getInstance().getMode() != 7) {
                canvas.drawBitmap(mBitmap, 0, 0, null);
                // 如果是在画图，之前的bitmap到canvas上面
                if (x2 != -1 || y2 != -1) {
                    if (ToolBox.getInstance().getMode() == 1
                            || ToolBox.getInstance().getMode() == 5
                            || ToolBox.getInstance().getMode() == 6) {
                        canvas.drawLine(x1, y1, x2, y2, paint);
                    } else if (ToolBox.getInstance().getMode() == 2) {
                        canvas.drawRect(x1, y1, x2, y2, paint);
                    } else if (ToolBox.getInstance().getMode() == 3
                            || ToolBox.getInstance().getMode() == 4) {
                        // The oval's box is normalised here because, unlike touchUp, this path
                        // does not sort the corners.
                        canvas.drawOval(new RectF(x2 < x1 ? x2 : x1,
                                        y2 < y1 ? y2 : y1, x2 < x1 ? x1 : x2,
                                        y2 < y1 ? y1 : y2),
                                paint);
                    }
                }
            } else {
                // With no drag in progress, TEXT shows just the bitmap. RECT repaints every shape,
                // including selected ones, and then draws the selection frame.
                if (x2 == 0 && y2 == 0) {
                    Tool currentTool = ToolBox.getInstance().getCurrentTool();
                    if (currentTool.getName() == ToolBox.ToolName.TEXT) {
                        canvas.drawBitmap(mBitmap, 0, 0, null);
                        return;
                    }
                    if (ToolBox.ToolName.RECT == currentTool.getName()) {
                        float scale = scaleListener.getScale();
                        float y = getTop() + getModeTop();
                        // 画矩形的时候不需要去道矩形要置空
                        mBitmap.eraseColor(Color.TRANSPARENT);

                        //同时清除drawCanvas
                        drawBitmap.eraseColor(Color.TRANSPARENT);

                        if (shapesHistory != null) {
                            for (Shape s : shapesHistory.getShapes()) {
                                s.draw(mCanvas, scale, rectF);
                            }

                            // 绘制文本图形
                            TextShape textShape = shapesHistory.getTextShape();
                            if (textShape != null) {

                                textShape.draw(mCanvas, scale, rectF);
                            }

                            // 绘制组合的控件图形
                            List<NativeComponent> componentShapes = shapesHistory.getComponentShapes();
                            if (componentShapes != null && !componentShapes.isEmpty()) {
                                for (NativeComponent nativeComponent : componentShapes) {
                                    nativeComponent.draw(mCanvas, scale, rectF);
                                }
                            }

                            canvas.drawBitmap(mBitmap, 0, 0, null);
                            if (!selectShapeSize.isEmpty()) {
                                // A selection smaller than 40 dp on screen is padded equally on
                                // both sides up to 40 dp. For example, width 10 at scale 2 with 40
                                // dp = 120 px gets 25 on each side, giving 60 × 2 = 120, so later
                                // draws add nothing more.
                                if (selectShapeSize.width() * scale < DisplayUtil.convertDIP2PX(40)) {
                                    selectShapeSize.left -= ((DisplayUtil.convertDIP2PX(40) - selectShapeSize.width() * scale) / 2) / scale;
                                    selectShapeSize.right += ((DisplayUtil.convertDIP2PX(40) - selectShapeSize.width() * scale) / 2) / scale;
                                }
                                if (selectShapeSize.height() * scale < DisplayUtil.convertDIP2PX(40)) {
                                    selectShapeSize.top -= ((DisplayUtil.convertDIP2PX(40) - selectShapeSize.height() * scale) / 2) / scale;
                                    selectShapeSize.bottom += ((DisplayUtil.convertDIP2PX(40) - selectShapeSize.height() * scale) / 2) / scale;
                                }
                                // Page units become view pixels by multiplying by scale and
                                // subtracting the view's left/top offset. The scale icon is a 40
                                // dp thumbnail centred on the frame's bottom-right corner.
                                canvas.drawRect(selectShapeSize.left * scale - getLeft(), selectShapeSize.top * scale - y,
                                        selectShapeSize.right * scale - getLeft(), selectShapeSize.bottom * scale - y, ToolBox.getInstance().getSelectPaint());
                                Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.word_icon_scale);
                                canvas.drawBitmap(ThumbnailUtils.extractThumbnail(iconBitmap, DisplayUtil.convertDIP2PX(40), DisplayUtil.convertDIP2PX(40)),
                                        selectShapeSize.right * scale - getLeft() - DisplayUtil.convertDIP2PX(20), (selectShapeSize.bottom * scale - y) - DisplayUtil.convertDIP2PX(20), null);
                            }
                        }
                    } else {
                        // For the pen and the eraser, the eraser trail is painted into the
                        // committed bitmap first. Then only the dirty part of the live bitmap is
                        // copied on top.
                        if (paint != null) {
                            // / 橡皮擦，让其区域内的图形无法显示
                            if (ToolBox.ToolName.ERASER == currentTool.getName()) {
                                mCanvas.drawPath(path, paint);
                            }

                            // //把bitmap 给画布 //
                            canvas.drawBitmap(mBitmap, 0, 0, null);
                            //绘制当前线的drawBitmap
                            canvas.drawBitmap(drawBitmap, dirtyRect, dirtyRect, null);
                        }
                    }

                } else {
                    // During a text or selection drag, the rubber band uses the select-content
                    // paint for selection tools and the pre paint for text.
                    canvas.drawBitmap(mBitmap, 0, 0, null);
                    if (ToolBox.ToolName.RECT == ToolBox.getInstance().getCurrentTool().getName()
                            || ToolBox.ToolName.TEXT_RECT == ToolBox.getInstance().getCurrentTool().getName()) {
                        canvas.drawRect(Math.min(x1, x2),
                                Math.min(y1, y2),
                                Math.max(x1, x2),
                                Math.max(y1, y2),
                                ToolBox.getInstance().getSelectContentPaint());
                    } else {
                        canvas.drawRect(Math.min(x1, x2),
                                Math.min(y1, y2),
                                Math.max(x1, x2),
                                Math.max(y1, y2),
                                ToolBox.getInstance().getPrePaint());
                    }
                }
            }
        } else {
            // The full repaint rebuilds rectF from the current bounds and scale and wipes both
            // bitmaps. It then draws the unselected shapes, the text shape and the components. The
            // bitmap is shown only when a history is set.
            float scale = scaleListener.getScale();
            float y = getTop() + getModeTop();
            rectF.set(getLeft() / scale, y / scale, getRight() / scale, getBottom()
                    / scale);
            // / 清除画布 这里是当前页面里面的所有的图形都画到bitmap里面！
            mBitmap.eraseColor(Color.TRANSPARENT);
            //同时清除drawCanvas
            if (drawBitmap != null) {
                drawBitmap.eraseColor(Color.TRANSPARENT);

            }

            if (shapesHistory != null) {
                List<Shape> shapes = shapesHistory.getShapes();
                // 绘制未被选中的图形
                if (shapes != null && !shapes.isEmpty()) {
                    for (Shape surface : shapes) {
                        if (!surface.isSelected()) {
                            surface.draw(mCanvas, scale, rectF);
                        }
                    }
                }

                // 绘制文本图形
                TextShape textShape = shapesHistory.getTextShape();
                if (textShape != null) {
                    textShape.draw(mCanvas, scale, rectF);
                }

                // 绘制组合的控件图形
                List<NativeComponent> componentShapes = shapesHistory.getComponentShapes();
                if (componentShapes != null && !componentShapes.isEmpty()) {
                    for (NativeComponent nativeComponent : componentShapes) {
                        nativeComponent.draw(mCanvas, scale, rectF);
                    }
                }

                // / 把bitmap 给画布 //
                canvas.drawBitmap(mBitmap, 0, 0, null);
            }
        }

    }

    public void setDrawMode(boolean drawMode) {
        this.drawMode = drawMode;
    }

    /**
     * 刷新canvas
     */
    public void refersh() {
        path.reset();
        drawMode = false;

        invalidate();
    }

    /**
     * Returns the live object that onDraw and touchUp overwrite, not a snapshot.
     */
    public RectF getCurrentRectF() {
        return rectF;
    }

    /**
     * Releases the listeners, paths, canvases and bitmap reference. Afterwards onDraw returns
     * early, and touch calls must not be made because they use scaleListener and the paths.
     */
    public void close() {
        readerViewListener = null;
        scaleListener = null;
        mBitmap = null;
        path = null;
        drawPath = null;
        mpath1 = null;

        dirtyRect = null;

        mCanvas = null;
        drawCanvas = null;
        points.clear();
        points = null;
        selectShapeSize = null;
        clearPaint = null;
    }

    /**
     * The canvas is expected to draw into the given bitmap, since toDraw and onDraw erase and copy
     * drawBitmap while strokes are painted through drawCanvas. Both must be set before the first
     * freehand gesture.
     */
    public void setDrawCanvas(Canvas drawCanvas, Bitmap drawBitmap) {
        this.drawCanvas = drawCanvas;
        this.drawBitmap = drawBitmap;
    }
}
