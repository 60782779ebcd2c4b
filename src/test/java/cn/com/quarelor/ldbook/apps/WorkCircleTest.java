package cn.com.quarelor.ldbook.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.workgroup.EditWorkGroupActivity;

import com.activeandroid.query.Select;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Two moments posted in the work circle, one for a chosen person, one for myself; each reader sees his own. */
@RunWith(RobolectricTestRunner.class)
public class WorkCircleTest {

    /**
     * The directory sync that a sign-in starts is let finish: left running, it stores the directory's version into
     * the next case's database without its people, and that case's sync then sees nothing new.
     */
    @After
    public void directoryStored() throws Exception {
        AppsTab.until(() -> new Select().from(PersonPojo.class).exists());
    }

    /** The screen from started for a result, and what it hands back when it has finished. */
    private static Activity open(Activity from, Runnable tap) throws Exception {
        tap.run();
        Screen.idle();
        Intent started = shadowOf(from).peekNextStartedActivityForResult().intent;
        Activity a = AppsTab.next(from);
        a.getIntent().putExtra("apps.started", started);
        return a;
    }

    private static void handBack(Activity to, Activity done) {
        assertTrue(done.isFinishing());
        shadowOf(to).receiveResult((Intent) done.getIntent().getParcelableExtra("apps.started"),
                shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        Screen.idle();
    }

    /** 谁可以看: 部分可见 with one person picked in the people list, or 私密 when person is null. */
    private static void post(MainTabActivity main, String text, String person) throws Exception {
        Screen.find(main, "add_img").performClick();
        Screen.idle();
        final Activity edit = AppsTab.next(main);
        ((TextView) Screen.find(edit, "content")).setText(text);
        final Activity who = open(edit, () -> Screen.find(edit, "skyk").performClick());
        if (person != null) {
            final Activity people = open(who, () -> Screen.tap(Screen.find(who, "部分可见")));
            // the picker reads the directory in the background
            AppsTab.until(() -> AppsTab.shows(people.getWindow().getDecorView(), person));
            AppsTab.tapItem(people, person);
            Screen.find(people, "完成").performClick();
            Screen.idle();
            Screen.tap(Screen.find(people, "忽略"));   // don't keep the choice as a tag
            handBack(who, people);
        } else {
            Screen.tap(Screen.find(who, "私密"));
        }
        Screen.find(who, "完成").performClick();
        handBack(edit, who);
        assertEquals(person == null ? "私密" : person, ((TextView) Screen.find(edit, "skyk_subtitle")).getText().toString());
        Screen.find(edit, "sendBtn").performClick();
        AppsTab.until(edit::isFinishing);
        assertEquals("上传数据成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMomentForLisiIsHisAloneAndAPrivateOneMine() throws Exception {
        MainTabActivity main = AppsTab.login();
        Screen.find(main, "通讯录").performClick();   // the directory: the people the picker lists
        Screen.pause(1500);
        Screen.find(main, "工作圈").performClick();
        Screen.idle();

        post(main, "周报已交给李四", "李四");
        post(main, "只给自己的备忘", null);

        String lisi = AppsTab.get(C.NEW_BASE_URL + "trueMoments/moments/toShowMoments/1002");
        assertTrue(lisi.contains("周报已交给李四"));
        assertFalse(lisi.contains("只给自己的备忘"));
        assertFalse(AppsTab.get(C.NEW_BASE_URL + "trueMoments/moments/toShowMoments/1003").contains("周报"));
        String me = AppsTab.get(C.NEW_BASE_URL + "trueMoments/moments/toShowMoments/1001");
        assertTrue(me.indexOf("只给自己的备忘") < me.indexOf("周报已交给李四"));
    }

    /** 提醒谁看: the people list opens and the person picked comes back as an avatar (its strip once threw on its layout). */
    @Test
    public void theRemindPickerHandsBackThePersonPicked() throws Exception {
        MainTabActivity main = AppsTab.login();
        Screen.find(main, "通讯录").performClick();
        Screen.pause(1500);
        Screen.find(main, "工作圈").performClick();
        Screen.idle();
        Screen.find(main, "add_img").performClick();
        Screen.idle();
        final Activity edit = AppsTab.next(main);
        final Activity people = open(edit, () -> Screen.find(edit, "txsk").performClick());
        AppsTab.until(() -> AppsTab.shows(people.getWindow().getDecorView(), "李四"));
        AppsTab.tapItem(people, "李四");
        Screen.find(people, "完成").performClick();
        Screen.idle();
        handBack(edit, people);
        assertEquals(1, ((LinearLayout) Screen.find(edit, "linearImg")).getChildCount());
    }

    /** The editor opened with no pictures handed to it sends a text moment. */
    @Test
    public void anEditorOpenedWithoutPicturesSendsAText() throws Exception {
        AppsTab.login();
        Activity edit = org.robolectric.Robolectric.buildActivity(EditWorkGroupActivity.class, new Intent()).setup().get();
        ((TextView) Screen.find(edit, "content")).setText("没有图片的动态");
        Screen.find(edit, "sendBtn").performClick();
        AppsTab.until(edit::isFinishing);
        assertEquals("上传数据成功", ShadowToast.getTextOfLatestToast());
    }

    /** A picked picture gone from the phone before 发送: the post fails, says so, and 发送 can be tapped again. */
    @Test
    public void aPictureGoneBeforeSendingFailsThePostAndSendComesBack() throws Exception {
        AppsTab.login();
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);   // as on a phone: no file, no picture
        java.util.ArrayList<String> picked = new java.util.ArrayList<>();
        picked.add(new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getPath());
        Activity edit = org.robolectric.Robolectric.buildActivity(EditWorkGroupActivity.class,
                new Intent().putStringArrayListExtra("select_result", picked)).setup().get();
        Screen.find(edit, "sendBtn").performClick();
        AppsTab.until(() -> ShadowToast.showedToast("发布失败"));
        assertTrue(ShadowToast.showedToast("发布失败"));
        assertTrue(Screen.find(edit, "sendBtn").isEnabled());
    }

    /** My moments (the circle page's AOS.linkUrl): the page takes the screen; the comment bar shows once the page asks. */
    @Test
    public void myMomentsShowThePageAndTheCommentBarOnlyWhenAsked() throws Exception {
        MainTabActivity main = AppsTab.login();
        Screen.find(main, "工作圈").performClick();
        Screen.idle();
        page(Screen.find(main, "webview"), "linkUrl", "moments/toShowMoments/1001");
        Activity mine = AppsTab.next(main);
        Screen.pause(300);
        android.view.View page = Screen.find(mine, "webview"), bar = mine.findViewById(cn.com.quarelor.gctx.R.id.inputLinear);
        // the page's frame takes the screen below the bar (this host lays out no WebView itself)
        assertTrue(((android.view.View) page.getParent()).getHeight() > mine.getWindow().getDecorView().getHeight() / 2);
        assertEquals(android.view.View.GONE, bar.getVisibility());
        assertEquals(android.view.View.GONE, mine.findViewById(cn.com.quarelor.gctx.R.id.emoji).getVisibility());
        page(page, "comment", 0, "m1", "1001", "张三");
        Screen.idle();
        assertEquals(android.view.View.VISIBLE, bar.getVisibility());
    }

    /** What the page's script calls on the bridge (AOS) its web view gives it. */
    private static void page(android.view.View web, String method, Object... args) throws Exception {
        Object aos = shadowOf((android.webkit.WebView) web).getJavascriptInterface("AOS");
        for (java.lang.reflect.Method m : aos.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                m.invoke(aos, args);
            }
        }
    }

    /** The circle page's 评论 arrives on the web view's bridge thread, not the main one: the comment bar still opens. */
    @Test
    public void aCommentFromTheBridgeThreadOpensTheCommentBar() throws Exception {
        MainTabActivity main = AppsTab.login();
        Screen.find(main, "工作圈").performClick();
        Screen.idle();
        final android.view.View web = Screen.find(main, "webview");
        final Throwable[] thrown = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                page(web, "comment", 0, "m1", "1001", "张三");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        bridge.join();
        Screen.idle();
        assertEquals(null, thrown[0]);
        assertEquals(android.view.View.VISIBLE, main.findViewById(cn.com.quarelor.gctx.R.id.inputLinear).getVisibility());
    }
}
