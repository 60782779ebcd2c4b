/*
 * Handles two image actions from JavaScript: viewpic opens ShowImageActivity with the whole
 * argument array as a JSON string extra, and download saves the image at imgUrl of args index 0
 * through ImageLoader and returns the local path. Other actions return false.
 */
package org.apache.cordova.core;

import android.content.Intent;

import cn.com.quarelor.oa.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 定义与图片查看有关的插件
 */
public class ImageViewPlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException
    {
        if ("viewpic".equals(action)) {
            Intent intent = new Intent(cordova.getActivity(), ShowImageActivity.class);
            intent.putExtra("json",args.toString());
            cordova.getActivity().startActivity(intent);
            return true;
        }else if("download".equals(action)){
            // The download runs synchronously inside execute, and its outcome is sent through a
            // single success or error call.
            if(args.length()>0){
                String path=ImageLoader.downloadImageWithUrl(args.getJSONObject(0).getString("imgUrl"));
                if (path != null) {
                    callbackContext.success(path);
                } else {
                    callbackContext.error(cordova.getActivity().getString(R.string.oa_download_err));
                }
            }else{
                callbackContext.error(cordova.getActivity().getString(R.string.oa_no_url));
            }
            return true;
        }else {
            return false;
        }
    }
}
