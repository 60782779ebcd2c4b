package cn.com.quarelor.ldbook.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.util.C;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 47: two moments posted in the work circle, one for a chosen person, one for myself; each reader sees his own. */
@RunWith(RobolectricTestRunner.class)
public class WorkCircleTest {

    private static void post(MainTabActivity main, String text, int index, String ids) throws Exception {
        Screen.find(main, "add_img").performClick();
        Screen.idle();
        final Activity edit = AppsTab.next(main);
        ((TextView) Screen.find(edit, "content")).setText(text);
        Screen.find(edit, "skyk").performClick();
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        // the picker's answer: 1 only me, 2 the chosen people
        shadowOf(edit).receiveResult(picker, 2008, new Intent().putExtra("index", index)
                .putExtra("skykIdsStr", ids).putExtra("skykNamesStr", ""));
        Screen.find(edit, "sendBtn").performClick();
        AppsTab.until(edit::isFinishing);
        assertEquals("上传数据成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMomentForLisiIsHisAloneAndAPrivateOneMine() throws Exception {
        MainTabActivity main = AppsTab.login();
        Screen.find(main, "工作圈").performClick();
        Screen.idle();
        String mine = C.NEW_BASE_URL + "trueMoments/moments/toShowMoments/1001";

        post(main, "周报已交给李四", 2, "1002");
        post(main, "只给自己的备忘", 1, "");

        String lisi = AppsTab.get(C.NEW_BASE_URL + "trueMoments/moments/toShowMoments/1002");
        assertTrue(lisi.contains("周报已交给李四"));
        assertFalse(lisi.contains("只给自己的备忘"));
        assertFalse(AppsTab.get(C.NEW_BASE_URL + "trueMoments/moments/toShowMoments/1003").contains("周报"));
        String me = AppsTab.get(mine);
        assertTrue(me.indexOf("只给自己的备忘") < me.indexOf("周报已交给李四"));
    }
}
