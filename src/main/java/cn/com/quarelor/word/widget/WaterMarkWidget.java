/*
 * Draws a faint, slightly rotated text watermark tiled over the whole view. setMark builds the
 * text as the value, a minute-precision timestamp and an optional org name joined by "*", then
 * Base64-encodes it; setText stores raw text instead. onDraw rotates the canvas and draws rows of
 * the text, with every other row shifted sideways. The only constructor takes an AttributeSet, as
 * used when the view is inflated from XML.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.word.R;
import cn.com.quarelor.word.util.Base64Util;
import cn.com.quarelor.word.util.DisplayUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WaterMarkWidget extends View {
	private int viewHeight;
	private int viewWidth;
	private String value;

	private Paint textPaint;
	private Matrix matrix;

	private void init() {
		matrix = new Matrix();
		
		// init runs from the constructor before any size is known, so viewWidth and viewHeight are
		// still 0 and the rotation pivots on the origin.
		matrix.setRotate(-10f, viewWidth, viewHeight);
		
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(ContextCompat.getColor(getContext(), R.color.word_gray_2));
		
		int text_size = (int) getResources().getDimension(R.dimen.water_size);
		textPaint.setTextSize(text_size);
		// Alpha is set after setColor because setColor replaces the whole ARGB value, alpha
		// included; 30 out of 255 keeps the mark faint.
		textPaint.setAlpha(30);
	}

	public void setMark(String value, boolean reverse) {
		if (reverse) {
			textPaint.setColor(ContextCompat.getColor(getContext(), R.color.word_gray_3));
			textPaint.setAlpha(50);
		}
		
		// The timestamp uses the default time zone, and getBytes uses the platform default
		// charset.
		String timestamp = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
		String source = value + "*" + timestamp;
		
		this.value = Base64Util.encode(source.getBytes());
	}
	
	public void setMark(String userName, boolean reverse, String orgName) {
		if (reverse) {
			textPaint.setColor(ContextCompat.getColor(getContext(), R.color.word_gray_3));
			textPaint.setAlpha(30);
		}
		
		String timestamp = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
		String source = userName + "*" + timestamp;
		// The org name is appended only when it is non-empty, e.g. "name*202401011230*org".
		if (!TextUtils.isEmpty(orgName)) {
			source += "*" + orgName;
		}
		
		this.value = Base64Util.encode(source.getBytes());
	}
	
	public WaterMarkWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Neither this nor setMark calls invalidate, so new text appears at the next redraw.
	 */
	public void setText(String value) {
		this.value = value;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (TextUtils.isEmpty(value)) {
			return;
		}
		
		viewHeight = getHeight();
		viewWidth = getWidth();

		// setMatrix replaces the canvas's current matrix with the fixed rotation.
		canvas.setMatrix(matrix);
		
		Rect bounds = new Rect();
		textPaint.getTextBounds(value, 0, value.length(), bounds);

		// One extra row covers the remainder, e.g. a height of 800 with 40px text gives 21 rows.
		int lineCount = (viewHeight / bounds.height()) + 1;
		int columnSpace = DisplayUtil.convertDIP2PX(60);
		int y = 0;
		for (int i = 0; i < lineCount; i++) {
			int x = 0;
			
			// Odd rows start 60dp to the right, which staggers the pattern.
			if (i % 2 == 0) {
				x = 0;
			} else {
				x = columnSpace;
			}
			
			while (x <= viewWidth) {
				canvas.drawText(value, x, y, textPaint);
				x += bounds.width() + 50;
			}

			// The row step is the text height plus the row count plus half the column space, e.g.
			// 40 + 21 + 30dp in pixels.
			y += bounds.height() + lineCount + columnSpace / 2;
		}
	}
	
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
