/*
 * Draws a thick ring in one styled color, with a quarter arc in a second color laid over it. Both
 * are sized from the shorter side of the measured view. The colors come from the AroundCircleStyle
 * attributes, and onDraw uses the sizes cached in onMeasure.
 */
package cn.com.quarelor.ldbook.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quarelor.spbook.R;

public class AroundCircle extends View{
	private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	private int myWidth,myHeight;
	private int cColor;
	private int aColor;
	private int pad=10;


	public AroundCircle(Context context) {
		super(context);
		
	}
	public AroundCircle(Context context, AttributeSet set) {
		super(context, set);
		// Only this constructor reads the attributes. A view built in code keeps both colors at 0,
		// which is fully transparent.
		init(set);
	}
	
	@SuppressLint("Recycle")
	private void init(AttributeSet set){
		TypedArray ta=getContext().obtainStyledAttributes(set, R.styleable.AroundCircleStyle);
		cColor=ta.getColor(1, 999);
		aColor=ta.getColor(0, 999);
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
		paint.setStrokeWidth(20);
		paint.setStyle(Paint.Style.STROKE);
		// radius holds the shorter side, which is the diameter of the largest centered circle.
		int radius=myWidth<myHeight?myWidth:myHeight;
		canvas.drawCircle(myWidth/2, myHeight/2, radius/2-pad, paint);
		paint.setColor(aColor);
		//画弧形
		RectF  oval=new RectF(); 
		// The oval is the bounding box of the ring's circle, so the arc lies exactly on the ring.
		// For a 200x100 view the circle is centered at (100,50) with radius 40, and the oval spans
		// 60,10 to 140,90.
		oval.left=myWidth/2-radius/2+pad; 
		oval.top=myHeight/2-radius/2+pad; 
		oval.right=myWidth/2+radius/2-pad; 
		oval.bottom=myHeight/2+radius/2-pad;
		// Starts at the top (270 degrees) and sweeps 90 degrees clockwise, ending at the right.
		canvas.drawArc(oval, 270, 90, false, paint);
		
	}
}
