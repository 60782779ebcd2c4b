/*
 * Draws the history's process shapes, stamps and sign text shape over the page, scaled by the
 * ScaleListener's scale and offset by the view's own position. Process shapes are drawn from last
 * to first, then the stamps, then the sign text shape on top. setPageView must be called before
 * the first draw, because onDraw reads scaleListener.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import cn.com.quarelor.word.bf.LinePointF;
import cn.com.quarelor.word.listener.ScaleListener;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.StampShape;
import cn.com.quarelor.word.workflow.ProcessShape;

import java.util.ArrayList;
import java.util.List;

public class HistoryDistinctView extends View {
	private ShapesHistory shapesHistory;
	private Path path = new Path();
	private RectF rectF = new RectF();
	private ScaleListener scaleListener;

	public HistoryDistinctView(Context context) {
		super(context);
	}

	private int moveTop;

	public void setMoveTop(int moveTop) {
		this.moveTop = moveTop;
	}

	public void setPageView(ScaleListener scaleListener) {
		this.scaleListener = scaleListener;
	}

	public ShapesHistory getShapesHistory() {
		return shapesHistory;
	}

	public void setShapesHistory(ShapesHistory shapesHistory) {
		this.shapesHistory = shapesHistory;
	}

	public void scaleEnd() {
		path.reset();
		sourcePoints.clear();
	}

	private List<LinePointF> sourcePoints = new ArrayList<LinePointF>();

	protected void onDraw(Canvas canvas1) {
		// While the view sits more than 100 pixels left of its parent, drawing is skipped and
		// another frame is requested.
		if (getLeft() < -100) {
			invalidate();
			return;
		}
		float scale = scaleListener.getScale();
		if (shapesHistory != null) {
			// Dividing the view bounds by scale maps them to page units, so left 200 at scale 2
			// gives 100. At scale 1 a positive left is clamped to 0, and moveTop shifts the top
			// only on a form page.
			float left = getLeft() / scale;
			if (left > 0 && scale == 1.0f) {
				left = 0;
			}
			rectF.set(left, (getTop() + (scaleListener.isFormPage() ? moveTop : 0)) / scale, (getRight() / scale),
					(getBottom() / scale));

			List<ProcessShape> list = shapesHistory.getProcesses();
			if (list != null && !list.isEmpty()) {
				for (int i = list.size() - 1; i >= 0; i--) {
					ProcessShape itemShape = list.get(i);
					itemShape.draw(canvas1, scale, rectF);
				}
			}
			for (StampShape stampShape : shapesHistory.getStamps()) {
				stampShape.draw(canvas1, scale, rectF);
			}
			if (shapesHistory.getSignTextShape() != null) {
				shapesHistory.getSignTextShape().draw(canvas1, scale, rectF);
			}
		}
	}

	public void close() {
		rectF = null;
		if (sourcePoints != null) {
			sourcePoints.clear();
			sourcePoints = null;
		}
		path = null;
	}
}
