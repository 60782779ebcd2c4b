/*
 * Lets the user pick contacts, conversations or groups and then act on that choice. The mode comes
 * from the "model" intent extra, or is forced to "forward" when a file is shared into the app. In
 * selection modes, loadPerson fills sourcePojo from the local PersonPojo table and the user checks
 * rows, which are mirrored as an avatar strip. The finish button then returns the checked ids,
 * builds a notice target, or sends a create, add or delete group request through PushSDK; these
 * requests arm a 15-second Handler timeout that the EventBus subscribers at the end cancel before
 * posting a group tip and finishing. In forward mode a recent-conversation list is shown, and
 * choosing a target runs toForward, FileManagerLoad or goToForward, which save the message
 * locally, send the packet on the app executor and close the screen. Shared state moves through
 * fields: the checked flags in sourcePojo feed every id list, and msgItem holds the message
 * currently being forwarded.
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
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Supplies its own title-bar items through getLeft, getBarTitle and getRight. It is also the click
 * listener for the main contact list, which onCreate wires to android.R.id.list. Almost all state
 * lives in fields that onCreate fills from intent extras, so most methods assume onCreate has
 * finished.
 */
public class EditBqSelPeopleActivity extends BaseActivity implements
        ConfigureTitleBar, AdapterView.OnItemClickListener {

    /**
     * Adapter for the checkable contact list. It stays null until loadPerson's onPostExecute
     * creates it, which is why the side-bar and select-all handlers return early when it is null.
     * Its check counter, not sourcePojo, decides whether the finish button is shown.
     */
    private MyForwardAdapter adapter;
    private RecentAdapter recentAdapter;
    /**
     * Check counter for department items toggled by the shared click listener below; its count
     * drives the finish button and the select-all label in the same way as the contact adapter.
     */
    private SimpleDepartExpandableListAdapter simpeDepartListAdapter;
    /**
     * All three come from intent extras in onCreate. check ("checked", default true) makes list
     * taps toggle selection instead of forwarding. isMultiForward sends every item of msgItems one
     * by one. mergeForward packs msgItems into a single merged item before sending.
     */
    private boolean check, isMultiForward, mergeForward;
    private Button finishButton;
    /**
     * Mode string that selects almost every branch in this class. It is set to "forward" whenever
     * imagePath is non-empty, otherwise copied from the "model" extra. The values compared against
     * are forward, notice, delete, pick, atperson and createGroup; any other value falls through
     * to the generic return-ids branch.
     */
    private String model;
    /**
     * Set when an "ids" extra comes with a non-empty "pid" extra, or when group info arrives with
     * such a pid. In the default branch of the finish button it makes the tap call addMembers
     * instead of returning ids.
     */
    private boolean isAddModel;
    /**
     * Master list of selectable people. The checked flags on its entries are what getIdList,
     * getPersonsList and the findChecked methods read. loadPerson sets it in check mode and
     * initPerson sets it in forward mode; the search filters read from it and never change it.
     */
    private List<PersonPojo> sourcePojo;
    /**
     * Ids from the "ids" extra or from the group member reply, used only as a set. In delete and
     * atperson modes loadPerson keeps just these people; in every other check mode it removes
     * them, so people already in the group cannot be picked again.
     */
    private Map<String, Boolean> idsMap = new HashMap<String, Boolean>();
    /**
     * Target group for add and delete requests, taken from the "pid" extra. The add and delete
     * success subscribers ignore events whose group id does not equal this value.
     */
    private String groupId;
    /**
     * waitDialog covers add and delete requests, and waitCreateDialog covers group creation. Each
     * is dismissed by the matching timeout runnable or success subscriber, which null-check it
     * first.
     */
    private Dialog waitDialog, waitCreateDialog;
    private ListSideBar listSideBar ;
    private TextView fastPosition;
    /**
     * Created in onCreate on the main thread before request() can run, so every timeout runnable
     * posted here runs on the UI thread and may touch dialogs directly.
     */
    private Handler mHandler;

    private ListView listView;
    private TextView hasText;
    private Button rightBtn;

    private ImageView iv_clear;
    /**
     * Path of a file shared into the app. Once non-empty it forces forward mode, makes toForward
     * hand off to showSendFileDialog, and makes getMessageContent return null. It is cleared again
     * if it points inside the app's data directory.
     */
    private String imagePath = "";

    /**
     * The message currently being forwarded. In multi-forward it is reassigned to each element of
     * msgItems just before each toForward call, and in merge-forward it is replaced by a freshly
     * built MergeMsgItem; toForward, getMessageContent and goToForward all read it.
     */
    private SimpleMsgItem msgItem;


    /**
     * Links the alphabet side bar to the list. The touched letter is shown in the fastPosition
     * overlay, and adapter.scrollToString returns its section row. A negative result means no
     * section starts with that letter, so the list stays where it is. Letting go hides the overlay
     * again.
     */
    public class OnTouchingLetterChangedListenerImpl implements ListSideBar.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String s) {
            if(adapter==null){
                return;
            }
            fastPosition.setText(s);
            fastPosition.setVisibility(View.VISIBLE);
            int sectionPos = adapter.scrollToString(s);
            if(sectionPos>=0){
                listView.setSelectionFromTop(sectionPos, 0);
            }
        }
        @Override
        public void onTouchOver() {
            fastPosition.setText("");
            fastPosition.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fires 15 seconds after a create-group request unless a create success or failure subscriber
     * removed it first. It closes the wait dialog and offers a retry.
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
     * Fires 15 seconds after request() if no group member reply has arrived. The retry dialog
     * either calls request() again or finishes with RESULT_CANCELED.
     */
    private Runnable requestmembertimeOut = new Runnable() {
        @Override
        public void run() {
            dismissProgressDialog();
            showloadpersonfaileddialog();
        }
    };

    /**
     * Fires 15 seconds after an add-members request if AddGroupMumberSuccessEvent did not cancel
     * it. It closes the wait dialog and offers to resend.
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
     * Fires 15 seconds after a delete-members request if DelGroupMumberSuccessEvent did not cancel
     * it. It closes the wait dialog and offers to resend.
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
     * Async HTTP client used only for the uploadGroup post of group file notices; onCreate sets
     * its timeout to 30 seconds.
     */
    private AsyncHttpClient httpClient;

    /**
     * Future of the multipart upload started in FileManagerLoad.
     */
    Future<String> uploading = null;

    /**
     * Chinese-locale collator, so names sharing a first letter are ordered by the platform's
     * Chinese collation rules instead of by raw char values.
     */
    private Comparator<Object> cmp = Collator.getInstance(java.util.Locale.CHINA);

    private EditText searchText;

    /**
     * Click handler for views tagged with a SimpleDepartItem. In forward mode it asks for
     * confirmation and forwards straight to that item's pid. Otherwise it flips the item's checked
     * flag, keeps the department adapter's counter in step, and refreshes the finish button, hint
     * text and select-all label.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final SimpleDepartItem simpleItem = (SimpleDepartItem) v.getTag();

            if ("forward".equals(model)) {
                new TwDialogBuilder(EditBqSelPeopleActivity.this).setTitle(R.string.attention).setMessage(getResources().getString(R.string.sfzf)).setPositiveButton(R.string.forward, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!UtilsHelper.haveInternet()) {// 联网判断
                            ToastUtil.showMessage(EditBqSelPeopleActivity.this, R.string.network_not_available);
                            return;
                        }

                        // The multicast flag is false here, so toForward takes its
                        // single-recipient path for the department's pid.
                        toForward(simpleItem.getPid(), true, false, "");

                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
            } else {
                if (simpleItem.isChecked()) {
                    simpleItem.setChecked(false);
                    simpeDepartListAdapter.reduceCheckNum();
                } else {
                    simpleItem.setChecked(true);
                    simpeDepartListAdapter.addCheckNum();
                }

                simpeDepartListAdapter.notifyDataSetChanged();

                // add logic :at least 1 to have confirm button
                if (simpeDepartListAdapter.getCheckNum() == 0) {
                    finishButton.setVisibility(View.INVISIBLE);
                    hasText.setText(R.string.check_contacts);
                    rightBtn.setText(getResources().getString(R.string.sel_all));
                } else {
                    if (finishButton.getVisibility() != View.VISIBLE)
                        finishButton.setVisibility(View.VISIBLE);
                    hasText.setText(getString(R.string.has_check_contacts, simpeDepartListAdapter.getCheckNum()));
                    rightBtn.setText(getResources().getString(R.string.sel_noall));
                }
            }
        }
    };
    /**
     * Conversation row from the "user" extra. Only its pid is used, as the group whose members
     * request() asks for, so it must be present in atperson mode when no "ids" extra is given.
     */
    private TalkerRow target;
    /**
     * Messages for multi or merge forwarding, read from the "messages" extra. They are sorted with
     * SortByTime right before sending, so they go out in ascending id order no matter how the
     * caller ordered them.
     */
    private ArrayList<SimpleMsgItem> msgItems;
    /**
     * Passed as the member-list argument of every GroupMessage3 packet built in this class.
     */
    private Method.StrList userIds = new Method.StrList();
    /**
     * Together with the three fields below, read from "messagessender", "messagestalker",
     * "messagechattype" and "messagetitle". Only mergedtype and mergedtitle shape the merged body:
     * type 0 takes its title from the first message's speaker and recipient names, and other types
     * use mergedtitle or the unknown string.
     */
    private String mergedsender;
    private String mergedtalker;
    private String mergedtitle;
    private int mergedtype;
    /**
     * Ids of the merged messages, joined with ";" at the end of a merged body. The merge branches
     * of toForward and FileManagerLoad also require it to be non-empty.
     */
    private ArrayList<String> mergeMsgIds = new ArrayList<String>();
    /**
     * Result intent built by the notice finish button. onActivityResult reuses it when a result of
     * 9988 comes back, adding label extras and returning it with code 9996.
     */
    Intent mintent;
    /**
     * Recent conversations with the "my computer" entry first. When the forward-mode search box is
     * emptied, this list is given back to recentAdapter.
     */
    private List<PersonPojo> recentPojo;
    /**
     * Strip of 30dp avatars for checked people, newest at index 0. Each ImageView is tagged with
     * its PersonPojo so onItemClick can find and remove it with findViewWithTag.
     */
    private LinearLayout linearImg;
    /**
     * Wraps linearImg; doCaculate switches it between wrap-content and a fixed width so the strip
     * scrolls once it holds too many avatars.
     */
    private HorizontalScrollView horizontalScrollView;

    /**
     * Retry dialog for the group member request. OK calls request() again, which re-arms its
     * timeout. Cancel finishes with RESULT_CANCELED so the caller knows nothing was picked.
     */
    private void showloadpersonfaileddialog() {
        new TwDialogBuilder(this).setTitle(R.string.attention).setMessage(getResources().getString(R.string.load_fail_retry)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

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

    /**
     * Retry dialog for deleting members. OK rebuilds the id list from the current checked flags,
     * resends DelGroupMember and re-arms deletetimeOut. Cancel just finishes without setting a
     * result.
     */
    private void showdeleteloadfaileddialog() {
        new TwDialogBuilder(this).setTitle(R.string.attention).setMessage(getResources().getString(R.string.load_fail_retry)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                waitDialog = new TwDialogBuilder(EditBqSelPeopleActivity.this).setTitle(R.string.notice).setMessage(getResources().getString(R.string.uploading)).setRotate().create();
                waitDialog.show();
                Method.StrList idList = getIdList();
                byte send[] = SendRequest.DelGroupMember(MyApp.getInstance().getAccount().getUserid(), groupId, idList);
                PushSDK.getInstance().sendData(getApplication(), send);
                mHandler.postDelayed(deletetimeOut, 15 * 1000);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    /**
     * Retry dialog for adding members; it mirrors addMembers, resending AddGroupMember2 with the
     * current checks and re-arming addtimeOut.
     */
    private void showaddloadfaileddialog() {
        new TwDialogBuilder(this).setTitle(R.string.attention).setMessage(getResources().getString(R.string.load_fail_retry)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                waitDialog = new TwDialogBuilder(EditBqSelPeopleActivity.this).setTitle(R.string.attention).setMessage(getResources().getString(R.string.uploading)).setRotate().create();
                waitDialog.show();
                Method.StrList idList = getIdList();
                byte send[] = SendRequest.AddGroupMember2(MyApp.getInstance().getAccount().getUserid(), groupId, idList);
                PushSDK.getInstance().sendData(getApplication(), send);
                mHandler.postDelayed(addtimeOut, 15 * 1000);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    /**
     * Retry dialog for group creation. It resends CreateGroup with the name still held in
     * inputView and the current checks plus the user's own id. It arms timeOut before sending, as
     * the first attempt does.
     */
    private void showloadfaileddialog() {
        new TwDialogBuilder(this).setTitle(R.string.attention).setMessage(getResources().getString(R.string.load_fail_retry)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                waitCreateDialog = new TwDialogBuilder(EditBqSelPeopleActivity.this).setTitle(R.string.attention).setMessage(getResources().getString(R.string.uploading)).setRotate().create();
                waitCreateDialog.show();
                Method.StrList idList = getIdList();
                // getIdList only covers sourcePojo, whose query excludes the current user
                // (pid!=?), so the creator has to be added by hand to be part of the new group.
                idList.add(MyApp.getInstance().getAccount().getUserid());
                mHandler.postDelayed(timeOut, 15 * 1000);
                // The account cid is parsed as an int for the request; a non-numeric cid throws
                // NumberFormatException here before anything is sent.
                byte send[] = SendRequest.CreateGroup(MyApp.getInstance().getAccount().getUserid(), inputView.getText().toString(), idList, Integer.parseInt(MyApp.getInstance().getAccount().getCid()));
                PushSDK.getInstance().sendData(getApplication(), send);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    /**
     * Back runs backClick, which clears all pending timeouts and finishes, and then still hands
     * the key to super for its default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick();
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removing the four runnables first stops a pending timeout from opening a retry dialog on a
     * finishing activity.
     */
    private void backClick() {
        mHandler.removeCallbacks(timeOut);
        mHandler.removeCallbacks(addtimeOut);
        mHandler.removeCallbacks(deletetimeOut);
        mHandler.removeCallbacks(requestmembertimeOut);
        finish();
    }

    /**
     * In forward mode there is no left bar item, because onResume shows a text cancel button
     * instead; other modes get a back-arrow item.
     */
    @Override
    public BarItem getLeft() {
        if ("forward".equals(model)) {
            return null;
        }

        BarItem item = new BarItem();
        item.drawable = R.drawable.to_back;
        return item;
    }
    /**
     * Runs on every resume, so the forward-mode cancel button is shown and given a fresh finish
     * listener each time the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if ("forward".equals(model)){
            TextView button = (TextView) findViewById(R.id.but_cancel);
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.cancel);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditBqSelPeopleActivity.this.finish();
                }
            });
        }
    }
    @Override
    public String getBarTitle() {
        return getResources().getString(R.string.please_sel_person);
    }

    /**
     * Builds the select-all or select-none item for every mode except forward. The handler uses
     * the button's current label as its state, because no separate flag is kept.
     */
    @Override
    public BarItem getRight() {
        if ("forward".equals(model)) {
            return null;
        }

        BarItem item = new BarItem();
        item.drawable = -1;
        item.title = getResources().getString(R.string.sel_all);
        item.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 全选，反选
                if (adapter == null)
                    return;

                // If the label equals sel_all, every person is checked and the label flips to
                // sel_noall. Otherwise adapter.checkNotCheckedPerson is called, and the label goes
                // back to sel_all only when the adapter then reports zero checks.
                if (getResources().getString(R.string.sel_all).equals(rightBtn.getText().toString())) {
                    adapter.checkAllPerson();
                    rightBtn.setText(getResources().getString(R.string.sel_noall));
                } else {
                    adapter.checkNotCheckedPerson();
                    if (adapter.getCheckNum() == 0)
                        rightBtn.setText(getResources().getString(R.string.sel_all));
                }

                if (adapter.getCheckNum() == 0) {
                    finishButton.setVisibility(View.INVISIBLE);
                } else {
                    finishButton.setVisibility(View.VISIBLE);
                }

                // Even at zero checks the hint uses the count format here, unlike the tap
                // handlers, which switch to the plain check_contacts text.
                hasText.setText(getString(R.string.has_check_contacts, adapter.getCheckNum()));
            }
        };

        return item;
    }

    /**
     * Orders by the first-letter string, then by Chinese collation of names within the same
     * letter. For example, entries "B"/name1 and "A"/name2 put name2 first, while two "A" entries
     * fall back to the collator. Every entry must already have firstLatter set, or compareTo
     * throws.
     */
    public void sort(List<PersonPojo> list) {
        Collections.sort(list, new Comparator<PersonPojo>() {
            @Override
            public int compare(PersonPojo lhs, PersonPojo rhs) {
                int compare = lhs.getFirstLatter().compareTo(rhs.getFirstLatter());
                if (compare == 0) {
                    return cmp.compare(lhs.getName(), rhs.getName());

                }
                return compare;
            }
        });
    }

    /**
     * Loads contacts off the UI thread and then builds the list on it. The query takes every
     * person in the current account's cid and vid except the user, ordered by nick_name, and
     * sort() re-orders the result. In check mode the list is filtered by idsMap and stored as
     * sourcePojo. onPostExecute creates the adapter and pre-checks any ids from the "mmids" extra.
     */
    private void loadPerson() {
        new ExpandAsyncTask<Object, Void, List<PersonPojo>>() {

            @Override
            protected List<PersonPojo> doInBackground(Object... params) {
                List<PersonPojo> list = null;
                if (check) {
                    list = new Select().from(PersonPojo.class).where("pid!=? and cid=? and vid=?", MyApp.getInstance().getAccount().getUserid(), MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).orderBy("nick_name").execute();

                    // Delete and atperson act on existing group members, so only ids in idsMap are
                    // kept. The loop walks backwards so remove(i) never shifts an entry that has
                    // not been visited yet.
                    if ("delete".equals(model) || "atperson".equals(model)) {
                        for (int i = list.size() - 1; i >= 0; i--) {
                            PersonPojo personPojo = list.get(i);
                            if (idsMap.containsKey(personPojo.getPid())) {
                                personPojo.setAllLatter(UtilsHelper.getFullSpell(personPojo.getName()));
                                // The first letter is the first character of the full spelling,
                                // uppercased, which assumes getFullSpell returns at least one
                                // character.
                                personPojo.setFirstLatter(personPojo.getAllLatter().substring(0, 1).toUpperCase());// 设置首字母
                                nameMaps.put(personPojo.getPid(), personPojo.getName());
                            } else {
                                list.remove(i);
                            }
                        }
                    } else {
                        // In other check modes people already in idsMap (existing members) are
                        // removed, so only new people can be picked.
                        for (int i = list.size() - 1; i >= 0; i--) {
                            PersonPojo personPojo = list.get(i);
                            if (idsMap.containsKey(personPojo.getPid())) {
                                list.remove(i);
                            } else {
                                personPojo.setAllLatter(UtilsHelper.getFullSpell(personPojo.getName()));
                                personPojo.setFirstLatter(personPojo.getAllLatter().substring(0, 1).toUpperCase());// 设置首字母
                            }
                            // Sits outside the if, so the names of removed people are recorded in
                            // nameMaps as well as the names of kept ones.
                            nameMaps.put(personPojo.getPid(), personPojo.getName());
                        }
                    }

                    sort(list);
                    sourcePojo = list;

                } else {
                    // Non-check branch: everyone except the user, with firstLatter set but
                    // allLatter left unset. It does not assign sourcePojo.
                    list = new Select().from(PersonPojo.class).where("(pid!=?) and cid=? and vid=?", MyApp.getInstance().getAccount().getUserid(), MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).orderBy("nick_name").execute();
                    for (PersonPojo personPojo : list) {
                        String allLetter = UtilsHelper.getFullSpell(personPojo.getName());
                        personPojo.setFirstLatter(allLetter.substring(0, 1).toUpperCase());
                    }

                    sort(list);

                    // Channels are inserted at index 0 one after another, which reverses their
                    // cname order: channels A then B end up as B, A, above all people.
                    if ("forward".equals(model)) {
                        List<ChannelPojo> channelPojos = new Select().from(ChannelPojo.class).where("mid=?", MyApp.getInstance().getAccount().getUserid()).orderBy("cname").execute();
                        for (ChannelPojo channelPojo : channelPojos) {
                            PersonPojo pojo = new PersonPojo();
                            pojo.setFirstLatter(getResources().getString(R.string.group_single));
                            pojo.setAllLatter(UtilsHelper.getFullSpell(channelPojo.getChannelName()));
                            pojo.setName(channelPojo.getChannelName());

                            pojo.setPid(channelPojo.getChannelId());
                            pojo.setChannel(true);
                            pojo.setIcon(channelPojo.getIcon());
                            list.add(0, pojo);
                        }
                    }

                }

                return list;
            }

            @Override
            protected void onPostExecute(List<PersonPojo> result) {
                // Comma-separated pids to show as already checked. When the extra is absent,
                // ch.split throws inside the try below, the catch prints it, and no row is
                // pre-checked.
                String ch = getIntent().getStringExtra("mmids");
                ArrayList<PersonPojo> accounts = new ArrayList<PersonPojo>();
                adapter = new MyForwardAdapter(EditBqSelPeopleActivity.this, check);
                adapter.addAll(result);

                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Indexes the adapter with positions from result, assuming adapter.addAll kept
                // result's order. Each row is compared against every id in mChar, so the work
                // grows with rows times ids.
                for (int h = 0; h < result.size(); h++) {
                    PersonPojo person = (PersonPojo) adapter.getItem(h);
                    boolean isContains = false;
                    try {
                        // 判断该人员是否存在
                        String[] mChar = ch.split(",");
                        for (int j = 0; j < mChar.length; j++) {

                            if (mChar[j].equals(person.getPid())) {
                                isContains = true;
                            }


                        }
                        // A matching row is counted, checked and given an avatar at index 0. With
                        // "mmids" = "12,34", both people get avatars, and the one later in the
                        // list ends up leftmost.
                        if (isContains) {
                            adapter.addCheckNum();
                            person.setChecked(true);
                            linearImg.setVisibility(View.VISIBLE);
                            ImageView imageView = new ImageView(EditBqSelPeopleActivity.this);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cn.com.quarelor.ldbook.tools.Utils.convertDIP2PX(EditBqSelPeopleActivity.this,30), cn.com.quarelor.ldbook.tools.Utils.convertDIP2PX(EditBqSelPeopleActivity.this,30));
                            params.rightMargin = cn.com.quarelor.ldbook.tools.Utils.convertDIP2PX(EditBqSelPeopleActivity.this,3);
                            imageView.setLayoutParams(params);
                            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(person.getIcon(), imageView, AvatarUtil.getAvatarImageOptions(R.drawable.people_icon, 5));
                            imageView.setTag(person);
                            // Tapping an avatar unchecks its person and removes the view, hiding
                            // the strip when no checks remain. The else branch only re-checks a
                            // person whose flag was cleared elsewhere while the avatar stayed.
                            imageView.setOnClickListener(new View.OnClickListener() {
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
                                        if (finishButton.getVisibility() != View.VISIBLE)
                                            finishButton.setVisibility(View.VISIBLE);
                                        hasText.setText(getString(R.string.has_check_contacts, adapter.getCheckNum()));
                                        rightBtn.setText(getResources().getString(R.string.sel_noall));
                                    }
                                    // Re-measures the strip after each change so the scroll view
                                    // switches to a fixed width once the avatars no longer fit.
                                    doCaculate();
                                    adapter.notifyDataSetChanged();
                                }
                            });


                            linearImg.addView(imageView, 0);


                            // add logic :at least 1 to have confirm button
                            if (adapter.getCheckNum() == 0) {
                                finishButton.setVisibility(View.INVISIBLE);
                                hasText.setText(R.string.check_contacts);
                                rightBtn.setText(getResources().getString(R.string.sel_all));
                            } else {
                                if (finishButton.getVisibility() != View.VISIBLE)
                                    finishButton.setVisibility(View.VISIBLE);
                                hasText.setText(getString(R.string.has_check_contacts, adapter.getCheckNum()));
                                rightBtn.setText(getResources().getString(R.string.sel_noall));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs once after the loop so the strip width matches however many avatars were
                // pre-checked.
                doCaculate();
                adapter.notifyDataSetChanged();
            }
        }.executeExpand();
    }

    /**
     * Builds, but does not show, a dialog with an empty text field. The field is stored in
     * inputView, which the positive listener reads for the group name. Cancel also hides the soft
     * keyboard using that field's window token.
     */
    public Dialog modifyNameDialog(Context context, String title, String text,
                                   DialogInterface.OnClickListener positiveListener) {
        TwDialogBuilder builder = new TwDialogBuilder(context).setTitle(title).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            }
        }).setPositiveButton(R.string.create, positiveListener);
        inputView = builder.setEditView("");
        inputView.setSelection(inputView.getText().length());

        return builder.create();
    }

    /**
     * Group name field. onCreate first sets it to a bare EditText in the generic branch, and
     * modifyNameDialog later replaces it with the dialog's field. The create success subscriber
     * returns early while it is null.
     */
    private EditText inputView;

    /**
     * Unregisters from EventBus so no subscriber runs on a destroyed activity, and removes every
     * timeout so none fires after destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (timeOut != null || addtimeOut != null || deletetimeOut != null || requestmembertimeOut != null) {
            mHandler.removeCallbacks(timeOut);
            mHandler.removeCallbacks(addtimeOut);
            mHandler.removeCallbacks(deletetimeOut);
            mHandler.removeCallbacks(requestmembertimeOut);
        }
    }

    /**
     * Clears the IM caches and opens login. The "LoginVPN" constant equal to 1 selects a login
     * activity by class name; any other value uses LoginActivity. On API 16 and up finishAffinity
     * closes the task's activities; below that the intent clears the task instead. imagePath
     * travels as "imgPath" so the share is not lost.
     */
    private void goToLogin() {
        IMCache.getInstance().clearPersons();
        IMCache.getInstance().clearContactsCache();
        IMCache.getInstance().clearAll();
        // 跳到登录界面

        Intent intent = null;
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

            // 结束所有activity
            finish();
        }
        intent.putExtra("imgPath", imagePath);

        startActivity(intent);
    }

    /**
     * Parses each checked pid as an int for the "pick" result; a non-numeric pid throws
     * NumberFormatException.
     */
    private ArrayList<Integer> findCheckedPersons() {
        ArrayList<Integer> pids = new ArrayList<Integer>();
        for (PersonPojo personPojo : sourcePojo) {
            if (personPojo.isChecked()) {
                pids.add(Integer.parseInt(personPojo.getPid()));
            }
        }

        return pids;
    }

    /**
     * Names of checked people in sourcePojo order, so they line up with the ids from
     * getPersonsList in the atperson result.
     */
    private ArrayList<String> findCheckPersonsName() {
        ArrayList<String> nameList = new ArrayList<String>();
        for (PersonPojo personPojo : sourcePojo) {
            if (personPojo.isChecked()) {
                nameList.add(personPojo.getName());
            }
        }

        return nameList;
    }

    /**
     * Checked PersonPojo objects themselves, in sourcePojo order.
     */
    private ArrayList<PersonPojo> findCheckedPersonsObj() {
        ArrayList<PersonPojo> list = new ArrayList<PersonPojo>();

        for (PersonPojo personPojo : sourcePojo) {
            if (personPojo.isChecked()) {
                list.add(personPojo);
            }
        }

        return list;
    }

    /**
     * pid to display name, filled by loadPerson in check mode. The notice finish button and
     * getPersonName look names up here, so a pid missing from the map adds the text "null".
     */
    private Map<String, String> nameMaps = new HashMap<String, String>();


    /**
     * Asks the server for the target group's members. The progress dialog is posted to the UI
     * thread, the 15-second timeout is armed, and the packet is sent on the app executor. The
     * reply arrives as GetGroupInfoSuccessEvent, which refills idsMap and runs loadPerson. target
     * and mHandler must already be set.
     */
    public void request() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                showProgressDialog(R.string.geting_groupmember_tip);
            }
        });
        mHandler.postDelayed(requestmembertimeOut, 15 * 1000);

        MyApp.getInstance().getExcutorService().submit(new Runnable() {

            @Override
            public void run() {
                byte send[] = SendRequest.UserGetGroupMemberInfo2(MyApp.getInstance().getAccount().getUserid(), target.getPid());
                PushSDK.getInstance().sendData(EditBqSelPeopleActivity.this, send);
            }
        });
    }

    /**
     * Limits the avatar strip width. Usable width is the screen width in dp minus 160, and each
     * avatar takes 35dp (30 image, 3 margin, 2 spare). On a 360dp screen that is 200dp, so 200/35
     * gives 5. From 5 avatars up the scroll view is fixed at 200dp by 44dp and scrolls; below that
     * it wraps its content.
     */
    private void doCaculate() {
        int size = linearImg.getChildCount();
        int mWidth = cn.com.quarelor.ldbook.tools.Utils.convertPX2DIP(EditBqSelPeopleActivity.this,this.getWindow().getWindowManager().getDefaultDisplay().getWidth())-160;
        int maxNum = mWidth/(30+3+2);
        if(size>=maxNum){
            RelativeLayout.LayoutParams linearParams =new RelativeLayout.LayoutParams(cn.com.quarelor.ldbook.tools.Utils.convertDIP2PX(EditBqSelPeopleActivity.this,mWidth), cn.com.quarelor.ldbook.tools.Utils.convertDIP2PX(EditBqSelPeopleActivity.this,44));
            horizontalScrollView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
        }else{
            RelativeLayout.LayoutParams linearParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            horizontalScrollView.setLayoutParams(linearParams); //使设置好的布局参数应用到控件
        }

    }
    /**
     * Reads the launch intent, decides the mode, builds the matching UI, and starts loading the
     * list. Several early returns (file rejected, logged out, no network) leave the rest unset, so
     * later methods rely on onCreate having run to the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before request() can be called below, so the member-list reply cannot arrive
        // before a subscriber exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_editbiaoqian_peoplelist);
        linearImg = (LinearLayout) findViewById(R.id.linearImg);
        horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horLinear);
        Intent intent = getIntent();
        mHandler = new Handler();
        target = (TalkerRow) getIntent().getSerializableExtra("user");
        if (intent != null && intent.getAction() != null && (intent.getAction().equals(Intent.ACTION_SEND) || intent.getAction().equals(Intent.ACTION_VIEW))) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
                if (uri != null) {
                    if (uri.toString().startsWith("content://")) {
                        imagePath = DateUtil.getPath(EditBqSelPeopleActivity.this, uri);
                    } else {
                        imagePath = uri.toString().replaceFirst("file:///", "");
                    }
                }
            }

            if (TextUtils.isEmpty(imagePath) && intent.getData() != null) {
                imagePath = intent.getData().toString().replaceFirst("file:///", "");
            }

            // Blanks any path that resolves inside the app's own data directory, which then hits
            // the toast-and-finish branch below, so a share cannot name the app's private files.
            if (!TextUtils.isEmpty(imagePath) && isInAppDataDir(imagePath)) {
                imagePath = "";
            }

            if (TextUtils.isEmpty(imagePath)) {
                Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.wzdgzywj), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }

        // An "imgPath" extra, as put by goToLogin or the login hand-off, overrides the path taken
        // from the share intent.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("imgPath"))) {
            imagePath = getIntent().getStringExtra("imgPath");
        }
        // Sharing requires a session. If the user was kicked ("isKick" set), the stored login keys
        // are removed, the flag is reset, and a non-cancelable dialog leads to goToLogin.
        // Otherwise the user goes straight to login with imgPath. Either way onCreate returns
        // before building any UI.
        if (!TextUtils.isEmpty(imagePath)) {
            SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
            // 用户没有登录或被挤掉线,所有操作先跳转登录页面
            if (MyApp.getInstance().isLoginOut()) {
                // 被挤掉线后不清除系统缓存时，走正常登录流程
                if (preferences.getBoolean("isKick", false)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove("uid");
                    editor.remove("urealname");
                    editor.remove("csid");
                    editor.remove("version_id");
                    editor.putBoolean("isKick", false);
                    editor.commit();

                    MyApp.getInstance().setLoginOut(true);
                    new TwDialogBuilder(EditBqSelPeopleActivity.this).setTitle(R.string.attention).setMessage(R.string.kicked).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            goToLogin();
                        }
                    }).setCancelable(false).create().show();
                    return;
                }
                Intent loginIntent = null;
                if (Constant.getValue("LoginVPN", 0) == 1) {
                    loginIntent = new Intent();
                    loginIntent.setClassName(getApplicationContext().getPackageName(), "cn.com.quarelor.activity.LoginActivity");
                } else {
                    loginIntent = new Intent(getApplicationContext(), LoginActivity.class);
                }
                loginIntent.putExtra("imgPath", imagePath);
                startActivity(loginIntent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                return;
            }
            if (TextUtils.isEmpty(getIntent().getStringExtra("imgPath"))) {
                Log.e("devtester", "1111");
            }
        }

        // A shared file always means forward mode, whatever the "model" extra says.
        if (!TextUtils.isEmpty(imagePath)) {//分享文件
            model = "forward";
        } else {
            model = getIntent().getStringExtra("model");
        }

        // Checked before anything is built; without a connection the screen closes immediately.
        if (!UtilsHelper.haveInternet()) {// 联网判断
            ToastUtil.showMessage(this, R.string.network_not_available);
            finish();
            return;
        }
        // The "ids" extra lists existing members. With a "pid" too, the screen adds to that group.
        // atperson without ids must first fetch the member list, so request() runs here and its
        // reply later starts loadPerson.
        String[] ids = getIntent().getStringArrayExtra("ids");
        if (ids != null) {
            groupId = getIntent().getStringExtra("pid");
            if (!TextUtils.isEmpty(groupId)) {
                isAddModel = true;
            }
            for (int m = 0; m < ids.length; m++) {
                idsMap.put(ids[m], true);
            }
        } else if ("atperson".equals(model) && ids == null) {
            request();

        }
        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30 * 1000);
        listSideBar = (ListSideBar) findViewById(R.id.fast_scroller);
        listSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
        fastPosition = (TextView) findViewById(R.id.fast_position);

        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        // Defaults to true, so callers must pass "checked" false to get the tap-to-forward list
        // instead of checkboxes.
        check = getIntent().getBooleanExtra("checked", true);
        isMultiForward = getIntent().getBooleanExtra("multiforward", false);
        mergeForward = getIntent().getBooleanExtra("mergeforward", false);
        mergedsender = getIntent().getStringExtra("messagessender");
        mergedtalker = getIntent().getStringExtra("messagestalker");
        mergedtype = getIntent().getIntExtra("messagechattype", 0);
        mergedtitle = getIntent().getStringExtra("messagetitle");

        hasText = (TextView) findViewById(R.id.text_info);

        rightBtn = (Button) findViewById(R.id.btn_right);
        rightBtn.setVisibility(View.GONE);
        // Forward mode takes one of three message sources: a list for multi-forward, a list plus
        // ids for merge-forward, or a single "msg". A NoticeMsg is turned into a SimpleMsgItem so
        // toForward only deals with one kind.
        if ("forward".equals(model)) {
            if (isMultiForward) {
                msgItems = (ArrayList<SimpleMsgItem>) getIntent().getSerializableExtra("messages");
            } else if (mergeForward) {
                mergeMsgIds = (ArrayList<String>) getIntent().getSerializableExtra("messagesid");
                msgItems = (ArrayList<SimpleMsgItem>) getIntent().getSerializableExtra("messages");
            } else {
                Serializable serializableExtra = getIntent().getSerializableExtra("msg");
                if (serializableExtra != null) {
                    if (serializableExtra instanceof SimpleMsgItem)
                        msgItem = (SimpleMsgItem) serializableExtra;
                    else
                        msgItem = notice2Simple((NoticeMsg) serializableExtra);
                }
            }

            // The checkable frame is hidden in forward mode; selection happens in the recent list
            // set up further down.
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
                    Method.StrList idList = getIdList();
                    NoticeList tid = new NoticeList();
                    mintent = new Intent();
                    JSONArray jsonArray = new JSONArray();
                    String personString = "";
                    try {
                        // Every checked id goes into the JSON array, but only the first four names
                        // are joined. With six checked, personNames becomes "n1,n2,n3,n4...".
                        for (int j = 0; j < idList.size(); j++) {
                            jsonArray.put(j, idList.get(j));
                            if (j < 4) {
                                if (personString.length() == 0) {
                                    personString = nameMaps.get(idList.get(j));
                                } else {
                                    personString = personString + "," + nameMaps.get(idList.get(j));
                                }
                            }
                        }
                        if (idList.size()>4){
                            personString = personString + "...";
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                    tid.setTids(jsonArray.toString());
                    tid.setPid(MyApp.getInstance().getAccount().getUserid());
                    tid.setPersonNames(personString);
                    // An empty name string means nothing was checked, so the screen stays open
                    // with a toast.
                    if (personString.length() < 1){
                        ToastUtil.showMessage(EditBqSelPeopleActivity.this,"至少选择一个人");
                        return;
                    }
                    mintent.putExtra("tid", tid);
                    mintent.putExtra("hasBq", false);

                    setResult(9996, mintent);
                    finish();
                }
            });
        } else {
            findViewById(R.id.rela_search).setVisibility(View.GONE);
            inputView = new EditText(this);
            finishButton = (Button) findViewById(R.id.btn_1);
            finishButton.setVisibility(View.INVISIBLE);
            finishButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if ("delete".equals(model)) {
                        new TwDialogBuilder(EditBqSelPeopleActivity.this).setTitle(R.string.attention).setMessage(getResources().getString(R.string.delete_confirm)).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteMumbers();
                            }
                        }).create().show();
                    } else if ("pick".equals(model)) {
                        // pick returns Integer ids under "ids" with result code 1.
                        ArrayList<Integer> pids = findCheckedPersons();
                        Intent intent = new Intent();
                        intent.putIntegerArrayListExtra("ids", pids);
                        setResult(1, intent);
                        finish();
                    } else if ("atperson".equals(model)) {
                        // atperson returns parallel lists of ids and names, both in sourcePojo
                        // order, with result code 1.
                        ArrayList<String> personsList = getPersonsList();
                        ArrayList<String> name = findCheckPersonsName();
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("personids", personsList);
                        intent.putStringArrayListExtra("names", name);
                        setResult(1, intent);
                        finish();
                    } else {
                        if (isAddModel) {
                            addMembers();
                        } else if ("createGroup".equals(model)) {
                            // The name dialog's positive button runs the create request; the
                            // checks below return early and leave the dialog's other state as it
                            // is.
                            modifyNameDialog(EditBqSelPeopleActivity.this, getResources().getString(R.string.enter_group_name), "", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // A name that is empty after trimming is refused. The length
                                    // limit is 20 when the customized ID equals "tongztx" and 10
                                    // otherwise, measured on the untrimmed text.
                                    if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
                                        Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.enter_group_single_name), Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    if ("tongztx".equals(MyApp.getInstance().getCustomizedID())) {
                                        if (inputView.getText().toString().length() > 20) {
                                            Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.groupname_maxlen_20), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    } else {
                                        if (inputView.getText().toString().length() > 10) {
                                            Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.groupname_maxlen), Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    if (!UtilsHelper.haveInternet()) {// 联网判断
                                        ToastUtil.showMessage(EditBqSelPeopleActivity.this, R.string.network_not_available);
                                        return;
                                    }

                                    waitCreateDialog = new TwDialogBuilder(EditBqSelPeopleActivity.this).setTitle(R.string.attention).setMessage(getResources().getString(R.string.uploading)).setRotate().create();
                                    waitCreateDialog.show();

                                    Method.StrList idList = getIdList();

                                    // The creator is not in sourcePojo, so the user's own id is
                                    // appended to the member list.
                                    idList.add(MyApp.getInstance().getAccount().getUserid());// add userself

                                    // Armed before sending, so even an immediate reply still finds
                                    // the callback to remove.
                                    mHandler.postDelayed(timeOut, 15 * 1000);

                                    byte send[] = SendRequest.CreateGroup(MyApp.getInstance().getAccount().getUserid(), inputView.getText().toString(), idList, Integer.parseInt(MyApp.getInstance().getAccount().getCid()));

                                    PushSDK.getInstance().sendData(getApplication(), send);

                                }
                            }).show();
                        } else {
                            // Any other mode returns the checked pids as strings under "ids" with
                            // result code 1.
                            Intent intent = new Intent();
                            intent.putStringArrayListExtra("ids", getPersonsList());
                            setResult(1, intent);
                            finish();
                        }
                    }
                }
            });
        }

        // Non-forward modes load the checkable list in the background, with search shown only when
        // checking. Forward mode hides that view and builds the recent-conversation list at once.
        if (!"forward".equals(model)) {
            if (check) {
                findViewById(R.id.rela_search).setVisibility(View.VISIBLE);
            }
            loadPerson();

        } else {
            findViewById(R.id.main).setVisibility(View.GONE);

            final ListView listView = (ListView) findViewById(R.id.listview);
            findViewById(cn.com.quarelor.oa.R.id.pager).setVisibility(View.VISIBLE);
            // Opens ChoosePersonActivity for a wider pick; its result comes back to
            // onActivityResult under C.CHOOSE_PIDS.
            findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EditBqSelPeopleActivity.this, ChoosePersonActivity.class);
                    intent.putExtra("checked", true);

                    startActivityForResult(intent, C.CHOOSE_PIDS);
                }
            });

            // Loads sourcePojo synchronously so the forward-mode search has the full directory to
            // filter.
            initPerson();

            List<PersonPojo> list = ConversationPojo.queryLastChatMsg(String.valueOf(MyApp.getInstance().getAccount().getUserid()));

            // Walks backwards so removing the user's own conversation does not skip an entry.
            for (int i = list.size() - 1; i >= 0; i--) {
                PersonPojo p = list.get(i);

                if (p.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                    list.remove(i);
                }
            }

            // 增加“我的电脑”
            PersonPojo pojo = new PersonPojo();
            pojo.setFirstLatter(getResources().getString(R.string.mydevice));
            pojo.setAllLatter(UtilsHelper.getFullSpell(getResources().getString(R.string.mycomputer)));
            pojo.setName(getResources().getString(R.string.mycomputer));
            pojo.setChannel(false);
            pojo.setOnlineFlag(true);
            pojo.setPid(MyApp.getInstance().getAccount().getUserid());
            list.add(0, pojo);
            recentPojo = list;
            recentAdapter = new RecentAdapter(this);
            recentAdapter.addAll(list);
            listView.setAdapter(recentAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With a shared file the tap goes straight to toForward, which shows the
                    // file-send dialog. Otherwise a confirmation built by getMessageContent is
                    // shown first.
                    final PersonPojo simpleItem = (PersonPojo) parent.getItemAtPosition(position);

                    if (!TextUtils.isEmpty(imagePath)) {
                        toForward(simpleItem.getPid(), true, simpleItem.isChannel(), simpleItem.getName());
                    } else {
                        new TwDialogBuilder(EditBqSelPeopleActivity.this).setTitle(getResources().getString(R.string.forward)).setMessage(getMessageContent(simpleItem)).setPositiveButton(R.string.forward, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each sorted message becomes msgItem in turn and is forwarded.
                                // toSend skips its own success toast when isMultiForward is set,
                                // so a single forward_success toast follows the loop.
                                if (isMultiForward) {
                                    if (msgItems == null || msgItems.size() <= 0) {
                                        return;
                                    }
                                    Collections.sort(msgItems, new SortByTime());
                                    for (int i = 0; i < msgItems.size(); i++) {

                                        msgItem = msgItems.get(i);

                                        toForward(simpleItem.getPid(), true, simpleItem.isChannel(), simpleItem.getName());

                                    }
                                    if (isMultiForward) {
                                        Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.forward_success), Toast.LENGTH_SHORT).show();
                                    }
                                } else if (mergeForward) {
                                    if (msgItems == null || msgItems.size() <= 0) {
                                        return;
                                    }
                                    Collections.sort(msgItems, new SortByTime());
                                    String subTitle = null;
                                    String defaultInfo = null;
                                    // The merged body is "title||type||id1;id2". With mergedtype
                                    // 2, mergedtitle "Team" and ids a,b, it reads "[Team]" plus
                                    // the chat_history text, then "||2||a;b".
                                    if (mergedtype == 0) {
                                        if (msgItems == null || msgItems.size() <= 0) {
                                            return;
                                        }
                                        String sender = IMCache.getInstance().getPersonsCache().containsKey(msgItems.get(0).getSpeckId()) ? IMCache.getInstance().getPersonsCache().get(msgItems.get(0).getSpeckId()).getName() : "";
                                        String talker = IMCache.getInstance().getPersonsCache().containsKey(msgItems.get(0).getSendTo()) ? IMCache.getInstance().getPersonsCache().get(msgItems.get(0).getSendTo()).getName() : "";
                                        subTitle = sender + getResources().getString(R.string.and) + talker + getResources().getString(R.string.chat_history);
                                        defaultInfo = subTitle + "||" + mergedtype + "||";
                                    } else {
                                        if (mergedtitle != null) {
                                            subTitle = "[" + mergedtitle + "]" + getResources().getString(R.string.chat_history);
                                            defaultInfo = subTitle + "||" + mergedtype + "||";
                                        } else {
                                            subTitle = "[" + getResources().getString(R.string.unknown) + "]" + getResources().getString(R.string.chat_history);
                                            defaultInfo = subTitle + "||" + mergedtype + "||";
                                        }
                                    }
                                    String ids = null;

                                    if (mergeMsgIds != null && mergeMsgIds.size() > 0) {
                                        for (int id = 0; id < mergeMsgIds.size(); id++) {
                                            if (id == 0) {
                                                ids = mergeMsgIds.get(0).toString();
                                            } else {
                                                ids = ids + ";" + mergeMsgIds.get(id).toString();
                                            }
                                        }
                                    }
                                    subTitle = defaultInfo + ids;
                                    MergeMsgItem mergeMsgItem = new MergeMsgItem();
                                    mergeMsgItem.setType(11);
                                    mergeMsgItem.setMsg(subTitle);
                                    msgItem = mergeMsgItem;
                                    toForward(simpleItem.getPid(), true, simpleItem.isChannel(), simpleItem.getName());

                                    if (isMultiForward) {
                                        Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.forward_success), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    toForward(simpleItem.getPid(), true, simpleItem.isChannel(), simpleItem.getName());
                                }

                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling this confirmation closes the whole screen, not just
                                // the dialog.
                                finish();

                            }
                        }).create().show();


                    }
                }
            });
        }
        // Live search. In forward mode the recent list is replaced by matches from the directory;
        // in check mode the contact list is filtered. Emptying the box gives the full list back
        // and hides the clear icon.
        searchText = (EditText)findViewById(cn.com.quarelor.oa.R.id.cit_search);
        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if ("forward".equals(model)) {


                    if (!TextUtils.isEmpty(searchText.getText())) {
                        searchPerson(searchText.getText().toString());
                        iv_clear.setVisibility(View.VISIBLE);
                    } else {
                        iv_clear.setVisibility(View.GONE);
                        recentAdapter.addAll(recentPojo);
                        recentAdapter.notifyDataSetChanged();
                    }
                } else if (check) {
                    if (!TextUtils.isEmpty(searchText.getText())) {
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
        // Clearing the text fires the watcher, which gives the full list back. The keyboard is
        // then hidden, and any exception (for example no focused view) is ignored.
        iv_clear = (ImageView) findViewById(R.id.cit_search_delete);
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                //隐藏键盘
                try {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getCurrentFocus()
                                            .getWindowToken(),
                                    0);
                } catch (Exception e) {
                }
            }
        });
        iv_clear.setVisibility(View.GONE);
    }

    /**
     * Filters sourcePojo in the background into recentAdapter. A person matches when the name
     * contains the query, or when the full spelling starts with it ignoring case; if a spelling is
     * "wangming", "Wang" matches. Every entry needs allLatter set, which initPerson guarantees.
     */
    private void searchPerson(final String name) {


        new ExpandAsyncTask<Object, Void, List<PersonPojo>>() {
            @Override
            protected List<PersonPojo> doInBackground(Object... params) {
                List<PersonPojo> persons = new ArrayList<PersonPojo>();
                for (PersonPojo person : sourcePojo) {
                    if (person.getName().contains(name)) {
                        persons.add(person);
                    } else {
                        String firstLetter = person.getAllLatter();

                        if (firstLetter.toLowerCase().startsWith(name.toLowerCase())) {
                            persons.add(person);
                        }
                    }
                }

                return persons;
            }

            @Override
            protected void onPostExecute(List<PersonPojo> result) {
                recentAdapter.addAll(result);
                recentAdapter.notifyDataSetChanged();
            }
        }.executeExpand();
    }

    /**
     * Same matching as searchPerson, but the result goes to the checkable contact adapter. Checked
     * flags live on the shared PersonPojo objects, so they survive filtering.
     */
    private void searchCheckPerson(final String name) {


        new ExpandAsyncTask<Object, Void, List<PersonPojo>>() {
            @Override
            protected List<PersonPojo> doInBackground(Object... params) {
                List<PersonPojo> persons = new ArrayList<PersonPojo>();
                for (PersonPojo person : sourcePojo) {
                    if (person.getName().contains(name)) {
                        persons.add(person);
                    } else {
                        String firstLetter = person.getAllLatter();

                        if (firstLetter.toLowerCase().startsWith(name.toLowerCase())) {
                            persons.add(person);
                        }
                    }
                }

                return persons;
            }

            @Override
            protected void onPostExecute(List<PersonPojo> result) {
                adapter.addAll(result);
                adapter.notifyDataSetChanged();
            }
        }.executeExpand();
    }
    /**
     * Checks whether a shared path is inside the app's data directory. URL-decoding and then
     * canonical paths fold ".." and symlinks. With dataDir "/data/data/x", the path
     * "/data/data/x/../x/f" counts as inside, but "/data/data/xy/f" does not, because a separator
     * is appended before the prefix test. Any failure counts as inside, so doubtful paths are
     * refused.
     */
    private boolean isInAppDataDir(String path) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(URLDecoder.decode(path)).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Runs the directory query on the calling thread and sets only allLatter, which is all the
     * search needs.
     */
    private void initPerson() {
        sourcePojo = new Select().from(PersonPojo.class).where("(pid!=?) and cid=? and vid=?", MyApp.getInstance().getAccount().getUserid(), MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).orderBy("nick_name").execute();
        for (PersonPojo personPojo : sourcePojo) {
            personPojo.setAllLatter(UtilsHelper.getFullSpell(personPojo.getName()));
        }
    }

    /**
     * Turns a notice message into the SimpleMsgItem subclass toForward expects, keeping content,
     * time and type. Types 1 and 99 become image items, 2 a record item, 5 a video item, and 3 and
     * 9 a file item, each with the file path set. Type 4 becomes a map item, 11 a merge item, and
     * anything else a record item without a path.
     */
    private SimpleMsgItem notice2Simple(NoticeMsg msg) {
        SimpleMsgItem msgItem = null;
        if (msg.getMsgType() == 1 || msg.getMsgType() == 99) {
            msgItem = new ImageMsgItem();
            msgItem.setMsg(msg.getContent());
            msgItem.setTime(String.valueOf(msg.getCreateTime()));
            msgItem.setType(msg.getMsgType());
            ((ImageMsgItem) msgItem).setBigImg(msg.getFilePath());
        } else if (msg.getMsgType() == 2) {
            msgItem = new RecordMsgItem();
            msgItem.setMsg(msg.getContent());
            msgItem.setTime(String.valueOf(msg.getCreateTime()));
            msgItem.setType(msg.getMsgType());
            ((RecordMsgItem) msgItem).setRecordFilePath(msg.getFilePath());
        } else if (msg.getMsgType() == 5) {
            msgItem = new VideoMsgItem();
            msgItem.setMsg(msg.getContent());
            msgItem.setTime(String.valueOf(msg.getCreateTime()));
            msgItem.setType(msg.getMsgType());
            ((VideoMsgItem) msgItem).setVideoUrl(msg.getFilePath());
        } else if (msg.getMsgType() == 3 || msg.getMsgType() == 9) {
            msgItem = new FileMsgItem();
            msgItem.setMsg(msg.getContent());
            msgItem.setTime(String.valueOf(msg.getCreateTime()));
            msgItem.setType(msg.getMsgType());
            ((FileMsgItem) msgItem).setFileUri(msg.getFilePath());
        } else {
            if (msg.getMsgType() == 4) {
                msgItem = new MapMsgItem();
            } else if (msg.getMsgType() == 11) {
                msgItem = new MergeMsgItem();
            } else {
                msgItem = new RecordMsgItem();
            }
            msgItem.setMsg(msg.getContent());
            msgItem.setTime(String.valueOf(msg.getCreateTime()));
            msgItem.setType(msg.getMsgType());
        }

        return msgItem;
    }

    /**
     * Confirms sending the shared file, naming it in the title. It does not send anything itself:
     * it looks up the target's name and icon, posts an ActionUserEvent carrying the row and
     * imagePath, and finishes.
     */
    private void showSendFileDialog(final boolean channelGroup, final String pid) {
        String title = getResources().getString(R.string.confirm_send) + "【%s】?";
        File file = new File(URLDecoder.decode(imagePath));
        new TwDialogBuilder(EditBqSelPeopleActivity.this).setTitle(R.string.attention).setMessage(String.format(title, file.getName())).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String name = "";
                String icon = "";
                TalkerRow row = new TalkerRow();
                if (channelGroup) {
                    ChannelPojo channelPojo = new Select().from(ChannelPojo.class).where("cid=?", pid).executeSingle();
                    // A channel whose getClosed() is 0 gets the closed toast and the screen
                    // finishes without posting the event.
                    if (channelPojo != null && channelPojo.getClosed() == 0) {
                        Toast.makeText(EditBqSelPeopleActivity.this, "【" + channelPojo.getChannelName() + "】" + getResources().getString(R.string.closed), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    if (channelPojo != null) {
                        name = channelPojo.getChannelName();
                        icon = channelPojo.getIcon();
                    }
                } else {
                    PersonPojo personPojo = IMCache.getInstance().getPersonsCache().get(pid);
                    if (personPojo != null) {
                        name = personPojo.getName();
                        icon = personPojo.getIcon();
                        row.setUname(personPojo.getUname());
                    }
                }

                row.setName(name);
                row.setIcon(icon);
                row.setPid(pid);
                // rowType 1 marks a channel target and 0 a person.
                row.setRowType(channelGroup ? 1 : 0);

                EventBus.getDefault().post(new ActionUserEvent(row, imagePath));
                finish();
            }
        }).setNegativeButton(R.string.cancel, null).create().show();


    }

    /**
     * Text for the forward confirmation; null while a file is shared. Multi-forward shows the
     * message count, merge shows the merged label, and a single message shows a short echo chosen
     * by type. Types 0 and 8 echo the text, 2 audio, 3 and 9 the file name, 4 location, 5 video,
     * and others image. The user's own pid is shown as the "my computer" name.
     */
    private String getMessageContent(PersonPojo simpleItem) {
        if (!TextUtils.isEmpty(imagePath)) {
            return null;
        }
        String message = "";
        if (isMultiForward) {
            if (msgItems == null || msgItems.size() <= 0) {
                return message;
            }
            if (simpleItem.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                message = String.format(getResources().getString(R.string.sfzf) + "【%d】" + getResources().getString(R.string.txxg) + " %s?", msgItems.size(), getResources().getString(R.string.mycomputer));
            } else {
                message = String.format(getResources().getString(R.string.sfzf) + "【%d】" + getResources().getString(R.string.txxg) + " %s?", msgItems.size(), simpleItem.getName());
            }
        } else if (mergeForward) {
            if (msgItems == null || msgItems.size() <= 0) {
                return message;
            }
            if (simpleItem.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                message = String.format(getResources().getString(R.string.txxg) + "【" + getResources().getString(R.string.hbxx) + "】" + getResources().getString(R.string.to) + "%s?", getResources().getString(R.string.mycomputer));
            } else {
                message = String.format(getResources().getString(R.string.txxg) + "【" + getResources().getString(R.string.hbxx) + "】" + getResources().getString(R.string.to) + "%s?", simpleItem.getName());
            }
        } else {
            String echoStr = "";
            if (msgItem.getType() == 0 || msgItem.getType() == 8) {
                echoStr = msgItem.getMsg();
            } else if (msgItem.getType() == 2) {
                echoStr = getResources().getString(R.string.audio);
            } else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                echoStr = ((FileMsgItem) msgItem).getFileName();
            } else if (msgItem.getType() == 4) {
                echoStr = getResources().getString(R.string.mlocationinfo);
            } else if (msgItem.getType() == 5) {
                echoStr = getResources().getString(R.string.mvideo);
            } else {
                echoStr = getResources().getString(R.string.mimage);
            }

            if (simpleItem.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                message = String.format(getResources().getString(R.string.sfzfxx) + "：【%s】" + getResources().getString(R.string.to) + "%s?", echoStr, getResources().getString(R.string.mycomputer));
            } else {
                message = String.format(getResources().getString(R.string.sfzfxx) + "：【%s】" + getResources().getString(R.string.to) + "%s?", echoStr, simpleItem.getName());
            }
        }
        return message;
    }

    /**
     * Same wording as getMessageContent but without a target name; onActivityResult appends the
     * chosen group or person names to it.
     */
    private String getMessagenotarget() {
        if (!TextUtils.isEmpty(imagePath)) {
            return null;
        }
        String message = "";
        if (isMultiForward) {
            if (msgItems == null || msgItems.size() <= 0) {
                return message;
            }
            message = String.format(getResources().getString(R.string.sfzf) + "%d" + getResources().getString(R.string.txxg), msgItems.size());

        } else if (mergeForward) {
            if (msgItems == null || msgItems.size() <= 0) {
                return message;
            }
            message = getResources().getString(R.string.sfzf) + "【" + getResources().getString(R.string.hbxx) + "】" + getResources().getString(R.string.to);

        } else {
            String echoStr = "";
            if (msgItem.getType() == 0 || msgItem.getType() == 8) {
                echoStr = msgItem.getMsg();
            } else if (msgItem.getType() == 2) {
                echoStr = getResources().getString(R.string.audio);
            } else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                echoStr = ((FileMsgItem) msgItem).getFileName();
            } else if (msgItem.getType() == 4) {
                echoStr = getResources().getString(R.string.mlocationinfo);
            } else if (msgItem.getType() == 5) {
                echoStr = getResources().getString(R.string.mvideo);
            } else {
                echoStr = getResources().getString(R.string.mimage);
            }


            message = String.format(getResources().getString(R.string.sfzfxx) + "：【%s】" + getResources().getString(R.string.to), echoStr);
        }
        return message;
    }

    /**
     * Sends msgItem to pid. It builds and saves a MessagePojo, encodes the body by message type,
     * then sends either a one-to-one packet (multicast false) or a group packet, and calls toSend
     * to close the screen. channelGroup only decides toSend's reload broadcast, and
     * mergedGropuName is the group name put into group packets.
     */
    private void toForward(String pid, boolean channelGroup, final boolean multicast, String mergedGropuName) {
        // A shared file is handed to the confirmation dialog, which posts the file through
        // EventBus instead of sending a message here.
        if (!TextUtils.isEmpty(imagePath)) {//分享文件
            this.showSendFileDialog(multicast, pid);
            return;
        }

        MessagePojo messageSend = new MessagePojo();
        messageSend.setIssend(1);
        messageSend.setCreateTime(MyApp.getInstance().getCurrentTime());
        messageSend.setSender("" + MyApp.getInstance().getAccount().getUserid());
        messageSend.setMsgType(msgItem.getType());
        // 发送消息实体类组装
        final String[] sendBody = {""}; // 1. 发送内容拼接
        final String[] lastMsg = {""};
        final Method.MessageType messageType;// 2.消息类型
        if (msgItem.getType() == 0 || msgItem.getType() == 8) {
            messageSend.setContent(msgItem.getMsg());
            sendBody[0] = messageSend.getContent();// 1.消息拼接
            messageType = Method.MessageType.MessageType_Text;
            lastMsg[0] = sendBody[0];
            // Type 8 text is stored locally as type 0.
            messageSend.setMsgType(0);
        } else if (msgItem.getType() == 2) {
            RecordMsgItem msgItem = (RecordMsgItem) this.msgItem;
            messageSend.setContent(msgItem.getMsg());
            messageSend.setFilePath(msgItem.getRecordFilePath());

            // Audio text such as "12''" is cut before the two quotes, giving a body of "path||12".
            // Without the quotes the whole text is used as the duration part.
            if (msgItem.getMsg() != null && msgItem.getMsg().contains("''")) {
                String audioTime = msgItem.getMsg().substring(0,
                        msgItem.getMsg().indexOf("''"));
                sendBody[0] = msgItem.getRecordFilePath() + "||" + audioTime;
            }else {
                sendBody[0] = msgItem.getRecordFilePath() + "||" + msgItem.getMsg();
            }

            messageType = Method.MessageType.MessageType_Sound;
            lastMsg[0] = getResources().getString(R.string.maudioinfo);
        } else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
            // A "filetype" extra means the file still has to be uploaded, so FileManagerLoad
            // uploads it and sends on completion instead.
            if (getIntent().getStringExtra("filetype") != null) {
                FileManagerLoad(pid, channelGroup, multicast, mergedGropuName);
                return;
            } else {
                FileMsgItem fileItem = (FileMsgItem) msgItem;

                sendBody[0] = fileItem.getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", "") + "||" + fileItem.getMsg() + "||" + fileItem.getFileSize();
                messageSend.setFilePath(fileItem.getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", ""));
                messageSend.setContent(fileItem.getMsg() + "||" + fileItem.getFileSize());

                // A group target turns a file into a shared notice file (type 9); a single target
                // keeps an ordinary file (type 3).
                if (multicast) {
                    lastMsg[0] = getResources().getString(R.string.sharefile);
                    messageType = Method.MessageType.MessageType_NoticeFile;
                    messageSend.setMsgType(9);
                } else {
                    lastMsg[0] = getResources().getString(R.string.file_info);
                    messageType = Method.MessageType.MessageType_File;
                    messageSend.setMsgType(3);
                }
            }
        } else if (msgItem.getType() == 4) {
            MapMsgItem msgItem = (MapMsgItem) this.msgItem;
            messageSend.setContent(msgItem.getMsg());
            messageSend.setFilePath("map");
            sendBody[0] = msgItem.getMsg() + "||" + messageSend.getFilePath();// 1.消息拼接
            messageType = Method.MessageType.MessageType_Image;
            lastMsg[0] = getResources().getString(R.string.mlocationinfo);
        } else if (msgItem.getType() == 99) {
            ImageMsgItem msgItem = (ImageMsgItem) this.msgItem;
            messageSend.setContent(msgItem.getMsg());
            messageSend.setFilePath(msgItem.getBigImg());
            sendBody[0] = msgItem.getMsg() + "||" + msgItem.getBigImg();// 1.消息拼接
            messageType = Method.MessageType.MessageType_Face;
            lastMsg[0] = "表情信息";
        } else if (msgItem.getType() == 5) {
            VideoMsgItem msgItem = (VideoMsgItem) this.msgItem;
            messageSend.setContent(msgItem.getMsg());
            messageSend.setFilePath(msgItem.getVideoUrl());
            sendBody[0] = msgItem.getMsg()+ "||"+ messageSend.getFilePath();//1.消息拼接
            messageType = Method.MessageType.MessageType_MicroVideo;
            lastMsg[0] = getResources().getString(R.string.mvideo);
        } else if (msgItem.getType() == 11) {
            messageSend.setContent(((MergeMsgItem) msgItem).getMsg());
            sendBody[0] = msgItem.getMsg();
            messageType = Method.MessageType.MessageType_Merger;
            lastMsg[0] = getResources().getString(R.string.hbxx);
        } else {
            ImageMsgItem msgItem = (ImageMsgItem) this.msgItem;
            messageSend.setContent(msgItem.getMsg());
            messageSend.setFilePath(msgItem.getBigImg());

            sendBody[0] = msgItem.getMsg() + "||" + msgItem.getBigImg();// 1.消息拼接
            messageType = Method.MessageType.MessageType_Image;
            lastMsg[0] = getResources().getString(R.string.image_info);// 信息概述
        }

        // Only type 0 summaries stay bare; every other type, type 8 included, is shown in brackets
        // in the conversation list.
        if (msgItem.getType() != 0) {
            lastMsg[0] = "[" + lastMsg[0] + "]";
        }

        PersonModel currentLoginPerson = MyApp.getInstance().getAccount();
        messageSend.setMid(currentLoginPerson.getUserid());
        messageSend.setVid(currentLoginPerson.getVid());
        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.fontColor = 0;
        fontInfo.szFontType = "";
        messageSend.setTalker(pid);
        messageSend.setCid(MyApp.getInstance().getAccount().getCid());
        // A time-based id becomes the server id shared by the local row and the packet. The row is
        // saved before sending, so it exists even if the send fails.
        messageSend.setServerId(TimeBasedUUIDGenerator.generateId().toString());
        messageSend.save();
        // One-to-one path. Sending to the user's own pid becomes an Android-to-PC device message;
        // any other pid gets UserMessage2. The packet goes out on the executor to keep network
        // work off the UI thread.
        if (!multicast) {// single foward
            byte send[];

            // Both branches build the same packet; this one records the conversation and returns
            // straight away instead of falling through to the identical calls below.
            if (mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {
                if (pid.equals(currentLoginPerson.getUserid())) {
                    send = SendRequest.UserDeviceMessage(currentLoginPerson.getUserid(), Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
                            currentLoginPerson.getName(), messageType, sendBody[0], fontInfo, messageSend.getServerId());
                } else {
                    send = RequestTCPMessage.UserMessage2(pid, currentLoginPerson.getUserid(), currentLoginPerson.getName(), messageType, sendBody[0], fontInfo, messageSend.getServerId());
                }
                final byte[] finalSend = send;
                MyApp.getInstance().getExcutorService().submit(new Runnable() {

                    @Override
                    public void run() {
                        PushSDK.getInstance().sendData(getApplication(), finalSend);
                    }
                });
                ConversationPojo.saveBatch(String.valueOf(currentLoginPerson.getUserid()), pid, msgItem.getType(),
                        lastMsg[0], 0);
                toSend(channelGroup, pid);
                return;
            } else {
                if (pid.equals(currentLoginPerson.getUserid())) {
                    send = SendRequest.UserDeviceMessage(currentLoginPerson.getUserid(), Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
                            currentLoginPerson.getName(), messageType, sendBody[0], fontInfo, messageSend.getServerId());
                } else {
                    send = RequestTCPMessage.UserMessage2(pid, currentLoginPerson.getUserid(), currentLoginPerson.getName(), messageType, sendBody[0], fontInfo, messageSend.getServerId());
                }
                final byte[] finalSend = send;
                MyApp.getInstance().getExcutorService().submit(new Runnable() {

                    @Override
                    public void run() {
                        PushSDK.getInstance().sendData(getApplication(), finalSend);
                    }
                });
            }

            ConversationPojo.saveBatch(String.valueOf(currentLoginPerson.getUserid()), pid, msgItem.getType(),
                    lastMsg[0], 0);

            toSend(channelGroup, pid);

        } else {//group forward
            byte send[];
            ChannelPojo row = new Select().from(ChannelPojo.class).where("cid=?", pid).executeSingle();
            if (row != null && row.getClosed() == 0) {
                Toast.makeText(EditBqSelPeopleActivity.this, "【" + row.getChannelName() + "】已被关闭", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            // A shared file is first registered over HTTP with the group, file name, uploader,
            // path, size and creation time. The file name and size are the two "||" fields of the
            // content. Only after a successful response is the group packet sent and the screen
            // closed; a failure shows a toast and keeps the screen open.
            if (messageType == Method.MessageType.MessageType_NoticeFile) {
                String url = MyApp.getInstance().getFileBaseUrl(1) + "uploadGroup";
                final RequestParams params = new RequestParams();
                params.put("groupid", pid);
                params.put("filename", messageSend.getContent().split("\\|\\|")[0]);
                params.put("userid", currentLoginPerson.getUserid());
                params.put("attachment", messageSend.getFilePath());
                params.put("filesize", messageSend.getContent().split("\\|\\|")[1]);
                params.put("create_time", DateUtil.formatTimes(cn.com.quarelor.ldbook.util.Utils.getTrueTime(messageSend.getCreateTime())));

                final String finalLastMsg = lastMsg[0];
                final String finalSendBody = sendBody[0];
                final Method.MessageType finalMessageType = messageType;
                httpClient.post(EditBqSelPeopleActivity.this, url, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        final byte[] groupSend = RequestTCPMessage.GroupMessage3(pid, mergedGropuName, currentLoginPerson.getUserid(),
                                currentLoginPerson.getName(), finalMessageType, finalSendBody, fontInfo, messageSend.getServerId(), userIds);
                        MyApp.getInstance().getExcutorService().submit(new Runnable() {
                            @Override
                            public void run() {
                                PushSDK.getInstance().sendData(getApplication(), groupSend);
                            }
                        });

                        ConversationPojo.saveBatch(String.valueOf(currentLoginPerson.getUserid()), pid, msgItem.getType(),
                                currentLoginPerson.getName() + ":" + finalLastMsg, 1);
                        toSend(channelGroup, pid);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        super.onFailure(statusCode, headers, responseString, throwable);
                        Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.zfqzsb), Toast.LENGTH_SHORT).show();
                    }
                });
            } else if (messageType == Method.MessageType.MessageType_Merger) {
                // A merged item goes to a group only during merge-forward with ids; otherwise
                // nothing is sent and the screen stays open.
                if (mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {
                    send = RequestTCPMessage.GroupMessage3(pid, mergedGropuName, currentLoginPerson.getUserid(),
                            currentLoginPerson.getName(), messageType, sendBody[0], fontInfo, messageSend.getServerId(), userIds);
                    final byte[] finalSend1 = send;
                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                        @Override
                        public void run() {
                            PushSDK.getInstance().sendData(getApplication(), finalSend1);
                        }
                    });

                    ConversationPojo.saveBatch(String.valueOf(currentLoginPerson.getUserid()), pid, msgItem.getType(),
                            currentLoginPerson.getName() + ":" + lastMsg[0], 1);
                    toSend(channelGroup, pid);
                }

            } else {
                send = RequestTCPMessage.GroupMessage3(pid, mergedGropuName, currentLoginPerson.getUserid(),
                        currentLoginPerson.getName(), messageType, sendBody[0], fontInfo, messageSend.getServerId(), userIds);
                final byte[] finalSend1 = send;
                MyApp.getInstance().getExcutorService().submit(new Runnable() {
                    @Override
                    public void run() {
                        PushSDK.getInstance().sendData(getApplication(), finalSend1);
                    }
                });

                ConversationPojo.saveBatch(String.valueOf(currentLoginPerson.getUserid()), pid, msgItem.getType(),
                        currentLoginPerson.getName() + ":" + lastMsg[0], 1);
                toSend(channelGroup, pid);
            }
        }
    }

    /**
     * Final step of a successful forward. It broadcasts a reload when channelGroup is set, and a
     * refresh when the target is the conversation currently open; any exception from that check is
     * ignored. It then finishes, and shows the success toast unless multi-forwarding.
     */
    private void toSend(boolean channelGroup, String pid) {
        if (channelGroup) {
            sendBroadcast(new Intent("zwtx_action_load"));
        }

        try {
            if (pid.equals(MyApp.getInstance().getCurrentConversationId())) {
                sendBroadcast(new Intent("zwtx_action_refersh_current_msg"));
            }
        } catch (Exception ex) {

        }
        finish();
        if (!isMultiForward)
            Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.zfcg), Toast.LENGTH_SHORT).show();
    }

    /**
     * Uploads the local file with Ion as multipart "attachment". The query carries the type and
     * the URL-encoded "name||size". The server's reply string becomes the message body, and its
     * first "||" field becomes the saved file path. From there the send follows the same single or
     * group branches as toForward, with isForward standing in for channelGroup.
     */
    private void FileManagerLoad(final String pid, final boolean isForward, final boolean multicast, final String mergedGropuName) {

        final FileMsgItem fileItem = (FileMsgItem) msgItem;

        final MessagePojo messageSend = new MessagePojo();
        messageSend.setIssend(1);
        messageSend.setCreateTime(MyApp.getInstance().getCurrentTime());
        messageSend.setSender("" + MyApp.getInstance().getAccount().getUserid());
        messageSend.setMsgType(msgItem.getType());
        // 发送消息实体类组装
        final String[] sendBody = {""}; // 1. 发送内容拼接
        final String[] lastMsg = {""};

        File file = new File(fileItem.getFileUri());
        // 先发送流，获取url
        final String[] result = {null};
        uploading = Ion.with(this, String.format(MyApp.getInstance().getFileBaseUrl(1) + "postdata?type=%s&other=%s", "file", URLEncoder.encode(fileItem.getFileName() + "||" + fileItem.getFileSize())))
                .uploadProgressBar(null).setMultipartFile("attachment", file).asString().setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result2) {
                        // Cancelling shows uploadcancel and any other error shows upload_fail;
                        // both return without saving or sending anything.
                        if (e == null) {
                            result[0] = result2;
                        } else {
                            if (e instanceof CancellationException) {
                                Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.uploadcancel), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                            Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.upload_fail), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        sendBody[0] = result[0];
                        messageSend.setFilePath(sendBody[0].split("\\|\\|")[0]);
                        messageSend.setContent(fileItem.getMsg() + "||" + fileItem.getFileSize());

                        final Method.MessageType messageType;// 2.消息类型
                        if (multicast) {
                            messageType = Method.MessageType.MessageType_NoticeFile;
                            lastMsg[0] = getResources().getString(R.string.sharefile);
                            messageSend.setMsgType(9);
                        } else {
                            messageType = Method.MessageType.MessageType_File;
                            lastMsg[0] = getResources().getString(R.string.file_info);
                            messageSend.setMsgType(3);
                        }

                        // msgItem keeps its original file type (3 or 9) here, so this summary is
                        // always bracketed.
                        if (msgItem.getType() != 0) {
                            lastMsg[0] = "[" + lastMsg[0] + "]";
                        }

                        final PersonModel currentLoginPerson = MyApp.getInstance().getAccount();
                        messageSend.setMid(currentLoginPerson.getUserid());
                        messageSend.setVid(currentLoginPerson.getVid());
                        final Method.FontInfo fontInfo = new Method.FontInfo();
                        fontInfo.fontColor = 0;
                        fontInfo.szFontType = "";
                        messageSend.setTalker(pid);
                        messageSend.setCid(MyApp.getInstance().getAccount().getCid());
                        messageSend.setServerId(TimeBasedUUIDGenerator.generateId().toString());
                        messageSend.save();
                        if (!multicast) {// single foward
                            byte send[];
                            if (mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {
                                if (pid.equals(currentLoginPerson.getUserid())) {
                                    send = SendRequest.UserDeviceMessage(currentLoginPerson.getUserid(), Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
                                            currentLoginPerson.getName(), messageType, sendBody[0], fontInfo, messageSend.getServerId());
                                } else {
                                    send = RequestTCPMessage.UserMessage2(pid, currentLoginPerson.getUserid(), currentLoginPerson.getName(), messageType, sendBody[0], fontInfo, messageSend.getServerId());
                                }

                                final byte[] finalSend = send;
                                MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        PushSDK.getInstance().sendData(getApplication(), finalSend);
                                    }
                                });

                                ConversationPojo.saveBatch(String.valueOf(currentLoginPerson.getUserid()), pid, msgItem.getType(),
                                        lastMsg[0], 0);
                                toSend(isForward, pid);
                            } else {
                                if (pid.equals(currentLoginPerson.getUserid())) {
                                    send = SendRequest.UserDeviceMessage(currentLoginPerson.getUserid(), Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
                                            currentLoginPerson.getName(), messageType, sendBody[0], fontInfo, messageSend.getServerId());
                                } else {
                                    send = RequestTCPMessage.UserMessage2(pid, currentLoginPerson.getUserid(), currentLoginPerson.getName(), messageType, sendBody[0], fontInfo, messageSend.getServerId());
                                }

                                final byte[] finalSend = send;
                                MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        PushSDK.getInstance().sendData(getApplication(), finalSend);
                                    }
                                });
                            }
                            ConversationPojo.saveBatch(String.valueOf(currentLoginPerson.getUserid()), pid, msgItem.getType(),
                                    lastMsg[0], 0);
                            toSend(isForward, pid);
                        } else {//group forward
                            final byte send[];
                            ChannelPojo row = new Select().from(ChannelPojo.class).where("cid=?", pid).executeSingle();
                            // Same closed-channel rule as toForward: a getClosed() of 0 stops the
                            // send and finishes.
                            if (row != null && row.getClosed() == 0) {
                                Toast.makeText(EditBqSelPeopleActivity.this, "【" + row.getChannelName() + "】" + getResources().getString(R.string.closed), Toast.LENGTH_SHORT).show();
                                finish();
                                return;
                            }

                            // Group file notices take the extra uploadGroup HTTP step before the
                            // group packet, exactly as in toForward.
                            if (messageType == Method.MessageType.MessageType_NoticeFile) {
                                String url = MyApp.getInstance().getFileBaseUrl(1) + "uploadGroup";
                                final RequestParams params = new RequestParams();
                                params.put("groupid", pid);
                                params.put("filename", messageSend.getContent().split("\\|\\|")[0]);
                                params.put("userid", currentLoginPerson.getUserid());
                                params.put("attachment", messageSend.getFilePath());
                                params.put("filesize", messageSend.getContent().split("\\|\\|")[1]);
                                params.put("create_time", DateUtil.formatTimes(cn.com.quarelor.ldbook.util.Utils.getTrueTime(messageSend.getCreateTime())));

                                final String finalLastMsg = lastMsg[0];
                                final String finalSendBody = sendBody[0];
                                final Method.MessageType finalMessageType = messageType;
                                httpClient.post(EditBqSelPeopleActivity.this, url, params, new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                                        final byte[] groupSend = RequestTCPMessage.GroupMessage3(pid, mergedGropuName, currentLoginPerson.getUserid(),
                                                currentLoginPerson.getName(), finalMessageType, finalSendBody, fontInfo, messageSend.getServerId(), userIds);
                                        MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                            @Override
                                            public void run() {
                                                PushSDK.getInstance().sendData(getApplication(), groupSend);
                                            }
                                        });

                                        ConversationPojo.saveBatch(String.valueOf(currentLoginPerson.getUserid()), pid, msgItem.getType(),
                                                currentLoginPerson.getName() + ":" + finalLastMsg, 1);
                                        toSend(isForward, pid);
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                                        super.onFailure(statusCode, headers, responseString, throwable);
                                        Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.zfqzsb), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else if (messageType == Method.MessageType.MessageType_Merger) {

                                if (mergeForward && mergeMsgIds != null && mergeMsgIds.size() > 0) {

                                    send = RequestTCPMessage.GroupMessage3(pid, mergedGropuName, currentLoginPerson.getUserid(),
                                            currentLoginPerson.getName(), messageType, sendBody[0], fontInfo, messageSend.getServerId(), userIds);
                                    MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            PushSDK.getInstance().sendData(getApplication(), send);
                                        }
                                    });
                                    ConversationPojo.saveBatch(String.valueOf(currentLoginPerson.getUserid()), pid, msgItem.getType(),
                                            currentLoginPerson.getName() + ":" + lastMsg[0], 1);
                                    toSend(isForward, pid);
                                }

                            } else {
                                send = RequestTCPMessage.GroupMessage3(pid, mergedGropuName, currentLoginPerson.getUserid(),
                                        currentLoginPerson.getName(), messageType, sendBody[0], fontInfo, messageSend.getServerId(), userIds);
                                final byte[] finalSend1 = send;
                                MyApp.getInstance().getExcutorService().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        PushSDK.getInstance().sendData(getApplication(), finalSend1);
                                    }
                                });

                                ConversationPojo.saveBatch(String.valueOf(currentLoginPerson.getUserid()), pid, msgItem.getType(),
                                        currentLoginPerson.getName() + ":" + lastMsg[0], 1);
                                toSend(isForward, pid);
                            }
                        }
                    }


                });
    }


    /**
     * In check mode a tap toggles the person and their avatar, then refreshes the counters. In
     * forward mode it asks for confirmation before forwarding. Rows that are not PersonPojo are
     * ignored.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        if (!(parent.getItemAtPosition(position) instanceof PersonPojo)) {
            return;
        }

        final PersonPojo simpleItem = (PersonPojo) parent.getItemAtPosition(position);
        if (check) {// 选人
            if (simpleItem.isChecked()) {
                simpleItem.setChecked(false);
                adapter.reduceCheckNum();
                // The avatar to remove is the one tagged with this PersonPojo, added when the
                // person was checked.
                linearImg.removeView(linearImg.findViewWithTag(simpleItem));
                if (adapter.getCheckNum() < 1) {
                    linearImg.setVisibility(View.GONE);
                }
            } else {
                // New avatars go in at index 0, so the most recently checked person is leftmost.
                linearImg.setVisibility(View.VISIBLE);
                ImageView imageView = new ImageView(EditBqSelPeopleActivity.this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cn.com.quarelor.ldbook.tools.Utils.convertDIP2PX(EditBqSelPeopleActivity.this, 30), cn.com.quarelor.ldbook.tools.Utils.convertDIP2PX(EditBqSelPeopleActivity.this, 30));
                params.rightMargin = cn.com.quarelor.ldbook.tools.Utils.convertDIP2PX(EditBqSelPeopleActivity.this, 3);
                imageView.setLayoutParams(params);
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(simpleItem.getIcon(), imageView, AvatarUtil.getAvatarImageOptions(R.drawable.people_icon, 5));
                imageView.setTag(simpleItem);
                imageView.setOnClickListener(new View.OnClickListener() {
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
                            if (finishButton.getVisibility() != View.VISIBLE)
                                finishButton.setVisibility(View.VISIBLE);
                            hasText.setText(getString(R.string.has_check_contacts, adapter.getCheckNum()));
                            rightBtn.setText(getResources().getString(R.string.sel_noall));
                        }
                        doCaculate();
                        adapter.notifyDataSetChanged();
                    }
                });
                linearImg.addView(imageView, 0);
                adapter.addCheckNum();
                simpleItem.setChecked(true);

            }
            // Zero checks hide the finish button and reset the hint and select-all label; any
            // check shows the button with the count.
            if (adapter.getCheckNum() == 0) {
                finishButton.setVisibility(View.INVISIBLE);
                hasText.setText(R.string.check_contacts);
                rightBtn.setText(getResources().getString(R.string.sel_all));
            } else {
                if (finishButton.getVisibility() != View.VISIBLE)
                    finishButton.setVisibility(View.VISIBLE);
                hasText.setText(getString(R.string.has_check_contacts, adapter.getCheckNum()));
                rightBtn.setText(getResources().getString(R.string.sel_noall));
            }
            doCaculate();
            adapter.notifyDataSetChanged();
            return;
        }

        if ("forward".equals(model)) {
            String message = getResources().getString(R.string.sfzf) + "？";

            // Only type 3 messages get a detailed prompt naming the file text and the target;
            // other types use the plain question.
            if (msgItem.getType() == 3) {
                if (simpleItem.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {
                    message = String.format(getResources().getString(R.string.sfzfxx) + "：【%s】给%s?", msgItem.getMsg(), getResources().getString(R.string.mycomputer));
                } else {
                    message = String.format(getResources().getString(R.string.sfzfxx) + "：【%s】给%s?", msgItem.getMsg(), simpleItem.getName());
                }
            }

            new TwDialogBuilder(EditBqSelPeopleActivity.this).setTitle(R.string.attention).setMessage(message).setPositiveButton(R.string.forward, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (!UtilsHelper.haveInternet()) {// 联网判断
                        ToastUtil.showMessage(EditBqSelPeopleActivity.this, R.string.network_not_available);
                        return;
                    }

                    toForward(simpleItem.getPid(), true, simpleItem.isChannel(), simpleItem.getName());
                }
            }).setNegativeButton(R.string.cancel, null).create().show();
        }
    }

    /**
     * Sends the checked ids to be added to groupId, then arms addtimeOut.
     * AddGroupMumberSuccessEvent for the same group cancels it and closes the screen.
     */
    private void addMembers() {
        waitDialog = new TwDialogBuilder(this).setTitle(R.string.attention).setMessage(getResources().getString(R.string.uploading)).setRotate().create();
        waitDialog.show();

        Method.StrList idList = getIdList();
        byte send[] = SendRequest.AddGroupMember2(MyApp.getInstance().getAccount().getUserid(), groupId, idList);
        PushSDK.getInstance().sendData(EditBqSelPeopleActivity.this.getApplication(), send);
        mHandler.postDelayed(addtimeOut, 15 * 1000);
    }

    /**
     * Sends the checked ids for removal from groupId, then arms deletetimeOut.
     * DelGroupMumberSuccessEvent for the same group cancels it.
     */
    private void deleteMumbers() {
        waitDialog = new TwDialogBuilder(this).setTitle(R.string.attention).setMessage(getResources().getString(R.string.uploading)).setRotate().create();
        waitDialog.show();

        Method.StrList idList = getIdList();
        byte send[] = SendRequest.DelGroupMember(MyApp.getInstance().getAccount().getUserid(), groupId, idList);
        PushSDK.getInstance().sendData(EditBqSelPeopleActivity.this.getApplication(), send);
        mHandler.postDelayed(deletetimeOut, 15 * 1000);

    }

    /**
     * Joins up to four checked names from nameMaps and adds "..." after more than four; with 6
     * checked it returns "n1,n2,n3,n4...". The group tip messages use this text.
     */
    private String getPersonName() {
        Method.StrList idList = getIdList();
        String personString = "";
        for (int j = 0; j < idList.size(); j++) {
            if (j < 4) {
                if (personString.length() == 0) {
                    personString = nameMaps.get(idList.get(j));
                } else {
                    personString = personString + "," + nameMaps.get(idList.get(j));
                }
            }
            if (j > 4) {
                break;
            }

        }
        if (idList.size() > 4) {
            personString = personString + "...";
        }
        return personString;
    }

    /**
     * Clears every check, hides the finish button and shows the main list, with the select button
     * visible only in check mode. adapter must already exist.
     */
    public void showByPinyin() {
        if (check) {// 选人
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
     * Checked pids in sourcePojo order; empty when nothing is checked.
     */
    private Method.StrList getIdList() {
        Method.StrList idList = new Method.StrList();

        for (PersonPojo personPojo : sourcePojo) {
            if (personPojo.isChecked()) {
                idList.add(personPojo.getPid());
            }
        }

        return idList;
    }

    /**
     * Same content as getIdList but as an ArrayList, the type the intent extras need.
     */
    private ArrayList<String> getPersonsList() {

        ArrayList<String> mPersonList = new ArrayList<String>();
        for (PersonPojo personPojo : sourcePojo) {
            if (personPojo.isChecked()) {
                mPersonList.add(personPojo.getPid());
            }
        }

        return mPersonList;
    }

    /**
     * A cancelled result does nothing. Code 9988 returns the notice intent with hasBq true and the
     * "biaoqian" text as code 9996. Any other result carries ChoosePersonActivity's pick: a group
     * flag, pids and group name, which drive the confirmation and goToForward.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (resultCode == 9988) {
            mintent.putExtra("hasBq", true);
            mintent.putExtra("biaoqian", data.getStringExtra("biaoqian"));
            setResult(9996, mintent);
            finish();
            return;
        }

        final boolean group = data.getBooleanExtra("group", false);
        final ArrayList<String> ids = data.getStringArrayListExtra("pids");
        final String groupname = data.getStringExtra("groupname");

        String content = "";
        // The prompt names the group if one was picked, the single person's cached name, or up to
        // four names followed by wait, the count, wei and "?". For 6 ids that is "a,b,c,d" plus
        // wait, "6", wei, "?".
        if (group && groupname != null) {
            content = getMessagenotarget() + "【" + groupname + "】";
        } else {
            if (ids.size() == 1) {
                String name = IMCache.getInstance().getPersonsCache().containsKey(ids.get(0)) ? IMCache.getInstance().getPersonsCache().get(ids.get(0)).getName() : "";
                content = getMessagenotarget() + name;
            } else if (ids.size() > 1 && ids != null) {
                {
                    String name = "";
                    for (int i = 0; i < ids.size(); i++) {
                        if (i >= 4) {
                            name = name + getResources().getString(R.string.wait) + ids.size() + getResources().getString(R.string.wei) + "?";
                            break;
                        }
                        String email = IMCache.getInstance().getPersonsCache().containsKey(ids.get(i)) ? IMCache.getInstance().getPersonsCache().get(ids.get(i)).getName() : "";
                        if (name.length() != 0) {
                            email = name + "," + email;
                        }
                        name = email;
                    }
                    content = getMessagenotarget() + name;
                }
            }
        }

        // With a shared file the forward starts at once without the confirmation dialog.
        if (!TextUtils.isEmpty(imagePath)) {
            goToForward(data.getBooleanExtra("group", false), data.getStringArrayListExtra("pids"), data.getStringExtra("groupname"));
        } else {
            new TwDialogBuilder(EditBqSelPeopleActivity.this).setTitle(R.string.forward).setMessage(content).setPositiveButton(R.string.forward, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Multi-forward calls goToForward once per sorted message, each time with
                    // msgItem set first.
                    if (isMultiForward) {
                        if (msgItems == null || msgItems.size() <= 0) {
                            return;
                        }
                        Collections.sort(msgItems, new SortByTime());
                        for (int i = 0; i < msgItems.size(); i++) {
                            msgItem = msgItems.get(i);
                            goToForward(group, ids, groupname);
                        }
                        if (isMultiForward) {
                            Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.forward_success), Toast.LENGTH_SHORT).show();
                        }
                    } else if (mergeForward) {
                        if (msgItems == null || msgItems.size() <= 0) {
                            return;
                        }
                        Collections.sort(msgItems, new SortByTime());
                        String subTitle = null;
                        String defaultInfo = null;
                        if (mergedtype == 0) {
                            if (msgItems == null || msgItems.size() <= 0) {
                                return;
                            }
                            String sender = IMCache.getInstance().getPersonsCache().containsKey(msgItems.get(0).getSpeckId()) ? IMCache.getInstance().getPersonsCache().get(msgItems.get(0).getSpeckId()).getName() : "";
                            String talker = IMCache.getInstance().getPersonsCache().containsKey(msgItems.get(0).getSendTo()) ? IMCache.getInstance().getPersonsCache().get(msgItems.get(0).getSendTo()).getName() : "";
                            subTitle = sender + getResources().getString(R.string.and) + talker + getResources().getString(R.string.ltjl);
                            defaultInfo = subTitle + "||" + mergedtype + "||";
                        } else if (mergedtitle != null) {
                            subTitle = "[" + mergedtitle + "]" + getResources().getString(R.string.ltjl);
                            defaultInfo = subTitle + "||" + mergedtype + "||";
                        } else {
                            subTitle = "[" + getResources().getString(R.string.uknown) + "]" + getResources().getString(R.string.ltjl);
                            defaultInfo = subTitle + "||" + mergedtype + "||";
                        }
                        String msgIds = null;

                        if (mergeMsgIds != null && mergeMsgIds.size() > 0) {
                            for (int id = 0; id < mergeMsgIds.size(); id++) {
                                if (id == 0) {
                                    msgIds = mergeMsgIds.get(0).toString();
                                } else {
                                    msgIds = msgIds + ";" + mergeMsgIds.get(id).toString();
                                }
                            }
                        }
                        subTitle = defaultInfo + msgIds;
                        MergeMsgItem mergeMsgItem = new MergeMsgItem();
                        mergeMsgItem.setType(11);
                        mergeMsgItem.setMsg(subTitle);
                        msgItem = mergeMsgItem;
                        goToForward(group, ids, groupname);

                        if (isMultiForward) {
                            Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.forward_success), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        goToForward(group, ids, groupname);
                    }
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();

                }
            }).create().show();
        }


    }

    /**
     * Picks the sending route. A group goes to toForward as a group send, and one person as a
     * single send. Several people become a NoticeList sent to all of them at once, or are passed
     * to PublicNoticeActivity when a file is being shared.
     */
    private void goToForward(boolean group, ArrayList<String> ids, String groupname) {
        if (group) {
            toForward(ids.get(0), true, true, groupname);
        } else {
            if (ids.size() == 1) {
                toForward(ids.get(0), true, false, groupname);
            } else {
                NoticeList tid = new NoticeList();
                JSONArray jsonArray = new JSONArray();
                String personString = "";
                try {
                    // Every id goes into the JSON list, but only the first four cached names are
                    // joined, with "..." added after more than four.
                    for (int j = 0; j < ids.size(); j++) {
                        jsonArray.put(j, ids.get(j));
                        if (j < 4) {
                            String name = IMCache.getInstance().getPersonsCache().containsKey(ids.get(j)) ? IMCache.getInstance().getPersonsCache().get(ids.get(j)).getName() : "";
                            if (personString.length() == 0) {
                                personString = name;
                            } else {
                                personString = personString + "," + name;
                            }
                        }

                    }
                    if (ids.size()>4){
                        personString = personString + "...";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                }
                tid.setTids(jsonArray.toString());
                tid.setPid(MyApp.getInstance().getAccount().getUserid());
                tid.setPersonNames(personString);
                // A shared file is handed to PublicNoticeActivity with the notice target instead
                // of being sent from here.
                if (!TextUtils.isEmpty(imagePath)) {
                    Intent intent = new Intent(this, PublicNoticeActivity.class);
                    intent.putExtra("imgPath", imagePath);
                    intent.putExtra("tid", tid);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    return;
                }
                // Builds the multi-recipient payload by type: files become "path||name||size",
                // maps and images "text||path", audio "path||duration", video "text||url", merged
                // items their merged body, and anything else the plain text.
                tid.setCreateTime(DateUtil.msgCurrentTime());
                String payload = "";
                Method.FontInfo fontInfo = new Method.FontInfo();
                fontInfo.fontColor = 0;
                fontInfo.szFontType = "";
                Method.MessageType messageType = Method.MessageType.MessageType_Text;
                String lastMsg = msgItem.getMsg();
                NoticeMsg noticeMsg = new NoticeMsg();
                if (msgItem.getType() == 3 || msgItem.getType() == 9) {
                    messageType = Method.MessageType.MessageType_File;
                    FileMsgItem fileItem = (FileMsgItem) msgItem;
                    payload = fileItem.getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", "") + "||" + fileItem.getMsg() + "||" + fileItem.getFileSize();
                    lastMsg = getResources().getString(R.string.file_info);
                    noticeMsg.setContent(fileItem.getMsg() + "||" + fileItem.getFileSize());
                    noticeMsg.setLocalPath(fileItem.getLocalFile());
                    noticeMsg.setFilePath(fileItem.getFileUri().replace(MyApp.getInstance().getFileBaseUrl(0) + "postdata/", ""));
                    // Type 9 files are stored as type 3 in the notice record.
                    msgItem.setType(3);
                } else if (msgItem.getType() == 4
                        || msgItem.getType() == 1
                        || msgItem.getType() == 99) {
                    messageType = Method.MessageType.MessageType_Image;

                    if (msgItem.getType() == 4) {
                        MapMsgItem msgItem = (MapMsgItem) this.msgItem;
                        payload = msgItem.getMsg() + "||" + "map";
                        lastMsg =  getResources().getString(R.string.mlocationinfo);
                        noticeMsg.setContent(msgItem.getMsg());
                        noticeMsg.setFilePath("map");
                    } else {
                        ImageMsgItem msgItem = (ImageMsgItem) this.msgItem;
                        payload = msgItem.getMsg() + "||" + msgItem.getBigImg();
                        lastMsg = getResources().getString(R.string.image_info);
                        noticeMsg.setContent(msgItem.getMsg());
                        noticeMsg.setFilePath(msgItem.getBigImg());
                    }
                } else if (msgItem.getType() == 2) {
                    messageType = Method.MessageType.MessageType_Sound;
                    RecordMsgItem msgItem = (RecordMsgItem) this.msgItem;
                    // Removes the two quote marks from the audio text on msgItem itself, so "12''"
                    // becomes "12" and stays changed for any later read.
                    msgItem.setMsg(this.msgItem.getMsg().replace("''", ""));
                    payload = msgItem.getRecordFilePath() + "||" + msgItem.getMsg();
                    lastMsg =  getResources().getString(R.string.audio_info);
                    noticeMsg.setContent(msgItem.getMsg());
                    noticeMsg.setFilePath(msgItem.getRecordFilePath());
                } else if (msgItem.getType() == 5) {
                    messageType = Method.MessageType.MessageType_MicroVideo;
                    VideoMsgItem msgItem = (VideoMsgItem) this.msgItem;
                        payload = msgItem.getMsg()+ "||"+ msgItem.getVideoUrl();//1.消息拼接
                        lastMsg = getResources().getString(R.string.mvideo);
                        noticeMsg.setContent(msgItem.getMsg());
                        noticeMsg.setFilePath(msgItem.getVideoUrl());
                } else if (msgItem.getType() == 11) {
                    noticeMsg.setContent(((MergeMsgItem) msgItem).getMsg());
                    payload = msgItem.getMsg();
                    messageType = Method.MessageType.MessageType_Merger;
                    lastMsg = getResources().getString(R.string.hbxx);// 信息概述
                } else {
                    noticeMsg.setContent(lastMsg);
                    payload = lastMsg;
                }

                if (msgItem.getType() != 0) {
                    lastMsg = "[" + lastMsg + "]";
                }

                tid.setLastMsg(lastMsg);
                tid.save();

                // tid must be saved first so its mId exists to link the notice message to it.
                noticeMsg.setNid(tid.mId);
                noticeMsg.setCreateTime(cn.com.quarelor.ldbook.util.Utils.getTrueTime(MyApp.getInstance().getCurrentTime()));
                noticeMsg.setSendBody(payload);
                noticeMsg.setMsgType(msgItem.getType());
                noticeMsg.setSendBody(payload);
                noticeMsg.setSuccess(true);
                noticeMsg.save();
                Method.StrList tids = new Method.StrList();
                for (String id : ids) {
                    tids.add(id);
                }
                PersonModel personModel = MyApp.getInstance().getAccount();
                // One packet addressed to all tids, with a new time-based id, sent on the
                // executor.
                final byte[] send = RequestTCPMessage.MultipleUsersMessage2(personModel.getUserid(), personModel.getName(), messageType,
                        payload, fontInfo, tids, TimeBasedUUIDGenerator.generateId().toString());
                MyApp.getInstance().getExcutorService().submit(new Runnable() {
                    @Override
                    public void run() {
                        PushSDK.getInstance().sendData(getApplication(), send);
                    }
                });
                finish();
                if (!isMultiForward)
                Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.zfcg), Toast.LENGTH_SHORT).show();
                sendBroadcast(new Intent("im_notice_msg"));
                // Records the last message in every recipient's conversation, then asks the
                // conversation list to reload.
                ConversationPojo.saveBatch2(tids, lastMsg, cn.com.quarelor.ldbook.util.Utils.getServerTime(System.currentTimeMillis()));
                sendBroadcast(new Intent("zwtx_action_load"));
            }
        }
    }
    /**
     * Runs on a background thread when a group is created. It sends a grey tip message (typeface
     * song_typeface, size 9, colour 0x6e6e6e) naming the creator, saves it locally, updates the
     * conversation, and broadcasts the new message id. The UI part then cancels the timeout, shows
     * a toast and returns the new channel under "channel" with result code 1.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(CreateGroupSuccessEvent createSuccessEvent) {
        final ChannelPojo cpojo = createSuccessEvent.getmChannelPojo();

        Method.FontInfo fontInfo = new Method.FontInfo();
        fontInfo.szFontType = getResources().getString(R.string.song_typeface);
        fontInfo.fontSize = 9;
        fontInfo.fontColor = 0x6e6e6e;

        String pid = TimeBasedUUIDGenerator.generateId();
        String groupTip = MyApp.getInstance().getAccount().getName() + getResources().getString(R.string.yqdjjrqz);

        byte send[] = RequestTCPMessage.GroupMessage3(cpojo.getChannelId(), cpojo.getChannelName(), MyApp.getInstance().getAccount().getUserid(), MyApp.getInstance().getAccount().getName(), Method.MessageType.MessageType_Tip, groupTip, fontInfo, pid, userIds);
        PushSDK.getInstance().sendData(getApplication(), send);

        long messageId = MessagePojo.saveTipMessage(groupTip, cpojo.getChannelId(), pid);
        ConversationPojo.saveBatch(MyApp.getInstance().getAccount().getUserid(), cpojo.getChannelId(), 0, MyApp.getInstance().getAccount().getName() + ":" + groupTip, 1);
        Intent intent = new Intent("im_receive_msg");
        intent.putExtra("messageid", messageId);
        sendBroadcast(intent);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (waitCreateDialog != null) {
                    waitCreateDialog.dismiss();
                    mHandler.removeCallbacks(timeOut);
                }

                // Skips the toast and result when inputView is null; the dialog and timeout above
                // are handled either way.
                if (EditBqSelPeopleActivity.this == null || inputView == null) {
                    return;
                }

                Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.cjq) + cpojo.getChannelName() + getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
                Intent intent = getIntent();
                intent.putExtra("channel", cpojo);

                setResult(1, intent);
                finish();
            }
        });
    }
    /**
     * On the main thread: stops the wait dialog and timeout and shows a failure toast. The screen
     * stays open, so the user can try again from the name dialog.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(CreateGroupFailedEvent errorEvent) {
        if (waitCreateDialog != null) {
            waitCreateDialog.dismiss();
            mHandler.removeCallbacks(timeOut);
        }
        if (EditBqSelPeopleActivity.this != null)
            Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.cjqzsb), Toast.LENGTH_SHORT).show();

    }
    /**
     * Acts only on events for groupId. It sends a tip listing the added names from getPersonName
     * and saves it locally. If the user created the channel, it also writes the tip into that
     * conversation's last message and broadcasts a refresh. The UI step cancels addtimeOut, shows
     * a toast and finishes.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(AddGroupMumberSuccessEvent successEvent) {
        if (successEvent.getSzGroupID().equals(groupId)) {
            Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.szFontType = getResources().getString(R.string.song_typeface);
            fontInfo.fontSize = 9;
            fontInfo.fontColor = 0x6e6e6e;

            ChannelPojo channelPojo = new Select().from(ChannelPojo.class).where("cid=?", groupId).executeSingle();
            String groupName = "";
            if (channelPojo != null) {
                groupName = channelPojo.getChannelName();
            }
            String pid = TimeBasedUUIDGenerator.generateId();
            String groupTip = getPersonName() + " " + getResources().getString(R.string.jrqz);

            byte send[] = RequestTCPMessage.GroupMessage3(groupId, groupName, MyApp.getInstance().getAccount().getUserid(), MyApp.getInstance().getAccount().getName(), Method.MessageType.MessageType_Tip, groupTip, fontInfo, pid, userIds);
            PushSDK.getInstance().sendData(getApplication(), send);

            long messageId = MessagePojo.saveTipMessage(groupTip, groupId, pid);
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", messageId);
            sendBroadcast(intent);
            if (channelPojo != null && channelPojo.getCreateId().equals(MyApp.getInstance().getAccount().getUserid())) {//由本人建群
                ConversationPojo conversation = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), channelPojo.getChannelId(), MyApp.getInstance().getAccount().getCid()).executeSingle();
                if (conversation != null) {
                    conversation.setLastMsg((MyApp.getInstance().getAccount().getName() + ":" + groupTip));
                    conversation.save();
                    conversation.update(true, conversation.getTid());
                    sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        mHandler.removeCallbacks(addtimeOut);
                    }

                    if (EditBqSelPeopleActivity.this != null) {
                        Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.tjqcycg), Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            });
        }


    }

    /**
     * Reply to request(). It cancels the member timeout and closes the progress dialog, then
     * replaces idsMap with the group's members, so loadPerson shows only them in delete and
     * atperson modes. A non-empty "pid" extra also switches on add mode.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetGroupInfoSuccessEvent groupInfoSuccessEvent) {
        Method.GroupInfo2 groupInfo = groupInfoSuccessEvent.getGroupInfo();

        if (requestmembertimeOut != null) {
            mHandler.removeCallbacks(requestmembertimeOut);
        }
        dismissProgressDialog();

        int count = groupInfo.szGroupUserList.size();
        idsMap.clear();
        groupId = EditBqSelPeopleActivity.this.getIntent().getStringExtra("pid");
        if (!TextUtils.isEmpty(groupId)) {
            isAddModel = true;
        }
        for (int i = 0; i < count; i++) {
            String loginName = groupInfo.szGroupUserList.get(i);
            idsMap.put(loginName, true);
        }

        loadPerson();
    }
    /**
     * Same flow as the add success subscriber, but for deletions: the tip lists the removed names,
     * and the UI step cancels deletetimeOut before finishing.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(DelGroupMumberSuccessEvent delEvent) {
        if (delEvent.getSzGroupID().equals(groupId)) {
            Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.szFontType = getResources().getString(R.string.song_typeface);
            fontInfo.fontSize = 9;
            fontInfo.fontColor = 0x6e6e6e;

            ChannelPojo channelPojo = new Select().from(ChannelPojo.class).where("cid=?", groupId).executeSingle();
            String groupName = "";
            if (channelPojo != null) {
                groupName = channelPojo.getChannelName();
            }
            String pid = TimeBasedUUIDGenerator.generateId();
            String groupTip = getPersonName() + " " + getResources().getString(R.string.exist_group);

            byte send[] = RequestTCPMessage.GroupMessage3(groupId, groupName, MyApp.getInstance().getAccount().getUserid(), MyApp.getInstance().getAccount().getName(), Method.MessageType.MessageType_Tip, groupTip, fontInfo, pid, userIds);
            PushSDK.getInstance().sendData(getApplication(), send);

            long messageId = MessagePojo.saveTipMessage(groupTip, groupId, pid);
            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", messageId);
            sendBroadcast(intent);
            if (channelPojo != null && channelPojo.getCreateId().equals(MyApp.getInstance().getAccount().getUserid())) {//由本人建群
                ConversationPojo conversation = new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?", MyApp.getInstance().getAccount().getUserid(), channelPojo.getChannelId(), MyApp.getInstance().getAccount().getCid()).executeSingle();
                if (conversation != null) {
                    conversation.setLastMsg((MyApp.getInstance().getAccount().getName() + ":" + groupTip));
                    conversation.save();
                    conversation.update(true, conversation.getTid());
                    sendBroadcast(new Intent("zwtx_action_refersh_conversation"));
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        mHandler.removeCallbacks(deletetimeOut);
                    }
                    if (EditBqSelPeopleActivity.this != null) {
                        Toast.makeText(EditBqSelPeopleActivity.this, getResources().getString(R.string.scqcycg), Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
            });
        }
    }

    /**
     * Raw Comparator over SimpleMsgItem that orders by getId converted to Long, ascending. A
     * non-numeric id throws NumberFormatException while sorting.
     */
    class SortByTime implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {    //实现接口中的方法
            SimpleMsgItem s1 = (SimpleMsgItem) o1;
            SimpleMsgItem s2 = (SimpleMsgItem) o2;

            return Long.valueOf(s1.getId()).compareTo(Long.valueOf(s2.getId()));
        }

    }
}
