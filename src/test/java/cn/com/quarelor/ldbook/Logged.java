package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.com.quarelor.gctx.Screen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.server.StandIns;

/** For the contact and settings tests: the app from its launcher, signed in through the login form. */
public final class Logged {
    private Logged() {}

    /** Launches the app, signs in as user/password on the login form and returns the main screen. */
    public static MainTabActivity in(String user, String password) throws Exception {
        ActivityController<Activity> login = Screen.launch();
        Activity a = login.get();
        ((android.widget.TextView) Screen.find(a, "username")).setText(user);
        ((android.widget.TextView) Screen.find(a, "password")).setText(password);
        Screen.find(a, "but_login").performClick();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Screen.pause(100);
            next = shadowOf(a).getNextStartedActivity();
        }
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        Screen.idle();
        return main;
    }

    /**
     * Closes the signed-in IM connection and ends the services the app started, so that the
     * stand-in server does not kick the next test's sign-in of the same user into this test's
     * (already ended) app, nor the next launch end them after this app is gone.
     */
    public static void out() throws Exception {
        de.greenrobot.event.EventBus.getDefault().post(new cn.com.quarelor.ldbook.event.DisconnectEvent());
        cn.com.quarelor.ldbook.push.PushSDK.getInstance().exit();
        Screen.pause(500);
        // the services end in this test, while their receivers are still registered with this app
        Screen.stop();
    }

    /** Forgets the activities started so far, so that the next one asked for is a new one. */
    public static void drain() {
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /**
     * The first activity started since the last look whose class name or action is the given one
     * (other starts, such as a stand-in server's notice to a closed session, are passed over), or null.
     */
    public static Intent started(String classOrAction) {
        for (Intent i; (i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (classOrAction.equals(i.getAction())
                    || i.getComponent() != null && classOrAction.equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Taps the view (id name or text) and builds the activity it starts. */
    public static Activity open(Activity from, String key) throws Exception {
        View v = Screen.find(from, key);
        drain();
        v.performClick();
        Screen.idle();
        return next(from);
    }

    /** Taps the list row that shows the text (a finger on a ListView row) and builds what it starts. */
    public static Activity row(Activity from, String text) throws Exception {
        View v = Screen.find(from, text);
        for (View row = v; row.getParent() instanceof View; row = (View) row.getParent()) {
            if (row.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                int pos = list.getPositionForView(row);
                drain();
                list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                Screen.idle();
                return next(from);
            }
        }
        throw new AssertionError("'" + text + "' is not in a list row");
    }

    /** Drags a finger through the dots (1-9, row by row) of a 3x3 pattern view. */
    public static void draw(View pad, String dots) {
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        long t = android.os.SystemClock.uptimeMillis();
        float x = 0;
        float y = 0;
        for (int i = 0; i < dots.length(); i++) {
            int d = dots.charAt(i) - '1';
            x = cell * (d % 3) + cell / 2;
            y = cell * (d / 3) + cell / 2;
            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20,
                    i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + dots.length() * 20,
                android.view.MotionEvent.ACTION_UP, x, y, 0));
        Screen.idle();
    }

    /** Builds the activity that was last started from this one, or null. */
    public static Activity next(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<Activity> cls = (Class<Activity>) Class.forName(next.getComponent().getClassName());
        Activity b = Robolectric.buildActivity(cls, next).setup().get();
        Screen.idle();
        return b;
    }

    public static Context app() {
        return MyApp.getContext();
    }

    /**
     * For the sign-in tests: a unit's build (meta-data Customized, plus the given name/value pairs, "true" as a
     * boolean), the stand-ins up and the app's permissions granted.
     */
    public static android.app.Application unit(String... meta) throws Exception {
        StandIns.start();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        android.os.Bundle b = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        b.putBoolean("Customized", true);
        for (int i = 0; i + 1 < meta.length; i += 2) {
            if ("true".equals(meta[i + 1])) {
                b.putBoolean(meta[i], true);
            } else {
                b.putString(meta[i], meta[i + 1]);
            }
        }
        return app;
    }

    /** A new screen of the class past what its start asked for (the permission request), toasts forgotten. */
    public static <T extends Activity> T screen(Class<T> cls) {
        T a = Robolectric.buildActivity(cls).setup().get();
        while (shadowOf(a).getNextStartedActivity() != null) {
            // the permission request of the screen's start
        }
        org.robolectric.shadows.ShadowToast.reset();
        return a;
    }

    /** Waits until a starts cls (other starts are passed over) or, when toastEnds, a toast shows; the start or null. */
    public static Intent started(Activity a, Class<?> cls, boolean toastEnds) throws Exception {
        for (int i = 0; i < 400; i++) {
            Screen.idle();
            for (Intent next; (next = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                    return next;
                }
            }
            if (toastEnds && org.robolectric.shadows.ShadowToast.getLatestToast() != null) {
                return null;
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** Waits (up to 10 s) until done holds. */
    public static void until(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Screen.idle();
            Thread.sleep(25);
        }
    }
}
