package cn.com.quarelor.ldbook.workgroup.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.com.quarelor.ldbook.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The pictures of a work-circle post are sent as smaller JPEG copies, made in a cache folder of
 * their own that is emptied before each post.
 */
public class MyTool {

    private static final int MAX_SIDE = 1280;

    private static File cacheDir() {
        File dir = new File(MyApp.getContext().getCacheDir(), "workgroup_upload");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static void deleteCacheFile() {
        File[] files = cacheDir().listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /**
     * Writes a copy of the picture at most MAX_SIDE pixels on its longer side, as JPEG, into the
     * cache folder and returns its path.
     */
    public static String compressImageUpload(String path) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + path);
        }
        File out = new File(cacheDir(), System.currentTimeMillis() + "_" + new File(path).getName() + ".jpg");
        FileOutputStream os = new FileOutputStream(out);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } finally {
            os.close();
            bitmap.recycle();
        }
        return out.getAbsolutePath();
    }
}
