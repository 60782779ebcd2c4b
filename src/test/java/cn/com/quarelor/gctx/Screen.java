package cn.com.quarelor.gctx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Helpers shared by the tests and the Start runner: launch, idle, find, dump and draw the screen. */
public final class Screen {
    private Screen() {}

    /** Starts the stand-in servers, then what the manifest declares as MAIN/LAUNCHER, as a launcher would, its permissions allowed. */
    @SuppressWarnings("unchecked")
    public static ActivityController<Activity> launch() throws Exception {
        stop();
        stub.server.StandIns.start();
        // the phone's own call log and contacts (kept when a test has set them up with its rows)
        for (String authority : new String[] {"call_log", "com.android.contacts"}) {
            if (org.robolectric.shadows.ShadowContentResolver.getProvider(android.net.Uri.parse("content://" + authority)) == null) {
                Robolectric.setupContentProvider(stub.device.PhoneBook.class, authority);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        // a device with its storage mounted, whose user allows what the manifest asks for on the permission prompts
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        String[] asked = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (asked != null) {
            shadowOf(app).grantPermissions(asked);
        }
        // -Dconfig.KEY=VALUE and -Dmeta.NAME=VALUE stand for a build with other settings; -Dlaunch=CLASS for another entry
        android.os.Bundle meta = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        for (String key : System.getProperties().stringPropertyNames()) {
            String value = System.getProperty(key);
            if (key.startsWith("config.")) {
                cn.com.quarelor.oa.tools.Constant.putValue(key.substring(7), value);
            } else if (key.startsWith("meta.") && meta != null) {
                if ("true".equals(value) || "false".equals(value)) {
                    meta.putBoolean(key.substring(5), Boolean.parseBoolean(value));
                } else {
                    meta.putString(key.substring(5), value);
                }
            }
        }
        // -Dlocation=LAT,LNG: where the device is; its GPS and network providers report it while the app runs (report())
        if (System.getProperty("location") != null) {
            android.location.LocationManager lm = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
            for (String provider : new String[] {android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
                shadowOf(lm).setProviderEnabled(provider, true);
            }
            reported = 0;
            report();
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (System.getProperty("launch") != null) {
            intent.setClassName(app, System.getProperty("launch"));
        }
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> c = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return c;
    }

    private static final java.util.Map<String, android.app.Service> running = new java.util.HashMap<>();

    /** Runs the services the app asked to start (the host's part), each once; a later start reaches onStartCommand. */
    @SuppressWarnings("unchecked")
    public static void services() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent svc;
        while ((svc = shadowOf(app).getNextStartedService()) != null) {
            // a service asked for by its action (and package) is the one whose filter takes it
            android.content.pm.ResolveInfo own = svc.getComponent() != null ? null : app.getPackageManager().resolveService(svc, 0);
            String cls = svc.getComponent() != null ? svc.getComponent().getClassName()
                    : own != null ? own.serviceInfo.name : svc.getAction();
            android.app.Service s = running.get(cls);
            if (s == null || s.getApplication() != app) {
                s = Robolectric.buildService((Class<android.app.Service>) Class.forName(cls), svc).create().get();
                running.put(cls, s);
                // binding hands out the service's binder, also to the connections made before it ran
                android.content.ComponentName name = new android.content.ComponentName(app, cls);
                android.os.IBinder binder = s.onBind(svc);
                binders.add(binder);
                shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
                for (android.content.ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
                    // a connection of the same code as the service (its first three package names) gets its binder
                    if (sameCode(c.getClass().getName(), cls) && connected.add(c)) {
                        c.onServiceConnected(name, binder);
                    }
                }
            }
            s.onStartCommand(svc, 0, 1);
        }
    }

    private static boolean sameCode(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        return x.length > 3 && y.length > 3 && x[0].equals(y[0]) && x[1].equals(y[1]) && x[2].equals(y[2]);
    }

    private static final java.util.List<android.os.IBinder> binders = new java.util.ArrayList<>();

    /** Ends what an earlier start left running in this JVM: its IM socket would answer for the next app. */
    public static void stop() {
        for (android.os.IBinder b : binders) {
            if (b instanceof cn.com.quarelor.ldbook.push.ISocketService) {
                try {
                    ((cn.com.quarelor.ldbook.push.ISocketService) b).exit();
                } catch (Exception gone) {
                    // already closed
                }
            }
        }
        for (android.app.Service s : running.values()) {
            try {
                s.onDestroy();
            } catch (RuntimeException gone) {
                // its app has gone with the earlier test
            }
            if (de.greenrobot.event.EventBus.getDefault().isRegistered(s)) {
                de.greenrobot.event.EventBus.getDefault().unregister(s);
            }
        }
        binders.clear();
        running.clear();
        connected.clear();
    }

    private static final java.util.Set<android.content.ServiceConnection> connected =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long reported;

    /**
     * -Dlocation: a fix from each provider about once a second, as a device's receivers give them to the listeners
     * registered by then; a GPS fix counts its satellites in its extras, as the device's GPS provider does.
     */
    static void report() {
        String at = System.getProperty("location");
        if (at == null || System.currentTimeMillis() - reported < 1000) {
            return;
        }
        reported = System.currentTimeMillis();
        android.location.LocationManager lm = (android.location.LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : new String[] {android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
            android.location.Location here = new android.location.Location(provider);
            here.setLatitude(Double.parseDouble(at.split(",")[0]));
            here.setLongitude(Double.parseDouble(at.split(",")[1]));
            here.setAccuracy(android.location.LocationManager.GPS_PROVIDER.equals(provider) ? 5f : 30f);
            here.setTime(System.currentTimeMillis());
            here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            if (android.location.LocationManager.GPS_PROVIDER.equals(provider)) {
                android.os.Bundle extras = new android.os.Bundle();
                extras.putInt("satellites", 8);
                here.setExtras(extras);
            }
            shadowOf(lm).simulateLocation(here);
        }
    }

    /**
     * Lets ms of time pass on the main looper, running what falls due, and gives other threads the time too
     * (at least ms of each, however slow the machine).
     */
    public static void pause(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        for (long passed = 0; passed < ms || System.currentTimeMillis() < end; passed += 50) {
            Thread.sleep(50);
            report();
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                services();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /** "class #id 'text'" per view, indented by depth. */
    public static String dump(View root) {
        StringBuilder sb = new StringBuilder();
        dump(root, 0, sb);
        return sb.toString();
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getSimpleName());
        String id = idName(v);
        if (id != null) sb.append(" #").append(id);
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            sb.append(" '").append(t.getText()).append('\'');
            if (t.getText().length() == 0 && t.getHint() != null) sb.append(" hint '").append(t.getHint()).append('\'');
        }
        if (v.isSelected() && v instanceof android.widget.Button) sb.append(" (on)");
        if (v.getVisibility() != View.VISIBLE) sb.append(v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        sb.append('\n');
        if (v instanceof ViewGroup && v.getVisibility() != View.GONE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }

    /** Entry name of the view's id (app or android package), or null. */
    public static String idName(View v) {
        int id = v.getId();
        if (id == View.NO_ID) return null;
        try {
            Resources r = v.getResources();
            String name = r.getResourceEntryName(id);
            return "android".equals(r.getResourcePackageName(id)) ? "android:" + name : name;
        } catch (Resources.NotFoundException e) {
            return "0x" + Integer.toHexString(id);
        }
    }

    /** Finds a shown view by id entry name or, failing that, by its exact text; ID#N is the N-th child (from 0) of ID. */
    public static View find(Activity a, String key) {
        int hash = key.lastIndexOf('#');
        if (hash > 0 && key.substring(hash + 1).matches("\\d+")) {
            return ((ViewGroup) find(a, key.substring(0, hash))).getChildAt(Integer.parseInt(key.substring(hash + 1)));
        }
        View v = null;
        for (View root : windows(a)) {
            v = find(root, key, true);
            if (v == null) v = find(root, key, false);
            if (v != null) break;
        }
        if (v == null) v = scrolledTo(a, key);
        if (v == null) throw new AssertionError("no view '" + key + "' on screen:\n" + dump(a));
        return v;
    }

    /** As a finger scrolls a list until the row that shows key comes on screen. */
    private static View scrolledTo(Activity a, String key) {
        java.util.List<android.widget.AbsListView> lists = new java.util.ArrayList<>();
        for (View root : windows(a)) {
            lists(root, lists);
        }
        for (android.widget.AbsListView list : lists) {
            for (int p = 0; p < list.getCount(); p++) {
                list.setSelection(p);
                ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
                View v = find(list, key, true);
                if (v == null) v = find(list, key, false);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static void lists(View v, java.util.List<android.widget.AbsListView> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof android.widget.AbsListView) out.add((android.widget.AbsListView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The windows on screen, the top one first: dialogs and pop-ups over the activity's own. */
    public static java.util.List<View> windows(Activity a) {
        java.util.List<View> roots = new java.util.ArrayList<>();
        android.view.WindowManagerGlobal wm = android.view.WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            View own = a.getWindow().getDecorView();
            // other activities' windows lie under this one: only dialogs and pop-ups lie over it
            boolean activityWindow = v.getLayoutParams() instanceof android.view.WindowManager.LayoutParams
                    && ((android.view.WindowManager.LayoutParams) v.getLayoutParams()).type
                    == android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            if (v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE && v != own && !activityWindow) {
                roots.add(0, v);
            }
        }
        roots.add(a.getWindow().getDecorView());
        return roots;
    }

    /** As on a device, the dialogs and pop-ups a destroyed screen left open go with it. */
    public static void closeWindowsOf(Activity a) {
        android.view.WindowManagerGlobal wm = android.view.WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            android.content.Context c = v.getContext();
            while (c != a && c instanceof android.content.ContextWrapper && ((android.content.ContextWrapper) c).getBaseContext() != c) {
                c = ((android.content.ContextWrapper) c).getBaseContext();
            }
            if (c == a && v != a.getWindow().getDecorView()) {
                wm.removeView(v, true);
            }
        }
    }

    /** The activity's window, with the dialogs and pop-ups shown over it. */
    public static String dump(Activity a) {
        StringBuilder sb = new StringBuilder();
        for (View root : windows(a)) {
            sb.append(dump(root));
        }
        return sb.toString();
    }

    private static View find(View v, String key, boolean byId) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (byId ? key.equals(idName(v)) : (v instanceof TextView && key.contentEquals(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), key, byId);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps a view as a finger would: its own listener, else the list item or the clickable parent it lies in. */
    public static boolean tap(View v) {
        if (v.hasOnClickListeners() || v.isClickable() && v.performClick()) {
            return v.hasOnClickListeners() ? v.performClick() : true;
        }
        View item = v;
        for (android.view.ViewParent p = v.getParent(); p instanceof View; item = (View) p, p = p.getParent()) {
            if (p instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) p;
                int position = list.getPositionForView(item);
                return list.performItemClick(item, position, list.getItemIdAtPosition(position));
            }
            if (((View) p).hasOnClickListeners()) {
                return ((View) p).performClick();
            }
        }
        return false;
    }

    /** Draws the activity's window into a PNG. */
    public static void shot(Activity a, File png) throws IOException {
        View decor = a.getWindow().getDecorView();
        idle();
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // A frame is drawn at the time of the clock, as the window does it (no window frame is drawn on this host,
        // so its drawing time stays 0 and view animations never get past their start): the first frame starts the
        // screen's animations (a chat's rows fade and slide in), the next ones let them play out.
        Object attached = org.robolectric.util.ReflectionHelpers.getField(decor, "mAttachInfo");
        org.robolectric.util.ReflectionHelpers.setField(attached, "mDrawingTime", SystemClock.uptimeMillis());
        decor.draw(canvas);
        for (int i = 0; i < 50 && animating(decor); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            org.robolectric.util.ReflectionHelpers.setField(attached, "mDrawingTime", SystemClock.uptimeMillis());
            bmp.eraseColor(0);
            decor.draw(canvas);
        }
        java.util.List<View> roots = windows(a);
        bmp.eraseColor(0);
        // the screen's own window first, then its dialogs and pop-ups over it where they lie
        for (int i = roots.size() - 1; i >= 0; i--) {
            int[] at = new int[2];
            roots.get(i).getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            roots.get(i).draw(canvas);
            canvas.restore();
        }
        File dir = png.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A Fresco view fades its image in: an animation of its drawable, not of the view. */
    private static boolean fading(View v) {
        if (!(v instanceof com.facebook.drawee.view.DraweeView)) return false;
        android.graphics.drawable.Drawable top = ((com.facebook.drawee.view.DraweeView<?>) v).getTopLevelDrawable();
        Object fade = top instanceof com.facebook.drawee.drawable.ForwardingDrawable
                ? ((com.facebook.drawee.drawable.ForwardingDrawable) top).getDrawable() : null;
        return fade instanceof com.facebook.drawee.drawable.FadeDrawable && ((com.facebook.drawee.drawable.FadeDrawable) fade)
                .getTransitionState() != com.facebook.drawee.drawable.FadeDrawable.TRANSITION_NONE;
    }

    private static boolean animating(View v) {
        if (v.getAnimation() != null && !v.getAnimation().hasEnded()) return true;
        if (fading(v)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (animating(((ViewGroup) v).getChildAt(i))) return true;
            }
        }
        return false;
    }
}
