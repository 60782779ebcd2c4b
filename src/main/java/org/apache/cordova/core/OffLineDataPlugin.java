/*
 * A Cordova plugin that stores and reads offline text by key through OffLineDataUtil. The first
 * argument is the key. For "save", the second argument is the text, and the call overwrites
 * whatever was stored under that key.
 */
package org.apache.cordova.core;

import android.content.Context;

import cn.com.quarelor.oa.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 离线数据存取插件
 *
 */
public class OffLineDataPlugin extends CordovaPlugin {

    private Context context;
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        context = cordova.getActivity();
        // The key is read before the action is checked, so any action called without arguments
        // throws JSONException.
        String fileName = args.getString(0);
        if("save".equals(action)) {
            if(OffLineDataUtil.saveDate(fileName, args.getString(1))) {
                callbackContext.success(context.getString(R.string.oa_file_save_success));
            } else {
                callbackContext.error(context.getString(R.string.oa_file_save_fail));
            }
            return true;
        }else if("read".equals(action)) {
          	// A null result means there is no file for the key or it could not be read. A stored
          	// empty string still counts as a success.
          	String str = OffLineDataUtil.readDate(context, fileName);
            if(str != null) {
                callbackContext.success(str);
            } else {
                callbackContext.error(context.getString(R.string.oa_file_read_fail));
            }
            return true;
        }
        // Returning false tells Cordova the action is unknown.
        return false;
    }

}
