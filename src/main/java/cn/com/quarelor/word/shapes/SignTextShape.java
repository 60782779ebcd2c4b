/*
 * Holds the handwritten-sign text blocks of a document. Each SignText block sits at a rectangle
 * and holds a vertical stack of SignShape entries, where sign 0 is a plain text line and sign 1 is
 * a "key value" line. Blocks come from a JSON array, with coordinates divided by the local-to-web
 * scale, or from addData, which finds a block by component id and merges new values through
 * handle. Every change ends in reset, which recomputes each entry's top padding so the entries
 * stack in list order. Drawing goes from the outer list to each block, which transforms the canvas
 * to its origin and lets each entry offset itself; obj2Json writes the same structure back with
 * coordinates multiplied by the scale.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手签文字Shape
 *
 */
public class SignTextShape extends Shape {

	public SignTextShape(){}
	
	public SignTextShape(JSONArray jsonArray){
		// Each array element becomes one SignText. Any exception ends parsing without notice, and
		// the blocks read before it stay in list.
		try {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new SignText(jsonArray.getJSONObject(i)));
			}
		} catch (Exception e) {
			
		} 
	}
	
	/**
	 * One entry of a block, wrapped to the block width. Entries whose sign is not 0 are drawn
	 * shifted right by one measured character width.
	 */
	public static class SignShape extends Shape{

		private String text;
		private int sign;
		private int padding;
		private float width;
		/**
		 * Rebuilt by initLayout whenever text changes, so getHeight always matches the current
		 * text.
		 */
		private StaticLayout layout;
		public void setPadding(int padding) {
			this.padding = padding;
		}

		/**
		 * A spacing multiplier of 0 plus an added spacing equal to the text size makes every
		 * wrapped line advance by exactly the text size. For example, at size 30 a three-line
		 * entry is 90 high.
		 */
		private void initLayout(){
			Paint paint1 = ToolBox.getInstance().getTextPaint();
			TextPaint paint = new TextPaint(paint1);
			paint.setTextSize(ToolBox.getInstance().getTextSize());
			paint.setFakeBoldText(false);
			paint.setColor(Color.BLACK);
			layout = new StaticLayout(text, paint, (int)width, Layout.Alignment.ALIGN_NORMAL, 0, ToolBox.getInstance().getTextSize(), true);
		}
		
		
		
		public SignShape(int sign, String text, float width) {
			this.width = width;
			this.sign = sign;
			this.text = text;
			initLayout();
		}
		
		public void setText(String text){
			this.text = text;
			initLayout();
		}

		public SignShape(JSONObject json, float width) throws JSONException{
			this.width = width;
			this.sign = json.getInt("sign");
			this.text = json.getString("text");
			initLayout();
		}
		
		/**
		 * Scale is not applied here because the owning SignText has already scaled the canvas.
		 * Only the padding that reset assigned moves the entry down.
		 */
		@Override
		public void draw(Canvas canvas, float scale) {
			canvas.save();
			if(sign == 0) {
				canvas.translate(0, padding);
			} else {
				canvas.translate(paint.measureText("\u73af", 0, 1),padding);
			}
			layout.draw(canvas);
			canvas.restore();
		}

		@Override
		public boolean drawBigger(Canvas canvas,
				RectF bounds) {
			canvas.save();
			if(sign == 0) {
				canvas.translate(0, padding);
			} else {
				canvas.translate(paint.measureText("\u73af", 0, 1),padding);
			}
			layout.draw(canvas);
			canvas.restore();
			return true;
		}

		@Override
		public void draw(Canvas canvas, float scale, RectF bounds) {
			canvas.save();
			if(sign == 0) {
				canvas.translate(0, padding);
			} else {
				canvas.translate(paint.measureText("\u73af", 0, 1),padding);
			}
			layout.draw(canvas);
			canvas.restore();
		}

		@Override
		public boolean drawBigger(Canvas canvas,
				RectF bounds, float scale) {
			canvas.save();
			if(sign == 0) {
				canvas.translate(0, padding);
			} else {
				canvas.translate(paint.measureText("\u73af", 0, 1),padding);
			}
			layout.draw(canvas);
			canvas.restore();
			return true;
		}

		@Override
		public boolean isContainPoints(float x1, float y1, float x2, float y2) {
			return false;
		}

		@Override
		public void moveTo(float x, float y) {
			
		}

		@Override
		public void scaleTo(float scaleX, RectF documentRect) {
			
		}

		@Override
		public void scaleEnd() {
			
		}

		@Override
		public void json2Obj() {
			
		}

		@Override
		public JSONObject obj2Json() throws Exception {
			return null;
		}

		/**
		 * Only sign and text are written. The reader supplies the width, and padding is recomputed
		 * from the heights.
		 */
		@Override
		public void obj2Json(JsonGenerator jsonGen) throws Exception{
			jsonGen.writeStartObject();
			jsonGen.writeNumberField("sign", sign);
			jsonGen.writeStringField("text", text);
			jsonGen.writeEndObject();
		}

		/**
		 * Returns 0 before a layout exists, so padding sums still work.
		 */
		public int getHeight() {
			return layout == null?0:layout.getHeight();
		}

		public String getText() {
			return text;
		}
	};

	/**
	 * A block placed at x, y with the given width and height. It is identified by id, which
	 * addData and findText match against component ids.
	 */
	public static class SignText extends Shape {
		private float x, y;
		private Float width, height;
		private String id;

		/**
		 * The component rect is read as x, y, width, height. The optional text entry goes in
		 * before the key/value entry.
		 */
		public SignText(NativeComponent nativeComponent, String text2, String key, String value) {
			float[] rect = nativeComponent.getRect();
			x = rect[0];
			y = rect[1];
			width = rect[2];
			height = rect[3];
			id = nativeComponent.getId();
			if(!TextUtils.isEmpty(text2)){
				shapeList.add(new SignShape(0, text2, width));
			}
			shapeList.add(new SignShape(1, key+" "+value, width));
			reset();
		}

		/**
		 * Field initializers run before any constructor body, so this list already exists when the
		 * constructor above uses it.
		 */
		private List<SignShape> shapeList = new ArrayList<SignTextShape.SignShape>();
		public SignText(JSONObject json) throws JSONException{
			// The X scale divides all four values, including y and height.
			x = Float.parseFloat(json.getString("x"))/DisplayUtil.getScaleXLocalToWeb();
			y = Float.parseFloat(json.getString("y"))/DisplayUtil.getScaleXLocalToWeb();
			id = json.getString("id");
			width = Float.parseFloat(json.getString("width"))/DisplayUtil.getScaleXLocalToWeb();
			height = Float.parseFloat(json.getString("height"))/DisplayUtil.getScaleXLocalToWeb();
			JSONArray datas = json.getJSONArray("datas");
			// Same stacking rule as reset. For example, a text entry of height 40 gets padding 10.
			// A following key entry then gets 50, and anything after it starts at 50 + 10 + its
			// height.
			int padding = 10;
			for (int i = 0; i < datas.length(); i++) {
				SignShape shape = new SignShape(datas.getJSONObject(i), width);
				shape.setPadding(padding);
				if(shape.sign == 1){
					padding+=10;
				}
				padding+=shape.getHeight();
				shapeList.add(shape);
			}
		}



		/**
		 * Looks from the end for the last key entry whose text contains key as a substring. If
		 * found, it updates that entry and the text entry directly before it. Otherwise it appends
		 * a new pair.
		 */
		public void handle(String key, String text2, String value) {
			SignShape keyShape = null;
			int i = shapeList.size()-1;
			//自后向前
			for (; i >= 0; i--) {
				SignShape signShape = shapeList.get(i);
				if(signShape.sign == 1 && signShape.getText().contains(key)){
					keyShape = signShape;
					break;
				}
			}
			//找到
			if(keyShape != null){
			//前一个仍然存在
				if(i-1 >= 0){
					SignShape secShape = shapeList.get(i-1);
					//前一个为文本
					if(secShape.sign == 0){
						if(!TextUtils.isEmpty(text2)){
							secShape.setText(text2);
						} else {
							// Removing an entry shifts indexes, but keyShape is held by reference,
							// so the update below still reaches the right entry.
							shapeList.remove(secShape);
						}
					} else if(!TextUtils.isEmpty(text2)){
						shapeList.add(i, new SignShape(0, text2, width));
					}
					//改文本
					keyShape.setText(key+" "+value);
				} else {
					keyShape.setText(key+" "+value);
					if(!TextUtils.isEmpty(text2)){
						SignShape sign = new SignShape(0, text2, width);
						shapeList.add(0,sign);
					}
				}
			}
			//没找到
			if(keyShape == null){
				if(!TextUtils.isEmpty(text2)){
					SignShape textSignShape = new SignShape(0, text2, width);
					shapeList.add(textSignShape);
				}
				SignShape keyValSignShape = new SignShape(1, key+" "+value, width);
				shapeList.add(keyValSignShape);
			}
			reset();
		}

		/**
		 * Padding starts at 10. Each entry adds its height, and each key entry adds 10 more. For
		 * example, heights of 30, 30 and 30 for text, key and key give paddings 10, 40 and 80.
		 */
		private void reset() {
			int pad = 10;
			for (SignShape signShape : shapeList) {
				signShape.setPadding(pad);
				if(signShape.sign == 1){
					pad += 10;
				}
				pad+=signShape.getHeight();
			}
		}

		@Override
		public void draw(Canvas canvas, float scale) {
			canvas.save();
			// Scaling before translating keeps x and y in unscaled block units.
			canvas.scale(scale, scale);
			canvas.translate(x, y);
			for (SignShape signShape : shapeList) {
				signShape.draw(canvas,scale);
			}
			canvas.restore();
		}

		@Override
		public void draw(Canvas canvas, float scale, RectF bounds) {
			canvas.save();
			canvas.scale(scale, scale);
			// The bounds offset is subtracted in block units, because the canvas is already
			// scaled.
			canvas.translate(x - bounds.left, y - bounds.top);
			for (SignShape signShape : shapeList) {
				signShape.draw(canvas,scale, bounds);
			}
			canvas.restore();
		}

		@Override
		public boolean drawBigger(Canvas canvas,
				RectF bounds) {
			canvas.save();
			canvas.scale(FACTOR, FACTOR);
			canvas.translate(x - bounds.left, y - bounds.top);
			for (SignShape signShape : shapeList) {
				signShape.drawBigger(canvas, bounds);
			}
			canvas.restore();
			return true;
		}

		@Override
		public boolean drawBigger(Canvas canvas,
				RectF bounds, float scale) {
			canvas.save();
			canvas.scale(FACTOR*scale, FACTOR*scale);
			// The bounds are divided by scale so they match the block units used under the
			// combined FACTOR*scale transform.
			canvas.translate(x - bounds.left/scale, y - bounds.top/scale);
			for (SignShape signShape : shapeList) {
				signShape.drawBigger(canvas,bounds, scale);
			}
			canvas.restore();
			return true;
		}

		@Override
		public boolean isContainPoints(float x1, float y1, float x2, float y2) {
			return false;
		}

		@Override
		public void moveTo(float x, float y) {

		}

		@Override
		public void scaleTo(float scaleX, RectF documentRect) {

		}

		@Override
		public void scaleEnd() {

		}

		@Override
		public void json2Obj() {
		}

		@Override
		public JSONObject obj2Json() throws Exception {
			return null;
		}

		/**
		 * Inverse of the JSON constructor: coordinates are multiplied back by the X scale, and the
		 * entries are written under "datas".
		 */
		@Override
		public void obj2Json(JsonGenerator jsonGen) throws Exception{
			jsonGen.writeStartObject();
			jsonGen.writeNumberField("x", x*DisplayUtil.getScaleXLocalToWeb());
			jsonGen.writeNumberField("y", y*DisplayUtil.getScaleXLocalToWeb());
			jsonGen.writeNumberField("width", width*DisplayUtil.getScaleXLocalToWeb());
			jsonGen.writeNumberField("height", height*DisplayUtil.getScaleXLocalToWeb());
			jsonGen.writeStringField("id", id);
			jsonGen.writeArrayFieldStart("datas");
			for (SignShape signShape : shapeList) {
				signShape.obj2Json(jsonGen);
			}
			jsonGen.writeEndArray();
			jsonGen.writeEndObject();
		}
		
	}

	/**
	 * All blocks. addData adds a new one only when no block has the component id.
	 */
	private List<SignText> list = new ArrayList<SignTextShape.SignText>();
	

	/**
	 * Returns the text entry directly before the last key entry containing key, in a block whose
	 * id equals components. It returns null if the entry before is another key line. The break
	 * leaves only the inner loop, so later blocks with the same id are still searched.
	 */
	public SignShape findText(String components, String key) {
		for (SignText signView : list) {
			if(components.equals(signView.id)){
				for (int i = signView.shapeList.size() - 1; i >= 0; i--) {
					SignShape ss = signView.shapeList.get(i);
					if(ss.sign == 1 && ss.text.contains(key)){
						int index = i - 1;
						if(index >= 0){
							SignShape ssOneText = signView.shapeList.get(index);
							if(ssOneText.sign == 0){
								return ssOneText;
							}
							return null;
						}
						break;
							
					}
				}
			}
		}
		return null;
	}

	@Override
	public void draw(Canvas canvas, float scale) {
		for (SignText signView : list) {
			signView.draw(canvas,scale);
		}
	}

	@Override
	public void draw(Canvas canvas, float scale, RectF bounds) {
		for (SignText signView : list) {
			signView.draw(canvas,scale, bounds);
		}
	}

	@Override
	public boolean drawBigger(Canvas canvas, RectF bounds) {
		for (SignText signView : list) {
			signView.drawBigger(canvas, bounds);
		}
		return true;
	}

	@Override
	public boolean drawBigger(Canvas canvas, RectF bounds, float scale) {
		for (SignText signView : list) {
			signView.drawBigger(canvas,bounds, scale);
		}
		return true;
	}

	@Override
	public boolean isContainPoints(float x1, float y1, float x2, float y2) {
		return false;
	}

	@Override
	public void moveTo(float x, float y) {
		
	}

	@Override
	public void scaleTo(float scaleX, RectF documentRect) {
		
	}

	@Override
	public void scaleEnd() {
		
	}

	@Override
	public void json2Obj() {
		
	}

	@Override
	public JSONObject obj2Json() throws Exception {
		return null;
	}

	@Override
	public void obj2Json(JsonGenerator jsonGen) throws Exception{
		for (SignText signView : list) {
			signView.obj2Json(jsonGen);
		}
	}

	public void addData(NativeComponent nativeComponent, String text, String key, String value) {
		SignText find = null;
		// The loop does not stop on a match, so if ids repeat, the last matching block is used.
		for (SignText signView : list) {
			if(nativeComponent.getId().equals(signView.id)){
				find = signView;
			}
		}
		if(find == null){
			SignText signText = new SignText(nativeComponent, text, key, value);
			list.add(signText);
		} else {
			find.handle(key, text, value);
		}
	}
	
}
