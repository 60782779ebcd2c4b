/*
 * Represents a freehand curve as a list of points: it smooths them into a quadratic path capped
 * with a two-stroke arrow head, caches that path, and draws transformed copies of it. Points come
 * either from a caller's list or from JSON, where they are scaled by strokeScale and thinned. They
 * go back out to JSON scaled by DisplayUtil.getScaleXLocalToWeb. Editing methods change the points
 * in place and clear the cached path so the next drawPath rebuilds it. drawPath is the only
 * builder of pPath1 and mPaint, so drawBigger(Canvas, RectF) and isContainPath need an earlier
 * draw to have built them.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;

import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurveLine extends Shape {
    /**
     * Points in local coordinates; moveTo, scaleTo and transformScreen change these objects in
     * place.
     */
    private List<LinePointF> points;
    /**
     * Reused by every draw call and reset at the start of each one.
     */
    Matrix matrix;
    /**
     * Cached untransformed path; null means it must be rebuilt by drawPath.
     */
    private Path pPath1;
    /**
     * Copy of the inherited paint with color_2 applied, created together with pPath1.
     */
    private Paint mPaint;
    private float lastX;
    private float lastY;

    public CurveLine() {
        super(0, 0.0F);
        this.points = new ArrayList();
        this.matrix = new Matrix();
        this.lastX = 0.0F;
        this.lastY = 0.0F;
    }

    /**
     * Grows the bounds to cover each point. A lone point is padded by its own stroke width on
     * every side, e.g. (10,10) with width 2 gives (8,8)-(12,12).
     */
    public CurveLine(List<LinePointF> points, int color, float size, boolean erase, float scale) {
        super(color, size);
        this.points = new ArrayList();
        this.matrix = new Matrix();
        this.lastX = 0.0F;
        this.lastY = 0.0F;
        // The caller's list replaces the empty one and is kept without copying, so later edits
        // reach the caller's list too.
        this.points = points;
        Iterator i = points.iterator();

        while(i.hasNext()) {
            LinePointF cpointF = (LinePointF)i.next();
            if (points.size() == 1) {
                this.compareShapeSize(cpointF.x - cpointF.getStrokeWidth(), cpointF.y - cpointF.getStrokeWidth());
                this.compareShapeSize(cpointF.x + cpointF.getStrokeWidth(), cpointF.y + cpointF.getStrokeWidth());
            } else {
                this.compareShapeSize(cpointF.x, cpointF.y);
            }
        }

    }

    public CurveLine(JSONObject jsonObject, float strokeScale) {
        this.points = new ArrayList();
        this.matrix = new Matrix();
        this.lastX = 0.0F;
        this.lastY = 0.0F;

        try {

            // The width is scaled by strokeScale, and a zero result falls back to 1 so the stroke
            // stays visible.
            this.strokeWidth = strokeScale * Float.parseFloat(jsonObject.getString("width"));
            if (this.strokeWidth == 0.0F) {
                this.strokeWidth = 1.0F;
            }

            // In modes 9 and 10 the channels are stored as fractions and multiplied by 255 with
            // truncation, e.g. 0.5 becomes 127. Other modes store integers from 0 to 255.
            if (ToolBox.getInstance().getFileObject().getMode() != 9 && ToolBox.getInstance().getFileObject().getMode() != 10) {
                this.color_2 = Color.rgb(jsonObject.getInt("red"), jsonObject.getInt("green"), jsonObject.getInt("blue"));
            } else {
                this.color_2 = Color.rgb((int)(jsonObject.getDouble("red") * 255.0D), (int)(jsonObject.getDouble("green") * 255.0D), (int)(jsonObject.getDouble("blue") * 255.0D));
            }

            JSONArray pointsArray = jsonObject.getJSONArray("points");
            float prevX = 0.0F;
            float prevY = 0.0F;

            // The first point is always kept. Each later point is dropped when
            // DisplayUtil.distance to the last kept point is under 3, and prevX/prevY move only on
            // kept points.
            for(int i = 0; i < pointsArray.length(); ++i) {
                JSONObject pointObj = pointsArray.getJSONObject(i);
                float x = Float.parseFloat(pointObj.getString("cx")) * strokeScale;
                float y = Float.parseFloat(pointObj.getString("cy")) * strokeScale;
                // skip points too close to the previously kept one
                if (i != 0 && DisplayUtil.distance(x, y, prevX, prevY) < 3.0F) {
                    continue;
                }

                // A missing per-point width is stored as 0.
                if (pointObj.isNull("width")) {
                    this.points.add(new LinePointF(x, y, 0.0F));
                } else {
                    this.points.add(new LinePointF(x, y, strokeScale * (float)pointObj.getDouble("width")));
                }

                // The single-point padding tests the raw array length, not the kept count. It uses
                // the point's scaled width, or strokeWidth if none, e.g. x=10, width 2,
                // strokeScale 1 gives 8..12.
                if (pointsArray.length() == 1) {
                    this.compareShapeSize(x - (pointObj.isNull("width") ? this.strokeWidth : (float)pointObj.getDouble("width") * strokeScale), y - (pointObj.isNull("width") ? this.strokeWidth : (float)pointObj.getDouble("width") * strokeScale));
                    this.compareShapeSize(x + (pointObj.isNull("width") ? this.strokeWidth : (float)pointObj.getDouble("width") * strokeScale), y + (pointObj.isNull("width") ? this.strokeWidth : (float)pointObj.getDouble("width") * strokeScale));
                } else {
                    this.compareShapeSize(x, y);
                }

                prevX = x;
                prevY = y;
            }
        } catch (JSONException e) {
            // A parse error is only printed, so the shape keeps whatever fields and points were
            // read before it.
            e.printStackTrace();
        }

    }

    public void resetPath() {
        this.pPath1 = null;
    }

    public List<LinePointF> getPoints() {
        return this.points;
    }

    /**
     * Rescales every coordinate as value / old * new, e.g. x=100 with old 2 and new 3 becomes 150.
     * The loop body scales x and the update clause scales y.
     */
    @Override
    public void transformScreen(float oldScreenRadio, float newScreenRadio) {
        super.transformScreen(oldScreenRadio, newScreenRadio);

        LinePointF cpointF;
        for(Iterator i = this.points.iterator(); i.hasNext(); cpointF.y = cpointF.y / oldScreenRadio * newScreenRadio) {
            cpointF = (LinePointF)i.next();
            cpointF.x = cpointF.x / oldScreenRadio * newScreenRadio;
        }

        if (this.pPath1 != null) {
            this.pPath1.reset();
            this.pPath1 = null;
        }

    }

    /**
     * Builds pPath1 and mPaint only when pPath1 is null. Each point serves as the control point of
     * a quadratic ending at the midpoint to the next one, e.g. (0,0),(10,0) gives quadTo(0,0,5,0).
     * The curve therefore stops short of the last point, where the arrow starts.
     */
    private void drawPath() {
        if (this.pPath1 == null) {
            this.mPaint = new Paint(this.paint);
            this.mPaint.setColor(this.color_2);
            // With fewer than 4 points the cached path stays empty, so nothing is drawn.
            if (this.points.size() < 4) {
                this.pPath1 = new Path();
                return;
            }

            this.pPath1 = new Path();
            float mPreviousX = this.points.get(0).x;
            float mPreviousY = this.points.get(0).y;
            this.pPath1.moveTo(mPreviousX, mPreviousY);

            float mY;
            for(int i = 1; i <= this.points.size() - 1; ++i) {
                float mX = this.points.get(i).x;
                mY = this.points.get(i).y;
                this.pPath1.quadTo(mPreviousX, mPreviousY, (mPreviousX + mX) / 2.0F, (mPreviousY + mY) / 2.0F);
                mPreviousX = mX;
                mPreviousY = mY;
            }

            // arrow head at the end of the curve
            PointF[] pointArr = new PointF[2];

            for(int i = 0; i < 2; ++i) {
                pointArr[i] = new PointF();
            }

            // The arrow uses the last segment as its direction. rotateVec is called with angles of
            // plus and minus atan(0.5) and a length argument of sqrt(500), and each barb ends at
            // the last point minus the returned vector.
            float currentX = this.points.get(this.points.size() - 1).x;
            mY = this.points.get(this.points.size() - 1).y;
            float previousX = this.points.get(this.points.size() - 2).x;
            float previousY = this.points.get(this.points.size() - 2).y;
            float a = 500.0F;
            float b = 0.5F;
            double bAngle = Math.sqrt((double)a);
            double theta = Math.atan((double)b);
            float deltaX = currentX - previousX;
            float deltaY = mY - previousY;
            float[] res = DisplayUtil.rotateVec(deltaX, deltaY, theta, true, bAngle);
            float[] res1 = DisplayUtil.rotateVec(deltaX, deltaY, -theta, true, bAngle);
            pointArr[0].x = currentX - res[0];
            pointArr[0].y = mY - res[1];
            pointArr[1].x = currentX - res1[0];
            pointArr[1].y = mY - res1[1];
            // Each barb starts with its own moveTo from the tip, so the two lines are separate
            // strokes rather than one joined shape.
            this.pPath1.moveTo(currentX, mY);
            this.pPath1.lineTo(pointArr[0].x, pointArr[0].y);
            this.pPath1.moveTo(currentX, mY);
            this.pPath1.lineTo(pointArr[1].x, pointArr[1].y);
        }

    }

    /**
     * Erased shapes are skipped. The transform goes on a copy so the cached local path stays
     * unscaled, and the stroke width is scaled by the same factor as the geometry.
     */
    @Override
    public void draw(Canvas canvas, float scale) {
        if (!this.isErased) {
            this.matrix.reset();
            this.matrix.postScale(scale, scale);
            this.drawPath();
            Path path2 = new Path(this.pPath1);
            path2.transform(this.matrix);
            this.mPaint.setStrokeWidth(this.strokeWidth * scale);
            canvas.drawPath(path2, this.mPaint);
        }

    }

    /**
     * Scales and then shifts so rect's top-left maps to the origin, e.g. scale 2 and rect.left 10
     * take x=10 to 20-20=0. It checks for an empty point list but not isErased.
     */
    @Override
    public void draw(Canvas canvas, float scale, RectF rect) {
        if (this.points.size() != 0) {
            this.matrix.reset();
            this.matrix.postScale(scale, scale);
            this.matrix.postTranslate(-rect.left * scale, -rect.top * scale);
            this.drawPath();
            Path path2 = new Path(this.pPath1);
            path2.transform(this.matrix);
            this.mPaint.setStrokeWidth(this.strokeWidth * scale);
            canvas.drawPath(path2, this.mPaint);
        }

    }

    /**
     * Geometry is scaled by zoomRatio*FACTOR, while the translation and stroke width use FACTOR
     * alone. It always returns true.
     */
    @Override
    public boolean drawBigger(Canvas canvas, RectF rect, float zoomRatio) {
        this.matrix.reset();
        this.matrix.postScale(zoomRatio * FACTOR, zoomRatio * FACTOR);
        this.matrix.postTranslate(-rect.left * FACTOR, -rect.top * FACTOR);
        this.drawPath();
        Path path2 = new Path(this.pPath1);
        path2.transform(this.matrix);
        this.mPaint.setStrokeWidth(this.strokeWidth * FACTOR);
        canvas.drawPath(path2, this.mPaint);
        return true;
    }

    /**
     * Nothing here calls drawPath, so pPath1 and mPaint must come from an earlier draw. With no
     * points it returns true without drawing.
     */
    @Override
    public boolean drawBigger(Canvas canvas, RectF rect) {
        if (this.points.size() == 0) {
            return true;
        } else {
            this.matrix.reset();
            this.matrix.postScale(FACTOR, FACTOR);
            this.matrix.postTranslate(-rect.left * FACTOR, -rect.top * FACTOR);
            Path path2 = new Path(this.pPath1);
            path2.transform(this.matrix);
            this.mPaint.setStrokeWidth(this.strokeWidth * FACTOR);
            canvas.drawPath(path2, this.mPaint);
            return true;
        }
    }

    /**
     * Streams width, colour and point coordinates, multiplying each by the X local-to-web factor,
     * for y as well. Channels come from masks, e.g. 0xFF336699 gives 51, 102, 153, and modes 9 and
     * 10 write them as fractions of 255 to match the JSON constructor. Per-point widths are not
     * written.
     */
    @Override
    public void obj2Json(JsonGenerator jsonGene) throws Exception {
        jsonGene.writeStartObject();
        jsonGene.writeNumberField("width", (double)(this.strokeWidth * DisplayUtil.getScaleXLocalToWeb()));
        int red = (this.color_2 & 16711680) >> 16;
        int green = (this.color_2 & '\uff00') >> 8;
        int blue = this.color_2 & 255;
        if (ToolBox.getInstance().getFileObject().getMode() != 9 && ToolBox.getInstance().getFileObject().getMode() != 10) {
            jsonGene.writeNumberField("red", red);
            jsonGene.writeNumberField("green", green);
            jsonGene.writeNumberField("blue", blue);
        } else {
            jsonGene.writeNumberField("red", (float)red / 255.0F);
            jsonGene.writeNumberField("green", (float)green / 255.0F);
            jsonGene.writeNumberField("blue", (float)blue / 255.0F);
        }

        jsonGene.writeStringField("type", "curve");
        jsonGene.writeStringField("id", "");
        jsonGene.writeArrayFieldStart("points");

        for (LinePointF cpoint : this.points) {
            jsonGene.writeStartObject();
            jsonGene.writeStringField("cx", this.decimalFormat.format((double)(cpoint.x * DisplayUtil.getScaleXLocalToWeb())));
            jsonGene.writeStringField("cy", this.decimalFormat.format((double)(cpoint.y * DisplayUtil.getScaleXLocalToWeb())));
            jsonGene.writeEndObject();
        }

        jsonGene.writeEndArray();
        jsonGene.writeEndObject();
    }

    /**
     * Unlike the streaming version, this writes integer channels in every mode. The coordinates go
     * out as strings from decimalFormat.
     */
    @Override
    public JSONObject obj2Json() throws Exception {
        JSONObject jsonObject = new JSONObject();
        int red = (this.color_2 & 16711680) >> 16;
        int green = (this.color_2 & '\uff00') >> 8;
        int blue = this.color_2 & 255;
        jsonObject.put("width", this.strokeWidth * DisplayUtil.getScaleXLocalToWeb());
        jsonObject.put("red", red);
        jsonObject.put("green", green);
        jsonObject.put("blue", blue);
        jsonObject.put("type", "curve");
        JSONArray posJsonArry = new JSONArray();

        for(int i = 0; i < this.points.size(); ++i) {
            JSONObject posJsonObj = new JSONObject();
            LinePointF cpoint = this.points.get(i);
            posJsonObj.put("cx", this.decimalFormat.format((double)(cpoint.x * DisplayUtil.getScaleXLocalToWeb())));
            posJsonObj.put("cy", this.decimalFormat.format((double)(cpoint.y * DisplayUtil.getScaleXLocalToWeb())));
            posJsonArry.put(i, posJsonObj);
        }

        jsonObject.put("points", posJsonArry);
        return jsonObject;
    }

    @Override
    public void json2Obj() {
    }

    /**
     * The update clause shifts y after the body shifts x. The bounds move by the same offset
     * instead of being recomputed, and the path is cleared for rebuilding.
     */
    @Override
    public void moveTo(float dx, float dy) {
        LinePointF cpointF;
        for(Iterator i = this.points.iterator(); i.hasNext(); cpointF.y += dy) {
            cpointF = (LinePointF)i.next();
            cpointF.x += dx;
        }

        this.shapeSize.left += dx;
        this.shapeSize.right += dx;
        this.shapeSize.top += dy;
        this.shapeSize.bottom += dy;
        this.pPath1 = null;
    }

    /**
     * Each point goes through the inherited scaleTo helper. The old top-left corner goes through
     * it too, with scaleRatio as its width argument.
     */
    @Override
    public void scaleTo(float scaleRatio, RectF bounds) {
        Iterator i = this.points.iterator();

        while(i.hasNext()) {
            LinePointF cpointF = (LinePointF)i.next();
            this.scaleTo(cpointF, scaleRatio, bounds);
        }

        LinePointF topLeft = this.scaleTo(new LinePointF(this.shapeSize.left, this.shapeSize.top, scaleRatio), scaleRatio, bounds);
        // Right and bottom must be set before left and top are overwritten, because width() and
        // height() still read the old bounds. For example, width 10, ratio 2 and topLeft.x 5 give
        // right 25.
        this.shapeSize.right = this.shapeSize.width() * scaleRatio + topLeft.x;
        this.shapeSize.bottom = this.shapeSize.height() * scaleRatio + topLeft.y;
        this.shapeSize.left = topLeft.x;
        this.shapeSize.top = topLeft.y;
        this.pPath1 = null;
    }

    @Override
    public void scaleEnd() {
    }

    /**
     * Returns true at the first point inside (x1,y1)-(x2,y2) and false for an empty list.
     * RectF.contains rejects any rect whose corners are reversed and excludes the right and bottom
     * edges.
     */
    @Override
    public boolean isContainPoints(float x1, float y1, float x2, float y2) {
        LogUtil.d("Line", "isContainPoints");
        RectF r = new RectF(x1, y1, x2, y2);
        Iterator i = this.points.iterator();

        PointF point;
        do {
            if (!i.hasNext()) {
                return false;
            }

            point = (PointF)i.next();
        } while(!r.contains(point.x, point.y));

        return true;
    }

    /**
     * Turns the cached path into a region clipped to its own bounds, truncated to ints.
     * quickReject gives a fast miss, and otherwise op intersects in place and reports whether
     * anything overlaps. pPath1 must already be built.
     */
    @Override
    public boolean isContainPath(Region rgn) {
        Region rTemp = new Region();
        RectF f = new RectF();
        this.pPath1.computeBounds(f, true);
        rTemp.setPath(this.pPath1, new Region((int)f.left, (int)f.top, (int)f.right, (int)f.bottom));
        return !rTemp.quickReject(rgn) && rTemp.op(rgn, Region.Op.INTERSECT);
    }

    /**
     * Maps only the bounds, not the points or path. Local-to-view computes value*scale+delta and
     * the reverse undoes it, e.g. left 10 with scale 2 and deltaX 5 gives 25, and (25-5)/2 returns
     * 10.
     */
    public void shapeSizeChange(boolean _isLocalToView, float scale, float deltaX, float deltaY) {
        if (_isLocalToView) {
            this.shapeSize.left = this.shapeSize.left * scale + deltaX;
            this.shapeSize.right = this.shapeSize.right * scale + deltaX;
            this.shapeSize.top = this.shapeSize.top * scale + deltaY;
            this.shapeSize.bottom = this.shapeSize.bottom * scale + deltaY;
        } else {
            this.shapeSize.left = (this.shapeSize.left - deltaX) / scale;
            this.shapeSize.right = (this.shapeSize.right - deltaX) / scale;
            this.shapeSize.top = (this.shapeSize.top - deltaY) / scale;
            this.shapeSize.bottom = (this.shapeSize.bottom - deltaY) / scale;
        }

    }
}
