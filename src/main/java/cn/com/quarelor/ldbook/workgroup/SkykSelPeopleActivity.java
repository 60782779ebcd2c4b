/*
 * Lets the user pick people or conversations, then acts on the choice according to the "model"
 * extra. It can forward one, several or merged messages or a file shared in from another app,
 * build a mass notice, return picked ids, or create a group and add or remove its members.
 * Contacts load from local ActiveAndroid tables; each PersonPojo keeps its own checked flag, and
 * the adapter's count drives the finish button, counter text and avatar strip. Messages are saved
 * locally, encoded by SendRequest or RequestTCPMessage and sent through PushSDK on the app
 * executor. Group requests are answered by EventBus events, each guarded by a 15-second Handler
 * timeout that offers a retry.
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ConfigureTitleBar through getLeft, getBarTitle and getRight. It implements
 * OnItemClickListener for taps in the main contact list (listView); forward mode hides that list
 * and gives the recent-conversation list its own click listener.
 */
public class SkykSelPeopleActivity extends BaseActivity implements
        ConfigureTitleBar, AdapterView.OnItemClickListener {
    private ListView listView;
    private ListSideBar listSideBar;
    /**
     * Letter overlay shown while a finger is on the side bar; onTouchOver clears and hides it
     * again.
     */
    private TextView fastPosition;
    /**
     * Client for the group file registration posts in toForward and FileManagerLoad; onCreate
     * gives it a 30-second timeout.
     */
    private AsyncHttpClient httpClient;
    /**
     * Every non-forward branch of onCreate binds this to btn_1. It is kept invisible until at
     * least one person is checked.
     */
    private Button finishButton;
    /**
     * Select-all toggle whose displayed text doubles as its state. onCreate hides it and
     * showByPinyin shows it in check mode.
     */
    private Button rightBtn;
    /**
     * Mode string compared against "forward", "notice", "delete", "atperson", "pick" and
     * "createGroup". onCreate forces "forward" whenever a file path is present.
     */
    private String model;
    /**
     * Pids passed in the "ids" extra or returned by the member-list reply. delete and atperson
     * list only these people, while the other modes hide them.
     */
    private Map<String, Boolean> idsMap = new HashMap<String, Boolean>();
    /**
     * Pid to display name, filled by loadPerson. The notice finish button and getPersonName read
     * it to build a summary of at most four names.
     */
    private Map<String, String> nameMaps = new HashMap<String, String>();
    private RecentAdapter recentAdapter;
    /**
     * Set when "ids" comes with a non-empty "pid" extra, or when a member-list reply arrives with
     * such an extra. The finish button then calls addMembers.
     */
    private boolean isAddModel;
    /**
     * Main-list adapter, created only in loadPerson's onPostExecute. Code that can run earlier,
     * the select-all item and the side bar, returns when it is still null.
     */
    private MyForwardAdapter adapter;
    private SimpleDepartExpandableListAdapter simpeDepartListAdapter;
    /**
     * The message currently being forwarded. The multi and merge loops reassign it before each
     * forward call, because toForward, goToForward and the prompt builders read this field rather
     * than a parameter.
     */
    private SimpleMsgItem msgItem;
    /**
     * Row of small avatars, one per checked person, newest on the left. It is hidden when the
     * count drops below one.
     */
    private LinearLayout linearImg;
    /**
     * Wraps linearImg; doCaculate switches it between wrap-content and a fixed scrolling width.
     */
    private HorizontalScrollView horizontalScrollView;
    private EditText searchText;
    private EditText inputView;
    /**
     * sourcePojo is the person list that the checked-id helpers and both searches scan: loadPerson
     * fills it in check mode and initPerson in forward mode. recentPojo is the recent-conversation
     * list restored when the forward search is cleared.
     */
    private List<PersonPojo> sourcePojo, recentPojo;
    /**
     * Multi-select flag from the "checked" extra; true when the extra is absent.
     */
    private boolean check;
    private boolean isMultiForward;
    private boolean mergeForward;
    /**
     * Messages for multi or merge forwarding, taken from the "messages" extra.
     */
    private ArrayList<SimpleMsgItem> msgItems;
    private TextView hasText;
    /**
     * Conversation row from the "user" extra; request() asks for the members of the group with its
     * pid.
     */
    private TalkerRow target;
    /**
     * Result intent built by the notice finish button. onActivityResult adds the chosen label to
     * it when BiaoQianActivity returns.
     */
    Intent mintent;
    /**
     * Path of a file shared in from another app or passed as "imgPath". While it is non-empty the
     * screen is in forward mode, and picking a target hands the file on through ActionUserEvent
     * instead of forwarding a message.
     */
    private String imagePath = "";
    private Method.StrList userIds = new Method.StrList();
    private String mergedsender;
    private String mergedtalker;
    private int mergedtype;
    private ImageView iv_clear;
    private String mergedtitle;
    /**
     * Ids of the merged messages, joined with ";" into the merged message body.
     */
    private ArrayList<String> mergeMsgIds = new ArrayList<String>();
    /**
     * Group that add and delete act on, read from the "pid" extra. The add and delete success
     * handlers ignore events whose group id differs.
     */
    private String groupId;
    /**
     * waitCreateDialog belongs to group creation and waitDialog to add and delete. Each retry
     * replaces the field, so the success handlers dismiss whichever dialog is current.
     */
    private Dialog waitCreateDialog, waitDialog;
    /**
     * Created in onCreate on the main thread, so every timeout runnable posted to it runs there.
     */
    private Handler mHandler;
    /**
     * Fires 15 seconds after a create-group request unless a CreateGroupSuccessEvent or
     * CreateGroupFailedEvent handler removes it first. It closes the wait dialog and offers a
     * retry.
     */
    private Runnable timeOut = new Runnable() {
        public void run() {
            if (waitCreateDialog != null) {
                waitCreateDialog.dismiss();
            }
            showloadfaileddialog();
        }
    };
    /**
     * Fires 15 seconds after an add-members request unless an AddGroupMumberSuccessEvent for
     * groupId removes it. It then closes waitDialog and offers a retry.
     */
    private Runnable addtimeOut = new Runnable() {
        public void run() {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            showaddloadfaileddialog();
        }
    };
    /**
     * Fires 15 seconds after a delete-members request unless a DelGroupMumberSuccessEvent for
     * groupId removes it. It then closes waitDialog and offers a retry.
     */
    private Runnable deletetimeOut = new Runnable() {
        public void run() {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            showdeleteloadfaileddialog();
        }
    };
    /**
     * Armed by request() and removed by the GetGroupInfoSuccessEvent handler. If it fires, it
     * drops the progress dialog and offers to ask again.
     */
    private Runnable requestmembertimeOut = new Runnable() {
        public void run() {
            dismissProgressDialog();
            showloadpersonfaileddialog();
        }
    };

    /**
     * Retry prompt for the member-list request. OK calls request() again, which re-arms the
     * timeout; Cancel returns RESULT_CANCELED to the caller and closes the screen.
     */
    private void showloadpersonfaileddialog() {
        new TwDialogBuilder(this).setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.load_fail_retry))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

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
                }).create().show();
    }

    private void showdeleteloadfaileddialog() {
        new TwDialogBuilder(this).setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.load_fail_retry))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The new wait dialog goes into the shared waitDialog field, so the delete
                        // success handler dismisses this instance.
                        waitDialog = new TwDialogBuilder(SkykSelPeopleActivity.this)
                                .setTitle(R.string.notice)
                                .setMessage(
                                        getResources().getString(
                                                R.string.uploading))
                                .setRotate().create();
                        waitDialog.show();
                        // The id list is rebuilt from the checked flags in sourcePojo at retry
                        // time, not kept from the first attempt.
                        Method.StrList ids = getIdList();
                        byte[] msg = SendRequest.DelGroupMember(MyApp
                                .getInstance().getAccount().getUserid(),
                                groupId, ids);
                        PushSDK.getInstance().sendData(getApplication(), msg);
                        // Re-armed after the resend; the delete success handler removes it when
                        // the reply names groupId.
                        mHandler.postDelayed(deletetimeOut, 15000);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    private void showaddloadfaileddialog() {
        new TwDialogBuilder(this).setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.load_fail_retry))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored in waitDialog so the add success handler dismisses this new
                        // dialog.
                        waitDialog = new TwDialogBuilder(SkykSelPeopleActivity.this)
                                .setTitle(R.string.attention)
                                .setMessage(
                                        getResources().getString(
                                                R.string.uploading))
                                .setRotate().create();
                        waitDialog.show();
                        // Rebuilt from the current checked flags, like the first attempt in
                        // addMembers.
                        Method.StrList ids = getIdList();
                        byte[] msg = SendRequest.AddGroupMember2(MyApp
                                .getInstance().getAccount().getUserid(),
                                groupId, ids);
                        PushSDK.getInstance().sendData(getApplication(), msg);
                        // Posted after the send, in the same order as addMembers.
                        mHandler.postDelayed(addtimeOut, 15000);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    private void showloadfaileddialog() {
        new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(getResources().getString(R.string.load_fail_retry))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Replacing waitCreateDialog lets both create-group event handlers dismiss
                        // the dialog this retry shows.
                        waitCreateDialog = new TwDialogBuilder(SkykSelPeopleActivity.this)
                                .setTitle(R.string.attention)
                                .setMessage(
                                        getResources().getString(
                                                R.string.uploading))
                                .setRotate().create();
                        waitCreateDialog.show();
                        Method.StrList ids = getIdList();
                        // loadPerson's query excludes the signed-in user (pid != userid), so the
                        // creator is never among the checked people; appending the own id puts
                        // them into the new group.
                        ids.add(MyApp.getInstance().getAccount().getUserid());
                        // The timeout is posted before sending, the same order as the first create
                        // attempt in the finish button handler.
                        mHandler.postDelayed(timeOut, 15000);
                        // The name is the current text of inputView, unchanged since the first
                        // attempt. cid goes through Integer.parseInt, so a non-numeric cid throws
                        // NumberFormatException before anything is sent.
                        byte[] msg = SendRequest.CreateGroup(MyApp
                                .getInstance().getAccount().getUserid(),
                                inputView.getText().toString(), ids, Integer
                                        .parseInt(MyApp.getInstance()
                                                .getAccount().getCid()));
                        PushSDK.getInstance().sendData(getApplication(), msg);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back runs backClick, which clears the timeouts and finishes; the event is still passed
        // to super afterwards.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backClick();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backClick() {

        // Removing all four pending runnables keeps a timeout from opening a retry dialog after
        // the screen has been asked to close.
        mHandler.removeCallbacks(timeOut);
        mHandler.removeCallbacks(addtimeOut);
        mHandler.removeCallbacks(deletetimeOut);
        mHandler.removeCallbacks(requestmembertimeOut);
        finish();
    }

    @Override
    public BarItem getLeft() {
        // Forward mode offers no left item; onResume shows the but_cancel text view as a cancel
        // action instead.
        if ("forward".equals(model))
            return null;
        BarItem item = new BarItem();
        item.drawable = R.drawable.to_back;
        return item;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Placed in onResume, so it is reapplied each time the screen returns to the foreground.
        if ("forward".equals(model)) {
            TextView backBut = (TextView) (findViewById(R.id.but_cancel));
            backBut.setVisibility(View.VISIBLE);
            backBut.setText(R.string.cancel);
            backBut.setOnClickListener(new View.OnClickListener() {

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

    @Override
    public BarItem getRight() {
        if ("forward".equals(model))
            return null;
        BarItem item = new BarItem();
        item.drawable = -1;
        item.title = getResources().getString(R.string.sel_all);
        // The button's text is the toggle state. With the sel_all text it checks every person and
        // switches to sel_noall; otherwise it calls checkNotCheckedPerson and switches back to
        // sel_all only when the count reaches zero. Either way, the finish button and counter text
        // are then matched to getCheckNum().
        item.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The adapter exists only after loadPerson has finished, so a tap during loading
                // does nothing.
                if (adapter == null)
                    return;
                if (getResources().getString(R.string.sel_all).equals(
                        rightBtn.getText().toString())) {
                    adapter.checkAllPerson();
                    rightBtn.setText(getResources().getString(
                            R.string.sel_noall));
                } else {
                    adapter.checkNotCheckedPerson();
                    if (adapter.getCheckNum() == 0) {
                        rightBtn.setText(getResources().getString(
                                R.string.sel_all));
                    }
                }
                if (adapter.getCheckNum() == 0) {
                    finishButton.setVisibility(View.INVISIBLE);
                } else {
                    finishButton.setVisibility(View.VISIBLE);
                }
                hasText.setText(getString(R.string.has_check_contacts,
                        adapter.getCheckNum()));
            }
        };
        return item;
    }

    /**
     * Collator for Locale.CHINA. Names that share a first letter are ordered by that locale's
     * collation rather than by raw char codes.
     */
    private Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);

    /**
     * Sorts in place by the precomputed first letter, then by collated name. Every element needs a
     * non-null firstLatter, which loadPerson sets before calling this. Example: rows with letters
     * "B" and "A" come out A then B whatever their names, and two rows with letter "Z" are ordered
     * by cmp on their names.
     */
    public void sort(List<PersonPojo> users) {
        Collections.sort(users, new Comparator<PersonPojo>() {
            public int compare(PersonPojo o1, PersonPojo o2) {

                int flag = o1.getFirstLatter()
                        .compareTo(o2.getFirstLatter());
                if (flag == 0) {
                    return cmp.compare(o1.getName(), o2.getName());
                } else {
                    return flag;
                }
            }
        });
    }

    /**
     * Runs the query and filtering on a background task, then builds the adapter on the UI thread
     * and restores the preselection named in "mmids". onCreate calls it, and the member-list
     * handler calls it again after replacing idsMap, so the filtering uses whatever idsMap holds
     * when the task runs.
     */
    private void loadPerson() {
        new ExpandAsyncTask<Object, Void, List<PersonPojo>>() {

            @Override
            protected List<PersonPojo> doInBackground(Object... params) {
                List<PersonPojo> pojoList;
                if (check) {
                    // Excludes the signed-in user and keeps only rows with the account's cid and
                    // vid. The nick_name order is replaced by sort() below.
                    pojoList = new Select()
                            .from(PersonPojo.class)
                            .where("pid!=? and cid=? and vid=?",
                                    MyApp.getInstance().getAccount().getUserid(),
                                    MyApp.getInstance().getAccount().getCid(),
                                    MyApp.getInstance().getAccount().getVid())
                            .orderBy("nick_name").execute();
                    // delete and atperson list only people in idsMap; every other mode lists only
                    // people not in it.
                    if ("delete".equals(model) || "atperson".equals(model)) {
                        // The loop walks backwards so that remove(i) never shifts an index that
                        // has not been visited yet.
                        for (int i = pojoList.size() - 1; i >= 0; i--) {
                            PersonPojo p = pojoList.get(i);

                            if (idsMap.containsKey(p.getPid())) {
                                p.setAllLatter(UtilsHelper.getFullSpell(p
                                        .getName()));
                                // Takes the first character of the full spelling in upper case, so
                                // getFullSpell must return at least one character or substring
                                // throws.
                                String letter = p.getAllLatter().substring(0, 1)
                                        .toUpperCase();
                                p.setFirstLatter(letter);
                                nameMaps.put(p.getPid(), p.getName());
                            } else {
                                pojoList.remove(i);
                            }
                        }

                    } else {
                        // For add-style modes, people already in idsMap are dropped so only
                        // non-members can be picked.
                        for (int i = pojoList.size() - 1; i >= 0; i--) {
                            PersonPojo p = pojoList.get(i);
                            if (idsMap.containsKey(p.getPid())) {
                                pojoList.remove(i);
                            } else {
                                p.setAllLatter(UtilsHelper.getFullSpell(p
                                        .getName()));
                                String letter = p.getAllLatter().substring(0, 1)
                                        .toUpperCase();
                                p.setFirstLatter(letter);
                            }
                            // This put also runs for dropped rows, so nameMaps holds the names of
                            // people in idsMap as well.
                            nameMaps.put(p.getPid(), p.getName());

                        }
                    }
                    // sourcePojo is replaced only in this check branch, from the background
                    // thread, before onPostExecute runs.
                    sort(pojoList);
                    sourcePojo = pojoList;
                } else {
                    // Single-choice branch: the same query, but only firstLatter is set here, not
                    // the full spelling that search matches on.
                    pojoList = new Select()
                            .from(PersonPojo.class)
                            .where("(pid!=?) and cid=? and vid=?",
                                    MyApp.getInstance().getAccount().getUserid(),
                                    MyApp.getInstance().getAccount().getCid(),
                                    MyApp.getInstance().getAccount().getVid())
                            .orderBy("nick_name").execute();

                    for (PersonPojo p : pojoList) {
                        String all = UtilsHelper.getFullSpell(p.getName());
                        String letter = all.substring(0, 1).toUpperCase();
                        p.setFirstLatter(letter);
                    }
                    sort(pojoList);

                    // Forward mode turns the user's channels into PersonPojo rows marked
                    // setChannel(true), with the group_single text as their letter. Each row is
                    // inserted at index 0 after sorting, so channels sit above all people in
                    // reverse cname order: channels returned as A, B, C end up C, B, A.
                    if ("forward".equals(model)) {
                        List<ChannelPojo> channel = new Select()
                                .from(ChannelPojo.class)
                                .where("mid=?",
                                        MyApp.getInstance().getAccount().getUserid())
                                .orderBy("cname").execute();
                        for (ChannelPojo c : channel) {
                            PersonPojo p = new PersonPojo();
                            String letter = getResources().getString(
                                    R.string.group_single);
                            p.setFirstLatter(letter);
                            String all = UtilsHelper.getFullSpell(c
                                    .getChannelName());
                            p.setAllLatter(all);
                            p.setName(c.getChannelName());
                            p.setPid(c.getChannelId());
                            p.setChannel(true);
                            p.setIcon(c.getIcon());
                            pojoList.add(0, p);
                        }
                    }
                }
                return pojoList;
            }

            @Override
            protected void onPostExecute(List<PersonPojo> result) {
                // Comma-separated pids to show as already checked. If the extra is absent, ids is
                // null and the split throws inside the try; the catch swallows this for every row,
                // so nothing is preselected.
                String ids = getIntent().getStringExtra("mmids");
                List<PersonPojo> mCheckedPersons = new ArrayList<PersonPojo>();
                // A fresh adapter is made on every run. The check count is then raised once per
                // preselected row below.
                adapter = new MyForwardAdapter(SkykSelPeopleActivity.this,
                        check);
                adapter.addAll(result);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // Matching is exact string equality between each split token and the row's pid.
                // Example: "7,9" with rows 5, 7 and 9 checks rows 7 and 9 and adds two avatars.
                for (int i = 0; i < result.size(); i++) {
                    PersonPojo person = (PersonPojo) adapter.getItem(i);
                    try {
                        String[] s = ids.split(",");
                        boolean flag = false;
                        for (int j = 0; j < s.length; j++) {

                            if (s[j].equals(person.getPid())) {
                                flag = true;
                            }
                        }
                        if (flag) {
                            adapter.addCheckNum();
                            person.setChecked(true);
                            // The strip is made visible before its first avatar is added.
                            linearImg.setVisibility(View.VISIBLE);
                            ImageView imageView = new ImageView(
                                    SkykSelPeopleActivity.this);
                            // Each avatar is 30 dp square with a 3 dp right gap, converted to
                            // pixels for this screen.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    Utils.convertDIP2PX(
                                            SkykSelPeopleActivity.this, 30),
                                    Utils.convertDIP2PX(
                                            SkykSelPeopleActivity.this, 30));
                            params.rightMargin = Utils.convertDIP2PX(
                                    SkykSelPeopleActivity.this, 3);
                            imageView.setLayoutParams(params);
                            ImageLoader.getInstance().displayImage(person.getIcon(), imageView,
                                    AvatarUtil.getAvatarImageOptions(
                                            R.drawable.people_icon, 5));
                            // The tag links the avatar to its person. onItemClick finds the avatar
                            // again with findViewWithTag to remove it when the row is unchecked.
                            imageView.setTag(person);
                            // Tapping the avatar of a checked person unchecks it, lowers the
                            // count, removes the avatar and hides the strip at zero. The counter
                            // text and select-all label are then resynced and the strip width
                            // recalculated.
                            imageView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    PersonPojo item = (PersonPojo) v.getTag();
                                    if (item.isChecked()) {
                                        item.setChecked(false);
                                        adapter.reduceCheckNum();
                                        linearImg.removeView(v);
                                        if (adapter.getCheckNum() < 1) {
                                            linearImg
                                                    .setVisibility(View.GONE);
                                        }
                                    } else {
                                        adapter.addCheckNum();
                                        item.setChecked(true);
                                    }
                                    if (adapter.getCheckNum() == 0) {
                                        hasText.setText(R.string.check_contacts);
                                        rightBtn.setText(getResources()
                                                .getString(
                                                        R.string.sel_all));
                                    } else {
                                        if (finishButton.getVisibility() != View.VISIBLE) {
                                            finishButton.setVisibility(View.VISIBLE);
                                        }
                                        hasText.setText(getString(
                                                R.string.has_check_contacts,
                                                adapter.getCheckNum()));
                                        rightBtn.setText(getResources()
                                                .getString(
                                                        R.string.sel_noall));
                                    }
                                    doCaculate();
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            // Index 0 places the newest avatar at the left end of the strip.
                            linearImg.addView(imageView, 0);
                            // The UI is resynced after each preselected row, so the last pass
                            // leaves the finish button, counter and select-all label matching the
                            // final count.
                            if (adapter.getCheckNum() == 0) {
                                finishButton.setVisibility(View.INVISIBLE);
                                hasText.setText(R.string.check_contacts);
                                rightBtn.setText(getResources().getString(
                                        R.string.sel_all));
                            } else {
                                if (finishButton.getVisibility() != View.VISIBLE) {
                                    finishButton.setVisibility(View.VISIBLE);
                                }
                                hasText.setText(getString(
                                        R.string.has_check_contacts,
                                        adapter.getCheckNum()));
                                rightBtn.setText(getResources().getString(
                                        R.string.sel_noall));
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // One more width calculation after the loop sizes the scroll view for all
                // preselected avatars.
                doCaculate();
                // 更新adapter
                adapter.notifyDataSetChanged();
            }
        }.executeExpand();
    }

    /**
     * Caps the width of the avatar strip once it holds many avatars. The screen width in dp minus
     * 160 is ct, and ct / 35 is the avatar count at which the cap applies. Example: a 360 dp
     * screen gives ct = 200 and 200 / 35 = 5. With five or more avatars the scroll view is fixed
     * at 200 dp by 44 dp and scrolls; with four it wraps its content.
     */
    private void doCaculate() {
        int count = linearImg.getChildCount();

        // getWidth() gives pixels, so it is converted to dp before the arithmetic.
        int cw = Utils.convertPX2DIP(SkykSelPeopleActivity.this,
                getWindow().getWindowManager().getDefaultDisplay().getWidth());

        int ct = cw - 160;
        if (count >= ct / 35) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    Utils.convertDIP2PX(SkykSelPeopleActivity.this, ct),
                    Utils.convertDIP2PX(SkykSelPeopleActivity.this, 44));
            horizontalScrollView.setLayoutParams(params);

        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            horizontalScrollView.setLayoutParams(params);
        }

    }

    /**
     * Builds the group-name dialog but does not show it; callers call show() on the result. The
     * positive create button runs the given listener, and Cancel hides the soft keyboard opened
     * for the field.
     */
    public Dialog modifyNameDialog(Context context, String title, String text,
                                   DialogInterface.OnClickListener listener) {
        TwDialogBuilder builder = new TwDialogBuilder(context)
                .setTitle(title)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .hideSoftInputFromWindow(
                                                inputView.getWindowToken(), 0);
                            }
                        }).setPositiveButton(R.string.create, listener);
        // inputView is replaced by the dialog's own field, so the create listener and the retry
        // dialog read the name typed there.
        inputView = builder.setEditView("");
        // Puts the cursor at the end of the text, which for an empty field is position 0.
        inputView.setSelection(inputView.getText().length());
        return builder.create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering keeps EventBus from calling the handlers below after the activity is gone.
        EventBus.getDefault().unregister(this);
        if (timeOut != null || addtimeOut != null || deletetimeOut != null
                || requestmembertimeOut != null) {
            // Pending timeouts are removed so that none runs against a destroyed activity.
            mHandler.removeCallbacks(timeOut);
            mHandler.removeCallbacks(addtimeOut);
            mHandler.removeCallbacks(deletetimeOut);
            mHandler.removeCallbacks(requestmembertimeOut);
        }
    }

    /**
     * Click handler for rows whose tag is a SimpleDepartItem. In forward mode it confirms, checks
     * the network and forwards to the item's pid as a person. In the other modes it flips the
     * item's checked flag, moves the department adapter's count by one, and resyncs the finish
     * button, counter text and select-all label.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View b) {
            final SimpleDepartItem simpleItem = (SimpleDepartItem) b.getTag();

            if ("forward".equals(model)) {
                new TwDialogBuilder(SkykSelPeopleActivity.this)
                        .setTitle(R.string.attention)
                        .setMessage(
                                getResources().getString(R.string.sfzf))
                        .setPositiveButton(R.string.forward,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        if (!UtilsHelper.haveInternet()) {
                                            ToastUtil
                                                    .showMessage(
                                                            SkykSelPeopleActivity.this,
                                                            R.string.network_not_available);
                                            return;
                                        }
                                        toForward(simpleItem.getPid(),
                                                true, false, "");

                                    }
                                }).setNegativeButton(R.string.cancel, null)
                        .create().show();
                return;

            }

            if (simpleItem.isChecked()) {
                simpleItem.setChecked(false);
                simpeDepartListAdapter.reduceCheckNum();

            } else {
                simpleItem.setChecked(true);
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
                hasText.setText(getString(R.string.has_check_contacts,
                        simpeDepartListAdapter.getCheckNum()));
                rightBtn.setText(getResources().getString(
                        R.string.sel_noall));
            }
        }
    };
    /**
     * Holds the Ion upload started by FileManagerLoad. A cancelled upload reaches its callback as
     * a CancellationException.
     */
    Future<String> uploading = null;

    /**
     * Asks the server for the members of target's group. The reply comes back as
     * GetGroupInfoSuccessEvent, whose handler cancels the timeout, refills idsMap and reloads the
     * list. The progress dialog goes through runOnUiThread so this can be called from any thread,
     * and the send runs on the app executor.
     */
    public void request() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(R.string.geting_groupmember_tip);
            }
        });
        // mHandler belongs to the main thread, so the timeout runs there even when request() is
        // called from another thread.
        mHandler.postDelayed(requestmembertimeOut, 15000);
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                // target must already be set; onCreate reads it from the "user" extra before
                // anything can call request().
                byte[] msg = SendRequest.UserGetGroupMemberInfo2(MyApp
                        .getInstance().getAccount().getUserid(), target.getPid());
                PushSDK.getInstance().sendData(SkykSelPeopleActivity.this, msg);
            }
        });
    }

    /**
     * The order of setup matters. EventBus and mHandler come before any request, the share intent
     * and login state are checked before model is chosen, and idsMap is filled before loadPerson
     * runs.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so replies to requests sent during onCreate are not missed.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_skyk_peoplelist);
        linearImg = (LinearLayout) findViewById(R.id.linearImg);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horLinear);
        Intent i = getIntent();

        mHandler = new Handler();
        // Read before request() can be called, because request() uses target.getPid().
        target = (TalkerRow) getIntent().getSerializableExtra("user");

        if (i != null && i.getAction() != null && (i.getAction().equals(Intent.ACTION_SEND) || i.getAction().equals(Intent.ACTION_VIEW))) {
            Bundle b = i.getExtras();
            if (b != null) {
                Uri uri = (Uri) b.getParcelable(Intent.EXTRA_STREAM);
                if (uri != null) {
                    if (uri.toString().startsWith("content://")) {
                        imagePath = DateUtil
                                .getPath(SkykSelPeopleActivity.this, uri);
                    } else {
                        imagePath = uri.toString().replaceFirst("file:///", "");
                    }
                }
            }
            if (TextUtils.isEmpty(imagePath)) {
                if (i.getData() != null) {
                    imagePath = i.getData().toString()
                            .replaceFirst("file:///", "");
                }
            }
            // An empty path, or one that resolves inside the app's own data directory, ends the
            // share with a toast; imagePath is cleared first.
            if (TextUtils.isEmpty(imagePath) || isInsideAppData(imagePath)) {
                imagePath = "";
                Toast.makeText(SkykSelPeopleActivity.this,
                        getResources().getString(R.string.wzdgzywj),
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        // An explicit "imgPath" extra replaces any path found above. goToLogin and the logged-out
        // branch below pass the path on under this same extra name.
        if (!TextUtils.isEmpty(i.getStringExtra("imgPath"))) {
            imagePath = i.getStringExtra("imgPath");
        }

        // A pending file share needs a signed-in account. When the app is logged out, the share
        // goes to the login screen instead of continuing.
        if (!TextUtils.isEmpty(imagePath)) {
            SharedPreferences userInfo = getSharedPreferences(
                    "LOGIN_PREFERENCE", 0);
            if (MyApp.getInstance().isLoginOut()) {
                // A kicked session has its stored login fields removed and gets a non-cancelable
                // dialog whose only button leads to goToLogin.
                if (userInfo.getBoolean("isKick", false)) {
                    // 被踢掉线
                    SharedPreferences.Editor editor = userInfo.edit();
                    editor.remove("uid");
                    editor.remove("urealname");
                    editor.remove("csid");
                    editor.remove("version_id");
                    // The flag is reset so the kicked dialog does not appear again on the next
                    // check.
                    editor.putBoolean("isKick", false);
                    editor.commit();
                    MyApp.getInstance().setLoginOut(true);
                    new TwDialogBuilder(SkykSelPeopleActivity.this)
                            .setTitle(R.string.attention)
                            .setMessage(R.string.kicked)
                            .setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            goToLogin();
                                        }
                                    }).setCancelable(false).create()
                            .show();

                    // Returns with the activity still open under the dialog; goToLogin then
                    // finishes it.
                    return;
                } else {
                    // 用户手动退出登陆
                    Intent intent = null;
                    // A LoginVPN value of 1 selects a login activity by class name instead of the
                    // bundled LoginActivity. Either way the file path travels along in the intent.
                    if (Constant.getValue("LoginVPN", 0) == 1) {
                        intent = new Intent();
                        intent.setClassName(
                                getApplicationContext().getPackageName(),
                                "cn.com.quarelor.activity.LoginActivity");
                    } else {
                        intent = new Intent(getApplicationContext(),
                                LoginActivity.class);
                    }

                    intent.putExtra("imgPath", imagePath);
                    startActivity(intent);
                    this.finish();
                    overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                    return;
                }
            } else {
                if (TextUtils.isEmpty(getIntent().getStringExtra("imgPath"))) {
                    Log.e("devuser", "1111");
                }
            }
        }

        // A file path always means forward mode, whatever "model" extra was passed.
        if (!TextUtils.isEmpty(imagePath)) {
            model = "forward";
        } else {
            model = getIntent().getStringExtra("model");
        }
        // Without a network connection the screen closes before any list is loaded or any request
        // is sent.
        if (!UtilsHelper.haveInternet()) {
            ToastUtil.showMessage(SkykSelPeopleActivity.this,
                    R.string.network_not_available);
            finish();
            return;
        }
        // "ids" lists pids already involved, such as existing group members. With a non-empty
        // "pid" extra it means adding members to that group.
        String ids[] = getIntent().getStringArrayExtra("ids");

        if (ids != null) {
            groupId = getIntent().getStringExtra("pid");
            if (!TextUtils.isEmpty(groupId))
                isAddModel = true;
            for (int j = 0; j < ids.length; j++) {
                idsMap.put(ids[j], true);
            }
        } else if ("atperson".equals(model) && ids == null) {
            request();
        }
        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30 * 1000);
        listSideBar = (ListSideBar) this.findViewById(R.id.fast_scroller);
        listSideBar
                .setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
        fastPosition = (TextView) this.findViewById(R.id.fast_position);
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        // Multi-select is the default when the extra is absent.
        check = getIntent().getBooleanExtra("checked", true);
        isMultiForward = getIntent().getBooleanExtra("multiforward", false);
        mergeForward = getIntent().getBooleanExtra("mergeforward", false);
        mergedsender = getIntent().getStringExtra("messagessender");
        mergedtalker = getIntent().getStringExtra("messagestalker");
        mergedtype = getIntent().getIntExtra("messagechattype", 0);
        mergedtitle = getIntent().getStringExtra("messagetitle");
        hasText = (TextView) findViewById(R.id.text_info);
        rightBtn = (Button) findViewById(R.id.btn_right);
        // Stays hidden until showByPinyin makes it visible in check mode.
        rightBtn.setVisibility(View.GONE);

        if ("forward".equals(model)) {
            // Multi forward sends each message on its own, and merge forward sends one message
            // built from "messagesid". Otherwise a single message comes from "msg".
            if (isMultiForward) {
                msgItems = (ArrayList<SimpleMsgItem>) getIntent()
                        .getSerializableExtra("messages");
            } else if (mergeForward) {
                mergeMsgIds = (ArrayList<String>) getIntent()
                        .getSerializableExtra("messagesid");
                msgItems = (ArrayList<SimpleMsgItem>) getIntent()
                        .getSerializableExtra("messages");
            } else {
                Serializable serializable = getIntent().getSerializableExtra(
                        "msg");
                if (serializable != null) {
                    // Any serializable that is not a SimpleMsgItem is cast to NoticeMsg and
                    // converted by notice2Simple.
                    if (serializable instanceof SimpleMsgItem) {
                        msgItem = (SimpleMsgItem) serializable;
                    } else {
                        msgItem = notice2Simple(((NoticeMsg) serializable));
                    }
                }
            }
            // In forward mode the finish button is hidden and gets no click listener; forwarding
            // starts from list taps instead.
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
                    // Collects the checked pids into a JSON array and builds a display string of
                    // at most four names, with "..." when more than four are checked. Example: six
                    // people A to F give "A,B,C,D...".
                    Method.StrList list = getIdList();
                    NoticeList tid = new NoticeList();
                    mintent = new Intent();
                    JSONArray array = new JSONArray();
                    String names = "";
                    try {
                        for (int i = 0; i < list.size(); i++) {
                            array.put(i, list.get(i));
                            if (i < 4) {
                                if (names.length() == 0) {
                                    names = nameMaps.get(list.get(i));
                                } else {
                                    names = names + ","
                                            + nameMaps.get(list.get(i));
                                }
                            }
                        }
                        if (list.size() > 4) {
                            names = names + "...";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                    // The NoticeList only goes into the result intent here; this screen does not
                    // save it.
                    tid.setTids(array.toString());
                    tid.setPid(MyApp.getInstance().getAccount().getUserid());
                    tid.setPersonNames(names);
                    mintent.putExtra("tid", tid);
                    // An empty name string means nothing was checked, so the screen stays open and
                    // shows a toast.
                    if (names.length() < 1) {
                        ToastUtil.showMessage(SkykSelPeopleActivity.this, "请选择联系人");
                        return;
                    }
                    // 弹出 是否设置选择联系人为标签
                    new TwDialogBuilder(SkykSelPeopleActivity.this)
                            .setTitle(R.string.attention)
                            .setMessage("保存为标签,下次可直接选用")
                            .setNegativeButton(R.string.hl,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            mintent.putExtra("hasBq", false);
                                            setResult(9996, mintent);
                                            finish();
                                        }
                                    })
                            .setPositiveButton(R.string.cwbq, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(
                                            SkykSelPeopleActivity.this,
                                            BiaoQianActivity.class);
                                    startActivityForResult(intent, 9988);
                                    overridePendingTransition(
                                            R.anim.push_left_in,
                                            R.anim.push_left_out);
                                }
                            }).create().show();
                }
            });
        } else {
            findViewById(R.id.rela_search).setVisibility(View.GONE);
            // Placeholder so inputView is not null in these modes until modifyNameDialog swaps in
            // the dialog's field. The CreateGroupSuccessEvent handler only returns a result when
            // inputView is set.
            inputView = new EditText(this);
            finishButton = (Button) findViewById(R.id.btn_1);
            finishButton.setVisibility(View.INVISIBLE);
            // The checks run in a fixed order and the first match returns. atperson is tested
            // before isAddModel, so an atperson screen whose member reply set isAddModel still
            // returns the picked ids instead of adding members.
            finishButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if ("delete".equals(model)) {
                        new TwDialogBuilder(SkykSelPeopleActivity.this)
                                .setTitle(R.string.attention)
                                .setMessage(
                                        getResources().getString(
                                                R.string.delete_confirm))
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                deleteMumbers();
                                            }
                                        }).create().show();
                        return;
                    }
                    if ("pick".equals(model)) {
                        // Pick mode returns pids as integers, so every checked pid must parse as
                        // an int.
                        ArrayList<Integer> list = findCheckedPersons();
                        Intent data = new Intent();
                        data.putIntegerArrayListExtra("ids", list);
                        setResult(1, data);
                        finish();
                        return;
                    }
                    if ("atperson".equals(model)) {
                        // Ids and names are gathered in the same sourcePojo order, so index i of
                        // one list matches index i of the other.
                        ArrayList<String> list = getPersonsList();
                        ArrayList<String> names = findCheckPersonsName();
                        Intent data = new Intent();
                        data.putStringArrayListExtra("personids", list);
                        data.putStringArrayListExtra("names", names);
                        setResult(1, data);
                        finish();
                        return;
                    }
                    if (isAddModel) {
                        addMembers();
                        return;
                    }
                    if ("createGroup".equals(model)) {
                        modifyNameDialog(
                                SkykSelPeopleActivity.this,
                                getResources().getString(
                                        R.string.enter_group_name),
                                "",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Emptiness is judged on the trimmed text, but the length
                                        // limit and the sent name use the text as typed. Under the
                                        // customized id "tongztx" up to 20 characters pass,
                                        // otherwise up to 10: a 15-character name passes only
                                        // under "tongztx".
                                        if (!TextUtils.isEmpty(inputView.getText().toString().trim())) {
                                            if ("tongztx".equals(
                                                    MyApp.getInstance().getCustomizedID())) {
                                                if (inputView.getText().length() > 20) {
                                                    Toast.makeText(
                                                            SkykSelPeopleActivity.this,
                                                            getResources()
                                                                    .getString(
                                                                            R.string.groupname_maxlen_20),
                                                            Toast.LENGTH_SHORT)
                                                            .show();
                                                    return;
                                                }

                                            } else if (inputView.getText()
                                                    .length() > 10) {
                                                Toast.makeText(
                                                        SkykSelPeopleActivity.this,
                                                        getResources()
                                                                .getString(
                                                                        R.string.groupname_maxlen),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                return;
                                            }

                                            if (!UtilsHelper.haveInternet()) {
                                                ToastUtil
                                                        .showMessage(
                                                                SkykSelPeopleActivity.this,
                                                                R.string.network_not_available);
                                                return;
                                            }
                                            waitCreateDialog = new TwDialogBuilder(
                                                    SkykSelPeopleActivity.this)
                                                    .setTitle(R.string.attention)
                                                    .setMessage(
                                                            getResources()
                                                                    .getString(
                                                                            R.string.uploading))
                                                    .setRotate().create();
                                            waitCreateDialog.show();
                                            // The creator's own id is added because loadPerson
                                            // never lists the signed-in user.
                                            Method.StrList ids = getIdList();
                                            ids.add(MyApp.getInstance()
                                                    .getAccount().getUserid());
                                            // The timeout is armed before the send; the
                                            // create-group event handlers remove it.
                                            mHandler.postDelayed(timeOut, 15000);
                                            byte[] msg = SendRequest
                                                    .CreateGroup(
                                                            MyApp
                                                                    .getInstance()
                                                                    .getAccount()
                                                                    .getUserid(),
                                                            inputView
                                                                    .getText()
                                                                    .toString(),
                                                            ids,
                                                            Integer.parseInt(MyApp
                                                                    .getInstance()
                                                                    .getAccount()
                                                                    .getCid()));
                                            PushSDK.getInstance()
                                                    .sendData(getApplication(),
                                                            msg);
                                        } else {
                                            Toast.makeText(
                                                    SkykSelPeopleActivity.this,
                                                    getResources()
                                                            .getString(
                                                                    R.string.enter_group_single_name),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }).show();
                        return;
                    }
                    // Any remaining mode just returns the checked pids with result code 1.
                    Intent data = new Intent();
                    data.putStringArrayListExtra("ids", getPersonsList());
                    setResult(1, data);
                    finish();
                }
            });

        }
        // Non-forward modes use the main list filled by loadPerson. Forward mode hides it and
        // shows the pager, with recent conversations and a button that opens ChoosePersonActivity.
        if (!"forward".equals(model)) {
            if (check) {
                findViewById(R.id.rela_search).setVisibility(View.VISIBLE);
            }
            loadPerson();
        } else {
            findViewById(R.id.main).setVisibility(View.GONE);
            final ListView list = (ListView) (findViewById(R.id.listview));
            findViewById(cn.com.quarelor.oa.R.id.pager).setVisibility(View.VISIBLE);
            findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SkykSelPeopleActivity.this, ChoosePersonActivity.class);
                    intent.putExtra("checked", true);
                    // The answer reaches onActivityResult, which reads "group", "pids" and
                    // "groupname" from the returned data.
                    startActivityForResult(intent, C.CHOOSE_PIDS);
                }
            });

            // Fills sourcePojo synchronously so searchPerson has people to filter.
            initPerson();
            List<PersonPojo> contacts = ConversationPojo.queryLastChatMsg(MyApp
                    .getInstance().getAccount().getUserid()
                    + "");
            // Walking backwards keeps indices valid while entries for the signed-in user are
            // removed.
            for (int j = contacts.size() - 1; j >= 0; j--) {
                if (contacts.get(j).getPid()
                        .equals(MyApp.getInstance().getAccount().getUserid())) {
                    contacts.remove(j);
                }
            }
            // Adds a synthetic first row that carries the user's own pid and the mycomputer name.
            // toForward sees that pid equals the user id and sends a device message from the
            // Android terminal to the PC terminal.
            PersonPojo p = new PersonPojo();
            String letter = getResources().getString(R.string.mydevice);
            p.setFirstLatter(letter);
            String all = UtilsHelper.getFullSpell(getResources().getString(
                    R.string.mycomputer));
            p.setAllLatter(all);
            p.setName(getResources().getString(R.string.mycomputer));
            p.setChannel(false);
            p.setOnlineFlag(true);
            p.setPid(MyApp.getInstance().getAccount().getUserid());
            contacts.add(0, p);
            recentPojo = contacts;
            recentAdapter = new RecentAdapter(this);
            recentAdapter.addAll(contacts);
            list.setAdapter(recentAdapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> adp, View view, int pos,
                                        long id) {
                    final PersonPojo obj = (PersonPojo) (adp
                            .getItemAtPosition(pos));
                    // A shared file skips the confirmation; toForward sees imagePath and opens the
                    // send-file dialog.
                    if (!TextUtils.isEmpty(imagePath)) {
                        toForward(obj.getPid(), true, obj.isChannel(),
                                obj.getName());
                    } else {
                        new TwDialogBuilder(SkykSelPeopleActivity.this)
                                .setTitle(
                                        getResources().getString(
                                                R.string.forward))
                                .setMessage(getMessageContent(obj))
                                .setPositiveButton(R.string.forward,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                // Messages are sorted with SortByTime and forwarded
                                                // one by one. msgItem is reassigned before each call
                                                // because toForward reads the field.
                                                if (isMultiForward) {
                                                    if (msgItems != null
                                                            && msgItems.size() > 0) {

                                                        Collections
                                                                .sort(msgItems,
                                                                        new SortByTime());
                                                        for (int i = 0; i < msgItems
                                                                .size(); i++) {
                                                            msgItem = msgItems
                                                                    .get(i);
                                                            toForward(obj
                                                                            .getPid(),
                                                                    true,
                                                                    obj.isChannel(),
                                                                    obj.getName());
                                                        }
                                                        if (isMultiForward) {
                                                            Toast.makeText(
                                                                    SkykSelPeopleActivity.this,
                                                                    getResources()
                                                                            .getString(
                                                                                    R.string.forward_success),
                                                                    Toast.LENGTH_SHORT)
                                                                    .show();
                                                        }
                                                    }
                                                } else if (mergeForward) {
                                                    // The merged body is the title, then "||",
                                                    // mergedtype and "||", then the message ids joined
                                                    // with ";". Example: mergedtype 1, mergedtitle "T"
                                                    // and ids a, b give "[T]" + chat_history text +
                                                    // "||1||a;b".
                                                    if (msgItems != null
                                                            && msgItems.size() > 0) {
                                                        Collections
                                                                .sort(msgItems,
                                                                        new SortByTime());
                                                        String title;
                                                        String protoTitle = null;
                                                        // For mergedtype 0 the title names the first
                                                        // message's speaker and recipient from the person
                                                        // cache, using "" for anyone not cached.
                                                        if (mergedtype == 0) {
                                                            if (msgItems != null
                                                                    && msgItems
                                                                    .size() > 0) {
                                                                String from = IMCache
                                                                        .getInstance()
                                                                        .getPersonsCache()
                                                                        .containsKey(
                                                                                msgItems.get(0)
                                                                                        .getSpeckId()) ? (IMCache
                                                                        .getInstance()
                                                                        .getPersonsCache()
                                                                        .get(msgItems
                                                                                .get(0)
                                                                                .getSpeckId())).getName()
                                                                        : "";
                                                                String my = IMCache
                                                                        .getInstance()
                                                                        .getPersonsCache()
                                                                        .containsKey(
                                                                                msgItems.get(0)
                                                                                        .getSendTo()) ? (IMCache
                                                                        .getInstance()
                                                                        .getPersonsCache()
                                                                        .get(msgItems
                                                                                .get(0)
                                                                                .getSendTo())).getName()
                                                                        : "";
                                                                protoTitle = from
                                                                        + getResources()
                                                                        .getString(
                                                                                R.string.and)
                                                                        + my
                                                                        + getResources()
                                                                        .getString(
                                                                                R.string.chat_history)
                                                                        + "||"
                                                                        + mergedtype
                                                                        + "||";
                                                            }
                                                            title = protoTitle;
                                                        } else if (mergedtitle != null) {
                                                            title = "["
                                                                    + mergedtitle
                                                                    + "]"
                                                                    + getResources()
                                                                    .getString(
                                                                            R.string.chat_history)
                                                                    + "||"
                                                                    + mergedtype
                                                                    + "||";
                                                        } else {
                                                            title = "["
                                                                    + getResources()
                                                                    .getString(
                                                                            R.string.unknown)
                                                                    + "]"
                                                                    + getResources()
                                                                    .getString(
                                                                            R.string.chat_history)
                                                                    + "||"
                                                                    + mergedtype
                                                                    + "||";
                                                        }

                                                        String ids = null;
                                                        if (mergeMsgIds != null
                                                                && mergeMsgIds
                                                                .size() > 0) {
                                                            for (int i = 0; i < mergeMsgIds
                                                                    .size(); i++) {
                                                                if (i == 0) {
                                                                    ids = mergeMsgIds
                                                                            .get(0)
                                                                            .toString();
                                                                } else {
                                                                    ids = ids
                                                                            + ";"
                                                                            + mergeMsgIds
                                                                            .get(
                                                                                    i)
                                                                            .toString();
                                                                }

                                                            }
                                                        }
                                                        String msg = title
                                                                + ids;
                                                        MergeMsgItem msgItem1 = new MergeMsgItem();
                                                        // Type 11 routes toForward into its merger branch.
                                                        msgItem1.setType(11);
                                                        msgItem1.setMsg(msg);

                                                        msgItem = msgItem1;
                                                        toForward(obj
                                                                        .getPid(),
                                                                true,
                                                                obj.isChannel(),
                                                                obj.getName());
                                                        if (isMultiForward) {
                                                            Toast.makeText(
                                                                    SkykSelPeopleActivity.this,
                                                                    getResources()
                                                                            .getString(
                                                                                    R.string.forward_success),
                                                                    Toast.LENGTH_SHORT)
                                                                    .show();
                                                        }
                                                    }
                                                } else {
                                                    toForward(obj.getPid(),
                                                            true,
                                                            obj.isChannel(),
                                                            obj.getName());
                                                }
                                            }
                                        })
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                finish();
                                            }
                                        }).create().show();
                    }
                }
            });

        }

        searchText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
        // Filters as the user types; an empty field restores the full list for the current mode.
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
                        searchPerson(searchText.getText().toString());
                        iv_clear.setVisibility(View.VISIBLE);
                    } else {
                        iv_clear.setVisibility(View.GONE);
                        // Forward mode restores recentPojo, the conversation list, rather than the
                        // people in sourcePojo.
                        recentAdapter.addAll(recentPojo);
                        recentAdapter.notifyDataSetChanged();
                    }
                } else if (check) {
                    if (!TextUtils.isEmpty(searchText.getText())) {
                        searchCheckPerson(searchText.getText().toString());
                        iv_clear.setVisibility(View.VISIBLE);
                    } else {
                        iv_clear.setVisibility(View.GONE);
                        // In check mode sourcePojo stays null until loadPerson finishes, hence the
                        // guard.
                        if (sourcePojo != null) {
                            adapter.addAll(sourcePojo);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        iv_clear = (ImageView) findViewById(R.id.cit_search_delete);
        iv_clear.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                searchText.setText("");
                // getCurrentFocus can return null; the exception that follows is swallowed, so
                // clearing the text still takes effect.
                try {
                    ((InputMethodManager) SkykSelPeopleActivity.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(SkykSelPeopleActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
                } catch (Exception e) {
                }

            }
        });
        iv_clear.setVisibility(View.GONE);

    }

    /**
     * Tells whether a path resolves to the app's own data directory or anything below it. The path
     * is URL-decoded, re-rooted at "/" if relative, and canonicalized so that "." and ".." parts
     * and symbolic links are resolved before the comparison. Example: if the data directory
     * canonicalizes to D, "D/files/a" matches the prefix test, while "Dx/a" does not, because a
     * separator is appended to D first.
     */
    private boolean isInsideAppData(String path) {
        try {
            // The one-argument decode uses the platform default charset. Percent-encoded parts are
            // decoded first so that they also take part in canonicalization.
            String decoded = URLDecoder.decode(path);
            File file = new File(decoded);
            if (!file.isAbsolute()) {
                file = new File(File.separator, decoded);
            }
            String canonical = file.getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir)
                    .getCanonicalPath();
            return canonical.equals(dataDir)
                    || canonical.startsWith(dataDir + File.separator);
        } catch (Exception e) {
            // Any failure, such as a malformed escape or an I/O error while canonicalizing, counts
            // as inside, so onCreate refuses the share.
            return true;
        }
    }

    /**
     * Filters sourcePojo on a background task and shows the hits in the recent-list adapter. A
     * person matches if the name contains the query (case-sensitive) or the full spelling starts
     * with it, ignoring case. Example: a spelling "abcd" matches "AB" but not "bc".
     */
    private void searchPerson(final String name) {
        new ExpandAsyncTask<Object, Void, List>() {
            protected List<PersonPojo> doInBackground(Object... params) {

                List<PersonPojo> pojos = new ArrayList<PersonPojo>();
                // Relies on initPerson having filled sourcePojo and set every full spelling in
                // onCreate.
                for (PersonPojo p : sourcePojo) {
                    if (p.getName().contains(name)) {
                        pojos.add(p);
                    } else if (p.getAllLatter().toLowerCase()
                            .startsWith(name.toLowerCase())) {
                        pojos.add(p);
                    }
                }
                return pojos;
            }

            @Override
            protected void onPostExecute(List result) {
                recentAdapter.addAll(result);
                recentAdapter.notifyDataSetChanged();
            }
        }.executeExpand();
    }

    /**
     * Uses the same matching rule as searchPerson, but the hits go to the main adapter. Checked
     * flags live on the PersonPojo objects, so a person keeps its checked state when filtered out
     * and shown again.
     */
    private void searchCheckPerson(final String name) {
        new ExpandAsyncTask<Object, Void, List>() {
            protected List<PersonPojo> doInBackground(Object... params) {

                List<PersonPojo> pojos = new ArrayList<PersonPojo>();
                for (PersonPojo p : sourcePojo) {
                    if (p.getName().contains(name)) {
                        pojos.add(p);
                    } else if (p.getAllLatter().toLowerCase()
                            .startsWith(name.toLowerCase())) {
                        pojos.add(p);
                    }
                }
                return pojos;
            }

            @Override
            protected void onPostExecute(List result) {
                adapter.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }.executeExpand();
    }

    /**
     * Runs on the calling thread, which is the main thread when called from onCreate. It sets only
     * the full spelling that search needs; firstLatter is left unset.
     */
    private void initPerson() {
        sourcePojo = new Select()
                .from(PersonPojo.class)
                .where("(pid!=?) and cid=? and vid=?",
                        MyApp.getInstance().getAccount().getUserid(),
                        MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid())
                .orderBy("nick_name").execute();

        for (PersonPojo p : sourcePojo) {
            String all = UtilsHelper.getFullSpell(p.getName());
            p.setAllLatter(all);
        }
    }

    /**
     * Turns a NoticeMsg into the item class the forwarding code expects, keeping content, time and
     * type. Types 1 and 99 become ImageMsgItem with the file path as big image, 2 RecordMsgItem
     * with the path as record file, 5 VideoMsgItem, and 3 FileMsgItem. Any other type becomes a
     * RecordMsgItem without a path.
     */
    private SimpleMsgItem notice2Simple(NoticeMsg notice) {
        SimpleMsgItem msgItem = null;
        if (notice.getMsgType() == 1
                || notice.getMsgType() == 99) {
            msgItem = new ImageMsgItem();
            msgItem.setMsg(notice.getContent());
            msgItem.setTime(String.valueOf(notice.getCreateTime()));
            msgItem.setType(notice.getMsgType());
            ((ImageMsgItem) msgItem).setBigImg(notice.getFilePath());
        } else if (notice.getMsgType() == 2) {
            msgItem = new RecordMsgItem();
            msgItem.setMsg(notice.getContent());
            msgItem.setTime(String.valueOf(notice.getCreateTime()));
            msgItem.setType(notice.getMsgType());
            ((RecordMsgItem) msgItem).setRecordFilePath(notice.getFilePath());
        } else if (notice.getMsgType() == 5) {
            msgItem = new VideoMsgItem();
            msgItem.setMsg(notice.getContent());
            msgItem.setTime(String.valueOf(notice.getCreateTime()));
            msgItem.setType(notice.getMsgType());
            ((VideoMsgItem) msgItem).setVideoUrl(notice.getFilePath());
        } else if (notice.getMsgType() == 3) {
            msgItem = new FileMsgItem();
            msgItem.setMsg(notice.getContent());
            msgItem.setTime(String.valueOf(notice.getCreateTime()));
            msgItem.setType(notice.getMsgType());
            ((FileMsgItem) msgItem).setFileUri(notice.getFilePath());
        } else {
            msgItem = new RecordMsgItem();
            msgItem.setMsg(notice.getContent());
            msgItem.setTime(String.valueOf(notice.getCreateTime()));
            msgItem.setType(notice.getMsgType());
        }
        return msgItem;
    }

    /**
     * Confirms sending the shared file to one person or channel. On OK it builds a TalkerRow from
     * the channel table or the person cache, posts it with imagePath as an ActionUserEvent, and
     * finishes; the send is left to subscribers of that event.
     */
    private void showSendFileDialog(final boolean channel, final String pid) {
        // The file name fills the 【%s】 slot; for "sdcard/a.jpg" that is "a.jpg".
        String msg = getResources().getString(R.string.confirm_send) + "【%s】?";
        final File file = new File(URLDecoder.decode(imagePath));
        new TwDialogBuilder(SkykSelPeopleActivity.this)
                .setTitle(R.string.attention)
                .setMessage(String.format(msg, file.getName()))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String name = "";
                                String icon = "";
                                TalkerRow row = new TalkerRow();
                                if (channel) {
                                    ChannelPojo chanelObj = new Select()
                                            .from(ChannelPojo.class)
                                            .where("cid=?", pid).executeSingle();
                                    // A channel whose getClosed() is 0 shows the closed toast and
                                    // ends here without posting the event.
                                    if (chanelObj != null
                                            && chanelObj.getClosed() == 0) {
                                        Toast.makeText(
                                                SkykSelPeopleActivity.this,
                                                "【"
                                                        + chanelObj.getChannelName()
                                                        + "】"
                                                        + getResources()
                                                        .getString(
                                                                R.string.closed),
                                                Toast.LENGTH_SHORT).show();
                                        finish();
                                        return;
                                    } else if (chanelObj != null) {
                                        name = chanelObj.getChannelName();
                                        icon = chanelObj.getIcon();
                                    }
                                } else {
                                    // A person missing from the cache still gets a row, with empty
                                    // name and icon.
                                    PersonPojo person = IMCache.getInstance()
                                            .getPersonsCache().get(pid);
                                    if (person != null) {
                                        name = person.getName();
                                        icon = person.getIcon();
                                        row.setUname(person.getUname());
                                    }
                                }
                                row.setName(name);
                                row.setIcon(icon);
                                row.setPid(pid);
                                // Row type 1 marks a channel and 0 a person.
                                row.setRowType(channel ? 1 : 0);
                                EventBus.getDefault().post(
                                        new ActionUserEvent(row, imagePath));
                                finish();
                            }
                        }).setNegativeButton(R.string.cancel, null).create()
                .show();
    }

    /**
     * Builds the confirmation text for forwarding to one target. It returns null while a file is
     * being shared, and "" when multi or merge mode has no messages. Example: three messages to a
     * person named X give the sfzf text + "【3】" + the txxg text + " X?". For the user's own pid
     * the mycomputer text replaces the name.
     */
    private String getMessageContent(PersonPojo person) {
        String content = "";
        String foward;
        if (!TextUtils.isEmpty(imagePath))
            return null;
        if (isMultiForward) {
            if (msgItems != null && msgItems.size() > 0) {
                if (person.getPid().equals(
                        MyApp.getInstance().getAccount().getUserid())) {
                    foward = getResources().getString(R.string.sfzf) + "【%d】"
                            + getResources().getString(R.string.txxg) + " %s?";
                    content = String.format(foward, msgItems.size(),
                            getResources().getString(R.string.mycomputer));
                } else {
                    foward = getResources().getString(R.string.sfzf) + "【%d】"
                            + getResources().getString(R.string.txxg) + " %s?";
                    content = String
                            .format(foward, msgItems.size(),
                                    person.getName());
                }
            }
        } else if (mergeForward) {
            if (msgItems != null && msgItems.size() > 0) {
                if (person.getPid().equals(
                        MyApp.getInstance().getAccount().getUserid())) {
                    foward = getResources().getString(R.string.txxg) + "【"
                            + getResources().getString(R.string.hbxx) + "】"
                            + getResources().getString(R.string.to) + "%s?";
                    content = String.format(foward, getResources()
                            .getString(R.string.mycomputer));
                } else {
                    foward = getResources().getString(R.string.txxg) + "【"
                            + getResources().getString(R.string.hbxx) + "】"
                            + getResources().getString(R.string.to) + "%s?";
                    content = String.format(foward, person.getName());
                }
            }
        } else {

            String title = "";
            // The item type picks the label. 0 and 8 show the message text, 2 the audio label, 3
            // and 9 the file name (which requires a FileMsgItem), 4 the location label and 5 the
            // video label; anything else gets the image label.
            if (msgItem.getType() == 0 || msgItem.getType() == 8) {
                title = msgItem.getMsg();
            } else if (msgItem.getType() == 2) {
                title = getResources().getString(R.string.audio);
            } else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                title = ((FileMsgItem) msgItem).getFileName();
            } else if (msgItem.getType() == 4) {
                title = getResources().getString(R.string.mlocationinfo);
            } else if (msgItem.getType() == 5) {
                title = getResources().getString(R.string.mvideo);
            } else {
                title = getResources().getString(R.string.mimage);
            }

            if (person.getPid().equals(
                    MyApp.getInstance().getAccount().getUserid())) {
                foward = getResources().getString(R.string.sfzfxx) + "：【%s】"
                        + getResources().getString(R.string.to) + "%s?";
                content = String.format(
                        foward,
                        title,
                        getResources()
                                .getString(R.string.mycomputer));
            } else {
                foward = getResources().getString(R.string.sfzfxx) + "：【%s】"
                        + getResources().getString(R.string.to) + "%s?";
                content = String.format(foward, title,
                        person.getName());
            }
        }
        return content;
    }

    /**
     * Same wording as getMessageContent without the target, because onActivityResult appends the
     * names or the group name itself. Example: multi mode with five messages gives the sfzf text +
     * "5" + the txxg text.
     */
    private String getMessagenotarget() {
        String content = "";
        String foward;
        if (!TextUtils.isEmpty(imagePath))
            return null;
        if (isMultiForward) {
            if (msgItems != null && msgItems.size() > 0) {

                foward = getResources().getString(R.string.sfzf) + "%d"
                        + getResources().getString(R.string.txxg);
                content = String.format(foward, msgItems.size());
            }
        } else if (mergeForward) {
            if (msgItems != null && msgItems.size() > 0) {

                foward = getResources().getString(R.string.sfzf) + "【"
                        + getResources().getString(R.string.hbxx) + "】"
                        + getResources().getString(R.string.to);
                content = foward;
            }
        } else {

            String title = "";
            if (msgItem.getType() == 0 || msgItem.getType() == 8) {
                title = msgItem.getMsg();
            } else if (msgItem.getType() == 2) {
                title = getResources().getString(R.string.audio);
            } else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                title = ((FileMsgItem) msgItem).getFileName();
            } else if (msgItem.getType() == 4) {
                title = getResources().getString(R.string.mlocationinfo);
            } else if (msgItem.getType() == 5) {
                title = getResources().getString(R.string.mvideo);
            } else {
                title = getResources().getString(R.string.mimage);
            }
            foward = getResources().getString(R.string.sfzfxx) + "：【%s】"
                    + getResources().getString(R.string.to);
            content = String.format(foward, title);
        }
        return content;
    }

    /**
     * Forwards msgItem to one person or channel. It maps the item type to a wire type, body and
     * conversation preview, saves a MessagePojo, sends the encoded message from the executor,
     * updates the conversation and closes through toSend. Group files are first registered over
     * HTTP and sent only on success; a "filetype" extra hands file items to FileManagerLoad, which
     * uploads first.
     */
    private void toForward(final String pid, final boolean toClose,
                           final boolean isChannel, final String gourpname) {
        // File shares never build a message here; the send-file dialog handles them.
        if (!TextUtils.isEmpty(imagePath)) {
            showSendFileDialog(isChannel, pid);
            return;
        }
        Method.FontInfo font;
        // One-element arrays let each branch assign the body and preview that are declared once
        // above them.
        final String[] sendBody = {""};
        String[] lastMsg = {""};
        MessagePojo pojo = new MessagePojo();
        pojo.setIssend(1);
        pojo.setCreateTime(MyApp.getInstance().getCurrentTime());
        pojo.setSender(MyApp.getInstance().getAccount().getUserid() + "");
        Method.MessageType type;
        // The stored type starts as the item's type. The text branch stores 8 as 0, and the file
        // branch stores 3 or 9 depending on the target.
        pojo.setMsgType(msgItem.getType());
        if (msgItem.getType() == 0
                || msgItem.getType() == 8) {
            pojo.setContent(msgItem.getMsg());
            sendBody[0] = msgItem.getMsg();
            type = Method.MessageType.MessageType_Text;
            lastMsg[0] = sendBody[0];
            pojo.setMsgType(0);
        } else if (msgItem.getType() == 2) {
            RecordMsgItem recordItem = RecordMsgItem.class.cast(msgItem);
            pojo.setContent(recordItem.getMsg());
            pojo.setFilePath(recordItem.getRecordFilePath());
            // The body is the record path, "||", then the duration. When the text contains the
            // two-apostrophe marker, only the part before its first occurrence is kept: "12''"
            // gives "path||12". Otherwise the text goes in unchanged.
            if (recordItem.getMsg() == null || !recordItem.getMsg().contains("''")) {
                sendBody[0] = recordItem.getRecordFilePath() + "||" + recordItem.getMsg();
            } else {
                String recordTime = recordItem.getMsg().substring(0,
                        recordItem.getMsg().indexOf("''"));
                sendBody[0] = recordItem.getRecordFilePath() + "||" + recordTime;

            }
            type = Method.MessageType.MessageType_Sound;
            lastMsg[0] = getResources().getString(R.string.maudioinfo);
        } else if (msgItem.getType() == 3
                || msgItem.getType() == 9) {
            // With a "filetype" extra the file is uploaded first and sent from the upload
            // callback; nothing is saved here in that case.
            if (getIntent().getStringExtra("filetype") != null) {
                FileManagerLoad(pid, toClose, isChannel, gourpname);
                return;
            }
            FileMsgItem fileItem = FileMsgItem.class.cast(msgItem);
            // The file server's "postdata/" URL prefix is cut off, leaving a relative path.
            // Example: with base B, "Bpostdata/x/y" named n with size s gives the body
            // "x/y||n||s", the file path "x/y" and the stored content "n||s".
            sendBody[0] = fileItem.getFileUri().replace(
                    MyApp.getInstance().getFileBaseUrl(0) + "postdata/", "")
                    + "||"
                    + fileItem.getMsg()
                    + "||"
                    + fileItem.getFileSize();
            pojo.setFilePath(fileItem.getFileUri().replace(
                    MyApp.getInstance().getFileBaseUrl(0) + "postdata/", ""));
            pojo.setContent(fileItem.getMsg() + "||" + fileItem.getFileSize());

            // Channels get the NoticeFile wire type and stored type 9; people get File and type 3.
            if (isChannel == true) {
                lastMsg[0] = getResources().getString(R.string.sharefile);
                type = Method.MessageType.MessageType_NoticeFile;
                pojo.setMsgType(9);
            } else {
                lastMsg[0] = getResources().getString(R.string.file_info);
                type = Method.MessageType.MessageType_File;
                pojo.setMsgType(3);
            }
        } else if (msgItem.getType() == 4) {
            MapMsgItem mapItem = MapMsgItem.class.cast(msgItem);
            pojo.setContent(mapItem.getMsg());
            pojo.setFilePath("map");
            // Location items send their text with the fixed file path "map".
            sendBody[0] = mapItem.getMsg() + "||" + pojo.getFilePath();
            type = Method.MessageType.MessageType_Image;
            lastMsg[0] = getResources().getString(R.string.mlocationinfo);
        } else if (msgItem.getType() == 99) {
            ImageMsgItem imageItem = ImageMsgItem.class.cast(msgItem);
            pojo.setContent(imageItem.getMsg());
            pojo.setFilePath(imageItem.getBigImg());
            sendBody[0] = imageItem.getMsg() + "||" + imageItem.getBigImg();
            type = Method.MessageType.MessageType_Face;
            lastMsg[0] = "表情信息";
        } else if (msgItem.getType() == 5) {
            VideoMsgItem videoItem = VideoMsgItem.class.cast(msgItem);
            pojo.setContent(videoItem.getMsg());
            pojo.setFilePath(videoItem.getVideoUrl());
            sendBody[0] = videoItem.getMsg() + "||" + pojo.getFilePath();
            type = Method.MessageType.MessageType_MicroVideo;
            lastMsg[0] = getResources().getString(R.string.mvideo);
        } else if (msgItem.getType() == 11) {
            MergeMsgItem mergeItem = MergeMsgItem.class.cast(msgItem);
            pojo.setContent(mergeItem.getMsg());
            sendBody[0] = mergeItem.getMsg();
            type = Method.MessageType.MessageType_Merger;
            lastMsg[0] = getResources().getString(R.string.hbxx);
        } else {
            // Any other type, including 1, must be an ImageMsgItem; its text and big-image path
            // form the body.
            ImageMsgItem imageItem = ImageMsgItem.class.cast(msgItem);
            pojo.setContent(imageItem.getMsg());
            pojo.setFilePath(imageItem.getBigImg());
            sendBody[0] = imageItem.getMsg() + "||" + imageItem.getBigImg();
            type = Method.MessageType.MessageType_Image;
            lastMsg[0] = getResources().getString(R.string.image_info);
        }

        // Previews of every item type except 0 are wrapped in brackets, for example "[" +
        // image_info text + "]". Type 8 is bracketed too, even though it is stored as 0.
        if (msgItem.getType() != 0) {
            lastMsg[0] = "["
                    + lastMsg[0] + "]";
        }
        PersonModel model = MyApp.getInstance().getAccount();
        pojo.setMid(model.getUserid());
        pojo.setVid(model.getVid());
        font = new Method.FontInfo();
        font.fontColor = 0;
        font.szFontType = "";
        pojo.setTalker(pid);
        pojo.setCid(MyApp.getInstance().getAccount().getCid());
        // The same time-based id goes into the saved row and the wire message, tying the two
        // together.
        final String serverMsgId = TimeBasedUUIDGenerator.generateId()
                .toString();
        pojo.setServerId(serverMsgId);
        // The row is saved before any send and before the closed-channel check.
        pojo.save();
        // 单人转发
        if (!isChannel) {
            // 多条转发
            if (mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {
                // To the user's own pid this is a device message from the Android terminal to the
                // PC terminal; to anyone else it is a normal user message.
                final byte[] msgs = pid.equals(model.getUserid()) ? SendRequest.UserDeviceMessage(
                        model.getUserid(), Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
                        model.getName(), type, sendBody[0], font, pojo.getServerId()) : RequestTCPMessage.UserMessage2(pid,
                        model.getUserid(), model.getName(), type, sendBody[0], font, pojo.getServerId());
                // The send runs on the app executor, off the UI thread.
                MyApp.getInstance().getExcutorService().submit(new Runnable() {
                    public void run() {
                        PushSDK.getInstance().sendData(getApplication(), msgs);
                    }
                });

                // The last argument is 0 for a person conversation. The group calls below pass 1
                // and prefix the preview with the sender's name.
                ConversationPojo.saveBatch(MyApp.getInstance().getAccount().getUserid() + "", pid, msgItem.getType(), lastMsg[0], 0);
                toSend(toClose, pid);
                return;

            } else {
                final byte[] msgs = pid.equals(model.getUserid()) ? SendRequest.UserDeviceMessage(
                        model.getUserid(), Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
                        model.getName(), type, sendBody[0], font, pojo.getServerId()) : RequestTCPMessage.UserMessage2(pid,
                        model.getUserid(), model.getName(), type, sendBody[0], font, pojo.getServerId());
                MyApp.getInstance().getExcutorService().submit(new Runnable() {
                    public void run() {
                        PushSDK.getInstance().sendData(getApplication(), msgs);
                    }
                });
            }

            ConversationPojo.saveBatch(MyApp.getInstance().getAccount().getUserid() + "", pid, msgItem.getType(), lastMsg[0], 0);
            toSend(toClose, pid);

        }
        // 群组转发
        else {

            ChannelPojo channelPojo = new Select().from(ChannelPojo.class)
                    .where("cid=?", pid).executeSingle();

            // A channel whose getClosed() is 0 shows the closed toast and finishes without
            // sending.
            if (channelPojo != null && channelPojo.getClosed() == 0) {
                Toast.makeText(
                        SkykSelPeopleActivity.this,
                        "【" + channelPojo.getChannelName() + "】已被关闭",
                        Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            //文件
            if (type == Method.MessageType.MessageType_NoticeFile) {
                // 获取上传地址
                String addr = MyApp.getInstance().getFileBaseUrl(1) + "uploadGroup";
                RequestParams params = new RequestParams();
                params.put("groupid", pid);
                // The stored content is "name||size", so part 0 is the file name and part 1 the
                // size, for example "a.pdf||2048".
                params.put("filename", pojo.getContent().split("\\|\\|")[0]);
                params.put("userid", model.getUserid());
                params.put("attachment", pojo.getFilePath());
                params.put("filesize", pojo.getContent().split("\\|\\|")[1]);
                params.put("create_time", DateUtil.formatTimes(cn.com.quarelor.ldbook.util.Utils
                        .getTrueTime(pojo.getCreateTime())));
                // Final copies let the anonymous response handler read the current body, preview
                // and type.
                final String finalSendBody = sendBody[0];
                final String finalLastMsg = lastMsg[0];
                final Method.MessageType mType = type;
                httpClient.post(SkykSelPeopleActivity.this, addr, params,
                        new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                final byte[] msgs = RequestTCPMessage.GroupMessage3(
                                        pid, gourpname, model.getUserid(),
                                        model.getName(), mType, finalSendBody, font, pojo.getServerId(), userIds);
                                MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                    public void run() {
                                        PushSDK.getInstance().sendData(getApplication(), msgs);
                                    }
                                });
                                ConversationPojo.saveBatch(MyApp.getInstance().getAccount().getUserid() + "", pid, msgItem.getType(), model.getName() + ":" + finalLastMsg, 1);
                                toSend(toClose, pid);
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers,
                                                  String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers, responseString, throwable);
                                Toast.makeText(SkykSelPeopleActivity.this, getResources().getString(R.string.zfqzsb), Toast.LENGTH_SHORT).show();
                            }
                        });
            } else if (type == Method.MessageType.MessageType_Merger) {
                // A merger message reaches a group only in merge-forward mode with ids present;
                // otherwise nothing is sent and the screen stays open.
                if (mergeForward && mergeMsgIds != null
                        && mergeMsgIds.size() > 0) {
                    final byte[] msgs = RequestTCPMessage.GroupMessage3(
                            pid, gourpname, model.getUserid(), model.getName(),
                            type, sendBody[0], font, pojo.getServerId(), userIds);
                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                        public void run() {
                            PushSDK.getInstance().sendData(getApplication(), msgs);
                        }
                    });
                    ConversationPojo.saveBatch(MyApp.getInstance().getAccount().getUserid() + "", pid, msgItem.getType(), model.getName() + ":" + lastMsg[0], 1);
                    toSend(toClose, pid);
                }
            } else {
                final byte[] msgs = RequestTCPMessage.GroupMessage3(pid, gourpname, model.getUserid(), model.getName(), type, sendBody[0], font, pojo.getServerId(), userIds);
                MyApp.getInstance().getExcutorService().submit(new Runnable() {
                    public void run() {
                        PushSDK.getInstance().sendData(getApplication(), msgs);
                    }
                });
                ConversationPojo.saveBatch(MyApp.getInstance().getAccount().getUserid() + "", pid, msgItem.getType(), model.getName() + ":" + lastMsg[0], 1);
                toSend(toClose, pid);
            }


        }
    }

    /**
     * Completes a forward. When toClose is true it broadcasts "zwtx_action_load", and if pid is
     * the open conversation it asks that chat to refresh; then it finishes. The success toast is
     * skipped in multi mode, whose caller shows one toast after its loop.
     */
    private void toSend(final boolean toClose, final String pid) {
        if (toClose)
            sendBroadcast(new Intent("zwtx_action_load"));
        try {
            // Any exception here, for example from a null pid, is swallowed, so the screen still
            // finishes.
            if (pid.equals(MyApp.getInstance().getCurrentConversationId())) {
                sendBroadcast(new Intent("zwtx_action_refersh_current_msg"));
            }
        } catch (Exception e) {
        }
        finish();
        if (!isMultiForward) {
            Toast.makeText(SkykSelPeopleActivity.this,
                    getResources().getString(R.string.zfcg),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads the local file with Ion as a multipart "attachment" to the postdata endpoint, with
     * type=file and the URL-encoded "name||size" in the query. The server's reply string becomes
     * the message body. From there it repeats toForward's person and group sending, using a server
     * id generated after the upload.
     */
    private void FileManagerLoad(final String pid,
                                 final boolean toClose,
                                 final boolean isChannel,
                                 String gourpname) {
        final FileMsgItem fileItem = FileMsgItem.class.cast(msgItem);
        final MessagePojo pojo = new MessagePojo();
        pojo.setIssend(1);
        pojo.setCreateTime(MyApp.getInstance().getCurrentTime());
        pojo.setSender(MyApp.getInstance().getAccount().getUserid() + "");
        pojo.setMsgType(msgItem.getType());
        final String[] sendBody = {""};
        final String[] lastMsg = {""};
        // getFileUri is treated as a local file path here.
        final File file = new File(fileItem.getFileUri());
        final String[] result = {null};
        // The Future is kept in uploading so the upload can be cancelled; cancellation arrives
        // below as CancellationException.
        uploading = Ion
                .with(this,
                        String.format(
                                MyApp.getInstance()
                                        .getFileBaseUrl(
                                                1)
                                        + "postdata?type=%s&other=%s",
                                "file",
                                URLEncoder
                                        .encode(fileItem
                                                .getFileName()
                                                + "||" + fileItem.getFileSize())))
                .uploadProgressBar(null).setMultipartFile("attachment", file)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e,
                                            String string) {
                        // Success only when e is null; the reply string then becomes the body.
                        if (e == null) {
                            result[0] = string;
                            sendBody[0] = result[0];
                            // The first "||" field of the reply is stored as the file path:
                            // "p/q||rest" gives "p/q".
                            pojo.setFilePath(sendBody[0].split("\\|\\|")[0]);
                            pojo.setContent(fileItem.getMsg()
                                    + "||" + fileItem.getFileSize());
                            String kkk;
                            Method.MessageType mType;
                            if (isChannel == true) {
                                kkk = getResources().getString(R.string.sharefile);
                                mType = Method.MessageType.MessageType_NoticeFile;
                                pojo.setMsgType(9);
                            } else {
                                kkk = getResources().getString(R.string.file_info);
                                mType = Method.MessageType.MessageType_File;
                                pojo.setMsgType(3);
                            }
                            lastMsg[0] = kkk;
                            // This method is reached only for types 3 and 9, so the preview here
                            // is always bracketed.
                            if (msgItem.getType() != 0) {
                                lastMsg[0] = "["
                                        + lastMsg[0] + "]";
                            }
                            PersonModel p = MyApp.getInstance().getAccount();
                            pojo.setMid(p.getUserid());
                            pojo.setVid(p.getVid());
                            final Method.FontInfo font = new Method.FontInfo();
                            font.fontColor = 0;
                            font.szFontType = "";
                            pojo.setTalker(pid);
                            pojo.setCid(MyApp.getInstance().getAccount().getCid());
                            // A new time-based id is generated for this message after the upload.
                            pojo.setServerId(TimeBasedUUIDGenerator.generateId().toString());
                            pojo.save();

                            if (!isChannel) {
                                if (mergeForward && mergeMsgIds != null
                                        && mergeMsgIds.size() > 0) {
                                    final byte[] msgs = pid.equals(p.getUserid()) ? SendRequest.UserDeviceMessage(
                                            p.getUserid(), Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
                                            p.getName(), mType, sendBody[0], font, pojo.getServerId()) : RequestTCPMessage.UserMessage2(pid,
                                            p.getUserid(), p.getName(), mType, sendBody[0], font, pojo.getServerId());
                                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                        public void run() {
                                            PushSDK.getInstance().sendData(getApplication(), msgs);
                                        }
                                    });
                                    ConversationPojo.saveBatch(MyApp.getInstance().getAccount().getUserid() + "", pid, msgItem.getType(), lastMsg[0], 0);
                                    toSend(toClose, pid);


                                } else {
                                    final byte[] msgs = pid.equals(p.getUserid()) ? SendRequest.UserDeviceMessage(
                                            p.getUserid(), Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
                                            p.getName(), mType, sendBody[0], font, pojo.getServerId()) : RequestTCPMessage.UserMessage2(pid,
                                            p.getUserid(), p.getName(), mType, sendBody[0], font, pojo.getServerId());
                                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                        public void run() {
                                            PushSDK.getInstance().sendData(getApplication(), msgs);
                                        }
                                    });
                                }

                                ConversationPojo.saveBatch(MyApp.getInstance().getAccount().getUserid() + "", pid, msgItem.getType(), lastMsg[0], 0);
                                toSend(toClose, pid);

                            } else {
                                // For channels the closed check happens only after the upload has
                                // finished.
                                ChannelPojo chanelObj = new Select()
                                        .from(ChannelPojo.class)
                                        .where("cid=?", pid).executeSingle();
                                if (chanelObj != null
                                        && chanelObj.getClosed() == 0) {
                                    Toast.makeText(
                                            SkykSelPeopleActivity.this,
                                            "【" + chanelObj.getChannelName()
                                                    + "】"
                                                    + getResources().getString(R.string.closed),
                                            Toast.LENGTH_SHORT).show();
                                    finish();
                                    return;
                                }

                                // The same group file registration as in toForward, using the
                                // uploaded path.
                                if (mType == Method.MessageType.MessageType_NoticeFile) {
                                    // 获取上传地址
                                    String addr = MyApp
                                            .getInstance()
                                            .getFileBaseUrl(1)
                                            + "uploadGroup";
                                    RequestParams params = new RequestParams();
                                    params.put("groupid", pid);
                                    params.put("filename",
                                            pojo.getContent().split("\\|\\|")[0]);
                                    params.put("userid",
                                            p.getUserid());
                                    params.put("attachment",
                                            pojo.getFilePath());
                                    params.put(
                                            "filesize",
                                            pojo.getContent().split(
                                                    "\\|\\|")[1]);
                                    params.put("create_time",
                                            DateUtil.formatTimes(cn.com.quarelor.ldbook.util.Utils
                                                    .getTrueTime(pojo
                                                            .getCreateTime())));

                                    final String finalSendBody = sendBody[0];
                                    final String finalLastMsg = lastMsg[0];
                                    httpClient.post(SkykSelPeopleActivity.this,
                                            addr, params,
                                            new JsonHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(
                                                        int statusCode,
                                                        Header[] headers,
                                                        JSONObject response) {
                                                    final byte[] msgs = RequestTCPMessage
                                                            .GroupMessage3(
                                                                    pid,
                                                                    gourpname,
                                                                    p.getUserid(),
                                                                    p.getName(),
                                                                    mType,
                                                                    finalSendBody,
                                                                    font,
                                                                    pojo.getServerId(),
                                                                    userIds);
                                                    MyApp.getInstance()
                                                            .getExcutorService()
                                                            .submit(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    PushSDK.getInstance()
                                                                            .sendData(
                                                                                    getApplication(),
                                                                                    msgs);
                                                                }
                                                            });

                                                    ConversationPojo.saveBatch(
                                                            MyApp.getInstance()
                                                                    .getAccount()
                                                                    .getUserid()
                                                                    + "",
                                                            pid,
                                                            msgItem.getType(),
                                                            p.getName()
                                                                    + ":"
                                                                    + finalLastMsg, 1);

                                                    toSend(toClose, pid);

                                                }

                                                @Override
                                                public void onFailure(
                                                        int statusCode,
                                                        Header[] headers,
                                                        String responseString,
                                                        Throwable throwable) {
                                                    super.onFailure(statusCode,
                                                            headers,
                                                            responseString,
                                                            throwable);
                                                    Toast.makeText(
                                                            SkykSelPeopleActivity.this,
                                                            getResources().getString(R.string.zfqzsb),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                } else if (mType == Method.MessageType.MessageType_Merger) {
                                    if (mergeForward && mergeMsgIds != null
                                            && mergeMsgIds.size() > 0) {
                                        final byte[] msgs = RequestTCPMessage
                                                .GroupMessage3(
                                                        pid,
                                                        gourpname,
                                                        p.getUserid(),
                                                        p.getName(),
                                                        mType,
                                                        sendBody[0],
                                                        font,
                                                        pojo.getServerId(),
                                                        userIds);
                                        MyApp.getInstance()
                                                .getExcutorService()
                                                .submit(new Runnable() {
                                                    public void run() {
                                                        PushSDK.getInstance()
                                                                .sendData(
                                                                        getApplication(),
                                                                        msgs);
                                                    }
                                                });
                                        ConversationPojo
                                                .saveBatch(
                                                        MyApp.getInstance()
                                                                .getAccount()
                                                                .getUserid()
                                                                + "",
                                                        pid,
                                                        msgItem.getType(),
                                                        p.getName()
                                                                + ":"
                                                                + lastMsg[0],
                                                        1);
                                        toSend(toClose, pid);

                                    }
                                } else {
                                    final byte[] msgs = RequestTCPMessage
                                            .GroupMessage3(pid,
                                                    gourpname,
                                                    p.getUserid(),
                                                    p.getName(), mType,
                                                    sendBody[0], font,
                                                    pojo.getServerId(),
                                                    userIds);
                                    MyApp.getInstance().getExcutorService()
                                            .submit(new Runnable() {
                                                public void run() {
                                                    PushSDK.getInstance()
                                                            .sendData(
                                                                    getApplication(),
                                                                    msgs);
                                                }
                                            });

                                    ConversationPojo
                                            .saveBatch(
                                                    MyApp.getInstance()
                                                            .getAccount()
                                                            .getUserid()
                                                            + "",
                                                    pid, msgItem.getType(),
                                                    p.getName() + ":"
                                                            + lastMsg[0], 1);
                                    toSend(toClose, pid);
                                }

                            }

                        } else if (e instanceof CancellationException) {
                            // Cancellation gets its own toast. Any other error is logged and
                            // reported as an upload failure, and the screen stays open.
                            Toast.makeText(SkykSelPeopleActivity.this,
                                    getResources().getString(R.string.uploadcancel),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                            Toast.makeText(SkykSelPeopleActivity.this,
                                    getResources().getString(R.string.upload_fail),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Handles taps in the main list; rows that are not PersonPojo are ignored. In check mode it
     * toggles the person, adds or removes the avatar, and resyncs the counter, select-all label
     * and finish button. In forward mode it asks for confirmation and forwards.
     */
    public void onItemClick(AdapterView<?> adp, View view, int pos, long id) {
        if (adp.getItemAtPosition(pos) instanceof PersonPojo) {
            final PersonPojo obj = (PersonPojo) (adp.getItemAtPosition(pos));
            if (check) {

                if (obj.isChecked()) {
                    obj.setChecked(false);
                    adapter.reduceCheckNum();
                    // The avatar is found again through the tag it was given when added.
                    linearImg.removeView(linearImg.findViewWithTag(obj));
                    if (adapter.getCheckNum() < 1) {
                        linearImg.setVisibility(View.GONE);
                    }
                } else {

                    // Adding mirrors the preselection code in loadPerson: a 30 dp avatar with a 3
                    // dp gap, inserted at the left.
                    linearImg.setVisibility(View.VISIBLE);
                    ImageView imageView = new ImageView(
                            SkykSelPeopleActivity.this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.convertDIP2PX(SkykSelPeopleActivity.this, 30),
                            Utils.convertDIP2PX(SkykSelPeopleActivity.this, 30));
                    params.rightMargin = Utils.convertDIP2PX(SkykSelPeopleActivity.this, 3);
                    imageView.setLayoutParams(params);
                    ImageLoader.getInstance().displayImage(obj.getIcon(), imageView, AvatarUtil.getAvatarImageOptions(R.drawable.people_icon, 5));
                    imageView.setTag(obj);
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PersonPojo item = (PersonPojo) v.getTag();
                            if (item.isChecked()) {
                                item.setChecked(false);
                                adapter.reduceCheckNum();
                                linearImg.removeView(v);
                                if (adapter.getCheckNum() < 1) {
                                    linearImg.setVisibility(View.GONE);
                                }
                            } else {
                                adapter.addCheckNum();
                                item.setChecked(true);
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
                    linearImg.addView(imageView, 0);

                    // The count and flag change only after the avatar exists, so the resync below
                    // sees the new count.
                    adapter.addCheckNum();
                    obj.setChecked(true);

                }

                // The counter and select-all label follow the count in both directions; the finish
                // button is made visible once the count is positive.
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
            else if ("forward".equals(model)) {
                String fowd = getResources().getString(R.string.sfzf) + "？";
                String content;
                // File items (type 3) get a prompt naming the message text and the target; every
                // other type gets the short sfzf prompt.
                if (msgItem.getType() == 3) {
                    String foward;
                    if (obj.getPid().equals(
                            MyApp.getInstance().getAccount().getUserid())) {
                        foward = getResources().getString(R.string.sfzfxx)
                                + "：【%s】给%s?";
                        content = String
                                .format(foward, msgItem.getMsg(),
                                        getResources().getString(
                                                R.string.mycomputer));
                    } else {
                        foward = getResources().getString(R.string.sfzfxx)
                                + "：【%s】给%s?";
                        content = String.format(foward,
                                msgItem.getMsg(),
                                obj.getName());
                    }
                } else {
                    content = fowd;
                }
                new TwDialogBuilder(SkykSelPeopleActivity.this)
                        .setTitle(R.string.attention)
                        .setMessage(content)
                        .setPositiveButton(R.string.forward,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                        // The network is checked when the user confirms, not when
                                        // the dialog opens.
                                        if (!UtilsHelper.haveInternet()) {
                                            ToastUtil
                                                    .showMessage(
                                                            SkykSelPeopleActivity.this,
                                                            R.string.network_not_available);
                                            return;
                                        }
                                        toForward(obj.getPid(), true,
                                                obj.isChannel(),
                                                obj.getName());

                                    }
                                }).setNegativeButton(R.string.cancel, null)
                        .create().show();
                return;

            }
        }
    }

    /**
     * Orders messages by ascending getId, so items with smaller ids are forwarded first.
     */
    @SuppressWarnings("rawtypes")
    class SortByTime implements Comparator {
        public int compare(Object o1, Object o2) {
            SimpleMsgItem s1 = (SimpleMsgItem) o1;
            SimpleMsgItem s2 = (SimpleMsgItem) o2;
            return Long.valueOf(s1.getId()).compareTo(s2.getId());
        }
    }

    /**
     * Sends the add request for the checked people to groupId and arms addtimeOut. An
     * AddGroupMumberSuccessEvent for this group closes the dialog and the screen.
     */
    private void addMembers() {
        waitDialog = new TwDialogBuilder(SkykSelPeopleActivity.this)
                .setTitle(R.string.attention)
                .setMessage(
                        getResources().getString(R.string.uploading))
                .setRotate().create();
        waitDialog.show();
        Method.StrList ids = getIdList();
        byte[] msg = SendRequest.AddGroupMember2(MyApp
                        .getInstance().getAccount().getUserid(),
                groupId, ids);
        PushSDK.getInstance().sendData(getApplication(), msg);
        mHandler.postDelayed(addtimeOut, 15000);
    }

    /**
     * Same shape as addMembers for removal; a DelGroupMumberSuccessEvent for groupId cancels
     * deletetimeOut and closes the screen.
     */
    private void deleteMumbers() {
        waitDialog = new TwDialogBuilder(SkykSelPeopleActivity.this)
                .setTitle(R.string.attention)
                .setMessage(
                        getResources().getString(R.string.uploading))
                .setRotate().create();
        waitDialog.show();
        Method.StrList ids = getIdList();
        byte[] msg = SendRequest.DelGroupMember(MyApp
                        .getInstance().getAccount().getUserid(),
                groupId, ids);
        PushSDK.getInstance().sendData(getApplication(), msg);
        mHandler.postDelayed(deletetimeOut, 15000);
    }

    /**
     * Joins the names of the first four checked pids from nameMaps with commas and appends "..."
     * when more than four are checked. Example: six checked people give "A,B,C,D...". The break
     * only ends the loop early.
     */
    private String getPersonName() {
        String name = "";
        Method.StrList personsList = getIdList();
        for (int i = 0; i < personsList.size(); i++) {
            if (i < 4) {
                if (name.length() == 0) {
                    name = nameMaps.get(personsList.get(i));
                } else {
                    name = name + "," + nameMaps.get(personsList.get(i));
                }
            }
            if (i > 4) {
                break;
            }
        }
        if (personsList.size() > 4) {
            name = name + "...";
        }
        return name;
    }

    /**
     * Clears every check, hides the finish button, resets the counter text and shows the main
     * list. The select-all button appears only in check mode. adapter must already exist.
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
     * Returns the checked pids in sourcePojo order, so sourcePojo must be loaded first by
     * loadPerson's check branch or initPerson. Like the helpers below, it reads the flags on the
     * PersonPojo objects, so people hidden by a search still count.
     */
    private Method.StrList getIdList() {
        Method.StrList list = new Method.StrList();
        for (PersonPojo obj : sourcePojo) {
            if (obj.isChecked()) {
                list.add(obj.getPid());
            }
        }
        return list;
    }

    private ArrayList<Integer> findCheckedPersons() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (PersonPojo obj : sourcePojo) {
            if (obj.isChecked()) {
                // parseInt throws on any non-numeric pid.
                ids.add(Integer.parseInt(obj.getPid()));
            }
        }
        return ids;
    }

    private ArrayList<String> getPersonsList() {
        ArrayList<String> ids = new ArrayList<String>();
        for (PersonPojo obj : sourcePojo) {
            if (obj.isChecked()) {
                ids.add(obj.getPid());
            }
        }
        return ids;
    }

    private ArrayList<String> findCheckPersonsName() {
        ArrayList<String> names = new ArrayList<String>();
        for (PersonPojo obj : sourcePojo) {
            if (obj.isChecked()) {
                names.add(obj.getName());
            }
        }
        return names;
    }

    private ArrayList<PersonPojo> findCheckedPersonsObj() {
        ArrayList<PersonPojo> persons = new ArrayList<PersonPojo>();
        for (PersonPojo obj : sourcePojo) {
            if (obj.isChecked()) {
                persons.add(obj);
            }
        }
        return persons;

    }

    /**
     * There are three outcomes. A cancel is ignored; result code 9988 from BiaoQianActivity
     * completes the notice result with the chosen label; anything else is treated as the
     * ChoosePersonActivity answer and leads to forwarding.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (resultCode == 9988) {
            // mintent was built by the notice finish button before BiaoQianActivity was started.
            mintent.putExtra("hasBq", true);
            mintent.putExtra("biaoqian", data.getStringExtra("biaoqian"));
            setResult(9996, mintent);
            finish();
            return;
        }

        final boolean isgroup = data.getBooleanExtra("group", false);
        final ArrayList<String> pids = data
                .getStringArrayListExtra("pids");
        final String groupname = data.getStringExtra("groupname");
        String content = "";
        String names = "";
        // The prompt names the target. A group uses its name in 【】 and one person uses the cached
        // name, or "" if uncached. Several people use the first four names, then the wait text,
        // the count, the wei text and "?". Example: six pids give "A,B,C,D" + wait + "6" + wei +
        // "?", with no comma before the wait text.
        if (isgroup && groupname != null) {
            content = getMessagenotarget() + "【" + groupname + "】";
        } else if (pids.size() == 1) {
            if (IMCache.getInstance().getPersonsCache().containsKey(pids.get(0)))
                names = IMCache.getInstance().getPersonsCache().get(pids.get(0))
                        .getName();
            content = getMessagenotarget() + names;
        } else if (pids.size() > 1 && pids != null) {
            for (int i = 0; i < pids.size(); i++) {
                if (i >= 4) {
                    names = names + getResources().getString(R.string.wait)
                            + pids.size()
                            + getResources().getString(R.string.wei) + "?";
                    break;
                }
                String name = "";
                if (IMCache.getInstance().getPersonsCache()
                        .containsKey(pids.get(i))) {
                    name = IMCache.getInstance().getPersonsCache()
                            .get(pids.get(i)).getName();
                }
                if (names.length() == 0) {
                    names = name;
                } else {
                    names = names + "," + name;
                }
            }
            content = getMessagenotarget() + names;
        }
        // A shared file skips the prompt and goes straight to goToForward.
        if (!TextUtils.isEmpty(imagePath)) {
            goToForward(data.getBooleanExtra("group", false),
                    data.getStringArrayListExtra("pids"),
                    data.getStringExtra("groupname"));
        } else {
            new TwDialogBuilder(SkykSelPeopleActivity.this)
                    .setTitle(R.string.forward)
                    .setMessage(content)
                    .setPositiveButton(R.string.forward,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    if (isMultiForward) {
                                        if (msgItems != null
                                                && msgItems.size() > 0) {
                                            Collections.sort(msgItems,
                                                    new SortByTime());
                                            // Messages are forwarded in id order; msgItem is set
                                            // before each call because goToForward and toForward
                                            // read the field.
                                            for (int i = 0; i < msgItems.size(); i++) {
                                                msgItem = msgItems.get(i);
                                                goToForward(isgroup, pids,
                                                        groupname);
                                            }
                                            if (isMultiForward) {
                                                Toast.makeText(
                                                        SkykSelPeopleActivity.this,
                                                        getResources()
                                                                .getString(
                                                                        R.string.forward_success),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        }
                                    } else if (mergeForward) {
                                        if (msgItems != null
                                                && msgItems.size() > 0) {
                                            Collections.sort(msgItems,
                                                    new SortByTime());
                                            String title;
                                            String protoTitle = null;
                                            // Same merged-message format as the recent-list path,
                                            // built here with the ltjl and uknown string
                                            // resources.
                                            if (mergedtype == 0) {
                                                if (msgItems != null
                                                        && msgItems.size() > 0) {
                                                    String from = IMCache
                                                            .getInstance()
                                                            .getPersonsCache()
                                                            .containsKey(
                                                                    msgItems.get(
                                                                            0)
                                                                            .getSpeckId()) ? (IMCache
                                                            .getInstance()
                                                            .getPersonsCache().get(
                                                                    msgItems
                                                                            .get(0)
                                                                            .getSpeckId()))
                                                            .getName()
                                                            : "";
                                                    String my = IMCache
                                                            .getInstance()
                                                            .getPersonsCache()
                                                            .containsKey(
                                                                    msgItems
                                                                            .get(0)
                                                                            .getSendTo()) ? (IMCache
                                                            .getInstance()
                                                            .getPersonsCache().get(
                                                                    msgItems
                                                                            .get(0)
                                                                            .getSendTo()))
                                                            .getName()
                                                            : "";
                                                    protoTitle = from
                                                            + getResources()
                                                            .getString(
                                                                    R.string.and)
                                                            + my
                                                            + getResources()
                                                            .getString(
                                                                    R.string.ltjl)
                                                            + "||"
                                                            + mergedtype + "||";
                                                }
                                                title = protoTitle;
                                            } else if (mergedtitle != null) {
                                                title = "["
                                                        + mergedtitle
                                                        + "]"
                                                        + getResources()
                                                        .getString(
                                                                R.string.ltjl)
                                                        + "||" + mergedtype
                                                        + "||";
                                            } else {
                                                title = "["
                                                        + getResources()
                                                        .getString(
                                                                R.string.uknown)
                                                        + "]"
                                                        + getResources()
                                                        .getString(
                                                                R.string.ltjl)
                                                        + "||"
                                                        + mergedtype
                                                        + "||";
                                            }
                                            String ids = null;
                                            if (mergeMsgIds != null
                                                    && mergeMsgIds.size() > 0) {
                                                for (int i = 0; i < mergeMsgIds
                                                        .size(); i++) {
                                                    if (i == 0) {
                                                        ids = mergeMsgIds.get(0)
                                                                .toString();
                                                    } else {
                                                        ids = ids
                                                                + ";"
                                                                + mergeMsgIds
                                                                .get(i)
                                                                .toString();
                                                    }
                                                }
                                            }
                                            // Wrapped as a type-11 MergeMsgItem so the forwarding
                                            // code takes its merger branch.
                                            String msg = title + ids;
                                            MergeMsgItem msgItem1 = new MergeMsgItem();
                                            msgItem1.setType(11);
                                            msgItem1.setMsg(msg);
                                            msgItem = msgItem1;
                                            goToForward(isgroup, pids,
                                                    groupname);
                                            if (isMultiForward) {
                                                Toast.makeText(
                                                        SkykSelPeopleActivity.this,
                                                        getResources()
                                                                .getString(
                                                                        R.string.forward_success),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        }
                                    } else {
                                        goToForward(isgroup, pids, groupname);
                                    }
                                }
                            })
                    .setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    finish();
                                }
                            }).create().show();

        }
    }

    /**
     * Routes a ChoosePersonActivity answer. A group goes to toForward as a channel with the first
     * pid, and a single pid goes to toForward as a person. Several pids become a mass notice: with
     * a shared file PublicNoticeActivity takes over, otherwise a NoticeList and its NoticeMsg are
     * saved and one MultipleUsersMessage2 goes to all pids.
     */
    private void goToForward(boolean isgroup, ArrayList<String> pids,
                             String groupname) {
        if (isgroup) {
            toForward(pids.get(0), true, true, groupname);
        } else if (pids.size() == 1) {
            toForward(pids.get(0), true, false, groupname);
        } else {
            NoticeList tid = new NoticeList();
            JSONArray array = new JSONArray();
            String names = "";
            try {
                for (int i = 0; i < pids.size(); i++) {
                    array.put(i, pids.get(i));
                    // Only the first four names are shown, with "..." when there are more than
                    // four pids; an uncached pid adds "".
                    if (i < 4) {
                        String name = "";
                        if (IMCache.getInstance().getPersonsCache()
                                .containsKey(pids.get(i))) {
                            name = IMCache.getInstance().getPersonsCache()
                                    .get(pids.get(i)).getName();
                        }
                        if (names.length() == 0) {
                            names = name;
                        } else {
                            names = names + "," + name;
                        }
                    }
                }
                if (pids.size() > 4) {
                    names = names + "...";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }
            tid.setTids(array.toString());
            tid.setPid(MyApp.getInstance().getAccount().getUserid());
            tid.setPersonNames(names);

            if (!TextUtils.isEmpty(imagePath)) {
                Intent intent = new Intent(SkykSelPeopleActivity.this,
                        PublicNoticeActivity.class);
                intent.putExtra("imgPath", imagePath);
                intent.putExtra("tid", tid);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
                return;
            }

            // The time is stamped only on this branch, after the shared-file handoff above.
            tid.setCreateTime(DateUtil.msgCurrentTime());
            Method.FontInfo font = new Method.FontInfo();
            font.fontColor = 0;
            font.szFontType = "";
            Method.MessageType type = Method.MessageType.MessageType_Text;
            String title = msgItem.getMsg();
            NoticeMsg notice = new NoticeMsg();
            String sendBody;

            // Wire type and body depend on the item type. 3 and 9 send File with the relative
            // path, name and size, and set the item's own type to 3. 4, 1 and 99 send Image with
            // either text||map or text||big image. 2 sends Sound, 5 MicroVideo and 11 Merger;
            // anything else is sent as text.
            if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                type = Method.MessageType.MessageType_File;
                FileMsgItem fileItem = FileMsgItem.class.cast(msgItem);
                sendBody = fileItem.getFileUri().replace(
                        MyApp.getInstance().getFileBaseUrl(0) + "postdata/",
                        "")
                        + "||"
                        + fileItem.getMsg()
                        + "||"
                        + fileItem.getFileSize();
                title = getResources().getString(R.string.file_info);
                notice.setContent(fileItem.getMsg() + "||" + fileItem.getFileSize());
                notice.setLocalPath(fileItem.getLocalFile());
                notice.setFilePath(fileItem.getFileUri().replace(
                        MyApp.getInstance().getFileBaseUrl(0) + "postdata/", ""));
                msgItem.setType(3);
            } else if (msgItem.getType() == 4 || msgItem.getType() == 1
                    || msgItem.getType() == 99) {
                type = Method.MessageType.MessageType_Image;
                if (msgItem.getType() == 4) {
                    MapMsgItem mapItem = MapMsgItem.class.cast(msgItem);
                    sendBody = mapItem.getMsg() + "||map";
                    title = getResources().getString(R.string.mlocationinfo);
                    notice.setContent(mapItem.getMsg());
                    notice.setFilePath("map");
                } else {
                    ImageMsgItem imageItem = ImageMsgItem.class.cast(msgItem);
                    sendBody = imageItem.getMsg() + "||" + imageItem.getBigImg();
                    title = getResources().getString(R.string.image_info);
                    notice.setContent(imageItem.getMsg());
                    notice.setFilePath(imageItem.getBigImg());
                }
            } else if (msgItem.getType() == 2) {
                type = Method.MessageType.MessageType_Sound;
                RecordMsgItem recordItem = RecordMsgItem.class.cast(msgItem);
                // The two-apostrophe marker is removed from the item's own text: "12''" becomes
                // "12", giving the body "path||12".
                msgItem.setMsg(msgItem.getMsg().replace("''", ""));
                sendBody = recordItem.getRecordFilePath() + "||"
                        + recordItem.getMsg();
                title = getResources().getString(R.string.audio_info);
                notice.setContent(recordItem.getMsg());
                notice.setFilePath(recordItem.getRecordFilePath());
            } else if (msgItem.getType() == 5) {
                type = Method.MessageType.MessageType_MicroVideo;
                VideoMsgItem videoItem = VideoMsgItem.class.cast(msgItem);
                sendBody = videoItem.getMsg() + "||" + videoItem.getVideoUrl();
                title = getResources().getString(R.string.mvideo);
                notice.setContent(videoItem.getMsg());
                notice.setFilePath(videoItem.getVideoUrl());
            } else if (msgItem.getType() == 11) {
                MergeMsgItem mergeItem = MergeMsgItem.class.cast(msgItem);
                notice.setContent(mergeItem.getMsg());
                sendBody = mergeItem.getMsg();
                type = Method.MessageType.MessageType_Merger;
                title = getResources().getString(R.string.hbxx);
            } else {
                notice.setContent(title);
                sendBody = title;
            }

            // Non-text previews are bracketed. The result is used as the NoticeList's last message
            // and as the conversation preview.
            if (msgItem.getType() != 0) {
                title = "["
                        + title + "]";
            }
            tid.setLastMsg(title);
            // Saved before the NoticeMsg so that tid.mId exists to link the two.
            tid.save();

            notice.setNid(tid.mId);
            notice.setCreateTime(cn.com.quarelor.ldbook.util.Utils.getTrueTime(MyApp.getInstance()
                    .getCurrentTime()));
            notice.setSendBody(sendBody);
            notice.setMsgType(msgItem.getType());
            notice.setSendBody(sendBody);
            notice.setSuccess(true);
            notice.save();

            Method.StrList strList = new Method.StrList();
            for (String t : pids) {
                strList.add(t);
            }
            PersonModel p = MyApp.getInstance().getAccount();
            // A fresh time-based id tags the wire message.
            final byte[] msgs = RequestTCPMessage.MultipleUsersMessage2(
                    p.getUserid(), p.getName(), type, sendBody, font,
                    strList, TimeBasedUUIDGenerator.generateId().toString());
            MyApp.getInstance().getExcutorService().submit(new Runnable() {
                public void run() {
                    PushSDK.getInstance().sendData(getApplication(), msgs);
                }
            });
            // finish() only schedules the close, so the toast, broadcasts and conversation update
            // below still run.
            finish();

            if (!isMultiForward) {
                Toast.makeText(SkykSelPeopleActivity.this,
                        getResources().getString(R.string.zfcg),
                        Toast.LENGTH_SHORT).show();
            }
            sendBroadcast(new Intent("im_notice_msg"));
            // Updates the conversation of every recipient pid, stamped with server time.
            ConversationPojo.saveBatch2(strList, title,
                    cn.com.quarelor.ldbook.util.Utils.getServerTime(System.currentTimeMillis()));
            sendBroadcast(new Intent("zwtx_action_load"));
        }
    }

    /**
     * Runs on a background thread. It announces the new group with a tip message, saves the tip
     * locally, updates the conversation and broadcasts "im_receive_msg" with the saved id; UI work
     * is moved to the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(final CreateGroupSuccessEvent event) {
        final ChannelPojo cpojo = event.getmChannelPojo();
        Method.FontInfo font = new Method.FontInfo();
        font.szFontType = getResources().getString(R.string.song_typeface);
        font.fontSize = 9;
        font.fontColor = 0x6e6e6e;
        // The same id goes into the sent tip and the saved tip row.
        final String messageid = TimeBasedUUIDGenerator.generateId();
        final String conent = MyApp.getInstance().getAccount().getName()
                + getResources().getString(R.string.yqdjjrqz);
        final byte[] msg = RequestTCPMessage.GroupMessage3(
                cpojo.getChannelId(), cpojo.getChannelName(),
                MyApp.getInstance().getAccount().getUserid(),
                MyApp.getInstance().getAccount().getName(),
                Method.MessageType.MessageType_Tip, conent, font, messageid, userIds);
        PushSDK.getInstance().sendData(getApplication(), msg);
        long id = MessagePojo.saveTipMessage(conent, cpojo.getChannelId(), messageid);

        ConversationPojo.saveBatch(MyApp.getInstance().getAccount().getUserid() + "", cpojo.getChannelId(), 0, MyApp.getInstance().getAccount().getName() + ":" + conent, 1);

        Intent intent = new Intent("im_receive_msg");
        intent.putExtra("messageid", id);
        sendBroadcast(intent);
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (waitCreateDialog != null) {
                    waitCreateDialog.dismiss();
                    mHandler.removeCallbacks(timeOut);
                }

                // inputView is set only by the non-forward, non-notice branch of onCreate and by
                // modifyNameDialog, so only those screens return the new channel as a result.
                if (SkykSelPeopleActivity.this != null
                        && inputView != null) {
                    Toast.makeText(SkykSelPeopleActivity.this,
                            getResources().getString(R.string.cjq) + cpojo.getChannelName() + getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                    // The launching intent, with the new channel added under "channel", is
                    // returned as the result.
                    Intent intent = getIntent();
                    intent.putExtra("channel", cpojo);
                    setResult(1, intent);
                    finish();
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(CreateGroupFailedEvent event) {
        if (waitCreateDialog != null) {
            waitCreateDialog.dismiss();
            mHandler.removeCallbacks(timeOut);
        }
        if (SkykSelPeopleActivity.this != null) {
            Toast.makeText(SkykSelPeopleActivity.this,
                    getResources().getString(R.string.cjqzsb),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(final AddGroupMumberSuccessEvent event) {

        // Only replies for groupId are handled; others are ignored and leave the timeout running.
        if (event.getSzGroupID().equals(groupId)) {
            Method.FontInfo font = new Method.FontInfo();
            font.szFontType = getResources().getString(R.string.song_typeface);
            font.fontSize = 9;
            font.fontColor = 0x6e6e6e;

            ChannelPojo cpojo = (ChannelPojo) new Select()
                    .from(ChannelPojo.class).where("cid=?", groupId)
                    .executeSingle();

            String groupName = cpojo == null ? "" : cpojo.getChannelName();

            final String messageid = TimeBasedUUIDGenerator.generateId();

            // getPersonName lists the checked people, who are still checked because the screen has
            // not closed yet.
            final String conent = getPersonName() + " "
                    + getResources().getString(R.string.jrqz);
            byte[] msg = RequestTCPMessage.GroupMessage3(
                    groupId, groupName,
                    MyApp.getInstance().getAccount().getUserid(),
                    MyApp.getInstance().getAccount().getName(),
                    Method.MessageType.MessageType_Tip, conent, font, messageid, userIds);
            PushSDK.getInstance().sendData(getApplication(), msg);
            long id = MessagePojo.saveTipMessage(conent, groupId, messageid);
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", id);
            sendBroadcast(intent);

            // The stored conversation preview is updated only when the signed-in user created the
            // group.
            if (cpojo != null && cpojo.getCreateId().equals(
                    MyApp.getInstance().getAccount().getUserid())) {

                ConversationPojo result = (ConversationPojo) new Select()
                        .from(ConversationPojo.class)
                        .where("pid = ? and tid = ? and cid = ?",
                                MyApp.getInstance().getAccount().getUserid(),
                                cpojo.getChannelId(),
                                MyApp.getInstance().getAccount().getCid())
                        .executeSingle();
                if (result != null) {
                    result.setLastMsg(MyApp.getInstance().getAccount().getName()
                            + ":" + conent);
                    result.save();
                    result.update(true, result.getTid());
                    sendBroadcast(new Intent(
                            "zwtx_action_refersh_conversation"));
                }
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        mHandler.removeCallbacks(addtimeOut);
                    }

                    if (SkykSelPeopleActivity.this != null) {
                        Toast.makeText(
                                SkykSelPeopleActivity.this,
                                getResources().getString(R.string.tjqcycg),
                                Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            });
        }

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetGroupInfoSuccessEvent event) {
        Method.GroupInfo2 groupInfo = event.getGroupInfo();
        if (requestmembertimeOut != null) {
            mHandler.removeCallbacks(requestmembertimeOut);
        }
        dismissProgressDialog();

        int size = groupInfo.szGroupUserList.size();
        idsMap.clear();
        groupId = getIntent().getStringExtra("pid");
        if (!TextUtils.isEmpty(groupId))
            isAddModel = true;
        for (int j = 0; j < size; j++) {
            idsMap.put(groupInfo.szGroupUserList.get(j), true);
        }
        loadPerson();

    }

    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(DelGroupMumberSuccessEvent event) {

        // Only replies for groupId are handled; others leave deletetimeOut running.
        if (event.getSzGroupID().equals(groupId)) {
            Method.FontInfo font = new Method.FontInfo();
            font.szFontType = getResources().getString(R.string.song_typeface);
            font.fontSize = 9;
            font.fontColor = 0x6e6e6e;

            ChannelPojo cpojo = (ChannelPojo) new Select()
                    .from(ChannelPojo.class).where("cid=?", groupId)
                    .executeSingle();

            String groupName = cpojo == null ? "" : cpojo.getChannelName();

            final String messageid = TimeBasedUUIDGenerator.generateId();

            final String conent = getPersonName() + " "
                    + getResources().getString(R.string.exist_group);
            byte[] msg = RequestTCPMessage.GroupMessage3(
                    groupId, groupName,
                    MyApp.getInstance().getAccount().getUserid(),
                    MyApp.getInstance().getAccount().getName(),
                    Method.MessageType.MessageType_Tip, conent, font, messageid, userIds);
            PushSDK.getInstance().sendData(getApplication(), msg);
            long id = MessagePojo.saveTipMessage(conent, groupId, messageid);
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", id);
            sendBroadcast(intent);

            if (cpojo != null && cpojo.getCreateId().equals(
                    MyApp.getInstance().getAccount().getUserid())) {

                ConversationPojo result = (ConversationPojo) new Select()
                        .from(ConversationPojo.class)
                        .where("pid = ? and tid = ? and cid = ?",
                                MyApp.getInstance().getAccount().getUserid(),
                                cpojo.getChannelId(),
                                MyApp.getInstance().getAccount().getCid())
                        .executeSingle();
                if (result != null) {
                    result.setLastMsg(MyApp.getInstance().getAccount().getName()
                            + ":" + conent);
                    result.save();
                    result.update(true, result.getTid());
                    sendBroadcast(new Intent(
                            "zwtx_action_refersh_conversation"));
                }
            }

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        mHandler.removeCallbacks(deletetimeOut);
                    }

                    if (SkykSelPeopleActivity.this != null) {
                        Toast.makeText(
                                SkykSelPeopleActivity.this,
                                getResources().getString(R.string.scqcycg),
                                Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            });
        }

    }

    /**
     * Side-bar handler: it shows the letter overlay and jumps the list to the position the adapter
     * reports for that letter. A negative position leaves the list where it is.
     */
    public class OnTouchingLetterChangedListenerImpl implements
            ListSideBar.OnTouchingLetterChangedListener {

        public void onTouchingLetterChanged(String s) {
            if (adapter == null)
                return;
            fastPosition.setText(s);
            fastPosition.setVisibility(View.VISIBLE);
            int position = adapter.scrollToString(s);
            if (position >= 0) {
                listView.setSelectionFromTop(position, 0);
            }
        }

        public void onTouchOver() {
            fastPosition.setText("");
            fastPosition.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Clears the in-memory caches and opens the login screen with the pending file path. On Jelly
     * Bean and later, finishAffinity closes this activity and those below it with the same
     * affinity; older versions put NEW_TASK and CLEAR_TASK flags on the login intent and finish
     * only this screen.
     */
    private void goToLogin() {

        IMCache.getInstance().clearPersons();
        IMCache.getInstance().clearContactsCache();
        IMCache.getInstance().clearAll();
        Intent intent = null;
        if (Constant.getValue("LoginVPN", 0) == 1) {
            intent = new Intent();
            intent.setClassName(getApplicationContext().getPackageName(),
                    "cn.com.quarelor.activity.LoginActivity");
        } else {
            intent = new Intent(getApplicationContext(), LoginActivity.class);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            finishAffinity();
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            finish();
        }
        intent.putExtra("imgPath", imagePath);
        startActivity(intent);
    }

}
