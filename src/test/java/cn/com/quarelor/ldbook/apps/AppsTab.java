package cn.com.quarelor.ldbook.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.MainTabActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** For the apps tests: signed in, the apps tab, a tile tapped, waiting for the server. */
final class AppsTab {
    private AppsTab() {}

    /** Signed in as zhangsan, the apps tab shown with the server's apps. */
    static MainTabActivity open() throws Exception {
        final MainTabActivity main = login();
        Screen.find(main, "应用").performClick();
        until(() -> shows(main, "扫一扫"));
        return main;
    }

    /** Signed in as zhangsan on the login form: the main screen. */
    static MainTabActivity login() throws Exception {
        Activity login = Screen.launch().get();
        ((TextView) Screen.find(login, "username")).setText("zhangsan");
        ((TextView) Screen.find(login, "password")).setText("abc12345");
        Screen.find(login, "but_login").performClick();
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return (MainTabActivity) next(login);
    }

    /** Taps the tile (or row) named text as a finger would: an item click of its grid or list. */
    static void tapItem(Activity a, String text) {
        View v = Screen.find(a, text);
        for (View child = v; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int pos = list.getPositionForView(child);
                list.performItemClick(child, pos, list.getItemIdAtPosition(pos));
                Screen.idle();
                return;
            }
        }
        throw new AssertionError(text + " is no item of a list");
    }

    /** Lets the app and the stand-ins work until done is true (at most 10 s). */
    static void until(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Screen.pause(100);
        }
    }

    /** Whether a shown view of the tree has text containing part. */
    static boolean shows(View v, String part) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), part)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean shows(Activity a, String part) {
        return shows(a.getWindow().getDecorView(), part);
    }

    /** What a stand-in answers to a GET. */
    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    /** A form POST to a stand-in, as another user's device would send it. */
    static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    static Activity next(Activity from) throws Exception {
        android.content.Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null || i.getComponent() == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(i.getComponent().getClassName());
        Activity b = org.robolectric.Robolectric.buildActivity(cls, i).setup().get();
        Screen.idle();
        return b;
    }

    /** The camera the screen asked for takes a picture of a QR code holding text (of nothing for null). */
    static void camera(Activity a, String text) throws Exception {
        android.content.Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream o = a.getContentResolver().openOutputStream(out)) {
            if (text != null) {
                cn.com.quarelor.gctx.QrCode.write(text, o);
            } else {
                android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o);
            }
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new android.content.Intent());
        Screen.idle();
    }

    static String nextClass(Activity from) {
        android.content.Intent i = shadowOf(from).peekNextStartedActivity();
        return i == null || i.getComponent() == null ? null : i.getComponent().getClassName();
    }
}
