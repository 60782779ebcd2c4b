package cn.com.quarelor.gctx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start: the app from its launcher, Robolectric as the host, the stand-in servers up.
 *   mvn -q test -Dtest=Start [-Dsteps=FILE] [-Dshot=target/screen.png]
 * Steps, one a line (# comments): type ID TEXT | tap ID-or-TEXT | back | wait MS | dump | shot FILE.png
 *   | js ID SERVICE ACTION [ARGS-JSON]: what a page's cordova.exec does in the Cordova web view ID (Robolectric's
 *     WebView runs no JavaScript); prints the answer the page gets.
 *   | bridge METHOD TEXT: what a page's script calls on the screen's JavaScript bridge, e.g. a picker page's choice
 *     (NAME.METHOD: on the object a web view of the screen adds as NAME, e.g. bridge AOS.takephoto)
 *   | home MS: the app in the background for MS milliseconds, then back (while a screen shows, the host reports the
 *     app's task on top and its process in the foreground) | draw ID DIGITS: a finger drawn through the
 *     dots 1-9 (3x3, row by row) of the pattern view ID
 *   | drag ID X1 Y1 X2 Y2: a finger drawn across view ID (a stroke on a page, a box for a text note)
 *   | cli CLASS ARGS: runs a stand-in's command line (java stub.server.CLASS ARGS) as another process, e.g. another
 *     user sending a message: cli ImTcp send 1002 1001 TEXT; its output is printed; a last word & runs it alongside
 *     the next steps
 *   | hold ID MS: a finger held on view ID for MS ms (a record button)
 *   | press ID-or-TEXT: a long press (a list row: the list's item long click)
 *   | call CLASS#METHOD: runs a test class's static method in the run, as a device preset (files, certificates)
 *   | key ID NAME: the keyboard's key KEYCODE_NAME (e.g. ENTER) pressed in view ID
 *   | alarm [NAME]: the time of the next alarm the app set has come (with NAME, of the alarm whose intent has that
 *     action or goes to that receiver class, e.g. ClockReceiver): its intent is sent
 *   | web ID [URL]: a tap on a link or a GET form (URL, may be relative) of the page in the web view ID goes through the
 *     view's client; the page the view then shows is fetched (or read from the app's assets) and its text printed
 *     (Robolectric draws no pages)
 *   | camera [FILE [TEXT]]: the device's camera takes the picture FILE from now on (none: a plain one); with TEXT,
 *     FILE is made first, a QR code holding TEXT (zxing's encoder)
 * The system's camera answers with a picture at EXTRA_OUTPUT, its file and picture choosers with a file put on the
 * device (its gallery, a pick of images, with the picture's content://media address); -Dlocation=LAT,LNG gives the
 * device's location providers that position.
 * At the end the screen is printed and saved as a PNG. Not matched by surefire's default includes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private int calls;
    private static final java.util.Map<Activity, Intent> starts = new java.util.IdentityHashMap<>();

    @Test
    public void run() throws Exception {
        String steps = System.getProperty("steps");
        List<String> lines = steps == null || steps.isEmpty() ? Collections.<String>emptyList() : Files.readAllLines(Paths.get(steps));
        Deque<ActivityController<Activity>> stack = new ArrayDeque<>();
        stack.push(Screen.launch());
        follow(stack);
        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            for (int tries = 0; stack.isEmpty() && tries < 25; tries++) {
                // a screen that finished may start the next one a moment later, from a network answer
                Screen.pause(200);
                follow(stack);
            }
            if (stack.isEmpty()) throw new IllegalStateException("the app has no screen left for: " + line);
            Activity a = stack.peek().get();
            shown(a);
            String[] w = line.split("\\s+", 3);
            String arg = line.substring(w[0].length()).trim();
            System.out.println("> " + line);
            switch (w[0]) {
                case "type":
                    View field = Screen.find(a, w[1]);
                    // a box that holds a text field: what is typed goes into its first EditText
                    while (field instanceof android.view.ViewGroup && ((android.view.ViewGroup) field).getChildCount() > 0) {
                        field = ((android.view.ViewGroup) field).getChildAt(0);
                    }
                    ((TextView) field).setText(w.length > 2 ? w[2] : "");
                    break;
                case "drag":
                    // drag ID X1 Y1 X2 Y2: a finger drawn across view ID from (X1, Y1) to (X2, Y2), in its own pixels
                    String[] g = line.split("\\s+");
                    View on = Screen.find(a, g[1]);
                    long t = android.os.SystemClock.uptimeMillis();
                    for (int i = -1; i <= 11; i++) {
                        float f = Math.max(0, Math.min(10, i)) / 10f;
                        int action = i < 0 ? android.view.MotionEvent.ACTION_DOWN : i > 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
                        on.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * (i + 1), action,
                                Float.parseFloat(g[2]) + (Float.parseFloat(g[4]) - Float.parseFloat(g[2])) * f,
                                Float.parseFloat(g[3]) + (Float.parseFloat(g[5]) - Float.parseFloat(g[3])) * f, 0));
                    }
                    break;
                case "tap":
                    View v = Screen.find(a, arg);
                    if (!Screen.tap(v)) System.out.println("  (no click listener on " + arg + ")");
                    break;
                case "press":
                    View held = Screen.find(a, arg);
                    if (!held.performLongClick()) {
                        View row = held;
                        for (android.view.ViewParent p = held.getParent(); p instanceof View; row = (View) p, p = p.getParent()) {
                            if (p instanceof android.widget.AbsListView) {
                                android.widget.AbsListView list = (android.widget.AbsListView) p;
                                int position = list.getPositionForView(row);
                                android.widget.AdapterView.OnItemLongClickListener l = list.getOnItemLongClickListener();
                                if (l != null) l.onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
                                break;
                            }
                        }
                    }
                    break;
                case "call":
                    String[] target = arg.split("#");
                    java.lang.reflect.Method preset = Class.forName(target[0]).getDeclaredMethod(target[1]);
                    preset.setAccessible(true);
                    preset.invoke(null);
                    break;
                case "camera":
                    picture = w.length > 1 ? new File(w[1]) : null;
                    if (w.length > 2) {
                        try (java.io.OutputStream o = new java.io.FileOutputStream(picture)) {
                            QrCode.write(w[2], o);
                        }
                    }
                    break;
                case "alarm":
                    android.app.AlarmManager alarms = (android.app.AlarmManager) a.getSystemService(android.content.Context.ALARM_SERVICE);
                    org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm due = arg.isEmpty() ? shadowOf(alarms).peekNextScheduledAlarm() : null;
                    for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm s : shadowOf(alarms).getScheduledAlarms()) {
                        android.content.Intent sent = s.operation == null ? null : shadowOf(s.operation).getSavedIntent();
                        if (due == null && !arg.isEmpty() && sent != null && (arg.equals(sent.getAction())
                                || sent.getComponent() != null && ("." + sent.getComponent().getClassName()).endsWith("." + arg))) {
                            due = s;
                        }
                    }
                    if (due == null) {
                        System.out.println("  (no alarm set)");
                    } else {
                        shadowOf(alarms).fireAlarm(due);
                    }
                    break;
                case "web":
                    android.webkit.WebView page = (android.webkit.WebView) Screen.find(a, w[1]);
                    String shown = shadowOf(page).getLastLoadedUrl();
                    if (w.length > 2) {
                        String link = shown == null ? w[2] : new java.net.URL(new java.net.URL(shown), w[2]).toString();
                        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
                        if (client == null || !client.shouldOverrideUrlLoading(page, link)) page.loadUrl(link);
                        Screen.idle();
                        shown = shadowOf(page).getLastLoadedUrl();
                    }
                    System.out.println("  page " + shown);
                    // a WebView sends the braces of an address's query (empid={...}) escaped
                    String asset = "file:///android_asset/";
                    if (shown != null && (shown.startsWith("http") || shown.startsWith(asset))) {
                        try (java.util.Scanner in = new java.util.Scanner(shown.startsWith(asset) ? a.getAssets().open(shown.substring(asset.length()))
                                : new java.net.URL(new java.net.URI(shown.replace("{", "%7B").replace("}", "%7D")).toASCIIString()).openStream(), "UTF-8")) {
                            String html = in.useDelimiter("\\A").hasNext() ? in.next() : "";
                            System.out.println("  " + html.replaceAll("(?s)<(script|style).*?</\\1>", "").replaceAll("<[^>]*>", " ")
                                    .replaceAll("[ \\t]+", " ").replaceAll("\\s*\n\\s*", "\n  ").trim());
                        }
                    }
                    break;
                case "key":
                    // key ID NAME: a key of the keyboard (KEYCODE_NAME, e.g. ENTER) pressed in view ID
                    View keyed = Screen.find(a, w[1]);
                    int keyCode = android.view.KeyEvent.keyCodeFromString("KEYCODE_" + w[2]);
                    keyed.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, keyCode));
                    keyed.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, keyCode));
                    break;
                case "back":
                    // the BACK key as a device sends it: onKeyDown first (screens that close themselves there), then onBackPressed
                    a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                    a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                    break;
                case "wait":
                    Screen.pause(Long.parseLong(arg));
                    break;
                case "shot":
                    Screen.shot(a, new File(arg));
                    System.out.println("  wrote " + new File(arg).getAbsolutePath());
                    break;
                case "js":
                    String[] j = line.split("\\s+", 5);
                    org.apache.cordova.CordovaWebView web = (org.apache.cordova.CordovaWebView) Screen.find(a, j[1]);
                    web.exec(j[2], j[3], "step" + (++calls), j.length > 4 ? j[4] : "[]");
                    Screen.pause(1500);
                    System.out.println("  page got: " + shadowOf(web).getLastEvaluatedJavascript());
                    break;
                case "bridge":
                    // NAME.METHOD: the object a web view of the screen gives the page's script as NAME
                    Object bridge = w[1].contains(".") ? jsObject(a.getWindow().getDecorView(), w[1].substring(0, w[1].indexOf('.'))) : a;
                    for (java.lang.reflect.Method m : bridge.getClass().getMethods()) {
                        if (m.getName().equals(w[1].substring(w[1].indexOf('.') + 1)) && m.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                            m.setAccessible(true);
                            // a method of several parameters takes TEXT's words, one each (an int as a number)
                            Object[] args = new Object[m.getParameterCount()];
                            String[] words = w.length > 2 ? w[2].split("\\s+", args.length) : new String[] {""};
                            for (int i = 0; i < args.length; i++) {
                                args[i] = m.getParameterTypes()[i] == int.class ? Integer.parseInt(words[i]) : i < words.length ? words[i] : "";
                            }
                            System.out.println("  returned " + m.invoke(bridge, args));
                        }
                    }
                    break;
                case "home":
                    ActivityController<Activity> top = stack.peek();
                    top.pause().stop();
                    shown(null);
                    Screen.pause(Long.parseLong(arg));
                    // what the app posted meanwhile, as the status bar shows it
                    for (android.app.Notification n : shadowOf((android.app.NotificationManager) a.getSystemService(
                            android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                        System.out.println("  notification: " + n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)
                                + " / " + n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
                    }
                    top.restart().start().resume();
                    shown(top.get());
                    break;
                case "hold":
                    // hold ID MS: a finger put on view ID, moved a little and held there for MS ms, then lifted
                    View finger = Screen.find(a, w[1]);
                    long h0 = android.os.SystemClock.uptimeMillis();
                    finger.dispatchTouchEvent(android.view.MotionEvent.obtain(h0, h0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
                    finger.dispatchTouchEvent(android.view.MotionEvent.obtain(h0, h0 + 20, android.view.MotionEvent.ACTION_MOVE, 12, 12, 0));
                    Screen.pause(Long.parseLong(w[2]));
                    finger.dispatchTouchEvent(android.view.MotionEvent.obtain(h0, android.os.SystemClock.uptimeMillis(),
                            android.view.MotionEvent.ACTION_UP, 12, 12, 0));
                    break;
                case "draw":
                    View pad = Screen.find(a, w[1]);
                    long t0 = android.os.SystemClock.uptimeMillis();
                    String dots = w[2];
                    for (int i = 0; i < dots.length(); i++) {
                        int d = dots.charAt(i) - '1';
                        float x = pad.getWidth() * (2 * (d % 3) + 1) / 6f, y = pad.getHeight() * (2 * (d / 3) + 1) / 6f;
                        int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
                        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0 + 50 * i, action, x, y, 0));
                        if (i == dots.length() - 1) {
                            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0 + 50 * i + 10, android.view.MotionEvent.ACTION_UP, x, y, 0));
                        }
                    }
                    break;
                case "cli":
                    String[] c = line.split("\\s+");
                    java.util.List<String> cmd = new java.util.ArrayList<>(java.util.Arrays.asList(
                            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                            "stub.server." + c[1]));
                    boolean behind = c[c.length - 1].equals("&");
                    cmd.addAll(java.util.Arrays.asList(c).subList(2, c.length - (behind ? 1 : 0)));
                    // its output goes into the run's output (an inherited stdout is surefire's channel)
                    Process proc = new ProcessBuilder(cmd).redirectErrorStream(true).start();
                    Thread out = new Thread(() -> new java.io.BufferedReader(new java.io.InputStreamReader(proc.getInputStream(),
                            java.nio.charset.StandardCharsets.UTF_8)).lines().forEach(l -> System.out.println("  " + l)));
                    out.start();
                    if (behind) break;
                    out.join();
                    System.out.println("  exit " + proc.waitFor());
                    Screen.pause(1500);
                    break;
                case "dump":
                    System.out.print(Screen.dump(a));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + line);
            }
            Screen.idle();
            follow(stack);
        }
        if (!stack.isEmpty()) {
            Activity a = stack.peek().get();
            System.out.println("screen: " + a.getClass().getName());
            System.out.print(Screen.dump(a));
            File png = new File(System.getProperty("shot", "target/screen.png"));
            Screen.shot(a, png);
            System.out.println("saved " + png.getAbsolutePath());
        }
    }

    /** Builds the activities the current one started, and drops the finished ones. */
    private static void follow(Deque<ActivityController<Activity>> stack) throws Exception {
        Screen.services();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        for (int guard = 0; guard < 20; guard++) {
            Activity a = stack.isEmpty() ? null : stack.peek().get();
            if (a != null && a.isFinishing()) {
                System.out.println("  finished " + a.getClass().getSimpleName());
                // as on a device: the screen below comes back (restart, resume) before the finished one stops
                ActivityController<Activity> gone = stack.pop().pause();
                if (!stack.isEmpty() && !stack.peek().get().isFinishing()) stack.peek().restart().resume();
                gone.stop().destroy();
                Screen.closeWindowsOf(a);
                Intent started = starts.remove(a);
                if (!stack.isEmpty() && started != null) {
                    hand(stack.peek().get(), started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                continue;
            }
            if (a != null && answerPermissions(a)) {
                continue;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                break;
            }
            boolean consent = next.getComponent() == null && next.getAction() == null && next.getData() == null;
            if (next.getComponent() == null && !consent) {
                android.content.pm.ResolveInfo own = app.getPackageManager().resolveActivity(next, 0);
                if (own != null && app.getPackageName().equals(own.activityInfo.packageName)) {
                    next.setClassName(app, own.activityInfo.name);
                }
            }
            if (next.getComponent() == null || !app.getPackageName().equals(next.getComponent().getPackageName())) {
                // no screen of this app: another app of the device takes it; the VPN consent (an empty intent here) is given
                System.out.println("  handed to the system: " + next.getAction() + " " + next.getData() + " " + next.getType()
                        + (next.getComponent() != null ? " " + next.getComponent().flattenToShortString() : ""));
                if (a != null && android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS.equals(next.getAction())) {
                    // the user turns on the app's do-not-disturb access on that settings page and comes back
                    shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE))
                            .setNotificationPolicyAccessGranted(true);
                    stack.peek().pause().stop().restart().start().resume();
                    System.out.println("  notification-policy access allowed");
                }
                if (a != null && (consent || next.getComponent() != null && next.getComponent().getPackageName().contains("vpndialogs"))) {
                    hand(a, next, Activity.RESULT_OK, null);
                }
                Intent picked = a == null ? null : answer(app, next);
                if (picked != null) {
                    // the camera, given EXTRA_OUTPUT, hands back no data
                    hand(a, next, Activity.RESULT_OK, picked.getData() != null ? picked : null);
                }
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            // as on a device: the screen below pauses, the new one comes up, then the one below stops
            ActivityController<Activity> below = stack.peek();
            if (below != null && !below.get().isFinishing()) below.pause();
            stack.push(Robolectric.buildActivity(cls, next).setup());
            if (below != null && !below.get().isFinishing()) below.stop();
            starts.put(stack.peek().get(), next);
            System.out.println("  started " + cls.getSimpleName());
            Screen.idle();
        }
        shown(stack.isEmpty() ? null : stack.peek().get());
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }

    private static android.widget.Toast lastToast;

    /** As a device reports it: the app's task on top and its process in the foreground while its screen a is shown. */
    private static void shown(Activity a) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.app.ActivityManager am = app.getSystemService(android.app.ActivityManager.class);
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        process.importance = a == null ? android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        if (a != null) {
            task.topActivity = task.baseActivity = a.getComponentName();
        }
        shadowOf(am).setTasks(a == null ? Collections.<android.app.ActivityManager.RunningTaskInfo>emptyList()
                : Collections.singletonList(task));
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    /** The device's camera takes a picture, its choosers pick a file put on the device; null for other apps. */
    private static Intent answer(android.content.Context app, Intent asked) throws Exception {
        Intent inner = asked.getParcelableExtra(Intent.EXTRA_INTENT);
        if (Intent.ACTION_CHOOSER.equals(asked.getAction()) && inner != null) {
            asked = inner;
        }
        String action = String.valueOf(asked.getAction());
        boolean camera = action.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        if (!camera && !action.equals(Intent.ACTION_GET_CONTENT) && !action.equals(Intent.ACTION_PICK)) {
            return null;
        }
        String type = asked.getType() != null ? asked.getType() : String.valueOf(asked.getData());
        boolean picture = camera || type.startsWith("image") || type.contains("images");
        if (picture && action.equals(Intent.ACTION_PICK)) {
            // the gallery: a picture of its camera folder, answered with its media address
            android.net.Uri media = cn.com.quarelor.ldbook.DevicePictures.picked();
            System.out.println("  answered with " + media);
            return new Intent().setData(media);
        }
        android.net.Uri out = asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (out == null) {
            File dir = android.os.Environment.getExternalStoragePublicDirectory(
                    picture ? android.os.Environment.DIRECTORY_DCIM : android.os.Environment.DIRECTORY_DOWNLOADS);
            dir.mkdirs();
            out = android.net.Uri.fromFile(new File(dir, picture ? "picture" + (++pictures) + ".jpg" : "report.txt"));
        }
        try (java.io.OutputStream o = app.getContentResolver().openOutputStream(out)) {
            if (camera && Start.picture != null) {
                Files.copy(Start.picture.toPath(), o);
            } else if (picture) {
                android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
                bmp.eraseColor(0xff3f7fbf);
                bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
            } else {
                o.write("A file picked on the device.\n".getBytes("UTF-8"));
            }
        }
        System.out.println("  answered with " + out);
        return camera ? new Intent() : new Intent().setData(out);
    }

    private static int pictures;

    /** The object a web view in the tree v gives its page's script as name. */
    private static Object jsObject(View v, String name) {
        Object o = v instanceof android.webkit.WebView ? shadowOf((android.webkit.WebView) v).getJavascriptInterface(name) : null;
        for (int i = 0; o == null && v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            o = jsObject(((android.view.ViewGroup) v).getChildAt(i), name);
        }
        return o;
    }
    /** the picture the camera takes (the step camera), or null: a plain one */
    private static File picture;

    /** A screen started for a result hands it back to the one that started it. */
    private static void hand(Activity to, Intent started, int code, Intent data) {
        try {
            shadowOf(to).receiveResult(started, code, data);
        } catch (RuntimeException notForResult) {
            // started without startActivityForResult: nothing to hand back
        }
    }

    /** The user allows what the screen asks for on the device's permission prompt. */
    private static boolean answerPermissions(Activity a) throws Exception {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        if (asked == null || answered.contains(asked)) {
            return false;
        }
        answered.add(asked);
        int[] results = new int[asked.requestedPermissions.length];
        shadowOf(a.getApplication()).grantPermissions(asked.requestedPermissions);
        Intent result = new Intent("android.content.pm.action.REQUEST_PERMISSIONS")
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        java.lang.reflect.Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(a, asked.requestCode, result);
        System.out.println("  allowed " + java.util.Arrays.toString(asked.requestedPermissions));
        Screen.idle();
        return true;
    }

    private static final java.util.Set<Object> answered =
            java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
}
