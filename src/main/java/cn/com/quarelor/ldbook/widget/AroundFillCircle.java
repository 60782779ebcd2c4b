/*
 * Draws a centered ring in one styled color and fills its inside with a second color, sized from
 * the shorter measured side. The colors come from AroundCircleStyle attributes, and onDraw uses
 * the size cached in onMeasure.
 */
package cn.com.quarelor.ldbook.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.spbook.R;

public class AroundFillCircle extends View{
	private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private int myWidth,myHeight;
	private int cColor;
	private int aColor;
	private int strokeW=10;


	public AroundFillCircle(Context context) {
		super(context);
		
	}
	public AroundFillCircle(Context context, AttributeSet set) {
		super(context, set);
		init(set);
	}
	
	@SuppressLint("Recycle")
	private void init(AttributeSet set){
		TypedArray ta=getContext().obtainStyledAttributes(set, R.styleable.AroundCircleStyle);
		cColor=ta.getColor(3, 999);
		aColor=ta.getColor(2, 999);
		ta.recycle();   	
	}
     
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		 myWidth=getMeasuredWidth();
		 myHeight=getMeasuredHeight();
	}
	@SuppressLint("DrawAllocation") @Override
	protected void onDraw(Canvas canvas) {
	  super.onDraw(canvas);
		//画小圆圈
		paint.setAntiAlias(true);
		paint.setColor(cColor);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setStrokeWidth(strokeW);		
		paint.setStyle(Paint.Style.STROKE);
		int radius=myWidth<myHeight?myWidth:myHeight;
		// A stroke is centered on its path, so subtracting the stroke width keeps the ring inside
		// the view. With a 100 px side, a radius of 45 puts the stroke between 40 and 50.
		canvas.drawCircle(myWidth/2, myHeight/2, (radius-strokeW)/2, paint);//圆圈
		paint.setColor(aColor);
		paint.setStyle(Paint.Style.FILL);
		// For the same view the radius is (100-20)/2 = 40, which meets the inner edge of the ring.
		canvas.drawCircle(myWidth/2, myHeight/2, (radius-strokeW*2)/2, paint);//填充色
		
	}
}
