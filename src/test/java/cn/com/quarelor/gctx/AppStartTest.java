/*
 * Checks that the manifest's Application class runs and that the launcher entry opens the login
 * form. Screen.launch starts the app as a launcher would, and the form's three views are looked up
 * by their id names.
 */
package cn.com.quarelor.gctx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The program's start: the manifest's Application, then the launcher's login form. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsOnTheLoginForm() throws Exception {
        assertEquals("cn.com.quarelor.ldbook.MyApp", RuntimeEnvironment.getApplication().getClass().getName());
        // try-with-resources closes the controller after the checks.
        try (ActivityController<Activity> c = Screen.launch()) {
            Activity a = c.get();
            assertEquals("cn.com.quarelor.ldbook.LoginActivity", a.getClass().getName());
            assertTrue(Screen.find(a, "username") instanceof EditText);
            assertTrue(Screen.find(a, "password") instanceof EditText);
            assertTrue(Screen.find(a, "but_login") instanceof Button);
        }
    }
}
