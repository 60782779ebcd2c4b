/*
 * Shows a group chat's members in a searchable grid, with actions to mute, switch exit approval,
 * rename, change the head picture, set admins, transfer, and leave or dissolve the group. Requests
 * go out as SendRequest byte arrays through PushSDK and replies return as EventBus events. Where a
 * progress dialog is raised, a timeout Runnable is posted on mHandler and the reply handler
 * removes it. The member reply rebuilds sourcePojo, the ordered full list that toSearch filters
 * into the adapter. Without a stored ChannelPojo for the group, onCreate stops before the grid and
 * menu rows are wired.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.GridMumberAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.DeleteGroupHeadEvent;
import cn.com.quarelor.ldbook.event.DeleteSelfGroupEvent;
import cn.com.quarelor.ldbook.event.GetGroupInfoSuccessEvent;
import cn.com.quarelor.ldbook.event.GroupUserExitStateEvent;
import cn.com.quarelor.ldbook.event.ManagerGroupEvent;
import cn.com.quarelor.ldbook.event.RenameGroupEvent;
import cn.com.quarelor.ldbook.event.RequestEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;

public class ChannelMemberActivity extends BaseActivity implements ConfigureTitleBar, AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Resolved once, when the class is first loaded, from MyApp.getContext(), so that context must
     * already exist by then. setInfo fills the two %s with the online count and then memberCount:
     * 3 online of 12 members renders as the qcy text followed by " (3/12)".
     */
    private static final String SUBTITLE_FORMAT = MyApp.getContext().getResources().getString(R.string.qcy)+" (%s/%s)";

    /**
     * Holds what the grid shows, which toSearch may narrow to matches; sourcePojo keeps the
     * unfiltered list it is refilled from.
     */
    private GridMumberAdapter adapter;

    private PopupWindow popupWindow;
    private View popupWindowView;

    /**
     * The group being shown, read from the "user" extra. Its getPid() is the group id sent with
     * every request, the cid used to find the ChannelPojo row and the talker used when deleting
     * messages.
     */
    private TalkerRow target;

    /**
     * Passed unchanged as the last argument of both GroupMessage3 calls; nothing in this class
     * adds ids to it.
     */
    private Method.StrList userIds = new Method.StrList();

    private EditText searchEditText;

    private TextView subTV;
    private TextView nameTV;

    /**
     * Local ActiveAndroid row for the group, found by cid in onCreate. Its createId decides
     * isMainGroup and the creator's place in the grid. RenameGroupEvent updates its name and icon
     * in memory only, as no save() is called here.
     */
    private ChannelPojo thisChannel;

    private ImageView iv_clear;

    private boolean isAdminGroup;
    /**
     * True when the signed-in user id equals the channel's createId. It selects dissolve over quit
     * and enables the long-press admin dialog. With CREATE_GROUP_OTHER set to 1 it also enables
     * the right bar button.
     */
    private boolean isMainGroup;
    /**
     * Replaced in onCreate by the IMCache persons cache, keyed by pid. Member and admin ids
     * missing from it are skipped when the grid is built, and ManagerGroupEvent expects the
     * changed user to be present in it.
     */
    private Map<String, PersonPojo> personMap = new HashMap<>();
    /**
     * Set when a long press is refused because the admin limit is reached. That handler returns
     * false, which lets the item click after the press go through; onItemClick then only resets
     * this flag instead of opening the contact page.
     */
    private boolean onContextMenu = false;

    /**
     * Registered in onCreate for the "im_online_msg" action and unregistered in onDestroy. Each
     * broadcast recounts online members through setInfo.
     */
    private BroadcastReceiver OnlineCast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            setInfo();
        }
    };
    private CheckBox btswitch;
    private ImageView logoView;
    private Button mumber_delete;
    private LinearLayout linNumberTq; //退群审核布局的显示隐藏
    private LinearLayout mumberTqPerson;
    private LinearLayout linTqPerson;//退群审核布局的显示隐藏

    /**
     * Like the other exit-approval views, it is looked up only when EXIT_GROUP_EXAMINE is 1 and
     * stays null otherwise. The visibility code in onCreate repeats that config check before
     * touching it.
     */
    private CheckBox switchExamineBtn;
    /**
     * The ChannelPojo version string. For the creator, "1" checks switchExamineBtn and shows
     * linTqPerson; any other value unchecks the switch and hides that row.
     */
    private String isVersionExamine;
    private TextView mumber_num_name;
    /**
     * Only ids found in personMap are counted, so it can be lower than the size of the server's
     * member list. It feeds the subtitle, the name line and the delete screen's "member" extra.
     */
    private int memberCount;//成员人数
    /**
     * Counts the admins from the last member reply that exist in personMap. onItemLongClick
     * refuses to promote another member once it equals 2.
     */
    private int adminCount;
    /**
     * Created in onCreate on the main thread, before request() first posts to it. It runs the four
     * timeout Runnables. Each is posted when its request goes out and removed when the reply event
     * arrives, on back and in onDestroy.
     */
    private Handler mHandler;

    /**
     * Full grid order from the last member reply: creator, admins, the other members, then the add
     * and delete marker items when the user may manage the group. Search filters from it, setInfo
     * counts online users over it, and findAllPersons and isAdmin read it.
     */
    private List<PersonPojo> sourcePojo;
    /**
     * Fires 30 seconds after request() unless GetGroupInfoSuccessEvent removes it first. It
     * replaces the progress dialog with a retry-or-close dialog.
     */
    private Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
            showloadfaileddialog();
        }
    };
    /**
     * Assigned the reply's szGroupUserList reference itself, so DeleteGroupHeadEvent removes ids
     * from that same list in place.
     */
    private Method.StrList pojoList;
    private LinearLayout mumber_editname;

    /**
     * Posted for 15 seconds by leaveGroup and removed by DeleteSelfGroupEvent or request(). When
     * it fires, the user can retry leaveGroup or close the page.
     */
    private Runnable leavegrouptimeOut = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
            showleavegrouploadfaileddialog();
        }
    };
    /**
     * Posted for 15 seconds when a typed rename is sent, and removed by RenameGroupEvent. Firing
     * only shows a failure toast.
     */
    private Runnable renamegrouptimeOut = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
            Toast.makeText(ChannelMemberActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Posted for 15 seconds by adminDo and removed in the ManagerGroupEvent handler. Firing only
     * shows a failure toast.
     */
    private Runnable setadmingrouptimeOut = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
            Toast.makeText(ChannelMemberActivity.this, getResources().getString(R.string.request_fail), Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Opens NotifyActivity with the group passed as the "user" extra; mumber_gx below opens
     * GroupFileActivity the same way.
     */
    private LinearLayout mumber_gg;
    private LinearLayout mumber_gx;

    public BarItem getLeft() {
        BarItem bar = new BarItem();
        bar.drawable = R.drawable.to_back;
        return bar;
    }

    /**
     * Supplies the more button, whose clicks reach this activity's onClick. It does so only for
     * the creator and only when the CREATE_GROUP_OTHER config is 1; otherwise it returns null.
     * isMainGroup stays false until onCreate has found the channel.
     */
    public BarItem getRight() {
        BarItem bar = new BarItem();
        bar.drawable = R.drawable.btn_more;
        bar.listener = this;
        if (isMainGroup && Constant.getValue("CREATE_GROUP_OTHER",0)==1) return bar;
        return null;
    }
    @Override
    public String getBarTitle() {
        return "";
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            backClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removing all four Runnables keeps a pending timeout from opening a retry dialog or a toast
     * after finish() has been called.
     */
    private void backClick() {
        mHandler.removeCallbacks(timeOut);
        mHandler.removeCallbacks(leavegrouptimeOut);
        mHandler.removeCallbacks(renamegrouptimeOut);
        mHandler.removeCallbacks(setadmingrouptimeOut);
        finish();
    }

    /**
     * Its only button finishes the activity, so the page closes once the user acknowledges the
     * missing connection.
     */
    private void showHasnoNetwork() {
        new TwDialogBuilder(this).setTitle(R.string.notice).setMessage(getResources().getString(R.string.nonet)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    /**
     * Shown by timeOut. OK retries with request(), which posts a new 30-second timeOut; Cancel
     * finishes the activity.
     */
    private void showloadfaileddialog(){
        new TwDialogBuilder(this).setTitle(R.string.notice).setMessage(getResources().getString(R.string.request_fail)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                request();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    /**
     * Shown by leavegrouptimeOut. OK repeats leaveGroup, which posts a new 15-second timeout;
     * Cancel finishes the activity.
     */
    private void showleavegrouploadfaileddialog(){
        new TwDialogBuilder(this).setTitle(R.string.notice).setMessage(getResources().getString(R.string.request_fail)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                leaveGroup();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mumber_grid);
        // Registers with EventBus before any request is sent, so the member reply cannot arrive
        // unobserved.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction("im_online_msg");
        registerReceiver(OnlineCast,intentFilter);
        // Must exist before request() and the timeout posts that follow in this method use it.
        mHandler = new Handler();
        // The caller must put a TalkerRow under "user". Its name is used right away and its pid
        // for every request.
        target = (TalkerRow) getIntent().getSerializableExtra("user");
        personMap = IMCache.getInstance().getPersonsCache();
        sourcePojo = new ArrayList<>();
        adapter = new GridMumberAdapter(ChannelMemberActivity.this);
        iv_clear = (ImageView) findViewById(R.id.cit_search_delete);
        iv_clear.setOnClickListener(this);
        iv_clear.setVisibility(View.GONE);
        searchEditText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
        subTV = (TextView) findViewById(R.id.text_info);
        nameTV = (TextView) findViewById(R.id.name);
        logoView = (ImageView) findViewById(com.zhihu.matisse.R.id.image);
        nameTV.setText(target.getName());
        // The exit-approval views are found by resource name with getIdentifier, and only when
        // EXIT_GROUP_EXAMINE is 1.
        if (Constant.getValue("EXIT_GROUP_EXAMINE", 0) == 1) {
            linNumberTq = (LinearLayout) findViewById(getResources().getIdentifier("lin_number_tq", "id", getPackageName()));
            mumberTqPerson = (LinearLayout) findViewById(getResources().getIdentifier("mumber_tq_person", "id", getPackageName()));
            switchExamineBtn = (CheckBox) findViewById(getResources().getIdentifier("switch_examine_btn", "id", getPackageName()));
            linTqPerson = (LinearLayout) findViewById(getResources().getIdentifier("lin_tq_person", "id", getPackageName()));

            // Opens PersonAuditListFragment with the group passed as "target".
            mumberTqPerson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("target", target);
                    FragmentUtil.navigateToInNewFragment(ChannelMemberActivity.this, PersonAuditListFragment.class, bundle);
                }
            });
            switchExamineBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click has already flipped the box, so isChecked is the new state.
                    // Unchecking asks first: Cancel checks the box again and OK sends exit state
                    // "1". Checking sends "0" at once. The server's answer arrives as
                    // GroupUserExitStateEvent and is shown as a toast.
                    if (!switchExamineBtn.isChecked()) {
                        TwDialogBuilder builder = new TwDialogBuilder(ChannelMemberActivity.this);
                        // The positive slot carries the cancel label and the negative slot the OK
                        // label, so the request is sent from the negative callback. The mute
                        // switch below uses the same layout.
                        builder.setTitle(R.string.notice).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switchExamineBtn.setChecked(true);
                            }
                        }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // A failure while building or sending the request is only
                                    // logged, and the box keeps the state the user gave it.
                                    byte[] sendData = SendRequest.SetGroupUserExitState(MyApp.getInstance().getAccount().getUserid(), target.getPid(), "1");
                                    PushSDK.getInstance().sendData(ChannelMemberActivity.this, sendData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.e(e.getMessage());
                                }
                            }
                        }).setMessage(getResources().getString(R.string.qsh_limit)).create().show();

                    } else {
                        try {
                            byte[] sendData = SendRequest.SetGroupUserExitState(MyApp.getInstance().getAccount().getUserid(), target.getPid(), "0");
                            PushSDK.getInstance().sendData(ChannelMemberActivity.this, sendData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                        }
                    }
                }
            });
        }
        // The mute switch follows the same pattern: unchecking is confirmed and sends disturb
        // state 1, while checking sends 0. GetGroupInfoSuccessEvent later sets it checked exactly
        // when the server state is not 1, which matches this mapping.
        btswitch = (CheckBox) findViewById(R.id.switch_btn);
        btswitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.switch_btn) {
                    if (!btswitch.isChecked()) {
                        TwDialogBuilder builder = new TwDialogBuilder(ChannelMemberActivity.this);
                        builder.setTitle(R.string.notice).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                btswitch.setChecked(true);
                            }
                        }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    byte[] sendData = SendRequest.SetGroupDisturbState(MyApp.getInstance().getAccount().getUserid(), target.getPid(), 1);
                                    PushSDK.getInstance().sendData(ChannelMemberActivity.this, sendData);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger.e(e.getMessage());
                                }
                            }
                        }).setMessage(getResources().getString(R.string.pbqxx)).create().show();

                    } else {
                        try {
                            byte[] sendData = SendRequest.SetGroupDisturbState(MyApp.getInstance().getAccount().getUserid(), target.getPid(), 0);
                            PushSDK.getInstance().sendData(ChannelMemberActivity.this, sendData);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                        }
                    }
                }
            }
        });
        // The IME search key and every text change both run toSearch, so filtering happens as the
        // user types.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    toSearch();
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only while there is text. Tapping it empties the field,
                // which lands back here and restores the full list.
                if (!TextUtils.isEmpty(searchEditText.getText())) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
                toSearch();
            }
        });
        // Everything after this lookup depends on the stored channel. When the row is missing, the
        // grid gets no adapter, no member request is sent and the rows below are never looked up.
        thisChannel = new Select().from(ChannelPojo.class).where("cid=?", target.getPid()).executeSingle();
        if(thisChannel==null) return;
        // Official channels use a bundled icon. Others load "postdata/<icon>" from file base URL
        // 0, and an empty icon leaves the view as it is.
        if(IMCache.getInstance().isOfficial(thisChannel.getChannelId())){
            AvatarUtil.displayLoaclAvatar(R.drawable.icon_official, logoView);
        }else if(!TextUtils.isEmpty(thisChannel.getIcon())) {
            AvatarUtil.displayAvatar(MyApp.getInstance().getFileBaseUrl(0)
                    +String.format("postdata/%s", thisChannel.getIcon()), logoView);
        }
            // Creator check: the signed-in user id must equal the channel's createId.
            isMainGroup = MyApp.getInstance().getAccount().getUserid().equals(thisChannel.getCreateId());
            isVersionExamine = thisChannel.getVersion();

            GridView gridView = (GridView) findViewById(R.id.menu_gridView);
            gridView.setOnItemLongClickListener(this);
            gridView.setOnItemClickListener(this);
            gridView.setAdapter(adapter);
            // Without a connection, the dialog closes the page instead of sending the member
            // request.
            if (!NetworkUtil.isNetworkConnected(ChannelMemberActivity.this)) {
                showHasnoNetwork();
            } else {
                request();
            }
            // Only the creator sees the exit-approval row, and its switch mirrors
            // isVersionExamine.
            if (Constant.getValue("EXIT_GROUP_EXAMINE", 0) == 1) {
                if (isMainGroup) {
                    linNumberTq.setVisibility(View.VISIBLE);
                    if ("1".equals(isVersionExamine)) {
                        linTqPerson.setVisibility(View.VISIBLE);
                        switchExamineBtn.setChecked(true);
                    } else {
                        linTqPerson.setVisibility(View.GONE);
                        switchExamineBtn.setChecked(false);
                    }
                } else {
                    linNumberTq.setVisibility(View.GONE);
                }
            }
            // These rows are wired only after the channel is found. mumber_num_name stays null
            // when the channel is missing, which setInfo allows for.
            mumber_gg = (LinearLayout) findViewById(R.id.mumber_gg);
            mumber_gg.setOnClickListener(this);
            mumber_gx = (LinearLayout) findViewById(R.id.mumber_gx);
            mumber_gx.setOnClickListener(this);
            mumber_num_name = (TextView) findViewById(R.id.mumber_num_name);
            mumber_delete = (Button) findViewById(R.id.mumber_delete);
            mumber_delete.setOnClickListener(this);
            mumber_editname = (LinearLayout) findViewById(R.id.mumber_editname);
            mumber_editname.setOnClickListener(this);
    }

    /**
     * Toggles one member's admin role. A member whose admin value is 1 is removed from the admin
     * list, and any other value sets them as admin. The progress dialog is raised on the UI thread
     * and the 15-second timeout is posted before the request is built on the executor, so a reply
     * cannot arrive before the timeout it must cancel. The request carries the channel's createId
     * as the acting user.
     */
    private void adminDo(final PersonPojo pojo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.geting_request_tip);
            }
        });
        mHandler.postDelayed(setadmingrouptimeOut, 15000);
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                String userID = pojo.getPid();
                byte[] sendData = null;
                if (pojo.getAdmin() == 1) {
                    sendData = SendRequest.RemoveGroupAdmin(thisChannel.getCreateId(), thisChannel.getChannelId(), userID);
                } else {
                    sendData = SendRequest.SetGroupAdmin(thisChannel.getCreateId(), thisChannel.getChannelId(), userID);
                }
                PushSDK.getInstance().sendData(ChannelMemberActivity.this, sendData);
            }
        });
    }

    /**
     * The grid mixes members with two checked marker items, told apart by name: an empty name is
     * the add button and "delete" is the delete button. Both open ForwardActivity with the group
     * pid and the id list from findAllPersons; the delete path uses "delete" mode and passes
     * memberCount. Other items open that member's contact page, if an employee row exists.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PersonPojo persion = (PersonPojo) parent.getItemAtPosition(position);
        if (persion.isChecked() && TextUtils.isEmpty(persion.getName())) {
            Intent i = new Intent(ChannelMemberActivity.this, ForwardActivity.class);
            i.putExtra("checked", true);
            i.putExtra("ids", adapter.findAllPersons(sourcePojo, isMainGroup, thisChannel.getCreateId(),true));
            i.putExtra("pid", target.getPid());
            startActivity(i);
        } else if (persion.isChecked() && !TextUtils.isEmpty(persion.getName())) {
            // Only the delete path checks the connection before leaving the page.
            if (!NetworkUtil.isNetworkConnected(ChannelMemberActivity.this)) {
                showHasnoNetwork();
                return;
            }
            Intent i = new Intent(ChannelMemberActivity.this, ForwardActivity.class);
            i.putExtra("checked", true);
            i.putExtra("member", memberCount);
            i.putExtra("ids", adapter.findAllPersons(sourcePojo, isMainGroup, thisChannel.getCreateId(), false));
            i.putExtra("pid", target.getPid());
            i.putExtra("model", "delete");
            startActivity(i);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            // A click that directly follows a refused long press only clears onContextMenu.
            if (!onContextMenu) {
                PersonPojo pojo = (PersonPojo) parent.getItemAtPosition(position);
                // Contact details come from the employee row matched by uname, and a member
                // without one is ignored.
                EmpRow employeeRow = DepartPojo.findEmployeeRow(pojo.getUname());
                if (employeeRow == null) return;
                ContactModel contactModel = new ContactModel();
                contactModel.setPname(employeeRow.getName());
                contactModel.setPpost(employeeRow.getSubtitle());
                contactModel.setEmployeehomephone(employeeRow.getHomephone());
                contactModel.setUname(employeeRow.getUname());
                contactModel.setPofficenumber(employeeRow.getOfficephone());
                contactModel.setPphonenumber_1(employeeRow.getMobile1());
                contactModel.setPphonenumber_2(employeeRow.getMobileshort1());
                contactModel.setLiantong(employeeRow.getMobile2());
                contactModel.setLiantongshort(employeeRow.getMobileshort2());
                contactModel.setEmployeetelecomphone(employeeRow.getMobile3());
                contactModel.setEmployeetelecomphoneshort(employeeRow.getMobileshort3());
                contactModel.setPsecgroupname(employeeRow.getDepartId());
                contactModel.setLevel(employeeRow.getLevel());

                // The contact page receives the filled ContactModel, the member's pid and a flag
                // to show its chat button.
                Intent intent = new Intent(ChannelMemberActivity.this, ContactDetailActivity.class);
                intent.putExtra("obj", contactModel);
                intent.putExtra("pid", pojo.getPid());
                intent.putExtra("showChatBotton", true);
                startActivity(intent);
            } else {
                onContextMenu = false;
            }
        }
    }

    /**
     * Ignores the signed-in user. Otherwise it wraps the member as a TalkerRow of row type 0 and
     * posts an ActionUserEvent.
     */
    private void toChat(PersonPojo contact) {
        if (contact.getPid().equals("" + MyApp.getInstance().getAccount().getUserid())) return;
        TalkerRow talker = new TalkerRow();
        talker.setName(contact.getName());
        talker.setUname(contact.getUname());
        talker.setIcon(contact.getIcon());
        talker.setPid(contact.getPid());
        talker.setRowType(0);
        EventBus.getDefault().post(new ActionUserEvent(talker, ""));
    }

    /**
     * An empty query restores sourcePojo into the adapter. Otherwise marker items are skipped, and
     * a member stays when its name contains the query as typed or its full spelling from
     * UtilsHelper.getFullSpell starts with the query, ignoring case. Example: with the full
     * spelling "zhangsan", the query "ZH" matches through the second test even if the name does
     * not contain it.
     */
    private void toSearch() {
        if (TextUtils.isEmpty(searchEditText.getText())) {
            // addAll is given the whole unfiltered list, markers included.
            adapter.addAll(sourcePojo);
        } else {
            adapter.clear();
            String s = searchEditText.getText().toString();
            for (PersonPojo row : sourcePojo) {
                if(row.isChecked()) continue;
                if (row.getName().contains(s)) {
                    adapter.addItem(row);
                } else {
                    if (row.getFirstLatter().toLowerCase().startsWith(s.toLowerCase())) {
                        adapter.addItem(row);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Handles the page's own views and the group menu popup. The head-picture popup reuses the ids
     * button1 to button4 but has its own listener, so these button cases apply only to
     * group_edit_window.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cit_search_delete:
                // Emptying the field fires the TextWatcher, which hides the icon and reloads the
                // full list.
                searchEditText.setText("");
                break;
            case R.id.mumber_delete:
                if (!NetworkUtil.isNetworkConnected(ChannelMemberActivity.this)) {
                    showHasnoNetwork();
                    return;
                } else {
                    showConfirmDialog();
                }
                break;
            // Builds the group menu. An ordinary member (neither creator nor admin) gets only
            // button1, relabelled exist_group, which leads to the leave confirmation. For the
            // creator or an admin, button1 to button4 are hidden and button6, transfer, is shown.
            case R.id.btn_right:
                // The keyboard is hidden first so it does not stay over the full-screen popup.
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                popupWindowView = LayoutInflater.from(ChannelMemberActivity.this).inflate(R.layout.group_edit_window, null);
                popupWindow = new PopupWindow(popupWindowView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                // A PopupWindow needs a background drawable to be dismissed by outside touches on
                // older Android versions.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setAnimationStyle(R.style.popupAnimation);

                if (!isMainGroup && !adapter.isAdmin(MyApp.getInstance().getAccount().getUserid(), sourcePojo)) {
                    Button buttonExist = (Button) popupWindowView.findViewById(R.id.button1);
                    buttonExist.setText(R.string.exist_group);
                    popupWindowView.findViewById(R.id.button2).setVisibility(View.GONE);
                    popupWindowView.findViewById(R.id.button3).setVisibility(View.GONE);
                    buttonExist.setOnClickListener(ChannelMemberActivity.this);
                } else {
                    popupWindowView.findViewById(R.id.button1).setOnClickListener(ChannelMemberActivity.this);
                    popupWindowView.findViewById(R.id.button1).setVisibility(View.GONE); // 群内添加成员
                                        popupWindowView.findViewById(R.id.button6).setVisibility(View.VISIBLE);
                                        popupWindowView.findViewById(R.id.button6).setOnClickListener(ChannelMemberActivity.this);
                    popupWindowView.findViewById(R.id.button2).setOnClickListener(ChannelMemberActivity.this);
                    popupWindowView.findViewById(R.id.button2).setVisibility(View.GONE); // 群内删除成员
                    popupWindowView.findViewById(R.id.button4).setVisibility(View.GONE); // 群内编辑群名称
                    popupWindowView.findViewById(R.id.button4).setOnClickListener(ChannelMemberActivity.this);
                    popupWindowView.findViewById(R.id.button3).setOnClickListener(ChannelMemberActivity.this);
                    popupWindowView.findViewById(R.id.button3).setVisibility(View.GONE); // 群内解散群组
                    popupWindowView.findViewById(R.id.back).setOnClickListener(ChannelMemberActivity.this);
                }
                popupWindowView.findViewById(R.id.back).setOnClickListener(ChannelMemberActivity.this);

                popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1), Gravity.CENTER, 0, 0);
                break;
            // Transfer opens ForwardActivity in "transfer" mode with the member ids and then
            // finishes this activity, so returning from that screen does not land back here.
            case R.id.button6://转群
                popupWindow.dismiss();
                if (!NetworkUtil.isNetworkConnected(ChannelMemberActivity.this)) {
                    showHasnoNetwork();
                    return;
                } else {
                    Intent i = new Intent(ChannelMemberActivity.this, ForwardActivity.class);
                    i.putExtra("checked", true);
                    i.putExtra("ids", adapter.findAllPersons(sourcePojo, isMainGroup, thisChannel.getCreateId(), false));
                    i.putExtra("pid", target.getPid());
                    i.putExtra("model", "transfer");
                    startActivity(i);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                }
                break;
            // Creators and admins go to ForwardActivity to pick new members. Anyone else reaches
            // this case through the exist_group label and gets the leave confirmation.
            case R.id.button1: // 群内添加成员
                if (!NetworkUtil.isNetworkConnected(ChannelMemberActivity.this)) {
                    showHasnoNetwork();
                    return;
                } else {
                    if (isMainGroup || adapter.isAdmin(MyApp.getInstance().getAccount().getUserid(), sourcePojo)) {
                        Intent i = new Intent(ChannelMemberActivity.this, ForwardActivity.class);
                        i.putExtra("checked", true);
                        i.putExtra("ids", adapter.findAllPersons(sourcePojo, isMainGroup, thisChannel.getCreateId(), true));
                        i.putExtra("pid", target.getPid());
                        startActivity(i);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        showConfirmDialog();
                    }
                    popupWindow.dismiss();
                }
                break;
            // Opens ForwardActivity in "delete" mode, the same screen the delete marker item
            // opens.
            case R.id.button2:// 删除成员
                if (!NetworkUtil.isNetworkConnected(ChannelMemberActivity.this)) {
                    showHasnoNetwork();
                    return;
                } else {
                    Intent i = new Intent(ChannelMemberActivity.this, ForwardActivity.class);
                    i.putExtra("checked", true);
                    i.putExtra("ids", adapter.findAllPersons(sourcePojo, isMainGroup, thisChannel.getCreateId(), false));
                    i.putExtra("pid", target.getPid());
                    i.putExtra("model", "delete");
                    startActivity(i);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                popupWindow.dismiss();
                break;
            case R.id.button4:// 编辑群名称
                if (!NetworkUtil.isNetworkConnected(ChannelMemberActivity.this)) {
                    showHasnoNetwork();
                }
                showEditGroupName();
                popupWindow.dismiss();
                break;
            // Tapping the name row renames the group only for the creator or an admin; taps by
            // other users do nothing.
            case R.id.mumber_editname:
                if (!isMainGroup && !adapter.isAdmin(MyApp.getInstance().getAccount().getUserid(), sourcePojo)) {
                    return;
                } else {
                    if (!NetworkUtil.isNetworkConnected(ChannelMemberActivity.this)) {
                        showHasnoNetwork();
                    }
                    showEditGroupName();
                }
                break;
            // Both roles get showConfirmDialog, which labels the action dissolve or quit according
            // to isMainGroup.
            case R.id.button3:
                if (!NetworkUtil.isNetworkConnected(ChannelMemberActivity.this)) {
                    showHasnoNetwork();
                    return;
                } else {
                    if (!isMainGroup) {
                        showConfirmDialog();
                    } else {
                        showConfirmDialog();
                    }
                }
                popupWindow.dismiss();
                break;

            // The group logo gets this listener only for the creator or an admin of a non-official
            // group. The pick_window popup offers camera, gallery and cancel through
            // buttonOnClickListener, and its button4 is hidden.
            case com.zhihu.matisse.R.id.image:
                popupWindowView = LayoutInflater.from(ChannelMemberActivity.this).inflate(
                        R.layout.pick_window, null);
                popupWindow = new PopupWindow(popupWindowView,
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setAnimationStyle(R.style.popupAnimation);
                popupWindowView.findViewById(R.id.button1).setOnClickListener(
                        buttonOnClickListener);
                popupWindowView.findViewById(R.id.button2).setOnClickListener(
                        buttonOnClickListener);
                popupWindowView.findViewById(R.id.button3).setOnClickListener(
                        buttonOnClickListener);
                popupWindowView.findViewById(R.id.button4).setVisibility(View.GONE);
                popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1),
                        Gravity.CENTER, 0, 0);
                break;
            case R.id.mumber_gg:
                Intent notifyIntent = new Intent(ChannelMemberActivity.this, NotifyActivity.class);
                notifyIntent.putExtra("user", target);
                startActivity(notifyIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.mumber_gx:
                Intent gxIntent = new Intent(ChannelMemberActivity.this, GroupFileActivity.class);
                gxIntent.putExtra("user", target);
                startActivity(gxIntent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            // Dismisses the open group menu popup.
            case R.id.back:
                popupWindow.dismiss();
                break;
        }

    }

    /**
     * The confirm button reads dissolve_group for the creator and quit for others, over the
     * sfqdjsqz message. Cancel has no listener and only closes the dialog. Confirm calls
     * leaveGroup, which chooses between dissolving and leaving by the same isMainGroup flag.
     */
    private void showConfirmDialog() {
        String message = getResources().getString(R.string.sfqdjsqz);
        int negativeBtnText = R.string.dissolve_group;
        if (!isMainGroup) {
            message = getResources().getString(R.string.sfqdjsqz);
            negativeBtnText = R.string.quit;
        }
        new TwDialogBuilder(this).setTitle(R.string.notice)
                .setMessage(message)
                .setPositiveButton(R.string.cancel, null).setNegativeButton(
                negativeBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leaveGroup();
                    }
                }).create().show();
    }

    /**
     * Asks for a new name and sends it with SetGroupName. Names that are blank after trimming are
     * refused. The length limit is 20 characters when getCustomizedID() matches the value checked
     * here and 10 otherwise. For example, a 12-character name is rejected with groupname_maxlen
     * under the 10-character limit but accepted under the 20-character one.
     */
    private void showEditGroupName() {
        TwDialogBuilder alert = new TwDialogBuilder(ChannelMemberActivity.this);
        final EditText rename = alert.setEditView(getResources().getString(R.string.enter_group_name));
        alert.setTitle(R.string.notice).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons hide the keyboard opened for the edit field as the dialog closes.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rename.getWindowToken(), 0);
            }
        }).setNegativeButton(R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(rename.getWindowToken(), 0);
                            // The length is measured on the text as typed, so leading and trailing
                            // spaces count toward the limit and are sent with the name.
                            String newGroupName = rename.getText().toString();
                            if (!TextUtils.isEmpty(newGroupName.trim())) {
                                if ("tongztx".equals(MyApp.getInstance().getCustomizedID())) {
                                    if (newGroupName.length() > 20) {
                                        Toast.makeText(ChannelMemberActivity.this, getResources().getString(R.string.groupname_maxlen_20), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                } else {
                                    if (newGroupName.length() > 10) {
                                        Toast.makeText(ChannelMemberActivity.this, getResources().getString(R.string.groupname_maxlen), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                // The fourth argument is the head picture. Here it is empty, while
                                // imgResponseHandler sends the same request with the current name
                                // and an uploaded file. The reply arrives as RenameGroupEvent,
                                // which clears the 15 s timeout: posted before the request, as in adminDo.
                                showProgressDialog(R.string.geting_request_tip);
                                mHandler.postDelayed(renamegrouptimeOut, 15000);
                                byte[] sendData = SendRequest.SetGroupName(MyApp.getInstance().getAccount().getUserid(), target.getPid(), newGroupName, "");
                                PushSDK.getInstance().sendData(ChannelMemberActivity.this, sendData);

                            } else {
                                // This branch is reached only for blank input, so the length test
                                // here sees only whitespace. Eleven spaces show
                                // group_name_to_long; three spaces show group_name_empty_tip.
                                if (rename.getText().toString().length() > 10)
                                    ToastUtil.showMessage(ChannelMemberActivity.this, R.string.group_name_to_long);
                                else
                                    ToastUtil.showMessage(ChannelMemberActivity.this, R.string.group_name_empty_tip);

                            }

                    }
                });
        alert.create().show();
    }

    /**
     * Dissolves the group when the user is its creator, otherwise leaves it. Leaving first sends
     * the group a tip made of the user's name plus the exist_group text. It saves the tip locally,
     * broadcasts "im_receive_msg" with its row id, and then sends DelGroupMember with a list
     * holding only the user's own id. The 15-second timeout is posted before the background work
     * starts, and DeleteSelfGroupEvent ends the flow.
     */
    private void leaveGroup() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.geting_request_tip);
            }
        });
        mHandler.postDelayed(leavegrouptimeOut, 15000);
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                byte[] sendData = null;
                if (isMainGroup) {
                    sendData = SendRequest.DismissGroup(
                            thisChannel.getCreateId(), thisChannel.getChannelId());
                } else {
                    Method.FontInfo fontInfo = new Method.FontInfo();
                    fontInfo.szFontType = getResources().getString(R.string.song_typeface);
                    // Font type, size and colour for the tip message; the ManagerGroupEvent tip
                    // uses the same three values.
                    fontInfo.fontSize = (byte) 9;
                    fontInfo.fontColor = 0x6E6E6E;
                    // The same uuid goes to the sent message and to the locally saved tip row.
                    String uuid = TimeBasedUUIDGenerator.generateId();
                    String name = MyApp.getInstance().getAccount().getName() + getResources().getString(R.string.exist_group);
                    byte[] msg = RequestTCPMessage.GroupMessage3(
                            thisChannel.getChannelId(), thisChannel.getChannelName(),
                            MyApp.getInstance().getAccount().getUserid(), MyApp.getInstance().getAccount().getName(), Method.MessageType.MessageType_Tip,
                            name, fontInfo, uuid, userIds);
                    long messageid = MessagePojo.saveTipMessage(name, thisChannel.getChannelId(), uuid);
                    Intent intent = new Intent("im_receive_msg");
                    intent.putExtra("messageid", messageid);
                    sendBroadcast(intent);
                    PushSDK.getInstance().sendData(ChannelMemberActivity.this.getApplication(), msg);
                    Method.StrList list = new Method.StrList();
                    list.add(MyApp.getInstance().getAccount().getUserid());
                    sendData = SendRequest.DelGroupMember(MyApp.getInstance().getAccount().getUserid(), thisChannel.getChannelId(), list);
                }
                PushSDK.getInstance().sendData(ChannelMemberActivity.this, sendData);
            }
        });
    }

    /**
     * Clears the local records of the group: the conversation keyed by user, group and account
     * cid, the ChannelPojo row, and every MessagePojo whose talker is the group. Result code 1
     * with the group pid is set before finish().
     */
    public void deleteChannelMsg() {
        ConversationPojo user = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?",
                MyApp.getInstance().getAccount().getUserid(), target.getPid(), MyApp.getInstance().getAccount().getCid()).executeSingle();
        ChannelPojo channelPojo = new Select().from(ChannelPojo.class).where("cid=?", target.getPid()).executeSingle();
        if (user != null) user.delete();
        if (channelPojo != null) channelPojo.delete();
        new Delete().from(MessagePojo.class).where("talker = ? ", target.getPid()).execute();
        Intent intent = new Intent();
        intent.putExtra("pid", target.getPid());
        ChannelMemberActivity.this.setResult(1, intent);
        finish();
    }

    /**
     * Loads the member list. A pending leave timeout is removed first, so it cannot fire during
     * the load. The progress dialog goes through runOnUiThread because request() is also started
     * from an executor thread by DeleteGroupHeadEvent. The 30-second timeOut is posted before the
     * request is queued, and GetGroupInfoSuccessEvent ends the flow.
     */
    public void request() {
        if (leavegrouptimeOut != null) {
            mHandler.removeCallbacks(leavegrouptimeOut);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.geting_groupmember_tip);
            }
        });
        mHandler.postDelayed(timeOut, 30000);
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                byte[] data = SendRequest.UserGetGroupMemberInfo2(MyApp.getInstance().getAccount().getUserid(), target.getPid());
                PushSDK.getInstance().sendData(ChannelMemberActivity.this, data);
            }
        });
    }

    /**
     * Unregisters from EventBus and the online receiver and removes every timeout, so no callback
     * reaches the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if(OnlineCast!=null) unregisterReceiver(OnlineCast);
        if (timeOut != null || leavegrouptimeOut != null || renamegrouptimeOut != null || setadmingrouptimeOut != null) {
            mHandler.removeCallbacks(timeOut);
            mHandler.removeCallbacks(leavegrouptimeOut);
            mHandler.removeCallbacks(renamegrouptimeOut);
            mHandler.removeCallbacks(setadmingrouptimeOut);
        }
    }

    /**
     * Rebuilds the grid from the server's member and admin ids. Each id found in personMap is
     * counted, reset to admin 0 and given its full spelling for search. The creator is kept aside
     * with admin 2, and the others go into the adapter. Admin ids are then marked 1 and moved from
     * the adapter to adminPojos. Ordering and the marker items are added later on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final GetGroupInfoSuccessEvent event) {
        final Method.GroupInfo2 groupInfo = event.getGroupInfo();
        Logger.i("==GetGroupInfoSuccessEvent==" + groupInfo);
        pojoList = groupInfo.szGroupUserList;
        // Counters and the creator are reset because this activity can receive the event several
        // times, through RequestEvent and DeleteGroupHeadEvent reloads.
        memberCount = 0;
        adminCount = 0;
        groupMainPerson = null;
        int groupSize = groupInfo.szGroupUserList.size();
        adapter.clear();
        sourcePojo.clear();
        final List<PersonPojo> adminPojos = new ArrayList<>();
        for (int i = 0; i < groupSize; i++) {
            String pid = groupInfo.szGroupUserList.get(i);
            final PersonPojo person = personMap.get(pid);
            if (person != null) {
                memberCount++;
                person.setAdmin(0);
                person.setFirstLatter(UtilsHelper.getFullSpell(person.getName()));
                if (person.getPid().equals(thisChannel.getCreateId())) {
                    groupMainPerson = person;
                    groupMainPerson.setAdmin(2);
                } else {
                    adapter.addItem(person);
                }
            }
        }
        // As in the member loop, admin ids missing from personMap are ignored and not counted.
        int adminSize = groupInfo.szAdminList.size();
        for (int j = 0; j < adminSize; j++) {
            String pid = groupInfo.szAdminList.get(j);
            final PersonPojo person = personMap.get(pid);
            if (person != null) {
                person.setAdmin(1);
                adapter.remove(person);
                adminPojos.add(person);
                adminCount++;
            }
        }
        // The UI work is queued on the executor and posted back to the UI thread, so it runs after
        // this handler has returned.
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                        if (btswitch != null) {
                            // A server disturb state of 1 leaves the mute switch unchecked,
                            // matching the 1 sent when the switch is unchecked.
                            btswitch.setChecked(groupInfo.iGroupDisturbState != 1);
                        }
                        mHandler.removeCallbacks(timeOut);
                        if (groupMainPerson != null) {
                            // Final order: creator, admins by name, then the sorted members.
                            // adminPojos is sorted in reverse Chinese collation, and each entry is
                            // pushed to the front, which reverses it again. Admins sorted as C, B,
                            // A end up as A, B, C ahead of the other members, and the creator is
                            // then pushed in front of all of them.
                            adapter.sort();
                            Collections.sort(adminPojos, new Comparator<PersonPojo>() {
                                @Override
                                public int compare(PersonPojo lhs, PersonPojo rhs) {
                                    return -Collator.getInstance(Locale.CHINA).compare(lhs.getName(), rhs.getName());
                                }
                            });
                            for (PersonPojo admin : adminPojos) {
                                adapter.addFirstItem(admin);
                            }
                            adapter.addFirstItem(groupMainPerson);
                            // sourcePojo is filled from the adapter after ordering, so search, the
                            // online count and isAdmin all see the same order.
                            sourcePojo.addAll(adapter.getAll());
                        }
                        // isAdmin reads sourcePojo, so this check must stay after sourcePojo is
                        // filled. For managers, the camera view is shown and the logo becomes
                        // clickable on non-official groups. Two checked marker items are also
                        // appended: one with an empty name (add) and one named "delete", which
                        // onItemClick tells apart by name.
                        if (isMainGroup || adapter.isAdmin(MyApp.getInstance().getAccount().getUserid(), sourcePojo)) {
                            if(!IMCache.getInstance().isOfficial(thisChannel.getChannelId())){
                                findViewById(R.id.camera).setVisibility(View.VISIBLE);
                                logoView.setOnClickListener(ChannelMemberActivity.this);
                            }
                            PersonPojo addButton = new PersonPojo();
                            addButton.setChecked(true);
                            addButton.setPid("");
                            addButton.setName("");
                            adapter.addItem(addButton);
                            sourcePojo.add(addButton);
                            PersonPojo deleteButton = new PersonPojo();
                            deleteButton.setChecked(true);
                            deleteButton.setPid("");
                            deleteButton.setName("delete");
                            adapter.addItem(deleteButton);
                            sourcePojo.add(deleteButton);
                        }
                        // setInfo runs after sourcePojo is complete because the online count is
                        // taken over it.
                        setInfo();
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    /**
     * Runs on an EventBus background thread. Only a reply flagged as self deletion ends the leave
     * flow: the timeout is removed and the local data cleared before the activity finishes.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(DeleteSelfGroupEvent event) {
        if (event.isDeleteSelf()) {
            dismissProgressDialog();
            mHandler.removeCallbacks(leavegrouptimeOut);
            deleteChannelMsg();
        }
    }

    /**
     * Runs on an EventBus async thread, so view changes go through runOnUiThread. A success for
     * this group sets target's name and thisChannel's name and icon; both the typed rename and the
     * picture upload end here. A success for another group id changes nothing. A failure for any
     * group dismisses the dialog, removes the timeout and shows rename_failed_tip.
     */
    @Subscribe(threadMode = ThreadMode.Async)
    public void onUserEvent(RenameGroupEvent event) {
        boolean isSetOK = event.isSuccess();
        String groupid = event.getSzGroupID();
        if (isSetOK) {
            String newGroupName = event.getSzNewGroupName();
            String newHeadPic = event.getSzNewGroupHeadPic();
            if (target.getPid().equals(groupid)) {
                target.setName(newGroupName);
                thisChannel.setIcon(newHeadPic);
                thisChannel.setChannelName(newGroupName);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nameTV.setText(target.getName());
                        mumber_num_name.setText(target.getName() + "(" + String.valueOf(memberCount) + ")");
                    }
                });
                dismissProgressDialog();
                mHandler.removeCallbacks(renamegrouptimeOut);
            }

        } else {
            dismissProgressDialog();
            mHandler.removeCallbacks(renamegrouptimeOut);
            ToastUtil.showMessage(ChannelMemberActivity.this, R.string.rename_failed_tip);
        }
    }

    /**
     * Any RequestEvent reloads the member list through request().
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(RequestEvent event) {
        request();
    }

    /**
     * Shows the server's szLimited text from the exit-approval reply.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void OnGroupUserExitStateEvent(GroupUserExitStateEvent event) {
        Toast.makeText(ChannelMemberActivity.this, event.getSzLimited(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles the reply to adminDo and ignores events whose creator id is not the signed-in user.
     * The changed user must be in personMap for the tip: their name plus make_manager on
     * promotion, or their name, a space and cancel_mananger on removal. The tip is sent to the
     * group, saved locally under one uuid and announced through "im_receive_msg". It becomes the
     * conversation's last message as "<own name>:<tip>" before "zwtx_action_refersh_conversation"
     * is broadcast.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ManagerGroupEvent event) {
        String CreaterID = event.getSzCreaterID();
        String ModifyUserID = event.getSzAdminUserID();
        String GroupID = event.getSzGroupID();
        boolean SetFlag = event.isSetFlag();
        if (!CreaterID.equals(MyApp.getInstance().getAccount().getUserid())) return;
        String tip;
        if (SetFlag) {
            tip = personMap.get(ModifyUserID).getName() + getResources().getString(R.string.make_manager);
        } else {
            tip = personMap.get(ModifyUserID).getName() + " " + getResources().getString(R.string.cancel_mananger);
        }
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = getResources().getString(R.string.song_typeface);
        fontInfo.fontSize = (byte) 9;
        fontInfo.fontColor = 0x6E6E6E;
        // Cancels the timeout and progress dialog started in adminDo.
        mHandler.removeCallbacks(setadmingrouptimeOut);
        dismissProgressDialog();
        String uuid = TimeBasedUUIDGenerator.generateId();
        byte[] msg = RequestTCPMessage.GroupMessage3(
                thisChannel.getChannelId(), thisChannel.getChannelName(),
                MyApp.getInstance().getAccount().getUserid(), MyApp.getInstance().getAccount().getName(), Method.MessageType.MessageType_Tip,
                tip, fontInfo, uuid, userIds);
        PushSDK.getInstance().sendData(getApplication(), msg);
        long messageid = MessagePojo.saveTipMessage(tip, thisChannel.getChannelId(), uuid);
        Intent intent = new Intent("im_receive_msg");
        intent.putExtra("messageid", messageid);
        sendBroadcast(intent);
        if (CreaterID.equals(MyApp.getInstance().getAccount().getUserid())) {
            ConversationPojo user = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?",
                    MyApp.getInstance().getAccount().getUserid(), GroupID, MyApp.getInstance().getAccount().getCid()).executeSingle();
            if (user != null) {
                user.setLastMsg(MyApp.getInstance().getAccount().getName() + ":" + tip);
                user.save();
                user.update(true, user.getTid());
                sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
            }
        }
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column, reading the first
     * row. A null cursor throws a RuntimeException naming the URI, and the cursor is closed in
     * finally.
     */
    public String getPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null)
            throw new RuntimeException(String.format("Could not resolve file name for url: %s", uri.toString()));

        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Shows a rotating dialog and decodes the image twice: first for its size only, then with the
     * inSampleSize from DisplayUtil.computeSampleSize. It posts the result as PNG bytes to
     * "postdata?type=notify_img" on file base URL 1. A sample size of 4, for instance, decodes a
     * 4000x3000 photo as 1000x750. imgResponseHandler turns the reply into a SetGroupName request.
     */
    private void uploadImg(){
        logoDialog = new TwDialogBuilder(this).setTitle(R.string.attention).
                setMessage(getResources().getString(R.string.upload_headimg)).setRotate().create();
        logoDialog.show();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int scale = DisplayUtil.computeSampleSize(options, -1, DisplayUtil.getMaxNumOfPixels(this));
        options.inSampleSize = scale;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String url = String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s", "notify_img");
        ByteArrayEntity entity = null;
        try {
            entity = new ByteArrayEntity(baos.toByteArray());
            MyApp.getInstance().getHttpClient().post(ChannelMemberActivity.this,
                    url, entity, null, imgResponseHandler);
            // imagePath is cleared only when the post call returns without an exception; an
            // exception is only logged.
            imagePath = null;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * Request code 3021 is the gallery pick and 3023 is the camera, both started by
     * ButtonOnClickListener. Each picked image goes to ImageCropActivity, whose result returns as
     * 3026 and is shown in the logo and uploaded. A cancelled result of any code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) return;
        imagePath = null;
        if (requestCode == 3021 || requestCode == 3023) {
            if (data != null) {
                Uri uri = data.getData();
                // With drawFlag set, the URI text itself is used as the path.
                if (data.getBooleanExtra("drawFlag", false)) {
                    imagePath = uri.toString();
                } else {
                    if (uri == null) {
                        return;
                    }
                    if (uri.toString().startsWith("file:///")) {
                        String filePathColumn = "file://";
                        imagePath = uri.toString().substring(filePathColumn.length());
                    } else {
                        imagePath = getPath(uri);
                    }
                }
            } else {
                // With no data, the camera wrote to tempImgPath through EXTRA_OUTPUT. The file is
                // re-encoded in place as JPEG. Any error clears imagePath, so no crop follows.
                try {
                    Bitmap bitmap = null;
                    imagePath = tempImgPath;
                    bitmap = DisplayUtil.decodeFile(imagePath);
                    FileOutputStream fos = new FileOutputStream(imagePath);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                } catch (Exception e) {
                    imagePath = null;
                }
            }
// 若未添加照片，或添加失败 不执行裁剪
            if (imagePath == null) {
                return;
            }
            // The crop screen gets the path under "file" with model set to true.
            Intent i = new Intent(this, ImageCropActivity.class);
            i.putExtra("file", imagePath);
            i.putExtra("model", true);
            startActivityForResult(i, 3026);
        } else if (requestCode == 3026) {
            // The crop screen returns the final path under "file", which is previewed in the logo
            // before upload.
            imagePath = data.getStringExtra("file");
            logoView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            uploadImg();
        }
    }

    /**
     * Upload dialog opened by uploadImg and dismissed by each imgResponseHandler callback.
     */
    private Dialog logoDialog;
    /**
     * Path of the chosen or cropped image between onActivityResult and uploadImg.
     */
    private String imagePath;
    /**
     * Camera output file created by ButtonOnClickListener before the camera starts, and read back
     * when the camera returns no data.
     */
    private String tempImgPath;
    /**
     * The server answers with fields joined by "||". Exactly two fields count as success, and the
     * first is sent as the new head picture together with the current name, so "abc.png||x" sends
     * "abc.png". Any other field count shows upladimage_fail. The confirmation then arrives as
     * RenameGroupEvent.
     */
    private AsyncHttpResponseHandler imgResponseHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
            if (logoDialog != null && logoDialog.isShowing()) logoDialog.dismiss();
            String[] kvs = response.split("\\|\\|");
            if (kvs.length == 2) {
                byte[] sendData = SendRequest.SetGroupName(MyApp.getInstance().getAccount().getUserid(), target.getPid(), target.getName(), kvs[0]);
                PushSDK.getInstance().sendData(ChannelMemberActivity.this, sendData);
            } else {
                Toast.makeText(ChannelMemberActivity.this, getResources().getString(R.string.upladimage_fail), Toast.LENGTH_SHORT).show();
            }
        }

        // Same handling as the four-argument failure callback below.
        public void onFailure(Throwable error, String content) {
            if (logoDialog != null && logoDialog.isShowing()) logoDialog.dismiss();
            Toast.makeText(ChannelMemberActivity.this, getResources().getString(R.string.upladimage_fail), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            if (logoDialog != null && logoDialog.isShowing()) logoDialog.dismiss();
            Toast.makeText(ChannelMemberActivity.this, getResources().getString(R.string.upladimage_fail), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Counts the pids in sourcePojo that have an OnlineCache entry as online and writes online
     * over memberCount into the subtitle. It also writes "name(memberCount)" when the name row
     * exists. Runs after each member reply and on every "im_online_msg" broadcast.
     */
    private void setInfo() {
        int online = 0;
        for (PersonPojo p : sourcePojo) {
            Object cache = OnlineCache.getInstance().getCache(p.getPid());
            if (cache != null) online++;
        }
        subTV.setText(String.format(SUBTITLE_FORMAT,online,memberCount));
        if (mumber_num_name != null) mumber_num_name.setText(target.getName() + "(" + String.valueOf(memberCount) + ")");
    }

    /**
     * The creator's PersonPojo with admin value 2. It is reset for each member reply and left null
     * when the creator is not in personMap.
     */
    private PersonPojo groupMainPerson = null;

    /**
     * Only the creator gets the admin dialog; for anyone else the press is just consumed. Marker
     * items and the creator's own tile are ignored. The dialog offers to promote a member whose
     * admin value is 0 and to demote one whose value is 1, and OK calls adminDo.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if(isMainGroup){
            final PersonPojo pojo = adapter.getItem(position);
            if (pojo.isChecked() ||pojo.getPid().equals(thisChannel.getCreateId()))return true;
            // Two admins is the limit. With adminCount at 2, pressing a plain member shows
            // qzglyrsydsx and returns false, while pressing one of the two admins still offers
            // demotion.
            if(adminCount==2&&pojo.getAdmin()==0){
                onContextMenu = true;
                Toast.makeText(ChannelMemberActivity.this, getResources().getString(R.string.qzglyrsydsx),Toast.LENGTH_SHORT).show();
                return false;
            }
            String content1 = getResources().getString(R.string.sfsz)+"【" + pojo.getName() + "】" + getResources().getString(R.string.wqzgly);
            String content2 = getResources().getString(R.string.sfqx)+"【" + pojo.getName() + "】" + getResources().getString(R.string.qzglyzg);
            String notice = pojo.getAdmin()==1?content2:content1;
            new TwDialogBuilder(ChannelMemberActivity.this).setTitle(R.string.attention).setMessage(notice).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,int which) {
                    adminDo(pojo);
                }
            }).create().show();
        }
        adapter.notifyDataSetChanged();
        return true;
    }
    /**
     * Handles the head-picture popup. button1 starts the camera with result code 3023, button2 the
     * gallery pick with 3021, and button3 only closes the popup; all three close it.
     */
    private class ButtonOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button1:
                    Intent intentimg = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intentimg.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                    // The path is kept in tempImgPath because the camera writes there through
                    // EXTRA_OUTPUT, and onActivityResult reads it back when the result has no
                    // data.
                    tempImgPath = FileUtil.tempPicPath();
                    File out = new File(tempImgPath);
                    try {
                        // A failure to create the file is only logged, and the camera is launched
                        // anyway.
                        out.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                    Uri uri = Uri.fromFile(out);
                    intentimg.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intentimg, 3023);
                    popupWindow.dismiss();
                    break;
                case R.id.button2:
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 3021);
                    popupWindow.dismiss();
                    break;
                case R.id.button3:
                    popupWindow.dismiss();
                    break;
                default:
                    break;
            }
        }
    }
    private ButtonOnClickListener buttonOnClickListener = new ButtonOnClickListener();

    /**
     * Drops the removed ids from pojoList and then reloads the member list. pojoList must already
     * be set by a GetGroupInfoSuccessEvent. A remaining id with no local PersonPojo row adds no
     * icon, and any icon must contain "icon/". For example "x/icon/a.png" adds "a.png,".
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(DeleteGroupHeadEvent event) {
        Method.StrList list = event.getList();
        // Each id in the event's list is compared against the member ids in pojoList, and matches
        // are removed from that shared list.
        for (int x = 0; x < list.size(); x++) {
            for (int y = 0; y < pojoList.size(); y++) {
                if (pojoList.get(y).equals(list.get(x))) {
                    pojoList.remove(y);
                }
            }
        }
        int length = pojoList.size();
        List<PersonPojo> newList = new ArrayList<PersonPojo>();
        String newHeads = "";
        // Each remaining id is looked up again in the PersonPojo table rather than in personMap.
        for (int i = 0; i < pojoList.size(); i++) {
            PersonPojo pojo = new Select().from(PersonPojo.class)
                    .where("pid = ?", pojoList.get(i)).executeSingle();
            if (pojo != null && !TextUtils.isEmpty(pojo.getIcon())) {
                newHeads += pojo.getIcon().split("icon/")[1] + ",";
            }
            newList.add(pojo);
        }
        // request() moves its own progress dialog onto the UI thread and posts its timeout through
        // mHandler, so it can be started from this executor task.
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                request();
            }
        });
    }

}
