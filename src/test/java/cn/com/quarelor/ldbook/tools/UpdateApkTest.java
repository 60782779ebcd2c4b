/*
 * Each test sets the stub.update property to an update file, launches the first screen and takes
 * the dialog it shows after 1.5 s. The mandatory case checks the dialog's buttons and back key,
 * clicks install and inspects the started ACTION_VIEW intent. The optional case dismisses the
 * dialog with its second button. View ids are resolved by name from the dialog's package.
 */
package cn.com.quarelor.ldbook.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.com.quarelor.gctx.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login screen checks update.xml. A newer mandatory release can only be installed (no
 * "later", back does not close it): the package is downloaded and handed to the installer. A newer
 * optional release can be put off.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateApkTest {
    private Activity login;

    /**
     * Clears the property and stops the screen, so the next test launches without an update file.
     */
    @After
    public void sameRelease() {
        System.clearProperty("stub.update");
        Screen.stop();
    }

    /**
     * Fails unless a dialog is showing after the pause; the dialog returned is the latest one
     * ShadowDialog has kept.
     */
    private Dialog offer(String release) throws Exception {
        System.setProperty("stub.update", release);
        login = Screen.launch().get();
        Screen.pause(1500);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("an update is offered", d != null && d.isShowing());
        return d;
    }

    @Test
    public void mandatoryReleaseIsDownloadedAndInstalled() throws Exception {
        Dialog d = offer("update_force.xml");
        assertTrue(view(d, "message").getText().toString().contains("1.47"));
        // The mandatory offer hides button2, so button1 is the only action left.
        assertEquals(View.GONE, view(d, "button2").getVisibility());
        d.onBackPressed();
        assertTrue("back does not close it", d.isShowing());

        cn.com.quarelor.ldbook.Logged.drain();
        view(d, "button1").performClick();
        Screen.pause(2000);
        Intent install = cn.com.quarelor.ldbook.Logged.started(Intent.ACTION_VIEW);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded package is handed to the installer as an APK whose file name ends this
        // way.
        assertTrue(install.getData().toString().endsWith("47_gctx.apk"));
    }

    @Test
    public void optionalReleaseCanBePutOff() throws Exception {
        Dialog d = offer("update_new.xml");
        TextView later = view(d, "button2");
        assertEquals("下次更新", later.getText().toString());
        later.performClick();
        assertFalse(d.isShowing());
    }

    /**
     * getIdentifier turns a name such as "button1" into its id in the dialog's package, and the
     * view is searched for from the window's decor view.
     */
    private static TextView view(Dialog d, String id) {
        return (TextView) d.getWindow().getDecorView().findViewById(
                d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }
}
