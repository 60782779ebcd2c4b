/*
 * Shows one notice in a Cordova web view and lets the user favourite it and open its PDF
 * attachments. onCreate reads the model, title and type from the arguments, starts clearing the
 * cached webview folder in the background, and looks the notice up in the local NotifyModel table
 * to learn whether it is already a favourite. onCreateView builds the action bar, the header text
 * and the web view, then calls requestDetail. requestDetail posts the notice id and user id,
 * relabels attachment links in the returned HTML through checkFile, saves the page to a file keyed
 * by notice and user, and loads that file. Links in the page call openFile through the AOS
 * JavaScript bridge; openFile downloads a missing PDF, opens it and requests the page again so the
 * link labels refresh.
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
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.LogsUtil;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;
import cn.com.quarelor.word.util.LogUtil;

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

public class NotifyDetailFragment extends BaseFragment{

    private NotifyModel notifyModel;
    private CordovaWebView webview;
    private WebSettings websettings;
    
    /**
     * Comes from the arguments; the value "xxzx" selects the consult detail URL and hides the
     * favourite button.
     */
    private String type;
    /**
     * Local favourite row for this notice, or null when it is not a favourite; the star icon and
     * its toggle both depend on it being in step with the table.
     */
    private NotifyModel dbModel;
    private ImageView favView;
    private String title;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notifyModel = (NotifyModel) getArguments().getSerializable("model");
        title = getArguments().getString("title");
        type = getArguments().getString("type");
        // The generic notice heading becomes an empty title, so the action bar falls back to the
        // oa_notify string resource.
        if ("通知公告".equals(title)) {
            title = "";
        }
        toClearCache();
        // Finds the favourite row by nid; executeSingle returns null when no row exists, and the
        // favourite action treats null as not favourited.
        dbModel = new Select().from(NotifyModel.class).where("nid=?", notifyModel.getNid()).executeSingle();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {
            
            @Override
            public String getTitle() {
                return null;
            }
            
            @Override
            public String getTitleMsg() {
                return TextUtils.isEmpty(title)?getResources().getString(R.string.oa_notify):title;
            }
            
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }
            
            @Override
            public void performAction(View view) {
                onBackPressed();
            }
        });
        // The favourite button is added only when the IS_SHOW_FAV constant is 1 (it defaults to 1)
        // and the type is not "xxzx".
        if (1 == Constant.getValue("IS_SHOW_FAV", 1) &&  !"xxzx".equals(type)) {
            favView = (ImageView) addRightAction(new ActionBar.Action() {
                
                @Override
                public String getTitle() {
                    return null;
                }
                
                @Override
                public String getTitleMsg() {
                    return null;
                }
                
                @Override
                public int getDrawable() {
                    return dbModel != null?R.drawable.oa_five_fav_selected:R.drawable.oa_five_fav_normal;
                }
                
                @Override
                public void performAction(View view) {
                    // Toggles the favourite. An existing row is deleted and dbModel is cleared.
                    // Otherwise a copy of the list fields is saved so the favourites screen can
                    // show it without the server. The icon is switched here directly to match the
                    // new state.
                    if (dbModel != null) {
                        dbModel.delete();
                        dbModel = null;
                        favView.setImageResource(R.drawable.oa_five_fav_normal);
                        LogUtil.showToast("取消收藏成功");
                    }else{
                        dbModel = new NotifyModel();
                        dbModel.setIsRead(notifyModel.getIsRead());
                        dbModel.setTime(notifyModel.getTime());
                        dbModel.setAuthor(notifyModel.getAuthor());
                        dbModel.setNid(notifyModel.getNid());
                        dbModel.setTitle(notifyModel.getTitle());
                        dbModel.save();
                        favView.setImageResource(R.drawable.oa_five_fav_selected);
                        LogUtil.showToast("收藏成功");
                    }
                }
            });
        }
        
        View view = inflater.inflate(R.layout.oa_notify_detail, container, false);
        webview = (CordovaWebView)view.findViewById(R.id.content_layout);
        
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(notifyModel.getTitle());
        
        TextView text = (TextView) view.findViewById(R.id.text);
        // The time may arrive as a JSON object string. Its "time" field holds epoch milliseconds,
        // e.g. "1700000000000", which MailConstants formats. An empty field falls back to the raw
        // string. A parse error is only logged, leaving the line unset.
        if (notifyModel.getTime().contains("{")||notifyModel.getTime().contains("}")) {
            try {
                JSONObject obj = new JSONObject(notifyModel.getTime());
                String date = obj.optString("time");
                if (!TextUtils.isEmpty(date)) {
                    date = MailConstants.getNotifyDateMilliFormat(new Date(Long.parseLong(date)));
                    text.setText(notifyModel.getAuthor() + "      " + date);
                }else{
                    text.setText(notifyModel.getAuthor() + "      " + notifyModel.getTime());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            text.setText(notifyModel.getAuthor() + "      " + notifyModel.getTime());
        }
        
        // Cordova configuration is loaded from the activity before the web view settings are
        // changed.
        Config.init(getActivity());
        websettings = webview.getSettings();
        //支持javascript
        websettings.setJavaScriptEnabled(true);
        websettings.setDomStorageEnabled(true);
        websettings.setLoadWithOverviewMode(true);
        websettings.setUserAgentString("1");
        websettings.setJavaScriptCanOpenWindowsAutomatically(true);
        websettings.setBuiltInZoomControls(true);
        websettings.setSupportZoom(true);
        // From API 11 the zoom buttons are hidden through a settings-level helper passed false;
        // older versions use a helper on the view itself.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            Utils.setZoomControlGoneX(webview.getSettings(), new Object[]{Boolean.valueOf(false)});
        }else{
            Utils.setZoomControlGone(webview);
        }

        // Page scripts reach this fragment as window.AOS. Only methods annotated
        // @JavascriptInterface, here openFile, are callable from JavaScript.
        webview.addJavascriptInterface(this, "AOS");
        
        view.findViewById(R.id.img).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // Rapid repeat taps are ignored. Each tap toggles the same nid row in the local
                // table directly, deleting it if present or saving a minimal copy otherwise.
                if (Utils.isFastClick()) {
                    return;
                }
                NotifyModel m=new Select().from(NotifyModel.class).where("nid=?", notifyModel.getNid()).executeSingle();
                if (m!=null) {
                    m.delete();
                } else {
                    m=new NotifyModel();
                    m.setTime(notifyModel.getTime());
                    m.setTitle(notifyModel.getTitle());
                    m.setNid(notifyModel.getNid());
                    m.save();
                }
                
            }
        });
        
        // The loading indicator stays until the request's success or failure handler dismisses it.
        initLoadImg((TextView) view.findViewById(R.id.load));
        requestDetail();
        
        return view;
    }
    
    private void requestDetail(){
        try {
            JSONObject object = new JSONObject();
            object.put("artId", notifyModel.getNid());
            object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            // "xxzx" notices use the consult detail endpoint; all others use the notify detail
            // endpoint.
            String url = "xxzx".equals(type)?ApiUtil.getInstance().URL_CONSULT_DETAIL():ApiUtil.getInstance().NOTIFY_DETAIL_URL();
            getHttpClient();
            OkHttpUtils.postString()
            .url(url)
            .content(object.toString())
            .build()
            .execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    // The notice is marked read once. Its nid is recorded in OACache and a
                    // notify_refersh broadcast with refersh=true is sent for list screens. The
                    // getActivity null check skips this when the fragment is detached.
                    if (getActivity() != null && notifyModel != null && notifyModel.getIsRead() != 1) {
                        notifyModel.setIsRead(1);
                        OACache.getInstance().addCache(notifyModel.getNid());
                        getActivity().sendBroadcast(new Intent("cn.com.quarelor.oa.fragment.notify_refersh").putExtra("refersh", true));
                    }
                    // The page file is keyed by nid followed by userId, e.g. nid "42" and user "7"
                    // give "427". The same key is then used to find the file to load.
                    FileUtil.saveWebFile(checkFile(content), notifyModel.getNid()+ MyOAApp.getInstance().getAccount().getUserId());
                    webview.loadUrl("file:///"+FileUtil.getWebFile(notifyModel.getNid()+MyOAApp.getInstance().getAccount().getUserId()).getAbsolutePath());
                    dismissLoadImg();
                }
                
                @Override
                public void onFailure(Throwable error) {
                    // On failure only the indicator is removed, and the web view stays empty.
                    super.onFailure(error);
                    dismissLoadImg();
                }
            });
        } catch (Exception e) {
        }
    }
    
    
    /*
     * 判断附件是否下载过
     */
    private String checkFile(String url){
        
        // First pass: each attachment anchor calling window.AOS.openFile yields its file URL in
        // group 2. The list records, in document order, "true" when that file is missing locally.
        List<String> listUrl = new ArrayList<String>();
        String pattern = "<a class='showurlfileA' id='(\\S+)' href=\"javascript:window.AOS.openFile\\('(.*?)','\\S+'\\);\"(.*?)</a>";
        Matcher m = Pattern.compile(pattern).matcher(url);
        while (m.find()) {
            listUrl.add(needDown(m.group(2))?"true":"false");
        }
        
        // Second pass: the n-th "打开" label uses the n-th list entry. For two attachments with the
        // first missing, the list ["true","false"] turns the first label into "下载" and keeps the
        // second. Labels beyond the list get no appendReplacement, so appendTail keeps them
        // unchanged.
        Pattern p = Pattern.compile(">打开</a>");
        StringBuffer sb = new StringBuffer();
        Matcher matcher = p.matcher(url);
        
        int i = 0;
        while (matcher.find()) {
          if(i < listUrl.size()){
            matcher.appendReplacement(sb,">"+("true".equals(listUrl.get(i))?"下载":"打开")+"</a>"); 
            i++;
          }
        }
        matcher.appendTail(sb);
        System.out.print("****"+sb.toString());
        
        return sb.toString();
    }
    
    
    
    /**
     * Page JavaScript invokes this on a WebView background thread, which is why dialogs are shown
     * via runOnUiThread. fileName arrives URL-encoded and names the local copy in the base folder.
     */
    @JavascriptInterface
    public void openFile(final String url,String fileName) {
        LogsUtil.saveLog("notify url:"+url);
        if (TextUtils.isEmpty(url)||TextUtils.isEmpty(fileName)) {
            return;
        }
        try {
            // If decoding fails, the encoded name is used as it is.
            fileName = URLDecoder.decode(fileName,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        FileItem oaFileModel=new FileItem();
        oaFileModel.setPath(url);
        oaFileModel.setTitle(fileName);
        oaFileModel.setFileType(2);
        final File localFile = new File(FileUtil.getBasePath(), fileName);
        // Rejects decoded names that resolve outside the base folder, e.g. "../x.pdf", before
        // anything is opened or downloaded.
        if (!isInsideBasePath(localFile)) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only paths ending in ".pdf" in any letter case are handled. Other types show a
                // toast saying they cannot be read online.
                if (oaFileModel.getPath().toLowerCase().endsWith(".pdf")) {
                    if (localFile.exists()) {
                        FileUtil.openFile(getActivity(), localFile.getName(),localFile, false, true);
                    } else {
                        TwDownloadDialogBuilder dialog = new TwDownloadDialogBuilder(getActivity())
                                .setTitle(R.string.oa_downloading)
                                .setData(oaFileModel)
                                .setFinishListener(new DownloadCallback() {
                                    @Override
                                    public void downloadFinish(FileItem m) {
                                        // The downloader's file is found by the last path segment
                                        // of the item path. It is renamed to the decoded name and
                                        // opened, then requestDetail reloads the page so checkFile
                                        // relabels the link.
                                        String subLast = m.getPath();
                                        String fileName = subLast.substring(subLast.lastIndexOf("/") + 1, subLast.length());
                                        File toFile = new File(FileUtil.getBasePath(), fileName);
                                        toFile.renameTo(localFile);
                                        FileUtil.openFile(getActivity(), localFile.getName(),localFile, false, true);
                                        requestDetail();
                                    }
                                });
                        dialog.create().show();
                    }
                }else {
                    showToast("该文件不支持在线阅读，请使用电脑端下载查看");
                }
            }
        });

    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. The trailing
     * separator stops a sibling such as "/data/bx" from passing as inside "/data/b". Any
     * IOException counts as outside.
     */
    private static boolean isInsideBasePath(File file) {
        try {
            String base = new File(FileUtil.getBasePath(), ".").getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Takes the text after the last '/', e.g. "files/a.pdf" gives "a.pdf", or the whole string
     * when there is no '/'. Returns true when no file of that name exists in the base folder.
     */
    private boolean needDown(String url){
        String subLast = url;
        String fileName = subLast.substring(subLast.lastIndexOf("/") + 1, subLast.length());
        File localFile = new File(FileUtil.getBasePath(), fileName);
        return !localFile.exists();
    }
    /**
     * Removes the webview folder under the base path on the shared thread pool, so it does not
     * wait behind other AsyncTasks on the serial executor.
     */
    private void toClearCache(){
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                
                deleteFile(new File(FileUtil.getBasePath(),"webview"));
                
                return null;
            }
            
            @Override
            protected void onPostExecute(Object result) {
                getActivity();
            }
            
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    
    /**
     * 递归删除 文件/文件夹
     * 
     * @param file
     */
    public void deleteFile(File file) {
        // Children go first because File.delete fails on non-empty directories. The final delete
        // then removes the emptied directory or the file itself.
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
        // Releases the Cordova web view together with the fragment.
        webview.handleDestroy();
    }
    

}
