/*
 * Runs a chat-style screen that sends text, voice, image, video and file messages to a group of
 * recipient ids. The recipients are kept in targetNotice as a JSON array of ids. Text and voice go
 * through toForward, which saves a NoticeMsg, builds a push payload for every target and sends it
 * on the app executor. Images, videos and files go through sendFile, which only stores a NoticeMsg
 * carrying the targets and shows it in the list. Pickers and recorders return through
 * onActivityResult, which fills imagePath, localThumb or a path extra before calling sendFile. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy reloads the list, and
 * pull-to-refresh pages in older rows by offset.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.EmojiPagerAdapter;
import cn.com.quarelor.ldbook.adapter.NoticeMsgAdapter;
import cn.com.quarelor.ldbook.adapter.ToolGridAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Md5;
import cn.com.quarelor.ldbook.util.SensitivewordFilter;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.widget.ChatListView;
import cn.com.quarelor.ldbook.widget.CircleIndicator;
import cn.com.quarelor.ldbook.widget.RecordingView;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.write.activity.ChooseFileActivity;
import cn.com.quarelor.oa.write.activity.DrawActivity;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.widget.WaterMarkWidget;

import com.dalong.recordlib.RecordVideoActivity;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Also supplies the title bar items (back arrow, title, recipient picker), handles touches on the
 * record button and serves pull-to-refresh.
 */
public class PublicNoticeActivity extends BaseActivity implements ConfigureTitleBar, View.OnTouchListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Extra key under which the multi-image selector returns its chosen paths; read in the 3040
     * branch of onActivityResult.
     */
    public static final String EXTRA_RESULT = "select_result";
    /**
     * imgPath is a URL-encoded path from the launching intent, sent as a file shortly after start.
     * imagePath holds the image picked, shot or drawn in onActivityResult. tempImgPath is the
     * camera output file made by doTakePhoto and read back when the camera returns no data.
     */
    private String imgPath, imagePath, tempImgPath;
    private static final String IMAGE_JPEG = "image/jpeg";

    private EditText msgText;

    private ChatListView listView;
    /**
     * Never null after onCreate. Its tids JSON array lists the recipients. An mId of -1 marks a
     * notice that has no stored row yet, and each save path turns it into null first.
     */
    private NoticeList targetNotice;
    private View inputEditView;
    // 表情显示框
    private RelativeLayout emojiLinearLayout;
    /**
     * Spinner dialog for the two-step video upload; dismissed in the callbacks of iconVideoUpload.
     */
    private Dialog mDialog;
    private RecordingView recordingView;
    /**
     * Written only by onTouch on the record button and read by dismissListener to choose between
     * sending and deleting the recording.
     */
    private boolean isSend;
    private View bottomBar;
    /**
     * -1 means the first layout pass has not yet recorded the input bar's top edge.
     */
    private int originTop = -1;
    /**
     * Used only for voice uploads in sendRecordMsg; its timeout is set to 30 seconds in onCreate.
     */
    private AsyncHttpClient httpClient;
    /**
     * Not reference counted, so one release frees it however often it was acquired; onDestroy
     * releases it only if it is held.
     */
    private PowerManager.WakeLock mWakeLock;
    private PowerManager powerManager;
    /**
     * Thumbnail of the last chosen image; sendFile attaches it to image messages, so it must be
     * set before sendFile is called with type 0.
     */
    private ImageLoaderPro.LocalThumb localThumb = null;
    /**
     * The voice message whose upload is in flight. recordResponseHandler reads it when the server
     * answers, so it always refers to the most recently started upload.
     */
    private RecordMsgItem mSendMsg;
    /**
     * Closed, when set, by each callback of recordResponseHandler.
     */
    private Dialog uploadDialog;
    private NoticeMsgAdapter adapter;
    /**
     * Non-null only when the account's keyword type is 1; outgoing text is then masked before
     * sending.
     */
    private SensitivewordFilter wordFilter;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Directory used as the parent folder for the local image and video files in the video upload
     * chain.
     */
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_chat);
        imgPath = getIntent().getStringExtra("imgPath");
        // 显示水印字体
        WaterMarkWidget mark = (WaterMarkWidget) findViewById(R.id.mark);

        // The watermark shows only when the mark type is 1. It carries the account username, and a
        // DEEPER_WATER_MARK setting of 1 (default 0) selects the deeper style.
        if (MyApp.getInstance().getMarkType() == 1) {
            mark.setVisibility(View.VISIBLE);
            boolean isDeeper = Constant.getValue("DEEPER_WATER_MARK", 0) == 1;
            // 显示水印字体
            mark.setMark(MyApp.getInstance().getAccount().getUsername(), isDeeper);
        }
        if (MyApp.getInstance().getKeywordType() == 1) {
            wordFilter = new SensitivewordFilter();
        }
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);

        inputEditView = findViewById(R.id.input_edit);
        // Same view as inputEditView; kept in a second field for the layout listener below.
        bottomBar = findViewById(R.id.input_edit);
        // The first callback only records the bar's top edge. Later callbacks scroll to the last
        // message whenever the top differs, for example when the soft keyboard pushes the bar from
        // 1800 px up to 1100 px. originTop is never updated, so every layout while the bar is away
        // from its first position scrolls again.
        bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (originTop == -1) {
                    originTop = bottomBar.getTop();
                    return;
                }
                if (originTop != bottomBar.getTop()) {
                    listView.smoothScrollToPosition(listView.getCount() - 1);
                }
            }
        });
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);// 获取电源管理器对象
        // The flags give a bright screen, wake the device when acquired and keep the screen lit
        // briefly after release.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "com.csipsimple.onIncomingCall");
        mWakeLock.setReferenceCounted(false);

        // Keeps the screen on for as long as this window is visible, independent of the wake lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FileUtil.getBasePath();
        videoFile = FileUtil.getVideoPath();

        // The notice arrives serialized under "tid"; when it is absent an empty notice is used.
        // mId is then always overwritten from "nid", which becomes -1 when that extra is missing.
        targetNotice = (NoticeList) getIntent().getSerializableExtra("tid");
        if (targetNotice == null) {
            targetNotice = new NoticeList();
        }
        targetNotice.mId = getIntent().getLongExtra("nid", -1);
        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30000);
        msgText = (EditText) findViewById(R.id.msg_box);
        // On key-down, DEL replaces the whole text with Smilies.delEditText's result and moves the
        // caret to the end, so deletion always acts on the text's tail. It returns true to skip
        // default handling. Every key-up event is consumed, and key-down for any other key falls
        // through to the EditText.
        msgText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        msgText.setText(Smilies.delEditText(msgText.getText().toString()));
                        Selection.setSelection(msgText.getText(), msgText.getText().length());
                        msgText.requestFocus();
                        return true;
                    }
                } else {
                    return true;
                }
                return false;

            }
        });
        // Touches on the record button are handled by this activity's onTouch, which drives the
        // recording popup.
        findViewById(R.id.record_btn).setOnTouchListener(this);
        listView = (ChatListView) findViewById(android.R.id.list);
        // Tapping the message list closes the emoji panel, the tool grid and the keyboard.
        // gridView is assigned further down, which is fine because touches arrive only after
        // onCreate has returned. It returns false so the list still scrolls.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (emojiLinearLayout.getVisibility() == View.VISIBLE) {
                        emojiLinearLayout.setVisibility(View.GONE);
                    }
                    if (gridView.getVisibility() == View.VISIBLE) {
                        gridView.setVisibility(View.GONE);
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
                }
                return false;
            }
        });
        // Tapping the input box closes both panels so the keyboard can replace them; it returns
        // false so the EditText still takes focus.
        msgText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (emojiLinearLayout.getVisibility() == View.VISIBLE) {
                        emojiLinearLayout.setVisibility(View.GONE);
                    }
                    if (gridView.getVisibility() == View.VISIBLE) {
                        gridView.setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

        // 150 dp square recording popup. Dismissing it, which onTouch does on finger-up, runs
        // dismissListener, and that decides whether to send.
        View view = getLayoutInflater().inflate(R.layout.recording_view, null, false);
        recordingView = new RecordingView(this, view, DisplayUtil.dip2px(150), DisplayUtil.dip2px(150), true);
        recordingView.setListener(dismissListener);
        gridView = (GridView) findViewById(R.id.menu_gridView);

        // This local adapter shadows the message-list field of the same name. The tool grid holds
        // emoji, photo, image, video and file, in that order. toolClickListener switches on each
        // item's drawable id, not its position.
        ToolGridAdapter adapter = new ToolGridAdapter(PublicNoticeActivity.this);
        BarItem emojiItem = new BarItem();
        emojiItem.drawable = R.drawable.emoji;
        emojiItem.title = getString(R.string.bq);

        BarItem imageItem = new BarItem();
        imageItem.drawable = R.drawable.image;
        imageItem.title = getString(R.string.image);

        BarItem photoItem = new BarItem();
        photoItem.drawable = R.drawable.photo;
        photoItem.title = getString(R.string.takephoto);

        adapter.addItem(emojiItem);
        adapter.addItem(photoItem);
        adapter.addItem(imageItem);

        BarItem videoItem = new BarItem();
        videoItem.drawable = R.drawable.video_play;
        videoItem.title = getString(R.string.mvideo);

        adapter.addItem(videoItem);
        BarItem fileItem = new BarItem();
        fileItem.drawable = R.drawable.file;
        fileItem.title = getString(R.string.file);
        adapter.addItem(fileItem);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(toolClickListener);
        emojiLinearLayout = (RelativeLayout) findViewById(R.id.emoji);
        // The pager id comes from a different R class than the rest of the layout ids.
        ViewPager viewPager = (ViewPager) findViewById(cn.com.quarelor.oa.R.id.pager);
        EmojiPagerAdapter emojiAdapter = new EmojiPagerAdapter(this.getSupportFragmentManager(), emojiListener,
                viewPager, (LinearLayout) findViewById(R.id.emoji_tab),
                (CircleIndicator) findViewById(R.id.circle), 0);
        viewPager.setAdapter(emojiAdapter);
        // targetNotice is non-null by this point, so this branch always runs. It loads the first
        // page (offset 0) of stored messages off the main thread, keyed by the "nid" extra (-1
        // when absent) rather than by targetNotice.getId().
        if (targetNotice != null) {
            this.adapter = new NoticeMsgAdapter(this);
            listView.setAdapter(this.adapter);
            recordingView.setLoader(this.adapter.getRecorderLoader());
            new ExpandAsyncTask<Object, Void, List<NoticeMsg>>() {
                @Override
                protected List<NoticeMsg> doInBackground(Object... params) {
                    return NoticeMsg.queryNoticeMsg(String.valueOf(getIntent().getLongExtra("nid", -1)), 0);
                }

                @Override
                protected void onPostExecute(List<NoticeMsg> msgs) {
                    super.onPostExecute(msgs);
                    PublicNoticeActivity.this.adapter.addLoadContents(msgs);
                    PublicNoticeActivity.this.adapter.notifyDataSetChanged();
                }
            }.executeExpand();
        }


        // Paired with unregisterReceiver in onDestroy. A broadcast of this action reloads the
        // whole message list.
        registerReceiver(receiver, new IntentFilter("zwtx_action_refersh_current_msg"));

        // A path passed in by the launcher is sent as a file (type 2) 1000 ms later on the main
        // thread, after the same size, existence, empty-file and network checks as the file picker
        // branch.
        if (!TextUtils.isEmpty(imgPath)) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The one-argument decode uses the platform default charset and turns "+" into
                    // a space.
                    imgPath = URLDecoder.decode(imgPath);
                    File f = new File(imgPath);
                    // 最大限制
                    if (f != null && f.length() > MyApp.defaultLimitSize) {
                        ToastUtil.showMessage(PublicNoticeActivity.this, R.string.file_size_limit_tip);
                        return;
                    }
                    if (!f.exists()) {
                        ToastUtil.showMessage(PublicNoticeActivity.this, R.string.file_empty_err);
                        return;
                    }
                    if (f.length() == 0) {
                        ToastUtil.showMessage(PublicNoticeActivity.this, R.string.file_empty_err);
                        return;
                    }
                    if (!UtilsHelper.haveInternet()) {
                        ToastUtil.showMessage(PublicNoticeActivity.this, R.string.network_not_available);
                        return;
                    }
                    sendFile(f.getAbsolutePath(), 2, "");
                }
            }, 1000);

        }

    }

    @Override
    protected void onDestroy() {
        // Must pair with the single registerReceiver in onCreate; unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
        msgText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
        super.onDestroy();
        // Stops any voice message that is still playing, because the shared player service
        // outlives this screen.
        MediaPlayService.getInstance().stopPlay();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    /**
     * Posts the raw recording as an octet-stream body to postdata with type=sound and other set to
     * the record time; for example, a time of 7 gives "postdata?type=sound&other=7". The full file
     * is resolved from the stored file name through the adapter's recorder loader. mSendMsg is set
     * before posting so the response handler can complete the message. Any exception is only
     * logged: nothing is sent and no toast appears.
     */
    private void sendRecordMsg(final RecordMsgItem msg) {

        String url = String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", "sound",
                msg.getRecordTime());
        HttpEntity entity;
        try {
            // 上传文件
            entity = new FileEntity(adapter.getRecorderLoader().getRecordFile(msg.getRecordFilePath()),
                    "binary/octet-stream");
            mSendMsg = msg;
            httpClient.post(PublicNoticeActivity.this, url, entity, null, recordResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * On success, a reply "P||M" stores P as the recording path and M as the message text, then
     * forwards the message through toForward. A reply of zero or one character gives the
     * audio_send_fail toast.
     */
    private AsyncHttpResponseHandler recordResponseHandler = new TextHttpResponseHandler() {

        @Override
        public void onSuccess(int arg0, Header[] arg1, String arg2) {
            try {
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
            } catch (Exception e) {

            }
            if (arg2.length() > 1) {
                String urlInfo = arg2;
                String[] urls = urlInfo.split("\\|\\|");
                mSendMsg.setMsg(urls[1]);
                mSendMsg.setRecordFilePath(urls[0]);
                toForward(mSendMsg);
            } else {
                Toast.makeText(PublicNoticeActivity.this, getString(R.string.audio_send_fail), Toast.LENGTH_SHORT).show();
            }

        }

        // Both failure callbacks only close the upload dialog and print the error; the voice
        // message is neither shown nor retried.
        public void onFailure(Throwable error, String content) {
            try {
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
            } catch (Exception e) {

            }
            error.printStackTrace();
        }

        @Override
        public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
            try {
                if (uploadDialog != null) {
                    uploadDialog.dismiss();
                }
            } catch (Exception e) {

            }
            arg3.printStackTrace();
        }
    };

    /**
     * An empty file at a fresh temp path is created and passed as EXTRA_OUTPUT, so the camera
     * writes there. The result comes back as request 3023, where a null data intent means "read
     * tempImgPath".
     */
    protected void doTakePhoto() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        tempImgPath = FileUtil.tempPicPath();
        File f = new File(tempImgPath);
        try {
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        startActivityForResult(intent, 3023);
    }

    /**
     * Gallery pick intent over external images; a content URI it returns is resolved to a file
     * path by getPath.
     */
    public Intent getPhotoPickIntent() {
        return new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * The last multi-image selection. It is passed to the selector as its default list and cleared
     * after its images are sent, so the next opening starts empty.
     */
    private ArrayList<String> mSelectPaths;

    /**
     * 打开图片多选界面
     */
    protected void doSelectMultiPhoto() {
        //图片选择器
        Intent intent = new Intent(PublicNoticeActivity.this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", false);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 5);
        // 设置模式 (1 为多选)
        intent.putExtra("select_count_mode", 1);
        // 默认选择
        if (mSelectPaths != null && mSelectPaths.size() > 0) {
            // Only a non-empty previous selection is pre-checked in the selector.
            intent.putExtra("default_list", mSelectPaths);
        }
        // At most 5 images, no camera tile, multi-select mode; the result returns as request 3040.
        startActivityForResult(intent, 3040);
    }

    /**
     * The picker returns the chosen file's path in the "path" extra under request 3025.
     */
    public void chooseFile() {
        Intent chooseFile = new Intent(PublicNoticeActivity.this, ChooseFileActivity.class);
        startActivityForResult(chooseFile, 3025);
    }

    /**
     * Runs when the recording popup is dismissed. It ignores the call unless a recording is in
     * progress, then stops it and validates it. Recording info that is missing or holds an empty
     * file gives a toast, and a send is attempted only when isSend is still true and the time
     * count is positive. A recording that hit the time limit still goes through this path after
     * the timeout toast.
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!recordingView.isRecording()) {
                return;
            }
            if (recordingView.isAutoFlag()) {
                Toast.makeText(PublicNoticeActivity.this, getString(R.string.audio_outtime), Toast.LENGTH_SHORT).show();
            }

            recordingView.stopRecording();

            // The check comes after stopRecording, so with no network the recording is stopped and
            // its file left in place.
            if (!UtilsHelper.haveInternet()) {
                ToastUtil.showMessage(PublicNoticeActivity.this, R.string.network_not_available);
                return;
            }

            // Null info means the recording was too short to keep.
            Bundle b = recordingView.getRecordInfo();
            if (b == null) {
                Toast.makeText(PublicNoticeActivity.this, getString(R.string.audio_short), Toast.LENGTH_SHORT).show();
                return;
            }
            File file = (File) b.getSerializable("record_file");
            if (file.length() == 0) {
                Toast.makeText(PublicNoticeActivity.this, getString(R.string.audio_author), Toast.LENGTH_SHORT).show();
                return;
            }
            int time = b.getInt("time_count");
            if (file != null) {
                // isSend is reset by ACTION_DOWN and updated by ACTION_MOVE in onTouch. Moving the
                // finger left of or above the record button cancels, and the recorded file is deleted.
                if (isSend) {
                    // Only the file name is stored as the path; sendRecordMsg resolves it to the
                    // full file through the recorder loader. Type 2 routes it through the voice
                    // branch of toForward.
                    if (time > 0) {
                        RecordMsgItem msg = new RecordMsgItem();
                        msg.setIsSend(true);
                        msg.setMsg(DateUtil.formatTimeByS(time));
                        msg.setRecordFilePath(file.getName());
                        msg.setRecordTime(time);
                        msg.setTime(DateUtil.currentTime());
                        msg.setType(2);
                        sendRecordMsg(msg);
                    } else {
                        Log.e("PublicNoticeActivity", getString(R.string.wjtdscwjsfcg) + FileUtil.deleteFile(file));
                        Toast.makeText(PublicNoticeActivity.this, getString(R.string.audio_short), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // A cancelled recording is deleted, and the log records whether the delete
                    // succeeded.
                    Log.e("PublicNoticeActivity", getString(R.string.qxfsscwjsfcg) + FileUtil.deleteFile(file));
                }
            }

        }
    };

    /**
     * The "other" parameter is the URL-encoded "name||length"; for example, report.pdf of 2048
     * bytes gives "report.pdf%7C%7C2048". The multipart field "attachment" is uploaded through Ion
     * while the dialog's progress bar follows it. On completion without error, toSendMsg turns the
     * reply into a file message.
     */
    private void uploadFile(File f) {
        String url = String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", "file",
                URLEncoder.encode((f.getName() + "||" + f.length())));

        TwDialogBuilder b = new TwDialogBuilder(this);
        // Back cannot close this dialog. Its only button cancels the pending upload future.
        final Dialog progressDialog = b.setTitle(R.string.attention).setMessage(R.string.upload_file).setCancelable(false)
                .showProgress()
                .setPositiveButton(R.string.canel_upload, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stringFuture.cancel();
                        stringFuture = null;
                    }
                }).create();

        progressDialog.show();
        ProgressBar bar = b.getProgressBar();
        bar.setProgress(0);
        stringFuture = Ion.with(MyApp.getInstance().getApplicationContext(), url).uploadProgressBar(bar)
                .setMultipartFile("attachment", f).asString();
        // Final copy so the callback can pass the local file to toSendMsg.
        final File file = f;
        stringFuture.setCallback(new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String result) {
                progressDialog.dismiss();
                if (e == null) {
                    toSendMsg(result, file);
                } else {
                    Toast.makeText(PublicNoticeActivity.this, getString(R.string.upload_fail_retry), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Expects the reply "uri||name||size", for example "u||a.pdf||2048", giving file URI u, name
     * a.pdf and size 2048. It then forwards the message as type 3. A non-numeric size makes
     * Long.parseLong throw NumberFormatException.
     */
    private void toSendMsg(String result, File file) {
        //发送消息
        String[] data = result.split("\\|\\|");
        if (data.length > 1) {
            FileMsgItem mFileMsg = new FileMsgItem();
            mFileMsg.setFileName(data[1]);
            mFileMsg.setFileUri(data[0]);
            mFileMsg.setFileSize(Long.parseLong(data[2]));
            mFileMsg.setLocalFile(file.getAbsolutePath());
            mFileMsg.setType(3);
            toForward(mFileMsg);
        } else {
            Toast.makeText(this, getString(R.string.upload_fail_retry), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The pending file upload, held so the dialog's cancel button can stop it.
     */
    private Future<String> stringFuture = null;

    /**
     * Switches the bar to text mode and toggles the tool grid. The emoji panel is always closed,
     * and opening the grid also hides the keyboard so the two do not overlap.
     */
    public void showToolClick(View view) {
        msgText.setVisibility(View.VISIBLE);
        findViewById(R.id.record_btn).setVisibility(View.GONE);
        findViewById(R.id.send).setVisibility(View.VISIBLE);
        msgText.setCursorVisible(true);
        msgText.requestFocus();

        if (emojiLinearLayout.getVisibility() == view.VISIBLE) {
            emojiLinearLayout.setVisibility(view.GONE);
        }
        if (gridView.getVisibility() == view.VISIBLE) {
            gridView.setVisibility(view.GONE);
        } else {
            gridView.setVisibility(view.VISIBLE);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
        }

    }

    /**
     * Toggles between text input and the hold-to-record button and closes both panels. The button
     * background shows the mode a tap would switch to: the keyboard icon while voice mode is
     * active.
     */
    public void changeInputClick(View view) {
        emojiLinearLayout.setVisibility(View.GONE);
        gridView.setVisibility(View.GONE);
        if (msgText.getVisibility() == View.VISIBLE) {

            msgText.setVisibility(View.GONE);
            findViewById(R.id.record_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.send).setVisibility(View.GONE);
            view.setBackgroundResource(R.drawable.btn_keyboard);
        } else {
            msgText.setVisibility(View.VISIBLE);
            msgText.setCursorVisible(true);
            msgText.requestFocus();
            findViewById(R.id.record_btn).setVisibility(View.GONE);
            findViewById(R.id.send).setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.skin_aio_voice_nor);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the emoji panel, then the tool grid, consuming the key each time. Only
        // when both are hidden does it broadcast im_notice_msg, finish and play the slide-out
        // animation. The key then still reaches super.onKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (emojiLinearLayout.getVisibility() == View.VISIBLE) {
                    emojiLinearLayout.setVisibility(View.GONE);
                    return true;
                }
                if (gridView.getVisibility() == View.VISIBLE) {
                    gridView.setVisibility(View.GONE);
                    return true;
                }
                Intent intent = new Intent("im_notice_msg");
                sendBroadcast(intent);
                finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);

                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resolves a content URI to a file path from the DATA column of the first row. A null cursor
     * throws a RuntimeException, and the cursor is always closed.
     */
    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        String path = null;

        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null)
            throw new RuntimeException(String.format("Could not resolve file name for url: %s", uri.toString()));

        try {
            cursor.moveToFirst();
            path = cursor.getString(0);
        } finally {
            cursor.close();
        }

        return path;
    }

    @Override
    public void onActivityResult(int rq, int rp, Intent data) {
        // Every cancelled result is dropped here, whatever the request code.
        if (rp == Activity.RESULT_CANCELED) {
            return;
        }
        switch (rq) {
            // 3023 is the camera from doTakePhoto and 3024 is the drawing screen; all three codes
            // share the image handling below.
            case 3021:
            case 3023:
            case 3024:
                if (data != null) {
                    Uri uri = data.getData();
                    // For a drawing, the URI string itself is used as the path and a thumbnail is
                    // built from it. Such results are sent without the MIME check below.
                    if (data.getBooleanExtra("drawFlag", false)) {
                        imagePath = uri.toString();
                        localThumb = ImageLoaderPro.createThumbImage(imagePath);
                    } else {
                        if (uri == null)
                            return;
                        if (uri.toString().startsWith("file:///"))
                            imagePath = uri.toString().substring("file://".length());
                        else
                            imagePath = getPath(uri);
                    }
                } else {
                    localThumb = ImageLoaderPro.createThumbImage(tempImgPath);
                    if (localThumb == null) {
                        ToastUtil.showMessage(PublicNoticeActivity.this, getString(R.string.cjsltsb));
                        return;
                    }
                    imagePath = tempImgPath;
                }


                String mimetype = null;
                if (imagePath != null) {
                    mimetype = Utils.getMIMEType(new File(imagePath));
                }

                // Sent as an image only for drawings or when the file's MIME type starts with
                // "image"; anything else gets the choose-an-image toast.
                if ((data != null && data.getBooleanExtra("drawFlag", false)) || (mimetype != null && mimetype.startsWith("image"))) {
                    sendFile(imagePath, 0, "");
                } else {
                    ToastUtil.showMessage(PublicNoticeActivity.this, R.string.chose_img_tip);

                }

                break;
            // A file from ChooseFileActivity goes through the same limit, existence, empty-file
            // and network checks as the launcher path, then is stored as a file message (type 2).
            case 3025:
                String path = data.getStringExtra("path");
                File f = new File(path);
                // 最大限制
                if (f != null && f.length() > MyApp.defaultLimitSize) {
                    ToastUtil.showMessage(PublicNoticeActivity.this, R.string.file_size_limit_tip);
                    return;
                }
                if (!f.exists()) {
                    ToastUtil.showMessage(PublicNoticeActivity.this, R.string.file_empty_err);
                    return;
                }
                if (f.length() == 0) {
                    ToastUtil.showMessage(PublicNoticeActivity.this, R.string.file_empty_err);
                    return;
                }
                if (!UtilsHelper.haveInternet()) {
                    ToastUtil.showMessage(PublicNoticeActivity.this, R.string.network_not_available);
                    return;
                }
                sendFile(f.getAbsolutePath(), 2, "");
                break;
            // A recorded video is sent as type 1, with its screenshot path used as the thumbnail
            // part of the content.
            case 3035:
                if (!UtilsHelper.haveInternet()) {
                    ToastUtil.showMessage(PublicNoticeActivity.this, R.string.network_not_available);
                    return;
                }
                sendFile(data.getStringExtra("TAKE_VIDEO_PATH"), 1, data.getStringExtra("VIDEO_SCREENSHOT"));
                break;
            // New recipients from PersonActivity are stored as tids, and display names are built
            // from the person cache. Ids missing from the cache add an empty name. The loop breaks
            // at i = 4, so at most four names are joined, and "..." is added when there are more
            // than three ids. For example, ids A,B,C give "A,B,C", while A..E give "A,B,C,D...".
            case 3039:
                String ids = data.getStringExtra("pids");
                targetNotice.setTids(ids);
                Map<String, PersonPojo> persons = IMCache.getInstance().getPersonsCache();
                try {
                    JSONArray array = new JSONArray(targetNotice.getTids());
                    String pnames = "";
                    for (int i = 0; i < array.length(); i++) {
                        String pname = "";
                        if (persons.containsKey(array.getString(i))) {
                            pname = persons.get(array.getString(i)).getName();
                        }

                        if (i >= 4)
                            break;
                        if (pnames.length() == 0) {
                            pnames = pname;
                        } else {
                            pnames = pnames + "," + pname;
                        }
                    }
                    pnames = array.length() > 3 ? (pnames + "...") : pnames;
                    targetNotice.setPersonNames(pnames);
                    // A notice still marked -1 loses its id here, so the check below skips saving
                    // it. The new tids remain in memory and are saved with the first message sent.
                    if (targetNotice.mId != null && targetNotice.mId == -1) {
                        targetNotice.mId = null;
                    }
                    if (targetNotice.mId != null) {
                        targetNotice.save();
                        Intent intent = new Intent("im_notice_msg");
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                }

                break;
            // Each non-null path gets a thumbnail and is sent as an image in order. If any
            // thumbnail fails, the method returns at once: earlier images are already sent, later
            // ones are skipped, and mSelectPaths is not cleared.
            case 3040:
                if (data != null) {
                    mSelectPaths = data.getStringArrayListExtra(EXTRA_RESULT);
                    for (String p : mSelectPaths) {
                        if (p != null) {
                            imagePath = p;
                            localThumb = ImageLoaderPro.createThumbImage(imagePath);
                            if (localThumb == null) {
                                ToastUtil.showMessage(PublicNoticeActivity.this, getString(R.string.cjsltsb));
                                return;
                            }
                            sendFile(imagePath, 0, "");
                        }
                    }
                    if (mSelectPaths != null && mSelectPaths.size() > 0) {
                        mSelectPaths.clear();
                    }
                }
                break;

        }

    }


    /**
     * Stores an outgoing media message locally; this method makes no network call. Type 0 (image)
     * gets msgType 1 with content "||path". Type 1 (video) gets msgType 5 with content "thumb||"
     * and file path "path||". Type 2 (file) gets msgType 3 with content "name||size", for example
     * "a.pdf||2048", and the upload flag set. Invalid tids JSON or any other exception gives the
     * send_fail toast.
     */
    private void sendFile(String imgPath, int type, String thumbNail) {
        try {

            if (!TextUtils.isEmpty(imgPath)) {

                String ids = targetNotice.getTids();

                Method.StrList targets = new Method.StrList();
                // Targets are copied from the tids JSON array into the list that is saved with the
                // message.
                JSONArray array = new JSONArray(ids);
                for (int i = 0; i < array.length(); i++) {
                    targets.add(array.getString(i));
                }

                if (targetNotice.mId != null && targetNotice.mId == -1) {
                    targetNotice.mId = null;
                }
                File f = new File(imgPath);
                NoticeMsg msg = new NoticeMsg();
                String time = DateUtil.msgCurrentTime();
                // The notice's time and last-message text are updated and the notice saved before
                // the message, so targetNotice.getId() is read after the save and the message is
                // linked to it.
                targetNotice.setCreateTime(time);
                // 发送文件
                if (type == 0) {
                    targetNotice.setLastMsg(getString(R.string.image_info));
                    msg.setContent("||" + imgPath);
                    msg.setLocalThumb(localThumb);
                    msg.setLocalPath(imgPath);
                } else if (type == 1) {
                    targetNotice.setLastMsg(getString(R.string.mvideo));
                    msg.setContent(thumbNail + "||");
                    msg.setFilePath(imgPath + "||");
                    msg.setLocalPath(imgPath);
                } else if (type == 2) {
                    targetNotice.setLastMsg(getString(R.string.mfileinfo));
                    msg.setContent(f.getName() + "||" + f.length());
                    msg.setFilePath(imgPath);
                    msg.setLocalPath(imgPath);
                    msg.setUploadFlag(true);
                }

                if (type == 0) {
                    msg.setMsgType(1);
                } else if (type == 1) {
                    msg.setMsgType(5);
                } else if (type == 2) {
                    msg.setMsgType(3);
                }
                // The message's creation time comes from the app clock passed through
                // Utils.getTrueTime.
                String filtertime = String.valueOf(Utils.getTrueTime(MyApp.getInstance().getCurrentTime()));
                msg.setCreateTime(filtertime);
                targetNotice.save();
                msg.setNid(targetNotice.getId());
                msg.setTargets(targets);
                msg.save();
                adapter.addItem(msg);
                adapter.notifyDataSetChanged();
                // Scrolls so the newly added row, now the last one, is shown.
                listView.setSelection(adapter.getCount() - 1);

            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
            Toast.makeText(PublicNoticeActivity.this, getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by the send button and, with a null view, by the emoji listener. Empty text, more
     * than 1000 characters or no network each stop the send with a toast. With the filter on,
     * sensitive words are replaced by "*" before the text goes to toForward as type 0. The box is
     * cleared only after toForward returns.
     */
    public void sendMsgClick(View view) {

        if (TextUtils.isEmpty(msgText.getText())) {

            Toast.makeText(PublicNoticeActivity.this, this.getString(R.string.qsrnr), Toast.LENGTH_SHORT).show();
            return;
        }
        if (msgText.getText().length() > 1000) {
            Toast.makeText(PublicNoticeActivity.this, this.getString(R.string.fszfbncgyqzf), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!UtilsHelper.haveInternet()) {
            ToastUtil.showMessage(this, R.string.network_not_available);
            return;
        }

        SimpleMsgItem msg = new SimpleMsgItem();
        if (wordFilter != null) {
            msg.setMsg(wordFilter.replaceSensitiveWord(msgText.getText().toString(), 1, "*"));
        } else {
            msg.setMsg(msgText.getText().toString());
        }

        msg.setIsSend(true);
        msg.setTime(DateUtil.currentTime());
        msg.setType(0);
        toForward(msg);
        msgText.setText("");

    }

    /**
     * 表情监听器
     */
    private EmojiListener emojiListener = new EmojiListener() {

        @Override
        public void addEmoji(Emoji emoji) {
            // The delete key in the emoji pager removes the tail of the text, the same way the
            // hardware DEL key does.
            if (emoji.value == R.drawable.emoji_del) {
                msgText.setText(Smilies.delEditText(msgText.getText().toString()));
                Selection.setSelection(msgText.getText(), msgText.getText().length());
                msgText.requestFocus();
            } else {
                // The emoji key is inserted at the caret. Keys that do not start with "/"
                // immediately send the whole text box as a message, while "/"-prefixed keys stay
                // in the box.
                int select = msgText.getSelectionStart();
                msgText.getText().insert(select, emoji.key);
                if (!emoji.key.startsWith("/")) {
                    sendMsgClick(null);
                }
            }
        }
    };
    private GridView gridView;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Only the record button is handled. Returning false leaves further touch handling to the
        // view.
        if (v.getId() == R.id.record_btn) {

            int action = event.getAction();
            switch (action) {

                // Finger down stops any playback, presets the send choice and shows the recording
                // popup centred on the chat layout.
                case MotionEvent.ACTION_DOWN:
                    MediaPlayService.getInstance().stopPlay();
                    isSend = true;
                    recordingView.showAtLocation((View) findViewById(R.id.chat_layout), Gravity.CENTER, 0, 0);
                    break;
                // Finger up dismisses the popup, which runs dismissListener. Exceptions from
                // dismiss are ignored.
                case MotionEvent.ACTION_UP:
                    if (recordingView.isShowing()) {
                        try {
                            recordingView.dismiss();
                        } catch (java.lang.Exception e) {
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Coordinates are relative to the button, so a negative x or y means the
                    // finger has moved left of or above it. That switches to cancel mode and
                    // changes the popup's hint.
                    if (event.getX() < 0 || event.getY() < 0) {
                        isSend = false;
                        recordingView.changRecordInfo(getString(R.string.cancel_send_up), true);
                    } else {
                        isSend = true;
                        recordingView.changRecordInfo(getString(R.string.cancel_send_nor), false);
                    }
                    break;
            }
        }
        return false;

    }

    /**
     * Sends text (type 0) and voice (type 2) messages. It parses the targets, saves the notice and
     * then a NoticeMsg linked to it, builds the push payload, registers the message with
     * MessageTracker and pushes the payload on the executor. It then appends the row, updates the
     * conversation summaries and broadcasts refreshes. A tids parse error is only logged and
     * leaves the target list as parsed so far.
     */
    private void toForward(final SimpleMsgItem msg) {
        String tids = targetNotice.getTids();
        Method.StrList targets = new Method.StrList();
        try {
            JSONArray array = new JSONArray(tids);
            for (int i = 0; i < array.length(); i++) {
                targets.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }

        MessagePojo msgPojo = new MessagePojo();

        msgPojo.setIssend(1);
        msgPojo.setCreateTime(MyApp.getInstance().getCurrentTime());
        msgPojo.setSender("" + MyApp.getInstance().getAccount().getUserid());

        msgPojo.setMsgType(msg.getType());

        String lastMsg = "";
        String sendBody = "";
        Method.MessageType type = null;
        // Text uses the message itself as content, preview and body. Voice keeps the duration text
        // as content and the server path as the file path, and sends "path||text" as the body.
        // Other types leave the body empty and the message type null.
        if (msg.getType() == 0) {
            msgPojo.setContent(msg.getMsg());
            lastMsg = (msg.getMsg());
            sendBody = lastMsg;
            type = Method.MessageType.MessageType_Text;
        }
        else if (msg.getType() == 2) {
            RecordMsgItem recordItem = (RecordMsgItem) msg;
            msgPojo.setContent(recordItem.getMsg());
            msgPojo.setFilePath(recordItem.getRecordFilePath());
            lastMsg = getString(R.string.audio_info);
            sendBody = recordItem.getRecordFilePath() + "||" + recordItem.getMsg();
            type = Method.MessageType.MessageType_Sound;
        }


        // Clears the -1 marker so the save below creates the notice's stored row.
        if (targetNotice.mId != null && targetNotice.mId == -1) {
            targetNotice.mId = null;
        }
        String createTime = DateUtil.msgCurrentTime();
        targetNotice.setCreateTime(createTime);
        targetNotice.setLastMsg(lastMsg);
        targetNotice.save();

        final PersonModel p = MyApp.getInstance().getAccount();

        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.fontColor = 0;
        fontInfo.szFontType = "";
        final NoticeMsg msgs = new NoticeMsg();
        msgs.setNid(targetNotice.getId());
        msgs.setContent(msgPojo.getContent());
        // File messages keep the local file path; other types keep the path taken from the pojo.
        if (msg.getType() == 3) {
            FileMsgItem fileItem = (FileMsgItem) msg;
            msgs.setFilePath(fileItem.getLocalFile());
        } else {
            msgs.setFilePath(msgPojo.getFilePath());
        }
        msgs.setMsgType(msgPojo.getMsgType());
        msgs.setCreateTime(Utils.getTrueTime(msgPojo.getCreateTime()));
        msgs.setSendBody(sendBody);
        msgs.save();
        // The stored id, narrowed to int, becomes the tracker key after the save.
        int msgId = msgs.getId().intValue();

        // Each send gets a fresh id from TimeBasedUUIDGenerator. The payload carries the sender's
        // user id and name, an empty default font and every target.
        final byte[] bytes = RequestTCPMessage.MultipleUsersMessage2(p.getUserid(), p.getName(), type, sendBody, fontInfo, targets,
                TimeBasedUUIDGenerator.generateId().toString());
        // A null or empty payload closes the screen with a send_fail toast. The NoticeMsg saved
        // above stays stored.
        if (bytes == null || bytes.length == 0) {
            finish();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
            Toast.makeText(this, getString(R.string.send_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        MessageTracker.getInstance().trackMsg(String.valueOf(msgId), msgs.getCreateTime(), 1);

        // The push runs on the shared executor, so the network write stays off the main thread.
        MyApp.getInstance().getExcutorService().submit(new Runnable() {

            @Override
            public void run() {
                PushSDK.getInstance().sendData(getApplication(), bytes);
            }
        });
        adapter.addItem(msgs);
        adapter.notifyDataSetChanged();
        listView.setSelection(adapter.getCount() - 1);

        // Conversation summaries for every target are stamped with the server-adjusted current
        // time.
        long longdate = Utils.getServerTime(System.currentTimeMillis());
        ConversationPojo.saveBatch2(targets, lastMsg, longdate);

        // zwtx_action_load and im_notice_msg tell other screens to reload after the send.
        sendBroadcast(new Intent("zwtx_action_load"));
        Intent intent = new Intent("im_notice_msg");
        sendBroadcast(intent);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
    }

    private AdapterView.OnItemClickListener toolClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Dispatches on the item's drawable id, so the grid order in onCreate does not matter.
            BarItem item = (BarItem) parent.getItemAtPosition(position);

            switch (item.drawable) {
                // Opens the drawing screen on a new file under base/image, named by the MD5 of the
                // current milliseconds. The result returns as request 3024.
                case R.drawable.darw:
                    Intent intent = new Intent(PublicNoticeActivity.this, DrawActivity.class);
                    File root = new File(FileUtil.getBasePath(), "image");
                    File f = new File(root, Md5.encode("" + System.currentTimeMillis()));
                    FileObject fo = new FileObject();
                    fo.setMode(3);
                    fo.setFileTitle(getString(R.string.suibituya));
                    intent.putExtra("img", f.getAbsolutePath());
                    intent.putExtra("fileobj", fo);
                    PublicNoticeActivity.this.startActivityForResult(intent, 3024);
                    break;
                case R.drawable.emoji:
                    gridView.setVisibility(View.GONE);
                    emojiLinearLayout.setVisibility(View.VISIBLE);
                    break;

                case R.drawable.video_play:
                    toRecordVideo();
                    break;

                case R.drawable.photo:
                    // Sets the shared MainTabActivity flag before leaving for the camera.
                    MainTabActivity.KEEPFLAG = true;
                    doTakePhoto();// 用户点击了从照相机获取
                    break;
                case R.drawable.image:

                    MainTabActivity.KEEPFLAG = true;
                    doSelectMultiPhoto();
                    break;
                case R.drawable.file:
                    chooseFile();
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * The recorder writes to "<video dir>/<current millis>.mp4"; its result comes back as request
     * 3035.
     */
    private void toRecordVideo() {
        String path = FileUtil.getVideoPath().getAbsolutePath();
        Intent intent = new Intent(PublicNoticeActivity.this, RecordVideoActivity.class);
        intent.putExtra("video_path", path + File.separator + (System.currentTimeMillis() + ".mp4"));
        startActivityForResult(intent, 3035);
    }

    /**
     * Uploads in two steps. First the file named by "imgfile" in videoFile is posted and the first
     * part of the "||" reply is stored as the message text. iconVideoUpload then posts the
     * "videofile" file. Either step failing offers a retry through toReSendVideo. An empty
     * "videofile" extra gives a toast and stops.
     */
    private void uploadVideo(final Intent data) {
        String filename = data.getStringExtra("videofile");
        if (TextUtils.isEmpty(filename)) {
            Toast.makeText(this, getString(R.string.splzsb), Toast.LENGTH_SHORT).show();
            return;
        }

        VideoMsgItem mFileMsg = new VideoMsgItem();
        mFileMsg.setIsSend(true);
        mFileMsg.setMsg(data.getStringExtra("imgfile"));
        mFileMsg.setVideoUrl(filename);
        mFileMsg.setTime(DateUtil.currentTime());
        mFileMsg.setType(5);

        // The spinner dialog is closed only in iconVideoUpload's callbacks.
        mDialog = new TwDialogBuilder(this).setTitle(R.string.attention)
                .setMessage(cn.com.quarelor.oa.R.string.word_submiting)
                .setRotate()
                .create();
        mDialog.show();
        final VideoMsgItem msg = mFileMsg;
        File file = new File(videoFile + "/" + mFileMsg.getMsg());
        Future<String> response = Ion.with(this, String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", "file", "1"))
                .setMultipartFile("attachment", file)
                .asString();
        response.setCallback(new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String result) {
                if (e == null) {

                    String[] info = result.split("\\|\\|");
                    if (info.length > 0) {
                        msg.setMsg(info[0]);

                        iconVideoUpload(msg, data);
                    } else {

                        toReSendVideo(data);
                    }

                } else {
                    toReSendVideo(data);
                }
            }
        });

    }

    /**
     * Posts the local video named by the message's video URL. On success it stores the server path
     * as the video URL, renames the local file to the MD5 of that path's download URL inside
     * videoFile, and forwards the message. Failure closes the spinner and offers a retry.
     */
    private void iconVideoUpload(VideoMsgItem msg, final Intent data) {
        final VideoMsgItem msg2 = msg;
        File file = new File(videoFile + "/" + msg.getVideoUrl());
        Future<String> response = Ion.with(this, String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", "file", "1"))
                .setMultipartFile("attachment", file)
                .asString();
        final File file2 = file;
        response.setCallback(new FutureCallback<String>() {

            @Override
            public void onCompleted(Exception e, String result) {
                if (e == null) {
                    try {
                        mDialog.dismiss();
                    } catch (Exception e1) {
                    }
                    String[] info = result.split("\\|\\|");
                    if (info.length > 0) {
                        msg2.setVideoUrl(info[0]);
                        String filePath = String.format(MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s", info[0]);
                        filePath = Md5.encode(filePath);
                        file2.renameTo(new File(videoFile, filePath));
                        file2.delete();
                        toForward(msg2);
                    } else {
                        toReSendVideo(data);
                    }
                } else {
                    try {
                        mDialog.dismiss();
                    } catch (Exception e1) {
                    }
                    toReSendVideo(data);

                }
            }
        });
    }

    /**
     * OK restarts the whole two-step upload with the same intent; Cancel closes the dialog with
     * nothing else done.
     */
    private void toReSendVideo(final Intent data) {
        new TwDialogBuilder(PublicNoticeActivity.this).setTitle(R.string.attention)
                .setMessage(getString(R.string.wspfssb))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        uploadVideo(data);
                    }
                }).setNegativeButton(R.string.cancel, null)
                .create().show();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Reloads the first page for the notice's stored id, or for -1 when it has none. The
            // list is cleared before the rows are added, then scrolled to the last one.
            if ("zwtx_action_refersh_current_msg".equals(intent.getAction())) {
                new ExpandAsyncTask<Object, Void, List<NoticeMsg>>() {
                    @Override
                    protected List<NoticeMsg> doInBackground(Object... params) {
                        if (targetNotice.getId() != null) {
                            return NoticeMsg.queryNoticeMsg(String.valueOf(targetNotice.getId()), 0);
                        } else {
                            return NoticeMsg.queryNoticeMsg(String.valueOf(-1), 0);
                        }
                    }

                    @Override
                    protected void onPostExecute(List<NoticeMsg> msgs) {
                        super.onPostExecute(msgs);
                        adapter.clear();
                        adapter.addLoadContents(msgs);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(adapter.getCount() - 1);
                    }
                }.executeExpand();
            }
        }
    };


    /**
     * The back arrow finishes the screen, broadcasts im_notice_msg and hides the keyboard. Unlike
     * the back key, it does not close open panels first.
     */
    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.to_back;
        item.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent("im_notice_msg");
                sendBroadcast(intent);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(msgText.getWindowToken(), 0);
            }
        };
        return item;
    }


    @Override
    public String getBarTitle() {
        return getString(R.string.groups_send);
    }


    /**
     * Opens the person picker pre-filled with the current tids; the picked ids return as request
     * 3039.
     */
    @Override
    public BarItem getRight() {
        BarItem item = new BarItem();
        item.title = getString(R.string.renyuan);
        item.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PublicNoticeActivity.this, PersonActivity.class);
                intent.putExtra("pids", targetNotice.getTids());
                startActivityForResult(intent, 3039);
            }
        };
        return item;
    }

    /**
     * Uses the current row count as the query offset and runs the query on the main thread. It
     * then selects the row whose index equals the number of rows loaded. For example, with 20 rows
     * shown and 15 returned, the offset is 20 and row 15 is selected. A null or empty result
     * changes nothing, and the spinner is always stopped.
     */
    @Override
    public void onRefresh() {
        int count = adapter.getCount();
        List<NoticeMsg> msgs = NoticeMsg.queryNoticeMsg(String.valueOf(targetNotice.getId()), count);
        if (msgs != null && msgs.size() > 0) {
            adapter.addLoadContents(msgs);
            int length = msgs.size();

            adapter.notifyDataSetChanged();
            listView.setSelection(length);
        }
        swipeLayout.setRefreshing(false);
    }

}
