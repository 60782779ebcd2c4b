package cn.com.quarelor.oa.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.TaskModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Opens documents in the handwriting module: it builds the bundle CallActivity reads (under the
 * extra "true"; mode 4 processes a workflow document, mode 8 only shows a file) from a to-do
 * entry, a server reply or a new workflow's first step; and it reads the module's packed
 * ".true"/".trueSeal" files (zip archives with a "contents" JSON and the base document under
 * "resources").
 */
public class WordTool {

    /** The handwriting module's entry screen (cn.com.quarelor.oa.write.activity). */
    private static final String CALL_ACTIVITY = "cn.com.quarelor.oa.write.activity.CallActivity";

    /** Keys of a task/reply JSON that CallActivity takes as they are. */
    private static final String[] PASS_KEYS = {"title", "workflowId", "nodeId", "instanceId", "formId", "processId",
            "itemId", "isMaster", "socket", "hideTempSave", "isSongyue", "isFq", "uid", "username", "isfavourite", "type",
            "extend", "meeting", "pdf", "mpdfurl", "pdfpath", "id", "nowProcessId", "entrustUserName", "receiveId",
            "isBack", "itemType", "cirStatues", "allId", "filepath", "message_type", "childResult", "parentResult",
            "relation"};

    /**
     * Starts CallActivity with the bundle.
     */
    public static void switchToWordPad(Context context, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClassName(context, CALL_ACTIVITY);
        intent.putExtra("true", bundle);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a document of a list (to-do, done, read...). isProcess opens it as a view of the
     * document's course (no handling).
     */
    public static void callHand(Context context, String title, TaskModel model, boolean isProcess) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 4);
        bundle.putString("title", TextUtils.isEmpty(title) ? model.getTitle() : title);
        bundle.putString("userid", MyOAApp.getInstance().getAccount().getUserId());
        bundle.putString("workflowId", model.getWorkFlowId());
        bundle.putString("nodeId", model.getNodeId());
        bundle.putString("instanceId", model.getInstanceId());
        bundle.putString("formId", model.getFormId());
        bundle.putString("itemId", model.getItemId());
        bundle.putString("isMaster", model.getMaster());
        bundle.putString("fileId", model.getProcessId());
        if (!TextUtils.isEmpty(model.getProcessId())) {
            bundle.putString("processId", model.getProcessId());
        }
        bundle.putString("allId", model.getAllId());
        bundle.putString("extend", model.getExtend());
        bundle.putString("id", model.getId());
        bundle.putString("nowProcessId", model.getNowProcessId());
        bundle.putString("entrustUserName", model.getEntrustUserName());
        bundle.putString("receiveId", model.getReceiveId());
        bundle.putString("isBack", model.getIsBack());
        bundle.putString("itemType", model.getItemType());
        bundle.putString("cirStatues", model.getCirStatues());
        bundle.putString("isSongyue", model.getIsSongyue());
        bundle.putString("pdfpath", model.getPdfPath());
        bundle.putString("isfavourite", model.isFav() ? "1" : "0");
        bundle.putBoolean("notUpload", model.isNotUpload());
        bundle.putBoolean("isProcess", isProcess);
        bundle.putString("message_type", model.getMessage_type());
        bundle.putString("type", String.valueOf(model.getType()));
        bundle.putSerializable("model", model);
        switchToWordPad(context, bundle);
        overrideIn(context);
    }

    /**
     * Opens the document a server reply describes (a received document turned into a to-do, a
     * recalled one...): the reply's fields are handed on as they are.
     */
    public static void callHand(Context context, JSONObject object) {
        if (context == null || object == null) {
            return;
        }
        Bundle bundle = bundleOf(object);
        bundle.putInt("mode", 4);
        // the document screen reads its list entry as the model: here the to-do the reply describes
        TaskModel model = new TaskModel();
        model.setTitle(object.optString("title"));
        model.setProcessId(object.optString("processId"));
        model.setNowProcessId(object.optString("nowProcessId", object.optString("processId")));
        model.setInstanceId(object.optString("instanceId"));
        model.setWorkFlowId(bundle.getString("workflowId"));
        model.setItemId(object.optString("itemId"));
        model.setNodeId(object.optString("nodeId"));
        model.setFormId(object.optString("formId"));
        model.setId(object.optString("id"));
        bundle.putSerializable("model", model);
        switchToWordPad(context, bundle);
        overrideIn(context);
    }

    /**
     * Opens a document from a web page: json is the document's JSON; type and id name the page's
     * button and callback.
     */
    public static void callHand(String json, String type, String id, boolean notUpload, Activity activity) {
        try {
            Bundle bundle = bundleOf(new JSONObject(json));
            bundle.putInt("mode", 4);
            if (!TextUtils.isEmpty(type)) {
                bundle.putString("type", type);
            }
            if (!TextUtils.isEmpty(id)) {
                bundle.putString("id", id);
            }
            bundle.putBoolean("notUpload", notUpload);
            switchToWordPad(activity, bundle);
            overrideIn(activity);
        } catch (JSONException e) {
            Utils.showToast("数据错误", activity);
        }
    }

    /**
     * Opens a to-do entry handed over by a web page.
     */
    public static void turntoWorkPard(Context context, String title, TaskModel model) {
        callHand(context, title, model, false);
    }

    /**
     * Opens the first step of a new workflow; flowInfoStr is the whole reply (kept as the child
     * result the handwriting screen starts from).
     */
    public static void turntoWorkPard(Context context, String title, JSONObject flowInfo, String flowInfoStr) {
        turntoWorkPard(context, title, flowInfo, flowInfoStr, "");
    }

    /**
     * As above; isFq "1" marks a workflow the user starts (发起).
     */
    public static void turntoWorkPard(Context context, String title, JSONObject flowInfo, String flowInfoStr, String isFq) {
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 4);
        bundle.putString("title", title);
        bundle.putString("filepath", title);
        bundle.putString("userid", MyOAApp.getInstance().getAccount().getUserId());
        bundle.putString("username", MyOAApp.getInstance().getAccount().getRealName());
        bundle.putString("flowInfo", flowInfo.toString());
        bundle.putString("childResult", flowInfoStr);
        bundle.putBoolean("isFirstStep", true);
        if (!TextUtils.isEmpty(isFq)) {
            bundle.putString("isFq", isFq);
        }
        bundle.putString("fileId", flowInfo.optString("processId"));
        bundle.putString("processId", flowInfo.optString("processId"));
        bundle.putString("workflowId", flowInfo.optString("workflowId"));
        bundle.putString("nodeId", flowInfo.optString("nodeId"));
        bundle.putString("formId", flowInfo.optString("formId"));
        bundle.putString("itemId", flowInfo.optString("itemId"));
        bundle.putString("isMaster", flowInfo.optString("isMaster"));
        bundle.putString("instanceId", flowInfo.optString("instanceId"));
        switchToWordPad(context, bundle);
        overrideIn(context);
    }

    private static Bundle bundleOf(JSONObject object) {
        Bundle bundle = new Bundle();
        for (String key : PASS_KEYS) {
            if (object.has(key) && !object.isNull(key)) {
                bundle.putString(key, object.optString(key));
            }
        }
        if (object.has("flowInfo")) {
            bundle.putString("flowInfo", object.optString("flowInfo"));
        }
        if (!object.has("workflowId") && object.has("workFlowId")) {
            bundle.putString("workflowId", object.optString("workFlowId"));
        }
        String processId = object.optString("processId");
        bundle.putString("fileId", object.has("fileId") ? object.optString("fileId") : processId);
        bundle.putString("userid", MyOAApp.getInstance().getAccount().getUserId());
        if (object.has("isProcess")) {
            bundle.putBoolean("isProcess", object.optBoolean("isProcess"));
        }
        if (object.has("notUpload")) {
            bundle.putBoolean("notUpload", object.optBoolean("notUpload"));
        }
        return bundle;
    }

    private static void overrideIn(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
        }
    }

    /**
     * Unpacks a ".true" file (at path) and copies its base document into the base folder; returns
     * that document's file name there.
     */
    public static String parseTrueFile(String name, String path) throws Exception {
        File dir = unpack(new File(path), Md5.encode(path));
        JSONObject contents = readContents(dir);
        String basicPath = contents.getJSONObject("docinfo").getString("basicpath");
        File source = new File(new File(dir, "resources"), basicPath);
        File target = new File(FileUtil.getBasePath(), source.getName());
        copy(source, target);
        return target.getName();
    }

    /**
     * Unpacks a ".trueSeal" file, writes its base document (the PDF) to output and returns its
     * "contents" JSON; null when the file can't be read.
     */
    public static JSONObject parseTrueSealFile(File seal, File output) {
        try {
            File dir = unpack(seal, Md5.encode(seal.getAbsolutePath() + seal.lastModified()));
            JSONObject contents = readContents(dir);
            String basicPath = contents.getJSONObject("docinfo").getString("basicpath");
            copy(new File(new File(dir, "resources"), basicPath), output);
            return contents;
        } catch (Exception e) {
            LogsUtil.saveLog("trueSeal: " + e.getMessage());
            return null;
        }
    }

    /**
     * Unpacks the recordings (voice notes) of a ".true" file next to the handwriting files so
     * that the viewer can play them.
     */
    public static void parseTrueMediaFile(File file) {
        try {
            unpack(file, Md5.encode(file.getAbsolutePath()));
        } catch (IOException e) {
            LogsUtil.saveLog("true media: " + e.getMessage());
        }
    }

    private static File unpack(File zip, String key) throws IOException {
        File dir = new File(FileUtil.getTurePath(), key);
        dir.mkdirs();
        String base = dir.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                InputStream in = zipFile.getInputStream(entry);
                try {
                    write(in, out);
                } finally {
                    in.close();
                }
            }
        } finally {
            zipFile.close();
        }
        return dir;
    }

    private static JSONObject readContents(File dir) throws IOException, JSONException {
        InputStream in = new FileInputStream(new File(dir, "contents"));
        try {
            return new JSONObject(new String(FileUtil.readStream(in), "UTF-8"));
        } finally {
            in.close();
        }
    }

    private static void copy(File source, File target) throws IOException {
        InputStream in = new FileInputStream(source);
        try {
            write(in, target);
        } finally {
            in.close();
        }
    }

    private static void write(InputStream in, File target) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
        }
    }
}
