/*
 * Checks for a newer app version by downloading and parsing an update descriptor on a background
 * task, then handing the resulting map to UpdateManager on the main thread. The two public entry
 * points differ only in the flag passed to UpdateManager.checkUpdate: xmlCheckAPP checks silently,
 * while xmlCheckAPPTip also shows a "latest version" toast when nothing newer exists. Both first
 * require a non-empty URL and an active network; when offline they only show a no-network toast.
 */
package cn.com.quarelor.ldbook.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

@SuppressLint("NewApi")
public class UpdateApk {
	/**
	 * Set once by the constructor; used for the connectivity check and the toasts, and passed to
	 * each UpdateManager.
	 */
	private Context context;
	private String updateUrl;

	public UpdateApk(Context context, String updateUrl) {
		this.context = context;
		this.updateUrl = updateUrl;
	}

	/** 提供给用户使用的方法：检查版本更新 */
	public void xmlCheckAPP() {
		// 使用AsyncTask从xml中检查版本更新
		UpdateVersion task = new UpdateVersion();
		String url = updateUrl; //updateUrl 版本更新的地址
		// A null or empty URL returns without any task or toast.
		if (null != url && !"".equals(url)) {
			if (haveInternet(context)) {
				// getXMLHashMap runs on the worker thread; onPostExecute then builds UpdateManager
				// on the main thread so it can show dialogs.
				task.execute(url); // url为执行的URL
			} else {
				Toast.makeText(context,MyApp.getContext().getResources().getString(R.string.nonet), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 提供给用户使用的方法：检查版本更新 */
	public void xmlCheckAPPTip() {
		// 使用AsyncTask从xml中检查版本更新
		UpdateVersion1 task = new UpdateVersion1();
		String url = updateUrl; //updateUrl 版本更新的地址
		if (null != url && !"".equals(url)) {
			if (haveInternet(context)) {
				task.execute(url); // url为执行的URL
			} else {
				Toast.makeText(context,MyApp.getContext().getResources().getString(R.string.nonet), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * xml配置文件：
	 * 	function:获得升级xml中相关升级信息
	 */
	private HashMap<String, String> getXMLHashMap(String url) {
		// Stays null when any exception occurs; UpdateManager treats a null map as "no update".
		HashMap<String, String> hashMap = null;
		HttpURLConnection conn = null;
		InputStream stream = null;
		try {
			URL downFileURL = new URL(url);
			conn = (HttpURLConnection) downFileURL.openConnection();
			// Only the read timeout is set, at 30 seconds; the connect timeout keeps its default.
			conn.setReadTimeout(30 * 1000);
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			stream = conn.getInputStream();
			ParseXmlService service = new ParseXmlService();//在包tool中
			// The map is keyed by descriptor fields; UpdateManager reads version, url, name, msg,
			// mandatory, size and web from it.
			hashMap = service.parseXml(stream);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		} finally {
			// Runs on both success and failure: the stream is closed first, then the connection is
			// released.
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return hashMap;
	}

	/**
	 * 判断网络是否连接
	 */
	private boolean haveInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// offline.
		return (info != null && info.isConnected());
	}

	/**
	 * 自动更新版本
	 */
	class UpdateVersion extends ExpandAsyncTask<String, Void, HashMap<String, String>> {
		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			return getXMLHashMap(params[0]);
		}

		@Override
		protected void onPostExecute(HashMap<String, String> o) {
			super.onPostExecute(o);
			// false suppresses the "latest version" toast when no update is found.
			new UpdateManager(context, o).checkUpdate(false);
		}
	}

	class UpdateVersion1 extends ExpandAsyncTask<String, Void, HashMap<String, String>> {
		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			return getXMLHashMap(params[0]);
		}

		@Override
		protected void onPostExecute(HashMap<String, String> o) {
			super.onPostExecute(o);
			// true makes an up-to-date result visible to the user.
			new UpdateManager(context, o).checkUpdate(true);
		}
	}

}
