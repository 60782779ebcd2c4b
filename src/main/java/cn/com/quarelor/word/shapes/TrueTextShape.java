/*
 * Holds a plain text string with no geometry or drawing. The JSON constructor reads "text" and the
 * serialisers write it back, while the drawing, hit-testing and scaling overrides are no-ops.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.RectF;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

public class TrueTextShape extends Shape{
	
	private String text;

	public TrueTextShape(JSONObject jSon) {
		try {
			// An absent "text" key yields an empty string rather than null. The no-argument
			// constructor, however, leaves text null until setText is called.
			if (jSon.has("text")) {
				this.text = jSon.getString("text");
			} else {
				this.text = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public TrueTextShape() {
	}

	@Override
	public void draw(Canvas canvas, float zoom) {

	}

	@Override
	public boolean isContainPoints(float x1, float y1, float x2, float y2) {
		return false;
	}

	@Override
	public void scaleTo(float zoom, RectF clip) {

	}

	@Override
	public void moveTo(float dx, float dy) {

	}

	@Override
	public void obj2Json(JsonGenerator jsonGenerator) throws Exception {
		// Only a single field is written, with no start or end object, so the caller must already
		// have opened an object on the generator.
		jsonGenerator.writeStringField("text", text);
	}

	@Override
	public JSONObject obj2Json() throws Exception {
		JSONObject jSon = new JSONObject();
		jSon.put("text", text);
		return jSon;
	}

	@Override
	public void json2Obj() {

	}

	@Override
	public void scaleEnd() {

	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
