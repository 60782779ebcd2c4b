/*
 * Paints a form shape, built from JSON, into one offscreen white ARGB_4444 bitmap whose size is
 * fixed at construction. The form is loaded with one of the setData methods, and until then every
 * draw and query on the shape is a no-op or returns a default. draw repaints the shared bitmap at
 * an offset and scale. getBigger renders into a new transparent bitmap. getCopyBitmap shrinks the
 * whole form to fit the bitmap's height. The horizontal offset lives in mRect, shared by draw,
 * getBigger and setLeft, while the vertical offset reported by getTop is the separate tmpTop
 * counter. close releases everything, after which methods that use the bitmap or rectangle throw
 * NullPointerException.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.util.C;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrueFormDraw {

	private Bitmap formBitmap;

	private RectF mRect = new RectF();

	private Canvas canvas;

	private TrueFormShape shape;

	private int tmpTop;

	public TrueFormDraw(Context context, int widthPixels, int height) {
		this.formBitmap = Bitmap.createBitmap(widthPixels, height,
				Bitmap.Config.ARGB_4444);
		formBitmap.eraseColor(Color.WHITE);
		canvas = new Canvas(formBitmap);
	}

	/**
	 * 设置数据
	 * 
	 * @param screenWidth
	 * @param shape
	 * @param pagesArray
	 * @param checkResult
	 */
	public void setData(int screenWidth, String shape, JSONObject pagesArray,
			String checkResult) {

		// Any JSON or parse failure is only printed. The shape is assigned only after its
		// constructor succeeds, so a failure keeps the previous shape.
		try {
			boolean hasData = pagesArray.has("pages");
			if (hasData) {
				JSONArray dataArray = null;
				try {
					// A "pages" value that is not an array is treated as an empty array.
					dataArray = pagesArray.getJSONArray("pages");
				} catch (Exception e) {
					dataArray = new JSONArray();
				}
				// An empty page list becomes one entry for page 0, so the form is still built,
				// with empty form data.
				if (dataArray.length() == 0) {
					JSONObject data = new JSONObject();
					data.put("page", 0);
					dataArray.put(data);
				}
				// Only the first entry whose page is 0 is used, and all others are skipped.
				// Example: [{page:1},{page:0,formdata:[..]}] skips the first entry and builds from
				// the second. If no entry has page 0, the shape is left unchanged.
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject data = dataArray.getJSONObject(i);
					// A missing or non-integer "page" counts as page 0.
					int pageIndex = 0;
					try {
						pageIndex = data.getInt("page");
					} catch (Exception e) {

					}
					if (pageIndex != 0) {
						continue;
					} else {
						JSONObject jshape = new JSONObject(shape);
						JSONArray tdata = null;
						if (data.has("formdata")) {
							tdata = data.getJSONArray("formdata");
						} else {
							tdata = new JSONArray();
						}
						JSONArray signData = null;
						// A null or empty checkResult gives no sign data (null). Otherwise the
						// string is parsed a second time to keep the array.
						if (checkResult == null
								|| new JSONArray(checkResult).length() <= 0) {

						} else {
							signData = new JSONArray(checkResult);
						}
						this.shape = new TrueFormShape(jshape, tdata, signData);
					}
					break;
				}
			}
			// Without a "pages" key, the form is built with empty form data and the same sign data
			// rule.
			if (!hasData) {
				JSONObject jshape = new JSONObject(shape);
				JSONArray tdata = new JSONArray();
				JSONArray signData = null;
				if (checkResult == null
						|| new JSONArray(checkResult).length() <= 0) {

				} else {
					signData = new JSONArray(checkResult);
				}
				this.shape = new TrueFormShape(jshape, tdata, signData);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 执行画
	 * 
	 * @param leftX
	 * @param topY
	 * @param scale
	 */
	public void draw(int leftX, int topY, float scale) {
		// Every call clears the whole bitmap to white before painting, so earlier frames never
		// show through.
		formBitmap.eraseColor(Color.WHITE);
		mRect.left = leftX;
		mRect.top = topY;
		if (shape != null)
			shape.draw(canvas, scale, mRect);

	}

	/**
	 * 获得界面bitmap
	 * 
	 * @return
	 */
	public Bitmap getBitmap() {
		return formBitmap;
	}

	/**
	 * 有否改变
	 * 
	 * @return
	 */
	public boolean isChanged() {
		if (shape == null) {
			return false;
		}
		return shape.getChanged();
	}

	/**
	 * 获取完整bitmap
	 * 
	 * @param scale
	 * @return
	 */
	public Bitmap getCopyBitmap(float scale) {
		// Renders the whole form at the origin, shrunk by ds so its height fits the bitmap.
		// Example: a bitmap height of 1000 and a form height of 2500 give ds 0.4. With scale 1,
		// the crop is 0.4 × width by 1000. The crop must stay within the bitmap or createBitmap
		// throws.
		RectF rectf = new RectF();
		rectf.left = 0;
		rectf.top = 0;
		if (shape != null) {
			int th = shape.getTotalHeight();
			float ds = 1f;
			if (th > formBitmap.getHeight()) {
				ds = ((float) formBitmap.getHeight()) / th;
			}
			formBitmap.eraseColor(Color.WHITE);
			Canvas canvas2 = new Canvas(formBitmap);
			shape.draw(canvas2, ds, rectf);
			Bitmap bitmap = Bitmap.createBitmap(formBitmap, 0, 0,
					(int) (formBitmap.getWidth() * scale * ds),
					(int) (th * scale * ds));
			// Clears the shared bitmap again after the copy is taken, so the next draw starts from
			// white.
			formBitmap.eraseColor(Color.WHITE);
			return bitmap;
		}
		return null;
	}

	/**
	 * 获取缩放比例
	 * 
	 * @return
	 */
	public float getScaleDraw() {
		// Uses the same fit-to-height factor as getCopyBitmap: 1 unless the form is taller than
		// the bitmap.
		float ds = 1f;
		if (shape == null) {
			return ds;
		}
		int th = shape.getTotalHeight();
		if (th > formBitmap.getHeight()) {
			ds = ((float) formBitmap.getHeight()) / th;
		}
		return ds;
	}

	/**
	 * 获取绘制完整bitmap的，的大小
	 * 
	 * @return
	 */
	public float[] getScaleWidthHeight() {
		// Returns {width × ds, form height × ds truncated, ds}. Example: width 800, bitmap height
		// 1000 and form height 2500 give {320, 1000, 0.4}. With no shape loaded, it returns {10,
		// 10, 10}.
		if (shape == null) {
			return new float[] { 10, 10, 10 };
		}
		int th = shape.getTotalHeight();
		float ds = 1f;
		if (th > formBitmap.getHeight()) {
			ds = ((float) formBitmap.getHeight()) / th;
		}
		return new float[] { formBitmap.getWidth() * ds, (int) (th * ds), ds };
	}

	/**
	 * 获取表单总高度
	 * 
	 * @return
	 */
	public int getTotalHeight() {
		if (shape == null) {
			return 0;
		}
		return shape.getTotalHeight();
	}

	/**
	 * 获取实际的高度
	 * 
	 * @return
	 */
	public int getRealTotalHeight() {
		if (shape == null) {
			return 0;
		}
		return shape.getTotalHeight();
	}

	/**
	 * 获取表单bitmap 的高度，不是内容高度
	 * 
	 * @return
	 */
	public int getContentHeight() {
		return formBitmap.getHeight();
	}

	/**
	 * 获得放大的bitmap
	 * 
	 * @param left
	 * @param top
	 * @param scale
	 * @param w
	 * @param h
	 * @return
	 */
	public Bitmap getBigger(int left, int top, float scale, int w, int h) {
		// Draws into a new transparent bitmap of w by h that the caller owns. It also moves mRect,
		// so getLeft and later draws see this left and top.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		bitmap.eraseColor(Color.TRANSPARENT);
		mRect.left = left;
		mRect.top = top;
		if (shape != null)
			shape.draw(canvas, scale, mRect);
		return bitmap;
	}

	/**
	 * 获取x位置
	 * 
	 * @return
	 */
	public int getLeft() {
		return (int) mRect.left;
	}

	/**
	 * 获取Y位置
	 * 
	 * @return
	 */
	public int getTop() {
		// Reports the tmpTop counter, not the top last passed to draw or getBigger.
		return tmpTop;
	}

	/**
	 * 设置Y位置
	 * 
	 * @param top
	 */
	public void setTop(float top) {
		// Adds to the current value instead of replacing it. Example: 100 followed by setTop(-30)
		// gives 70. The result is truncated to an int.
		tmpTop += top;
	}

	/**
	 * 赋值Y
	 * 
	 * @param top
	 */
	public void retTop(float top) {
		tmpTop = (int) top;
	}

	/**
	 * 重置Y
	 */
	public void resetTop() {
		tmpTop = 0;
	}

	/**
	 * 赋值x
	 * 
	 * @param left
	 */
	public void setLeft(float left) {
		mRect.left = left;
	}

	/**
	 * 查找表单输入位置
	 * 
	 * @param sx
	 * @param sy
	 * @param authorize
	 * @param edit
	 * @return
	 */
	public TrueFormShape.EditRect findEditForm(float sx, float sy, String authorize,
			boolean edit) {
		if (shape != null)
			return shape.containsEditRect(sx, sy, authorize, edit);
		return null;
	}

	
	/**
	 * 查找表单输入位置
	 *            
	 * @return
	 */
	public TrueFormShape.EditRect findSingleEditForm() {
		if (shape != null)
			return shape.containsSingleEditRect();
		return null;
	}	
	
	/**
	 * 是否显示表单输入
	 * 
	 * @param flag
	 * @param mode
	 */
	public void setEdit(boolean flag, C.Mode mode) {
		if (shape != null)
			shape.setShowEditFlag(flag, mode);
	}

	/**
	 * 赋值，当需要赋为空时，使用此
	 * 
	 * @param shape2
	 */
	public void setData(TrueFormShape shape2) {
		// Passing null unloads the form, turning draws into no-ops.
		this.shape = shape2;
	}

	/**
	 * 横竖屏旋转设置
	 * 
	 * @param screenWidth
	 * @param height
	 */
	public void changeOrientation(int screenWidth, int height) {
		// The height argument is not used. The width is pushed only when it differs from the
		// shape's current width.
		if (shape != null && shape.getScreenWidth() != screenWidth)
			shape.setScreenWidth(screenWidth);
	}

	/**
	 * 移除图片或签名
	 * 
	 * @param signInfo
	 * @param eRect
	 */
	public void removeMedia(SignDrawShape signInfo, TrueFormShape.EditRect eRect) {
		if (shape != null)
			shape.removeMedia(signInfo, eRect);
	}

	/**
	 * 关闭
	 */
	public void close() {
		// Recycles the bitmap and clears all references.
		if (this.formBitmap != null) {
			this.formBitmap.recycle();
			this.formBitmap = null;
		}
		this.mRect = null;
		this.shape = null;
		this.canvas = null;
	}

	public void sort(String result) {
		if (shape != null) {
			shape.sort(result);
		}
	}

	public TrueFormShape getShape() {
		return shape;
	}

}
