package cn.com.quarelor.ldbook.tools;

import android.os.Handler;

/**
 * Posts a bare message (by its what) to a handler.
 */
public class MsgTool {

    public static void sendMessage(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }
}
