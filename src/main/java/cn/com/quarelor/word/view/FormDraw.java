package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import cn.com.quarelor.word.shapes.FormShape;
import cn.com.quarelor.word.util.C;

import org.json.JSONObject;

/**
 * 绘制表单视图
 */
public class FormDraw {
	/** 图片缓存，以方便绘制使用 */
	private Bitmap formBitmap;
	/** 画布 */
	private Canvas canvas;
	/** 绘制时的左、上偏移 */
	private RectF mRect = new RectF();

	/** 表单控件 */
	private FormShape shape;

	public FormDraw(Context context, int width, int height, JSONObject json) {
		// 图片缓存
		formBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		canvas = new Canvas(formBitmap);

		try {
			// The shape is parsed from C.formPage. If parsing fails, shape stays null and the
			// draw methods below leave the bitmap blank.
			shape = new FormShape(new JSONObject(C.formPage));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绘制整个视图
	 * 
	 * @param scrollX
	 *            左间距
	 * @param scrollY
	 *            上间距
	 * @param scale
	 *            缩放比例
	 */
	public void draw(int scrollX, int scrollY, float scale) {
		formBitmap.eraseColor(Color.TRANSPARENT);
		// 跟随滚动。
		mRect.left = scrollX / scale;
		mRect.top = scrollY / scale;
		if (shape != null)
			shape.draw(canvas, scale, mRect);
	}

	/** 获取图片缓存 */
	public Bitmap getBitmap() {
		return formBitmap;
	}

	/**
	 * 获取整张图片
	 * 
	 * @param bitmap
	 *            复用的图片，为空时复制图片缓存
	 */
	public Bitmap getCopyBitmap(Bitmap bitmap) {
		// With no bitmap, this returns a copy of the cache as last drawn, at its scroll and scale,
		// not a full render.
		if (bitmap == null) {
			if (formBitmap != null)
				return Bitmap.createBitmap(formBitmap);
			return null;
		}
		// mRect is shared with draw(). It is reset here so the whole form draws at scale 1.
		mRect.left = 0;
		mRect.top = 0;
		bitmap.eraseColor(Color.TRANSPARENT);
		// 创建一张新的画布来
		Canvas canvas = new Canvas(bitmap);
		if (shape != null)
			shape.draw(canvas, 1.0f, mRect);
		return bitmap;
	}

	/**
	 * 获取指定矩形区域的图片
	 * 
	 * @param scrollX
	 * @param scrollY
	 * @param scale
	 * @param w
	 * @param h
	 */
	public Bitmap getBigger(int scrollX, int scrollY, float scale, int w, int h) {
		// Each call allocates a new bitmap, and the caller owns it.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		bitmap.eraseColor(Color.TRANSPARENT);
		mRect.left = scrollX / scale;
		mRect.top = scrollY / scale;
		if (shape != null)
			shape.draw(canvas, scale, mRect);
		return bitmap;
	}
}
