/*
 * Sends locally held media and form attachments to a server as one streamed POST body made of
 * length-prefixed blocks followed by raw file bytes. uploadMedia writes the instance id, then a
 * JSON list describing every media file held by ToolBox, then each file's contents in that same
 * order. uploadData first normalizes and sizes each new attachment in the shape cache for hashId,
 * re-encoding JPEGs into memory. It then writes the URL-encoded form JSON and streams the
 * attachment bytes in list order. Both report through UploadListener: uploadBegin before the
 * request, and uploadFinish with the response body, or an empty string on any failure.
 */
package cn.com.quarelor.oa.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.shapes.AttachObject;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.LogUtil;
import cn.com.quarelor.word.util.TrueManager;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadDataUtil {

    /**
     * Time in milliseconds of the last accepted uploadData call, shared by every caller; it is
     * updated only when a call passes the 2000 ms gap, so rejected calls do not extend the wait.
     */
    private static long mLastClickTime;

    /**
     * 上传媒体文件
     *
     * @param context
     * @param url
     * @param instanceId
     * @param uploadListener
     */
    public static void uploadMedia(final Context context, final String url, final String instanceId, final UploadListener uploadListener) {
        // uploadBegin runs on the caller's thread, while uploadFinish below runs on the executor's
        // thread.
        uploadListener.uploadBegin();
        MyOAApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                OkHttpClient okHttpClient = OkHttpUtils.getInstance().getOkHttpClient();
                RequestBody requestBody = new RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return MediaType.parse("application/json;charset=utf-8");
                    }

                    @Override
                    public void writeTo(BufferedSink bufferedSink) throws IOException {
                        try {
                            // 写入instanceId
                            byte[] instanceIdBytes = instanceId.getBytes("utf-8");
                            // Each block is preceded by its byte length as encoded by
                            // Utils.int2Byte; the length counts UTF-8 bytes, not characters.
                            bufferedSink.write(Utils.int2Byte(instanceIdBytes.length));
                            bufferedSink.write(instanceIdBytes);
                            Map<String, FileObject> medias = ToolBox.getInstance().getMedias();
                            JSONArray jsonArray = new JSONArray();
                            Iterator it = medias.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry entry = (Map.Entry) it.next();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", entry.getKey());
                                jsonObject.put("len", ((FileObject) entry.getValue()).getFile().length());
                                String fileName = ((FileObject) entry.getValue()).getFile().getName();
                                // type is the text after the last dot, e.g. "clip.mp4" gives
                                // "mp4"; a name with no dot yields the whole name, since
                                // lastIndexOf returns -1 and the substring starts at 0.
                                jsonObject.put("type", fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()));
                                jsonArray.put(jsonObject);
                            }
                            byte[] jsonBytes = jsonArray.toString().getBytes("utf-8");
                            // 写入媒体信息json的长度
                            bufferedSink.write(Utils.int2Byte(jsonBytes.length));
                            // 写入媒体文件的json数组
                            bufferedSink.write(jsonBytes);

                            // Contents follow with no separators, in the same iteration order as
                            // the JSON entries, so each file's bytes line up with its len value
                            // only while the map and the files stay unchanged between the two
                            // passes.
                            it = medias.entrySet().iterator();
                            while (it.hasNext()) {
                                Map.Entry entry = (Map.Entry) it.next();
                                System.out.println("media: len: " + ((FileObject) entry.getValue()).getFile().length());
                                InputStream inputStream = new FileInputStream(((FileObject) entry.getValue()).getFile());
                                try {
                                    FileUtil.uploadFile(inputStream, bufferedSink);
                                } finally {
                                    inputStream.close();
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                };
                Request request = new Request.Builder().url(url).post(requestBody).build();
                try {
                    Response response = okHttpClient.newCall(request).execute();
                    // A non-success response is closed unread and, like any exception (including
                    // an IOException thrown from writeTo), is reported as an empty string.
                    if (response.isSuccessful()) {
                        uploadListener.uploadFinish(response.body().string());
                    } else {
                        response.close();
                        uploadListener.uploadFinish("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    uploadListener.uploadFinish("");
                }
            }
        });
    }

    /**
     * 上传数据
     *
     * @param context
     * @param url
     * @param fileObj
     * @param needStamp
     * @param other
     * @param uploadListener
     * @param trueJson
     * @param trueform
     * @param hashId
     * @param callHashId
     * @param trueFormFlag
     */
    public static void uploadData(final Context context, final String url, final FileObject fileObj, boolean needStamp, JSONObject other, final UploadListener uploadListener, final JSONObject trueJson, final String trueform, final String hashId, final String callHashId, final boolean trueFormFlag) {
        // A call proceeds only if more than 2000 ms have passed since the last accepted one. For
        // example, after a call accepted at 10000, a call at 12000 gives a gap of 2000 and is
        // rejected with a toast and no listener callbacks, while a call at 12001 proceeds.
        long nowTime = System.currentTimeMillis();
        if (nowTime - mLastClickTime > 2000) {
            mLastClickTime = nowTime;
            if (uploadListener != null) {
                uploadListener.uploadBegin();
            }
            // Running on THREAD_POOL_EXECUTOR lets uploads run concurrently instead of queuing on
            // AsyncTask's default serial executor; url arrives as params[0].
            new AsyncTask<String, Void, String>() {
                @Override
                protected String doInBackground(String... params) {
                    String url = params[0];
                    OkHttpClient okHttpClient = OkHttpUtils.getInstance().getOkHttpClient();
                    RequestBody requestBody = new RequestBody() {
                        @Override
                        public MediaType contentType() {
                            return MediaType.parse("application/json;charset=utf-8");
                        }

                        @Override
                        public void writeTo(BufferedSink bufferedSink) throws IOException {
                            // Holds re-encoded JPEG bytes keyed by attachment index; the map is
                            // filled in the first loop and drained in the second, so the size
                            // recorded for each attachment matches the bytes actually sent.
                            Map<Integer, ByteArrayOutputStream> map = new HashMap<>();
                            // The first pass only prepares attachments whose newfile is "true": it
                            // normalizes the path and records size, user id and type.
                            for (int i = 0; i < ToolBox.getInstance().getShapeCache(hashId).getAttachs().size(); ++i) {
                                AttachObject attachObject = ToolBox.getInstance().getShapeCache(hashId).getAttachs().get(i);
                                if ("true".equals(attachObject.getNewfile())) {// 新增附件
                                    String fileurl = attachObject.getFilepath();
                                    if (fileurl.startsWith("file:")) {
                                        fileurl = fileurl.replace("file://", "");
                                    } else if (fileurl.startsWith("content:")) {
                                        fileurl = cn.com.quarelor.word.util.FileUtil.getAbsoluteImagePath(context, Uri.parse(fileurl));
                                    }
                                    attachObject.setFilepath(fileurl);
                                    // The test is case-sensitive on the whole path, so "a.jpg" and
                                    // "a.JPEG" are re-encoded, while "a.JPG" and "a.jpeg" are
                                    // streamed unchanged in the second loop.
                                    if (fileurl.endsWith("jpg") || fileurl.endsWith("JPEG")) {
                                        Bitmap bitmap;
                                        if (Constant.getValue("IS_TAKE_PHOTO_VIEW", 0) == 1) {
                                            // ==1 清晰模式
                                            if (cn.com.quarelor.word.util.FileUtil.getFileOrFilesSize(fileurl, 3) < 10) { //文件大小小于此值，不作处理

                                                bitmap = cn.com.quarelor.word.util.FileUtil.getBitmap(fileurl);
                                            } else {
                                                bitmap = cn.com.quarelor.word.util.FileUtil.getSmallBitmap(fileurl);
                                            }
                                        } else {
                                            // 流畅模式
                                            if (cn.com.quarelor.word.util.FileUtil.getFileOrFilesSize(fileurl, 2) < 1000) { //文件大小小于此值，不作处理
                                                bitmap = cn.com.quarelor.word.util.FileUtil.getBitmap(fileurl);
                                            } else {
                                                bitmap = cn.com.quarelor.word.util.FileUtil.getSmallBitmap(fileurl);
                                            }
                                        }
                                        if (bitmap == null) {
                                            // Nothing has been written yet at this point, so a
                                            // JPEG that fails to decode aborts the request.
                                            throw new IOException("Failed to decode image: " + fileurl);
                                        }
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        // The decoded, possibly downscaled bitmap is re-encoded at
                                        // quality 100, so the recorded size is the buffer length
                                        // and can differ from the original file size.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                        baos.flush();
                                        attachObject.setFilesize(baos.size() + "");
                                        map.put(i, baos);
                                    } else {
                                        InputStream fileInputStream = new FileInputStream(fileurl);
                                        try {
                                            // The return value of FileUtil.uploadFile on this
                                            // stream is stored as the size; the bytes are read
                                            // again from the same path when the body is written.
                                            attachObject.setFilesize(cn.com.quarelor.word.util.FileUtil.uploadFile(fileInputStream) + "");
                                        } finally {
                                            fileInputStream.close();
                                        }
                                    }
                                    attachObject.setUserid(MyOAApp.getInstance().getAccount().getUserId());
                                    // filetype is the lowercased text after the last dot of the
                                    // normalized path, e.g. "/sdcard/Scan.PDF" gives "pdf".
                                    String suffixName = fileurl.substring(fileurl.lastIndexOf(".") + 1, fileurl.length()).toLowerCase();
                                    attachObject.setFiletype(suffixName);
                                }
                            }
                            // 上传TrueWayForm标签数据
                            JSONObject result;
                            try {
                                // The metadata block is requested only after every new attachment
                                // has had its path, size, user id and type set.
                                result = new TrueManager(context).getTrueInfo(fileObj.getFileId(), true, needStamp, trueJson, trueform, hashId, callHashId, trueFormFlag);
                                if (other != null) {
                                    // isChanged is written as "1" or "0" into the caller's own
                                    // other object, which is modified in place before being nested
                                    // under "other".
                                    other.put("isChanged", MyApplication.isChanged() ? "1" : "0");
                                    result.put("other", other);
                                }
                                result.put("isFlexibleForm", trueFormFlag ? "1" : "0");
                                // URL-encoding leaves only ASCII characters, so getBytes() with
                                // the default charset gives the same bytes and the length prefix
                                // counts them exactly.
                                String json = URLEncoder.encode(result.toString(), "utf-8");
                                byte[] bytes = json.getBytes();
                                bufferedSink.write(Utils.int2Byte(bytes.length));
                                bufferedSink.write(bytes);
                                // 上传所有附件数据
                                if (!ToolBox.getInstance().getShapeCache(hashId).getAttachs().isEmpty()) {
                                    // Attachment bytes follow in list order with no separators.
                                    // New attachments come from the buffered JPEG or the
                                    // normalized path. Existing attachments come from getFileurl,
                                    // but only when their id is non-empty; all others are skipped.
                                    for (int i = 0; i < ToolBox.getInstance().getShapeCache(hashId).getAttachs().size(); ++i) {
                                        AttachObject attachObject = ToolBox.getInstance().getShapeCache(hashId).getAttachs().get(i);
                                        if ("true".equals(attachObject.getNewfile())) {
                                            if (map.containsKey(i)) {
                                                bufferedSink.write(map.get(i).toByteArray());
                                                // Each buffer is removed once it is written, so its
                                                // memory can be reclaimed before the next attachment
                                                // is streamed.
                                                map.get(i).close();
                                                map.remove(i);
                                            } else {
                                                InputStream inputStream = new FileInputStream(attachObject.getFilepath());
                                                try {
                                                    FileUtil.uploadFile(inputStream, bufferedSink);
                                                } finally {
                                                    inputStream.close();
                                                }
                                            }
                                        } else {
                                            if (!TextUtils.isEmpty(attachObject.getId())) {
                                                InputStream inputStream = new FileInputStream(attachObject.getFileurl());
                                                try {
                                                    FileUtil.uploadFile(inputStream, bufferedSink);
                                                } finally {
                                                    inputStream.close();
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    Request request = new Request.Builder().url(url).post(requestBody).build();
                    try {
                        Response response = okHttpClient.newCall(request).execute();
                        if (response.isSuccessful()) {
                            // This string reaches onPostExecute, which AsyncTask runs on the main
                            // thread, so here uploadFinish is called on the UI thread.
                            return response.body().string();
                        } else {
                            response.close();
                            return "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "";
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    if (uploadListener != null) {
                        uploadListener.uploadFinish(result);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            LogUtil.showToast("您的操作过于频繁，请稍候再试");
        }
    }

    /**
     * Callback pair used by both upload methods; uploadFinish receives the response body on
     * success, or an empty string on a non-success status or an exception.
     */
    public interface UploadListener {
        void uploadBegin();

        void uploadFinish(String json);
    }
}
