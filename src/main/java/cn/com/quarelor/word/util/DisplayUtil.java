package cn.com.quarelor.word.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;
import android.util.DisplayMetrics;

import cn.com.quarelor.word.activity.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Screen units, the scale between screen and the 1024x1448 page the server stores, dates, bitmaps
 * and the handwriting settings kept in preferences.
 */
public class DisplayUtil {

    private static final String PREFS = "word_preference";
    /** Width and height of the page as the server stores it. */
    private static final float WEB_WIDTH = 1024f;
    private static final float WEB_HEIGHT = 1448f;

    private static DisplayMetrics metrics() {
        return MyApplication.getContext().getResources().getDisplayMetrics();
    }

    public static int convertDIP2PX(int dip) {
        return (int) (dip * metrics().density + 0.5f);
    }

    public static int convertDIP2PX(float dip) {
        return (int) (dip * metrics().density + 0.5f);
    }

    public static float convertDIP2PXF(float dip) {
        return dip * metrics().density;
    }

    public static float sp2px(float sp) {
        return sp * metrics().scaledDensity;
    }

    /** Millimetres of a stamp to screen pixels. */
    public static int stampCm2Px(int mm, Context context) {
        float xdpi = context.getResources().getDisplayMetrics().xdpi;
        return (int) (mm * xdpi / 25.4f + 0.5f);
    }

    /** Local page x to the server's 1024-wide page. */
    public static float getScaleXLocalToWeb() {
        return WEB_WIDTH / MyApplication.getPointF().x;
    }

    /** Local page y to the server's 1448-high page. */
    public static float getScaleYLocalToWeb() {
        return WEB_HEIGHT / MyApplication.getPointF().y;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Turns the vector (x,y) by angle (radians); with changeLength the result is scaled to
     * newLength.
     */
    public static float[] rotateVec(float x, float y, double angle, boolean changeLength, double newLength) {
        double vx = x * Math.cos(angle) - y * Math.sin(angle);
        double vy = x * Math.sin(angle) + y * Math.cos(angle);
        if (changeLength) {
            double d = Math.sqrt(vx * vx + vy * vy);
            if (d > 0) {
                vx = vx / d * newLength;
                vy = vy / d * newLength;
            }
        }
        return new float[] {(float) vx, (float) vy};
    }

    private static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    public static String getCurrentDate() {
        return format("yyyy-MM-dd HH:mm");
    }

    public static String getCurrentDateSecond() {
        return format("yyyy-MM-dd HH:mm:ss");
    }

    public static String getCommentCurrentDate() {
        return format("yyyy-MM-dd");
    }

    public static String getCommentCurrentDate2() {
        return format("yyyy年M月d日");
    }

    /** Milliseconds of a date written by getCurrentDate or getCurrentDateSecond; 0 if unreadable. */
    public static long formatDateString(String date) {
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
            } catch (ParseException e) {
                // next pattern
            } catch (NullPointerException e) {
                return 0;
            }
        }
        return 0;
    }

    /** The query parameters of a URL, by name. */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> map = new HashMap<String, String>();
        if (url == null) {
            return map;
        }
        int q = url.indexOf('?');
        String query = q >= 0 ? url.substring(q + 1) : url;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    public static String getPrefs(String key) {
        return MyApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putPrefs(String key, String value) {
        SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /** Options that decode with little memory. */
    public static BitmapFactory.Options getBitmapOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return options;
    }

    /** Decodes a picture at most about the screen size. */
    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        DisplayMetrics dm = metrics();
        opts.inSampleSize = calculateInSampleSize(opts, dm.widthPixels, dm.heightPixels);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    public static Bitmap base64ToBitmap(String data) {
        byte[] bytes = Base64.decode(data, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Largest power of two that keeps both sides at or above the requested size. */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            while (height / (inSampleSize * 2) >= reqHeight && width / (inSampleSize * 2) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /** Sample size for at most maxNumOfPixels pixels and a short side of at least minSideLength (-1: any). */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upper = minSideLength == -1 ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        int initial = upper < lower ? lower : (minSideLength == -1 ? lower : upper);
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            initial = 1;
        }
        int size = 1;
        if (initial <= 8) {
            while (size < initial) {
                size <<= 1;
            }
        } else {
            size = (initial + 7) / 8 * 8;
        }
        return size;
    }

    /** Pixels of the screen: the most a picked picture is decoded to. */
    public static int getMaxNumOfPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels * dm.heightPixels;
    }

    /** Scales the bitmap and writes it as PNG to path; the scaled bitmap, or null on failure. */
    public static Bitmap creatImageFileByBitmap(Bitmap bitmap, float scaleX, float scaleY, String path) {
        try {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (!saveBitmap2Img(scaled, path)) {
                return null;
            }
            return scaled;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean saveBitmap2Img(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // closed
                }
            }
        }
    }
}
