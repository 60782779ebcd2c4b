/*
 * Resolves the module's storage folders and offers file, folder, stream, picture and size helpers
 * built on them. Each folder getter goes through getBasePath, which uses external storage when
 * mounted and the app cache otherwise, and creates missing folders before a path is handed out.
 * The copy, read and size helpers share the same 8 KB buffer loop and close their streams through
 * close, which swallows close failures. Most helpers report failure as false, "" or null rather
 * than throwing; readStringFromInputStream and uploadFile pass IOException on to the caller.
 */
package cn.com.quarelor.word.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import cn.com.quarelor.word.activity.MyApplication;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;

/** Folders and file helpers of the handwriting module. */
public class FileUtil {

    /**
     * The module's folder, the same one the OA part downloads documents into: "officeoa" on
     * external storage, else under the cache folder.
     */
    public static File getBasePath() {
        File file;
        // Storage state is checked on every call, so the base folder can switch between external
        // storage and the cache if the card is removed or mounted.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = new File(Environment.getExternalStorageDirectory(), "officeoa");
        } else {
            file = new File(MyApplication.getContext().getCacheDir(), "officeoa");
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Each subfolder is resolved fresh through getBasePath, so it follows the same
     * external-or-cache choice.
     */
    private static File sub(String name) {
        File file = new File(getBasePath(), name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /** Folder of the handwriting ("true") pictures. */
    public static File getTurePath() {
        return sub("true");
    }

    public static File getTempDir() {
        return sub("temp");
    }

    /** A new picture path in the handwriting picture folder. */
    public static String tempTruePicPath() {
        // Names come from the millisecond clock, so two calls within the same millisecond return
        // the same path.
        return new File(getTurePath(), System.currentTimeMillis() + ".png").getAbsolutePath();
    }

    /** A new path for a photo taken by the camera. */
    public static String tempPicPath() {
        return new File(sub("camera"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    /** A new file in the picture folder, for a scaled copy of a photo. */
    public static File createImagePath() {
        return new File(sub("images"), System.currentTimeMillis() + ".jpg");
    }

    public static boolean copyFile(File source, File target) {
        // A missing source or a null target returns false before anything is created; an existing
        // target is overwritten.
        if (source == null || !source.exists() || target == null) {
            return false;
        }
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** Copies a folder with everything in it. */
    public static void copyDirectiory(String sourceDir, String targetDir) {
        File target = new File(targetDir);
        target.mkdirs();
        File[] files = new File(sourceDir).listFiles();
        // listFiles returns null for a missing or unreadable source, leaving only the empty target
        // folder.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Subfolders are copied recursively into a folder of the same name under the target.
            if (file.isDirectory()) {
                copyDirectiory(file.getAbsolutePath(), new File(target, file.getName()).getAbsolutePath());
            } else {
                copyFile(file, new File(target, file.getName()));
            }
        }
    }

    /** Deletes a folder with everything in it, or a file. */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        // Children go first because File.delete only removes empty folders; for a plain file
        // listFiles is null and the file itself is deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        // The result reports only the top-level delete, which succeeds only if all children were
        // removed.
        return dir.delete();
    }

    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        return deleteDir(new File(path));
    }

    public static String readStringFromFile(String path) {
        try {
            return readStringFromInputStream(new FileInputStream(path));
        } catch (IOException e) {
            // A missing file throws FileNotFoundException, an IOException, so it yields "", the
            // same as an empty file.
            return "";
        }
    }

    /** Reads the stream to its end as UTF-8 and closes it. */
    public static String readStringFromInputStream(InputStream in) throws IOException {
        try {
            // All bytes are gathered before decoding, so a multibyte UTF-8 character split across
            // two reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            close(in);
        }
    }

    public static boolean writeStringToFile(String content, String path, boolean append) {
        OutputStreamWriter writer = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            // append true adds to the end of the file; false replaces its content.
            writer = new OutputStreamWriter(new FileOutputStream(file, append), "UTF-8");
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Closing the writer flushes its buffered characters to the file.
            close(writer);
        }
    }

    public static String getFileLengthString(File file) {
        // A null file counts as 0 bytes, giving "0B".
        return getFileLengthString(file == null ? 0 : file.length());
    }

    /** 1023 -> "1023B", 2048 -> "2.00KB", and so on up to GB. */
    public static String getFileLengthString(long length) {
        // The two-decimal format follows the default locale, so the separator may be a comma; 1536
        // gives "1.50KB" and 1048576 gives "1.00MB".
        DecimalFormat df = new DecimalFormat("0.00");
        if (length < 1024) {
            return length + "B";
        } else if (length < 1024 * 1024) {
            return df.format(length / 1024.0) + "KB";
        } else if (length < 1024L * 1024 * 1024) {
            return df.format(length / (1024.0 * 1024)) + "MB";
        }
        return df.format(length / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** Offers the file to other apps through the share sheet. */
    public static void shareFile(Activity activity, File file) {
        // The authority must match a FileProvider declared as package name plus ".fileprovider",
        // and the file must lie in its configured paths, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The grant lets the receiving app read the content uri without storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, file.getName()));
    }

    /** The file path behind a content: uri of a picture, from the media store; null when unknown. */
    public static String getAbsoluteImagePath(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            // Only the first row is read; an empty cursor or any exception leads to null.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, so it is released on the early return too.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** Size of a file or folder in the unit sizeType names: 1 B, 2 KB, 3 MB, 4 GB. */
    public static double getFileOrFilesSize(String filePath, int sizeType) {
        long size = getSize(new File(filePath));
        // Any sizeType other than 2, 3 or 4 returns plain bytes; 3145728 bytes with sizeType 3
        // gives 3.0.
        switch (sizeType) {
            case 2:
                return size / 1024.0;
            case 3:
                return size / (1024.0 * 1024);
            case 4:
                return size / (1024.0 * 1024 * 1024);
            default:
                return size;
        }
    }

    private static long getSize(File file) {
        // A missing path counts as 0; folders are summed recursively over every file inside.
        if (!file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getSize(f);
            }
        }
        return size;
    }

    /** The picture at full size. */
    public static Bitmap getBitmap(String filePath) {
        // The full-size decode may need much memory; BitmapFactory returns null when the file
        // cannot be decoded.
        return BitmapFactory.decodeFile(filePath);
    }

    /** The picture scaled down to about 480x800, for sending. */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(filePath, options);
        int sample = 1;
        // Halving continues while either side stays at least twice the limit; a 3000x4000 photo
        // gives 2, then 4, then stops because 500 < 800 and 375 < 480, decoding at 750x1000.
        while (options.outHeight / (sample * 2) >= 800 || options.outWidth / (sample * 2) >= 480) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /** Reads the stream to its end; returns the number of bytes it held. */
    public static long uploadFile(InputStream in) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int len;
        // The bytes are read and discarded; the stream is not closed here, so the caller must
        // close it.
        while ((len = in.read(buffer)) != -1) {
            total += len;
        }
        return total;
    }

    /**
     * Close failures are swallowed so a close in finally cannot replace the method's real result.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // closed
            }
        }
    }
}
