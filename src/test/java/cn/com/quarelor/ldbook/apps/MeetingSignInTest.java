/*
 * Checks meeting sign-in end to end: the directory tab is visited first, then the 会议签到 tile opens
 * a web page whose AOS interface is called as its script would. The scan screen receives a picture
 * of a QR code holding the meeting's JSON and goes on to the sign-in form, which must show the
 * meeting's title and the user's department. A photo is then supplied through the camera intent,
 * the sign-in is sent, and the server's sign list for user 1001 must show the meeting's id beside
 * an uploaded image.
 */
package cn.com.quarelor.ldbook.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.NewAppQRcodeResultActivity;
import cn.com.quarelor.ldbook.util.C;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** 会议签到: the meeting page's scan, the meeting's code, a photo, and the clock-in kept by the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingSignInTest {

    @Test
    public void aMeetingsCodeAndAPhotoClockIn() throws Exception {
        final MainTabActivity main = AppsTab.login();
        Screen.find(main, "通讯录").performClick();   // the directory: my phone and department for the form
        Screen.pause(1500);
        Screen.find(main, "应用").performClick();
        AppsTab.until(() -> AppsTab.shows(main, "会议签到"));
        AppsTab.tapItem(main, "会议签到");
        Activity page = AppsTab.next(main);
        // the page's script calls AOS.takephoto() to scan the meeting's code
        Object aos = shadowOf((WebView) Screen.find(page, "webview_http")).getJavascriptInterface("AOS");
        // Called by reflection on the object registered as "AOS", as the page's script would call
        // it.
        java.lang.reflect.Method takephoto = aos.getClass().getMethod("takephoto");
        takephoto.setAccessible(true);
        takephoto.invoke(aos);
        Activity scan = AppsTab.next(page);
        // camera writes a QR code holding this JSON to the output the scan screen asked for and
        // hands the result back as RESULT_OK.
        AppsTab.camera(scan,
                "{\"eventId\":\"ev7\",\"title\":\"年终总结会\",\"timeFrom\":\"2026-12-16 09:00\",\"timeTo\":\"2026-12-16 11:00\"}");
        final Activity form = AppsTab.next(scan);
        assertTrue(form instanceof NewAppQRcodeResultActivity);
        assertEquals("年终总结会", ((TextView) Screen.find(form, "title")).getText().toString());
        // The department comes from the directory opened at the start.
        assertEquals("技术部", ((TextView) Screen.find(form, "bm")).getText().toString());

        // 拍照: the camera writes its photo where the screen asked
        Screen.find(form, "photoBtn").performClick();
        Screen.idle();
        Screen.tap(Screen.find(form, "btn_take"));
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // This screen's output URI is written as a plain file path, not through a content
        // resolver.
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent());

        Screen.find(form, "qdbtn").performClick();
        // The form finishes once the server has answered the sign-in.
        AppsTab.until(form::isFinishing);
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        String mine = AppsTab.get(C.NEW_BASE_URL + "trueMoments/sign/?userid=1001");
        // (?s) lets .* span line breaks; the entry must hold the meeting id ev7 and an image under
        // /TrueCMS/upload/.
        assertTrue(mine, mine.matches("(?s).*<li>ev7 [^<]*<img src=\"/TrueCMS/upload/[^\"]+\"></li>.*"));
    }
}
