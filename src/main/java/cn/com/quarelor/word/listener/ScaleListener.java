package cn.com.quarelor.word.listener;

import android.graphics.RectF;

/** A page as its drawing layers see it: its zoom and the windows it opens. */
public interface ScaleListener {

    float getScale();

    boolean isFormPage();

    boolean isCurrent();

    void removeCheck(int id);

    void refershUndoRedo(boolean canUndo);

    void showEditWindow(float x, float y, RectF rect);

    void dismissEditWindow();

    void showPasteWindow(float left, float top, float right, float bottom);

    void dismissPasteWindow();
}
