/*
 * Holds one stroked rectangle given by two corner points: it reads those corners from a JSON
 * object or takes them as arguments, writes them back out through a streaming JSON generator, and
 * draws them on a canvas. The path and the paint used for drawing are built lazily. Setting
 * linePath to null marks the shape as dirty, and moveTo, scaleTo and transformScreen all do this
 * so the next draw rebuilds the path from the current corners. Each time the corners are set, the
 * inherited bounding box is grown by the stroke width so that selection tests see the full stroke.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 矩形绘图类
 */
public class Rectangle extends Shape {
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private Path linePath;

	private Matrix matrix = new Matrix();
	private Paint mPaint;

	public Rectangle(float startX, float startY, float endX, float endY, int color, float width) {
		super(color, width);
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;

		// Grows the inherited bounds by the stroke width on each side. For example, corners
		// (10,10) and (50,30) with width 2 give bounds from (8,8) to (52,32).
		compareShapeSize(this.startX - width, this.startY - width);
		compareShapeSize(this.endX + width, this.endY + width);
	}

	/**
	 * Every coordinate and the width are multiplied by scale as they are read, so the stored
	 * values are already in local pixels.
	 */
	public Rectangle(JSONObject obj, float scale) {
		try {
			strokeWidth = Float.parseFloat(obj.getString("width")) * scale;
			// A width of zero is raised to one pixel so the outline is still visible.
			if (strokeWidth == 0) {
				strokeWidth = 1;
			}
			int red = obj.getInt(RED);
			int green = obj.getInt(GREEN);
			int blue = obj.getInt(BLUE);
			color = Color.rgb(red, green, blue);

			startX = Float.parseFloat(obj.getString("x1")) * scale;
			startY = Float.parseFloat(obj.getString("y1")) * scale;
			endX = Float.parseFloat(obj.getString("x2")) * scale;
			endY = Float.parseFloat(obj.getString("y2")) * scale;

			compareShapeSize(startX - strokeWidth, startY - strokeWidth);
			compareShapeSize(endX + strokeWidth, endY + strokeWidth);
		} catch (JSONException e) {}
	}

	@Override
	public void json2Obj() {}

	@Override
	public void obj2Json(JsonGenerator g) throws Exception {
		g.writeStartObject();

		// Coordinates and width are multiplied by the local-to-web X scale before writing. Both x
		// and y use that X factor.
		g.writeNumberField(WIDTH, strokeWidth * DisplayUtil.getScaleXLocalToWeb());
		// Splits the packed colour into channels. For 0xFF336699 this gives r = 0x33 (51), g =
		// 0x66 (102) and b = 0x99 (153); the alpha byte is dropped.
		int r = (color & 0xff0000) >> 16;
		int gl = (color & 0xff00) >> 8;
		int b = (color & 0xff);
		g.writeNumberField(RED, r);
		g.writeNumberField(GREEN, gl);
		g.writeNumberField(BLUE, b);
		g.writeStringField(TYPE, "rect");
		// decimalFormat keeps one fractional digit and writes each coordinate as a string, so a
		// scaled value of 3.14159 is written as "3.1".
		g.writeStringField("x1", decimalFormat.format(startX * DisplayUtil.getScaleXLocalToWeb()));
		g.writeStringField("y1", decimalFormat.format(startY * DisplayUtil.getScaleXLocalToWeb()));
		g.writeStringField("x2", decimalFormat.format(endX * DisplayUtil.getScaleXLocalToWeb()));
		g.writeStringField("y2", decimalFormat.format(endY * DisplayUtil.getScaleXLocalToWeb()));

		g.writeEndObject();
	}

	@Override
	public JSONObject obj2Json() throws Exception {
		return null;
	}

	/**
	 * Builds the path and its private paint only when linePath is null. mPaint is a copy of the
	 * shared static paint, so changing its colour or width here does not affect other shapes.
	 */
	private void drawPath() {
		if (linePath == null) {
			mPaint = new Paint(paint);
			mPaint.setColor(color);
			mPaint.setStrokeWidth(strokeWidth);
			linePath = new Path();
			linePath.addRect(startX, startY, endX, endY, Path.Direction.CCW);
		}
	}

	@Override
	public void transformScreen(float preScale, float newScale) {
		super.transformScreen(preScale, newScale);

		// Rescales each corner from the old screen scale to the new one. For example, startX 40
		// with preScale 2 and newScale 3 becomes 60.
		startX = (startX / preScale) * newScale;
		startY = (startY / preScale) * newScale;
		endX = (endX / preScale) * newScale;
		endY = (endY / preScale) * newScale;

		// Drops the cached path so the next draw rebuilds it from the rescaled corners.
		if (linePath != null) {
			linePath.reset();
			linePath = null;
		}
	}

	@Override
	public void draw(Canvas c, float scale) {
		if (isErased) {
			return;
		}
		drawPath();
		matrix.reset();
		matrix.postScale(scale, scale);
		// The transform is applied to a copy, which keeps the cached path in unscaled coordinates
		// for later draws.
		Path dstpath = new Path(linePath);
		dstpath.transform(matrix);
		// The stroke width is scaled together with the geometry so that the outline keeps its
		// proportion.
		mPaint.setStrokeWidth(strokeWidth * scale);
		c.drawPath(dstpath, mPaint);
	}

	@Override
	public void draw(Canvas c, float scale, RectF rect) {
		if (isErased) {
			return;
		}
		drawPath();
		matrix.reset();
		matrix.postScale(scale, scale);
		// The translation happens after scaling, so the point at rect's top-left corner lands on
		// the canvas origin.
		matrix.postTranslate(-rect.left * scale, -rect.top * scale);
		Path dstpath = new Path(linePath);
		dstpath.transform(matrix);
		mPaint.setStrokeWidth(strokeWidth * scale);
		c.drawPath(dstpath, mPaint);
	}

	@Override
	public boolean drawBigger(Canvas c, RectF rect) {
		if (isErased) {
			return true;
		}
		drawPath();
		matrix.reset();
		// Draws at the fixed static magnification FACTOR, relative to rect's top-left corner.
		matrix.postScale(FACTOR, FACTOR);
		matrix.postTranslate(-rect.left * FACTOR, -rect.top * FACTOR);
		Path dstpath = new Path(linePath);
		dstpath.transform(matrix);
		mPaint.setStrokeWidth(strokeWidth * FACTOR);
		c.drawPath(dstpath, mPaint);
		return true;
	}

	@Override
	public boolean drawBigger(Canvas c, RectF rect, float bigFactor) {
		if (isErased) {
			return true;
		}
		drawPath();
		matrix.reset();
		// The geometry is scaled by FACTOR times bigFactor, while the translation and the stroke
		// width use FACTOR alone.
		matrix.postScale(FACTOR * bigFactor, FACTOR * bigFactor);
		matrix.postTranslate(-rect.left * FACTOR, -rect.top * FACTOR);
		Path dstpath = new Path(linePath);
		dstpath.transform(matrix);
		mPaint.setStrokeWidth(strokeWidth * FACTOR);
		c.drawPath(dstpath, mPaint);
		return true;
	}

	@Override
	public void moveTo(float dx, float dy) {
		// Shifts the corners and the cached bounds by the same offset, so no bounds need to be
		// recomputed.
		startX += dx;
		startY += dy;
		endX += dx;
		endY += dy;

		this.shapeSize.left += dx;
		this.shapeSize.right += dx;
		this.shapeSize.top += dy;
		this.shapeSize.bottom += dy;

		linePath = null;
	}

	@Override
	public void scaleTo(float factor, RectF focal) {
		strokeWidth *= factor;
		// Only the end corner moves, scaled away from the focal point's left and top. For example,
		// focal.left 10, endX 30 and factor 2 give 10 + 20 × 2 = 50. The start corner stays fixed.
		endX = focal.left + (endX - focal.left) * factor;
		endY = focal.top + (endY - focal.top) * factor;

		// The right and bottom bounds are set directly to the new end corner, without the stroke
		// padding used by the constructors.
		shapeSize.right = endX;
		shapeSize.bottom = endY;

		linePath = null;
	}

	@Override
	public void scaleEnd() {
	}

	@Override
	public boolean isContainPoints(float startX, float startY, float endX, float endY) {
		RectF rect = new RectF(startX, startY, endX, endY);
		// Returns true only when both corners lie inside the selection rectangle. A rectangle that
		// is only partly covered does not count.
		return rect.contains(this.startX, this.startY, this.endX, this.endY);
	}

	@Override
	public boolean isContainPath(Region region) {
		Region r = new Region();
		RectF rect = new RectF();
		Path path = new Path();
		path.moveTo(startX, startY);
		// The clip region is built from the path's bounds truncated to whole pixels.
		path.addRect(startX, startY, endX, endY, Path.Direction.CCW);
		path.computeBounds(rect, true);
		r.setPath(path, new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
		// quickReject makes a fast bounding-box rejection first. op then intersects this region
		// with the argument and returns true when the intersection is non-empty.
		return !r.quickReject(region) && r.op(region, Region.Op.INTERSECT);
	}
}
