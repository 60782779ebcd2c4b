/*
 * A Cordova plugin that opens documents and hands workflow data to a handwriting pad. Its other
 * main job is sending HTTP delete requests. The open actions build a file path under a fixed
 * download directory. If the file is already there it is opened at once. Otherwise it is
 * downloaded on a background task while a progress dialog is shown, and opened when the download
 * succeeds. The fields result and file are shared between downLoadFile, its AsyncTask and the
 * dismiss listener. Together they let a dismissal during an unfinished download remove the partial
 * file.
 */
package org.apache.cordova.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class OpenFilePlugin extends CordovaPlugin {

	private Context mContext;
	private Dialog downLoadDialog, deleteDialog;
	private File file;
	private AsyncTask<Void, Void, Boolean> downloadTask;
	/**
	 * This is false from the start of each download until onPostExecute stores the outcome. The
	 * dismiss listener reads it.
	 */
	private boolean result;
	/**
	 * The path has no leading slash, so File resolves it against the process working directory.
	 */
	private String filepath = "mnt/sdcard/plugin/";
	/**
	 * Runs on every dismissal of the download dialog. onPostExecute sets result before it
	 * dismisses, so a successful download skips this block. A failed download, or a dismissal
	 * before the task finishes, deletes the file and shows the cancel toast.
	 */
	DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialogInterface) {
			// 如果下载失败则删除文件
			if (!result) {
				// file is assigned in downLoadFile before the dialog is shown, so it refers to the
				// current download.
				if (file.exists()) {
					file.delete();
				}
				Toast.makeText(
						cordova.getActivity(),
						cordova.getActivity().getString(
								R.string.oa_canel_download),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public boolean execute(String action, JSONArray args,
			final CallbackContext callbackContext) throws JSONException {
		// A new download dialog is built on every call, whatever the action.
		mContext = cordova.getActivity();
		downLoadDialog = new TwDialogBuilder(cordova.getActivity())
				.setMessage(R.string.oa_file_downloading)
				.setRotate().create();
		if ("openFile".equals(action)) {
			// This only rejects an empty array. A single argument makes getString(1) throw
			// JSONException.
			if (args.length() != 0) {
                String url = args.getString(0);
                // 第一个参数为url，第二个为文件名
                String fileName = args.getString(1);
                downFile(url, fileName);
			} else {
				callbackContext.error(mContext.getString(R.string.oa_no_file_open));
			}
			return true;
		}else if ("openFilebyPath".equals(action)) {
			if (args.length() != 0) {
                String url = args.getString(0);
                // 第一个参数为url，第二个为文件名
                String fileName = args.getString(1);
                downFile(url, fileName);
			} else {
				callbackContext.error(mContext.getString(R.string.oa_no_file_open));
			}
			return true;
		}else if ("openFilepath".equals(action)) {
			if (args.length() != 0) {
				String filepath = args.getString(0);
				openFile(filepath);
			} else {
				callbackContext.error(mContext.getString(R.string.oa_no_file_open));
			}
			return true;
		} else if("gotoHandwritenView".equals(action)){
			String todoObj=args.getString(0);
			TaskModel task = parseTodoObj(todoObj);
			// Any second argument, whatever its value, marks the task as not to be uploaded.
			if (args.length() > 1) {
				task.setNotUpload(true);
			}
			WordTool.turntoWorkPard(mContext, "", task);
			return true;
		} else if("gotoHandwriten".equals(action)){
			String flowInfoStr = args.getString(0);
			// The first argument is a JSON string with a nested "flowInfo" object. The whole
			// string is also passed on as childResult.
			JSONObject flowInfoObj = new JSONObject(flowInfoStr);
			JSONObject flowInfo = flowInfoObj.getJSONObject("flowInfo");
			String title = args.getString(1);
			turntoWorkPard(title, flowInfo, flowInfoStr);
			return true;
		} else if ("deleteFileByUrl".equals(action)) {
			// 通过 CallbackContext对象的sendPluginResult方法，
			// 并让PluginResult.keepCallback=true，这样，就可以进行相同反应的多次回调
			PluginResult pluginResult = new PluginResult(PluginResult.Status.NO_RESULT);
			// Sending NO_RESULT with keepCallback set keeps the JavaScript callback open until the
			// HTTP response arrives.
			pluginResult.setKeepCallback(true);
			callbackContext.sendPluginResult(pluginResult);
			// 第一个参数为url
			final String imgurlStr = args.getString(0);
			deleteDialog = new TwDialogBuilder(cordova.getActivity())
					.setTitle(R.string.oa_attention).setMessage(R.string.oa_deleting).setRotate()
					.create();
			deleteDialog.show();
			OkHttpUtils.getInstance();
			OkHttpUtils.get().url(imgurlStr).build().execute(new MyJsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					try {
						deleteDialog.dismiss();
						// The server's "success" field is passed back as a string. If the field is
						// missing, the exception is swallowed after the dialog closes, and no
						// result is sent.
						String result = response.getString("success");
						callbackContext.success(result);
					} catch (Exception e) {
					}
				}

				@Override
				public void onFailure(Throwable error) {
					deleteDialog.dismiss();
					// A failure is reported through success with "0", not through error, so the
					// caller must check the value.
					callbackContext.success("0");
				}


			});
			return true;
		}
		return false;

	}
    /**
     * 打开手写板
     *
     * @param title
     * @param flowInfo
     * @param flowInfoStr
     */
    private void turntoWorkPard(String title, JSONObject flowInfo, String flowInfoStr) {
        // Mode 4 and all flow fields travel in one Bundle. The title is also used as filepath. If
        // a flowInfo key is missing, the later puts are skipped, but the pad still opens with a
        // partly filled bundle.
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 4);
        bundle.putString("title", title);
        try {
            bundle.putString("fileId",flowInfo.getString("processId") );
            bundle.putString("filepath",title );
            bundle.putString("userid", MyOAApp.getInstance().getAccount().getUserId());
            bundle.putString("flowInfo", flowInfo.toString());
            bundle.putString("workflowId",flowInfo.getString("workflowId") );
            bundle.putString("nodeId", flowInfo.getString("nodeId"));
            bundle.putString("formId", flowInfo.getString("formId"));
            bundle.putString("itemId",flowInfo.getString("itemId") );
            bundle.putString("isMaster", flowInfo.getString("isMaster"));
            bundle.putString("instanceId", flowInfo.getString("instanceId"));
            bundle.putString("processId",flowInfo.getString("processId") );
            bundle.putString("childResult", flowInfoStr);
            bundle.putString("username",MyOAApp.getInstance().getAccount().getRealName());


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // mContext is the Cordova activity set in execute, so the cast for the transition holds.
        WordTool.switchToWordPad(mContext, bundle);
        ((Activity) mContext)
                .overridePendingTransition(R.anim.oa_push_left_in,
                        R.anim.oa_push_left_out);
    }

    /**
     * All twelve keys are required, because each getString or getInt throws JSONException when its
     * key is absent. itemType must also convert to an int.
     */
    private TaskModel parseTodoObj(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);

        TaskModel task = new TaskModel();
        task.setTime(obj.getString("date"));
        task.setFormId(obj.getString("formId"));
        task.setInstanceId(obj.getString("instanceId"));
        task.setItemId(obj.getString("itemId"));
        task.setNodeId(obj.getString("nodeId"));
        task.setProcessId(obj.getString("processId"));
        task.setTitle(obj.getString("title"));
        task.setUserId(obj.getString("userId"));
        task.setWorkFlowId(obj.getString("workFlowId"));
        task.setType(obj.getInt("itemType"));
        task.setPdfPath(obj.getString("pdfPath"));
        task.setMaster(obj.getString("isMaster"));

        return task;
    }

	/** 打开指定文件 */
	private void openFile(String filepath) {
		// Copies the Intent that OpenFiles builds for the path and starts it from the Cordova
		// activity.
		Intent intent = new Intent(OpenFiles.openFile(filepath));
		cordova.getActivity().startActivity(intent);
	}

	/**
	 * 获取存储路径
	 *
	 * @param url
	 * @param fileName
	 * @return
	 */
	private String getFilePath(String url, String fileName) {
		// Returns null if fileName resolves outside the download directory, for example
		// "../a.pdf", or if canonicalization fails. Otherwise it joins the two strings, so
		// "doc.pdf" gives "mnt/sdcard/plugin/doc.pdf".
		File base = new File(filepath);
		File target = new File(base, fileName);
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			if (!target.getCanonicalPath().startsWith(basePath)) {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return filepath + fileName;
	}

	/**
	 * 下载文件
	 *
	 * @param url
	 * @param fileName
	 */
	private void downFile(final String url, String fileName) {
		// An existing file with the same name is opened without downloading again, whatever url
		// was given. A rejected name returns silently with no toast or callback.
		File f = new File(filepath);
		if (!f.exists()) {
			f.mkdirs();
		}
		String fulfilepath = getFilePath(url, fileName);
		if (fulfilepath == null) {
			return;
		}
		final File downloadFile = new File(fulfilepath);
		if (downloadFile.exists()) {
			Intent intent = new Intent(OpenFiles.openFile(fulfilepath));
			cordova.getActivity().startActivity(intent);
		} else {
			// 下载
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				if (haveInternet()) {
					downLoadFile(downloadFile, url, filepath);
				} else {
					Toast.makeText(cordova.getActivity(),
							mContext.getString(R.string.oa_check_network), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(cordova.getActivity(), mContext.getString(R.string.oa_no_sd_card),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 下载文件
	 *
	 * @param downloadFile
	 * @param downUrl
	 * @param dirPath
	 */
	private void downLoadFile(final File downloadFile, final String downUrl,
			final String dirPath) {

		// result is reset and file is set before the dialog is shown, so the listener acts on this
		// download.
		result = false;
		file = downloadFile;
		try {
			// The empty file exists from here on, so the listener's exists() check can find and
			// remove it if the download does not finish.
			downloadFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		downLoadDialog.show();
		downLoadDialog.setOnDismissListener(listener);

			downloadTask = new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected Boolean doInBackground(Void... params) {
					return FileUtil.downFile(downUrl, dirPath, downloadFile.getName());
				}

				@Override
				protected void onPostExecute(Boolean bool) {
					super.onPostExecute(bool);
					// Storing the outcome before dismiss() is what stops the listener from
					// deleting a successful download.
					result = bool;
					if (bool) {
						// 下载成功
						downLoadDialog.dismiss();
						Intent intent = new Intent(OpenFiles.openFile(downloadFile.getPath()));
						cordova.getActivity().startActivity(intent);
					} else {
						downLoadDialog.dismiss();
						//下载失败删除
						downloadFile.delete();
					}
				}
			};
		// Runs on the thread pool executor, so separate downloads can run in parallel.
		downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}


	/**
	 * No active network gives null here and counts as offline.
	 */
	private boolean haveInternet() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) cordova
				.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo == null) {
			return false;
		} else {
			return mNetworkInfo.isConnected();
		}
	}


}
