/*
 * Covers attendance sign-in from the apps grid. A simulated GPS fix is shown on the first screen,
 * an upload without a note is refused on the second, and then a photo and a note are uploaded. The
 * test plays the camera itself: it reads the EXTRA_OUTPUT Uri from the capture intent, writes a
 * small JPEG there and calls onActivityResult directly. The second test checks that the photo is
 * still picked up when the camera answers with an empty intent instead of null.
 */
package cn.com.quarelor.ldbook.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.kqgl.SignSecondActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Attendance sign-in from the apps grid - where I am, a note and a photo, sent to the sign-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void aSignInWithACameraPhotoIsTakenAndOneWithoutANoteIsNot() throws Exception {
        // The fix is put in place before the apps grid opens, so the first sign-in screen already
        // has a location to show.
        LocationManager lm = (LocationManager) cn.com.quarelor.ldbook.MyApp.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(32.041);
        here.setLongitude(118.784);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);

        MainTabActivity main = AppsTab.open();
        AppsTab.tapItem(main, "定位考勤");
        Activity first = AppsTab.next(main);
        // Coordinates are shown with six decimals: 32.041 becomes 32.041000.
        assertTrue(AppsTab.shows(first, "32.041000,118.784000"));
        Screen.find(first, "签到").performClick();
        final SignSecondActivity second = (SignSecondActivity) AppsTab.next(first);

        // Upload is tapped while the note field is still empty, and it must stop at the toast
        // asking for a log.
        Screen.find(second, "btnUpload").performClick();
        assertEquals("请填写日志", ShadowToast.getTextOfLatestToast());

        // the camera writes its picture to EXTRA_OUTPUT and answers with no data
        Screen.find(second, "photoBtn").performClick();
        Screen.idle();
        // Each Screen.idle lets the view opened by the previous tap appear before the next find
        // looks for it.
        Screen.find(second, "拍照").performClick();
        Screen.idle();
        // The capture intent is taken from the shadow's record of activities started for a result,
        // since no camera app runs.
        Intent camera = shadowOf(second).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writing through out.getPath() relies on EXTRA_OUTPUT being a file path. A 40 by 30 JPEG
        // is enough to give the screen a picture.
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // Null data makes the screen read the picture from the file it named, not from the result
        // intent.
        second.onActivityResult(3023, Activity.RESULT_OK, null);
        ((TextView) Screen.find(second, "bz")).setText("拜访客户");
        Screen.find(second, "btnUpload").performClick();
        // The screen finishing marks the upload as done, so the toast and the server record are
        // read only after it.
        AppsTab.until(second::isFinishing);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        // Reads back the sign-in record kept for user 1001. The note, and an upload path in the
        // same record, show that both the text and the photo arrived.
        String record = AppsTab.get("http://127.0.0.1:18080/stub/apps/signins?qdrid=1001");
        assertTrue(record, record.contains("\"bz\":\"拜访客户\"") && record.contains("/TrueCMS/upload/"));
    }

    /** A camera that answers with an empty intent (its picture in EXTRA_OUTPUT) still gives the photo. */
    @Test
    public void aCameraAnsweringWithAnEmptyIntentStillGivesItsPhoto() throws Exception {
        // setupActivity opens the second screen on its own, with no location and no first screen.
        SignSecondActivity second = org.robolectric.Robolectric.setupActivity(SignSecondActivity.class);
        Screen.find(second, "photoBtn").performClick();
        Screen.idle();
        Screen.find(second, "拍照").performClick();
        Screen.idle();
        Uri out = shadowOf(second).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream o = new FileOutputStream(out.getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // An empty Intent rather than null. A grid count of 1 shows the one photo was still taken
        // from the output file.
        second.onActivityResult(3023, Activity.RESULT_OK, new Intent());
        assertEquals(1, ((android.widget.GridView) Screen.find(second, "gridView")).getAdapter().getCount());
    }
}
