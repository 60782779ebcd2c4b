package cn.com.quarelor.word.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SuperLine;

/** The magnifier's host: the strokes of the page being written on and the enlarged band. */
public interface MagnifiterListener {

    ShapesHistory getShapesHistory();

    float getScale();

    void moveBiggerView();

    void drawBigger(Canvas canvas, RectF rect, float scale);

    void refershReaderView(boolean eraser, SuperLine shape);

    void refershUndoRedo(boolean enable);

    RectF historyRect();

    int getType();

    void changeType(boolean flag);

    void removeCheck(int type);
}
