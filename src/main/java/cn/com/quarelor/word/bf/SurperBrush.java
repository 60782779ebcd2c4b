/*
 * Keeps one anti-aliased, round-joined Paint of a chosen color with a brush width, and draws ink
 * shapes and paths onto a Canvas with it.
 */
package cn.com.quarelor.word.bf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class SurperBrush {

	private Paint paint;

	private float width;
	
	public static int MINI_BRUSH_WIDTH=1;

	public SurperBrush(int color, float width) {
		this.width = width;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setDither(true);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public Paint getPaint() {
		return paint;
	}
	public float getWidth(){
		return width;
	}
	
	/**
	 * Appends a closed loop of four quadratic curves that starts and ends at the center and
	 * reaches right and down by multiples of width. The whole outPath is drawn, including anything
	 * already in it.
	 */
	public void drawCircle(Canvas canvas,float centerX,float centerY,Path outPath){
		outPath.moveTo(centerX, centerY);
		float x1 = centerX+width+width;
		float y1 = centerY+width;
		outPath.quadTo(centerX, centerY, (centerX+x1)/2, (centerY+y1)/2);
		float x2 = width/4+x1;
		float y2 = width+y1;
		outPath.quadTo(x1, y1, (x2+x1)/2, (y2+y1)/2);
		float x3 = centerX-width/2;
		float y3 = width+centerY+width/4;
		outPath.quadTo(x2, y2, (x2+x3)/2, (y2+y3)/2);
		outPath.quadTo(x3, y3, centerX, centerY);
		canvas.drawPath(outPath, paint);
	}
	
	public void drawLinePath(Canvas canvas,Path outPath){
		canvas.drawPath(outPath, paint);
	}

	/**
	 * Adds a circle of diameter equal to the point width for each index from start through nums
	 * inclusive. It returns without drawing if the stroke is empty, start is outside 0..nums, or
	 * nums is not below the size. Circles accumulate in the caller's path.
	 */
	public void drawPoints(Canvas canvas, InkStroke layer, int start,
			int nums, int type,Path outPath) {
		int len = layer.getPointList().size();
		if (len <= 0)
			return;
		if (start > nums || start < 0)
			return;
		if (nums >= len)
			return;
		InkPoint tmpPnt;
		Path path = outPath;
		for (int i = start; i <= nums; i++) {
			tmpPnt = layer.getPointList().get(i);
			float towidth = tmpPnt.width / 2.0f;
			path.addCircle(tmpPnt.x, tmpPnt.y, towidth,
					Path.Direction.CW);
		}
		canvas.drawPath(path, paint);
	}

}
