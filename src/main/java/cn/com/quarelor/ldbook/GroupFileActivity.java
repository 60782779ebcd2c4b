/*
 * Shows the shared files of one group and lets the user add a file to it. On creation the activity
 * sends the user's role request for the group, then sends a full file-list request unless there is
 * no network. Replies come back as EventBus events on the main thread. A role event decides admin
 * rights in the adapter and reveals the list. A list event fills the adapter, and a delete event
 * drops one row by file id. The Handler-posted timeOut runnable and the isFirst/first_fresh flags
 * tie each request to its reply. A chosen local file is checked and then put at the top of the
 * list as an upload item.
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
import cn.com.quarelor.ldbook.event.GroupFileEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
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

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.util.List;

/**
 * Registered on the default EventBus from onCreate until onDestroy, so the three onUserEvent
 * overloads are its only way of receiving server replies; it also serves as the click listener for
 * the reload button.
 */
public class GroupFileActivity extends BaseActivity implements ConfigureTitleBar, View.OnClickListener {
    /**
     * Built once when the class loads, so the text comes from the application context's resources
     * rather than this activity's; the single %s is filled by String.format.
     */
    private static final String FORMAT_NOTIFY = "[" + MyApp.getContext().getResources().getString(R.string.gg) + "]：" + MyApp.getContext().getResources().getString(R.string.from) + "%s" + MyApp.getContext().getResources().getString(R.string.dgxwj);
    private static final String FORMAT_TITLE = MyApp.getContext().getResources().getString(R.string.from) + "%s" + MyApp.getContext().getResources().getString(R.string.dgxwj);
    /**
     * Takes two %s arguments in order, the first before the share_le text and the second before
     * the file text.
     */
    private static final String FORMAT_CONTENT = "%s" + MyApp.getContext().getResources().getString(R.string.share_le) + "%s" + MyApp.getContext().getResources().getString(R.string.file);

    private DownLoadMoreListView fileLV;
    private LinearLayout status;
    private TextView no_file;
    private Button reLoadButton;
    private ImageView loadImgView;
    private GroupFileAdapter groupSharingAdapter;
    private boolean isFirst;//是否第一次请求服务器
    private Handler mHandler;
    /**
     * Set only by the first list reply after a request, to whether that reply was empty; the
     * empty-state branch clears it again so the notice shows once.
     */
    private boolean first_fresh;
    /**
     * Group row passed in the "user" intent extra; its pid is sent as the group in both the role
     * and file-list requests.
     */
    private TalkerRow target;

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
        item.drawable = R.drawable.ic_group_file_upload;
        item.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseFile();
            }
        };
        return item;
    }

    /**
     * The request body is built on the calling thread and only the send runs on the app's
     * executor; its reply is handled by the GetRoleSuccessEvent and GetRoleFailedEvent subscribers
     * below.
     */
    private void checkRole() {
        final byte[] dataBody = SendRequest.MobileGetRoleInGroup(MyApp.getInstance().getAccount().getUserid(), target.getPid());
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                PushSDK.getInstance().sendData(GroupFileActivity.this, dataBody);
            }
        });
    }

    /**
     * OK finishes the activity, because onCreate returned before initView and the first request in
     * this case.
     */
    private void showHasnoNetwork() {
        TwDialogBuilder dlg = new TwDialogBuilder(this);
        dlg.setTitle(R.string.attention).setMessage(MyApp.getContext().getResources().getString(R.string.nonet));
        dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                GroupFileActivity.this.finish();
            }
        });
        dlg.create().show();
    }

    /**
     * Retry hides the reload button and starts a full reload; cancel closes the activity.
     */
    private void showloadfaileddialog() {
        TwDialogBuilder dlg = new TwDialogBuilder(this);
        dlg.setTitle(R.string.notice).setMessage(MyApp.getContext().getResources().getString(R.string.load_fail_retry));
        dlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reLoadButton.setVisibility(View.GONE);
                requestData("");
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dlg.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_list);
        EventBus.getDefault().register(this);
        // Must be non-null, since checkRole reads its pid on the very next step.
        target = (TalkerRow) getIntent().getSerializableExtra("user");
        //检查身份
        checkRole();
        mHandler = new Handler();
        groupSharingAdapter = new GroupFileAdapter(this, mHandler, target.getName());
        // Without a network the role request has already gone out, but the views are not set up
        // and no file list is requested; the dialog then closes the screen.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showHasnoNetwork();
            return;
        }
        initView();
        requestData("");


    }

    /**
     * Type 0 carries a file list reply and type 1 carries the id of a deleted file; other types
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GroupFileEvent event) {
        if (event.getType() == 0) {
            Method.GroupFileInfoList list = event.getmGroupFileInfoList();
            // Ends the load-more footer before the rows are handled, so it also ends when the
            // reply is empty.
            fileLV.onLoadMoreComplete();
            // Every request sets isFirst, as each reply holds the group's whole file list: the first
            // reply after it replaces the old rows and cancels the timeout.
            if (isFirst) {
                isFirst = false;
                first_fresh = list.size() == 0;
                groupSharingAdapter.clear();
                mHandler.removeCallbacks(timeOut);
                loadImgView.setVisibility(View.GONE);
            }
            int count = list.size();
            //列表为空且为首次刷新时显示提示
            if (count == 0 && first_fresh) {
                first_fresh = false;
                Toast.makeText(GroupFileActivity.this, "没有数据了", Toast.LENGTH_SHORT).show();
                status.setVisibility(View.VISIBLE);
                no_file.setText("暂无共享文件");
                return;
            }
            // Each server record becomes one FileMsgItem; the adapter is notified after every row,
            // not once per batch.
            for (int i = 0; i < count; i++) {
                FileMsgItem msgItem = new FileMsgItem();
                Method.GroupFileInfo groupMsg = list.get(i);
                String createtime1 = groupMsg.szCreateTime;
                msgItem.setCreateTime(DateUtil.getDateTime(createtime1));
                msgItem.setTime(createtime1);
                // Download address is file base URL index 0 plus "postdata/" and the server path,
                // e.g. path "g1/a.pdf" gives base + "postdata/g1/a.pdf".
                String url = MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", groupMsg.szFilePath);
                msgItem.setFileUri(url);
                msgItem.setFileSize(groupMsg.ulFileSize);
                msgItem.setSpeckId(groupMsg.szUserID);
                msgItem.setFileName(groupMsg.szFileName);
                msgItem.setFileId(groupMsg.szFileID);
                msgItem.setGroupId(groupMsg.szGroupID);
                // Looks for a file with the same name in the download folder; if one exists the
                // item gets download state 2 so the row starts out as already present.
                String fileName = FileDownloadManager.getInstance().getBaseFile()+"/"+ msgItem.getFileName();
                File file=new File(fileName);
                if(file.exists()){
                    msgItem.setDownload(2);
                }
                msgItem.setMsg(msgItem.getFileName());
                groupSharingAdapter.addItem(msgItem);
                groupSharingAdapter.notifyDataSetChanged();
            }

        } else if (event.getType() == 1) {
            // Removes only the first row whose file id matches; the break also ends the loop right
            // after the removal, before the iterator is used again.
            String fileId = event.getFileId();
            List<FileMsgItem> dataList = groupSharingAdapter.getDataList();
            for (FileMsgItem msg : dataList) {
                if (fileId.equals(msg.getFileId())) {
                    groupSharingAdapter.remove(msg);
                    groupSharingAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * An empty num means a full reload: it shows the loader and arms the timeout. Any other value
     * only marks a load-more; the request body is built from the user id and the group pid alone,
     * so its reply is the whole list again and replaces the rows.
     */
    private void requestData(String num) {
        // Marks the next list reply as the one that replaces the current rows.
        isFirst = true;
        if (TextUtils.isEmpty(num)) {
            loadImgView.setVisibility(View.VISIBLE);
            // 15000 ms, so the failure toast shows after 15 s unless a list reply or onDestroy
            // removes the callback first.
            mHandler.postDelayed(timeOut, 15000);
        }
        // The num argument is not part of this body, so load-more and full reload send the same
        // request.
        final byte[] dataBody = SendRequest.GetGroupFileRecord(MyApp.getInstance().getAccount().getUserid(), target.getPid());
        PushSDK.getInstance().sendData(GroupFileActivity.this, dataBody);
    }

    /**
     * Posted on mHandler, so it runs on the main thread: it shows the failure toast, hides the
     * loader and offers the reload button.
     */
    private Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(GroupFileActivity.this, MyApp.getContext().getResources().getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
            loadImgView.setVisibility(View.GONE);
            reLoadButton.setVisibility(View.VISIBLE);
        }
    };

    private DownLoadMoreListView.DownOnLoadMoreListener loadListener = new DownLoadMoreListView.DownOnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The last row is passed as a non-empty num so the loader and the timeout stay off.
            String lastrow = groupSharingAdapter.getLastRow();
            requestData(lastrow);
        }
    };

    /**
     * Every panel starts hidden except the loader image, whose animation starts here; the list
     * appears only after a role event.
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
        loadImgView = (ImageView) findViewById(R.id.image);
        // The cast requires image_loader to be an animation-list drawable.
        AnimationDrawable drawable = (AnimationDrawable) this.getResources().getDrawable(R.drawable.image_loader);
        loadImgView.setImageDrawable(drawable);
        drawable.start();
        fileLV.setOnLoadMoreListener(loadListener);
        // The list stays hidden until a role reply makes it visible.
        fileLV.setAdapter(groupSharingAdapter);
    }

    Future<String> uploading = null;
    public void chooseFile() {
        Intent intent = new Intent(this, ChooseFileActivity.class);
        // onActivityResult checks neither this request code nor the result code, only whether any
        // data came back.
        startActivityForResult(intent, 3025);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            File file = new File(data.getStringExtra("path"));
            // The size limit is checked before existence; a missing file has length 0, so it
            // passes this check and is caught by the next one.
            if (file != null && file.length()>MyApp.defaultLimitSize) {
                ToastUtil.showMessage(this, R.string.file_size_limit_tip);
                return;
            }
            if(!file.exists() || file.length() == 0){
                ToastUtil.showMessage(this, R.string.file_empty_err);
                return ;
            }
            if(!UtilsHelper.haveInternet()){
                ToastUtil.showMessage(this, R.string.network_not_available);
                return ;
            }
            // The new item carries the local path, upload flag, type 9 and the group pid as its
            // destination; its id is the current millisecond time.
            FileMsgItem msgItem = new FileMsgItem();
            msgItem.setLocalFile(file.getAbsolutePath());
            msgItem.setMsg(file.getName());
            msgItem.setFileName(file.getName());
            msgItem.setUploadFlag(true);
            msgItem.setFileSize(file.length());
            msgItem.setType(9);
            msgItem.setSendTo(target.getPid());
            msgItem.setSpeckId(MyApp.getInstance().getAccount().getUserid());
            // Time is taken from the app's current time after Utils.getTrueTime, not straight from
            // the device clock.
            msgItem.setTime(DateUtil.formatTimes(Utils.getTrueTime(MyApp.getInstance().getCurrentTime())));
            msgItem.setId(System.currentTimeMillis());
            // Goes to the top of the list, and the empty-state panel is hidden since the list now
            // has a row.
            groupSharingAdapter.addItemFirst(msgItem);
            status.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        // Hides the button and starts a full reload, which shows the loader and starts the 15 s
        // timeout again.
        if (v.getId() == R.id.btn_refersh) {
            reLoadButton.setVisibility(View.GONE);
            requestData("");
            loadImgView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the slide animation, and the key is still passed to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backClick() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Admin and Creater roles both turn on admin mode in the adapter; any other role leaves it as
     * it was, and the list is shown in every case.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetRoleSuccessEvent event) {
        Method.GroupRole eRole = event.geteRole();
        if (Method.GroupRole.Admin == eRole || Method.GroupRole.Creater == eRole) {
            groupSharingAdapter.setAdmin(true);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fileLV.setVisibility(View.VISIBLE);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetRoleFailedEvent event) {
        fileLV.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops later replies from reaching this destroyed activity, and removing
        // timeOut stops its toast from appearing after the screen has closed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timeOut != null) {
            mHandler.removeCallbacks(timeOut);
        }
    }
}
