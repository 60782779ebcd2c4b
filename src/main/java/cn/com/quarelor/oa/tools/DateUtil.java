package cn.com.quarelor.oa.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts of the OA screens.
 */
public class DateUtil {

    /**
     * Now as "yyyyMMddHHmmss", usable in a file name.
     */
    public static String currentTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }

    /**
     * The day of a date as "yyyy-MM-dd".
     */
    public static String getDateDayFormat(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
