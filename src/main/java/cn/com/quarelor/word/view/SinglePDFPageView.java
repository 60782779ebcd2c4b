/*
 * Renders single PDF pages through a MuPDFCore into bitmaps for PdfPageView. The first core does
 * all page counting, sizing and drawing. A second core can be passed in and is only stored.
 * drawPage renders a patch, and updatePage hands back the holder's existing bitmap unchanged. The
 * remaining MuPDFView methods answer with fixed values (null, false, 0 or true) or do nothing, so
 * this view carries no drawing, history, shape or form layers.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import cn.com.quarelor.word.shapes.NativeComponent;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.shapes.SignDrawShape;
import cn.com.quarelor.word.shapes.TrueFormShape;
import cn.com.quarelor.word.util.C;

import com.artifex.mupdfdemo.MuPDFCore;

/**
 * The View that shows a single pdf page.
 *
 */
public class SinglePDFPageView extends PdfPageView implements MuPDFView {

    private final MuPDFCore mCore;
    private final MuPDFCore mCore2;

    public SinglePDFPageView(Context context, MuPDFCore core,
                             Point parentSize) {
        super(context, parentSize);
        mCore = core;
        mCore2 = null;
    }

    public SinglePDFPageView(Context context, MuPDFCore core,
                             MuPDFCore core2, Point parentSize) {
        super(context, parentSize);
        mCore = core;
        mCore2 = core2;
    }

    /**
     * Pages past the last index get a fresh blank ARGB_4444 bitmap of the patch size instead of
     * the passed bitmap, so callers must use the returned bitmap.
     */
    @Override
    protected Bitmap drawPage(Bitmap bitmap, int sizeXp, int sizeYp,
                              int patchX, int patchY, int patchWidth, int patchHeight) {
        if (mPageNumber > mCore.countPages() - 1)
            return Bitmap.createBitmap(patchWidth, patchHeight, Bitmap.Config.ARGB_4444);

        PointF pageSize = mCore.getPageSize(mPageNumber);

        float scale = 1;
        // Only landscape pages (wider than tall) are rescaled; portrait pages keep scale 1 and the
        // given height. Example: a page of 800x600, screenWidth 400 and sizeXp 400 give scale 0.5
        // and sizeYp 600, so the core is asked for a height of 300.
        if (pageSize.x > pageSize.y) {
            scale = screenWidth / pageSize.x;
            sizeYp = (int) (pageSize.y * ((float) sizeXp / screenWidth));
        }

        // A new cookie is made for every call and destroyed as soon as drawPage returns.
        MuPDFCore.Cookie cookie = mCore.new Cookie();

        mCore.drawPage(bitmap, mPageNumber, sizeXp, (int)(sizeYp * scale), patchX, patchY, patchWidth, patchHeight, cookie);

        cookie.destroy();

        return bitmap;
    }

    /**
     * Returns the holder's current bitmap without redrawing, whether or not the page index is in
     * range.
     */
    @Override
    protected Bitmap updatePage(BitmapHolder h, int sizeXp, int sizeYp,
                                int patchX, int patchY, int patchWidth, int patchHeight) {
        if (mPageNumber > mCore.countPages() - 1)
            return h.getBm();
        return h.getBm();
    }

    /**
     * From here on, each MuPDFView method returns null, false or 0 or does nothing, except
     * setMoveTop, which always reports true.
     */
    @Override
    public Bitmap getBigerBitmap(float zoom, float left, float top, int patchW, int patchH) {
        return null;
    }

    @Override
    public DistinctView getDrawView() {
        return null;
    }

    @Override
    public MovingDistinctView getMovingDrawView() {
        return null;
    }

    @Override
    public HistoryDistinctView getHistoryView() {
        return null;
    }

    @Override
    public ShapesHistory currentShapes() {
        return null;
    }

    @Override
    public boolean isFormPage() {
        return false;
    }

    @Override
    public int getTotalHeight() {
        return 0;
    }

    @Override
    public void resetTop() {

    }

    @Override
    public boolean setMoveTop(int top) {

        return true;
    }

    @Override
    public int getMTop() {
        return 0;
    }

    @Override
    public TrueFormShape.EditRect findEditForm() {

        return null;
    }

    @Override
    public void showFormEdit(boolean flag, C.Mode mode) {

    }

    @Override
    public void refreshItem(NativeComponent item) {

    }

    @Override
    public void resetFormBg() {

    }

    @Override
    public TrueFormShape.EditRect findEditForm(float x, float y, String title, boolean authorize) {

        return null;
    }

    @Override
    public TrueFormShape getTrueFomrShape() {

        return null;
    }

    @Override
    public void removeCheck(int index) {

    }

    @Override
    public void removeMedia(SignDrawShape sShape, TrueFormShape.EditRect rect) {

    }

}
