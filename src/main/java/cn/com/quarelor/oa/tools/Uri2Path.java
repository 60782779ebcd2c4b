package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.net.Uri;

/**
 * The file path behind a picture picked from the gallery or a file manager.
 */
public class Uri2Path {

    public static String getImageAbsolutePath(Context context, Uri uri) {
        return FileUtil.getPath(context, uri);
    }
}
