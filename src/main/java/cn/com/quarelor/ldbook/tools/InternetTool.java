package cn.com.quarelor.ldbook.tools;

import android.content.Context;

import cn.com.quarelor.ldbook.util.NetworkUtil;

/**
 * Whether the device has a connected network.
 */
public class InternetTool {

    public static boolean haveInternet(Context context) {
        return NetworkUtil.isNetworkConnected(context);
    }
}
