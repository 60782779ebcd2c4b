/*
 * Drives the signed-in main screen's apps tab through the AppsTab helpers and checks what its grid
 * shows and where its tiles lead. Tests read the grid's items as DragIconHttpInfo, tap tiles as
 * item clicks, and read the activity a tap starts from Robolectric's shadow of the main activity.
 * One test turns an app off in the settings screen and waits for its tile to leave the grid.
 * Others change the build or tab layout through "meta.CustomizeID" and "config.*" system
 * properties, clearing them in finally, and two feed JSON straight to DragIconHttpInfo.batchJson
 * and read back getAll().
 */
package cn.com.quarelor.ldbook.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.pedometer.PedometerMainActivity;
import cn.com.quarelor.oa.models.NoteFilePojo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The apps tab shows the server's apps for the user, a tile opens its tool, a switched-off app leaves the grid;
 * the notes tile lists the user's notes in their saved order. */
@RunWith(RobolectricTestRunner.class)
public class AppsGridTest {

    @Test
    public void theUsersAppsOpenTheirToolsAndAHiddenOneLeavesTheGrid() throws Exception {
        // open signs in, taps the 应用 tab and polls until 扫一扫 shows, so the grid is already filled
        // here.
        final MainTabActivity main = AppsTab.open();
        for (String tile : new String[] {"扫一扫", "定位考勤", "会议签到", "我的健康", "人脸检索"}) {
            assertTrue(tile, AppsTab.shows(main, tile));
        }
        assertFalse("门禁审核 is for user 1002 only", AppsTab.shows(main, "门禁审核"));
        // the grid's two buttons lie on screen, its tiles four to a row with an icon the server serves
        for (String button : new String[] {"delete_btn", "application_settings"}) {
            android.graphics.Rect r = new android.graphics.Rect();
            // getGlobalVisibleRect returns false for a view lying wholly off screen, and the
            // 40-pixel minimum also fails a button squeezed flat.
            assertTrue(button, Screen.find(main, button).getGlobalVisibleRect(r) && r.height() >= 40);
        }
        android.widget.GridView grid = (android.widget.GridView) Screen.find(main, "dragSort1");
        assertEquals(4, grid.getNumColumns());
        // The first item's icon id is fetched as a URL; a PNG body starts with a signature holding
        // the ASCII letters "PNG", which survive the UTF-8 decoding in get.
        String icon = ((cn.com.quarelor.ldbook.model.DragIconHttpInfo) grid.getItemAtPosition(0)).getResIconId();
        assertTrue(icon, AppsTab.get(icon).contains("PNG"));
        Screen.find(main, "application_settings").performClick();
        // nextClass only peeks, so the settings intent stays queued; the next line pops it, or the
        // check after tapping 我的健康 would read this intent instead.
        assertTrue(AppsTab.nextClass(main), AppsTab.nextClass(main) != null);
        org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        AppsTab.tapItem(main, "我的健康");
        assertEquals(PedometerMainActivity.class.getName(), AppsTab.nextClass(main));
        org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();

        // 应用设置: switch 扫一扫 off
        Screen.find(main, "delete_btn").performClick();
        // next pops the intent started by the button, builds that activity with it and runs it
        // through setup.
        Activity settings = AppsTab.next(main);
        View row = Screen.find(settings, "扫一扫");
        // Climbs from the 扫一扫 label through its parents until a view holds the switch, so it
        // reaches the switch of that row.
        while (row.findViewById(cn.com.quarelor.gctx.R.id.btn_switch) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(cn.com.quarelor.gctx.R.id.btn_switch).performClick();
        Screen.idle();
        // until polls at most 100 times, 100 ms apart, and never fails by itself, so a tile that
        // stays is caught by the assertion below.
        AppsTab.until(() -> !AppsTab.shows(main, "扫一扫"));
        assertFalse(AppsTab.shows(main, "扫一扫"));
        // Only the switched app leaves; the others stay.
        assertTrue(AppsTab.shows(main, "定位考勤"));
    }

    @Test
    public void theZwtxBuildsAppsComeFromItsListAndATileShowsItsPage() throws Exception {
        // Set before open, so the build id is in place when the app signs in and loads its list.
        System.setProperty("meta.CustomizeID", "zwtx");
        try {
            MainTabActivity main = AppsTab.open();
            AppsTab.tapItem(main, "交通拥堵指数");
            String url = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("url");
            assertTrue(url, AppsTab.get(url).contains("交通拥堵指数"));
        } finally {
            System.clearProperty("meta.CustomizeID");
        }
    }

    @Test
    public void theNotesToolListsTheUsersNotesInTheirOrder() throws Exception {
        MainTabActivity main = AppsTab.open();
        NoteFilePojo first = NoteFilePojo.createFile("周一例会", 0, 0, "");
        NoteFilePojo.createFile("出差安排", 0, 0, "");
        first.setmIndex(2);
        // The first note is moved to index 2 and saved; the second note is expected first, so the
        // list follows mIndex, not creation order.
        first.save();
        // the tile 记事本, tapped as its item
        android.widget.AdapterView<?> apps = (android.widget.AdapterView<?>) Screen.find(main, "dragSort1");
        for (int i = 0; i < apps.getCount(); i++) {
            if ("记事本".equals(((cn.com.quarelor.ldbook.model.DragIconHttpInfo) apps.getItemAtPosition(i)).getName())) {
                // Clicked by adapter position with no view; the id passed is the position itself.
                apps.performItemClick(null, i, i);
            }
        }
        Activity notes = AppsTab.next(main);
        android.widget.Adapter grid = ((android.widget.AdapterView<?>) Screen.find(notes, "menu_gridView")).getAdapter();
        // A count of 2 means only the two notes made above are listed.
        assertEquals(2, grid.getCount());
        assertEquals("出差安排", ((NoteFilePojo) grid.getItem(0)).getFileNmae());
    }

    /** A tile of the config-made grid (ApplicationNewFragment) shows the page of its setting (VTOUR_URL), as the server's grid does. */
    @Test
    public void aConfigMadeTileShowsThePageOfItsSetting() throws Exception {
        // The current values are kept so finally can put them back after the properties are
        // cleared.
        String tabs = cn.com.quarelor.oa.tools.Constant.getValue("TAB"), set = cn.com.quarelor.oa.tools.Constant.getValue("APPLICATION_SET");
        System.setProperty("config.TAB", "[{\"itemFragment\":\"cn.com.quarelor.ldbook.adapter.fragment.ConversationFragment\"},"
                + "{\"itemFragment\":\"cn.com.quarelor.ldbook.ApplicationNewFragment\"}]");
        System.setProperty("config.APPLICATION_SET", "[{\"name\":\"科技馆\",\"icon\":\"kjg_new\",\"position\":0,\"type\":0}]");
        try {
            // login, not open: open would wait for 扫一扫, a tile this config does not list.
            MainTabActivity main = AppsTab.login();
            Screen.find(main, "应用").performClick();
            Screen.idle();
            // its 设置 lies on screen on the bar, the tiles four to a row
            android.graphics.Rect r = new android.graphics.Rect();
            assertTrue(Screen.find(main, "application_settings").getGlobalVisibleRect(r) && r.height() >= 40);
            // The config-made grid is the view "gridView", not the "dragSort1" grid of the
            // server's list.
            assertEquals(4, ((android.widget.GridView) Screen.find(main, "gridView")).getNumColumns());
            AppsTab.tapItem(main, "科技馆");
            String url = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("url");
            assertTrue(url, AppsTab.get(url).contains("科技馆"));
        } finally {
            System.clearProperty("config.TAB");
            System.clearProperty("config.APPLICATION_SET");
            cn.com.quarelor.oa.tools.Constant.putValue("TAB", tabs);
            cn.com.quarelor.oa.tools.Constant.putValue("APPLICATION_SET", set);
        }
    }

    /** An app the server's list keeps for user 11001 is not kept for 张三 (1001), whose id is part of that one. */
    @Test
    public void anAppOfUser11001IsNotKeptForUser1001() throws Exception {
        AppsTab.open();
        // The second app carries checkUserid 11001; the user's id 1001 is contained in that text,
        // so a match on part of the id would keep it, while the test wants only 请假 kept.
        cn.com.quarelor.ldbook.model.DragIconHttpInfo.batchJson(new org.json.JSONArray(
                "[{\"appId\":\"b1\",\"name\":\"请假\",\"imgUrl\":\"\",\"appType\":\"1\",\"androidUrl\":\"\"},"
                + "{\"appId\":\"b2\",\"name\":\"报销\",\"imgUrl\":\"\",\"appType\":\"1\",\"androidUrl\":\"\",\"checkUserid\":\"11001\"}]"));
        java.util.List<cn.com.quarelor.ldbook.model.DragIconHttpInfo> kept = cn.com.quarelor.ldbook.model.DragIconHttpInfo.getAll();
        assertEquals(1, kept.size());
        assertEquals("请假", kept.get(0).getName());
    }

    /** A list of as many apps as the one stored, with one renamed, is applied: the new name is kept. */
    @Test
    public void aRenamedAppInAListAsLongAsBeforeIsKept() throws Exception {
        AppsTab.open();
        // The same appId b1 is used both times, so each list holds one app and only its name
        // differs.
        String app = "[{\"appId\":\"b1\",\"name\":\"%s\",\"imgUrl\":\"\",\"appType\":\"1\",\"androidUrl\":\"\"}]";
        cn.com.quarelor.ldbook.model.DragIconHttpInfo.batchJson(new org.json.JSONArray(String.format(app, "请假")));
        cn.com.quarelor.ldbook.model.DragIconHttpInfo.batchJson(new org.json.JSONArray(String.format(app, "请假申请")));
        assertEquals("请假申请", cn.com.quarelor.ldbook.model.DragIconHttpInfo.getAll().get(0).getName());
    }
}
