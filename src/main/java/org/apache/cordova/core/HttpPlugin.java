/*
 * Exposes HTTP GET and POST calls and form-plus-attachment uploads to Cordova JavaScript, choosing
 * the path by the action name passed to execute. The get, mr_get, post and post_array actions
 * first send a kept NO_RESULT, then run a blocking HttpURLConnection request on Cordova's thread
 * pool and answer with a JSON string holding code and content, showing a progress dialog while
 * they work. upload_attachment posts the form through OkHttpUtils and, when attachments exist and
 * the server accepts the form, hands the returned item_id to uploadTask, which streams every file
 * in one POST; upload_attachments runs uploadTask directly. The dialog, attachment list, item_id
 * and context are instance fields that each execute call overwrites, so overlapping calls share
 * them.
 */
package org.apache.cordova.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.WordTool;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 定义网络请求、附件上传等插件方法
 */
public class HttpPlugin extends CordovaPlugin {
    private CallbackContext callbackContext;//用于回调
    /**
     * One progress dialog shared by all actions; shwoDialog replaces it and dismiss hides it, both
     * on the UI thread.
     */
    private Dialog dialog;
    /**
     * Set by upload_attachment from whether the attachment array is non-empty; decides whether a
     * successful form post is followed by uploadTask.
     */
    private boolean isHaveFj = false;//是否含有附件
    /**
     * Attachment descriptors, each an object with path, type and name; uploadTask reads it in both
     * of its passes.
     */
    private JSONArray attachmentArray;//附件列表
    /**
     * Id returned by the form post and sent with the files; upload_attachments clears it to null
     * before uploading.
     */
    private String item_id;//一个申请事物的id
    /**
     * Activity captured on each execute; uploadTask uses it for error strings and the handwriting
     * action passes it to WordTool.
     */
    private Context mContext;



    /**
     * 显示进度条
     */
    private void shwoDialog() {
        // Posting to the UI thread lets worker threads call this; an earlier dialog is dismissed
        // first so only the newest one stays on screen.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = new ProcessDBuilder(cordova.getActivity()).setNormalRotate().create();
                dialog.show();
            }
        });
    }

    /**
     * 隐藏进度条的方法
     */
    private void dismiss() {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The isShowing check makes the call do nothing when no dialog is shown or it was
                // already closed.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 文件上传用的方法，将输入流写入输出流
     *
     * @param input  输入流
     * @param output 输出流
     */
    private void uploadFile(InputStream input, OutputStream output)
            throws IOException {
        // Copies in 2048-byte chunks until read returns -1; neither stream is closed here, so the
        // caller owns both.
        byte[] buffer = new byte[2048];
        int counter = 0;
        while ((counter = input.read(buffer)) != -1) {
            output.write(buffer, 0, counter);
        }
    }

    /**
     * 读完输入流并返回其字节长度
     */
    private long uploadFile(InputStream input)
            throws IOException {
        // Drains the stream only to measure it and discards the bytes, e.g. a 5000-byte file is
        // read as 1024+1024+1024+1024+904 = 5000.
        byte[] buffer = new byte[1024];
        int counter = 0;
        long len = 0;
        while ((counter = input.read(buffer)) != -1) {
            len += counter;
        }
        return len;
    }

    /**
     * cordova的核心方法,通过该方法，hybrid app中的js代码调用Native的功能
     */
    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext)
            throws JSONException {
        // The url is read from args index 0 for every action, before the action is known.
        mContext = cordova.getActivity();
        this.callbackContext = callbackContext;
        final String url = args.getString(0);
        if (action.equals("get")) {
            // A kept NO_RESULT tells Cordova the answer will arrive later, so the JavaScript
            // callback stays registered until the worker thread calls success or error.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);

            // The request blocks, so it runs on Cordova's thread pool rather than on the thread
            // that called execute.
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        shwoDialog();
                        HttpResponse response = sendHttpGetRequest(url);
                        JSONObject result = new JSONObject();

                        result.put("code", response.getResponseCode());
                        // Content is tried as a JSON object, then as a JSON array; an empty body
                        // (non-200 replies give "") leaves content out, e.g. the result is just
                        // {"code":404}, while a non-empty body that is neither throws into the
                        // outer catch and is reported through error.
                        try {
                            JSONObject JResult = new JSONObject(response.getResponseContent());
                            result.put("content", JResult);
                        } catch (JSONException jsonException) {
                            if (!TextUtils.isEmpty(response.getResponseContent())) {
                                JSONArray JResult = new JSONArray(response.getResponseContent());
                                result.put("content", JResult);
                            }
                        }
                        // The result goes back as a JSON string, not an object, so the JavaScript
                        // side must parse it.
                        callbackContext.success(result.toString());
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(e.getMessage());
                        dismiss();
                    }
                }
            });

            return true;
        } else if (action.equals("getAndGotoHandwriten")) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            // args index 1 is the file name handed to WordTool along with the flowInfo object of
            // the response.
            final String fileName = args.getString(1);
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        shwoDialog();
                        HttpResponse response = sendHttpGetRequest(url);
                        // The body is parsed once to check it is a JSON object and turn it back
                        // into text, then parsed again to reach flowInfo; a missing flowInfo
                        // throws and is reported. On success no result is sent, only the dialog is
                        // closed.
                        String template = new JSONObject(response.getResponseContent()).toString();
                        JSONObject data=new JSONObject(template);
                        JSONObject flowInfoBean=data.getJSONObject("flowInfo");

                        WordTool.turntoWorkPard(mContext, fileName,flowInfoBean ,template,"");
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(e.getMessage());
                        dismiss();
                    }
                }
            });

            return true;
        } else if (action.equals("mr_get")) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);

            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        shwoDialog();
                        HttpResponse response = sendHttpGetRequest(url);
                        JSONObject result = new JSONObject();

                        result.put("code", response.getResponseCode());
                        // Unlike get, the body must be a JSON array; an empty or object body
                        // throws and is reported through error.
                        JSONArray JResult = new JSONArray(response.getResponseContent());
                        result.put("content", JResult);

                        callbackContext.success(result.toString());

                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        callbackContext.error(e.getMessage());
                        dismiss();
                    }
                }
            });

            return true;
        } else if (action.equals("post")) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);

            // args index 1 is the raw request body; getBytes encodes it with the platform default
            // charset.
            final String params = args.getString(1);
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        shwoDialog();
                        HttpResponse response = sendHttpPostRequest(url, params.getBytes());
                        JSONObject result = new JSONObject();

                        result.put("code", response.getResponseCode());
                        // The body must be a JSON object; a non-200 reply has empty content, so it
                        // fails here and is reported through error.
                        JSONObject JResult = new JSONObject(response.getResponseContent());
                        result.put("content", JResult);

                        callbackContext.success(result.toString());
                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismiss();
                        callbackContext.error(e.getMessage());
                    }
                }
            });
            return true;
        } else if (action.equals("post_array")) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);

            final String params = args.getString(1);
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        shwoDialog();
                        HttpResponse response = sendHttpPostRequest(url, params.getBytes());
                        JSONObject result = new JSONObject();

                        result.put("code", response.getResponseCode());
                        // The array body is wrapped so content is still an object, e.g. a body of
                        // [1,2] becomes content {"data":[1,2]}.
                        JSONObject JResult = new JSONObject();
                        JSONArray list = new JSONArray(response.getResponseContent());
                        JResult.put("data", list);
                        result.put("content", JResult);

                        callbackContext.success(result.toString());

                        dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismiss();
                        callbackContext.error(e.getMessage());
                    }
                }
            });

            return true;
        } else if (action.equals("upload_attachment")) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginResult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginResult);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shwoDialog();
                }
            });

            // args index 0 is an object with actionurl, attachment and formjson; formjson is
            // URL-encoded and sent as a single form field.
            String actionurl = args.getJSONObject(0).getString("actionurl");
            attachmentArray = args.getJSONObject(0).getJSONArray("attachment");
            // Recorded before the post so onSuccess knows whether a file upload must follow.
            isHaveFj = attachmentArray.length() > 0;
            Map<String, String> params = new HashMap<>();
            try {
                params.put("formjson", URLEncoder.encode(args.getJSONObject(0).getString("formjson"), "UTF-8"));
                OkHttpUtils.getInstance();
                OkHttpUtils.post().url(actionurl).params(params).build().execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        super.onSuccess(content);
                        try {
                            JSONObject response = new JSONObject(content);
                            // The server signals acceptance by a success field equal to the string
                            // "1"; any other value is reported through error with the body as
                            // content.
                            if ("1".equals(response.getString("success"))) {
                                if (isHaveFj) {
                                    // item_id from this response goes into the field that
                                    // uploadTask reads when it builds its formjson header.
                                    item_id = response.getString("item_id");
                                    // The same args array goes to uploadTask, which reads fjurl
                                    // and type from formjson; the dialog stays up until
                                    // onPostExecute.
                                    new uploadTask(callbackContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
                                } else {
                                    // With no attachments the form response is the final answer,
                                    // wrapped with code 200.
                                    dialog.dismiss();
                                    JSONObject result = new JSONObject();
                                    result.put("content", new JSONObject(content));
                                    result.put("code", 200);
                                    callbackContext.success(result.toString());
                                }
                            } else {
                                dialog.dismiss();
                                JSONObject result = new JSONObject();
                                result.put("content", new JSONObject(content));
                                result.put("code", 200);
                                // Code 200 here only means the HTTP call returned; rejection is
                                // signalled by calling error instead of success.
                                callbackContext.error(result.toString());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            try {
                                JSONObject result = new JSONObject();
                                result.put("content", e.getMessage());
                                result.put("code", 200);
                                callbackContext.error(result.toString());
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A network failure is reported through error with content {} and code
                        // 200.
                        dialog.dismiss();
                        try {
                            JSONObject result = new JSONObject();
                            result.put("content", new JSONObject());
                            result.put("code", 200);
                            callbackContext.error(result.toString());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        } else if (action.equals("upload_attachments")) {
            // Uploads files without a preceding form post; item_id is cleared, and since org.json
            // drops keys whose value is null, the formjson header is sent without item_id.
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    shwoDialog();
                }
            });
            uploadTask task = new uploadTask(callbackContext);
            item_id = null;
            attachmentArray = args.getJSONObject(0).getJSONArray("attachment");
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
            return true;
        } else {
            // Unknown actions return false, which Cordova reports back to JavaScript as an invalid
            // action.
            return false;
        }
    }

    /**
     * Sends data as the POST body and reads the reply only on 200; the connection is disconnected
     * in finally even when writing or reading throws. The reply is decoded with the platform
     * default charset.
     */
    private HttpResponse sendHttpPostRequest(String url, byte[] data) throws Exception {
        HttpResponse result = new HttpResponse();
        URL target = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestProperty("content-type", "text/html");
        conn.setConnectTimeout(30000);
        try {
            // Null or empty data skips the output stream, so the request goes out with no body.
            if (data != null && data.length > 0) {
                OutputStream os = conn.getOutputStream();
                os.write(data);
                os.flush();
                os.close();
            }
            // Any code other than 200, including other 2xx codes, gives empty content and the real
            // code.
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                byte[] buffer = FileUtil.readStream(is);
                result.setResponseContent(new String(buffer));
                result.setResponseCode(200);
                is.close();
            } else {
                result.setResponseContent("");
                result.setResponseCode(conn.getResponseCode());
                Log.d("getResponseCode=", conn.getResponseCode() + "");
            }
        } finally {
            conn.disconnect();
        }
        return result;
    }

    /**
     * Static so goToHandWrite can use it without a plugin instance; only a connect timeout is set
     * and the reply is decoded as UTF-8.
     */
    private static HttpResponse sendHttpGetRequest(String url) throws Exception {
        HttpResponse result = new HttpResponse();
        URL target = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) target.openConnection();
        conn.setRequestMethod("GET");
        conn.setConnectTimeout(30000);
        // getResponseCode sends the request; a non-200 code gives empty content.
        if (conn.getResponseCode() == 200) {
            InputStream is = conn.getInputStream();
            byte[] buffer = FileUtil.readStream(is);
            result.setResponseContent(new String(buffer, "utf-8"));
            result.setResponseCode(200);
        } else {
            result.setResponseContent("");
            result.setResponseCode(conn.getResponseCode());
            Log.d("getResponseCode=", conn.getResponseCode() + "");
        }
        return result;
    }

    /**
     * The handwriting flow for native callers: it shows its own dialog on the calling thread, so
     * it is meant for the UI thread, then fetches the template and opens WordTool on the app's
     * executor.
     */
    public static void goToHandWrite(final Activity mContext,final String url, final String fileName) {
        final Dialog dialog=new ProcessDBuilder(mContext).setNormalRotate().create();
        dialog.show();
        MyOAApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpResponse response = sendHttpGetRequest(url);
                    String template = new JSONObject(response.getResponseContent()).toString();
                    JSONObject data=new JSONObject(template);
                    JSONObject flowInfoBean=data.getJSONObject("flowInfo");
                    WordTool.turntoWorkPard(mContext, fileName,flowInfoBean ,template,"");
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    // Errors only close the dialog; nothing else is reported to the caller.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Holder for a status code and body text; both request methods set content to "" for non-200
     * replies, never null.
     */
    public static class HttpResponse {
        private int responseCode;
        private String responseContent;

        public int getResponseCode() {
            return responseCode;
        }

        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }

        public String getResponseContent() {
            return responseContent;
        }

        public void setResponseContent(String responseContent) {
            this.responseContent = responseContent;
        }
    }

    /**
     * 通过WEB端上传文件
     */
    class uploadTask extends AsyncTask<JSONArray, Void, BackMessage> {
        /**
         * Kept per task so the result goes to the call that started it, even if a later execute
         * has changed the plugin's fields.
         */
        private final CallbackContext callbackContext;

        uploadTask(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        @Override
        protected BackMessage doInBackground(JSONArray... params) {
            JSONArray args = params[0];
            BackMessage backMessage = new BackMessage();
            try {
                // formjson is a JSON string inside args index 0; its fjurl is the upload address
                // and its type is copied into the header.
                JSONObject form = new JSONObject(args.getJSONObject(0).getString("formjson"));
                String fileActionUrl = form.getString("fjurl");
                String type = form.getString("type");
                JSONObject jsonParam = new JSONObject();
                // item_id comes from the preceding form post, or is null for upload_attachments.
                jsonParam.put("item_id", item_id);
                jsonParam.put("type", type);
                URL target = new URL(fileActionUrl);
                HttpURLConnection conn = (HttpURLConnection) target.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestProperty("Accept-Charset", "utf-8");
                conn.setRequestProperty("content-type", "mutipart/form-data");
                // The whole form goes URL-encoded in the form header and the small item_id/type
                // object in formjson; the files header is added below once the lengths are known.
                conn.setRequestProperty("form", URLEncoder.encode(args.getJSONObject(0).getString("formjson"), "utf-8"));
                conn.setRequestProperty("formjson", jsonParam.toString());
                conn.setConnectTimeout(60000);
                // With no attachments no body is written, and the request is sent when the
                // response code is read.
                if (attachmentArray != null && attachmentArray.length() > 0) {
                    String jsfiles = "";
                    String spe;
                    // Pass one works out each file's length for the header and keeps re-encoded
                    // JPEG bytes by index, so pass two sends exactly the bytes that were measured.
                    Map<Integer, ByteArrayOutputStream> map = new HashMap<>();//保存重新压缩后的图片数据
                    for (int i = 0; i < attachmentArray.length(); i++) {
                        // spe puts commas between entries, e.g. two files give [{...},{...}].
                        if (i == 0) {
                            spe = "";
                        } else {
                            spe = ",";
                        }
                        String path = attachmentArray.getJSONObject(i).getString("path");
                        String ty = attachmentArray.getJSONObject(i).getString("type");
                        String name = attachmentArray.getJSONObject(i).getString("name");
                        name = path.substring(path.lastIndexOf("/") + 1);
                        if (path.startsWith("file:")) {
                            path = path.replace("file://", "");
                        }
                        // Paths ending in jpg or JPEG (case as written) are decoded and re-encoded
                        // at quality 100; others, such as .jpeg or .png, are sent as stored.
                        if (path.endsWith("jpg") || path.endsWith("JPEG")) {
                            Bitmap bitmap = BitmapFactory.decodeFile(path);
                            // A file that cannot be decoded stops the whole upload with the
                            // image-load-fail message before anything is sent.
                            if (bitmap == null) {
                                backMessage.success = false;
                                backMessage.msg = mContext.getString(R.string.oa_image_load_fail);
                                return backMessage;
                            }
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                            baos.flush();
                            // Each entry looks like {"type":"t","name":"b.jpg","len":"2048"}, with
                            // len as a quoted number.
                            jsfiles = jsfiles + spe + "{\"type\":" + "\"" + ty + "\"" + ",\"name\":" + "\"" + name + "\",\"len\":" + "\"" + baos.size() + "\"}";
                            map.put(i, baos);
                        } else {
                            InputStream in = new FileInputStream(path);
                            // Other files are measured by reading them through once; pass two
                            // reads them again.
                            jsfiles = jsfiles + spe + "{\"type\":" + "\"" + ty + "\"" + ",\"name\":" + "\"" + name + "\",\"len\":" + "\"" + uploadFile(in) + "\"}";
                            in.close();
                        }
                    }
                    jsfiles = "[" + jsfiles + "]";
                    // The file list travels as a header, so it must be complete before
                    // getOutputStream starts the request body.
                    conn.addRequestProperty("files", jsfiles);
                    OutputStream dos = conn.getOutputStream();
                    try {
                        // Pass two walks the same indices in the same order as pass one, so body
                        // segments line up with header entries.
                        for (int i = 0; i < attachmentArray.length(); i++) {
                            String path1 = attachmentArray.getJSONObject(i).getString("path");
                            if (path1.startsWith("file:")) {
                                path1 = path1.replace("file://", "");
                            }
                            if (map.containsKey(i)) {
                                // Buffered JPEG bytes are written, then closed and removed from
                                // the map.
                                dos.write(map.get(i).toByteArray());
                                map.get(i).close();
                                map.remove(i);
                            } else {
                                InputStream in = new FileInputStream(path1);
                                try {
                                    uploadFile(in, dos);
                                } finally {
                                    in.close();
                                }
                            }
                        }
                        dos.flush();
                        dos.close();
                    } catch (IOException e) {
                        conn.disconnect();
                        throw e;
                    }
                }
                // getResponseCode completes the request; on 200 the body text becomes msg and code
                // is set to 200.
                if (conn.getResponseCode() == 200) {
                    // http.keepAlive is a JVM-wide system property, so setting it affects later
                    // HttpURLConnection requests in the process, not only this one.
                    System.setProperty("http.keepAlive", "false");
                    InputStream is = conn.getInputStream();
                    byte[] buffer = FileUtil.readStream(is);
                    backMessage.success = true;
                    backMessage.code = 200;
                    backMessage.msg = new String(buffer);
                    return backMessage;
                } else {
                    // On other codes msg holds the code as text, e.g. "500", and code stays 0.
                    backMessage.success = false;
                    backMessage.msg = conn.getResponseCode() + "";
                    return backMessage;
                }
            } catch (Exception e) {
                e.printStackTrace();
                backMessage.success = false;
                backMessage.msg = e.getMessage();
                return backMessage;
            }
        }


        @Override
        protected void onPostExecute(BackMessage bgMsg) {
            super.onPostExecute(bgMsg);
            dialog.dismiss();
            try {
                if (bgMsg.success) {
                    JSONObject result = new JSONObject();
                    result.put("content", new JSONObject(bgMsg.msg));
                    result.put("code", bgMsg.code);
                    callbackContext.success(result.toString());
                } else {
                    // Failures pass msg as it is: a status code, an exception message or the
                    // image-load text.
                    callbackContext.error(bgMsg.msg);
                }
            } catch (JSONException e) {
                try {
                    JSONObject result = new JSONObject();
                    result.put("content", e.getMessage());
                    result.put("code", bgMsg.code);
                    callbackContext.error(result.toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    /**
     * Result of uploadTask: success flag, HTTP code (0 unless the upload got 200) and either the
     * response body or an error text.
     */
    private class BackMessage {
        public boolean success;
        public int code;
        public String msg;
    }

}
