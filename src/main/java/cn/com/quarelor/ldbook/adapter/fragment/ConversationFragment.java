package cn.com.quarelor.ldbook.adapter.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.ChatActivity;
import cn.com.quarelor.ldbook.ChoosePostActivity;
import cn.com.quarelor.ldbook.FollowTipActivity;
import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.NetMeetingListActivity;
import cn.com.quarelor.ldbook.NoteActivity;
import cn.com.quarelor.ldbook.NoticeActivity;
import cn.com.quarelor.ldbook.ScanActivity;
import cn.com.quarelor.ldbook.SystemNotificaActivity;
import cn.com.quarelor.ldbook.adapter.ConversationAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.ConnectEvent;
import cn.com.quarelor.ldbook.event.ConnectStatusEvent;
import cn.com.quarelor.ldbook.event.DataRefreshEvent;
import cn.com.quarelor.ldbook.event.DeleteMsgEvent;
import cn.com.quarelor.ldbook.event.FollowTipEvent;
import cn.com.quarelor.ldbook.event.GetLastNoticeEvent;
import cn.com.quarelor.ldbook.event.IsReadEvent;
import cn.com.quarelor.ldbook.event.MoveTopEvent;
import cn.com.quarelor.ldbook.event.NewUserEvent;
import cn.com.quarelor.ldbook.event.ReceiveMsgEvent;
import cn.com.quarelor.ldbook.event.RefershGroupEvent;
import cn.com.quarelor.ldbook.event.RefershLastMsgEvent;
import cn.com.quarelor.ldbook.event.RefershMeetingEvent;
import cn.com.quarelor.ldbook.event.RefreshConverEvent;
import cn.com.quarelor.ldbook.event.RefreshGCLevelEvent;
import cn.com.quarelor.ldbook.event.SystemNotificaDelEvent;
import cn.com.quarelor.ldbook.event.SystemNotificaEvent;
import cn.com.quarelor.ldbook.event.UserNotifyEvent;
import cn.com.quarelor.ldbook.event.UserOnlineEvent;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.QueryTools;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.AdBannerView;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpResponseHandler;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 会话列表
 */
public class ConversationFragment extends ListFragment implements View.OnClickListener, AdapterView.OnItemLongClickListener {
    private final String TAG = getClass().getSimpleName();
    private ConversationAdapter adapter;
    private TextView mTitleView;
    private Button reconnecybutton, notepad;
    private RelativeLayout connecterror;
    private Handler mHandler;
    private View leftBtn;
    private ConnectStatusEvent.ConnectStatus connectFlag;
    private TextView connecterrtext;
    private ImageView spinnerBtn;
    private AdBannerView adView;
    private PopupWindow popupWindow;
    private View popupWindowView;
    ListView listView;
    private Map<String, TalkerRow> conversationMap;
    private SharedPreferences loginshare;
    private boolean isFirst;
    public static long COMPARE_LONG = 3000000000000L;
    private int totalcount = 0;
    private String adJson;
    private View layout_title;
    private View rooView;

    /**
     * Position 0 and system-notification rows (row type 3) get no menu. Returning true consumes
     * the long press, so no item click follows it.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long position) {
        if (i == 0) {
            return true;
        }
        TalkerRow row = (TalkerRow) adapterView.getItemAtPosition(i);

        // 系统通知不弹出菜单
        if (row.getRowType() == 3) {
            return true;
        }

        // A non-zero top time marks a pinned row, so the menu offers unpin instead of pin.
        longClick(row.getTopTime() != 0, row);

        return true;
    }

    /**
     * This builds a fresh full-screen pick_window popup on every call and stores it in the shared
     * popupWindow field. The cancel button is routed through onClick, which dismisses whatever
     * popup that field holds.
     */
    public void longClick(boolean isTop, final TalkerRow row) {

        popupWindowView = LayoutInflater.from(getActivity()).inflate(
                R.layout.pick_window, null);

        popupWindow = new PopupWindow(popupWindowView, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        // A background drawable is set so the focusable popup can be dismissed by an outside touch
        // or by the back key.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        Button btn_top = (Button) popupWindowView
                .findViewById(R.id.button1);
        btn_top.setText(R.string.msg_top);

        Button btn_cancel_top = (Button) popupWindowView.findViewById(R.id.button2);
        btn_cancel_top.setText(R.string.msg_cancel_top);
        Button delTx = (Button) popupWindowView.findViewById(R.id.button4);
        delTx.setVisibility(View.VISIBLE);
        delTx.setText(R.string.remove_talk);
        if (isTop) {
            btn_top.setVisibility(View.GONE);

        } else {
            btn_cancel_top.setVisibility(View.GONE);
        }
        Button cancel = (Button) popupWindowView.findViewById(R.id.button3);
        Button delHc = (Button) popupWindowView.findViewById(R.id.button5);
        delHc.setVisibility(View.GONE);
        cancel.setOnClickListener(this);
        btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Pinning stores the current millis as the top time, and unpinning stores an empty
                // string. The broadcast then reloads the list.
                QueryTools.updateTopTimeConversation(
                        String.valueOf(System.currentTimeMillis()), row.getPid());
                Intent send = new Intent("zwtx_action_refersh_conversation");
                getActivity().sendBroadcast(send);
            }
        });
        btn_cancel_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                QueryTools.updateTopTimeConversation("", row.getPid());
                Intent send = new Intent("zwtx_action_refersh_conversation");
                getActivity().sendBroadcast(send);
            }
        });
        delTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                popupWindow.dismiss();
                // The row is removed from the map and the adapter on the UI thread first, so it
                // disappears at once. The database delete and the server notice then run on the
                // executor.
                conversationMap.remove(row.getPid());
                adapter.removeAtRow(row);
                adapter.notifyDataSetChanged();

                MyApp.getInstance().getExcutorService()
                        .execute(new Runnable() {
                            @Override
                            public void run() {
                                // totalcount is never assigned anywhere except at zero. So when
                                // the adapter is empty, every stored conversation of this user is
                                // deleted, not only this one.
                                if (adapter.getCount() == 0 && totalcount == 0) {
                                    new Delete()
                                            .from(ConversationPojo.class)
                                            .where("pid=?",
                                                    MyApp.getInstance().getAccount().getUserid())
                                            .execute();
                                }
                                // A stored conversation is keyed by pid = own user id, tid = the
                                // other party's id and cid = the account cid. The same triple is
                                // used wherever a conversation is looked up.
                                ConversationPojo pojo = new Select()
                                        .from(ConversationPojo.class)
                                        .where("pid = ? and tid = ? and cid=?",
                                                MyApp.getInstance().getAccount().getUserid(), row.getPid(),
                                                MyApp.getInstance().getAccount().getCid())
                                        .executeSingle();
                                if (pojo != null) {
                                    pojo.delete();
                                }
                                // The server's recent-chat list is told to drop this entry as
                                // well.
                                byte[] bs = SendRequest.RemoveRecentChatMsg(MyApp
                                        .getInstance().getAccount().getUserid(), row.getPid());
                                PushSDK.getInstance().sendData(getActivity(), bs);
                                ((MainTabActivity) getActivity()).checkNotRead();

                                Intent send = new Intent("zwtx_action_refersh_conversation");
                                getActivity().sendBroadcast(send);
                            }
                        });

            }
        });

        popupWindow.showAtLocation(
                (View) popupWindowView.findViewById(R.id.button1), Gravity.CENTER, 0,
                0);
    }

    /**
     * Events can arrive after the fragment has left its activity, so nothing is done without one.
     * The casts assume the host is MainTabActivity.
     */
    BroadcastReceiver sendMsgBroacast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null) {
                return;
            }

            String action = intent.getAction();
            if ("zwtx_action_refersh_conversation".equals(action)) {
                refreshConversation();
                // 检测未读数量
                ((MainTabActivity) getActivity()).checkNotRead();
            } else if ("zwtx_action_refersh_group_name".equals(action)) {
                refreshConversation();
            } else if ("cn.com.quarelor.chat.conversation".equals(action)) {
                // This asks the server for the recent chat list over the push channel.
                byte[] bs;
                bs = RequestTCPMessage
                        .GetRecentChatMsg3(MyApp.getInstance().getAccount().getUserid());
                PushSDK.getInstance().sendData(getActivity(), bs);
            } else if ("zwtx_action_load".equals(action)) {
                refreshConversation();
                ((MainTabActivity) getActivity()).checkNotRead();
            }
        }
    };

    /**
     * Every start broadcasts a reload, so the list and the unread count are refreshed whenever the
     * fragment becomes visible again.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (MyApp.getInstance().isShowAD()) {
            adView.showAD(adJson);
        }
        Intent send = new Intent("zwtx_action_refersh_conversation");
        getActivity().sendBroadcast(send);
    }

    /**
     * The banner is torn down on pause and shown again in onStart.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.onDestroy();
        }
    }

    /**
     * The map, the adapter and the receiver live from onCreate to onDestroy, not with the view. A
     * recreated view therefore reuses the same rows. The receiver and EventBus are unregistered in
     * onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //支持事件总线
        EventBus.getDefault().register(this);
        this.mHandler = new Handler();
        this.conversationMap = new HashMap<String, TalkerRow>();
        this.isFirst = true;
        this.loginshare = getActivity().getSharedPreferences(
                "LOGIN_PREFERENCE", 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("im_send_msg");
        filter.addAction("zwtx_action_load");
        filter.addAction("zwtx_action_draft");
        filter.addAction("zwtx_action_refersh_group_name");
        filter.addAction("zwtx_action_refersh_conversation");
        filter.addAction("cn.com.quarelor.chat.conversation");
        getActivity().registerReceiver(sendMsgBroacast, filter);

        ArrayList<TalkerRow> rowList = new ArrayList<TalkerRow>();
        this.adapter = new ConversationAdapter(getActivity(), rowList);
        // The ad JSON is kept in adJson because the reply may come before or after onCreateView
        // creates adView; both paths show it.
        if (MyApp.getInstance().isShowAD()) {
            ((MainTabActivity) getActivity()).getHttpClient().get(getActivity(), C.AD_ULR, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    adJson = new String(responseBody);
                    if (adView != null) {
                        adView.showAD(new String(responseBody));
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    Logger.e("== adlist onFailure == " + error.getMessage());
                }
            });
        }
        // checkFilePath runs after 1.5 s and is skipped if the fragment has left its activity by
        // then.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (getActivity() != null) {
                    ((MainTabActivity) getActivity()).checkFilePath();
                }
            }
        }, 1500);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long position) {
                final TalkerRow row = (TalkerRow) adapterView.getItemAtPosition(i);
                // A channel row whose closed flag is 0 does not open the chat and shows a toast
                // naming the channel instead.
                if (row.getRowType() == 1) {
                    ChannelPojo pojo = new Select().from(ChannelPojo.class)
                            .where("cid=?", row.getPid()).executeSingle();
                    if (pojo != null && pojo.getClosed() == 0) {
                        String message = "【" + pojo.getChannelName() + "】"
                                + getResources().getString(R.string.closed);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                }

                // 通知
                if (row.getRowType() == 3) {
                    Intent intent = new Intent(getActivity(), SystemNotificaActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    return;
                }
                // 关注提醒
                if (row.getRowType() == 4) {
                    Intent intent = new Intent(getActivity(), FollowTipActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    return;
                }

                // The server is told that the user entered this chat, with state 1, only while
                // connected.
                if (MyApp.getInstance().isConnected()) {
                    byte[] bs = RequestTCPMessage.SetClientUserChatState(MyApp
                            .getInstance().getAccount().getUserid(), row.getPid(), 1);
                    PushSDK.getInstance().sendData(getActivity(), bs);
                }
                Intent intent = new Intent(getActivity(), ChatActivity.class);
                intent.putExtra("user", row);
                startActivityForResult(intent, 3030);
                getActivity().overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                // An unread row is cleared in the database and in memory. The adapter refresh and
                // badge recount wait 1.5 s, while the chat screen opens.
                if (row.getIsRead() != 0) {
                    ConversationPojo pojo = new Select()
                            .from(ConversationPojo.class)
                            .where("pid = ? and tid = ? and cid=?",
                                    MyApp.getInstance().getAccount().getUserid(),
                                    row.getPid(),
                                    MyApp.getInstance().getAccount().getCid())
                            .executeSingle();
                    if (pojo != null) {
                        // This writes back the stored create time unchanged, so marking the
                        // conversation read does not alter its time.
                        pojo.setCreateTime(pojo.getCreateTime());
                        pojo.setIsRead(0);
                        pojo.setIsatmsg(0);
                        pojo.update(false, pojo.getTid());
                    }

                    row.setIsRead(0);

                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                            ((MainTabActivity) getActivity()).checkNotRead();
                        }
                    }, 1500);
                }
            }
        });
        getListView().setOnItemLongClickListener(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.listview, null);
        layout_title = fragment.findViewById(cn.com.quarelor.oa.R.id.layout_title);
        rooView = fragment.findViewById(com.zhihu.matisse.R.id.root);
        this.mTitleView = (TextView) fragment.findViewById(R.id.tv);
        this.leftBtn = fragment.findViewById(R.id.btn_left);
        this.reconnecybutton = (Button) fragment.findViewById(R.id.btn_reconnect);
        this.reconnecybutton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //重新连接
                        EventBus.getDefault().post(new ConnectEvent());
                    }
                });
        this.connecterrtext = (TextView) fragment
                .findViewById(R.id.connecttext);
        this.connecterror = (RelativeLayout) fragment
                .findViewById(R.id.connecterror);
        connecterror.setVisibility(View.GONE);
        connecterror.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //直接跳转到设置页面
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                getActivity().startActivity(intent);
            }
        });
        // The notepad button is wired but kept hidden.
        if (MyApp.getInstance().isShowNotes()) {
            notepad = (Button) fragment.findViewById(R.id.btn_notepad);
            notepad.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(
                            getActivity(),
                            NoteActivity.class);
                    getActivity().startActivity(intent);
                }
            });
            notepad.setVisibility(View.GONE);
        }
        this.spinnerBtn = (ImageView) fragment
                .findViewById(cn.com.quarelor.oa.R.id.btn_switch);
        // With SHOW_CONTACTS_CONVERSATION = 1 the top button opens contacts; otherwise it opens
        // the group and scan popup in onClick.
        if (Constant.getValue("SHOW_CONTACTS_CONVERSATION", 0) == 1) {
            this.spinnerBtn.setImageResource(R.drawable.groupinfo);
        } else {
            this.spinnerBtn.setImageResource(R.drawable.addmass);
        }

        // The activity keeps this bar and shows or hides it from the connection status handler.
        ProgressBar bar = (ProgressBar) fragment.findViewById(R.id.btn_refersh);
        ((MainTabActivity) getActivity()).setProcessBar(bar);
        // Only the first view creation loads the list here. Later loads come from the onStart
        // broadcast.
        if (isFirst) {
            isFirst = false;
            refreshConversation();
            // 检测未读数量
            ((MainTabActivity) getActivity()).checkNotRead();
        }
        if (MyApp.getInstance().isShowAD()) {
            adView = (AdBannerView) fragment.findViewById(R.id.topBar);
            adView.setHandler(mHandler);
            adView.showAD(adJson);
        }
        // An empty stored uid means not logged in. The switch button is hidden, and the left
        // button finishes this activity and opens login. LoginVPN = 1 picks the login activity by
        // its class name.
        if (TextUtils.isEmpty(loginshare.getString("uid", ""))) {
            this.mTitleView.setText(getString(R.string.mess) + " (" + getResources().getString(R.string.nologin) + ")");
            this.leftBtn.setVisibility(View.VISIBLE);
            this.spinnerBtn.setVisibility(View.INVISIBLE);
            this.leftBtn.findViewById(R.id.btn_left).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().finish();
                            Intent intent = null;
                            if (Constant.getValue("LoginVPN", 0) == 1) {
                                intent = new Intent();
                                intent.setClassName(getActivity().getPackageName(),
                                        "cn.com.quarelor.activity.LoginActivity");
                            } else {
                                intent = new Intent(getActivity(), LoginActivity.class);
                            }
                            startActivity(intent);
                        }
                    });
        }

        this.listView = (ListView) fragment.findViewById(android.R.id.list);
        this.listView.setAdapter(adapter);
        spinnerBtn.setOnClickListener(this);
        MyApp.getInstance().getShowPedometer();
        listView.setSelector(R.color.transparent);
        //换肤
        if (Constant.getValue("THEME", 0) == 1) {
            changeBgColor();
        }

        return fragment;
    }

    /**
     * This must run after onCreateView, since it uses rooView and layout_title. A bg_mode of 0
     * gives the light skin, and any other value gives the dark one.
     */
    private void changeBgColor() {
        SharedPreferences sp = getActivity().getSharedPreferences("oa_preference", Activity.MODE_PRIVATE);
        int bg_mode = sp.getInt("bg_mode", 0);
        if (bg_mode == 0) {
            rooView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg);
            layout_title.setBackgroundColor(Color.parseColor("#00a4ec"));
            adapter.setTextColor(Color.parseColor("#333333"));
        } else {
            rooView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg_1);
            layout_title.setBackgroundColor(Color.parseColor("#001830"));
            adapter.setTextColor(Color.WHITE);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * Here that is logged rather than rethrown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        try {
            getActivity().unregisterReceiver(sendMsgBroacast);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * This never returns null. A person missing from the local table gets the tourist name and no
     * icon, and the row type is left at its default.
     */
    private TalkerRow createTalkerRowByid(String talkId) {
        PersonPojo pojo = new Select().from(PersonPojo.class).where("pid = ? and cid = ? and vid=?", talkId, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
        if (pojo == null) {
            TalkerRow conversaTalkerRow = new TalkerRow();
            conversaTalkerRow.setPid(talkId);
            conversaTalkerRow.setName(getResources().getString(R.string.tourist));
            return conversaTalkerRow;
        }
        TalkerRow conversaTalkerRow = new TalkerRow();
        conversaTalkerRow.setPid(talkId);
        conversaTalkerRow.setIcon(pojo.getIcon());
        conversaTalkerRow.setName(pojo.getName());
        return conversaTalkerRow;
    }

    /**
     * Channels are looked up only in IMCache, so this returns null when the channel is not cached.
     */
    private TalkerRow createTalkerRowByChannlId(String talkId) {
        if (IMCache.getInstance().containsByKey(talkId)) {
            ChannelPojo pojo = IMCache.getInstance().getByKey(talkId);
            TalkerRow conversaTalkerRow = new TalkerRow();
            conversaTalkerRow.setPid(talkId);
            conversaTalkerRow.setName(pojo.getChannelName());
            conversaTalkerRow.setRowType(1);
            conversaTalkerRow.setIcon(pojo.getIcon());
            return conversaTalkerRow;
        }
        return null;
    }

    /**
     * 通过会议ID生成talkerrow
     */
    private TalkerRow createTalkerRowByMeetingId(String talkId) {
        MeetingPojo pojo = new Select().from(MeetingPojo.class).where("meetingId = ?", talkId).executeSingle();
        if (pojo != null) {
            TalkerRow conversaTalkerRow = new TalkerRow();
            conversaTalkerRow.setPid(talkId);
            conversaTalkerRow.setName(pojo.getMeetingName());
            //将rowtype换成2(会议类型)
            conversaTalkerRow.setRowType(2);
            return conversaTalkerRow;
        }
        return null;
    }

    /**
     * @category 刷新会话界面
     */
    private void refreshConversation() {
        new ExpandAsyncTask<Object, Void, List<TalkerRow>>() {
            @Override
            protected List<TalkerRow> doInBackground(Object... params) {
                List<TalkerRow> rows = QueryTools.queryConversations(conversationMap);

                return rows;
            }

            @Override
            protected void onPostExecute(List<TalkerRow> rows) {
                // For these three customized IDs the row with pid "xttz" is left out of the list.
                if ("ntsw".equals(MyApp.getInstance().getCustomizedID()) ||
                        "zfb".equals(MyApp.getInstance().getCustomizedID()) ||
                        "zwt".equals(MyApp.getInstance().getCustomizedID())) {
                    List<TalkerRow> list2 = new ArrayList<TalkerRow>();
                    for (int i = 0; i < rows.size(); i++) {
                        if (!"xttz".equals(rows.get(i).getPid())) {
                            list2.add(rows.get(i));
                        }
                    }
                    adapter.addAll(list2);
                } else {
                    adapter.addAll(rows);
                }
                if (adapter.getCount() == 0 && totalcount == 0) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }.executeExpand();

    }

    /**
     * A result code of 0 (RESULT_CANCELED) is ignored, so data is non-null only in the branches
     * below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        // This branch handles a new group. The result must carry the ChannelPojo as "channel". The
        // map gets the row only if the id is absent, but the adapter always gets it, and a reload
        // broadcast follows.
        if (requestCode == 3028) {
            //处理群聊
            TalkerRow row = new TalkerRow();
            ChannelPojo pojo = (ChannelPojo) data.getSerializableExtra("channel");
            row.setRowType(1);
            row.setName(pojo.getChannelName());
            row.setPid(pojo.getChannelId());

            ConversationPojo cPojo = (ConversationPojo) new Select().from(ConversationPojo.class)
                    .where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), pojo.getChannelId(),
                            MyApp.getInstance().getAccount().getCid()).executeSingle();
            if (cPojo != null) {
                row.setLastMsg(cPojo.getLastMsg());
            }
            if (!conversationMap.containsKey(pojo.getChannelId())) {
                conversationMap.put(pojo.getChannelId(), row);

            }
            adapter.addItem(row);
            MyApp.getContext().sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
        } else if (requestCode == 3030) {//聊天
            // Returning from a chat drops that talker's row from the adapter but keeps it in the
            // map. Then the message screens are told to refresh.
            String talkId = data.getStringExtra("pid");
            if (conversationMap.containsKey(talkId)) {
                TalkerRow tRow = conversationMap.get(talkId);
                adapter.removeAtRow(tRow);
                adapter.notifyDataSetChanged();
            }
            Intent send = new Intent("im_refersh_msg");
            send.putExtra("model", "refersh");
            MyApp.getContext().sendBroadcast(send);
        }
    }

    /**
     * One handler serves the switch button, the cancel button of the long-press menu and the items
     * of the group popup. Every dismiss acts on the popup most recently built.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case cn.com.quarelor.oa.R.id.btn_switch:
                if (Constant.getValue("SHOW_CONTACTS_CONVERSATION", 0) == 1) {
                    FragmentUtil.navigateToInNewActivity(getActivity(),
                            ContactsFragment.class, null);
                } else {
                    popupWindowView = LayoutInflater.from(getActivity()).inflate(
                            R.layout.mass_window, null);

                    popupWindow = new PopupWindow(popupWindowView, WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());

                    TextView mass_message = (TextView) popupWindowView
                            .findViewById(R.id.mass_message);
                    mass_message.setOnClickListener(this);

                    TextView mass_message1 = (TextView) popupWindowView.findViewById(R.id.mass_message1);
                    mass_message1.setOnClickListener(this);
                    // linear1 is hidden unless CHATFORALL = 1. SCAN = 1 is checked afterwards, so
                    // it shows the row again and turns mass_message into scan login.
                    if (Constant.getValue("CHATFORALL", 0) != 1) {
                        popupWindowView.findViewById(R.id.linear1).setVisibility(View.GONE);
                    }
                    if (Constant.getValue("SCAN", 0) == 1) {
                        popupWindowView.findViewById(R.id.linear1).setVisibility(View.VISIBLE);
                        mass_message.setText("扫码登录");
                        mass_message.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_scan, 0, 0, 0);
                    }
                    popupWindow.showAsDropDown(spinnerBtn, -126, 24);
                }
                break;
            case R.id.button1:
                popupWindow.dismiss();
                if (Constant.getValue("PERSON_CHOOSE", 0) == 1) {
                    intent = new Intent(getActivity(),
                            ChoosePostActivity.class);
                } else {
                    intent = new Intent(getActivity(),
                            ForwardActivity.class);
                }
                intent.putExtra("checked", true);
                intent.putExtra("model", "createGroup");
                startActivityForResult(intent, 3028);
                break;
            case R.id.button3:
                popupWindow.dismiss();
                break;
            case R.id.button4:
                popupWindow.dismiss();
                startActivity(new Intent(getActivity(), NetMeetingListActivity.class));
                break;
            case R.id.button5:
                popupWindow.dismiss();

                break;
            case R.id.mass_message:
                popupWindow.dismiss();
                // mass_message works only when "isonline" is set in LOGIN_PREFERENCE. With SCAN =
                // 1 it opens the scanner, matching the relabelled item.
                boolean isOnline = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).getBoolean("isonline", false);
                if (isOnline) {
                    if (Constant.getValue("SCAN", 0) == 1) {
                        intent = new Intent(getActivity(), ScanActivity.class);
                    } else {
                        intent = new Intent(getActivity(), NoticeActivity.class);
                    }
                    startActivity(intent);
                } else {
                    ToastUtil.showMessage(getActivity(), R.string.need_login_tip);
                }
                break;
            case R.id.mass_message1:
                popupWindow.dismiss();
                // Group creation returns through onActivityResult with request code 3028.
                if (Constant.getValue("PERSON_CHOOSE", 0) == 1) {
                    intent = new Intent(getActivity(),
                            ChoosePostActivity.class);
                } else {
                    intent = new Intent(getActivity(),
                            ForwardActivity.class);
                }
                intent.putExtra("checked", true);
                intent.putExtra("model", "createGroup");
                startActivityForResult(intent, 3028);
                break;
        }
    }

    /**
     * This may be called from any thread. All its work, including the database delete and the
     * server notice, runs on the UI thread, and nothing happens once the fragment is detached.
     */
    public void updateconversation(final String tid) {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {

                conversationMap.remove(tid);

                adapter.removeAtRow(adapter.findRow(tid));
                adapter.notifyDataSetChanged();
                if (adapter.getCount() == 0 && totalcount == 0) {
                    new Delete()
                            .from(ConversationPojo.class)
                            .where("pid=?",
                                    MyApp.getInstance().getAccount().getUserid())
                            .execute();
                }
                ConversationPojo pojo = new Select()
                        .from(ConversationPojo.class)
                        .where("pid = ? and tid = ? and cid=?",
                                MyApp.getInstance().getAccount().getUserid(),
                                tid,
                                MyApp.getInstance().getAccount()
                                        .getCid()).executeSingle();
                if (pojo != null) {
                    pojo.delete();
                }
                byte[] bs = SendRequest.RemoveRecentChatMsg(MyApp.getInstance().getAccount().getUserid(), tid);// 删除服务端聊天列表
                PushSDK.getInstance().sendData(getActivity(), bs);
                ((MainTabActivity) getActivity()).checkNotRead();
            }
        });
    }

    /**
     * 刷新会话（聊天界面发送消息通知）
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(RefreshConverEvent event) {
        Logger.e("-----------> check map msg bug : onUserEvent RefreshConverEvent<-------------");
        // The event is handled only when Utils.isFastClick() returns true; otherwise it is
        // dropped.
        if (!Utils.isFastClick()) {
            return;
        }
        Logger.e("-----------> 发送消息==<-------------");
        String content = event.getContent();
        String talkerId = event.getPid();
        // Chat type 0 is a person, 1 is a channel and 2 is a meeting, matching the row builders
        // below.
        int chatType = event.getChannel();
        TalkerRow talkerRow = conversationMap.get(talkerId);

        // A talker not yet listed gets a new row, which is added to both the adapter and the map
        // so later events find it.
        if (talkerRow == null) {
            if (chatType == 0) {
                talkerRow = createTalkerRowByid(talkerId);
            } else if (chatType == 1) {
                talkerRow = createTalkerRowByChannlId(talkerId);
            } else if (chatType == 2) {
                talkerRow = createTalkerRowByMeetingId(talkerId);
            }
            adapter.addItem(talkerRow);
            conversationMap.put(talkerId, talkerRow);
        }

        talkerRow.setIsRead(0);
        talkerRow.setTime("" + Utils.getServerTime(System.currentTimeMillis()));
        if (chatType == 0) {
            talkerRow.setLastMsg(content);
        } else {
            talkerRow.setLastMsg(MyApp.getInstance().getAccount().getName() + ":" + content);
        }
        Logger.e("-----------> check map msg bug : getMsgbody <-------------");
        ConversationPojo pojo = new Select().from(ConversationPojo.class)
                .where("pid = ? and tid = ? and cid=?",
                        MyApp.getInstance().getAccount().getUserid(), talkerRow.getPid(), MyApp.getInstance().getAccount().getCid())
                .executeSingle();
        if (pojo == null) {
            pojo = new ConversationPojo();
            pojo.setPid(MyApp.getInstance().getAccount().getUserid());
            pojo.setTid(talkerRow.getPid());
            pojo.setCid(MyApp.getInstance().getAccount().getCid());
        }
        pojo.setIsRead(0);
        if (chatType == 0) {
            pojo.setLastMsg(content);
        } else {
            // Group messages are stored as "$^$" + own user id + "$^$" + content, so
            // RefershLastMsgEvent can later rebuild "sender name:content". The row on screen gets
            // "name:content" straight away.
            pojo.setLastMsg("$^$" + MyApp.getInstance().getAccount().getUserid() + "$^$" + content);
        }
        pojo.setcType(chatType);
        pojo.update(true, pojo.getTid());
        adapter.getLastTime(talkerRow);
        adapter.notifyDataSetChanged();
    }

    /**
     * 群消息刷新
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(RefreshGCLevelEvent event) {
        final String targetID = event.getPid();
        MyApp.getInstance().getExcutorService().submit(new Runnable() {

            @Override
            public void run() {
                byte[] bs = SendRequest.NotifyUserSendStatus(MyApp.getInstance()
                        .getAccount().getUserid(), targetID, true);
                Logger.e("-----------> check map msg bug : sendData <-------------");
                Logger.e("class ：" + ConversationFragment.this);
                PushSDK.getInstance().sendData(getActivity(), bs);
            }

        });

    }


    /**
     * 消息提醒
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(UserNotifyEvent event) {
        // 收到通知判断当前聊天窗口是否有该会话，有则刷新消息
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent("im_refersh_msg");
        getActivity().sendBroadcast(intent);
        //重新计算联系人回话
        refreshConversation();
    }

    /**
     * 用户上线
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(UserOnlineEvent event) {
        String userId = event.getSzUserID();
        if (conversationMap.containsKey(userId)) {
            TalkerRow row = conversationMap.get(event.getSzUserID());
            adapter.getOnline(row);
        }


    }


    /**
     * 系统通知
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(GetLastNoticeEvent event) {
        refreshConversation();
        ((MainTabActivity) getActivity()).checkNotRead();

    }


    /**
     * 新的系统通知
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(SystemNotificaEvent event) {
        refreshConversation();
        ((MainTabActivity) getActivity()).checkNotRead();
    }

    /**
     * 关注提醒
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(FollowTipEvent event) {
        refreshConversation();
        ((MainTabActivity) getActivity()).checkNotRead();
    }

    /**
     * 刷新群组信息
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(RefershGroupEvent event) {
        String sGid = event.getGroupID();
        if (sGid != null) {
            TalkerRow tRow = conversationMap.get(sGid);
            if (tRow != null) {

                conversationMap.remove(sGid);
                adapter.removeAtRow(tRow);
                adapter.notifyDataSetChanged();
                ((MainTabActivity) getActivity()).checkNotRead();
            }
        }


    }

    /**
     * 将列表移动到顶部
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(MoveTopEvent event) {
        getListView().setSelection(0);
        adapter.notifyDataSetChanged();

    }

    /**
     * 删除会议信息
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(RefershMeetingEvent event) {
        String sGid = event.getMeetingID();

        if (sGid != null) {
            TalkerRow tRow = conversationMap.get(sGid);
            if (tRow != null) {

                conversationMap.remove(sGid);
                adapter.removeAtRow(tRow);
                adapter.notifyDataSetChanged();
                ((MainTabActivity) getActivity()).checkNotRead();
            }
        } else {//不是会议id,需要把会话列表刷新
            refreshConversation();
            ((MainTabActivity) getActivity()).checkNotRead();
        }

    }


    /**
     * 加入新联系人
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(NewUserEvent event) {
        StringBuffer sb = new StringBuffer();
        for (String userid : event.getUserList()) {
            sb.append(userid).append(",");
        }
        RequestParams params = new RequestParams();
        params.put("uid", sb.toString());
        String host = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/findims?vid=%s", MyApp.getInstance().getAccount().getVid());
        ((MainTabActivity) getActivity()).getHttpClient().post(host, params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    if (response.getBoolean("success")) {
                        if (response.has("data")) {
                            List<PersonPojo> pojos = PersonPojo.parse(response.getJSONArray("data"));
                            for (PersonPojo pojo : pojos) {
                                if (pojo.getCid().equals(MyApp.getInstance().getAccount().getCid())) {
                                    PersonPojo personPojo = new Select().from(PersonPojo.class).where("pid = ? and vid=? and cid=?", pojo.getPid(), MyApp.getInstance().getAccount().getVid(), MyApp.getInstance().getAccount().getCid()).executeSingle();
                                    if (null == personPojo) {
                                        pojo.save();
                                    }
                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.e("== PersonRequest == " + throwable.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.e("== PersonRequest == " + throwable.getMessage());
            }

        });


    }

    /**
     * 修改last_message
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(RefershLastMsgEvent event) {
        if (event.getTargetID() != null) {
            String lastMsg = event.getMsg();
            // The pattern splits on the "$^$" separator that group messages are stored with when
            // this user sends. For example, "$^$u1$^$hi" splits into "", "u1" and "hi", which is
            // three parts. The middle part is looked up as the sender. Any other shape is shown
            // unchanged.
            String[] res = event.getMsg().split("\\u0024\\u005E\\u0024");
            if (res.length == 3) {
                PersonPojo pojo = new Select().from(PersonPojo.class).where("pid = ? and cid = ? and vid=?", res[1], MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
                // A known sender is shown as "name:" before the text. An unknown sender gets the
                // unknown-user string with no colon.
                String name = pojo == null ? getResources().getString(R.string.uknown) : pojo.getName() + ":";
                lastMsg = name + res[2];
            }

            // The text is written to both the map row and the adapter row, since the two lookups
            // may return different objects. A talker missing from the map is left alone.
            TalkerRow tRow = conversationMap.get(event.getTargetID());
            if (tRow != null) {
                tRow.setLastMsg(lastMsg);
                TalkerRow row = adapter.findRow(event.getTargetID());
                if (row != null) row.setLastMsg(lastMsg);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 接收消息
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ReceiveMsgEvent event) {
        TalkerRow tr = conversationMap.get(event.getmPojo().getTalker());
        if (tr == null) {
            if (event.getGroupName() != null) {
                tr = new TalkerRow();
                tr.setPid(event.getmPojo().getTalker());
                tr.setName(event.getGroupName());
            } else {
                tr = createTalkerRowByid(event.getmPojo().getTalker());
                if (tr == null) {
                    return;
                }
                ChannelPojo channelPojo = new Select().from(ChannelPojo.class).where("cid=?", event.getmPojo().getTalker()).executeSingle();
                if (channelPojo != null)
                    tr.setName(channelPojo.getChannelName());
            }
            conversationMap.put(event.getmPojo().getTalker(), tr);
        } else {
            adapter.remove(tr);
        }

        tr.setLastMsg(event.getmPojo().getContent());
        tr.setRowType(event.getmType());
        tr.setIcon(event.getmPojo().getIcon());
        if (event.getmPojo().getTalker().equals(MyApp.getInstance().getCurrentConversationId())) {
            // The open chat screen is told about the message only when this talker's conversation
            // is the current one.
            Intent in = new Intent("im_receive_msg");
            in.putExtra("messageid", event.getmPojo().getId());
            getActivity().sendBroadcast(in);
        }
        if (!TextUtils.isEmpty(String.valueOf(event.getTime()))) {
            tr.setTime(String.valueOf(event.getTime()));
        }
        tr.setIsRead(event.getReadNum());
        tr.setIsAtmessage(event.getAtNum());
        tr.setType(event.getmPojo().getMsgType());
        ((MainTabActivity) getActivity()).checkNotRead();
        adapter.addItem(tr);
        adapter.notifyDataSetChanged();
    }

    /**
     * 消息被删除
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final DeleteMsgEvent event) {
        MyApp.getInstance().getExcutorService()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        Method.ChatType type = event.geteChatType();

                        String talkId = event.getSzLastMsgUserID();
                        String srcId = event.getConversationId();
                        String lastMsg = event.getLastMsg();
                        long lastMillTime = event.getSzLastMsgTime();

                        if ("".equals(lastMsg)) {
                            new Delete().from(ConversationPojo.class)
                                    .where("tid=?", talkId).execute();
                            // For user chats the row is keyed by the last message's user id; for
                            // other chat types it is keyed by the conversation id.
                            updateconversation((type == Method.ChatType.User_Chat) ? talkId : srcId);
                            getActivity().sendBroadcast(
                                    new Intent(
                                            "zwtx_action_refersh_conversation"));
                        } else {
                            final TalkerRow row = conversationMap
                                    .get(talkId);
                            row.setTime(String.valueOf(lastMillTime));
                            row.setLastMsg(event.getLastMsg());
                            NameKeyStorage.getDateMMdd(lastMillTime);

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        adapter.getLastTime(row);
                                        adapter.notifyDataSetChanged();
                                    }

                                });
                            }
                        }
                    }
                });
    }

    /**
     * 编辑连接状态提示
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ConnectStatusEvent event) {
        this.connectFlag = event.getmConnectStatus();
        String extras = event.getMsg();
        if (mTitleView == null) {
            return;
        }
        //设置信息栏会话状态信息
        //1.已连接
        if (connectFlag == ConnectStatusEvent.ConnectStatus.NOMAL) {
            this.mTitleView.setText(getString(R.string.mess));
            this.reconnecybutton.setVisibility(View.INVISIBLE);
            this.connecterror.setVisibility(View.GONE);
            ((MainTabActivity) getActivity()).showProcessBar(View.GONE);
        } else if (connectFlag == ConnectStatusEvent.ConnectStatus.NET_ERROR) {//2.连接出错
            this.mTitleView.setText(getString(R.string.mess)
                    + getString(R.string.no_client));
            this.connecterrtext.setText(getString(R.string.network_not_available));
            this.reconnecybutton.setVisibility(View.VISIBLE);
            this.connecterror.setVisibility(View.VISIBLE);
            ((MainTabActivity) getActivity()).showProcessBar(View.GONE);
        } else if (connectFlag == ConnectStatusEvent.ConnectStatus.RETRYING) {//3、重连
            this.mTitleView.setText(extras);
            this.reconnecybutton.setVisibility(View.INVISIBLE);
            this.connecterror.setVisibility(View.GONE);
            ((MainTabActivity) getActivity()).showProcessBar(View.VISIBLE);
        } else if (connectFlag == ConnectStatusEvent.ConnectStatus.NO_NETWORK) {//4.没有网络
            this.mTitleView.setText(getString(R.string.mess)
                    + getString(R.string.no_client));
            this.connecterrtext.setText(getString(R.string.network_not_available));
            this.reconnecybutton.setVisibility(View.INVISIBLE);
            this.connecterror.setVisibility(View.VISIBLE);
            ((MainTabActivity) getActivity()).showProcessBar(View.GONE);
        } else if (connectFlag == ConnectStatusEvent.ConnectStatus.RECEIVING) {//5.接收
            this.mTitleView.setText(R.string.receiving);
            this.reconnecybutton.setVisibility(View.INVISIBLE);
            this.connecterror.setVisibility(View.GONE);
            ((MainTabActivity) getActivity()).showProcessBar(View.VISIBLE);
        } else if (connectFlag == ConnectStatusEvent.ConnectStatus.CONNECTING) {//6.连接中
            this.mTitleView.setText(R.string.connecting);
            this.reconnecybutton.setVisibility(View.INVISIBLE);
            this.connecterror.setVisibility(View.GONE);
            ((MainTabActivity) getActivity()).showProcessBar(View.VISIBLE);
        }
    }

    /**
     * 已读
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(IsReadEvent event) throws JSONException {
        ConversationPojo conversationPojo = new Select().from(
                ConversationPojo.class)
                .where("conversation_type = ?", event.cType)
                .executeSingle();
        if (event.type == 1) {
            conversationPojo.setIsRead(conversationPojo.getIsRead() - 1);
            if (conversationPojo.getIsRead() < 1) {
                conversationPojo.setIsRead(0);
            }
        } else {
            conversationPojo.setIsRead(0);
        }
        conversationPojo.save();
        ((MainTabActivity) getActivity()).checkNotRead();
        refreshConversation();
    }

    /**
     * 发起会话
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ActionUserEvent event) {
        if (event.getRow() != null) {
            TalkerRow tRow = conversationMap.get(event.getRow().getPid());
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("user", event.getRow());
            intent.putExtra("imgPath", event.getImgPath());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            TalkerRow row = event.getRow();
            byte[] bs = RequestTCPMessage.SetClientUserChatState(MyApp
                    .getInstance().getAccount().getUserid(), row.getPid(), 1);
            PushSDK.getInstance().sendData(getActivity(), bs);
            startActivityForResult(intent, 3030);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            if (tRow != null && tRow.getIsRead() != 0) {
                ConversationPojo pojo = new Select()
                        .from(ConversationPojo.class)
                        .where("pid = ? and tid = ? and cid=?",
                                MyApp.getInstance().getAccount().getUserid(),
                                tRow.getPid(),
                                MyApp.getInstance().getAccount().getCid())
                        .executeSingle();
                if (pojo != null) {
                    // Unlike an item tap, this path stamps the current time as the create time
                    // when clearing unread.
                    pojo.setCreateTime(MyApp.getInstance().getCurrentTime());
                    pojo.setIsRead(0);
                    pojo.setIsatmsg(0);
                    pojo.update(true, pojo.getTid());
                }
                tRow.setIsRead(0);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        ((MainTabActivity) getActivity()).checkNotRead();
                    }
                }, 1000);
            }
        }

    }

    /**
     * 系统通知删除
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(SystemNotificaDelEvent event) {
        refreshConversation();
        ((MainTabActivity) getActivity()).checkNotRead();
    }

    /**
     * Event type 1 re-applies the skin colours.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(DataRefreshEvent event) {
        if (event.type == 1) {
            changeBgColor();
        }
    }


}
