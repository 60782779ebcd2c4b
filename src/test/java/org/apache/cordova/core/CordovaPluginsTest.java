/*
 * Exercises the app's Cordova plugins the way a page does. webView.exec passes a service, an
 * action, a callback id and a JSON argument string, and the plugin answers by evaluating a
 * cordova.callbackFromNative call, which pageGot matches and unpacks. Before each test, openPage
 * opens a fresh CDAActivity on plugins.html; tests that use WebActivity or AddWebActivity build
 * their own, and point webView at it where they read the answer. Plugin work that runs off the
 * main thread is waited for by alternating main-looper idles with short sleeps. Pickers and
 * viewers are followed through the intents the activity starts and the results handed back with
 * receiveResult.
 */
package org.apache.cordova.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.AddWebActivity;
import cn.com.quarelor.oa.activity.PdfActivity;
import cn.com.quarelor.oa.activity.WebActivity;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stub.natives.ShadowGifInfoHandle;
import stub.server.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's Cordova plugins run from the page of a CDAActivity (and of the OA WebActivity), called the way the page
 * calls them (the web view's bridge), against the stand-in web server; each test checks what the page gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class CordovaPluginsTest {
    /**
     * Base address of the local web server; each page, echo endpoint and file the tests use is
     * this plus a relative path.
     */
    private static final String WEB = "http://127.0.0.1:" + StandIns.HTTP_PORT + "/web/";
    /**
     * Matches the whole callback script: group 1 is the quoted callback id, 2 the success flag, 3
     * the Cordova PluginResult status (1 is OK, 7 invalid action, 9 error), 4 the JSON argument
     * array, 5 the keep-callback flag. DOTALL lets arguments that span lines match. For example,
     * cordova.callbackFromNative("Off2",true,1,["x"],false); yields "Off2", true, 1 and ["x"].
     */
    private static final Pattern CALLBACK = Pattern.compile(
            "^cordova\\.callbackFromNative\\((\".*?\"),(true|false),(\\d+),(\\[.*\\]),(true|false)\\);$", Pattern.DOTALL);

    private CDAActivity page;
    private CordovaWebView webView;

    /**
     * Started once for the whole class, so every test shares the same servers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    @Before
    public void openPage() {
        // Flag "1" and a title go in as extras alongside the address, the same three values the
        // person picker passes when it opens its own CDAActivity.
        page = open(new Intent().putExtra(CDAActivity.URL, WEB + "plugins.html")
                .putExtra(CDAActivity.TITLE, "插件").putExtra(CDAActivity.FLAG, "1"));
        webView = (CordovaWebView) page.findViewById(R.id.webview);
    }

    /**
     * Setting the class makes any intent open a CDAActivity, including a copy of one the activity
     * started. setup() runs the activity through create, start and resume, so its web view exists
     * on return.
     */
    private static CDAActivity open(Intent intent) {
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), CDAActivity.class);
        return Robolectric.buildActivity(CDAActivity.class, intent).setup().get();
    }

    /** The arguments the page's callback last got, checked to be for callbackId with the given outcome and status. */
    private JSONArray pageGot(String callbackId, boolean ok, int status) throws Exception {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        assertNotNull("nothing came back to the page", js);
        Matcher m = CALLBACK.matcher(js);
        assertTrue(js, m.matches());
        // JSONObject.quote wraps the id in double quotes, the form group 1 captures.
        assertEquals(JSONObject.quote(callbackId), m.group(1));
        assertEquals(js, String.valueOf(ok), m.group(2));
        assertEquals(js, status, Integer.parseInt(m.group(3)));
        // Only the argument array is returned; tests read its first element, which may itself be a
        // JSON string they parse again.
        return new JSONArray(m.group(4));
    }

    /** Runs the main looper until the page has had an answer for callbackId (work off the UI thread included). */
    private void waitForPage(String callbackId) throws InterruptedException {
        // At most 200 rounds of idle plus a 50 ms sleep. Only the last evaluated script is
        // checked, and it must contain the quoted id. On timeout the method simply returns, and
        // the following pageGot call fails the test.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.contains(JSONObject.quote(callbackId))) {
                return;
            }
            Thread.sleep(50);
        }
    }

    @Test
    public void httpGetReturnsTheServersJson() throws Exception {
        // A one-element argument array holding the address to fetch, the query string tagging
        // where the request came from.
        webView.exec("HttpPlugin", "get", "Http1", new JSONArray().put(WEB + "echo?from=page").toString());
        waitForPage("Http1");

        // The single argument is a JSON string; the echo endpoint reports the query it received
        // under content.query.
        JSONObject result = new JSONObject(pageGot("Http1", true, 1).getString(0));
        assertEquals(200, result.getInt("code"));
        assertEquals("page", result.getJSONObject("content").getJSONObject("query").getString("from"));
    }

    @Test
    public void httpGetOfAMissingPageAnswersWithItsCode() throws Exception {
        webView.exec("HttpPlugin", "get", "Http2", new JSONArray().put(WEB + "no-such-page").toString());
        waitForPage("Http2");

        JSONObject result = new JSONObject(pageGot("Http2", true, 1).getString(0));
        // A missing page still takes the success path with status 1; the HTTP code carries the
        // failure, and no content key is set.
        assertEquals(404, result.getInt("code"));
        assertFalse(result.has("content"));
    }

    @Test
    public void uploadWhoseFormPageFailsAnswersThePagesError() throws Exception {
        JSONObject form = new JSONObject().put("fjurl", WEB + "attach").put("type", "1").put("title", "请假单");
        // The form itself travels as a serialised JSON string inside the argument object, with an
        // empty attachment list.
        webView.exec("HttpPlugin", "upload_attachment", "Http3", new JSONArray().put(new JSONObject()
                .put("actionurl", WEB + "no-such-form").put("formjson", form.toString()).put("attachment", new JSONArray())).toString());
        waitForPage("Http3");

        assertEquals(200, new JSONObject(pageGot("Http3", false, 9).getString(0)).getInt("code"));
    }

    @Test
    public void imageThatFailsToDownloadGetsAnError() throws Exception {
        webView.exec("ImageViewPlugin", "download", "Img1",
                new JSONArray().put(new JSONObject().put("imgUrl", WEB + "files/no-such.png")).toString());
        waitForPage("Img1");

        // The error argument is the app's localised download-error text, so it is compared through
        // the same string resource.
        assertEquals(page.getString(R.string.oa_download_err), pageGot("Img1", false, 9).getString(0));
    }

    @Test
    public void offlineDataIsSavedAndReadBack() throws Exception {
        // Arguments are a key and the text to store.
        webView.exec("OffLineDataPlugin", "save", "Off1", "[\"draft\",\"会议纪要草稿\"]");
        // The test expects this answer after a single idle, with no waiting on other threads.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.oa_file_save_success), pageGot("Off1", true, 1).getString(0));

        // Reads back the key saved just above within the same test, so the save has to run first.
        webView.exec("OffLineDataPlugin", "read", "Off2", "[\"draft\"]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("会议纪要草稿", pageGot("Off2", true, 1).getString(0));
    }

    @Test
    public void unknownActionGetsThePluginsError() throws Exception {
        webView.exec("OffLineDataPlugin", "drop", "Off3", "[\"draft\"]");
        shadowOf(Looper.getMainLooper()).idle();
        // An action the plugin does not know is answered with status 7 and the message "Invalid
        // action".
        assertEquals("Invalid action", pageGot("Off3", false, 7).getString(0));
    }

    @Test
    public void datePickedInTheDialogComesBackInThePagesFormat() throws Exception {
        webView.exec("SelectdatePlugin", "selectdate", "Date1", "[\"yyyy-MM-dd\"]");
        shadowOf(Looper.getMainLooper()).idle();
        // The plugin shows a dialog; its DatePicker's month argument is zero-based, so month 2
        // comes back as 03 in the MM field of the requested pattern.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2024, 2, 5);
        dialog.findViewById(R.id.button_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2024-03-05", pageGot("Date1", true, 1).getString(0));
    }

    @Test
    public void cancelledDateDialogAnswersNothing() throws Exception {
        webView.exec("SelectdatePlugin", "selecttwo", "Date2", "[]");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A cancelled dialog sends nothing, so the fresh page has never had any script evaluated.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void personPickedOnThePickerPageComesBackToThePage() throws Exception {
        // Arguments are the picker page's address, its title and the flag.
        webView.exec("SelectPersonsPlugin", "selectperson", "Person1",
                new JSONArray().put(WEB + "persons.html").put("选择人员").put("1").toString());
        shadowOf(Looper.getMainLooper()).idle();
        // The plugin starts another CDAActivity for a result rather than answering at once.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(CDAActivity.class.getName(), started.intent.getComponent().getClassName());

        // the picker page's submit hands its choice to the picker activity's bridge
        CDAActivity picker = open(new Intent(started.intent));
        String chosen = "[{\"userId\":\"u1003\",\"name\":\"李娜\"}]";
        // getValue is the bridge entry the picker page's submit calls; the test expects it to set
        // a result and finish the activity.
        picker.getValue(chosen);
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back to the opening activity, as the framework
        // would on return; the following idle lets the plugin answer the page.
        shadowOf(page).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(chosen, pageGot("Person1", true, 1).getString(0));
    }

    /**
     * ShadowGifInfoHandle stands in for the GIF decoder's native handle while WebActivity is
     * built.
     */
    @Test
    @Config(shadows = ShadowGifInfoHandle.class)
    public void pluginsRunFromAnOaWebActivityPageToo() throws Exception {
        // the OA menu's web apps open in WebActivity, which is no CordovaInterface itself
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent()
                .putExtra("title", "Web应用").putExtra("urladdress", WEB + "plugins.html")
                .putExtra("needUserId", false)).setup().get();
        // pageGot and waitForPage read the webView field, so it is pointed at this activity's web
        // view.
        webView = (CordovaWebView) web.findViewById(R.id.webview);
        webView.exec("SelectPersonsPlugin", "selectperson", "Person2",
                new JSONArray().put(WEB + "persons.html").put("选择人员").put("1").toString());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(web).getNextStartedActivityForResult();
        CDAActivity picker = open(new Intent(started.intent));
        picker.getValue("[{\"userId\":\"u1001\",\"name\":\"张伟\"}]");
        shadowOf(web).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // The answer is the picker's JSON array string; its first entry's userId is checked.
        assertEquals("u1001", new JSONArray(pageGot("Person2", true, 1).getString(0)).getJSONObject(0).getString("userId"));
    }

    /**
     * Created per test instance. The path is relative to the working directory, where the download
     * plugin writes.
     */
    private final File downloaded = new File("mnt/sdcard/plugin/办事指南.txt");

    @Test
    public void fileDownloadedFromTheServerIsOpenedInAViewer() throws Exception {
        // Reports external storage as mounted for this test's download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        webView.exec("OpenFilePlugin", "openFile", "File1",
                new JSONArray().put(WEB + "files/guide.txt").put("办事指南.txt").toString());
        Intent viewer = null;
        // getNextStartedActivity takes the intent off the queue, so the loop stops at the first
        // one started, after at most 200 rounds.
        for (int i = 0; i < 200 && viewer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            viewer = shadowOf(page).getNextStartedActivity();
            Thread.sleep(50);
        }

        assertNotNull("no viewer started", viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/plain", viewer.getType());
        // the app's own viewer takes it and shows the downloaded file's text
        assertEquals(PdfActivity.class.getName(), page.getPackageManager().resolveActivity(viewer, 0).activityInfo.name);
        Activity shown = Robolectric.buildActivity(PdfActivity.class, viewer).setup().get();
        // The viewer puts the file's text into a TextView, the first child of R.id.frame.
        TextView text = (TextView) ((ViewGroup) shown.findViewById(R.id.frame)).getChildAt(0);
        assertTrue(text.getText().toString(), text.getText().toString().startsWith("OA web apps - guide\n\nThis file"));
    }

    @Test
    public void localFileOpenedByItsPathGetsNoError() throws Exception {
        // A path on the device rather than an address, so nothing is downloaded first.
        webView.exec("OpenFilePlugin", "openFilepath", "File2", new JSONArray().put("/sdcard/guide.txt").toString());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
        // No script was evaluated, so the page received neither an error nor any other callback.
        assertNull(shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void pageWithoutAnAddressClosesWithoutACrash() {
        // No extras at all; setup and then destroy must run without throwing, and the activity
        // ends up finishing.
        CDAActivity empty = Robolectric.buildActivity(CDAActivity.class, new Intent()).setup().destroy().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    @Config(shadows = ShadowGifInfoHandle.class)
    public void telLinkOfAnOaWebPageOpensTheDialer() throws Exception {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent()
                .putExtra("title", "Web应用").putExtra("urladdress", WEB + "plugins.html")
                .putExtra("needUserId", false)).setup().get();
        webView = (CordovaWebView) web.findViewById(R.id.webview);
        // shouldOverrideUrlLoading returning true means the web view does not load the tel:
        // address itself; a dial intent is started instead.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:02584001234"));
        assertEquals(Intent.ACTION_DIAL, shadowOf(web).getNextStartedActivity().getAction());
    }

    @Test
    @Config(shadows = ShadowGifInfoHandle.class)
    public void linkOfAnOaWebPageToAnotherSiteOpensInTheBrowser() throws Exception {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent()
                .putExtra("title", "Web应用").putExtra("urladdress", WEB + "plugins.html")
                .putExtra("needUserId", false)).setup().get();
        webView = (CordovaWebView) web.findViewById(R.id.webview);
        // The other site's address is handled outside the web view.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://www.example.com/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
        // The web view's last loaded address is still the OA page.
        assertEquals(WEB + "plugins.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    @Config(shadows = ShadowGifInfoHandle.class)
    public void linkOfAnAddedWebPageToAnotherSiteOpensInTheBrowser() throws Exception {
        AddWebActivity web = Robolectric.buildActivity(AddWebActivity.class, new Intent()
                .putExtra("title", "Web应用").putExtra("urladdress", WEB + "plugins.html?userId=1001")).setup().get();
        // AddWebActivity keeps its pages as children of web_container; the first child is the page
        // opened from the intent.
        ViewGroup pages = (ViewGroup) web.findViewById(R.id.web_container);
        android.webkit.WebView first = (android.webkit.WebView) pages.getChildAt(0);
        assertTrue(shadowOf(first).getWebViewClient().shouldOverrideUrlLoading(first, "http://www.example.com/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(web).getNextStartedActivity().getAction());
        // Opening the other site in the browser adds no page to the container.
        assertEquals(1, pages.getChildCount());
    }

    /** The first page of an AddWebActivity gets the file chooser: the page's file input starts the picker. */
    @Test
    @Config(shadows = ShadowGifInfoHandle.class)
    public void fileInputOfTheFirstAddedWebPageStartsThePicker() throws Exception {
        AddWebActivity web = Robolectric.buildActivity(AddWebActivity.class, new Intent()
                .putExtra("title", "Web应用").putExtra("urladdress", WEB + "plugins.html?userId=1001")).setup().get();
        android.webkit.WebView first = (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.web_container)).getChildAt(0);
        // The callback ignores what it gets and the chooser parameters are null; the true return
        // means the chooser is taken over.
        assertTrue(shadowOf(first).getWebChromeClient().onShowFileChooser(first, uris -> { }, null));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(web).getNextStartedActivity().getAction());
    }

    /** A file picked from the downloads (an address the media store does not know) for an added page reaches the page. */
    @Test
    @Config(shadows = ShadowGifInfoHandle.class)
    public void fileFromTheDownloadsPickedForAnAddedWebPageReachesThePage() throws Exception {
        AddWebActivity web = Robolectric.buildActivity(AddWebActivity.class, new Intent()
                .putExtra("title", "Web应用").putExtra("urladdress", WEB + "plugins.html?userId=1001")).setup().get();
        android.webkit.WebView first = (android.webkit.WebView) ((ViewGroup) web.findViewById(R.id.web_container)).getChildAt(0);
        // One-slot holder so the lambda can hand back the URIs it receives.
        final android.net.Uri[][] got = new android.net.Uri[1][];
        shadowOf(first).getWebChromeClient().onShowFileChooser(first, uris -> got[0] = uris, null);
        android.net.Uri picked = android.net.Uri.parse("content://com.android.providers.downloads.documents/document/12");
        // Delivers RESULT_OK with the picked address as data to the chooser intent the activity
        // started.
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        // The page's callback gets exactly that address as its first entry.
        assertEquals(picked, got[0][0]);
    }

    /** The same for a page of the OA WebActivity. */
    @Test
    @Config(shadows = ShadowGifInfoHandle.class)
    public void fileFromTheDownloadsPickedForAnOaWebPageReachesThePage() throws Exception {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent()
                .putExtra("title", "Web应用").putExtra("urladdress", WEB + "plugins.html")
                .putExtra("needUserId", false)).setup().get();
        webView = (CordovaWebView) web.findViewById(R.id.webview);
        final android.net.Uri[][] got = new android.net.Uri[1][];
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris -> got[0] = uris, null);
        android.net.Uri picked = android.net.Uri.parse("content://com.android.providers.downloads.documents/document/12");
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, got[0][0]);
    }

    /** A page's openTrueFile of a file to download comes on the bridge thread: the download dialog shows. */
    @Test
    @Config(shadows = ShadowGifInfoHandle.class)
    public void trueFileOpenedFromTheBridgeThreadShowsTheDownload() throws Exception {
        final AddWebActivity web = Robolectric.buildActivity(AddWebActivity.class, new Intent()
                .putExtra("title", "Web应用").putExtra("urladdress", WEB + "plugins.html?userId=1001")).setup().get();
        final Throwable[] thrown = new Throwable[1];
        // Runs openTrueFile on an ordinary thread, as the page's bridge does. Anything it throws
        // is kept for the main thread to assert, since JUnit would not see an exception raised on
        // another thread.
        Thread bridge = new Thread(() -> {
            try {
                web.openTrueFile(WEB + "files/notice.pdf", "", "f1", "1", "s1");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        // Joining before the idle ensures any UI work the call posted is already queued when the
        // main looper runs.
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(thrown[0]);
        // The latest dialog's title shows the app's downloading text.
        assertEquals(web.getString(R.string.oa_downloading),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    /** The same from a page of the OA WebActivity: the download dialog shows. */
    @Test
    @Config(shadows = ShadowGifInfoHandle.class)
    public void trueFileOpenedFromAnOaWebPagesBridgeThreadShowsTheDownload() throws Exception {
        final WebActivity web = Robolectric.buildActivity(WebActivity.class, new Intent()
                .putExtra("title", "Web应用").putExtra("urladdress", WEB + "plugins.html")
                .putExtra("needUserId", false)).setup().get();
        final Throwable[] thrown = new Throwable[1];
        // Same arrangement as for AddWebActivity: the call runs on its own thread, and any
        // throwable is caught and checked afterwards.
        Thread bridge = new Thread(() -> {
            try {
                web.openTrueFile(WEB + "files/notice.pdf", "", "f1", "1", "s1");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        bridge.start();
        // Join first, so the UI work is queued before the idle runs it.
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(thrown[0]);
        assertEquals(web.getString(R.string.oa_downloading),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
    }

    @After
    public void removeDownload() {
        // the plugin downloads into mnt/sdcard/plugin/, relative to the working directory
        if (downloaded.delete()) {
            // Walks up from the file's folder and deletes each parent while it is empty. delete()
            // fails on a folder that still holds entries, which ends the loop; so does the null
            // parent above the first path element. Here that is plugin, then sdcard, then mnt.
            for (File dir = downloaded.getParentFile(); dir != null && dir.delete(); dir = dir.getParentFile()) {
                // empty folders the download made
            }
        }
    }
}
