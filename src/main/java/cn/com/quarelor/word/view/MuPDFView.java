/*
 * Declares what a page view offers its host: the shared ShapesHistory, touch and move hooks, scale
 * and height queries, background and zoomed bitmaps, high-quality layers, form-field lookup and
 * editing, the three drawing overlays, and resource release.
 */
package cn.com.quarelor.word.view;

import android.graphics.Bitmap;

import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.util.C;

public interface MuPDFView {

    public void refershShapes();

    public ShapesHistory currentShapes();

    public void endMove();

    public void touchDown();

    public void touchUp();

    public float getScale();

    public int getTotalHeight();

    /**
     * 获取背景图片
     */
    public Bitmap[] backgroundBitmap();

    /**
     * 资源释放
     */
    public void releaseResources();

    public void endEditMove();

    /**
     * 开始移动内容
     */
    public void readyMove();
	/*
     * 开始移动内容
	 */

    public void readyEditMove();

    public void onScale();

    /**
     * 刷新View
     */
    public void refershView(boolean showSign, boolean showUnderLine);

    public void removeHq();

    public void addHq(boolean showSign, boolean showUnderLine);

    public Bitmap getBigerBitmap(float zoom, float x, float y, int desanity, int bitmapArea);

    public void refreshAll();

    public DistinctView getDrawView();

    /**
     * Returns the MovingDistinctView overlay, which draws the selected shapes during a drag or
     * resize.
     */
    public MovingDistinctView getMovingDrawView();

    public HistoryDistinctView getHistoryView();

    public void removeMedia(SignDrawShape ds, TrueFormShape.EditRect editRect);

    public TrueFormShape.EditRect findEditForm(float ix, float iy, String text, boolean isJsEvent);

    public TrueFormShape.EditRect findEditForm();

    void refreshItem(final NativeComponent component);

    void cleanDraw();

    void showFormEdit(boolean show, C.Mode opt1);

    void endMove(boolean flag);

    void resetTop();

    void resetFormBg();

    int getMTop();

    TrueFormShape getTrueFomrShape();

    boolean setMoveTop(int destY);
}
