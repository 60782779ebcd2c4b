/*
 * Lets the user draw ink strokes or erase shapes by touch while draw mode is on, and otherwise
 * repaints the shapes in a ShapesHistory. A touch-down starts an eraser outline or an ink stroke,
 * depending on the ToolBox's current tool. Each accepted move adds a smoothed segment to
 * drawBitmap. Touch-up either paints the whole stroke onto mBitmap and saves it as a SuperLine, or
 * hit-tests the eraser area against the history and saves the hits as one RemovedShape.
 * setShapesHistory must run before the view is drawn, and setWidth, setHeight and init must run
 * before the first stroke.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import cn.com.quarelor.word.bf.BfTool;
import cn.com.quarelor.word.bf.InkPoint;
import cn.com.quarelor.word.bf.InkStroke;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.bf.StrokeTool;
import cn.com.quarelor.word.bf.SurperBrush;
import cn.com.quarelor.word.shapes.RemovedShape;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;
import cn.com.quarelor.word.tools.Tool;
import cn.com.quarelor.word.tools.ToolBox;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends View {

	private Canvas mCanvas = new Canvas();
	/**
	 * Committed picture, drawn through mCanvas; onDraw always reads it.
	 */
	private Bitmap mBitmap;
	private SurperBrush brush;
	private Paint paint;

	private int width;
	private int height;
	private boolean drawMode;
	private InkStroke oriStroke;
	private InkPoint lastPoint;
	// 临时笔迹
	private Bitmap drawBitmap;
	private Path path;
	private Canvas drawCanvas = new Canvas();
	private Rect dirtyRect = new Rect();
	private Path drawPath = new Path();
	private Path mpath1 = new Path();
	private int margin = 0;
	private float previousX = 0;

	private float previousY = 0;

	private float previous1X = 0;

	private float previous1Y = 0;

	private PointF lastPointF;
	private PointF lastPointUpF;

	/**
	 * Raw touch positions of the current stroke that become the saved SuperLine; its size also
	 * tells touchup whether any move passed the distance check.
	 */
	private List<LinePointF> sourcePoints;

	/**
	 * Positions StrokeTool.drawPath rebuilds the stroke from; it also gets the touch-up point, and
	 * in mode 7 it does not get the down point.
	 */
	private List<PointF> points = new ArrayList<PointF>();

	private RectF rectF = new RectF();
	private ShapesHistory shapesHistory;

	private float x1;
	private float y1;
	private float x2;
	private float y2;

	public void setDrawMode(boolean drawMode) {
		this.drawMode = drawMode;
	}

	private Paint clearPaint = new Paint();

	public DrawView(Context context) {
		super(context);
		clearPaint.setAntiAlias(true);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		sourcePoints = new ArrayList<LinePointF>();
	}

	public ShapesHistory getShapesHistory() {
		return shapesHistory;
	}

	/**
	 * mBitmap is created only on the first call, so later width and height arguments are ignored
	 * while it exists; in draw mode the history is replayed at once because onDraw then only blits
	 * mBitmap.
	 */
	public void setShapesHistory(ShapesHistory shapesHistory, int width, int height) {
		this.shapesHistory = shapesHistory;
		if (mBitmap == null) {
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		}
		mCanvas.setBitmap(mBitmap);
		if (drawMode && shapesHistory != null) {
			List<Shape> shapes = shapesHistory.getShapes();
			for (Shape shape : shapes) {
				shape.draw(mCanvas, 1, rectF);
			}
		}
		invalidate();

	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Distance from the last accepted point; from (0, 0), the point (3, 4) gives 5, which
	 * touchmove rejects, while (6, 8) gives 10 and is accepted.
	 */
	private float distinct(float x, float y) {
		float ins = Math.abs(x - lastX) * Math.abs(x - lastX) + Math.abs(y - lastY) * Math.abs(y - lastY);
		return (float) Math.sqrt(ins);
	}

	protected void onDraw(Canvas canvas) {
		if (drawMode) {
			canvas.drawBitmap(mBitmap, 0, 0, null);
			if (drawBitmap != null)
				canvas.drawBitmap(drawBitmap, 0, 0, null);
		} else {
			// Outside draw mode the committed bitmap is rebuilt from the history on every frame,
			// so history changes such as an added RemovedShape show on the next draw.
			mBitmap.eraseColor(Color.TRANSPARENT);
			if (drawBitmap != null)
				drawBitmap.eraseColor(Color.TRANSPARENT);
			if (shapesHistory != null) {
				List<Shape> shapes = shapesHistory.getShapes();
				for (Shape shape : shapes) {
					shape.draw(mCanvas, 1, rectF);
				}
			}
			canvas.drawBitmap(mBitmap, 0, 0, null);
		}
	}

	/**
	 * Returning true claims the gesture, so MOVE and UP keep arriving after DOWN.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (!drawMode) {
			return super.onTouchEvent(event);
		}
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchdown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			touchmove(x, y);
			break;
		// A cancelled gesture is finished like a lift, so its stroke is still saved.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchup(x, y);
			break;
		}
		return true;
	}

	private void touchdown(float x, float y) {
		dirtyRect.set(0, 0, 0, 0);
		sourcePoints.clear();
		points.clear();
		path = new Path();

		Tool tool = ToolBox.getInstance().getCurrentTool();
		// The eraser builds drawPath as a circle whose diameter is the stroke width, centred on
		// the start point. touchmove and touchup extend it along the finger; touchup hit-tests it.
		if (ToolBox.ToolName.ERASER == tool.getName()) {
			paint = new Paint(ToolBox.getInstance().getEraserPaint());
			paint.setStrokeWidth(paint.getStrokeWidth());
			path.moveTo(x, y);
			drawPath.reset();
			x1 = x;
			y1 = y;
			drawPath.moveTo(x, y);
			drawPath.addCircle(x, y, paint.getStrokeWidth() / 2, Path.Direction.CW);
			sourcePoints.add(new LinePointF(x, y, 0));
		} else {
			lastX = x;
			lastY = y;
			sourcePoints.add(new LinePointF(x, y, 0));
			paint = new Paint(ToolBox.getInstance().getDrawPaint());
			brush = new SurperBrush(paint.getColor(), ToolBox.getInstance().getSuperPenWidth());
			mpath1.reset();
			mpath1.moveTo(x, y);

			lastPoint = new InkPoint(x, y);
			lastPointF = new PointF(x, y);
			lastPointUpF = new PointF(x, y);
			lastPoint.width = brush.getWidth() * 2;
			oriStroke = new InkStroke();
			oriStroke.addPoint(lastPoint);
			drawPath.moveTo(x, y);
			dirtyRect.left = (int) x;
			dirtyRect.top = (int) y;
			dirtyRect.right = (int) x + margin;
			dirtyRect.bottom = (int) y + margin;
			// In mode 7 no start entry is added to points.
			if (ToolBox.getInstance().getMode() == 7) {
				// 模式7下只记录起点
				return;
			}
		}
		points.add(new PointF(x, y));

	}

	private void resetDirtyRect(float x, float y) {
		dirtyRect.left = (int) Math.min(dirtyRect.left, x);
		dirtyRect.right = (int) Math.max(dirtyRect.right, x);
		dirtyRect.top = (int) Math.min(dirtyRect.top, y);
		dirtyRect.bottom = (int) Math.max(dirtyRect.bottom, y);
	}

	private float lastX;
	private float lastY;

	/**
	 * The eraser only extends its outline; ink moves within 5 pixels of the last accepted point
	 * are dropped.
	 */
	private void touchmove(float x, float y) {
		Tool tool = ToolBox.getInstance().getCurrentTool();
		if (ToolBox.ToolName.ERASER == tool.getName()) {
			drawPath.lineTo(x, y);
			drawPath.addCircle(x, y, paint.getStrokeWidth() / 2, Path.Direction.CW);
			return;
		}
		float distance = distinct(x, y);
		if (distance > 5) {
			resetDirtyRect(x, y);
			InkPoint point = new InkPoint();
			point.x = x;
			point.y = y;
			oriStroke.addPoint(point);
			int pointCount = oriStroke.getPointList().size();
			// Runs on the index of the point just added, before BfTool.ot reads point.width.
			StrokeTool.calPointParam(oriStroke, pointCount - 1, brush.getWidth(), 0, 1.0f);
			float[] quadrilateral = BfTool.ot(point.x, point.y, point.width / 2, lastPoint.x, lastPoint.y,
					lastPoint.width / 2);
			InkPoint pointLastInner = new InkPoint(quadrilateral[2], quadrilateral[3]);
			InkPoint pointInner = new InkPoint(quadrilateral[6], quadrilateral[7]);
			// The eight returned floats are read as four points; 0-1 pairs with 2-3 and 4-5 with
			// 6-7, and each segment ends at the midpoint of a pair.
			previousX = quadrilateral[0];
			previousY = quadrilateral[1];
			previous1X = quadrilateral[4];
			previous1Y = quadrilateral[5];
			// 利用贝塞尔曲线绘制连续、光滑的曲线。
			mpath1.quadTo(pointLastInner.x, pointLastInner.y, (previousX + pointLastInner.x) / 2,
					(previousY + pointLastInner.y) / 2);
			mpath1.lineTo((previous1X + pointInner.x) / 2, (previous1Y + pointInner.y) / 2);
			drawPath.reset();
			// Starting at the two midpoints saved by the previous move joins this segment to the
			// last one.
			drawPath.moveTo(lastPointUpF.x, lastPointUpF.y);
			drawPath.lineTo(lastPointF.x, lastPointF.y);
			drawPath.quadTo(pointInner.x, pointInner.y, (previous1X + pointInner.x) / 2, (previous1Y + pointInner.y) / 2);
			drawPath.lineTo((previousX + pointLastInner.x) / 2, (previousY + pointLastInner.y) / 2);
			lastPoint = point;
			// Only this segment goes to drawCanvas; the whole stroke reaches mCanvas in touchup.
			drawLine();
			mpath1.moveTo((previousX + pointLastInner.x) / 2, (previousY + pointLastInner.y) / 2);
			drawPath.moveTo((previous1X + pointInner.x) / 2, (previous1Y + pointInner.y) / 2);
			lastPointF.x = (previous1X + pointInner.x) / 2;
			lastPointF.y = (previous1Y + pointInner.y) / 2;
			lastPointUpF.x = (previousX + pointLastInner.x) / 2;
			lastPointUpF.y = (previousY + pointLastInner.y) / 2;
			sourcePoints.add(new LinePointF(x, y, 0));
			lastX = x;
			lastY = y;
			invalidate(dirtyRect.left - margin, dirtyRect.top - margin, dirtyRect.right + margin, dirtyRect.bottom
					+ margin);
			points.add(new PointF(x, y));
		}
	}

	private void drawLine() {
		brush.drawLinePath(drawCanvas, drawPath);
		brush.drawLinePath(drawCanvas, mpath1);
	}

	/**
	 * Paints a dot straight onto the committed bitmap for a stroke that has only its down point.
	 */
	private void drawCircle(float x, float y) {
		drawPath.reset();
		brush.drawCircle(mCanvas, x, y, drawPath);
	}

	// 根据收集的点重新绘制整条笔迹
	private void toDraw(boolean b) {
		// Clears the in-progress bitmap and rebuilds the whole stroke as one path; b true paints
		// it onto mCanvas, false onto drawCanvas.
		drawPath.reset();
		drawBitmap.eraseColor(Color.TRANSPARENT);
		drawCanvas.drawPaint(clearPaint);

		float line = brush.getWidth();
		float width = line;
		if (sourcePoints.size() > 0) {

			Path path1 = StrokeTool.drawPath(points, width, false, 1.0f, 1.0f);
			drawPath = path1;
			if (b) {
				brush.drawLinePath(mCanvas, path1);
			} else {
				brush.drawLinePath(drawCanvas, path1);
			}

		}
	}

	/**
	 * touch up
	 */
	private void touchup(float x, float y) {
		points.add(new PointF(x, y));
		Tool tool = ToolBox.getInstance().getCurrentTool();
		if (ToolBox.ToolName.ERASER == tool.getName()) {
			drawPath.lineTo(x, y);
			drawPath.addCircle(x, y, paint.getStrokeWidth() / 2 / 1, Path.Direction.CW);
			// The region is clipped to the path's own bounds, so shapes are hit-tested against the
			// filled eraser area.
			Region region = new Region();
			RectF bounds = new RectF();
			drawPath.computeBounds(bounds, true);
			region.setPath(drawPath, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right,
					(int) bounds.bottom));

			List<Shape> removeShapes = new ArrayList<Shape>();
			// Walks from newest to oldest and skips shapes already erased; all hits form one
			// history entry.
			for (int i = shapesHistory.getShapes().size() - 1; i >= 0; i--) {
				Shape shape = shapesHistory.getShapes().get(i);
				if (!shape.isErased()) {
					if (shape.isContainPath(region)) {
						removeShapes.add(shape);
					}
				}
			}
			if (!removeShapes.isEmpty()) {
				shapesHistory.addShape(new RemovedShape(removeShapes));
				// onDraw now redraws every shape from the history; drawMode stays false, so
				// touches go to the base View until setDrawMode(true).
				drawMode = false;
				invalidate();
			} else {
				drawMode = true;
				invalidate();
			}
		} else {
			// Size 1 means no move passed the distance check.
			if (sourcePoints.size() == 1) {
				drawCircle(x, y);
			} else {
				toDraw(true);
			}
			// The list is copied, so the clear in the next touchdown leaves the saved line intact.
			SuperLine superLine = new SuperLine(new ArrayList<LinePointF>(sourcePoints), paint.getColor(),
					ToolBox.getInstance().getSuperPenWidth(), false, 1.0f);
			superLine.setCurrentRect(new RectF(ToolBox.drawRectf));
			// 保存
			shapesHistory.addShape(superLine);
			margin += 100;
			dirtyRect.left -= margin;
			invalidate(dirtyRect.left - margin, dirtyRect.top - margin, dirtyRect.right + margin, dirtyRect.bottom
					+ margin);
		}
	}

	// 释放画板
	public void release() {
		// Nulling the fields lets setShapesHistory and init create new bitmaps on their next call.
		try {
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
			if (drawBitmap != null) {
				drawBitmap.recycle();
				drawBitmap = null;
			}

		} catch (Exception e) {
		}
	}

	// 初始化画板
	public void init() {
		// Uses the width and height fields, so setWidth and setHeight must be called first.
		if (drawBitmap == null) {
			drawBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		}
		drawCanvas.setBitmap(drawBitmap);
	}
}
