/*
 * A vertical level meter that fills a rectangle upward from its bottom edge in proportion to a
 * value from 0 to 20. setValue only stores the level, and the caller must request the redraw.
 * onDraw sizes the bar from the dimensions saved in onMeasure.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class RecordingVolumnView extends View {
	private Paint paint;
	private int value;
	private Rect rect = new Rect();
	private int viewHeight;
	private int viewWidth;
	
	private void init(){
		paint = new Paint();
		paint.setStrokeWidth(8); //设置画线的粗细程度
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true); //设置画笔的锯齿效果（抗锯齿）
		paint.setColor(Color.parseColor("#FFE400"));
	}
	
	public RecordingVolumnView(Context context) {
		super(context);
		init();
	}
	
	public RecordingVolumnView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void setValue(int value) {
		Log.e("DemoLayout", "setValue... value:"+value);
		// This does not invalidate; RecordingView follows each call with postInvalidateDelayed.
		// Levels are expected between 0 and 20.
		this.value = value;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Log.e("DemoLayout", "onDraw...");
		// Integer division: a height of 110 gives 5 px per step, so value 20 reaches 100 px and
		// leaves the top 10 px unfilled.
		int voiceHeight = (viewHeight/20)*value;
		rect.left = 0;
		rect.top = viewHeight - voiceHeight;
		rect.right = viewWidth;
		rect.bottom = viewHeight;
		canvas.drawRect(rect, paint);
		Log.e("DemoLayout", "onDraw--rect.top:"+rect.top);
		Log.e("DemoLayout", "onDraw--voiceHeight:"+voiceHeight+";viewHeight:"+viewHeight);
		Log.e("DemoLayout", "onDraw--finish");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.e("DemoLayout", "onMeasure...");
		// These are the spec sizes, not the measured dimensions, and onDraw relies on them.
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		Log.e("DemoLayout", "onMeasure, viewHeight:"+viewHeight + "; viewWidth :"+viewWidth);
	}
}
