/*
 * Holds a positioned text annotation and handles its drawing and JSON round trip. It is built
 * either from a JSON object, with positions and size multiplied by the caller's scale and a fixed
 * dark colour, or through setText, which also stamps the current date. The three drawing paths
 * each wrap the text with a StaticLayout as wide as the screen times the zoom, using a 1.7
 * line-spacing multiplier. They differ only in how they translate the canvas. Serialisation
 * multiplies position and size by the local-to-web factor, while hit testing and moving do
 * nothing.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

public class TextShape extends Shape {

	private int x;
	private int y;
	private String text;
	private String time;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public TextShape(int type, float strokeWidth) {
		super(type, strokeWidth);
	}

	public TextShape(JSONObject obj, float scale) {
		try {
			// Scaling happens before the int cast, so fractions are truncated: startX 101 with
			// scale 1.5 gives 151.5, stored as 151.
			x = (int) (obj.getInt("startX") * scale);
			y = (int) (obj.getInt("startY") * scale);
			// "size" is read as a string and parsed as a float. The scaled value becomes the font
			// size used by every draw method.
			strokeWidth = Float.parseFloat(obj.getString("size")) * scale;
			text = obj.getString("text");
			this.color_2 = MyApplication.getContext().getResources()
					.getColor(R.color.word_text_dark);
			// "time" is kept only when the key is present and not JSON null; otherwise the field
			// stays null.
			if (!obj.isNull("time")) {
				// 添加修改时间
				time = obj.getString("time");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setText(String text, int x, int y) {
		this.text = text;
		this.x = x;
		this.y = y;
		// Every placement through this overload records the current date, which obj2Json() later
		// writes as "time".
		this.time = DisplayUtil.getCurrentDate();
	}

	@Override
	public void draw(Canvas canvas, float zoom) {
		Paint paint = ToolBox.getInstance().getTextPaint();
		TextPaint textPaint = new TextPaint(paint);
		textPaint.setTextSize(strokeWidth * zoom);
		textPaint.setColor(color_2);
		StaticLayout str = new StaticLayout(text, textPaint,
				(int) (MyApplication.getDispalyMetrics().widthPixels * zoom),
				Layout.Alignment.ALIGN_NORMAL, 1.7f, 0.0f, true);
		// Wrapping save() and restore() around translate() keeps the offset from leaking into
		// shapes drawn afterwards on the same canvas.
		canvas.save();
		canvas.translate(x * zoom, y * zoom);
		str.draw(canvas);
		canvas.restore();
	}

	@Override
	public void draw(Canvas canvas, float zoom, RectF clip) {
		Paint paint = ToolBox.getInstance().getTextPaint();
		TextPaint textPaint = new TextPaint(paint);
		textPaint.setTextSize(strokeWidth * zoom);
		textPaint.setColor(color_2);
		StaticLayout str = new StaticLayout(text, textPaint,
				(int) (MyApplication.getDispalyMetrics().widthPixels * zoom),
				Layout.Alignment.ALIGN_NORMAL, 1.7f, 0.0f, true);
		canvas.save();
		// Subtracting the clip origin moves the text into clip-relative space: x 300, clip.left
		// 200 and zoom 2 give a horizontal offset of 200.
		canvas.translate((x - clip.left) * zoom, (y - clip.top) * zoom);
		str.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean isContainPoints(float x1, float y1, float x2, float y2) {
		return false;
	}

	@Override
	public void moveTo(float dx, float dy) {

	}

	@Override
	public boolean drawBigger(Canvas canvas, RectF myZoom) {
		Paint paint = ToolBox.getInstance().getTextPaint();
		TextPaint textPaint = new TextPaint(paint);
		// FACTOR takes the place of a caller zoom here, so the font size, wrap width and offset
		// relative to myZoom are all enlarged by the same constant. The method always reports
		// true.
		textPaint.setTextSize(strokeWidth * FACTOR);
		textPaint.setColor(color_2);
		StaticLayout str = new StaticLayout(text, textPaint,
				(int) (MyApplication.getDispalyMetrics().widthPixels * FACTOR),
				Layout.Alignment.ALIGN_NORMAL, 1.7f, 0.0f, true);
		canvas.save();
		canvas.translate((x - myZoom.left) * FACTOR, (y - myZoom.top) * FACTOR);
		str.draw(canvas);
		canvas.restore();
		return true;
	}

	@Override
	public void scaleTo(float zoom, RectF clip) {

	}

	@Override
	public void scaleEnd() {
	}

	@Override
	public void obj2Json(JsonGenerator jsonGenerator) throws Exception {
		jsonGenerator.writeStartObject();
		// This streaming form writes no "time" or "isbold", unlike obj2Json(). Every numeric field
		// is multiplied by getScaleXLocalToWeb().
		jsonGenerator.writeNumberField("startX", x
				* DisplayUtil.getScaleXLocalToWeb());
		jsonGenerator.writeNumberField("startY", y
				* DisplayUtil.getScaleXLocalToWeb());
		jsonGenerator.writeNumberField("size", strokeWidth
				* DisplayUtil.getScaleXLocalToWeb());
		jsonGenerator.writeStringField("text", text);
		jsonGenerator.writeStringField("type", "alltext");
		jsonGenerator.writeEndObject();
	}

	@Override
	public JSONObject obj2Json() throws Exception {
		JSONObject jSon = new JSONObject();
		// Positions go through decimalFormat and so are stored as strings, while "size" stays a
		// raw float.
		jSon.put("startX",
				decimalFormat.format((float) x
						* DisplayUtil.getScaleXLocalToWeb()));
		jSon.put("startY",
				decimalFormat.format((float) y
						* DisplayUtil.getScaleXLocalToWeb()));
		jSon.put("size", strokeWidth
				* DisplayUtil.getScaleXLocalToWeb());
		jSon.put("text", text);
		jSon.put("isbold", 0);
		jSon.put("type", "alltext");
		// Android's JSONObject drops the key when the value is null, so a shape never given a time
		// has no "time" entry.
		jSon.put("time", time);
		return jSon;
	}

	@Override
	public void json2Obj() {

	}

}
