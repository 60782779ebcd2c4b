/*
 * Holds a freehand stroke as an ordered list of LinePointF points, each with an optional width of
 * its own, plus an overall stroke width and color. Points come from a caller's list or from a JSON
 * object, and the two obj2Json variants write them back. A file mode of 9 or 10 from the ToolBox
 * file object switches colors between 0–255 integers and 0–1 fractions. StrokeTool.drawPath turns
 * the points into an outline cached in pPath1, or for a one-point stroke brush.drawCircle fills
 * pPath1 instead. Draw methods transform a copy of that path with the shared matrix and hand it to
 * the SurperBrush, and coordinate changes clear pPath1 so it is rebuilt.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import cn.com.quarelor.word.bf.InkStroke;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.bf.StrokeTool;
import cn.com.quarelor.word.bf.SurperBrush;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONObject;

public class SuperLine extends Shape {
	/**
	 * Smallest and largest x of the points, filled only by the JSON constructor; the starting
	 * values 10000 and 0 are replaced by the first point within that range.
	 */
	public float minX;
	public float maxX;
	private List<LinePointF> points = new ArrayList<LinePointF>();
	private Path pPath1;
	private float mScale;
	private int type;
	/** 已绘制路径的其实点 */
	private int curStartIdx = 0;
	/** 已绘制路径的结束点 */
	private int curEndIdx = 0;
	private float lastX, lastY;
	/**
	 * Product of all scaleTo factors, passed to StrokeTool.drawPath along with the points.
	 */
	private float zoomScale = 1.0f;
	private InkStroke curStroke;
	private SurperBrush brush;
	Matrix matrix = new Matrix();
	/**
	 * Read from and written to JSON as isbig 1 or 0, and passed to StrokeTool.drawPath.
	 */
	private boolean isBig = false;// 是不是当大小记录
	private float pScale = 1;// 当大小记录生成时的缩放
	private InkStroke oriStroke;
	private boolean formSign = false;
	/**
	 * When true, obj2Json(JsonGenerator) writes widths and coordinates as stored, without the
	 * local-to-web factor.
	 */
	private boolean formFlag;
	

	public SuperLine() {
		super(0, 0);
		minX = 10000;
		maxX = 0;
	}

	public SuperLine(List<LinePointF> points, int color, float pen_size,
			boolean isBig, float pScale) {
		super(color, pen_size);
		minX = 10000;
		maxX = 0;
		this.pScale = pScale;
		// The caller's list object itself is kept, so moveTo, scaleTo and transformScreen change
		// the caller's points too.
		this.points = points;
		this.isBig = isBig;
		brush = new SurperBrush(color, strokeWidth);
		for (LinePointF point : points) {
			// A single point is padded by its own width on each side so the bounds cover the dot;
			// longer strokes use the raw point positions.
			if (points.size() == 1) {
				compareShapeSize(point.x - point.getStrokeWidth(), point.y
						- point.getStrokeWidth());
				compareShapeSize(point.x + point.getStrokeWidth(), point.y
						+ point.getStrokeWidth());
			} else {
				compareShapeSize(point.x, point.y);
			}
		}
	}

	public SuperLine(JSONObject sLineJSONObject, float offsetScale,
			boolean isRoaming) {
		minX = 10000;
		maxX = 0;
		try {
			strokeWidth = Float.parseFloat(sLineJSONObject.getString("width"))
					* offsetScale;
			// A zero width from JSON is replaced with 1.
			if(strokeWidth == 0){
				strokeWidth = 1;
			}
			// In modes 9 and 10 components are fractions of 1, e.g. red 0.5 gives (int) 127.5 =
			// 127; other modes store integers.
			if(ToolBox.getInstance().getFileObject().getMode() != 9
					&& ToolBox.getInstance().getFileObject().getMode() != 10){
				color = Color.rgb(sLineJSONObject.getInt("red"),
						sLineJSONObject.getInt("green"),
						sLineJSONObject.getInt("blue"));
			}else{
				// 颜色分量以0~1的小数保存
				color = Color.rgb(
						(int)(sLineJSONObject.getDouble("red") * 255),
						(int)(sLineJSONObject.getDouble("green") * 255),
						(int)(sLineJSONObject.getDouble("blue") * 255));
			}
			
			// A missing or null isbig counts as 0, so isBig is false.
			int bigValue = sLineJSONObject.isNull("isbig") ? 0 : sLineJSONObject
					.getInt("isbig");
			if (bigValue == 1) {
				isBig = true;
			} else {
				isBig = false;
			}
			if(sLineJSONObject.has("isWrite")){
				write =sLineJSONObject.getString("isWrite");
			}else{
				write = "0";
			}
			brush = new SurperBrush(color, strokeWidth);
			JSONArray pointsJSONArray = sLineJSONObject.getJSONArray("points");
			for (int j = 0; j < pointsJSONArray.length(); j++) {
				JSONObject pointJSONObject = pointsJSONArray.getJSONObject(j);
				float pX = Float.parseFloat(pointJSONObject.getString("cx"))
						* offsetScale;
				float pY = Float.parseFloat(pointJSONObject.getString("cy"))
						* offsetScale;
				if (pX < minX) {
					minX = pX;
				}
				if (pX > maxX) {
					maxX = pX;
				}
				
				// Points without a width get 0, which obj2Json(JsonGenerator) treats as no width
				// and leaves out.
				if (pointJSONObject.isNull("width")) {
					points.add(new LinePointF(pX, pY, 0));
				} else {
					points.add(new LinePointF(pX, pY, (float) pointJSONObject
							.getDouble("width") * offsetScale));
				}
				// A one-point stroke is padded by the point's width, or by the stroke width when
				// the point has none.
				if (pointsJSONArray.length() == 1) {
					compareShapeSize(
							pX
									- (pointJSONObject.isNull("width") ? strokeWidth
											: (float) pointJSONObject
													.getDouble("width")
													* offsetScale), pY
									- (pointJSONObject.isNull("width") ? strokeWidth
											: (float) pointJSONObject
													.getDouble("width")
													* offsetScale));
					compareShapeSize(
							pX
									+ (pointJSONObject.isNull("width") ? strokeWidth
											: (float) pointJSONObject
													.getDouble("width")
													* offsetScale), pY
									+ (pointJSONObject.isNull("width") ? strokeWidth
											: (float) pointJSONObject
													.getDouble("width")
													* offsetScale));
				} else {
					compareShapeSize(pX, pY);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setFormFlag(boolean formFlag) {
		this.formFlag = formFlag;
	}
	
	public boolean isFormFlag() {
		return formFlag;
	}

	public void resetPath() {
		pPath1 = null;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<LinePointF> getPoints() {
		return points;
	}

	@Override
	public void json2Obj() {

	}

	@Override
	public JSONObject obj2Json() throws Exception {
		// Builds a JSON object with integer colors, web-scaled coordinates and no per-point widths
		// or isbig flag.
		JSONObject sLineJSONObject = new JSONObject();
		int color_int = color & 0x00FF0000;
		int red = color_int >> 16;
		int mask = 0x00FF00;
		color_int = color & mask;
		int green = color_int >> 8;
		mask = 0x0000FF;
		color_int = color & mask;
		int blue = color_int >> 0;
		sLineJSONObject.put("width", strokeWidth
				* DisplayUtil.getScaleXLocalToWeb());
		sLineJSONObject.put("red", red);
		sLineJSONObject.put("green", green);
		sLineJSONObject.put("blue", blue);
		sLineJSONObject.put("type", "line");
		JSONArray jSONArray = new JSONArray();
		for (int j = 0; j < points.size(); j++) {
			JSONObject pointJSONObject = new JSONObject();
			LinePointF point = points.get(j);
			pointJSONObject.put("cx", decimalFormat.format(point.x
					* DisplayUtil.getScaleXLocalToWeb()));
			pointJSONObject.put("cy", decimalFormat.format(point.y
					* DisplayUtil.getScaleXLocalToWeb()));
			jSONArray.put(j, pointJSONObject);
		}
		sLineJSONObject.put("points", jSONArray);
		return sLineJSONObject;
	}

	@Override
	public void transformScreen(float oldScale, float newScale) {
		super.transformScreen(oldScale, newScale);
		for (LinePointF point : points) {
			// Positions and per-point widths move to the new scale, e.g. width 4 at oldScale 2 and
			// newScale 1 becomes 2.
			point.x = point.x / oldScale * newScale;
			point.y = point.y / oldScale * newScale;
			point.setStrokeWidth(point.getStrokeWidth() / oldScale * newScale);
		}
		if (pPath1 != null) {
			pPath1.reset();
			pPath1 = null;
		}
	}

	/**
	 * Builds the outline only when the cache is empty, so repeated draws reuse it until a change
	 * clears pPath1.
	 */
	private synchronized void drawPath() {
		if (pPath1 == null) {
			pPath1 = StrokeTool.drawPath(points, strokeWidth, isBig,
					zoomScale, 5f/FACTOR);
		}
	}

	@Override
	public void draw(Canvas canvas, float currentScale) {
		mScale = currentScale;
		if(isErased) return;
		matrix.reset();
		matrix.postScale(currentScale, currentScale);
		// A one-point stroke gets a fresh Path on every call, filled by brush.drawCircle; longer
		// strokes reuse the cache.
		if (points.size() == 1) {
			pPath1 = new Path();
			float x = points.get(0).x;
			float y = points.get(0).y;
			brush.drawCircle(canvas, x, y, pPath1);
		}else if(points.size()>0){
			drawPath();
		}
		// The cache is copied so the transform never changes pPath1.
		Path temp = new Path(pPath1);
		temp.transform(matrix);
		brush.drawLinePath(canvas, temp);

	}

	@Override
	public void draw(Canvas canvas, float currentScale, RectF cutRect) {
		mScale = currentScale;
		if(isErased) return;
		if(points.size() == 0){
			return;
		}
		matrix.reset();
		matrix.postScale(currentScale, currentScale);
		matrix.postTranslate(-cutRect.left * currentScale, -cutRect.top
				* currentScale);
		// Unlike draw(Canvas, float), the one-point path is built only when nothing is cached.
		if (pPath1 == null) {
			if (points.size() == 1) {
				pPath1 = new Path();
				float x = points.get(0).x;
				float y = points.get(0).y;
				brush.drawCircle(canvas, x, y, pPath1);
			} else {
				drawPath();
			}
		}
		Path temp = new Path(pPath1);
		temp.transform(matrix);
		brush.drawLinePath(canvas, temp);
	}

	@Override
	public void obj2Json(JsonGenerator jsonGenerator) throws Exception {
		// Erased strokes write nothing, so they drop out of the saved output.
		if(!isErased){
			jsonGenerator.writeStartObject();
			if(formFlag){
				jsonGenerator.writeNumberField("width", strokeWidth);
			}else{
				jsonGenerator.writeNumberField("width", strokeWidth * DisplayUtil.getScaleXLocalToWeb());
			}
			int color_int = color & 0x00FF0000;
			int red = color_int >> 16;
			int mask = 0x00FF00;
			color_int = color & mask;
			int green = color_int >> 8;
			mask = 0x0000FF;
			color_int = color & mask;
			int blue = color_int >> 0;
			if (ToolBox.getInstance().getFileObject().getMode() != 9
					&& ToolBox.getInstance().getFileObject().getMode() != 10) {
				jsonGenerator.writeNumberField("red", red);
				jsonGenerator.writeNumberField("green", green);
				jsonGenerator.writeNumberField("blue", blue);
			} else{
				// E.g. red 51 is written as 0.2, which the JSON constructor multiplies back by
				// 255.
				jsonGenerator.writeNumberField("red", red / 255.0f);
				jsonGenerator.writeNumberField("green", green / 255.0f);
				jsonGenerator.writeNumberField("blue", blue / 255.0f);
			}
			jsonGenerator.writeStringField("type", "line");
			jsonGenerator.writeStringField("id", "");

			if (isBig) {
				jsonGenerator.writeNumberField("isbig", 1);
			} else {
				jsonGenerator.writeNumberField("isbig", 0);
			}
			jsonGenerator.writeArrayFieldStart("points");
			for (LinePointF point : points) {
				jsonGenerator.writeStartObject();
				if(formFlag){
					jsonGenerator.writeStringField("cx", decimalFormat.format(point.x));
					jsonGenerator.writeStringField("cy", decimalFormat.format(point.y));
					// A zero width is left out, matching the JSON constructor, which reads a
					// missing width as 0.
					if (point.getStrokeWidth() != 0) {
						jsonGenerator.writeNumberField("width", point.getStrokeWidth());
					}
				}else{
					jsonGenerator.writeStringField("cx", decimalFormat.format(point.x * DisplayUtil.getScaleXLocalToWeb()));
					jsonGenerator.writeStringField("cy", decimalFormat.format(point.y * DisplayUtil.getScaleXLocalToWeb()));
					if (point.getStrokeWidth() != 0) {
						jsonGenerator.writeNumberField("width", point.getStrokeWidth() * DisplayUtil.getScaleXLocalToWeb());
					}
				}
				jsonGenerator.writeEndObject();
			}
			jsonGenerator.writeEndArray();
			jsonGenerator.writeEndObject();// }
		}
	}

	@Override
	public boolean drawBigger(Canvas canvas, RectF cutRect, float currentScale) {
		mScale = FACTOR;
		if(isErased) return true;
		if(points.size() == 0){
			return true;
		}
		matrix.reset();
		// The scale includes currentScale but the translation uses FACTOR alone, so x maps to x *
		// FACTOR * currentScale - cutRect.left * FACTOR.
		matrix.postScale(FACTOR * currentScale, FACTOR * currentScale);
		matrix.postTranslate(-cutRect.left * FACTOR, -cutRect.top
				* FACTOR);
		if (pPath1 == null) {
			if (points.size() == 1) {
				pPath1 = new Path();
				float x = points.get(0).x;
				float y = points.get(0).y;
				brush.drawCircle(canvas, x, y, pPath1);
			} else {
				drawPath();
			}
		}
		Path temp = new Path(pPath1);
		temp.transform(matrix);
		brush.drawLinePath(canvas, temp);
		
		return true;
	}

	@Override
	public boolean drawBigger(Canvas canvas, RectF cutRect) {
		mScale = FACTOR;
		if(isErased) return true;
		if(points.size() == 0){
			return true;
		}
		matrix.reset();
		matrix.postScale(FACTOR, FACTOR);
		matrix.postTranslate(-cutRect.left * FACTOR, -cutRect.top
				* FACTOR);
		// This variant does not build pPath1, so a draw or drawBigger call must have cached it
		// since the last change.
		Path temp = new Path(pPath1);
		temp.transform(matrix);
		brush.drawLinePath(canvas, temp);
		
		return true;
	}

	@Override
	public void moveTo(float offSetX, float offSetY) {
		for (LinePointF point : points) {
			point.x += offSetX;
			point.y += offSetY;
		}
		// The bounds shift with the points, so they stay aligned without being recomputed.
		shapeSize.left += offSetX;
		shapeSize.right += offSetX;
		shapeSize.top += offSetY;
		shapeSize.bottom += offSetY;
		pPath1 = null;
	}

	@Override
	public void scaleTo(float scale, RectF edit_zoom_move_region) {

		for (LinePointF point : points) {
			scaleTo(point, scale, edit_zoom_move_region);
		}
		zoomScale = zoomScale * scale;
		// The old top-left goes through the same point scaling to give the new corner. right and
		// bottom are set before left and top because width() and height() read the old edges, e.g.
		// left 10, right 30, new x 15, scale 2 give right 20*2+15 = 55 and then left 15.
		LinePointF p = scaleTo(new LinePointF(shapeSize.left, shapeSize.top,
				scale), scale, edit_zoom_move_region);
		shapeSize.right = shapeSize.width() * scale + p.x;
		shapeSize.bottom = shapeSize.height() * scale + p.y;
		shapeSize.left = p.x;
		shapeSize.top = p.y;
		pPath1 = null;
	}

	public void changeWidthScale(float currentScale, boolean isLargeChange) {

	}

	@Override
	public boolean isContainPoints(float left, float top, float right, float bottom) {
		LogUtil.d("Line", "isContainPoints");
		RectF rectF = new RectF(left, top, right, bottom);
		int count = points.size();
		for (int i = 0; i < count; i++) {
			// Returns true as soon as any single point lies in the rectangle; an empty stroke
			// gives false.
			PointF point = points.get(i);
			if (rectF.contains(point.x, point.y))
				return true;
		}
		return false;
	}

	@Override
	public boolean isContainPath(Region region) {

		Region temp_region = new Region();
		RectF rectF = new RectF();
		// Reads pPath1 as cached, so the stroke must have been drawn since its last change.
		pPath1.computeBounds(rectF, true);
		temp_region.setPath(pPath1, new Region((int) rectF.left,
				(int) rectF.top, (int) rectF.right, (int) rectF.bottom));
		// quickReject skips the intersection when the bounds cannot meet; op then returns true
		// only if the intersection is non-empty.
		return !temp_region.quickReject(region)
				&& temp_region.op(region, Region.Op.INTERSECT);
	}

	public void shapeSizeChange(boolean isWeb, float currentScale,
			float offsetX, float offsetY) {
		// isWeb maps each edge as v * scale + offset, and otherwise applies the inverse, e.g. left
		// 10, scale 2, offset 5 gives 25, and (25 - 5) / 2 gives 10 back.
		if (isWeb) {
			shapeSize.left = shapeSize.left * currentScale + offsetX;
			shapeSize.right = shapeSize.right * currentScale + offsetX;
			shapeSize.top = shapeSize.top * currentScale + offsetY;
			shapeSize.bottom = shapeSize.bottom * currentScale + offsetY;
		} else {
			shapeSize.left = (shapeSize.left - offsetX) / currentScale;
			shapeSize.right = (shapeSize.right - offsetX) / currentScale;
			shapeSize.top = (shapeSize.top - offsetY) / currentScale;
			shapeSize.bottom = (shapeSize.bottom - offsetY) / currentScale;
		}
	}

	@Override
	public void scaleEnd() {
		
	}


}
