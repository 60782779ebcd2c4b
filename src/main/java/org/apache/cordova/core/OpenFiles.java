package org.apache.cordova.core;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import cn.com.quarelor.ldbook.MyApp;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按文件扩展名生成用其他应用打开文件的Intent
 */
public class OpenFiles {

    /**
     * Keyed by lower-case extension. It is looked up before MimeTypeMap, so these entries take
     * priority for the extensions listed.
     */
    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("htm", "text/html");
        MIME_TYPES.put("html", "text/html");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("jpeg", "image/jpeg");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("amr", "audio/amr");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("3gpp", "video/3gpp");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("apk", "application/vnd.android.package-archive");
        MIME_TYPES.put("zip", "application/zip");
    }

    /**
     * 打开本地文件的Intent，路径可带 file:// 前缀；应用FileProvider下的文件给content地址，其余给file地址；未知类型交给能打开任意文件的应用
     */
    public static Intent openFile(String filePath) {
        // Only the exact lower-case prefix is stripped. Any other string is used as a path as it
        // is.
        String path = filePath.startsWith("file://") ? filePath.substring("file://".length()) : filePath;
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed so the intent can be started from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Lets the receiving app read a content Uri. It has no effect on a file Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri;
        try {
            // The authority is the package name plus ".fileprovider". getUriForFile throws when
            // the file is outside the provider's configured paths, and the catch then uses a plain
            // file Uri.
            uri = FileProvider.getUriForFile(MyApp.getInstance(), MyApp.getInstance().getPackageName() + ".fileprovider", file);
        } catch (Exception e) {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, getMimeType(file.getName()));
        return intent;
    }

    private static String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return "*/*";
        }
        // Locale.US keeps lower-casing free of locale-specific rules such as the Turkish dotless
        // i.
        String extension = fileName.substring(dot + 1).toLowerCase(Locale.US);
        String type = MIME_TYPES.get(extension);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type == null ? "*/*" : type;
    }
}
