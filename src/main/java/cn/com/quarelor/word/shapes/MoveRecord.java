/*
 * A recorded sound marker at integer coordinates. It is read from the JSON keys x, y and name, and
 * written only through the JsonGenerator form. Drawing, scaling, json2Obj and hit testing do
 * nothing, and obj2Json() returns null. The written time is the current date at the moment of
 * writing, not the stored time field.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;

import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

/**
* 采集的语音的数据
*/
public class MoveRecord extends Shape {
    private int x;
    private int y;
    private String name;
    private String time;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public MoveRecord() {
        super();
    }

    /**
     * A missing key ends parsing silently, and the fields after it keep their defaults.
     */
    public MoveRecord(JSONObject jsonObject, float rate) {
        try {
            x = (int) (jsonObject.getInt("x") * rate);
            y = (int) (jsonObject.getInt("y") * rate);
            this.name = jsonObject.getString("name");
        } catch (Exception e) {
        }
    }

    @Override
    public void obj2Json(JsonGenerator jsonGenerator) throws Exception {
        if (!isErased) {
            jsonGenerator.writeStartObject();
            // x uses the X factor and y uses the Y factor; each product is written as a
            // floating-point number.
            jsonGenerator.writeNumberField("x", x
                    * DisplayUtil.getScaleXLocalToWeb());
            jsonGenerator.writeNumberField("y", y
                    * DisplayUtil.getScaleYLocalToWeb());
            jsonGenerator.writeStringField("type", "sound");
            jsonGenerator.writeStringField("name", this.name);
            jsonGenerator.writeNumberField("isWrite", 1);
            jsonGenerator.writeStringField("time", DisplayUtil.getCurrentDate());
            jsonGenerator.writeEndObject();
        }
    }

    @Override
    public void moveTo(float dx, float dy) {
        // The compound assignment truncates the fraction for the int fields while shapeSize moves
        // by the exact amount. For example x=10 with dx=2.7 gives x=12, while shapeSize shifts by
        // 2.7.
        x += dx;
        y += dy;
        shapeSize.left += dx;
        shapeSize.right += dx;
        shapeSize.top += dy;
        shapeSize.bottom += dy;
    }

    @Override
    public void scaleTo(float scale, RectF oriRect) {

    }

    @Override
    public void transformScreen(float preScale, float newScale) {
        super.transformScreen(preScale, newScale);
        // For example y=50, preScale=2, newScale=3 gives 75, truncated to int.
        x = (int) (x / preScale * newScale);
        y = (int) (y / preScale * newScale);
    }

    @Override
    public void scaleEnd() {

    }

    @Override
    public boolean isContainPoints(float left, float top, float right,
                                   float bottom) {
        return false;
    }

    @Override
    public void json2Obj() {

    }

    @Override
    public JSONObject obj2Json() throws Exception {
        return null;
    }

    @Override
    public void draw(Canvas canvas, float scale) {

    }
}
