package cn.com.quarelor.word.view;

import android.graphics.Point;
import android.graphics.Rect;

/** A high-resolution patch to render: the zoomed page size, the visible area of it, and whether to redraw all. */
public class PatchInfo {

    public final Point patchViewSize;
    public final Rect patchArea;
    public final boolean completeRedraw;

    public PatchInfo(Point patchViewSize, Rect patchArea, boolean completeRedraw) {
        this.patchViewSize = patchViewSize;
        this.patchArea = patchArea;
        this.completeRedraw = completeRedraw;
    }
}
