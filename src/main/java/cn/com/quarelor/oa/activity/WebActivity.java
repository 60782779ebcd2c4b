package cn.com.quarelor.oa.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.listener.DownloadCallback;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.Md5;
import cn.com.quarelor.oa.tools.Uri2Path;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.OpenFileWebChromeClient;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.oa.write.activity.ChooseFileActivity;
import cn.com.quarelor.oa.write.activity.TrueActivity;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.RecordUtil;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.core.CDAActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The loading indicator and helpers such as initLoadImg, showLoadImg, dismissLoadImg,
 * getHttpClient and showToast are not defined here, so they are inherited from BaseActivity.
 */
public class WebActivity extends BaseActivity {
    /**
     * Chrome client whose mFilePathCallback and mFilePathCallbacks fields hold a pending page file
     * request. onActivityResult answers and clears them.
     */
    private OpenFileWebChromeClient mOpenFileWebChromeClient;
    private ActionBar actionBar;
    /**
     * Starting URL after any userId has been appended. Only onCreate assigns it, so the host
     * checks and back-button rules compare against the first page, not the page currently shown.
     */
    private String url;
    private WebView webView;
    /**
     * Shown while openWorkFlow waits for its response; dismissing it triggers listener.
     */
    private Dialog downLoadDialog;
    /**
     * Intent "title" with every literal backslash-n pair removed. It is shown in the action bar
     * and compared by openFile().
     */
    private String titleMessage;
    private String dirPath;

    /**
     * Reloads the WebView when a WEBVIEW_ACTION broadcast carries the boolean extra "refersh" set
     * to true. The extra defaults to false, so a broadcast without it changes nothing.
     */
    private BroadcastReceiver handDrawReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final boolean update = intent.getBooleanExtra("refersh", false);
            if (update) {
                webView.reload();
            }
        }
    };
    /**
     * Taken from the intent and defaulting to true. It decides whether userId is appended in
     * onCreate and on same-host navigation.
     */
    private boolean needUserId;
    /**
     * Read only by the dismiss listener of downLoadDialog.
     */
    private boolean fileDownloadSuccess;
    private String filePath;

    @Override
    public void initLayout() {
        this.setContentView(R.layout.oa_webview);
    }

    /**
     * Builds a request object. userId and operate are always set; chatId (as an array) and
     * chatType are added only when chatIds is non-empty. For example, ["a","b"], 1 and "x" give
     * {"userId":…,"chatId":["a","b"],"chatType":1,"operate":"x"}. On a JSONException the trace is
     * printed and the partly filled object is returned.
     */
    private JSONObject getRequestUploadJson(ArrayList<String> chatIds, int chatType, String operate) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            if (chatIds != null && chatIds.size() > 0) {
                JSONArray array = new JSONArray();
                for (String chatId : chatIds) {
                    array.put(chatId);
                }
                object.put("chatId", array);
                object.put("chatType", chatType);

            }
            object.put("operate", operate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;

    }

    /**
     * Form fields for the share POST. forwardToChat replaces this map with downUrl, fileName and
     * userId, and forward later adds chatType and chatId, so it is state shared between the JS
     * bridge and backRecevier.
     */
    Map<String, String> forwardParams = new HashMap<>();

    /**
     * Shows a non-cancelable progress dialog, completes forwardParams and posts it as a form. Both
     * callbacks dismiss the dialog and then show a success or failure toast.
     */
    private void forward(ArrayList<String> ids, int chatType) {
       String forwardingMsg= getString(R.string.word_forwarding);
        final Dialog opendDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder).setMessage(forwardingMsg).setRotate().setCancelable(false)
                .create();
        opendDialog.show();
        // When ids is null or empty, the map is posted without new chatType and chatId values; any
        // left by an earlier call stay in place. Non-empty ids are stored as a JSON array string,
        // e.g. ["7","9"].
        if (ids != null && ids.size() > 0) {
            JSONArray array = new JSONArray();
            for (String id : ids) {
                array.put(id);
            }
            forwardParams.put("chatType", chatType + "");
            forwardParams.put("chatId", array.toString());
        }
        String url = "http://203.0.113.10:9901/trueOA/moblie_shareFileToChart.do";
        PostFormBuilder postFormBuilder = OkHttpUtils.post().url(url);
        postFormBuilder.params(forwardParams).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                opendDialog.dismiss();
                e.printStackTrace();
                Utils.showToast("分享失败", getActivity());
            }

            @Override
            public void onResponse(String response, int id) {
                opendDialog.dismiss();
                // Success is a plain substring test: any response text containing "success"
                // counts, and a null response counts as failure.
                if (response != null && response.contains("success")) {
                    Utils.showToast("分享成功", getActivity());
                } else {
                    Utils.showToast("分享失败", getActivity());
                }
            }
        });
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered before any early finish below, so onDestroy can always
        // unregister them.
        registerReceiver(handDrawReceiver, new IntentFilter(WEBVIEW_ACTION));
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.quarelor.word.handle_forward");
        registerReceiver(backRecevier, filter);

        String filePrefix = "file://";
        dirPath = FileUtil.getPlugin().getAbsolutePath();
        // The intent must carry "title". The Java literal "\\n" is a backslash followed by n, so
        // "Car\nState" written with those two characters becomes "CarState"; real newline
        // characters are kept.
        titleMessage = getIntent().getStringExtra("title").replace("\\n", "");
        url = getIntent().getStringExtra("urladdress");
        // With needUserId true (the default), "urladdress" must be non-null, because contains is
        // called on it before the empty check at the end of this method.
        needUserId = getIntent().getBooleanExtra("needUserId", true);
        if (needUserId) {
            if (!url.contains("userId")) {
                if (url.contains("?")) {
                    url = url + "&userId=" + MyOAApp.getInstance().getAccount().getUserId();
                } else {
                    url = url + "?userId=" + MyOAApp.getInstance().getAccount().getUserId();
                }
            }
        }
        downLoadDialog = new TwDialogBuilder(this).setTitle(R.string.oa_attention).setMessage(R.string.oa_downloading)
                .setRotate().create();
        downLoadDialog.setOnDismissListener(listener);
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        // Hidden by default. It is shown and given its actions by setView only when the URL lacks
        // "actionbar=0".
        actionBar.setVisibility(View.GONE);

        webView = (WebView) findViewById(R.id.webview);
        // 自适屏幕
        webView.setInitialScale(1);
        if (!url.contains("actionbar=0")) {
            actionBar.setVisibility(View.VISIBLE);
            setView();
        }
        webView.setWebViewClient(new WebViewClient() {
            @SuppressLint("MissingPermission")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("close://")) {
                    Intent intent = new Intent(url.substring("close://".length(), url.length()));
                    sendBroadcast(intent);
                    finish();
                    return true;
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if ((url.startsWith("http://") || url.startsWith("https://"))
                        && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebActivity.this.url).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                } else {
                    // Same userId rule as in onCreate, but only for the starting host. The link is
                    // then loaded explicitly and true is returned, so the WebView never loads the
                    // unmodified link itself.
                    if (needUserId && !url.contains("userId")
                            && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(WebActivity.this.url).getHost())) {
                        if (url.contains("?")) {
                            url = url + "&userId=" + MyOAApp.getInstance().getAccount().getUserId();
                        } else {
                            url = url + "?userId=" + MyOAApp.getInstance().getAccount().getUserId();
                        }
                    }
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                dismissLoadImg();
                webView.loadUrl("javascript:reloadNum()");
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                dismissLoadImg();
            }
        });
        mOpenFileWebChromeClient = new OpenFileWebChromeClient(this);
        webView.setWebChromeClient(mOpenFileWebChromeClient);
        webView.setDownloadListener(new MyWebViewDownLoadListener());
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextZoom(100);
        // Every page load skips the HTTP cache and goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Every @JavascriptInterface method becomes callable from the page as window.AOS.name.
        // WebView runs these methods on its own background thread, not the UI thread, which is why
        // several of them post their work with runOnUiThread.
        webView.addJavascriptInterface(this, "AOS");
        initLoadImg((TextView) this.findViewById(R.id.load));
         showLoadImg();
        // The API 11 split chooses between two Utils helpers for hiding the zoom buttons.
        if (Build.VERSION.SDK_INT >= 11) {
            Utils.setZoomControlGoneX(webView.getSettings(), false);
        } else {
            Utils.setZoomControlGone(webView);
        }
        if (!TextUtils.isEmpty(url) && !url.contains("android_asset") && !url.contains("http")) {
            webView.loadUrl(filePrefix + FileUtil.getHtmlFile().getAbsoluteFile() + url);
        } else {
            // An empty URL ends the screen. The return skips the rest of the method after finish.
            if (TextUtils.isEmpty(url)) {
                finish();
                return;
            } else {
                webView.loadUrl(url);
            }
        }
    }

    @JavascriptInterface
    public String getUserInfo() {
        JSONObject obj = new JSONObject();
        PersonModel account = MyOAApp.getInstance().getAccount();
        try {
            obj.put("userId", account.getUserId());
            obj.put("RealName", account.getRealName());
            obj.put("bm", account.getDepartName());
            obj.put("jb", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    @JavascriptInterface
    public void downloadFileFromAndroid(String downUrl, String fileNames) {
        if (downUrl != null && downUrl.startsWith("http")) {
            openFile(downUrl, fileNames);
        }
    }

    @JavascriptInterface
    public void forwardToChat(String downUrl, String fileName, String shareUserId) {
        forwardParams = new HashMap<>();
        forwardParams.put("downUrl", downUrl);
        forwardParams.put("fileName", fileName);
        forwardParams.put("userId", shareUserId);
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), "cn.com.quarelor.ldbook.ForwardActivity");
        intent.putExtra("model", "forward");
        intent.putExtra("checked", false);
        intent.putExtra("sendType", "OA");
        startActivity(intent);
    }

    @JavascriptInterface
    public void openFile(String downUrl, String fileNames) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(downUrl) || TextUtils.isEmpty(fileNames)) {
                    return;
                }
                String urlPrefix = downUrl;
                if (downUrl.contains("?")) {
                    String[] array = downUrl.split("\\?");
                    urlPrefix = array[0];
                }
                String fileName = urlPrefix.substring(urlPrefix.lastIndexOf("/") + 1, urlPrefix.length());
                // Rejects names that are empty, "." or "..", or that contain '/', '\' or NUL, so
                // the File built next stays inside the base directory.
                if (!isPlainFileName(fileName)) {
                    return;
                }

                FileItem item = new FileItem();
                item.setPath(downUrl);
                item.setTitle(fileNames);
                item.setFileType(2);
                File localFile = new File(FileUtil.getBasePath(), fileName);
                if (localFile.exists()) {
                    FileUtil.openFile(getActivity(), fileName, localFile, false, true);
                } else {
                    new TwDownloadDialogBuilder(getActivity()).setTitle(R.string.oa_downloading).setData(item)
                            .setFinishListener(new DownloadCallback() {
                                @Override
                                public void downloadFinish(FileItem downloadFile) {
                                    // The name is worked out again from the downloaded item's path
                                    // by the same query-stripping rule. When the item keeps
                                    // downUrl, both files name the same path before the file is
                                    // opened.
                                    String downUrl = downloadFile.getPath();
                                    if (downUrl.contains("?")) {
                                        String[] array = downUrl.split("\\?");
                                        downUrl = array[0];
                                    }
                                    String fileName = downUrl.substring(downUrl.lastIndexOf("/") + 1, downUrl.length());
                                    File tempFile = new File(FileUtil.getBasePath(), fileName);
                                    tempFile.renameTo(localFile);
                                    FileUtil.openFile(getActivity(), fileName, localFile, false, true);
                                }
                            }).create().show();
                }
            }
        });
    }

    @JavascriptInterface
    public void openTrueFile(String trueUrl, String fileUrl, String versionId, String mode, String attaId) {
        if (TextUtils.isEmpty(trueUrl)) {
            Intent intent = new Intent(getActivity(), TrueActivity.class);
            FileObject fileobj = new FileObject();
            fileobj.setMode(10);
            fileobj.setFileTitle("");
            intent.putExtra("speakId", attaId);
            intent.putExtra("attaId", versionId);
            // MD5 of the current time in milliseconds, so each launch gets a fresh item id.
            intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
            //fileobj 是模式
            intent.putExtra("fileobj", fileobj);
            intent.putExtra("type", 2);
            intent.putExtra("view", mode);
            intent.putExtra("url", trueUrl);
            intent.putExtra("pdfurl", fileUrl);
            startActivity(intent);
        } else {
            String fileName = trueUrl.substring(trueUrl.lastIndexOf("/") + 1, trueUrl.length());
            if (!isPlainFileName(fileName)) {
                return;
            }

            FileItem item = new FileItem();
            item.setPath(trueUrl);
            item.setFileType(2);
            File localFile = new File(FileUtil.getBasePath(), fileName);
            // Any earlier copy is deleted, so this path downloads every time instead of reusing
            // the cache as openFile does.
            if (localFile.exists()) {
                localFile.delete();
            }
            //下载
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new TwDownloadDialogBuilder(getActivity()).setTitle(R.string.oa_downloading).setData(item)
                            .setFinishListener(new DownloadCallback() {
                                @Override
                                public void downloadFinish(FileItem downloadFile) {
                                    Intent intent = new Intent(getActivity(), TrueActivity.class);
                                    FileObject fileobj = new FileObject();
                                    fileobj.setMode(10);
                                    fileobj.setFileTitle("");
                                    intent.putExtra("itemid", Md5.encode(String.valueOf(System.currentTimeMillis())));
                                    //fileobj 是模式
                                    intent.putExtra("fileobj", fileobj);
                                    intent.putExtra("attaId", versionId);
                                    intent.putExtra("type", 2);
                                    intent.putExtra("speakId", attaId);
                                    intent.putExtra("view", mode);
                                    // TrueActivity receives the local file path as "url" and the
                                    // original remote address as "trueUrl".
                                    intent.putExtra("url", localFile.getAbsolutePath());
                                    intent.putExtra("pdfurl", fileUrl);
                                    intent.putExtra("trueUrl", trueUrl);
                                    startActivity(intent);
                                }
                            }).create().show();
                }
            });
        }

    }

    /**
     * Decides whether a URL segment can be used as a plain file name inside one directory. For
     * example "a.pdf" passes, "" and ".." fail, and "x\y" fails because of the backslash.
     */
    private static boolean isPlainFileName(String name) {
        return !TextUtils.isEmpty(name) && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    /**
     * Sets the home (back) action and, depending on intent extras, up to two right-hand actions.
     * It is called only when the action bar is shown.
     */
    private void setView() {

        actionBar.setHomeAction(new ActionBar.Action() {

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            // 返回
            @Override
            public void performAction(View view) {
                // These pages, judged by the starting URL, close at once whatever history the
                // WebView holds.
                if (url.contains("carmanage_toCarStateMob") || url.contains(Constant.MEETING_ROOM_STATE_URL())
                        || url.contains("/trueOA/arrangement_")) {
                    finish();
                    return;

                }

                // The checks run in order: the SMS-send page closes when the TZ_SMS_FINISHED
                // setting is 1; interceptUrl closes the screen; otherwise the WebView steps back
                // through its history and the screen finishes only when there is none left.
                if (Constant.getValue("TZ_SMS_FINISHED", 0) == 1 && url.contains("mobileSms_sendSms.do")) {
                    finish();
                } else if (interceptUrl()) {
                    WebActivity.this.finish();
                } else if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    WebActivity.this.finish();
                }
            }

            @Override
            public String getTitleMsg() {
                return titleMessage;
            }

            @Override
            public String getTitle() {
                return null;
            }
        });

        // With "selft_flag" set, a text action returns RESULT_OK with data "1" and closes.
        if (getIntent().getBooleanExtra("selft_flag", false)) {
            actionBar.addRightAction(new ActionBar.Action() {


                @Override
                public void performAction(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("data", "1");
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public String getTitle() {
                    return getString(R.string.oa_notify_me);
                }

                @Override
                public int getDrawable() {
                    return 0;
                }

                @Override
                public String getTitleMsg() {
                    return null;
                }
            });
        }
        // With "setValue" set, a confirm action asks the page for its value through getValue()
        // (for "schedule") or cdv_getvalues(). The page passes the result to AOS.getValue, which
        // returns it as the activity result.
        if (getIntent().getBooleanExtra("setValue", false)) {
            actionBar.addRightAction(new ActionBar.Action() {


                @SuppressLint("NewApi")
                @Override
                public void performAction(View view) {
                    if (getIntent().getBooleanExtra("schedule", false)) {
                        webView.loadUrl("javascript:window.AOS.getValue(getValue())");
                    } else {
                        webView.loadUrl("javascript:window.AOS.getValue(cdv_getvalues())");
                    }
                }

                @Override
                public String getTitle() {
                    return getString(R.string.oa_ok);
                }

                @Override
                public int getDrawable() {
                    return 0;
                }

                @Override
                public String getTitleMsg() {
                    return null;
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Constant.getValue("LOCAL_VIEW", 0) == 1 && url.contains("file:")) {
                finish();
                return true;
            }
            if (interceptUrl()) {
                WebActivity.this.finish();
                return true;
            } else if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
                // When there is no history left, the screen finishes and the key is still passed
                // to the superclass.
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 拦截webView
     */
    private boolean interceptUrl() {
        boolean isIntercept = false;
        if (myThisUrl().contains("wxqx") && (!myThisUrl().contains("pdf"))) {
            isIntercept = true;
        }
        return isIntercept;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        callBackContext = null;
        webView.destroy();
        unregisterReceiver(handDrawReceiver);
        unregisterReceiver(backRecevier);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == OpenFileWebChromeClient.REQUEST_FILE_PICKER) {
            if (mOpenFileWebChromeClient.mFilePathCallback != null) {
                Uri result = null;
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                if (result != null) {
                    String path = FileUtil.getPath(getApplicationContext(), result);
                    Uri fileUri = path == null ? result : Uri.fromFile(new File(path));
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(fileUri);
                } else {
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
                }
            }
            if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                Uri result = null;
                if (intent != null && resultCode == RESULT_OK) {
                    result = intent.getData();
                }
                if (result != null) {
                    String path = FileUtil.getPath(getApplicationContext(), result);
                    Uri fileUri = path == null ? result : Uri.fromFile(new File(path));
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(new Uri[]{fileUri});
                } else {
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
                }
            }
            // Both callbacks are cleared so a later result cannot answer the same request twice.
            mOpenFileWebChromeClient.mFilePathCallback = null;
            mOpenFileWebChromeClient.mFilePathCallbacks = null;
            return;
        }
        // Every remaining request code is handled only on RESULT_OK; cancelled results are
        // ignored.
        if (resultCode == RESULT_OK) {
            // The "data" extra goes unquoted into the JS call, so it must be a JS literal: data
            // {"id":"5"} gives javascript:setccPerson({"id":"5"}).
            if (101 == requestCode) {
                final String data = intent.getStringExtra("data");
                webView.loadUrl("javascript:setccPerson(" + data + ")");
            } else if (102 == requestCode) {
                final String personString = intent.getStringExtra("data");
                webView.loadUrl("javascript:setPerson(" + personString + ")");
            } else if (3026 == requestCode) {
                Bitmap bitmap;
                try {

                    bitmap = DisplayUtil.decodeFile(RecordUtil.tempPicPath());
                    String savedPath = cn.com.quarelor.word.util.FileUtil.tempTruePicPath() + ".png";
                    File f = new File(savedPath);
                    // Deleting and then recreating the file replaces output left by an earlier
                    // capture.
                    f.delete();
                    f.createNewFile();
                    FileOutputStream fs = new FileOutputStream(f);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fs);
                    fs.flush();
                    fs.close();
                    bitmap.recycle();
                    if (null != mOpenFileWebChromeClient.mFilePathCallback) {
                        Uri fileUri = Uri.fromFile(new File(savedPath));
                        mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(fileUri);
                    } else if (null != mOpenFileWebChromeClient.mFilePathCallbacks) {
                        Uri fileUri = Uri.fromFile(new File(savedPath));
                        mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(new Uri[]{fileUri});
                    } else {
                        webView.loadUrl(String.format("javascript:%s('%s')", "cameraCallback", savedPath));
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != mOpenFileWebChromeClient.mFilePathCallback) {
                        mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
                    } else if (null != mOpenFileWebChromeClient.mFilePathCallbacks) {
                        mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);
                    } else {
                        showToast(getString(R.string.oa_fail_img));
                    }
                    mOpenFileWebChromeClient.mFilePathCallback = null;
                    mOpenFileWebChromeClient.mFilePathCallbacks = null;
                }

            } else if (3027 == requestCode) {
                // Gallery result from chooseFile(0). File.length() returns 0 both for an empty
                // file and for a path that does not exist, so either case shows the failure toast
                // instead of calling cameraCallback.
                Uri result = intent.getData();
                if (result != null) {
                    String path = Uri2Path.getImageAbsolutePath(this, result);
                    File file = new File(path);
                    long len = file.length();
                    if (len != 0) {
                        webView.loadUrl(String.format("javascript:%s('%s')", "cameraCallback", path));
                    } else {
                        showToast(getString(R.string.oa_fail_img));
                    }
                } else {
                    Toast.makeText(this, getString(R.string.oa_fail_img), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Runs whenever downLoadDialog is dismissed, including from both openWorkFlow callbacks.
     */
    private DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (fileDownloadSuccess) {
                if (TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    if (file.exists()) {
                        file.delete();
                    }

                }
            }
        }
    };

    @JavascriptInterface
    public String getUserId_2() {
        return MyOAApp.getInstance().getAccount().getUserId();
    }

    @JavascriptInterface
    public boolean openFile() {
        if (this.getString(R.string.oa_app_name).contains("苏教国际") && "车辆管理".equals(titleMessage)) {
            webView.loadUrl(Constant.CAR_STATE_URL() + getUserId_2());
            return true;

        } else if (this.getString(R.string.oa_app_name).contains("苏教国际") && "会议管理".equals(titleMessage)) {
            webView.loadUrl(Constant.MEETING_ROOM_STATE_URL());
            return true;

        } else {
            return false;
        }
    }

    // 打开工作流
    @JavascriptInterface
    public void openWorkFlow(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downLoadDialog.show();
                getHttpClient();
                OkHttpUtils.get().url((url.trim() + "&userId=" + getUserId_2()).replace(" ", "%20")
                        .replace("{", "%7B")
                        .replace("}", "%7D")).build().execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            JSONObject json = new JSONObject(content);
                            JSONObject flowInfo = json.getJSONObject("flowInfo");
                            WordTool.turntoWorkPard(WebActivity.this, titleMessage, flowInfo, content, "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A response without "flowInfo" is only logged, and the dialog is
                        // dismissed either way.
                        downLoadDialog.dismiss();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        downLoadDialog.dismiss();
                        e.printStackTrace();
                    }
                });
            }
        });


    }

    //判断网络是否可用
    @JavascriptInterface
    public boolean isHaveNet() {
        boolean netstate = false;
        ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    NetworkInfo.State state = info[i].getState();
                    if (state == NetworkInfo.State.CONNECTED) {
                        netstate = true;
                        break;
                    }
                }
            }

        }
        return netstate;
    }

    /**
     * Static, so it is shared by every instance and survives between screens. callHand sets it and
     * onDestroy clears it.
     */
    private static CallbackContext callBackContext;
    private static String img = "";

    /**
     * A static entry point that needs no WebActivity instance. It stores the callback, builds a
     * bundle with mode 3, the title, the JSON and a timestamp image key (kept in img as well), and
     * opens the word pad through WordTool.switchToWordPad.
     */
    public static void callHand(String json, CallbackContext cal, Context context) {
        callBackContext = cal;
        Bundle bundle = new Bundle();
        bundle.putInt("mode", 3);
        bundle.putString("title", context.getResources().getString(R.string.oa_write_file));
        bundle.putString("json", json);
        img = System.currentTimeMillis() + "";
        bundle.putString("img", img);
        bundle.putString("fromType", "other");
        WordTool.switchToWordPad(context, bundle);
    }

    @JavascriptInterface
    public void getNewCDA(String current_url, String title, String userid, int REQUEST_CODE) {
        Intent intent = new Intent(this, CDAActivity.class);
        Bundle extras = new Bundle();
        extras.putString("url", current_url);
        extras.putString("title", title);
        extras.putString("flag", userid);
        intent.putExtras(extras);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @JavascriptInterface
    @SuppressLint("NewApi")
    public void getValue(String data) {
        Intent intent = new Intent();
        intent.putExtra("data", data);
        setResult(RESULT_OK, intent);
        finish();
    }

    @JavascriptInterface
    public String getFunctionUrl() {
        return Constant.FUNCTION_URL();
    }

    @JavascriptInterface
    public String getWorkFlowUrl() {
        return Constant.WORKFLOW_URL();
    }

    @JavascriptInterface
    public void chooseFile(int fileIndex) {
        if (fileIndex == 0) {
            Intent i = new Intent("android.intent.action.GET_CONTENT");
            i.addCategory("android.intent.category.OPENABLE");
            i.setType("image/*");
            i.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(i, getString(R.string.oa_pick_img)), 3027);
        } else if (fileIndex == 1) {
            // On API 23 and later, a missing CAMERA permission is requested with code 1001, and
            // this call returns without opening the camera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{Manifest.permission.CAMERA};
                for (String permission : permissions) {
                    if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                        // 没有权限
                        requestPermissions(permissions, 1001);
                        return;
                    }
                }
            }

            Intent intent = new Intent(this, CameraActivity.class);
            startActivityForResult(intent, 3026);
        } else {
            startActivityForResult(new Intent(getActivity(), ChooseFileActivity.class), 3025);
        }
    }

    /**
     * 图片点击显示图片
     *
     * @param strImageUrl 图片URL
     */
    @JavascriptInterface
    public void showImg(final String strImageUrl) {
        // Opens the preview activity by class name, passing the URL as "imgUrl"; the launch is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent it = new Intent();
                it.setClassName(getPackageName(), "cn.com.quarelor.fragment.ImagePreviewActivity");
                it.putExtra("imgUrl", strImageUrl);
                startActivity(it);
            }
        });
    }


    /**
     * Reads the current entry of a copy of the WebView history and returns "" when the history is
     * empty or the entry is null, so callers can use contains without a null check.
     */
    private String myThisUrl() {
        String url;
        WebBackForwardList mWebBackForwardList = webView.copyBackForwardList();
        if (mWebBackForwardList == null || mWebBackForwardList.getSize() == 0) {
            url = "";
        } else {
            WebHistoryItem entity = mWebBackForwardList.getItemAtIndex(mWebBackForwardList.getCurrentIndex());
            if (entity != null) {
                url = entity.getUrl();
            } else {
                url = "";
            }
        }
        return url;
    }

    /**
     * Downloads are not saved inside the app: the URL is handed to whichever app handles
     * ACTION_VIEW, and the other parameters are ignored.
     */
    private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            Uri loadUri = Uri.parse(url);// 加载资源文件链接
            // 使用Intent实现资源文件下载
            Intent intent = new Intent(Intent.ACTION_VIEW, loadUri);
            WebActivity.this.startActivity(intent);
        }
    }

    /**
     * Handles the forward broadcast by reading the "ids" list and "chat_type" (default 0) and
     * calling forward.
     */
    private BroadcastReceiver backRecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.com.quarelor.word.handle_forward")) {
                ArrayList<String> ids = intent.getStringArrayListExtra("ids");
                int chatType = intent.getIntExtra("chat_type", 0);
                forward(ids, chatType);
            }
        }
    };

    /**
     * Lets anonymous inner classes refer to this activity, since this inside them means the inner
     * object.
     */
    public Activity getActivity() {
        return this;
    }

    /**
     * Action that handDrawReceiver listens for; sending it with "refersh" set to true reloads the
     * page.
     */
    public static final String WEBVIEW_ACTION = "cn.com.quarelor.oa.activity.WebActivity";
    public static final String REFRESH_URL_BROADCAST = "cn.com.quarelor.mobileOffice_standard" + "" +
            ".WebActivity.REFRESH_URL_BROADCAST";
}
