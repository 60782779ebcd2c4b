/*
 * Records a drag's start corner in x1, y1 and keeps x2, y2 updated on each move and on release,
 * for other code to read. No preview is drawn.
 */
package cn.com.quarelor.word.tools;

import android.graphics.Canvas;

public class TextRectangleTool extends Tool {

	private ToolBox mToolBox;

	private float scale = 1.0f;

	public TextRectangleTool(ToolBox toolBox, ToolBox.ToolName name) {
		super(name);
		mToolBox = toolBox;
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

	}

}
