/*
 * Lets the user pick contacts or groups and then acts on the choice: it forwards one, several or
 * merged chat messages, sends a shared file, or returns a selection for notices, @-mentions,
 * message search, picking, group creation, adding or removing group members, or handing over group
 * ownership. onCreate reads the intent into `model`, `imagePath` and `sendType`, and these three
 * decide the layout, where the list comes from and what the finish button does. Contacts are read
 * from the local ActiveAndroid tables on a background task and stored in `sourcePojo`, whose
 * per-row checked flags are the selection that getIdList, getPersonsList and getPid read back.
 * Group operations go out as byte packets through PushSDK, and each is guarded by a 15-second
 * Handler timeout that an EventBus result event, back navigation or onDestroy cancels. Forwarding
 * builds a MessagePojo, saves it, sends it, records the conversation, and ends in toSend, which
 * broadcasts the refresh and closes the screen.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.MyForwardAdapter;
import cn.com.quarelor.ldbook.adapter.RecentAdapter;
import cn.com.quarelor.ldbook.adapter.SimpleDepartExpandableListAdapter;
import cn.com.quarelor.ldbook.event.AddGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.CreateGroupFailedEvent;
import cn.com.quarelor.ldbook.event.CreateGroupSuccessEvent;
import cn.com.quarelor.ldbook.event.DelGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.GetGroupInfoSuccessEvent;
import cn.com.quarelor.ldbook.event.GroupCreatorChangeEvent;
import cn.com.quarelor.ldbook.event.GroupHeadImageEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.EmployeePojo;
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
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.FileSizeUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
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
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class ForwardActivity extends BaseActivity implements ConfigureTitleBar, AdapterView.OnItemClickListener {
    /**
     * Conversation row from the "user" extra; only its pid is read here, by request(), to ask the
     * server for that group's member list.
     */
    private TalkerRow target;
    private ListView listView;
    private View rootView;
    private View action_bar;
    private EditText searchText;
    private ImageView iv_clear;
    private ListSideBar listSideBar;
    private TextView fastPosition;
    private MyForwardAdapter adapter;
    private SimpleDepartExpandableListAdapter simpeDepartListAdapter;
    /**
     * Ids handed in through the "ids" extra, or the group members from GetGroupInfoSuccessEvent.
     * Only the keys matter, since every value stored is true. In the delete, atperson and transfer
     * modes loadPerson keeps only these people; in the other check modes it removes them.
     */
    private Map<String, Boolean> idsMap = new HashMap<String, Boolean>();
    /**
     * Maps a person id to a display name; loadPerson fills it, and the notice finish button and
     * getPersonName use it to build name lists of at most four entries.
     */
    private Map<String, String> nameMaps = new HashMap<String, String>();
    private AsyncHttpClient httpClient;
    /**
     * Full contact list for the current mode, set by loadPerson in check mode or by initPerson in
     * forward mode. Selection lives in each element's checked flag, and search results are new
     * lists holding the same objects, so ticks made while filtered stay set when the full list
     * returns.
     */
    private List<PersonPojo> sourcePojo;
    /**
     * Recent conversation rows built by mainDo; the search box puts them back into recentAdapter
     * when its text is cleared.
     */
    private List<PersonPojo> recentPojo;
    private RecentAdapter recentAdapter;
    /**
     * check comes from the "checked" extra (default true) and turns rows into toggleable
     * checkboxes instead of single-tap targets. isAddModel becomes true once a group pid is known,
     * and it makes the finish button add members.
     */
    private boolean check, isAddModel;
    private EditText inputView;
    /**
     * model is the mode string compared throughout. imagePath is a file shared into the app or
     * passed as "imgPath"; when non-empty, a tap opens the file-send confirmation. sendType, when
     * non-empty, routes the chosen ids to the OA broadcast instead of an IM message.
     */
    private String model, imagePath = "", sendType = "";
    private ImageView loadView;
    private Handler mHandler;
    /**
     * When true, each message in msgItems is forwarded separately, one toForward call per item.
     */
    private boolean isMultiForward;//是否是多选转发
    private boolean mergeForward;//是否是合并转发
    /**
     * Passed unchanged as the member list argument to every GroupMessage3 call in this class.
     */
    private Method.StrList userIds = new Method.StrList();
    private TextView hasText;
    private Button finishButton, rightBtn;
    /**
     * The one message toForward and goToForward send. Multi-forward loops set it to each list item
     * in turn, and merge forwarding replaces it with a built MergeMsgItem.
     */
    private SimpleMsgItem msgItem;
    private ArrayList<SimpleMsgItem> msgItems;
    /**
     * Server ids joined with ";" into the body of the merged message; read only when mergeForward
     * is true.
     */
    private ArrayList<String> mergeMsgIds = new ArrayList<String>();//要进行合并转发的消息集合
    private String groupId;
    /**
     * 0 selects the "sender and receiver" title form of a merged message; any other value uses
     * mergedtitle in brackets. The value itself is written into the title between "||" separators.
     */
    private int mergedtype;//要进行合并转发的消息的类型(个人消息还是群组消息)
    private String mergedtitle;//被合并转发消息的会话类型名称(个人消息、群组消息、语音消息 ...)
    private String mergedsender;//要进行合并转发的消息的发送人
    private String mergedtalker;//要进行合并转发的消息的接收人
    /**
     * Spinner dialog for group creation; the timeout runnable and both create-group events dismiss
     * it.
     */
    private Dialog waitCreateDialog;
    /**
     * Posted 15 s after a CreateGroup packet is sent. If neither create-group event has removed it
     * by then, it closes the waiting dialog and offers a retry.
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
     * Spinner dialog shared by the add-member, delete-member and ownership-transfer requests; only
     * one of these can be in progress on this screen at a time.
     */
    private Dialog waitDialog;
    /**
     * Posted by request(); GetGroupInfoSuccessEvent removes it. If it fires first, the progress
     * dialog closes and the load-failed dialog offers a retry.
     */
    private Runnable requestmembertimeOut = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
            showloadpersonfaileddialog();
        }
    };
    /**
     * Posted after AddGroupMember2 is sent; AddGroupMumberSuccessEvent for the same group removes
     * it.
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
     * Posted after DelGroupMember is sent; DelGroupMumberSuccessEvent for the same group removes
     * it.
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
    /**
     * New creator chosen for an ownership transfer, kept so that the retry dialog can resend the
     * same request.
     */
    private String transferCreatorId;
    /**
     * Posted after GroupCreatorChange is sent; GroupCreatorChangeEvent removes it.
     */
    private Runnable transfertimeOut = new Runnable() {
        @Override
        public void run() {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            showtransferloadfaileddialog();
        }
    };
    /**
     * Holds the pending Ion upload started by FileManagerLoad.
     */
    Future<String> uploading = null;
    /**
     * Collator for the Chinese locale; sort uses it to order names that share the same first
     * letter.
     */
    private Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
    /**
     * Click handler for views tagged with a SimpleDepartItem. In forward mode it asks for
     * confirmation and forwards to the item's pid. In the other modes it toggles the item and
     * keeps the count text, the finish button and the right-hand button label in step with the
     * adapter's check count.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final SimpleDepartItem item = (SimpleDepartItem) v.getTag();
            // Forward mode returns early, so a tap there never changes the check count.
            if ("forward".equals(model)) {
                new TwDialogBuilder(ForwardActivity.this).setTitle(R.string.attention)
                        .setMessage("是否转发？")
                        .setPositiveButton(R.string.forward, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Connectivity is checked again at confirmation time, because it
                                // may have changed since onCreate made the same check.
                                if (!UtilsHelper.haveInternet()) {
                                    ToastUtil.showMessage(ForwardActivity.this, R.string.network_not_available);
                                    return;
                                }
                                toForward(item.getPid(), true, false, "");
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
                return;
            }
            // The adapter's counter is changed together with the flag, because getCheckNum is the
            // only thing the lines below read.
            if (item.isChecked()) {
                item.setChecked(false);
                simpeDepartListAdapter.reduceCheckNum();
            } else {
                item.setChecked(true);
                simpeDepartListAdapter.addCheckNum();
            }
            simpeDepartListAdapter.notifyDataSetChanged();
            // At zero checked the finish button hides and the right button goes back to "select
            // all" (全选); otherwise the count is shown and the label becomes "invert" (反选), which
            // is the text getRight's listener tests.
            if (simpeDepartListAdapter.getCheckNum() == 0) {
                finishButton.setVisibility(View.INVISIBLE);
                hasText.setText(R.string.check_contacts);
                rightBtn.setText("全选");
            } else {
                if (finishButton.getVisibility() != View.VISIBLE) {
                    finishButton.setVisibility(View.VISIBLE);
                }
                hasText.setText(getString(R.string.has_check_contacts, simpeDepartListAdapter.getCheckNum()));
                rightBtn.setText("反选");
            }
        }
    };

    /**
     * Retry dialog shown by the timeOut runnable for group creation. It rebuilds the CreateGroup
     * packet from the currently checked people and the name still held in inputView, then re-arms
     * the same 15-second timeout; cancel closes the screen.
     */
    private void showloadfaileddialog() {
        new TwDialogBuilder(this).setTitle("提示")
                .setMessage("请求失败，是否重试？")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        waitCreateDialog = new TwDialogBuilder(ForwardActivity.this).setTitle("提示")
                                .setMessage("正在提交中，请稍后！")
                                .setRotate()
                                .create();
                        waitCreateDialog.show();
                        Method.StrList person = getIdList();
                        // The creator's own id is added by hand, because the contact queries
                        // exclude the current user (pid!=?), so getIdList can never return it.
                        person.add(MyApp.getInstance().getAccount().getUserid());
                        mHandler.postDelayed(timeOut, 15000);
                        System.out.println("sendmsg.CreateGroup===");
                        // The company id is parsed with Integer.parseInt; a cid that is not a
                        // decimal integer throws NumberFormatException here.
                        byte[] data = SendRequest.CreateGroup(MyApp.getInstance().getAccount().getUserid(), inputView.getText().toString(), person, Integer.parseInt(MyApp.getInstance().getAccount().getCid()));
                        PushSDK.getInstance().sendData(getApplication(), data);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    /**
     * Retry dialog for the member-list request; OK calls request() again, and cancel finishes with
     * RESULT_CANCELED so the caller sees no selection.
     */
    private void showloadpersonfaileddialog() {
        new TwDialogBuilder(this).setTitle("提示")
                .setMessage("加载失败，是否重试？")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }).create().show();
    }

    /**
     * Retry dialog for removing members; it resends DelGroupMember for the current selection and
     * re-arms deletetimeOut, and cancel closes the screen.
     */
    private void showdeleteloadfaileddialog() {
        new TwDialogBuilder(this).setTitle("提示")
                .setMessage("请求失败，是否重试？")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        waitDialog = new TwDialogBuilder(ForwardActivity.this).setTitle("提示")
                                .setMessage("正在提交中，请稍后！")
                                .setRotate()
                                .create();
                        waitDialog.show();
                        Method.StrList person = getIdList();
                        byte[] data = SendRequest.DelGroupMember(MyApp.getInstance().getAccount().getUserid(), groupId, person);
                        PushSDK.getInstance().sendData(getApplication(), data);
                        mHandler.postDelayed(deletetimeOut, 15000);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    /**
     * Retry dialog for adding members; it resends AddGroupMember2 for the current selection and
     * re-arms addtimeOut, and cancel closes the screen.
     */
    private void showaddloadfaileddialog() {
        new TwDialogBuilder(this).setTitle("提示")
                .setMessage("请求失败，是否重试？")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        waitDialog = new TwDialogBuilder(ForwardActivity.this).setTitle("提示")
                                .setMessage("正在提交中，请稍后！")
                                .setRotate()
                                .create();
                        waitDialog.show();
                        Method.StrList person = getIdList();
                        byte[] data = SendRequest.AddGroupMember2(MyApp.getInstance().getAccount().getUserid(), groupId, person);
                        PushSDK.getInstance().sendData(getApplication(), data);
                        mHandler.postDelayed(addtimeOut, 15000);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    /**
     * Retry dialog for the ownership transfer; OK repeats transferMumbers with the id saved in
     * transferCreatorId.
     */
    private void showtransferloadfaileddialog() {
        new TwDialogBuilder(this).setTitle("提示")
                .setMessage("请求失败，是否重试？")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        transferMumbers(transferCreatorId);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    /**
     * Back press cancels every pending timeout and finishes, but still returns super's result, so
     * the default back handling also runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick();
        }
        // Returning super's value keeps normal key dispatch for every other key code.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * All five timeout runnables are removed first; a runnable left on the Handler would still run
     * after finish and try to open a retry dialog.
     */
    private void backClick() {
        mHandler.removeCallbacks(timeOut);
        mHandler.removeCallbacks(addtimeOut);
        mHandler.removeCallbacks(deletetimeOut);
        mHandler.removeCallbacks(transfertimeOut);
        mHandler.removeCallbacks(requestmembertimeOut);
        finish();
    }

    /**
     * Forward mode has no left bar button; onResume shows a cancel text button in its place.
     */
    @Override
    public BarItem getLeft() {
        if ("forward".equals(model)) return null;
        BarItem item = new BarItem();
        item.drawable = R.drawable.to_back;
        return item;
    }

    @Override
    public String getBarTitle() {
        return "请选择联系人";
    }

    /**
     * In forward mode the cancel text view is shown on each resume and simply finishes the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ("forward".equals(model)) {
            TextView sp = (TextView) findViewById(R.id.but_cancel);
            sp.setVisibility(View.VISIBLE);
            sp.setText(R.string.cancel);
            sp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Supplies the "select all / invert" bar button in the multi-select modes; forward and
     * messagesearch get none, the latter because it allows only one pick.
     */
    @Override
    public BarItem getRight() {
        if ("forward".equals(model)) return null;
        if ("messagesearch".equals(model)) return null;
        BarItem item = new BarItem();
        item.drawable = -1;
        item.title = "全选";
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null) {
                    return;
                }
                // The current label decides the action: "全选" checks everyone, any other label
                // inverts each row with checkNotCheckedPerson.
                if ("全选".equals(rightBtn.getText().toString())) {
                    adapter.checkAllPerson();
                    rightBtn.setText("反选");
                } else {
                    // After inverting, the label goes back to "全选" only when nothing is left
                    // checked; otherwise it keeps "反选".
                    adapter.checkNotCheckedPerson();
                    if (adapter.getCheckNum() == 0) {
                        rightBtn.setText("全选");
                    }
                }
                // The finish button and count text are refreshed from the adapter's count after
                // either action.
                if (adapter.getCheckNum() == 0) {
                    finishButton.setVisibility(View.INVISIBLE);
                } else {
                    finishButton.setVisibility(View.VISIBLE);
                }
                hasText.setText(getString(R.string.has_check_contacts, adapter.getCheckNum()));
            }
        };
        return item;
    }

    /**
     * Sorts in place by the precomputed first letter and then by Chinese collation of the full
     * name, so "B…" rows come after all "A…" rows and two "Z" names are ordered by the collator.
     * Every element must already have its first letter set.
     */
    public void sort(List<PersonPojo> pojos) {
        Collections.sort(pojos, new Comparator<PersonPojo>() {
            @Override
            public int compare(PersonPojo p1, PersonPojo p2) {
                // compareTo on the letter strings gives plain character order between sections.
                int flag = p1.getFirstLatter().compareTo(p2.getFirstLatter());
                if (flag == 0) {
                    return cmp.compare(p1.getName(), p2.getName());
                } else {
                    return flag;
                }
            }
        });
    }

    /**
     * Shows the animated loading GIF; any failure to decode it is swallowed, so the list still
     * loads, just without a spinner.
     */
    private void showLoad() {
        try {
            GifDrawable gifFromResource = new GifDrawable(getResources(), R.drawable.loading);
            loadView.setImageDrawable(gifFromResource);
            loadView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * Hides the spinner; exceptions are ignored, as in showLoad.
     */
    private void dismiss() {
        try {
            loadView.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Loads the contact list on a background task and swaps a new adapter in when it finishes. The
     * query is chosen from config flags and stored preferences, the rows are then filtered against
     * idsMap by mode, given their pinyin letters, and sorted. It needs idsMap and model set
     * beforehand, which onCreate or the member-list event do.
     */
    private void loadPerson() {
        showLoad();
        // Two preference files feed the query choice: "zwtinfo" holds the specialPerson flag, and
        // "lygdeparttype" holds "lygs" and the rid value "lygrid".
        final SharedPreferences sps = MyApp.getContext().getSharedPreferences("zwtinfo", Context.MODE_PRIVATE);
        final SharedPreferences sharedPreferences = MyApp.getContext().getSharedPreferences("lygdeparttype", MODE_PRIVATE);
        final String rootId = MyApp.getInstance().getRootId();
        new ExpandAsyncTask<Object, Void, List<PersonPojo>>() {
            @Override
            protected List<PersonPojo> doInBackground(Object... args) {
                List<PersonPojo> pojos;
                // Check mode (multi-select) uses the narrower queries and idsMap filtering; the
                // else branch serves single-tap and forward lists.
                if (check) {
                    // When SPECIAL_PERSON is 1 and the stored specialPerson flag is false, rows
                    // whose specialg column is "0" are left out; every query here also skips the
                    // current user and keeps only the account's cid and vid.
                    if (Constant.getValue("SPECIAL_PERSON", 0) == 1 && !sps.getBoolean("specialPerson", true)) {
                        // LYGDEPART_TYPE 1 with "lygs" equal to "0" adds an rid filter taken from
                        // the stored "lygrid" value.
                        if (Constant.getValue("LYGDEPART_TYPE", 0) == 1 && sharedPreferences.getString("lygs", "").equals("0")) {
                            pojos = new Select().from(PersonPojo.class).where("pid!=? and cid=? and vid=? and rid=? and specialg !=?", MyApp.getInstance().getAccount().getUserid(),
                                    MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(),
                                    sharedPreferences.getString("lygrid", ""),"0")
                                    .orderBy("nick_name").execute();
                        } else {
                            pojos = new Select().from(PersonPojo.class).where("pid!=? and cid=? and vid=? and specialg !=?", MyApp.getInstance().getAccount().getUserid(),
                                    MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(),"0")
                                    .orderBy("nick_name").execute();
                        }
                    } else if (Constant.getValue("LYGDEPART_TYPE", 0) == 1 && sharedPreferences.getString("lygs", "").equals("0")) {
                        pojos = new Select().from(PersonPojo.class).where("pid!=? and cid=? and vid=? and rid=?", MyApp.getInstance().getAccount().getUserid(),
                                MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(),
                                sharedPreferences.getString("lygrid", ""))
                                .orderBy("nick_name").execute();
                    } else if (!TextUtils.isEmpty(rootId)) {
                        if ("1".equals(rootId)) {
                            pojos = new Select().from(PersonPojo.class).where("pid!=? and cid=? and vid=?", MyApp.getInstance().getAccount().getUserid(),
                                    MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid())
                                    .orderBy("nick_name").execute();
                        } else {
                            pojos = new Select().from(PersonPojo.class).where("pid!=? and cid=? and vid=? and rid=? ", MyApp.getInstance().getAccount().getUserid(),
                                    MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(),
                                    rootId)
                                    .orderBy("nick_name").execute();
                        }

                    } else {
                        pojos = new Select().from(PersonPojo.class).where("pid!=? and cid=? and vid=?", MyApp.getInstance().getAccount().getUserid(),
                                MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid())
                                .orderBy("nick_name").execute();
                    }



                    // Deleting or mentioning works only on existing members, so rows not in idsMap
                    // are dropped. The loop walks backwards so that remove(i) never shifts a row
                    // that has not been visited yet; going forwards, the row after each removed
                    // one would be skipped.
                    if ("delete".equals(model) || "atperson".equals(model)) {
                        for (int i = pojos.size() - 1; i >= 0; i--) {
                            PersonPojo pojo = pojos.get(i);
                            if (idsMap.containsKey(pojo.getPid())) {
                                pojo.setAllLatter(UtilsHelper.getFullSpell(pojo.getName()));
                                // The section letter is the first character of the full spelling,
                                // uppercased: a spelling of "zhangsan" gives "Z". getFullSpell
                                // must return at least one character, or substring throws
                                // StringIndexOutOfBoundsException.
                                pojo.setFirstLatter(pojo.getAllLatter().substring(0, 1).toUpperCase());
                                nameMaps.put(pojo.getPid(), pojo.getName());
                            } else {
                                pojos.remove(i);
                            }
                        }
                    } else if ("transfer".equals(model)) {
                        for (int i = pojos.size() - 1; i >= 0; i--) {
                            PersonPojo pojo = pojos.get(i);
                            if (idsMap.containsKey(pojo.getPid())) {
                                pojo.setAllLatter(UtilsHelper.getFullSpell(pojo.getName()));
                                pojo.setFirstLatter(pojo.getAllLatter().substring(0, 1).toUpperCase());
                                nameMaps.put(pojo.getPid(), pojo.getName());
                            } else {
                                pojos.remove(i);
                            }
                        }
                    } else {
                        // For adding members and other selections, existing members are removed so
                        // they cannot be picked twice.
                        for (int i = pojos.size() - 1; i >= 0; i--) {
                            PersonPojo pojo = pojos.get(i);
                            if (idsMap.containsKey(pojo.getPid())) {
                                pojos.remove(i);
                            } else {
                                pojo.setAllLatter(UtilsHelper.getFullSpell(pojo.getName()));
                                pojo.setFirstLatter(pojo.getAllLatter().substring(0, 1).toUpperCase());
                            }
                            // This runs for both branches, so nameMaps also gets the names of rows
                            // that were just removed.
                            nameMaps.put(pojo.getPid(), pojo.getName());
                        }

                    }
                    // sourcePojo is assigned from the background thread before onPostExecute runs,
                    // so selection helpers see the same list the adapter receives.
                    sort(pojos);
                    sourcePojo = pojos;
                } else {
                    if (Constant.getValue("LYGDEPART_TYPE", 0) == 1 && sharedPreferences.getString("lygs", "").equals("0")) {
                        pojos = new Select().from(PersonPojo.class).where("(pid!=?) and cid=? and vid=? and rid=?", MyApp.getInstance().getAccount().getUserid(),
                                MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(),
                                sharedPreferences.getString("lygrid", ""))
                                .orderBy("nick_name").execute();
                    } else {
                        pojos = new Select().from(PersonPojo.class).where("(pid!=?) and cid=? and vid=?", MyApp.getInstance().getAccount().getUserid(),
                                MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid())
                                .orderBy("nick_name").execute();
                    }
                    // Here the letter comes straight from the spelling without storing the
                    // spelling itself.
                    for (PersonPojo p : pojos) {
                        p.setFirstLatter(UtilsHelper.getFullSpell(p.getName()).substring(0, 1).toUpperCase());
                    }
                    sort(pojos);
                    // Forward mode puts the user's groups (mid equal to the user id) ahead of the
                    // people.
                    if ("forward".equals(model)) {
                        List<ChannelPojo> channels = new Select().from(ChannelPojo.class).where("mid=?", MyApp.getInstance().getAccount().getUserid())
                                .orderBy("cname").execute();
                        for (ChannelPojo channel : channels) {
                            PersonPojo p = new PersonPojo();
                            // Every group row gets the same "群" letter, so groups form one
                            // section.
                            p.setFirstLatter("群");
                            p.setAllLatter(UtilsHelper.getFullSpell(channel.getChannelName()));
                            p.setName(channel.getChannelName());
                            p.setPid(channel.getChannelId());
                            p.setChannel(true);
                            p.setIcon(channel.getIcon());
                            // Each group is inserted at index 0, which reverses the cname order:
                            // groups A, B, C end up as C, B, A, all above the sorted people.
                            pojos.add(0, p);
                        }
                    }
                }
                return pojos;
            }

            @Override
            protected void onPostExecute(List<PersonPojo> pojos) {
                dismiss();
                // The adapter is told whether rows are checkable; it is the only place the mode
                // reaches the row views.
                adapter = new MyForwardAdapter(ForwardActivity.this, check);
                adapter.addAll(pojos);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        }.executeExpand();
    }

    /**
     * Builds the group-name dialog. Its edit field replaces the inputView field, which the
     * create-group listener, the retry dialog and the success event then read; cancel hides the
     * keyboard using that field's window token.
     */
    public Dialog modifyNameDialog(Context context, String title, String initialName,
                                   DialogInterface.OnClickListener positive) {
        TwDialogBuilder builder = new TwDialogBuilder(context).setTitle(title)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputView.getWindowToken(),
                                0);
                    }
                }).setPositiveButton(R.string.create, positive);
        // From here on inputView is the dialog's field, not the placeholder made in onCreate.
        inputView = builder.setEditView("");
        inputView.setSelection(inputView.getText().length());
        return builder.create();
    }

    /**
     * Unregisters from EventBus so events stop reaching a destroyed screen, and removes every
     * timeout so none runs afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the register call at the start of onCreate.
        EventBus.getDefault().unregister(this);
        if (timeOut != null || addtimeOut != null || deletetimeOut != null || requestmembertimeOut != null) {
            mHandler.removeCallbacks(timeOut);
            mHandler.removeCallbacks(addtimeOut);
            mHandler.removeCallbacks(deletetimeOut);
            mHandler.removeCallbacks(transfertimeOut);
            mHandler.removeCallbacks(requestmembertimeOut);
        }
    }

    /**
     * OA内部转发
     */
    private void goToOAForward(boolean group, final ArrayList<String> pids, String groupname) {
        // The OA receiver gets the ids and group flag; this screen closes immediately without
        // waiting for any reply.
        sendOAbroadcast(pids, group, groupname);
        finish();
    }

    /**
     * Clears the IM caches and opens the login screen. LoginVPN set to 1 picks the login activity
     * by class name. On API 16 and above finishAffinity closes this task's activities; below that
     * the intent flags clear the task instead. imagePath is passed on as "imgPath".
     */
    private void goToLogin() {
        IMCache.getInstance().clearContactsCache();
        IMCache.getInstance().clearAll();
        Intent intent = null;
        // Starting by class name lets the login screen be an activity that is not referenced as a
        // class here.
        if (Constant.getValue("LoginVPN", 0) == 1) {
            intent = new Intent();
            intent.setClassName(getApplicationContext().getPackageName(), "cn.com.quarelor.activity.LoginActivity");
        } else {
            intent = new Intent(getApplicationContext(), LoginActivity.class);
        }
        // finishAffinity only exists from Jelly Bean, so older versions use NEW_TASK with
        // CLEAR_TASK instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
        }
        // The extra is added after the finish calls; startActivity still runs because finishing
        // does not stop the method.
        intent.putExtra("imgPath", imagePath);
        startActivity(intent);
    }

    /**
     * Collects checked ids as integers for the "pick" result; an id that is not a decimal integer
     * throws NumberFormatException.
     */
    private ArrayList<Integer> findCheckedPersons() {
        ArrayList<Integer> persons = new ArrayList<>();
        for (PersonPojo pojo : sourcePojo) {
            if (pojo.isChecked()) {
                persons.add(Integer.parseInt(pojo.getPid()));
            }
        }
        return persons;
    }

    /**
     * Names come out in sourcePojo order, the same order getPersonsList uses, so the atperson
     * result's "personids" and "names" lists match index by index.
     */
    private ArrayList<String> findCheckPersonsName() {
        ArrayList<String> names = new ArrayList<>();
        for (PersonPojo pojo : sourcePojo) {
            if (pojo.isChecked()) {
                names.add(pojo.getName());
            }
        }
        return names;
    }

    /**
     * Returns the checked PersonPojo objects themselves, in list order.
     */
    private ArrayList<PersonPojo> findCheckedPersonsObj() {
        ArrayList<PersonPojo> persons = new ArrayList<>();
        for (PersonPojo pojo : sourcePojo) {
            if (pojo.isChecked()) {
                persons.add(pojo);
            }
        }
        return persons;
    }

    /**
     * Asks the server for the member list of the target group. The progress dialog is shown
     * through runOnUiThread, the 15-second timeout is armed, and the packet is sent from the
     * shared executor. The reply comes back as GetGroupInfoSuccessEvent, which fills idsMap and
     * calls loadPerson.
     */
    public void request() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.geting_groupmember_tip);
            }
        });
        // The timeout is posted before the send, so a reply that arrives quickly can still remove
        // it.
        mHandler.postDelayed(requestmembertimeOut, 15000);
        // Sending is done on the executor rather than on the calling thread.
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                byte[] data = SendRequest.UserGetGroupMemberInfo2(MyApp.getInstance().getAccount().getUserid(), target
                        .getPid());
                PushSDK.getInstance().sendData(ForwardActivity.this, data);
            }
        });
    }

    /**
     * Sets up the screen from the intent: file sharing and login checks first, then the mode, the
     * list source and the finish button action for that mode. Several early returns finish the
     * screen before any list is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes first so that events answering request(), which may be called further
        // down, are not missed.
        EventBus.getDefault().register(this);
        // setTheme has to run before setContentView for the theme to apply to the inflated views.
        if (Constant.getValue("THEME", 0) == 1) {
            SharedPreferences preferences = getSharedPreferences("oa_preference", MODE_PRIVATE);
            int mode = preferences.getInt("bg_mode", 0);
            if (mode == 0) {
                setTheme(R.style.oa_AppLignBaseTheme);
            } else {
                setTheme(R.style.oa_AppDarkBaseTheme);
            }
        }
        // The chosen theme is applied to the views inflated from here on.
        setContentView(R.layout.forward);
        loadView = (ImageView) findViewById(R.id.load);
        Intent mIntent = getIntent();
        // mHandler is created before any path that posts a timeout.
        mHandler = new Handler();
        // The target is read even for modes that never call request().
        target = (TalkerRow) getIntent().getSerializableExtra("user");
        if (mIntent != null && mIntent.getAction() != null && (mIntent.getAction().equals(Intent.ACTION_SEND) || mIntent.getAction().equals(Intent.ACTION_VIEW))) {
            Uri fileUri = null;
            Bundle bundle = mIntent.getExtras();
            if (bundle != null) {
                fileUri = (Uri) bundle
                        .getParcelable(Intent.EXTRA_STREAM);
                if (fileUri != null) {
                    if (fileUri.toString().startsWith("content://")) {
                        imagePath = DateUtil.getPath(ForwardActivity.this,
                                fileUri);
                    } else {
                        imagePath = fileUri.toString()
                                .replaceFirst("file://", "");
                    }
                }
            }
            // Falls back to the intent's data Uri when the extras gave no path.
            if (TextUtils.isEmpty(imagePath) && mIntent.getData() != null)
                imagePath = mIntent.getData().toString()
                        .replaceFirst("file://", "");
            // The share is refused when no path was found or when the path resolves inside this
            // app's own data directory.
            if (TextUtils.isEmpty(imagePath) || isInPrivateStorage(imagePath)) {
                Toast.makeText(this, "对不起，未找到该资源文件!", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        // An "imgPath" extra replaces any earlier path and goes through the same data-directory
        // check.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("imgPath"))) {
            imagePath = getIntent().getStringExtra("imgPath");
            if (isInPrivateStorage(imagePath)) {
                Toast.makeText(this, "对不起，未找到该资源文件!", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        if(!TextUtils.isEmpty(getIntent().getStringExtra("sendType"))){
            sendType=getIntent().getStringExtra("sendType");
        }
        // A file share while logged out cannot continue here. A kicked session clears the stored
        // login fields and shows a non-cancellable notice that leads to goToLogin; otherwise the
        // login screen opens at once with the path. Either way onCreate returns before the list is
        // set up.
        if (!TextUtils.isEmpty(imagePath)) {
            SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE",
                    MODE_PRIVATE);
            // setLoginOut(true) below keeps the logged-out state after the stored credentials are
            // removed.
            if (MyApp.getInstance().isLoginOut()) {
                // The "isKick" flag is reset to false as part of the same commit, so the notice
                // shows only once.
                if (preferences.getBoolean("isKick", false)) {
                    SharedPreferences.Editor ed = preferences.edit();
                    ed.remove("uid");
                    ed.remove("urealname");
                    ed.remove("csid");
                    ed.remove("version_id");
                    ed.putBoolean("isKick", false);
                    ed.commit();
                    MyApp.getInstance().setLoginOut(true);
                    new TwDialogBuilder(this).setTitle(R.string.attention)
                            .setMessage(R.string.kicked).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToLogin();
                        }
                    }).setCancelable(false).create().show();
                } else {
                    // Non-kicked logout goes straight to login, carrying imgPath.
                    Intent intent = null;
                    if (Constant.getValue("LoginVPN", 0) == 1) {
                        intent = new Intent();
                        intent.setClassName(getPackageName(), "cn.com.quarelor.activity.LoginActivity");
                    } else {
                        intent = new Intent(this, LoginActivity.class);
                    }
                    intent.putExtra("imgPath", imagePath);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
                return;
            } else if(TextUtils.isEmpty(getIntent().getStringExtra("imgPath"))){
                Log.e("lihua","1111");
            }
        }
        // A non-empty file path marks the screen as forward mode.
        if (!TextUtils.isEmpty(imagePath))
            model = "forward";
        // A non-empty sendType forces forward mode; otherwise model is taken from the "model"
        // extra.
        if(!TextUtils.isEmpty(sendType)){
            model="forward";
        }else {
            this.model = getIntent().getStringExtra("model");
        }
        // Every mode needs the network, so the screen closes at once without it.
        if (!UtilsHelper.haveInternet()) {
            ToastUtil.showMessage(this, R.string.network_not_available);
            finish();
            return;
        }
        // An "ids" extra lists people already in the group, and a "pid" next to it names the group
        // being edited. The atperson mode without ids fetches members from the server first, and
        // loadPerson runs again when they arrive.
        String[] ids = getIntent().getStringArrayExtra("ids");
        if (ids != null) {
            groupId = getIntent().getStringExtra("pid");
            if (!TextUtils.isEmpty(groupId)) {
                isAddModel = true;
            }
            for (int i = 0; i < ids.length; i++) {
                idsMap.put(ids[i], true);
            }
        } else if ("atperson".equals(model) && ids == null) {
            request();
        }
        // This client is used only for group-file uploads, with a 30-second timeout.
        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30 * 1000);

        // The side letter bar scrolls the main list through OnTouchingLetterChangedListenerImpl.
        listSideBar = (ListSideBar) findViewById(R.id.fast_scroller);
        listSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
        rootView = findViewById(R.id.chat_layout);
        action_bar = findViewById(cn.com.quarelor.oa.R.id.action_bar);
        findViewById(R.id.rela_search).setBackgroundColor(Color.parseColor("#00000000"));
        if (Constant.getValue("THEME", 0) == 1) {
            changeBgColor();
        }
        fastPosition = (TextView) findViewById(R.id.fast_position);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        // Multi-select is the default when the caller does not say otherwise.
        check = getIntent().getBooleanExtra("checked", true);
        // The multi-forward and merge flags, with the merge sender, receiver, type and title,
        // describe what is being forwarded and are read later by the click and result handlers.
        isMultiForward = getIntent().getBooleanExtra("multiforward", false);
        mergeForward = getIntent().getBooleanExtra("mergeforward", false);
        mergedsender = getIntent().getStringExtra("messagessender");
        mergedtalker = getIntent().getStringExtra("messagestalker");
        mergedtype = getIntent().getIntExtra("messagechattype", 0);
        mergedtitle = getIntent().getStringExtra("messagetitle");
        hasText = (TextView) findViewById(R.id.text_info);
        rightBtn = (Button) findViewById(R.id.btn_right);
        // Forward mode has three message sources: a list for multi-forward, a list plus server ids
        // for merge, or a single item.
        if ("forward".equals(model)) {
            // Multi-forward takes precedence when both flags are set.
            if (isMultiForward) {
                msgItems = (ArrayList<SimpleMsgItem>) getIntent().getSerializableExtra("messages");
            } else if (mergeForward) {
                mergeMsgIds = (ArrayList<String>) getIntent().getSerializableExtra("messagesid");
                msgItems = (ArrayList<SimpleMsgItem>) getIntent().getSerializableExtra("messages");
            } else {
                // A "pdfurl" path makes a type-3 file message from a local file, named after the
                // file and marked as coming from the file manager.
                String path = getIntent().getStringExtra("pdfurl");
                if (path != null) {
                    FileMsgItem mFileMsgItem = new FileMsgItem();
                    mFileMsgItem.setType(3);
                    mFileMsgItem.setSenderName(getResources().getString(R.string.file_manager_forward));
                    File file = new File(path);
                    mFileMsgItem.setMsg(file.getName());
                    mFileMsgItem.setFileUri(path);
                    mFileMsgItem.setFileName(file.getName());
                    mFileMsgItem.setLocalFile(path);
                    try {
                        // A size lookup failure is only printed; the item is still forwarded, just
                        // without a size.
                        mFileMsgItem.setFileSize(FileSizeUtil.getFileSize(new File(path)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    msgItem = mFileMsgItem;
                } else {
                    // A "msg" extra is either a chat message or a NoticeMsg, which notice2Simple
                    // converts.
                    Serializable s = getIntent().getSerializableExtra("msg");
                    if (s != null) {
                        if (s instanceof SimpleMsgItem) {
                            msgItem = (SimpleMsgItem) s;
                        } else {
                            msgItem = notice2Simple((NoticeMsg) s);
                        }
                    }
                }
            }
            // Forward mode hides the frame; its finish button stays hidden because choosing a row
            // forwards at once.
            findViewById(R.id.frame).setVisibility(View.GONE);
            finishButton = (Button) findViewById(R.id.btn_1);
            finishButton.setVisibility(View.INVISIBLE);
        } else if ("notice".equals(model)) {
            findViewById(R.id.rela_search).setVisibility(View.GONE);
            msgItem = (SimpleMsgItem) getIntent().getSerializableExtra("msg");
            finishButton = (Button) findViewById(R.id.btn_1);
            finishButton.setVisibility(View.INVISIBLE);
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ids come from the checked flags, so rows hidden by a search still count
                    // if ticked.
                    Method.StrList ids = getIdList();
                    NoticeList tid = new NoticeList();
                    Intent in = new Intent(ForwardActivity.this, PublicNoticeActivity.class);
                    String nameStr = "";
                    JSONArray jsonArray = new JSONArray();
                    try {
                        // Every id goes into the JSON array, but only the first four are named.
                        for (int i = 0; i < ids.size(); i++) {
                            jsonArray.put(i, ids.get(i));
                            if (i < 4) {
                                if (nameStr.length() == 0) {
                                    nameStr = nameMaps.get(ids.get(i));
                                } else {
                                    nameStr = nameStr + "," + nameMaps.get(ids.get(i));
                                }
                            }
                        }
                        // "..." marks that more than four people were chosen.
                        if (ids.size() > 4) {
                            nameStr += "...";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                    tid.setTids(jsonArray.toString());
                    tid.setPid(MyApp.getInstance().getAccount().getUserid());
                    tid.setPersonNames(nameStr);
                    in.putExtra("tid", tid);
                    startActivity(in);
                    finish();
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            });
        } else if ("messagesearch".equals(model)) {
            findViewById(R.id.rela_search).setVisibility(View.GONE);
            msgItem = (SimpleMsgItem) getIntent().getSerializableExtra("msg");
            finishButton = (Button) findViewById(R.id.btn_1);
            finishButton.setVisibility(View.INVISIBLE);
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // getPid returns the last checked id in list order, or "" if none is checked.
                    intent.putExtra("targets", getPid());
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }
            });
        } else {
            findViewById(R.id.rela_search).setVisibility(View.GONE);
            // A placeholder edit text, so inputView is not null in these modes even before the
            // name dialog replaces it; the create-group success handler only finishes when it is
            // non-null.
            inputView = new EditText(this);
            finishButton = (Button) findViewById(R.id.btn_1);
            finishButton.setVisibility(View.INVISIBLE);
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting must leave at least two people. The "member" extra (default 2) is
                    // the group size: with 5 members, removing 3 leaves 2 and passes, while
                    // removing 4 leaves 1 and is refused.
                    if ("delete".equals(model)) {
                        final Method.StrList person = getIdList();
                        int num = getIntent().getIntExtra("member", 2);
                        // The same arithmetic refuses any removal at all when the extra is
                        // missing, because 2 minus any positive count is below 2.
                        if (num - person.size() < 2) {
                            UtilsHelper.showToast("群组中至少包含两人");
                            return;
                        }
                        new TwDialogBuilder(ForwardActivity.this).setTitle(R.string.attention)
                                .setMessage("确认删除吗？")
                                .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteMumbers();
                            }
                        }).create().show();
                        return;
                    } else if ("pick".equals(model)) {
                        ArrayList<Integer> persons = findCheckedPersons();
                        Intent intent = new Intent();
                        intent.putIntegerArrayListExtra("ids", persons);
                        setResult(1, intent);
                        finish();
                        return;
                    } else if ("atperson".equals(model)) {
                        ArrayList<String> persons = getPersonsList();
                        ArrayList<String> names = findCheckPersonsName();
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("personids", persons);
                        intent.putStringArrayListExtra("names", names);
                        setResult(1, intent);
                        finish();
                        return;
                    } else if (isAddModel) {
                        addMembers();
                        return;
                    } else if ("createGroup".equals(model)) {
                        Dialog modifyNameDialog = modifyNameDialog(ForwardActivity.this, "请输入群组的名称", "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A blank or whitespace-only name is refused.
                                if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
                                    Toast.makeText(ForwardActivity.this, "请输入组名", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The limit is measured on the untrimmed text, so leading or
                                // trailing spaces count toward the 10 characters.
                                if (inputView.getText().toString().length() > 10) {
                                    Toast.makeText(ForwardActivity.this, "群组名不能超过10个字符!", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (!UtilsHelper.haveInternet()) {
                                    ToastUtil.showMessage(ForwardActivity.this, R.string.network_not_available);
                                    return;
                                }
                                waitCreateDialog = new TwDialogBuilder(ForwardActivity.this)
                                        .setTitle("提示")
                                        .setMessage("正在提交中，请稍后！")
                                        .setRotate().create();
                                waitCreateDialog.show();
                                // The creator's own id is appended, as in the retry dialog.
                                final Method.StrList mStrList = getIdList();
                                mStrList.add(MyApp.getInstance().getAccount().getUserid());
                                // The timeout is armed before sending, so the timeOut runnable or
                                // a create-group event always settles the spinner.
                                mHandler.postDelayed(timeOut, 15000);
                                System.out.println("sendmsg.CreateGroup===111");
                                byte[] data = SendRequest.CreateGroup(MyApp.getInstance().getAccount().getUserid(), inputView.getText().toString(), mStrList, Integer.parseInt(MyApp.getInstance().getAccount().getCid()));
                                PushSDK.getInstance().sendData(getApplication(), data);
                            }
                        });
                        modifyNameDialog.show();
                        return;
                    }
                    // Any other model returns the checked ids as strings with result code 1.
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("ids", getPersonsList());
                    setResult(1, intent);
                    finish();
                }
            });
        }
        // Non-forward modes load the contact list, and show search only when the list is
        // checkable. Forward mode hides the main list and shows the recent pager instead.
        if (!"forward".equals(model)) {
            if (check) {
                findViewById(R.id.rela_search).setVisibility(View.VISIBLE);
            }
            loadPerson();
        } else {
            // In forward mode the chosen target comes from the recent list or from the picker that
            // button3 opens.
            findViewById(R.id.main).setVisibility(View.GONE);

            findViewById(cn.com.quarelor.oa.R.id.pager).setVisibility(View.VISIBLE);
            // The picker result comes back through onActivityResult; its request code is not
            // tested there.
            findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ForwardActivity.this,
                            ChoosePersonActivity.class);
                    intent.putExtra("checked", true);
                    startActivityForResult(intent, 3039);
                }
            });
            // initPerson reads the database off the UI thread, and mainDo then builds the recent
            // list on the UI thread.
            showLoad();
            // sourcePojo is set by initPerson before mainDo runs, so search has data once the
            // recent list shows.
            MyApp.getInstance().getExcutorService().execute(new Runnable() {

                @Override
                public void run() {
                    initPerson();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mainDo();
                        }
                    });
                }
            });

        }
        // One watcher serves both layouts: forward mode filters into recentAdapter, check mode
        // into the main adapter.
        searchText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.w("search============" + searchText.getText());
                // Typing before the list has loaded does nothing.
                if (sourcePojo == null || sourcePojo.size() == 0) return;
                // In forward mode a non-empty query shows matches from all contacts, and clearing
                // it restores the recent conversations.
                if ("forward".equals(model)) {
                    if (!TextUtils.isEmpty(searchText.getText())) {
                        searchPerson(searchText.getText().toString());
                        iv_clear.setVisibility(View.VISIBLE);
                    } else {
                        iv_clear.setVisibility(View.GONE);
                        recentAdapter.addAll(recentPojo);
                        // For the customized ids "ntsw" and "zfb", setHadLoad is called on the
                        // recent adapter after every refill.
                        if ("ntsw".equals(MyApp.getInstance().getCustomizedID())||"zfb".equals(MyApp.getInstance().getCustomizedID())) {
                            recentAdapter.setHadLoad();
                        }
                        recentAdapter.notifyDataSetChanged();
                    }
                } else if (check) {
                    if (!TextUtils.isEmpty(searchText.getText())) {
                        if (sourcePojo != null)
                            searchCheckPerson(searchText.getText().toString());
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
        });
        // The clear icon empties the box, which triggers the watcher to restore the full list, and
        // then hides the keyboard.
        iv_clear = (ImageView) findViewById(R.id.cit_search_delete);
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                // getCurrentFocus can return null; any exception from that is ignored, so the
                // clear itself still happens.
                try {
                    ((InputMethodManager) ForwardActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                }
            }
        });
        // Hidden until there is text to clear.
        iv_clear.setVisibility(View.GONE);
    }

    /**
     * Tells whether a path points inside this app's own data directory. The path is URL-decoded,
     * given a leading separator if it lacks one, and canonicalized, so
     * "%2Fsdcard%2F..%2Fdata%2Fdata%2Fapp%2Fx" resolves to "/data/data/app/x" and matches. Any
     * error counts as inside, so the caller refuses the file.
     */
    private boolean isInPrivateStorage(String path) {
        try {
            // Decoding first means an encoded path cannot slip past the prefix test below.
            String decoded = URLDecoder.decode(path);
            if (!decoded.startsWith(File.separator)) {
                decoded = File.separator + decoded;
            }
            // getCanonicalPath resolves ".." and symbolic links on both sides before they are
            // compared.
            String target = new File(decoded).getCanonicalPath();
            String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
            // The separator in the prefix stops a sibling such as "/data/data/appX" from matching
            // the base "/data/data/app".
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (Exception e) {
            // Treating failures as private means a path that cannot be resolved is refused.
            return true;
        }
    }

    /**
     * Builds the forward-mode recent list and its tap handler. A tap on a row sends the shared
     * file, sends to OA, or asks for confirmation and forwards the message or messages to that
     * row.
     */
    private void mainDo() {
        dismiss();
        // Rows come from the latest conversations stored for the current user.
        List<PersonPojo> pojos = ConversationPojo.queryLastChatMsg(String
                .valueOf(MyApp.getInstance().getAccount().getUserid()));

        // The user's own conversation row is removed, walking backwards so each removal does not
        // skip a row.
        for (int i = pojos.size() - 1; i >= 0; i--) {
            PersonPojo pojo = pojos.get(i);
            if (pojo.getPid().equals(MyApp.getInstance().getAccount().getUserid()))
                pojos.remove(i);
        }
        // Outside OA forwarding a "my computer" row is put on top, carrying the user's own pid;
        // toForward turns that id into a device message for the PC terminal.
        if (TextUtils.isEmpty(sendType)) {
            PersonPojo pojo = new PersonPojo();
            pojo.setFirstLatter(getResources().getString(R.string.mydevice));
            pojo.setAllLatter(UtilsHelper.getFullSpell(getResources().getString(R.string.mycomputer)));
            pojo.setName(getResources().getString(R.string.mycomputer));
            pojo.setChannel(false);
            pojo.setOnlineFlag(true);
            // Using the own pid is what marks this row as the device target in toForward and the
            // dialog texts.
            pojo.setPid(MyApp.getInstance().getAccount().getUserid());
            pojos.add(0, pojo);
        }
        recentPojo = pojos;
        recentAdapter = new RecentAdapter(this);
        recentAdapter.addAll(pojos);

        ListView lv = (ListView) findViewById(R.id.listview);
        if ("ntsw".equals(MyApp.getInstance().getCustomizedID())||"zfb".equals(MyApp.getInstance().getCustomizedID())){
            recentAdapter.setHadLoad();
        }
        // Taps on recent rows and on search results share this handler, since both fill the same
        // list.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                final PersonPojo pojo = (PersonPojo) parent.getItemAtPosition(position);
                // A shared file skips the dialog here; showSendFileDialog asks its own question.
                if (!TextUtils.isEmpty(imagePath)) {
                    toForward(pojo.getPid(), true, pojo.isChannel(), pojo.getName());
                }else if(!TextUtils.isEmpty(sendType)){
                    // The dialog text names the group in quotes for group rows and the person for
                    // others.
                    if (Constant.getValue("FOWARD_OA_TO_IM", 0) == 1) {
                        String msg;
                        if (pojo.isChannel()) {
                            msg = String.format("是否转发true文件给群：\"%s\"？", pojo.getName());
                        } else {
                            msg = String.format("是否转发true文件给%s？", pojo.getName());
                        }
                        new TwDialogBuilder(ForwardActivity.this).setTitle(R.string.attention)
                                .setMessage(msg)
                                .setPositiveButton(R.string.forward, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!UtilsHelper.haveInternet()) {
                                            ToastUtil.showMessage(ForwardActivity.this, R.string.network_not_available);
                                            return;
                                        }
                                        toForward(pojo.getPid(), true, pojo.isChannel(), pojo.getName());
                                    }
                                }).setNegativeButton(R.string.cancel, null).create().show();
                    }else {
                        toForward(pojo.getPid(), true, pojo.isChannel(), pojo.getName());
                    }
                } else {
                    // Plain message forwarding confirms first with a text from getMessageContent.
                    new TwDialogBuilder(ForwardActivity.this)
                            .setTitle("转发")
                            .setMessage(getMessageContent(pojo))
                            .setPositiveButton(R.string.forward,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Messages are sorted by id and sent one by one to the
                                            // same target. Each toForward call reaches toSend,
                                            // which skips its own toast in multi mode, so a single
                                            // "转发成功" toast is shown here at the end.
                                            if (isMultiForward) {
                                                if (msgItems != null && msgItems.size() > 0) {
                                                    Collections.sort(msgItems, new SortByTime());
                                                    for (int i = 0; i < msgItems.size(); i++) {
                                                        msgItem = msgItems.get(i);
                                                        toForward(pojo.getPid(), true, pojo.isChannel(), pojo.getName());
                                                    }
                                                    if (isMultiForward) {
                                                        Toast.makeText(ForwardActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            } else if (mergeForward) {
                                                // Merge forwarding sends a single type-11 message
                                                // whose text is the title, followed by the joined
                                                // server ids.
                                                if (msgItems != null && msgItems.size() > 0) {
                                                    Collections.sort(msgItems, new SortByTime());
                                                    System.out.println("msgItems.size() ===: " + msgItems.size());
                                                    String title = null;
                                                    // With mergedtype 0 the title names the first
                                                    // message's sender and receiver from the person
                                                    // cache. With A and B it becomes "A和B聊天记录||0||";
                                                    // unknown ids give empty names.
                                                    if (mergedtype == 0) {
                                                        if (msgItems != null && msgItems.size() > 0) {
                                                            String nameSend = "";
                                                            if(IMCache.getInstance().getPersonsCache().containsKey(msgItems.get(0).getSpeckId())){
                                                                nameSend=IMCache.getInstance().getPersonsCache().get(msgItems.get(0).getSpeckId()).getName();
                                                            }
                                                            String nameRev = "";
                                                            if(IMCache.getInstance().getPersonsCache().containsKey(msgItems.get(0).getSendTo())){
                                                                nameRev=IMCache.getInstance().getPersonsCache().get(msgItems.get(0).getSendTo()).getName();
                                                            }
                                                            title = nameSend + "和" + nameRev + "聊天记录||" + mergedtype + "||";
                                                        }

                                                    } else {
                                                        // Other types use mergedtitle, or "未知" when it is
                                                        // null, inside brackets.
                                                        title = "[" + ((mergedtitle != null) ? mergedtitle : "未知") + "]聊天记录||" + mergedtype + "||";
                                                    }
                                                    String bodyId = null;
                                                    // Ids are joined with ";": ["a","b","c"] gives
                                                    // "a;b;c".
                                                    if (mergeMsgIds != null && mergeMsgIds.size() > 0) {
                                                        for (int i = 0; i < mergeMsgIds.size(); i++) {
                                                            if (i == 0) {
                                                                bodyId = mergeMsgIds.get(0).toString();
                                                            } else {
                                                                bodyId = bodyId + ";" + mergeMsgIds.get(i).toString();
                                                            }
                                                        }
                                                    }
                                                    // The final body has the layout
                                                    // "<title>||<type>||<ids>".
                                                    String str = title + bodyId;
                                                    MergeMsgItem item = new MergeMsgItem();
                                                    item.setType(11);
                                                    item.setMsg(str);
                                                    msgItem = item;
                                                    toForward(pojo.getPid(), true, pojo.isChannel(), pojo.getName());
                                                    if (isMultiForward) {
                                                        Toast.makeText(ForwardActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            } else {
                                                toForward(pojo.getPid(), true, pojo.isChannel(), pojo.getName());
                                            }
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Cancelling the confirmation closes the whole screen,
                                            // not just the dialog.
                                            finish();
                                        }
                                    }).create().show();
                }
            }
        });

        // The adapter is attached after the listener is set.
        lv.setAdapter(recentAdapter);
    }

    /**
     * 模糊搜索联系人
     */
    private void searchPerson(final String str) {
        // Filters all contacts into the recent list on a background task. A row matches when its
        // name contains the text, or its full spelling starts with it ignoring case: "zh" matches
        // a spelling of "zhangsan", and "san" matches only names that contain it.
        new ExpandAsyncTask<Object, Void, List>() {
            @Override
            protected List<PersonPojo> doInBackground(Object... args) {
                List<PersonPojo> pojos = new ArrayList<PersonPojo>();
                // Reads sourcePojo as set by initPerson, whose rows all have their full spelling.
                for (PersonPojo pojo : sourcePojo) {
                    //首先检查人名
                    if (pojo.getName().contains(str)) {
                        pojos.add(pojo);
                        continue;
                    }
                    //检查搜索词的全拼
                    if (pojo.getAllLatter().toLowerCase().startsWith(str.toLowerCase())) {
                        pojos.add(pojo);
                        continue;
                    }
                }
                return pojos;
            }

            @Override
            protected void onPostExecute(List pojos) {
                // Search results replace the recent rows until the box is cleared.
                recentAdapter.addAll(pojos);
                if ("ntsw".equals(MyApp.getInstance().getCustomizedID())||"zfb".equals(MyApp.getInstance().getCustomizedID())){
                    recentAdapter.setHadLoad();
                }
                recentAdapter.notifyDataSetChanged();
            }
        }.executeExpand();

    }

    /**
     * 模糊搜索联系人
     */
    private void searchCheckPerson(final String str) {
        // Same matching as searchPerson, but results go to the main check adapter.
        new ExpandAsyncTask<Object, Void, List>() {
            @Override
            protected List<PersonPojo> doInBackground(Object... args) {
                List<PersonPojo> pojos = new ArrayList<PersonPojo>();
                // Any exception during the scan ends it early and the matches found so far are
                // shown.
                try {
                    for (PersonPojo pojo : sourcePojo) {
                        //首先检查人名
                        if (pojo.getName().contains(str)) {
                            pojos.add(pojo);
                            continue;
                        }
                        //检查搜索词的全拼
                        if (pojo.getAllLatter().toLowerCase().startsWith(str.toLowerCase())) {
                            pojos.add(pojo);
                            continue;
                        }
                    }
                }catch (Exception e){}
                return pojos;
            }

            @Override
            protected void onPostExecute(List pojos) {
                // The filtered list holds the same objects as sourcePojo, so ticks made here stay
                // in the full list.
                adapter.addAll(pojos);
                adapter.notifyDataSetChanged();
            }
        }.executeExpand();

    }

    //封装人员
    private void initPerson() {
        // Loads all contacts except the user for forward mode and gives each its full spelling for
        // search; it runs on the executor thread. A root id of "1" means no rid filter, and any
        // other non-empty root id filters by rid.
        String rootId = MyApp.getInstance().getRootId();
        if (!TextUtils.isEmpty(rootId)) {
            String cid = MyApp.getInstance().getAccount().getCid();
            String vid = MyApp.getInstance().getAccount().getVid();
            // Every query keeps the account's cid and vid and orders by nick_name.
            if ("1".equals(rootId)) {
                sourcePojo = new Select().from(PersonPojo.class).where("(pid!=?) and cid=? and vid=?", MyApp.getInstance().getAccount().getUserid(),
                        cid, vid)
                        .orderBy("nick_name").execute();
            } else {
                sourcePojo = new Select().from(PersonPojo.class).where("cid=? and vid=? and rid=?",
                        cid, vid, rootId).execute();
                sourcePojo = new Select().from(PersonPojo.class).where("(pid!=?) and cid=? and vid=? and rid=?", MyApp.getInstance().getAccount().getUserid(),
                        cid, vid, rootId)
                        .orderBy("nick_name").execute();
            }
        } else {
            sourcePojo = new Select().from(PersonPojo.class).where("(pid!=?) and cid=? and vid=?", MyApp.getInstance().getAccount().getUserid(),
                    MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid())
                    .orderBy("nick_name").execute();

        }
        // Only the full spelling is set here; first letters are not needed in forward mode.
        for (PersonPojo p : sourcePojo) {
            p.setAllLatter(UtilsHelper.getFullSpell(p.getName()));
        }
    }

    private SimpleMsgItem notice2Simple(NoticeMsg notice) {
        // Converts a notice into the message class toForward expects, keyed on msgType: 1 image, 2
        // voice, 5 video, 3 file. Any other type becomes a RecordMsgItem with no file path, which
        // toForward then treats by its own type number.
        if (notice.getMsgType() == 1) {//图片
            ImageMsgItem item = new ImageMsgItem();
            item.setMsg(notice.getContent());
            item.setTime(String.valueOf(notice.getCreateTime()));
            item.setType(notice.getMsgType());
            item.setBigImg(notice.getFilePath());
            return item;
        } else if (notice.getMsgType() == 2) {
            RecordMsgItem item = new RecordMsgItem();
            item.setMsg(notice.getContent());
            item.setTime(String.valueOf(notice.getCreateTime()));
            item.setType(notice.getMsgType());
            item.setRecordFilePath(notice.getFilePath());
            return item;
        } else if (notice.getMsgType() == 5) {
            VideoMsgItem item = new VideoMsgItem();
            item.setMsg(notice.getContent());
            item.setTime(String.valueOf(notice.getCreateTime()));
            item.setType(notice.getMsgType());
            item.setVideoUrl(notice.getFilePath());
            return item;
        } else if (notice.getMsgType() == 3) {
            FileMsgItem item = new FileMsgItem();
            item.setMsg(notice.getContent());
            item.setTime(String.valueOf(notice.getCreateTime()));
            item.setType(notice.getMsgType());
            item.setFileUri(notice.getFilePath());
            return item;
        } else {
            // Fallback item for unlisted types; only text, time and type are copied.
            RecordMsgItem item = new RecordMsgItem();
            item.setMsg(notice.getContent());
            item.setTime(String.valueOf(notice.getCreateTime()));
            item.setType(notice.getMsgType());
            return item;
        }
    }

    private void showSendFileDialog(final boolean isChannel, final String pid) {
        // The path is URL-decoded only to show the file name; the broadcast below carries
        // imagePath unchanged.
        final File file = new File(URLDecoder.decode(imagePath));
        new TwDialogBuilder(ForwardActivity.this)
                .setTitle(R.string.attention)
                .setMessage(String.format("确定要发送【%s】?", file.getName()))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String request = "";
                                String icon = "";
                                TalkerRow row = new TalkerRow();
                                // For a group, a closed channel (getClosed() == 0) stops the send
                                // with a toast and closes the screen.
                                if (isChannel) {
                                    ChannelPojo pojo = new Select().from(ChannelPojo.class).where("cid=?", pid).executeSingle();
                                    if (pojo != null) {
                                        // An unknown channel id is not refused; the row just gets
                                        // an empty name and icon.
                                        if (pojo.getClosed() == 0) {
                                            Toast.makeText(ForwardActivity.this, "【" + pojo.getChannelName() + "】已被关闭",
                                                    Toast.LENGTH_SHORT).show();
                                            finish();
                                            return;
                                        }
                                        request = pojo.getChannelName();
                                        icon = pojo.getIcon();
                                    }
                                } else {
                                    // Person details come from the in-memory cache; a miss leaves
                                    // the name and icon empty.
                                    PersonPojo pojo = IMCache.getInstance().getPersonsCache().get(pid);
                                    if (pojo != null) {
                                        request = pojo.getName();
                                        icon = pojo.getIcon();
                                        row.setUname(pojo.getUname());
                                    }
                                }
                                row.setName(request);
                                row.setIcon(icon);
                                row.setPid(pid);
                                // Row type 1 marks a group, 0 a person.
                                row.setRowType(isChannel ? 1 : 0);
                                // The file itself is not sent here; the row and path go out in the
                                // "zwtx_action_user" broadcast and the screen closes.
                                Intent intent = new Intent("zwtx_action_user");
                                intent.putExtra("user", row);
                                intent.putExtra("imgPath", imagePath);
                                sendBroadcast(intent);
                                finish();

                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();

    }

    private String getMessageContent(final PersonPojo pojo) {
        // Builds the confirmation text for a recent-row tap. File and OA modes return null because
        // those paths never show this dialog. The user's own id is shown as "我的电脑" (my computer).
        String str = "";
        // The order of these tests matches mainDo's tap handler, so only message forwarding
        // reaches the text branches.
        if (!TextUtils.isEmpty(imagePath)) {
            return null;
        } else if(!TextUtils.isEmpty(sendType)){
            return null;
        } else if (isMultiForward) {
            if (msgItems != null && msgItems.size() > 0) {
                if (pojo.getPid().equals(MyApp.getInstance().getAccount().getUserid()))
                    str = String.format("是否转发【%d】条消息给 %s?", msgItems.size(), "我的电脑");
                else
                    str = String.format("是否转发【%d】条消息给 %s?", msgItems.size(), pojo.getName());
            }
        } else if (mergeForward) {
            if (msgItems != null && msgItems.size() > 0) {
                if (pojo.getPid().equals(MyApp.getInstance().getAccount().getUserid()))
                    str = String.format("是否转发【合并消息】给%s?", "我的电脑");
                else
                    str = String.format("是否转发【合并消息】给%s?", pojo.getName());
            }
        } else {
            String name = "";
            // Text (0 and 8) shows the message itself; 2 voice, 3 and 9 the file name, 4 location,
            // 5 video, 13 shared article; any other type is labelled as a picture.
            if (msgItem.getType() == 0 || msgItem.getType() == 8) {
                name = msgItem.getMsg();
            } else if (msgItem.getType() == 2) {
                name = "语音";
            } else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                name = ((FileMsgItem) msgItem).getFileName();
            } else if (msgItem.getType() == 4) {
                name = "位置信息";
            } else if (msgItem.getType() == 5) {
                name = "微视频";
            } else if (msgItem.getType() == 13) {
                name = "分享信息";
            } else {
                name = "图片";
            }
            // A "pdfurl" extra switches the wording to an office file, for the user's own row and
            // for others alike.
            if (pojo.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                String pdfurl = getIntent().getStringExtra("pdfurl");
                if (pdfurl != null) {
                    str = String.format("是否转发办公文件：【%s】给%s?", name, "我的电脑");
                } else {
                    str = String.format("是否转发消息：【%s】给%s?", name, "我的电脑");
                }
            } else {
                String pdfurl = getIntent().getStringExtra("pdfurl");
                if (pdfurl != null) {
                    str = String.format("是否转发办公文件：【%s】给%s?", name, pojo.getName());
                } else {
                    str = String.format("是否转发消息：【%s】给%s?", name, pojo.getName());
                }
            }
        }
        return str;
    }

    private String getMessagenotarget() {
        // Same prefixes as getMessageContent but without a recipient; onActivityResult appends the
        // names chosen in the picker.
        String str = "";
        if (!TextUtils.isEmpty(imagePath)) {
            return null;
        } else if(!TextUtils.isEmpty(sendType)){
            return null;
        } else if (isMultiForward) {
            if (msgItems != null && msgItems.size() > 0) {
                str = String.format("是否转发%d条消息给", msgItems.size());
            }
        } else if (mergeForward) {
            if (msgItems != null && msgItems.size() > 0) {

                str = "是否转发【合并消息】给";
            }
        } else {
            String name = "";
            if (msgItem.getType() == 0 || msgItem.getType() == 8) {
                name = msgItem.getMsg();
            } else if (msgItem.getType() == 2) {
                name = "语音";
            } else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                name = ((FileMsgItem) msgItem).getFileName();
            } else if (msgItem.getType() == 4) {
                name = "位置信息";
            } else if (msgItem.getType() == 5) {
                name = "微视频";
            } else {
                name = "图片";
            }
            // The label is placed in 【】 brackets and the sentence ends with "给" so a name can
            // follow.
            str = String.format("是否转发消息：【%s】给", name);
        }
        return str;
    }

    private void toForward(final String id, final boolean send,
                           final boolean isChannel, final String groupname) {
        // Sends the current msgItem to one target. A shared file goes to the file dialog; OA mode
        // broadcasts the single id; otherwise the message is encoded by type, saved, sent as a
        // person or group packet, recorded in the conversation list, and toSend closes the screen.
        if (!TextUtils.isEmpty(imagePath)) {
            showSendFileDialog(isChannel, id);
        } else if (!TextUtils.isEmpty(sendType)){
            final ArrayList<String> ids=new ArrayList<>();
            ids.add(id);
            sendOAbroadcast(ids, isChannel, groupname);
            finish();
        } else {
            // The local copy is marked as sent by this user, with the server's current time.
            final MessagePojo mMessagePojo = new MessagePojo();
            mMessagePojo.setIssend(1);
            mMessagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
            mMessagePojo.setSender("" + MyApp.getInstance().getAccount().getUserid());
            mMessagePojo.setMsgType(msgItem.getType());
            // An array so the value can be read inside the upload callback below.
            String[] sendBody = new String[]{""};
            String lastMsg = "";
            Method.MessageType type = null;
            // Types 0 and 8 go out as plain text and are stored as type 0.
            if (msgItem.getType() == 0 || msgItem.getType() == 8) {
                mMessagePojo.setContent(msgItem.getMsg());
                sendBody[0] = msgItem.getMsg();
                type = Method.MessageType.MessageType_Text;
                lastMsg = sendBody[0];
                mMessagePojo.setMsgType(0);
            } else if (msgItem.getType() == 13) {
                mMessagePojo.setContent(msgItem.getMsg());
                sendBody[0] = msgItem.getMsg();
                type = Method.MessageType.MessageType_Article;
                mMessagePojo.setMsgType(13);
                lastMsg = "分享信息";
            } else if (msgItem.getType() == 2) {
                RecordMsgItem item = (RecordMsgItem) msgItem;
                mMessagePojo.setContent(item.getMsg());
                mMessagePojo.setFilePath(item.getRecordFilePath());
                // Only the part before the first '' is kept in the body; the stored content keeps
                // the full text.
                if (item.getMsg() != null && item.getMsg().contains("''")) {
                    String substring = item.getMsg().substring(
                            0, item.getMsg().indexOf("''"));
                    sendBody[0] = item.getRecordFilePath() + "||" + substring;
                } else {
                    sendBody[0] = item.getRecordFilePath() + "||"+ item.getMsg();
                }
                type = Method.MessageType.MessageType_Sound;
                lastMsg = "语音信息";
            } else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                // That branch returns at once; every other file is already on the server.
                if (getIntent().getStringExtra("filetype") != null) {// oa文件管理过来的文件转发
                    FileManagerLoad(id, send, isChannel, groupname);
                    return;
                }
                FileMsgItem item = (FileMsgItem) msgItem;
                FileMsgItem fileMsgItem = (FileMsgItem) msgItem;
                // The file base URL plus "postdata/" is cut off to leave the server name, so
                // "<base>postdata/abc.doc" becomes "abc.doc||<name>||<size>".
                sendBody[0] = fileMsgItem.getFileUri().replace(
                        MyApp.getInstance().getFileBaseUrl(0) + "postdata/", "")
                        + "||" + item.getMsg() + "||" + item.getFileSize();
                mMessagePojo.setFilePath(fileMsgItem.getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", ""));
                mMessagePojo.setContent(item.getMsg() + "||" + item.getFileSize());

                // To a group a file becomes a shared group file (type 9); to a person it stays
                // type 3.
                if (isChannel) {
                    type = Method.MessageType.MessageType_NoticeFile;
                    lastMsg = "文件共享";
                    mMessagePojo.setMsgType(9);
                } else {
                    type = Method.MessageType.MessageType_File;
                    lastMsg = "文件信息";
                    mMessagePojo.setMsgType(3);
                }
            } else if (msgItem.getType() == 4) {
                // Location messages go out as image type with the path word "map": "<text>||map".
                MapMsgItem item = (MapMsgItem) msgItem;
                mMessagePojo.setContent(item.getMsg());
                mMessagePojo.setFilePath("map");
                sendBody[0] = item.getMsg() + "||" + mMessagePojo.getFilePath();
                type = Method.MessageType.MessageType_Image;
                lastMsg = "位置信息";
            } else if (msgItem.getType() == 5) {
                VideoMsgItem item = (VideoMsgItem) msgItem;
                mMessagePojo.setContent(item.getMsg());
                mMessagePojo.setFilePath(item.getVideoUrl());
                sendBody[0] = item.getMsg() + "||" + mMessagePojo.getFilePath();
                type = Method.MessageType.MessageType_MicroVideo;
                lastMsg = "微视频";
            } else if (msgItem.getType() == 11) {
                MergeMsgItem item = (MergeMsgItem) msgItem;
                mMessagePojo.setContent(item.getMsg());
                sendBody[0] = msgItem.getMsg();
                type = Method.MessageType.MessageType_Merger;
                lastMsg = "合并消息";
            } else {
                // The remaining types are treated as images: "<text>||<big image>".
                ImageMsgItem item = (ImageMsgItem) msgItem;
                mMessagePojo.setContent(item.getMsg());
                mMessagePojo.setFilePath(item.getBigImg());
                sendBody[0] = item.getMsg() + "||" + item.getBigImg();
                type = Method.MessageType.MessageType_Image;
                lastMsg = "图片信息";
            }
            // Every type except 0 is bracketed in the preview, for example "[图片信息]"; type 8 text
            // is bracketed too because only 0 is excluded.
            if (msgItem.getType() != 0) {
                lastMsg = "[" + lastMsg + "]";
            }
            // The account model supplies mid, vid and sender name for both the stored row and the
            // packet.
            final PersonModel pm = MyApp.getInstance().getAccount();
            mMessagePojo.setMid(pm.getUserid());
            mMessagePojo.setVid(pm.getVid());
            // Default font: colour 0 and an empty face name.
            final Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.fontColor = 0;
            fontInfo.szFontType = "";
            mMessagePojo.setTalker(id);
            mMessagePojo.setCid(MyApp.getInstance().getAccount().getCid());
            // The generated id is saved on the local row and put into the packet, so both carry
            // the same id.
            mMessagePojo.setServerId(TimeBasedUUIDGenerator.generateId().toString());
            // The row is saved before sending, whatever the send's outcome.
            mMessagePojo.save();
            // Person targets: the user's own id sends a device message from the Android terminal
            // to the PC terminal, any other id a normal user message.
            if (!isChannel) {
                byte[] data;
                // The merge and non-merge branches build and send the same packet.
                if (mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {
                    if (id.equals(pm.getUserid())) {
                        data = SendRequest.UserDeviceMessage(pm.getUserid(),
                                Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC, pm.getName(), type, sendBody[0], fontInfo,
                                mMessagePojo.getServerId());
                    } else {
                        data = RequestTCPMessage.UserMessage2(id,
                                pm.getUserid(), pm.getName(), type, sendBody[0], fontInfo, mMessagePojo.getServerId());
                    }
                    final byte[] msg = data;
                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                        @Override
                        public void run() {
                            PushSDK.getInstance().sendData(getApplication(),
                                    msg);
                        }
                    });
                } else {
                    // Same choice between device and user message as the merge branch above.
                    if (id.equals(pm.getUserid())) {
                        data = SendRequest.UserDeviceMessage(pm.getUserid(),
                                Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC, pm.getName(), type, sendBody[0], fontInfo,
                                mMessagePojo.getServerId());
                    } else {
                        data = RequestTCPMessage.UserMessage2(id,
                                pm.getUserid(), pm.getName(), type, sendBody[0], fontInfo, mMessagePojo.getServerId());
                    }
                    final byte[] msg = data;
                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                        @Override
                        public void run() {
                            PushSDK.getInstance().sendData(getApplication(), msg);
                        }
                    });
                }
                // Conversation type 0 is a person; group conversations below use 1 and prefix the
                // sender's name.
                ConversationPojo.saveBatch(String.valueOf(pm.getUserid()), id, msgItem.getType(), lastMsg, 0);
                toSend(send, id);
            } else {
                // A closed group stops the send with a toast and closes the screen; the message
                // row saved above stays.
                ChannelPojo pojo = new Select().from(ChannelPojo.class)
                        .where("cid=?", id).executeSingle();
                if (pojo != null) {
                    // Only getClosed() == 0 counts as closed; a channel missing from the table
                    // goes on.
                    if (pojo.getClosed() == 0) {
                        Toast.makeText(ForwardActivity.this, "【" + pojo.getChannelName() + "】已被关闭",
                                Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                }
                // A group file is first registered with an HTTP POST to "uploadGroup", and only
                // its success sends the group packet and updates the conversation.
                if (type == Method.MessageType.MessageType_NoticeFile) {
                    //群组文件
                    String url = MyApp.getInstance().getFileBaseUrl(1) + "uploadGroup";

                    // Parameters: group id, display file name, user id, stored server name, size
                    // and creation time.
                    RequestParams params = new RequestParams();
                    params.put("groupid", id);
                    String str = mMessagePojo.getContent();
                    // Content has the layout "<name>||<size>": "report.pdf||2MB" gives
                    // "report.pdf" here and "2MB" below.
                    String fileName = str.split("\\|\\|")[0];
                    params.put("filename", fileName);
                    params.put("userid", pm.getUserid());
                    // 存服务器名
                    params.put("attachment", mMessagePojo.getFilePath());
                    String fileSize = mMessagePojo.getContent().split("\\|\\|")[1];
                    params.put("filesize", fileSize);
                    // Creation time is converted by Utils.getTrueTime and formatted by DateUtil
                    // before it is posted.
                    long time = Utils.getTrueTime(mMessagePojo.getCreateTime());
                    String formatTime = DateUtil.formatTimes(time);
                    params.put("create_time", formatTime);

                    final String mSendBody = sendBody[0];
                    final String mLastMsg = lastMsg;
                    final Method.MessageType mType = type;
                    // The callback runs later, so locals it needs were copied into finals above.
                    httpClient.post(this, url, params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            byte[] sendData = RequestTCPMessage.GroupMessage3(id,
                                    groupname, pm.getUserid(), pm.getName(), mType,
                                    mSendBody, fontInfo, mMessagePojo.getServerId(), userIds);
                            final byte[] msg = sendData;
                            MyApp.getInstance().getExcutorService().submit(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            PushSDK.getInstance().sendData(
                                                    getApplication(), msg);
                                        }
                                    });
                            // The screen closes in toSend only after this success; failure leaves
                            // it open.
                            ConversationPojo.saveBatch(String.valueOf(pm.getUserid()), id, msgItem.getType(), pm.getName() + ":" + mLastMsg, 1);
                            toSend(send, id);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            // On failure only a toast is shown, so the user can try again from the
                            // open screen.
                            Toast.makeText(ForwardActivity.this, "转发到群组失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else if (type == Method.MessageType.MessageType_Merger) {
                    // A merged message is sent to a group only when this is a merge forward with
                    // ids; otherwise nothing is sent and the screen stays open.
                    byte[] msg;
                    // The merge body is passed to GroupMessage3 unchanged.
                    if (mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {
                        msg = RequestTCPMessage.GroupMessage3(id, groupname, pm.getUserid(), pm.getName(),
                                type, sendBody[0], fontInfo, mMessagePojo.getServerId(), userIds);
                        final byte[] ms = msg;
                        MyApp.getInstance().getExcutorService().submit(new Runnable() {
                            @Override
                            public void run() {
                                PushSDK.getInstance().sendData(getApplication(), ms);
                            }
                        });
                        ConversationPojo.saveBatch(String.valueOf(pm.getUserid()), id, msgItem.getType(), pm.getName() + ":" + lastMsg, 1);
                        toSend(send, id);
                    }
                } else {
                    // All other group messages are sent directly with GroupMessage3.
                    byte[] msg = RequestTCPMessage.GroupMessage3(id,
                            groupname, pm.getUserid(), pm.getName(), type, sendBody[0], fontInfo,
                            mMessagePojo.getServerId(), userIds);
                    final byte[] ms = msg;
                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                        @Override
                        public void run() {
                            PushSDK.getInstance().sendData(getApplication(), ms);
                        }
                    });
                    // The preview text puts the sender's name before the message, for example
                    // "Name:[图片信息]".
                    ConversationPojo.saveBatch(String.valueOf(pm.getUserid()), id, msgItem.getType(), pm.getName() + ":" + lastMsg, 1);
                    toSend(send, id);
                }

            }
        }
    }

    private void toSend(boolean send, String id) {
        // "zwtx_action_load" is broadcast when send is true; every caller here passes true.
        if (send) {
            Intent intent = new Intent("zwtx_action_load");
            this.sendBroadcast(intent);
        }
        // If the target is the conversation open elsewhere, a broadcast asks it to refresh; any
        // exception in this check is ignored.
        try {
            if (id.equals(MyApp.getInstance().getCurrentConversationId())) {
                Intent intent = new Intent("zwtx_action_refersh_current_msg");
                this.sendBroadcast(intent);
            }
        } catch (Exception e) {

        }
        // The screen finishes before the toast; finish does not stop the rest of this method.
        finish();
        // Multi-forward shows one toast itself after its loop, so it is skipped here.
        if(!isMultiForward){
            Toast.makeText(ForwardActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
        }
    }

    private void FileManagerLoad(final String id, final boolean send,
                                 final boolean isChannel, final String groupname) {

        // Uploads a local file from the OA file manager, then sends the server's reply as the file
        // message. The send logic after the upload matches toForward's file path, run inside the
        // Ion callback.
        final FileMsgItem sendMsg = (FileMsgItem) msgItem;
        final MessagePojo mMessagePojo = new MessagePojo();
        mMessagePojo.setIssend(1);
        mMessagePojo.setCreateTime(MyApp.getInstance().getCurrentTime());
        mMessagePojo.setSender("" + MyApp.getInstance().getAccount().getUserid());
        mMessagePojo.setMsgType(msgItem.getType());
        final String[] sendBody = new String[]{""};
        final String[] lastMsg = new String[]{""};
        // The FileMsgItem's uri is used as a local file path for the multipart upload.
        final File file = new File(sendMsg.getFileUri());
        final String[] result = new String[]{null};

        // The name and size travel URL-encoded in "other": "a.pdf||12KB" becomes
        // "a.pdf%7C%7C12KB". The file goes as the "attachment" part.
        uploading = Ion.with(this, String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", "file",
                URLEncoder.encode(sendMsg.getFileName() + "||" + sendMsg.getFileSize()))).uploadProgressBar(null)
                .setMultipartFile("attachment", file)
                .asString().setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String response) {
                        // A null exception means the upload succeeded; the response string becomes
                        // the message body.
                        if (e == null) {
                            result[0] = response;
                            sendBody[0] = result[0];
                            // The part of the response before the first "||" is stored as the
                            // server file path.
                            mMessagePojo.setFilePath(sendBody[0].split("\\|\\|")[0]);
                            Method.MessageType type = null;
                            mMessagePojo.setContent(sendMsg.getMsg() + "||" + sendMsg.getFileSize());
                            if (isChannel) {
                                type = Method.MessageType.MessageType_NoticeFile;
                                lastMsg[0] = "文件共享";
                                mMessagePojo.setMsgType(9);
                            } else {
                                type = Method.MessageType.MessageType_File;
                                lastMsg[0] = "文件信息";
                                mMessagePojo.setMsgType(3);
                            }
                            final Method.MessageType mType = type;
                            // msgItem is a file type here, so the preview is always bracketed.
                            if (msgItem.getType() != 0) {
                                lastMsg[0] = "[" + lastMsg[0] + "]";
                            }
                            final PersonModel pm = MyApp.getInstance().getAccount();
                            mMessagePojo.setMid(pm.getUserid());
                            mMessagePojo.setVid(pm.getVid());
                            final Method.FontInfo fontInfo = new Method.FontInfo();
                            fontInfo.fontColor = 0;
                            fontInfo.szFontType = "";
                            mMessagePojo.setTalker(id);
                            mMessagePojo.setCid(MyApp.getInstance().getAccount().getCid());
                            mMessagePojo.setServerId(TimeBasedUUIDGenerator.generateId().toString());
                            mMessagePojo.save();
                            // Person targets use the same device-or-user packet choice as
                            // toForward.
                            if (!isChannel) {
                                byte[] data;
                                if (mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {
                                    if (id.equals(pm.getUserid())) {
                                        data = SendRequest.UserDeviceMessage(pm.getUserid(),
                                                Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC, pm.getName(), mType, sendBody[0], fontInfo,
                                                mMessagePojo.getServerId());
                                    } else {
                                        data = RequestTCPMessage.UserMessage2(id,
                                                pm.getUserid(), pm.getName(), mType, sendBody[0], fontInfo, mMessagePojo.getServerId());
                                    }
                                    final byte[] msg = data;
                                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            PushSDK.getInstance().sendData(getApplication(),
                                                    msg);
                                        }
                                    });
                                    ConversationPojo.saveBatch(String.valueOf(pm.getUserid()), id, msgItem.getType(), lastMsg[0], 0);
                                    toSend(send, id);
                                } else {
                                    if (id.equals(pm.getUserid())) {
                                        data = SendRequest.UserDeviceMessage(pm.getUserid(),
                                                Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC, pm.getName(), mType, sendBody[0], fontInfo,
                                                mMessagePojo.getServerId());
                                    } else {
                                        data = RequestTCPMessage.UserMessage2(id,
                                                pm.getUserid(), pm.getName(), mType, sendBody[0], fontInfo, mMessagePojo.getServerId());
                                    }
                                    final byte[] msg = data;
                                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            PushSDK.getInstance().sendData(getApplication(), msg);
                                        }
                                    });
                                }
                                ConversationPojo.saveBatch(String.valueOf(pm.getUserid()), id, msgItem.getType(), lastMsg[0], 0);
                                toSend(send, id);
                            } else {
                                // Group targets check for a closed channel in the same way as
                                // toForward.
                                ChannelPojo pojo = new Select().from(ChannelPojo.class)
                                        .where("cid=?", id).executeSingle();
                                if (pojo != null) {
                                    if (pojo.getClosed() == 0) {
                                        Toast.makeText(ForwardActivity.this, "【" + pojo.getChannelName() + "】已被关闭",
                                                Toast.LENGTH_SHORT).show();
                                        finish();
                                        return;
                                    }
                                }
                                // A group file is registered with "uploadGroup" before the group
                                // packet goes out, as in toForward.
                                if (mType == Method.MessageType.MessageType_NoticeFile) {
                                    //群组文件
                                    String url = MyApp.getInstance().getFileBaseUrl(1) + "uploadGroup";

                                    RequestParams params = new RequestParams();
                                    params.put("groupid", id);
                                    String str = mMessagePojo.getContent();
                                    String fileName = str.split("\\|\\|")[0];
                                    params.put("filename", fileName);
                                    params.put("userid", pm.getUserid());
                                    // 存服务器名
                                    params.put("attachment", mMessagePojo.getFilePath());
                                    String fileSize = mMessagePojo.getContent().split("\\|\\|")[1];
                                    params.put("filesize", fileSize);
                                    long time = Utils.getTrueTime(mMessagePojo.getCreateTime());
                                    String formatTime = DateUtil.formatTimes(time);
                                    params.put("create_time", formatTime);

                                    final String mSendBody = sendBody[0];
                                    final String mLastMsg = lastMsg[0];
                                    httpClient.post(ForwardActivity.this, url, params, new JsonHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            byte[] sendData = RequestTCPMessage.GroupMessage3(id,
                                                    groupname, pm.getUserid(), pm.getName(), mType,
                                                    mSendBody, fontInfo, mMessagePojo.getServerId(), userIds);
                                            final byte[] msg = sendData;
                                            MyApp.getInstance().getExcutorService().submit(
                                                    new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            PushSDK.getInstance().sendData(
                                                                    getApplication(), msg);
                                                        }
                                                    });
                                            ConversationPojo.saveBatch(String.valueOf(pm.getUserid()), id, msgItem.getType(), pm.getName() + ":" + mLastMsg, 1);
                                            toSend(send, id);
                                        }

                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                            super.onFailure(statusCode, headers, responseString, throwable);
                                            Toast.makeText(ForwardActivity.this, "转发到群组失败，请重试！", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else if (mType == Method.MessageType.MessageType_Merger) {
                                    byte[] msg;
                                    if (mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {
                                        msg = RequestTCPMessage.GroupMessage3(id, groupname, pm.getUserid(), pm.getName(),
                                                mType, sendBody[0], fontInfo, mMessagePojo.getServerId(), userIds);
                                        final byte[] ms = msg;
                                        MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                            @Override
                                            public void run() {
                                                PushSDK.getInstance().sendData(getApplication(), ms);
                                            }
                                        });
                                        ConversationPojo.saveBatch(String.valueOf(pm.getUserid()), id, msgItem.getType(), pm.getName() + ":" + lastMsg[0], 1);
                                        toSend(send, id);
                                    }
                                } else {
                                    byte[] msg = RequestTCPMessage.GroupMessage3(id,
                                            groupname, pm.getUserid(), pm.getName(), mType, sendBody[0], fontInfo,
                                            mMessagePojo.getServerId(), userIds);
                                    final byte[] ms = msg;
                                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            PushSDK.getInstance().sendData(getApplication(), ms);
                                        }
                                    });
                                    ConversationPojo.saveBatch(String.valueOf(pm.getUserid()), id, msgItem.getType(), pm.getName() + ":" + lastMsg[0], 1);
                                    toSend(send, id);
                                }

                            }
                        } else if (e instanceof CancellationException) {
                            // A cancelled upload shows its own toast and sends nothing.
                            Toast.makeText(ForwardActivity.this, "上传已取消", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // Any other failure is logged and reported; nothing is saved, since
                            // the row is only saved on success.
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                            Toast.makeText(ForwardActivity.this, "上传失败", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Handles taps on the main contact list; rows that are not PersonPojo are ignored.
        if (parent.getItemAtPosition(position) instanceof PersonPojo) {
            final PersonPojo p = (PersonPojo) parent.getItemAtPosition(position);
            // For customized id "tzhlq" the target's level is checked first, and a non-zero level
            // refuses the tap.
            if ("tzhlq".equals(MyApp.getInstance().getCustomizedID())) {
                if (getLevel(p.getPid()) != 0) {
                    ToastUtil.showMessage(ForwardActivity.this, "您没有权限操作！");
                    return;
                }
            }
            // Check mode either confirms a transfer or toggles the row.
            if (check) {
                // Transfer picks one new creator at once after confirmation; no ticking is
                // involved.
                if ("transfer".equals(model)) {
                    final String newcreatorId = p.getPid();
                    new TwDialogBuilder(this).setTitle(R.string.attention)
                            .setMessage("确认转让吗？")
                            .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            transferMumbers(newcreatorId);
                        }
                    }).create().show();
                    return;
                }
                // Unchecking lowers the adapter count; checking raises it.
                if (p.isChecked()) {
                    p.setChecked(false);
                    adapter.reduceCheckNum();
                } else {
                    // Message search allows one pick, so every other tick is cleared before this
                    // row is checked.
                    if ("messagesearch".equals(model)) {
                        for (PersonPojo pojo : sourcePojo) {
                            if (pojo.isChecked()) {
                                pojo.setChecked(false);
                            }
                        }
                    }
                    adapter.addCheckNum();
                    p.setChecked(true);
                }
                // Same count-driven UI update as the department click listener.
                if (adapter.getCheckNum() == 0) {
                    finishButton.setVisibility(View.INVISIBLE);
                    hasText.setText(R.string.check_contacts);
                    rightBtn.setText("全选");
                } else {
                    if (finishButton.getVisibility() != View.VISIBLE) {
                        finishButton.setVisibility(View.VISIBLE);
                    }
                    hasText.setText(getString(R.string.has_check_contacts, adapter.getCheckNum()));
                    rightBtn.setText("反选");
                }
                adapter.notifyDataSetChanged();
                return;
            }
            // Single-tap forward asks for confirmation; type 3 names the file text, other types
            // show a plain question.
            if ("forward".equals(model)) {
                String str = "";
                // The user's own id is named "我的电脑" in the question.
                if (msgItem.getType() == 3) {
                    if (p.getPid().equals(MyApp.getInstance().getAccount().getUserid()))
                        str = String.format("是否转发消息：【%s】给%s?", msgItem.getMsg(), "我的电脑");
                    else
                        str = String.format("是否转发消息：【%s】给%s?", msgItem.getMsg(), p.getName());
                } else {
                    str = "是否转发？";
                }
                new TwDialogBuilder(ForwardActivity.this)
                        .setTitle(R.string.attention)
                        .setMessage(str)
                        .setPositiveButton(R.string.forward,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (!UtilsHelper.haveInternet()) {
                                            ToastUtil.showMessage(ForwardActivity.this, R.string.network_not_available);
                                            return;
                                        }
                                        toForward(p.getPid(), true, p.isChannel(), p.getName());

                                    }
                                }).setNegativeButton(R.string.cancel, null).create().show();
            }

        }
    }

    private void addMembers() {
        // Shows the spinner, sends AddGroupMember2 for the checked people and arms addtimeOut;
        // AddGroupMumberSuccessEvent closes it.
        waitDialog = new TwDialogBuilder(this).setTitle("提示")
                .setMessage("正在提交中，请稍后！")
                .setRotate()
                .create();
        waitDialog.show();
        // The creator is not added here; only ticked people are sent.
        Method.StrList person = getIdList();
        byte[] data = SendRequest.AddGroupMember2(MyApp.getInstance().getAccount().getUserid(), groupId, person);
        PushSDK.getInstance().sendData(getApplication(), data);
        mHandler.postDelayed(addtimeOut, 15000);
    }

    private void deleteMumbers() {
        // Same pattern for removal, with DelGroupMember and deletetimeOut.
        waitDialog = new TwDialogBuilder(this).setTitle("提示")
                .setMessage("正在提交中，请稍后！")
                .setRotate()
                .create();
        waitDialog.show();
        Method.StrList person = getIdList();
        byte[] data = SendRequest.DelGroupMember(MyApp.getInstance().getAccount().getUserid(), groupId, person);
        PushSDK.getInstance().sendData(getApplication(), data);
        mHandler.postDelayed(deletetimeOut, 15000);
    }

    private void transferMumbers(String newCreatorId) {
        // Same pattern for ownership transfer, with GroupCreatorChange and transfertimeOut.
        waitDialog = new TwDialogBuilder(this).setTitle("提示")
                .setMessage("正在提交中，请稍后！")
                .setRotate()
                .create();
        waitDialog.show();
        // Saved before sending so the retry dialog can repeat the request.
        transferCreatorId = newCreatorId;
        byte[] data = SendRequest.GroupCreatorChange(groupId, MyApp.getInstance().getAccount().getUserid(), newCreatorId);
        PushSDK.getInstance().sendData(getApplication(), data);
        mHandler.postDelayed(transfertimeOut, 15000);
    }

    private String getPersonName() {
        // Names the checked people for tip messages: the first four names joined by commas, plus
        // "..." when more than four are checked. Six ids give "A,B,C,D...". Names come from
        // nameMaps, filled by loadPerson.
        Method.StrList ids = getIdList();
        String nameStr = "";
        for (int i = 0; i < ids.size(); i++) {
            // Only indexes 0 to 3 add a name; the loop stops at index 5.
            if (i < 4) {
                if (nameStr.length() == 0) {
                    nameStr = nameMaps.get(ids.get(i));
                } else {
                    nameStr = nameStr + "," + nameMaps.get(ids.get(i));
                }
            }
            //这个控制加几次
            if (i > 4) {
                // Stopping early is only a shortcut; the "..." test uses the full size.
                break;
            }
        }
        // Exactly four checked gives no "...".
        if (ids.size() > 4) {
            nameStr += "...";
        }
        return nameStr;
    }

    public void showByPinyin() {
        // Resets the main list to an unticked state, showing the right button only in check mode.
        if (check) {
            rightBtn.setVisibility(View.VISIBLE);
        } else {
            rightBtn.setVisibility(View.GONE);
        }
        // Clears every tick in the adapter along with its count, so the finish button is hidden to
        // match.
        adapter.unCheckAllPerson();
        finishButton.setVisibility(View.INVISIBLE);
        hasText.setText(R.string.check_contacts);
        findViewById(R.id.main).setVisibility(View.VISIBLE);
    }

    /**
     * Orders messages by the numeric value of getId(), smallest first; multi and merge forwarding
     * sort with it before sending.
     */
    class SortByTime implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            SimpleMsgItem user0 = (SimpleMsgItem) arg0;
            SimpleMsgItem user1 = (SimpleMsgItem) arg1;
            // Values are compared as Long, so "10" sorts after "9", unlike string order.
            Long le = Long.valueOf(user0.getId());
            Long lo = Long.valueOf(user1.getId());
            return le.compareTo(lo);
        }

    }

    private Method.StrList getIdList() {
        // Checked ids in list order as the StrList the SendRequest builders take.
        Method.StrList person = new Method.StrList();
        for (PersonPojo p : sourcePojo) {
            if (p.isChecked()) {
                person.add(p.getPid());
            }
        }
        return person;
    }

    private String getPid() {
        // Returns the last checked id in list order, or "" when nothing is checked; message-search
        // mode keeps at most one checked.
        String pid = "";
        for (PersonPojo p : sourcePojo) {
            if (p.isChecked()) {
                pid = p.getPid();
            }
        }
        return pid;
    }

    private ArrayList<String> getPersonsList() {
        // Same ids as getIdList but as an ArrayList for intent extras.
        ArrayList<String> persons = new ArrayList<String>();
        for (PersonPojo p : sourcePojo) {
            if (p.isChecked()) {
                persons.add(p.getPid());
            }
        }
        return persons;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the picker started from button3. Any result other than cancel is read: group
        // flag, pids and group name.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the screen open on the recent list.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // The flag, ids and name are final because the dialog callbacks below use them.
        final boolean group = data.getBooleanExtra("group", false);
        final ArrayList<String> pids = data.getStringArrayListExtra("pids");
        final String groupname = data.getStringExtra("groupname");
        // OA mode hands the result straight to the OA broadcast and closes.
        if(!TextUtils.isEmpty(sendType)){
            goToOAForward(data.getBooleanExtra("group", false), data.getStringArrayListExtra("pids"), data.getStringExtra("groupname"));
        }else {
            String newname = "";
            // The confirmation text: a group gets its name in 【】, one person gets the name from
            // the cache.
            if (group && groupname != null) {
                newname = getMessagenotarget() + "【" + groupname + "】";
            } else if (pids.size() == 1) {
                // A pid missing from the cache leaves the name empty.
                if(IMCache.getInstance().getPersonsCache().containsKey(pids.get(0))){
                    newname=IMCache.getInstance().getPersonsCache().get(pids.get(0)).getName();
                }
                newname = getMessagenotarget() + newname;
            } else if (pids.size() > 1 && pids != null) {
                // Several people list at most four names and then the total: six ids give
                // "A,B,C,D等6位?".
                for (int j = 0; j < pids.size(); j++) {
                    // At index 4 the total is appended and the loop ends.
                    if (j >= 4) {
                        newname = newname + "等" + pids.size() + "位?";
                        break;
                    }
                    String sz = "";
                    if(IMCache.getInstance().getPersonsCache().containsKey(pids.get(j))){
                        sz=IMCache.getInstance().getPersonsCache().get(pids.get(j)).getName();
                    }
                    if (newname.length() == 0) {

                        newname = sz;
                    } else {
                        newname = newname + "," + sz;
                    }

                }
                newname = getMessagenotarget() + newname;
            }
            // A shared file skips the confirmation and goes to goToForward at once.
            if (!TextUtils.isEmpty(imagePath)) {
                goToForward(data.getBooleanExtra("group", false), data.getStringArrayListExtra("pids"), data.getStringExtra("groupname"));
            } else if (!TextUtils.isEmpty(sendType)) {
                goToOAForward(data.getBooleanExtra("group", false), data.getStringArrayListExtra("pids"), data.getStringExtra("groupname"));
            } else {
                // Message forwarding confirms with the built text; cancelling closes the screen.
                new TwDialogBuilder(ForwardActivity.this)
                        .setTitle("转发")
                        .setMessage(newname)
                        .setPositiveButton(R.string.forward,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Multi-forward sends each sorted message to the whole
                                        // selection through goToForward.
                                        if (isMultiForward) {
                                            if (msgItems != null && msgItems.size() > 0) {
                                                Collections.sort(msgItems, new SortByTime());
                                                for (int i = 0; i < msgItems.size(); i++) {
                                                    msgItem = msgItems.get(i);
                                                    goToForward(group, pids, groupname);
                                                }
                                                if (isMultiForward) {
                                                    Toast.makeText(ForwardActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else if (mergeForward) {
                                            // Merge forwarding builds the same type-11 body as
                                            // mainDo's handler and sends it once.
                                            if (msgItems != null && msgItems.size() > 0) {
                                                Collections.sort(msgItems, new SortByTime());
                                                System.out.println("msgItems.size() ===: " + msgItems.size());
                                                String title = null;
                                                if (mergedtype == 0) {
                                                    if (msgItems != null && msgItems.size() > 0) {
                                                        String nameSend = "";
                                                        if(IMCache.getInstance().getPersonsCache().containsKey(msgItems.get(0).getSpeckId())){
                                                            nameSend=IMCache.getInstance().getPersonsCache().get(msgItems.get(0).getSpeckId()).getName();
                                                        }
                                                        String nameRev = "";
                                                        if(IMCache.getInstance().getPersonsCache().containsKey(msgItems.get(0).getSendTo())){
                                                            nameRev=IMCache.getInstance().getPersonsCache().get(msgItems.get(0).getSendTo()).getName();
                                                        }
                                                        title = nameSend + "和" + nameRev + "聊天记录||" + mergedtype + "||";
                                                    }

                                                } else {
                                                    title = "[" + ((mergedtitle != null) ? mergedtitle : "未知") + "]聊天记录||" + mergedtype + "||";
                                                }
                                                String bodyId = null;
                                                if (mergeMsgIds != null && mergeMsgIds.size() > 0) {
                                                    for (int i = 0; i < mergeMsgIds.size(); i++) {
                                                        if (i == 0) {
                                                            bodyId = mergeMsgIds.get(0).toString();
                                                        } else {
                                                            bodyId = bodyId + ";" + mergeMsgIds.get(i).toString();
                                                        }
                                                    }
                                                }
                                                String str = title + bodyId;
                                                MergeMsgItem item = new MergeMsgItem();
                                                item.setType(11);
                                                item.setMsg(str);
                                                msgItem = item;
                                                goToForward(group, pids, groupname);
                                                if (isMultiForward) {
                                                    Toast.makeText(ForwardActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        } else {
                                            goToForward(group, pids, groupname);
                                        }
                                    }
                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).create().show();
            }
        }
    }

    private void goToForward(boolean group, final ArrayList<String> pids, String groupname) {
        // A group result sends to its first pid as a channel; one person sends a direct message;
        // more people send one multi-user notice.
        if (group) {
            toForward(pids.get(0), true, true, groupname);
        } else if (pids.size() == 1) {
            // A single person is passed the group name argument, which is null or unused for
            // person targets.
            toForward(pids.get(0), true, false, groupname);
        } else {
            // Several people: the ids go into a JSON array and the first four names into the
            // notice list entry.
            NoticeList tid = new NoticeList();
            JSONArray jsonArray = new JSONArray();
            String nameStr = "";
            try {
                // Names come from the person cache; a missing id adds an empty name between the
                // commas.
                for (int i = 0; i < pids.size(); i++) {
                    jsonArray.put(i, pids.get(i));
                    if (i < 4) {
                        String sz = "";
                        if(IMCache.getInstance().getPersonsCache().containsKey(pids.get(i))){
                            sz=IMCache.getInstance().getPersonsCache().get(pids.get(i)).getName();
                        }
                        if (nameStr.length() == 0) {
                            nameStr = sz;
                        } else {
                            nameStr = nameStr + "," + sz;
                        }
                    }
                }
                // More than four recipients adds "...".
                if (pids.size() > 4) {
                    nameStr += "...";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
            tid.setTids(jsonArray.toString());
            tid.setPid(MyApp.getInstance().getAccount().getUserid());
            tid.setPersonNames(nameStr);
            // With a shared file, the notice entry goes to PublicNoticeActivity instead of being
            // sent here.
            if (!TextUtils.isEmpty(imagePath)) {
                Intent in = new Intent(this, PublicNoticeActivity.class);
                in.putExtra("imgPath", imagePath);
                in.putExtra("tid", tid);
                startActivity(in);
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                return;
            }
            // The creation time is set only on the sending path, after the file branch has
            // returned.
            tid.setCreateTime(DateUtil.msgCurrentTime());
            final Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.fontColor = 0;
            fontInfo.szFontType = "";
            // Text type is the default for types not matched below.
            Method.MessageType type = Method.MessageType.MessageType_Text;
            String str = msgItem.getMsg();
            String sendBody;
            final NoticeMsg message = new NoticeMsg();
            // Files strip the base URL plus "postdata/" as toForward does, and store the local
            // file path as well.
            if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                type = Method.MessageType.MessageType_File;
                FileMsgItem fileMsgItem = (FileMsgItem) msgItem;
                sendBody = (fileMsgItem.getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", "")) + "||" + fileMsgItem.getMsg() + "||" +
                        fileMsgItem.getFileSize();
                message.setContent(fileMsgItem.getMsg() + "||" + fileMsgItem.getFileSize());
                message.setLocalPath(fileMsgItem.getLocalFile());
                message.setFilePath(fileMsgItem.getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", ""));
                // Type 9 is changed to 3 on the item itself, so the stored and sent type below is
                // 3.
                msgItem.setType(3);
                str = "文件信息";
            } else if (msgItem.getType() == 4 || msgItem.getType() == 1) {
                // Types 4 and 1 both go as image type; location uses "map" as its path.
                type = Method.MessageType.MessageType_Image;
                if (msgItem.getType() == 4) {
                    MapMsgItem item = (MapMsgItem) msgItem;
                    sendBody = item.getMsg() + "||" + "map";
                    str = "位置信息";
                    message.setContent(item.getMsg());
                    message.setFilePath("map");
                } else {
                    ImageMsgItem imageMsgItem = (ImageMsgItem) msgItem;
                    sendBody = imageMsgItem.getMsg() + "||" + imageMsgItem.getBigImg();
                    str = "图片信息";
                    message.setContent(imageMsgItem.getMsg());
                    message.setFilePath(imageMsgItem.getBigImg());
                }
            } else if (msgItem.getType() == 2) {
                type = Method.MessageType.MessageType_Sound;
                RecordMsgItem item = (RecordMsgItem) msgItem;
                // Voice removes every '' mark: "5''" becomes "5", and the body is "<path>||5".
                item.setMsg(msgItem.getMsg().replace("''", ""));
                sendBody = item.getRecordFilePath() + "||" + item.getMsg();
                str = "语音信息";
                message.setContent(item.getMsg());
                message.setFilePath(item.getRecordFilePath());
            } else if (msgItem.getType() == 5) {
                type = Method.MessageType.MessageType_MicroVideo;
                VideoMsgItem item = (VideoMsgItem) msgItem;
                sendBody = item.getMsg() + "||" + item.getVideoUrl();
                str = "微视频";
                message.setContent(item.getMsg());
                message.setFilePath(item.getVideoUrl());
            } else if (msgItem.getType() == 11) {
                MergeMsgItem item = (MergeMsgItem) msgItem;
                message.setContent(item.getMsg());
                sendBody = msgItem.getMsg();
                type = Method.MessageType.MessageType_Merger;
                str = "合并消息";
            } else {
                message.setContent(str);
                sendBody = str;
            }
            // Every type except 0 is bracketed for the preview.
            if (msgItem.getType() != 0) {
                str = "[" + str + "]";
            }
            tid.setLastMsg(str);
            // The notice list is saved first, so its id exists for the message's setNid.
            tid.save();
            // mId is the database id ActiveAndroid assigns on save.
            message.setNid(tid.mId);
            message.setCreateTime(Utils.getTrueTime(MyApp.getInstance()
                    .getCurrentTime()));
            message.setSendBody(sendBody);
            message.setMsgType(msgItem.getType());
            message.setSendBody(sendBody);
            message.setSuccess(true);
            message.save();
            // The recipient ids are copied into the StrList the packet builder takes.
            final Method.StrList person = new Method.StrList();
            for (String s : pids) {
                person.add(s);
            }
            final PersonModel pm = MyApp.getInstance().getAccount();
            // One packet goes to all recipients, with a fresh generated id.
            byte[] data = RequestTCPMessage.MultipleUsersMessage2(
                    pm.getUserid(), pm.getName(), type, sendBody,
                    fontInfo, person, TimeBasedUUIDGenerator.generateId().toString());
            final byte[] msg = data;
            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                @Override
                public void run() {
                    PushSDK.getInstance().sendData(getApplication(), msg);
                }
            });
            // finish does not end this method; the broadcasts and conversation saves below still
            // run.
            finish();
            if(!isMultiForward) {
                Toast.makeText(ForwardActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
            }
            // "im_notice_msg" and then "zwtx_action_load" are broadcast after the conversations
            // are saved in batch.
            sendBroadcast(new Intent("im_notice_msg"));
            // Each recipient's conversation is saved in one batch with the preview text and the
            // server time.
            ConversationPojo.saveBatch2(person, str, Utils.getServerTime(System.currentTimeMillis()));
            Intent intent = new Intent("zwtx_action_load");
            this.sendBroadcast(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(CreateGroupSuccessEvent event) {
        // EventBus calls this on a background thread, so the database and packet work run here,
        // and only the UI steps go through runOnUiThread.
        final ChannelPojo cpojo = event.getmChannelPojo();
        final Method.FontInfo info = new Method.FontInfo();
        // The tip message uses a fixed font face, size 9 and colour.
        info.szFontType = "宋体";
        info.fontSize = 9;
        info.fontColor = 0x6e6e6e;
        String sendBodyId = TimeBasedUUIDGenerator.generateId();
        String text = MyApp.getInstance().getAccount().getName() + "邀请大家加入群组";
        // Sends a tip into the new group saying the creator invites everyone, then saves it
        // locally under the same id.
        final byte[] msg = RequestTCPMessage.GroupMessage3(cpojo.getChannelId(),
                cpojo.getChannelName(), MyApp.getInstance().getAccount().getUserid(),
                MyApp.getInstance().getAccount().getName(), Method.MessageType.MessageType_Tip, text, info, sendBodyId, userIds);
        PushSDK.getInstance().sendData(getApplication(), msg);
        // The saved row id is broadcast with "im_receive_msg" so the new message can be shown.
        long id = MessagePojo.saveTipMessage(text, cpojo.getChannelId(), sendBodyId);
        ConversationPojo.saveBatch(MyApp.getInstance()
                .getAccount().getUserid(), cpojo.getChannelId(), 0, MyApp.getInstance()
                .getAccount().getName() + ":" + text, 1);
        Intent intent = new Intent("im_receive_msg");
        intent.putExtra("messageid", id);
        this.sendBroadcast(intent);
        // Dialog, Handler and finish calls must run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitCreateDialog != null) {
                    waitCreateDialog.dismiss();
                    mHandler.removeCallbacks(timeOut);
                }
                // The screen finishes only when inputView exists; the channel is returned in the
                // original intent with result code 1.
                if (ForwardActivity.this != null && inputView != null) {
                    Toast.makeText(ForwardActivity.this, "创建群" + cpojo.getChannelName()
                            + "成功", Toast.LENGTH_SHORT).show();
                    Intent attent = getIntent();
                    attent.putExtra("channel", cpojo);
                    setResult(1, attent);
                    finish();
                }
            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(CreateGroupFailedEvent event) {
        // Runs on the main thread: closes the spinner, cancels the timeout and reports failure,
        // leaving the screen open.
        if (waitCreateDialog != null) {
            waitCreateDialog.dismiss();
            mHandler.removeCallbacks(timeOut);
        }
        if (this != null) {
            Toast.makeText(ForwardActivity.this, "创建群组失败", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(AddGroupMumberSuccessEvent event) {
        // Only the group being edited here is acted on; events for other groups are ignored.
        if (event.getSzGroupID().equals(groupId)) {
            final Method.FontInfo info = new Method.FontInfo();
            info.szFontType = "宋体";
            info.fontSize = 9;
            info.fontColor = 0x6e6e6e;
            // The group name for the packet comes from the local channel table, or "" if the group
            // is missing there.
            ChannelPojo channelPojo = new Select().from(ChannelPojo.class).where("cid=?", groupId).executeSingle();
            String name = "";
            if (channelPojo != null) {
                name = channelPojo.getChannelName();
            }
            String sendBodyId = TimeBasedUUIDGenerator.generateId();
            // The tip text lists up to four added names through getPersonName.
            String text = getPersonName() + " 加入群组";
            final byte[] msg = RequestTCPMessage.GroupMessage3(groupId,
                    name, MyApp.getInstance().getAccount().getUserid(),
                    MyApp.getInstance().getAccount().getName(), Method.MessageType.MessageType_Tip, text, info, sendBodyId, userIds);
            PushSDK.getInstance().sendData(getApplication(), msg);

            long id = MessagePojo.saveTipMessage(text, groupId, sendBodyId);
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", id);
            this.sendBroadcast(intent);
            // Only when the current user created the group is its conversation's last message set
            // to the tip and refreshed.
            if (channelPojo != null && channelPojo.getCreateId().equals(MyApp.getInstance().getAccount().getUserid())) {
                ConversationPojo conversationPojo = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?",
                        MyApp.getInstance().getAccount().getUserid(), channelPojo.getChannelId(), MyApp.getInstance().getAccount().getCid())
                        .executeSingle();
                if (conversationPojo != null) {
                    System.out.println("刷新最近消息列表");
                    conversationPojo.setLastMsg(MyApp.getInstance().getAccount().getName() + ":" + text);
                    conversationPojo.save();
                    conversationPojo.update(true, conversationPojo.getTid());
                    sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
                }
            }
            // UI steps: close the spinner, cancel addtimeOut, toast, finish.
            runOnUiThread(new Runnable() {

                public void run() {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        mHandler.removeCallbacks(addtimeOut);
                    }
                    if (ForwardActivity.this != null) {
                        Toast.makeText(ForwardActivity.this, "添加群成员成功", Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GroupHeadImageEvent event) {
        // The member list and target name come from the event.
        Method.StrList list = event.getList();
        // Customized id "lyg" builds the head from names; all others merge member icons.
        if ("lyg".equals(MyApp.getInstance().getCustomizedID())) {
            CreateHeadImg_LYG(list, event.getTargetFile());
        }else {
            CreateHeadImg(list, event.getTargetFile());
        }
    }

    public void CreateHeadImg_LYG(Method.StrList list, String targetFile) {
        // Builds a group avatar from the last character of up to four member names, skipping names
        // shorter than two characters. Members "张三, 李四, 王五, 赵六, 钱七" give "三,四,五,六". The names and
        // the target go by POST to the "api/groupIcon" endpoint.
        int imgSize = list.size();
        String names = "";
        for (int i = 0; i < list.size(); i++) {
            String id = list.get(i);
            PersonPojo pojo = new Select().from(PersonPojo.class).where("pid = ?", id).executeSingle();
            // Each member is looked up by pid in the local person table; unknown ids add nothing.
            if (pojo != null && !TextUtils.isEmpty(pojo.getName())&&pojo.getName().length()>=2) {
                names = names + pojo.getName().substring(pojo.getName().length() - 1) + ",";
            }
            // Setting i to the list size after index 3 ends the loop once four members have been
            // read.
            if (i == 3) {
                i = list.size();
            }
        }
        imgSize = list.size();
        if (!TextUtils.isEmpty(names)) {
            names = names.substring(0, names.length() - 1);
        }
        // The request is asynchronous; on success the adapter redraws.
        final String url = Constant.WEB_URL() + "api/groupIcon";
        RequestParams params = new RequestParams();
        params.put("name", names);
        params.put("gid",targetFile);
        MyApp.getInstance().getHttpClient().post(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                super.onSuccess(statusCode, headers, json);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                super.onFailure(statusCode, headers, responseString, e);
                Logger.e("== PersonRequest == " + e.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.e("== PersonRequest == " + throwable.getMessage());
            }
        });
        // Image caches are cleared right after the request starts, not after it finishes.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    public void CreateHeadImg(Method.StrList list, String targetFile) {
        // Builds a merged group icon from the members' icon paths. Each icon contributes the part
        // after "icon/", joined by commas, and the image count is capped at 9, so 12 members give
        // imgSize 9 while every icon is still listed.
        int imgSize = list.size();
        String imgPath = "";
        for (int i = 0; i < list.size(); i++) {
            String id = list.get(i);
            PersonPojo pojo = new Select().from(PersonPojo.class).where("pid = ?", id).executeSingle();
            if (pojo != null && !TextUtils.isEmpty(pojo.getIcon())) {
                // Each icon string must contain "icon/"; without it index [1] throws
                // ArrayIndexOutOfBoundsException.
                imgPath = imgPath + pojo.getIcon().split("icon/")[1] + ",";
            }
        }
        imgSize = list.size();
        // The cap applies only to the count parameter, not to the path list.
        if (imgSize > 9) {
            imgSize = 9;
        }
        if (!TextUtils.isEmpty(imgPath)) {
            imgPath = imgPath.substring(0, imgPath.length() - 1);
        }
        // The paths, target and count go in the query string of a POST with no body parameters.
        String url = String.format(C.NEW_BASE_URL + "trueMoments/moments/mergeImg?imgPath=%s&targetFile=%s&imgSize=%s", imgPath, targetFile, String.valueOf(imgSize));
        RequestParams params = new RequestParams();
        MyApp.getInstance().getHttpClient().post(ForwardActivity.this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String json) {
                super.onSuccess(statusCode, headers, json);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                super.onFailure(statusCode, headers, responseString, e);
                Logger.e("== PersonRequest == " + e.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.e("== PersonRequest == " + throwable.getMessage());
            }
        });
        // As in the other variant, the caches are cleared without waiting for the reply.
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetGroupInfoSuccessEvent event) {
        // Handles the reply to request(): cancels the timeout, closes the progress dialog,
        // replaces idsMap with the members and reloads the list.
        Method.GroupInfo2 info = event.getGroupInfo();

        // The field is never null, so the removal always happens.
        if (requestmembertimeOut != null) {
            mHandler.removeCallbacks(requestmembertimeOut);
        }
        dismissProgressDialog();
        int size = info.szGroupUserList.size();
        // Clearing first means people who have left the group are dropped.
        idsMap.clear();
        // A "pid" extra also turns on add mode here, as in onCreate.
        groupId = getIntent().getStringExtra("pid");
        if (!TextUtils.isEmpty(groupId)) {
            isAddModel = true;
        }
        for (int i = 0; i < size; i++) {
            idsMap.put(info.szGroupUserList.get(i), true);
        }

        // loadPerson now filters against the new member set.
        loadPerson();
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(GroupCreatorChangeEvent event) {
        // No group id is checked; any creator-change event closes this screen after a toast.
        runOnUiThread(new Runnable() {

            public void run() {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                    mHandler.removeCallbacks(transfertimeOut);
                }
                if (ForwardActivity.this != null) {
                    Toast.makeText(ForwardActivity.this, "群组转让成功", Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(DelGroupMumberSuccessEvent event) {
        // Mirrors the add-member handler, with a "left the group" tip and deletetimeOut.
        if (event.getSzGroupID().equals(groupId)) {
            final Method.FontInfo info = new Method.FontInfo();
            info.szFontType = "宋体";
            info.fontSize = 9;
            info.fontColor = 0x6e6e6e;
            ChannelPojo channelPojo = new Select().from(ChannelPojo.class).where("cid=?", groupId).executeSingle();
            String name = "";
            if (channelPojo != null) {
                name = channelPojo.getChannelName();
            }
            String sendBodyId = TimeBasedUUIDGenerator.generateId();
            // The names come from the current ticks, which are the people just removed.
            String text = getPersonName() + " 退出群组";
            final byte[] msg = RequestTCPMessage.GroupMessage3(groupId,
                    name, MyApp.getInstance().getAccount().getUserid(),
                    MyApp.getInstance().getAccount().getName(), Method.MessageType.MessageType_Tip, text, info, sendBodyId, userIds);
            PushSDK.getInstance().sendData(getApplication(), msg);
            long id = MessagePojo.saveTipMessage(text, groupId, sendBodyId);
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", id);
            this.sendBroadcast(intent);
            // As with adding, the conversation preview is updated only for the group's creator.
            if (channelPojo != null && channelPojo.getCreateId().equals(MyApp.getInstance().getAccount().getUserid())) {
                ConversationPojo conversationPojo = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?",
                        MyApp.getInstance().getAccount().getUserid(), channelPojo.getChannelId(), MyApp.getInstance().getAccount().getCid())
                        .executeSingle();
                if (conversationPojo != null) {
                    System.out.println("刷新最近消息列表");
                    conversationPojo.setLastMsg(MyApp.getInstance().getAccount().getName() + ":" + text);
                    conversationPojo.save();
                    conversationPojo.update(true, conversationPojo.getTid());
                    sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
                }
            }
            runOnUiThread(new Runnable() {

                public void run() {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        mHandler.removeCallbacks(deletetimeOut);
                    }
                    if (ForwardActivity.this != null) {
                        Toast.makeText(ForwardActivity.this, "删除群成员成功", Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            });
        }
    }

    /**
     * 向OA发送广播以便执行OA转发
     */
    public void sendOAbroadcast(ArrayList<String> names, boolean isGroup, String groupName) {
        // Tells the OA side to forward to these targets. For a group the name is appended to the
        // given ids list and chat_type is 1; for people the ids are sent with chat_type 0.
        Intent intent = new Intent("cn.com.quarelor.word.handle_forward");
        // In the group branch names.add changes the caller's own list.
        if (isGroup) {
            intent.putExtra("chat_type", 1);
            // The group name goes last, after the ids.
            names.add(groupName);
            intent.putStringArrayListExtra("ids", names);
        } else {
            // People are joined with commas and split back: ["a","b"] gives "a,b," then "a,b",
            // then ["a","b"]. An empty list gives [""], one empty string.
            String joined = "";
            for (int i = 0, n = names.size(); i < n; i++) {
                joined += names.get(i) + ",";
            }
            if (!TextUtils.isEmpty(joined))
                joined = joined.substring(0, joined.length() - 1);
            // An id that itself contains a comma would be split into two entries.
            String[] usernameList = joined.split(",");
            ArrayList<String> list = new ArrayList<String>();
            list.addAll(Arrays.asList(usernameList));
            intent.putStringArrayListExtra("ids", list);
            intent.putExtra("chat_type", 0);
        }
        sendBroadcast(intent);
    }

    /**
     * oa好友级别控制
     */
    public int getLevel(String pids) {
        // Returns 0 when the current user may contact the employee with this uuid, and 1 when not.
        // Customized id "tzhlq" always gets 0, and so does an unknown employee.
        if ("tzhlq".equals(MyApp.getInstance().getCustomizedID()))
            return 0;
        // The employee is looked up by uuid within the account's cid and vid.
        EmployeePojo pojo = new Select().from(EmployeePojo.class)
                .where("uuid=? and cid=? and vid=?", pids, MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid()).executeSingle();
        // With no employee row there is nothing to compare, so 0 is returned.
        if (pojo == null) {
            return 0;
        }
        int level = 0;
        int home = 0;
        // Empty account levels skip both tests and give 0.
        if (!TextUtils.isEmpty(MyApp.getInstance().getAccount().getLevels())) {
            // With a comma list, any matching level gives 0: levels "1,3" and employee level 3
            // give 0, and level 2 gives 1.
            if (MyApp.getInstance().getAccount().getLevels().indexOf(",") != -1) {
                String levels[] = MyApp.getInstance().getAccount().getLevels().split(",");
                for (int i = 0; i < levels.length; i++) {
                    // The employee's level is compared as a string, so "03" would not match 3.
                    String level_former = String.valueOf(pojo.getLevel());
                    if (levels[i].equals(level_former)) {
                        return 0;
                    }
                    home = 1;
                }
                return home;
            } else {
                // A single level must equal the employee's level exactly, or 1 is returned.
                if (MyApp.getInstance().getAccount().getLevels().equals(pojo.getLevel() + "")) {
                    return 0;
                }
                home = 1;
            }
        }
        // Reached with 0 for empty levels and with 1 for a single level that did not match.
        return home;
    }

    private void changeBgColor() {
        // bg_mode 0 gives the light background and action bar; any other value gives the dark
        // ones.
        SharedPreferences preferences = getSharedPreferences("oa_preference",
                Context.MODE_PRIVATE);
        int mode = preferences.getInt("bg_mode", 0);
        // The same preference decides the theme in onCreate, so the colours match it.
        if (mode == 0) {
            rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg);
            action_bar.setBackgroundColor(Color.parseColor("#00a4ec"));
            findViewById(R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn);
        } else {
            rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg_1);
            action_bar.setBackgroundColor(Color.parseColor("#001830"));
            findViewById(R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn_dark);
        }
    }

    /**
     * Connects the side letter bar to the main adapter: touching a letter shows it in the overlay
     * and jumps the list to that letter's section.
     */
    public class OnTouchingLetterChangedListenerImpl implements ListSideBar.OnTouchingLetterChangedListener {


        @Override
        public void onTouchingLetterChanged(String s) {
            // Touches before the list has loaded are ignored.
            if (adapter == null) {
                return;
            }
            fastPosition.setText(s);
            fastPosition.setVisibility(View.VISIBLE);
            // scrollToString gives the row of the first entry in that section; a negative result
            // means none, and the list stays where it is.
            int position = adapter.scrollToString(s);
            // setSelectionFromTop with offset 0 puts the section's first row at the top edge.
            if (position >= 0)
                listView.setSelectionFromTop(position, 0);

        }

        @Override
        public void onTouchOver() {

            // When the touch ends, the letter overlay is cleared and hidden.
            fastPosition.setText("");
            fastPosition.setVisibility(View.INVISIBLE);
        }
    }
}
