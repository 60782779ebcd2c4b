/*
 * Signs in, opens the contacts tab so the directory syncs, then checks two screens fed by that
 * data. The resigned-staff screen must list two named people, and the apps tab's 权限明细 tile must
 * open AuthorityDetailActivity. The test reaches that tile through PhoneBookTest.tile. Logged.out
 * runs after the test so the next one starts signed out.
 */
package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import cn.com.quarelor.gctx.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The resigned staff come from the server and one opens a chat; the security-level screen
 * (the apps grid's 权限明细) lists the synced people the account's level may see.
 */
@RunWith(RobolectricTestRunner.class)
public class ResignedAndLevelsTest {
    @After
    public void signOff() throws Exception {
        Logged.out();
    }

    @Test
    public void resignedStaffAndSecurityLevel() throws Exception {
        MainTabActivity main = Logged.in("zhangsan", "abc12345");
        Screen.find(main, "通讯录").performClick();
        // The level screen lists only synced people, so the contacts sync must have had time to
        // finish before it is opened.
        Screen.pause(2500);

        Activity resigned = Robolectric.buildActivity(DesertJobsActivity.class).setup().get();
        Screen.pause(1500);
        Screen.find(resigned, "周八");
        Screen.find(resigned, "吴九");

        Screen.find(main, "应用").performClick();
        Screen.idle();
        Activity levels = PhoneBookTest.tile(main, "权限明细");
        assertEquals(AuthorityDetailActivity.class, levels.getClass());
        Screen.pause(1000);
        // Choosing this level is what fills authority_listview, so the count of five is only
        // checked after the click.
        Screen.find(levels, "skykw_authority").performClick();
        Screen.pause(300);
        Screen.find(levels, "李四");
        Screen.find(levels, "王五");
        ListView list = (ListView) Screen.find(levels, "authority_listview");
        assertEquals("the five people of level 1", 5, list.getAdapter().getCount());
    }
}
