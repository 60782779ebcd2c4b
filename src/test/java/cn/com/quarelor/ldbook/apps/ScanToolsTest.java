package cn.com.quarelor.ldbook.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.FileSetActivity;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.ScanActivity;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.adapter.fragment.ReleaseFragment;
import cn.com.quarelor.ldbook.fragment.DoorReviewFragment;
import cn.com.quarelor.oa.fragment.ScanFragment;
import cn.com.quarelor.oa.tools.FragmentUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 50: a scanned code handled, a door application granted, an empty article refused and a titled one sent. */
@RunWith(RobolectricTestRunner.class)
public class ScanToolsTest {

    private static Fragment shown(Activity host) {
        for (Fragment f : ((FragmentActivity) host).getSupportFragmentManager().getFragments()) {
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void aScannedAddressOpensAsAPage() throws Exception {
        MainTabActivity main = AppsTab.open();
        AppsTab.tapItem(main, "扫一扫");
        Activity scan = AppsTab.next(main);
        assertTrue(scan instanceof ScanActivity);
        ((TextView) Screen.find(scan, "scan_code")).setText("http://127.0.0.1:18080/web/plugins.html");
        Screen.find(scan, "scan_ok").performClick();
        Intent page = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/web/plugins.html", page.getStringExtra("url"));
    }

    @Test
    public void aDoorApplicationIsGranted() throws Exception {
        MainTabActivity main = AppsTab.login();
        Bundle args = new Bundle();
        args.putString("title", "门禁审核");
        FragmentUtil.navigateToInNewActivity(main, DoorReviewFragment.class, args);
        final Activity review = AppsTab.next(main);
        AppsTab.until(() -> AppsTab.shows(review, "2026-12-15 08:30:00"));
        android.view.View row = Screen.find(review, "2026-12-15 08:30:00");
        while (row.findViewById(cn.com.quarelor.gctx.R.id.item_desert_name) == null && row.getParent() instanceof android.view.View) {
            row = (android.view.View) row.getParent();
        }
        row.findViewById(cn.com.quarelor.gctx.R.id.item_desert_name).performClick();
        AppsTab.until(review::isFinishing);
        assertEquals("同意成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppsTab.post(cn.com.quarelor.oa.tools.Constant.WORKFLOW_URL() + "scavenging4OpenDoor_getApplyList.do", "")
                .contains("\"list\":[]"));
    }

    @Test
    public void anArticleWithoutATitleIsRefusedAndATitledOneIsSent() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        MainTabActivity main = AppsTab.login();
        cn.com.quarelor.ldbook.util.FragmentUtil.navigateToInNewFragment(main, ReleaseFragment.class, null);
        Activity editor = AppsTab.next(main);
        Screen.find(editor, "add_img").performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).peekNextStartedActivity());

        ((TextView) Screen.find(editor, "addTitleView")).setText("年终总结");
        ((TextView) Screen.find(editor, "introduction")).setText("一年的工作");
        Screen.find(editor, "add_img").performClick();
        final Activity settings = AppsTab.next(editor);
        assertTrue(settings instanceof FileSetActivity);
        Screen.find(settings, "fileset_over").performClick();
        AppsTab.until(settings::isFinishing);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
    }
}
