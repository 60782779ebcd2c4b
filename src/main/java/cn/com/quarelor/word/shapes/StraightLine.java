/*
 * Models a straight segment, optionally dashed or ending in an arrowhead, stored as start and end
 * coordinates at the current screen scale. The value and JSON constructors record the segment and
 * feed its stroke-padded corners into the inherited bounds, and obj2Json writes the same fields
 * back in web units. Drawing goes through drawPath, which builds linePath and the mPaint copy once
 * and caches them. transformScreen, moveTo, scaleTo and setFlag clear that cache so the next draw
 * rebuilds it. Each draw variant transforms a copy of the cached path with the shared matrix, so
 * the cache keeps unscaled coordinates.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 线段对象
 */
public class StraightLine extends Shape {

	private float startX, startY, endX, endY;
	/** 线路路径 */
	private Path linePath;
	/** 箭头两翼坐标 */
	private PointF p1, p2;
	/** 是否箭头线 */
	private boolean arrow;

	/**
	 * Shared by every draw call; each call resets it before applying its own scale and
	 * translation.
	 */
	private Matrix matrix = new Matrix();

	/**
	 * A value of 1 makes drawPath add a dash effect; obj2Json writes it only for non-arrow lines.
	 */
	private int flag;
	/**
	 * Copy of the inherited paint, created in drawPath together with linePath, so it is null until
	 * the first draw.
	 */
	private Paint mPaint;

	public StraightLine(float startX, float startY, float endX, float endY,
			int color, float strokeWidth, boolean arrow) {
		super(color, strokeWidth);
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		this.arrow = arrow;
		// The start is padded up and left by the stroke width and the end down and right, e.g.
		// start (10,20), end (50,60), width 2 give (8,18) and (52,62).
		compareShapeSize(startX - strokeWidth, startY - strokeWidth);
		compareShapeSize(endX + strokeWidth, endY + strokeWidth);
	}

	public StraightLine(JSONObject lineJsonObject, float offsetScale) {
		try {
			strokeWidth = Float.parseFloat(lineJsonObject.getString("width"))
					* offsetScale;
			// A zero width from JSON is replaced with 1.
			if(strokeWidth == 0){
				strokeWidth = 1;
			}
			color = Color.rgb(lineJsonObject.getInt("red"), lineJsonObject.getInt("green"),
					lineJsonObject.getInt("blue"));
			startX = Float.parseFloat(lineJsonObject.getString("x1"))
					* offsetScale;
			startY = Float.parseFloat(lineJsonObject.getString("y1"))
					* offsetScale;
			endX = Float.parseFloat(lineJsonObject.getString("x2"))
					* offsetScale;
			endY = Float.parseFloat(lineJsonObject.getString("y2"))
					* offsetScale;
			// flag and type are optional; without them the line is solid and has no arrow.
			if(lineJsonObject.has("flag")){
				flag = lineJsonObject.getInt("flag");
			}
			
			compareShapeSize(startX - strokeWidth, startY - strokeWidth);
			compareShapeSize(endX + strokeWidth, endY + strokeWidth);
			if(lineJsonObject.has("type")){
				arrow = lineJsonObject.getString("type").equals("arrow");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 缩放线段的路径
	 */
	@Override
	public void transformScreen(float oldScale, float newScale) {
		super.transformScreen(oldScale, newScale);
		// Converts from the old to the new scale, e.g. startX 100 at oldScale 2 and newScale 3
		// becomes 150.
		startX = startX / oldScale * newScale;
		startY = startY / oldScale * newScale;
		endX = endX / oldScale * newScale;
		endY = endY / oldScale * newScale;
		// linePath still holds old-scale coordinates, so it is dropped for drawPath to rebuild.
		if (linePath != null) {// 重置线路路径
			linePath.reset();
			linePath = null;
		}
	}

	/**
	 * 设置箭头的路径点
	 */
	private void setArrow() {
		p1 = new PointF();
		p2 = new PointF();
		// r is about 22.36 and atan(0.5) about 0.4636 rad; the two rotateVec calls use the same
		// length with opposite angles, one call per wing.
		double r = Math.sqrt(500);
		float x = endX - startX;
		float y = endY - startY;
		double angle = Math.atan(0.5f);
		float[] vec1 = DisplayUtil.rotateVec(x, y, angle, true, r);
		float[] vec2 = DisplayUtil.rotateVec(x, y, -angle, true, r);
		p1.x = endX - vec1[0];
		p1.y = endY - vec1[1];
		p2.x = endX - vec2[0];
		p2.y = endY - vec2[1];
	}

	/**
	 * 绘制线段及箭头的路径
	 */
	private void drawPath() {
		// mPaint and linePath are rebuilt only after a mutator sets linePath to null, which is how
		// a new flag reaches the paint.
		if (linePath == null) {
			mPaint = new Paint(paint);
			mPaint.setColor(color);
			if(flag == 1){
				// Dashes of 15 units drawn and 15 skipped, starting 1 unit into the pattern.
				DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 15, 15 }, 1);
				mPaint.setPathEffect(dashPathEffect);
			}
			linePath = new Path();
			linePath.moveTo(startX, startY);
			linePath.lineTo(endX, endY);
			if (arrow) {
				setArrow();
				// Each wing is its own subpath starting at the tip, so it is not joined to the
				// segment or the other wing.
				linePath.moveTo(endX, endY);
				linePath.lineTo(p1.x, p1.y);
				linePath.moveTo(endX, endY);
				linePath.lineTo(p2.x, p2.y);
			}
		}
	}

	@Override
	public void draw(Canvas canvas, float currentScale) {
		if(isErased) return;
		// Must run before mPaint is touched, since mPaint is created there.
		drawPath();
		// Here the stroke follows the zoom, e.g. width 2 at scale 1.5 draws 3; the cutRect and
		// drawBigger variants use the unscaled width.
		mPaint.setStrokeWidth(strokeWidth * currentScale);
		matrix.reset();
		matrix.postScale(currentScale, currentScale);
		Path temp = new Path(linePath);
		temp.transform(matrix);
		canvas.drawPath(temp, mPaint);
	}

	@Override
	public void draw(Canvas canvas, float currentScale, RectF cutRect) {
		if(isErased) return;
		drawPath();
		matrix.reset();
		matrix.postScale(currentScale, currentScale);
		// Scaling and then translating by the scaled corner maps x to (x - cutRect.left) * scale,
		// e.g. x 50, left 20, scale 2 gives 60.
		matrix.postTranslate(-cutRect.left * currentScale, -cutRect.top
				* currentScale);
		Path temp = new Path(linePath);
		temp.transform(matrix);
		mPaint.setStrokeWidth(strokeWidth);
		canvas.drawPath(temp, mPaint);
	}

	@Override
	public void obj2Json(JsonGenerator jsonGenerator) throws Exception {
		jsonGenerator.writeStartObject();// start {
		jsonGenerator.writeNumberField("width", strokeWidth
				* DisplayUtil.getScaleXLocalToWeb());
		// Splits the ARGB int with masks and shifts; 0xFF336699 gives red 51, green 102, blue 153,
		// and alpha is dropped.
		int color_int = color & 0x00FF0000;
		int red = color_int >> 16;
		int mask = 0x00FF00;
		color_int = color & mask;
		int green = color_int >> 8;
		mask = 0x0000FF;
		color_int = color & mask;
		int blue = color_int >> 0;
		jsonGenerator.writeNumberField("red", red);
		jsonGenerator.writeNumberField("green", green);
		jsonGenerator.writeNumberField("blue", blue);
		if (arrow) {
			jsonGenerator.writeStringField("type", "arrow");
		} else {
			jsonGenerator.writeStringField("type", "straight");
			jsonGenerator.writeNumberField("flag", flag);
		}
		jsonGenerator.writeStringField("x1",
				decimalFormat.format(startX * DisplayUtil.getScaleXLocalToWeb()));
		jsonGenerator.writeStringField("y1",
				decimalFormat.format(startY * DisplayUtil.getScaleXLocalToWeb()));
		jsonGenerator.writeStringField("x2",
				decimalFormat.format(endX * DisplayUtil.getScaleXLocalToWeb()));
		jsonGenerator.writeStringField("y2",
				decimalFormat.format(endY * DisplayUtil.getScaleXLocalToWeb()));
		jsonGenerator.writeEndObject();// end }
	}
	
	@Override
	public boolean drawBigger(Canvas canvas, RectF cutRect) {
		if(isErased) return true;
		drawPath();
		matrix.reset();
		matrix.postScale(FACTOR, FACTOR);
		matrix.postTranslate(-cutRect.left * FACTOR, -cutRect.top
				* FACTOR);
		Path temp = new Path(linePath);
		temp.transform(matrix);
		mPaint.setStrokeWidth(strokeWidth);
		canvas.drawPath(temp, mPaint);
		return true;
	}

	@Override
	public boolean drawBigger(Canvas canvas, RectF cutRect, float currentScale) {
		if(isErased) return true;
		drawPath();
		matrix.reset();
		// The scale includes currentScale but the translation uses FACTOR alone, so x maps to x *
		// FACTOR * currentScale - cutRect.left * FACTOR.
		matrix.postScale(FACTOR * currentScale, FACTOR * currentScale);
		matrix.postTranslate(-cutRect.left * FACTOR, -cutRect.top
				* FACTOR);
		Path temp = new Path(linePath);
		temp.transform(matrix);
		mPaint.setStrokeWidth(strokeWidth);
		canvas.drawPath(temp, mPaint);
		return true;
	}

	/**
	 * 平移线段
	 */
	@Override
	public void moveTo(float offSetX, float offSetY) {
		startX += offSetX;
		startY += offSetY;
		endX += offSetX;
		endY += offSetY;
		shapeSize.left += offSetX;
		shapeSize.right += offSetX;
		shapeSize.top += offSetY;
		shapeSize.bottom += offSetY;
		linePath = null;
	}

	/**
	 * 缩放及平移线段
	 */
	@Override
	public void scaleTo(float scale, RectF edit_zoom_move_region) {
		// Only the end point is scaled about the region's top-left corner; the start stays put,
		// e.g. region left 0, endX 100, scale 1.5 gives endX 150.
		strokeWidth = strokeWidth * scale;
		endX = edit_zoom_move_region.left + (endX - edit_zoom_move_region.left)
				* scale;
		endY = edit_zoom_move_region.top + (endY - edit_zoom_move_region.top)
				* scale;
		shapeSize.left = Math.min(shapeSize.left, endX);
		shapeSize.top = Math.min(shapeSize.top, endY);
		shapeSize.right = Math.max(startX, endX);
		shapeSize.bottom = Math.max(startY, endY);
		linePath = null;
	}

	/**
	 * 判断线段是否在矩形区域内
	 */
	@Override
	public boolean isContainPoints(float left, float top, float right,
			float bottom) {
		RectF rectF = new RectF(left, top, right, bottom);
		// The endpoints are passed as a rectangle, with start as left-top and end as right-bottom,
		// and true means that rectangle lies inside the given one.
		return rectF.contains(startX, startY, endX, endY);
	}

	/**
	 * 判断线段是否在多边形区域内
	 */
	@Override
	public boolean isContainPath(Region region) {
		Region temp_region = new Region();
		RectF rectF = new RectF();
		Path temp_path = new Path();
		// Outlines a band around the segment: the segment shifted by the stroke width up-left and
		// down-right, closed back at its first corner.
		temp_path.moveTo(startX - strokeWidth, startY - strokeWidth);
		temp_path.lineTo(endX - strokeWidth, endY - strokeWidth);
		temp_path.lineTo(endX + strokeWidth, endY + strokeWidth);
		temp_path.lineTo(startX + strokeWidth, startY + strokeWidth);
		temp_path.lineTo(startX - strokeWidth, startY - strokeWidth);
		temp_path.computeBounds(rectF, true);
		temp_region.setPath(temp_path, new Region((int) rectF.left,
				(int) rectF.top, (int) rectF.right, (int) rectF.bottom));
		// quickReject skips the intersection when the bounds cannot meet; op then returns true
		// only if the intersection is non-empty.
		return !temp_region.quickReject(region)
				&& temp_region.op(region, Region.Op.INTERSECT);
	}

	public void setFlag(int flag) {
		this.flag = flag;
		linePath = null;
	}

	@Override
	public JSONObject obj2Json() throws Exception {
		return null;
	}

	@Override
	public void json2Obj() {

	}

	@Override
	public void scaleEnd() {
		
	}

}
