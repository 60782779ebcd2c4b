package cn.com.quarelor.ldbook.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import cn.com.quarelor.ldbook.MyApp;

import com.activeandroid.Cache;

/**
 * Helpers of the pickers, the settings and the update: sizes, the server clock, a user's new
 * name, installing a new version from the web.
 */
public class Utils {

    public static int convertDIP2PX(Context context, int dip) {
        return cn.com.quarelor.ldbook.util.Utils.convertDIP2PX(context, dip);
    }

    public static int convertPX2DIP(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static long getServerTime(long time) {
        return cn.com.quarelor.ldbook.util.Utils.getServerTime(time);
    }

    public static long getTrueTime(long time) {
        return cn.com.quarelor.ldbook.util.Utils.getTrueTime(time);
    }

    public static String getWeek(long time) {
        return cn.com.quarelor.ldbook.util.Utils.getWeek(time);
    }

    public static long getDateTime(String text) {
        return cn.com.quarelor.ldbook.util.Utils.getDateTime(text);
    }

    /**
     * A user changed their name: the stored person row takes it, and so does the account when
     * it is this user.
     */
    public static void changeName(String userId, String newName) {
        ContentValues values = new ContentValues();
        values.put("nick_name", newName);
        Cache.openDatabase().update("person", values, "pid=?", new String[] { userId });
        if (userId != null && userId.equals(MyApp.getInstance().getAccount().getUserid())) {
            MyApp.getInstance().getAccount().setName(newName);
            SharedPreferences sp = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
            sp.edit().putString("urealname", newName).commit();
        }
    }

    /** Opens the download page of a new version in the browser. */
    public static void webInstall(Context context, String url) {
        cn.com.quarelor.ldbook.util.Utils.webInstall(context, url);
    }

    /**
     * A mandatory update: shows msg in a dialog that can't be closed; its button opens the
     * download page. Without a screen to show it on, the page opens at once.
     */
    public static void webInstall(final Context context, final String url, String msg) {
        if (!(context instanceof Activity)) {
            webInstall(context, url);
            return;
        }
        new AlertDialog.Builder(context).setMessage(msg).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        webInstall(context, url);
                    }
                }).show();
    }
}
