/*
 * Checks face search end to end: the 人脸检索 tile is tapped, a stored photo is written where the
 * camera intent asked, and the test waits for a dialog naming the person found.
 */
package cn.com.quarelor.ldbook.apps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.MainTabActivity;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** 人脸检索: the camera's photo of a face is sent to the face server and the person it finds is shown. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceLookupTest {

    /**
     * Looks at every window root of the activity except its own decor view, so only text in a
     * dialog or popup counts.
     */
    private static boolean dialogShows(Activity a, String part) {
        for (View root : Screen.windows(a)) {
            if (root != a.getWindow().getDecorView() && AppsTab.shows(root, part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPhotoOfLisiFindsHim() throws Exception {
        MainTabActivity main = AppsTab.open();
        AppsTab.tapItem(main, "人脸检索");
        final Activity scan = AppsTab.next(main);

        // the camera app writes its photo where the screen asked, through the app's file provider
        Intent camera = shadowOf(scan).getNextStartedActivityForResult().intent;
        // Creates the FileProvider for the authority package name + ".fileprovider" so the content
        // URI the camera intent carries can be opened for writing below.
        Robolectric.buildContentProvider(FileProvider.class).create(scan.getPackageManager().resolveContentProvider(
                scan.getPackageName() + ".fileprovider", android.content.pm.PackageManager.GET_META_DATA));
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream o = scan.getContentResolver().openOutputStream(out)) {
            o.write(Files.readAllBytes(Paths.get("stubs/data/apps/face1002.png")));
        }
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // Waits on the name alone, then checks it carries its 姓名： label.
        AppsTab.until(() -> dialogShows(scan, "李四"));
        assertTrue(dialogShows(scan, "姓名：李四"));
    }
}
