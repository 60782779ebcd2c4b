/*
 * Previews a rectangle between the touch-down corner (x1, y1) and the latest move or release
 * corner (x2, y2), scaled by zoom.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Canvas;
import android.graphics.Paint;

public class RectangleTool extends Tool {
	
	private Paint rectpaint;

	public RectangleTool(ToolBox toolBox, ToolBox.ToolName name) {
		super(name);
		// Paint's copy constructor gives this tool its own paint, so later changes to the toolbox
		// preview paint do not reach it.
		this.rectpaint = new Paint(toolBox.getPrePaint());
	}
	
	@Override
	public void touchStart(float x, float y) {
		this.x1 = x;
		this.y1 = y;
	}

	@Override
	public void touchMove(float x, float y) {
		this.x2 = x;
		this.y2 = y;
	}

	@Override
	public void touchEnd(float x, float y) {
		this.x2 = x;
		this.y2 = y;
	}

	@Override
	public void drawPreview(Canvas canvas, float zoom) {
		// A second corner at exactly (0, 0) is treated as not yet set, so a drag ending at the
		// origin draws no preview.
		if (this.x2 == 0 && this.y2 == 0) {
			return;
		} else {
			canvas.drawRect(this.x1 * zoom, this.y1 * zoom, this.x2 * zoom, this.y2 * zoom, rectpaint);
		}
	}

}
