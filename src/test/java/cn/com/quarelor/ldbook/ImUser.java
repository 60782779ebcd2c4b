package cn.com.quarelor.ldbook;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.com.quarelor.gctx.Screen;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import stub.server.ImTcp;
import stub.server.StandIns;

/** Signs a stand-in user in on this app as a login does (saved account, IM service started and bound, TCP up). */
final class ImUser {
    static final String ZHANGSAN = "1001";
    static final String LISI = "1002";
    static final String WANGWU = "1003";

    private ImUser() {
    }

    /** Logs the user in and waits until the chat server has the session. */
    static void login(final String uid, String name) throws Exception {
        // the IM service of an earlier login (an earlier test) leaves: socket closed, no reconnecting
        try {
            PushSDK.getInstance().exit();
        } catch (Throwable gone) {
            // torn down with its application
        }
        // the launch ends what an earlier one left running; an IM service an earlier test made another way hears
        // the app's disconnect; the server lets that session go before this one comes
        Screen.launch();
        de.greenrobot.event.EventBus.getDefault().post(new cn.com.quarelor.ldbook.event.DisconnectEvent());
        Screen.pause(300);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ImTcp.isOnline(uid);
            }
        });
        StandIns.start();
        final MyApp app = MyApp.getInstance();
        app.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit()
                .putString("uid", uid).putString("username", uid).putString("urealname", name)
                .putString("cid", "1").putBoolean("isonline", true).remove("loginout_tcp")
                .putString("login_base_url", "http://127.0.0.1:" + StandIns.HTTP_PORT + "/").commit();
        app.setAccount(null);
        app.parseChatAddress("127.0.0.1:" + StandIns.TCP_PORT);
        app.setLoginOut(false);
        // the app starts and binds its IM service, the host runs it (one service, one session)
        PushSDK.getInstance().registerApp(false);
        Screen.services();
        Screen.idle();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.isConnected() && ImTcp.isOnline(uid);
            }
        });
    }

    /** Sends a request through the app's bound IM service, as the screens do. */
    static void send(byte[] request) {
        assertTrue("the IM service takes the request", PushSDK.getInstance().sendData(MyApp.getContext(), request) != 0);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Screen.pause(100);
        }
    }

    /** Makes a group through the app's service, as the group pickers do; returns its id once the app stored it. */
    static String createGroup(final String name, String... others) throws Exception {
        cn.com.quarelor.ldbook.web.Method.StrList members = new cn.com.quarelor.ldbook.web.Method.StrList();
        members.addAll(java.util.Arrays.asList(others));
        send(cn.com.quarelor.ldbook.web.SendRequest.CreateGroup(MyApp.getInstance().getAccount().getUserid(), name, members, 1));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new com.activeandroid.query.Select().from(cn.com.quarelor.ldbook.model.ChannelPojo.class)
                        .where("cname=?", name).exists();
            }
        });
        return new com.activeandroid.query.Select().from(cn.com.quarelor.ldbook.model.ChannelPojo.class)
                .where("cname=?", name).<cn.com.quarelor.ldbook.model.ChannelPojo>executeSingle().getChannelId();
    }

    /** Collects what the app posts on its event bus while a test waits for one kind. */
    public static class Events {
        final java.util.List<Object> seen = new java.util.concurrent.CopyOnWriteArrayList<>();

        @de.greenrobot.event.Subscribe
        public void onEvent(Object e) {
            seen.add(e);
        }
    }

    static Events listen() {
        Events e = new Events();
        de.greenrobot.event.EventBus.getDefault().register(e);
        return e;
    }

    /** Waits for the first posted event of the type. */
    static <E> E await(final Events events, final Class<E> type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Object o : events.seen) {
                    if (type.isInstance(o)) return true;
                }
                return false;
            }
        });
        de.greenrobot.event.EventBus.getDefault().unregister(events);
        for (Object o : events.seen) {
            if (type.isInstance(o)) return type.cast(o);
        }
        return null;
    }

    /** A message of mine to talker (a person or group) that failed to go, as the chat stores it: body "content||file" when it has a file. */
    static MessagePojo failed(String talker, int type, String content, String file) {
        MessagePojo line = new MessagePojo();
        line.setTalker(talker);
        line.setSender(ZHANGSAN);
        line.setMid(ZHANGSAN);
        line.setIssend(1);
        line.setMsgType(type);
        line.setContent(content);
        line.setFilePath(file);
        line.setSendBody(file == null ? content : content + "||" + file);
        line.setCreateTime(MyApp.getInstance().getCurrentTime());
        line.setCid(MyApp.getInstance().getAccount().getCid());
        line.setServerId("r" + System.nanoTime());
        line.setSuccess(false);
        line.save();
        return line;
    }

    /**
     * Taps the screen's resend mark and confirms; once the message counts as sent, answers the mark of its row as
     * the list shows it (a page of history that comes in meanwhile may have moved the list and the row's view).
     */
    static View resend(Activity screen, final MessagePojo line) throws Exception {
        View mark = Screen.find(screen, "iv_resend");
        Screen.tap(mark);
        Screen.idle();
        Screen.tap(Screen.find(screen, "确定"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return new com.activeandroid.query.Select().from(MessagePojo.class).where("Id=?", line.getId())
                        .<MessagePojo>executeSingle().isSuccess();
            }
        });
        Screen.pause(500);
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof ItemRow && ((ItemRow) row).getId() == line.getId()) {
                list.setSelection(i);
                Screen.pause(200);
                return list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(mark.getId());
            }
        }
        throw new AssertionError("no row of the message");
    }

    static TalkerRow row(String pid, String name, int rowType) {
        TalkerRow row = new TalkerRow();
        row.setPid(pid);
        row.setName(name);
        row.setRowType(rowType);
        return row;
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        intent.setClass(MyApp.getContext(), cls);
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        Screen.idle();
        return c.get();
    }

    /** Whether a shown text view of the activity holds the text. */
    static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    private static boolean shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits until the activity shows the text. */
    static void waitShows(final Activity a, final String text) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return shows(a, text);
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("'" + text + "' not shown:\n" + Screen.dump(a.getWindow().getDecorView()));
        }
    }
}
