package cn.com.quarelor.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.quarelor.oa.activity.WebViewFragmentActivity;
import cn.com.quarelor.oa.fragment.ContactFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The OA contacts load the company's department tree from the server; a name search finds the
 * colleague (a narrower search shows only its own matches), a search for nobody finds nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    @Test
    public void departmentTreeAndSearch() throws Exception {
        OaScreens.start("1001", "张三");
        Bundle args = new Bundle();
        args.putString("title", "通讯录");
        WebViewFragmentActivity activity = OaScreens.open(ContactFragment.class, args);
        ListView menu = (ListView) activity.findViewById(android.R.id.list);
        OaScreens.clickRow(menu, "单位通讯录");

        final ListView tree = (ListView) activity.findViewById(android.R.id.list);
        assertTrue(OaScreens.waitFor(() -> OaScreens.rows(tree).contains("总部")));

        EditText search = (EditText) ((android.view.View) tree.getParent()).findViewById(cn.com.quarelor.oa.R.id.search);
        search.setText("王五");
        OaScreens.idle();
        assertEquals(1, tree.getAdapter().getCount());
        assertTrue(OaScreens.rows(tree), OaScreens.rows(tree).contains("王五"));

        // each search shows its own matches: 李 then 李四 lists 李四 once
        search.setText("李");
        search.setText("李四");
        OaScreens.idle();
        assertEquals(OaScreens.rows(tree), 1, tree.getAdapter().getCount());

        search.setText("");
        search.setText("查无此人");
        OaScreens.idle();
        assertEquals(0, tree.getAdapter().getCount());
    }
}
