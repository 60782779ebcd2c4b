package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers of the OA screens: toasts, sizes, dates and times, URL parameters.
 */
public class Utils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_TIME_NO_SECOND = "yyyy-MM-dd HH:mm";
    private static final String DATE = "yyyy-MM-dd";
    private static final String[] WEEKS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    private static final long FAST_CLICK_SPACE = 800;
    private static long lastClickTime;

    public static void showToast(String text, Context context) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static int convertDIP2PX(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * The time of a pull-to-refresh, as the list header shows it.
     */
    public static String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * Now, to the minute ("yyyy-MM-dd HH:mm").
     */
    public static String currentTime() {
        return new SimpleDateFormat(DATE_TIME_NO_SECOND, Locale.CHINA).format(new Date());
    }

    /**
     * Now, to the second ("yyyy-MM-dd HH:mm:ss").
     */
    public static String currentTimes() {
        return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date());
    }

    public static String formatTimeNoSecond(long time) {
        return new SimpleDateFormat(DATE_TIME_NO_SECOND, Locale.CHINA).format(new Date(time));
    }

    public static String getFormatDateTime(long time) {
        return new SimpleDateFormat(DATE_TIME, Locale.CHINA).format(new Date(time));
    }

    /**
     * Milliseconds of a "yyyy-MM-dd HH:mm:ss" time; "yyyy-MM-dd HH:mm" and "yyyy-MM-dd" are taken
     * too. 0 when the text is none of these.
     */
    public static long getDateTime(String time) {
        if (time == null) {
            return 0;
        }
        String text = time.trim();
        for (String pattern : new String[]{DATE_TIME, DATE_TIME_NO_SECOND, DATE}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
                format.setLenient(false);
                return format.parse(text).getTime();
            } catch (ParseException e) {
                // next pattern
            }
        }
        return 0;
    }

    /**
     * Milliseconds of a time written the way Date.toString writes it in China
     * ("Tue Dec 16 10:00:00 CST 2025"), or of a "yyyy-MM-dd HH:mm:ss" time. 0 when empty or
     * unreadable.
     */
    public static long getCSTDateTime(String time) {
        if (time == null || time.trim().length() == 0) {
            return 0;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
            return format.parse(time.trim()).getTime();
        } catch (ParseException e) {
            return getDateTime(time);
        }
    }

    /**
     * "yyyy-MM-dd" of the given day; month counts from 1.
     */
    public static String getDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return new SimpleDateFormat(DATE, Locale.CHINA).format(calendar.getTime());
    }

    public static String getWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * The weekday of a time that starts with "yyyy-MM-dd".
     */
    public static String getWeek(String time) {
        return getWeek(getDateTime(time.length() > 10 ? time.substring(0, 10) : time));
    }

    /**
     * A byte count as B, KB, MB or GB with up to two decimals.
     */
    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * A badge count: up to 99 as is, more as "99+".
     */
    public static String convertNum(int num) {
        return num > 99 ? "99+" : String.valueOf(num);
    }

    /**
     * The width of a text in half-width units: a Chinese character counts 2, any other 1.
     */
    public static int getChineseNumbers(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            count += isChinese(text.charAt(i)) ? 2 : 1;
        }
        return count;
    }

    /**
     * True when every character of the text is Chinese (and it is not empty).
     */
    public static boolean StrIsChinese(String text) {
        if (text == null || text.length() == 0) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!isChinese(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }

    /**
     * The first key that maps to the value, or "" when none does.
     */
    public static String getKey(HashMap<String, String> map, String value) {
        if (map != null && value != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (value.equals(entry.getValue())) {
                    return entry.getKey();
                }
            }
        }
        return "";
    }

    /**
     * The query parameters of a URL, as given (a name without a value maps to "").
     */
    public static Map<String, String> URLRequest(String url) {
        Map<String, String> params = new HashMap<String, String>();
        if (url == null) {
            return params;
        }
        int index = url.indexOf('?');
        if (index < 0) {
            return params;
        }
        String query = url.substring(index + 1);
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            if (eq < 0) {
                params.put(pair, "");
            } else {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    /**
     * True for a second tap within 800 ms of the one before.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < FAST_CLICK_SPACE;
        lastClickTime = time;
        return fast;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Four bytes of the number, high byte first.
     */
    public static byte[] int2Byte(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * A picture file read at a size that fits the screen (sampled down by powers of two to at
     * most 1280 pixels a side).
     */
    public static Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > 1280 || options.outHeight / sample > 1280) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static String getPath(Context context, Uri uri) {
        return FileUtil.getPath(context, uri);
    }

    /**
     * Pinch zoom stays on, the zoom buttons are hidden.
     */
    public static void setZoomControlGoneX(WebSettings settings, Object... show) {
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        boolean display = show != null && show.length > 0 && Boolean.TRUE.equals(show[0]);
        settings.setDisplayZoomControls(display);
    }

    /**
     * Hides the zoom buttons of a web view.
     */
    public static void setZoomControlGone(View view) {
        if (view instanceof android.webkit.WebView) {
            ((android.webkit.WebView) view).getSettings().setDisplayZoomControls(false);
        }
    }
}
