/*
 * Shows the details of one meeting, or a form for creating one, with the mode chosen by the
 * "isCreate" intent extra. In create mode the user picks organisation members (request 3036) and
 * local contacts (request 3037), and the title-bar button validates the form and sends a create
 * request through PushSDK. The reply arrives as an EventBus CreateMeetingEvent; if local contacts
 * were picked, their names are registered as temporary users over HTTP and then added as members,
 * and AddMeetingMemberSuccessEvent ends the flow. In detail mode the meeting is read from the
 * local database, temporary-user names are fetched over HTTP, and the user can add or remove
 * members, leave or end the meeting, or post minutes. Each push request shows the shared wait
 * dialog and posts a 15-second timeout Runnable on mHandler, which the matching success or failure
 * event removes.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.ContactGridAdapter;
import cn.com.quarelor.ldbook.adapter.ContactGridAdapter.DelMemberListener;
import cn.com.quarelor.ldbook.event.AddMeetingMemberSuccessEvent;
import cn.com.quarelor.ldbook.event.CreateMeetingEvent;
import cn.com.quarelor.ldbook.event.DelMeetingMemberEvent;
import cn.com.quarelor.ldbook.event.DismissMeetingevent;
import cn.com.quarelor.ldbook.event.EndMeetingSuccessEvent;
import cn.com.quarelor.ldbook.event.MeetingFailEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactGridItem;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method.FontInfo;
import cn.com.quarelor.ldbook.web.Method.MessageType;
import cn.com.quarelor.ldbook.web.Method.StrList;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TimeDialogBuilder;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议添加成员和详情
 */
public class MeetingDetailActivity extends BaseActivity implements ConfigureTitleBar, OnClickListener, TimeDialogBuilder.TimePickCallback {

    private GridView remoteGridView;
    private GridView localGridView;
    private EditText titleET;
    private EditText suggestionET;
    private TextView timeView;
    /**
     * Count labels above the two grids: remoteTV for organisation members and localTV for local
     * (temporary) contacts.
     */
    private TextView remoteTV, localTV;

    /**
     * True while a new meeting is being created. The CreateMeetingEvent handler sets it to false,
     * so later callbacks treat the meeting as existing; createMeetingSuccess leaves it as it is.
     */
    private boolean isCreate;
    /**
     * Organisation member ids. In detail mode they are rebuilt from the meeting's comma-separated
     * EmployeeIDs; picker results are appended to them. In create mode they are sent with the
     * current user's id added at the end.
     */
    private ArrayList<String> employeeIds = new ArrayList<String>();
    /**
     * Filled from the temporary-user registration response. Entries are paired by index with
     * contactIds when LocalIDs is written after a successful add, and the list is cleared
     * afterwards.
     */
    private ArrayList<String> temIds = new ArrayList<String>(); // 存临时用户的id
    /**
     * Picked local contacts. A detail-mode pick replaces the list and a create-mode pick appends
     * to it. The add-success handler reads it for the tip text and the LocalIDs pairing, then
     * clears it.
     */
    private List<ContactGridItem> contactIds = new ArrayList<ContactGridItem>(); //创建本地联系数据
    /**
     * Meeting time text as shown in timeView. It also seeds the TimeDialogBuilder and is inserted
     * into the invitation tip.
     */
    private String dateTime; //时间项
    private String mettingTitle;//标题
    /**
     * Each name is followed by a comma, for example "A,B,". When it is non-empty, the create path
     * registers temporary users before it finishes.
     */
    private String tmpNames; //临时用户名称，逗号分隔
    /**
     * Set in three ways: loaded by row id in detail mode, replaced by the pojo from a create or
     * delete event, and re-read by meetingId after members are added.
     */
    private MeetingPojo meetingPojo; //会议数据
    private PopupWindow popupWindow; //更多菜单弹窗
    private View popupWindowView;

    private ContactGridAdapter remoteAdapter;
    private ContactGridAdapter localAdapter;
    /**
     * The single wait dialog shared by every request. showDialog and showRequestDialog dismiss one
     * that is still showing before they create the next, so only one is ever visible.
     */
    private Dialog waitCreateDialog; //创建等待框
    /**
     * Requests are started with this activity as their context so that onDestroy can cancel them
     * as a group.
     */
    private AsyncHttpClient httpClient;

    /**
     * Create-mode list of picked contacts. Each picked local ID adds an entry "<localID>- - ,", so
     * local ID 7 gives "7- - ,". When there are no saved LocalIDs, the list is passed to
     * LocalContactActivity as "ids".
     */
    private String createLocalID; // 创建本地ID

    /**
     * Filled from the HTTP user list in showGridView and from the registration response.
     * convertTmpUserGridItem filters it against ContactsIDs.
     */
    private Map<String, String> tmpNameMap; // 临时用户的map,KEY为用户ID,value为用户昵称
    /**
     * Set only by the delete listener before it calls quitMeeting. The DelMeetingMemberEvent
     * handler sends the "left meeting" tip only while this is set, then clears it. Leaving through
     * the menu calls quitMeeting without setting it, because that path has already sent its own
     * tip.
     */
    private boolean needPushNotify;

    //页面暂停
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first cancels every pending timeout and finishes. The event is then still
        // passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    //返回处理
    private void backClick() {
        System.out.println("backClick is clicked");
        // A pending timeout would otherwise fire after the screen closes and try to show a toast
        // or dialog. Removing a Runnable that is not queued has no effect.
        mHandler.removeCallbacks(timeOut);
        mHandler.removeCallbacks(addtimeOut);
        mHandler.removeCallbacks(dismisstimeOut);
        mHandler.removeCallbacks(deletetimeOut);
        finish();
    }

    //页面消毁
    @Override
    protected void onDestroy() {
        // Same cleanup as backClick, for destruction that does not come through the back key.
        if (timeOut != null || deletetimeOut!=null|| dismisstimeOut!=null|| addtimeOut!=null) {
            mHandler.removeCallbacks(timeOut);
            mHandler.removeCallbacks(addtimeOut);
            mHandler.removeCallbacks(dismisstimeOut);
            mHandler.removeCallbacks(deletetimeOut);
        }
        // HTTP requests started with this activity as context are cancelled when it is destroyed.
        httpClient.cancelRequests(this, true);
        // Pairs with the register call in onCreate, so no more events are delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Shown by dismisstimeOut. OK resends the same dismiss request, reshows the wait dialog and
     * re-arms the 15-second timeout, so the user can retry as often as they like. Cancel closes
     * the screen.
     */
    private void showdismissfaileddialog() {
        Dialog dialog = new TwDialogBuilder(MeetingDetailActivity.this).setTitle(R.string.notice).setMessage(getString(R.string.request_fail_retry))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        byte[] data = SendRequest.DismissMeeting(meetingPojo.getCreaterId(), meetingPojo.getMeetId());
                        PushSDK.getInstance().sendData(MeetingDetailActivity.this, data);
                        showDialog();
                        mHandler.postDelayed(dismisstimeOut,15000);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        dialog.show();
    }
    /**
     * Shown by timeOut. OK runs createMessting again, which revalidates the form first; for
     * example, a chosen time that has since passed now fails validation. Cancel closes the screen.
     */
    private void showcreatefaileddialog() {
        Dialog dialog = new TwDialogBuilder(MeetingDetailActivity.this).setTitle(R.string.notice).setMessage(getString(R.string.request_fail_retry))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        createMessting();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Timeout for the create request. It is removed by CreateMeetingEvent, by
     * createMeetingSuccess, or by a MeetingFailEvent of type "creatmeetingfail".
     */
    private  Runnable timeOut  =  new  Runnable() {
        @Override
        public void run() {
            if( waitCreateDialog!= null )
                waitCreateDialog.dismiss();
            showcreatefaileddialog();
        }
    };


    /**
     * Timeout for an add-member request. It only reports failure and leaves the screen open. It is
     * removed by AddMeetingMemberSuccessEvent or by a MeetingFailEvent of type "addmeetingfailed".
     */
    private  Runnable addtimeOut  =  new  Runnable() {
        @Override
        public void run() {
            Toast.makeText(MeetingDetailActivity.this, MyApp.getContext().getResources().getString(R.string.request_fail),Toast.LENGTH_SHORT).show();
            if( waitCreateDialog!= null )
                waitCreateDialog.dismiss();
        }
    };


    /**
     * Timeout for quitMeeting. It is removed by DelMeetingMemberEvent.
     */
    private  Runnable deletetimeOut  =  new  Runnable() {
        @Override
        public void run() {
            Toast.makeText(MeetingDetailActivity.this, getString(R.string.request_fail),Toast.LENGTH_SHORT).show();
            if( waitCreateDialog!= null )
                waitCreateDialog.dismiss();
        }
    };

    /**
     * Timeout for the dismiss request. It is removed by DismissMeetingevent; when it fires, it
     * offers a retry.
     */
    private  Runnable dismisstimeOut  =  new  Runnable() {
        @Override
        public void run() {
            if( waitCreateDialog!= null )
                waitCreateDialog.dismiss();
            showdismissfaileddialog();
        }
    };



    /**
     * Asks the server to remove one member, with the request sent as the current user. It is used
     * both for leaving the meeting (own id) and for removing others; the outcome arrives as
     * DelMeetingMemberEvent.
     */
    private void quitMeeting(String quitId) { //删除会议成员
        StrList ids = new StrList();
        ids.add(quitId);
        byte[] data = SendRequest.DelMeetingMember(MyApp.getInstance().getAccount().getUserid(), meetingPojo.getMeetId(), ids);
        PushSDK.getInstance().sendData(MeetingDetailActivity.this, data);
        showDialog();
        mHandler.postDelayed(deletetimeOut,15000);
    }

    /**
     * Created in onCreate on the main thread. Every request timeout is posted here, and the
     * cleanup paths remove them from here.
     */
    private Handler mHandler;

    //页面创建
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.metting_detail);
        EventBus.getDefault().register(this);
        // Defaults to detail mode when the extra is missing.
        isCreate = getIntent().getBooleanExtra("isCreate", false); //判断创建
        initView(); //页面
        // Both labels start at zero and are rewritten once the grids have data.
        remoteTV.setText(String.format(C.FROM_DEPART, 0)); //远程
        localTV.setText(String.format(C.FROM_CONTACTS, 0)); //本地列表

        // Must exist before any request can post a timeout.
        mHandler=new Handler();


        // The two adapters differ only in their placeholder icon. Both use the same delete
        // listener; their add listeners open different pickers.
        remoteAdapter = new ContactGridAdapter(this, R.drawable.people_icon); //组织结构
        localAdapter = new ContactGridAdapter(this, R.drawable.tmp_user); //本地

        remoteAdapter.setAddListener(remoteListener); //远程
        remoteAdapter.setDelListener(delListener); //删除
        localAdapter.setDelListener(delListener); //本地删
        localAdapter.setAddListener(localListener); //本地
        remoteGridView.setAdapter(remoteAdapter); //远程列表
        localGridView.setAdapter(localAdapter); //本地列表
        httpClient = new AsyncHttpClient();
        // 30-second timeout for the HTTP calls, which are used only for temporary users.
        httpClient.setTimeout(30000);
        tmpNameMap = new HashMap<String, String>();
        // Create mode: the time defaults to now and opens the time picker when tapped. The minutes
        // field, content, import button and arrow are hidden. Both grids start empty, and
        // elsewhere the labels count members as getCount() - 1.
        if (isCreate) {
            timeView.setText(DateUtil.currentTime());
            timeView.setOnClickListener(this); //点击
            dateTime = timeView.getText().toString();
            findViewById(R.id.suggestion_edit).setVisibility(View.GONE);
            findViewById(R.id.content).setVisibility(View.GONE);
            findViewById(R.id.btn_import).setVisibility(View.GONE);
            findViewById(R.id.arrow).setVisibility(View.GONE);
            remoteAdapter.showDelete(); //显示删除按钮
            localAdapter.showDelete(); //显示删除按钮
            remoteAdapter.addAll(new ArrayList<ContactGridItem>());
            localAdapter.addAll(new ArrayList<ContactGridItem>());
        } else { //查看详情
            // Reads the meeting by its database row Id taken from the "mId" extra, which defaults
            // to 0.
            meetingPojo = new Select().from(MeetingPojo.class).where("Id=?", getIntent().getLongExtra("mId", 0)).executeSingle(); //按ID读取会议
            // Only the meeting's creator gets delete buttons on the member grids.
            if (meetingPojo != null && MyApp.getInstance().getAccount().getUserid().equals(meetingPojo.getCreaterId())) {
                remoteAdapter.showDelete();
                localAdapter.showDelete();
            }
            findViewById(R.id.btn_import).setOnClickListener(this);
            findViewById(R.id.arrow).setOnClickListener(this);
            // In detail mode the title can't be edited.
            titleET.setEnabled(false);
            titleET.setText(meetingPojo.getMeetingName()); //会议标题
            // startTime holds seconds and is turned into milliseconds; the 1000L makes the product
            // a long. For example, 1,600,000,000 s becomes 1,600,000,000,000 ms, which is beyond
            // int range.
            dateTime = DateUtil.formatTime(meetingPojo.getStartTime() * 1000L); //会议时间
            timeView.setText(dateTime); //显示会议时间
            String comment = meetingPojo.getComment();
            if (!TextUtils.isEmpty(comment)) {
                // The stored comment is the header and the minutes joined by a separator. Only the
                // part after the separator is shown, and only when the split gives exactly two
                // parts.
                String str[] = comment.split("\\u0024\\u005E\\u0024");
                if (str.length == 2) {
                    suggestionET.setText(str[1]);
                }
            }
            // The arrow opens the temporary-user list, so it is hidden when the meeting has no
            // LocalIDs.
            if( TextUtils.isEmpty(meetingPojo.getLocalIDs())){
                findViewById(R.id.arrow).setVisibility(View.GONE);
            }
            showGridView();
        }
    }
    /**
     * Rebuilds both grids from meetingPojo. Employee ids come from the comma list with empty
     * pieces skipped, so "a,,b" gives [a, b], and are shown at once from the person cache.
     * Temporary-user names need an HTTP call. When offline, only a toast is shown and the local
     * grid is left unchanged.
     */
    private void showGridView() {
        employeeIds.clear();
        temIds.clear();
        if (!TextUtils.isEmpty(meetingPojo.getEmployeeIDs())) { //开会成员
            String[] ids = meetingPojo.getEmployeeIDs().split(",");
            for (String id : ids) {
                if (!TextUtils.isEmpty(id)) {
                    employeeIds.add(id);
                }
            }
            convertEmployeeGridItem(); //通讯录
        }
        if (UtilsHelper.haveInternet()) { //网络
            if (!TextUtils.isEmpty(meetingPojo.getContactsIDs())) { //本地通讯
                showRequestDialog();
                // Fetches the temporary users of this meeting for the account's cid. Their names
                // are shown once the response is mapped into tmpNameMap.
                httpClient.get(this, String.format(C.MEETING_USERS_URL, meetingPojo.getMeetId(), MyApp.getInstance().getAccount().getCid()), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (waitCreateDialog != null)
                            waitCreateDialog.dismiss();
                        JSONArray datas;
                        try {
                            datas = response.getJSONArray("data");
                            // The map is cleared before it is refilled, so users no longer
                            // returned by the server drop out of the grid.
                            tmpNameMap.clear();
                            for (int i = 0, size = datas.length(); i < size; i++) {
                                JSONObject data = datas.getJSONObject(i);
                                tmpNameMap.put(data.getString("userid"), data.getString("nickname"));
                            }
                            if (!TextUtils.isEmpty(meetingPojo.getContactsIDs())) {
                                convertTmpUserGridItem();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        if (waitCreateDialog != null)
                            waitCreateDialog.dismiss();
                        if (MeetingDetailActivity.this != null) {
                            Toast.makeText(MeetingDetailActivity.this, getString(R.string.request_tmp_account_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                // No temporary users: the local grid is emptied and the arrow is hidden.
                localAdapter.addAll(new ArrayList<ContactGridItem>());
                findViewById(R.id.arrow).setVisibility(View.GONE);
            }
        } else {
            ToastUtil.showMessage(this, R.string.network_not_available);
        }
    }


    //初始化页面
    private void initView() {
        remoteGridView = (GridView) findViewById(R.id.menu_gridView);
        localGridView = (GridView) findViewById(R.id.contact_index_listview);

        titleET = (EditText) findViewById(R.id.alertTitle);
        suggestionET = (EditText) findViewById(R.id.suggestion_edit);
        timeView = (TextView) findViewById(R.id.time);

        remoteTV = (TextView) findViewById(R.id.name);
        localTV = (TextView) findViewById(R.id.bar_title);
    }

    @Override
    public BarItem getLeft() {
        BarItem left = new BarItem();
        left.drawable = R.drawable.to_back;
        return left;
    }

    @Override
    public String getBarTitle() {
        //判断显示详情或创建会议
        if (isCreate) {
            return getString(R.string.create_meet);
        } else {
            return getString(R.string.meet_detail);
        }

    }

    /**
     * In create mode the button runs createMessting. In detail mode it opens the menu through
     * onClick under the btn_right case.
     */
    @Override
    public BarItem getRight() { //创建时为完成，详情时为更多
        if (isCreate) {
            BarItem right = new BarItem();
            right.title = getString(R.string.over);
            right.listener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    createMessting();
                }
            };
            return right;
        } else {
            BarItem right = new BarItem();
            right.drawable = R.drawable.btn_more;
            right.listener = this;
            return right;
        }
    }

    //点击事件view
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_import: //提交会议纪要
                // Minutes can be posted only while status is 0; otherwise a toast is shown. The
                // EndMeetingSuccessEvent handler sets status to 0 again.
                if (meetingPojo.getStatus() == 0) {
                    postComment();
                } else {
                    Toast.makeText(this, getString(R.string.hyhmyjs), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_right: //更多按钮
                // Hides the keyboard for both editable fields before the full-screen popup opens.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(titleET.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(suggestionET.getWindowToken(), 0);
                popupWindowView = LayoutInflater.from(this).inflate(
                        R.layout.group_edit_window, null);
                popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);// 取得焦点
                //注意  要是点击外部空白处弹框消息  那么必须给弹框设置一个背景色  不然是不起作用的
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setAnimationStyle(R.style.popupAnimation); // 设置动画
                // The creator sees only button2, relabelled to end the meeting. Other members see
                // only button1, which leaves the meeting. Both buttons, and back, route to this
                // same onClick.
                if (MyApp.getInstance().getAccount().getUserid().equals(meetingPojo.getCreaterId())) {
                    popupWindowView.findViewById(R.id.button1).setVisibility(View.GONE);
                    popupWindowView.findViewById(R.id.button2).setOnClickListener(this);
                    ((Button) popupWindowView.findViewById(R.id.button2)).setText(R.string.jshy);
                    popupWindowView.findViewById(R.id.button3).setVisibility(View.GONE);
                    popupWindowView.findViewById(R.id.button4).setVisibility(View.GONE);
                } else {
                    Button button1 = (Button) popupWindowView.findViewById(R.id.button1);
                    button1.setText(R.string.tchy);
                    button1.setOnClickListener(this);
                    popupWindowView.findViewById(R.id.button2).setVisibility(View.GONE);
                    popupWindowView.findViewById(R.id.button3).setVisibility(View.GONE);
                    popupWindowView.findViewById(R.id.button4).setVisibility(View.GONE);
                }
                popupWindowView.findViewById(R.id.back).setOnClickListener(this);
                popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1), Gravity.CENTER, 0, 0);
                break;
            case R.id.button1: //退出会议
                // Leaving first sends a tip message to the meeting, saves it locally and
                // broadcasts its row id so open chats show it. Only then does quitMeeting send the
                // removal request.
                Dialog dialog = new TwDialogBuilder(this).setTitle(R.string.attention).setMessage(getString(R.string.nqdytchym)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        FontInfo fontInfo = new FontInfo(); //格式
                        fontInfo.szFontType = getString(R.string.song_typeface); //字体
                        fontInfo.fontSize = 9;
                        fontInfo.fontColor = 0x6E6E6E;
                        String str = MyApp.getInstance().getAccount().getName() + getString(R.string.tchy);
                        String sId = TimeBasedUUIDGenerator.generateId();
                        byte[] data = SendRequest.MeetMessage(meetingPojo.getMeetId(), meetingPojo.getMeetingName(), MyApp.getInstance().getAccount().getUserid(),
                                MyApp.getInstance().getAccount().getName(), MessageType.MessageType_Tip, str, fontInfo, sId);
                        PushSDK.getInstance().sendData(MeetingDetailActivity.this, data);
                        long id = MessagePojo.saveTipMessage(str, meetingPojo.getMeetId(), sId);
                        Intent intent = new Intent("im_receive_msg");
                        intent.putExtra("messageid", id);
                        sendBroadcast(intent);
                        quitMeeting(MyApp.getInstance().getAccount().getUserid());
                    }
                }).setNegativeButton(R.string.cancel, null).create();
                dialog.show();
                // The popup is closed straight away; the confirmation dialog stays open on its
                // own.
                popupWindow.dismiss();
                break;
            case R.id.button2: //结束会议
                dismissMeeting();
                popupWindow.dismiss();
                break;
            case R.id.back:
                popupWindow.dismiss();
                break;
            case R.id.time: //点击时间
                TimeDialogBuilder builder = new TimeDialogBuilder(this);
                builder.setCallback(this).setTime(dateTime);
                builder.create().show();
                break;
            case R.id.arrow:
                // Opens the temporary-user list with the saved LocalIDs and an invitation text
                // built from the user's name, the meeting name and the download URL.
                if( !TextUtils.isEmpty(meetingPojo.getLocalIDs())){
                    Intent intent=new Intent(MeetingDetailActivity.this,TmpUserActivity.class);
                    intent.putExtra("ids",meetingPojo.getLocalIDs());
                    intent.putExtra("desc",MyApp.getInstance().getAccount().getName()+getString(R.string.yqncjhy)+"["+meetingPojo.getMeetingName()+"]"+getString(R.string.please_to)+C.MEETING_DOWNLOAD_URL+getString(R.string.xzkhd));
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Callback from TimeDialogBuilder. validateData later compares the timeView text with the
     * current time.
     */
    @Override
    public void setTime(String time) {
        dateTime = time;
        timeView.setText(time);
    }


    //发送成员加入提示
    private void sendAddMemberMsgTip(String nickname){
        FontInfo fontInfo = new FontInfo(); //格式
        fontInfo.szFontType = getString(R.string.song_typeface); //字体
        fontInfo.fontSize = 9;
        fontInfo.fontColor = 0x6E6E6E;
        String str = nickname + " " + getString(R.string.jrhy);
        String sId = TimeBasedUUIDGenerator.generateId();
        byte[] data = SendRequest.MeetMessage(meetingPojo.getMeetId(), meetingPojo.getMeetingName(), MyApp.getInstance().getAccount().getUserid(),
                MyApp.getInstance().getAccount().getName(), MessageType.MessageType_Tip, str, fontInfo, sId);
        PushSDK.getInstance().sendData(this, data);
        long id = MessagePojo.saveTipMessage(str, meetingPojo.getMeetId(), sId);
        Intent intent = new Intent("im_receive_msg");
        intent.putExtra("messageid", id);
        sendBroadcast(intent);

        // Only the creator's conversation row for this meeting is updated with the tip as its last
        // message, and then the conversation list is told to refresh.
        if (meetingPojo.getCreaterId().equals(MyApp.getInstance().getAccount().getUserid())) {
            ConversationPojo pojo = new Select().from(ConversationPojo.class).
                    where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), meetingPojo.getMeetId(),
                            MyApp.getInstance().getAccount().getCid()).executeSingle();
            if (pojo != null) {
                pojo.setLastMsg(MyApp.getInstance().getAccount().getName() + ":" + str);
                pojo.save();
                pojo.update(true, pojo.getTid());
                sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
            }
        }
    }


    //选择成员返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning here also skips reading extras from a cancelled picker.
        if (resultCode == RESULT_CANCELED) return;
        // 3036 is the request code used by remoteListener, which opens the organisation picker.
        if (requestCode == 3036) { // 远程
            if (!isCreate) {
                // Detail mode: the picked ids are sent to the server at once. They are kept in
                // emplyeeList for the success tip and also appended to employeeIds before the
                // server confirms.
                showDialog();
                emplyeeList = data.getStringArrayListExtra("ids");
                addMeetingMumbers(emplyeeList, false);
                if (data.getStringArrayListExtra("ids") != null) {
                    employeeIds.addAll(data.getStringArrayListExtra("ids"));
                }
            } else {
                // Create mode only changes local state: the ids are appended and the grid is
                // rebuilt from the cache.
                if (data.getStringArrayListExtra("ids") != null) {
                    employeeIds.addAll(data.getStringArrayListExtra("ids")); //开会成员
                }
                convertEmployeeGridItem();
            }
        } else if (requestCode == 3037) { // 本地
            // Detail mode: the pick replaces contactIds, and tmpNames becomes "A,B," for contacts
            // A and B. addTmpUser then registers them and adds them to the meeting.
            if (!isCreate) {
                contactIds = data.getParcelableArrayListExtra("ids");
                tmpNames = "";
                for (ContactGridItem item : contactIds)
                    tmpNames += (item.getName() + ",");
                showDialog();
                addTmpUser();
            } else {
                // Create mode: the contacts are appended to the grid and recorded in both tmpNames
                // and createLocalID; nothing is sent until the meeting is created.
                List<ContactGridItem> list=data.getParcelableArrayListExtra("ids");
                contactIds.addAll(list);
                localAdapter.addItems(list);
                localTV.setText(String.format(C.FROM_CONTACTS, localAdapter.getCount() - 1));
                String localIds="";
                // tmpNames starts as null, so it is set to an empty string before anything is
                // appended.
                if( tmpNames==null){
                    tmpNames="";
                }
                for(ContactGridItem item:list){
                    tmpNames+=(item.getName() + ",");
                    // Entry format "<localID>- - ,". The delete listener matches entries on the
                    // text before the first '-'.
                    localIds+=( item.getLocalID()+"- - ,");
                }
                if( TextUtils.isEmpty(createLocalID)) {
                    createLocalID = "";
                }
               createLocalID+=localIds;
            }
        }
    }


    /**
     * Reuses the create-success path with the current meeting. Because isCreate is false here, no
     * invitation tip is sent and only the temporary-user branch applies.
     */
    private void addTmpUser() {
        createMeetingSuccess(meetingPojo);
    }


    /**
     * Shows only the names whose user id appears in the meeting's ContactsIDs. For example, a map
     * of {#1: A, #2: B} with ContactsIDs "#1," shows only A. When the map is empty, nothing
     * changes.
     */
    private void convertTmpUserGridItem() {
        if (tmpNameMap.size() > 0) {
            Map<String, String> contactids = new HashMap<String, String>();
            if ( !TextUtils.isEmpty(meetingPojo.getContactsIDs())) {
                String[] ids = meetingPojo.getContactsIDs().split(",");
                for (int i = 0; i < ids.length; i++) {
                    if( !TextUtils.isEmpty( ids[i]))
                     contactids.put(ids[i], ids[i]);
                }
            }
            List<ContactGridItem> datas = new ArrayList<ContactGridItem>();
            for (String key : tmpNameMap.keySet()) {
                if (contactids.containsKey(key)) {
                    ContactGridItem item = new ContactGridItem();
                    item.setId(key);
                    item.setName(tmpNameMap.get(key));
                    datas.add(item);
                }
            }
            localAdapter.addAll(datas);
            localTV.setText(String.format(C.FROM_CONTACTS, localAdapter.getCount() - 1));
            // The arrow is shown only in detail mode and only when LocalIDs is non-empty.
            if( meetingPojo!=null && TextUtils.isEmpty(meetingPojo.getLocalIDs())){
                findViewById(R.id.arrow).setVisibility(View.GONE);
            }else{
                if (!isCreate && !TextUtils.isEmpty(meetingPojo.getLocalIDs())) {
                    findViewById(R.id.arrow).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Ids last added in detail mode. The add-success handler reads them to name the new members in
     * its tip, then clears them.
     */
    private ArrayList<String> emplyeeList;

    /**
     * Builds the organisation grid from the person cache, and the creator is moved to the front.
     * The label counts every id, but ids missing from the cache get no cell. An empty employeeIds
     * list leaves both the label and the grid unchanged.
     */
    private void convertEmployeeGridItem() {
        if (employeeIds.size() > 0) {
            remoteTV.setText(String.format(C.FROM_DEPART, employeeIds.size()));
            List<ContactGridItem> datas = new ArrayList<ContactGridItem>();
            Map<String, PersonPojo> persons = IMCache.getInstance().getPersonsCache();
            int size = employeeIds.size();
            for (int i = 0; i < size; i++) {
                ContactGridItem item = new ContactGridItem();
                PersonPojo cp = persons.get(employeeIds.get(i));
                if (cp != null) {
                    item.setIcon(cp.getIcon());
                    item.setId(cp.getPid());
                    item.setName(cp.getName());
                    //创建者排在首位
                    if (meetingPojo != null && meetingPojo.getCreaterId().equals(cp.getPid())) {
                        item.setCreator(true);
                        datas.add(0, item);
                    } else {
                        datas.add(item);
                    }
                }
            }
            remoteAdapter.addAll(datas);
        }
    }

    /**
     * Opens the organisation picker with the ids already in the grid; the result comes back under
     * 3036.
     */
    private OnClickListener remoteListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent i = new Intent(MeetingDetailActivity.this, ForwardActivity.class);
            i.putExtra("checked", true);
            i.putExtra("ids", remoteAdapter.getIds());
            startActivityForResult(i, 3036);
        }
    };

    /**
     * Passes the saved LocalIDs in detail mode, otherwise the create-mode createLocalID,
     * presumably so already-picked contacts can be marked. The result comes back under 3037.
     */
    private OnClickListener localListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(MeetingDetailActivity.this, LocalContactActivity.class);
            if (meetingPojo != null && !TextUtils.isEmpty(meetingPojo.getLocalIDs())) {
                intent.putExtra("ids", meetingPojo.getLocalIDs());
            } else if( !TextUtils.isEmpty(createLocalID)){
                intent.putExtra("ids",createLocalID);
            }
            startActivityForResult(intent, 3037);
        }
    };
    /**
     * In create mode a member is removed only locally. An empty id marks a local contact and a
     * non-empty id an organisation member. In detail mode the removal goes to the server.
     */
    private DelMemberListener delListener = new DelMemberListener() {
        @Override
        public void delMember(ContactGridItem item) {
            if (isCreate) {
                contactIds.remove(item);
                if ( TextUtils.isEmpty( item.getId() ) && createLocalID!=null ) {
                    // Rebuilds tmpNames without the removed name. Every entry equal to that name
                    // is dropped, so two contacts that share a name are removed together.
                    String[] ids = tmpNames.split(",");
                    String newIds = "";
                    for (String id : ids) {
                        if( !TextUtils.isEmpty( id )){
                            if( !id.equals(item.getName())){
                                newIds += (id + ",");
                            }
                        }
                    }
                    tmpNames = newIds;
                    // Drops entries whose text before the first '-' equals the item's local ID.
                    // For example, "7- - ,9- - ," with local ID 7 splits into "7- - " and "9- - ";
                    // the first starts with "7", so the result is "9- - ,".
                    ids = createLocalID.split(",");
                    newIds = "";
                    for (String id : ids) {
                       if( !TextUtils.isEmpty( id )){
                           String split[] =id.split("-");
                           if( !TextUtils.isEmpty( split[0])){
                               if( !split[0].equals(""+item.getLocalID())){
                                  newIds+=(id + ",");
                               }
                           }
                       }
                    }
                    createLocalID = newIds;

                    localAdapter.remove(item);
                    localAdapter.notifyDataSetChanged();
                    localTV.setText(String.format(C.FROM_CONTACTS, localAdapter.getCount()-1));
                } else {
                    // Only the last matching occurrence of the id is removed, searching from the
                    // end.
                    if (employeeIds != null)
                        for (int i = employeeIds.size() - 1; i >= 0; i--) {
                            if (employeeIds.get(i).equals(item.getId())) {
                                employeeIds.remove(i);
                                break;
                            }
                        }
                    remoteAdapter.remove(item);
                    remoteAdapter.notifyDataSetChanged();
                    remoteTV.setText(String.format(C.FROM_DEPART, remoteAdapter.getCount()-1));
                }
            } else {
                // Ids that start with "#" are temporary users. Their server record is removed over
                // HTTP, and the response is not checked.
                if (item.getId().startsWith("#")) { // 临时用户
                    httpClient.get(MeetingDetailActivity.this, String.format(C.TMP_USERS_REMOVE, item.getId()), new JsonHttpResponseHandler());
                }
                // Marks this removal so the DelMeetingMemberEvent handler sends the "left meeting"
                // tip.
                needPushNotify = true;
                quitMeeting(item.getId());
            }
        }
    };

    //结束会议
    private void dismissMeeting() {

        Dialog dialog = new TwDialogBuilder(MeetingDetailActivity.this)
                .setTitle(R.string.attention)
                .setMessage(getString(R.string.qdyjsghy))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        byte[] data = SendRequest.DismissMeeting(meetingPojo.getCreaterId(), meetingPojo.getMeetId());
                        PushSDK.getInstance().sendData(MeetingDetailActivity.this, data);
                        showDialog();
                        mHandler.postDelayed(dismisstimeOut,15000);
                    }
                })
                .setNegativeButton(R.string.cancel, null).create();
        dialog.show();
    }

    //添加会议成员
    private void addMeetingMumbers(List<String> ids, boolean isCreateMeeting) {
        if (!UtilsHelper.haveInternet()) {
            ToastUtil.showMessage(this, R.string.network_not_available);
            if (waitCreateDialog != null)
                waitCreateDialog.dismiss();
            return;
        }
        StrList members = new StrList();
        for (String st : ids) {
            members.add(st);
        }
        byte[] data = SendRequest.AddMeetingMember(MyApp.getInstance().getAccount().getUserid(), meetingPojo.getMeetId(), members);
        PushSDK.getInstance().sendData(this.getApplication(), data);
        mHandler.postDelayed(addtimeOut,15000);
    }

    //校验输入
    private String validateData() {
        mettingTitle = titleET.getText().toString().trim();
        if (mettingTitle.length() == 0) {
            return getString(R.string.ytbnwk);
        } else if (mettingTitle.length() > 20) {
            return getString(R.string.ytbncg);
        }else if(timeView.getText().toString().compareTo(DateUtil.currentTime())<0){
            return getString(R.string.hysjbxdydqsj);
        } else if (employeeIds.isEmpty()&&TextUtils.isEmpty(tmpNames)) {
            return getString(R.string.qxzcyr);
        }
        return "";
    }

    //显示等待框
    private void showDialog() {
        if (waitCreateDialog != null && waitCreateDialog.isShowing()) {
            waitCreateDialog.dismiss();
        }
        waitCreateDialog = new TwDialogBuilder(MeetingDetailActivity.this)
                .setTitle(R.string.notice).setMessage(getString(R.string.requesting))
                .setRotate().create();
        waitCreateDialog.show();
    }

    /**
     * Same as showDialog, but with the data-loading message; it is used while temporary users are
     * fetched.
     */
    private void showRequestDialog() {
        if (waitCreateDialog != null && waitCreateDialog.isShowing()) {
            waitCreateDialog.dismiss();
        }
        waitCreateDialog = new TwDialogBuilder(MeetingDetailActivity.this).setTitle(R.string.notice).setMessage(getString(R.string.request_data)).setRotate().create();
        waitCreateDialog.show();
    }

    //创建会议
    private void createMessting() {
        String retMsg = validateData(); //校验输入
        if (!TextUtils.isEmpty(retMsg)) {
            Toast.makeText(this, retMsg, Toast.LENGTH_SHORT).show();
            return;
        }
        if (UtilsHelper.haveInternet()) {
            showDialog(); //请求
        } else {
            ToastUtil.showMessage(this, R.string.network_not_available);
            return;
        }
        StrList strList = new StrList();
        for (String id : employeeIds) {
            strList.add(id);
        }
        strList.add(MyApp.getInstance().getAccount().getUserid());
        byte[] data = SendRequest.CreateMeeting(MyApp.getInstance().getAccount().getUserid(), mettingTitle, strList, timeView.getText() + ":00");
        PushSDK.getInstance().sendData(getApplication(), data);
        mHandler.postDelayed(timeOut,15000);
    }

    //提交会议纪要
    private void postComment() {
        String comment = suggestionET.getText().toString().trim();
        if (TextUtils.isEmpty(comment)) {
            ToastUtil.showMessage(this, getString(R.string.hyjlbnwk));
            return;
        }
        if (comment.length() > 500) {
            ToastUtil.showMessage(this, getString(R.string.hyjlzsbnc));
            return;
        }

        if (UtilsHelper.haveInternet()) {
            showDialog();
        } else {
            ToastUtil.showMessage(this, R.string.network_not_available);
            return;
        }
        comment = MyApp.getInstance().getAccount().getName() + "  " + getString(R.string.fby) + DateUtil.currentTime() + "$^$" + comment;  //发表人 + 发表时间
        byte[] data = SendRequest.EndMeeting(MyApp.getInstance().getAccount().getUserid(), meetingPojo.getMeetId(), comment);
        PushSDK.getInstance().sendData(this, data);
    }


    //会议创建成功
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(CreateMeetingEvent event) {
        // The event's MeetingPojo shadows the field of the same name; it is stored in the field too,
        // so that addMeetingMumbers in the registration callback has the meeting id.
        final MeetingPojo meetingPojo=event.getMeetingPojo();
        this.meetingPojo = meetingPojo;

        if (waitCreateDialog != null)
            waitCreateDialog.dismiss();
        // Stops the create timeout before any further work, so the failure dialog can't appear
        // after success.
        mHandler.removeCallbacks(timeOut);
        if (isCreate) {
            // Cleared before the registration callback runs, so that callback sees detail mode.
            isCreate = false;
            FontInfo fontInfo = new FontInfo(); //格式
            fontInfo.szFontType = getString(R.string.song_typeface); //字体
            fontInfo.fontSize = 9;
            fontInfo.fontColor = 0x6E6E6E;
            // The invitation tip joins the creator's name, a fixed phrase and the chosen time. It
            // is sent under the creator's id, saved locally, stored as the conversation's last
            // message and broadcast by message row id.
            String str = MyApp.getInstance().getAccount().getName() + getString(R.string.yqdjcyhy) + "：" + dateTime;  //创建会议的人 + 邀请各位参加会议 + 时间
            String sId = TimeBasedUUIDGenerator.generateId();
            byte[] data = SendRequest.MeetMessage(meetingPojo.getMeetId(), meetingPojo.getMeetingName(), meetingPojo.getCreaterId(), MyApp.getInstance().getAccount().getName(),
                    MessageType.MessageType_Tip, str, fontInfo, sId);
            PushSDK.getInstance().sendData(MeetingDetailActivity.this, data);
            long id = MessagePojo.saveTipMessage(str, meetingPojo.getMeetId(), sId);
            ConversationPojo.saveBatch(MyApp.getInstance().getAccount().getUserid(), meetingPojo.getMeetId(), 0, MyApp.getInstance().getAccount().getName() + ":" + str, 2);
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", id);
            sendBroadcast(intent);
        }
        // With temporary names, the screen stays open: the names are registered, and the returned
        // user ids are added as members. AddMeetingMemberSuccessEvent then writes LocalIDs and
        // finishes.
        if (!TextUtils.isEmpty(tmpNames)) { // 添加临时用户
            RequestParams params = new RequestParams();
            params.put("cid", MyApp.getInstance().getAccount().getCid());
            params.put("vid", MyApp.getInstance().getAccount().getVid());
            params.put("meetingId", meetingPojo.getMeetId());
            params.put("name", tmpNames);
            httpClient.post(MeetingDetailActivity.this, C.TMP_USERS_REGISTER_URL, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        String success = response.getString("success");
                        // The server signals success with the string "true". On any other value
                        // nothing further happens and the screen stays open.
                        if ("true".equals(success)) {
                            if( isCreate){
                                meetingPojo.setLocalIDs("");
                            }
                            JSONArray datas = response.getJSONArray("data");
                            // temIds is rebuilt in response order; the add-success handler pairs
                            // it by index with contactIds.
                            temIds.clear();
                            for (int i = 0, size = datas.length(); i < size; i++) {
                                JSONObject data = datas.getJSONObject(i);
                                tmpNameMap.put(data.getString("userid"), data.getString("nickname"));
                                temIds.add(data.getString("userid"));
                            }
                            addMeetingMumbers(temIds, false);
                        }
                    } catch (JSONException e) {
                        if (waitCreateDialog != null)
                            waitCreateDialog.dismiss();
                        Toast.makeText(MeetingDetailActivity.this, getString(R.string.regist_tmpuser_fail), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (waitCreateDialog != null)
                        waitCreateDialog.dismiss();
                    if (MeetingDetailActivity.this != null) {
                        Toast.makeText(MeetingDetailActivity.this, getString(R.string.qqlszhxxsb), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Without temporary users the flow ends here. The conversation list is refreshed and
            // "messageid" carries the meeting id rather than a saved message row id; then the
            // screen closes and a success toast is shown.
            sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", meetingPojo.getMeetId());
            sendBroadcast(intent);
            finish();
            ToastUtil.showMessage(MeetingDetailActivity.this, getString(R.string.cjhycg));
        }
    }

    /**
     * The same flow as the CreateMeetingEvent handler, but for a meeting passed in directly. It
     * does not clear isCreate or store a conversation entry. addTmpUser uses it in detail mode to
     * register newly picked contacts.
     */
    public void createMeetingSuccess(MeetingPojo meetingPojo) {
        this.meetingPojo = meetingPojo;
        if (waitCreateDialog != null)
            waitCreateDialog.dismiss();
        mHandler.removeCallbacks(timeOut);
        if (isCreate) {
            FontInfo fontInfo = new FontInfo();
            fontInfo.szFontType = getString(R.string.song_typeface);
            fontInfo.fontSize = 9;
            fontInfo.fontColor = 0x6E6E6E;
            String str = MyApp.getInstance().getAccount().getName() + getString(R.string.yqdjcyhy) + "：" + dateTime; // 创建人+邀请与会人员+时间。
            String sId = TimeBasedUUIDGenerator.generateId();
            byte[] data = SendRequest.MeetMessage(meetingPojo.getMeetId(), meetingPojo.getMeetingName(), meetingPojo.getCreaterId(), MyApp.getInstance().getAccount().getName(),
                    MessageType.MessageType_Tip, str, fontInfo, sId);
            PushSDK.getInstance().sendData(this, data);
            long id = MessagePojo.saveTipMessage(str, meetingPojo.getMeetId(), sId);
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", id);
            sendBroadcast(intent);
        }
        if (!TextUtils.isEmpty(tmpNames)) { //有临时用户时先注册
            RequestParams params = new RequestParams(); //注册URL
            params.put("cid", MyApp.getInstance().getAccount().getCid()); //参数
            params.put("vid", MyApp.getInstance().getAccount().getVid());
            // this.meetingPojo is the same object as the parameter, which was assigned at the top
            // of the method.
            params.put("meetingId", this.meetingPojo.getMeetId());
            params.put("name", tmpNames);
            httpClient.post(MeetingDetailActivity.this, C.TMP_USERS_REGISTER_URL, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        String success = response.getString("success");
                        if ("true".equals(success)) {
                            if( isCreate){
                                MeetingDetailActivity.this.meetingPojo.setLocalIDs("");
                            }
                            JSONArray datas = response.getJSONArray("data");
                            temIds.clear();
                            for (int i = 0, size = datas.length(); i < size; i++) {
                                JSONObject data = datas.getJSONObject(i);
                                tmpNameMap.put(data.getString("userid"), data.getString("nickname"));
                                temIds.add(data.getString("userid"));
                            }
                            addMeetingMumbers(temIds, false);
                        }
                    } catch (JSONException e) {
                        if (waitCreateDialog != null)
                            waitCreateDialog.dismiss();
                        Toast.makeText(MeetingDetailActivity.this, getString(R.string.regist_tmpuser_fail), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (waitCreateDialog != null)
                        waitCreateDialog.dismiss();
                    if (MeetingDetailActivity.this != null) {
                        Toast.makeText(MeetingDetailActivity.this, getString(R.string.qqlszhxxsb), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            sendBroadcast(new Intent("zwtx_action_refersh_conversation")); //刷新会话列表
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", meetingPojo.getMeetId());
            sendBroadcast(intent);
            finish();
            ToastUtil.showMessage(MeetingDetailActivity.this, getString(R.string.cjhycg));
        }
    }

    /**
     * A "creatmeetingfail" or "addmeetingfailed" type also cancels the matching timeout. Any other
     * type only shows the message and leaves the pending timeouts queued.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(MeetingFailEvent event) {
        String failtype = event.getFailtype();
        String errmsg = event.getErrmsg();

        if(failtype.equals("creatmeetingfail")){
            mHandler.removeCallbacks(timeOut);
            showMessageTip(errmsg);
        }else if(failtype.equals("addmeetingfailed")){
            mHandler.removeCallbacks(addtimeOut);
            showMessageTip(errmsg);
        }else{
            showMessageTip(errmsg);
        }

    }


    //会议成员被删除
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(DelMeetingMemberEvent event) {
        MeetingPojo meetingPojo=event.getMeetingPojo();
        boolean isMe=event.isMe();
        String quitId= event.getId();
        if (waitCreateDialog != null)
            waitCreateDialog.dismiss();
        mHandler.removeCallbacks(deletetimeOut);
        if (!isMe) { //是否为本身
            String nickname ;
            // The name is looked up in the grid that holds that kind of id: "#" ids in the local
            // grid, others in the organisation grid.
            if ( quitId.startsWith("#")) { //true 意思是临时帐号
                nickname = localAdapter.getPersonName(quitId);
            } else {
                nickname = remoteAdapter.getPersonName(quitId);
            }
            // The tip is sent only for removals made through the delete listener, and only when
            // the name was found. The flag is reset first so that a later event does not repeat
            // the tip.
            if (nickname != null && needPushNotify) {
                needPushNotify = false;
                FontInfo fontInfo = new FontInfo(); //格式
                fontInfo.szFontType = getString(R.string.song_typeface); //宋体
                fontInfo.fontSize = 9;
                fontInfo.fontColor = 0x6E6E6E;
                String str = nickname + getString(R.string.exist_meet); //退出会议提示
                String sId = TimeBasedUUIDGenerator.generateId();
                byte[] data = SendRequest.MeetMessage(meetingPojo.getMeetId(), meetingPojo.getMeetingName(), MyApp.getInstance().getAccount().getUserid(),
                        MyApp.getInstance().getAccount().getName(), MessageType.MessageType_Tip, str, fontInfo, sId);
                PushSDK.getInstance().sendData(this, data);
                long id = MessagePojo.saveTipMessage(str, meetingPojo.getMeetId(), sId);
                Intent intent = new Intent("im_receive_msg");
                intent.putExtra("messageid", id);
                sendBroadcast(intent);

                // As in sendAddMemberMsgTip, only the creator's conversation row gets the tip as
                // its last message.
                if (meetingPojo.getCreaterId().equals(MyApp.getInstance().getAccount().getUserid())) { //自己是创建者
                    ConversationPojo pojo =new Select().from(ConversationPojo.class).
                            where("pid = ? and tid = ? and cid = ?",MyApp.getInstance().getAccount().getUserid(), meetingPojo.getMeetId(),
                                    MyApp.getInstance().getAccount().getCid()).executeSingle();
                    if (pojo != null) { //更新会话
                        pojo.setLastMsg(MyApp.getInstance().getAccount().getName() + ":" + str);
                        pojo.save();
                        pojo.update(true, pojo.getTid());
                        sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
                    }
                }
            }
            // The event's meeting replaces the field before the rebuild. runOnUiThread runs the
            // block at once here, because main-thread delivery already puts it on the UI thread.
            this.meetingPojo = meetingPojo;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    employeeIds.clear();
                    // When EmployeeIDs is empty, convertEmployeeGridItem is not called, so the
                    // organisation grid keeps what it showed before.
                    if( !TextUtils.isEmpty(  MeetingDetailActivity.this.meetingPojo.getEmployeeIDs())){
                        String[] ids = MeetingDetailActivity.this.meetingPojo.getEmployeeIDs().split(",");
                        for (String id : ids) {
                            if (!TextUtils.isEmpty(id)) {
                                employeeIds.add(id);
                            }
                        }
                        convertEmployeeGridItem();
                    }

                    temIds.clear();
                    // With no ContactsIDs left, the local grid is emptied and its label is reset;
                    // otherwise the names in tmpNameMap are filtered again.
                    if( !TextUtils.isEmpty( MeetingDetailActivity.this.meetingPojo.getContactsIDs())){
                        convertTmpUserGridItem();
                    }else {
                        localAdapter.addAll(new ArrayList<ContactGridItem>());
                        localTV.setText(String.format(C.FROM_CONTACTS, localAdapter.getCount() - 1));
                    }
                }
            });
        } else {
            finish();
        }
    }


    //添加会议成员成功
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(AddMeetingMemberSuccessEvent event) {
        String meetId = event.getMeetId();

        if (waitCreateDialog != null)
            waitCreateDialog.dismiss();
        mHandler.removeCallbacks(addtimeOut);
        // The event is handled when no meeting is loaded yet or when its id matches this meeting.
        // Events for other meetings are ignored after the wait dialog and timeout are cleared.
        if (meetingPojo == null || meetingPojo.getMeetId().equals(meetId)) { //会面ID
            if (!isCreate) {
                if (emplyeeList != null && emplyeeList.size() > 0) {
                    Map<String, PersonPojo> persions = IMCache.getInstance().getPersonsCache(); //获取人物资料
                    String str = "";
                    // The tip names at most four members, with "..." added when there are more.
                    // For example, six ids give "a,b,c,d...". An id with no cached person is shown
                    // as the raw id.
                    int i = 0, size = emplyeeList.size() < 4 ? emplyeeList.size() : 4;
                    for (; i < size; i++) {
                        PersonPojo person = persions.get(emplyeeList.get(i));
                        String personName = person != null ? person.getName() : emplyeeList.get(i);
                        if (i != size - 1)
                            str += (personName + ",");
                        else
                            str += personName;
                    }
                    if (emplyeeList.size() > 4)
                        str += "...";
                    sendAddMemberMsgTip(str);
                    emplyeeList.clear();
                }
                // Picked contacts get their own tip, built the same way from their display names.
                if (contactIds.size() > 0) { //开会成员大于0
                    int size = 0;
                    String name;
                    StringBuilder builder = new StringBuilder();
                    size = contactIds.size() < 4 ? contactIds.size() : 4; // 最多4人
                    for (int i = 0; i < size; i++) {
                        if (i != size - 1)
                            builder.append(contactIds.get(i).getName() + ",");
                        else
                            builder.append(contactIds.get(i).getName());
                    }
                    if (contactIds.size() > 4)
                        name = builder.toString() + "...";
                    else
                        name = builder.toString();
                    sendAddMemberMsgTip(name);
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitCreateDialog != null)
                        waitCreateDialog.dismiss();
                    // Reloads the saved meeting by meetingId, so the changes below are written to
                    // the stored row.
                    meetingPojo = new Select().from(MeetingPojo.class).where("meetingId=?", MeetingDetailActivity.this.meetingPojo.getMeetId()).executeSingle();
                    if (temIds.size() != 0) {
                        String localIDs="";
                        if (!TextUtils.isEmpty(meetingPojo.getLocalIDs())) {
                            localIDs= meetingPojo.getLocalIDs()+",";
                        }
                        // Appends one "localID-tempId-name," entry per registered temporary user,
                        // pairing temIds and contactIds by index. For example, local ID 7, temp id
                        // "#3" and name Li give "7-#3-Li,".
                        for (int i = 0; i < temIds.size(); i++) { //本地ID-临时用户ID-名称
                            localIDs+=(contactIds.get(i).getLocalID()+"-"+temIds.get(i) + "-" + contactIds.get(i).getName()+",");
                        }
                        meetingPojo.setLocalIDs(localIDs);
                        meetingPojo.save();
                    }
                    // The grids are refreshed from the reloaded meeting before the pending lists
                    // are cleared.
                    showGridView();
                    contactIds.clear();
                    temIds.clear();

                    // Tests the original intent extra, not the field, which the create event has
                    // already cleared. A newly created meeting closes here and opens the
                    // temporary-user list when LocalIDs is set.
                    if (getIntent().getBooleanExtra("isCreate", false)) {
                        if (MeetingDetailActivity.this != null) {
                            ToastUtil.showMessage(MeetingDetailActivity.this, getString(R.string.tjhyrycg));
                            finish();
                            if( !TextUtils.isEmpty( meetingPojo.getLocalIDs() )){
                                Intent intent=new Intent(MeetingDetailActivity.this,TmpUserActivity.class);
                                intent.putExtra("ids",meetingPojo.getLocalIDs());
                                intent.putExtra("desc",MyApp.getInstance().getAccount().getName()+getString(R.string.yqncjhy)+"["+meetingPojo.getMeetingName()+"]"+getString(R.string.please_to)+C.MEETING_DOWNLOAD_URL+getString(R.string.xzkhd));
                                startActivity(intent);
                                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                        }
                    }
                }
            });
        }
    }

    //会议纪要提交成功
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(EndMeetingSuccessEvent event) {
        String comment = event.getComment();
        meetingPojo.setStatus(0);
        meetingPojo.setComment(comment);
        meetingPojo.save();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitCreateDialog != null)
                    waitCreateDialog.dismiss();
                Toast.makeText(MeetingDetailActivity.this, getString(R.string.hyjytjcg), Toast.LENGTH_SHORT).show();
                String comment = meetingPojo.getComment();
                if (!TextUtils.isEmpty(comment)) {
                    String str[] = comment.split("\\u0024\\u005E\\u0024");
                    if (str.length == 2) {
                        suggestionET.setText(str[1]);
                    }
                }
            }
        });
    }

    /**
     * Closes the wait dialog if it is visible and shows the message as a toast on the UI thread.
     */
    private void showMessageTip(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitCreateDialog != null) {
                    if (waitCreateDialog.isShowing()) {
                        waitCreateDialog.dismiss();
                    }
                }

                ToastUtil.showMessage(MeetingDetailActivity.this, msg);
            }
        });
    }


    //会议已结束
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(DismissMeetingevent event) {
        mHandler.removeCallbacks(dismisstimeOut);
        finish();
    }

}
