/*
 * Builds every OA folder from one base chosen per call: officeoa on the shared storage when it is
 * mounted, else officeoa in the app's cache folder. Each folder getter creates its folder on
 * demand. Files reach other apps as FileProvider content URIs, falling back to file URIs when the
 * provider refuses a file, with a MIME type taken from the extension; getPath turns URIs from
 * pickers and providers back into paths. Downloads, unzipping and stream copies use 8 KB buffers
 * and close what they open, but not streams passed in.
 */
package cn.com.quarelor.oa.tools;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.FileItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okio.BufferedSink;

/**
 * The OA module's folders (under "officeoa" on the shared storage, else the app's cache folder)
 * and its file helpers: open a file in another app, save a downloaded page, unzip a mail
 * attachment.
 */
public class FileUtil {

    /**
     * The root folder's name under either base.
     */
    private static final String BASE = "officeoa";

    /**
     * Extensions that can be opened for signing by hand (converted to PDF on the server first
     * unless already PDF/OFD/.true).
     */
    private static final String[] SIGN_TYPES = {".pdf", ".ofd", ".true", ".doc", ".docx", ".wps", ".xls", ".xlsx",
            ".ppt", ".pptx", ".txt", ".jpg", ".jpeg", ".png"};

    /**
     * Storage state is checked on every call, so the base switches between shared storage and
     * cache if storage is mounted or removed while the app runs; a failed mkdirs is not reported
     * and the File is returned anyway.
     */
    public static File getBasePath() {
        File file;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = new File(Environment.getExternalStorageDirectory(), BASE);
        } else {
            file = new File(MyOAApp.getInstance().getAPP().getCacheDir(), BASE);
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Every folder getter goes through here, so each call makes its folder when missing; the
     * result of mkdirs is ignored.
     */
    private static File sub(String name) {
        File file = new File(getBasePath(), name);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /** Mail attachments (downloaded or to be sent). */
    public static File getMailFolder() {
        return sub("mail");
    }

    /** Handwriting (".true") files and their pictures. */
    public static File getTurePath() {
        return sub("true");
    }

    /** Files received in chats. */
    public static File getIMFilePath() {
        return sub("im");
    }

    /** Files copied out to be shared with other apps. */
    public static File getFileFolder() {
        return sub("files");
    }

    /** Downloaded Cordova plugin files. */
    public static File getPlugin() {
        return sub("plugin");
    }

    /** Offline HTML pages of the web screens. */
    public static File getHtmlFile() {
        return sub("html");
    }

    /** Where a cloud-disk file downloaded from this URL is kept. */
    public static File getCloudFile(String path) {
        // The file name is Md5.encode of the URL, so cloudFileExist finds a download from its URL
        // alone; only the cloud folder is created here.
        return new File(sub("cloud"), Md5.encode(path));
    }

    public static boolean cloudFileExist(FileItem item) {
        return getCloudFile(item.getPath()).exists();
    }

    /** A notice page saved for viewing, by notice id + user id. */
    public static File getWebFile(String name) {
        return new File(sub("web"), name + ".html");
    }

    /**
     * Overwrites any earlier page of that name. Null content gives an empty file, and a write
     * failure is only logged, never thrown.
     */
    public static void saveWebFile(String content, String name) {
        OutputStreamWriter out = null;
        try {
            out = new OutputStreamWriter(new FileOutputStream(getWebFile(name)), "UTF-8");
            out.write(content == null ? "" : content);
        } catch (IOException e) {
            LogsUtil.saveLog("saveWebFile: " + e.getMessage());
        } finally {
            closeQuietly(out);
        }
    }

    /** A new path for a photo taken by the camera. */
    public static String tempPicPath() {
        // The name is the current milliseconds, and only the path is made, not the file.
        return new File(sub("camera"), System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    private static File avatarFile(String name) {
        return new File(sub("avatar"), name + ".png");
    }

    /** The path of the user's own header picture, or "" when none is set. */
    public static String getAvatar(String name) {
        File file = avatarFile(name);
        return file.exists() ? file.getAbsolutePath() : "";
    }

    /** The path to write the user's cropped header picture to. */
    public static String createMyAvatar(String name) {
        // Deletes the old picture first, so getAvatar returns "" until the caller writes the new
        // picture to the returned path.
        File file = avatarFile(name);
        if (file.exists()) {
            file.delete();
        }
        return file.getAbsolutePath();
    }

    public static void deleteAvatar(String name) {
        File file = avatarFile(name);
        if (file.exists()) {
            file.delete();
        }
    }

    /** Deletes everything inside the folder (the folder stays). */
    public static void deleteAllFile(File dir) {
        // Works depth first, emptying a subfolder before its own delete, since File.delete fails
        // on a non-empty folder; failed deletes are ignored.
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteAllFile(file);
            }
            file.delete();
        }
    }

    /** The form data kept by the handwriting screen for the next step, or "" when none. */
    public static String readTempTrueFile() {
        // The file is read whole as UTF-8; a missing or unreadable file gives "".
        File file = new File(getTurePath(), "temp.json");
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return new String(readStream(in), "UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    public static boolean isSignFile(String name) {
        if (name == null) {
            return false;
        }
        // Matches the suffix ignoring case: "Plan.DOCX" matches, "plan.docx.bak" does not.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String type : SIGN_TYPES) {
            if (lower.endsWith(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads to the end without closing the stream, which the caller keeps owning; the whole
     * content is held in memory.
     */
    public static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /** Copies the stream into the request body being written. */
    public static void uploadFile(InputStream in, BufferedSink sink) throws IOException {
        // Neither stream is closed or flushed here; the code writing the request body owns both.
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            sink.write(buffer, 0, len);
        }
    }

    /**
     * Downloads the URL into dir/name; true when the whole file arrived.
     */
    public static boolean downFile(String url, String dir, String name) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        // The target is built before the try, so the catch can delete a partial file.
        File target = new File(dir, name);
        try {
            new File(dir).mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Any status other than 200 returns false before the target is opened, so an older
            // file of that name stays untouched.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            // An IOException at any step, mid-copy included, removes whatever was written.
            target.delete();
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Unpacks a zip attachment into a folder of the same name next to it and shows that folder
     * in the file list screen.
     */
    public static void unzipFile(Context context, File zip) {
        String name = zip.getName();
        int dot = name.lastIndexOf('.');
        // The folder is named after the zip without its last extension: "reports.zip" gives
        // "reports", and "a.b.zip" gives "a.b".
        File dir = new File(zip.getParentFile(), dot > 0 ? name.substring(0, dot) : name);
        ZipFile zipFile = null;
        try {
            // The base is canonical with a trailing separator. An entry whose canonical path falls
            // outside it, such as "../x", is skipped, and the separator stops a sibling folder
            // such as "reports2" from passing the prefix test.
            String base = dir.getCanonicalPath() + File.separator;
            zipFile = new ZipFile(zip);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A zip need not list folder entries, so each file's parent folders are made here.
                out.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                } finally {
                    closeQuietly(in);
                    closeQuietly(os);
                }
            }
        } catch (IOException e) {
            // On failure the toast shows and the folder is not opened; entries already written
            // stay on disk.
            Toast.makeText(context, R.string.oa_file_not_exist, Toast.LENGTH_SHORT).show();
            return;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        android.os.Bundle args = new android.os.Bundle();
        args.putString("folder", dir.getAbsolutePath());
        Intent intent = new Intent(context, cn.com.quarelor.oa.activity.WebViewFragmentActivity.class);
        intent.putExtra(cn.com.quarelor.oa.activity.WebViewFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME,
                "cn.com.quarelor.oa.fragment.FileShowFragment");
        intent.putExtra(cn.com.quarelor.oa.activity.WebViewFragmentActivity.EXTRAS_BUNDLE, args);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a local file in an app that can show it. edit lets a WPS viewer open it for editing
     * (read-only otherwise); wps passes the WPS options with office files.
     */
    public static void openFile(Context context, String name, File file, boolean edit, boolean wps) {
        // A missing or null file ends with a toast before any intent is built.
        if (file == null || !file.exists()) {
            Toast.makeText(context, R.string.oa_file_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        try {
            // The authority must match the provider declared as packageName + ".fileprovider".
            // getUriForFile throws for a file outside the provider's roots, and then a plain file
            // URI is used without the grant flags.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (edit) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } catch (Exception e) {
            uri = Uri.fromFile(file);
        }
        // The MIME type comes from the display name when one is given, so a file stored under a
        // name without extension, as cloud files are, still gets the type of its real extension.
        intent.setDataAndType(uri, getMimeType(name == null ? file.getName() : name));
        // WPS options are added only when the wps flag is set and WPSUtil.IsWPSFile accepts the
        // file; with edit, OpenMode "Normal" and ClearFile false are set over them.
        if (wps && WPSUtil.IsWPSFile(file)) {
            android.os.Bundle options = WPSUtil.getOpenFileBundle(context);
            if (edit) {
                options.putString("OpenMode", "Normal");
                options.putBoolean("ClearFile", false);
            }
            intent.putExtras(options);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // When no app handles the type, a toast is shown instead of the exception escaping.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens a mail attachment kept in the mail folder. */
    public static void openMailFile(Context context, String name, File file, boolean edit, boolean wps) {
        // Behaves exactly as openFile with the same arguments.
        openFile(context, name, file, edit, wps);
    }

    /** Offers the file to other apps (send). */
    public static void shareFile(Activity activity, String name, File file) {
        // The URI is chosen as in openFile, but only read permission is granted and the type comes
        // from the stored file name, not the display name.
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            uri = Uri.fromFile(file);
        }
        intent.setType(getMimeType(file.getName()));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        try {
            activity.startActivity(Intent.createChooser(intent, name));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    private static String getMimeType(String name) {
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(dot + 1).toLowerCase(Locale.ROOT));
            if (type != null) {
                return type;
            }
        }
        return "*/*";
    }

    /**
     * The file path behind a content or file URI (gallery, downloads, documents), or null.
     */
    public static String getPath(Context context, Uri uri) {
        // Tried in order: file scheme, document URIs, the app's own FileProvider, then the _data
        // column of any other content URI; anything else gives null.
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String authority = uri.getAuthority();
            String docId = DocumentsContract.getDocumentId(uri);
            // A docId such as "primary:Download/a.pdf" becomes the external storage path plus
            // "/Download/a.pdf"; other volumes, or an id with no path part, fall through to null.
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // Download ids must be numeric; a non-numeric id makes Long.valueOf throw, which
                // gives null.
                try {
                    Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                // A docId such as "image:42" picks the image table and looks up row _id 42; kinds
                // other than image, video and audio give null.
                String[] split = docId.split(":");
                Uri contentUri;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else {
                    return null;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
            return null;
        }
        if ((context.getPackageName() + ".fileprovider").equals(uri.getAuthority())) {
            // the app's own FileProvider: the first segment names a root of res/xml/file_paths.xml
            String root = uri.getPathSegments().get(0);
            // Root names not listed here fall back to the internal cache folder.
            File dir = "external".equals(root) ? Environment.getExternalStorageDirectory()
                    : "external_files".equals(root) ? context.getExternalFilesDir(null)
                    : "external_cache".equals(root) ? context.getExternalCacheDir()
                    : "files".equals(root) ? context.getFilesDir() : context.getCacheDir();
            // Strips "/" + root + "/": with root "external", "/external/Download/a.pdf" leaves
            // "Download/a.pdf" under the chosen folder.
            return new File(dir, uri.getPath().substring(root.length() + 2)).getPath();
        }
        // Any other content URI is asked for its _data column directly.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    /**
     * Reads only the first row's _data column. No row, a missing column or any query error gives
     * null, and the cursor is closed in every case.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Close errors are swallowed, so cleanup in finally blocks never throws.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
