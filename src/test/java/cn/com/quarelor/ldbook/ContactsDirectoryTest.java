package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The contacts tab syncs the directory from the server (two departments under the root),
 * a department lists its people, a person's card shows the mobile number and calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsDirectoryTest {
    @After
    public void signOff() throws Exception {
        Logged.out();
    }

    @Test
    public void departmentThenPersonThenCall() throws Exception {
        MainTabActivity main = Logged.in("zhangsan", "abc12345");
        Screen.find(main, "通讯录").performClick();
        Screen.pause(2500);
        Screen.find(main, "财务部");
        // 李四 is on line (as the server's online notice puts him): his row shows in colour
        cn.com.quarelor.ldbook.loader.OnlineCache.getInstance().putCache("1002", cn.com.quarelor.ldbook.web.Method.TerminalType.TerminalType_PC);
        Activity depart = Logged.row(main, "技术部");
        assertTrue(depart instanceof SecondDepartActivity);
        ImUser.waitShows(depart, "张三");
        Screen.find(depart, "孙七");
        Activity card = Logged.row(depart, "李四");
        assertTrue(card instanceof ContactDetailActivity);
        assertEquals("主管", ((TextView) Screen.find(card, "bca_text_post")).getText().toString());
        Screen.find(card, "13800000002");
        Logged.drain();
        Screen.find(card, "call").performClick();
        Intent call = Logged.started(Intent.ACTION_CALL);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000002", call.getDataString());
    }

    /** 周八 of 办公室 is part-time in 财务部, his entry sorted 11: 财务部 lists and counts him, 技术部 (id 11) does not. */
    @Test
    public void aPartTimerIsListedInHisOtherDepartmentOnly() throws Exception {
        MainTabActivity main = Logged.in("zhangsan", "abc12345");
        Screen.find(main, "通讯录").performClick();
        Screen.pause(2500);
        com.activeandroid.Cache.openDatabase().execSQL("update t_employee set others=? where uname=?",
                new Object[] {"{\"data\":[{\"did\":\"12\",\"title\":\"\",\"sort\":11}]}", "zhouba"});
        ImUser.waitShows(Logged.row(main, "财务部"), "周八");
        Activity tech = Logged.row(main, "技术部");
        ImUser.waitShows(tech, "张三");
        assertFalse(ImUser.shows(tech, "周八"));
        java.util.Map<String, cn.com.quarelor.ldbook.model.DeptCount> counts = cn.com.quarelor.ldbook.loader.IMCache.getInstance().calDeptCount();
        assertEquals(3, counts.get("11").getCount());
        assertEquals(3, counts.get("12").getCount());
    }

    /** The tz directory searched for "张" in department 11 finds its own 张明, not 张亮 of 12 nor 张华 of another company. */
    @Test
    public void aTzSearchInADepartmentFindsItsOwnPeopleOnly() throws Exception {
        Logged.in("zhangsan", "abc12345");
        com.activeandroid.Cache.ensureTable(cn.com.quarelor.ldbook.model.TzEmployeePojo.class);
        android.database.sqlite.SQLiteDatabase db = com.activeandroid.Cache.openDatabase();
        String insert = "insert into tz_t_employee (did, name, fletter, cid, vid) values (?, ?, 'Z', ?, 1)";
        db.execSQL(insert, new Object[] {"11", "张明", 1});
        db.execSQL(insert, new Object[] {"12", "张亮", 1});
        db.execSQL(insert, new Object[] {"11", "张华", 2});
        java.util.List<cn.com.quarelor.ldbook.model.EmpRow> found = cn.com.quarelor.ldbook.model.TzDepartPojo.findEmployeeAndDep("11", "张");
        assertEquals(1, found.size());
        assertEquals("张明", found.get(0).getName());
    }

    /** The tz directory's leaders of department 11: 张明, who leads it, not 张华 of the same department. */
    @Test
    public void theTzLeadersOfADepartmentAreItsLeaders() throws Exception {
        Logged.in("zhangsan", "abc12345");
        com.activeandroid.Cache.ensureTable(cn.com.quarelor.ldbook.model.TzEmployeePojo.class);
        android.database.sqlite.SQLiteDatabase db = com.activeandroid.Cache.openDatabase();
        String insert = "insert into tz_t_employee (did, name, islead, cid, vid) values ('11', ?, ?, 1, 1)";
        db.execSQL(insert, new Object[] {"张明", 1});
        db.execSQL(insert, new Object[] {"张华", 0});
        java.util.List<cn.com.quarelor.ldbook.model.EmpRow> leaders = cn.com.quarelor.ldbook.model.TzDepartPojo.findAllLeader("11");
        assertEquals(1, leaders.size());
        assertEquals("张明", leaders.get(0).getName());
    }

    /** 周八 (level 2) is of another level than 张三 (level 1): his card has the send switch. */
    @Test
    public void sendSwitchOnTheCardOfAnotherLevel() throws Exception {
        MainTabActivity main = Logged.in("zhangsan", "abc12345");
        Screen.find(main, "通讯录").performClick();
        Screen.pause(2500);
        Activity office = Logged.row(main, "办公室");
        ImUser.waitShows(office, "周八");
        Activity card = Logged.row(office, "周八");
        assertEquals(android.view.View.VISIBLE, Screen.find(card, "leader_button").getVisibility());
        Screen.find(card, "btn_switch").performClick();
        ImUser.waitFor(() -> card.getSharedPreferences("XIASHU_USERID", 0).contains("1006"));
        assertTrue(Screen.find(card, "btn_switch").isSelected());
    }

    /** 全部 searched for "zh": the found 赵六 (the second row) opens his chat, not the unsearched list's second row (我的群组). */
    @Test
    public void aFoundPersonsRowOpensHisChat() throws Exception {
        MainTabActivity main = Logged.in("zhangsan", "abc12345");
        Screen.find(main, "通讯录").performClick();
        Screen.pause(2500);
        Screen.find(main, "全部").performClick();
        Screen.pause(2000);
        ((TextView) Screen.find(main, "cit_search")).setText("zh");
        Screen.pause(1500);
        Activity chat = Logged.row(main, "赵六");
        assertTrue(String.valueOf(chat), chat instanceof ChatActivity);
        assertEquals("1004", ((cn.com.quarelor.ldbook.model.TalkerRow) chat.getIntent().getSerializableExtra("user")).getPid());
        assertNull(Logged.started(GroupListActivity.class.getName()));
    }

    /** The tztx build's contacts tab: 我的群组 opens the group list (its view once missing threw on the tab). */
    @Test
    public void theTztxBuildsMyGroupsOpenTheGroupList() throws Exception {
        System.setProperty("meta.CustomizeID", "tztx");
        try {
            MainTabActivity main = Logged.in("zhangsan", "abc12345");
            Screen.find(main, "通讯录").performClick();
            Screen.idle();
            assertTrue(Logged.open(main, "我的群组") instanceof GroupListActivity);
        } finally {
            System.clearProperty("meta.CustomizeID");
        }
    }

    /** 选择人员: a tapped person's row shows its check mark, and the count above says one is chosen. */
    @Test
    public void aPersonTappedInThePeoplePickerShowsItsMark() throws Exception {
        Activity picker = cn.com.quarelor.oa.OaScreens.open(cn.com.quarelor.ldbook.fragment.EmpsChooseFragment.class, null);
        android.widget.ListView list = (android.widget.ListView) picker.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Screen.idle();
        android.graphics.drawable.Drawable mark = ((android.widget.ImageView) list.getChildAt(0)
                .findViewById(cn.com.quarelor.gctx.R.id.check_load)).getDrawable();
        assertTrue(mark != null && shadowOf(mark).getCreatedFromResId() == cn.com.quarelor.gctx.R.drawable.btn_im_checked);
        assertEquals("已选择：1", ((TextView) Screen.find(picker, "num")).getText().toString());
    }
}
