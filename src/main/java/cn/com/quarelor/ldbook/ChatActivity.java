package cn.com.quarelor.ldbook;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.BaseChatAdapter;
import cn.com.quarelor.ldbook.adapter.ChannelAdapter;
import cn.com.quarelor.ldbook.adapter.ChatAdapter;
import cn.com.quarelor.ldbook.adapter.EmojiPagerAdapter;
import cn.com.quarelor.ldbook.adapter.MeetingAdapter;
import cn.com.quarelor.ldbook.adapter.ToolGridAdapter;
import cn.com.quarelor.ldbook.event.DeleteMsgSuccessEvent;
import cn.com.quarelor.ldbook.event.LocationSignEvent;
import cn.com.quarelor.ldbook.event.NewNotifyMsgEvent;
import cn.com.quarelor.ldbook.event.NotifyEvent;
import cn.com.quarelor.ldbook.event.RecvAVConnectStateEvent;
import cn.com.quarelor.ldbook.event.RedBagEvent;
import cn.com.quarelor.ldbook.event.RefreshConverEvent;
import cn.com.quarelor.ldbook.event.RefreshGCLevelEvent;
import cn.com.quarelor.ldbook.event.RomaMsgSuccessEvent;
import cn.com.quarelor.ldbook.event.StartMoreActionActivityEvent;
import cn.com.quarelor.ldbook.kqgl.SignFirstActivity;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.DraftPojo;
import cn.com.quarelor.ldbook.model.Emoji;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NotifyItem;
import cn.com.quarelor.ldbook.model.NotifyPojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.RedBugInfo;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.service.MediaPlayService;
import cn.com.quarelor.ldbook.tools.EmojiEvent;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MessageTracker;
import cn.com.quarelor.ldbook.tools.QueryTools;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Md5;
import cn.com.quarelor.ldbook.util.MessageFrequence;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.ldbook.util.ScrollLayout;
import cn.com.quarelor.ldbook.util.SensitivewordFilter;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.ChatListView;
import cn.com.quarelor.ldbook.widget.CircleIndicator;
import cn.com.quarelor.ldbook.widget.GifView;
import cn.com.quarelor.ldbook.widget.RecordingView;
import cn.com.quarelor.ldbook.widget.RedBagWindow;
import cn.com.quarelor.ldbook.widget.SlidingDrawerUp;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.zwhb.RedBagListActivity;
import cn.com.quarelor.ldbook.zwhb.RedBagSendActivity;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.write.activity.ChooseFileActivity;
import cn.com.quarelor.oa.write.activity.DrawActivity;
import cn.com.quarelor.word.model.FileObject;
import cn.com.quarelor.word.widget.WaterMarkWidget;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dalong.recordlib.RecordVideoActivity;
import com.githang.statusbar.StatusBarCompat;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen that serves as its own click, touch, location and list-scroll listener, so several
 * of its overridden callbacks receive events from more than one view and branch on the view id or
 * request code.
 */
@SuppressLint("NewApi")
public class ChatActivity extends FragmentActivity implements OnClickListener, OnTouchListener, AMapLocationListener, OnScrollListener {

    /**
     * Public name for the extra key "select_result"; the multi-image picker result is read back in
     * onActivityResult under the same literal string.
     */
    public static final String EXTRA_RESULT = "select_result";
    /**
     * MIME type forced onto a picture returned from the drawing screen, because its URI is not
     * checked against a real file type.
     */
    private static final String IMAGE_JPEG = "image/jpeg";
    public static final int SIP_MENU = Menu.FIRST + 1;

    private View popupWindowView;
    private PopupWindow popupWindow;
    /**
     * Notice pop-up created lazily on first use in getpopWindowNotify and reused for later
     * notices, so its views are refilled each time rather than inflated again.
     */
    private PopupWindow popupWindow2;
    /**
     * Concrete adapter chosen in initView by row type: ChatAdapter, ChannelAdapter or
     * MeetingAdapter. It stays null until initView runs, which is why onDestroy checks it.
     */
    private BaseChatAdapter adapter;
    /**
     * Conversation partner read from the intent in onCreate; almost every method dereferences it,
     * so the activity depends on the "user" extra being present.
     */
    private TalkerRow target;
    private ChatListView listView;
    private EditText msgText;
    private View bottomBar;
    /**
     * True while the finger stays inside the record button during a voice recording;
     * dismissListener sends the clip only when it is still true.
     */
    private boolean isSend;
    private RecordingView recordingView;
    /**
     * Guards the rate-limit reset so that repeated clicks while flag is set queue at most one
     * delayed reset.
     */
    private boolean isFirstFlag;
    private Handler handler;

    private ScrollLayout scrollLayoutView;
    private LinearLayout layoutBottom;
    private GridView gridView;
    /**
     * Number of notice pages at 15 notices per page, recomputed from each NewNotifyMsgEvent.
     */
    private int totalPageNum;

    private PowerManager powerManager;
    /**
     * Created without reference counting in onCreate, so a single release in onBackClick frees it
     * no matter how often it was acquired.
     */
    private PowerManager.WakeLock mWakeLock;
    private PersonModel account;
    public View popupWindowNotify;
    private ArrayList<String> mSelectPaths;
    private boolean loadStatue;
    private RelativeLayout connecterror;
    private TextView connectext;
    private boolean isGif = false;
    /**
     * Thumbnail for the image about to be sent by sendImageMsg; it is set to null for GIFs, which
     * are sent without one.
     */
    private ImageLoaderPro.LocalThumb localThumb = null;
    private Method.FontInfo fontInfo;
    private String groupId;
    private MeetingPojo meetingPojo;
    /**
     * Set when a reconnect broadcast triggers a reload; the retry dialog and the load timeout
     * reset it to false.
     */
    private boolean doesfromreconnect = false;
    /**
     * Top edge of the input bar at first layout; -1 means not yet measured. A later, different top
     * (for example when the keyboard pushes the bar up) triggers one scroll to the newest message.
     */
    private int originTop = -1;
    private FrameLayout chattip;
    private LinearLayout tipmessage;
    /**
     * One-shot latch for the scroll-to-bottom on keyboard open; touching the message list clears
     * it so the next keyboard appearance scrolls again.
     */
    private boolean showFlag;
    /**
     * Non-null only when the screen was started with a "localChat" extra; chatLocal() then hides
     * the input bar.
     */
    private String chatLocal;
    private TextView title;
    private FrameLayout localchat_text;
    private SlidingDrawerUp drawerUp;
    private String imgPath;
    private FrameLayout safety_warning;
    private RelativeLayout emojiLinearLayout;
    /**
     * File path handed to the camera as its output target; onActivityResult falls back to it when
     * the camera returns no intent data.
     */
    private String tempImgPath;
    /**
     * Rate-limit state: set when MessageFrequence reports clicks arriving too fast, after which
     * sendMsgClick refuses to send until a delayed task clears it.
     */
    private boolean flag;
    private GifView firstloadImgView;
    private MotionEvent eventauto;
    private RecordMsgItem mFileMsg;
    /**
     * Voice message waiting for its upload answer; recordResponseHandler completes whichever item
     * sendRecordMsg stored here last.
     */
    private RecordMsgItem mSendMsg;
    EmojiPagerAdapter mAdapter;
    ViewPager mPager;
    NameKeyStorage nks = new NameKeyStorage();
    public AMapLocationClientOption mLocationOption = null;
    private AMapLocationClient mlocationClient = null;
    /**
     * Timeout for a location request; requestLocation replaces it each time because a cancelled
     * java.util.Timer cannot be scheduled again.
     */
    private Timer locTimer;
    private TimerTask trackerTask;
    /**
     * Count of tool-grid pages actually added in initView (zero to three); setCurPage draws one
     * indicator dot per page.
     */
    int PageCount = 0;
    /**
     * Local path of the image being sent; set by the camera, gallery, draw and multi-select
     * branches of onActivityResult and read by sendImageMsg.
     */
    private String imagePath = null;
    /**
     * Pending meeting-file upload; the cancel button of the upload dialog cancels it, and the
     * callback then sees a CancellationException.
     */
    Future<String> uploading = null;
    Intent data22 = null;

    /**
     * Returns the live mention id list itself, not a copy. getAtlistatlast may replace the field
     * with a new list, so a caller holding the old object can end up with a stale or cleared list.
     */
    public Method.StrList getuserlist() {
        return userIds;
    }

    /**
     * Empties the on-screen conversation and blanks the last-message preview of this account's
     * conversation row for the partner in the current company. Stored MessagePojo rows are not
     * deleted in this method.
     */
    private void clearAllMsg() {
        ConversationPojo pojo = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), target.getPid(), MyApp.getInstance().getAccount().getCid()).executeSingle();
        if (pojo != null) {
            pojo.setLastMsg("");
            pojo.save();
        }

        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Undoes what onCreate set up: the "keep open" app flag, the EventBus registration, the
        // receiver, the upload listener, the adapter's resources, the location client and every
        // pending handler callback.
        super.onDestroy();
        MyApp.getInstance().setNoClose(false);
        EventBus.getDefault().unregister(this);
        if (receiverMsg != null)
            unregisterReceiver(receiverMsg);

        FileUploadManager.getInstance().removeListener();
        if (adapter != null) {
            adapter.onDestory();
        }
        if (locTimer != null)
            locTimer.cancel();
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
        // Both runnables would otherwise still fire after the window is gone: the load timeout
        // touches the refresh layout and the red-packet timeout shows a toast.
        if (handler != null) {
            handler.removeCallbacks(timeOutRunable);
            handler.removeCallbacks(timeOut);
        }
        // Drops a notice pop-up still waiting in its 500 ms delay, so it is not shown on a
        // destroyed window.
        mmhander.removeCallbacksAndMessages(null);
    }

    /**
     * Sets the network tip bar to one of three states: no network shows "nonet"; network present
     * but the IM connection down shows "netcannotuse", unless the account was kicked (onResume
     * handles that case with a dialog); otherwise the bar is hidden and the title is restored.
     */
    private void Showtipbarofnetwork() {
        SharedPreferences sp = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        boolean isKick = sp.getBoolean("isKick", false);
        if (connecterror != null && chattip != null) {
            if (!NetworkUtil.isNetworkConnected(ChatActivity.this)) {
                chattip.setVisibility(View.VISIBLE);
                connecterror.setVisibility(View.VISIBLE);
                connectext.setText(R.string.nonet);
            } else if (NetworkUtil.isNetworkConnected(ChatActivity.this) && !MyApp.getInstance().isConnected() && !isKick) {
                chattip.setVisibility(View.VISIBLE);
                connecterror.setVisibility(View.VISIBLE);
                connectext.setText(getResources().getString(R.string.netcannotuse));
            } else {
                // Meetings keep the fixed meeting label that setTitle put up; chats and channels
                // get their name back, or the "my computer" label when talking to the user's own
                // device.
                if (target.getRowType() != 2) {
                    if (target.getPid().equals(MyApp.getInstance().getAccount().getUserid()))
                        ((TextView) findViewById(R.id.title)).setText(R.string.mycomputer);
                    else ((TextView) findViewById(R.id.title)).setText(target.getName());
                }


                chattip.setVisibility(View.GONE);
                connecterror.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        // Clears the touch filter so the record button responds again after the user returns from
        // a permission or settings screen opened by onTouch.
        super.onResume();
        filter = false;
        Showtipbarofnetwork();

        SharedPreferences sp = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        boolean isKick = sp.getBoolean("isKick", false);
        // A kicked account is sent to DialogActivity, started by class name with NEW_TASK and
        // SINGLE_TOP so repeated resumes do not stack copies.
        if (isKick) {
            Intent intent = new Intent();
            intent.setClassName(ChatActivity.this.getPackageName(), "cn.com.quarelor.ldbook.DialogActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

    }

    /**
     * 进行表情的消息发送
     */
    private void sendFavImojiMsg(Emoji m_emoji) {
        if (!TextUtils.isEmpty(m_emoji.value2)) {
            ImageMsgItem imageMsgItem = new ImageMsgItem();
            imageMsgItem.setIsSend(true);
            ImageLoaderPro.LocalThumb localThumb = new ImageLoaderPro.LocalThumb();
            if (m_emoji.isGif != true) {
                localThumb.w = m_emoji.w;
                localThumb.h = m_emoji.h;
                localThumb.thumbPath = m_emoji.thumbPath;
            }

            imageMsgItem.setLocalThumb(localThumb);

            imageMsgItem.setIsGif(m_emoji.isGif);
            imageMsgItem.setSendTo(target.getPid());
            imageMsgItem.setTime(DateUtil.currentTime());
            imageMsgItem.setLocalPath(m_emoji.value2);
            imageMsgItem.setType(99);
            savePojo(imageMsgItem, 1, "", true);
        }
    }

    /*校本化接口*/
    public void chatLocal() {
        // Read-only mode: when the "localChat" extra was given, the input bar and the safety
        // warning are hidden and the localchat_text banner is shown. Views are looked up here when
        // the fields have not been set yet.
        if (chatLocal != null) {
            if (bottomBar != null) {
                bottomBar.setVisibility(View.GONE);
            } else {
                bottomBar = findViewById(R.id.input_edit);
                bottomBar.setVisibility(View.GONE);
            }
            localchat_text = (FrameLayout) findViewById(R.id.localchat_text);
            localchat_text.setVisibility(View.VISIBLE);


            if (safety_warning != null) {
                safety_warning.setVisibility(View.GONE);
            } else {
                safety_warning = (FrameLayout) findViewById(R.id.safety_warning);
                safety_warning.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pull-to-refresh handler. Offline, it pages older messages out of the local database, using
     * the adapter's current count as the offset, then selects the first old row so the previous
     * top stays near the top. Online, it asks the server for messages older than the adapter's top
     * time, and the spinner is cleared later by RomaMsgSuccessEvent or the 15 s timeout.
     */
    public void beginLoad() {
        int querycount = adapter.getCurrentCount();
        List<MessagePojo> moreMsg = null;
        if (!UtilsHelper.haveInternet()) {
            // Channels and meetings share one message table query keyed by the group or meeting
            // id; one-to-one chats query by the account and partner pair.
            if (isChannel()) {
                moreMsg = QueryTools.queryChannelMsg(target.getPid(), querycount, -1);
            } else if (isMeeting()) {
                moreMsg = QueryTools.queryChannelMsg(target.getPid(), querycount, -1);
            } else {
                moreMsg = QueryTools.queryChatMsg(account.getUserid(), target.getPid(), querycount, -1);
            }

            if (moreMsg == null || moreMsg.isEmpty()) {
            } else {
                adapter.addLoadContents(moreMsg);
                int size = moreMsg.size();
                adapter.notifyDataSetChanged();
                listView.setSelection(size);
            }

            // Only the offline path stops the spinner here, because its result is already
            // complete.
            swipeLayout.setRefreshing(false);
        } else requestRomaMsg(adapter.getTopTime());
    }

    /**
     * Starts the location client configured in setLocation and arms a 6 s timeout.
     * onLocationChanged cancels the timer on success or on an auth error. Otherwise the timer
     * shows the "location_outtime" toast, but only if a client exists, so the "gctx" build, which
     * never creates one, stays silent.
     */
    private void requestLocation() {
        if (mlocationClient != null) {
            mlocationClient.startLocation();
        }
        if (locTimer != null)
            locTimer.cancel();
        locTimer = new Timer();
        trackerTask = new TimerTask() {

            @Override
            public void run() {
                // The Timer runs on its own thread, so the toast is moved to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        locTimer.cancel();
                        if (mlocationClient != null) {
                            ToastUtil.showMessage(ChatActivity.this, getResources().getString(R.string.location_outtime));
                        }
                    }
                });
            }
        };
        locTimer.schedule(trackerTask, 6000);
    }

    /**
     * Request codes 10001 (take photo) and 10002 (pick photos) need storage read/write and camera.
     * Only the permissions still denied are requested; onRequestPermissionsResult then resumes the
     * same action by code. With everything already granted the action starts at once. For example,
     * camera granted but storage denied asks for the two storage permissions only.
     */
    private void checkPermission(int code) {
        List<String> mPermissionList = new ArrayList<>();
        mPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        mPermissionList.add(Manifest.permission.CAMERA);
        List<String> denyPermissionList = new ArrayList<>();
        for (String value : mPermissionList) {
            if (ActivityCompat.checkSelfPermission(this, value) != PackageManager.PERMISSION_GRANTED) {
                denyPermissionList.add(value);
            }
        }

        if (denyPermissionList.size() > 0)
            ActivityCompat.requestPermissions(this, denyPermissionList.toArray(new String[denyPermissionList.size()]), code);
        else if (code == 10001) {
            doTakePhoto();
        } else if (code == 10002) {
            doSelectMultiPhoto();
        }
    }

    /**
     * avFlag is 1 for an audio call and 0 for video, as passed from the tool grid. The request
     * goes out only when the partner appears in the online cache; otherwise a "not online" toast
     * is shown.
     */
    private void requestAV(int avFlag) {
        if (!UtilsHelper.haveInternet()) {
            ToastUtil.showMessage(ChatActivity.this, R.string.network_not_available);
            return;
        }

        if (OnlineCache.getInstance().getCache(ChatActivity.this.target.getPid()) != null) {
            byte[] data2 = SendRequest.RequestAV(MyApp.getInstance().getAccount().getUserid(), ChatActivity.this
                    .target.getPid(), avFlag);

            MyApp.getInstance().sendTCPRequest(data2);
        } else {
            ToastUtil.showMessage(ChatActivity.this, R.string.not_on_line);
        }
    }

    protected void doTakePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        tempImgPath = (FileUtil.tempPicPath());
        File file = new File(tempImgPath);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }

        if (Build.VERSION.SDK_INT >= 24) {
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
            startActivityForResult(intent, 3023);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            startActivityForResult(intent, 3023);
        }
    }

    public Intent getPhotoPickIntent() {
        return new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public void chooseFile() {
        Intent intent = new Intent(this, ChooseFileActivity.class);
        startActivityForResult(intent, 3025);
    }

    /**
     * Gallery pick arrives as 3021; a device without a picker app simply does nothing.
     */
    protected void doPickPhotoFromGallery() {
        try {
            startActivityForResult(getPhotoPickIntent(), 3021);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Opens the multi-image picker for up to five images without a camera tile; previously
     * selected paths are preselected. The result is request 3040, which clears mSelectPaths after
     * sending, so the preselection is normally empty.
     */
    protected void doSelectMultiPhoto() {
        Intent intent = new Intent(ChatActivity.this, MultiImageSelectorActivity.class);
        // whether show camera
        intent.putExtra("show_camera", false);
        // max select image amount
        intent.putExtra("max_select_count", 5);
        // select mode
        intent.putExtra("select_count_mode", 1);
        // default select images (support array list)
        if (mSelectPaths != null && mSelectPaths.size() > 0)
            intent.putExtra("default_list", mSelectPaths);

        startActivityForResult(intent, 3040);
    }

    /**
     * Single-image variant of the picker, answering as request 3099, the same code the emoji
     * manager uses.
     */
    protected void doSelectOnePhoto() {
        Intent intent = new Intent(ChatActivity.this, OneImageSelectorActivity.class);
        // whether show camera
        intent.putExtra("show_camera", false);
        // max select image amount
        intent.putExtra("max_select_count", 1);
        // select mode
        intent.putExtra("select_count_mode", 1);
        // default select images (support array list)
        if (mSelectPaths != null && mSelectPaths.size() > 0)
            intent.putExtra("default_list", mSelectPaths);
        startActivityForResult(intent, 3099);
    }

    /**
     * Resolves a content URI to a file path through the media DATA column. It throws when the
     * resolver returns no cursor, and the cursor is closed in every case through finally.
     */
    public String getPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            final String message = "Could not resolve file name for url: {0}";
            final String text = String.format(message, uri.toString());
            throw new RuntimeException(text);
        }
        try {
            cursor.moveToFirst();
            System.out.println(cursor.getCount());
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Row type 1 is a group channel; 2 is a meeting (isMeeting); anything else is handled as a
     * one-to-one chat.
     */
    private boolean isChannel() {
        return target.getRowType() == 1;
    }

    private boolean isMeeting() {
        return target.getRowType() == 2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: target must be read before initView, which builds the layout
        // from it; account must be set before initData and the receiver, which read it; and the
        // initial server request comes after the adapter exists.
        super.onCreate(savedInstanceState);
        MyApp.getInstance().setNoClose(true);
        // On API 23 and above the status bar follows the "bg_mode" preference: 0 uses the title
        // colour with dark icons, any other value uses a fixed dark colour with light icons.
        if (Build.VERSION.SDK_INT >= 23) {
            SharedPreferences shared = getSharedPreferences("oa_preference", MODE_PRIVATE);
            int bg_mode = shared.getInt("bg_mode", 0);
            if (bg_mode == 0) {
                StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.title_bg), true);
            } else {
                StatusBarCompat.setStatusBarColor(this, Color.parseColor("#001830"), false);
            }
        }

        // Refreshes the emoji list on the shared executor so the screen does not wait for it.
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                Smilies.updateImojiList();
            }
        });

        // Receiver actions cover incoming messages, refresh requests, group rename, meeting
        // detail, connection state and conversation preview updates; receiverMsg branches on the
        // action string.
        EventBus.getDefault().register(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("im_receive_msg");
        filter.addAction("zwtx_action_refersh_current_msg");
        filter.addAction("zwtx_action_refersh_group_name");
        filter.addAction("zwtx_action_refersh_meeting_detail");
        filter.addAction("zwtx_action_reconnect");
        filter.addAction("zwtx_action_disconnect");
        filter.addAction("zwtx_action_connected");
        filter.addAction("zwtx_action_notify_listview");
        filter.addAction("zwtx_action_refersh_conversation222");

        registerReceiver(receiverMsg, filter);
        target = (TalkerRow) getIntent().getSerializableExtra("user");
        if (getIntent().getStringExtra("localChat") != null) {
            chatLocal = getIntent().getStringExtra("localChat");
        }
        // Marks this partner as the open conversation; the recall handler compares against it, and
        // onBackClick resets it to an empty string.
        MyApp.getInstance().setCurrentConversationId(target.getPid());

        // The mention-tip state lists are emptied so no @-message state from an earlier open
        // carries over.
        if (atmsg != null && atmsg.size() > 0)
            atmsg.clear();
        if (indexoffirstAtmsg != null && indexoffirstAtmsg.size() > 0)
            indexoffirstAtmsg.clear();

        doestipdismiss = false;

        imgPath = getIntent().getStringExtra("imgPath");
        handler = new Handler();

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Wake lock that brightens and wakes the screen when acquired; onBackClick releases it if
        // held.
        mWakeLock = powerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE), "com" + ".csipsimple" + ".onIncomingCall");
        mWakeLock.setReferenceCounted(false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Default font info (empty type, colour 0) attached to every outgoing text packet.
        fontInfo = new Method.FontInfo();
        fontInfo.szFontType = "";
        fontInfo.fontColor = 0;


        initView();

        // Keyword type 1 turns on sensitive-word masking; sendMsgClick replaces matches with '*'.
        if (MyApp.getInstance().getKeywordType() == 1) {
            wordFilter = new SensitivewordFilter();
        }


        Showtipbarofnetwork();

        account = MyApp.getInstance().getAccount();


        initData();

        // Sends a file that another screen passed in through the "imgPath" extra.
        fileTransmit();
        IMCache.getInstance().clearRequest();

        // Time 0 requests the newest page; RomaMsgSuccessEvent then reloads from the database.
        requestRomaMsg(0);

        chatLocal();

        //设置定位参数
        if (!"gctx".equals(MyApp.getInstance().getCustomizedID()))
            setLocation();
    }

    /**
     * Builds the whole chat UI: layout, title bar, tip bars, input box handlers, the voice popup,
     * the tool grid pages, the adapter matching the row type, the emoji pager and the saved draft.
     * A chat with one's own device (row type 0 with the account's own id) uses its own layout.
     */
    private void initView() {
        if (target.getPid().equals(MyApp.getInstance().getAccount().getUserid()) && target.getRowType() == 0) {
            setContentView(R.layout.chat_mydevice);
        } else {
            setContentView(R.layout.chat);
        }
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                beginLoad();
            }
        });
        setTitle();
        setLeftButton();
        setRightMenu();

        WaterMarkWidget mark = (WaterMarkWidget) findViewById(R.id.mark);
        if (MyApp.getInstance().getMarkType() == 1) {
            mark.setVisibility(View.VISIBLE);
            mark.setMark(MyApp.getInstance().getAccount().getUsername(), Constant.getValue(
                    "DEEPER_WATER_MARK", 0) == 1, Constant.getValue("DEVICE_NUMBER", 0) == 1 ?
                    "1" : "");
        }

        bottomBar = findViewById(R.id.input_edit);
        // The first layout pass only records the resting top of the input bar. After that, a
        // changed top with the latch clear scrolls to the newest message once, so opening the
        // keyboard does not hide the conversation.
        bottomBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if (originTop == -1) {
                    originTop = bottomBar.getTop();
                    return;
                }
                if (originTop != bottomBar.getTop() && !showFlag) {
                    listView.setSelection(listView.getCount() - 1);
                    showFlag = true;
                }
            }
        });

        connecterror = ((RelativeLayout) findViewById(R.id.connecterror));
        connectext = ((TextView) findViewById(R.id.connecttext));
        // Tapping the connection error bar opens the system settings screen.
        connecterror.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });

        chattip = ((FrameLayout) findViewById(R.id.chattip));
        tipmessage = ((LinearLayout) findViewById(R.id.tipmessage));
        tipcontext = ((TextView) findViewById(R.id.tipcontext));

        tipclose = (ImageButton) findViewById(R.id.tipdelete);
        tipclose.setClickable(true);
        // Closing the @-tip also sets doestipdismiss, which stops onScroll from showing the tip
        // again.
        tipclose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chattip.getVisibility() == View.VISIBLE && tipmessage.getVisibility() == View.VISIBLE) {
                    chattip.setVisibility(View.GONE);
                    tipmessage.setVisibility(View.GONE);
                    doestipdismiss = true;
                }
            }
        });

        // Jumps to the first unread @-message recorded by getAtmessage. Re-setting the adapter
        // before setSelection makes the list lay out again so the jump lands; the guard requires
        // the list to hold at least that many rows.
        tipmessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipmessage.setVisibility(View.GONE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (indexoffirstAtmsg != null && indexoffirstAtmsg.size() > 0 && listView != null && listView.getAdapter() != null &&
                                listView.getAdapter().getCount() >= indexoffirstAtmsg.get(0)) {
                            doestipdismiss = true;
                            if (chattip != null && tipmessage != null && chattip
                                    .getVisibility() == View.VISIBLE && tipmessage
                                    .getVisibility() == View.VISIBLE) {
                                chattip.setVisibility(View.GONE);
                                tipmessage.setVisibility(View.GONE);
                            }
                            listView.setAdapter(adapter);
                            listView.setSelection(indexoffirstAtmsg.get(0));
                            adapter.notifyDataSetInvalidated();
                        }
                    }
                });
            }
        });

        msgText = (EditText) findViewById(R.id.msg_box);
        // Only ACTION_DOWN reaches the delete logic; every other action is consumed by returning
        // true. DEL with the cursor at the end replaces the text with Smilies.delEditText's
        // result, so a whole emoji token can go in one press, and returns true to suppress the
        // default single-character delete. Other keys and mid-text deletes fall back to normal
        // handling.
        msgText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // 按下键类型响应
                switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN: //只有按下事件会触发表情删除。
                    break;

                case KeyEvent.ACTION_UP:
                default:
                    return true;
                }

                {

                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // 光标在末尾时按表情删除
                        if (msgText.getSelectionEnd() == msgText.getText().toString().length()) {
                            String lastSendtxt = msgText.getText().toString().substring(0, msgText.getSelectionEnd());

                            msgText.setText(Smilies.delEditText(lastSendtxt));
                            Selection.setSelection(msgText.getText(), msgText.getText().length());
                            msgText.requestFocus();
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
        });
        // The watcher opens the member picker when '@' is typed in a channel and clears collected
        // mentions when the box is emptied.
        msgText.addTextChangedListener(textWatcher);
        // Record button touches are routed to this activity's onTouch, which checks permissions
        // before record().
        findViewById(R.id.record_btn).setOnTouchListener(this);

        listView = (ChatListView) findViewById(android.R.id.list);
        listView.setOnScrollListener(this);
        firstloadImgView = (GifView) findViewById(R.id.chatprogress);
        firstloadImgView.setMovieResource(R.drawable.chatbottom);
        firstloadImgView.setVisibility(View.GONE);
        safety_warning = (FrameLayout) findViewById(R.id.safety_warning);
        // Touching the input box closes the emoji panel, the tool grid and the meeting drawer and
        // resets the "more" icon. Returning false lets the EditText still take focus and place the
        // cursor.
        msgText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                findViewById(R.id.showToolClickk).setBackgroundResource(R.drawable.skin_aio_more_nor);
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (emojiLinearLayout.getVisibility() == View.VISIBLE) {
                        emojiLinearLayout.setVisibility(View.GONE);
                    }
                    if (scrollLayoutView.getVisibility() == View.VISIBLE) {
                        scrollLayoutView.setVisibility(View.GONE);
                        layoutBottom.setVisibility(View.GONE);
                    }

                    if (drawerUp != null)
                        drawerUp.close();
                    break;
                }
                return false;
            }
        });
        View lay = getLayoutInflater().inflate(R.layout.recording_view, null, false);
        // 150 dp voice-recording popup; dismissListener, set on it, decides whether the finished
        // clip is sent.
        recordingView = new RecordingView(this, lay, DisplayUtil.dip2px(150), DisplayUtil.dip2px(150), true);
        recordingView.setListener(dismissListener);
        scrollLayoutView = (ScrollLayout) findViewById(R.id.menu_gridView);
        layoutBottom = (LinearLayout) findViewById(R.id.layout_scr_bottom);
        new ToolGridAdapter(this);


        // Each tool's drawable id doubles as its action key: toolClickListener switches on
        // item.drawable, so a new tool needs a unique drawable and a matching case.
        BarItem mediaAudioItem = new BarItem();
        mediaAudioItem.drawable = R.drawable.media_audio;
        mediaAudioItem.title = getString(R.string.audio);

        BarItem mediaVideoItem = new BarItem();
        mediaVideoItem.drawable = R.drawable.media_video;
        mediaVideoItem.title = getString(R.string.video);

        BarItem locationItem = new BarItem();
        locationItem.drawable = R.drawable.map_loc;
        locationItem.title = getString(R.string.my_loc);

        BarItem fileItem = new BarItem();
        fileItem.drawable = R.drawable.file;
        fileItem.title = getString(R.string.file);

        BarItem photoItem = new BarItem();
        photoItem.drawable = R.drawable.photo;
        photoItem.title = getString(R.string.take_photo);

        BarItem imageItem = new BarItem();
        imageItem.drawable = R.drawable.image;
        imageItem.title = getString(R.string.image);

        BarItem redBagItem = new BarItem();
        redBagItem.drawable = R.drawable.icon_redbag;
        redBagItem.title = getResources().getString(R.string.redbag);

        BarItem barItemEmoji = new BarItem();
        barItemEmoji.drawable = R.drawable.emoji;
        barItemEmoji.title = getString(R.string.emoji);

        BarItem barItemSign = new BarItem();
        barItemSign.drawable = R.drawable.dwkq_item;
        barItemSign.title = "签到";

        BarItem barItemYysr = new BarItem();
        barItemYysr.drawable = R.drawable.yysr;
        barItemYysr.title = "语音输入";

        // Emoji, take photo and pick image come first for every row type; the other tools are
        // appended depending on row type and server constants.
        List<BarItem> list = new ArrayList<BarItem>();
        list.add(barItemEmoji);
        list.add(photoItem);
        list.add(imageItem);
        if (target.getRowType() == 0) {
            // Audio and video calls appear only in one-to-one chats, when "IS_SHOW_AV" is 1 and
            // the account's vid is "1".
            if (Constant.getValue("IS_SHOW_AV", 1) == 1 && "1".equals(MyApp.getInstance().getAccount().getVid())) {
                list.add(mediaAudioItem);
                list.add(mediaVideoItem);
            }


            // In one-to-one chats the secondary title button becomes the file-list shortcut
            // handled in onClick.
            Button btn_more2 = (Button) findViewById(R.id.btn_more);
            btn_more2.setBackgroundResource(R.drawable.icon_files);
            btn_more2.setVisibility(View.VISIBLE);
            btn_more2.setOnClickListener(this);
            // ChatAdapter gets myHandler, which opens a URL posted to it in an external viewer.
            adapter = new ChatAdapter(ChatActivity.this, new ArrayList<MessagePojo>(), target.getPid(), myHandler);
            ((ChatAdapter) adapter).setOtherIcon(target.getIcon());
        } else if (target.getRowType() == 1) {
            // ChannelAdapter gets medithandler, which turns a posted name and user id into an
            // "@name " mention in the input box.
            adapter = new ChannelAdapter(this, new ArrayList<MessagePojo>(), target.getPid(), medithandler);
            adapter.setGroupname(target.getName());
        } else if (target.getRowType() == 2) {
            // Meetings show the sliding file drawer. Cached file data is used when present,
            // otherwise a meeting-detail request is sent and the reply comes back through the
            // "refersh_meeting_detail" broadcast. Without a stored MeetingPojo the drawer is
            // hidden.
            drawerUp = (SlidingDrawerUp) findViewById(R.id.drawerUp);
            drawerUp.setVisibility(View.VISIBLE);
            drawerUp.setCallback(slidingCB);
            if (IMCache.getInstance().containsMeeting(target.getPid())) {
                drawerUp.setData(IMCache.getInstance().getFileByMeetingId(target.getPid()));
            } else {
                byte[] data = SendRequest.GetMeetingDetailInfo(MyApp.getInstance().getAccount().getUserid(), target.getPid
                        ());
                PushSDK.getInstance().sendData(this, data);
            }
            meetingPojo = new Select().from(MeetingPojo.class).where("meetingId=?", target.getPid()).executeSingle();
            if (meetingPojo != null) {
                // The stored start time is in seconds; the drawer takes milliseconds, hence the
                // factor 1000.
                drawerUp.setTitle(meetingPojo.getMeetingName(), meetingPojo.getStartTime() * 1000L);
                drawerUp.setState(meetingPojo.getStatus());
                drawerUp.setCreateID(meetingPojo.getCreaterId());
            } else drawerUp.setVisibility(View.GONE);
            adapter = new MeetingAdapter(this, new ArrayList<MessagePojo>(), target.getPid());
            adapter.setGroupname(target.getName());
            adapter.notifyDataSetChanged();
        }


        // The sign-in tool is offered only in channels with "SET_SIGN_IN" set to 1.
        if (target.getRowType() == 1 && Constant.getValue("SET_SIGN_IN", 0) == 1) {
            list.add(barItemSign);
        }

        // setListView must come before setAdapter below, so the adapter already has its list.
        adapter.setListView(listView);

        if (Constant.getValue("IM_SHARE_LOCATION", 0) == 1)
            list.add(locationItem);

        if (target.getRowType() == 0 || target.getRowType() == 1)
            list.add(fileItem);

        if (target.getRowType() == 1 && Constant.getValue("REDBAG", 0) == 1)
            list.add(redBagItem);

        // Items per page equal the columns that fit (screen width over 90 dp, in integer division)
        // times two rows. For example a 1080 px screen at density 3 has 90 dp = 270 px, so 4
        // columns and 8 items per page.
        int num = getWindow().getWindowManager().getDefaultDisplay().getWidth() / Utils.convertDIP2PX(this, 90) * 2;
        ToolGridAdapter bindingAdapter = new ToolGridAdapter(this);
        // Page one takes items 0 to num-1; an empty page is not added and does not count toward
        // PageCount.
        for (int i = 0; i < num; i++) {
            if (list.size() > i) bindingAdapter.addItem(list.get(i));
        }
        if (bindingAdapter.getCount() > 0) {
            setGrid(bindingAdapter);
            PageCount++;
        }

        bindingAdapter = new ToolGridAdapter(this);
        // Page two takes every item from num onward and page three every item from num*2 onward.
        // With num 8 and 12 items, page two holds items 8 to 11, the third loop starts at 16 and
        // adds nothing, so PageCount ends at 2.
        for (int i = num; i < list.size(); i++) {
            bindingAdapter.addItem(list.get(i));
        }
        if (bindingAdapter.getCount() > 0) {
            setGrid(bindingAdapter);
            PageCount++;
        }
        bindingAdapter = new ToolGridAdapter(this);
        for (int i = num * 2; i < list.size(); i++) {
            bindingAdapter.addItem(list.get(i));
        }
        if (bindingAdapter.getCount() > 0) {
            setGrid(bindingAdapter);
            PageCount++;
        }


        // Indicator dots can only be drawn once PageCount is final; the scroll listener then moves
        // the highlight as pages change.
        setCurPage(0);

        scrollLayoutView.setPageListener(new ScrollLayout.PageListener() {
            public void page(int page) {
                setCurPage(page);
            }
        });

        // New rows fade in and slide down. Normal transcript mode scrolls to the bottom on data
        // changes only when the last row is already visible, so reading older messages is not
        // interrupted.
        listView.setLayoutAnimation(getAnimationController());
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
        listView.setAdapter(adapter);
        // The popup records through the adapter's loader, the same one sendRecordMsg uses to find
        // the recorded file by name.
        recordingView.setLoader(adapter.getRecorderLoader());
        // Touching the list closes the panels and the keyboard and re-arms the scroll-on-keyboard
        // latch. Returning false keeps normal list scrolling.
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showFlag = false;
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (emojiLinearLayout.getVisibility() == View.VISIBLE) {
                        emojiLinearLayout.setVisibility(View.GONE);
                    }
                    if (scrollLayoutView.getVisibility() == View.VISIBLE) {
                        scrollLayoutView.setVisibility(View.GONE);
                        layoutBottom.setVisibility(View.GONE);
                    }
                    findViewById(R.id.showToolClickk).setBackgroundResource(R.drawable.skin_aio_more_nor);
                    // 点击listview隐藏软键盘
                    ((InputMethodManager) ChatActivity.this.getSystemService(ChatActivity.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(msgText.getWindowToken(), 0);
                    break;
                }
                return false;
            }
        });
        emojiLinearLayout = (RelativeLayout) findViewById(R.id.emoji);
        mPager = (ViewPager) findViewById(R.id.pager);
        LinearLayout emoji_images_llt = (LinearLayout) findViewById(R.id.emoji_tab);
        // The last argument selects the starting tab: 0 here, 4 when the pager is rebuilt after
        // emoji management.
        mAdapter = new EmojiPagerAdapter(getSupportFragmentManager(), emojiListener, mPager, emoji_images_llt,
                ((CircleIndicator) findViewById(R.id.circle)), 0);
        mPager.setAdapter(mAdapter);
        // The draft is read off the main thread; only setting the text goes back to the UI thread.
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                final DraftPojo draftPojo = DraftPojo.getDraft(
                        target.getPid(), MyApp.getInstance().getAccount().getUserid());
                if (draftPojo != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            msgText.setText(draftPojo.getContent());
                        }
                    });
                }
            }
        });

        // For builds outside the listed customized ids, a partner the account may not message
        // (getLevel not 0 and not allowed by IstatusOk) gets a "no permission" hint in the input
        // box.
        String customizedID = MyApp.getInstance().getCustomizedID();
        if (!("ntcc".equals(customizedID) ||
                "tztx".equals(customizedID) ||
                "tzhlq".equals(customizedID) ||
                "ntrsj".equals(customizedID) ||
                "zwtx".equals(customizedID) ||
                "tongztx".equals(customizedID))) {
            if (getLevel() != 0 && !IstatusOk()) {
                msgText.setHint("您没有权限操作");
            }
        }

    }

    /**
     * Adds one grid page to the scroll layout. The column count uses the same width over 90 dp as
     * initView, so the num items per page fill two rows.
     */
    private void setGrid(ToolGridAdapter adapter) {
        int width = getWindow().getWindowManager().getDefaultDisplay().getWidth() / Utils.convertDIP2PX(this, 90);
        gridView = new GridView(this);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(width);
        gridView.setHorizontalSpacing(15);
        gridView.setVerticalSpacing(15);
        gridView.setColumnWidth(60);
        gridView.setSelector(R.drawable.tmtp);
        gridView.setOnItemClickListener(toolClickListener);
        scrollLayoutView.addView(gridView);
    }

    /*
     * 底部点的设置
     */
    public void setCurPage(int cur) {
        layoutBottom.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils
                .convertDIP2PX(this, (6)), Utils.convertDIP2PX(this, 6));
        params.rightMargin = Utils.convertDIP2PX(this, 5);
        for (int i = 0; i < PageCount; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(R.drawable.iqe_02);
            imageView.setId(i);
            if (imageView.getId() == cur) {
                imageView.setBackgroundResource(R.drawable.qie_01);
            }
            layoutBottom.addView(imageView);
        }
    }

    /**
     * Sends a file passed in by another screen. The path is URL-decoded, then checked against the
     * size limit, emptiness and network; a failing check shows a toast and sends nothing. The
     * message is type 9 in channels and 3 otherwise, marked for upload, and its remote part before
     * "||" stays empty. imgPath is cleared so the file is not sent twice, and the send waits 2 s
     * on the handler.
     */
    private void fileTransmit() {
        if (!TextUtils.isEmpty(imgPath)) {
            imgPath = URLDecoder.decode(imgPath);
            final File file = new File(imgPath);
            if (file != null && file.length() > MyApp.defaultLimitSize) {
                ToastUtil.showMessage(this, R.string.file_size_limit_tip);
                return;
            }
            if (!file.exists() || file.length() == 0) {
                ToastUtil.showMessage(this, R.string.file_empty_err);
                return;
            }
            if (!UtilsHelper.haveInternet()) {
                ToastUtil.showMessage(this, R.string.network_not_available);
                return;
            }

            // 显示在聊天列表里面
            FileMsgItem mFileMsg = new FileMsgItem();
            mFileMsg.setIsSend(true);
            mFileMsg.setMsg(file.getName());
            mFileMsg.setFileName(file.getName());
            mFileMsg.setLocalFile(imgPath);
            mFileMsg.setFileUri("||" + imgPath);
            mFileMsg.setFileSize(file.length());
            mFileMsg.setSendTo(target.getPid());
            mFileMsg.setTime(DateUtil.currentTime());
            mFileMsg.setCreateTime(MyApp.getInstance().getCurrentTime());
            if (isChannel()) mFileMsg.setType(9);
            else mFileMsg.setType(3);
            mFileMsg.setUploadFlag(true);
            imgPath = null;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    savePojo(mFileMsg, 1, "", true);
                }
            }, 2000);
        }
    }

    /**
     * Scans the last isRead messages of queryMsg for ones flagged as @-messages and records their
     * positions in the shared indexoffirstAtmsg, which is cleared first. For 20 messages with
     * isRead 5 it checks positions 15 to 19. isRead must not exceed the list size, or the start
     * index goes negative, which is why the caller checks the size first.
     */
    private ArrayList<MessagePojo> getAtmessage(List<MessagePojo> queryMsg, int isRead) {
        ArrayList<MessagePojo> atItems = new ArrayList<>();
        if (atItems != null && atItems.size() > 0)
            atItems.clear();
        if (indexoffirstAtmsg != null && indexoffirstAtmsg.size() > 0)
            indexoffirstAtmsg.clear();
        for (int i = queryMsg.size() - isRead; i < queryMsg.size(); i++) {
            if (queryMsg.get(i).getatmessage() == 1) {
                System.out.println("source.size():===" + queryMsg.size() + "----i====" + i);
                atItems.add(queryMsg.get(i));
                indexoffirstAtmsg.add(i);
            }
        }

        return atItems;
    }

    /**
     * Loads the first page of history off the main thread and replaces the adapter contents, then
     * sets up the @-message tip for channels with unread messages.
     */
    private void initData() {
        new ExpandAsyncTask<Object, Void, List<MessagePojo>>() {

            @Override
            protected List<MessagePojo> doInBackground(Object... params) {
                if (isChannel()) {
                    // Channel page size from the unread count: 1 to 8 unread load 8, 9 to 19 load
                    // exactly that many, 20 or more load 20, and 0 keeps the default 8. For
                    // example 12 unread load 12 messages.
                    int count = 8;
                    if (target.getIsRead() <= 8 && target.getIsRead() > 0) count = 8;
                    else if (target.getIsRead() < 20) {
                        if (target.getIsRead() != 0) count = target.getIsRead();
                    } else count = 20;
                    return QueryTools.queryChannelMsg2(target.getPid(), 0, -1, count);
                } else if (isMeeting()) {
                    return QueryTools.queryChannelMsg(target.getPid(), 0, -1);
                } else return QueryTools.queryChatMsg(String.valueOf(account.getUserid
                        ()), target.getPid(), 0, -1);

            }

            @Override
            protected void onPostExecute(List<MessagePojo> result) {
                super.onPostExecute(result);
                if (target.getPid() != null && IMCache.getInstance().containsBychatKey(target.getPid()) && result.size() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
                adapter.clear();
                adapter.addLoadContents(result);
                adapter.notifyDataSetChanged();
                // Only a channel with unread messages can show the @-tip; the newest min(unread,
                // 20) messages are searched, and any other case hides the tip bar.
                if (isChannel()) {
                    if (target.getIsRead() > 0) {
                        int maxValue = target.getIsRead();
                        if (maxValue > 20)
                            maxValue = 20;
                        // The size check keeps getAtmessage's start index from going negative;
                        // when no @-message is found the tip bar is hidden.
                        if (adapter.getSource() != null && adapter.getSource().size() >= maxValue) {
                            if (getAtmessage(adapter.getSource(), maxValue).size() > 0) {
                                if (atmsg != null && atmsg.size() > 0)
                                    atmsg.clear();
                                atmsg = getAtmessage(adapter.getSource(), maxValue);
                            } else {
                                chattip.setVisibility(View.GONE);
                            }
                        } else {
                            chattip.setVisibility(View.GONE);
                        }
                    } else {
                        chattip.setVisibility(View.GONE);
                    }
                } else {
                    chattip.setVisibility(View.GONE);
                    tipmessage.setVisibility(View.GONE);
                }

                // Refreshing the tip bar last also restores the title when the connection is fine.
                Showtipbarofnetwork();
            }
        }.executeExpand();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A channel refreshes its notice list each time the screen becomes visible; the answer
        // arrives as NewNotifyMsgEvent.
        if (target.getRowType() == 1) loadDataList(target.getPid());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The back arrow is handled in onClick, which calls onBackClick.
     */
    public void setLeftButton() {
        ImageView btn = (ImageView) findViewById(R.id.btn_left);
        btn.setImageResource(R.drawable.to_back);
        btn.setOnClickListener(this);

    }

    /**
     * Meetings get a fixed label, a chat with one's own device the "my computer" label, everyone
     * else the partner's name.
     */
    public void setTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        if (target.getRowType() == 2)
            title.setText(R.string.internet_meet);
        else if (target.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
            title.setText(R.string.mycomputer);
        } else title.setText(target.getName());
    }

    /**
     * Sets up the right-hand title button by row type: channel member list, meeting details, or
     * the partner's contact card. For one-to-one chats a background query also fills rowItem,
     * which getLevel uses to decide whether messaging is allowed.
     */
    public void setRightMenu() {
        final Button btn_right = (Button) findViewById(R.id.btn_right);
        final Button btn_more = (Button) findViewById(R.id.btn_more);
        if (isChannel()) {
            btn_right.setBackgroundResource(R.drawable.groupinfo);
            btn_more.setVisibility(View.INVISIBLE);
            btn_right.setVisibility(View.VISIBLE);
            btn_right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((InputMethodManager) ChatActivity.this.getSystemService(ChatActivity.INPUT_METHOD_SERVICE)).
                            hideSoftInputFromWindow(msgText.getWindowToken(), 0);
                    //使用反射
                    Intent intent = null;
                    // The "lyg" build loads its member screen by class name; if that class is
                    // missing, intent stays null.
                    if ("lyg".equals(MyApp.getInstance().getCustomizedID())) {
                        try {
                            Class cls = Class.forName("cn.com.quarelor.ChannelMemberActivity");
                            intent = new Intent(ChatActivity.this, cls);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        intent = new Intent(ChatActivity.this, ChannelMemberActivity.class);
                    }
                    intent.putExtra("user", target);
                    // Request 3030 comes back to onActivityResult, which forwards a result and
                    // closes this chat.
                    ChatActivity.this.startActivityForResult(intent, 3030);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                }
            });
        } else if (isMeeting()) {
            btn_right.setVisibility(View.VISIBLE);
            btn_more.setVisibility(View.INVISIBLE);
            btn_right.setText(R.string.detail);
            btn_right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChatActivity.this, MeetingDetailActivity.class);
                    intent.putExtra("mId", meetingPojo.getId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        } else {
            btn_right.setVisibility(View.VISIBLE);
            if (target.getPid().equals(MyApp.getInstance().getAccount().getUserid()))
                btn_right.setVisibility(View.GONE);
            // Runs on the executor because it queries the database; views are touched only through
            // runOnUiThread.
            MyApp.getInstance().getExcutorService().execute(new Runnable() {

                private ContactModel contactModel;

                @Override
                public void run() {
                    final PersonPojo personPojo = new Select().from(PersonPojo.class).where("pid=? and cid=? and vid=?", target.getPid(), MyApp
                            .getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
                    // Only version types 4 and 5 look up the employee row. An exception, including
                    // a missing person row, leaves rowItem null, which getLevel treats as allowed.
                    if (MyApp.getInstance().getVersionType() == 4||MyApp.getInstance().getVersionType()==5) {
                        try {
                            if (!TextUtils.isEmpty(personPojo.getUname())) {
                                rowItem = DepartPojo.findEmployeeRow(personPojo.getUname());
                            }
                        } catch (Exception e) {
                            rowItem = null;
                        }
                    }
                    if (rowItem != null) {
                        contactModel = new ContactModel();
                        contactModel.setPname(rowItem.getName());
                        contactModel.setPpost(rowItem.getSubtitle());
                        contactModel.setEmployeehomephone(rowItem.getHomephone());
                        contactModel.setUname(rowItem.getUname());
                        contactModel.setPofficenumber(rowItem.getOfficephone());
                        contactModel.setPphonenumber_1(rowItem.getMobile1());
                        contactModel.setPphonenumber_2(rowItem.getMobileshort1());
                        contactModel.setEmployeetelecomphone(rowItem.getMobile3());
                        contactModel.setEmployeetelecomphoneshort(rowItem.getMobileshort3());
                        contactModel.setLiantong(rowItem.getMobile2()); //联通号码
                        contactModel.setLiantongshort(rowItem.getMobileshort2());//联通短号
                        contactModel.setPsecgroupname(rowItem.getDepartId());
                        contactModel.setEmail(rowItem.getMail());
                        contactModel.setLevel(rowItem.getLevel());
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Without a stored person row there is no contact card to open, so the
                            // button is hidden.
                            if (personPojo == null)
                                btn_right.setVisibility(View.GONE);

                            btn_more.setVisibility(View.VISIBLE);
                            btn_right.setBackgroundResource(R.drawable.contact_detail);
                        }
                    });

                    // The click handler is attached only once a contact was built; until then the
                    // contact button does nothing.
                    if (contactModel != null) {
                        final ContactModel finalContactModel = contactModel;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                btn_right.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(ChatActivity.this, ContactDetailActivity.class);
                                        intent.putExtra("to_back", true);
                                        intent.putExtra("obj", finalContactModel);
                                        intent.putExtra("pid", target.getPid());
                                        intent.putExtra("contactId", finalContactModel.getId());
                                        intent.putExtra("showChatBotton", false);
                                        intent.putExtra("level", getLevel());//判断是否可以发送消息
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                                    }
                                });
                            }
                        });
                    }
                }
            });
        }

    }


    private void getpopWindowNotify(final String userId, final String title, final String name, final String time, final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (popupWindow2 == null) {
                    LayoutInflater inflater = LayoutInflater.from(ChatActivity.this);
                    popupWindowNotify = inflater.inflate(R.layout.notify_window, null);
                    popupWindow2 = new PopupWindow(popupWindowNotify, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    popupWindow2.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow2.setAnimationStyle(R.style.popupAnimation);
                }
                Button button1 = (Button) popupWindowNotify.findViewById(R.id.button1);
                TextView more = (TextView) popupWindowNotify.findViewById(R.id.more_notify);
                // the shared pop-up hides this link: only the group-notice pop-up opens the list
                more.setVisibility(View.VISIBLE);

                button1.setText(R.string.iknown);
                TextView newtitle = (TextView) popupWindowNotify.findViewById(R.id.newnotify_title);
                newtitle.setText(title);
                TextView newname = (TextView) popupWindowNotify.findViewById(R.id.newnotify_name);
                newname.setText(name);
                TextView newtime = (TextView) popupWindowNotify.findViewById(R.id.newnotify_time);
                newtime.setText(time);
                TextView newcontent = (TextView) popupWindowNotify.findViewById(R.id.newnotify_content);
                newcontent.setText(content);

                //设置Button监听
                button1.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        popupWindow2.dismiss();
                    }
                });

                more.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //展示通知列表listView
                        Intent notifyIntent = new Intent(ChatActivity.this, NotifyActivity.class);
                        notifyIntent.putExtra("user", target);
                        startActivity(notifyIntent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        popupWindow2.dismiss();
                    }
                });

                if (!userId.equals(MyApp.getInstance().getAccount().getUserid()))
                    mmhander.postDelayed(mgetrunnable, 500);
            }
        });


    }

    /**
     * Separate handler so onDestroy can drop every pending pop-up callback at once without
     * touching the main handler's load timeouts.
     */
    private Handler mmhander = new Handler();

    private Runnable mgetrunnable = new Runnable() {
        @Override
        public void run() {
            if (popupWindow2 != null) {
                popupWindow2.showAtLocation((View) popupWindowNotify.findViewById(R.id.button1), Gravity.CENTER, 0, 0);
            }
        }
    };

    /**
     * Uploads the recorded file as a raw octet-stream body to the file server, passing "sound" and
     * the duration in seconds as query parameters; for a 7 s clip the URL ends in
     * "postdata?type=sound&other=7". The answer is handled by recordResponseHandler. A failure
     * while building the request is only logged, so no message appears.
     */
    private void sendRecordMsg(RecordMsgItem item) {
        String url = String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s",
                "sound", item.getRecordTime());
        try {

            FileEntity entity = new FileEntity(adapter.getRecorderLoader().getRecordFile(item.getRecordFilePath()),
                    "binary/octet-stream");
            mSendMsg = item;
            MyApp.getInstance().getHttpClient().post(this, url, entity, null, recordResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }

    }

    /**
     * On success the part before the first "||" becomes the clip's remote path and the whole
     * answer is sent as the message body; an answer "a||b" gives the path "a". Answers of one
     * character or less and failures add nothing.
     */
    private AsyncHttpResponseHandler recordResponseHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int i, Header[] headers, String s) {
            if (s.length() > 1) {
                String[] parts = s.split("\\|\\|");
                mSendMsg.setRecordFilePath(parts[0]);
                savePojo(mSendMsg, 1, s, true);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, String s, Throwable throwable) {

        }
    };

    /**
     * Central send path. addChatMsg first inserts a time separator if needed, then a MessagePojo
     * is built whose content, file path, wire type and preview text depend on the item type. It is
     * saved to get its id and a time-based serverId, which later matches server echoes and recall
     * events. Text-like types are encoded for the partner kind and sent off the main thread.
     * Finally the row is shown with its display time. An exception stops the remaining steps and
     * is only printed.
     */
    public void savePojo(ItemRow item, int realSendFlag, String body, boolean sendFlag) {

        try {
            Logger.e("-----------> check map msg bug : savePojo row type : " + item.getType() + " <-------------");
            addChatMsg(item);
            MessagePojo pojo = new MessagePojo();
            pojo.setCreateTime(MyApp.getInstance().getCurrentTime());
            pojo.setSender(String.valueOf(account.getUserid()));
            pojo.setTalker(target.getPid());
            pojo.setIssend(realSendFlag);
            pojo.setMsgType(item.getType());
            Logger.e("-----------> check map msg bug : target id : " + target.getPid() + " <-------------");
            Method.MessageType eMessageType = null;
            String sendBody = null;
            String lastcontent = null;
            // Types 0 (text), 59 (location sign-in JSON) and 7 (tip) send their text as both
            // content and body; they differ only in wire message type.
            if (item.getType() == 0) {
                SimpleMsgItem pm = (SimpleMsgItem) item;
                pojo.setContent(pm.getMsg());
                eMessageType = Method.MessageType.MessageType_Text;
                sendBody = pm.getMsg();
                lastcontent = sendBody;
            } else if (item.getType() == 59) {
                SimpleMsgItem pm = (SimpleMsgItem) item;
                pojo.setContent(pm.getMsg());
                eMessageType = Method.MessageType.MessageType_Signed;
                sendBody = pm.getMsg();
                lastcontent = sendBody;
            } else if (item.getType() == 7) {
                SimpleMsgItem pm = (SimpleMsgItem) item;
                pojo.setContent(pm.getMsg());
                eMessageType = Method.MessageType.MessageType_Tip;
                sendBody = pm.getMsg();
                lastcontent = sendBody;
            } else if (item.getType() == 2) {
                RecordMsgItem pm = (RecordMsgItem) item;
                pojo.setContent(pm.getRecordTime() + "");
                pojo.setFilePath(pm.getRecordFilePath());
                eMessageType = Method.MessageType.MessageType_Sound;
                lastcontent = "[" + getResources().getString(R.string.audio_info) + "]";
                sendBody = body;
            } else if (item.getType() == 3 || item.getType() == 9) {
                FileMsgItem pm = (FileMsgItem) item;
                pojo.setContent(pm.getMsg() + "||" + pm.getFileSize());
                pojo.setFilePath(pm.getFileUri());
                pojo.setUploadflag(true);
                pojo.setLocalPath(pm.getLocalFile());
                if (item.getType() == 9)
                    eMessageType = Method.MessageType.MessageType_NoticeFile;
                else eMessageType = Method.MessageType.MessageType_File;

                // The item shown on screen gets the server-corrected time, while the stored row
                // keeps the raw time until after sending.
                pm.setCreateTime(Utils.getTrueTime(pojo.getCreateTime()));
                lastcontent = "[" + getResources().getString(R.string.file_info) + "]";
                sendBody = body;
            } else if (item.getType() == 5) {
                VideoMsgItem pm = (VideoMsgItem) item;
                pojo.setContent(pm.getMsg());
                pojo.setFilePath(pm.getVideoUrl());
                eMessageType = Method.MessageType.MessageType_MicroVideo;
                sendBody = body;
                lastcontent = "[" + getResources().getString(R.string.video_info) + "]";
            } else if (item.getType() == 11) {
                MergeMsgItem pm = (MergeMsgItem) item;
                pojo.setContent(pm.getMsg());
                eMessageType = Method.MessageType.MessageType_Merger;
                lastcontent = pm.getMsg();
                sendBody = lastcontent;
            } else if (item.getType() == 4) {
                Logger.e("-----------> check map msg bug : type_map <-------------");
                MapMsgItem pm = (MapMsgItem) item;
                pojo.setContent(pm.getMsg());
                pojo.setFilePath("map");
                eMessageType = Method.MessageType.MessageType_Image;
                lastcontent = "[" + getResources().getString(R.string.mlocationinfo) + "]";
                sendBody = pm.getMsg() + "||" + pojo.getFilePath();
            } else {
                ImageMsgItem pm = (ImageMsgItem) item;
                pojo.setContent(pm.getMsg());
                pojo.setFilePath(pm.getBigImg());
                if (item.getType() == 99) {
                    eMessageType = Method.MessageType.MessageType_Face;
                    pojo.setLocalPath(pm.getLocalPath());
                    lastcontent = "[表情信息]";
                } else {
                    eMessageType = Method.MessageType.MessageType_Image;
                    pojo.setLocalPath(pm.getLocalPath());
                    lastcontent = "[" + getResources().getString(R.string.image_info) + "]";
                }


                sendBody = body;
            }
            pojo.setSendBody(sendBody);
            pojo.setCid(MyApp.getInstance().getAccount().getCid());
            pojo.setVid(MyApp.getInstance().getAccount().getVid());
            pojo.setSuccess(true);
            pojo.setMid(MyApp.getInstance().getAccount().getUserid());
            // serverId 作为消息ID，用于对应本地发送的消息和服务器返回的消息
            pojo.setServerId(TimeBasedUUIDGenerator.generateId().toString());


            // Saving first gives the row the database id the item needs for later deletes and
            // recall matching.
            pojo.save();
            item.setSpeckId(pojo.getTalker());
            item.setId(pojo.getId());
            // 视频、表情、图片、文件类消息不在这里发送
            if (item.getType() != 5 && item.getType() !=
                    99 && item.getType() != 1 && item
                    .getType() != 3 && item.getType() != 9) {
                byte[] data = null;
                // Meeting and group packets carry the group name and sender name; group packets
                // also carry the collected @-mention ids.
                if (target.getRowType() == 2) {
                    Logger.e("-----------> check map msg bug : meeting <-------------");
                    data = SendRequest.MeetMessage(target.getPid(), target.getName(), account.getUserid(),
                            account.getName(), eMessageType, sendBody, fontInfo, pojo.getServerId());
                } else if (target.getRowType() == 1) {
                    Logger.e("-----------> check map msg bug : group <-------------");
                    data = RequestTCPMessage.GroupMessage3(
                            target.getPid(), target.getName(), account.getUserid(),
                            account.getName(), eMessageType, sendBody, fontInfo,
                            pojo.getServerId(), userIds);

                    // Mentions belong to one message only, so both lists are emptied as soon as
                    // they are encoded.
                    if (userIds != null && userIds.size() > 0)
                        userIds.clear();
                    if (AtpersonNames != null && AtpersonNames.size() > 0)
                        AtpersonNames.clear();
                } else {
                    Logger.e("-----------> check map msg bug : user <-------------");
                    // Chatting with one's own id goes to the user's PC terminal as a device
                    // message rather than a normal user message.
                    if (target.getPid().equals(account.getUserid()))
                        data = SendRequest.UserDeviceMessage(target.getPid(), Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC, account.getName(), eMessageType, sendBody, fontInfo, pojo.getServerId());
                    else
                        data = RequestTCPMessage.UserMessage2(target.getPid(), account
                                .getUserid(), account.getName(), eMessageType, sendBody, fontInfo, pojo.getServerId());

                }
                // Registers the serverId with state 0 so the tracker can match the server's
                // confirmation to this send.
                MessageTracker.getInstance().trackMsg(pojo.getServerId(), pojo.getCreateTime(), 0);
                // The conversation list gets the packet, partner and preview text so it can update
                // without waiting for the server.
                EventBus.getDefault().post(new RefreshConverEvent(data, target.getPid(), lastcontent,target.getRowType()));

                // Sending runs on the executor to keep network work off the main thread; an empty
                // or one-byte packet is not sent.
                if (data != null && data.length > 1) {
                    final byte[] finalMsgBody = data;
                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                        @Override
                        public void run() {
                            PushSDK.getInstance().sendData(ChatActivity.this, finalMsgBody);
                        }
                    });
                }
                if (Constant.getValue("CHAT_PERMISSIONS_OPEN", 0) == 1) {
                    EventBus.getDefault().post(new RefreshGCLevelEvent(target.getPid()));
                }
            }

            // Display uses the server-corrected time; the stored row already holds the raw time.
            pojo.setCreateTime(Utils.getTrueTime(pojo.getCreateTime()));// 页面的显示走的真实时间
            item.setServerId(pojo.getServerId());
            adapter.addItem(item, pojo);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in this order: permission for builds outside the listed ids, empty input (which
     * also drops collected mentions), 1000-character limit, network, then the rate limit. The text
     * is masked when a word filter exists, mentions no longer present in the text are pruned, and
     * the box is cleared after sending.
     */
    public void sendMsgClick(View view) {
        String customizedID = MyApp.getInstance().getCustomizedID();
        if (!("ntcc".equals(customizedID) ||
                "ntcc".equals(customizedID) ||
                "tztx".equals(customizedID) ||
                "tzhlq".equals(customizedID) ||
                "ntrsj".equals(customizedID) ||
                "zwtx".equals(customizedID) ||
                "tongztx".equals(customizedID))) {
            if (getLevel() != 0 && !IstatusOk()) {
                msgText.setHint("您没有权限操作");
                ToastUtil.showMessage(this, "您没有权限操作！");
                return;
            }
        }
        if (TextUtils.isEmpty(msgText.getText())) {
            Toast.makeText(this, getResources().getString(R.string.enter_sth), Toast.LENGTH_SHORT).show();
            if (userIds != null && userIds.size() > 0)
                userIds.clear();
            if (AtpersonNames != null && AtpersonNames.size() > 0)
                AtpersonNames.clear();
            return;
        }

        if (msgText.getText().length() > 1000) {
            Toast.makeText(this, getResources().getString(R.string.enter_sth_maxlen), Toast.LENGTH_SHORT).show();
            return;
        }

        if (!UtilsHelper.haveInternet()) {
            ToastUtil.showMessage(this, R.string.network_not_available);
            return;
        }

        // Rate limiting: when MessageFrequence reports a too-fast click, that message is still
        // sent but flag is set. Each click while flag is set shows a "too fast" toast, and the
        // first such click schedules a 2 s reset of both flags.
        if (flag) {
            ToastUtil.showMessage(this, getResources().getString(R.string.sofast));
            if (!isFirstFlag) {
                isFirstFlag = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        flag = false;
                        isFirstFlag = false;
                    }
                }, 2000);
            }
            return;
        } else if (!MessageFrequence.getInstance().btnClick(System.currentTimeMillis())) {
            flag = true;
        }
        SimpleMsgItem pojo = new SimpleMsgItem();
        if (wordFilter != null)
            pojo.setMsg(wordFilter.replaceSensitiveWord(msgText.getText().toString(), 1, "*"));
        else pojo.setMsg(msgText.getText().toString());
        // Pruning must happen before savePojo, which encodes userIds into the group packet.
        if (msgText.getText().toString() != null) {
            getAtlistatlast(msgText.getText().toString());
        }
        pojo.setSendTo(target.getPid());
        pojo.setIsSend(true);
        pojo.setTime(DateUtil.currentTime());
        pojo.setType(0);
        savePojo(pojo, 1, null, true);
        msgText.setText("");
    }

    /**
     * Null unless keyword type 1 was configured at creation; sendMsgClick then masks sensitive
     * words with '*'.
     */
    private SensitivewordFilter wordFilter;

    public void getAtlistatlast(String msg) {
        ArrayList<String> listName = new ArrayList<>();
        Method.StrList listId = new Method.StrList();
        ArrayList<String> list = new ArrayList<>();
        if (msg != null) {
            // This captures the name after '@' up to the next space: "@abc hi" gives "abc" and
            // "@李四 hi" gives "李四" (\p{L} also takes letters the JVM's ASCII \w leaves out). A
            // name with no space after it, such as one at the very end, is not captured.
            Matcher matcher = Pattern.compile("@([\\w\\p{L}/\\.]*) ").matcher(msg);
            // hitEnd becomes true once the matcher has scanned to the end of the input; a failed
            // find also ends the loop.
            while (!matcher.hitEnd()) {
                if (!matcher.find()) break;
                else listName.add(matcher.group(1));
            }
            // Every mentioned name is looked up in the collected names, so a typed "@name " that
            // was never picked adds no id.
            if (AtpersonNames != null && AtpersonNames.size() > 0 && listName != null && listName.size() > 0 && userIds != null && userIds.size() > 0) {
                for (int o = 0; o < listName.size(); o++) {
                    if (AtpersonNames.contains(listName.get(o))) {
                        int index = AtpersonNames.lastIndexOf(listName.get(o));
                        listId.add(userIds.get(index));
                        list.add(AtpersonNames.get(index));
                    }
                }
                AtpersonNames.clear();
                userIds.clear();
                AtpersonNames = list;
                userIds = listId;
            } else {
                if (AtpersonNames != null && AtpersonNames.size() > 0)
                    AtpersonNames.clear();
                if (userIds != null && userIds.size() > 0)
                    userIds.clear();
            }
        }
    }

    /**
     * Same permission gate as the other input actions, then opens or closes the tool grid.
     */
    public void showToolClick(View view) {
        String customizedID = MyApp.getInstance().getCustomizedID();
        if (!("ntcc".equals(customizedID) ||
                "tztx".equals(customizedID) ||
                "tzhlq".equals(customizedID) ||
                "ntrsj".equals(customizedID) ||
                "zwtx".equals(customizedID) ||
                "tongztx".equals(customizedID))) {
            if (getLevel() != 0 && !IstatusOk()) {
                ToastUtil.showMessage(this, "您没有权限操作！");
                return;
            }
        }
        shootoolClick();
    }

    /**
     * Switches to text input and toggles the tool grid. Closing it toggles the soft keyboard back;
     * opening it hides the keyboard so the grid gets the space. Exceptions here are swallowed.
     */
    public void shootoolClick() {
        try {
            findViewById(R.id.showToolClickk).setBackgroundResource(R.drawable.btn_keyboard_nor);
            findViewById(R.id.record_btn).setVisibility(View.GONE);
            msgText.setVisibility(View.VISIBLE);
            findViewById(R.id.send).setVisibility(View.VISIBLE);

            msgText.setCursorVisible(true);
            msgText.requestFocus();

            if (emojiLinearLayout.getVisibility() == View.VISIBLE) {
                emojiLinearLayout.setVisibility(View.GONE);
            }
            if (scrollLayoutView.getVisibility() == View.VISIBLE) {
                findViewById(R.id.showToolClickk).setBackgroundResource(R.drawable.skin_aio_more_nor);
                scrollLayoutView.setVisibility(View.GONE);
                layoutBottom.setVisibility(View.GONE);
                ((InputMethodManager) ChatActivity.this.getSystemService(ChatActivity.INPUT_METHOD_SERVICE)).
                        toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                scrollLayoutView.setVisibility(View.VISIBLE);
                layoutBottom.setVisibility(View.VISIBLE);
                ((InputMethodManager) ChatActivity.this.getSystemService(ChatActivity
                        .INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(msgText.getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        // Codes above 10000 are this activity's own requests: any denial shows a toast and stops,
        // otherwise 10001 takes a photo, 10002 picks photos and 10004 starts the location request.
        // A granted 10003 (microphone) only lets the next press of the record button through.
        if (requestCode > 10000) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    cn.com.quarelor.oa.tools.Utils.showToast("请先设置权限", this);
                    return;
                }
            }
            if (requestCode == 10001) {
                doTakePhoto();
            } else if (requestCode == 10002) {
                doSelectMultiPhoto();
            } else if (requestCode == 10004) {//定位
                requestLocation();
            }
        }else if (requestCode == 200) {
            try {
                if (grantResults.length > 0 && grantResults[0] ==
                        PackageManager.PERMISSION_GRANTED) {
                    shootoolClick();
                    // 用户同意权限,执行我们的操作
                    Log.i("用户同意权限","user granted the permission!");
                } else {
                    Log.i("用户不同意权限","user denied the permission!");
                }
            } catch (Exception e) {
                shootoolClick();
            }
        }
    }

    /**
     * Inserts a time separator before item when the adapter's last row is more than 5 units (as
     * DateUtil.getIntervalTime measures) older than item, or when there is no last row.
     */
    public void addChatMsg(ItemRow item) {
        ItemRow row = adapter.getItem(adapter.getCount() - 1);
        if (row != null) {
            if (DateUtil.getIntervalTime(row.getTime(), item.getTime()) > 5) {
                ItemRow time = new ItemRow(item.getTime());
                adapter.addItem(time);
            }
        } else {
            ItemRow time = new ItemRow(item.getTime());
            adapter.addItem(time);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 判断是否拦截返回键，不拦截的话则执行父类动作
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (emojiLinearLayout != null && emojiLinearLayout.getVisibility() == View.VISIBLE) {//如果表情开启，并在展示
                emojiLinearLayout.setVisibility(View.GONE);
                return true;
            } else if (scrollLayoutView != null && scrollLayoutView.getVisibility() == View.VISIBLE) {
                scrollLayoutView.setVisibility(View.GONE);
                layoutBottom.setVisibility(View.GONE);
                return true;
            } else onBackClick();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Exit cleanup: hides the keyboard, cancels the load timeout, releases the wake lock and
     * location client, clears the open-conversation id, tells the server typing has stopped (state
     * 0) when connected, stops audio, saves the trimmed input as a draft and finishes with a
     * slide-out animation. Without an account it returns before all of this.
     */
    private void onBackClick() {
        ((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(msgText.getWindowToken(), 0);
        try {
            if (timeOutRunable != null)
                handler.removeCallbacks(timeOutRunable);
        } catch (Exception e) {
        }

        if (account == null) return;

        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();

        if (null != mlocationClient) {
            mlocationClient.stopLocation();//停止定位后，本地定位服务并不会被销毁
            mlocationClient.onDestroy();//销毁定位客户端，同时销毁本地定位服务。
            mlocationClient = null;
        }

        MyApp.getInstance().setCurrentConversationId("");
        if (MyApp.getInstance().isConnected()) { //停止正在输入接口
            byte[] data = (RequestTCPMessage.SetClientUserChatState(account.getUserid(), target.getPid(), 0));
            PushSDK.getInstance().sendData(this, data);
        }
        MessageFrequence.getInstance().clearQueue();

        MediaPlayService.getInstance().stopPlay();

        if (drawerUp != null)
            drawerUp.destory();


        // The draft is saved with the partner's last message so the conversation list can show
        // either one.
        DraftPojo.DraftData(this, msgText.getText().toString().trim(), target.getPid(), target.getLastMsg());

        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    private Method.StrList getIdList() {
        Method.StrList lst = new Method.StrList();
        lst.add(target.getPid());
        return lst;
    }

    /**
     * Toggles between voice mode (record button) and text mode (input box and send button) after
     * the same permission gate as the other input actions; both panels are closed first.
     */
    public void changeInputClick(View v) {
        String customizedID = MyApp.getInstance().getCustomizedID();
        if (!("ntcc".equals(customizedID) ||
                "tztx".equals(customizedID) ||
                "tzhlq".equals(customizedID) ||
                "ntrsj".equals(customizedID) ||
                "zwtx".equals(customizedID) ||
                "tongztx".equals(customizedID))) {
            if (getLevel() != 0 && !IstatusOk()) {
                ToastUtil.showMessage(this, "您没有权限操作！");
                return;
            }
        }
        emojiLinearLayout.setVisibility(View.GONE);
        scrollLayoutView.setVisibility(View.GONE);
        layoutBottom.setVisibility(View.GONE);

        if (msgText.getVisibility() == View.VISIBLE) {
            msgText.setVisibility(View.GONE);
            findViewById(R.id.record_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.send).setVisibility(View.GONE);
        } else {
            msgText.setVisibility(View.VISIBLE);
            msgText.setCursorVisible(true);
            msgText.requestFocus();
            findViewById(R.id.record_btn).setVisibility(View.GONE);
            findViewById(R.id.send).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, final MotionEvent event) {
        if(filter)return true;
        switch (v.getId()) {
        case R.id.record_btn:
            // Recording needs the microphone permission (request 10003) and, on API 23 and above,
            // access to the notification policy (do-not-disturb), which opens its settings page.
            // Either failing consumes the touch.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) !=
                    PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                        .RECORD_AUDIO},10003);
                filter = true;
                return true;
            }else {
                NotificationManager manager = (NotificationManager) getSystemService(Context
                        .NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT>=23 && !manager.isNotificationPolicyAccessGranted()){
                    Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                    startActivity(intent);filter = true;
                    return true;
                }
            }
            filter = false;
            // Returning false afterwards lets the button show its pressed state as well.
            record(event);
            break;
        }
        return false;
    }
    /**
     * Blocks record-button touches from the moment a permission or settings screen is opened until
     * the activity resumes.
     */
    boolean filter = false;

    /**
     * Press shows the recording popup if external storage is mounted, stopping any playback first.
     * Moving past the button's top or left edge arms cancel, coming back disarms it. Release or
     * cancel closes the popup, and dismissListener reads isSend to decide whether to send.
     */
    public void record(MotionEvent event) {
        switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                MediaPlayService.getInstance().stopPlay();
                isSend = true;
                recordingView.showAtLocation((View) findViewById(R.id.chat_layout), Gravity.CENTER, 0, 0);
            } else {
                ToastUtil.showMessage(ChatActivity.this, R.string.sdcard_not_avaliable);
            }
            break;

        case MotionEvent.ACTION_MOVE:

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // Coordinates are relative to the button, so sliding past its top or left edge
                // arms cancel. isSend is reset on press and updated on move events.
                if (event.getX() < 0 || event.getY() < 0) {
                    isSend = false;
                    recordingView.changRecordInfo(getString(R.string.cancel_send_up), true);
                } else {
                    isSend = true;
                    recordingView.changRecordInfo(getString(R.string.cancel_send_nor), false);
                }
            }

            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // Both branches close the popup; a popup already gone means the press was too short,
            // so the "audio_short" toast is shown.
            if (recordingView.isShowing()) {
                recordingView.dismiss();
            } else {
                Toast.makeText(ChatActivity.this, getResources().getString(R.string.audio_short),
                        Toast.LENGTH_SHORT).show();
                recordingView.dismiss();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Builds an image message from the shared imagePath, localThumb and isGif fields as type 1,
     * which savePojo shows and stores without packet sending. isGif is reset so the next image
     * starts as a non-GIF.
     */
    private void sendImageMsg() {
        if (!TextUtils.isEmpty(imagePath)) {
            ImageMsgItem isend = new ImageMsgItem();
            isend.setIsSend(true);
            isend.setLocalThumb(localThumb);
            isend.setIsGif(isGif);
            isend.setSendTo(target.getPid());
            isend.setTime(DateUtil.currentTime());
            isend.setLocalPath(imagePath);
            isend.setType(1);
            savePojo(isend, 1, "", true);
        }
        isGif = false;
    }

    /**
     * Request codes: 521 speech input, 3021/3023/3024 gallery, camera and drawing, 3025 chat file,
     * 3038 meeting file, 3035 video, 3030 member list, 3040 multi-image, 3042 @-picker, 3043
     * multi-delete and 3099 emoji management. 3099 rebuilds the emoji pager before the cancel
     * check, so it runs even when the user backs out.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        if (resultCode == RESULT_OK && requestCode == 521) {
            // 识别服务器返回的结果
            List<String> results = data.getExtras().getStringArrayList("results_recognition");
            String str = "";
            for (int i = 0; i < results.size(); i++) {
                str += results.get(i);
            }
            msgText.setText(str);
            return;
        }
        if (requestCode == 3099) {
            mAdapter = null;
            LinearLayout emoji_images_llt = (LinearLayout) findViewById(R.id.emoji_tab);
            mAdapter = new EmojiPagerAdapter(getSupportFragmentManager(), emojiListener, mPager,
                    emoji_images_llt,
                    ((CircleIndicator) findViewById(R.id.circle)), 4);
            mPager.setAdapter(mAdapter);
            mPager.setCurrentItem(8);
        }
        String filePath = null;
        this.data22 = data;
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
        case 3021:
        case 3023:
        case 3024:
            if (data != null) {
                Uri uri = data.getData();
                boolean draw = data.getBooleanExtra("drawFlag", false);
                if (draw) {
                    imagePath = uri.toString();
                    localThumb = ImageLoaderPro.createThumbImage(imagePath);
                } else {
                    if (uri == null) return;
                    if (uri.toString().startsWith("file:///"))
                        imagePath = uri.toString().substring("file://".length());
                    else imagePath = getPath(uri);
                }
            } else {
                localThumb = ImageLoaderPro.createThumbImage(tempImgPath);
                if (localThumb == null) {
                    ToastUtil.showMessage(this, getResources().getString(R.string.cjsltsb));
                    return;
                }
                imagePath = tempImgPath;
            }
            // Only a path whose MIME type starts with "image" is sent; a drawing is forced to JPEG
            // because its URI string is not a readable file path.
            String effectPicType = null;
            if (imagePath != null) {
                File filetemp = new File(imagePath);
                effectPicType = Utils.getMIMEType(filetemp);

            }
            if (data != null && data.getBooleanExtra("drawFlag", false))
                effectPicType = IMAGE_JPEG;
            if (effectPicType != null && effectPicType.startsWith("image")) {
                sendImageMsg();
            } else {
                ToastUtil.showMessage(this, R.string.chose_img_tip);
            }
            break;

        case 3025:
        case 3038:
            // Both file codes check size, emptiness and network first. The upload URL carries the
            // URL-encoded "name||length", so "a.txt||120" becomes "a.txt%7C%7C120".
            filePath = data.getStringExtra("path");
            final File file = new File(filePath);
            if (file != null && file.length() > MyApp.defaultLimitSize) {
                ToastUtil.showMessage(this, R.string.file_size_limit_tip);
                return;
            }
            if (file.exists() && file.length() != 0) {
                if (!UtilsHelper.haveInternet()) {
                    ToastUtil.showMessage(this, R.string.network_not_available);
                    return;
                }
                final String uploadUrl = String.format(MyApp.getInstance().getFileBaseUrl(1) +
                                "postdata?type=%s&other=%s",
                        "file", URLEncoder.encode(file.getName()
                                + "||" + file.length()));
                // A chat file (3025) becomes a type 3 or 9 message marked for upload; a meeting
                // file (3038) is uploaded here with a progress dialog.
                if (3038 != requestCode) {
                    final FileMsgItem fileMsg = new FileMsgItem();

                    fileMsg.setIsSend(true);
                    fileMsg.setMsg(file.getName());
                    fileMsg.setFileName(file.getName());
                    fileMsg.setLocalFile(filePath);
                    fileMsg.setFileUri("||" + filePath);
                    fileMsg.setFileSize(file.length());

                    fileMsg.setSendTo(target.getPid());
                    fileMsg.setTime(DateUtil.currentTime());
                    if (isChannel()) fileMsg.setType(9);
                    else fileMsg.setType(3);

                    fileMsg.setUploadFlag(true);

                    savePojo(fileMsg, 1, "", true);
                } else {
                    // 会议文件上传
                    try {
                        final TwDialogBuilder upBuilder = new TwDialogBuilder(ChatActivity.this);
                        final Dialog dialog = upBuilder.setTitle(R.string.attention)
                                .setMessage(R.string.upload_file)
                                .setCancelable(false)
                                .showProgress()
                                .setPositiveButton(R.string.canel_upload, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        uploading.cancel();
                                        uploading = null;
                                    }
                                }).create();


                        dialog.show();
                        final ProgressBar bar = upBuilder.getProgressBar();
                        bar.setProgress(0);
                        // Multipart upload under the field "attachment"; on success
                        // uploadMeetingFile registers the file with the meeting. A cancel shows
                        // its own toast, other errors are logged and shown as a failure, and the
                        // dialog closes in all three cases.
                        uploading = Ion.with(this, uploadUrl).uploadProgressBar(bar).setMultipartFile("attachment", file).asString().setCallback(new FutureCallback<String>() {
                            @Override
                            public void onCompleted(Exception e, String result) {
                                if (e == null) {
                                    dialog.dismiss();
                                    uploadMeetingFile(result, file);
                                } else if (e instanceof CancellationException) {
                                    Toast.makeText(ChatActivity.this, getResources().getString(R.string.uploadcancel), Toast
                                            .LENGTH_SHORT).show();
                                    dialog.dismiss();
                                } else {
                                    e.printStackTrace();
                                    Logger.e(e.getMessage());
                                    Toast.makeText(ChatActivity.this, getResources().getString(R.string.uploadfail), Toast
                                            .LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }
                        });


                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }

                }
            } else {
                ToastUtil.showMessage(this, R.string.file_empty_err);
            }
            break;
        case 3035:
            // The part after the first "video" in the returned path is kept as the video URL, so
            // "/x/video/123.mp4" gives "/123.mp4"; the screenshot and URL each get a trailing
            // "||".
            String VIDEO_PATH = data.getStringExtra("TAKE_VIDEO_PATH");
            String videoName = VIDEO_PATH.split("video")[1];
            if (!TextUtils.isEmpty(VIDEO_PATH)) {
                VideoMsgItem messageItem = new VideoMsgItem();
                messageItem.setIsSend(true);
                messageItem.setMsg(data.getStringExtra("VIDEO_SCREENSHOT") + "||");
                messageItem.setVideoUrl(videoName + "||");
                messageItem.setSendTo(target.getPid());
                messageItem.setTime(DateUtil.currentTime());
                messageItem.setType(5);
                savePojo(messageItem, 1, "", true);
            }

            break;

        case 3030:
            // Unless the member screen returned "modle" true, its data is forwarded to this
            // activity's caller with result code 1; the chat then closes either way.
            if (data.getBooleanExtra("modle", false) == false) {
                setResult(1, data);
            }
            onBackClick();
            break;
        case 3040:
            // Each selected path becomes its own image message. A non-GIF whose thumbnail cannot
            // be made is skipped with a toast; a GIF is sent with no thumbnail.
            if (data != null) {
                mSelectPaths = data.getStringArrayListExtra("select_result");
                for (String path : mSelectPaths) {
                    if (path != null) {
                        imagePath = path;

                        if (!imagePath.endsWith(".gif")) {
                            localThumb = ImageLoaderPro.createThumbImage(imagePath);
                            if (localThumb == null) {
                                ToastUtil.showMessage(this, getResources().getString(R.string.cjsltsb));
                                continue;
                            }
                        } else {
                            isGif = true;
                            localThumb = null;
                        }
                        sendImageMsg();
                    }
                }

                if (mSelectPaths != null && mSelectPaths.size() > 0)
                    mSelectPaths.clear();
            }


            break;
        case 3042:
            // Picked members not already mentioned are added to both mention lists and written as
            // "@A @B ". The first '@' is cut because the user already typed the '@' that opened
            // the picker, so "hi @" becomes "hi @A @B ".
            if (data != null) {
                String s = "";
                ArrayList<String> atPersonId = data.getStringArrayListExtra("personids");
                ArrayList<String> atPersonname = data.getStringArrayListExtra("names");
                if (atPersonId != null && atPersonId.size() > 0) {
                    for (int i = 0; i < atPersonId.size(); i++) {
                        if (!userIds.contains(atPersonId.get(i))) {
                            userIds.add(atPersonId.get(i));
                            AtpersonNames.add(atPersonname.get(i));
                            s += "@" + atPersonname.get(i) + " ";
                        }
                    }
                    if (s != null) {
                        int index = s.indexOf("@");
                        s = s.substring(index + 1, s.length());
                        msgText.setText(msgText.getText() + s);
                    }

                    Selection.setSelection(msgText.getText(), msgText.getText().length());
                    msgText.requestFocus();
                    ((InputMethodManager) ChatActivity.this.getSystemService(ChatActivity.INPUT_METHOD_SERVICE)).
                            showSoftInput(msgText, 0);
                }
            }
            break;
        case 3043:
            // Deletes the chosen messages through the adapter while a dialog is shown. If fewer
            // than 8 remain and a top time came back, an older roaming page is requested to refill
            // the list.
            if (data != null) {
                ArrayList<SimpleMsgItem> alist = (ArrayList<SimpleMsgItem>) data.getSerializableExtra("deleteitems");
                deleteitems2 = alist;
                long counttoptime = data.getLongExtra("toptime", -1);
                Dialog dialog = new TwDialogBuilder(this).setRotate()
                        .setTitle(R.string.attention)
                        .setMessage(getResources().getString(R.string.scsjz))
                        .create();
                dialog.show();
                adapter.multideleteandsavetolocalforall(alist);
                dialog.dismiss();
                if (alist != null && alist.size() > 0)
                    alist.clear();
                if (adapter.getCurrentCount() < 8 && counttoptime > 0) {
                    requestRomaMsg(counttoptime);
                }
            }
            break;
        case 3099:
            mAdapter.notifyDataSetChanged();
            break;
        default:
            break;
        }

    }

    /**
     * A successful fix cancels the timeout, sends a map message "lon,lat" (longitude first, for
     * example "120.15,30.28") and stops the client. An auth failure only cancels the timer; other
     * errors leave the client running until the timer fires.
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        Logger.e("-----------> check map msg bug : onLocationChanged <-------------");
        if (aLocation != null && aLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            Logger.e("-----------> check map msg bug : onLocationChanged no error<-------------");
            locTimer.cancel();
            double lat = aLocation.getLatitude();
            double lon = aLocation.getLongitude();
            MapMsgItem item = new MapMsgItem();
            item.setMsg(lon + "," + lat);
            item.setSendTo(target.getPid());
            item.setIsSend(true);
            item.setTime(DateUtil.currentTime());
            item.setType(4);
            savePojo(item, 1, null, true);
            if (mlocationClient != null)
                mlocationClient.stopLocation();
        } else if (aLocation != null && aLocation.getErrorCode() == AMapLocation.ERROR_CODE_FAILURE_AUTH) {
            locTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the title buttons and the four buttons of the group menu pop-up (members,
        // notices, close, group files), dismissing that pop-up after each.
        switch (v.getId()) {
        case R.id.btn_more:
            Intent fileListIntent = new Intent(ChatActivity.this, FileListActivity.class);
            fileListIntent.putExtra("targetId", target.getPid());
            fileListIntent.putExtra("targetName", target.getName());
            startActivity(fileListIntent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            break;
        case R.id.btn_left:
            onBackClick();
            break;
        case R.id.button1:
            Intent memberIntent = null;
            // Same class-name lookup for the "lyg" build as in setRightMenu; the member screen's
            // result is handled as 3030.
            if ("lyg".equals(MyApp.getInstance().getCustomizedID())) {
                try {
                    Class cls = Class.forName("cn.com.quarelor.ChannelMemberActivity");
                    memberIntent = new Intent(this, cls);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                memberIntent = new Intent(ChatActivity.this, ChannelMemberActivity.class);
            }
            memberIntent.putExtra("user", target);
            ChatActivity.this.startActivityForResult(memberIntent, 3030);

            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            popupWindow.dismiss();
            break;
        case R.id.button2:
            Intent notifyIntent = new Intent(ChatActivity.this, NotifyActivity.class);
            notifyIntent.putExtra("user", target);
            startActivity(notifyIntent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            popupWindow.dismiss();
            break;

        case R.id.button3:
            popupWindow.dismiss();
            break;
        case R.id.button4:
            Intent groupFileIntent = new Intent(ChatActivity.this, GroupFileActivity.class);
            groupFileIntent.putExtra("user", target);
            startActivity(groupFileIntent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            popupWindow.dismiss();
            break;
        }
    }

    private void msgClick() {
    }


    @Override
    protected void onPause() {
        // A recording left running while paused is stopped and its popup closed, so it does not
        // keep the microphone in the background.
        super.onPause();
        if (recordingView != null && recordingView.isRecording()) {
            recordingView.stopRecording();
            recordingView.dismiss();
        }
    }


    /**
     * Receives a URL string in msg.obj from ChatAdapter and opens it with whichever app handles
     * ACTION_VIEW.
     */
    Handler myHandler = new Handler() {
        // 重写消息处理函数
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String url = (String) msg.obj;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
    };
    /**
     * Each row fades in and slides down from one row-height above over 300 ms. Rows start 0.35 of
     * that duration apart, and reverse order animates the bottom rows first.
     */
    protected LayoutAnimationController getAnimationController() {
        AnimationSet set = new AnimationSet(true);

        {
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(300);
            set.addAnimation(animation);
        }

        {
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(300);
            set.addAnimation(animation);
        }

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.35f);
        controller.setOrder(LayoutAnimationController.ORDER_REVERSE);
        return controller;
    }

    /**
     * Saves the clip under the video folder as "<millis>.mp4"; the recorder answers as request
     * 3035.
     */
    private void toRecordVideo() {
        String videoDir = FileUtil.getVideoPath().getAbsolutePath();
        Intent intent = new Intent(this, RecordVideoActivity.class);
        intent.putExtra("video_path", videoDir + File.separator + System.currentTimeMillis() +
                ".mp4");//小视频的保存路径
        this.startActivityForResult(intent, 3035);
    }

    /**
     * The upload answer is read as "downPath||name||size", so "p||a.doc||1024" gives down path
     * "p", name "a.doc" and size 1024. The file is copied to the local "files" folder, the meeting
     * is told through UpFileFinishInMeet with an upload time in seconds, and a type 7 tip naming
     * the uploader and file is posted to the chat.
     */
    private void uploadMeetingFile(String uploadResult, File file) {
        String[] names = uploadResult.split("\\|\\|");
        final Method.AttachFile detail = new Method.AttachFile();
        detail.szUpUserID = MyApp.getInstance().getAccount().getUserid();
        detail.szFileName = names[1];
        detail.ulFileSize = Long.parseLong(names[2]);
        detail.ulUpTime = System.currentTimeMillis() / 1000;
        FileUtil.copyFile(file.getAbsolutePath(), "files", detail.szFileName);
        detail.szDownPath = names[0];
        detail.szFileID = UUID.randomUUID().toString();
        byte[] send = SendRequest.UpFileFinishInMeet(MyApp.getInstance().getAccount().getUserid(), target.getPid(), detail);
        PushSDK.getInstance().sendData(this, send);

        SimpleMsgItem pojo = new SimpleMsgItem();
        pojo.setMsg(MyApp.getInstance().getAccount().getName() + getResources().getString(R.string.sclwj) + "【" + detail.szFileName + "】");
        pojo.setSendTo(target.getPid());
        pojo.setIsSend(true);
        pojo.setTime(DateUtil.currentTime());
        pojo.setType(7);
        savePojo(pojo, 1, null, true);
    }

    /**
     * Dispatches a tool tap by its drawable id. Tools needing permissions go through
     * checkPermission or a direct request, and the matching result resumes the action. Tools
     * returning data use the request codes handled in onActivityResult.
     */
    private GridView.OnItemClickListener toolClickListener = new GridView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            BarItem item = (BarItem) parent.getItemAtPosition(position);

            int type = item.drawable;

            switch (type) {
            case R.drawable.darw:
                // The drawing is saved under the image folder with a name made from the MD5 of the
                // current time, and comes back as request 3024.
                Intent hwintent = new Intent(ChatActivity.this, DrawActivity.class);
                File duchanDir = new File(FileUtil.getBasePath(), "image");
                File duchan = new File(duchanDir, Md5.encode("" + System.currentTimeMillis()));
                FileObject fileObject = new FileObject();
                fileObject.setMode(3);
                fileObject.setFileTitle(getResources().getString(R.string.sbty));
                hwintent.putExtra("img", duchan.getAbsolutePath());
                hwintent.putExtra("fileobj", fileObject);
                startActivityForResult(hwintent, 3024);
                break;
            case R.drawable.image:
                if (drawerUp != null)
                    drawerUp.close();
                MainTabActivity.KEEPFLAG = true;
                checkPermission(10002);
                break;
            case R.drawable.dwkq_item:
                Intent intentsign = new Intent(ChatActivity.this, SignFirstActivity.class);
                intentsign.putExtra("isgrid", true);
                startActivity(intentsign);


                break;
            case R.drawable.map_loc:
                // Location needs both fine and coarse permission; a grant under code 10004 resumes
                // requestLocation.
                if (ActivityCompat.checkSelfPermission(ChatActivity.this, Manifest.permission
                        .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(ChatActivity.this, Manifest.permission
                        .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10004);
                } else
                    requestLocation();
                break;
            case R.drawable.video_play:
                toRecordVideo();
                break;
            case R.drawable.yysr:
                // Speech input goes through an external recognizer by intent action; its text
                // comes back as request 521.
                Intent i = new Intent("com.baidu.action.RECOGNIZE_SPEECH");
                // 设置语法模型
                i.putExtra("grammar", "asset:///baidu_speech_grammar" +
                        ".bsg");
                startActivityForResult(i, 521);
                break;
            // The emoji panel replaces the tool grid in the same space.
            case R.drawable.emoji:
                scrollLayoutView.setVisibility(View.GONE);
                layoutBottom.setVisibility(View.GONE);

                emojiLinearLayout.setVisibility(View.VISIBLE);
                break;
            case R.drawable.media_audio:
                requestAV(1);
                break;
            case R.drawable.media_video:
                requestAV(0);
                break;
            case R.drawable.file:
                chooseFile();
                break;
            case R.drawable.icon_redbag:
                Intent intent = new Intent(ChatActivity.this, RedBagSendActivity.class);
                intent.putExtra("user", target);
                ChatActivity.this.startActivity(intent);
                break;
            case R.drawable.photo:
                if (drawerUp != null)
                    drawerUp.close();
                MainTabActivity.KEEPFLAG = true;
                checkPermission(10001);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * While the @-tip is not dismissed, visible text rows are checked. Reaching the first unread
     * @-message hides the tip and forgets it; any other visible text row keeps the tip showing
     * "name:content" of that message.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!doestipdismiss) {
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                ItemRow item = (ItemRow) listView.getAdapter().getItem(i);
                if (item.getType() == 0 && atmsg != null && atmsg.size() > 0) {
                    if (item.getId() == atmsg.get(0).getId().longValue()) {
                        tipmessage.setVisibility(View.GONE);
                        atmsg.clear();
                        return;
                    }
                    tipmessage.setVisibility(View.VISIBLE);
                    if (atmsg != null && atmsg.size() > 0) {
                        tipcontext.setText(atmsg.get(0).getName() + ":" + atmsg.get(0).getContent());
                    }
                }
            }
        }
    }

    /**
     * 显示进度
     */
    private void showloading(final boolean flag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (flag) {
                    firstloadImgView.setVisibility(View.VISIBLE);
                } else {
                    if (firstloadImgView.getVisibility() == View.VISIBLE)
                        firstloadImgView.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Retry dialog: retry cancels the pending timeout, resets the reconnect flag and reloads the
     * newest page.
     */
    private void showloadfiledialog() {
        new TwDialogBuilder(getParent()).setTitle(R.string.notice)
                .setMessage(getResources().getString(R.string.load_fail))
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (timeOutRunable != null)
                            handler.removeCallbacks(timeOutRunable);
                        doesfromreconnect = false;
                        showloading(false);
                        requestRomaMsg(0);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    /**
     * Asks the server for roaming history. toptime 0 means the newest page (with the loading
     * animation), any other value means messages before that time. The value is also saved under
     * "toptimemsg". Channels size the first page from the unread count like initData, meetings and
     * one-to-one chats use 8, and older pages use 8. A 15 s timeout covers a missing answer;
     * without a connection only the animation is hidden.
     */
    private void requestRomaMsg(final long toptime) {
        if (timeOutRunable != null)
            handler.removeCallbacks(timeOutRunable);
        if (connecterror != null && chattip != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Showtipbarofnetwork();
                }
            });
        }

        if (UtilsHelper.haveInternet() && MyApp.getInstance().isConnected()) {
            // Only the first page shows the loading animation; paging relies on the
            // pull-to-refresh spinner.
            if (toptime != 0)
                showloading(false);
            else showloading(true);

            SharedPreferences shared = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putLong("toptimemsg", toptime).commit();
            byte[] data;
            if (isChannel() || isMeeting()) {
                if (toptime == 0) {
                    if (isChannel()) {
                        int count = 8;
                        if (target.getIsRead() <= 8 && target.getIsRead() > 0)
                            count = 8;
                        else if (target.getIsRead() < 20) {
                            if (target.getIsRead() != 0) count = target.getIsRead();
                        } else count = 20;
                        data = RequestTCPMessage.GroupRoamMessage5(MyApp.getInstance().getAccount().getUserid(), target.getPid(), 0, count,
                                2);
                    } else {
                        data = RequestTCPMessage.GroupRoamMessage5(MyApp.getInstance().getAccount().getUserid(), target.getPid(), 0, 8,
                                2);
                    }

                } else {
                    data = RequestTCPMessage.GroupRoamMessage5(MyApp.getInstance().getAccount().getUserid(), target.getPid(), toptime, 8,
                            0);
                }
            } else {
                if (toptime == 0) {
                    // A chat with one's own id asks for device roaming history instead of history
                    // with a partner.
                    if (target.getPid().equals(MyApp.getInstance().getAccount().getUserid()))
                        data = (SendRequest.UserRoamDeviceMessage(MyApp.getInstance().getAccount().getUserid(), 0, 8, 2));
                    else data =(SendRequest.UserRoamMessage2(MyApp.getInstance().getAccount().getUserid(), target.getPid(), 0, 8, 2));
                } else {
                    if (target.getPid().equals(MyApp.getInstance().getAccount().getUserid()))
                        data = (RequestTCPMessage.UserRoamDeviceMessage(MyApp.getInstance().getAccount().getUserid(), toptime, 8, 0));
                    else data =
                            (SendRequest.UserRoamMessage2(MyApp.getInstance().getAccount().getUserid(), target.getPid(), toptime, 8, 0));
                }
            }
            PushSDK.getInstance().sendData(this, data);

            // Cancelled by RomaMsgSuccessEvent or a new request; otherwise timeOutRunable stops
            // the spinners.
            handler.postDelayed(timeOutRunable, 15000);
        } else if (!MyApp.getInstance().isConnected()) {
            showloading(false);
        } else {
            showloading(false);
        }
    }

    /**
     * Fires when no roaming answer arrived within 15 s: stops both spinners, resets the reconnect
     * flag and, if the device has a network, shows the error bar.
     */
    private Runnable timeOutRunable = new Runnable() {
        @Override
        public void run() {
            swipeLayout.setRefreshing(false);
            if (doesfromreconnect) {
            } else doesfromreconnect = false;

            doesfromreconnect = false;

            showloading(false);
            if (NetworkUtil.isNetworkConnected(ChatActivity.this)) {
                chattip.setVisibility(View.VISIBLE);
                connecterror.setVisibility(View.VISIBLE);
                connectext.setText(R.string.nonet);
            }
        }
    };


    /**
     * Turns a sign-in event into a type 59 message whose body is a JSON object with time, place,
     * detail, remark, coordinates and attachments. Only the text before the first comma of the
     * place is kept, so "A,B" gives "A". A JSON error shows "send failed" and sends nothing.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(LocationSignEvent event) {
        if (!UtilsHelper.haveInternet()) {
            ToastUtil.showMessage(this, R.string.network_not_available);
            return;
        }


        JSONObject json = new JSONObject();
        try {
            json.put("time", event.getQdsj());
            String[] texts = event.getQddd().split(",");

            json.put("location", texts[0]);
            json.put("detaillocation", event.getQddddetail());
            json.put("remark", event.getBz());

            json.put("longitude", event.getLongtitude());
            json.put("latitude", event.getLantitude());

            JSONArray array = new JSONArray();

            for (int i = 0; i < event.getFjArr().length(); i++) {
            }

            json.put("files", event.getFjArr().toString());
            json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showMessage(getApplicationContext(), "发送失败");
            return;
        }


        SimpleMsgItem isend = new SimpleMsgItem();
        isend.setMsg(json.toString());
        isend.setSendTo(target.getPid());
        isend.setIsSend(true);
        isend.setTime(DateUtil.currentTime());
        isend.setType(59);
        savePojo(isend, 1, null, true);

    }


    /**
     * 监听RomaMsgSuccessEvent
     *
     * @param event
     */

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(RomaMsgSuccessEvent event) {
        swipeLayout.setRefreshing(false);
        boolean refersh = event.isFlag();
        int count = event.getSize();

        showloading(false);
        handler.removeCallbacks(timeOutRunable);
        if (connecterror != null && chattip != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Showtipbarofnetwork();
                    Intent intent = new Intent("zwtx_action_connected");
                    sendBroadcast(intent);
                }
            });
        }
        if (count == 0 && adapter.getCount() != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    firstloadImgView.setVisibility(View.GONE);
                    Toast.makeText(ChatActivity.this, R.string.last_msg_info, Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        if (refersh) {
            initData();
            inanimation();
        } else {
            // The adapter's current count is the offset, so the query returns the rows just below
            // the oldest one shown.
            int querycount = adapter.getCurrentCount();
            final List<MessagePojo> result;
            if (isChannel()) {
                result = QueryTools.queryChannelMsg3(target.getPid(), querycount, -1, count);
            } else if (isMeeting()) {
                result = QueryTools.queryChannelMsg(target.getPid(), querycount, -1);
            } else
                result = QueryTools.queryChatMsg(account.getUserid(), target.getPid(), querycount, -1);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result != null && result.size() > 0) {
                        int listViewDateSize = adapter.getdatalist().size();//增加消息之前的listview长度
                        adapter.addLoadContents(result);
                        int currentCount = result.size();
                        adapter.notifyDataSetChanged();
                        int currentListViewDateSize = adapter.getdatalist().size();//增加消息之后的listview的长度
                        // Selecting by the number of rows added keeps the previously top message
                        // in place: 30 rows growing to 38 selects position 8.
                        listView.setSelection(currentListViewDateSize - listViewDateSize);
                    }
                }
            });
        }
    }

    /**
     * Requests the first page (0) of the group's notices; the answer comes back as
     * NewNotifyMsgEvent.
     */
    private void loadDataList(String mId) {
        //获取通知公告列表
        if (!TextUtils.isEmpty(mId)) {
            byte[] data = SendRequest.GetNoticeMessageByGroupID(MyApp.getInstance().getAccount().getUserid(), mId, 0);
            PushSDK.getInstance().sendData(this, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(NotifyEvent event) {
        if (target.getRowType() == 1)
            loadDataList(target.getPid());
    }

    /**
     * Processes a notice list on the executor. The page count uses 15 per page, so 31 notices give
     * 3 pages, 30 give 2 and 10 give 1. The pop-up appears for the first entry when no notice is
     * stored at all, when none is stored for this group and author, or when the stored notice id
     * differs. Author names are looked up once per id and cached in nameMap.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final NewNotifyMsgEvent event) {
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                int ymcount = event.getmNum();
                int mcount = event.getTotalNum();
                groupId = event.getGroupId();
                if (mcount < 15) totalPageNum = 1;
                else if (mcount % 15 == 0) totalPageNum = mcount / 15;
                else totalPageNum = mcount / 15 + 1;
                String id = event.getGroupId();//获取列表群组ID
                Method.NoticeMsgInfoList list = event.getInfoList();
                Map<String, String> nameMap = new HashMap<String, String>();
                for (int i = 0; i < list.size(); i++) {
                    Method.NoticeMsgInfo msgInfo = list.get(0);

                    NotifyItem notifyItem = new NotifyItem();
                    notifyItem.setContent(msgInfo.szText);
                    notifyItem.setTitle(msgInfo.szTitle);
                    notifyItem.setSzImgUrl(msgInfo.szImgUrl);
                    notifyItem.setSzMsgTime(msgInfo.szMsgTime);
                    notifyItem.setiSrcUserID(msgInfo.szSrcUserID);
                    notifyItem.setNoticeId(msgInfo.szNoticeID);
                    if (!nameMap.containsKey(msgInfo.szSrcUserID)) {
                        PersonPojo person = new Select().from(PersonPojo.class).where("pid = ? and cid = ? and vid =?", msgInfo.szSrcUserID,
                                MyApp.getInstance().getAccount()
                                        .getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
                        if (person != null)
                            nameMap.put(msgInfo.szSrcUserID, person.getName());
                    }
                    if (nameMap.containsKey(msgInfo.szSrcUserID)) {
                        notifyItem.setName(nameMap.get(msgInfo.szSrcUserID));
                    }
                    if (i == 0) {
                        if (NotifyPojo.getAll().size() == 0) {
                            NotifyPojo.insert(msgInfo.szText, id, msgInfo.szSrcUserID, nameMap.get(msgInfo.szSrcUserID), msgInfo
                                    .szNoticeID, msgInfo.szImgUrl, msgInfo.szMsgTime, msgInfo.szTitle, MyApp.getInstance()
                                    .getAccount()
                                    .getUserid());

                            newnotify_title = msgInfo.szTitle;
                            newnotify_name = nameMap.get(msgInfo.szSrcUserID);
                            newnotif_time = msgInfo.szMsgTime;
                            newnotify_content = msgInfo.szText;
                            getpopWindowNotify(msgInfo.szSrcUserID, newnotify_title, newnotify_name, getRealTime(newnotif_time),
                                    newnotify_content);

                        } else {
                            NotifyPojo p2 = new Select().from(NotifyPojo.class).where("cid = ? and uid=? and userid=?", id, msgInfo
                                    .szSrcUserID, MyApp
                                    .getInstance().getAccount().getUserid()).executeSingle();
                            if (p2 == null) {
                                NotifyPojo.insert(msgInfo.szText, id, msgInfo.szSrcUserID, nameMap.get(msgInfo.szSrcUserID), msgInfo
                                        .szNoticeID, msgInfo.szImgUrl, msgInfo.szMsgTime, msgInfo.szTitle, MyApp.getInstance()
                                        .getAccount().getUserid());

                                newnotify_title = msgInfo.szTitle;
                                newnotify_name = nameMap.get(msgInfo.szSrcUserID);
                                newnotif_time = msgInfo.szMsgTime;
                                newnotify_content = msgInfo.szText;
                                getpopWindowNotify(msgInfo.szSrcUserID, newnotify_title, newnotify_name, getRealTime(newnotif_time),
                                        newnotify_content);

                            } else {
                                if (!msgInfo.szNoticeID.equals(p2.getNoticeId())) {//第一条通知，刷新最后一条
                                    NotifyPojo.updateLastnotifyId(id, msgInfo.szSrcUserID, MyApp.getInstance().getAccount()
                                            .getUserid(), msgInfo.szTitle, msgInfo.szText, msgInfo.szImgUrl, msgInfo.szMsgTime, nameMap
                                            .get(msgInfo.szSrcUserID), msgInfo.szNoticeID);

                                    newnotify_title = msgInfo.szTitle;
                                    newnotify_name = nameMap.get(msgInfo.szSrcUserID);
                                    newnotif_time = msgInfo.szMsgTime;
                                    newnotify_content = msgInfo.szText;
                                    getpopWindowNotify(msgInfo.szSrcUserID, newnotify_title, newnotify_name, getRealTime(newnotif_time),
                                            newnotify_content);
                                }
                            }

                        }

                    }
                }
            }
        });
    }

    /**
     * Recall handling on a worker thread. For the open conversation, the shown row with the
     * matching serverId is removed on the UI thread; stored rows with that server_id are deleted;
     * and the conversation preview is updated, or the conversation removed when the new last
     * message is empty. For any other conversation only the stored rows and the unread count
     * change. The conversation list is told to refresh.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final DeleteMsgSuccessEvent event) {

        /**开启子线程进行查询。*/
        new Thread(new Runnable() {
            @Override
            public void run() {
                String msg = event.getMsgId();
                String speckId = event.getSzSrcUserID();
                String dstID = event.getConversationId();
                Method.ChatType eChatType = event.geteChatType();
                String setLastMsg = event.getLastMsg();
                int piUnReadMsgCount = event.getiMsgCount();
                if (msg == null) return;
                MessagePojo messagePojo = null;
                // For a one-to-one recall sent by the other person, the conversation id is that
                // person's id (speckId); otherwise dstID.
                if (dstID.equals(MyApp.getInstance().getCurrentConversationId()) || speckId.equals
                        (MyApp.getInstance().getCurrentConversationId())) {
                    int loop;
                    List<MessagePojo> source = adapter.getSource();
                    SimpleMsgItem mSendMsg2 = null;
                    if (source != null && source.size() > 0) {
                        for (loop = 0; loop < (source.size()); loop++) {
                            messagePojo = new Select().from(MessagePojo.class).where("Id = ? ", source.get(loop).getId()).executeSingle();
                            if (messagePojo == null) {
                                // the IM service deletes a recalled message while the app is in the background
                                messagePojo = source.get(loop);
                            }
                            if (messagePojo.getServerId() != null && messagePojo.getServerId().equals(msg)) {
                                mSendMsg2 = new SimpleMsgItem();
                                mSendMsg2.setId(messagePojo.getId());
                                mSendMsg2.setSendTo(messagePojo.getTalker());
                                mSendMsg2.setSpeckId(messagePojo.getSender());

                                final SimpleMsgItem finalMSendMsg = mSendMsg2;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.deleteItem2(finalMSendMsg);
                                    }
                                });
                                break;
                            }
                        }

                        // Deletion by server_id also catches stored copies not currently loaded
                        // into the adapter.
                        new Delete().from(MessagePojo.class).where("server_id=?", msg).execute();
                        //单聊撤消时会话ID取对方ID
                        String receiverId = (eChatType == Method.ChatType.User_Chat && !speckId.equals(MyApp.getInstance().getAccount().getUserid())) ?
                                speckId : dstID;
                        ConversationPojo draftPojo = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?"
                                , MyApp.getInstance().getAccount().getUserid(), receiverId, MyApp.getInstance().getAccount().getCid())
                                .executeSingle();
                        if (draftPojo != null) {
                            if ("".equals(setLastMsg)) {
                                new Delete().from(ConversationPojo.class).where("tid=?", receiverId).execute();
                                if (draftPojo != null) draftPojo.delete();
                                sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
                                return;
                            }
                            draftPojo.setLastMsg(setLastMsg);
                            draftPojo.updateTime(true, draftPojo.getTid(), draftPojo.getCreateTime());
                            sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
                        }
                    }
                } else {
                    new Delete().from(MessagePojo.class).where("server_id=?", msg).execute();

                    ConversationPojo draftPojo = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid=?"
                            , MyApp.getInstance().getAccount().getUserid(), (eChatType == Method.ChatType.User_Chat && !speckId.equals(MyApp.getInstance().getAccount().getUserid())) ? speckId : dstID, MyApp.getInstance().getAccount().getCid())
                            .executeSingle();
                    if (draftPojo != null) {
                        draftPojo.setIsRead(piUnReadMsgCount);
                        draftPojo.update(true, draftPojo.getTid());
                    }
                    sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
                }
            }
        }).start();


    }


    /**
     * Fields of the last notice shown in the pop-up, written by the NewNotifyMsgEvent handler.
     */
    String newnotify_title, newnotify_name, newnotif_time, newnotify_content;
    private ImageButton tipclose;
    private TextView tipcontext;
    private SwipeRefreshLayout swipeLayout;

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(RecvAVConnectStateEvent event) {
        if (event.getAvConnectState() == 1) {
            int isAudio = event.getAvFlag();
            if (isAudio != 1) {
            }
        }
    }


    /**
     * Countdown whose only job is to fade the safety banner out when it ends; ticks are ignored.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔

        }


        @Override
        public void onFinish() {//计时完毕时触发
            outanimation();
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示

        }
    }

    private TimeCount time;

    public void outanimation() {
        android.view.animation.Animation animation_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.safety_out);
        safety_warning.startAnimation(animation_out);
        safety_warning.setVisibility(View.GONE);
    }

    /**
     * Shows the safety banner with its in-animation and hides it again after 2500 ms through
     * TimeCount.
     */
    public void inanimation() {
        if (safety_warning != null) {
            safety_warning.setVisibility(View.VISIBLE);
            android.view.animation.Animation animation_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.safety_in);
            safety_warning.startAnimation(animation_in);
            time = new TimeCount(2500, 1000);
            time.start();
        }
    }

    /**
     * Shifts the server time by the app's time difference, formats it, drops everything up to the
     * first '-' and everything from the last ':', then turns remaining '-' into 月. A "YYYY-MM-DD
     * hh:mm:ss" result becomes "MM月DD hh:mm". Returns null when formatting fails.
     */
    public String getRealTime(String szMsgTime3) {
        String datetime = Utils.getFormatDateTime(Utils.getDateTime(szMsgTime3) + MyApp.getInstance().getTimeDiff());
        String flagtime = null;
        if (datetime != null) {
            datetime = datetime.substring(datetime.indexOf("-") + 1, datetime.length());
            flagtime = datetime.substring(0, datetime.lastIndexOf(":"));
            flagtime = flagtime.replaceAll("-", "月");
        }
        return flagtime;
    }

    /**
     * Configures continuous high-accuracy location with GPS preferred and a 1 s interval; the
     * client starts only in requestLocation.
     */
    public void setLocation() {
        mlocationClient = new AMapLocationClient(this);
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mlocationClient.setLocationOption(mLocationOption);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setGpsFirst(true);
        mLocationOption.setInterval(1000L);
    }

    /**
     * 录音提示界面监听，滑动取消
     */
    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v){
            if (!recordingView.isRecording()) {
                return;
            }
            if (recordingView.isAutoFlag()) {
                Toast.makeText(ChatActivity.this, getResources().getString(R.string.audio_outtime),
                        Toast.LENGTH_SHORT).show();
            }
            recordingView.stopRecording();

            if (!UtilsHelper.haveInternet()) {
                ToastUtil.showMessage(ChatActivity.this, R.string.network_not_available);
                return;
            }
            Log.e("OnDismissListener", "onDismiss");
            Bundle bundle = recordingView.getRecordInfo();
            if (bundle == null) {
                Toast.makeText(ChatActivity.this, getResources().getString(R.string.audio_short), Toast
                        .LENGTH_SHORT).show();
                return;
            }
            File tempFile = (File) bundle.getSerializable("record_file");
            if (tempFile.length() == 0) {

                Toast.makeText(ChatActivity.this, getResources().getString(R.string.audio_author), Toast
                        .LENGTH_SHORT).show();
                return;
            }
            int timeCount = bundle.getInt("time_count");
            if (tempFile != null) {
                if (isSend) {
                    if (timeCount > 0) {

                        RecordMsgItem mSendMsg = new RecordMsgItem();

                        mSendMsg.setIsSend(true);
                        mSendMsg.setMsg(DateUtil.formatTimeByS(timeCount));
                        mSendMsg.setRecordFilePath(tempFile.getName());
                        mSendMsg.setRecordTime(timeCount);
                        mSendMsg.setSendTo(target.getPid());
                        mSendMsg.setTime(DateUtil.currentTime());
                        mSendMsg.setType(2);


                        sendRecordMsg(mSendMsg);
                    } else {
                        Log.e("ChatActivity", "文件太短，删除文件是否成功：" +
                                FileUtil.deleteFile(tempFile));
                        Toast.makeText(ChatActivity.this, getResources().getString(R.string
                                .audio_short), Toast
                                .LENGTH_SHORT).show();
                    }

                } else {
                    Log.e("ChatActivity", "取消发送，删除文件是否成功：" + FileUtil.deleteFile(tempFile));
                }
            }

        }
    };


    /**
     * The first unread @-message in a channel, used by the tip bar and by onScroll to detect when
     * it has been reached.
     */
    private ArrayList<MessagePojo> atmsg = new ArrayList<>();
    private int lvIndex = 0;
    /**
     * Positions of the unread @-messages found by getAtmessage; the tip click jumps to the first
     * one.
     */
    private ArrayList<Integer> indexoffirstAtmsg = new ArrayList<>();
    /**
     * Set once the user closes or follows the @-tip; onScroll then stops updating it.
     */
    private boolean doestipdismiss = false;
    /**
     * Ids of the mentioned members, index-aligned with AtpersonNames; medithandler, the 3042
     * result and getAtlistatlast all keep the two lists in step.
     */
    private Method.StrList userIds = new Method.StrList();
    private ArrayList<String> AtpersonNames = new ArrayList<String>();


    String pathMImg = null;


    private Handler medithandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String name = msg.getData().getString("name");
            String userid = msg.getData().getString("userid");
            if (msg.what == 1) {
                if (name != null) {
                    userIds.add(userid);
                    AtpersonNames.add(name);
                }
                msgText.setText(msgText.getText() + "@" + name + " ");
                Selection.setSelection(msgText.getText(), msgText.getText().length());
                msgText.requestFocus();
                ((InputMethodManager) ChatActivity.this.getSystemService(ChatActivity.INPUT_METHOD_SERVICE)).
                        showSoftInput(msgText, 0);
            }
        }
    };


    /**
     * Emptying the box drops the collected mentions. A '@' typed or pasted at the end of a
     * channel's text (before == 0, so nothing was deleted) opens the member picker in "atperson"
     * mode, and its result comes back as 3042.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            char last;
            if (s == null || s.length() < 1) {
                last = 0;
            } else {
                last = s.charAt(s.length() - 1);
            }
            // Clearing the box drops the collected names and ids, so a later message cannot match
            // stale mentions.
            if (s.length() == 0) {
                if (AtpersonNames != null && AtpersonNames.size() > 0)
                    AtpersonNames.clear();
                if (userIds != null && userIds.size() > 0)
                    userIds.clear();
            }

            if (last == '@' && isChannel() && before == 0) {
                ((InputMethodManager) ChatActivity.this.getSystemService(ChatActivity.INPUT_METHOD_SERVICE)).
                        hideSoftInputFromWindow(msgText.getWindowToken(), 0);

                Intent mIntent = new Intent(ChatActivity.this, ForwardActivity.class);
                mIntent.putExtra("user", target);
                mIntent.putExtra("pid", target.getPid());
                mIntent.putExtra("model", "atperson");
                mIntent.putExtra("checked", true);

                ChatActivity.this.startActivityForResult(mIntent, 3042);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    EmpRow rowItem = null;

    ArrayList<SimpleMsgItem> deleteitems2 = new ArrayList<SimpleMsgItem>();
    /**
     * Dispatches app broadcasts by action: incoming-message events, list and history refreshes,
     * group rename, meeting changes, connection state and conversation preview updates. Some of
     * these also close the screen.
     */
    BroadcastReceiver receiverMsg = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("im_receive_msg".equals(action)) {
                // "isClear" empties the screen and "finish" closes it; both stop further handling
                // of the broadcast.
                if (intent.getBooleanExtra("isClear", false)) {
                    clearAllMsg();
                    return;
                }

                if (intent.getBooleanExtra("finish", false)) {
                    onBackClick();
                    return;
                }

                // A new message is fetched by its database id and appended; the list then jumps to
                // the bottom. An id of -1 means no message.
                final long id = intent.getLongExtra("messageid", -1);
                if (id == -1) return;
                List<MessagePojo> msgs = null;
                if (!isChannel() && !isMeeting())
                    msgs = QueryTools.queryChatMsg(String.valueOf(account.getUserid()), target.getPid(), -1, id);
                else msgs = QueryTools.queryChannelMsg(target.getPid(), -1, id);
                if (msgs != null && msgs.size() > 0) {
                    adapter.addLastContents(msgs);
                    adapter.notifyDataSetChanged();
                    listView.setSelection(listView.getCount() - 1);
                }
            } else if ("zwtx_action_notify_listview".equals(action)) {
                adapter.notifyDataSetChanged();
            } else if ("zwtx_action_refersh_current_msg".equals(action)) {
                // Reloads the whole first page off the main thread and replaces the adapter
                // contents.
                new ExpandAsyncTask<Object, Void, List<MessagePojo>>() {

                    @Override
                    protected List<MessagePojo> doInBackground(Object... params) {
                        if (!isChannel() && !isMeeting())
                            return QueryTools.queryChatMsg(String.valueOf(account.getUserid()), target.getPid(), 0, -1);
                        else return QueryTools.queryChannelMsg(target.getPid(), 0, -1);
                    }

                    @Override
                    protected void onPostExecute(List<MessagePojo> result) {
                        super.onPostExecute(result);
                        adapter.clear();
                        adapter.addLoadContents(result);
                        adapter.notifyDataSetChanged();
                    }
                }.executeExpand();
            } else if ("zwtx_action_refersh_group_name".equals(action)) {
                final String newName = intent.getStringExtra("newName");
                final String groupid = intent.getStringExtra("groupid");
                // Only a rename of this group changes the title and the stored name.
                if (groupid != null && groupid.equals(target.getPid())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((TextView) findViewById(R.id.title)).setText(newName);
                            target.setName(newName);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            } else if ("zwtx_action_refersh_meeting_detail".equals(action)) {
                // "refersh" re-reads the meeting row. Model "del" leaves the screen; "end" marks
                // the meeting ended (state 0) and removes it from the online cache. Other cases
                // update the drawer's files and state.
                if (intent.getBooleanExtra("refersh", false)) {
                    meetingPojo = new Select().from(MeetingPojo.class).where("meetingId=?", target.getPid()).executeSingle();
                } else {
                    String detailTemp = intent.getStringExtra("model");
                    if ("del".equals(detailTemp)) {
                        onBackClick();
                        return;
                    } else if ("end".equals(detailTemp)) {
                        drawerUp.setState(0);
                        meetingPojo.setStatus(0);
                        OnlineCache.getInstance().removeMeeting(meetingPojo.getMeetId());
                        return;
                    }
                }

                if (IMCache.getInstance().containsMeeting(target.getPid())) {
                    drawerUp.setData(IMCache.getInstance().getFileByMeetingId(target.getPid()));
                }

                if (meetingPojo == null)
                    meetingPojo = new Select().from(MeetingPojo.class).where("meetingId=?", target.getPid()).executeSingle();
                if (meetingPojo != null) {
                    drawerUp.setState(meetingPojo.getStatus());
                }
            } else if ("zwtx_action_reconnect".equals(action)) {
                // After a reconnect the newest page is requested again; doesfromreconnect marks
                // the reload as reconnect-driven.
                Showtipbarofnetwork();
                doesfromreconnect = true;
                requestRomaMsg(0);
            } else if ("zwtx_action_disconnect".equals(action) || "zwtx_action_connected".equals(action)) {
                Showtipbarofnetwork();
            } else if ("zwtx_action_refersh_conversation222".equals(action)) {
                // Updates the stored conversation preview from the last-message values the app
                // holds, on the executor because it writes to the database.
                MyApp.getInstance().getExcutorService().execute(new Runnable() {
                    @Override
                    public void run() {
                        ConversationPojo draftPojo = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? " +
                                        "and cid=?",
                                MyApp.getInstance().getAccount().getUserid(), MyApp.getInstance().getSzChatIdTMPStr(), MyApp
                                        .getInstance().getAccount().getCid())
                                .executeSingle();
                        if (draftPojo != null) {
                            draftPojo.setLastMsg(MyApp.getInstance().getLastMsgTmpStr());
                            draftPojo.setCreateTime(MyApp.getInstance().getLastMsgTime());
                            draftPojo.updateTime(true, draftPojo.getTid(), draftPojo
                                    .getCreateTime());
                        }
                    }
                });
            }
        }
    };

    /**
     * Handles a tapped emoji. Value 0 is ignored and the delete key removes the last emoji token.
     * "add##add" opens the manager for result 3099, "manage" opens it without a result, and
     * "fav##fav" sends a favourite sticker. A key not starting with "/" is sent at once, appended
     * to the current text, so "hi" plus "X" sends "hiX"; a "/" key is inserted at the cursor.
     */
    private EmojiListener emojiListener = new EmojiListener() {
        @Override
        public void addEmoji(Emoji m_emoji) {
            if (m_emoji.value == 0) {
                return;
            }
            if (m_emoji.value == R.drawable.emoji_del) {
                msgText.setText(Smilies.delEditText(msgText.getText().toString()));
                Selection.setSelection(msgText.getText(), msgText.getText().length());
                msgText.requestFocus();
            } else {
                if (m_emoji.key.equals("add##add")) {
                    Intent mIntent = new Intent(ChatActivity.this, ChatEmojiMangeActivity.class);

                    startActivityForResult(mIntent, 3099);

                } else if (m_emoji.key.equals("manage")) {
                    Intent mIntent = new Intent(ChatActivity.this, ChatEmojiMangeActivity.class);
                    startActivity(mIntent);
                } else if (m_emoji.key.equals("fav##fav")) {
                    sendFavImojiMsg(m_emoji);
                } else {
                    if (!m_emoji.key.startsWith("/")) {
                        SimpleMsgItem pojo = new SimpleMsgItem();
                        if (msgText.getText().toString() != null) {
                            pojo.setMsg(msgText.getText().toString() + m_emoji.key);
                            msgText.setText("");
                            msgText.requestFocus();
                            if (pojo.getMsg() != null) {
                                getAtlistatlast(pojo.getMsg());
                            }
                        } else {
                            pojo.setMsg(m_emoji.key);
                        }
                        pojo.setSendTo(target.getPid());
                        pojo.setIsSend(true);
                        pojo.setTime(DateUtil.currentTime());
                        pojo.setType(0);
                        savePojo(pojo, 1, null, false);
                    } else {
                        int cursor = msgText.getSelectionStart();
                        msgText.getText().insert(cursor, m_emoji.key);
                    }
                }
            }
        }
    };

    /**
     * Meeting drawer actions: deleting a file notifies the meeting and asks the file server to
     * remove it; uploading picks a file as request 3038; ending sends the end-meeting request with
     * the creator's id.
     */
    private SlidingDrawerUp.SlidingCallback slidingCB = new SlidingDrawerUp.SlidingCallback() {
        @Override
        public void delete(Method.AttachFile file) {
            byte[] data = SendRequest.DelFileInMeet(MyApp.getInstance().getAccount().getUserid(),
                    target.getPid(), file.szFileID);
            PushSDK.getInstance().sendData(ChatActivity.this, data);
            MyApp.getInstance().getHttpClient().get(ChatActivity.this,
                    String.format(MyApp.getInstance().getFileBaseUrl(0) + "file/file_remove?filepath=%s",
                            file.szDownPath), new JsonHttpResponseHandler());
        }

        @Override
        public void uploadFile() {
            Intent intent = new Intent(ChatActivity.this, ChooseFileActivity.class);
            startActivityForResult(intent, 3038);
        }

        @Override
        public void endMeeting() {
            byte[] data = SendRequest.EndMeeting(meetingPojo.getCreaterId(),
                    meetingPojo.getMeetId(), "");
            PushSDK.getInstance().sendData(ChatActivity.this, data);
        }
    };

    /**
     * Wraps each packet detail in a RedBugInfo so the list can go into an intent extra.
     */
    private ArrayList<RedBugInfo> convertRed(Method.PacketDetailList list) {
        ArrayList<RedBugInfo> redBags = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Method.PacketDetailInfo redBag = list.get(i);
            redBags.add(new RedBugInfo(redBag));
        }
        return redBags;
    }

    /**
     * Opens the red-packet detail list with the claims, counts, sender, text and amounts.
     */
    private void jumpActivity(String sendID, Method.PacketDetailList list, int count, int totalCount, String message, int curTotalCount, int
            curRedBarTotalMonel) {
        Intent intent = new Intent(this, RedBagListActivity.class);
        intent.putExtra("list", convertRed(list));
        intent.putExtra("count", count);
        intent.putExtra("total", totalCount);
        intent.putExtra("senderId", sendID);
        intent.putExtra("szPacketText", message);
        intent.putExtra("iPacketMenoy", curTotalCount);
        intent.putExtra("curRedBarTotalMonel", curRedBarTotalMonel);
        int size = list.size();
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    private void openWindow(String srcId, String message, int type, View.OnClickListener listener) {
        new RedBagWindow(this, message, srcId,

                type, listener);
    }

    private Dialog loadDialog;

    /**
     * Shows a blocking "request server" dialog and arms a 30 s timeout; redBagInfo dismisses both
     * when the answer arrives.
     */
    public void showRedBagLoading() {
        loadDialog = new TwDialogBuilder(this).setTitle(R.string.attention).setMessage(R.string.request_server).setRotate().setCancelable
                (false).create();
        loadDialog.setCancelable(true);
        loadDialog.show();
        handler.postDelayed(timeOut, 30000);
    }

    /**
     * Fires when no red-packet answer came within 30 s: closes the loading dialog and shows the
     * failure toast.
     */
    private Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            if (loadDialog != null) {
                loadDialog.dismiss();
                loadDialog = null;
            }
            UtilsHelper.showToast(getResources().getString(R.string.send_redbag_fail));
        }
    };

    /**
     * 领取红包
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(RedBagEvent event) {
        String szSendID = event.getSzSendID();
        int iPacketMenoy = event.getiPacketMenoy();
        int iPacketCount = event.getiPacketCount();
        int iPacketType = event.getiPacketType();
        int iPacketTotalMenoy = event.getiPacketTotalMenoy();
        Method.PacketDetailList vPacketDetailList = event.getvPacketDetailList();
        String szPacketText = event.getSzPacketText();
        String szPacketID = event.getSzPacketID();
        int curRedBarTotalMonel = event.getCurRedBarTotalMonel();
        redBagInfo(szSendID, iPacketMenoy, iPacketCount, iPacketType, iPacketTotalMenoy, vPacketDetailList, szPacketText, szPacketID, curRedBarTotalMonel);
    }

    /**
     * Runs on the main handler: clears the loading dialog and timeout. Type 0 shows the packet
     * window with a grab button that sends the claim request; type 1 opens the detail list
     * directly; other types show the window with a button that opens the list.
     */
    public void redBagInfo(final String szSendID, final int iPacketMenoy, final int iPacketCount, final int iPacketType,
                           final int iPacketTotalMenoy, final Method.PacketDetailList vPacketDetailList, final
                           String szPacketText, final String szPacketID, final int curRedBarTotalMonel) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadDialog != null) {
                    loadDialog.dismiss();
                    loadDialog = null;
                }
                handler.removeCallbacks(timeOut);
                if (iPacketType == 0) {
                    openWindow(szSendID, szPacketText, 0, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 领红包。
                            byte[] data6 = SendRequest.RobRedPacket(account.getUserid(), account.getName(), target.getPid(), target
                                            .getName
                                                    (),
                                    szPacketID);
                            PushSDK.getInstance().sendData(ChatActivity.this, data6);

                        }
                    });
                } else if (iPacketType == 1) {
                    jumpActivity(szSendID, vPacketDetailList, iPacketCount, iPacketTotalMenoy, szPacketText, iPacketMenoy, curRedBarTotalMonel);
                } else
                    openWindow(szSendID, szPacketText, 1, new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            jumpActivity(szSendID, vPacketDetailList, iPacketCount, iPacketTotalMenoy, szPacketText, iPacketMenoy, curRedBarTotalMonel);

                        }
                    });

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(StartMoreActionActivityEvent event) {
        Intent intent = new Intent(ChatActivity.this, ChooseMoreActivity.class);
        intent.putExtra("moretitle", target.getName());
        intent.putExtra("ischannel", event.isChannel());
        intent.putExtra("chattype", event.getChatType());
        intent.putExtra("pid", target.getPid());
        intent.putExtra("checkid", event.getCheckid());
        intent.putExtra("querycount", event.getQuerycount());
        startActivityForResult(intent, 3043);
    }

    private View maybeImgPop;

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onEventMainThread(EmojiEvent event) {
        String gridview = event.getMsg();
        if (gridview.equals("gridview")) {
            mAdapter = null;
            LinearLayout emoji_images_llt = (LinearLayout) findViewById(R.id.emoji_tab);
            mAdapter = new EmojiPagerAdapter(getSupportFragmentManager(), emojiListener, mPager,
                    emoji_images_llt,
                    ((CircleIndicator) findViewById(R.id.circle)), 4);
            mPager.setAdapter(mAdapter);
            mPager.setCurrentItem(8);
        }
    }

    /**
     * Returns 0 (allowed) or 1 (restricted). No employee row or empty account levels means
     * allowed. Comma-separated levels allow the partner when any entry equals the row's level, and
     * a single level must match exactly. Example: levels "2,3" with row level 3 give 0, with level
     * 5 give 1.
     */
    public int getLevel() {
        int Level = 0;//0可用，1不可用
        if (rowItem == null) {

            return 0;
        }
        if (!TextUtils.isEmpty(MyApp.getInstance().getAccount().getLevels())) {
            if (MyApp.getInstance().getAccount().getLevels().indexOf(",") != -1) {
                String[] levelsStr = MyApp.getInstance().getAccount().getLevels().split(",");
                for (int i = 0; i < levelsStr.length; i++) {
                    if (levelsStr[i].equals(String.valueOf(rowItem.getLevel()))) {
                        return 0;
                    }
                    Level = 1;
                }
            } else {
                if (MyApp.getInstance().getAccount().getLevels().equals(String.valueOf(rowItem.getLevel()))) {
                    Level = 0;
                } else {
                    Level = 1;
                }
            }
        } else {
            Level = 0;
        }
        return Level;
    }

    /**
     * True when the partner's id is a key in the "LINDAO_USERID" preferences, which overrides a
     * restricted level in the input checks.
     */
    public boolean IstatusOk() {
        SharedPreferences build = MyApp.getContext().getSharedPreferences("LINDAO_USERID", MODE_PRIVATE);
        Map<String, ?> all = build.getAll();
        if (all.containsKey(target.getPid())) {
            return true;
        } else return false;
    }

    private void checkPermiss() {
    }

    private MessagePojo getUnreadAtMessage(int index) {
        return null;
    }

    private void openRedBag(String packetId) {
    }
}
