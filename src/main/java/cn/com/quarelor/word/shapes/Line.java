/*
 * Represents one freehand stroke, pen or eraser, as an ordered list of points that each carry a
 * stroke width, and draws, serializes and hit-tests it. Points come either from a caller's list or
 * from a JSON object whose coordinates and widths are multiplied by a web-to-local factor;
 * obj2Json multiplies by DisplayUtil.getScaleXLocalToWeb() on the way back out. Each drawing
 * method resets mLineWidth and preWidth, then walks the points in order, drawing one
 * midpoint-smoothed quadratic piece per pair so the width can change between pieces, with
 * getLineWidth carrying preWidth from one piece to the next. Widths it computes are written back
 * into the points, so later passes and exports reuse them. Eraser strokes are instead drawn as one
 * straight polyline with earsePaint.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.model.LineDraw;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Line extends Shape {
	/**
	 * Stroke vertices in local coordinates. A point width of 0 means none was recorded; drawing
	 * then computes one and stores it in the point.
	 */
	private List<LinePointF>	points	= new ArrayList<LinePointF>();

	/**
	 * Reused for every piece of every pass; each drawing method resets it before use.
	 */
	private Path				path	= new Path();

	/**
	 * 0 draws with the pen paint and variable width; any other value draws a straight polyline
	 * with earsePaint at strokeWidth.
	 */
	private int					iseraser;

	/**
	 * Base width for getLineWidth, set to strokeWidth at the start of every drawing pass; computed
	 * widths never exceed twice this.
	 */
	private float				mLineWidth;
	/**
	 * Unscaled width of the previous piece, carried between getLineWidth calls within one pass, so
	 * pieces must be processed in point order.
	 */
	private float				preWidth;

	public int getIsEraser() {
		return iseraser;
	}

	public void setIsEraser(int iseraser) {
		this.iseraser = iseraser;
	}

	/**
	 * Starts with an empty point list and passes 0 for both color and width to Shape.
	 */
	public Line() {
		super(0, 0);
	}

	/**
	 * 构造方法
	 * 
	 * @param points
	 *            落点序列
	 * @param color
	 *            笔颜色
	 * @param paintWidth
	 *            笔宽
	 */
	public Line(List<LinePointF> points, int color, float paintWidth) {
		super(color, paintWidth);
		// Keeps the caller's list object itself, not a copy, so changes made through either
		// reference are shared.
		this.points = points;
		if (iseraser == 0)
			paint.setColor(color);
		for (LinePointF point : points) {
			// A lone point is padded by its own width on every side so the dot has an area; (10,
			// 20) with width 3 passes (7, 17) and (13, 23) to compareShapeSize. Longer strokes
			// pass each vertex unpadded.
			if (points.size() == 1) {
				compareShapeSize(point.x - point.getStrokeWidth(), point.y - point.getStrokeWidth());
				compareShapeSize(point.x + point.getStrokeWidth(), point.y + point.getStrokeWidth());
			} else {
				compareShapeSize(point.x, point.y);
			}
		}
	}

	/**
	 * 构造方法
	 * 
	 * @param lineData
	 *            线段数据
	 * @param scaleXwebToLocal
	 *            缩放比例
	 */
	public Line(JSONObject lineData, float scaleXwebToLocal) {
		try {
			// Numeric fields are read as strings and parsed, and lengths are multiplied by
			// scaleXwebToLocal; with a factor of 2, a width of "1.5" becomes 3.
			strokeWidth = Float.parseFloat(lineData.getString("width")) * scaleXwebToLocal;
			iseraser = Integer.parseInt(lineData.getString("iseraser"));
			// A missing or null channel counts as 0. paint's color is not set here; the drawing
			// methods apply color_2 themselves.
			color_2 = Color.rgb(lineData.isNull("red") ? 0 : lineData.getInt("red"), lineData.isNull("green") ? 0 : lineData.getInt("green"), lineData.isNull("blue") ? 0 : lineData.getInt("blue"));
			JSONArray jsonArray = lineData.getJSONArray("points");
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject jsonObject = jsonArray.getJSONObject(j);
				float cx = Float.parseFloat(jsonObject.getString("cx")) * scaleXwebToLocal;
				float cy = Float.parseFloat(jsonObject.getString("cy")) * scaleXwebToLocal;
				// A null point width is stored as 0, which makes drawing compute a width for that
				// point instead of using a stored one.
				if (jsonObject.isNull("width")) {
					points.add(new LinePointF(cx, cy, 0));
				} else {
					points.add(new LinePointF(cx, cy, (float) jsonObject.getDouble("width") * scaleXwebToLocal));
				}
				// Single-point padding matches the list constructor, falling back to the stroke's
				// width when the point has none.
				if (jsonArray.length() == 1) {
					compareShapeSize(cx - (jsonObject.isNull("width") ? strokeWidth : (float) jsonObject.getDouble("width") * scaleXwebToLocal), cy - (jsonObject.isNull("width") ? strokeWidth : (float) jsonObject.getDouble("width") * scaleXwebToLocal));
					compareShapeSize(cx + (jsonObject.isNull("width") ? strokeWidth : (float) jsonObject.getDouble("width") * scaleXwebToLocal), cy + (jsonObject.isNull("width") ? strokeWidth : (float) jsonObject.getDouble("width") * scaleXwebToLocal));
				} else
					compareShapeSize(cx, cy);
			}
		} catch (JSONException e) {
			// A JSONException stops parsing at the failing field and keeps whatever was read so
			// far; a malformed number string raises NumberFormatException, which is not caught
			// here.
			e.printStackTrace();
		}
	}

	/**
	 * 绘图
	 * 
	 * @param canvas
	 *            画布
	 * @param scale
	 *            缩放
	 * @param rect
	 *            绘制范围
	 */
	@Override
	public void draw(Canvas canvas, float scale, RectF rect) {
		if (isErased)
			return;
		path.reset();

		// 判断笔是否变宽
		mLineWidth = strokeWidth;
		// Both width trackers restart from strokeWidth so one pass's variable width does not carry
		// into the next.
		preWidth = strokeWidth;
		// 设定笔的颜色或橡皮擦的宽度
		if (iseraser == 0)
			paint.setColor(color_2);
		else
			earsePaint.setStrokeWidth(strokeWidth * scale);

		float x1 = points.get(0).x;
		float y1 = points.get(0).y;
		// Screen position is (point minus rect corner) times scale; with rect.left 100 and scale
		// 2, x = 110 maps to 20.
		float cx1 = (x1 - rect.left) * scale;
		float cy1 = (y1 - rect.top) * scale;

		// A single point becomes a filled dot of diameter strokeWidth * scale; for an eraser
		// nothing is added to path, so nothing is erased.
		if (points.size() < 2) {
			if (iseraser == 0) {
				paint.setStrokeWidth(strokeWidth * scale);
				paintOneDab(canvas, scale, cx1, cy1);
			}

		} else {
			this.path.moveTo(cx1, cy1);
			if (iseraser == 0) {
				// When selected, a first pass paints each piece with paintSelected 4 pixels wider
				// as a halo, then the path is rewound to the first point so the pen pass paints
				// over it. The halo pass stores computed widths in the points, so the pen pass
				// mostly finds and reuses them.
				if (isSelected) {
					for (int j = 1; j <= points.size() - 1; j++) {
						// A stored width that differs from strokeWidth and is not 0 is used as-is;
						// otherwise getLineWidth picks one from the segment length and it is
						// stored back in unscaled units.
						LinePointF point = points.get(j);
						// 根据画笔预装标准宽度判断笔宽是否改变
						if (strokeWidth != point.getStrokeWidth() && point.getStrokeWidth() != 0) {
							paint.setStrokeWidth(point.getStrokeWidth() * scale);
						} else {
							// 判断笔宽
							getLineWidth(x1, y1, point.x, point.y, scale);
							point.setStrokeWidth(paint.getStrokeWidth() / scale);
						}
						x1 = point.x;
						y1 = point.y;
						float cx2 = (point.x - rect.left) * scale;
						float cy2 = (point.y - rect.top) * scale;
						path.quadTo(cx1, cy1, (cx2 + cx1) / 2, (cy2 + cy1) / 2);
						paintSelected.setStrokeWidth(paint.getStrokeWidth() + 4);
						canvas.drawPath(path, paintSelected);
						path.reset();
						if (j != points.size()) {
							path.moveTo((cx2 + cx1) / 2, (cy2 + cy1) / 2);
						}

						cx1 = cx2;
						cy1 = cy2;
					}
					x1 = points.get(0).x;
					y1 = points.get(0).y;
					cx1 = (x1 - rect.left) * scale;
					cy1 = (y1 - rect.top) * scale;
					path.reset();
					this.path.moveTo(cx1, cy1);
				}

				for (int j = 1; j <= points.size() - 1; j++) {
					LinePointF point = points.get(j);
					// 根据画笔预装标准宽度判断笔宽是否改变
					if (strokeWidth != point.getStrokeWidth() && point.getStrokeWidth() != 0) {
						paint.setStrokeWidth(point.getStrokeWidth() * scale);
					} else {
						// 判断笔宽
						getLineWidth(x1, y1, point.x, point.y, scale);
						point.setStrokeWidth(paint.getStrokeWidth() / scale);
					}
					x1 = point.x;
					y1 = point.y;
					float cx2 = (point.x - rect.left) * scale;
					float cy2 = (point.y - rect.top) * scale;
					// Each piece runs from the previous midpoint to the next, with the shared
					// vertex as control point, so joins stay smooth. For (0,0), (10,0), (10,10) at
					// scale 1 the pieces end at (5,0) and (10,5); the curve stops at the last
					// pair's midpoint.
					path.quadTo(cx1, cy1, (cx2 + cx1) / 2, (cy2 + cy1) / 2);
					canvas.drawPath(path, paint);
					path.reset();
					// Drawing and restarting per piece lets each piece take its own stroke width,
					// which one continuous path could not.
					path.moveTo((cx2 + cx1) / 2, (cy2 + cy1) / 2);

					cx1 = cx2;
					cy1 = cy2;
				}
			}
			else {
				// Eraser strokes ignore per-point widths and join the vertices with straight
				// lines, drawn once at the end with earsePaint.
				for (int j = 1; j <= points.size() - 1; j++) {
					PointF point = points.get(j);
					float cx2 = (point.x - rect.left) * scale;
					float cy2 = (point.y - rect.top) * scale;
					path.lineTo(cx2, cy2);
				}
			}
		}
		if (iseraser != 0)
			canvas.drawPath(path, earsePaint);
	}

	/**
	 * 绘图
	 * 
	 * @param canvas
	 *            画布
	 * @param scale
	 *            缩放
	 */
	@Override
	public void draw(Canvas canvas, float scale) {
		if (isErased)
			return;
		path.reset();

		// 判断笔是否变宽
		mLineWidth = strokeWidth;
		preWidth = mLineWidth;
		// 设定笔的颜色或橡皮擦的宽度
		if (iseraser == 0)
			paint.setColor(color_2);
		else
			earsePaint.setStrokeWidth(strokeWidth * scale);

		float x1 = points.get(0).x;
		float y1 = points.get(0).y;
		// Unlike the rect variant, coordinates are only multiplied by scale, with no offset.
		float cx1 = x1 * scale;
		float cy1 = y1 * scale;

		if (points.size() < 2) {
			if (iseraser == 0) {
				paint.setStrokeWidth(strokeWidth * scale);
				paintOneDab(canvas, scale, cx1, cy1);
			}

		} else {
			this.path.moveTo(cx1, cy1);
			if (iseraser == 0) {
				if (isSelected) {
					for (int j = 1; j <= points.size() - 1; j++) {
						// The previous point is recovered by dividing its scaled coordinate by
						// scale, so getLineWidth still measures in unscaled units.
						LinePointF point = points.get(j);
						// 根据画笔预装标准宽度判断笔宽是否改变
						if (strokeWidth != point.getStrokeWidth() && point.getStrokeWidth() != 0) {
							paint.setStrokeWidth(point.getStrokeWidth() * scale);
						} else {
							// 判断笔宽
							getLineWidth(cx1 / scale, cy1 / scale, point.x, point.y, scale);
							point.setStrokeWidth(paint.getStrokeWidth() / scale);
						}
						float cx2 = point.x * scale;
						float cy2 = point.y * scale;
						path.quadTo(cx1, cy1, (cx2 + cx1) / 2, (cy2 + cy1) / 2);
						paintSelected.setStrokeWidth(paint.getStrokeWidth() + 4);
						canvas.drawPath(path, paintSelected);
						path.reset();
						if (j != points.size()) {
							path.moveTo((cx2 + cx1) / 2, (cy2 + cy1) / 2);
						}

						cx1 = cx2;
						cy1 = cy2;
					}
					x1 = points.get(0).x;
					y1 = points.get(0).y;
					cx1 = x1 * scale;
					cy1 = y1 * scale;
					path.reset();
					this.path.moveTo(cx1, cy1);
				}

				for (int j = 1; j <= points.size() - 1; j++) {
					LinePointF point = points.get(j);
					// 根据画笔预装标准宽度判断笔宽是否改变
					if (strokeWidth != point.getStrokeWidth() && point.getStrokeWidth() != 0) {
						paint.setStrokeWidth(point.getStrokeWidth() * scale);
					} else {
						// 判断笔宽
						getLineWidth(cx1 / scale, cy1 / scale, point.x, point.y, scale);
						point.setStrokeWidth(paint.getStrokeWidth() / scale);
					}
					float cx2 = point.x * scale;
					float cy2 = point.y * scale;
					path.quadTo(cx1, cy1, (cx2 + cx1) / 2, (cy2 + cy1) / 2);
					// With a null canvas this pass still computes and stores the widths, only
					// skipping the drawing.
					if (canvas != null) {
						canvas.drawPath(path, paint);
					}
					path.reset();
					path.moveTo((cx2 + cx1) / 2, (cy2 + cy1) / 2);

					cx1 = cx2;
					cy1 = cy2;
				}
			}
			else {
				for (int j = 1; j <= points.size() - 1; j++) {
					PointF point = points.get(j);
					float cx2 = point.x * scale;
					float cy2 = point.y * scale;
					path.lineTo(cx2, cy2);
				}
			}

		}
		if (iseraser != 0)
			canvas.drawPath(path, earsePaint);
	}

	/**
	 * Renders at the fixed factor FACTOR relative to rect's corner and returns true in every case,
	 * including erased strokes. Here each piece's selection halo is painted after the pen stroke,
	 * so it lies on top.
	 */
	@Override
	public boolean drawBigger(Canvas canvas, RectF rect) {
		if (isErased)
			return true;
		mLineWidth = strokeWidth;
		preWidth = mLineWidth;
		if (iseraser == 0)
			paint.setColor(color_2);

		float x1 = points.get(0).x;
		float y1 = points.get(0).y;
		float cx1 = (x1 - rect.left) * FACTOR;
		float cy1 = (y1 - rect.top) * FACTOR;
		path.reset();
		this.path.moveTo(cx1, cy1);

		if (points.size() < 2) {
			if (iseraser == 0) {
				paint.setStrokeWidth(strokeWidth * FACTOR);
				paintOneDab(canvas, FACTOR, cx1, cy1);
			}

		} else {
			if (iseraser == 0) {
				for (int j = 1; j <= points.size() - 1; j++) {

					LogUtil.d("Line", "drawBigger,drawPath");

					LinePointF point = points.get(j);
					// 根据画笔预装标准宽度判断笔宽是否改变
					if (strokeWidth != point.getStrokeWidth() && point.getStrokeWidth() != 0) {
						paint.setStrokeWidth(point.getStrokeWidth() * FACTOR);
					} else {
						// 判断笔宽
						getLineWidth(x1, y1, point.x, point.y, FACTOR);
						point.setStrokeWidth(paint.getStrokeWidth() / FACTOR);
					}
					x1 = point.x;
					y1 = point.y;

					float cx2 = (point.x - rect.left) * FACTOR;
					float cy2 = (point.y - rect.top) * FACTOR;
					path.quadTo(cx1, cy1, (cx2 + cx1) / 2, (cy2 + cy1) / 2);
					canvas.drawPath(path, paint);
					
					if (isSelected) {
						paintSelected.setStrokeWidth(paint.getStrokeWidth() + 4);
						canvas.drawPath(path, paintSelected);
					}

					path.reset();
					path.moveTo((cx2 + cx1) / 2, (cy2 + cy1) / 2);

					cx1 = cx2;
					cy1 = cy2;
				}
			} else {
				// The eraser width is set only here, for strokes of two or more points.
				earsePaint.setStrokeWidth(strokeWidth * FACTOR);
				for (int j = 1; j <= points.size() - 1; j++) {

					PointF point = points.get(j);

					float cx2 = (point.x - rect.left) * FACTOR;
					float cy2 = (point.y - rect.top) * FACTOR;

					path.lineTo(cx2, cy2);
				}
			}
		}

		if (iseraser != 0)
			canvas.drawPath(path, earsePaint);
		return true;
	}

	@Override
	public void json2Obj() {
	}

	@Override
	public void obj2Json(JsonGenerator jGen) throws Exception {
		// Erased strokes are left out of the streamed output entirely.
		if (isErased)
			return;
		jGen.writeStartObject();
		// 填加单条路径的属性
		jGen.writeNumberField("iseraser", iseraser);
		jGen.writeNumberField("width", strokeWidth * DisplayUtil.getScaleXLocalToWeb());
		// The color is split into 8-bit channels and alpha is dropped; 0xFF3366CC gives 51, 102
		// and 204.
		int r = (color_2 & 0xff0000) >> 16;
		int g = (color_2 & 0xff00) >> 8;
		int b = (color_2 & 0xff);
		jGen.writeNumberField("red", r);
		jGen.writeNumberField("green", g);
		jGen.writeNumberField("blue", b);
		jGen.writeStringField("type", "line");
		// 添加路径序列
		jGen.writeArrayFieldStart("points");
		for (LinePointF point : points) {
			jGen.writeStartObject();
			// Coordinates go out as formatted strings and widths as numbers, all converted by the
			// local-to-web factor, in the shape the JSON constructor parses. A point whose width
			// was never computed exports its stored width, possibly 0.
			jGen.writeStringField("cx", decimalFormat.format(point.x * DisplayUtil.getScaleXLocalToWeb()));
			jGen.writeStringField("cy", decimalFormat.format(point.y * DisplayUtil.getScaleXLocalToWeb()));
			jGen.writeNumberField("width", point.getStrokeWidth() * DisplayUtil.getScaleXLocalToWeb());
			jGen.writeEndObject();
		}
		jGen.writeEndArray();
		// 结束（单条line）
		jGen.writeEndObject();
	}

	@Override
	public JSONObject obj2Json() throws Exception {
		// Builds the same fields as the streaming variant, but as a JSONObject and without
		// skipping erased strokes.
		JSONObject jsonObject = new JSONObject();

		int r = (color_2 & 0xff0000) >> 16;
		int g = (color_2 & 0xff00) >> 8;
		int b = (color_2 & 0xff);
		jsonObject.put("iseraser", iseraser);
		jsonObject.put("width", strokeWidth * DisplayUtil.getScaleXLocalToWeb());
		jsonObject.put("red", r);
		jsonObject.put("green", g);
		jsonObject.put("blue", b);
		jsonObject.put("type", "line");

		JSONArray mJsonArray = new JSONArray();
		for (int j = 0; j < points.size(); j++) {
			JSONObject object = new JSONObject();
			LinePointF point = points.get(j);
			object.put("cx", decimalFormat.format(point.x * DisplayUtil.getScaleXLocalToWeb()));
			object.put("cy", decimalFormat.format(point.y * DisplayUtil.getScaleXLocalToWeb()));
			object.put("width", point.getStrokeWidth() * DisplayUtil.getScaleXLocalToWeb());

			mJsonArray.put(j, object);
		}
		jsonObject.put("points", mJsonArray);

		return jsonObject;
	}

	/*
	 * 绘制单点
	 * @param canvas 画布
	 * @param scale 缩放
	 * @param x x坐标
	 * @param y y坐标
	 */
	private void paintOneDab(Canvas canvas, float scale, float x, float y) {
		// Radius is half the current paint width, so the dot's diameter equals the stroke width.
		float w = paint.getStrokeWidth() / 2;

		// save and restore keep the rotation and scale confined to this dot.
		canvas.save();
		canvas.rotate(120.0f, x, y);
		canvas.scale(1.0f, 1.0f, x, y);
		canvas.drawCircle(x, y, w, paint);
		canvas.restore();

	}

	/**
	 * 计算线框宽度
	 * 
	 * @param x1
	 *            起点x
	 * @param y1
	 *            起点y
	 * @param x2
	 *            终点x
	 * @param y2
	 *            终点x
	 * @param scale
	 *            缩放比率
	 */
	public void getLineWidth(float x1, float y1, float x2, float y2, float scale) {
		// Coordinates must be unscaled; scale only converts the result into the paint width. Close
		// points thicken the stroke and far-apart points thin it.
		float px = x2 - x1;
		float py = y2 - y1;
		// 获取点点之间的距离
		float scaledDistance = (float) Math.sqrt(px * px + py * py) / 15;

		// Distance is divided by 15 and capped at 10, so dis ranges from 0 to 3; a 45-unit step
		// gives 3, then 0.9.
		scaledDistance = (scaledDistance > 10 ? 10 : scaledDistance);
		// 根据距离设置一个线宽的系数
		float dis = scaledDistance / 10 * 3;
		System.out.println("distance----------------- "+dis+" -----------------");

		// 根据当前笔宽设置变化值
		float addValue1 = (0.1 * mLineWidth > 0.5 ? 0.5f : 0.1f * mLineWidth);
		System.out.println("addValue1----------------- "+addValue1+" -----------------");
		// The step is a tenth of mLineWidth, never more than 0.5.
		float addValue2 = (mLineWidth < 3 ? 0.1f * mLineWidth : addValue1);
		System.out.println("addValue2----------------- "+addValue2+" -----------------");

		float nowWidth;
		System.out.println("mLineWidth----------------- "+mLineWidth+" -----------------");
		System.out.println("preWidth----------------- "+preWidth+" -----------------");
		// Grows while (1.4 - dis) * mLineWidth exceeds the previous width, up to 2 * mLineWidth,
		// otherwise shrinks to no less than 1. With both widths 4, a 15-unit step gives dis 0.3
		// and 4.4 > 4, so 4.4; a following 60-unit step gives dis 1.2 and 0.8 < 4.4, so back to
		// 4.0.
		if ((1.4 - dis) * mLineWidth > preWidth) {
			nowWidth = preWidth + addValue2;
			if (nowWidth > mLineWidth * 2) {
				nowWidth = mLineWidth * 2;
			}
		} else {
			nowWidth = preWidth - addValue2;
			if (nowWidth < 1) {
				nowWidth = 1;
			}
		}
		preWidth = nowWidth;
		// 设置画笔宽度
		paint.setStrokeWidth(preWidth * scale);

	}

	/**
	 * 判断坐标点是否在选区内
	 * 
	 * @param startX
	 *            选区左边
	 * @param startY
	 *            选区上边
	 * @param endX
	 *            选区右边
	 * @param endY
	 *            选区下边
	 * @return true 在选区内
	 */
	@Override
	public boolean isContainPoints(float startX, float startY, float endX, float endY) {
		LogUtil.d("Line", "isContainPoints");
		// True once any vertex lies inside; a segment crossing the box with no vertex inside does
		// not count. RectF.contains needs startX < endX and startY < endY, so a box given in
		// reverse order matches nothing.
		RectF rectF = new RectF(startX, startY, endX, endY);
		for (PointF point : points) {
			if (rectF.contains(point.x, point.y)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断是否两图形是否相交
	 * 
	 * @param tails
	 *            图形的路径
	 * @param size
	 *            线宽
	 * @return true 相交
	 */
	public boolean isContainLines(List<LinePointF> tails, float size) throws Exception {
		// Tests this stroke against the polyline tails, widened by size plus half each segment's
		// starting width; tails with fewer than two points never match. This stroke must hold at
		// least one point.
		if (tails.size() > 1) {
			LinePointF beforePoint = points.get(0);
			// A single-point stroke is tested by distance instead.
			if (points.size() == 1) {
				return isContainLinesPoint(beforePoint, tails, size);
			}
			for (int i = 1; i < points.size(); i++) {
				LinePointF nowPoint = points.get(i);
				LineDraw nowDraw = new LineDraw(beforePoint, nowPoint);
				// left is built on fresh copies, so shifting its ends below never moves this
				// stroke's own points.
				LinePointF point1 = new LinePointF(beforePoint.x, beforePoint.y, 0);
				LinePointF point2 = new LinePointF(nowPoint.x, nowPoint.y, 0);
				LineDraw left = new LineDraw(point1, point2);
				LinePointF nowTailPoint = tails.get(0);
				for (int t = 1; t < tails.size(); t++) {
					LinePointF beforeTailPoint = nowTailPoint;
					nowTailPoint = tails.get(t);
					LineDraw tail = new LineDraw(beforeTailPoint, nowTailPoint);
					// First the tail is tested against the segment itself; getIntersect returning
					// -1 means no crossing.
					left.getP1().x = nowDraw.getP1().x;
					left.getP2().x = nowDraw.getP2().x;
					left.getP1().y = nowDraw.getP1().y;
					left.getP2().y = nowDraw.getP2().y;
					// 如果有交点
					if (tail.getIntersect(left) != -1)
						return true;

					// Then against four copies shifted diagonally by offset = beforePoint width /
					// 2 + size. For width 4, size 2 and segment (0,0)-(10,0) the copies run
					// (-4,-4)-(6,-4), (-4,4)-(6,4), (4,-4)-(14,-4) and (4,4)-(14,4).
					left.getP1().x = nowDraw.getP1().x - (beforePoint.getStrokeWidth() / 2 + size);
					left.getP2().x = nowDraw.getP2().x - (beforePoint.getStrokeWidth() / 2 + size);
					left.getP1().y = nowDraw.getP1().y - (beforePoint.getStrokeWidth() / 2 + size);
					left.getP2().y = nowDraw.getP2().y - (beforePoint.getStrokeWidth() / 2 + size);

					if (tail.getIntersect(left) != -1)
						return true;

					left.getP1().x = nowDraw.getP1().x - (beforePoint.getStrokeWidth() / 2 + size);
					left.getP2().x = nowDraw.getP2().x - (beforePoint.getStrokeWidth() / 2 + size);
					left.getP1().y = nowDraw.getP1().y + (beforePoint.getStrokeWidth() / 2 + size);
					left.getP2().y = nowDraw.getP2().y + (beforePoint.getStrokeWidth() / 2 + size);

					if (tail.getIntersect(left) != -1)
						return true;

					left.getP1().x = nowDraw.getP1().x + (beforePoint.getStrokeWidth() / 2 + size);
					left.getP2().x = nowDraw.getP2().x + (beforePoint.getStrokeWidth() / 2 + size);
					left.getP1().y = nowDraw.getP1().y - (beforePoint.getStrokeWidth() / 2 + size);
					left.getP2().y = nowDraw.getP2().y - (beforePoint.getStrokeWidth() / 2 + size);

					if (tail.getIntersect(left) != -1)
						return true;

					left.getP1().x = nowDraw.getP1().x + (beforePoint.getStrokeWidth() / 2 + size);
					left.getP2().x = nowDraw.getP2().x + (beforePoint.getStrokeWidth() / 2 + size);
					left.getP1().y = nowDraw.getP1().y + (beforePoint.getStrokeWidth() / 2 + size);
					left.getP2().y = nowDraw.getP2().y + (beforePoint.getStrokeWidth() / 2 + size);

					if (tail.getIntersect(left) != -1)
						return true;
					// 判断路径端点是否落在线段两端点的范围内

					RectF beforeRect = new RectF(beforePoint.x - (beforePoint.getStrokeWidth() / 2 + size), beforePoint.y - (beforePoint.getStrokeWidth() / 2 + size), beforePoint.x + (beforePoint.getStrokeWidth() / 2 + size), beforePoint.y
							+ (beforePoint.getStrokeWidth() / 2 + size));

					// Finally a tail endpoint counts if it falls in a square of half-side offset
					// around either segment end; both squares use beforePoint's width.
					if (beforeRect.contains(beforeTailPoint.x, beforeTailPoint.y) || beforeRect.contains(nowTailPoint.x, nowTailPoint.y)) {
						return true;
					}

					RectF nowRect = new RectF(nowPoint.x - (beforePoint.getStrokeWidth() / 2 + size), nowPoint.y - (beforePoint.getStrokeWidth() / 2 + size), nowPoint.x + (beforePoint.getStrokeWidth() / 2 + size), nowPoint.y
							+ (beforePoint.getStrokeWidth() / 2 + size));

					if (nowRect.contains(beforeTailPoint.x, beforeTailPoint.y) || nowRect.contains(nowTailPoint.x, nowTailPoint.y)) {
						return true;
					}

				}
				beforePoint = points.get(i);
			}
		}
		return false;
	}

	/*
	 * 判断当前点集是否经过点
	 * @param point 点
	 * @param tails 点集 
	 * @param size 线宽
	 * @return true 经过
	 */
	private boolean isContainLinesPoint(LinePointF point, List<LinePointF> tails, float size) {
		if (tails.size() > 1) {
			PointF beforePoint = tails.get(0);
			for (int i = 1; i < tails.size(); i++) {
				PointF nowPoint = tails.get(i);
				// A cheap bounding-box test of the tail segment, padded by size plus the point's
				// width, comes before the exact distance.
				RectF rect = new RectF(Math.min(beforePoint.x, nowPoint.x) - size - point.getStrokeWidth(), Math.min(beforePoint.y, nowPoint.y) - size - point.getStrokeWidth(), Math.max(beforePoint.x, nowPoint.x) + size
						+ point.getStrokeWidth(), Math.max(beforePoint.y, nowPoint.y) + size + point.getStrokeWidth());
				if (rect.contains(point.x, point.y)) {
					// Vertical segments use the x difference since getK and getB would divide by
					// zero. Tail (0,0)-(10,10), point (5,3), width 1, size 1: k 1, b 0, distance
					// |5 - 3| / √2 ≈ 1.41 ≤ 2, so it matches.
					float distance = beforePoint.x == nowPoint.x ? Math.abs(point.x - beforePoint.x) : getDistancePoint2Line(getK(beforePoint, nowPoint), getB(beforePoint, nowPoint), point);
					if (distance <= point.getStrokeWidth() + size)
						return true;
				}

				beforePoint = tails.get(i);
			}
		}
		return false;
	}

	/**
	 * Perpendicular distance from point to y = kx + b, that is |kx - y + b| / √(k² + 1).
	 */
	private float getDistancePoint2Line(float k, float b, PointF point) {
		return (float) (Math.abs(point.x * k - point.y + b) / Math.sqrt(k * k + 1));
	}

	/**
	 * Slope of the line through both points; undefined when they share an x.
	 */
	private float getK(PointF point1, PointF point2) {
		return (point1.y - point2.y) / (point1.x - point2.x);
	}

	/**
	 * Y-intercept of that line, equal to y1 - k * x1; it also divides by the x difference.
	 */
	private float getB(PointF point1, PointF point2) {
		return (point1.x * point2.y - point2.x * point1.y) / (point1.x - point2.x);
	}

	@Override
	public void moveTo(float moveX, float moveY) {
		// Shifts every vertex and the bounds by the same amount, keeping shapeSize aligned with
		// the points.
		for (LinePointF point : points) {
			point.x += moveX;
			point.y += moveY;
		}
		this.shapeSize.left += moveX;
		this.shapeSize.right += moveX;
		this.shapeSize.top += moveY;
		this.shapeSize.bottom += moveY;
	}

	@Override
	public void scaleTo(float scale, RectF rect) {
		for (LinePointF point : points) {
			scaleTo(point, scale, rect);
		}
		// Only the bounds' top-left corner is mapped through the inherited scaleTo; right and
		// bottom are rebuilt from the old width and height times scale.
		LinePointF point = scaleTo(new LinePointF(shapeSize.left, shapeSize.top, scale), scale, rect);
		// width() and height() must be read before left and top are overwritten, since both depend
		// on left and top.
		this.shapeSize.right = shapeSize.width() * scale + point.x;
		this.shapeSize.bottom = shapeSize.height() * scale + point.y;
		this.shapeSize.left = point.x;
		this.shapeSize.top = point.y;
	}

	@Override
	public void scaleEnd() {
	}
}
