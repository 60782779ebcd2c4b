/*
 * An ellipse outline inscribed in the rectangle from (startX, startY) to (endX, endY). drawPath
 * builds the path lazily and caches it in linePath. Every method that changes the coordinates
 * nulls linePath so that the next draw rebuilds it. Each draw copies the cached path, transforms
 * the copy with the shared matrix and scales the stroke width, so the cache stays in model
 * coordinates. Serialisation happens only through the JsonGenerator form; obj2Json() returns null.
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

public class Oval extends Shape {
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    private Paint mPaint;
    private Path linePath;

    private Matrix matrix = new Matrix();

    public Oval(float startCricleX, float startCricleY, float endCricleX,
                float endCricleY, int color, float width) {
        super(color, width);
        this.startX = startCricleX;
        this.startY = startCricleY;
        this.endX = endCricleX;
        this.endY = endCricleY;
        // The bounds are padded by the stroke width. For example start (10,10), end (50,30) and
        // width 2 give the corners (8,8) and (52,32).
        compareShapeSize(startX - width, startY - width);
        compareShapeSize(endX + width, endY + width);
    }

    public Oval(JSONObject jsonObject, float rate) {
        try {
            this.strokeWidth = Float.parseFloat(jsonObject.getString("width"))
                    * rate;
            // A width of 0 is raised to 1 so the outline stays visible.
            if (this.strokeWidth == 0) {
                this.strokeWidth = 1;
            }
            int red = jsonObject.getInt("red");
            int green = jsonObject.getInt("green");
            int blue = jsonObject.getInt("blue");
            this.color = Color.rgb(red, green, blue);
            this.startX = Float.parseFloat(jsonObject.getString("x1")) * rate;
            this.startY = Float.parseFloat(jsonObject.getString("y1")) * rate;
            this.endX = Float.parseFloat(jsonObject.getString("x2")) * rate;
            this.endY = Float.parseFloat(jsonObject.getString("y2")) * rate;
            // The type defaults to "oval". Bounds are only set for that type, so any other type
            // leaves shapeSize untouched.
            String string = jsonObject.has("type") ? jsonObject
                    .getString("type") : "oval";
            if ("oval".equals(string)) {
                compareShapeSize(startX - strokeWidth, startY - strokeWidth);
                compareShapeSize(endX + strokeWidth, endY + strokeWidth);
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void transformScreen(float oldWidth, float newWidth) {
        super.transformScreen(oldWidth, newWidth);
        // The same oldWidth-to-newWidth ratio is applied to both axes. The cached path is dropped
        // so that it is rebuilt from the new coordinates.
        this.startX = startX / oldWidth * newWidth;
        this.startY = startY / oldWidth * newWidth;
        this.endX = endX / oldWidth * newWidth;
        this.endY = endY / oldWidth * newWidth;
        if (linePath != null) {
            linePath.reset();
            linePath = null;
        }
    }

    private void drawPath() {
        if (linePath == null) {
            // The paint is copied from the inherited paint on each rebuild, so colour or paint
            // changes show up once linePath has been cleared.
            mPaint = new Paint(paint);
            mPaint.setColor(color);
            linePath = new Path();
            RectF rf = new RectF(startX, startY, endX, endY);
            linePath.addOval(rf, Path.Direction.CCW);
        }
    }

    @Override
    public void draw(Canvas canvas, float screenScale) {
        if (isErased) {
            return;
        }

        drawPath();

        // The matrix is shared across calls, so it is reset before each use.
        matrix.reset();
        matrix.postScale(screenScale, screenScale);
        Path dstPath = new Path(linePath);
        dstPath.transform(matrix);
        mPaint.setStrokeWidth(strokeWidth * screenScale);
        canvas.drawPath(dstPath, mPaint);
    }

    @Override
    public void draw(Canvas canvas, float scale, RectF oriRect) {
        if (isErased) {
            return;
        }

        drawPath();

        matrix.reset();
        matrix.postScale(scale, scale);
        // Scale then translate maps a point p to (p - oriRect.left) * scale.
        matrix.postTranslate(-oriRect.left * scale,
                -oriRect.top * scale);
        Path dstPath = new Path(linePath);
        dstPath.transform(matrix);
        mPaint.setStrokeWidth(strokeWidth * scale);
        canvas.drawPath(dstPath, mPaint);
    }

    @Override
    public boolean drawBigger(Canvas canvas, RectF oribox) {
        if (isErased) {
            return true;
        }

        drawPath();

        matrix.reset();
        matrix.postScale(FACTOR, FACTOR);
        matrix.postTranslate(-oribox.left * FACTOR, -oribox.top * FACTOR);
        Path dstPath = new Path(linePath);
        dstPath.transform(matrix);
        mPaint.setStrokeWidth(strokeWidth * FACTOR);
        canvas.drawPath(dstPath, mPaint);
        return true;
    }

    @Override
    public boolean drawBigger(Canvas canvas, RectF oribox, float screenScale) {
        if (isErased) {
            return true;
        }

        drawPath();

        matrix.reset();
        // The path is scaled by FACTOR*screenScale, while the stroke width below uses FACTOR
        // alone.
        matrix.postScale(FACTOR * screenScale, FACTOR * screenScale);
        matrix.postTranslate(-oribox.left * FACTOR,
                -oribox.top * FACTOR);
        Path dstPath = new Path(linePath);
        dstPath.transform(matrix);
        mPaint.setStrokeWidth(strokeWidth * FACTOR);
        canvas.drawPath(dstPath, mPaint);
        return true;
    }

    @Override
    public void obj2Json(JsonGenerator jsonGenerator) throws Exception {
        jsonGenerator.writeStartObject();
        jsonGenerator.writeNumberField("width", strokeWidth
                * DisplayUtil.getScaleXLocalToWeb());
        // The channels are taken by mask and shift, and alpha is dropped. For example 0xFF3366CC
        // gives 51, 102 and 204.
        int red = (color & 0xFF0000) >> 16;
        int green = (color & 0x00FF00) >> 8;
        int blue = (color & 0x0000FF);
        jsonGenerator.writeNumberField("red", red);
        jsonGenerator.writeNumberField("green", green);
        jsonGenerator.writeNumberField("blue", blue);
        jsonGenerator.writeStringField("type", "oval");

        jsonGenerator.writeStringField("x1", decimalFormat.format(startX
                * DisplayUtil.getScaleXLocalToWeb()));
        jsonGenerator.writeStringField("y1", decimalFormat.format(startY
                * DisplayUtil.getScaleXLocalToWeb()));
        jsonGenerator.writeStringField("x2", decimalFormat.format(endX
                * DisplayUtil.getScaleXLocalToWeb()));
        jsonGenerator.writeStringField("y2", decimalFormat.format(endY
                * DisplayUtil.getScaleXLocalToWeb()));

        jsonGenerator.writeEndObject();
    }

    @Override
    public void moveTo(float dx, float dy) {
        startX += dx;
        startY += dy;
        endX += dx;
        endY += dy;
        shapeSize.left += dx;
        shapeSize.right += dx;
        shapeSize.top += dy;
        shapeSize.bottom += dy;
        // The cached path is dropped so that the next draw uses the moved corners.
        linePath = null;
    }

    @Override
    public void scaleTo(float scale, RectF oriRect) {
        // Only the end corner is scaled about oriRect's top-left, and the start stays fixed. For
        // example left 100, endX 150 and scale 2 give endX 200. right and bottom are set to the
        // end corner itself, without the stroke padding the constructors add.
        strokeWidth *= scale;
        endX = oriRect.left + (endX - oriRect.left) * scale;
        endY = oriRect.top + (endY - oriRect.top) * scale;
        shapeSize.right = endX;
        shapeSize.bottom = endY;
        linePath = null;
    }

    @Override
    public void scaleEnd() {

    }

    @Override
    public boolean isContainPoints(float left, float top, float right,
                                   float bottom) {
        RectF rect = new RectF(left, top, right, bottom);
        // True only when the whole start-to-end rectangle lies inside the query rectangle.
        return rect.contains(startX, startY, endX, endY);
    }

    @Override
    public boolean isContainPath(Region region) {
        Region sectRegion = new Region();
        RectF linerect = new RectF();
        Path path = new Path();
        // An ellipse region is built and intersected with region, in the same way as the image hit
        // test. quickReject short-circuits clear misses.
        path.moveTo(startX, startY);
        RectF oval = new RectF(startX, startY, endX, endY);
        path.addOval(oval, Path.Direction.CCW);
        path.computeBounds(linerect, true);
        sectRegion.setPath(path, new Region((int) linerect.left,
                (int) linerect.top, (int) linerect.right,
                (int) linerect.bottom));
        if (!sectRegion.quickReject(region)) {
            return sectRegion.op(region, Region.Op.INTERSECT);
        }
        return false;
    }

    @Override
    public void json2Obj() {

    }

    @Override
    public JSONObject obj2Json() throws Exception {
        return null;
    }
}
