package cn.com.quarelor.oa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebViewFragmentActivity;
import cn.com.quarelor.oa.models.PersonModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * What the OA screen tests share: the app started as the program starts it (Screen.launch), its OA part signed in,
 * an OA fragment opened the way FragmentUtil opens it (in WebViewFragmentActivity), and waiting for the server.
 */
public final class OaScreens {
    private OaScreens() {
    }

    public static Application start(String userId, String name) throws Exception {
        cn.com.quarelor.gctx.Screen.launch();
        Application app = RuntimeEnvironment.getApplication();
        PersonModel me = new PersonModel();
        me.setUserId(userId);
        me.setRealName(name);
        MyOAApp.getInstance().setAccount(me);
        return app;
    }

    public static WebViewFragmentActivity open(Class<? extends Fragment> fragment, Bundle args) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewFragmentActivity.class);
        intent.putExtra(WebViewFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME, fragment.getName());
        intent.putExtra(WebViewFragmentActivity.EXTRAS_BUNDLE, args);
        WebViewFragmentActivity activity = Robolectric.buildActivity(WebViewFragmentActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs what is due on the main looper, letting its clock move on a little (delayed posts, animations). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
    }

    /** Runs the main looper until the condition holds (the stand-in answers on other threads); false after 10 s. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    /** The texts a list's rows show, as one string (row views as its adapter makes them). */
    public static String rows(android.widget.AbsListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), sb);
            sb.append('\n');
        }
        return sb.toString();
    }

    /** The number of data rows of a list (a pull-to-refresh list's header and footer not counted). */
    public static int count(android.widget.AbsListView list) {
        android.widget.ListAdapter a = list.getAdapter();
        if (a instanceof android.widget.HeaderViewListAdapter) {
            a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return a.getCount();
    }

    /** The position of the first row of the list that shows the text. */
    public static int position(android.widget.AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), sb);
            if (sb.toString().contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row '" + text + "' in:\n" + rows(list));
    }

    /** The row (as the adapter makes it, with its listeners) that shows the text. */
    public static View row(android.widget.AbsListView list, String text) {
        return list.getAdapter().getView(position(list, text), null, list);
    }

    /** Taps the first row of the list that shows the text, as a user's tap reaches the list's listener. */
    public static void clickRow(android.widget.AbsListView list, String text) {
        int i = position(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        idle();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(' ');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
