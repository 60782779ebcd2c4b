package cn.com.quarelor.ldbook.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.pedometer.PedometerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 46: the apps tab shows the server's apps for the user, a tile opens its tool, a switched-off app leaves the grid. */
@RunWith(RobolectricTestRunner.class)
public class AppsGridTest {

    @Test
    public void theUsersAppsOpenTheirToolsAndAHiddenOneLeavesTheGrid() throws Exception {
        final MainTabActivity main = AppsTab.open();
        for (String tile : new String[] {"扫一扫", "定位考勤", "会议签到", "我的健康", "人脸检索"}) {
            assertTrue(tile, AppsTab.shows(main, tile));
        }
        assertFalse("门禁审核 is for user 1002 only", AppsTab.shows(main, "门禁审核"));
        AppsTab.tapItem(main, "我的健康");
        assertEquals(PedometerMainActivity.class.getName(), AppsTab.nextClass(main));
        org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();

        // 应用设置: switch 扫一扫 off
        Screen.find(main, "delete_btn").performClick();
        Activity settings = AppsTab.next(main);
        View row = Screen.find(settings, "扫一扫");
        while (row.findViewById(cn.com.quarelor.gctx.R.id.btn_switch) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(cn.com.quarelor.gctx.R.id.btn_switch).performClick();
        Screen.idle();
        AppsTab.until(() -> !AppsTab.shows(main, "扫一扫"));
        assertFalse(AppsTab.shows(main, "扫一扫"));
        assertTrue(AppsTab.shows(main, "定位考勤"));
    }
}
