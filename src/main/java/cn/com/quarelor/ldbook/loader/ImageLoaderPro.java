package cn.com.quarelor.ldbook.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Md5;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures of chat and notice messages: the thumbnail made on this device before sending
 * (createThumbImage), and showing a message's picture from the local file when there is one,
 * else from the file server.
 */
public class ImageLoaderPro {
    private static final int THUMB_SIZE = 200;
    private static ImageLoaderPro instance;

    /** A thumbnail made on this device: its file and size in pixels. */
    public static class LocalThumb implements java.io.Serializable {
        private static final long serialVersionUID = -1877216305418744470L;
        public String thumbPath;
        public int w;
        public int h;
    }

    public static synchronized ImageLoaderPro getInstance() {
        if (instance == null) {
            instance = new ImageLoaderPro();
        }
        return instance;
    }

    /** The address of a picture: a local file, a full URL, or a file-server id. */
    static String uri(String localPath, String remote) {
        if (!TextUtils.isEmpty(localPath) && new File(localPath).exists()) {
            return "file://" + localPath;
        }
        if (TextUtils.isEmpty(remote)) {
            return null;
        }
        if (remote.startsWith("http://") || remote.startsWith("https://") || remote.startsWith("file://")) {
            return remote;
        }
        if (remote.startsWith("/") && new File(remote).exists()) {
            return "file://" + remote;
        }
        return MyApp.getInstance().getFileBaseUrl(0) + "postdata/" + remote;
    }

    static void show(String uri, ImageView view) {
        if (uri != null) {
            ImageLoader.getInstance().displayImage(uri, view);
        }
    }

    /** Shows the picture of an image or face message (type: 0 chat, 1 group, 2 meeting). */
    public void displayChatFavImg(ImageMsgItem item, ImageView view, String groupName, int type) {
        String local = item.getLocalThumb() != null ? item.getLocalThumb().thumbPath : item.getLocalPath();
        show(uri(local, item.getMsg()), view);
    }

    public void displayChatImg(ImageMsgItem item, ImageView view, String groupName, int type) {
        displayChatFavImg(item, view, groupName, type);
    }

    public void displayNoticeImg(Context context, NoticeMsg msg, ImageView view, String groupName, int type) {
        show(uri(msg.getLocalPath(), msg.getContent()), view);
    }

    /**
     * Makes a thumbnail (longest side at most 200 px) of a picture file next to the chat's
     * pictures; null when the file is not a picture.
     */
    public static LocalThumb createThumbImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        File file = new File(FileUtil.getBasePath2(), "thumb_" + Md5.encode(path) + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        LocalThumb lt = new LocalThumb();
        lt.thumbPath = file.getAbsolutePath();
        lt.w = thumb.getWidth();
        lt.h = thumb.getHeight();
        return lt;
    }

    /** How far a photo is turned, by its EXIF data: 0, 90, 180 or 270. */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
