/*
 * A Cordova plugin for phone features: playing media, calling, texting, recording audio or video,
 * picking files and opening files. Actions that start another activity return their result later
 * through onActivityResult. That method uses the callbackContext saved by the latest execute call
 * and reports a one-element JSONArray describing the resulting file. Request code CAPTURE_VIDEO
 * (1) and request code 0 both read a "filepath" extra. PHONE_MEDIA (200) resolves the returned
 * content Uri to a path.
 */
package org.apache.cordova.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.tools.Uri2Path;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.FileHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class PhonePlugin extends CordovaPlugin {

    private static final int PHONE_MEDIA = 200;

    private CallbackContext callbackContext;

    private static final String AUDIO_3GPP = "audio/3gpp";
    private static final String IMAGE_JPEG = "image/jpeg";
    private static final String VIDEO_3GPP = "video/3gpp";

    private Context context;

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        context = cordova.getActivity();
        // Results from onActivityResult go to this saved callback, so a later execute call
        // replaces the one waiting for an earlier result.
        this.callbackContext = callbackContext;
        if (action.equals("media_play")) {
            int mediaTypeId = args.getInt(0);
            String url = args.getString(1);
            // Type 1 opens VideoActivity with the url, and type 2 also sets the "video" flag. Any
            // other type does nothing but still returns true.
            switch (mediaTypeId) {
                case 1:
                    // 视频播放
                    Intent intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                    break;

                case 2:
                    Intent intent2 = new Intent(context, VideoActivity.class);
                    intent2.putExtra("url", url);
                    intent2.putExtra("video", true);
                    context.startActivity(intent2);
                    break;

                default:
                    break;
            }
            return true;
        } else if ("phonecall".equals(action)) {
            if (args.length() != 0) {
                // 拨打电话
                String phone = args.getString(0);
                // ACTION_CALL dials directly instead of showing the dialer, which needs the
                // CALL_PHONE permission on Android.
                Intent intent1 = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:" + phone));
                cordova.getActivity().startActivity(intent1);
            } else {
                callbackContext.error(context.getString(R.string.oa_phone_number_empty));
            }
            return true;
        } else if ("phonesms".equals(action)) {
            //发短信
            String phone = args.getString(0);
            Uri smsToUri = Uri.parse("smsto://" + phone);
            Intent intent1 = new Intent(android.content.Intent.ACTION_SENDTO,
                    smsToUri);
            cordova.getActivity().startActivity(intent1);
            return true;
        } else if ("show_dialog".equals(action)) {
            // 不做处理
        } else if ("media_record".equals(action)) {
            int mediaType = args.getInt(0);
            if (mediaType == 1) {
                //音频录制
                AudioRecordDialog audioDialog = new AudioRecordDialog(cordova.getActivity(),
                        this);
                audioDialog.setCancelable(false);
                audioDialog.show();
                return true;
            } else if (mediaType == 2) {
                //视频录制
                Intent intent3 = new Intent(cordova.getActivity(),
                        VideoRecordActivity.class);
                cordova.startActivityForResult(this, intent3, CAPTURE_VIDEO);
                return true;
            }
        } else if ("phoneFiles".equals(action)) {
            //手机上传文件
            String mimeTypePrefix = args.getString(0).trim();
            Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
            intent1.setType(mimeTypePrefix + "/*");
            cordova.startActivityForResult(this, intent1, PHONE_MEDIA);
            return true;
        } else if ("file_open".equals(action)) {
            //打开文件
            JSONObject filePlugin = args.getJSONObject(0);
            Intent intent = OpenFiles.openFile(filePlugin
                    .getString("url"));
            cordova.getActivity().startActivity(intent);
            return true;
        }
        return false;
    }
    /**
     * 创建返回参数 JSONObject
     *
     * @param path
     * @return
     */
    public JSONObject createMediaFile(String path) {
        // For a missing file, File reports lastModified and length as 0, and those zeros are put
        // in the object. A JSONException is logged, and the partly filled object is still
        // returned.
        File file = new File(path);
        JSONObject mediaFileObj = new JSONObject();
        try {
            mediaFileObj.put("name", file.getName());
            mediaFileObj.put("fullPath", "file://" + file.getAbsolutePath());
            mediaFileObj.put("type",
                    FileHelper.getMimeType(file.getAbsolutePath(), cordova));
            mediaFileObj.put("lastModifiedDate", file.lastModified());
            mediaFileObj.put("size", file.length());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mediaFileObj;

    }

    /**
     * Request code for VideoRecordActivity. Request code 0 is handled separately as a photo
     * result.
     */
    private static final int CAPTURE_VIDEO = 1;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any non-OK result, for any request code, reports "canceled" as an error.
        if (resultCode == Activity.RESULT_OK) {
            try {
                if (requestCode == CAPTURE_VIDEO) {
                    //视频录制
                    String path = intent.getStringExtra("filepath");
                    JSONArray mediaFiles = new JSONArray();
                    mediaFiles.put(createMediaFile(path));
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,
                            mediaFiles);
                    callbackContext.sendPluginResult(pluginResult);
                    return;
                } else if (requestCode == 0) {

                    //拍照
                    String path = intent.getStringExtra("filepath");
                    JSONArray mediaFiles = new JSONArray();
                    mediaFiles.put(createMediaFile(path));
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,
                            mediaFiles));
                    return;

                } else if (requestCode != PHONE_MEDIA) {
                    // Unknown request codes return without answering the callback.
                    return;
                }
            } catch (Exception e) {
                // For example, a null intent throws NullPointerException here, and it is sent back
                // as an error.
                callbackContext.error(e.toString());
                return;
            }
            // 上传文件
            Uri imageurl = intent.getData();
            JSONArray mediaFiles = new JSONArray();
            mediaFiles.put(createMediaFile(imageurl));
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,
                    mediaFiles));
        } else {
            callbackContext.error("canceled");
        }
    }

    /**
     * 创建返回参数 JSONObject
     *
     * @param uri
     * @return
     */
    private JSONObject createMediaFile(Uri uri) {
        File file = new File(Uri2Path.getImageAbsolutePath(cordova.getActivity(), uri));
        JSONObject mediaFileObj = new JSONObject();
        try {
            mediaFileObj.put("name", file.getName());
            mediaFileObj.put("fullPath", "file://" + file.getAbsolutePath());
            if (file.getAbsoluteFile().toString().endsWith(".3gp") || file.getAbsoluteFile().toString().endsWith(".3gpp")) {
                if (uri.toString().contains("/audio/")) {
                    mediaFileObj.put("type", AUDIO_3GPP);
                } else {
                    mediaFileObj.put("type", VIDEO_3GPP);
                }
            } else {
                mediaFileObj.put("type",
                        FileHelper.getMimeType(file.getAbsolutePath(), cordova));
            }
            mediaFileObj.put("lastModifiedDate", file.lastModified());
            mediaFileObj.put("size", file.length());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mediaFileObj;

    }

}
