/*
 * Records a drag rectangle like the other rectangle tools and reports its top-left corner and size
 * through getXY, getWidth and getHeight. The static setText builds a MoveText. It clamps the
 * width, picks a font size either from a saved preference (file modes 9, 10 and 3) or from the
 * toolbox text size scaled by screen width, and measures the wrapped height with a StaticLayout.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.util.DisplayUtil;

public class TextTool extends Tool {

	private ToolBox mToolBox;

	private float scale = 1.0f;

	public TextTool(ToolBox toolBox, ToolBox.ToolName name) {
		super(name);
		mToolBox = toolBox;
	}

	public static MoveText setText(String inputValue, float x, float y,
			boolean isBold, int w, int h, String filePath, String pdfPath,
			int startPage, int pageCount) {
		MoveText _text = null;
		// Widths below 10 are raised to 10, so an input of 4 lays out as 10 pixels wide.
		if (w < 10) {
			w = 10;
		}

		// 如果是文号的高度和宽度的话那么就不需要进行放大缩小了
 		FileObject fileObject = ToolBox.getInstance().getFileObject();
 		float width = 18.0f;
 		if(fileObject.getMode() == 9 || fileObject.getMode() == 10
 				|| fileObject.getMode() == 3){
 			// The preference key is the current tool's name plus "_width". An empty or missing
 			// value falls back to 18, and a non-numeric value makes parseFloat throw.
 			String data = DisplayUtil.getPrefs(ToolBox.getInstance().getCurrentTool().getName() + "_width");
 			if (TextUtils.isEmpty(data)) {
 				width = 18.0f;
 			} else {
 				width = Float.parseFloat(data);
 			}
 		}else {
 			// Scales the toolbox text size by screen width over 1024: size 20 on a 1080-wide
 			// screen gives about 21.09.
 			width = ToolBox.getInstance().getTextSize()
 					* MyApplication.getPointF().x / 1024;
 		}

		_text = new MoveText(ToolBox.getInstance().getTextPaint().getColor(), width);
		Paint paint = ToolBox.getInstance().getTextPaint();
		TextPaint textPaint = new TextPaint(paint);
		textPaint.setTextSize(width);
		// A spacing multiplier of 0 with an extra of width makes line spacing follow the chosen
		// font size instead of font metrics. The resulting layout height becomes the MoveText
		// height.
		StaticLayout str = new StaticLayout(inputValue, textPaint, w,
				Layout.Alignment.ALIGN_NORMAL, 0.0f, width, true);
		_text.setText(inputValue, x, y, w, str.getHeight(), filePath, pdfPath,
				startPage, pageCount);
		_text.setBold(isBold);

		return _text;
	}

	public float[] getXY() {
		// Taking the minimum of each pair gives the top-left corner whatever the drag direction,
		// truncated to whole pixels: x1 50.7 and x2 20.2 give 20.
		int min_x = Math.min((int) x1, (int) x2);
		int min_y = Math.min((int) y1, (int) y2);
		return new float[] { min_x, min_y };
	}

	public float getWidth() {
		// scale stays 1.0 within this class, so the result is just the absolute drag width.
		return Math.abs(x1 - x2) * scale;
	}

	public float getHeight() {
		return Math.abs(y1 - y2) * scale;
	}

	@Override
	public void touchStart(float x, float y) {
		this.x1 = x;
		this.y1 = y;
	}

	@Override
	public void touchEnd(float x, float y) {
		this.x2 = x;
		this.y2 = y;
	}

	@Override
	public void touchMove(float x, float y) {
		this.x2 = x;
		this.y2 = y;
	}

	@Override
	public void drawPreview(Canvas canvas, float zoom) {

	}

}
