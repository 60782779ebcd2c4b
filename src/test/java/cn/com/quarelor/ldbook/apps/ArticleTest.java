package cn.com.quarelor.ldbook.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.FileSetActivity;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.adapter.fragment.WebViewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Publishing an article: in the build with CustomizeID zwtx and the forum (WebViewFragment) as 2nd tab,
 * the forum's post button opens the editor; an article without a title is refused, a titled one is published
 * with its comment setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    private final Object tabs = cn.com.quarelor.oa.tools.Constant.getValue("TAB");

    /** Signed in to the build with that CustomizeID, its web tab (论坛) shown. */
    private static MainTabActivity webTab(String build) throws Exception {
        System.setProperty("meta.CustomizeID", build);
        System.setProperty("config.TAB", "[{\"itemFragment\":\"cn.com.quarelor.ldbook.adapter.fragment.ConversationFragment\"},"
                + "{\"itemFragment\":\"cn.com.quarelor.ldbook.adapter.fragment.WebViewFragment\"}]");
        MainTabActivity main = AppsTab.login();
        Screen.find(main, "论坛").performClick();
        Screen.idle();
        return main;
    }

    @After
    public void otherBuildsOff() {
        System.clearProperty("meta.CustomizeID");
        System.clearProperty("config.TAB");
        cn.com.quarelor.oa.tools.Constant.putValue("TAB", String.valueOf(tabs));
    }

    @Test
    public void anArticleWithoutATitleIsRefusedAndATitledOneIsPublished() throws Exception {
        MainTabActivity main = webTab("zwtx");
        Screen.find(main, "add_img").performClick();
        Activity editor = AppsTab.next(main);
        // one bar holds 返回 and 下一步 side by side; the text/picture/video row shows once 添加 is tapped
        Screen.pause(300);
        assertEquals(Screen.find(editor, "input_version").getTop(), Screen.find(editor, "add_img").getTop());
        assertTrue(Screen.find(editor, "add_img").getLeft() > Screen.find(editor, "input_version").getRight());
        assertEquals(android.view.View.GONE, editor.findViewById(cn.com.quarelor.gctx.R.id.optionView).getVisibility());
        Screen.find(editor, "add_img").performClick();
        assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).peekNextStartedActivity());

        ((TextView) Screen.find(editor, "addTitleView")).setText("年终总结");
        ((TextView) Screen.find(editor, "introduction")).setText("一年的工作");
        Screen.find(editor, "add_img").performClick();
        final Activity settings = AppsTab.next(editor);
        assertTrue(settings instanceof FileSetActivity);
        // 允许评论 turned off
        Screen.find(settings, "fileset_shuoshuo").performClick();
        Screen.find(settings, "fileset_over").performClick();
        AppsTab.until(settings::isFinishing);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        String articles = AppsTab.get("http://127.0.0.1:18080/stub/apps/articles");
        assertTrue(articles, articles.contains("\"msgtitle\":\"年终总结\"") && articles.contains("\"isallowcomment\":\"2\""));
    }

    /** An article of the forum opened again for editing (the page's AOS.editArticle) goes on to its publish settings. */
    @Test
    public void anArticleOpenedForEditingGoesOnToItsSettings() throws Exception {
        MainTabActivity main = webTab("zwtx");
        String saved = AppsTab.post("http://127.0.0.1:18080/TrueCMS/activityController/saveMobileActivity.do",
                "msg_title=" + java.net.URLEncoder.encode("周报", "UTF-8") + "&introduction=" + java.net.URLEncoder.encode("本周工作", "UTF-8") + "&userId=1001");
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebViewFragment) {
                ((WebViewFragment) f).editArticle(saved.replaceAll(".*\"messageId\":\"([^\"]*)\".*", "$1"));
            }
        }
        final Activity editor = AppsTab.next(main);
        AppsTab.until(() -> "周报".equals(((TextView) Screen.find(editor, "addTitleView")).getText().toString()));
        Screen.find(editor, "add_img").performClick();
        assertTrue(AppsTab.next(editor) instanceof FileSetActivity);
    }

    /** A file the forum page asks for, picked from the downloads (an address the media store does not know), reaches the page. */
    @Test
    public void aFilePickedFromTheDownloadsReachesThePage() throws Exception {
        MainTabActivity main = webTab("zwtx");
        android.webkit.WebChromeClient chrome = shadowOf((android.webkit.WebView) Screen.find(main, "view_web")).getWebChromeClient();
        java.lang.reflect.Method choose = chrome.getClass().getMethod("openFileChooser", android.webkit.ValueCallback.class);
        choose.setAccessible(true);
        final android.net.Uri[] got = new android.net.Uri[1];
        choose.invoke(chrome, (android.webkit.ValueCallback<android.net.Uri>) uri -> got[0] = uri);
        android.net.Uri picked = android.net.Uri.parse("content://com.android.providers.downloads.documents/document/12");
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new android.content.Intent().setData(picked));
        assertEquals(picked, got[0]);
    }

    /** A workflow the forum page opens (AOS.open comes on the web view's bridge thread) goes on to its document. */
    @Test
    public void aWorkflowOpenedFromTheBridgeThreadGoesOnToItsDocument() throws Exception {
        final MainTabActivity main = webTab("zwtx");
        final Throwable[] thrown = new Throwable[1];
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebViewFragment) {
                Thread bridge = new Thread(() -> {
                    try {
                        ((WebViewFragment) f).open("http://127.0.0.1:18080/oa/wf/table_getFirstOfMoblie.do?itemId=wf-qj&needFj=0", "请假申请");
                    } catch (Throwable t) {
                        thrown[0] = t;
                    }
                });
                bridge.start();
                bridge.join();
            }
        }
        assertNull(thrown[0]);
        AppsTab.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(cn.com.quarelor.oa.write.activity.CallActivity.class.getName(),
                shadowOf(main).peekNextStartedActivity().getComponent().getClassName());
    }

    /** The elyg build's web tab shows the user's page of the ERSUNSHINE server. */
    @Test
    public void theElygWebTabShowsTheUsersPage() throws Exception {
        MainTabActivity main = webTab("elyg");
        String url = shadowOf((android.webkit.WebView) Screen.find(main, "view_web")).getLastLoadedUrl();
        assertTrue(url, url.endsWith("mobileAPP/index.html?userId=1001") && AppsTab.get(url).contains("首页"));
    }
}
