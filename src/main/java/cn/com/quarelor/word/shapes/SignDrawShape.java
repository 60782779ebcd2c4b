/*
 * Holds one annotation placed on a form: either a group of pen strokes (types "draw" and "sign")
 * or a media item such as an image, a name picture, an audio clip or a video. It can be built from
 * given strokes, from a picked file, or from a JSON object, and toJSON writes back the fields that
 * the JSON constructor reads. The file constructor registers its file in the ToolBox media map
 * under a time-based id; draw and getFilePath later look the file up by that id when no bitmap or
 * path is held. Each draw call refreshes the hit rectangle that findMediaShape tests touches
 * against.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签批笔形状
 */
public class SignDrawShape extends TrueFormShape.BaseForm {
	/**
	 * Stroke shapes; the JSON and file constructors start with an empty list, while the stroke
	 * constructor keeps the caller's list itself.
	 */
	private List<Shape> lines;
	/**
	 * Set only when a loaded shape belongs to the current process; setParentForm reads it once and
	 * then clears it.
	 */
	private boolean addFlag; // 用于判断是否为新加
	private String nodeId = "";
	private String id; // 在图片与音频的时候会用到
	private String username;
	/**
	 * Placeholder icon drawn for "img" and "name" shapes that have neither a bitmap nor a media
	 * entry for their id.
	 */
	private Bitmap defaultBitmap; // 为了区分裁切完成的Bitmap，专门来标识是否为空
	private String type; // 签批笔 id,draw,sign代表签批笔,img代表添加的图片,audio代表音轨，video代表视频
	private boolean historyFlag; // 是否为历史线条
	private String filepath; // 图片所在路径
	private StaticLayout textLayout;// 音频的时候用的
	private StaticLayout nameLayout; // 姓名的布局
	private String text; // 音频形状的时候会有（识别的文字）

	private Bitmap imgBitmap;
	/**
	 * Screen bounds from the last draw call; stays empty until the shape is drawn, so
	 * findMediaShape misses before then.
	 */
	private RectF rect = new RectF();
	private String processId = "";// 签章的时候Id

	/**
	 * Starts high so that the first parsed line always lowers minX.
	 */
	private float minX = 10000, maxX = 0;

	private int limitLine = 0;

	public SignDrawShape() {
	}

	/**
	 * Stroke constructor: owner, node and process come from ToolBox, except the process id, which
	 * is passed in.
	 */
	public SignDrawShape(float width, float height, List<Shape> lines, float density, String processId, String type) {
		this.width = (int) width;
		this.height = (int) height;
		this.lines = lines;
		this.processId = processId;
		this.type = type;
		this.userId = ToolBox.getInstance().getUserId();
		this.nodeId = ToolBox.getInstance().getNodeId();
	}

	/**
	 * Media constructor: sizes the shape from the file or from a built-in icon, saves "img" and
	 * "name" bitmaps as PNG copies, and records the file in the media map.
	 */
	public SignDrawShape(String type, String filepath, Rect rect) {
		lines = new ArrayList<Shape>();
		this.type = type;
		this.id = String.valueOf(System.currentTimeMillis());
		this.userId = ToolBox.getInstance().getUserId();
		this.nodeId = ToolBox.getInstance().getNodeId();
		this.processId = ToolBox.getInstance().getProcessId();
		this.setNowFlag(true);
		if ("img".equals(type) || "name".equals(type)) {
			if ("img".equals(type)) {
				Bitmap bm = DisplayUtil.decodeFile(filepath);
				if (bm != null) {
					// Example: rect 500 wide, bitmap 800x400 gives width min(480, 800) = 480;
					// since 800 > 500, height = 500 * 400 / 800 = 250, then 260 after the margin
					// below.
					width = Math.min(rect.width() - 20, bm.getWidth());
					if (bm.getWidth() > rect.width()) {
						height = rect.width() * bm.getHeight() / bm.getWidth();
					} else {
						height = bm.getHeight();
					}
				}
				// The thumbnail is decoded again at the computed size; if bm was null, width and
				// height keep their current values.
				imgBitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filepath, DisplayUtil.getBitmapOptions()), width, height);
				if (bm != null) {
					bm.recycle();
				}
			} else {
				imgBitmap = DisplayUtil.decodeFile(filepath);
				width = imgBitmap.getWidth();
				height = imgBitmap.getHeight();
			}
			int margin_left_right = 10;
			// Adds a 10 pixel margin to the height of image and name shapes only.
			height += margin_left_right;
		} else if (type.contains("audio")) {
			imgBitmap = BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.oa_icon_record);
			height = imgBitmap.getHeight();
			width = imgBitmap.getWidth();
		} else if ("video".equals(type)) {
			imgBitmap = BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.word_video_icon);
			height = imgBitmap.getHeight();
			width = imgBitmap.getWidth();
		}
		this.filepath = filepath;
		if ("img".equals(type) || "name".equals(type)) {
			// 将图片另存为
			File temp = new File(FileUtil.getTurePath(), System.currentTimeMillis() + ".png");
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(temp));
				imgBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
				bos = null;
				// Only the local parameter changes here, so the media entry below points at the
				// saved PNG while the filepath field keeps the path that was passed in.
				filepath = temp.getAbsolutePath();
			} catch (Exception e) {
				if (bos != null) {
					try {
						bos.close();
					} catch (Exception ignored) {
					}
				}
				// On a failed write the partial file is removed and the media entry falls back to
				// the original path.
				temp.delete();
			}
		}
		FileObject fo = new FileObject();
		fo.setFile(new File(filepath));
		// The map key is the id set above, which lets draw and getFilePath find the file later.
		ToolBox.getInstance().getMedias().put(id, fo);
	}

	/**
	 * Rebuilds a shape from JSON. Only stroke, image and name types read their size from the JSON;
	 * audio and video take it from their icon.
	 */
	public SignDrawShape(JSONObject json, float density) throws JSONException {
		lines = new ArrayList<Shape>();
		type = json.getString("type");
		if ("draw".equals(type) || "img".equals(type) || "name".equals(type) || "sign".equals(type)) {
			width = (int) json.getDouble("width");
			height = (int) json.getDouble("height");
			if ("img".equals(type)) {
				defaultBitmap = BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.word_attach_pic);
			} else if ("name".equals(type)) {
				defaultBitmap = BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.word_name_pan);
			}
		} else if (type.contains("audio")) {
			imgBitmap = BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.oa_icon_record);
			height = imgBitmap.getHeight();
			width = imgBitmap.getWidth();
			text = json.has("text") ? json.getString("text") : "";
			if (json.has("filepath")) {
				filepath = json.getString("filepath");
			}
		} else if ("video".equals(type)) {
			imgBitmap = BitmapFactory.decodeResource(MyApplication.getContext().getResources(), R.drawable.word_video_icon);
			height = imgBitmap.getHeight();
			width = imgBitmap.getWidth();
		}
		if (json.has("username")) {
			username = json.getString("username");
		}
		if (json.has("userId")) {
			userId = json.getString("userId");
		}
		if (json.has("nodeId")) {
			nodeId = json.getString("nodeId");
		}
		if (json.has("id")) {
			id = json.getString("id");
		}
		if (json.has("processId")) {
			processId = json.getString("processId");
		}
		// A shape saved under the current process counts as the user's own: it stays editable and
		// flags a limit-line update for setParentForm. Both branches mark it as history.
		if (ToolBox.getInstance().getProcessId().equals(processId)) {
			historyFlag = true;
			addFlag = true;
			this.setNowFlag(true);
		} else {
			historyFlag = true;
		}
		if (json.has("data")) {
			JSONArray dataArray = json.getJSONArray("data");
			int size = dataArray.length();
			for (int i = 0; i < size; i++) {
				// Each stroke is parsed as a SuperLine, and the widest horizontal extent of all
				// strokes is tracked in minX and maxX.
				SuperLine line = new SuperLine(dataArray.getJSONObject(i), density, false);
				if (line.minX < minX) {
					minX = line.minX;
				}
				if (line.maxX > maxX) {
					maxX = line.maxX;
				}
				line.setFormFlag(true);
				lines.add(line);
			}
		}

	}

	@Override
	public String getProcessId() {
		return processId;
	}

	public List<Shape> getLines() {
		return lines;
	}

	public void setHistoryFlag(boolean historyFlag) {
		this.historyFlag = historyFlag;
	}

	public boolean isHistoryFlag() {
		return historyFlag;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	@Override
	public String getType() {
		return type;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Runs after the parent is attached, because both steps below need it: the limit line is set
	 * on the parent, and the audio text wraps to the parent's width.
	 */
	@Override
	public void setParentForm(TrueFormShape.BaseForm parentForm) {
		super.setParentForm(parentForm);
		if (ToolBox.getInstance().getProcessId().equals(processId) && addFlag) {
			// Happens once per loaded shape, since addFlag is cleared right after.
			getParentForm().setLimitLine(height);
			addFlag = false;
		}
		// Built once, when text is present; the height then becomes the larger of the icon height
		// and the wrapped text height.
		if ("audiotext".equals(type) && !TextUtils.isEmpty(text)&&textLayout==null) {
			TextPaint textPaint = new TextPaint();
			textPaint.setAntiAlias(true);
			textPaint.setTypeface(MyApplication.getFontFace());
			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(ToolBox.getInstance().getTextSize());
			textLayout = new StaticLayout(text, textPaint, getParentForm().getWidth(), Layout.Alignment.ALIGN_NORMAL, ToolBox.getInstance().getSpacingmult(), ToolBox.getInstance().getTextSize(),
					false);
			if (imgBitmap.getHeight() > textLayout.getHeight()) {
				height = imgBitmap.getHeight();
			} else {
				height = textLayout.getHeight();
			}
		}
	}

	/**
	 * Media types report 10 extra pixels; "audiotext" also adds one text size to leave room for
	 * the user name drawn under it.
	 */
	@Override
	public int getHeight() {
		if ("img".equals(type) || "video".equals(type) || type.contains("audio") || "name".equals(type)) {
			if ("audiotext".equals(type)) {
				return super.getHeight() + 10 + ToolBox.getInstance().getTextSize();
			} else {
				return (super.getHeight() + 10);
			}

		} else {
			return super.getHeight();
		}
	}

	@Override
	public void drawOut(Canvas canvas, float scaleX) {
		draw(canvas, scaleX);
	}

	@Override
	public void draw(Canvas canvas, float scaleX) {
		// Hidden shapes draw nothing and leave rect as it was.
		if (hideFlag) {
			return;
		}
		canvas.save();
		// Drawing happens relative to the shape's position plus its left and top offsets; save and
		// restore undo the translations below.
		float x = getX() + this.left;
		float y = getY() + this.top;

		// 是否显示签名栏
		if (ToolBox.getInstance().isShowSignFlag() && !TextUtils.isEmpty(username)) {
			int drawWidth = width;
			if ("img".equals(type) || type.contains("audio") || "video".equals(type)||width==0 || "name".equals(type)||width==0) {
				drawWidth = getParentForm().getWidth();
			}
			// A zero height is raised to 50 so the bar is visible; this changes the stored height.
			if (this.height == 0) {
				this.height = 50;
			}
			canvas.drawRect(x + 10, y, drawWidth + x + 10, y + this.height, ToolBox.getInstance().getSignPaint());
			Rect bounds = new Rect();
			ToolBox.getInstance().getSignTextPaint().getTextBounds(username, 0, username.length(), bounds);
			float shiftX = 0;
			// Keeps the name inside 1024 pixels. Example: x 900, drawWidth 200, text 60 wide gives
			// 900 + 10 + 100 + 60 = 1070, so shiftX is 46 and the text moves left by 46.
			if (x + 10 + drawWidth / 2 + bounds.width() > 1024) {
				shiftX = (x + 10 + drawWidth / 2 + bounds.width() - 1024);
			}
			canvas.drawText(username, x + drawWidth / 2 + 10 - shiftX, y + this.height + bounds.height(), ToolBox.getInstance().getSignTextPaint());
		}
		if ("img".equals(type)) {
			canvas.translate(x + 10, y);
			if (imgBitmap != null || ToolBox.getInstance().getMedias().containsKey(id)) {
				if (imgBitmap == null) {
					// Without a bitmap in memory, the thumbnail is decoded lazily from the file
					// stored in the media map.
					imgBitmap = ThumbnailUtils.extractThumbnail(
							BitmapFactory.decodeFile(ToolBox.getInstance().getMedias().get(id).getFile().getAbsolutePath(), DisplayUtil.getBitmapOptions()), width, height);
				}
				if (imgBitmap != null) {
					canvas.drawBitmap(imgBitmap, 0, 0, null);
				}

			} else {
				canvas.drawBitmap(defaultBitmap, 0, height / 2, null);
			}
			rect.set(x, y, width + x, height + y);
		} else if ("name".equals(type)) {
			if (nameLayout == null) {
				TextPaint textPaint = new TextPaint();
				textPaint.setAntiAlias(true);
				textPaint.setTextSize(ToolBox.getInstance().getTextSize());
				textPaint.setColor(Color.BLACK);
				Rect realWidth = new Rect();
				textPaint.getTextBounds(username, 0, username.length(), realWidth);
				nameLayout = new StaticLayout(username, textPaint, realWidth.width(), Layout.Alignment.ALIGN_NORMAL, 0, ToolBox.getInstance().getTextSize(), false);
			}
			int contentWidth = nameLayout.getWidth();
			// Right-aligns the bitmap: the name's width and a 20 pixel margin are taken off the
			// shape's right edge.
			canvas.translate(x + getWidth() - 20 - contentWidth, y);
			if (imgBitmap != null || ToolBox.getInstance().getMedias().containsKey(id)) {
				if (imgBitmap == null) {
					imgBitmap = ThumbnailUtils.extractThumbnail(
							BitmapFactory.decodeFile(ToolBox.getInstance().getMedias().get(id).getFile().getAbsolutePath(), DisplayUtil.getBitmapOptions()), width, height);
				}
				if (imgBitmap != null) {
					canvas.drawBitmap(imgBitmap, 0, 0, null);
				}

			} else {
				canvas.drawBitmap(defaultBitmap, 0, height / 2, null);
			}
			// The name goes 10 to the left of the bitmap; the canvas is already at the bitmap.
			canvas.translate(-10 - contentWidth, 0);
			nameLayout.draw(canvas);
			// The hit area covers the bitmap plus the name and the 10 pixel gap.
			rect.set(x, y, width + x + contentWidth + 10, height + y);
		} else if (type.contains("audio")) {
			canvas.translate(x + 10, y);
			if ("audiotext".equals(type)) {
				if (textLayout != null) {
					canvas.save();
					// Raises the icon by a quarter of its height so it lines up with the first
					// line of text.
					canvas.translate(0, -imgBitmap.getHeight() / 4);
					canvas.drawBitmap(imgBitmap, 0, 0, null);
					canvas.restore();
					textLayout.draw(canvas);
				} else {
					canvas.drawBitmap(imgBitmap, 0, 0, null);
				}
				// 加上姓名
				TextPaint textPaint = new TextPaint();
				textPaint.setAntiAlias(true);
				textPaint.setTextSize(ToolBox.getInstance().getTextSize());
				textPaint.setTypeface(MyApplication.getFontFace());
				textPaint.setColor(Color.BLACK);
				Rect realWidth = new Rect();
				textPaint.getTextBounds(username, 0, username.length(), realWidth);
				// The user name is right-aligned to the parent's width, 20 pixels in, near the
				// bottom of the shape.
				canvas.drawText(username, getParentForm().getWidth() - realWidth.width() - 20, getHeight() - textPaint.getTextSize() / 2, textPaint);
			} else {
				canvas.drawBitmap(imgBitmap, 0, 0, null);
			}
			// The hit area uses the icon width but the full reported height, which includes the
			// name row.
			rect.set(x, y, imgBitmap.getWidth() + x, getHeight() + y);
		} else if ("video".equals(type)) {
			canvas.translate(x + 10, y);
			canvas.drawBitmap(imgBitmap, 0, 0, null);
			rect.set(x, y, imgBitmap.getWidth() + x, imgBitmap.getHeight() + y);
		} else {
			canvas.translate(x, y);
			// Strokes are drawn at scale 1 regardless of scaleX.
			for (Shape line : lines) {
				line.draw(canvas, 1);
			}
		}
		canvas.restore();
	}


	/**
	 * Shallow copy: the lines list is shared with the original, and id, filepath, nodeId and
	 * processId are not copied.
	 */
	public TrueFormShape.BaseForm copy1() {
		SignDrawShape copy = new SignDrawShape();
		copy.width = width;
		copy.height = height;
		copy.lines = lines;
		copy.username = username;
		copy.setNowFlag(isNowFlag());
		copy.type = type;
		copy.historyFlag = historyFlag;
		return copy;
	}

	@Override
	public void toJSON(JsonGenerator gen) throws Exception {
		gen.writeStartObject();
		// Non-stroke types are always written as 80 by 80; the JSON constructor ignores these
		// values for audio and video.
		if ("draw".equals(type) || "img".equals(type) || "name".equals(type) || "sign".equals(type)) {
			gen.writeNumberField("width", width);
			gen.writeNumberField("height", height);
		} else {
			gen.writeNumberField("width", 80);
			gen.writeNumberField("height", 80);
		}
		gen.writeStringField("type", type);
		// A shape still being edited takes the current user and node from ToolBox when its own are
		// empty.
		if (TextUtils.isEmpty(userId) && isNowFlag()) {
			userId = ToolBox.getInstance().getUserId();
		}
		if (TextUtils.isEmpty(nodeId) && isNowFlag()) {
			nodeId = ToolBox.getInstance().getNodeId();
		}
		gen.writeStringField("userId", userId);
		gen.writeStringField("username", username);
		if (!TextUtils.isEmpty(id)) {
			gen.writeStringField("id", id);
		}
		if (!TextUtils.isEmpty(text)) {
			gen.writeStringField("text", text);
		}
		gen.writeStringField("processId", processId);
		gen.writeStringField("nodeId", nodeId);
		if (!TextUtils.isEmpty(filepath)) {
			gen.writeStringField("filepath", filepath);
		}
		// Only stroke types write the data array, which is empty when lines is null.
		if ("draw".equals(type) || "sign".equals(type)) {
			gen.writeArrayFieldStart("data");
			if (lines != null) {
				for (Shape shape : lines) {
					shape.obj2Json(gen);
				}
			}
			gen.writeEndArray();
		}
		gen.writeEndObject();
	}

	/**
	 * Falls back from the stored path to the media map entry for the id, and then to an empty
	 * string.
	 */
	public String getFilePath() {
		if (!TextUtils.isEmpty(filepath)) {
			return filepath;
		} else if (ToolBox.getInstance().getMedias().containsKey(id)) {
			return ToolBox.getInstance().getMedias().get(id).getFile().getAbsolutePath();
		} else {
			return "";
		}
	}

	@Override
	public TrueFormShape.BaseForm findMediaShape(float touchX, float touchY) {
		// Only image, audio and video shapes respond to touches; the name and stroke types return
		// null.
		if (("img".equals(type) || type.contains("audio") || "video".equals(type)) && rect.contains(touchX, touchY)) {
			return this;
		} else {
			return null;
		}
	}

	
	@Override
	public String getId() {
		return id;
	}

	/**
	 * Calls resetPath on each stroke; every element is cast to SuperLine.
	 */
	@Override
	public void reset() {
		if(lines!=null){
			for(Shape shape:lines){
				((SuperLine)shape).resetPath();
			}
		}
	}
}
