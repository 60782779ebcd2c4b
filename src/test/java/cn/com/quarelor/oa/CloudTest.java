package cn.com.quarelor.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.WebViewFragmentActivity;
import cn.com.quarelor.oa.fragment.CloudFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The file cabinet shows the cabinets with the count of unread shared files; the public cabinet lists
 * its folder and file, a folder opens, and a search for a file that isn't there finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

    /**
     * Looked up afresh on each call, so a lambda passed to waitFor sees the list of whichever
     * fragment view is current after a row click.
     */
    static ListView list(WebViewFragmentActivity activity) {
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView()
                .findViewById(android.R.id.list);
    }

    @Test
    public void cabinetsFoldersAndSearch() throws Exception {
        OaScreens.start("1001", "张三");
        Bundle args = new Bundle();
        args.putString("title", "文件柜");
        final WebViewFragmentActivity activity = OaScreens.open(CloudFragment.class, args);
        // The shared cabinet's row shows a count of 1 unread file.
        assertTrue(OaScreens.waitFor(() -> OaScreens.rows(list(activity)).contains("共享文件柜 1")));

        OaScreens.clickRow(list(activity), "公共文件柜");
        assertTrue(OaScreens.waitFor(() -> OaScreens.rows(list(activity)).contains("通讯录.txt")));
        // the folder's row shows its owner's name
        assertEquals("李四", ((TextView) OaScreens.row(list(activity), "制度文件").findViewById(R.id.text)).getText().toString());

        OaScreens.clickRow(list(activity), "制度文件");
        assertTrue(OaScreens.waitFor(() -> OaScreens.rows(list(activity)).contains("考勤制度.txt")));
        // The folder's list replaces the cabinet's, so the cabinet's file is no longer shown.
        assertFalse(OaScreens.rows(list(activity)).contains("通讯录.txt"));

        View page = activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        EditText search = (EditText) page.findViewById(R.id.search);
        search.setText("没有这个文件");
        // Submits the search the way the keyboard's search key would.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits until the old folder content is gone, so the count of 0 is read after the search
        // has answered.
        assertTrue(OaScreens.waitFor(() -> !OaScreens.rows(list(activity)).contains("考勤制度.txt")));
        assertEquals(0, OaScreens.count(list(activity)));
    }

    @Test
    public void clearingTheSearchShowsTheFolderAgain() throws Exception {
        OaScreens.start("1001", "张三");
        Bundle args = new Bundle();
        args.putString("title", "文件柜");
        final WebViewFragmentActivity activity = OaScreens.open(CloudFragment.class, args);
        assertTrue(OaScreens.waitFor(() -> OaScreens.rows(list(activity)).contains("公共文件柜")));
        OaScreens.clickRow(list(activity), "公共文件柜");
        assertTrue(OaScreens.waitFor(() -> OaScreens.rows(list(activity)).contains("通讯录.txt")));

        EditText search = (EditText) activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView()
                .findViewById(R.id.search);
        search.setText("没有这个文件");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(OaScreens.waitFor(() -> OaScreens.count(list(activity)) == 0));
        // Read right after clearing, with no wait, so the full list must come back at once.
        search.setText("");
        assertTrue(OaScreens.rows(list(activity)).contains("通讯录.txt"));
    }
}
