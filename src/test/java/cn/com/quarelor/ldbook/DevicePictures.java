/*
 * Sets up a fake device gallery for tests: it writes JPEG pictures into DCIM/Camera and registers
 * a content provider under the media store's authority that answers image queries by listing that
 * folder. preset writes two pictures. picked writes one more and returns a media URI whose ID is
 * the new file's place in name order, which is how Gallery's query finds a row by ID. Both methods
 * register the provider again after writing. The provider reads the folder on every query, so the
 * folder is the only state they share.
 */
package cn.com.quarelor.ldbook;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * A device preset for steps files: the phone's gallery holds two pictures of the camera folder
 * (DCIM/Camera), and the device's media provider lists them in its images table, as the app's
 * picture pickers read it. Steps: {@code call cn.com.quarelor.ldbook.DevicePictures#preset}.
 */
public final class DevicePictures {

    private DevicePictures() {
    }

    static void preset() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The folder may not exist in fresh test storage, and the picture writes need it in place.
        dir.mkdirs();
        picture(new File(dir, "IMG_0001.jpg"), 0xff3f7fbf);
        picture(new File(dir, "IMG_0002.jpg"), 0xffbf5f3f);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        // Registering under MediaStore.AUTHORITY sends resolver queries on media URIs to Gallery
        // rather than to a real media store.
        Robolectric.buildContentProvider(Gallery.class).create(info);
    }

    /** The gallery's answer to a pick: a new picture of DCIM/Camera, by its address content://media/external/images/media/ID. */
    public static Uri picked() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        String[] names = dir.list();
        // After preset the folder holds two files, so id is 3 and the new file is IMG_0003.jpg,
        // third in name order and so the row that query returns for ID 3.
        int id = names == null ? 1 : names.length + 1;
        picture(new File(dir, String.format("IMG_%04d.jpg", id)), 0xff3f7fbf);
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(Gallery.class).create(info);
        return android.content.ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** A photo-sized picture (the pickers skip files under 10 KB): stripes over a plain colour. */
    private static void picture(File file, int colour) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(colour);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x += 3) {
                // 7x+13y has the same parity as x+y, so the marked pixels alternate white and dark
                // down every third column, which keeps the JPEG from shrinking to a tiny
                // plain-colour file.
                bmp.setPixel(x, y, (x * 7 + y * 13) % 2 == 0 ? 0xffffffff : 0xff202020);
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** The media provider's images table over the pictures of DCIM/Camera; a picture's ID is its place in name order, from 1. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
            // listFiles returns null when the folder is missing, and that case gives an empty
            // cursor below.
            File[] files = dir.listFiles();
            if (projection == null) {
                // A null projection means the caller wants every column, so a fixed default set
                // stands in for it.
                projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.SIZE};
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            if (files == null) {
                return cursor;
            }
            // Sorting gives the name order that IDs are counted in, from 1.
            java.util.Arrays.sort(files);
            String last = uri.getLastPathSegment();
            // A URI such as .../images/media/3 gives 3, while a table URI ending in "media" gives
            // 0, meaning every picture.
            long id = last != null && last.matches("\\d+") ? Long.parseLong(last) : 0;
            int n = 0;
            for (File f : files) {
                // n is only incremented when an ID was asked for, so for ID 3 the first two files
                // are skipped and the third is the only row.
                if (id > 0 && ++n != id) {
                    continue;
                }
                String bucket = dir.getName();
                // The bucket filter is used only when the selection starts with the bucket column.
                // Every file's bucket is "Camera", so any other first argument empties the result.
                if (selection != null && selection.startsWith(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                        && args != null && args.length > 0 && !bucket.equals(args[0])) {
                    continue;
                }
                List<Object> row = new ArrayList<>();
                for (String column : projection) {
                    if (MediaStore.Images.Media.DATA.equals(column)) row.add(f.getAbsolutePath());
                    else if (MediaStore.Images.Media.DISPLAY_NAME.equals(column)) row.add(f.getName());
                    else if (MediaStore.Images.Media.DATE_ADDED.equals(column)) row.add(f.lastModified() / 1000);
                    else if (MediaStore.Images.Media.SIZE.equals(column)) row.add(f.length());
                    else if (MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(column)) row.add(bucket);
                    else if (MediaStore.Images.Media.MIME_TYPE.equals(column)) row.add("image/jpeg");
                    else row.add(null);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
