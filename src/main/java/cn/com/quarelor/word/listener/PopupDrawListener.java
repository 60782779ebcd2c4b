package cn.com.quarelor.word.listener;

import android.graphics.RectF;

import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.view.MagnifiterEditView;

/** The small writing pad: the page preview and the magnifier frame report to it. */
public interface PopupDrawListener {

    MagnifiterEditView editView();

    ShapesHistory getShapesHistory();

    void scroll(float scrollxBy, float scrollyBy);

    void readyDraw(RectF rect);

    void readyMove();

    void endMove();

    int getBottom();

    int getScreenHeight();

    int getTotalHeight();

    boolean moveDown(int diff);

    boolean moveTop(int diff);
}
