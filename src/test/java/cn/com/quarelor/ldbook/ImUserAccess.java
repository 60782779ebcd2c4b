package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.Callable;

import cn.com.quarelor.ldbook.model.TalkerRow;

/** ImUser for the tests of the messaging screens in sub-packages. */
public final class ImUserAccess {
    private ImUserAccess() {
    }

    public static void login(String uid, String name) throws Exception {
        ImUser.login(uid, name);
    }

    public static String createGroup(String name, String... others) throws Exception {
        return ImUser.createGroup(name, others);
    }

    public static void send(byte[] request) {
        ImUser.send(request);
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        ImUser.waitFor(condition);
    }

    public static TalkerRow row(String pid, String name, int rowType) {
        return ImUser.row(pid, name, rowType);
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
        return ImUser.open(cls, intent);
    }

    /** Starts collecting the app's events; pass the result to await. */
    public static Object listen() {
        return ImUser.listen();
    }

    public static <E> E await(Object events, Class<E> type) throws Exception {
        return ImUser.await((ImUser.Events) events, type);
    }
}
