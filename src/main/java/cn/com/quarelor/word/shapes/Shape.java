/*
 * Defines the state and contract common to every drawable shape: colour, stroke width, an erased
 * flag, selection state and an axis-aligned bounding box called shapeSize. The three static paints
 * are copied from the tool box when the first shape is constructed and are then shared by all
 * shapes. Subclasses grow shapeSize through compareShapeSize as they set their points. setSelected
 * and isContained use shapeSize for quick accept or reject before asking the subclass about exact
 * geometry. transformScreen, moveTo and scaleTo keep a shape's coordinates in step with changes to
 * the view's scale.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.tools.ToolBox;

import java.text.DecimalFormat;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

/**
 * 图形抽象类
 * 图形都是简单的json格式，用于传递到平台
 */
public abstract class Shape {

    public static final String ALPHA = "alpha";
    public static final String BLUE = "blue";
    public static final String DATA = "data";
    public static final String GREEN = "green";
    public static final String HEIGHT = "height";
    public static final String ISBOLD = "isbold";
    public static final String ISBIG = "isbig";
    public static final String ISERASER = "iseraser";
    public static final String NAME = "name";
    public static final String RED = "red";
    public static final String SCALE = "scale";
    public static final String SIZE = "size";
    public static final String TEXT = "text";
    public static final String TIME = "time";
    public static final String TYPE = "type";
    public static final String WIDTH = "width";
    public static final String ISWRITE = "isWrite";
    public static final String ID = "id";
    public static final String STARTX = "startX";
    public static final String STARTY = "startY";
    public static final String POINTS = "POINTS";
    /**
     * Formats with one fractional digit. It is shared and static, so all shapes format coordinates
     * the same way.
     */
    protected static DecimalFormat decimalFormat = new DecimalFormat("#.0");
    /**
     * The public static magnification used by the drawBigger renderings of subclasses.
     */
    static public float FACTOR = 5;
    protected static Paint paint;
    protected static Paint paintSelected;
    protected static Paint earsePaint;
    protected int isEraser;
    /**
     * Only the string "1" makes isWrite return true.
     */
    protected String write = "0";
    protected boolean isErased;
    protected int color;
    protected int color_2;
    protected float strokeWidth;
    protected boolean isSelected;
    protected RectF currentRect;
    protected RectF shapeSize;
    public Shape() {
        init();
    }
    public Shape(int color, float width) {
        this.color = color;
        this.color_2 = color;
        this.strokeWidth = width;
        init();
    }
    /**
     * Each static paint is created only once, when the first shape is constructed.
     */
    private void init() {
        if (paint == null) {
            paint = new Paint(ToolBox.getInstance().getDrawPaint());
        }
        if (paintSelected == null) {
            paintSelected = new Paint(ToolBox.getInstance().getDrawSelectedPaint());
        }
        if (earsePaint == null) {
            earsePaint = new Paint(ToolBox.getInstance().getEraserPaint());
        }
        if (MyApplication.getPointF() == null) {
            // The bounds start inverted, with left and top at the screen size (or the stored
            // point) and right and bottom at 0. The first compareShapeSize call inside that range
            // then sets both edges. For example, on a 1080×1920 screen, a point (100,200) gives
            // left = right = 100 and top = bottom = 200.
            shapeSize = new RectF(MyApplication.getDispalyMetrics().widthPixels, MyApplication
                    .getDispalyMetrics().heightPixels, 0, 0);
        } else {
            shapeSize = new RectF(MyApplication.getPointF().x, MyApplication.getPointF().y, 0, 0);
        }
    }
    public abstract void json2Obj();
    public abstract JSONObject obj2Json() throws Exception;
    public abstract void obj2Json(JsonGenerator g) throws Exception;
    public RectF getCurrentRect() {
        return currentRect;
    }
    public void setCurrentRect(RectF currentRect) {
        this.currentRect = currentRect;
    }
    public RectF getShapeSize() {
        return shapeSize;
    }
    public boolean isSelected() {
        return isSelected;
    }
    public void transformScreen(float preScale, float newScale) {
        // Divides by preScale and multiplies by newScale, so preScale must not be zero.
        shapeSize.left = (shapeSize.left / preScale) * newScale;
        shapeSize.top = (shapeSize.top / preScale) * newScale;
        shapeSize.right = (shapeSize.right / preScale) * newScale;
        shapeSize.bottom = (shapeSize.bottom / preScale) * newScale;
    }
    /**
     * Widens the bounds only when needed, so the box grows toward each point and never shrinks.
     */
    public void compareShapeSize(float x, float y) {
        if (x < shapeSize.left) {
            shapeSize.left = x;
        }
        if (x > shapeSize.right) {
            shapeSize.right = x;
        }
        if (y < shapeSize.top) {
            shapeSize.top = y;
        }
        if (y > shapeSize.bottom) {
            shapeSize.bottom = y;
        }
    }
    public boolean contains(float x, float y) {
        return false;
    }
    public void setSelected(float startX, float startY, float endX, float endY) {
        // There are three cases. Bounds that lie fully outside the selection give false. Bounds
        // that lie strictly inside give true. Bounds that partly overlap are decided by the
        // subclass's isContainPoints.
        if (shapeSize.right < startX || shapeSize.bottom < startY || shapeSize.left > endX || shapeSize.top > endY) {
            isSelected = false;
        } else if (shapeSize.left > startX && shapeSize.top > startY && shapeSize.right < endX
                && shapeSize.bottom < endY) {
            isSelected = true;
        } else {
            isSelected = isContainPoints(startX, startY, endX, endY);
        }
    }
    /**
     * 判断是否包含在其中(矩形区域)
     */
    public abstract boolean isContainPoints(float startX, float startY, float endX, float endY);
    /**
     * 判断是否包含在其中(不规则区域)
     */
    public boolean isContainPath(Region region) {
        return false;
    }
    /**
     * Returns false only when the bounds lie fully outside rect. Any overlap, including edges that
     * only touch, returns true.
     */
    public boolean isContained(RectF rect) {
        if (shapeSize.right < rect.left || shapeSize.bottom < rect.top || shapeSize.left > rect.right
                || shapeSize.top > rect.bottom) {
            return false;
        }
        if (shapeSize.left > rect.left && shapeSize.top > rect.top && shapeSize.right < rect.right
                && shapeSize.bottom < rect.bottom) {
            return true;
        }
        return true;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public abstract void draw(Canvas c, float scale);

    public abstract void moveTo(float dx, float dy);

    public abstract void scaleTo(float factor, RectF focal);

    public abstract void scaleEnd();

    /**
     * Changes the passed point in place and returns that same object. The point is scaled away
     * from the focal point's left and top. For example, focal.left 10, x 30 and factor 2 give 50,
     * and the stroke width doubles.
     */
    public LinePointF scaleTo(LinePointF sublinePointF, float factor, RectF focal) {
        sublinePointF.setStrokeWidth(sublinePointF.getStrokeWidth() * factor);
        sublinePointF.x = focal.left + (sublinePointF.x - focal.left) * factor;
        sublinePointF.y = focal.top + (sublinePointF.y - focal.top) * factor;
        return sublinePointF;
    }

    public boolean isErased() {
        return isErased;
    }

    public void setErased(boolean erased) {
        isErased = erased;
    }

    public boolean isWrite() {
        if ("1".equals(write)) {
            return true;
        }
        return false;
    }

    /**
     * By default nothing is drawn and drawBigger returns false. Subclasses override these methods
     * to support offset rendering and magnified rendering.
     */
    public void draw(Canvas c, float scale, RectF rect) {}

    public boolean drawBigger(Canvas c, RectF rect) {
        return false;
    }

    public boolean drawBigger(Canvas c, RectF rect, float bigFactor) {
        return false;
    }
}
