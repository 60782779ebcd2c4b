/*
 * Decides from a descriptor map whether the installed build is outdated, then offers an update and
 * carries it out. An update is done either by opening a web page (web key) or by downloading the
 * APK with DownloadHelper into an external cache folder and starting the package installer once
 * the download finishes. Download progress arrives as broadcasts tagged FIRST_ACTION, which the
 * receiver registered in the constructor turns into progress-dialog updates. isUpdate must run
 * before the dialogs, because it fills appurl, saveName, msg, isMandatory and web. The receiver is
 * released on every exit path: no update, "later", cancel, web install, download cancel or
 * completion.
 */
package cn.com.quarelor.ldbook.tools;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.ContactModel;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import com.activeandroid.query.Delete;
import com.yaoxiaowen.download.DownloadHelper;
import com.yaoxiaowen.download.FileInfo;

import java.io.File;
import java.util.HashMap;

/**
 * 下载更新新版本
 */
public class UpdateManager {
    private Context mContext;
    private ProgressDialog m_pDialog;
    private String mSavePath;
    /**
     * isUpdate rewrites this to "<version>_<name>.apk"; for version 25 and name "demo" it becomes
     * "25_demo.apk", and without a name it becomes "25_app.apk".
     */
    private String saveName = "app.apk";// 保存的文件名
    HashMap<String, String> mHashMap;
    private String appurl, web;
    private String msg = "";
    private long size;
    /**
     * 1 means a forced update: the notice dialog has no "later" button and the progress dialog
     * cannot be cancelled.
     */
    private int isMandatory = 0;
    /**
     * Set only when the progress dialog is cancelled; a completion broadcast that arrives
     * afterwards no longer installs.
     */
    private boolean cancelUpdate = false;

    private DownloadHelper mDownloadHelper;
    private File firstFile;
    private File dir;

    /**
     * Used both as the download task's action and in the receiver's filter, so only this task's
     * progress broadcasts reach updateTextview.
     */
    private static final String FIRST_ACTION = "download_helper_first_action";

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }

            String action = intent.getAction();


            int actionCode = -1;

            // Only an exact match yields code 0; any other action leaves -1 and is ignored by the
            // switch.
            if (FIRST_ACTION.hashCode() == action.hashCode() && FIRST_ACTION.equals(action)) {
                actionCode = 0;
            }


            switch (actionCode) {
                case 0:
                    FileInfo fileInfo1 = (FileInfo) intent.getSerializableExtra("yaoxiaowen_download_extra");
                    // 更新下载进度
                    updateTextview(fileInfo1);
                    break;
            }
        }
    };

    public UpdateManager(Context mContext, HashMap<String, String> mHashMap) {
        this.mContext = mContext;
        this.mHashMap = mHashMap;
        mDownloadHelper = DownloadHelper.getInstance();
        IntentFilter filter = new IntentFilter();
        filter.addAction(FIRST_ACTION);
        try {
            // If registration throws, the receiver is unregistered and registered again once.
            this.mContext.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
            this.mContext.unregisterReceiver(receiver);
            this.mContext.registerReceiver(receiver, filter);
        }
    }

    // 外部接口让主Activity调用//
    public void checkUpdate(boolean isShowTip) {
        SharedPreferences preferences = MyApp.getContext().getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        // The "lastversion" preference records the result; commit writes it synchronously before
        // the dialog or toast.
        if (isUpdate()) {
            edit.putBoolean("lastversion", false).commit();
            showNoticeDialog();
        } else {
            edit.putBoolean("lastversion", true).commit();
            // No download will follow, so the receiver is released right away.
            releaseReceiver();
            if (isShowTip) {
                Toast.makeText(mContext, R.string.oa_recent_version,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 检查软件是否有更新版本
     */
    private boolean isUpdate() {
        // 获取当前软件版本
        int versionCode = getVersionCode(mContext);
        // 版本判断
        try {
            if (null != mHashMap) {
                // A missing or non-numeric version throws and the catch returns false. A bad
                // mandatory or size value later on also returns false, even though appurl and
                // saveName may already have been changed.
                int serviceCode = Integer.valueOf(mHashMap.get("version"));
                // 版本判断
                if (serviceCode > versionCode) {
                    appurl = mHashMap.get("url"); // 下载apk的路径
                    if (mHashMap.containsKey("name")) {
                        saveName = mHashMap.get("name") + ".apk";
                    }
                    // 文件名前加上版本号
                    saveName = serviceCode + "_" + saveName;

                    if (mHashMap.containsKey("msg")) {
                        msg = mHashMap.get("msg"); // 获得版本更新信息
                    }
                    if (mHashMap.containsKey("mandatory") && !TextUtils.isEmpty(mHashMap.get("mandatory"))) {
                        isMandatory = Integer.parseInt(mHashMap.get("mandatory"));//是否为强制升级  0不是，1是强制升级
                    }
                    if (mHashMap.containsKey("size")) {
                        size = Long.parseLong(mHashMap.get("size")); //升级文件的大小
                    }

                    if (mHashMap.containsKey("web")) {
                        web = mHashMap.get("web");//传这个链接webview加载
                    }
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns 0 when the package lookup fails, so any positive server version then counts as
     * newer.
     */
    public static int getVersionCode(Context context) {  //获取版本号
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Same result as getVersionCode, but also logs the failure.
     */
    public static int getVersionCode2(Context context) {  //获取版本号
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        return versionCode;
    }

    /**
     * No download is needed here, so the receiver is released first. The same version_type
     * preference and ContactVersionModel rows are cleared as in installApk before the web page
     * opens.
     */
    private void webInstall() {
        releaseReceiver();
        SharedPreferences sp = mContext.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        sp.edit().remove("version_type").commit();
        try {
            new Delete().from(ContactVersionModel.class).execute();
        } catch (Exception e) {
        }
        if (isMandatory == 0) {
            Utils.webInstall(mContext, web);
        } else {
            Utils.webInstall(mContext, web, msg);
        }
    }

    /*
     * 通知对话框
     */
    public void showNoticeDialog() {
        try {
            // Both variants are not cancelable; the forced one offers only the update button.
            if (isMandatory == 1) {
                new TwDialogBuilder(mContext)
                        .setTitle(R.string.oa_update_app)
                        .setMessage(mContext.getString(R.string.oa_update_now)
                                + "\n" + msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.oa_update,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (!TextUtils.isEmpty(web)) {//使用H5页面
                                            webInstall();
                                        } else {
                                            // The progress dialog is created before the download
                                            // is submitted, so m_pDialog already exists when the
                                            // first progress broadcast arrives.
                                            downApkDialog();
                                            onFirstApkClick();
                                        }
                                    }
                                }).create().show();
            } else {
                new TwDialogBuilder(mContext)
                        .setTitle(R.string.oa_update_app)
                        .setMessage(mContext.getString(R.string.oa_update_now)
                                + "\n" + msg)
                        .setCancelable(false)
                        .setPositiveButton(R.string.oa_update,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!TextUtils.isEmpty(web)) {//使用H5页面
                                            webInstall();
                                        } else {
                                            downApkDialog();
                                            onFirstApkClick();
                                        }
                                    }
                                }).setNegativeButton("下次更新", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        releaseReceiver();
                                    }
                                }).create().show();
            }

        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    private void onFirstApkClick() {
        // getDir creates the folder if needed, so the download target's parent exists.
        mSavePath = getDir().getAbsolutePath();

        firstFile = new File(mSavePath, saveName);

        // submit starts the download; progress then comes back as FIRST_ACTION broadcasts carrying
        // a FileInfo.
        mDownloadHelper.addTask(appurl, firstFile, FIRST_ACTION).submit(mContext);
    }

    /**
     * 安装APK内容
     */
    private void installApk() {
        // Same folder and saveName as the download target; if that file is absent the method
        // returns without installing.
        File apkfile = new File(getDir(), saveName);

        if (!apkfile.exists()) {
            return;
        }

        SharedPreferences sp = mContext.getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        sp.edit().remove("version_type").commit();
        try {
            new Delete().from(ContactVersionModel.class).execute();
        } catch (Exception e) {
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The activity is started from a plain Context, which requires a new task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24
            Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apkfile);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        mContext.startActivity(i);
    }

    private void downApkDialog() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            m_pDialog = new ProgressDialog(mContext, cn.com.quarelor.gctx.R.style.oa_IgDialog);
        } else {
            m_pDialog = new ProgressDialog(mContext, android.R.style.Theme_Material_Light_Dialog);
        }
        m_pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        m_pDialog.setTitle(cn.com.quarelor.gctx.R.string.oa_attention);
        m_pDialog.setMessage(mContext.getString(R.string.oa_update_ing));
        m_pDialog.setProgress(100);
        m_pDialog.setIndeterminate(false);
        m_pDialog.setCanceledOnTouchOutside(false);
        // Mirrors the notice dialog: a forced update cannot be cancelled by back press.
        if (isMandatory == 1) {
            m_pDialog.setCancelable(false);
        } else {
            m_pDialog.setCancelable(true);
        }
        m_pDialog.show();
        m_pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Marks the download as abandoned so that a later completion broadcast is ignored,
                // and stops progress delivery.
                cancelUpdate = true;
                releaseReceiver();
            }
        });
    }

    private void updateTextview(FileInfo fileInfo) {
        // Fraction of bytes received, scaled to a percentage; 3,000,000 of 12,000,000 bytes gives
        // 0.25, so progress is 25.
        int progress = (int) ((float) (fileInfo.getDownloadLocation() * 1.0/fileInfo.getSize())*100f);

        long hasDown = fileInfo.getDownloadLocation();

        long fileSize = fileInfo.getSize();

        if (m_pDialog != null) {
            m_pDialog.setProgress(progress);
        }

        // 47：下载取消
        if (fileInfo.getDownloadStatus() == 47 && m_pDialog != null && m_pDialog.isShowing()) {
            m_pDialog.dismiss();
        }
        // A cancelled download releases the receiver even when no dialog is showing.
        if (fileInfo.getDownloadStatus() == 47) {
            releaseReceiver();
        }

        // 46：下载完成
        if (fileInfo.getDownloadStatus() == 46 && !cancelUpdate) {

            if (m_pDialog != null && m_pDialog.isShowing()) {
                m_pDialog.dismiss();
            }
            // All ContactModel rows are deleted before the installer starts.
            new Delete().from(ContactModel.class).execute();
            mContext.unregisterReceiver(receiver);

            installApk();
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
     * ignoring it lets the several exit paths call this repeatedly.
     */
    private void releaseReceiver() {
        try {
            mContext.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }
    }

    private File getDir() {
        // The cached folder is reused while it still exists; otherwise it is rebuilt as "download"
        // under the external cache directory.
        if (dir != null && dir.exists()) {
            return dir;
        }
        dir = new File(mContext.getExternalCacheDir(), "download");

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir;
    }

}
