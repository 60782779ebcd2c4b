package cn.com.quarelor.word.listener;

import android.graphics.RectF;

import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.shapes.MoveText;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;

/**
 * The screen that hosts the reader: it shows the editors, bars and windows the pages ask for and
 * merges (combines) what is being edited into the page.
 */
public interface CombineListener {

    void refershUndoRedo(boolean canUndo);

    void showEditWindow(float x, float y, RectF rect);

    void dismissEditWindow();

    void showPasteWindow(float left, float top, float right, float bottom);

    void dismissPasteWindow();

    void removeCheck(int id);

    boolean showImage();

    void showMoveView(MoveImage moveImage);

    boolean isShowing();

    /** Puts what is being edited onto the page; true if there was something. */
    boolean combine();

    void showText(int x, int y, int width, int height, float[] tagFloats, String text);

    void showEidtText(MoveText model, int l, int t, boolean canEdit);

    void editChange(int x, int y, int w, int h);

    void setTextSize(float size);

    void setTextColor(int color);

    void setTextBold(boolean isBold);

    void showEditForm(TrueFormShape.EditRect editRect);

    void showMediaForm(SignDrawShape shape, TrueFormShape.EditRect editRect);

    void hideEditForm();

    int currentTabId();

    void showBar();

    boolean isClickInput();

    void viewClick(float x, float y);
}
