package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.adapter.fragment.ConversationFragment;
import cn.com.quarelor.ldbook.model.ConversationPojo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app starts from its launcher with a saved login, goes on by itself to the main
 * screen, and the main screen shows the tabs of the TAB setting with the conversations first.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    private ActivityController<MainTabActivity> controller;

    private MainTabActivity startLoggedIn() throws Exception {
        Context app = MyApp.getContext();
        app.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("username", "zhangsan").putString("uid", "1001")
                .putString("urealname", "张三").putString("cid", "1").commit();
        // a device has the saved login before the app starts; here an earlier test's background work (the
        // directory's parse) may have built the cached account from the empty preferences: build it anew
        MyApp.getInstance().setAccount(null);
        MyApp.getInstance().setLoginOut(false);

        ActivityController<Activity> login = Screen.launch();
        assertTrue(login.get() instanceof LoginActivity);
        Intent next = shadowOf(login.get()).getNextStartedActivity();
        assertNotNull("the saved login goes on to the main screen", next);
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.get().isFinishing());

        controller = Robolectric.buildActivity(MainTabActivity.class, next).setup();
        Screen.idle();
        return controller.get();
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE
                && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void savedLoginOpensTheTabsWithConversationsFirst() throws Exception {
        MainTabActivity main = startLoggedIn();
        Fragment first = main.getSupportFragmentManager().findFragmentByTag("tab0");
        assertTrue(first instanceof ConversationFragment);
        assertTrue(first.isAdded());
        // every tab is up from the start: the contacts tab loads the directory at login
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab1").isResumed());
        View decor = main.getWindow().getDecorView();
        for (String name : new String[] {"消息", "通讯录", "办公", "应用", "工作圈", "我的", "电话"}) {
            assertTrue("tab " + name, shows(decor, name));
        }
    }

    @Test
    public void aRecreatedMainScreenKeepsOneFragmentPerTab() throws Exception {
        startLoggedIn();
        // a rotation: the fragment manager brings back the tabs' fragments
        MainTabActivity main = controller.recreate().get();
        Screen.idle();
        assertEquals("one fragment per tab", 7, main.getSupportFragmentManager().getFragments().size());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab0").getView().isShown());
        Screen.tap(Screen.find(main, "通讯录"));
        Screen.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("tab1").getView().isShown());
    }

    @Test
    public void unreadCountsOfTheCompanyAddUpOnTheConversationTab() throws Exception {
        MainTabActivity main = startLoggedIn();
        save("2001", 2, "1");
        save("2002", 3, "1");
        save("2003", 7, "9");   // another company's conversation
        main.checkNotRead();
        assertTrue(shows(main.getWindow().getDecorView(), "5"));
        assertFalse(shows(main.getWindow().getDecorView(), "12"));
    }

    private static void save(String tid, int unread, String cid) {
        ConversationPojo pojo = new ConversationPojo();
        pojo.setPid("1001");
        pojo.setTid(tid);
        pojo.setCid(cid);
        pojo.setIsRead(unread);
        pojo.save();
    }

    @Test
    public void backClosesAnOpenDialPadBeforeLeaving() throws Exception {
        MainTabActivity main = startLoggedIn();
        // the phone tab's dial pad is open when the tab is chosen
        Screen.tap(Screen.find(main, "电话"));
        Screen.idle();
        assertFalse("the pad is open", main.operation.canBack());
        main.onBackPressed();
        assertTrue("the first back closes the pad", main.operation.canBack());
        assertFalse(main.isFinishing());
    }
}
