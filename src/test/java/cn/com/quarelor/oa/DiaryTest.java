package cn.com.quarelor.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.WebViewFragmentActivity;
import cn.com.quarelor.oa.fragment.DiaryWorkFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.natives.ShadowGifInfoHandle;

/**
 * Job 39: a colleague's diary entry is opened from the colleagues' diaries; an empty comment is refused, a
 * comment is posted and shows under the entry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, shadows = ShadowGifInfoHandle.class)
public class DiaryTest {

    static View page(WebViewFragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
    }

    @Test
    public void commentOnAColleaguesEntry() throws Exception {
        Application app = OaScreens.start("1001", "张三");
        Bundle args = new Bundle();
        args.putString("title", "工作日志");
        final WebViewFragmentActivity activity = OaScreens.open(DiaryWorkFragment.class, args);
        final ListView diaries = (ListView) page(activity).findViewById(android.R.id.list);
        assertTrue(OaScreens.waitFor(() -> OaScreens.rows(diaries).contains("走访客户")));
        OaScreens.clickRow(diaries, "走访客户");

        ShadowToast.reset();
        page(activity).findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.oa_comment_no_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) page(activity).findViewById(R.id.comment)).setText("整理得很清楚");
        page(activity).findViewById(R.id.submit).performClick();
        final ListView comments = (ListView) page(activity).findViewById(R.id.list_comment);
        assertTrue(OaScreens.waitFor(() -> OaScreens.rows(comments).contains("整理得很清楚")));
    }
}
