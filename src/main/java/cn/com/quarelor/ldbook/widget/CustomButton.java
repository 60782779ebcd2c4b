/*
 * An ImageView whose bitmap background gets a darker pressed state. When the background is a
 * BitmapDrawable, init copies its bitmap, darkens the copy with a color filter and installs a
 * StateListDrawable. That drawable shows the darkened copy when pressed and the original
 * otherwise. Both constructors and both background setters run this whenever a bitmap background
 * is set.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomButton extends ImageView {

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (getBackground() instanceof BitmapDrawable) {
			normalDrawable = (BitmapDrawable) getBackground();
			if (normalDrawable != null) {
				init();
			}
		}

	}

	public CustomButton(Context context) {
		super(context);
		if (getBackground() instanceof BitmapDrawable) {
			normalDrawable = (BitmapDrawable) getBackground();
			if (normalDrawable != null) {
				init();
			}
		}
	}

	private BitmapDrawable normalDrawable;
	/**
	 * A 4x5 ColorMatrix: the fifth column shifts red, green and blue by -50 on the 0 to 255 scale
	 * and leaves alpha unchanged.
	 */
	private static final float[] BT_SELECTED = new float[] { 1, 0, 0, 0, -50,
			0, 1, 0, 0, -50, 0, 0, 1, 0, -50, 0, 0, 0, 1, 0 };
	public static final ColorMatrixColorFilter FILTER = new ColorMatrixColorFilter(
			BT_SELECTED);

	// Builds a pressed state from a darkened copy of the background bitmap
	private void init() {
		// The copy is mutable so it can be drawn into; the original bitmap stays as the normal
		// state.
		Bitmap bitmap = normalDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888,
				true);
		Canvas canvasTemp = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColorFilter(FILTER);
		// Drawing the bitmap onto itself through the filter darkens it in place.
		canvasTemp.drawBitmap(bitmap, 0, 0, paint);

		StateListDrawable bg = new StateListDrawable();
		BitmapDrawable pressed = new BitmapDrawable(getResources(), bitmap);
		// Order matters here. A StateListDrawable uses the first matching entry, and
		// EMPTY_STATE_SET matches every state, so adding it first would hide the pressed image.
		bg.addState(PRESSED_ENABLED_STATE_SET, pressed);
		bg.addState(EMPTY_STATE_SET, normalDrawable);
		// bg is a StateListDrawable, so this call goes to the inherited
		// setBackgroundDrawable(Drawable), not the BitmapDrawable overload below, which would call
		// init again.
		setBackgroundDrawable(bg);
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		// For a non-bitmap background, normalDrawable keeps its previous value.
		if (getBackground() != null
				&& getBackground() instanceof BitmapDrawable) {
			normalDrawable = (BitmapDrawable) getBackground();
			init();
		}
	}

	public void setBackgroundDrawable(BitmapDrawable dra){
		normalDrawable = dra;
		init();
	}
}
