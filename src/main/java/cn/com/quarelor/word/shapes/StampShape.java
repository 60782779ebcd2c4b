/*
 * Draws a stamp image at a position on a document and serializes its metadata. A stamp comes
 * either from a JSON object, whose cm sizes are converted to pixels, or from setData, which marks
 * it as a manual seal that obj2Json(JsonGenerator) then skips. The base64 image is decoded and
 * fitted by ThumbnailUtils to 30 px less than each dimension. Every draw path saves and transforms
 * the canvas, and drawBase64 performs the matching restore.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ThumbnailUtils;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

public class StampShape extends Shape{

	/**
	 * 0 maps to black, 1 to red and anything else to blue, each at alpha 196 in realColor.
	 */
	private int color;
	private String creator; 
	private String data;
	/**
	 * The cm sizes as received. They are converted to pixels for width and height and written back
	 * unchanged.
	 */
	private int heightFac;
	private int widthFac;
	private String name;
	private String owner;
	private String sn;
	private String time;
	private String assignId;
	private String stampId;
	private float x;
	private float y;
	private double width;
	private double height;
	private int realColor;
	private Bitmap bitmap;
	/**
	 * 是否为手动打印电子章
	 */
	private boolean sealFlag;
	private static final String TOP_TEXT = "stamp";
	
	public StampShape() {
		
	}
	
	public StampShape(int width, float lineWidth) {
		super(width, lineWidth);
	}
	
	/**
	 * All exceptions are caught and printed, so fields read before a failure keep their values.
	 */
	public StampShape(JSONObject json, float scaleXLocalToWeb) {
		try {
			this.assignId = json.getString("assign_id");
			this.color = json.getInt("stamp_color");
			this.creator = json.getString("stamp_creator");
			this.data = json.getString("stamp_data");
			this.stampId = json.getString("stamp_id");
			this.name = json.getString("stamp_name");
			this.owner = json.getString("stamp_owner");
			// stamp_sn is optional. When it is absent, sn stays null and is written as null later.
			if(json.has("stamp_sn")) {
				this.sn = json.getString("stamp_sn");
			}
			this.time = json.getString("stamp_time");
			this.x = (float) (json.getDouble("stamp_x")*scaleXLocalToWeb);
			this.y = (float) (json.getDouble("stamp_y")*scaleXLocalToWeb);
			this.heightFac = json.getInt("stamp_height");
			this.widthFac = json.getInt("stamp_width");
			this.width = DisplayUtil.stampCm2Px(widthFac, MyApplication.getContext());
			this.height = DisplayUtil.stampCm2Px(heightFac, MyApplication.getContext());
			if(color == 0){
				realColor = Color.argb(196, 0, 0, 0);
			} else if(1 == color){
				realColor = Color.argb(196, 255, 0, 0);
			} else {
				realColor = Color.argb(196, 0, 0, 255);
			}
			
			Bitmap bp = DisplayUtil.base64ToBitmap(data);
			// For example, a 200 × 150 px stamp yields a 170 × 120 thumbnail.
			bitmap = ThumbnailUtils.extractThumbnail(bp , (int)width-30, (int)height - 30);
		    strokeWidth = 10*1.8f;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public void transformScreen(float oldScreenWidth, float newScreenWidth) {
		// All four values scale by the width ratio, including y and height. For example, old 1000
		// and new 1500 turn x = 100 into 150.
		this.x = x / oldScreenWidth * newScreenWidth;
		this.y = y / oldScreenWidth * newScreenWidth;
		this.width = width / oldScreenWidth * newScreenWidth;
		this.height = height / oldScreenWidth * newScreenWidth;
		// The image is rebuilt only if one already existed, so a stamp without a bitmap stays
		// without one.
		if(bitmap != null) {
			bitmap.recycle();
			bitmap = null;
			Bitmap bp = DisplayUtil.base64ToBitmap(data);
			bitmap = ThumbnailUtils.extractThumbnail(bp , (int)width-30, (int)height - 30);
		}
		
	}
	
	private Paint stampPaint;
	/**
	 * Decodes and fits the image again on every call, then draws at x, y. The closing restore
	 * pairs with the save made by the caller, so every caller must save first.
	 */
	private void drawBase64(Canvas canvas){
		Bitmap bp = DisplayUtil.base64ToBitmap(data);
		bitmap = null;
		bitmap = ThumbnailUtils.extractThumbnail(bp , (int)width-30, (int)height - 30);
		if(stampPaint == null) {
			stampPaint = new Paint();
			stampPaint.setAlpha(250);
		}
		canvas.drawBitmap(bitmap, x, y,stampPaint);
		canvas.restore();
	}
	
	@Override
	public void draw(Canvas canvas, float factor) {
		// Returning before save keeps save and restore balanced.
		if(bitmap == null){
			return;
		}
		canvas.save();
		canvas.scale(factor,factor);
		drawBase64(canvas);
	}
	


	@Override
	public boolean drawBigger(Canvas canvas, RectF requestRect) {
		canvas.save();
		// The translate comes before the scale, so the offset is given in scaled units,
		// requestRect times FACTOR.
		canvas.translate(-requestRect.left*FACTOR, -requestRect.top*FACTOR);
		canvas.scale(FACTOR, FACTOR);
		drawBase64(canvas);
		return true;
	}

	@Override
	public void draw(Canvas canvas, float factor, RectF requestRect) {
		if(bitmap == null){
			return;
		}
		canvas.save();
		canvas.translate(-requestRect.left*factor, -requestRect.top*factor);
		canvas.scale(factor,factor);
		drawBase64(canvas);
	}

	@Override
	public void obj2Json(JsonGenerator jsonGen) throws Exception{
		// Manual seals set through setData are left out of this output.
		if(sealFlag) {
			return;
		}
		jsonGen.writeStartObject();
		jsonGen.writeStringField("assign_id", this.assignId);
		jsonGen.writeNumberField("stamp_color", this.color);
		jsonGen.writeStringField("stamp_creator", this.creator);
		jsonGen.writeStringField("stamp_data", this.data);
		jsonGen.writeNumberField("stamp_height", this.heightFac);
		jsonGen.writeStringField("stamp_id", this.stampId);
		jsonGen.writeStringField("stamp_name", this.name);
		jsonGen.writeStringField("stamp_owner", this.owner);
		jsonGen.writeStringField("stamp_sn", this.sn);
		jsonGen.writeStringField("stamp_time", this.time);
		jsonGen.writeNumberField("stamp_width", this.widthFac);
		// Coordinates are truncated to int. x uses the X scale and y the Y scale.
		jsonGen.writeNumberField("stamp_x", (int) (this.x * DisplayUtil.getScaleXLocalToWeb()));
		jsonGen.writeNumberField("stamp_y", (int) (this.y * DisplayUtil.getScaleYLocalToWeb()));
		jsonGen.writeStringField("type", TOP_TEXT);
		jsonGen.writeEndObject();
	}

	@Override
	public boolean contains(float x1, float y1) {
		// The hit area uses the full width and height, not the 30-px-smaller thumbnail.
		RectF tempRectF = new RectF();
		tempRectF.set(this.x, this.y, (float)(this.x + this.width), (float)(this.y + this.height));
		return tempRectF.contains(x1, y1);
	}

	@Override
	public JSONObject obj2Json() throws Exception {
		JSONObject json = new JSONObject();
		json.put("assign_id", this.assignId);
		json.put("stamp_color", this.color);
		json.put("stamp_creator", this.creator);
		json.put("stamp_data", this.data);
		json.put("stamp_height", this.heightFac);
		json.put("stamp_id", this.stampId);
		json.put("stamp_name", this.name);
		json.put("stamp_owner", this.owner);
		json.put("stamp_sn", this.sn);
		json.put("stamp_time", this.time);
		json.put("stamp_width", this.widthFac);
		json.put("stamp_x", (int) (this.x * DisplayUtil.getScaleXLocalToWeb()));
		json.put("stamp_y", (int) (this.y * DisplayUtil.getScaleXLocalToWeb()));
		json.put("type", TOP_TEXT);
		return json;
	}

	@Override
	public boolean isContainPoints(float x1, float y1, float x2, float y2) {
		return false;
	}

	@Override
	public void moveTo(float x1, float y1) {
		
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

	/**
	 * Marks the stamp as a manual seal. Position is scaled by screen width / 1024 for both axes;
	 * for example, on a 2048 px wide screen, left 100 becomes 200.
	 */
	public void setData(int width, int height, int left, int top,
			String stampData) {
		sealFlag = true;
		float scaleWidth = MyApplication.getDispalyMetrics().widthPixels/1024.0f;
		this.x = left * scaleWidth;
		this.y = top * scaleWidth;
		this.realColor = Color.argb(196, 255, 0, 0);
		
		this.data = stampData;
		this.bitmap = DisplayUtil.base64ToBitmap(data);
		this.width = DisplayUtil.stampCm2Px(width, MyApplication.getContext());
		this.height = DisplayUtil.stampCm2Px(height, MyApplication.getContext());
		Bitmap temp = ThumbnailUtils.extractThumbnail(bitmap , (int)this.width-30, (int)this.height - 30);
		// The decoded full-size image is recycled once the fitted copy exists.
		bitmap.recycle();
		bitmap = null;
		bitmap = temp;
		this.strokeWidth = 10*1.8f;
	}
	
}
