/*
 * Holds one block of page text with an optional comment caption, and loads it from JSON, draws it
 * at several scales, hit-tests it and writes it back to JSON. The JSON constructors multiply
 * stored coordinates by a scale into local units, and the obj2Json methods multiply by
 * DisplayUtil's local-to-web factor on the way out. Every draw path lays text out with
 * StaticLayout, using the shared paint and font from ToolBox. The comment goes either under the
 * text (SignY 0) or at its own SignX/SignY point, and SignX -1 hides it. Only draw(Canvas, float)
 * computes SignDrawX under text, shapeCommentSize and commentValues, and the other draw overloads
 * and containComment read those values.
 */
package cn.com.quarelor.word.shapes;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;

import org.codehaus.jackson.JsonGenerator;
import org.json.JSONObject;

/**
 * A Shape whose strokeWidth is used as the font size and whose color_2 is the text colour.
 */
public class MoveText extends Shape {
	private float x;
	private float y;
	private String comment;
	private float width;
	private float height;
	protected boolean isBold;
	private String text;
	private float mScale;// 放大倍数
	private String time;
	/**
	 * page and sort are set here and read back by callers; no drawing or JSON code reads them.
	 */
	private int page, sort;
	private int sign;
	private boolean isComment;
	/**
	 * Stored x of the comment. -1 hides the comment, and 0 (with SignY 0) means "place under the
	 * text".
	 */
	private int SignX;
	/**
	 * X where the comment was actually drawn, in unscaled units. It stays -1 until a load, setText
	 * or a screen draw assigns it.
	 */
	private int SignDrawX = -1;
	private int SignY;
	/**
	 * The comment is drawn only when this is 1.
	 */
	private int isSignShow = 1;
	/**
	 * Kept as a string and parsed to an int on export, with "1" used when it is empty.
	 */
	private String isSignWrite;
	private String id;
	/**
	 * Set to "android" only by the multi-argument setText, and exported as "os".
	 */
	private String client;
	private int textHeight;
	/**
	 * Unscaled hit box of the drawn comment. Only draw(Canvas, float) assigns it, so it is null
	 * until that method has drawn a comment.
	 */
	protected RectF shapeCommentSize;
	/**
	 * Built lazily by getTextPaint at the strokeWidth current on the first call.
	 */
	private TextPaint currentTextPaint;
	private float realY; // 真正的是Y坐标(y是批注显示的y坐标)
	/**
	 * [0] is the widest comment line in unscaled units plus 20 of padding, and [1] is the comment
	 * height in unscaled units. Both are filled by getCommentValue.
	 */
	private Float[] commentValues;
	/**
	 * Scaled pixel height of text plus comment from the last draw(Canvas, float), or unscaled from
	 * the last height().
	 */
	private int totalHeight;

	public MoveText() {
		super();
	}

	public MoveText(int weight, float color) {
		super(weight, color);
	}

	public MoveText(MoveText text, String comment, boolean isBold) {
		strokeWidth = text.strokeWidth;
		color_2 = Color.rgb(0, 0, 0);
		this.isBold = isBold;
		this.text = comment;
		// Starts one average character width in from the source's right edge. For example, width
		// 100 and a 4-character text give x = source.x + 75.
		x = text.x + text.width - text.width / text.text.length();
		// Places the comment text directly below the source box.
		y = text.y + text.height;
		// Comment-derived shapes are skipped by the streaming obj2Json.
		isComment = true;
		compareShapeSize(x, y);
	}

	public MoveText(JSONObject jsonObj, float scale) {
		// A single scale is applied to both axes. Any exception stops parsing at that field, and
		// the fields after it keep their defaults.
		mScale = scale;
		try {
			x = Float.parseFloat(jsonObj.getString("startX")) * scale;
			y = Float.parseFloat(jsonObj.getString("startY")) * scale;
			// The top-left corner goes to compareShapeSize here, and the bottom-right corner once
			// width and height are known.
			compareShapeSize(x, y);
			strokeWidth = Float.parseFloat(jsonObj.getString("size")) * scale;
			if (jsonObj.getInt("isbold") == 1) {
				isBold = true;
			}
			text = jsonObj.getString("text");
			// In mode 9 or 10, colour components arrive as 0..1 fractions, so 0.5 becomes 127.
			// Otherwise they are 0..255 integers.
			if (ToolBox.getInstance().getFileObject().getMode() == 9
					|| ToolBox.getInstance().getFileObject().getMode() == 10) {
				color_2 = Color.rgb(
						(int) (jsonObj.getDouble("red") * 255),
						(int) (jsonObj.getDouble("green") * 255),
						(int) (jsonObj.getDouble("blue") * 255));
			} else {
				color_2 = Color.rgb(jsonObj.getInt("red"),
						jsonObj.getInt("green"), jsonObj.getInt("blue"));
			}
			if (!jsonObj.isNull("time")) {
				time = jsonObj.getString("time");
			}
			isSignWrite = jsonObj.getString("isSignWrite");
			// -1 is kept unscaled as the hidden marker. SignDrawX is only seeded when there is a
			// real position, so otherwise it stays -1.
			if (jsonObj.getInt("SignX") != -1) {
				SignX = (int) (jsonObj.getInt("SignX") * scale);
				SignDrawX = SignX;
			} else {
				SignX = -1;
			}
			if (jsonObj.getInt("SignY") != -1) {
				SignY = (int) (jsonObj.getInt("SignY") * scale);
			} else {
				SignY = -1;
			}
			if (jsonObj.has("id")) {
				id = jsonObj.getString("id");
			}
			width = Float.parseFloat(jsonObj.getString("width")) * scale;
			height = Float.parseFloat(jsonObj.getString("height")) * scale;
			compareShapeSize(x + width, y + height);
			// Optional key; when it is absent, the comment stays shown.
			if (jsonObj.has("isSignShow")) {
				isSignShow = jsonObj.getInt("isSignShow");
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Same parsing as the other JSON constructor, but with separate x and y scales and a sort
	 * order. This one does not read isSignShow.
	 */
	public MoveText(JSONObject jsonObj, float scale_x, float scale_y, int sort) {
		try {
			this.sort = sort;
			x = Float.parseFloat(jsonObj.getString("startX")) * scale_x;
			y = Float.parseFloat(jsonObj.getString("startY")) * scale_y;
			compareShapeSize(x, y);
			// Remembers the loaded y before anything moves the shape, so that getRealY can return
			// it later.
			realY = y;
			strokeWidth = Float.parseFloat(jsonObj.getString("size")) * scale_x;
			if (jsonObj.getInt("isbold") == 1) {
				isBold = true;
			}
			text = jsonObj.getString("text");
			if (!jsonObj.isNull("time")) {
				time = jsonObj.getString("time");
			}
			if (ToolBox.getInstance().getFileObject().getMode() == 9
					|| ToolBox.getInstance().getFileObject().getMode() == 10) {
				color_2 = Color.rgb(
						(int) (jsonObj.getDouble("red") * 255),
						(int) (jsonObj.getDouble("green") * 255),
						(int) (jsonObj.getDouble("blue") * 255));
			} else {
				color_2 = Color.rgb(jsonObj.getInt("red"),
						jsonObj.getInt("green"), jsonObj.getInt("blue"));
			}

			isSignWrite = jsonObj.getString("isSignWrite");
			if (jsonObj.getInt("SignX") != -1) {
				SignX = (int) (jsonObj.getInt("SignX") * scale_x);
				SignDrawX = SignX;
			} else {
				SignX = -1;
			}
			if (jsonObj.getInt("SignY") != -1) {
				SignY = (int) (jsonObj.getInt("SignY") * scale_y);
			} else {
				SignY = -1;
			}
			if (jsonObj.has("id")) {
				id = jsonObj.getString("id");
			}
			width = Float.parseFloat(jsonObj.getString("width")) * scale_x;
			height = Float.parseFloat(jsonObj.getString("height")) * scale_y;
			compareShapeSize(x + width, y + height);
		} catch (Exception e) {
		}

	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	/**
	 * 返回真实Y坐标
	 */
	public float getRealY() {
		return realY;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isBold() {
		return isBold;
	}

	public void setBold(boolean isBold) {
		this.isBold = isBold;
	}

	public int getSort() {
		return sort;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Copies position, comment, sign coordinates, colour, id, text, width and sort. Fields not set
	 * here, such as height, isBold, isSignShow and SignDrawX, keep their constructor defaults in
	 * the copy.
	 */
	public static MoveText copy(MoveText moveText) {
		MoveText newMoveText = new MoveText();
		newMoveText.setY(moveText.getY());
		newMoveText.setComment(moveText.getComment());
		newMoveText.setX(moveText.getX());
		newMoveText.realY = moveText.realY;
		newMoveText.SignX = moveText.SignX;
		newMoveText.time = moveText.time;
		newMoveText.strokeWidth = moveText.strokeWidth;
		newMoveText.SignY = moveText.SignY;
		newMoveText.color_2 = moveText.color_2;
		newMoveText.id = moveText.id;
		newMoveText.setText(moveText.getText());
		newMoveText.width = moveText.width;
		newMoveText.setSort(moveText.getSort());
		return newMoveText;
	}

	@Override
	public void transformScreen(float srcWidth, float destWidth) {
		super.transformScreen(srcWidth, destWidth);
		// Every coordinate uses the same destWidth/srcWidth ratio, which keeps the aspect ratio.
		// For example, with 800 to 1200, x 100 becomes 150.
		x = x / srcWidth * destWidth;
		y = y / srcWidth * destWidth;
		strokeWidth = strokeWidth / srcWidth * destWidth;
		width = width / srcWidth * destWidth;
		height = height / srcWidth * destWidth;
		// Sign coordinates are truncated back to int after scaling.
		SignX = (int) (SignX / srcWidth * destWidth);
		SignDrawX = (int) (SignDrawX / srcWidth * destWidth);
		SignY = (int) (SignY / srcWidth * destWidth);
	}

	public String getTime() {
		return time;
	}

	/**
	 * The parameter named color is stored as the comment text.
	 */
	public void setText(String text, 
			float x, 
			float y, 
			float width, 
			float height, 
			String color, 
			String time, 
			int SignX, 
			int SignY) {
		this.text = text;
		this.x = x;
		this.y = y;
		// realY and SignDrawX are reset together with y and SignX, so the copies match the new
		// position.
		realY = y;
		this.height = height;
		this.width = width;
		this.time = time;
		comment = color;
		this.SignX = SignX;
		this.SignY = SignY;
		SignDrawX = SignX;
		client = "android";
		// Both corners go to compareShapeSize, so the text box spans from (x, y) to (x + width, y
		// + height).
		compareShapeSize(x, y);
		compareShapeSize(x + width, y + height);

	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Screen draw. Text size and wrap width are multiplied by scale, and placement is done by
	 * translating to (x, y) times scale.
	 */
	@Override
	public void draw(Canvas canvas, float scale) {
		if (isErased) {
			return;
		}
		// Reset on every call, so the value reflects only this draw.
		totalHeight = 0;
		float textHeight = 0;
		Paint paint = ToolBox.getInstance().getTextPaint();
		TextPaint textPaint = new TextPaint(paint);
		textPaint.setTypeface(MyApplication.getFontFace(ToolBox.getInstance()
				.getFont()));
		textPaint.setTextSize(strokeWidth * scale);
		if (isBold) {
			textPaint.setFakeBoldText(true);
		} else {
			textPaint.setFakeBoldText(false);
		}
		textPaint.setColor(color_2);

		// The line-spacing multiplier is ToolBox's value plus 1, with no added spacing and no font
		// padding.
		StaticLayout layout = new StaticLayout(text, textPaint,
				(int) (width * scale), Layout.Alignment.ALIGN_NORMAL,
				ToolBox.getInstance().getSpacingmult() + 1.0f, 0, false);
		canvas.save();
		canvas.translate(x * scale, y * scale);
		layout.draw(canvas);
		canvas.restore();
		textHeight = layout.getHeight();
		// An empty text contributes no height, so a comment placed under it starts at y.
		if (TextUtils.isEmpty(text)) {
			textHeight = 0;
		}

		totalHeight += textHeight;

		// The comment is drawn only when it has text, SignX is not the hidden marker, and
		// isSignShow is 1.
		if (!TextUtils.isEmpty(comment)	&& SignX != -1 && isSignShow == 1) {
			TextPaint paint_c = new TextPaint(textPaint);
			paint_c.setTextSize(textPaint.getTextSize());
			paint_c.setFakeBoldText(false);
			paint_c.setColor(Color.rgb(0, 0, 0));
			// Measures the comment first, because the width, the pull-back check and the hit box
			// below all read commentValues.
			getCommentValue(paint_c, scale);
			// Spacing multiplier 0 with added spacing strokeWidth*scale makes every comment line
			// exactly one font size tall.
			StaticLayout layout_c = new StaticLayout(comment, paint_c,
					getCommentWidth(scale), getCommentAlign(), 0.0f, strokeWidth * scale,
					true);
			canvas.save();
			// SignY 0 means the comment follows the text, so its x is derived from the text
			// layout.
			if (SignY == 0) {
				float startX;
				if (ToolBox.getInstance().getSignAlign() == 5) {
					startX = x * scale;
				} else if (ToolBox.getInstance().getAppName().contains("环保")) {
					if (TextUtils.isEmpty(text)) {
						startX = x * scale;
					} else {
						// Under the matching app name, the comment is indented by the width of one
						// glyph.
						startX = x * scale
								+ textPaint.measureText("环", 0, "环"
								.length());
					}
				} else {
					// For multi-paragraph text, the comment starts after the width of the part
					// from the last newline to the end.
					if (text.contains("\n")) {
						startX = x * scale
								+ textPaint.measureText(text,
										text.lastIndexOf("\n"),
										text.length());
					} else {
						// When the text wraps onto several lines, the comment starts at the right
						// edge of the box. On a single line it starts at the end of the measured
						// text.
						if (layout.getLineCount() > 1) {
							startX = (x+width)*scale;
						} else {
							startX = (x
									* scale + textPaint.measureText(
									text, 0, text.length())
									);
						}
					}
					// 批注超出屏幕宽度时向左收回
					if (startX + commentValues[0] * scale > MyApplication
							.getDispalyMetrics().widthPixels * scale) {
						startX = MyApplication
								.getDispalyMetrics().widthPixels
								* scale - commentValues[0] * scale;
					}
				}
				// Stored unscaled so that the other draw overloads can reuse it with their own
				// scale.
				SignDrawX = (int) (startX / scale);
				// textHeight is already in scaled pixels, because the layout used the scaled
				// paint.
				canvas.translate(SignDrawX * scale, y
						* scale + textHeight);
				shapeCommentSize = new RectF(SignDrawX, (y
						* scale + textHeight) / scale, SignDrawX
						+ commentValues[0], (y * scale + textHeight)
						/ scale + commentValues[1]);
			} else {
				// Sign alignment 5 forces the under-text placement and sets SignY to 0, so later
				// draws take the first branch.
				if (ToolBox.getInstance().getSignAlign() == 5) {
					SignY = 0;
					float startX = (x
							* scale) / scale;
					SignDrawX = (int) (startX);
					canvas.translate(SignDrawX * scale, y
							* scale + textHeight);
					shapeCommentSize = new RectF(SignDrawX, (y
							* scale + textHeight) / scale, SignDrawX
							+ commentValues[0], (y * scale + textHeight)
							/ scale + commentValues[1]);
				} else {
					// Explicit position. SignDrawX is not changed here; it keeps the value seeded
					// from SignX.
					canvas.translate(SignX * scale, SignY * scale);
					shapeCommentSize = new RectF(SignX, SignY, SignX
							+ commentValues[0], SignY + commentValues[1]);
				}

			}
			layout_c.draw(canvas);
			canvas.restore();
			// Adds the comment height to the text height for callers that read totalHeight.
			totalHeight += layout_c.getHeight();
		}
	}

	private void getCommentValue(TextPaint paint_c, float scale) {
		StaticLayout layout_c = new StaticLayout(comment, paint_c,
				(int) (MyApplication.getDispalyMetrics().widthPixels * scale), Layout.Alignment.ALIGN_NORMAL, 0.0f, strokeWidth * scale, true);
		int lineCount = layout_c.getLineCount();
		commentValues = new Float[]{0.0f,0.0f};
		for (int i = 0; i < lineCount; i++) {
			commentValues[0] = Math.max(commentValues[0], layout_c.getLineWidth(i));
		}
		commentValues[1] = (float) layout_c.getHeight() / scale;
		commentValues[0] = commentValues[0] / scale + 20;
	}

	/**
	 * Under the matching app name, the wrap width is the measured comment width, which relies on
	 * commentValues from an earlier getCommentValue. Otherwise it is the full display width. Both
	 * are multiplied by scale.
	 */
	private int getCommentWidth(float scale) {
		return (int) ((ToolBox.getInstance().getAppName()
				.contains("市委") ? commentValues[0]
				: MyApplication.getDispalyMetrics().widthPixels)
				* scale);
	}

	/**
	 * Draws relative to shapeSize's top-left corner. The text is laid out at unscaled size and
	 * enlarged with canvas.scale.
	 */
	@Override
	public void draw(Canvas canvas, float scale, RectF shapeSize) {
		mScale = scale;
		if (isErased) {
			return;
		}
		float textHeight = 0;
		Paint paint = ToolBox.getInstance().getTextPaint();
		TextPaint textPaint = new TextPaint(paint);
		textPaint.setTypeface(MyApplication.getFontFace(ToolBox.getInstance()
				.getFont()));
		textPaint.setTextSize(strokeWidth);
		if (isBold) {
			textPaint.setFakeBoldText(true);
		} else {
			textPaint.setFakeBoldText(false);
		}
		textPaint.setColor(color_2);

		StaticLayout layout = new StaticLayout(text, textPaint, (int) width,
				Layout.Alignment.ALIGN_NORMAL,
				ToolBox.getInstance().getSpacingmult() + 1.0f, 0, false);
		canvas.save();
		canvas.translate((x - shapeSize.left) * scale,
				(y - shapeSize.top) * scale);
		canvas.scale(scale, scale);
		layout.draw(canvas);
		canvas.restore();
		textHeight = layout.getHeight();
		if (TextUtils.isEmpty(text)) {
			textHeight = 0;
		}

		if (!TextUtils.isEmpty(comment)
				&& SignX != -1 && isSignShow == 1) {
			TextPaint paint_c = new TextPaint(textPaint);
			// The comment is not under canvas.scale, so its text size is multiplied by scale
			// instead.
			paint_c.setTextSize(textPaint.getTextSize() * scale);
			paint_c.setFakeBoldText(false);
			paint_c.setColor(Color.rgb(0, 0, 0));
			StaticLayout layout_c = new StaticLayout(comment, paint_c,
					getCommentWidth(scale), getCommentAlign(), 0.0f,
					strokeWidth * scale, true);
			canvas.save();
			if (SignY == 0) {
				// textHeight is unscaled here, so it is multiplied by scale to sit under the text.
				// SignDrawX comes from the last screen draw.
				canvas.translate(
						(SignDrawX - shapeSize.left) * scale,
						(y - shapeSize.top) * scale
								+ textHeight * scale);
			} else {
				canvas.translate(
						(SignDrawX - shapeSize.left) * scale,
						(SignY - shapeSize.top) * scale);
			}
			layout_c.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Same as the shapeSize draw, but with the inherited FACTOR in place of a caller scale. It
	 * returns true in every case.
	 */
	@Override
	public boolean drawBigger(Canvas canvas, RectF shapeSize) {
		if (isErased) {

			return true;
		}
		float textHeight = 0;
		Paint paint = ToolBox.getInstance().getTextPaint();
		TextPaint textPaint = new TextPaint(paint);
		textPaint.setTypeface(MyApplication.getFontFace(ToolBox.getInstance()
				.getFont()));
		textPaint.setTextSize(strokeWidth);
		if (isBold) {
			textPaint.setFakeBoldText(true);
		} else {
			textPaint.setFakeBoldText(false);
		}
		textPaint.setColor(color_2);

		StaticLayout layout = new StaticLayout(text, textPaint, (int) width,
				Layout.Alignment.ALIGN_NORMAL,
				ToolBox.getInstance().getSpacingmult() + 1.0f, 0, false);
		canvas.save();
		canvas.translate((x - shapeSize.left) * FACTOR, (y - shapeSize.top)
				* FACTOR);
		canvas.scale(FACTOR, FACTOR);
		layout.draw(canvas);
		canvas.restore();
		textHeight = layout.getHeight();
		if (TextUtils.isEmpty(text)) {
			textHeight = 0;
		}

		if (!TextUtils.isEmpty(comment)
				&& SignX != -1 && isSignShow == 1) {
			TextPaint paint_c = new TextPaint(textPaint);
			paint_c.setTextSize(textPaint.getTextSize() * FACTOR);
			paint_c.setFakeBoldText(false);
			paint_c.setColor(Color.rgb(0, 0, 0));
			StaticLayout layout_c = new StaticLayout(comment, paint_c,
					getCommentWidth(FACTOR), getCommentAlign(), 0.0f,
					strokeWidth * FACTOR, true);
			canvas.save();
			if (SignY == 0) {
				canvas.translate((SignDrawX - shapeSize.left) * FACTOR,
						(y - shapeSize.top) * FACTOR
								+ textHeight * FACTOR);
			} else {
				canvas.translate((SignDrawX - shapeSize.left)
						* FACTOR, (SignY - shapeSize.top)
						* FACTOR);
			}
			layout_c.draw(canvas);
			canvas.restore();
		}
		return true;
	}

	/**
	 * Scales the canvas first by FACTOR*screenScaleRate. The translation is then in pre-scale
	 * units, which is why the shapeSize offsets are divided by screenScaleRate.
	 */
	@Override
	public boolean drawBigger(Canvas canvas, RectF shapeSize,
			float screenScaleRate) {
		if (isErased) {

			return true;
		}
		float textHeight = 0;
		Paint paint = ToolBox.getInstance().getTextPaint();
		TextPaint textPaint = new TextPaint(paint);
		textPaint.setTypeface(MyApplication.getFontFace(ToolBox.getInstance()
				.getFont()));
		textPaint.setTextSize(strokeWidth);
		if (isBold) {
			textPaint.setFakeBoldText(true);
		} else {
			textPaint.setFakeBoldText(false);
		}
		textPaint.setColor(color_2);

		StaticLayout layout = new StaticLayout(text, textPaint, (int) width,
				Layout.Alignment.ALIGN_NORMAL,
				ToolBox.getInstance().getSpacingmult() + 1.0f, 0, false);
		canvas.save();
		canvas.scale(FACTOR * screenScaleRate, FACTOR * screenScaleRate);
		canvas.translate(x - shapeSize.left / screenScaleRate, y - shapeSize.top
				/ screenScaleRate);
		layout.draw(canvas);
		canvas.restore();
		textHeight = layout.getHeight();
		if (TextUtils.isEmpty(text)) {
			textHeight = 0;
		}

		if (!TextUtils.isEmpty(comment)
				&& SignX != -1 && isSignShow == 1) {
			TextPaint paint_c = new TextPaint(textPaint);
			paint_c.setTextSize(textPaint.getTextSize());
			paint_c.setFakeBoldText(false);
			paint_c.setColor(Color.rgb(0, 0, 0));
			// Laid out at unscaled size with getCommentWidth(1), because the canvas scale enlarges
			// it.
			StaticLayout layout_c = new StaticLayout(comment, paint_c,
					getCommentWidth(1), getCommentAlign(), 0.0f, strokeWidth, true);
			canvas.save();
			// The scale is applied again after canvas.save, because the previous restore removed
			// it.
			canvas.scale(FACTOR * screenScaleRate, FACTOR * screenScaleRate);
			if (SignY == 0) {
				canvas.translate(SignDrawX - shapeSize.left / screenScaleRate,
						y - shapeSize.top / screenScaleRate + textHeight);
			} else {
				canvas.translate(SignDrawX - shapeSize.left / screenScaleRate,
						SignY - shapeSize.top / screenScaleRate);
			}
			layout_c.draw(canvas);
			canvas.restore();
		}
		return true;
	}

	/**
	 * Centres comment lines under the matching app name, otherwise aligns them normally.
	 */
	private Layout.Alignment getCommentAlign() {
		return ToolBox.getInstance().getAppName().contains("市委") ? Layout.Alignment.ALIGN_CENTER
				: Layout.Alignment.ALIGN_NORMAL;
	}

	@Override
	public void obj2Json(JsonGenerator jsg) throws Exception {
		// Comment-derived and erased shapes write nothing to the stream.
		if (isComment || isErased) {
			return;
		}
		jsg.writeStartObject();
		// The x factor is also used for y, size, width and height, which matches the single-ratio
		// scaling in transformScreen.
		jsg.writeStringField("startX", "" + x
				* DisplayUtil.getScaleXLocalToWeb());
		jsg.writeStringField("startY", "" + y
				* DisplayUtil.getScaleXLocalToWeb());
		jsg.writeStringField("size", ""
				+ strokeWidth * DisplayUtil.getScaleXLocalToWeb());
		jsg.writeStringField("width", "" + width
				* DisplayUtil.getScaleXLocalToWeb());
		jsg.writeStringField("height", "" + height
				* DisplayUtil.getScaleXLocalToWeb());
		// Example: 0xFF3366CC gives red 51, green 102 and blue 204. The alpha byte is dropped.
		int red = (color_2 & 0xff0000) >> 16;
		int green = (color_2 & 0xff00) >> 8;
		int blue = (color_2 & 0xff);
		if (ToolBox.getInstance().getFileObject().getMode() == 9
				|| ToolBox.getInstance().getFileObject().getMode() == 10) {
			// Modes 9 and 10 take fractions, such as 51/255 = 0.2, and export an empty time.
			jsg.writeNumberField("red", red / 255f);
			jsg.writeNumberField("green", green / 255f);
			jsg.writeNumberField("blue", blue / 255f);
			time = "";
		} else {
			jsg.writeNumberField("red", red);
			jsg.writeNumberField("green", green);
			jsg.writeNumberField("blue", blue);
		}
		jsg.writeNumberField("isbold", isBold ? 1 : 0);
		jsg.writeStringField("text", text);
		if (!TextUtils.isEmpty(id)) {
			jsg.writeStringField("id", id);
		}
		if (!TextUtils.isEmpty(client)) {
			jsg.writeStringField("os", client);
		}
		jsg.writeStringField("type", "text");
		jsg.writeNumberField("isWrite", 1);
		jsg.writeStringField("time", time);
		jsg.writeNumberField("isSignShow", isSignShow);
		// Parsed to an int, with "1" used when it is empty.
		jsg.writeNumberField(
				"isSignWrite",
				Integer.parseInt(TextUtils.isEmpty(isSignWrite) ? "1"
						: isSignWrite));
		if (SignX == -1) {
			jsg.writeNumberField("SignX", -1);
		} else {
			// Under the matching app name, any visible sign position is exported as 0, which is
			// the under-text placement.
			if (ToolBox.getInstance().getAppName().contains("环保")) {
				jsg.writeNumberField("SignX", 0);
			} else {
				// 0 stays 0 so that it keeps its "under the text" meaning instead of being scaled.
				jsg.writeNumberField("SignX", SignX == 0 ? 0
						: SignX * DisplayUtil.getScaleXLocalToWeb());
			}
		}
		if (SignY == -1) {
			jsg.writeNumberField("SignY", -1);
		} else {
			if (ToolBox.getInstance().getAppName().contains("环保")) {
				jsg.writeNumberField("SignY", 0);
			} else {
				jsg.writeNumberField(
						"SignY",
						SignY == 0 ? 0
								: SignY * DisplayUtil.getScaleXLocalToWeb());
			}
		}

		jsg.writeEndObject();

	}

	/**
	 * Tree form of the export. Colours are always 0..255 integers, and neither isComment nor
	 * isErased is checked. id, os, isWrite and isSignShow are not written.
	 */
	@Override
	public JSONObject obj2Json() throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("startX", x * DisplayUtil.getScaleXLocalToWeb());
		jo.put("startY", y * DisplayUtil.getScaleXLocalToWeb());
		// decimalFormat comes from Shape and formats size, width and height as strings.
		jo.put("size", decimalFormat.format(
				strokeWidth * DisplayUtil.getScaleXLocalToWeb()));
		jo.put("width", decimalFormat.format(
				width * DisplayUtil.getScaleXLocalToWeb()));
		jo.put("height", decimalFormat.format(
				height * DisplayUtil.getScaleXLocalToWeb()));
		int red = (color_2 & 0xff0000) >> 16;
		int green = (color_2 & 0xff00) >> 8;
		int blue = (color_2 & 0xff);
		jo.put("red", red);
		jo.put("green", green);
		jo.put("blue", blue);
		jo.put("isbold", isBold ? 1 : 0);
		jo.put("text", text);
		jo.put("type", "text");
		jo.put("time", time);
		jo.put("isSignWrite", Integer.parseInt(TextUtils.isEmpty(isSignWrite) ? "1" : isSignWrite));
		jo.put("SignX", SignX == -1 ? -1 : SignX * DisplayUtil.getScaleXLocalToWeb());
		jo.put("SignY", SignY == -1 ? -1 : SignY * DisplayUtil.getScaleXLocalToWeb());
		return jo;
	}

	@Override
	public void scaleTo(float scale, RectF shapeSize) {
		// The inherited scaleTo helper maps the anchor point relative to the given shapeSize.
		LinePointF pf = scaleTo(new LinePointF(x, y, 0), scale, shapeSize);
		x = pf.x;
		y = pf.y;
		LinePointF pfs = scaleTo(
				new LinePointF(this.shapeSize.left, this.shapeSize.top, scale),
				scale, shapeSize);
		// right and bottom are computed before left and top are overwritten, because width() and
		// height() read the old edges.
		this.shapeSize.right = this.shapeSize.width() * scale + pfs.x;
		this.shapeSize.bottom = this.shapeSize.height() * scale + pfs.y;
		this.shapeSize.left = pfs.x;
		this.shapeSize.top = pfs.y;
		width = width * scale;
		height = height * scale;
		strokeWidth = strokeWidth * scale;
	}

	@Override
	public boolean isContainPoints(float left, float top, float right,
			float bottom) {
		return shapeSize.intersects(left, top, right, bottom);
	}

	/**
	 * Shifts the anchor and the bounds by the same delta. SignX, SignY and shapeCommentSize are
	 * not moved.
	 */
	@Override
	public void moveTo(float movedDistanceX, float movedDistanceY) {
		x = x + movedDistanceX;
		y = y + movedDistanceY;
		this.shapeSize.left = this.shapeSize.left + movedDistanceX;
		this.shapeSize.right = this.shapeSize.right + movedDistanceX;
		this.shapeSize.top = this.shapeSize.top + movedDistanceY;
		this.shapeSize.bottom = this.shapeSize.bottom + movedDistanceY;

	}

	/**
	 * 设置shapeSize
	 */
	public void setShpeSize() {
		shapeSize.left = x;
		shapeSize.right = x + width;
		shapeSize.top = y;
		shapeSize.bottom = y + height;
	}

	public String getText() {
		return text;
	}

	/**
	 * The paint is built once. Later strokeWidth changes, such as from scaleTo, are not applied to
	 * it.
	 */
	public TextPaint getTextPaint() {
		if (currentTextPaint == null) {
			Paint paint1 = ToolBox.getInstance().getTextPaint();
			currentTextPaint = new TextPaint(paint1);
			currentTextPaint.setTypeface(MyApplication
					.getFontFace(ToolBox.getInstance().getFont()));
			currentTextPaint.setTextSize(strokeWidth);
		}
		return currentTextPaint;

	}

	@Override
	public boolean isContainPath(Region mPathRegion) {
		// Turns the bounds into a rectangular Region, clipped to its own integer bounds.
		Region cfRegion = new Region();
		RectF rc = new RectF();
		Path cf = new Path();
		cf.moveTo(shapeSize.left, shapeSize.top);
		cf.lineTo(shapeSize.left + shapeSize.width(), shapeSize.top);
		cf.lineTo(shapeSize.left + shapeSize.width(), shapeSize.top
				+ shapeSize.height());
		cf.lineTo(shapeSize.left, shapeSize.top + shapeSize.height());
		cf.lineTo(shapeSize.left, shapeSize.top);
		cf.computeBounds(rc, true);
		cfRegion.setPath(cf, new Region((int) rc.left, (int) rc.top,
				(int) rc.right, (int) rc.bottom));
		// quickReject gives a cheap early false. op(INTERSECT) then returns true only when the
		// overlap is not empty.
		return !cfRegion.quickReject(mPathRegion)
				&& cfRegion.op(mPathRegion, Region.Op.INTERSECT);
	}

	@Override
	public boolean contains(float x, float y) {
		// Touch slop of 20 units on every side. For example, a left edge at 100 accepts x = 80.
		RectF rectF = new RectF(shapeSize.left - 20, shapeSize.top - 20,
				shapeSize.right + 20, shapeSize.bottom + 20);
		return rectF.contains(x, y);
	}

	/**
	 * Tests the comment hit box set by the last screen draw.
	 */
	public boolean containComment(float x, float y) {
		return shapeCommentSize.contains(x, y);
	}

	@Override
	public void json2Obj() {

	}

	public float getTextSize() {

		return strokeWidth;
	}

	public float[] getXY() {
		return new float[] { x, y };
	}

	public int getSignY() {
		return SignY;
	}

	public int[] getSignXY() {
		return new int[] { SignX, SignY };
	}

	public int getWidth() {
		return (int) (width);
	}

	public void setWidth(int newWidth) {
		width = newWidth;
	}

	public int getHeight() {
		return height();
	}

	/**
	 * Unscaled text height plus comment height. Both layouts use spacing multiplier 0 with added
	 * spacing strokeWidth, so each line is one font size tall. The comment is wrapped at the
	 * display width. The result is also stored in totalHeight.
	 */
	public int height() {
		totalHeight = 0;

		float textHeight = 0;
		Paint paint = ToolBox.getInstance().getTextPaint();
		TextPaint textPaint = new TextPaint(paint);
		textPaint.setTypeface(MyApplication.getFontFace(ToolBox.getInstance()
				.getFont()));
		textPaint.setTextSize(strokeWidth);

		StaticLayout layout = new StaticLayout(text, textPaint, (int) width,
				Layout.Alignment.ALIGN_NORMAL, 0.0f, strokeWidth, true);

		TextPaint paint_c = new TextPaint(textPaint);
		paint_c.setTextSize(textPaint.getTextSize());
		paint_c.setFakeBoldText(false);

		textHeight = layout.getHeight();
		if (TextUtils.isEmpty(text)) {
			textHeight = 0;
		}

		totalHeight += textHeight;
		StaticLayout layout_c = new StaticLayout(
				comment,
				paint_c,
				MyApplication.getDispalyMetrics().widthPixels,
				Layout.Alignment.ALIGN_NORMAL,
				0.0f,
				strokeWidth, true);
		totalHeight += layout_c.getHeight();
		return totalHeight;
	}

	public int[] centerPosition() {
		// Centre of the text box, truncated to int.
		return new int[] { (int) (x + width / 2), (int) (y + height / 2) };
	}

	/**
	 * New text invalidates the old comment position, so both sign coordinates become the hidden
	 * marker -1.
	 */
	public void changeText(String text) {
		this.text = text;
		SignY = -1;
		SignX = -1;
	}

	public String getComment() {
		return comment;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	@Override
	public void scaleEnd() {
	}

	/**
	 * Hides the comment by setting both coordinates to the -1 marker.
	 */
	public void setSignHide() {
		SignX = -1;
		SignY = -1;
	}

	/**
	 * Both coordinates set to 0 select the under-text placement on the next draw.
	 */
	public void reset() {
		SignX = 0;
		SignY = 0;
	}

	/**
	 * Unscaled height of the current text alone, using the same one-font-size line pitch as
	 * height().
	 */
	public int getTextHeight() {

		Paint paint = ToolBox.getInstance().getTextPaint();
		TextPaint textPaint = new TextPaint(paint);
		textPaint.setTypeface(MyApplication.getFontFace(ToolBox.getInstance()
				.getFont()));
		textPaint.setTextSize(strokeWidth);

		StaticLayout layout = new StaticLayout(text, textPaint, (int) width,
				Layout.Alignment.ALIGN_NORMAL, 0.0f, strokeWidth, true);

		TextPaint paint_c = new TextPaint(textPaint);
		paint_c.setTextSize(textPaint.getTextSize());
		paint_c.setFakeBoldText(false);
		return layout.getHeight();
	}

	/**
	 * Measures any string at this shape's width and font size, for example to size text before
	 * assigning it.
	 */
	public int getTextHeight(String txt) {

		Paint paint = ToolBox.getInstance().getTextPaint();
		TextPaint textPaint = new TextPaint(paint);
		textPaint.setTypeface(MyApplication.getFontFace(ToolBox.getInstance()
				.getFont()));
		textPaint.setTextSize(strokeWidth);

		StaticLayout layout = new StaticLayout(txt, textPaint, (int) width,
				Layout.Alignment.ALIGN_NORMAL, 0.0f, strokeWidth, true);

		TextPaint paint_c = new TextPaint(textPaint);
		paint_c.setTextSize(textPaint.getTextSize());
		paint_c.setFakeBoldText(false);
		return layout.getHeight();
	}
}
