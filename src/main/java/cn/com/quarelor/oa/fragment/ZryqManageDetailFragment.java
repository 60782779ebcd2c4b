/*
 * Shows one notice: its title, author and time, plus an HTML body that is fetched, saved to a
 * local file and loaded into a Cordova web view. Before saving, checkFile sets each attachment
 * link's label according to whether the file is already on the device. Page script calls back into
 * openFile through the "AOS" JavaScript interface; openFile opens an already downloaded PDF, or
 * downloads it and then requests the detail again so the labels are updated. The image button
 * toggles a favourite row in the NotifyModel table keyed by nid, and onCreate clears the "webview"
 * subfolder of the base path in the background.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.LogsUtil;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;

import com.activeandroid.query.Select;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class ZryqManageDetailFragment extends BaseFragment {

    private NotifyModel notifyModel;
    private String title;
    private WebSettings websettings;
    private CordovaWebView webview;
    private ImageView favView;
    private NotifyModel dbModel;
    private String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "model" argument must be present: notifyModel is dereferenced without a check here
        // and throughout the fragment.
        notifyModel = (NotifyModel) getArguments().getSerializable("model");
        title = getArguments().getString("title");
        type = getArguments().getString("type");
        // A title equal to "通知公告" is blanked, so getTitleMsg falls back to the R.string.oa_notify
        // resource.
        if ("通知公告".equals(title)) {
            title = "";
        }
        toClearCache();
        dbModel = new Select().from(NotifyModel.class).where("nid=?", notifyModel.getNid()).executeSingle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                onBackPressed();
            }

            @Override
            public String getTitleMsg() {
                if (TextUtils.isEmpty(title)) {
                    return getResources().getString(R.string.oa_notify);
                } else {
                    return title;
                }
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public String getTitle() {
                return null;
            }
        });
        View rootView = inflater.inflate(R.layout.oa_notify_detail, container, false);
        webview = (CordovaWebView) rootView.findViewById(R.id.content_layout);

        TextView titleTxt = (TextView) rootView.findViewById(R.id.title);
        titleTxt.setText(notifyModel.getTitle());
        TextView textTxt = (TextView) rootView.findViewById(R.id.text);
        // A time string without braces is shown as it is. Otherwise it is parsed as JSON and its
        // "time" field is read as epoch milliseconds; for example, {"time":"1700000000000"} is
        // parsed with Long.parseLong and formatted by MailConstants. An empty or missing "time"
        // falls back to the raw string, and malformed JSON leaves the text unset.
        if (!notifyModel.getTime().contains("{") && !notifyModel.getTime().contains("}")) {
            textTxt.setText(notifyModel.getAuthor() + "      " + notifyModel.getTime());
        } else {
            try {
                JSONObject timeObj = new JSONObject(notifyModel.getTime());
                String time = timeObj.optString("time");
                if (!TextUtils.isEmpty(time)) {
                    String formatDate = MailConstants.getNotifyDateMilliFormat(new Date(Long
                            .parseLong(time)));
                    textTxt.setText(notifyModel.getAuthor() + "      " + formatDate);
                } else {
                    textTxt.setText(notifyModel.getAuthor() + "      " + notifyModel.getTime());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Config.init(getActivity());
        websettings = webview.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setDomStorageEnabled(true);
        websettings.setLoadWithOverviewMode(true);
        websettings.setUserAgentString("1");
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setBuiltInZoomControls(true);
        websettings.setSupportZoom(true);
        // From API level 11 on, the zoom controls are hidden through the settings; older levels
        // use the WebView-based helper.
        if (Build.VERSION.SDK_INT >= 11) {
            Utils.setZoomControlGoneX(webview.getSettings(), false);
        } else {
            Utils.setZoomControlGone(webview);
        }
        // Exposes this fragment's @JavascriptInterface methods to page script as window.AOS. This
        // matches the javascript:window.AOS.openFile links that checkFile searches for.
        webview.addJavascriptInterface(this, "AOS");
        rootView.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isFastClick drops rapid repeat taps, which would otherwise save and then delete
                // the favourite straight away.
                if (Utils.isFastClick()) {
                    return;
                }
                // Toggle: an existing row with this nid is deleted; otherwise a new row is saved.
                // Only time, title and nid are copied into the new row.
                NotifyModel model = new Select().from(NotifyModel.class)
                        .where("nid=?", notifyModel.getNid()).executeSingle();
                if (model != null) {
                    model.delete();
                } else {
                    NotifyModel fav = new NotifyModel();
                    fav.setTime(notifyModel.getTime());
                    fav.setTitle(notifyModel.getTitle());
                    fav.setNid(notifyModel.getNid());
                    fav.save();
                }
            }
        });
        TextView tv = (TextView) rootView.findViewById(R.id.load);
        initLoadImg(tv);
        requestDetail();
        return rootView;
    }

    /**
     * Posts artId and userId as JSON. Any exception thrown while building or sending the request
     * is caught and ignored.
     */
    private void requestDetail() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("artId", notifyModel.getNid());
            obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            String url = ApiUtil.getInstance().ZRYQ_DETAIL_URL();
            getHttpClient();
            OkHttpUtils.postString()
                    .url(url)
                    .content(obj.toString())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String content) {

                            // The first successful load marks the notice as read, caches its nid
                            // and broadcasts the refresh action with "refersh" set to true.
                            // getActivity() is checked because the fragment may already be
                            // detached when the callback arrives.
                            if (getActivity() != null && notifyModel != null && notifyModel.getIsRead() != 1) {
                                notifyModel.setIsRead(1);
                                OACache.getInstance().addCache(notifyModel.getNid());
                                getActivity().sendBroadcast(
                                        new Intent("cn.com.quarelor.oa.fragment.notify_refersh")
                                                .putExtra("refersh", true));
                            }
                            // The file key is nid plus userId, and the same key is used to read
                            // the file back, so each user gets their own copy of the processed
                            // page.
                            FileUtil.saveWebFile(checkFile(content), notifyModel.getNid()
                                    + MyOAApp.getInstance().getAccount().getUserId());

                            webview.loadUrl("file:///" + FileUtil
                                    .getWebFile(
                                            notifyModel.getNid()
                                                    + MyOAApp.getInstance().getAccount()
                                                    .getUserId()).getAbsolutePath());
                            dismissLoadImg();
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            super.onFailure(error);
                            dismissLoadImg();
                        }
                    });
        } catch (Exception e) {
        }

    }

    // 按附件是否已下载，将链接文字替换为“下载”或“打开”
    private String checkFile(String file) {
        // Two passes. The first records, for each attachment anchor, whether its file is still
        // missing, taking group 2 (the URL argument to AOS.openFile). The second replaces each
        // ">打开</a>" in turn with 下载 if the file is missing, or 打开 if it is present. Labels are
        // paired with anchors by position only. Example: two anchors, the first already downloaded
        // → list [false, true] → labels 打开 and 下载. Labels beyond the list's size are left as they
        // are, because appendTail copies them unchanged.
        List<String> list = new ArrayList<String>();
        Pattern patternUrl = Pattern.compile("<a class='showurlfileA' id='(\\S+)' href=\"javascript:window.AOS.openFile\\('(.*?)','\\S+'\\);\"(.*?)</a>");
        Matcher urlMatcher = patternUrl.matcher(file);
        while (urlMatcher.find()) {
            String url = urlMatcher.group(2);
            list.add(needDown(url) ? "true" : "false");
        }
        Pattern pattern = Pattern.compile(">打开</a>");
        StringBuffer sb = new StringBuffer();
        Matcher m = pattern.matcher(file);
        int i = 0;
        while (m.find()) {
            if (i < list.size()) {
                // appendReplacement treats $ and backslash in the replacement as special; the
                // fixed strings used here contain neither.
                m.appendReplacement(sb, ">" + ("true".equals(list.get(i)) ? "下载" : "打开")
                        + "</a>");
                i++;
            }
        }
        m.appendTail(sb);
        System.out.print("****" + sb.toString());
        return sb.toString();
    }

    @JavascriptInterface
    public void openFile(String url, String fileName) {
        LogsUtil.saveLog("notify url:" + url);
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
            return;
        }
        try {
            fileName = URLDecoder.decode(fileName, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        FileItem fi = new FileItem();
        fi.setPath(url);
        fi.setTitle(fileName);
        fi.setFileType(2);
        // The local target is the decoded name under the base path. isInBaseFolder returns
        // nothing-to-do for names whose canonical path lies outside that folder, for example
        // "../x.pdf".
        final File file = new File(FileUtil.getBasePath(), fileName);
        if (!isInBaseFolder(file)) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only URLs ending in ".pdf" (in any letter case) are opened; any other type only
                // shows a toast saying to download it on a computer.
                if (!fi.getPath().toLowerCase().endsWith(".pdf")) {
                    showToast("该文件不支持在线阅读，请使用电脑端下载查看");
                    return;
                }
                if (file.exists()) {
                    FileUtil.openFile(getActivity(), file.getName(), file, false, true);
                } else {

                    new TwDownloadDialogBuilder(getActivity()).setTitle(R.string.oa_downloading)
                            .setData(fi).setFinishListener(new DownloadCallback() {

                                @Override
                                public void downloadFinish(FileItem fi) {
                                    // The download is looked for under the last segment of the URL
                                    // and renamed to the decoded display name. It is then opened,
                                    // and requestDetail runs again so the page is rebuilt with new
                                    // labels.
                                    String path = fi.getPath();
                                    String name = path.substring(path.lastIndexOf("/") + 1, path.length());
                                    new File(FileUtil.getBasePath(), name).renameTo(file);
                                    FileUtil.openFile(getActivity(), file.getName(), file, false, true);
                                    requestDetail();
                                }
                            }).create().show();
                }
            }
        });

    }

    /**
     * A separator is appended to the canonical base so that a sibling folder sharing the prefix
     * does not pass. Example: with base /x/oa/, the path /x/oa2/f.pdf fails the startsWith check.
     * An IOException while resolving either path also returns false.
     */
    private boolean isInBaseFolder(File file) {
        try {
            String base = new File(FileUtil.getBasePath(), ".").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Takes the text after the last "/" (for example ".../files/a.pdf" gives "a.pdf") and returns
     * true when no file of that name exists in the base folder. With no "/", lastIndexOf gives -1
     * and the whole URL is used.
     */
    private boolean needDown(String url) {
        String name = url.substring(url.lastIndexOf("/") + 1, url.length());
        File file = new File(FileUtil.getBasePath(), name);
        return !file.exists();
    }

    private void toClearCache() {
        // The delete runs on the thread-pool executor, so it does not wait behind other
        // AsyncTasks; onPostExecute does nothing with the result.
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                deleteFile(new File(FileUtil.getBasePath(), "webview"));
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                getActivity();
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Recursive delete: children are removed first, so the final delete() can remove the now-empty
     * directory. For a plain file, that final call runs a second time after the file is already
     * gone.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webview is assigned in onCreateView, so this assumes the view was created before the
        // fragment is destroyed.
        webview.handleDestroy();
    }

}
