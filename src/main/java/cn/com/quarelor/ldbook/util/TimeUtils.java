package cn.com.quarelor.ldbook.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of found messages as text.
 */
public class TimeUtils {

    /** yyyy-MM-dd HH:mm */
    public static String formatPhotoDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
