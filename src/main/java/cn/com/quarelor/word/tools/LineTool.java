/*
 * Previews a freehand stroke. touchStart resets the point list to the first touch, touchMove
 * appends every later position, and drawPreview joins consecutive points with line segments scaled
 * by zoom. touchEnd adds no point, so the stroke ends at the last move.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class LineTool extends Tool {

	private ToolBox mToolBox;
	private List<PointF> points;

	public LineTool(ToolBox toolBox, ToolBox.ToolName name) {
		super(name);
		mToolBox = toolBox;
		points = new ArrayList<PointF>();
	}

	@Override
	public void touchStart(float x, float y) {
		points.clear();
		PointF pointF = new PointF();
		pointF.x = x;
		pointF.y = y;
		points.add(pointF);
	};

	@Override
	public void touchMove(float x, float y) {
		PointF pointF = new PointF();
		pointF.x = x;
		pointF.y = y;
		points.add(pointF);
	};

	@Override
	public void touchEnd(float x, float y) {

	}

	@Override
	public void drawPreview(Canvas canvas, float zoom) {
		// With fewer than two points the loop runs zero times, so a bare tap draws nothing. Five
		// points produce four segments.
		for (int i = 0; i < points.size() - 1; i++) {
			float x1 = points.get(i).x * zoom;
			float y1 = points.get(i).y * zoom;
			float x2 = points.get(i + 1).x * zoom;
			float y2 = points.get(i + 1).y * zoom;
			canvas.drawLine(x1, y1, x2, y2, mToolBox.getPrePaint());
		}
	}

}
