/*
 * Drives a contact and group picker whose behaviour depends on the string in model: returning
 * checked ids ("pick", "atperson", default), building a notice recipient list ("notice"), adding
 * or deleting group members, creating a group, or forwarding a message, several messages, a merged
 * bundle or a shared file ("forward"). onCreate reads the intent, settles model and either loads
 * the local PersonPojo table through loadPerson or lists recent conversations for forwarding. Row
 * clicks flip checked flags on the PersonPojo objects, and getIdList and its siblings later
 * collect those flags from sourcePojo. Group operations send a PushSDK packet, arm a 15-second
 * Handler runnable and wait for an EventBus event whose handler cancels it, posts a tip message
 * and finishes. Forwards go through toForward or goToForward, which save a MessagePojo or
 * NoticeList, send the packet on the app executor and end in toSend or finish.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.BaseActivity;
import cn.com.quarelor.ldbook.ChoosePersonActivity;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.PublicNoticeActivity;
import cn.com.quarelor.ldbook.adapter.MyForwardAdapter;
import cn.com.quarelor.ldbook.adapter.RecentAdapter;
import cn.com.quarelor.ldbook.adapter.SimpleDepartExpandableListAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.AddGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.CreateGroupFailedEvent;
import cn.com.quarelor.ldbook.event.CreateGroupSuccessEvent;
import cn.com.quarelor.ldbook.event.DelGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.GetGroupInfoSuccessEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleDepartItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.query.Select;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TxskSelPeopleActivity extends BaseActivity implements
        ConfigureTitleBar, AdapterView.OnItemClickListener {

    /**
     * Adapter for the forward-mode recent list; the search watcher loads searchPerson results into
     * it and reloads recentPojo when the query is emptied.
     */
    private RecentAdapter recentAdapter;
    private ListSideBar listSideBar;
    private TextView fastPosition;
    private EditText searchText;
    private ListView listView;
    private Button finishButton;
    /**
     * Multi- or single-select adapter built in loadPerson's onPostExecute, so it is null until
     * that task finishes; getRight's listener and the side bar listener return early while it is
     * null.
     */
    private MyForwardAdapter adapter;
    private SimpleDepartExpandableListAdapter simpeDepartListAdapter;
    /**
     * Given a 30-second timeout in onCreate; used for the uploadGroup form post that must succeed
     * before a file is announced to a group.
     */
    private AsyncHttpClient httpClient;
    /**
     * Read from the "checked" extra with a default of true; true means multi-select with avatars,
     * search box and select-all, false means single-select where only forward mode reacts to a
     * tap.
     */
    private boolean check;
    /**
     * Set when "ids" arrives with a non-empty "pid", or when group info loads with a "pid"; it
     * makes the finish button call addMembers ahead of the createGroup and default branches.
     */
    private boolean isAddModel;
    /**
     * Mode string that picks the finish button action, the bar items and the list source; forced
     * to "forward" whenever imagePath is non-empty.
     */
    private String model;
    /**
     * Group whose members are being added or deleted; the add and delete success handlers ignore
     * events for any other group id.
     */
    private String groupId;
    /**
     * Ids of people already in the group, filled from the "ids" extra or from
     * GetGroupInfoSuccessEvent; only the keys matter. loadPerson keeps only these people in
     * "delete" and "atperson" modes and removes them in every other checked mode.
     */
    private Map<String, Boolean> idsMap = new HashMap<>();
    /**
     * Pid to display name, filled by loadPerson; getPersonName and the notice finish button read
     * it to build short name lists.
     */
    private Map<String, String> nameMaps = new HashMap<>();
    /**
     * Empty unless a file arrived through a share intent or the "imgPath" extra; when set,
     * forwarding goes to showSendFileDialog or PublicNoticeActivity instead of sending msgItem.
     */
    private String imagePath = "";
    /**
     * The recent-conversation list shown in forward mode, kept so the full list can be restored
     * when the search text is cleared.
     */
    private List<PersonPojo> recentPojo;
    /**
     * The list every search and checked-id collector scans; initPerson sets it in forward mode and
     * loadPerson sets it only when check is true. Checked state lives on these objects, so
     * filtering the adapter does not lose selections.
     */
    private List<PersonPojo> sourcePojo;
    /**
     * Conversation row passed as the "user" extra; request() uses its pid as the group whose
     * members are fetched.
     */
    private TalkerRow target;
    /**
     * Passed unchanged as the last argument of every GroupMessage3 call in this class.
     */
    private Method.StrList userIds = new Method.StrList();
    private ImageView iv_clear;
    /**
     * The single message being forwarded; the multi and merge paths overwrite it before each
     * toForward or goToForward call, so it always holds the message currently being sent.
     */
    private SimpleMsgItem msgItem; //被转发的消息
    private ArrayList<SimpleMsgItem> msgItems;//被逐条的转发消息
    /**
     * Shows either the check_contacts prompt or the has_check_contacts text with the current
     * checked count.
     */
    private TextView hasText;
    /**
     * Bound to R.id.btn_right and hidden in onCreate; getRight's listener compares its text with
     * sel_all to decide between checking everyone and unchecking.
     */
    private Button rightBtn;
    /**
     * Strip of 30 dip avatar ImageViews for checked people, newest at index 0; each view's tag is
     * its PersonPojo so a row tap can find and remove it.
     */
    private LinearLayout linearImg;
    private HorizontalScrollView horizontalScrollView;

    //*********************多条转发 标识*********************
    private boolean isMultiForward;
    /**
     * "mergeforward" extra; msgItems is folded into one type 11 MergeMsgItem whose text carries
     * the ids in mergeMsgIds.
     */
    private boolean mergeForward;
    private ArrayList<String> mergeMsgIds = new ArrayList<String>();
    private String mergedtalker;
    private String mergedsender;
    /**
     * Chat type of the merged messages; 0 builds the header from the first message's speaker and
     * recipient names, any other value uses mergedtitle.
     */
    private int mergedtype;
    private String mergedtitle;
    /**
     * Width is taken from the display, reduced by 160 and divided by 35 to get how many avatars
     * fit. Example: 360 gives 200 and 5; with 5 or more avatars the scroll view gets a fixed 200
     * by 44 dip box so it scrolls, with fewer it wraps its content.
     */
    private void doCaculate(){
        int length = linearImg.getChildCount();
        //获取屏幕显示器宽度
        int width = Utils.convertPX2DIP(this,getWindow().getWindowManager().getDefaultDisplay().getWidth());
        //添加到horizontal的长度
        int horizontalLength = width-160;
        //单位像素显示的头像最大个数
        int maxNum = horizontalLength/35;
        if (length>=maxNum) {
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(Utils.convertDIP2PX(this,horizontalLength),Utils.convertDIP2PX(this,44));
            horizontalScrollView.setLayoutParams(linearParams);
        } else {
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
            horizontalScrollView.setLayoutParams(linearParams);
        }
    }
    /**
     * Created in onCreate on the main thread; it carries the four 15-second timeout runnables,
     * which backClick, onDestroy and the success and failure event handlers remove.
     */
    private Handler mHandler;
    /**
     * Shown by requestmembertimeOut when the member list did not arrive; OK calls request() again,
     * which re-arms the timeout, and Cancel finishes with RESULT_CANCELED.
     */
    private void showloadpersonfaileddialog(){
        TwDialogBuilder dialogBuilder = new TwDialogBuilder(this);
        dialogBuilder.setTitle(R.string.attention).
                setMessage(getResources().getString(R.string.load_fail_retry)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialogBuilder.create().show();

    }
    /**
     * Retry for a member deletion that timed out: OK rebuilds the checked id list, resends
     * DelGroupMember for groupId and re-arms deletetimeOut; Cancel finishes without a result.
     */
    private void showdeleteloadfaileddialog(){
        TwDialogBuilder dialogBuilder = new TwDialogBuilder(this);
        dialogBuilder.setTitle(R.string.attention).
                setMessage(getResources().getString(R.string.load_fail_retry)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reassigns the shared waitDialog so the delete success handler dismisses this new
                // dialog rather than the one already closed by the timeout.
                waitDialog = new TwDialogBuilder(TxskSelPeopleActivity.this).setTitle(R.string.notice).setMessage(getResources().getString(R.string.uploading)
                ).setRotate().create();
                waitDialog.show();
                Method.StrList memberIds = getIdList();
                byte[] msg = SendRequest.DelGroupMember(MyApp.getInstance().getAccount()
                                .getUserid(),
                        groupId, memberIds);
                PushSDK.getInstance().sendData(getApplication(), msg);
                mHandler.postDelayed(deletetimeOut, 15000);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialogBuilder.create().show();

    }
    /**
     * Retry for adding members: mirrors addMembers, resending AddGroupMember2 with the current
     * checked ids and re-arming addtimeOut for another 15 seconds.
     */
    private void showaddloadfaileddialog(){
        TwDialogBuilder dialogBuilder = new TwDialogBuilder(this);
        dialogBuilder.setTitle(R.string.attention).
                setMessage(getResources().getString(R.string.load_fail_retry)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                waitDialog = new TwDialogBuilder(TxskSelPeopleActivity.this).setTitle(R.string.attention).setMessage(getResources().getString(R.string.uploading)
                ).setRotate().create();
                waitDialog.show();
                Method.StrList memberIds = getIdList();
                byte[] msg = SendRequest.AddGroupMember2(MyApp.getInstance().getAccount()
                                .getUserid(),
                        groupId, memberIds);
                PushSDK.getInstance().sendData(getApplication(), msg);
                mHandler.postDelayed(addtimeOut, 15000);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dialogBuilder.create().show();

    }
    /**
     * Retry for group creation after timeOut fired; OK resends CreateGroup with the name still
     * held in inputView and the checked ids plus the user's own id.
     */
    private void showloadfaileddialog(){
        TwDialogBuilder dialogBuilder = new TwDialogBuilder(this);
        dialogBuilder.setTitle(R.string.attention).
                setMessage(getResources().getString(R.string.load_fail_retry)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                waitCreateDialog = new TwDialogBuilder(TxskSelPeopleActivity.this).setTitle(R.string.attention).
                        setMessage(getResources().getString(R.string.uploading)
                        ).setRotate().create();
                waitCreateDialog.show();
                //创建组
                Method.StrList userList = getIdList();
                // The user's own id is appended because getIdList only returns checked rows and
                // loadPerson excludes the user's own pid from the list.
                userList.add(MyApp
                        .getInstance().getAccount().getUserid());
                // The timeout is armed before the packet is sent, so a reply can never arrive
                // before there is a runnable to cancel.
                mHandler.postDelayed(timeOut, 15000);
                byte[] msg = SendRequest.CreateGroup(MyApp.getInstance().getAccount().getUserid(),
                        inputView.getText().toString(), userList, Integer.parseInt(MyApp
                                .getInstance()
                                .getAccount().getCid()));
                PushSDK.getInstance().sendData(getApplication(), msg);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();//退出
            }
        });
        dialogBuilder.create().show();

    }
    /**
     * The back key first cancels every pending timeout through backClick, then still passes the
     * event to the base class so the default back handling runs too.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Callbacks are removed before finishing so none of the 15-second runnables fires afterwards
     * and opens a retry dialog on a finished screen.
     */
    private void backClick() {
        mHandler.removeCallbacks(timeOut);
        mHandler.removeCallbacks(addtimeOut);
        mHandler.removeCallbacks(deletetimeOut);
        mHandler.removeCallbacks(requestmembertimeOut);
        finish();
    }

    /**
     * Forward mode has no back item; onResume shows a text cancel button in its place.
     */
    @Override
    public BarItem getLeft() {
        if ("forward".equals(model)) {
            return null;
        } else {
            BarItem barItem = new BarItem();
            barItem.drawable = R.drawable.to_back;
            return barItem;
        }
    }

    /**
     * Re-binds the cancel text each time the screen resumes; model is fixed in onCreate, so this
     * only acts in forward mode.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ("forward".equals(model)) {
            TextView tv_cancel = (TextView) findViewById(R.id.but_cancel);
            tv_cancel.setVisibility(View.VISIBLE);
            tv_cancel.setText(R.string.cancel);
            tv_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public String getBarTitle() {
        return getResources().getString(R.string.please_sel_person);
    }

    /**
     * Select-all toggle for checked modes. When the button reads sel_all every person is checked
     * and it switches to sel_noall; otherwise checkNotCheckedPerson runs and the label returns to
     * sel_all only when the count reaches 0. The finish button and count text then follow
     * getCheckNum.
     */
    @Override
    public BarItem getRight() {
        if ("forward".equals(model)) {
            return null;
        } else {
            BarItem barItem = new BarItem();
            barItem.drawable = -1;
            barItem.title = getResources().getString(R.string.sel_all);
            barItem.listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   if(adapter==null)
                   {
                       return;
                   }
                    if (getResources().getString(R.string.sel_all).equals(rightBtn.getText().toString())) {
                        adapter.checkAllPerson();
                        rightBtn.setText(getResources().getString(R.string.sel_noall));
                    } else {
                        adapter.checkNotCheckedPerson();
                        if (adapter.getCheckNum() == 0) {
                            rightBtn.setText(getResources().getString(R.string.sel_all));
                        }
                    }

                    if (adapter.getCheckNum() == 0) {
                        finishButton.setVisibility(View.INVISIBLE);
                    } else {
                        finishButton.setVisibility(View.VISIBLE);
                    }

                    hasText.setText(getString(R.string.has_check_contacts, adapter.getCheckNum()));
                }
            };
            return barItem;
        }
    }

    /**
     * Progress dialog shared by add and delete; the success handlers and timeouts dismiss
     * whichever instance was created last.
     */
    private Dialog waitDialog;
    /**
     * Progress dialog for group creation, dismissed by timeOut, CreateGroupSuccessEvent or
     * CreateGroupFailedEvent.
     */
    private Dialog waitCreateDialog;
    /**
     * Fetches the member list of the target group: the progress dialog is shown on the UI thread,
     * requestmembertimeOut is armed, and the request is sent on the app executor. The answer
     * arrives as GetGroupInfoSuccessEvent, which cancels the timeout and reloads the list.
     */
    public void request(){
        TxskSelPeopleActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.geting_groupmember_tip);
            }
        });
        mHandler.postDelayed(requestmembertimeOut, 15000);
        // 请求成员列表
        MyApp.getInstance().getExcutorService()
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        byte[] msg = SendRequest
                                .UserGetGroupMemberInfo2(
                                        MyApp.getInstance()
                                                .getAccount()
                                                .getUserid(),
                                        target.getPid());
                        PushSDK.getInstance().sendData(
                                TxskSelPeopleActivity.this, msg);
                    }
                });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request is started below, so a reply event cannot arrive unheard;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_txsk_peoplelist);
        linearImg = (LinearLayout) findViewById(R.id.linearImg);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horLinear);
        Intent intent = getIntent();
        mHandler = new Handler();
        // Read before request() may run further down, since request() needs its pid.
        target = (TalkerRow) getIntent().getSerializableExtra("user");

        if (intent != null && intent.getAction() != null && (intent.getAction().equals(Intent.ACTION_SEND) || intent.getAction().equals(Intent.ACTION_VIEW))) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Uri imgUri = bundle.getParcelable(Intent.EXTRA_STREAM);
                if (imgUri != null) {
                    if (imgUri.toString().startsWith("content://")) {
                        imagePath = DateUtil.getPath(this, imgUri);
                    } else {
                        imagePath = imgUri.toString().replaceFirst("file:///", "");
                    }
                }
            }
            // Falls back to the intent data URI when the stream extra gave no path, using the same
            // prefix stripping.
            if (TextUtils.isEmpty(imagePath) && intent.getData() != null) {
                imagePath = intent.getData().toString().replaceFirst("file:///", "");
            }
            // A share with no usable file ends here, before the layout is wired further.
            if (TextUtils.isEmpty(imagePath)) {
                Toast.makeText(this, getResources().getString(R.string.wzdgzywj), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        // An explicit "imgPath" extra wins over any share data; goToLogin and the login redirect
        // below pass the path under this same key.
        if (!TextUtils.isEmpty(intent.getStringExtra("imgPath"))) {
            imagePath = intent.getStringExtra("imgPath");
        }

        // A logged-out user cannot forward, so the file path is carried to the login screen
        // instead; if the stored isKick flag is set, the saved login keys are removed first and a
        // non-cancelable dialog leads to goToLogin.
        if (!TextUtils.isEmpty(imagePath)) {
            SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
            if (MyApp.getInstance().isLoginOut()) {

                if (preferences.getBoolean("isKick", false)) {
                    SharedPreferences.Editor ed = preferences.edit();
                    ed.remove("uid");
                    ed.remove("urealname");
                    ed.remove("csid");
                    ed.remove("version_id");
                    ed.putBoolean("isKick", false);
                    ed.commit();
                    MyApp.getInstance().setLoginOut(true);
                    TwDialogBuilder dialogBuilder = new TwDialogBuilder(this);
                    dialogBuilder.setTitle(R.string.attention).
                            setMessage(R.string.kicked).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToLogin();
                        }
                    }).setCancelable(false);
                    dialogBuilder.create().show();
                    return;
                }

                Intent i;
                // The "LoginVPN" setting picks the login activity by class name; otherwise the
                // imported LoginActivity is used.
                if (Constant.getValue("LoginVPN", 0) == 1) {
                    i = new Intent();
                    i.setClassName(getPackageName(), "cn.com.quarelor.activity.LoginActivity");
                } else {
                    i = new Intent(this, LoginActivity.class);
                }
                i.putExtra("imgPath", imagePath);
                startActivity(i);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                return;
            } else {
                if (TextUtils.isEmpty(getIntent().getStringExtra("imgPath"))) {
                    Log.e("sampledev", "1111");
                }
            }
        }

        // Having a file to send always means forwarding, whatever "model" extra was passed.
        if (!TextUtils.isEmpty(imagePath)) {
            model = "forward";
        } else {
            model = getIntent().getStringExtra("model");
        }

        // Without a network connection the screen closes before any list is loaded or request
        // sent.
        if (!UtilsHelper.haveInternet()) {
            ToastUtil.showMessage(TxskSelPeopleActivity.this, R.string.network_not_available);
            finish();
            return;
        }

        // With "ids" the current members are known: a "pid" turns on add mode and each id goes
        // into idsMap. In "atperson" mode without ids the members are fetched from the server;
        // loadPerson below then runs with an empty idsMap and shows nobody until
        // GetGroupInfoSuccessEvent fills the map and calls loadPerson again.
        String[] ids = getIntent().getStringArrayExtra("ids");
        if (ids != null) {
            groupId = getIntent().getStringExtra("pid");
            if (!TextUtils.isEmpty(groupId)) {
                isAddModel = true;
            }
            for (int i = 0; i < ids.length; i++) {
                idsMap.put(ids[i], true);
            }
        } else {
            if ("atperson".equals(model) && ids == null) {
                request();
            }
        }

        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30 * 1000);

        listSideBar = (ListSideBar) findViewById(R.id.fast_scroller);
        listSideBar
                .setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
        fastPosition = (TextView) findViewById(R.id.fast_position);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        check = getIntent().getBooleanExtra("checked", true);
        isMultiForward = getIntent().getBooleanExtra("multiforward", false);
        mergeForward = getIntent().getBooleanExtra("mergeforward", false);
        mergedsender = getIntent().getStringExtra("messagessender");
        mergedtalker = getIntent().getStringExtra("messagestalker");
        mergedtype = getIntent().getIntExtra("messagechattype", 0);
        mergedtitle = getIntent().getStringExtra("messagetitle");
        hasText = (TextView) findViewById(R.id.text_info);// 显示已经选择的联系人
        rightBtn = (Button) findViewById(R.id.btn_right);
        rightBtn.setVisibility(View.GONE);
        // Forward mode takes its payload from one of three places: a list for per-message
        // forwarding, a list plus ids for a merged forward, or a single "msg" extra that is either
        // a SimpleMsgItem or a NoticeMsg converted by notice2Simple.
        if ("forward".equals(model)) {
            if (isMultiForward) {
                msgItems = (ArrayList<SimpleMsgItem>) getIntent().getSerializableExtra("messages");
            } else if (mergeForward) {
                mergeMsgIds = (ArrayList<String>) getIntent().getSerializableExtra("messagesid");
                msgItems = (ArrayList<SimpleMsgItem>) getIntent().getSerializableExtra("messages");
            } else {
                Serializable object = getIntent().getSerializableExtra("msg");
                if (object != null) {
                    if (object instanceof SimpleMsgItem) {
                        msgItem = (SimpleMsgItem) object;
                    } else {
                        msgItem = notice2Simple((NoticeMsg) object);
                    }
                }
            }
            // The selection frame is hidden and the finish button stays invisible without a
            // listener, since forwarding starts from a row tap.
            findViewById(R.id.frame).setVisibility(View.GONE);
            finishButton = (Button) findViewById(R.id.btn_1);
            finishButton.setVisibility(View.INVISIBLE);
        } else if ("notice".equals(model)) {
            findViewById(R.id.rela_search).setVisibility(View.GONE);
            msgItem = (SimpleMsgItem) getIntent().getSerializableExtra("msg");
            finishButton = (Button) findViewById(R.id.btn_1); // 联系人界面发送按钮
            finishButton.setVisibility(View.INVISIBLE);
            finishButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (adapter.getCheckNum() == 0) {
                        Intent intent = new Intent();
                        setResult(9996, intent);
                        finish();
                    } else {
                        Method.StrList strList = getIdList();
                        NoticeList noticeList = new NoticeList();
                        Intent intent = new Intent();
                        String personNames = "";
                        JSONArray array = new JSONArray();
                        try {
                            for (int i = 0; i < strList.size(); i++) {
                                // JSONArray.put with an index declares JSONException, hence the
                                // surrounding try.
                                array.put(i, strList.get(i));
                                // Up to four names are joined, and "..." is added above four ids.
                                // Example: five checked ids give "a,b,c,d...".
                                if (i < 4) {
                                    personNames = personNames.length() == 0 ? nameMaps.get(strList.get(i)) : (personNames + "," + nameMaps.get(strList.get(i)));
                                }
                            }
                            if (strList.size() > 4) {
                                personNames += "...";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                        }
                        noticeList.setTids(array.toString());
                        noticeList.setPid(MyApp.getInstance().getAccount().getUserid());
                        noticeList.setPersonNames(personNames);
                        intent.putExtra("tid", noticeList);
                        setResult(9996, intent);
                        finish();
                    }
                }
            });
        } else {
            findViewById(R.id.rela_search).setVisibility(View.GONE);
            // Gives inputView a value before modifyNameDialog replaces it with the dialog's field;
            // the create-success handler checks it for null before returning a result.
            inputView = new EditText(this);

            finishButton = (Button) findViewById(R.id.btn_1); // 联系人界面发送按钮
            finishButton.setVisibility(View.INVISIBLE);
            finishButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The finish button's action depends on model: delete after confirmation,
                    // return Integer ids for "pick", ids and names for "atperson", add members,
                    // create a group, or return string ids.
                    if ("delete".equals(model)) {
                        TwDialogBuilder twDialogBuilder = new TwDialogBuilder(TxskSelPeopleActivity.this);
                        twDialogBuilder.setTitle(R.string.attention)
                                .setMessage(getResources().getString(R.string.delete_confirm))
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        deleteMumbers();
                                    }
                                })
                                .create().show();
                    } else if ("pick".equals(model)) {
                        // findCheckedPersons parses every checked pid with Integer.parseInt, so
                        // this mode expects numeric pids.
                        ArrayList<Integer> ids = findCheckedPersons();
                        Intent intent = new Intent();
                        intent.putIntegerArrayListExtra("ids", ids);
                        setResult(1, intent);
                        finish();
                    } else if ("atperson".equals(model)) {
                        ArrayList<String> personids = getPersonsList();
                        ArrayList<String> names = findCheckPersonsName();
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("personids", personids);
                        intent.putStringArrayListExtra("names", names);
                        setResult(1, intent);
                        finish();
                    } else {
                        if (isAddModel) {
                            addMembers();
                        } else {
                            if ("createGroup".equals(model)) {
                                modifyNameDialog(TxskSelPeopleActivity.this, getResources().getString(R.string.enter_group_name), "", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A blank or whitespace-only name is refused with a toast
                                        // and nothing is sent.
                                        if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
                                            Toast.makeText(TxskSelPeopleActivity.this, getResources().getString(R.string.enter_group_single_name), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        // 固化部分创建群的规则
                                        if ("tongztx".equals(MyApp.getInstance().getCustomizedID())) {
                                            if (inputView.getText().toString().length() > 20) {
                                                Toast.makeText(TxskSelPeopleActivity.this, getResources().getString(R.string.groupname_maxlen_20), Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                        } else {
                                            if (!"tongztx".equals(MyApp.getInstance().getCustomizedID())) {
                                                if (inputView.getText().toString().length() > 10) {
                                                    Toast.makeText(TxskSelPeopleActivity.this, getResources().getString(R.string.groupname_maxlen), Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }
                                        }
                                        if (!UtilsHelper.haveInternet()) {
                                            ToastUtil.showMessage(TxskSelPeopleActivity.this, R.string.network_not_available);
                                            return;
                                        }
                                        waitCreateDialog = new TwDialogBuilder(TxskSelPeopleActivity.this).setTitle(R.string.attention).
                                                setMessage(getResources().getString(R.string.uploading)
                                                ).setRotate().create();
                                        waitCreateDialog.show();
                                        //创建组
                                        Method.StrList userList = getIdList();
                                        userList.add(MyApp
                                                .getInstance().getAccount().getUserid());
                                        // As in the retry dialog, the timeout is armed first and
                                        // the packet is sent after.
                                        mHandler.postDelayed(timeOut, 15000);
                                        // The company id is parsed as an int for CreateGroup, so
                                        // it must be numeric.
                                        byte[] msg = SendRequest.CreateGroup(MyApp.getInstance().getAccount().getUserid(),
                                                inputView.getText().toString(), userList, Integer.parseInt(MyApp
                                                        .getInstance()
                                                        .getAccount().getCid()));
                                        PushSDK.getInstance().sendData(getApplication(), msg);
                                    }
                                }).show();
                                return;
                            } else {
                                // Default mode returns the checked pids as strings with result
                                // code 1.
                                Intent intent = new Intent();
                                intent.putStringArrayListExtra("ids", getPersonsList());
                                setResult(1, intent);
                                finish();
                            }
                        }
                    }
                }
            });

        }
        // Checked and non-forward modes show the search box and load the contact list in the
        // background; forward mode hides the main list and shows recent conversations instead.
        if (!"forward".equals(model)) {
            if (check) {// 显示搜索框
                findViewById(R.id.rela_search).setVisibility(View.VISIBLE);
            }
            loadPerson();
        } else {
            findViewById(R.id.main).setVisibility(View.GONE);
            ListView disList = (ListView) findViewById(R.id.listview);
            findViewById(cn.com.quarelor.oa.R.id.pager).setVisibility(View.VISIBLE);
            // Opens ChoosePersonActivity in multi-select mode; its picks come back in
            // onActivityResult under C.CHOOSE_PIDS.
            findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 选择联系人
                    Intent intent = new Intent(TxskSelPeopleActivity.this,
                            ChoosePersonActivity.class);
                    intent.putExtra("checked", true);
                    startActivityForResult(intent, C.CHOOSE_PIDS);
                }
            });
            // Runs synchronously so sourcePojo is ready before the search box can be used in
            // forward mode.
            initPerson();

            List<PersonPojo> personPojos = ConversationPojo.queryLastChatMsg(String.valueOf(MyApp.getInstance().getAccount().getUserid()));
            // Iterates backwards so removing an entry does not shift the entries still to be
            // visited; every recent row with the user's own pid is removed.
            for (int i = personPojos.size() - 1; i >= 0; i--) {
                if (personPojos.get(i).getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                    personPojos.remove(i);
                }
            }
            // A synthetic entry with the user's own pid is put first; toForward sends to that pid
            // as a device message, and the prompt texts show it under the mycomputer string.
            PersonPojo personPojo1 = new PersonPojo();
            personPojo1.setFirstLatter(getResources().getString(R.string.mydevice));
            personPojo1.setAllLatter(UtilsHelper.getFullSpell(getResources().getString(R.string.mycomputer)));
            personPojo1.setName(getResources().getString(R.string.mycomputer));
            personPojo1.setChannel(false);
            personPojo1.setOnlineFlag(true);
            personPojo1.setPid(MyApp.getInstance().getAccount().getUserid());
            personPojos.add(0, personPojo1);
            recentPojo = personPojos;
            recentAdapter = new RecentAdapter(this);
            recentAdapter.addAll(personPojos);
            disList.setAdapter(recentAdapter);

            // A recent row with a file pending goes straight to toForward, which shows the file
            // dialog; otherwise a confirm dialog whose Cancel closes the whole screen.
            disList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                        long rowId) {
                    final PersonPojo personPojo = (PersonPojo) parent.getItemAtPosition(position);
                    if (!TextUtils.isEmpty(imagePath)) {
                        toForward(personPojo.getPid(), true, personPojo.isChannel(), personPojo.getName());
                    } else {
                        TwDialogBuilder twDialogBuilder = new TwDialogBuilder(TxskSelPeopleActivity.this);
                        twDialogBuilder.setTitle(getResources().getString(R.string.forward))
                                .setMessage(getMessageContent(personPojo))
                                .setPositiveButton(R.string.forward, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Messages are sorted by id and sent one at a time by
                                        // pointing msgItem at each in turn; toSend suppresses the
                                        // per-message toast here so only the single summary toast
                                        // follows the loop.
                                        if (isMultiForward) {
                                            if (msgItems != null && msgItems.size() > 0) {
                                                Collections.sort(msgItems, new SortByTime());
                                                for (int i = 0; i < msgItems.size(); i++) {
                                                    msgItem = msgItems.get(i);
                                                    toForward(personPojo.getPid(), true, personPojo.isChannel(), personPojo.getName());
                                                }
                                                if (isMultiForward) {
                                                    Toast.makeText(TxskSelPeopleActivity.this, getResources().getString(R.string.forward_success), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else if (mergeForward) {
                                            // Builds the merged header. For mergedtype 0 it is the
                                            // first message's speaker name, the and string, the
                                            // recipient's name, chat_history and "||0||";
                                            // otherwise "[title]" or "[unknown]" with chat_history
                                            // and "||type||". Unknown names become empty strings.
                                            if (msgItems != null && msgItems.size() > 0) {
                                                Collections.sort(msgItems, new SortByTime());
                                                String mergedMsg = null;
                                                if (mergedtype == 0) {
                                                    mergedMsg = msgItems != null && msgItems.size() > 0 ? (IMCache.getInstance().getPersonsCache().containsKey(msgItems.get(0).getSpeckId()) ?
                                                            IMCache.getInstance().getPersonsCache().get(msgItems.get(0).getSpeckId()).getName() : "")
                                                            + TxskSelPeopleActivity.this.getResources().getString(R.string.and) +
                                                            (IMCache.getInstance().getPersonsCache().containsKey(msgItems.get(0).getSendTo()) ? IMCache.getInstance().
                                                                    getPersonsCache().get(msgItems.get(0).getSendTo()).getName() : "")
                                                            + TxskSelPeopleActivity.this.getResources().getString(R.string.chat_history) + "||" + mergedtype + "||" : null;
                                                } else {
                                                    mergedMsg = mergedtitle != null ? "[" + mergedtitle + "]" + TxskSelPeopleActivity.this.getResources().getString(R.string.chat_history) + "||" + mergedtype + "||" :
                                                            "[" + TxskSelPeopleActivity.this.getResources().getString(R.string.unknown) + "]" + TxskSelPeopleActivity.this.getResources().getString(R.string.chat_history) + "||" + mergedtype + "||";
                                                }
                                                String msgContent = null;
                                                // The ids are joined with ";" after the header.
                                                // Example: ids a, b, c give "a;b;c", so the body
                                                // ends in "||0||a;b;c" for mergedtype 0.
                                                if (mergeMsgIds != null && mergeMsgIds.size() > 0) {
                                                    for (int i = 0; i < mergeMsgIds.size(); i++) {
                                                        if (i == 0) {
                                                            msgContent = mergeMsgIds.get(0).toString();
                                                        } else {
                                                            msgContent = msgContent + ";" + mergeMsgIds.get(i).toString();
                                                        }
                                                    }
                                                }
                                                msgContent = mergedMsg + msgContent;
                                                MergeMsgItem mergeMsgItem = new MergeMsgItem();
                                                // Type 11 sends the item through toForward's merger
                                                // branch, which reads it as a MergeMsgItem.
                                                mergeMsgItem.setType(11);
                                                mergeMsgItem.setMsg(msgContent);
                                                msgItem = mergeMsgItem;
                                                toForward(personPojo.getPid(), true, personPojo.isChannel(), personPojo.getName());
                                                if (isMultiForward) {
                                                    Toast.makeText(TxskSelPeopleActivity.this, getResources().getString(R.string.forward_success), Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else {
                                            toForward(personPojo.getPid(), true, personPojo.isChannel(), personPojo.getName());
                                        }
                                    }
                                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                                .create().show();
                    }
                }
            });
        }
        searchText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);// 搜索
        // Forward mode filters sourcePojo into recentAdapter and restores recentPojo when cleared;
        // checked modes filter into adapter and restore sourcePojo. With check false outside
        // forward mode, typing changes nothing.
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if ("forward".equals(model)) {
                    if (!TextUtils.isEmpty(searchText.getText())) {
                        TxskSelPeopleActivity.this.searchPerson(searchText.getText()
                                .toString());
                        iv_clear.setVisibility(View.VISIBLE);
                    } else {
                        iv_clear.setVisibility(View.GONE);
                        recentAdapter.addAll(recentPojo);
                        recentAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (check) {
                        if (!TextUtils.isEmpty(searchText.getText())) {
                            TxskSelPeopleActivity.this.searchCheckPerson(searchText.getText()
                                    .toString());
                            iv_clear.setVisibility(View.VISIBLE);
                        } else {
                            iv_clear.setVisibility(View.GONE);
                            if (sourcePojo != null) {
                                adapter.addAll(sourcePojo);
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }
                }
            }
        });

        // Emptying the text re-runs afterTextChanged, which restores the full list; the keyboard
        // hide is wrapped in a catch because getCurrentFocus can return null.
        iv_clear = (ImageView) findViewById(R.id.cit_search_delete);// 清空搜索框
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        });
        iv_clear.setVisibility(View.GONE);
    }

    // 转发时按名称或拼音搜索人员
    private void searchPerson(final String name) {
        // Filtering runs on a background task and the result is handed to recentAdapter on the UI
        // thread. A person matches when the name contains the query as typed, or the full spelling
        // starts with it ignoring case. Example: "ZH" matches a spelling of "zhangsan".
        new ExpandAsyncTask<Object, Void, List>() {
            @Override
            protected List doInBackground(Object... objects) {
                List<PersonPojo> arr = new ArrayList<>();
                Iterator<PersonPojo> iter = sourcePojo.iterator();
                while (iter.hasNext()) {
                    PersonPojo next = iter.next();
                    if (next.getName().contains(name)) {
                        arr.add(next);
                    } else {
                        if (next.getAllLatter().toLowerCase().startsWith(name.toLowerCase())) {
                            arr.add(next);
                        }
                    }
                }
                return arr;
            }

            @Override
            protected void onPostExecute(List o) {
                recentAdapter.addAll(o);
                recentAdapter.notifyDataSetChanged();
            }
        }.executeExpand();

    }

    //搜索人员
    private void searchCheckPerson(final String name) {
        // Same matching rule as searchPerson, loaded into the checked-mode adapter; checked flags
        // stay on the shared PersonPojo objects, so selections survive filtering.
        new ExpandAsyncTask<Object, Void, List>() {
            @Override
            protected List doInBackground(Object... objects) {
                List<PersonPojo> arr = new ArrayList<>();
                Iterator<PersonPojo> iter = sourcePojo.iterator();
                while (iter.hasNext()) {
                    PersonPojo next = iter.next();
                    if (next.getName().contains(name)) {
                        arr.add(next);
                    } else {
                        if (next.getAllLatter().toLowerCase().startsWith(name.toLowerCase())) {
                            arr.add(next);
                        }
                    }
                }
                return arr;
            }

            @Override
            protected void onPostExecute(List o) {
                adapter.addAll(o);
                adapter.notifyDataSetChanged();
            }
        }.executeExpand();

    }

    /**
     * Loads every person except the user in the same cid and vid, ordered by nick_name, and stores
     * each full spelling so forward-mode search can match by spelling.
     */
    private void initPerson(){
        sourcePojo = new Select().from(
                PersonPojo.class)
                .where("(pid!=?) and cid=? and vid=?",
                        MyApp.getInstance().getAccount().getUserid(),
                        MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid())
                .orderBy("nick_name").execute();

        for (PersonPojo personPojo : sourcePojo) {
            personPojo.setAllLatter(UtilsHelper.getFullSpell(personPojo.getName()));
        }
    }

    /**
     * Maps a NoticeMsg to the item class toForward expects: types 1 and 99 become images with the
     * file path as big image, 2 a recording, 5 a video, 3 a file. Any other type becomes a
     * RecordMsgItem carrying only text, time and type.
     */
    private SimpleMsgItem notice2Simple(NoticeMsg msg) {
        if (msg.getMsgType() == 1
                || msg.getMsgType() == 99) {// 图片
            ImageMsgItem simpleMsgItem = new ImageMsgItem();
            simpleMsgItem.setMsg(msg.getContent());
            simpleMsgItem.setTime(String.valueOf(msg.getCreateTime()));
            simpleMsgItem.setType(msg.getMsgType());
            simpleMsgItem.setBigImg(msg.getFilePath());
            return simpleMsgItem;
        } else if (msg.getMsgType() == 2) {// 语音
            RecordMsgItem recordMsgItem = new RecordMsgItem();
            recordMsgItem.setMsg(msg.getContent());
            recordMsgItem.setTime(String.valueOf(msg.getCreateTime()));
            recordMsgItem.setType(msg.getMsgType());
            recordMsgItem.setRecordFilePath(msg.getFilePath());
            return recordMsgItem;
        } else if (msg.getMsgType() == 5) {// 视频
            VideoMsgItem videoMsgItem = new VideoMsgItem();
            videoMsgItem.setMsg(msg.getContent());
            videoMsgItem.setTime(String.valueOf(msg.getCreateTime()));
            videoMsgItem.setType(msg.getMsgType());
            videoMsgItem.setVideoUrl(msg.getFilePath());
            return videoMsgItem;
        } else if (msg.getMsgType() == 3) {
            FileMsgItem fileMsgItem = new FileMsgItem();
            fileMsgItem.setMsg(msg.getContent());
            fileMsgItem.setTime(String.valueOf(msg.getCreateTime()));
            fileMsgItem.setType(msg.getMsgType());
            fileMsgItem.setFileUri(msg.getFilePath());
            return fileMsgItem;
        }
        SimpleMsgItem simpleMsgItem = new RecordMsgItem();
        simpleMsgItem.setMsg(msg.getContent());
        simpleMsgItem.setTime(String.valueOf(msg.getCreateTime()));
        simpleMsgItem.setType(msg.getMsgType());
        return simpleMsgItem;
    }

    /**
     * Asks whether to send the pending file, showing its decoded name. On OK a channel is looked
     * up: closed equal to 0 shows the closed toast and finishes; otherwise a TalkerRow with row
     * type 1 for channels and 0 for people is posted with the path as ActionUserEvent, and the
     * screen closes.
     */
    private void showSendFileDialog(final boolean channel, final String pid) {
        String dialogmsg = getResources().getString(R.string.confirm_send) + "【%s】?";
        File file = new File(URLDecoder.decode(imagePath));
        dialogmsg = String.format(dialogmsg, file.getName());
        TwDialogBuilder builder = new TwDialogBuilder(this);
        builder.setTitle(R.string.attention).setMessage(dialogmsg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = "";
                String icon = "";
                TalkerRow talkerRow = new TalkerRow();
                if (channel) {
                    ChannelPojo pojo = new Select()
                            .from(ChannelPojo.class).where("cid=?",
                                    pid).executeSingle();
                    if (pojo != null) {
                        if (pojo.getClosed() == 0) {
                            Toast.makeText(
                                    TxskSelPeopleActivity.this,
                                    "【" + pojo.getChannelName()
                                            + "】" + getResources().getString(R.string.closed), Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        name = pojo.getChannelName();
                        icon = pojo.getIcon();
                    }
                } else {
                    PersonPojo person = IMCache
                            .getInstance().getPersonsCache()
                            .get(pid);
                    if (person != null) {
                        name = person.getName();
                        icon = person.getIcon();
                        talkerRow.setUname(person.getUname());
                    }
                }
                talkerRow.setName(name);
                talkerRow.setIcon(icon);
                talkerRow.setPid(pid);
                talkerRow.setRowType(channel ? 1 : 0);
                EventBus.getDefault().post(new ActionUserEvent(talkerRow, imagePath));
                finish();
            }
        }).setNegativeButton(R.string.cancel, null).create().show();
    }

    /**
     * Builds the confirmation text for one recipient; it returns null while a file is pending. The
     * single-message case describes the payload: text for types 0 and 8, audio for 2, file name
     * for 3 and 9, location for 4, video for 5, image otherwise. The user's own pid is shown under
     * the mycomputer string.
     */
    private String getMessageContent(PersonPojo personPojo) {
        String msg = "";
        if (!TextUtils.isEmpty(imagePath)) {
            return null;
        }
        if (isMultiForward) {
            if (msgItems != null && msgItems.size() > 0) {
                msg = personPojo.getPid().equals(MyApp.getInstance().getAccount().getUserid()) ? String.format(getResources().getString(R.string.sfzf) + "【%d】" + getResources().getString(R.string.txxg) + " %s?", msgItems.size(), getResources().getString(R.string.mycomputer)) :
                        String.format(getResources().getString(R.string.sfzf) + "【%d】" + getResources().getString(R.string.txxg) + " %s?", msgItems.size(), personPojo.getName());
            }
        } else if (mergeForward) {
            if (msgItems != null && msgItems.size() > 0) {
                msg = personPojo.getPid().equals(MyApp.getInstance().getAccount().getUserid()) ? String.format(getResources().getString(R.string.txxg)+ "【" +getResources().getString(R.string.hbxx) + "】"
                        +getResources().getString(R.string.to)+"%s?", getResources().getString(R.string.mycomputer)) :
                        String.format(getResources().getString(R.string.txxg) + "【" +getResources().getString(R.string.hbxx) + "】"
                                +getResources().getString(R.string.to)+"%s?", personPojo.getName());
            }
        } else {
            String type = "";
            if (msgItem.getType() == 0 || msgItem.getType() == 8) {
                type = msgItem.getMsg();
            } else if (msgItem.getType() == 2) {
                type = getResources().getString(R.string.audio);
            } else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                type = ((FileMsgItem) msgItem).getFileName();
            } else if (msgItem.getType() == 4) {
                type = getResources().getString(R.string.mlocationinfo);
            } else if (msgItem.getType() == 5) {
                type = getResources().getString(R.string.mvideo);
            } else {
                type = getResources().getString(R.string.mimage);
            }
            msg = personPojo.getPid().equals(MyApp.getInstance().getAccount().getUserid()) ? String.format(getResources().getString(R.string.sfzfxx) + "：【%s】"+getResources().getString(R.string.to) + "%s?", type, getResources().getString(R.string.mycomputer)) :
                    String.format(getResources().getString(R.string.sfzfxx) + "：【%s】"+getResources().getString(R.string.to) + "%s?", type, personPojo.getName());
        }
        return msg;
    }
    /**
     * Same wording as getMessageContent but without a recipient; onActivityResult appends the
     * group or person names itself.
     */
    private String getMessagenotarget() {
        String msg = "";
        if (!TextUtils.isEmpty(imagePath)) {
            return null;
        }
        if (isMultiForward) {
            if (msgItems != null && msgItems.size() > 0) {
                msg = String.format(getResources().getString(R.string.sfzf)+"%d"+getResources().getString(R.string.txxg), msgItems.size());
            }
        } else if (mergeForward) {
            if (msgItems != null && msgItems.size() > 0) {
                msg = getResources().getString(R.string.sfzf) + "【" +getResources().getString(R.string.hbxx) + "】"
                        + getResources().getString(R.string.to);
            }
        } else {
            String type = "";
            if (msgItem.getType() == 0 || msgItem.getType() == 8) {
                type = msgItem.getMsg();
            } else if (msgItem.getType() == 2) {
                type = getResources().getString(R.string.audio);
            } else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                type = ((FileMsgItem) msgItem).getFileName();
            } else if (msgItem.getType() == 4) {
                type = getResources().getString(R.string.mlocationinfo);
            } else if (msgItem.getType() == 5) {
                type = getResources().getString(R.string.mvideo);
            } else {
                type = getResources().getString(R.string.mimage);
            }
            msg = String.format(getResources().getString(R.string.sfzfxx) + "：【%s】"+getResources().getString(R.string.to), type );
        }
        return msg;
    }

    /**
     * Future of the most recent Ion upload started by FileManagerLoad; a CancellationException in
     * its callback shows the uploadcancel toast.
     */
    Future<String> uploading = null;

    /**
     * 发送
     */
    private void toForward(final String personId, final boolean forward,
                           final boolean channel, final String groupname) {
        if (!TextUtils.isEmpty(imagePath)) {
            showSendFileDialog(channel, personId);
        } else {
            final MessagePojo mMessagePojo = new MessagePojo();
            mMessagePojo.setIssend(1);
            mMessagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
            mMessagePojo.setSender(MyApp.getInstance().getAccount().getUserid() + "");
            mMessagePojo.setMsgType(msgItem.getType());
            // A one-element array keeps the body reachable from the anonymous callbacks while the
            // branches below reassign it.
            final String[] sendBody = {""};
            Method.MessageType type = Method.MessageType.MessageType_Text;
            String lastMsg = "";
            // Types 0 and 8 are both stored and sent as plain text, so the saved row's type is set
            // to 0.
            if (msgItem.getType() == 0 || msgItem.getType() == 8) {
                mMessagePojo.setContent(msgItem.getMsg());
                sendBody[0] = msgItem.getMsg();
                type = Method.MessageType.MessageType_Text;
                lastMsg = sendBody[0];
                mMessagePojo.setMsgType(0);
            } else if (msgItem.getType() == 2) {
                type = Method.MessageType.MessageType_Sound;
                lastMsg = getResources().getString(R.string.maudioinfo);
                RecordMsgItem recordMsgItem = (RecordMsgItem) msgItem;
                mMessagePojo.setContent(recordMsgItem.getMsg());
                mMessagePojo.setFilePath(recordMsgItem.getRecordFilePath());
                // 消息内容含有 '' 时只发送其前面的部分
                if (recordMsgItem.getMsg() != null && recordMsgItem.getMsg().contains("''")) {
                    // Only the part before the first two-apostrophe marker is sent. Example:
                    // "7''abc" sends "7" after the path and "||".
                    int startindex = recordMsgItem.getMsg().indexOf("''");
                    String msg = recordMsgItem.getMsg().substring(0, startindex);
                    sendBody[0] = recordMsgItem.getRecordFilePath() + "||" + msg;
                } else {
                    sendBody[0] = recordMsgItem.getRecordFilePath() + "||" + recordMsgItem.getMsg();
                }
            } else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                //由文件管理器转发文件时先上传
                if (getIntent().getStringExtra("filetype") != null) {
                    FileManagerLoad(personId, forward, channel, groupname);
                    return;
                }
                FileMsgItem fileMsgItem = (FileMsgItem) msgItem;
                // The base URL plus "postdata/" is stripped so only the relative path is sent.
                // Example: if getFileBaseUrl(0) is B, B + "postdata/x.doc" becomes "x.doc" and the
                // body "x.doc||name||size".
                sendBody[0] = fileMsgItem.getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", "") + "||" + fileMsgItem.getMsg() + "||" + ((FileMsgItem) msgItem).getFileSize();
                mMessagePojo.setFilePath(fileMsgItem.getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", ""));
                mMessagePojo.setContent(fileMsgItem.getMsg() + "||" + ((FileMsgItem) msgItem).getFileSize());
                // Channels get the shared-file type 9 and MessageType_NoticeFile; people get type
                // 3 and MessageType_File.
                if (channel) {
                    lastMsg = getResources().getString(R.string.sharefile);
                    type = Method.MessageType.MessageType_NoticeFile;
                    mMessagePojo.setMsgType(9);
                } else {
                    lastMsg = getResources().getString(R.string.file_info);
                    type = Method.MessageType.MessageType_File;
                    mMessagePojo.setMsgType(3);
                }

            } else if (msgItem.getType() == 4) {
                type = Method.MessageType.MessageType_Image;
                lastMsg =getResources().getString(R.string.mlocationinfo);
                MapMsgItem mapMsgItem = (MapMsgItem) msgItem;
                mMessagePojo.setContent(mapMsgItem.getMsg());
                mMessagePojo.setFilePath("map");
                sendBody[0] = mapMsgItem.getMsg() + "||" + mMessagePojo.getFilePath();
            } else if (msgItem.getType() == 99) {
                type = Method.MessageType.MessageType_Face;
                lastMsg = "表情信息";
                ImageMsgItem imageMsgItem = (ImageMsgItem) msgItem;
                mMessagePojo.setContent(imageMsgItem.getMsg());
                mMessagePojo.setFilePath(imageMsgItem.getBigImg());
                sendBody[0] = imageMsgItem.getMsg() + "||" + imageMsgItem.getBigImg();
            } else if (msgItem.getType() == 5) {
                type = Method.MessageType.MessageType_MicroVideo;
                VideoMsgItem videoMsgItem = (VideoMsgItem) msgItem;
                mMessagePojo.setContent(videoMsgItem.getMsg());
                mMessagePojo.setFilePath(videoMsgItem.getVideoUrl());
                sendBody[0] = videoMsgItem.getMsg() + "||"
                        + mMessagePojo.getFilePath();
                lastMsg = getResources().getString(R.string.mvideo);
            } else if (msgItem.getType() == 11) {//合并消息
                type = Method.MessageType.MessageType_Merger;
                lastMsg = getResources().getString(R.string.hbxx);
                MergeMsgItem mergeMsgItem = (MergeMsgItem) msgItem;
                mMessagePojo.setContent(mergeMsgItem.getMsg());
                sendBody[0] = msgItem.getMsg();
            } else {
                type = Method.MessageType.MessageType_Image;
                lastMsg = getResources().getString(R.string.image_info);
                ImageMsgItem imageMsgItem = (ImageMsgItem) msgItem;
                mMessagePojo.setContent(imageMsgItem.getMsg());
                mMessagePojo.setFilePath(imageMsgItem.getBigImg());
                sendBody[0] = imageMsgItem.getMsg() + "||" + imageMsgItem.getBigImg();
            }
            // Every non-zero type has its preview bracketed, type 8 included, because the check
            // uses msgItem's own type. Example: an image gives "[" + image_info + "]".
            if (msgItem.getType() != 0) {
                lastMsg = "[" + lastMsg + "]";
            }
            final PersonModel account = MyApp.getInstance().getAccount();
            mMessagePojo.setMid(account.getUserid());
            mMessagePojo.setVid(account.getVid());
            final Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.fontColor = 0;
            fontInfo.szFontType = "";
            mMessagePojo.setTalker(personId);
            mMessagePojo.setCid(MyApp.getInstance().getAccount().getCid());
            // The generated id is stored on the row and passed as the packet id, so the saved
            // message and the sent packet share it.
            mMessagePojo.setServerId(TimeBasedUUIDGenerator.generateId().toString());
            mMessagePojo.save();
            if (!channel) {
                final Method.MessageType sendType = type;
                final String mLastMsg = lastMsg;

                // Merged forwards to a person build the same packet as the branch below but return
                // right after their own conversation save and toSend.
                if (mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {
                    byte[] msg = null;
                    // Sending to the user's own pid goes out as a device message from the Android
                    // terminal to the PC terminal, which is how the mycomputer entry works.
                    if (personId.equals(account.getUserid())) {
                        msg = SendRequest.UserDeviceMessage(account
                                        .getUserid(),
                                Method.TerminalType.TerminalType_Android,
                                Method.TerminalType.TerminalType_PC, account
                                        .getName(), sendType, sendBody[0], fontInfo, mMessagePojo.getServerId());

                    } else {
                        msg = RequestTCPMessage.UserMessage2(personId, account.getUserid(),
                                account.getName(), sendType, sendBody[0], fontInfo, mMessagePojo.getServerId());
                    }
                    final byte[] finalMsg = msg;
                    // The send is done on the app executor rather than on the calling thread.
                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                @Override
                                public void run() {
                                    PushSDK.getInstance().sendData(getApplication(),
                                            finalMsg);
                                }
                            }
                    );
                    // The last saveBatch argument is 0 for person conversations; group sends pass
                    // 1 and prefix the preview with the sender's name and ":".
                    ConversationPojo.saveBatch(String.valueOf(account.getUserid()), personId,
                            msgItem.getType(), mLastMsg, 0);
                    toSend(forward, personId);
                    return;
                } else {
                    byte[] msg = null;
                    if (personId.equals(account.getUserid())) {
                        msg = SendRequest.UserDeviceMessage(account
                                        .getUserid(),
                                Method.TerminalType.TerminalType_Android,
                                Method.TerminalType.TerminalType_PC, account
                                        .getName(), sendType, sendBody[0], fontInfo, mMessagePojo.getServerId());

                    } else {
                        msg = RequestTCPMessage.UserMessage2(personId, account.getUserid(),
                                account.getName(), sendType, sendBody[0], fontInfo, mMessagePojo.getServerId());
                    }
                    final byte[] finalMsg = msg;
                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                @Override
                                public void run() {
                                    PushSDK.getInstance().sendData(getApplication(),
                                            finalMsg);
                                }
                            }
                    );
                }
                ConversationPojo.saveBatch(String.valueOf(account.getUserid()), personId,
                        msgItem.getType(), mLastMsg, 0);
                toSend(forward, personId);
            } else {
               final String mLastMsg = lastMsg;
                final PersonModel finalAccount = account;
                ChannelPojo channelPojo = new Select()
                        .from(ChannelPojo.class).where("cid=?",
                                personId).executeSingle();
                if (channelPojo != null) {
                    // A closed value of 0 makes the channel count as closed: a toast names it and
                    // the screen finishes without sending.
                    if (channelPojo.getClosed() == 0) {
                        Toast.makeText(
                                TxskSelPeopleActivity.this,
                                "【" + channelPojo.getChannelName()
                                        + "】已被关闭", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                }
                // Group file shares register the file with an uploadGroup form post first; the
                // group packet, conversation save and toSend happen only in onSuccess, while a
                // failure shows a toast and leaves the screen open.
                if (type == Method.MessageType.MessageType_NoticeFile) {
                    String url = MyApp.getInstance().getFileBaseUrl(1) + "uploadGroup";
                    RequestParams params = new RequestParams();
                    params.put("groupid", personId);
                    // The content was stored as "name||size", so index 0 of the split is the file
                    // name and index 1 the size.
                    params.put("filename", mMessagePojo.getContent().split("\\|\\|")[0]);
                    params.put("userid", account.getUserid());
                    params.put("attachment", mMessagePojo.getFilePath());
                    params.put("filesize", mMessagePojo.getContent().split("\\|\\|")[1]);
                    params.put("create_time", DateUtil.formatTimes(cn.com.quarelor.ldbook.util.Utils.getTrueTime(mMessagePojo.getCreateTime())));
                    final String finalSendBody = sendBody[0];
                    final Method.MessageType finalType = type;
                    httpClient.post(TxskSelPeopleActivity.this, url, params,
                            new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    final byte[] msg = RequestTCPMessage
                                            .GroupMessage3(personId, groupname,
                                                    account.getUserid(),
                                                    account.getName(), finalType,
                                                    finalSendBody, fontInfo,
                                                    mMessagePojo.getServerId(), userIds);
                                    MyApp.getInstance().getExcutorService()
                                            .submit(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            PushSDK.getInstance()
                                                                    .sendData(
                                                                            getApplication(),
                                                                            msg);
                                                        }
                                                    }
                                            );
                                    ConversationPojo.saveBatch(String.valueOf(finalAccount.getUserid()), personId,
                                            msgItem.getType(), account.getName() + ":" + mLastMsg, 1);
                                    toSend(forward, personId);
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                    super.onFailure(statusCode, headers, responseString, throwable);
                                    Toast.makeText(TxskSelPeopleActivity.this, getResources().getString(R.string.zfqzsb), Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                } else if (type == Method.MessageType.MessageType_Merger) {
                    // A merger packet is sent to a group only in a merged forward with ids;
                    // otherwise nothing is sent and the screen stays open.
                    if (mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {
                        final byte[] msg = RequestTCPMessage
                                .GroupMessage3(personId, groupname, account.getUserid(),
                                        account.getName(), type, sendBody[0], fontInfo,
                                        mMessagePojo.getServerId(), userIds);
                        MyApp.getInstance().getExcutorService().submit(new Runnable() {
                            @Override
                            public void run() {
                                PushSDK.getInstance().sendData(getApplication(), msg);
                            }
                        });
                        ConversationPojo.saveBatch(String.valueOf(account.getUserid()), personId, msgItem.getType(), account.getName() + ":" + lastMsg, 1);
                        toSend(forward, personId);
                    }
                } else {
                    final byte[] msg = RequestTCPMessage
                            .GroupMessage3(personId, groupname, account.getUserid(),
                                    account.getName(), type, sendBody[0], fontInfo,
                                    mMessagePojo.getServerId(), userIds);
                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                @Override
                                public void run() {
                                    PushSDK.getInstance().sendData(getApplication(),
                                            msg);
                                }
                            }
                    );
                    ConversationPojo.saveBatch(String.valueOf(account.getUserid()), personId, msgItem.getType(), account.getName() + ":" + lastMsg, 1);
                    toSend(forward, personId);
                }
            }
        }
    }

    /**
     * 转发成功广播刷新会话列表
     */
    private void toSend(boolean forward, String personId) {
        // Forwarding always passes true here, so the conversation list reload is broadcast; the
        // open conversation is also told to refresh when it is the recipient.
        if (forward) {
            Intent broadcast = new Intent("zwtx_action_load");
            sendBroadcast(broadcast);
        }
        try {
            if (personId.equals(MyApp
                    .getInstance().getCurrentConversationId())) {
                Intent refresh = new Intent("zwtx_action_refersh_current_msg");
                sendBroadcast(refresh);
            }
        } catch (Exception e) {
        }

        finish();
        // Multi-forward callers show one summary toast themselves, so the per-send toast is
        // skipped for them.
        if (!isMultiForward) {
            Toast.makeText(TxskSelPeopleActivity.this, getResources().getString(R.string.zfcg), Toast.LENGTH_SHORT).show();
        }
    }

    //文件管理器加载
    private void FileManagerLoad(final String personId, final boolean forward,
                                 final boolean ischannel, String groupname) {
        final FileMsgItem fileMsgItem = (FileMsgItem) msgItem;
        final MessagePojo mMessagePojo = new MessagePojo();
        mMessagePojo.setIssend(1);
        mMessagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
        mMessagePojo.setSender(MyApp.getInstance().getAccount().getUserid() + "");
        mMessagePojo.setMsgType(msgItem.getType());
        final String[] sendBody = {""};
        final String[] lastMsg = {""};
        File file = new File(fileMsgItem.getFileUri());
        final String[] result = {null};
        uploading = Ion
                .with(this,
                        String.format(MyApp.getInstance().getFileBaseUrl(1)
                                        + "postdata?type=%s&other=%s",
                                "file",
                                URLEncoder.encode(fileMsgItem.getFileName() + "||" + fileMsgItem.getFileSize())))
                .uploadProgressBar(null).setMultipartFile("attachment", file)
                .asString().setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result1) {
                        if (e == null) {
                            result[0] = result1;
                            sendBody[0] = result[0];
                            // The saved path is the response's text before the first "||".
                            // Example: "p||n||s" stores "p".
                            mMessagePojo.setFilePath(sendBody[0].split("\\|\\|")[0]);
                            mMessagePojo.setContent(fileMsgItem.getMsg() + "||" + fileMsgItem.getFileSize());
                            Method.MessageType type;
                            // The same channel and person split as in toForward decides type 9 or
                            // 3 and the preview string.
                            if (ischannel) {
                                lastMsg[0] = getResources().getString(R.string.sharefile);
                                type = Method.MessageType.MessageType_NoticeFile;
                                mMessagePojo.setMsgType(9);
                            } else {
                                lastMsg[0] = getResources().getString(R.string.file_info);
                                type = Method.MessageType.MessageType_File;
                                mMessagePojo.setMsgType(3);
                            }
                            final Method.MessageType finalType = type;
                            if (msgItem.getType() != 0) {
                                lastMsg[0] = "[" + lastMsg[0] + "]";
                            }
                            final PersonModel account = MyApp.getInstance().getAccount();
                            mMessagePojo.setMid(account.getUserid());
                            mMessagePojo.setVid(account.getVid());
                            final Method.FontInfo fontInfo = new Method.FontInfo();
                            fontInfo.fontColor = 0;
                            fontInfo.szFontType = "";
                            mMessagePojo.setTalker(personId);
                            mMessagePojo.setCid(MyApp.getInstance().getAccount().getCid());
                            mMessagePojo.setServerId(TimeBasedUUIDGenerator.generateId().toString());
                            mMessagePojo.save();
                            // Person sends pick UserDeviceMessage for the user's own pid and
                            // UserMessage2 for anyone else, then save the conversation and call
                            // toSend.
                            if (!ischannel) {
                                   if (mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {
                                    byte[] msg=null;
                                    if (personId.equals(account.getUserid())) {
                                     msg = SendRequest.UserDeviceMessage(account
                                                            .getUserid(),
                                                    Method.TerminalType.TerminalType_Android,
                                                    Method.TerminalType.TerminalType_PC, account
                                                            .getName(), finalType, sendBody[0], fontInfo, mMessagePojo.getServerId());
                                    } else {
                                        msg = RequestTCPMessage.UserMessage2(personId, account.getUserid(),
                                                        account.getName(), finalType, sendBody[0], fontInfo, mMessagePojo.getServerId());
                                    }
                                    final byte[] finalMsg1 = msg;
                                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PushSDK.getInstance().sendData(getApplication(),
                                                            finalMsg1);
                                                }
                                            }
                                    );
                                    ConversationPojo.saveBatch(String.valueOf(account.getUserid()), personId,
                                            msgItem.getType(), lastMsg[0], 0);
                                    toSend(forward, personId);
                                } else {
                                    byte[] msg=null;
                                if (personId.equals(account.getUserid())) {
                                 msg = SendRequest.UserDeviceMessage(account
                                                        .getUserid(),
                                                Method.TerminalType.TerminalType_Android,
                                                Method.TerminalType.TerminalType_PC, account
                                                        .getName(), finalType, sendBody[0], fontInfo, mMessagePojo.getServerId());
                                } else {
                                    msg = RequestTCPMessage.UserMessage2(personId, account.getUserid(),
                                                    account.getName(), finalType, sendBody[0], fontInfo, mMessagePojo.getServerId());
                                    }
                                    final byte[] finalMsg1 = msg;
                                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PushSDK.getInstance().sendData(getApplication(),
                                                            finalMsg1);
                                                }
                                            }
                                    );
                                }
                                ConversationPojo.saveBatch(String.valueOf(account.getUserid()), personId,
                                        msgItem.getType(), lastMsg[0], 0);
                                toSend(forward, personId);
                            } else {
                                // Channel sends repeat toForward's closed check and uploadGroup
                                // registration, using the path returned by the upload.
                                ChannelPojo channelPojo = new Select()
                                        .from(ChannelPojo.class).where("cid=?",
                                                personId).executeSingle();
                                if (channelPojo != null) {
                                    if (channelPojo.getClosed() == 0) {
                                        Toast.makeText(
                                                TxskSelPeopleActivity.this,
                                                "【" + channelPojo.getChannelName()
                                                        + "】" + getResources().getString(R.string.closed), Toast.LENGTH_SHORT).show();
                                        finish();
                                        return;
                                    }
                                }
                                if (finalType == Method.MessageType.MessageType_NoticeFile) {
                                    String url = MyApp.getInstance().getFileBaseUrl(1) + "uploadGroup";
                                    RequestParams params = new RequestParams();
                                    params.put("groupid", personId);
                                    params.put("filename", mMessagePojo.getContent().split("\\|\\|")[0]);
                                    params.put("userid", account.getUserid());
                                    params.put("attachment", mMessagePojo.getFilePath());
                                    params.put("filesize", mMessagePojo.getContent().split("\\|\\|")[1]);
                                    params.put("create_time", DateUtil.formatTimes(cn.com.quarelor.ldbook.util.Utils.getTrueTime(mMessagePojo.getCreateTime())));
                                    final String finalSendBody = sendBody[0];
                                    final String finalLastMsg = lastMsg[0];
                                    httpClient.post(TxskSelPeopleActivity.this, url, params, new JsonHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                    final byte[] msg = RequestTCPMessage.GroupMessage3(personId, groupname, account.getUserid(), account.getName(), finalType, finalSendBody, fontInfo, mMessagePojo.getServerId(), userIds);
                                                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    PushSDK.getInstance().sendData(getApplication(), msg);
                                                                }
                                                            }
                                                    );
                                                    ConversationPojo.saveBatch(String.valueOf(account.getUserid()), personId, msgItem.getType(), account.getName() + ":" + finalLastMsg, 1);
                                                    toSend(forward, personId);
                                                }

                                                @Override
                                                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                                    super.onFailure(statusCode, headers, responseString, throwable);
                                                    Toast.makeText(TxskSelPeopleActivity.this, getResources().getString(R.string.zfqzsb), Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                    );
                                } else if (finalType == Method.MessageType.MessageType_Merger) {
                                    if (mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {
                                        final byte[] msg = RequestTCPMessage.GroupMessage3(personId, groupname, account.getUserid(), account.getName(),
                                                finalType, sendBody[0], fontInfo,
                                                mMessagePojo.getServerId(), userIds);
                                        MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                            @Override
                                            public void run() {
                                                PushSDK.getInstance().sendData(getApplication(), msg);
                                            }
                                        });
                                        ConversationPojo.saveBatch(String.valueOf(account.getUserid()), personId, msgItem.getType(), account.getName() + ":" + lastMsg[0], 1);
                                        toSend(forward, personId);
                                    }
                                } else {
                                    final byte[] msg = RequestTCPMessage.GroupMessage3(personId, groupname, account.getUserid(), account.getName(),
                                            finalType, sendBody[0], fontInfo,
                                            mMessagePojo.getServerId(), userIds);
                                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PushSDK.getInstance().sendData(getApplication(),
                                                            msg);
                                                }
                                            }
                                    );
                                    ConversationPojo.saveBatch(String.valueOf(account.getUserid()), personId, msgItem.getType(), account.getName() + ":" + lastMsg[0], 1);
                                    toSend(forward, personId);
                                }
                            }
                        } else if (e instanceof CancellationException) {
                            Toast.makeText(TxskSelPeopleActivity.this,
                                    getResources().getString(R.string.uploadcancel), Toast.LENGTH_SHORT).show();
                        } else {
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                            Toast.makeText(TxskSelPeopleActivity.this,
                                    getResources().getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * In multi-select mode a tap toggles the person, adds or removes their avatar and refreshes
     * the count texts and strip width. In single-select mode only forward mode reacts, with a
     * confirm dialog before toForward.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (parent.getItemAtPosition(position) instanceof PersonPojo) {
            final PersonPojo personPojo = (PersonPojo) parent.getItemAtPosition(position);
            if (check) {// 多选
                if (personPojo.isChecked()) {
                    personPojo.setChecked(false);
                    adapter.reduceCheckNum();
                    // Avatars are tagged with their person, so unchecking a row removes its
                    // avatar whatever rows the adapter shows now.
                    linearImg.removeView(linearImg.findViewWithTag(personPojo));
                    if (adapter.getCheckNum() < 1) {
                        linearImg.setVisibility(View.GONE);
                    }
                } else {
                    // New avatars are 30 dip square with a 3 dip right margin and go in at index
                    // 0, so the latest pick appears first.
                    linearImg.setVisibility(View.VISIBLE);
                    ImageView img = new ImageView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.convertDIP2PX(this,30),Utils.convertDIP2PX(this,30));
                    params.rightMargin = Utils.convertDIP2PX(this,3);
                    img.setLayoutParams(params);
                    ImageLoader.getInstance().displayImage(personPojo.getIcon(),img, AvatarUtil.getAvatarImageOptions(R.drawable.people_icon, 5));
                    img.setTag(personPojo);
                    // Tapping an avatar unchecks its person, removes the avatar and hides the
                    // strip when no one is left checked.
                    img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PersonPojo personPojo = (PersonPojo) v.getTag();
                            if (personPojo.isChecked()) {
                                personPojo.setChecked(false);
                                adapter.reduceCheckNum();
                                linearImg.removeView(v);
                                if (adapter.getCheckNum() < 1) {
                                    linearImg.setVisibility(View.GONE);
                                }
                            } else {
                                adapter.addCheckNum();
                                personPojo.setChecked(true);
                            }

                            if (adapter.getCheckNum() == 0) {
                                hasText.setText(R.string.check_contacts);
                                rightBtn.setText(getResources().getString(R.string.sel_all));
                            } else {
                                if (finishButton.getVisibility() != View.VISIBLE) {
                                    finishButton.setVisibility(View.VISIBLE);
                                }
                                hasText.setText(getString(R.string.has_check_contacts, adapter.getCheckNum()));
                                rightBtn.setText(getResources().getString(R.string.sel_noall));
                            }
                            doCaculate();
                            adapter.notifyDataSetChanged();

                        }
                    });
                    linearImg.addView(img,0);

                    // The count is raised for the newly checked person before the texts below read
                    // it.
                    adapter.addCheckNum();
                    personPojo.setChecked(true);
                }

                if (adapter.getCheckNum() == 0) {
                    hasText.setText(R.string.check_contacts);
                    rightBtn.setText(getResources().getString(R.string.sel_all));
                } else {
                    if (finishButton.getVisibility() != View.VISIBLE) {
                        finishButton.setVisibility(View.VISIBLE);
                    }
                    hasText.setText(getString(R.string.has_check_contacts, adapter.getCheckNum()));
                    rightBtn.setText(getResources().getString(R.string.sel_noall));
                }
                // Recomputed after every change because the strip switches between wrapping and a
                // fixed scrolling width at the threshold doCaculate computes.
                doCaculate();
                adapter.notifyDataSetChanged();
            } else {// 单选
                if ("forward".equals(model)) {
                    String sfzf = getResources().getString(R.string.sfzf) + "？";
                    // Only type 3 messages get a detailed prompt naming the text and the
                    // recipient; other types show the plain sfzf question.
                    if (msgItem.getType() == 3) {
                        if (personPojo.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                            sfzf = String.format(getResources().getString(R.string.sfzfxx) + "：【%s】给%s?", msgItem.getMsg(), getResources().getString(R.string.mycomputer));
                        } else {
                            sfzf = String.format(getResources().getString(R.string.sfzfxx) + "：【%s】给%s?", msgItem.getMsg(), personPojo.getName());
                        }

                    }

                    TwDialogBuilder twDialogBuilder = new TwDialogBuilder(this);
                    twDialogBuilder.setTitle(R.string.attention)
                            .setMessage(sfzf)
                            .setPositiveButton(R.string.forward, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The network is checked at confirm time, since the connection
                                    // may have dropped after onCreate's check.
                                    if (!UtilsHelper.haveInternet()) {
                                        ToastUtil.showMessage(TxskSelPeopleActivity.this, R.string.network_not_available);
                                        return;
                                    }
                                    toForward(personPojo.getPid(), true, personPojo.isChannel(), personPojo.getName());
                                }
                            }).setNegativeButton(R.string.cancel, null)
                            .create().show();
                }

            }
        }
    }

    // 添加人员
    private void addMembers() {
        // Sends AddGroupMember2 with the checked ids and arms addtimeOut;
        // AddGroupMumberSuccessEvent for the same groupId dismisses the dialog and cancels the
        // timeout.
        waitDialog = new TwDialogBuilder(this).setTitle(R.string.attention).
                setMessage(getResources().getString(R.string.uploading)
                ).setRotate().create();
        waitDialog.show();
        Method.StrList memberIds = getIdList();
        byte[] msg = SendRequest.AddGroupMember2(MyApp.getInstance().getAccount().getUserid(),
                groupId, memberIds);
        PushSDK.getInstance().sendData(getApplication(), msg);
        mHandler.postDelayed(addtimeOut, 15000);
    }

    //删除人员
    private void deleteMumbers() {
        // Same pattern as addMembers with DelGroupMember and deletetimeOut, cancelled by
        // DelGroupMumberSuccessEvent.
        waitDialog = new TwDialogBuilder(this).setTitle(R.string.attention).
                setMessage(getResources().getString(R.string.uploading)
                ).setRotate().create();
        waitDialog.show();
        Method.StrList memberIds = getIdList();
        byte[] msg = SendRequest.DelGroupMember(MyApp.getInstance().getAccount()
                        .getUserid(),
                groupId, memberIds);
        PushSDK.getInstance().sendData(getApplication(), msg);
        mHandler.postDelayed(deletetimeOut, 15000);
    }

    /**
     * Joins at most four names from nameMaps with commas and adds "..." when more than four are
     * checked. Example: six ids give "n0,n1,n2,n3...". The break only ends the loop early; it adds
     * nothing.
     */
    private String getPersonName() {
        Method.StrList ids = getIdList();
        String msg = "";
        for (int i = 0; i < ids.size(); i++) {
            if (i < 4) {
                if (msg.length() == 0) {
                    msg = nameMaps.get(ids.get(i));
                } else {
                    msg += "," + nameMaps.get(ids.get(i));
                }
            }
            if (i > 4) {
                break;
            }
        }
        if (ids.size() > 4) {
            msg += "...";
        }
        return msg;
    }

    /**
     * Fires when the member list has not arrived within 15 seconds of request(); it closes the
     * progress dialog and offers a retry.
     */
    private Runnable requestmembertimeOut = new Runnable() {
        @Override
        public void run() {
            TxskSelPeopleActivity.this.dismissProgressDialog();
            showloadpersonfaileddialog();
        }
    };
    /**
     * Fires 15 seconds after a create request without a success or failure event and offers a
     * retry.
     */
    private Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            if (waitCreateDialog != null) {
                waitCreateDialog.dismiss();
            }
            showloadfaileddialog();
        }
    };
    /**
     * Fires 15 seconds after an add request without a matching success event and offers a retry.
     */
    private Runnable addtimeOut = new Runnable() {
        @Override
        public void run() {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            showaddloadfaileddialog();
        }
    };
    /**
     * Fires 15 seconds after a delete request without a matching success event and offers a retry.
     */
    private Runnable deletetimeOut = new Runnable() {
        @Override
        public void run() {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            showdeleteloadfaileddialog();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops later events from reaching the finished screen, and removing the
        // runnables stops late retry dialogs.
        EventBus.getDefault().unregister(this);
        if(timeOut!=null||addtimeOut!=null||deletetimeOut!=null||requestmembertimeOut!=null)
        {
            mHandler.removeCallbacks(timeOut);
            mHandler.removeCallbacks(addtimeOut);
            mHandler.removeCallbacks(deletetimeOut);
            mHandler.removeCallbacks(requestmembertimeOut);

        }

    }

    /**
     * 清空缓存，跳转Login界面
     */
    private void goToLogin() {
        // Clears the cached people and contacts before returning to login. On API 16 and later
        // finishAffinity closes the task's activities; earlier versions get new-task and
        // clear-task flags instead. The pending file path is passed under "imgPath".
        IMCache.getInstance().clearPersons();
        IMCache.getInstance().clearContactsCache();
        IMCache.getInstance().clearAll();
        Intent intent;
        if (Constant.getValue("LoginVPN", 0) == 1) {
            intent = new Intent();
            intent.setClassName(getApplicationContext().getPackageName(), "cn.com.quarelor.activity.LoginActivity");
        } else {
            intent = new Intent(getApplicationContext(), LoginActivity.class);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
        }
        intent.putExtra("imgPath", imagePath);
        startActivity(intent);
    }

    /**
     * 获取所有选中的联系人的ids
     */
    private ArrayList<Integer> findCheckedPersons() {
        // Scans sourcePojo rather than the adapter, so checked people hidden by an active search
        // are still returned.
        Iterator<PersonPojo> iter = sourcePojo.iterator();
        ArrayList<Integer> arr = new ArrayList<Integer>();
        PersonPojo next = null;
        while (iter.hasNext()) {
            next = iter.next();
            if (next.isChecked()) {
                arr.add(Integer.parseInt(next.getPid()));
            }
        }
        return arr;
    }

    /**
     * 获取所有选中的联系人的name
     */
    private ArrayList<String> findCheckPersonsName() {
        Iterator<PersonPojo> iter = sourcePojo.iterator();
        ArrayList<String> arr = new ArrayList<String>();
        PersonPojo next = null;
        while (iter.hasNext()) {
            next = iter.next();
            if (next.isChecked()) {
                arr.add(next.getName());
            }
        }
        return arr;
    }

    /**
     * 获取所有选中的联系人的obj
     */
    private ArrayList<PersonPojo> findCheckedPersonsObj() {
        Iterator<PersonPojo> iter = sourcePojo.iterator();
        ArrayList<PersonPojo> arr = new ArrayList<PersonPojo>();
        PersonPojo next = null;
        while (iter.hasNext()) {
            next = iter.next();
            if (next.isChecked()) {
                arr.add(next);
            }
        }
        return arr;
    }

    /**
     * Collator for Locale.CHINA; sort uses it to order names that share a first letter.
     */
    private Comparator<Object> cmp = Collator
            .getInstance(Locale.CHINA);

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final SimpleDepartItem departItem = (SimpleDepartItem) v.getTag();
            if ("forward".equals(model)) {
                new TwDialogBuilder(TxskSelPeopleActivity.this).setTitle(R.string.attention)
                        .setMessage(getResources().getString(R.string.sfzf))
                        .setPositiveButton(R.string.forward, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!UtilsHelper.haveInternet()) {
                                    ToastUtil.showMessage(TxskSelPeopleActivity.this, R.string.network_not_available);
                                    return;
                                }
                                toForward(departItem.getPid(), true, false, "");
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
                return;
            }
            if (departItem.isChecked()) {
                departItem.setChecked(false);
                simpeDepartListAdapter.reduceCheckNum();
            } else {
                departItem.setChecked(true);
                simpeDepartListAdapter.addCheckNum();
            }
            simpeDepartListAdapter.notifyDataSetChanged();
            if (simpeDepartListAdapter.getCheckNum() == 0) {
                finishButton.setVisibility(View.INVISIBLE);
                hasText.setText(R.string.check_contacts);
                rightBtn.setText(getResources().getString(R.string.sel_all));
            } else {
                if (finishButton.getVisibility() != View.VISIBLE) {
                    finishButton.setVisibility(View.VISIBLE);
                }
                hasText.setText(getString(R.string.has_check_contacts, simpeDepartListAdapter.getCheckNum()));
                rightBtn.setText(getResources().getString(R.string.sel_noall));
            }
        }
    };

    /**
     * Sorts by first letter, then by collated name within a letter. Example: two people under "Z"
     * are ordered by cmp on their names.
     */
    public void sort(List<PersonPojo> persons) {

        Collections.sort(persons, new Comparator<PersonPojo>() {
            @Override
            public int compare(PersonPojo lhs,
                               PersonPojo rhs) {
                int value = lhs.getFirstLatter().compareTo(rhs.getFirstLatter());
                if (value == 0) {
                    value = cmp.compare(lhs.getName(),
                            rhs.getName());
                }
                return value;
            }
        });
    }

    private void loadPerson() {
        // The query and list shaping run in the background and the adapter is built on the UI
        // thread. Checked modes keep or drop idsMap members depending on model, compute spellings,
        // fill nameMaps and assign sourcePojo. Unchecked mode only sets first letters and, in
        // forward mode, adds the user's channels.
        new ExpandAsyncTask<Object, Void, List<PersonPojo>>() {
            @Override
            protected List<PersonPojo> doInBackground(
                    Object... params) {

                List<PersonPojo> list = null;
                if (check) {
                    list = new Select().from(
                            PersonPojo.class)
                            .where("pid!=? and cid=? and vid=?",
                                    MyApp.getInstance().getAccount().getUserid(),
                                    MyApp.getInstance().getAccount().getCid(),
                                    MyApp.getInstance().getAccount().getVid())
                            .orderBy("nick_name").execute();
                    // Delete and @ modes choose among current members, so only people in idsMap
                    // stay; other checked modes add people, so current members are removed.
                    if ("delete".equals(model) || "atperson".equals(model)) {
                        // Iterates backwards so removing rows does not shift the rows still to be
                        // visited.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            PersonPojo next = list.get(i);
                            if (idsMap.containsKey(next.getPid())) {
                                next.setAllLatter(UtilsHelper.getFullSpell(next.getName()));
                                // The first letter is the first character of the full spelling,
                                // upper-cased, which drives sorting and side bar jumps.
                                next.setFirstLatter(next.getAllLatter().substring(0, 1).toUpperCase());
                                nameMaps.put(next.getPid(), next.getName());
                            } else {
                                list.remove(i);
                            }
                        }
                    } else {
                        for (int i = list.size() - 1; i >= 0; i--) {
                            PersonPojo next = list.get(i);
                            if (idsMap.containsKey(next.getPid())) {
                                list.remove(i);
                            } else {
                                next.setAllLatter(UtilsHelper.getFullSpell(next.getName()));
                                next.setFirstLatter(next.getAllLatter()
                                        .substring(0, 1).toUpperCase());
                            }
                            // This runs for removed rows too, so nameMaps also covers current
                            // members.
                            nameMaps.put(next.getPid(), next.getName());
                        }
                    }
                    // 排序
                    TxskSelPeopleActivity.this.sort(list);
                    sourcePojo = list;
                } else {
                    list = new Select().from(
                            PersonPojo.class)
                            .where("(pid!=?) and cid=? and vid=?",
                                    MyApp.getInstance().getAccount().getUserid(),
                                    MyApp.getInstance().getAccount().getCid(),
                                    MyApp.getInstance().getAccount().getVid())
                            .orderBy("nick_name").execute();
                    for (PersonPojo personPojo : list) {
                        personPojo.setFirstLatter(UtilsHelper.getFullSpell(personPojo.getName()).substring(0, 1).toUpperCase());

                    }
                    TxskSelPeopleActivity.this.sort(list);
                    if ("forward".equals(model)) {
                        List<ChannelPojo> channelPojos = new Select()
                                .from(ChannelPojo.class)
                                .where("mid=?",
                                        MyApp.getInstance().getAccount()
                                                .getUserid()).orderBy("cname").execute();
                        // Channels become PersonPojo rows marked as channels under the
                        // group_single letter; each is inserted at index 0, so they end up in
                        // reverse cname order at the top. Example: A, B, C appear as C, B, A.
                        for (ChannelPojo channelPojo : channelPojos) {
                            PersonPojo personPojo = new PersonPojo();

                            personPojo.setFirstLatter(getResources().getString(R.string.group_single));
                            personPojo.setAllLatter(UtilsHelper.getFullSpell(channelPojo.getChannelName()));
                            personPojo.setName(channelPojo.getChannelName());
                            personPojo.setPid(channelPojo.getChannelId());
                            personPojo.setChannel(true);
                            personPojo.setIcon(channelPojo.getIcon());
                            list.add(0, personPojo);
                        }
                    }
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<PersonPojo> list) {
                // "mmids" lists pids to preselect, separated by commas; when the extra is absent
                // split throws, and the per-row catch leaves every row unchecked.
                String mmids = getIntent().getStringExtra("mmids");
                List<PersonPojo> result = new ArrayList<PersonPojo>();
                adapter = new MyForwardAdapter(TxskSelPeopleActivity.this, check);
                adapter.addAll(list);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                for (int index = 0; index < list.size(); index++) {
                    PersonPojo personPojo = (PersonPojo) adapter.getItem(index);
                    try {
                        String[] checkedIds = mmids.split(",");
                        boolean jude = false;
                        // Example: "3,7" checks the rows whose pid is "3" or "7" and gives each an
                        // avatar like a manual tap.
                        for (int i = 0; i < checkedIds.length; i++) {
                            if (checkedIds[i].equals(personPojo.getPid())) {
                                jude = true;
                            }
                        }
                        if (jude) {
                            adapter.addCheckNum();
                            personPojo.setChecked(true);
                            linearImg.setVisibility(View.VISIBLE);
                            ImageView img = new ImageView(TxskSelPeopleActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.convertDIP2PX(TxskSelPeopleActivity.this,30),Utils.convertDIP2PX(TxskSelPeopleActivity.this,30));
                            params.rightMargin = Utils.convertDIP2PX(TxskSelPeopleActivity.this,3);
                            img.setLayoutParams(params);
                            ImageLoader.getInstance().displayImage(personPojo.getIcon(),img,AvatarUtil.getAvatarImageOptions(R.drawable.people_icon,5));
                            // The avatar's tag is its person, whom its click handler unchecks.
                            img.setTag(personPojo);
                            img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PersonPojo personPojo = (PersonPojo) v.getTag();
                                    if (personPojo.isChecked()) {
                                        personPojo.setChecked(false);
                                        adapter.reduceCheckNum();
                                        linearImg.removeView(v);
                                        if (adapter.getCheckNum() < 1) {
                                            linearImg.setVisibility(View.GONE);
                                        }
                                    } else {
                                        adapter.addCheckNum();
                                        personPojo.setChecked(true);
                                    }
                                    if (adapter.getCheckNum() == 0) {
                                        hasText.setText(R.string.check_contacts);
                                        rightBtn.setText(getResources().getString(R.string.sel_all));
                                    } else {
                                        if (finishButton.getVisibility() != View.VISIBLE) {
                                            finishButton.setVisibility(View.VISIBLE);
                                        }
                                        hasText.setText(getString(R.string.has_check_contacts, adapter.getCheckNum()));
                                        rightBtn.setText(getResources().getString(R.string.sel_noall));
                                    }
                                    doCaculate();
                                    adapter.notifyDataSetChanged();

                                }
                            });
                            linearImg.addView(img, 0);
                            if (adapter.getCheckNum() == 0) {
                                finishButton.setVisibility(View.INVISIBLE);
                                hasText.setText(R.string.check_contacts);
                                rightBtn.setText(getResources().getString(R.string.sel_all));
                            } else {
                                if (finishButton.getVisibility() != View.VISIBLE) {
                                    finishButton.setVisibility(View.VISIBLE);
                                }
                                hasText.setText(getString(R.string.has_check_contacts, adapter.getCheckNum()));
                                rightBtn.setText(getResources().getString(R.string.sel_noall));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                doCaculate();
                adapter.notifyDataSetChanged();
            }

        }.executeExpand();

    }

    /**
     * Builds the name dialog; its edit field replaces inputView, so the positive listener and the
     * create retry read the typed name from there. Cancel also hides the keyboard for that field.
     */
    public Dialog modifyNameDialog(Context context, String titleId, String tip,
                                   final DialogInterface.OnClickListener onClickListener) {
        TwDialogBuilder twDialogBuilder = new TwDialogBuilder(context)
                .setTitle(titleId)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                m.hideSoftInputFromWindow(inputView.getWindowToken(), 0);

                            }
                        }).setPositiveButton(R.string.create, onClickListener);
        inputView = twDialogBuilder.setEditView("");
        inputView.setSelection(inputView.getText().length());
        Dialog dialog = twDialogBuilder.create();

        return dialog;
    }

    private EditText inputView;

    /**
     * A group pick is sent as a channel message and a single id as a person message. Several ids
     * become a notice: with a file pending, PublicNoticeActivity gets the unsaved NoticeList;
     * otherwise the list and one NoticeMsg are saved and a single MultipleUsersMessage2 goes to
     * all of them.
     */
    private void goToForward(boolean isGroup, ArrayList<String> ids, String groupName) {
        if (isGroup) {
            toForward(ids.get(0), true, true,
                    groupName);
        } else if (ids.size() == 1) {
            toForward(ids.get(0), true, false,
                    groupName);
        } else {
            // 同时发
            NoticeList noticeList = new NoticeList();
            JSONArray array = new JSONArray();
            String personNames = "";
            try {
                for (int i = 0; i < ids.size(); i++) {
                    array.put(i, ids.get(i));
                    if (i < 4) {
                        String name = IMCache
                                .getInstance().getPersonsCache()
                                .containsKey(ids.get(i)) ? (IMCache.getInstance()
                                .getPersonsCache().get(ids.get(i)).getName())
                                : "";

                        personNames = personNames.length() == 0 ? name :
                                (personNames + "," + name);
                    }
                }
                // The names are cut after four and "..." is added above four. Example: five ids
                // give "a,b,c,d...".
                if (ids.size() > 4) {
                    personNames += "...";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
            noticeList.setTids(array.toString());
            noticeList.setPid(MyApp
                    .getInstance().getAccount().getUserid());
            noticeList.setPersonNames(personNames);

            if (!TextUtils.isEmpty(imagePath)) {
                Intent intent = new Intent(this, PublicNoticeActivity.class);
                intent.putExtra("imgPath", imagePath);
                intent.putExtra("tid", noticeList);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                return;
            }

            noticeList.setCreateTime(DateUtil.msgCurrentTime());
            Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.fontColor = 0;
            fontInfo.szFontType = "";
            Method.MessageType type = Method.MessageType.MessageType_Text;
            String msg = msgItem.getMsg();
            NoticeMsg noticeMsg = new NoticeMsg();
            String sendBody = msg;
            // File types 3 and 9 are both sent as MessageType_File, and msgItem's own type is
            // reset to 3 so the notice row records the file type.
            if (msgItem.getType() == 3 || msgItem.getType() == 9) {// File
                type = Method.MessageType.MessageType_File;
                FileMsgItem fileMsgItem = (FileMsgItem) msgItem;
                sendBody = fileMsgItem.getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", "") + "||" + fileMsgItem.getMsg() + "||" + fileMsgItem.getFileSize();
                msg = getResources().getString(R.string.file_info);
                noticeMsg.setContent(fileMsgItem.getMsg() + "||" + fileMsgItem.getFileSize());
                noticeMsg.setLocalPath(fileMsgItem.getLocalFile());
                noticeMsg.setFilePath(fileMsgItem.getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", ""));
                msgItem.setType(3);
            } else if (msgItem.getType() == 4 || msgItem.getType() == 1 || msgItem.getType() == 99) {
                type = Method.MessageType.MessageType_Image;
                if (msgItem.getType() == 4) {
                    MapMsgItem mapMsgItem = (MapMsgItem) msgItem;
                    sendBody = mapMsgItem.getMsg() + "||" + "map";
                    msg = getResources().getString(R.string.mlocationinfo);
                    noticeMsg.setContent(mapMsgItem.getMsg());
                    noticeMsg.setFilePath("map");
                } else {
                    ImageMsgItem imageMsgItem = (ImageMsgItem) msgItem;
                    sendBody = imageMsgItem.getMsg() + "||" + imageMsgItem.getBigImg();
                    msg = getResources().getString(R.string.image_info);
                    noticeMsg.setContent(imageMsgItem.getMsg());
                    noticeMsg.setFilePath(imageMsgItem.getBigImg());
                }
            } else if (msgItem.getType() == 5) {
                type = Method.MessageType.MessageType_MicroVideo;
                VideoMsgItem videoMsgItem = (VideoMsgItem) msgItem;
                sendBody = videoMsgItem.getMsg() + "||" + videoMsgItem.getVideoUrl();
                msg = getResources().getString(R.string.mvideo);
                noticeMsg.setContent(videoMsgItem.getMsg());
                noticeMsg.setFilePath(videoMsgItem.getVideoUrl());
            } else if (msgItem.getType() == 2) {// 语音
                type = Method.MessageType.MessageType_Sound;
                RecordMsgItem recordMsgItem = (RecordMsgItem) msgItem;
                // Every two-apostrophe marker is removed from the recording text, and the change
                // is written back into msgItem. Example: "5''" becomes "5".
                recordMsgItem.setMsg(msgItem.getMsg().replace("''", ""));
                sendBody = recordMsgItem.getRecordFilePath() + "||" + recordMsgItem.getMsg();
                msg = getResources().getString(R.string.audio_info);
                noticeMsg.setContent(recordMsgItem.getMsg());
                noticeMsg.setFilePath(recordMsgItem.getRecordFilePath());
            } else if (msgItem.getType() == 11) {//合并消息
                type = Method.MessageType.MessageType_Merger;
                msg = getResources().getString(R.string.hbxx);
                MergeMsgItem mergeMsgItem = (MergeMsgItem) msgItem;
                noticeMsg.setContent(mergeMsgItem.getMsg());
                sendBody = msgItem.getMsg();
            } else {
                noticeMsg.setContent(msg);
            }
            if (msgItem.getType() != 0) {
                msg = "[" + msg + "]";
            }
            noticeList.setLastMsg(msg);
            // The list is saved first so its mId exists for the message's nid.
            noticeList.save();

            noticeMsg.setNid(noticeList.mId);
            noticeMsg.setCreateTime(cn.com.quarelor.ldbook.util.Utils
                    .getTrueTime(MyApp.getInstance()
                            .getCurrentTime()));
            noticeMsg.setSendBody(sendBody);
            noticeMsg.setMsgType(msgItem.getType());
            noticeMsg.setSendBody(sendBody);
            noticeMsg.setSuccess(true);
            noticeMsg.save();
            Method.StrList strList = new Method.StrList();
            for (String id : ids) {
                strList.add(id);
            }
            final PersonModel account = MyApp
                    .getInstance().getAccount();
            final byte[] tmpMsg = RequestTCPMessage.MultipleUsersMessage2(
                    account.getUserid(),
                    account.getName(), type, sendBody,
                    fontInfo, strList, TimeBasedUUIDGenerator.generateId().toString());
            MyApp.getInstance().getExcutorService()
                    .submit(new Runnable() {
                                @Override
                                public void run() {
                                    PushSDK.getInstance()
                                            .sendData(getApplication(),
                                                    tmpMsg);
                                }
                            }
                    );
            finish();
            if (!isMultiForward) {
                Toast.makeText(TxskSelPeopleActivity.this, getResources().getString(R.string.zfcg),
                        Toast.LENGTH_SHORT).show();
            }
            sendBroadcast(new Intent("im_notice_msg"));
            // The conversation rows for all recipients are updated with the bracketed preview and
            // the server time.
            ConversationPojo.saveBatch2(strList, msg, cn.com.quarelor.ldbook.util.Utils.getServerTime(System.currentTimeMillis()));
            Intent refreshConversation = new Intent(
                    "zwtx_action_load");
            sendBroadcast(refreshConversation);
        }
    }

    /**
     * Side bar handler: it shows the touched letter in an overlay and jumps the list to the first
     * row the adapter reports for it; a negative position leaves the list where it is.
     */
    public class OnTouchingLetterChangedListenerImpl implements
            ListSideBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            if(adapter==null)
            {
                return;
            }
            fastPosition.setText(s);
            fastPosition.setVisibility(View.VISIBLE);
            int position = adapter.scrollToString(s);
            if (position >= 0) {
                listView.setSelectionFromTop(position, 0);
            }
        }

        @Override
        public void onTouchOver() {
            fastPosition.setText("");
            fastPosition.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Runs on a background thread: it sends a tip message to the new group, stores it, updates the
     * conversation and broadcasts the new message id. UI work such as dismissing the wait dialog,
     * cancelling timeOut and returning the channel with result 1 is posted to the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(final CreateGroupSuccessEvent event) {
        final ChannelPojo cpojo = event.getmChannelPojo();
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = getResources().getString(R.string.song_typeface);
        fontInfo.fontSize = 9;
        fontInfo.fontColor = 7237230;
        String dbid = TimeBasedUUIDGenerator.generateId().toString();
        String tipmsg = MyApp.getInstance().getAccount().getName() + getResources().getString(R.string.yqdjjrqz);
        byte[] msg = RequestTCPMessage
                .GroupMessage3(cpojo.getChannelId(),
                        cpojo.getChannelName(), MyApp
                                .getInstance().getAccount()
                                .getUserid(), MyApp
                                .getInstance().getAccount()
                                .getName(),
                        Method.MessageType.MessageType_Tip,
                        tipmsg, fontInfo, dbid, userIds);
        PushSDK.getInstance().sendData(getApplication(), msg);
        long messageid = MessagePojo.saveTipMessage(tipmsg, cpojo.getChannelId(), dbid);
        ConversationPojo.saveBatch(MyApp
                .getInstance().getAccount().getUserid(), cpojo.getChannelId(), 0, MyApp
                .getInstance().getAccount().getName() + ":" + tipmsg, 1);
        Intent intent = new Intent("im_receive_msg");
        intent.putExtra("messageid", messageid);
        sendBroadcast(intent);
        TxskSelPeopleActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitCreateDialog != null) {
                    waitCreateDialog.dismiss();
                    mHandler.removeCallbacks(timeOut);
                }
                if(TxskSelPeopleActivity.this!=null&&TxskSelPeopleActivity.this.inputView!=null)
                {
                    Toast.makeText(TxskSelPeopleActivity.this, getResources().getString(R.string.cjq) + cpojo.getChannelName() +
                            getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                    Intent intent = getIntent();
                    intent.putExtra("channel", cpojo);
                    setResult(1, intent);
                    finish();
                }

            }
        });
    }

    /**
     * Runs on the main thread; it stops the wait dialog and timeout and shows a toast, but keeps
     * the screen open so the user can try again.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(CreateGroupFailedEvent event) {
        if (waitCreateDialog != null) {
            waitCreateDialog.dismiss();
            mHandler.removeCallbacks(timeOut);
        }
        if(TxskSelPeopleActivity.this!=null)
        {
            Toast.makeText(TxskSelPeopleActivity.this, getResources().getString(R.string.cjqzsb), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Acts only for the group on this screen: it sends and stores a tip naming the added people,
     * and when the user created the group, rewrites that conversation's last message. The main
     * thread then stops the wait dialog and addtimeOut and finishes.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(AddGroupMumberSuccessEvent event) {
        if (event.getSzGroupID().equals(groupId)) {
            Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.szFontType = getResources().getString(R.string.song_typeface);
            fontInfo.fontSize = 9;
            fontInfo.fontColor = 7237230;
            ChannelPojo cpojo = new Select()
                    .from(ChannelPojo.class).where("cid=?",
                            groupId).executeSingle();
            String name = "";
            if (cpojo != null) {
                name = cpojo.getChannelName();
            }
            String dbid = TimeBasedUUIDGenerator.generateId().toString();
            String tipmsg = getPersonName() + " " + getResources().getString(R.string.jrqz);
            byte[] msg = RequestTCPMessage
                    .GroupMessage3(groupId,
                            name, MyApp
                                    .getInstance().getAccount()
                                    .getUserid(), MyApp
                                    .getInstance().getAccount()
                                    .getName(),
                            Method.MessageType.MessageType_Tip,
                            tipmsg, fontInfo, dbid, userIds);
            PushSDK.getInstance().sendData(getApplication(), msg);
            long messageid = MessagePojo.saveTipMessage(tipmsg, groupId, dbid);
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", messageid);
            sendBroadcast(intent);
            if (cpojo != null && cpojo.getCreateId().equals(MyApp.getInstance().getAccount().getUserid())) {
                ConversationPojo con = new Select()
                        .from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), cpojo.getChannelId(), MyApp.getInstance().getAccount().getCid())
                        .executeSingle();
                if (con != null) {
                    con.setLastMsg(MyApp.getInstance().getAccount().getName() + ":" + tipmsg);
                    con.save();
                    con.update(true, con.getTid());
                    sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
                }
            }
            TxskSelPeopleActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        mHandler.removeCallbacks(addtimeOut);
                    }
                    if(TxskSelPeopleActivity.this!=null)
                    {
                        Toast.makeText(TxskSelPeopleActivity.this,
                                getResources().getString(R.string.tjqcycg), Toast.LENGTH_SHORT).show();
                    }

                    finish();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetGroupInfoSuccessEvent event) {
        // Replaces idsMap with the server's member list, re-reads "pid" to turn on add mode, and
        // reloads the list so "atperson" can show the members.
        final Method.GroupInfo2 groupInfo = event.getGroupInfo();
        if( requestmembertimeOut!=null)
        {
            mHandler.removeCallbacks(requestmembertimeOut);
        }
        TxskSelPeopleActivity.this.dismissProgressDialog();
        int size = groupInfo.szGroupUserList.size();
        idsMap.clear();
        groupId = getIntent().getStringExtra("pid");
        if (!TextUtils.isEmpty(groupId)) {
            isAddModel = true;
        }
        for (int i = 0; i < size; i++) {
            idsMap.put(groupInfo.szGroupUserList.get(i), true);
        }
        loadPerson();
    }

    /**
     * Mirror of the add handler for removals: the tip uses the exist_group string and
     * deletetimeOut is cancelled.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(final DelGroupMumberSuccessEvent event) {
        if (event.getSzGroupID().equals(groupId)) {
            Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.szFontType = getResources().getString(R.string.song_typeface);
            fontInfo.fontSize = 9;
            fontInfo.fontColor = 7237230;
            ChannelPojo cpojo = new Select()
                    .from(ChannelPojo.class).where("cid=?",
                            groupId).executeSingle();
            String name = "";
            if (cpojo != null) {
                name = cpojo.getChannelName();
            }
            String dbid = TimeBasedUUIDGenerator.generateId().toString();
            String tipmsg = getPersonName() + " " + getResources().getString(R.string.exist_group);
            byte[] msg = RequestTCPMessage
                    .GroupMessage3(groupId,
                            name, MyApp
                                    .getInstance().getAccount()
                                    .getUserid(), MyApp
                                    .getInstance().getAccount()
                                    .getName(),
                            Method.MessageType.MessageType_Tip,
                            tipmsg, fontInfo, dbid, userIds);
            PushSDK.getInstance().sendData(getApplication(), msg);
            long messageid = MessagePojo.saveTipMessage(tipmsg, groupId, dbid);
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", messageid);
            sendBroadcast(intent);
            if (cpojo != null && cpojo.getCreateId().equals(MyApp.getInstance().getAccount().getUserid())) {
                ConversationPojo con = new Select()
                        .from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), cpojo.getChannelId(), MyApp.getInstance().getAccount().getCid())
                        .executeSingle();
                if (con != null) {
                    con.setLastMsg(MyApp.getInstance().getAccount().getName() + ":" + tipmsg);
                    con.save();
                    con.update(true, con.getTid());
                    sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
                }
            }
            TxskSelPeopleActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        mHandler.removeCallbacks(deletetimeOut);
                    }
                    if(TxskSelPeopleActivity.this!=null)
                    {
                        Toast.makeText(TxskSelPeopleActivity.this,
                                getResources().getString(R.string.scqcycg), Toast.LENGTH_SHORT).show();
                    }

                    finish();
                }
            });
        }
    }

    /**
     * Orders messages by ascending id so multi and merged forwards go out in that order. Example:
     * ids 5, 2, 9 are sent as 2, 5, 9.
     */
    class SortByTime implements java.util.Comparator {

        @Override
        public int compare(Object obj1, Object obj2) {
            SimpleMsgItem sorder1 = (SimpleMsgItem) obj1;
            SimpleMsgItem sorder2 = (SimpleMsgItem) obj2;
            return Long.valueOf(sorder1.getId()).compareTo(sorder2.getId());
        }
    }


    /**
     * Resets selection for a checked list: select-all shows only when check is true, every person
     * is unchecked, and the finish button and count text return to their empty state.
     */
    public void showByPinyin() {
        if (check) {
            rightBtn.setVisibility(View.VISIBLE);
        } else {
            rightBtn.setVisibility(View.GONE);
        }
        adapter.unCheckAllPerson();
        finishButton.setVisibility(View.INVISIBLE);
        hasText.setText(R.string.check_contacts);
        findViewById(R.id.main).setVisibility(View.VISIBLE);
    }

    /**
     * 获取所有选中的联系人的Id列表
     */
    private Method.StrList getIdList() {
        // Checked pids in sourcePojo order; add, delete, create, notice and tip texts all read
        // their ids from here.
        Iterator<PersonPojo> iter = sourcePojo.iterator();
        Method.StrList strList = new Method.StrList();
        PersonPojo pojo = null;
        while (iter.hasNext()) {
            pojo = iter.next();
            if (pojo.isChecked()) {
                strList.add(pojo.getPid());
            }
        }
        return strList;
    }

    private ArrayList<String> getPersonsList() {
        Iterator<PersonPojo> iter = sourcePojo.iterator();
        ArrayList<String> arr = new ArrayList<>();
        PersonPojo pojo = null;
        while (iter.hasNext()) {
            pojo = iter.next();
            if (pojo.isChecked()) {
                arr.add(pojo.getPid());
            }
        }
        return arr;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        final boolean isgroup = data.getBooleanExtra("group", false);
        final ArrayList<String> ids = data
                .getStringArrayListExtra("pids");

        final String groupname = data
                .getStringExtra("groupname");
        String msg = "";
        String name = "";
        if (isgroup && groupname != null) {
            msg = getMessagenotarget() + "【" + groupname + "】";
        } else {
            if (ids.size() == 1) {
                name = IMCache
                        .getInstance().getPersonsCache()
                        .containsKey(ids.get(0)) ? (IMCache.getInstance()
                        .getPersonsCache().get(ids.get(0)).getName())
                        : "";
                msg = getMessagenotarget() + name;
            } else if (ids.size() > 1) {
                if (ids != null) {
                    for (int i = 0; i < ids.size(); i++) {
                        // Example: six ids show four names followed by the wait string, "6", the
                        // wei string and "?".
                        if (i >= 4) {
                            name += getResources().getString(R.string.wait) + ids.size() + getResources().getString(R.string.wei) + "?";
                            break;
                        }
                        String pname = IMCache
                                .getInstance().getPersonsCache()
                                .containsKey(ids.get(i)) ? (IMCache
                                .getInstance().getPersonsCache()
                                .get(ids.get(i)).getName()) : "";
                        if (name.length() == 0) {
                            name = pname;
                        } else {
                            name += "," + pname;
                        }
                    }
                    msg = getMessagenotarget() + name;
                }
            }
        }
        if (!TextUtils.isEmpty(imagePath)) {
            goToForward(data.getBooleanExtra("group", false), data.getStringArrayListExtra("pids"), data.getStringExtra("groupname"));
        } else {
            TwDialogBuilder twDialogBuilder = new TwDialogBuilder(TxskSelPeopleActivity.this);
            twDialogBuilder.setTitle(R.string.forward)
                    .setMessage(msg)
                    .setPositiveButton(R.string.forward, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Each sorted message is sent to the same recipients by pointing
                            // msgItem at it before goToForward.
                            if (isMultiForward) {
                                if (msgItems != null && msgItems.size() > 0) {
                                    Collections.sort(msgItems, new SortByTime());
                                    for (int i = 0; i < msgItems.size(); i++) {
                                        msgItem = msgItems.get(i);
                                        goToForward(isgroup, ids, groupname);
                                    }
                                    if (isMultiForward) {
                                        Toast.makeText(TxskSelPeopleActivity.this, getResources().getString(R.string.forward_success), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else if (mergeForward) {
                                // Builds the same merged header and ";"-joined id list as the
                                // recent-list path, here with the ltjl and uknown strings, and
                                // sends it as one type 11 item.
                                if (msgItems != null && msgItems.size() > 0) {
                                    Collections.sort(msgItems, new SortByTime());
                                    String mergedMsg = null;
                                    if (mergedtype == 0) {
                                        mergedMsg = msgItems != null && msgItems.size() > 0 ? (IMCache.getInstance().getPersonsCache().containsKey(msgItems.get(0).getSpeckId()) ?
                                                IMCache.getInstance().getPersonsCache().get(msgItems.get(0).getSpeckId()).getName() : "")
                                                + TxskSelPeopleActivity.this.getResources().getString(R.string.and) +
                                                (IMCache.getInstance().getPersonsCache().containsKey(msgItems.get(0).getSendTo()) ? IMCache.getInstance().
                                                        getPersonsCache().get(msgItems.get(0).getSendTo()).getName() : "")
                                                + TxskSelPeopleActivity.this.getResources().getString(R.string.ltjl) + "||" + mergedtype + "||" : null;
                                    } else {
                                        mergedMsg = mergedtitle != null ? "[" + mergedtitle + "]" + TxskSelPeopleActivity.this.getResources().getString(R.string.ltjl) + "||" + mergedtype + "||" :
                                                "[" + TxskSelPeopleActivity.this.getResources().getString(R.string.uknown) + "]" + TxskSelPeopleActivity.this.getResources().getString(R.string.ltjl) + "||" + mergedtype + "||";
                                    }
                                    String msgContent = null;
                                    if (mergeMsgIds != null && mergeMsgIds.size() > 0) {
                                        for (int i = 0; i < mergeMsgIds.size(); i++) {
                                            if (i == 0) {
                                                msgContent = mergeMsgIds.get(0).toString();
                                            } else {
                                                msgContent = msgContent + ";" + mergeMsgIds.get(i).toString();
                                            }
                                        }
                                    }
                                    msgContent = mergedMsg + msgContent;
                                    MergeMsgItem mergeMsgItem = new MergeMsgItem();
                                    mergeMsgItem.setType(11);
                                    mergeMsgItem.setMsg(msgContent);
                                    msgItem = mergeMsgItem;
                                    goToForward(isgroup, ids, groupname);
                                    if (isMultiForward) {
                                        Toast.makeText(TxskSelPeopleActivity.this, getResources().getString(R.string.forward_success), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                goToForward(isgroup, ids, groupname);
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();//退出
                }
            }).create().show();
        }
    }

}
