package cn.com.quarelor.word.tools;

import android.graphics.Canvas;

/**
 * A drawing tool of the ToolBox: takes the touch points of one gesture and draws its preview.
 * x1/y1 is where the gesture started, x2/y2 where it is now.
 */
public abstract class Tool {

    public float x1, y1, x2, y2;
    private ToolBox.ToolName name;

    public Tool(ToolBox.ToolName name) {
        this.name = name;
    }

    public ToolBox.ToolName getName() {
        return name;
    }

    public abstract void touchStart(float x, float y);

    public abstract void touchMove(float x, float y);

    public abstract void touchEnd(float x, float y);

    public abstract void drawPreview(Canvas canvas, float zoom);
}
