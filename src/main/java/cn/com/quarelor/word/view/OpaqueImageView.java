/*
 * ImageView that, once given a nonzero width, lays itself out at its stored width and height times
 * a scale factor, and reports itself opaque.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class OpaqueImageView extends ImageView{
	public OpaqueImageView(Context context) {
		super(context);
	}
	
	public OpaqueImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	private float scale = 1.0f;
	private boolean flag;
	public boolean isFlag() {
		return flag;
	}
	public void setFlag(boolean flag) {
		this.flag = flag;
	}
	
	public int getMWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getMHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}

	private int width;
	private int height;
	/**
	 * 状态改变时调用
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Replaces the given bounds only on a change and only after setWidth: width 400, height
		// 300 and scale 0.5 give a 200 by 150 box at the same left and top.
		if(changed)
			if(width != 0)
				layout(left, top, (int) (left+width*scale), (int) (top+height*scale));
	}
	/**
	 * 设置缩小比例,如果控件显示时调用
	 * @param scale
	 */
	public void setScale(float scale) {
		// With flag set, the new size applies at once from the current position; requestLayout
		// then asks for a new layout pass.
		this.scale = scale;
		if(flag)
			layout(getLeft(), getTop(), (int) (getLeft()+width*scale), (int) (getTop()+height*scale));
		requestLayout();
	}
	@Override
	public boolean isOpaque() {
		return true;
	}
	
}
