/*
 * Supplies a plain white bitmap for every page patch instead of rendering document content. It
 * reuses the bitmap passed in when its size matches the patch and makes a new one otherwise.
 * updatePage repaints in the same way from the holder's bitmap.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

/**
 * A page of a handwriting note: no document under it, only a blank white sheet to write on.
 */
public class ImagePageView extends PageView {

    public ImagePageView(Context context, Point parentSize) {
        super(context, parentSize);
    }

    @Override
    protected Bitmap drawPage(Bitmap bmp, int sizeX, int sizeY,
                              int patchX, int patchY, int patchWidth, int patchHeight) {
        Bitmap bitmap = bmp;
        // Math.max keeps a zero-sized patch from failing, since createBitmap rejects sizes below
        // 1.
        if (bitmap == null || bitmap.getWidth() != patchWidth || bitmap.getHeight() != patchHeight) {
            bitmap = Bitmap.createBitmap(Math.max(1, patchWidth), Math.max(1, patchHeight), Bitmap.Config.ARGB_8888);
        }
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    @Override
    protected Bitmap updatePage(BitmapHolder holder, int sizeX, int sizeY,
                                int patchX, int patchY, int patchWidth, int patchHeight) {
        return drawPage(holder.getBm(), sizeX, sizeY, patchX, patchY, patchWidth, patchHeight);
    }
}
