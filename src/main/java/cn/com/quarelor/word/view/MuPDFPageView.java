/*
 * Page view that renders pages of a document split across several cores, which SplitePdf finds by
 * global page number. drawPage draws into the given bitmap through odfCore when the model has one,
 * otherwise through MuPDF with landscape and zoom-offset adjustments. Pages at or beyond count get
 * a new blank bitmap instead.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.tools.ToolBox;

import com.artifex.mupdfdemo.MuPDFCore;

public class MuPDFPageView extends PageView implements MuPDFView {

    public void setFormFlag(boolean formFlag) {
        if (formFlag)
            count++;
    }

    public boolean isFormFlag() {
        return ToolBox.getInstance().isTrueFormFlag();
    }

    /**
     * Pages treated as available: refershCount sets it and each setFormFlag(true) adds one.
     */
    private int count;

    public MuPDFPageView(Context c, SplitePdf splitePdf, Point parentSize) {
        super(c, parentSize);
        this.splitePdf = splitePdf;
    }

    public void refershCount(int size) {
        count = size;
    }

    @Override
    protected Bitmap drawPage(Bitmap bm, int sizeX, int sizeY,
                              int patchX, int patchY, int patchWidth, int patchHeight) {

        int pageNumber = mPageNumber;
        if (pageNumber > count - 1)
            return Bitmap.createBitmap(patchWidth, patchHeight, Bitmap.Config.ARGB_8888);
        SplitePdf.PdfModel pdfModel = splitePdf.findCore(pageNumber);
        if (pdfModel.odfCore != null) {
            // Page numbers are made local to the core by subtracting its startPage.
            pdfModel.odfCore.drawPage(bm, pageNumber - pdfModel.startPage, sizeX, (int) (sizeY * 1.0F), patchX, patchY, patchWidth, patchHeight);
        } else {
            PointF pageSize = pdfModel.core.getPageSize(pageNumber - pdfModel.startPage);
            int height = sizeY;
            float mScale = 1f;
            // Landscape pages are fitted to screenWidth: an 800 by 600 page with screenWidth and
            // sizeX both 1000 gives mScale 1.25, height 600 and a final sizeY of 750.
            if (pageSize.x > pageSize.y) {//如果横屏
                mScale = super.screenWidth / pageSize.x;
                height = (int) (pageSize.y * ((float) sizeX / super.screenWidth));
            }
            // Calculate the sizes and zoom at which to render this patch.
            MuPDFCore.Cookie cookie = pdfModel.core.new Cookie();
            float zoomLeft;
            int startX = 0;
            int startY = patchY;
            // -1 for both patch coordinates means the whole page from its origin.
            if (patchX == -1 && patchY == -1) {
                zoomLeft = ToolBox.getFileZoomLeft(patchWidth);
                startY = 0;
            } else {
                zoomLeft = ToolBox.getFileZoomLeft();
                startX = patchX;
            }
            float zoom = (float) sizeX / patchWidth;
            // The same offset is added to both axes; zoomLeft 10 with sizeX twice patchWidth moves
            // the start by 20.
            float offset = zoomLeft * zoom;
            startX = (int) (startX + offset);
            startY = (int) (startY + offset);

            sizeY = (int) (height * mScale);
            pdfModel.core.drawPage(bm, pageNumber - pdfModel.startPage, sizeX, sizeY, startX, startY, patchWidth, patchHeight, cookie);
            cookie.destroy();
        }
        return bm;
    }

    @Override
    protected Bitmap updatePage(BitmapHolder h, int sizeX, int sizeY,
                                int patchX, int patchY, int patchWidth, int patchHeight) {
        int pageNumber = mPageNumber;
        if (pageNumber > count - 1)
            return h.getBm();
        return h.getBm();
    }

    public SplitePdf getPdf() {
        return splitePdf;
    }

}
