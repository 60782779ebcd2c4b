/*
 * Stand-in for org.apache.cordova.FileHelper of cordova-android 3.x: the MIME type of a file path or URI.
 */
package org.apache.cordova;

import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public class FileHelper {

    /** A content URI's type from its provider, else the type of the path's extension; null when unknown. */
    public static String getMimeType(String uriString, CordovaInterface cordova) {
        Uri uri = Uri.parse(uriString);
        if (uriString.startsWith("content://")) {
            return cordova.getActivity().getContentResolver().getType(uri);
        }
        String path = uri.getPath() == null ? uriString : uri.getPath();
        int dot = path.lastIndexOf('.');
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return null;
        }
        String extension = path.substring(dot + 1).toLowerCase(Locale.US);
        if ("3ga".equals(extension)) {
            return "audio/3gpp";
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }
}
