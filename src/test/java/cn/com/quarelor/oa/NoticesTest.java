/*
 * Drives the notice screens under Robolectric against a local HTTP server on StandIns.HTTP_PORT.
 * searchOpenAndKeep signs in through OaScreens.start and reads the unread count straight from the
 * server. It then searches in a NotifySearchFragment and opens the hit in a second
 * WebViewFragmentActivity built from the started intent. It waits for the count to drop by one and
 * looks for the notice in the favourites list. The second test calls NotifyDetailFragment.openFile
 * on a plain Thread, joins it, runs the main looper and expects the latest dialog to carry the
 * downloading title.
 */
package cn.com.quarelor.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.WebViewFragmentActivity;
import cn.com.quarelor.oa.fragment.NotifyDetailFragment;
import cn.com.quarelor.oa.fragment.NotifyFavFragment;
import cn.com.quarelor.oa.fragment.NotifySearchFragment;
import cn.com.quarelor.oa.models.NotifyModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Scanner;

import stub.server.StandIns;

/**
 * A notice search finds the matching notice, which opens (and counts as read for the user) and can be
 * kept as a favourite; a search for a word no notice holds finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

    /**
     * Asks the server directly, outside the app, so the test can see the read state the app's own
     * requests change.
     */
    static int unreadNotices() throws Exception {
        String url = "http://127.0.0.1:" + StandIns.HTTP_PORT + "/oa/func/settings/settings_getUnreadCount4pad1.do?userId=1001";
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body. The count is num of the second entry of data, and a data array shorter than
            // two entries throws a JSONException.
            return new JSONObject(s.useDelimiter("\\A").next()).getJSONArray("data").getJSONObject(1).getInt("num");
        }
    }

    /**
     * Fires IME_ACTION_SEARCH through onEditorAction, so the field's editor-action listener runs
     * as it would from the keyboard's search key. Nothing here waits for the server, so callers
     * must poll the returned list.
     */
    static ListView search(WebViewFragmentActivity activity, String word) throws Exception {
        EditText field = (EditText) activity.findViewById(R.id.search);
        field.setText(word);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView()
                .findViewById(android.R.id.list);
    }

    @Test
    public void searchOpenAndKeep() throws Exception {
        // Signs in as user 1001 before any screen opens, since the unread count below is asked for
        // userId=1001.
        OaScreens.start("1001", "张三");
        // Taken before the notice is opened, so the check after opening can expect exactly one
        // fewer.
        int unread = unreadNotices();
        Bundle args = new Bundle();
        args.putString("title", "通知公告");
        args.putString("type", "tzgg");
        WebViewFragmentActivity activity = OaScreens.open(NotifySearchFragment.class, args);

        // A word that no notice holds.
        final ListView nothing = search(activity, "没有这个词");
        // The loading view is a sibling of the list, found through the list's parent.
        final android.view.View loading = ((android.view.View) nothing.getParent()).findViewById(R.id.load);
        // An empty list is also what the list shows before any answer comes, so the hidden loading
        // view is what shows the search has finished.
        assertTrue(OaScreens.waitFor(() -> loading.getVisibility() != android.view.View.VISIBLE));
        assertEquals(0, OaScreens.count(nothing));

        final ListView found = search(activity, "消防");
        // Exactly one notice must hold 消防.
        assertTrue(OaScreens.waitFor(() -> OaScreens.count(found) == 1));
        assertTrue(OaScreens.rows(found).contains("办公楼消防演练"));
        OaScreens.clickRow(found, "办公楼消防演练");

        // Robolectric records the activity the row click starts but does not launch it, so the
        // test builds it from that intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        final WebViewFragmentActivity detail = Robolectric.buildActivity(WebViewFragmentActivity.class, next).setup().get();
        assertEquals("办公楼消防演练", ((TextView) detail.getSupportFragmentManager().findFragmentById(R.id.frame)
                .getView().findViewById(R.id.title)).getText().toString());
        // Opening the detail is expected to mark the notice read on the server; the request is
        // asynchronous, so the count is polled.
        assertTrue(OaScreens.waitFor(() -> unreadNotices() == unread - 1));
        ((ViewGroup) detail.findViewById(R.id.actionbar_more)).getChildAt(0).performClick();

        // The favourites screen is read right after OaScreens.open, which has already run the main
        // looper once.
        WebViewFragmentActivity favourites = OaScreens.open(NotifyFavFragment.class, new Bundle());
        ListView kept = (ListView) favourites.getSupportFragmentManager().findFragmentById(R.id.frame).getView()
                .findViewById(android.R.id.list);
        assertTrue(OaScreens.rows(kept).contains("办公楼消防演练"));
    }

    /** A notice's PDF attachment not yet on the phone, opened by the page (on the web view's bridge thread), downloads. */
    @Test
    public void aPdfAttachmentOpenedFromTheBridgeThreadShowsTheDownload() throws Exception {
        // A different user, 1002, from the first test.
        OaScreens.start("1002", "李四");
        NotifyModel notice = new NotifyModel();
        notice.setNid("n3");
        notice.setTitle("办公楼消防演练");
        notice.setTime("2026-12-05 10:00:00");
        notice.setAuthor("后勤处");
        Bundle args = new Bundle();
        // The detail fragment takes the notice as a Serializable under "model", with the same
        // "tzgg" type the search used.
        args.putSerializable("model", notice);
        args.putString("type", "tzgg");
        WebViewFragmentActivity detail = OaScreens.open(NotifyDetailFragment.class, args);
        final NotifyDetailFragment page = (NotifyDetailFragment) detail.getSupportFragmentManager().findFragmentById(R.id.frame);
        // A one-slot array, because the lambda can only capture effectively final locals. An
        // exception on the other thread would not otherwise reach the test thread.
        final Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                // Called off the main thread, as the page's bridge would call it.
                page.openFile("http://127.0.0.1:" + StandIns.HTTP_PORT + "/web/files/notice.pdf", "演练方案.pdf");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        // join makes sure openFile has returned before the looper runs the work it posted.
        bridge.join();
        // Runs what openFile posted to the main looper, such as showing the dialog checked below.
        OaScreens.idle();
        // Any throwable from the bridge thread fails the test here.
        assertNull(thrown[0]);
        assertEquals(detail.getString(R.string.oa_downloading),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }
}
