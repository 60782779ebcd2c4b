/*
 * Shows one group's shared-file list, loads it page by page over HTTP, and lets the user pick a
 * local file to add to the top of the list for upload. onCreate reads the group row from the
 * intent, sends a role query through the push channel, builds the adapter and, when online, wires
 * the views and requests the first page. An empty time asks for the first page; later pages pass
 * the adapter's last row time as a cursor. isFirst is shared by requestData, the response handler
 * and the 15-second timeout. EventBus role replies reveal the list and may grant admin rights in
 * the adapter.
 */
package cn.com.quarelor.ldbook;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.GroupFileAdapter;
import cn.com.quarelor.ldbook.event.GetRoleFailedEvent;
import cn.com.quarelor.ldbook.event.GetRoleSuccessEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.DownLoadMoreListView;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.write.activity.ChooseFileActivity;

import com.koushikdutta.async.future.Future;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群共享
 *
 */
public class GroupFileActivity_bak extends BaseActivity implements
        ConfigureTitleBar, View.OnClickListener {

    /**
     * Built once at class load from the MyApp context, so that context must exist before this
     * class is first touched. It holds one %s slot, between the from and dgxwj strings.
     */
    private static final String FORMAT_NOTIFY;

    static {
        FORMAT_NOTIFY = "[" + MyApp.getContext().getResources().getString(R.string.gg) + "]：" + MyApp.getContext().getResources().getString(R.string.from) + "%s" + MyApp.getContext().getResources().getString(R.string.dgxwj);
    }

    /**
     * Same as FORMAT_NOTIFY without the bracketed gg prefix; it has one %s slot.
     */
    private static final String FORMAT_TITLE;

    static {
        FORMAT_TITLE = MyApp.getContext().getResources().getString(R.string.from) + "%s" + MyApp.getContext().getResources().getString(R.string.dgxwj);
    }

    /**
     * Has two %s slots: the first before share_le and the second before file.
     */
    private static final String FORMAT_CONTENT;

    static {
        FORMAT_CONTENT = "%s" + MyApp.getContext().getResources().getString(R.string.share_le) + "%s" + MyApp.getContext().getResources().getString(R.string.file);
    }

    private DownLoadMoreListView fileLV;
    private LinearLayout status;
    private TextView no_file;
    private GroupFileAdapter groupSharingAdapter;
    private ImageView loadImgView;
    /**
     * Created in onCreate on the main thread. It carries the timeout runnable and is handed to the
     * adapter.
     */
    private Handler mHandler;
    /**
     * Group row taken from the "user" extra; its pid is the group id used for the role query, the
     * file request and each upload item.
     */
    private TalkerRow target;
    private Button reLoadButton;
    /**
     * True while a first-page request is outstanding. requestData sets it for an empty time, and
     * only onSuccess clears it.
     */
    private boolean isFirst;
    /**
     * Copy of isFirst taken at the start of onSuccess, so the empty-list notice shows only for a
     * first page.
     */
    private boolean first_fresh;


    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.to_back;
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClick();
            }
        };
        return item;
    }

    @Override
    public String getBarTitle() {
        return MyApp.getContext().getResources().getString(R.string.group_share);
    }

    @Override
    public BarItem getRight() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.ic_add_local_contact70x70;
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseFile();
            }
        };
        return item;
    }

    /**
     * The request body is built on the calling thread from the user id and group pid; only the
     * send runs on the shared executor. Nothing waits for the answer here, and the list becomes
     * visible only in the role-event subscribers below.
     */
    private void checkRole() {
        final byte[] dataBody = SendRequest.MobileGetRoleInGroup(MyApp
                .getInstance().getAccount().getUserid(), target.getPid());
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                PushSDK.getInstance().sendData(GroupFileActivity_bak.this, dataBody);
            }
        });
    }

    /**
     * Used when onCreate finds no network. initView has not run in that case, so the view fields
     * are still null and the only way out is finishing.
     */
    private void showHasnoNetwork() {
        new TwDialogBuilder(this).setTitle(R.string.attention)
                .setMessage(MyApp.getContext().getResources().getString(R.string.nonet))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GroupFileActivity_bak.this.finish();
                    }
                }).create().show();
    }

    /**
     * Retry hides the reload button and restarts a first-page request; cancel closes the screen.
     */
    private void showloadfaileddialog() {
        new TwDialogBuilder(this).setTitle(R.string.notice)
                .setMessage(MyApp.getContext().getResources().getString(R.string.load_fail_retry))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reLoadButton.setVisibility(View.GONE);
                        requestData("");
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GroupFileActivity_bak.this.finish();
            }
        }).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.file_list);
        // Registering before checkRole means a role reply posted right after the send has a
        // subscriber waiting.
        EventBus.getDefault().register(this);
        // target must be set before checkRole and the adapter, since both read it. Without a
        // "user" extra, the getPid call in checkRole throws.
        target = (TalkerRow) getIntent().getSerializableExtra("user");
        checkRole();
        mHandler = new Handler();
        groupSharingAdapter = new GroupFileAdapter(this, mHandler, target.getName());
        if (!NetworkUtil.isNetworkConnected(this)) {
            showHasnoNetwork();
        } else {
            initView();
            requestData("");
        }
    }

    /**
     * 联网获取群文件消息
     */
    private void requestData(String time) {
        // A null or empty time marks the first page: it sets isFirst, shows the loader and arms
        // the 15000 ms timeout. Load-more calls pass a row time and skip all three.
        if (TextUtils.isEmpty(time)) {
            isFirst = true;
            loadImgView.setVisibility(View.VISIBLE);
            mHandler.postDelayed(timeOut, 15000);
        }
        String url = MyApp.getInstance().getHttpBaseUrl()
                + String.format("file/files?groupid=%s&time=%s", target.getPid(), URLEncoder.encode(time));
        // Sends GET file/files with groupid=pid and the URL-encoded time. For example, an empty
        // time gives "time=" and a first-page request. The reply goes to groupSharingHandler.
        MyApp.getInstance().getHttpClient()
                .get(MyApp.getInstance().getHttpBaseUrl() + String.format("file/files?groupid=%s&time=%s", target.getPid(), URLEncoder.encode(time)),
                        groupSharingHandler);
    }

    /**
     * Runs 15 s after a first-page request unless onSuccess or onFailure removes it first. It does
     * not reset isFirst, so a reply that arrives late is still handled as a first page and clears
     * the adapter.
     */
    private Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(GroupFileActivity_bak.this,
                    MyApp.getContext().getResources().getString(R.string.load_fail), Toast.LENGTH_SHORT)
                    .show();
            loadImgView.setVisibility(View.GONE);
            reLoadButton.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Hides the status panel, reload button and list, leaving only the animated loader. The list
     * appears only on a role event, and the status panel only when the first page is empty.
     */
    private void initView() {
        status = (LinearLayout) findViewById(R.id.status);
        status.setVisibility(View.GONE);
        no_file = (TextView) findViewById(R.id.no_file);

        reLoadButton = (Button) findViewById(R.id.btn_refersh);
        reLoadButton.setVisibility(View.GONE);
        reLoadButton.setOnClickListener(this);
        fileLV = (DownLoadMoreListView) findViewById(R.id.list);
        fileLV.setVisibility(View.GONE);

        // This id is resolved through the matisse library's R class; findViewById returns null
        // unless that id exists in the file_list layout.
        loadImgView = (ImageView) findViewById(com.zhihu.matisse.R.id.image);
        AnimationDrawable ad = (AnimationDrawable) getResources()
                .getDrawable(R.drawable.image_loader);
        loadImgView.setImageDrawable(ad);
        ad.start();
        fileLV.setOnLoadMoreListener(loadListener);
        fileLV.setAdapter(groupSharingAdapter);
    }

    /**
     * Asks for the next page, using the time of the adapter's last row as the cursor.
     */
    private DownLoadMoreListView.DownOnLoadMoreListener loadListener = new DownLoadMoreListView.DownOnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            String time = groupSharingAdapter.getLastRow();
            requestData(time);
        }
    };


    /**
     * Ending the load-more state first lets the list ask for more pages again, whatever the reply
     * says. For a first page, the adapter is cleared before rows are added, so a retried first
     * load does not duplicate rows.
     */
    private JsonHttpResponseHandler groupSharingHandler = new JsonHttpResponseHandler() {
        public void onSuccess(int statusCode,
                              Header[] headers, JSONObject response) {
            fileLV.onLoadMoreComplete();
            first_fresh = isFirst;
            if (isFirst) {
                isFirst = false;
                groupSharingAdapter.clear();
                mHandler.removeCallbacks(timeOut);
                loadImgView.setVisibility(View.GONE);
            }
            try {

                if (response.has("success")
                        && response.getBoolean("success")) {

                    if (response.has("data")) {
                        JSONArray data = response.getJSONArray("data");
                        final int length = data.length();
                        // Only a first page shows the no-data toast and the no_share_file notice.
                        // An empty later page adds nothing and returns quietly.
                        if (length == 0 && first_fresh) {
                            first_fresh = false;
                            Toast.makeText(GroupFileActivity_bak.this, MyApp.getContext().getResources().getString(R.string.nodata_le), Toast.LENGTH_SHORT)
                                    .show();
                            status.setVisibility(View.VISIBLE);
                            no_file.setText(R.string.no_share_file);
                            return;
                        }
                        // A parse error in one entry skips only that entry. The adapter is
                        // notified after each entry, bad ones included.
                        for (int i = 0; i < length; i++) {
                            FileMsgItem item = new FileMsgItem();
                            try {
                                JSONObject file = data.getJSONObject(i);
                                String time_str = file.getString("createtime");
                                item.setCreateTime(DateUtil.getDateTime(time_str));
                                item.setTime(time_str);
                                // The path is the base file URL for index 0 plus "postdata/" plus
                                // filepath. For example, filepath "a/b.doc" gives base +
                                // "postdata/a/b.doc".
                                item.setFileUri(MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", file.getString("filepath")));
                                item.setFileSize(file.getLong("filesize"));
                                item.setSpeckId(file.getString("userid"));
                                item.setFileName(file.getString("filename"));
                                item.setFileId(file.getString("fileid"));

                                String fileName = item.getFileName();
                                // Download state 2 is set when a file of the same name is already
                                // in the download base folder. The match is by name only, so the
                                // content is not compared.
                                String savePath = FileDownloadManager.getInstance().getBaseFile() + "/" + fileName;
                                if (new File(savePath).exists()) {
                                    // already downloaded
                                    item.setDownload(2);
                                }
                                item.setMsg(item.getFileName());
                                groupSharingAdapter.addItem(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Logger.e(e.getMessage());
                            }
                            groupSharingAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Shown when success is true but the reply has no data key.
                        ToastUtil.showMessage(GroupFileActivity_bak.this,
                                MyApp.getContext().getResources().getString(R.string.nodata));
                    }
                } else {
                    // Shown when success is missing or false.
                    ToastUtil.showMessage(GroupFileActivity_bak.this,
                            getResources()
                                    .getString(R.string.refresh_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
        }

        // For a pending first page it cancels the timeout and offers reload. isFirst stays true,
        // so the retry is handled as a first page again.
        public void onFailure(Throwable e) {
            if (isFirst) {
                reLoadButton.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(timeOut);
            }
            fileLV.onLoadMoreComplete();
        }
    };
    Future<String> uploading = null;

    public void chooseFile() {
        Intent intent = new Intent(this, ChooseFileActivity.class);
        // Request code 3025; the result arrives in onActivityResult.
        startActivityForResult(intent, 3025);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String path = data.getStringExtra("path");
            File file = new File(path);
            if (file != null && file.length() > MyApp.defaultLimitSize) {
                ToastUtil.showMessage(GroupFileActivity_bak.this,
                        R.string.file_size_limit_tip);
                return;
            }
            if (!file.exists() || file.length() == 0) {
                ToastUtil.showMessage(GroupFileActivity_bak.this,
                        R.string.file_empty_err);
                return;
            }
            if (UtilsHelper.haveInternet() == false) {
                ToastUtil.showMessage(GroupFileActivity_bak.this,
                        R.string.network_not_available);
                return;
            }

            // Builds a local upload item of type 9, addressed to the group pid and sent by the
            // current user. Its id is the current time in milliseconds.
            FileMsgItem item = new FileMsgItem();
            item.setLocalFile(file.getAbsolutePath());
            item.setMsg(file.getName());
            item.setFileName(file.getName());
            item.setUploadFlag(true);
            item.setFileSize(file.length());
            item.setType(9);
            item.setSendTo(target.getPid());
            item.setSpeckId(MyApp.getInstance().getAccount().getUserid());
            // The time comes from the app's current time corrected by Utils.getTrueTime and is
            // then formatted for display.
            item.setTime(DateUtil.formatTimes(Utils.getTrueTime(MyApp.getInstance().getCurrentTime())));
            item.setId(System.currentTimeMillis());
            // The upload item goes to the top of the list, and the status panel is hidden so an
            // empty-list notice no longer covers it.
            groupSharingAdapter.addItemFirst(item);
            status.setVisibility(View.GONE);

        }
    }

    @Override
    public void onClick(View v) {
        // The reload button restarts a first-page request, which shows the loader and arms the
        // timeout again.
        if (v.getId() == R.id.btn_refersh) {
            reLoadButton.setVisibility(View.GONE);
            requestData("");
            loadImgView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs backClick to get the slide-out animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backClick() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetRoleSuccessEvent event) {
        // Only the Admin and Creater roles switch the adapter into admin mode; any other role
        // leaves it as it was.
        Method.GroupRole eRole = event.geteRole();
        if (Method.GroupRole.Admin == eRole
                || Method.GroupRole.Creater == eRole) {
            groupSharingAdapter.setAdmin(true);
        }
        // The list was hidden in initView and becomes visible on a role reply.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fileLV.setVisibility(View.VISIBLE);
            }
        });
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetRoleFailedEvent event) {
        // A failed role query still reveals the list, but without admin mode.
        fileLV.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops role events from reaching a destroyed screen. Removing the timeout
        // keeps a pending toast and view changes from running after destroy; mHandler is always
        // set in onCreate, before any early branch.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timeOut != null) {
            mHandler.removeCallbacks(timeOut);
        }

    }
}
