/*
 * Shows a MediaDialog built from the type passed by JavaScript and, when the dialog is dismissed,
 * sends its callType back as the success result. The callback is stored in a field, so the dismiss
 * listener answers the most recent execute call.
 */
package org.apache.cordova.core;

import android.app.Activity;
import android.content.DialogInterface;

import cn.com.quarelor.oa.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 显示媒体操作对话框，关闭时回调所选类型
 */
public class MediaActionDialogPlugin extends CordovaPlugin {
    private CallbackContext callback ;
    private Activity context;
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        callback=callbackContext;
        context=cordova.getActivity();
        if("mediaDialg".equals(action)){
            String type= args.getString(0);
            if(type!=null){
               showDialog(type);
            }else{
                callback.error("");
            }
            return true;
        }
        // Actions other than mediaDialg also return true and send no result.
        return true;
    }

    private void showDialog(String type){
        final MediaDialog dialog=new MediaDialog(cordova.getActivity(),R.style.oa_IgDialog,type);
        dialog.show();
        // The listener is attached after show; every dismissal sends whatever callType holds at
        // that moment.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                callback.success(dialog.callType);
            }
        });
    }
}
