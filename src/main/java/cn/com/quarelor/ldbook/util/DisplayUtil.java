package cn.com.quarelor.ldbook.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import cn.com.quarelor.ldbook.MyApp;

/**
 * Sizes on the screen (dp and sp to pixels) and the sampling of big pictures.
 */
public class DisplayUtil {

    private static DisplayMetrics metrics() {
        return MyApp.getContext().getResources().getDisplayMetrics();
    }

    public static int convertDIP2PX(int dip) {
        return dip2px((float) dip);
    }

    public static int dip2px(int dip) {
        return dip2px((float) dip);
    }

    public static int dip2px(float dip) {
        return (int) (dip * metrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }

    /** The most pixels a picture shown on this screen needs: its width times its height. */
    public static int getMaxNumOfPixels(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        return dm.widthPixels * dm.heightPixels;
    }

    /**
     * The power of two to shrink a picture by so that its shorter side keeps at least
     * minSideLength (-1: no limit) and it has at most maxNumOfPixels pixels (-1: no limit).
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upper = minSideLength == -1 ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        int size = upper < lower ? lower : (maxNumOfPixels == -1 && minSideLength == -1 ? 1
                : (minSideLength == -1 ? lower : upper));
        int roundedSize = 1;
        while (roundedSize < size) {
            roundedSize <<= 1;
        }
        return roundedSize;
    }

    /** Reads a picture file, shrunk to fit the screen. */
    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics dm = metrics();
        options.inSampleSize = computeSampleSize(options, -1, dm.widthPixels * dm.heightPixels);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
