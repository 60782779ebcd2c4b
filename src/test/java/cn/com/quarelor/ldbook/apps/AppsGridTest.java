package cn.com.quarelor.ldbook.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.adapter.fragment.ApplicationGridFragment;
import cn.com.quarelor.ldbook.model.DragIconHttpInfo;
import cn.com.quarelor.ldbook.pedometer.PedometerMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 46: the apps grid - the tiles of the setting open their tools; the server's list is per user and can be trimmed. */
@RunWith(RobolectricTestRunner.class)
public class AppsGridTest {

    @Test
    public void theTilesOfTheSettingOpenTheirTools() throws Exception {
        MainTabActivity main = AppsTab.open();
        for (String tile : new String[] {"扫一扫", "单位考勤", "会议签到", "我的健康", "工作圈"}) {
            assertTrue(tile, AppsTab.shows(main, tile));
        }
        AppsTab.tapItem(main, "我的健康");
        assertEquals(PedometerMainActivity.class.getName(), AppsTab.nextClass(main));
    }

    @Test
    public void theServersAppsAreTheUsersAndAHiddenOneLeavesTheGrid() throws Exception {
        MainTabActivity main = AppsTab.open();
        final ApplicationGridFragment grid = new ApplicationGridFragment();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, grid, "grid").commitNow();
        AppsTab.until(() -> DragIconHttpInfo.getAllSwitch().size() > 0 && grid.getView() != null
                && AppsTab.shows(grid.getView(), "定位考勤"));
        assertTrue(AppsTab.shows(grid.getView(), "人脸检索"));
        assertFalse("门禁审核 is for user 1002 only", AppsTab.shows(grid.getView(), "门禁审核"));

        // 应用设置: switch 记事本 off
        Screen.find(main, "delete_btn").performClick();
        Screen.idle();
        Activity settings = AppsTab.next(main);
        android.view.View row = Screen.find(settings, "记事本");
        while (row.findViewById(cn.com.quarelor.gctx.R.id.btn_switch) == null) {
            row = (android.view.View) row.getParent();
        }
        row.findViewById(cn.com.quarelor.gctx.R.id.btn_switch).performClick();
        Screen.idle();
        AppsTab.until(() -> !AppsTab.shows(grid.getView(), "记事本"));
        assertFalse(AppsTab.shows(grid.getView(), "记事本"));
        assertTrue(AppsTab.shows(grid.getView(), "扫一扫"));
    }
}
