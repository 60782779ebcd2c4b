/*
 * Drives three flows through Robolectric: the scanner reached from the apps grid, the page screen
 * meeting a link to another site, and the door review list granting an application. Each test
 * starts from the main tabs through AppsTab.open or AppsTab.login, or builds the screen directly,
 * and then acts on views found by Screen. It checks the outcome through toasts, intents the
 * shadows record as started, or a later query to the server. The tests share no fields, so their
 * order does not matter.
 */
package cn.com.quarelor.ldbook.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.ScanActivity;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.ldbook.fragment.DoorReviewFragment;
import cn.com.quarelor.oa.tools.FragmentUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** A scanned code handled, a door application granted (the article: ArticleTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanToolsTest {

    @Test
    public void aScannedAddressOpensAsAPage() throws Exception {
        MainTabActivity main = AppsTab.open();
        AppsTab.tapItem(main, "扫一扫");
        Activity scan = AppsTab.next(main);
        assertTrue(scan instanceof ScanActivity);
        // A null camera frame holds no code the scanner can read, so the only outcome is the retry
        // toast and no page is started.
        AppsTab.camera(scan, null);
        assertEquals("未能识别，请重试", ShadowToast.getTextOfLatestToast());
        // scan_ok is tapped between the two frames. The second frame, a page address, must then
        // start WebViewActivity with that address as its url extra.
        Screen.find(scan, "scan_ok").performClick();
        AppsTab.camera(scan, "http://127.0.0.1:18080/web/plugins.html");
        Intent page = shadowOf(scan).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/web/plugins.html", page.getStringExtra("url"));
    }

    @Test
    public void aLinkOfAScannedPageToAnotherSiteOpensInTheBrowser() throws Exception {
        String address = "http://127.0.0.1:18080/web/plugins.html";
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", address).putExtra("title", "")).setup().get();
        android.webkit.WebView view = (android.webkit.WebView) Screen.find(web, "webview_http");
        // A true return means the web view does not load the link itself. Instead the link leaves
        // through an ACTION_VIEW intent, and the last loaded URL stays the scanned address.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.example.com/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
        assertEquals(address, shadowOf(view).getLastLoadedUrl());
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
        // Climbs from the view showing the application's time, one parent at a time, until it
        // reaches the row that holds item_desert_name. The climb stops at the root once the parent
        // is no longer a View.
        while (row.findViewById(cn.com.quarelor.gctx.R.id.item_desert_name) == null && row.getParent() instanceof android.view.View) {
            row = (android.view.View) row.getParent();
        }
        row.findViewById(cn.com.quarelor.gctx.R.id.item_desert_name).performClick();
        // The review screen finishing marks the end of the grant round trip, so the toast is read
        // only after that.
        AppsTab.until(review::isFinishing);
        assertEquals("同意成功", ShadowToast.getTextOfLatestToast());
        // An empty list from the apply-list query shows the server no longer holds the granted
        // application as pending.
        assertTrue(AppsTab.post(cn.com.quarelor.oa.tools.Constant.WORKFLOW_URL() + "scavenging4OpenDoor_getApplyList.do", "")
                .contains("\"list\":[]"));
    }
}
