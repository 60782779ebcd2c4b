/*
 * A RelativeLayout that lays itself and its children out as a square whose side is the width it is
 * offered.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

	}

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SquareLayout(Context context) {
		super(context);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // getDefaultSize with a zero minimum gives the spec's size for EXACTLY or AT_MOST and 0
	    // for UNSPECIFIED, so an unbounded width yields a 0 by 0 square.
	    setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	    int childWidthSize = getMeasuredWidth();
	    //高度跟宽度变得一致
	    widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
	    heightMeasureSpec = widthMeasureSpec;
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
