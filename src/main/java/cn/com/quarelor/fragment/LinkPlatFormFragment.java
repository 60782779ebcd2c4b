/*
 * Shows a paged task list for the linked-handling platform, split into tabs whose titles, icons
 * and server type codes come from a JSON array passed in the arguments or read from Constant.
 * onCreate sets process-wide flags and registers a broadcast receiver, and onDestroy undoes both.
 * onCreateView builds the tabs through initSegmentView, which must run before any list or count
 * request because it fills types and documentTitles. requestTaskData loads one page of the
 * selected tab and also refreshes the per-tab badge counts through requestNum. Each row action
 * (favourite, recall, force back, return, delay, supervise reply, transfer) sends its own HTTP
 * request, and on success resets pageNum to 0 and reloads the current tab.
 */
package cn.com.quarelor.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.WebViewActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.LinkPlatFormAdapter;
import cn.com.quarelor.oa.fragment.BaseFragment;
import cn.com.quarelor.oa.fragment.BqFragment;
import cn.com.quarelor.oa.fragment.MailDetailFragment;
import cn.com.quarelor.oa.fragment.TaskSearchFragment;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.OARefrshEvent;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.speech.SignEditWindow;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.LogsUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.CustomSegment;
import cn.com.quarelor.oa.widgets.SignEditPopuWin;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.tools.ToolBox;

import com.activeandroid.util.Log;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment behind the linked-handling task list; it also receives the row button clicks relayed by
 * LinkPlatFormAdapter and list item clicks through onItemClick.
 */
public class LinkPlatFormFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Pull-to-refresh list; load-more is switched on only after a page comes back with exactly 10
     * rows.
     */
    private XListView lv;

    private LinkPlatFormAdapter adapter;

    private CustomSegment segment;

    /**
     * Page index sent as the "column" parameter; refreshes reset it to 0 and each non-empty page
     * increments it, so after a first page of 10 rows a load-more sends column=1.
     */
    private int pageNum;

    /**
     * isFirst is set while the very first list request is pending, and onResume skips its reload
     * during that time; isShowDb and isShowAll each add one extra tab; isShowOther switches the
     * list to another person's tasks.
     */
    private boolean isShowOther, isFirst, isShowDb,isShowAll;

    private String msg, title;

    /**
     * Index of the selected tab, used to look up the server type code in types; every successful
     * row action reloads this tab.
     */
    private int tabIndex;

    private Handler handler;

    /**
     * Badge count per tab, sized to tabSize in initSegmentView and filled by requestNum from the
     * count response.
     */
    private int taskNum[];
    protected Dialog opendDialog;

    /**
     * Real names of the task persons, built once on the first tap of the person action and then
     * reused for the chooser dialog.
     */
    private String[] names;

    /**
     * Person whose tasks are listed; its user id goes into the list, count and most action
     * requests.
     */
    private PersonModel currentModel;

    /**
     * JSON array of tab descriptors from the arguments; when empty, initSegmentView falls back to
     * the stored LINKPLATFORM_DOCUMENTS1 value.
     */
    private String platFormDocuments;

    /**
     * Reads the "S" string extra as a JSON object and hands it to WordTool.callHand; a missing
     * extra is ignored and malformed JSON is only logged.
     */
    private BroadcastReceiver recvToDoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String s = intent.getStringExtra("S");
                if (s == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject(s);
                WordTool.callHand(getActivity(),jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Optional item filters from the arguments; each is added to the list request only when
     * non-empty, and zbxxItemId is also passed to the count request and to the search screen.
     */
    private String zbxxItemId;
    private String ycItemId;

    /**
     * Prepares the shared settings and adapter before any view exists, so the click listeners are
     * ready when initSegmentView attaches the adapter to the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These global values apply only while this screen lives; onDestroy restores each of them,
        // so any new setting added here needs a matching reset there.
        Constant.SET_WORKFLOW_URL("true");
        Constant.putValue("SHOW_EDIT_HAND_WRITE", "0");
        Constant.putValue("IS_LINK_PLATFORM","1");
        ToolBox.getInstance().setSignSpan(0);
        handler = new Handler();
        tabIndex = 0;
        title = "联动办理";
        // Without arguments the defaults stay in place: no extra tabs, the signed-in account, and
        // the default title.
        if (getArguments() != null) {
            isShowDb = getArguments().getBoolean("isShowDb", false);
            isShowAll = getArguments().getBoolean("isShowAll",false);
            isShowOther = getArguments().getBoolean("isShowOther", false);
            platFormDocuments = getArguments().getString("PLAT_DOCUMENTS","");
            title = getArguments().getString("title", "联动办理");
            zbxxItemId = getArguments().getString("zbxxItemId");
            ycItemId = getArguments().getString("ycItemId");
        }
        // With isShowOther off the signed-in account is used; otherwise the first task person is
        // used, or a blank PersonModel when there is none, and requestTaskData and requestNum
        // return without sending a request whenever its user id is empty.
        if (!isShowOther) {
            currentModel = MyOAApp.getInstance().getAccount();
        } else if (MyOAApp.getInstance().getTaskPerson() == null || MyOAApp.getInstance().getTaskPerson().isEmpty()) {
            currentModel = new PersonModel();
        } else {
            currentModel = MyOAApp.getInstance().getTaskPerson().get(0);
        }
        adapter = new LinkPlatFormAdapter(getActivity());
        // The adapter tags each row button with its TaskModel, which is how every listener below
        // finds the task it acts on.
        adapter.setFavListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskModel taskModel = (TaskModel) v.getTag();
                favAction(taskModel);
            }
        });

        // Chooses the action by task type: type 0 opens the delay dialog, type 45 asks for a
        // return reason, a task marked force-back "1" is taken back directly, and any other task
        // is recalled through toGetBack.
        adapter.setGetBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TaskModel taskModel = (TaskModel) v.getTag();
                if (taskModel.getType() == 0) {
                    showGetBackDialog(taskModel);
                } else if(taskModel.getType() == 45){
                    showWaitedGetBackDialog(taskModel);
                }else if ("1".equals(taskModel.getIsForceBack())) {
                    //是否可以直接拿回。
                    toForceBack(taskModel);
                } else {
                    toGetBack(taskModel);
                }
            }
        });
        // A null tag is ignored; type 45 rows open the transfer choice in showMore, and all other
        // rows open the supervise reply window.
        adapter.setStatusListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TaskModel taskModel = (TaskModel) v.getTag();
                if (taskModel != null) {
                    if (taskModel.getType() == 45) {
                        showMore(taskModel);
                    } else {
                        showGetDBDialog(taskModel);
                    }
                }
            }
        });

        // From API 33 the three-argument form is used so the receiver is registered as not
        // exported; older platforms take the two-argument form. onDestroy unregisters it through
        // the same activity.
        IntentFilter recvToDoFilter = new IntentFilter("cn.com.quarelor.pro.ui.RECVTODO_LISTVIEW");
        if (Build.VERSION.SDK_INT >= 33) {
            getActivity().registerReceiver(recvToDoReceiver, recvToDoFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(recvToDoReceiver, recvToDoFilter);
        }
    }

    /**
     * Asks for a return reason; an empty reason only shows a toast, and a non-empty one is sent
     * through toGetBackGC.
     */
    private void showWaitedGetBackDialog (final TaskModel taskModel) {
        SignEditPopuWin signEditPopuWin = new SignEditPopuWin(getActivity(),"","退回理由",false,false,true,false);
        signEditPopuWin.create(new SignEditPopuWin.SignCallBack() {
            @Override
            public void callBack(String text, int type) {
                if (TextUtils.isEmpty(text)) {
                    showToast("请输入退回理由!");
                } else {
                    toGetBackGC(taskModel,text);
                }
            }

            @Override
            public void cancel() {

            }
        }).show();
    }

    /**
     * Posts the process id as recId with the current user id; a body containing "success" resets
     * to page 0 and reloads the current tab with the spinner, and any other body only shows a
     * failure toast.
     */
    private void recvKfqTask(final TaskModel taskModel){
        showLoadImg();
        Map<String, String> params = new HashMap<String, String>();
        params.put("recId", taskModel.getProcessId());
        params.put("userId", currentModel.getUserId());
        getHttpClient().post().url(ApiUtil.getInstance().KFQ_TO_RECDOC_SQ_URL()).params(params).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                // The response can arrive after the fragment has been detached, so nothing further
                // is done without an activity.
                if (getActivity() == null) return;
                dismissLoadImg();
                if (body.contains("success")) {
                    Utils.showToast("收取成功!", getActivity());
                    pageNum = 0;
                    requestTaskData(tabIndex, true, true);
                } else {
                    Utils.showToast("收取失败!", getActivity());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (getActivity() == null) return;
                dismissLoadImg();
                Utils.showToast("收取失败，请重试!", getActivity());
            }
        });
    }

    /**
     * Translates a label into a state code through ysCommentMap: "1" opens the transfer choice,
     * and any other code is sent as the receive state. For example, the third label gives "4",
     * which recvState puts into its URL.
     */
    private void showTake(String value,final TaskModel taskModel) {
        String state = ysCommentMap.get(value);
        if ("1".equals(state)) {
            showMore(taskModel);
        }else {
            recvState(taskModel,state);
        }
    }

    /**
     * Sends the receipt state through a GET whose URL template takes the receive id and the state
     * code; a non-empty body containing "success" clears the list and reloads page 0 of the
     * current tab.
     */
    private void recvState(final TaskModel taskModel,String state) {
        final String url = String.format(ApiUtil.getInstance().TABLE_UPDATE_RECEIVE_STATE(),taskModel.getReceiveId(),state);
        getHttpClient().get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                try {
                    dismissLoadImg();
                    if (!TextUtils.isEmpty(body)) {
                        if (body.contains("success")) {
                            Utils.showToast("已收件操作成功", getActivity());
                            // Clearing the adapter before reloading removes the stale rows at once
                            // instead of keeping them until the response arrives.
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            pageNum = 0;
                            requestTaskData(tabIndex, false, true);
                        } else {
                            Utils.showToast("已收件操作失败", getActivity());
                        }
                    } else {
                        Utils.showToast("已收件操作失败", getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error) {
                try {
                    error.printStackTrace();
                    Utils.showToast("请求服务器失败", getActivity());
                    dismissLoadImg();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Server type code for each tab index, filled by initSegmentView and set back to null in
     * onDestroyView; every list request reads types[tab].
     */
    private int[] types = null;

    /**
     * Loads one page of the given tab. showLoading shows the spinner, and refersh tells
     * parseTaskData to start the list over rather than append. Callers reset pageNum to 0 before a
     * refresh and leave it unchanged for load-more.
     */
    private void requestTaskData(final int tab, final boolean showLoading, final boolean refersh) {
        if (getActivity() == null) return;
        Log.d("TaskNewFragment", "currentModeluserid=" + currentModel.getUserId());
        if (TextUtils.isEmpty(currentModel.getUserId())) {
            dismissLoadImg();
            return;
        }
        // Badge counts and other listeners subscribed to OARefrshEvent are refreshed on every list
        // load, including load-more.
        requestNum();
        EventBus.getDefault().post(new OARefrshEvent());

        final int mtype = types[tab];
        String url = ApiUtil.getInstance().getLinkPlatFormTodoList();

        if (showLoading) {
            showLoadImg();
        }

        try {
            Map<String, String> params = new HashMap<String, String>();
            // pagesize is fixed at 10, which is the same number the success handler compares
            // against to decide whether another page may exist.
            params.put("column", String.valueOf(pageNum));
            params.put("type", String.valueOf(mtype));
            params.put("pagesize", String.valueOf(10));
            params.put("userId", currentModel.getUserId());
            if (!TextUtils.isEmpty(zbxxItemId)) {
                params.put("zbxxItemId", zbxxItemId);
            }
            if (!TextUtils.isEmpty(ycItemId)) {
                params.put("ycItemId", ycItemId);
            }

            // For type codes other than 0, 1 and 3, and only when the app name contains the
            // matched text, the query starting at "?itemIds" is cut off, so "…/list?itemIds=…" is
            // requested as "…/list".
            if (mtype != 0 && mtype != 1 && mtype != 3 && Constant.APP().contains("开发区") && url.contains("?itemIds")) {
                int end = url.indexOf("?itemIds");
                url = url.substring(0, end);
            }

            if (Constant.APP().contains("市委")) {
                params.put("deptInfoDic", "phDepSty");
            }
            Log.d("TaskNewFragment", "开始调用接口刷新列表");
            // Cancelling the previous request with the same tag keeps a slower earlier response
            // from filling the list after a tab switch; onDestroy cancels the same tag.
            getHttpClient().cancelTag("todolist");
            getHttpClient().post().addHeader("Connection","close").url(url).params(params).tag("todolist").build().execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONArray jsonArray) {
                    if (getActivity() == null) return;
                    // Clearing isFirst here lets onResume reload the list again on later resumes.
                    isFirst = false;
                    dismissLoadImg();
                    try {
                        parseTaskData(jsonArray, refersh, mtype);

                        // A full page of 10 rows may have more behind it, so load-more is enabled;
                        // a shorter page ends paging for this tab.
                        if (jsonArray.length() == 10) {
                            lv.setPullLoadEnable(true);
                        } else {
                            lv.setPullLoadEnable(false);
                        }

                        if (pageNum == 0) {

                        }
                    } catch (Exception e) {
                        // A page that fails to parse still stops the pull indicator, so the list
                        // does not stay in its loading state.
                        loadFinish(refersh);
                        showToast(R.string.oa_server_err);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    if (getActivity() == null) return;
                    error.printStackTrace();
                    isFirst = false;
                    dismissLoadImg();
                    loadFinish(refersh);
                    // Only a failed first page shows the error toast and is written to the log; a
                    // failed load-more just stops its indicator.
                    if (pageNum == 0) {//刷新操作出错
                        showToast(R.string.oa_server_err);
                        LogsUtil.saveLogOk("请求列表异常：" + error.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            dismissLoadImg();
            showToast(R.string.oa_server_err);
        }
    }

    @SuppressWarnings("unchecked")
    private void parseTaskData(JSONArray jsonArray, boolean refersh, int type) throws Exception {

        List<TaskModel> models = adapter.parseTaskData(jsonArray,type);

        if (refersh) {
            lv.removeAnimation();
            adapter.addAll(models);
            if (models.isEmpty())
                pageNum = 0;
            else
                pageNum++;
        } else {
            adapter.addmore(models);
            if (!models.isEmpty())
                pageNum++;
        }
        adapter.notifyDataSetChanged();
        loadFinish(refersh);
        // After a refresh with rows the list is scrolled back to the top.
        if (refersh && adapter.getCount() > 0) {
            lv.setSelection(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The home action closes the whole activity and shows the title taken from the arguments.
        setHomeAction(new ActionBar.Action() {
            @Override
            public void performAction(View view) {
                getActivity().finish();
            }

            @Override
            public String getTitleMsg() {
                return title;
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public String getTitle() {
                return null;
            }
        });

        // The person-switching action is added before the view is built, so it is in place once
        // the list appears.
        setUserDataItem();
        View mainView = inflater.inflate(R.layout.oa_sub_task_center, container, false);
        mainView.findViewById(R.id.button1).setVisibility(View.GONE);
        // The loading text view is registered with the base fragment; its visibility is what the
        // tab filter checks.
        initLoadImg((TextView) mainView.findViewById(R.id.load));
        segment = (CustomSegment) mainView.findViewById(R.id.main);
        lv = (XListView) mainView.findViewById(android.R.id.list);
        // segment and lv must be assigned before this call, because it configures both and starts
        // the first request.
        initSegmentView();
        return mainView;
    }

    /**
     * Builds the tabs from a JSON array whose entries hold a string resource name under "title", a
     * drawable name under "icon" and a numeric string under "type". The extra tabs are appended
     * after them: supervise with type 7, then all with type 15. For example, 3 entries with both
     * flags set give tabSize 5, supervise at index 3 and all at index 4.
     */
    private void initSegmentView() {
        //动态添加待办已办列表
        try {
            String lst = "";
            if (!TextUtils.isEmpty(platFormDocuments)) {
                lst = platFormDocuments;
            } else {
                lst = Constant.getValue("LINKPLATFORM_DOCUMENTS1");
            }
            JSONArray ja = new JSONArray(lst);
            tabSize = ja.length();
            if(isShowDb){
                tabSize++;
            }
            if(isShowAll) {
                tabSize++;
            }
            documentTitles = new String[tabSize];
            int livIndex[] = new int[tabSize];
            types = new int[tabSize];
            JSONObject jsonObject = null;
            for (int i = 0; i < ja.length(); i++) {
                jsonObject = ja.getJSONObject(i);
                // Both names are looked up by reflection in the R classes of the
                // cn.com.quarelor.oa package; getInt ignores its argument for these static fields.
                // A name with no matching field throws and lands in the catch below, leaving the
                // tabs unset.
                Field field = Class.forName("cn.com.quarelor.oa.R$string").getField(jsonObject.getString("title"));
                documentTitles[i] = getString(field.getInt(field));

                Field livField = Class.forName("cn.com.quarelor.oa.R$drawable").getField(jsonObject.getString("icon"));
                livIndex[i] = livField.getInt(livField);
                types[i] = Integer.parseInt(jsonObject.getString("type"));
            }
            if (isShowDb) {
                // 同时显示“全部”时，督办位于倒数第二个
                int dbIndex = isShowAll ? tabSize - 2 : tabSize - 1;
                documentTitles[dbIndex] = getString(R.string.oa_supervise);
                livIndex[dbIndex] = R.drawable.oa_icon_db;
                types[dbIndex] = 7;
            }
            if (isShowAll) {
                documentTitles[tabSize - 1] = getString(R.string.oa_all);
                livIndex[tabSize - 1] = R.drawable.oa_icon_all_zwt;
                types[tabSize-1] = 15;
            }
            segment.initTabItems(tabSize);
            // Badge counts are sized to match the tabs, so requestNum can index them by tab
            // position.
            taskNum = new int[tabSize];
            segment.initData(documentTitles, livIndex);
            int cols = tabSize;
            // Reports true while the loading view is visible, so the segment can tell that a list
            // load is still running.
            segment.setFilterListener(new CustomSegment.FliterListener() {

                @Override
                public boolean filter() {
                    if (loadView != null && loadView.getVisibility() == View.VISIBLE) {
                        return true;
                    }
                    return false;
                }
            });
            // The clicked view's tag carries its tab index; switching tabs always loads page 0
            // with the spinner.
            segment.setDelegateListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int index = (Integer) v.getTag();
                    tabIndex = index;
                    pageNum = 0;
                    requestTaskData(index, true, true);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        // tabIndex is 0 from onCreate, so a view rebuilt after a tab switch reselects the tab that
        // was last chosen.
        if (tabIndex != 0) {
            segment.chooseTabIndex(tabIndex);
        }

        // Only app names containing either matched text load more automatically when scrolling to
        // the end; the transition effect also differs by app name.
        if (Constant.getValue("APP_NAME").contains("高淳") || Constant.getValue("APP_NAME").contains("协同办公")) {
            lv.setAutoLoadEnable(true);
            lv.setTransitionEffect(0);
        } else {
            lv.setTransitionEffect(2);
        }

        // Load-more stays off until a first page of exactly 10 rows arrives.
        lv.setPullLoadEnable(false);
        lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh starts again from page 0, while load-more keeps pageNum so the
                // next page is requested.
                pageNum = 0;
                requestTaskData(tabIndex, false, true);
            }

            @Override
            public void onLoadMore() {

                requestTaskData(tabIndex, false, false);
            }
        });

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);


        // Only the first build of the view triggers the initial load of tab 0 and sets isFirst; a
        // rebuild while that load is still pending just hides the spinner.
        if (!isFirst) {
            isFirst = true;
            requestTaskData(0, true, true);
        } else {
            dismissLoadImg();
        }
    }

    /**
     * Number of tabs, counting the supervise and all tabs when they are shown.
     */
    private int tabSize = 0;

    /**
     * 查找action
     */
    private void setActionSearch() {
        addRightAction(new ActionBar.Action() {
            public void performAction(View view) {
                Bundle bundle = new Bundle();
                if (Constant.getValue("SEARCH_ALL", 0) == 1) {
                    bundle.putInt("type", 15);// 显示全部类型
                } else {
                    bundle.putInt("type", types[tabIndex]);
                }
                if (!TextUtils.isEmpty(zbxxItemId)) {
                    bundle.putString("zbxxItemId", zbxxItemId);
                }
                bundle.putString("loadUrl", ApiUtil.getInstance().getMainTodoList());

                if (isShowOther && MyOAApp.getInstance().getTaskPerson() != null && !MyOAApp.getInstance().getTaskPerson().isEmpty()) {
                    bundle.putString("userId",currentModel.getUserId());
                }
                FragmentUtil.navigateToInNewActivity(getActivity(), TaskSearchFragment.class, bundle);
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_search;
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        });
    }

    /**
     * 更新titlebar信息
     */
    private void setUserDataItem() {
        if (isShowOther && MyOAApp.getInstance().getTaskPerson() != null && !MyOAApp.getInstance().getTaskPerson().isEmpty()) {
            addRightAction(new ActionBar.Action() {
                public void performAction(View view) {
                    if (names == null) {
                        List<PersonModel> persons = MyOAApp.getInstance().getTaskPerson();
                        names = new String[persons.size()];
                        for (int i = 0; i < persons.size(); i++) {
                            names[i] = persons.get(i).getRealName();
                        }
                    }

                    Dialog dialog = new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder).setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            currentModel = MyOAApp.getInstance().getTaskPerson().get(which);
                            removeRightActions();
                            initData();
                        }
                    }).create();
                    dialog.show();
                }

                @Override
                public String getTitle() {
                    return currentModel.getRealName();
                }

                @Override
                public int getDrawable() {
                    return 0;
                }

                @Override
                public String getTitleMsg() {
                    return null;
                }
            });
        }
    }

    /**
     * Re-adds the person action, then reloads page 0 of the tab the segment last had selected,
     * with the spinner, for the newly chosen person.
     */
    private void initData() {
        setUserDataItem();
        pageNum = 0;
        int tab = segment.getLastItem();
        requestTaskData(tab, true, true);
    }

    /**
     * Stops whichever indicator matches the request: a refresh also stamps the refresh time, a
     * load-more only ends the footer spinner.
     */
    private void loadFinish(boolean refersh) {
        if (refersh) {
            lv.stopRefresh();
            lv.setRefreshTime(Utils.getTime());
        } else
            lv.stopLoadMore();
    }

    /**
     * 列表点击事件
     *
     * @param parent   the AdapterView where the click happened.
     * @param view     the view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position the position of the view in the adapter.
     * @param id       the row id of the item that was clicked.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TaskModel model = (TaskModel) parent.getItemAtPosition(position);
        if (model == null) return;

        int type = model.getType();
        if (-1 == type) {//意见
            Bundle bundle = new Bundle();
            bundle.putString("sub", model.getCommentJson());
            FragmentUtil.navigateToInNewActivity(getActivity(), BqFragment.class, bundle);
            return;
        }else if(45 == type){//联动综合查看
            doViewLDZHInfo(model);
            return;
        }

        if (!TextUtils.isEmpty(model.getMessageId())) {
            // message_type "1" keeps the sent icon and any other value uses the received icon.
            int drawbleId = R.drawable.oa_mail_icon_sent;
            if (model.getMessage_type().equals("1"))
                drawbleId = R.drawable.oa_mail_icon_sent;
            else
                drawbleId = R.drawable.oa_mail_icon_rec;
            Bundle bundle1 = new Bundle();
            bundle1.putInt("drawable", drawbleId);
            MailItem item = new MailItem();
            item.title = model.getTitle();
            // The mail date is the send time when present and the task time otherwise.
            if (!TextUtils.isEmpty(model.getSendTime())) {
                item.date = model.getSendTime();
            } else {
                item.date = model.getTime();
            }
            item.messageId = model.getMessageId();
            item.otherName = model.getPostName();
            bundle1.putInt("drawable", drawbleId);
            bundle1.putSerializable("model", item);
            // The mail detail screen is told to refresh.
            bundle1.putBoolean("refersh", true); // 需要刷新
            FragmentUtil.navigateToInNewActivity(getActivity(), MailDetailFragment.class, bundle1);
        } else {
            // A row counts as a meeting when it has a meeting URL or is flagged "1"; a flagged row
            // with no URL only shows a toast. The query appends the process id and the signed-in
            // account's user id, not currentModel's.
            if (!TextUtils.isEmpty(model.getHyFwUrl()) || "1".equals(model.getIsHy())) {
                if (TextUtils.isEmpty(model.getHyFwUrl())) {
                    showToast(R.string.oa_url_empty);
                    return;
                }
                String loadUrl = model.getHyFwUrl() + String.format("?applyId=%s&userId=%s&guid=1&type=2",model.getProcessId(), MyOAApp.getInstance().getAccount().getUserId());
                Intent intent = new Intent(getContext(),WebActivity.class);
                intent.putExtra("title","会议");
                intent.putExtra("urladdress", loadUrl);
                getActivity().startActivity(intent);
            }else if("2".equals(model.getMessage_type())){
                // message_type "2" always passes true as the last argument; other rows pass false
                // only when the task type is 0.
                WordTool.callHand(getActivity(), "",model,true);
            }else {
                WordTool.callHand(getActivity(), "",model, model.getType()==0 ? false : true);
            }
        }
    }

    /**
     * Fills the instance id into the combined-view URL template and opens it in WebViewActivity
     * under a fixed title.
     */
    private void doViewLDZHInfo(TaskModel model) {
        String url = String.format(ApiUtil.getInstance().QXLD_ZHTORECDOC_URL(), model.getInstanceId());
        Intent intent = new Intent(getContext(),WebViewActivity.class);
        intent.putExtra("title","联动办理");
        intent.putExtra("url", url);
        getActivity().startActivity(intent);
    }



    /**
     * Restores the four global values changed in onCreate, cancels any pending list request and
     * unregisters the receiver registered in onCreate; without these steps other screens would
     * keep this screen's settings.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Constant.SET_WORKFLOW_URL("");
        Constant.putValue("SHOW_EDIT_HAND_WRITE", "1");
        Constant.putValue("IS_LINK_PLATFORM","0");
        ToolBox.getInstance().setSignSpan(10);
        getHttpClient().cancelTag("todolist");
        getActivity().unregisterReceiver(recvToDoReceiver);
    }

    /**
     * Recalls a sent task; a missing step index stops with a toast and no request. The two app
     * names matched here use a URL template that also takes the process id. A body containing
     * "yes" clears and reloads page 0, a body containing "no" shows a toast, and any other body
     * only hides the spinner.
     */
    private void toGetBack(final TaskModel model) {
        if (TextUtils.isEmpty(model.getStepIndex())) {
            Utils.showToast("暂且无法收回", getActivity());
            return;
        }
        showLoadImg();
        String url = "";
        if (Constant.APP().contains("市府办oa") || Constant.APP().contains("市委办oa")) {
            url = String.format(ApiUtil.getInstance().ZFB_RECYCLE_TASK_URL(), model.getInstanceId(), model.getStepIndex(), currentModel.getUserId(), model.getStatus(), model.getProcessId());
        } else {
            url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(), model.getInstanceId(), model.getStepIndex(), currentModel.getUserId(), model.getStatus());
        }
        getHttpClient().get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                try {
                    dismissLoadImg();
                    if (body.contains("yes")) {
                        Utils.showToast("收回成功", getActivity());
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestTaskData(tabIndex, false, true);
                    } else if (body.contains("no")) {
                        Utils.showToast("无法收回", getActivity());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error) {
                try {
                    error.printStackTrace();
                    Utils.showToast("请求服务器失败", getActivity());
                    dismissLoadImg();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Maps each action label to the receive state code used by showTake; "1" opens the transfer
     * choice, and the other codes are sent through recvState.
     */
    private HashMap<String,String> ysCommentMap = new HashMap<String,String>(){{
        put("转办","1");
        put("不办理","3");
        put("其它","4");
    }};

    /**
     * The same three labels as the keys of ysCommentMap, in the same order.
     */
    private String []ysComments = new String [] { "转办","不办理","其它" };

    /**
     * Opens the sign window with recording and dragging hidden; whatever text it returns, empty or
     * not, is sent as the supervise reply.
     */
    private void showGetDBDialog(final TaskModel model) {
        SignEditWindow signEditWindow = new SignEditWindow(getActivity(),"",null,false,false,true);
        signEditWindow.hideRecordImg();
        signEditWindow.hideDragBtn();
        signEditWindow.create(new SignEditWindow.SignCallBack() {
            @Override
            public void callBack(String text, int type) {
                toGetDBGC(model, text);
            }

            @Override
            public void cancel() {

            }
        }).show();
    }

    /**
     * Posts the reply with the instance id and the signed-in account's user id. A body containing
     * "fail" counts as failure and any other body as success, which reloads page 0 with the
     * spinner.
     */
    private void toGetDBGC(final TaskModel model, String text) {
        showLoadImg();
        Map<String, String> params = new HashMap<String, String>();
        params.put("instanceId", model.getInstanceId());
        params.put("replyContent", text);
        params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        String url = ApiUtil.getInstance().ZWT_SUPERVISEREPLYFORLDZH();
        getHttpClient().post().url(url).params(params).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                if (getActivity() == null) return;
                try {
                    dismissLoadImg();
                    if (body.contains("fail")) {
                        Utils.showToast("回复失败!", getActivity());
                    } else {
                        Utils.showToast("回复成功!", getActivity());
                        pageNum = 0;
                        requestTaskData(tabIndex, true, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                dismissLoadImg();
                Utils.showToast("回复失败，请重试!", getActivity());
            }
        });
    }

    /**
     * Expects the window to return "days#reason"; the text is split on '#' so that, for example,
     * "3#late" becomes delay day "3" and reason "late". An empty text only shows a toast.
     */
    private void showGetBackDialog(final TaskModel model) {
        SignEditPopuWin signEditPopuWin = new SignEditPopuWin(getActivity(),"","",false,false,true,true);
        signEditPopuWin.create(new SignEditPopuWin.SignCallBack() {
            @Override
            public void callBack(String text, int type) {
                if (TextUtils.isEmpty(text)) {
                    showToast("请输入延期理由!");
                } else {
                    final String[] splits = text.split("#");
                    applyForDelay(model, splits);
                }
            }

            @Override
            public void cancel() {

            }
        }).show();
    }

    /**
     * Posts splits[0] as the delay day and splits[1] as the reason, with the signed-in account's
     * user id. A body containing "fail" counts as failure; anything else reloads page 0 with the
     * spinner.
     */
    private void applyForDelay(final TaskModel model, final String[] splits) {
        showLoadImg();
        Map<String, String> params = new HashMap<String, String>();
        params.put("instanceId", model.getInstanceId());
        params.put("delayReason", splits[1]);
        params.put("delayDay", splits[0]);
        params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        String url = ApiUtil.getInstance().ZWT_APPLYFORDELAYMOBILE();
        getHttpClient().post().url(url).params(params).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                if (getActivity() == null) return;
                try {
                    dismissLoadImg();
                    if (body.contains("fail")) {
                        Utils.showToast("延期失败!", getActivity());
                    } else {
                        Utils.showToast("延期成功!", getActivity());
                        pageNum = 0;
                        requestTaskData(tabIndex, true, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                dismissLoadImg();
                Utils.showToast("延期失败，请重试!", getActivity());
            }
        });
    }

    /**
     * Sends the return as a JSON string body holding the trimmed reason. A body containing
     * "success" clears and reloads the list, a body containing "fail" shows a toast, and any other
     * body only hides the spinner.
     */
    private void toGetBackGC(final TaskModel model,String reason) {
        showLoadImg();
        JSONObject json = new JSONObject();
        try {
            json.put("instanceId", model.getInstanceId());
            json.put("backReason", reason.trim());
            json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getHttpClient().postString().url(ApiUtil.getInstance().QXLDZHTORECDOC_SENDBACKNEWMOBILE()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                try {
                    dismissLoadImg();
                    if (body.contains("success")) {
                        Utils.showToast("退回成功", getActivity());
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestTaskData(tabIndex, false, true);
                    } else if (body.contains("fail")) {
                        Utils.showToast("无法退回", getActivity());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error) {
                try {
                    error.printStackTrace();
                    Utils.showToast("请求服务器失败", getActivity());
                    dismissLoadImg();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public static final long TIME_INTERVAL = 3000L;
    private long mLastTime = 0;

    /**
     * Takes the task back through a GET that uses the task's current process id; "yes" and "no" in
     * the body are handled as in toGetBack.
     */
    private void toForceBack(final TaskModel model) {
        showLoadImg();
        String url = String.format(ApiUtil.getInstance().FORCE_BACK_URL(), model.getNowProcessId(), currentModel.getUserId());
        getHttpClient().get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String body) {
                try {
                    dismissLoadImg();
                    if (body.contains("yes")) {
                        Utils.showToast("拿回成功", getActivity());
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 0;

                        requestTaskData(tabIndex, false, true);
                    } else if (body.contains("no")) {
                        Utils.showToast("无法拿回", getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Throwable error) {
                try {
                    error.printStackTrace();
                    Utils.showToast("请求服务器失败", getActivity());
                    dismissLoadImg();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Toggles the favourite state on the server: a task already marked favourite is cancelled, and
     * the body "1" confirms it; otherwise it is added, and the body "2" confirms it. The local
     * flag changes only on confirmation, and any exception here is swallowed without a message.
     */
    private void favAction(final TaskModel model) {
        try {
            JSONObject json = new JSONObject();
            json.put("instanceId", model.getInstanceId());
            json.put("workFlowId", model.getWorkFlowId());
            json.put("userId", currentModel.getUserId());
            if (model.isFav()) {
                getHttpClient().postString().url(ApiUtil.getInstance().cancelFav()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            if ("1".equals(body)) {
                                Utils.showToast(getString(R.string.oa_fav_canced), getActivity());
                                model.setIsFav(false);
                                adapter.notifyDataSetChanged();
                            } else {
                                Utils.showToast(getString(R.string.oa_fail_fav_cancel), getActivity());
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });
            } else {
                getHttpClient().postString().url(ApiUtil.getInstance().toFav()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String body) {
                        try {
                            if ("2".equals(body)) {
                                Utils.showToast(getString(R.string.oa_faved), getActivity());
                                model.setIsFav(true);
                                adapter.notifyDataSetChanged();
                            } else {
                                Utils.showToast(getString(R.string.oa_fail_fav), getActivity());
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });
            }
        } catch (Exception e) {

        }
    }

    /**
     * types is built again by initSegmentView when the view is recreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        types = null;
    }

    // 转办或经办
    private void showMore(final TaskModel model) {

        if (model.getItemList() == null || model.getItemList().length() == 0) {
            return;
        }
        try {
            final String[] values = new String[model.getItemList().length()];
            // This local array hides the types field inside this method.
            final int[] types = new int[model.getItemList().length()];
            final String[] ids = new String[model.getItemList().length()];
            final String[] lcids = new String[model.getItemList().length()];
            for (int i = 0; i < values.length; i++) {
                JSONObject json = model.getItemList().getJSONObject(i);
                String vc_sxmc = json.getString("vc_sxmc");
                values[i] = vc_sxmc;
                types[i] = json.getInt("vc_xxlx");
                ids[i] = json.getString("id");
                lcids[i] = json.getString("lcid");
            }

            if (model.getItemList().length() > 1) {
                Dialog dialog = new TwDialogBuilder(getActivity()).setItems(values, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            recvToDo(model, model.getItemList().getJSONObject(which).getString("id"), lcids[which]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).create();
                dialog.show();
            } else {
                recvToDo(model, model.getItemList().getJSONObject(0).getString("id"), lcids[0]);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows a non-cancellable progress dialog, then posts the instance id, chosen item id, current
     * user id and lcid as the workflow id. A body containing "fail" is a failure; otherwise page 0
     * is reloaded and the body is parsed as JSON for WordTool.callHand, and a parse error there is
     * only logged.
     */
    private void recvToDo(final TaskModel model, String itemId, String lcid) {
        try {
            opendDialog = new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder).setMessage("转办中，请稍等...").setRotate().setCancelable(false).create();
            opendDialog.show();

            String url = ApiUtil.getInstance().RECEIVE_ANDINNERFORLDZH_MOBILE_URL();
            Map<String, String> params = new HashMap<String, String>();
            params.put("instanceId", model.getInstanceId());
            params.put("itemId", itemId);
            params.put("userId", currentModel.getUserId());
            params.put("workFlowId", lcid);
            getHttpClient().post().url(url).params(params).build().execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String body) {
                    if (getActivity() == null) return;
                    try {
                        opendDialog.dismiss();
                        if (body.contains("fail")) {
                            Utils.showToast("转待办失败!", getActivity());
                        } else {
                            Utils.showToast("转待办成功!", getActivity());
                            pageNum = 0;
                            requestTaskData(tabIndex, true, true);
                            WordTool.callHand(getActivity(),new JSONObject(body));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    opendDialog.dismiss();
                    Utils.showToast("转待办失败，请重试!", getActivity());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showToast("转待办请求失败，请重试!", getActivity());
        }

    }

    /**
     * Sends the task's ids and the chosen itemId2 as a JSON body. Only an exact "noNode" body
     * counts as failure; anything else reloads page 0 and is passed to WordTool.callHand as JSON.
     */
    private void recvToDoGC(final TaskModel model, String itemId2) {
        showLoadImg();
        JSONObject requestJson;
        try {
            requestJson = new JSONObject();
            requestJson.put("id", model.getId());
            requestJson.put("userId", currentModel.getUserId());
            requestJson.put("processId", model.getProcessId());
            requestJson.put("itemId", model.getItemId());
            requestJson.put("itemId2", itemId2);
            getHttpClient().postString().url(ApiUtil.getInstance().RECV_TO_DO_HANDLE_URL()).content(requestJson.toString()).build().execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String body) {
                    if (getActivity() == null) return;
                    try {
                        dismissLoadImg();
                        if ("noNode".equals(body)) {
                            Utils.showToast("收取办理失败!", getActivity());
                        } else {
                            Utils.showToast("收取办理成功!", getActivity());
                            pageNum = 0;
                            requestTaskData(tabIndex, true, true);
                            WordTool.callHand(getActivity(),new JSONObject(body));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    dismissLoadImg();
                    Utils.showToast("收取办理失败，请重试!", getActivity());
                }
            });
        } catch (JSONException e) {
            dismissLoadImg();
            Utils.showToast("收取办理失败，请重试!", getActivity());
        }

    }


    /**
     * Tab titles in tab order, filled by initSegmentView; requestNum reads them to pick which tabs
     * get counts.
     */
    private String[] documentTitles;

    /**
     * Type 2 tasks go through recvTaskGC with an empty status; others post the process id, user id
     * and receiving department as a form, treating a body containing "success" as success.
     */
    private void recvTask(final TaskModel model) {
        if (2 == model.getType()) {
            recvTaskGC(model, "");
        } else {
            showLoadImg();
            Map<String, String> params = new HashMap<String, String>();
            params.put("recId", model.getProcessId());
            params.put("userId", currentModel.getUserId());
            params.put("receive_deptId", model.getReceive_deptId());
            getHttpClient().post().url(ApiUtil.getInstance().TASK_RECV_URL()).params(params).build().execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String body) {
                    if (getActivity() == null) return;
                    dismissLoadImg();
                    if (body.contains("success")) {
                        Utils.showToast("收取成功!", getActivity());
                        pageNum = 0;
                        requestTaskData(tabIndex, true, true);
                    } else {
                        Utils.showToast("收取失败!", getActivity());
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    if (getActivity() == null) return;
                    dismissLoadImg();
                    Utils.showToast("收取失败，请重试!", getActivity());
                }
            });
        }
    }

    /**
     * Sends one-element JSON array to the receive endpoint; status "4" labels the toasts as a
     * rejection, "1" as a receive-only, and anything else as a plain receive. Success requires a
     * JSON reply whose "success" is "yes"; a non-JSON reply counts as failure.
     */
    private void recvTaskGC(TaskModel model, final String status) {
        showLoadImg();
        JSONObject requestJson;
        try {
            requestJson = new JSONObject();
            requestJson.put("id", model.getId());
            requestJson.put("processId", model.getProcessId());
            requestJson.put("itemId", model.getItemId());
            requestJson.put("userId", currentModel.getUserId());
            requestJson.put("status", status);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(requestJson);
            // msg is a field, so a second call before this response arrives changes the label its
            // toasts show.
            msg = "收取";
            if ("4".equals(status)) {
                msg = "拒收";
            } else if ("1".equals(status)) {
                msg = "仅收取";
            }
            getHttpClient().postString().url(ApiUtil.getInstance().TASK_RECV_URL_GC()).content(jsonArray.toString()).build().execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String body) {
                    if (getActivity() == null) return;
                    dismissLoadImg();
                    JSONObject json = null;
                    try {
                        json = new JSONObject(body);
                        String back = json.getString("success");
                        if ("yes".equals(back)) {
                            Utils.showToast(msg + "成功!", getActivity());
                            pageNum = 0;
                            requestTaskData(tabIndex, true, true);
                        } else {
                            Utils.showToast(msg + "失败!", getActivity());
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.showToast(msg + "失败!", getActivity());
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    if (getActivity() == null) return;
                    dismissLoadImg();
                    Utils.showToast(msg + "失败，请重试!", getActivity());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Requests the badge counts. Tabs whose titles contain the pending markers, but not the
     * feedback marker, add their type code, and a title with the receive marker adds code 2. Every
     * tab maps its type code to its index. For example, titles for to-do (type 1), receive (type
     * 13) and done (type 3) give typeIds "1,2" and the map {1:0, 13:1, 3:2}.
     */
    private void requestNum() {
        try {
            if (TextUtils.isEmpty(currentModel.getUserId())) {
                dismissLoadImg();
                return;
            }
            String typeIds = "";
            final Map<String, Integer> map = new HashMap<String, Integer>();
            // This local counter hides the tabIndex field inside this method.
            int tabIndex = 0;
            for (String title : documentTitles) {
                if (!title.contains("待反馈") && (title.contains("待") || title.contains("拟办") )) {
                    typeIds += types[tabIndex] + ",";
                } else if (title.contains("公文收取")) {
                    typeIds += "2,";
                }
                map.put(String.valueOf(types[tabIndex]), tabIndex);
                tabIndex++;
            }
            // Drops the trailing comma; when no title matched, typeIds is empty, substring throws,
            // and the catch below skips the count request.
            typeIds = typeIds.substring(0, typeIds.length() - 1);
            // The user id is URL-encoded before it goes into the query string.
            String url = String.format(ApiUtil.getInstance().getLinkPlatFormTaskCount(), typeIds, URLEncoder.encode(currentModel.getUserId()));
            if (!TextUtils.isEmpty(zbxxItemId)) {
                url = url + "&zbxxItemId=" + zbxxItemId;
            }

            getHttpClient().get().url(url).build().execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONArray arg0) {
                    try {
                        for (int i = 0; i < arg0.length(); i++) {
                            JSONObject json = arg0.getJSONObject(i);
                            if (json.has("type")) {
                                // type 2 的数量计入 13 对应的标签
                                String code;
                                // Counts reported under type 2 belong to the tab registered under
                                // code 13, so a reply {type:2, count:5} in the example above sets
                                // taskNum[1] to 5.
                                if ("2".equals(json.getString("type"))) code = "13";
                                else code = json.getString("type");
                                if (map.containsKey(code)) {
                                    int tempIndex = map.get(code);
                                    taskNum[tempIndex] = Integer.parseInt(json.getString("count"));
                                }
                            }
                        }
                        // taskNum is never cleared, so tabs missing from the reply keep their
                        // earlier counts.
                        segment.setNums(taskNum);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Throwable error) {

                    super.onFailure(error);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void applyGetBack(TaskModel model, String[] splits) {

    }

    // 待收
    private void showOperate(final TaskModel model) {
        String[] values = { "收取办理", "仅收取", "拒收" };

        Dialog dialog = new TwDialogBuilder(getActivity()).setItems(values, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        showMore(model);
                        break;
                    case 1:
                        recvTaskGC(model, "1");
                        break;
                    case 2:
                        recvTaskGC(model, "4");
                        break;
                }
            }
        }).create();
        dialog.show();
    }

    /**
     * Skips the reload while the first list request is still pending; otherwise, after 500 ms on
     * the handler created in onCreate, it reloads page 0 of the tab the segment last selected, and
     * any exception is swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (isFirst) return;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int tab = segment.getLastItem();
                    pageNum = 0;
                    requestTaskData(tab, true, true);
                }
            }, 500L);
        } catch (Exception e) {

        }
    }


}
