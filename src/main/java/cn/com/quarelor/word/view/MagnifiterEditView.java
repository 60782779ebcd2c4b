/*
 * Shows an enlarged window onto the shared shape history and lets the user write or erase inside
 * it. Each finger position is converted from view pixels into history coordinates through
 * Shape.FACTOR, the group's scale and the offset of drawRect. Committed content is cached in
 * mBitmap and rebuilt from the history whenever drawFlag is false. A pen stroke in progress is
 * re-rendered into mDrawBitmap on each accepted move and merged into mBitmap on release, where it
 * becomes a SuperLine in the history; an eraser stroke becomes a region whose intersecting shapes
 * are grouped into one RemovedShape. The MagnifiterListener from setViewGroup supplies scale,
 * history and refresh callbacks and must be set before drawing or touching, and crossing the guide
 * line schedules a delayed move of the enlarged view.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PointF;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.bf.InkPoint;
import cn.com.quarelor.word.bf.InkStroke;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.bf.StrokeTool;
import cn.com.quarelor.word.bf.SurperBrush;
import cn.com.quarelor.word.listener.MagnifiterListener;
import cn.com.quarelor.word.shapes.Line;
import cn.com.quarelor.word.shapes.RemovedShape;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.tools.Tool;
import cn.com.quarelor.word.tools.ToolBox;

import java.util.ArrayList;
import java.util.List;

public class MagnifiterEditView extends View
{

    /**
     * View-pixel coordinates of the last accepted touch point; pen moves measure their distance
     * from here, and eraser moves use it as the quadratic control point.
     */
    private float   lastX;
    private float   lastY;

    private Path    path         = new Path();
    private Paint   paint;

    /**
     * Stroke points in history coordinates, stored in the new SuperLine or used for erasing;
     * points holds the same pen stroke in view pixels for on-screen rendering.
     */
    private List<LinePointF> sourcePoints;
    /**
     * CLEAR transfer mode, so drawPaint with it wipes mDrawCanvas to transparent before each
     * preview redraw.
     */
    private Paint clearPaint;

    private List<PointF> points;
    // 实线
    private Paint  mPaint;

    // 记录当前的状态：是清屏？重做？还是正常签名
    private boolean     drawFlag     = false;

    /**
     * Kept so the next ACTION_DOWN can shut down a guide-line move that has not run yet.
     */
    private MoveRunable moveRunable;

    private MagnifiterListener     viewGroup;
    private int   leftx;
    /**
     * Set after an erase removes shapes so the next onDraw repaints the history into the cleared
     * mBitmap.
     */
    private boolean bgNeedFlag;

    /**
     * In pen mode the outline of the current stroke; in eraser mode the swept eraser area in
     * history coordinates, built from lines and circles.
     */
    private Path    drawPath     = new Path();
    /**
     * Bounds in view pixels of the pen stroke so far, widened by margin when invalidating.
     */
    private Rect    dirtyRect    = new Rect();

    private int             margin       = 10;
    private boolean         showLine     = true;
    private float           maxHeight    = 0;
    
    float previousX       = 0;
    float previousY       = 0;
    float previous1X      = 0;
    float previous1Y      = 0;
    private Path    mpath1               = new Path();
    private InkStroke oriStroke;
    private InkPoint lastPoint;
    private SurperBrush brush;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    // 画笔之路径绘制到此画布， 特殊画笔绘制path 之后, 如果没有抬起, 将此画布的path 绘制到 mCanvas
    private Bitmap mDrawBitmap;
    private Canvas mDrawCanvas;
    private PointF lastPointF, lastPointUpF;
    private boolean             needRefresh ;
    /**
     * Visible window in scaled history space, held by reference from needDraw; touch mapping
     * divides it by the scale.
     */
    private RectF  drawRect;
    /**
     * continueFlag is reset on every event and suppresses pen moves outside the filter area;
     * removeFlag swallows the rest of a gesture rejected on ACTION_DOWN; needMove records that the
     * finger reached the guide line.
     */
    private boolean continueFlag, filterFlag, removeFlag,needMove;
    /**
     * 0 while the pen is active, 1 while the eraser is, chosen on each ACTION_DOWN.
     */
    private int earseFlag;
    
    private int width, height;
    
    /**
     * Scales by widthPixels / 1024, so a 1080-pixel-wide display gives 1.0546875.
     */
    public float convertSize() {
    	return 0.0009765625F * MyApplication.getDispalyMetrics().widthPixels;
    }

    public MagnifiterEditView(Context context)
    {
        super(context);
        init();
    }

    public MagnifiterEditView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public int getLineX()
    {
        return leftx;
    }

    public void setFilterFlag(boolean filterFlag)
    {
        this.filterFlag = filterFlag;
    }

    /**
     * Returns the largest y of any point in type 1 SuperLines of the history, or 0 when there is
     * no history or no such line.
     */
    public float getMaxHeight()
    {
        float y = 0;
        ShapesHistory his = viewGroup.getShapesHistory();
        if (his != null)
        {
            List<Shape> shapes = his.getShapes();
            for (Shape shape : shapes)
            {
                if (shape instanceof SuperLine)
                {
                    SuperLine line = (SuperLine) shape;
                    if (line.getType() == 1)
                    {
                        List<LinePointF> points = line.getPoints();
                        for (LinePointF point : points)
                        {
                            if (point.y > y)
                                y = point.y;
                        }
                    }
                }
            }
        }
        return y;
    }

    private void resetDirtyRect(float x, float y)
    {
        // Grows the rectangle to include the point; coordinates are truncated to int, so 12.7
        // widens it only to 12.
        dirtyRect.left = (int) Math.min(dirtyRect.left, x);
        dirtyRect.right = (int) Math.max(dirtyRect.right, x);
        dirtyRect.top = (int) Math.min(dirtyRect.top, y);
        dirtyRect.bottom = (int) Math.max(dirtyRect.bottom, y);
    }

    public void setViewGroup(MagnifiterListener viewGroup)
    {
        this.viewGroup = viewGroup;
    }

    /**
     * Posted with a 700 ms delay by needMove; shutDown only stops a run that has not happened yet
     * and leaves the callback posted.
     */
    private class MoveRunable implements Runnable
    {

        boolean runFlag = true;

        public void shutDown()
        {
            runFlag = false;
        }

        @Override
        public void run()
        {
            if (runFlag)
            {
                viewGroup.moveBiggerView();
                // Clearing the flag means a later stroke must reach the guide line again to
                // trigger another move.
                needMove = false;
            }
        }

    }

    /**
     * Only drops the cached image and clears drawFlag so the next onDraw repaints from the history
     * as it now stands; reDo does the same.
     */
    public void unDo()
    {
        if(mBitmap == null)
            return;
        drawFlag = false;
        mBitmap.eraseColor(Color.TRANSPARENT);
        path.reset();
        invalidate();
    }

    public void reDo()
    {
    	if(mBitmap == null)
            return;
        drawFlag = false;
        mBitmap.eraseColor(Color.TRANSPARENT);
        path.reset();
        invalidate();
    }

    public void cleanDraw()
    {
    	if(mBitmap == null)
            return;
        // Unlike unDo, also clears the whole shape history before forcing the rebuild.
        viewGroup.getShapesHistory().clearHistory();
        drawFlag = false;
        mBitmap.eraseColor(Color.TRANSPARENT);
        path.reset();
        invalidate();
    }

    private void init()
    {
    	// Paints and canvases are created once here; the canvases get their bitmaps later in
    	// onLayout, when the view size is known.
    	sourcePoints = new ArrayList<LinePointF>();
    	points = new ArrayList<PointF>();
    	mCanvas = new Canvas();
    	mDrawCanvas = new Canvas();
    	
    	clearPaint = new Paint();
		clearPaint.setAntiAlias(true);
		clearPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
        
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Style.STROKE);
        mPaint.setStrokeWidth(5);
        mPaint.setColor(Color.BLACK);
    }
    
    @Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
    	// Bitmaps are created only on a changed layout while none exist, so after reset() a new
    	// pair appears on the next changed layout.
    	if(changed) 
    	if (mBitmap == null) {
    		if(drawRect == null) drawRect = new RectF();
			width = right - left;
			height = bottom - top;
			
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			mCanvas.setBitmap(mBitmap);
			
			mDrawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			mDrawCanvas.setBitmap(mDrawBitmap);
			
			// needDraw depends on width and height set above, otherwise it returns without
			// clearing or invalidating.
			needDraw(drawRect);
		}
	}

    // 横竖屏切换时
    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Drops both bitmaps so onLayout can allocate ones matching the new size.
        reset();
    }

    /**
     * @param canvas onDraw 中的canvas 序号为 栈 ， 序号大为上 ；
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // Rebuilds mBitmap from all history shapes, the group's own content and the text shape
        // when drawFlag is false or needRefresh is set; otherwise pen mode stacks the committed
        // image under the live preview, and eraser mode either repaints shapes after an erase or
        // paints the current eraser path onto mBitmap.
        super.onDraw(canvas);
        if(mBitmap == null) return;
        if (needRefresh || (drawRect != null && !drawFlag))
        {
            needRefresh = false;
            drawFlag = true;
            
            // save/restore keeps canvas state changed by the drawBigger calls from leaking into
            // later draws.
            mCanvas.save();
            float scale = viewGroup.getScale();
            List<Shape> shapes = viewGroup.getShapesHistory().getShapes();
            for (Shape shape : shapes)
            {
                shape.drawBigger(mCanvas, drawRect, scale);
            }
            viewGroup.drawBigger(mCanvas, drawRect, scale);
            Shape tShape = viewGroup.getShapesHistory().getTextShape();
            if (tShape != null)
            	 tShape.drawBigger(mCanvas, drawRect, scale);
            mCanvas.restore();
            canvas.drawBitmap(mBitmap, 0, 0, null);
            
        } else if (paint != null)
        {
            if (earseFlag == 0)
            {
                canvas.drawBitmap(mBitmap, 0, 0, null);
                canvas.drawBitmap(mDrawBitmap, 0, 0, null);
            } else
            {
                // mBitmap was erased in ACTION_UP before bgNeedFlag was set, so this redraw starts
                // from a transparent image.
                if (bgNeedFlag)
                {
                	float scale = viewGroup.getScale();
                    mCanvas.save();
                    List<Shape> shapes = viewGroup.getShapesHistory().getShapes();
                    for (Shape shape : shapes)
                    {
                        shape.drawBigger(mCanvas, drawRect, scale);
                    }
                    mCanvas.restore();
                    canvas.drawBitmap(mBitmap, 0, 0, null);
                    bgNeedFlag = false;
                } else
                {
                	mCanvas.drawPath(path, paint);
                	canvas.drawBitmap(mBitmap, 0, 0, null);
                }
            }
        }
        
        if(showLine){
        	// Guide line at three quarters of the width minus 10; for an 800-pixel view leftx is
        	// 590, and touches at or right of it set needMove.
        	leftx = getWidth()-getWidth()/4-10;
        	canvas.drawLine(leftx, 0, leftx, getHeight(), ToolBox.getInstance().getPrePaint());
        }
    }

    /**
     * Euclidean distance from the last accepted point; a move from (0,0) to (3,4) gives 5, which
     * touchMove still rejects because it needs more than 5.
     */
    private float distinct(float x, float y)
    {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void drawLine()
    {
        brush.drawLinePath(mDrawCanvas, drawPath);
        brush.drawLinePath(mDrawCanvas, mpath1);
    }

    /**
     * oldx and oldy are view pixels, x and y history coordinates; each accepted move adds one
     * point of each kind, widens the dirty rectangle and redraws the whole preview, while smaller
     * moves are dropped without advancing lastX and lastY.
     */
    public void touchMove(float oldx, float oldy, float x, float y)
    {
        float distance = distinct(oldx, oldy);
        if (distance > 5.0f)
        {
                resetDirtyRect(oldx, oldy);

                points.add(new PointF(oldx, oldy));
                sourcePoints.add(new LinePointF(x, y, 0));

                toDraw(false);
                lastX = oldx;
                lastY = oldy;
                // Only the dirty rectangle plus margin is repainted, which is why ACTION_DOWN
                // seeds the rectangle at the first point.
                invalidate(dirtyRect.left - margin, dirtyRect.top - margin, dirtyRect.right + margin, dirtyRect.bottom + margin);
        }
    }

    private void drawCircle(float x, float y)
    {
        drawPath.reset();
        // A stroke with a single point becomes a dot drawn straight onto the committed canvas.
        brush.drawCircle(mCanvas, x, y, drawPath);
    }
    
    // 画笔绘制到画布
    private void toDraw(boolean isUp) {
        // Clearing mDrawCanvas each time lets the whole stroke be regenerated from points with no
        // leftover preview; with isUp the final outline goes to mCanvas and the preview bitmap
        // stays empty.
        drawPath.reset();
        mDrawCanvas.drawPaint(clearPaint);
        if (points.size() > 0)
        {
            StrokeTool.drawPath(points, drawPath, brush.getWidth());
            if(isUp) {
            	brush.drawLinePath(mCanvas, drawPath);
            } else
            	brush.drawLinePath(mDrawCanvas, drawPath);
        }
    }

    /**
     * Finishes a pen stroke: renders it permanently, then gives a copy of the sourcePoints list to
     * a new SuperLine so clearing sourcePoints on the next stroke leaves the stored line intact.
     */
    public void touchUp(float oldx, float oldy, float x, float y)
    {
            if (sourcePoints.size() == 1)
            {
                drawCircle(oldx, oldy);
            } else
            {
                LinePointF lastPoint = sourcePoints.get(sourcePoints.size() - 1);
                // The release point is appended only if its integer coordinates differ from the
                // last kept point, so releasing at (10.4, 20.9) after (10.1, 20.2) adds nothing.
                if(!((int) x == (int) lastPoint.x && (int) y == (int) lastPoint.y))
                	sourcePoints.add(new LinePointF(x, y, 0));
                toDraw(true);
            }
            SuperLine line = new SuperLine(new ArrayList<LinePointF>(sourcePoints), paint.getColor(), ToolBox.getInstance()
                            .getBigSuperPenWidth(), showLine, 1.0f);
            // Copies the shared ToolBox.drawRectf so later changes to it do not alter the stored
            // line.
            line.setCurrentRect(new RectF(ToolBox.drawRectf));
            viewGroup.getShapesHistory().addShape(line);
            viewGroup.refershReaderView(false, line);
            
            // Type and form flag are set after addShape and refershReaderView, so those calls see
            // the line without them.
            if(filterFlag) {
            	line.setType(viewGroup.getType());
            	line.setFormFlag(true);
            }
            viewGroup.refershUndoRedo(false);
            
            if(showLine)
            	needMove();
            
            // Repaints 50 pixels further than touchMove does, since the dot or final segment drawn
            // here is not recorded in dirtyRect.
            invalidate(dirtyRect.left - margin - 50, dirtyRect.top - margin - 50, dirtyRect.right + margin + 50, dirtyRect.bottom + margin + 50);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        continueFlag = false;
        float eventX = event.getX();
        float eventY = event.getY();
        
        // Negative y is clamped so touches above the view map to the top edge of drawRect.
        if(eventY < 0) {
        	eventY = 0;
        }
        
        float bigSize = Shape.FACTOR;
        float scale = viewGroup.getScale();
        // View pixels to history coordinates: with FACTOR 2, scale 1.5, drawRect.left 300 and
        // eventX 120, x is 120/2/1.5 + 300/1.5 = 40 + 200 = 240.
        float x =   eventX / bigSize / scale + drawRect.left / scale;
		float y =  eventY / bigSize / scale + drawRect.top / scale;
        
        // With filtering on, historyRect splits the page: on ACTION_DOWN the group is told whether
        // the finger landed inside it, type 0 gestures are kept inside and clamped to its bottom,
        // and type 1 gestures are kept below it.
        if (filterFlag) {
			RectF rectF = viewGroup.historyRect();
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				sourcePoints.clear();
				if (rectF.contains(x, y)) {
					viewGroup.changeType(true);
				} else {
					viewGroup.changeType(false);
				}
			}

			// A rejected ACTION_DOWN sets removeFlag so every later MOVE and UP of that gesture
			// returns early; later events outside the area only set continueFlag, so no pen points
			// are added there.
			if (viewGroup.getType() == 0 && !rectF.contains(x, y)) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sourcePoints.clear();
					removeFlag = true;
					return true;
				}
				if(y> rectF.bottom) y = rectF.bottom;
				continueFlag = true;
			}

			if (viewGroup.getType() == 1
					&& (rectF.contains(x, y) || y < rectF.top)) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					sourcePoints.clear();
					removeFlag = true;
					return true;
				}
				continueFlag = true;
			}
		}
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                viewGroup.removeCheck(0);

                removeFlag = false;
                // Cancels a guide-line move still waiting from the previous stroke.
                if (moveRunable != null)
                    moveRunable.shutDown();

                points.clear();
                sourcePoints.clear();
                path = new Path();

                Tool currentTool = ToolBox.getInstance().getCurrentTool();
                if (ToolBox.ToolName.ERASER == currentTool.getName())
                {
                    paint = new Paint(ToolBox.getInstance().getEraserPaint());
                    earseFlag = 1;
                    // The eraser width is scaled to view pixels for painting; drawPath is in
                    // history coordinates, so its circle radius divides by FACTOR again: width 20,
                    // FACTOR 2 and scale 1 give a 40-pixel stroke and a radius of 10.
                    float widthMore = paint.getStrokeWidth() * bigSize * scale;
            		paint.setStrokeWidth(widthMore);
		           
                    path.moveTo(event.getX(), eventY);
                    lastX = event.getX();
                    lastY = eventY;
                    
                    sourcePoints.add(new LinePointF(x, y, 0));

                    drawPath.reset();
                    drawPath.moveTo(x, y);
                    drawPath.addCircle(x, y, paint.getStrokeWidth() / (float)2 / bigSize, Direction.CW);
                    
                    
                }else
                {
                    int startX = 0, startY = 0;
                    dirtyRect.set(startX, startY, startX, startY);

                    paint = new Paint(ToolBox.getInstance().getDrawPaint());
                    earseFlag = 0;
                    // Brush width is multiplied by FACTOR because the preview is drawn in view
                    // pixels.
                    brush = new SurperBrush(paint.getColor(), ToolBox.getInstance().getBigSuperPenWidth() * Shape.FACTOR);

                    lastX = event.getX();
                    lastY = eventY;

                    sourcePoints.add(new LinePointF(x, y, 0));
                    points.add(new PointF(event.getX(), eventY));
                    lastPoint = new InkPoint(lastX, lastY);

                    mpath1.reset();
                    
                    
                    // Seeds the dirty rectangle at the first point, margin pixels wide, so
                    // resetDirtyRect only ever grows it.
                    dirtyRect.left = (int) lastX;
                    dirtyRect.top = (int) lastY;
                    dirtyRect.right = (int) lastX + margin;
                    dirtyRect.bottom = (int) lastY + margin;
                }
            }
                break;
            case MotionEvent.ACTION_UP:
             {
                 viewGroup.removeCheck(1);
                 // Nothing to commit when the gesture was rejected or no point was recorded.
                 if (sourcePoints.size() == 0 || removeFlag) return true;
                 if (event.getX() >= leftx)
                         needMove = true;
                 
                 if(earseFlag == 0)
                 {
                 	touchUp(event.getX(), eventY, x, y);
                 } else
                 {
                     drawPath.lineTo(x, y);
                     drawPath.addCircle(x, y, paint.getStrokeWidth() / (float)2 / bigSize, Direction.CW);
                    
                     // The region is clipped to the path bounds for Region.setPath; shapes
                     // touching it are collected newest first, skipping already erased ones.
                     Region earseRegion = new Region();
                     RectF bounds = new RectF();
                     drawPath.computeBounds(bounds, true);
                     earseRegion.setPath(drawPath, new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom));
                   
                     List<Shape> removedShapes = new ArrayList<Shape>();
                     
                     Line line = new Line(new ArrayList<LinePointF>(sourcePoints), paint.getColor(), paint.getStrokeWidth() / scale);
                     for (int i = viewGroup.getShapesHistory().getShapes().size() - 1; i >= 0; i--)
                     {
                         Shape shape = viewGroup.getShapesHistory().getShapes().get(i);
                         if (!shape.isErased() && shape.isContainPath(earseRegion))
                         {
                             removedShapes.add(shape);
                         }
                     }
                     if (!removedShapes.isEmpty())
                     {
                    	 // The removal is recorded only if a bitmap exists, so an erase before
                    	 // layout changes nothing.
                    	 if(mBitmap != null) {
                    		 mBitmap.eraseColor(Color.TRANSPARENT);
                    		 RemovedShape removedShape = new RemovedShape(removedShapes);
                             viewGroup.getShapesHistory().addShape(removedShape);
                             viewGroup.refershUndoRedo(true);
                             bgNeedFlag = true;
                    	 }
                     }
                     // bgNeedFlag tells the reader view whether shapes were removed by this erase.
                     viewGroup.refershReaderView(bgNeedFlag, null);
                     
                     if(showLine)
                     	needMove();
                     invalidate();
                 }
             }
            break;
            case MotionEvent.ACTION_MOVE:
            {
            	if (event.getX() >= leftx)
            		needMove = true;
            	if (removeFlag)
            		return true;
            	
                if (earseFlag == 0)
                {
                    float eX = event.getX();
                    float eY = eventY;
                    if(!continueFlag)
                    	touchMove(eX, eY, x, y);
                } else if (earseFlag == 1)
                {
                    float eX = event.getX();
                    float eY = eventY;

                    sourcePoints.add(new LinePointF(x, y, 0));
                    // Midpoint smoothing: the previous point is the control point and the curve
                    // ends halfway to the new one, so from (0,0) to (10,20) the segment ends at
                    // (5,10), where the next segment starts.
                    path.quadTo(lastX, lastY, (eX + lastX) / 2, (eY + lastY) / 2);
                    // Each segment is painted onto mBitmap at once and the path restarted, so path
                    // never holds more than the latest segment.
                    mCanvas.drawPath(path, paint);
                    invalidate();
                    path.reset();
                    path.moveTo((eX + lastX) / 2, (eY + lastY) / 2);
                     
                    lastX = eX;
                    lastY = eY;
                    
                    drawPath.lineTo(x, y);
                    drawPath.addCircle(x, y, paint.getStrokeWidth() / (float)2 / bigSize, Direction.CW);
                }
            }
            break;
        }

        return true;
    }

    public void reset()
    {
        // Only drops the references; onDetachedFromWindow is where the bitmaps are recycled.
        if(mBitmap != null) mBitmap = null;
        if(mDrawBitmap != null) mDrawBitmap = null;
    }

    /**
     * Posts the move 700 ms after release, only when the stroke reached the guide line.
     */
    private void needMove()
    {
        if (needMove)
            {
                moveRunable = new MoveRunable();
                
                postDelayed(moveRunable, 700);
            }
    }

    public boolean isDrawFlag()
    {
        return drawFlag;
    }

    /**
     * Clears the cached image; passing false makes the next onDraw rebuild it from the history.
     */
    public void setDrawFlag(boolean drawFlag)
    {
        this.drawFlag = drawFlag;
        if(mBitmap != null)
        	mBitmap.eraseColor(Color.TRANSPARENT);
    }

    /**
     * Keeps rect by reference; before the first layout width and height are 0, so it only stores
     * the rectangle and onLayout calls it again.
     */
    public void needDraw(RectF rect)
    {
        this.drawRect = rect;
        if (width == 0 || height == 0)
            return;
        
        if (mBitmap != null)
        	mBitmap.eraseColor(Color.TRANSPARENT);
        drawFlag = false;
        invalidate();
    }

    public void setShowLine(boolean showLine)
    {
        if (this.showLine != showLine)
            this.showLine = showLine;
    }

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Recycling frees the pixel memory, and nulling the fields makes later calls that check
		// for a bitmap return early.
		if(mDrawBitmap != null) {
			mDrawBitmap.recycle();
			mDrawBitmap = null;
		}
		if(mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

    

}
