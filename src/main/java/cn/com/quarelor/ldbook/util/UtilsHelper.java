package cn.com.quarelor.ldbook.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.icu.text.Transliterator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * App-wide helpers that need the application context, which MyApp hands over once at start
 * (new UtilsHelper(context)).
 */
public class UtilsHelper {
    /**
     * A picture inside a mixed (text and pictures) message: [img]thumbnail||picture[/img]; group 1
     * is the part between the tags.
     */
    public static final Pattern MSG_MIX_PATTERN = Pattern.compile("\\[img\\](.+?)\\[/img\\]");

    private static Context context;
    private static Transliterator toLatin;

    public UtilsHelper(Context context) {
        UtilsHelper.context = context.getApplicationContext();
    }

    /** True when the device has a connected network. */
    public static boolean haveInternet() {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True for a password strong enough to keep: at least 8 characters, with letters and digits.
     */
    public static boolean checkPassword(String password) {
        if (password == null || password.length() < 8) {
            return false;
        }
        boolean letter = false;
        boolean digit = false;
        for (char c : password.toCharArray()) {
            if (Character.isDigit(c)) {
                digit = true;
            } else if (Character.isLetter(c)) {
                letter = true;
            }
        }
        return letter && digit;
    }

    /** The whole pinyin of a text in lower case without tones or spaces ("张三" gives "zhangsan"). */
    public static synchronized String getFullSpell(String text) {
        if (text == null) {
            return "";
        }
        if (toLatin == null) {
            toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        return toLatin.transliterate(text).replace(" ", "").toLowerCase(Locale.US);
    }

    public static void showToast(String msg) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens a file with an app that takes its type; a toast says so when none does. */
    public static void openFile(Context activity, String name, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Handed out through the app's FileProvider: a file:// address throws FileUriExposedException from API 24.
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file),
                Utils.getMIMEType(new File(name)));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, name, Toast.LENGTH_SHORT).show();
        }
    }

    /** Makes a list inside a scrolling screen as tall as all its rows. */
    public static void getListViewSize(ListView listView, Context context) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
