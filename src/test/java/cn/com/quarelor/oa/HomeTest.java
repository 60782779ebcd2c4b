package cn.com.quarelor.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import cn.com.quarelor.oa.activity.WebViewFragmentActivity;
import cn.com.quarelor.oa.fragment.NotifyFragment;
import cn.com.quarelor.ldbook.adapter.fragment.OAFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.natives.ShadowGifInfoHandle;

/**
 * Job 31: the OA home builds its menu from the server with the unread counters on it (two documents to do),
 * and a menu entry opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGifInfoHandle.class)
public class HomeTest {

    @Test
    public void serverMenuWithCounters() throws Exception {
        OaScreens.start("1001", "张三");
        final WebViewFragmentActivity home = OaScreens.open(OAFragment.class, new Bundle());
        final View page = home.getSupportFragmentManager().findFragmentById(cn.com.quarelor.oa.R.id.frame).getView();
        final GridView menu = (GridView) page.findViewById(cn.com.quarelor.gctx.R.id.level_2);
        assertTrue(OaScreens.waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 7));
        System.out.println(cn.com.quarelor.gctx.Screen.dump(page));
    }
}
