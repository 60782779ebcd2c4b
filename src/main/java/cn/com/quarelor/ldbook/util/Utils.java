package cn.com.quarelor.ldbook.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Helpers of the chat screens: sizes, the server clock, dates as text, file types.
 * The server clock runs timeDiff (MyApp) plus the zone's raw offset behind the device clock,
 * as MyApp.getCurrentTime counts it.
 */
public class Utils {
    private static final long MIN_CLICK_DELAY = 500;
    private static long lastClickTime;

    public static int convertDIP2PX(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    private static long serverOffset() {
        return MyApp.getInstance().getTimeDiff() + TimeZone.getDefault().getRawOffset();
    }

    /** A device time as the server counts it. */
    public static long getServerTime(long time) {
        return time - serverOffset();
    }

    /** A server time as the device shows it. */
    public static long getTrueTime(long time) {
        return time + serverOffset();
    }

    /** True when the last call was at least half a second ago (the event may go on). */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        boolean ok = now - lastClickTime >= MIN_CLICK_DELAY;
        if (ok) {
            lastClickTime = now;
        }
        return ok;
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The MIME type by the file's ending; the any-type pattern when unknown. */
    public static String getMIMEType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.US));
        return type == null ? "*/*" : type;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getFormatDateTime(long time) {
        return format("yyyy-MM-dd HH:mm:ss", time);
    }

    /** MM-dd HH:mm */
    public static String getFormatDateTime2(long time) {
        return format("MM-dd HH:mm", time);
    }

    /** yyyy-MM-dd HH:mm */
    public static String getFormatDateTime3(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /** The time of a "yyyy-MM-dd HH:mm:ss" text, 0 when it doesn't parse. */
    public static long getDateTime(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** The day of the week of a time, as 星期一 … 星期日. */
    public static String getWeek(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        String[] days = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        return days[c.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static void showToast(String msg, Context context) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens the download page of a new version in the browser. */
    public static void webInstall(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Gives a title bar the app's title colour. */
    public static void changeActionbarBg(Context context, View bar, int leftButtonId) {
        if (bar != null) {
            bar.setBackgroundColor(ContextCompat.getColor(context, R.color.title_bg));
        }
    }
}
