/*
 * Shows a tabbed, paged list of workflow tasks and runs the server actions a user can take on each
 * row. onCreate reads the arguments and wires the adapter's favourite, take-back and status
 * buttons. onCreateView builds the tabs from configured JSON, and on its first pass
 * requestMenuData fetches the per-type count lists and the first page. Shared state links these
 * steps: types maps each tab to a task type, tabIndex picks the active tab, thisURL and pageNum
 * drive every requestTaskData call, and the count lists feed changeData's tab badges and the host
 * activity's menu. Most action callbacks report with a toast and, on success, reset pageNum and
 * reload the list from the first page.
 */
package cn.com.quarelor.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.TaskCenterActivity;
import cn.com.quarelor.oa.activity.TaskOtherActivity;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.listener.MenuChangeListener;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.CustomSegment;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.util.LogUtil;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskFragment extends BaseFragment implements MenuChangeListener,
        AdapterView.OnItemClickListener {

    /**
     * Assigned in onCreateView. The parse helpers and loadFinish use it, so they assume the view
     * has been created.
     */
    private XListView lv;

    /**
     * Created once in onCreate, so its rows outlive a recreated view. It also converts server rows
     * into TaskModel objects and hosts the per-row button listeners.
     */
    private TaskCenterAdapter adapter;

    /**
     * The selected sub-column. Its link URL is matched against count keys in changeData, and its
     * title is shown as the screen title. When the arguments carry none, an item with an empty
     * title is used instead.
     */
    private MenuItem menuItem;

    private ImageView menuBtn;

    /**
     * Page index sent as the column parameter. It is reset to 0 before every reload and is
     * advanced by the parse methods only when a page returns rows.
     */
    private int pageNum;

    /**
     * URL of the list now shown; refresh, load-more and every post-action reload reuse it.
     */
    private String thisURL;

    private CustomSegment segment;

    private ImageView leftView;

    private ImageView rightView;

    /**
     * Number of tabs: the entries in the configured column JSON, plus one when isCB is set.
     */
    private int tabSize = 0;
    // task type of each tab
    private int[] types = null;
    // badge count of each tab
    private int[] taskNum;

    /**
     * Index into types of the active tab. It starts from the tabIndex argument and follows tab
     * clicks.
     */
    private int tabIndex;

    /**
     * Set on the first onCreateView, so only that pass calls requestMenuData. Later view
     * recreations keep the adapter's existing rows.
     */
    private boolean isFirst;

    /**
     * Pairs of [key, count] that requestNUM stores for type 0. changeData adds up the counts whose
     * key occurs in the selected link URL.
     */
    private List<String[]> doList;

    /**
     * Pairs of [key, count] stored by requestNUM for type 4.
     */
    private List<String[]> finishList;

    /**
     * Pairs of [key, count] stored by requestNUM for type 1.
     */
    private List<String[]> doneList;

    /**
     * Pairs of [key, count] stored by requestNUM for type 8 or type 2. Both types write this one
     * list, so whichever response arrives last wins.
     */
    private List<String[]> recvList;

    /**
     * When true, onCreateView adds one extra tab of task type 7.
     */
    private boolean isCB;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, or this line throws.
        menuItem = (MenuItem) getArguments().getSerializable("model");
        isCB = getArguments().getBoolean("isCB");
        if (menuItem == null) {
            menuItem = new MenuItem();
            menuItem.setTitle("");
        }
        tabIndex = getArguments().getInt("tabIndex");
        adapter = new TaskCenterAdapter(getActivity());
        // Each row button carries its TaskModel as the view tag, and each listener reads that
        // model back.
        adapter.setFavListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TaskModel model = (TaskModel) v.getTag();
                favAction(model);
            }
        });
        adapter.setGetBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TaskModel model = (TaskModel) v.getTag();
                // An isForceBack value of "1" chooses the force-back call keyed by the process ID.
                // Any other value, including null, uses the step-based take-back.
                if ("1".equals(model.getIsForceBack())) {
                    toForceBack(model);
                } else {
                    toGetBack(model);
                }
            }
        });

        adapter.setStatusListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TaskModel model = (TaskModel) v.getTag();
                if (model == null)
                    return;
                // Types 8, 2 and 20 open the item chooser when FORWARD_MODE is 1 and otherwise
                // receive the task directly. Types 9, 10 and 21 always open the chooser. Type 11
                // marks the row as read. Any other type ignores the click.
                if (8 == model.getType() || 2 == model.getType()
                        || 20 == model.getType()) {
                    if (Constant.getValue("FORWARD_MODE", 0) == 1) {
                        showMore(model);
                    } else {
                        recvTask(model);
                    }
                } else if (9 == model.getType() || 10 == model.getType() || 21 == model.getType()) {
                    showMore(model);
                } else if (model.getType() == 11) {
                    operateRead(model);
                }
            }
        });
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // fragment rather than its view. The receiver's segment checks cover the time when no view
        // exists.
        IntentFilter filter = new IntentFilter(
                "cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    /**
     * request the menu num data
     */
    private void requestMenuData() {
        // With no configured sub-column, only a toast appears. Otherwise the first sub-column
        // becomes menuItem, one count request is sent per type chosen by the APP_NAME marker, and
        // the list loads with refresh handling and no loading dialog.
        if (ApiUtil.getInstance().getSubTaskColumn().size() > 0) {
            menuItem = ApiUtil.getInstance().getSubTaskColumn().get(0);
            // Each branch asks only for the count types that app shows. The responses arrive on
            // their own, and each one re-runs changeData with whichever lists have arrived so far.
            if (Constant.getValue("APP_NAME").contains("市委")) {
                requestNUM(0);
                requestNUM(8);
            } else if (Constant.getValue("APP_NAME").contains("高淳")) {
                requestNUM(2);
                requestNUM(0);
            } else if (Constant.getValue("APP_NAME").contains("高港")) {
                requestNUM(0);
                requestNUM(2);
            } else if (Constant.getValue("APP_NAME").contains("港闸")) {
                requestNUM(0);
                requestNUM(2);
                requestNUM(8);
            } else {
                requestNUM(4);
                requestNUM(0);
            }
            changeTitle(menuItem.getTitle());
            // On tab 0, or when no URL is set yet, the list switches back to the first
            // sub-column's link. Other tabs keep their current URL.
            if (tabIndex == 0 || TextUtils.isEmpty(thisURL)) {
                thisURL = ApiUtil.getInstance().getSubTaskColumn().get(0)
                        .getLinkUrl();
            }
            requestTaskData(thisURL, false, true);
        } else {
            Utils.showToast("暂未配置列表", getContext());
        }
    }
    
    private void requestNUM(final int type) {
        // The endpoint format is filled with the count type and the URL-encoded user ID. The
        // one-argument URLEncoder.encode uses the platform default charset.
        final String url = String.format(ApiUtil.getInstance().TASK_CENTER_COLUMN_NUM(), type, URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
        try {
            getHttpClient();
            OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
                public void onSuccess(JSONArray response) {
                    super.onSuccess(response);
                    try {
                        List<String[]> array = new ArrayList<String[]>();
                        // Removes the braces of the first object's JSON text and splits it into
                        // key and count pairs. For example, {"a":3,"b":5} becomes "a":3,"b":5;
                        // splitting on commas gives "a":3 and "b":5; removing the quotes and
                        // splitting on colons gives ["a","3"] and ["b","5"]. A comma or colon
                        // inside a key would break this split.
                        String string = response.getJSONObject(0).toString().substring(1, response.getJSONObject(0).toString().length() - 1);
                        String[] nums = string.split(",");
                        for (int i=0; i<nums.length; i++) {
                            if (!TextUtils.isEmpty(nums[i]))
                                array.add(nums[i].replaceAll("\"", "").split(":"));
                        }
                        // Any type outside 0, 4, 8, 2 and 1 is parsed but not stored, and
                        // changeData still runs.
                        if (type == 0) {
                            doList = array;
                        } else if(type == 4) {
                            finishList = array;
                        } else if(type == 8 || type == 2) {
                            recvList = array;
                        } else if(type == 1) {
                            doneList = array;
                        }
                        // Badges are recomputed against the field menuItem, which requestMenuData
                        // set before sending the request.
                        changeData(menuItem, type);
                    } catch (Exception e) {
                    }
                }
    
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                }
            });
        } catch (Exception e) {
            
        }
    }
    
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The reload runs 2000 ms after the broadcast on the segment view's handler, and is
            // skipped while segment is unset or detached. pageNum goes back to 0 so the list
            // restarts at the first page.
            if (segment == null || segment.getHandler() == null) {
                return;
            }
            segment.getHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    pageNum = 0;
                    requestMenuData();
                }
            }, 2000);
        }
    };

    /**
     * Builds one row per entry from its title, an optional content field and its detailArr array.
     * The array is kept as JSON in commentJson, which onItemClick hands to BqFragment for rows of
     * type -1. Unlike the other parsers, this one always calls addAll, leaves pageNum alone and
     * finishes as a refresh.
     */
    private void parseBQData(JSONArray data, int type) throws Exception {
        List<TaskModel> list = new ArrayList<TaskModel>();
        int length = data.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = data.getJSONObject(i);
            TaskModel model = new TaskModel();
            model.setType(type);
            model.setTitle(object.getString("title"));
            if (object.has("content")) {
                model.setPostName(object.getString("content"));
            } else {
                model.setPostName("");
            }
            model.setTime("");
            model.setCommentJson(object.getJSONArray("detailArr").toString());
            list.add(model);
        }

        lv.removeAnimation();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
        loadFinish(true);
    }

    private void requestTaskData(String url, boolean isShowDialog,
            final boolean isRrefresh) {
        // Nothing is requested while types is null, that is before the tabs are built or after
        // onDestroyView. A tab whose type is -1 never loads a list either.
        if (types == null)
            return;
        final int type = types[tabIndex];
        if (type == -1) {
            return;
        }
        // The URL is stored before the request so refresh and load-more reuse it. A
        // TaskCenterActivity or TaskOtherActivity host is told the active type and URL.
        thisURL = url;
        if (getActivity() != null) {
            if (getActivity() instanceof TaskCenterActivity) {
                ((TaskCenterActivity) getActivity()).setType(type, thisURL);
            } else if (getActivity() instanceof TaskOtherActivity) {
                ((TaskOtherActivity) getActivity()).setType(type, thisURL);
            }
        }

        if (isShowDialog)
            showLoadImg();
        try {
            Map<String, String> map = new HashMap<String, String>();
            // column carries the page index and pagesize fixes 10 rows per page. The response
            // length is compared against the same 10 below.
            map.put("column", String.valueOf(pageNum));
            map.put("type", String.valueOf(type));
            map.put("pagesize", String.valueOf(10));
            map.put("userId", MyOAApp.getInstance().getAccount().getUserId());

            // the item filter is only cut from this request, the stored URL keeps it
            if (type != 0 && type != 1 && type != 3 ) {
                if (Constant.APP().contains("开发区") && url.contains("?itemIds")) {
                    url = url.substring(0, url.indexOf("?itemIds"));
                }
            }
            // Apps whose name contains this marker send an extra deptInfoDic parameter.
            if (Constant.APP().contains("市委")) {
                map.put("deptInfoDic", "phDepSty");
            }

            getHttpClient();
            OkHttpUtils.post().url(url).params(map).build()
                    .execute(new MyJsonHttpResponseHandler() {
                        public void onSuccess(JSONArray response) {
                            super.onSuccess(response);
                            dismissLoadImg();
                            try {
                                parseTaskData(response, isRrefresh, type);
                                // A full page of 10 rows turns on pull-to-load-more. A short page,
                                // such as 7 rows, turns it off because no later page is expected.
                                // This check runs after parseTaskData has already advanced
                                // pageNum.
                                if (response.length() == 10) {
                                    lv.setPullLoadEnable(true);
                                } else {
                                    lv.setPullLoadEnable(false);
                                }
                                int i = pageNum;
                            } catch (Exception e) {
                                // A parse error still stops the refresh or load-more indicator
                                // before the error toast appears.
                                loadFinish(isRrefresh);
                                showToast(R.string.oa_server_err);
                            }
                        }

                        public void onFailure(Throwable error) {
                            super.onFailure(error);
                            dismissLoadImg();
                            loadFinish(isRrefresh);
                            showToast(R.string.oa_server_err);
                        }
                    });

        } catch (Exception e) {
            dismissLoadImg();
            showToast(R.string.oa_server_err);
        }
    }

    /**
     * Types 5 and 6 show the wh field, a space and the title, with the sender name in the time
     * slot. Types 2 and 4 show the title with the item name in the time slot. Other types get rows
     * with only the type set. Paging: a non-empty refresh increments pageNum, from the 0 set
     * before a refresh to 1. An empty refresh resets it to 0, and load-more increments it only
     * when rows came back.
     */
    private void parseLevelData(JSONArray array, boolean isRefresh, int type)
            throws Exception {
        List<TaskModel> list = new ArrayList<TaskModel>();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            JSONObject object = array.getJSONObject(i);
            TaskModel item = new TaskModel();

            if (type == 6 || type == 5) {
                item.setTitle(object.getString("wh") + " "
                        + object.getString("title"));
                item.setTime(object.getString("sendername"));
            } else if (type == 4 || type == 2) {
                item.setTitle(object.getString("title"));
                item.setTime(object.getString("itemName"));
            }
            item.setType(type);
            list.add(item);
        }
        if (isRefresh) {
            adapter.addAll(list);
            if (list.isEmpty()) {
                pageNum = 0;
            } else {
                pageNum++;
            }
        } else {
            adapter.addmore(list);
            if (!list.isEmpty()) {
                pageNum++;
            }
        }
        adapter.notifyDataSetChanged();
        loadFinish(isRefresh);
    }

    private void parseTaskData(JSONArray array, boolean isRefresh, int type)
            throws Exception {
        // The adapter converts the JSON rows for this type. A non-empty refresh sets pageNum to 1,
        // so the next load-more asks for page 1. For example, a refresh of 10 rows gives 1, a
        // load-more of 10 rows gives 2, and a load-more of 0 rows stays at 2, so the same page is
        // asked for again.
        List<TaskModel> list = adapter.parseTaskData(array, type);
        if (isRefresh) {
            lv.removeAnimation();
            adapter.addAll(list);
            if (list.isEmpty()) {
                pageNum = 0;
            } else {
                pageNum = 1;
            }
        } else {
            adapter.addmore(list);
            if (!list.isEmpty()) {
                pageNum++;
            }
        }
        adapter.notifyDataSetChanged();
        loadFinish(isRefresh);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // menuItem already exists from onCreate, so the title can be set before requestMenuData
        // replaces it.
        changeTitle(menuItem.getTitle());
        View view = inflater
                .inflate(R.layout.oa_sub_task_center, container, false);
        leftView = (ImageView) view.findViewById(R.id.btn_left);
        rightView = (ImageView) view.findViewById(R.id.btn_right);
        menuBtn = (ImageView) view.findViewById(R.id.button1);
        menuBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openMenu();
            }
        });
        // Apps whose name contains this marker hide the menu button.
        if (Constant.APP().contains("连云港")) {
            menuBtn.setVisibility(View.GONE);
        }
        initLoadImg((TextView) view.findViewById(R.id.load));
        segment = (CustomSegment) view.findViewById(R.id.main);
        // build the tabs from the configured column list
        try {
            
            // With TASK_MODEL set to 1, the document string itself is the tab JSON. Otherwise it
            // is a key whose configured value holds the JSON.
            String tabJson = Constant.getValue("TASK_MODEL", 0) == 1 ? MyOAApp
                    .getInstance().getDocument() : Constant
                    .getValue(MyOAApp.getInstance().getDocument());
            JSONArray array = new JSONArray(tabJson);


            tabSize = array.length();
            if (isCB) {
                tabSize++;
            }
            String[] textArray = new String[tabSize];
            int[] drawableArray = new int[tabSize];

            types = new int[tabSize];
            taskNum = new int[tabSize];
            // In model 1, each tab takes its label from columnname, its icon name from icon_yuan
            // and its task type from pid, all straight from the JSON.
            if (Constant.getValue("TASK_MODEL", 0) == 1) {
                String[] drawArray = new String[tabSize];
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    textArray[i] = obj.getString("columnname");
                    drawArray[i] = obj.getString("icon_yuan");
                    types[i] = obj.getInt("pid");
                }
                segment.initTabItems(tabSize);
                segment.initData(textArray, drawArray);
            } else {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // title and icon are resource field names looked up by reflection on the app's
                    // R classes. For example, a title of "x" reads the static int R.string.x. A
                    // name with no such field throws, and the outer catch skips the rest of the
                    // tab setup.
                    Field titleField = Class.forName(
                            "cn.com.quarelor.oa.R$string").getField(
                            obj.getString("title"));
                    // getInt on a static field ignores its argument, so passing the Field object
                    // itself works.
                    textArray[i] = getString(titleField.getInt(titleField));
                    Field drawableField = Class.forName(
                            "cn.com.quarelor.oa.R$drawable").getField(
                            obj.getString("icon"));
                    drawableArray[i] = drawableField.getInt(drawableField);
                    // The type arrives as a string and is parsed. A non-numeric value throws into
                    // the catch below.
                    types[i] = Integer.parseInt(obj.getString("type"));
                }
                // The extra isCB tab always takes the last slot, with a fixed label, a fixed icon
                // and task type 7.
                if (isCB) {
                    textArray[tabSize - 1] = getString(R.string.oa_cb);
                    drawableArray[tabSize - 1] = R.drawable.oa_icon_db;
                    types[tabSize - 1] = 7;
                }
                segment.initTabItems(tabSize);
                segment.initData(textArray, drawableArray);
            }

            // more than five tabs: let the activity scroll the segment and show the arrows
            if (tabSize > 5 && getActivity() instanceof TaskCenterActivity) {
                ((TaskCenterActivity) getActivity()).setView(segment);
                // Only a TaskCenterActivity host scrolls the segment, so only it shows the arrows.
                leftView.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.VISIBLE);
            }
            // Tab clicks do nothing until sub-columns are loaded. The clicked view's tag holds its
            // tab index. Switching tabs resets paging and reloads thisURL with a loading dialog
            // under the new tab's type.
            segment.setDelegateListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ApiUtil.getInstance().getSubTaskColumn().size() == 0)
                        return;
                    int index = (Integer) v.getTag();
                    tabIndex = index;
                    if (TextUtils.isEmpty(thisURL)) {
                        thisURL = ApiUtil.getInstance().getSubTaskColumn()
                                .get(0).getLinkUrl();
                    }
                    pageNum = 0;
                    requestTaskData(thisURL, true, true);
                    int type = types[index];

                    // Only a TaskCenterActivity host gets menu data. The menu shows the pairs for
                    // this tab's type, or null for the rest.
                    if (!(getActivity() instanceof TaskCenterActivity)) {
                        return;
                    }
                    TaskCenterActivity ac = (TaskCenterActivity) getActivity();
                    if (type == 0) {
                        ac.setMenuData(doList);
                    } else if(type == 4) {
                        ac.setMenuData(finishList);
                    } else if(type == 8 || type == 2) {
                        ac.setMenuData(recvList);
                    } else {
                        ac.setMenuData(null);
                    }
                }
            });
        } catch (Exception e) {
            // A failure only logs. If it happens before types is allocated, types stays null and
            // requestTaskData loads nothing.
            e.printStackTrace();
        }
        // Restores the tab passed in the arguments. Index 0 is left to the segment's own setup.
        if (tabIndex != 0) {
            segment.chooseTabIndex(tabIndex);
        }
        lv = (XListView) view.findViewById(android.R.id.list);
        lv.setTransitionEffect(2);
        // Apps whose name contains this marker turn on auto-load.
        if (Constant.getValue("APP_NAME").contains("高淳")) {
            lv.setAutoLoadEnable(true);
        }
        // Load-more stays off until a request returns a full page of 10 rows.
        lv.setPullLoadEnable(false);
        lv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A pull-down refresh restarts at page 0. Load-more keeps the pageNum left by the
                // last parse.
                pageNum = 0;
                requestTaskData(thisURL, false, true);
            }

            @Override
            public void onLoadMore() {
                requestTaskData(thisURL, false, false);
            }
        });
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // Only the first creation fetches counts and the first page. Later view recreations show
        // the rows the adapter already holds and just hide the loading indicator.
        if (!isFirst) {
            isFirst = true;
            requestMenuData();
        } else {
            dismissLoadImg();
        }
        return view;
    }

    @Override
    public void menuChangeListener(MenuItem item) {
        // Selecting the item that is already shown, with the same link and the same title, changes
        // nothing.
        if (item.getLinkUrl().equals(menuItem.getLinkUrl()) && item.getTitle().equals(menuItem.getTitle())) {
            return;
        }
        // Badges are recomputed for the new item passed in, and the list reloads from page 0 with
        // a dialog. menuItem is replaced only at the end.
        changeData(item, types[tabIndex]);
        pageNum = 0;
        requestTaskData(item.getLinkUrl(), true, true);
        changeTitle(item.getTitle());
        showLoadImg();
        menuItem = item;
    }

    /**
     * Sums, for each count list, the counts whose key occurs in the item's link URL. For example,
     * doList [["x","3"],["y","2"]] with a link ending "?itemIds=x" gives recDoNum 3. Each pair
     * needs a numeric second element, or Integer.parseInt throws.
     */
    private void changeData(MenuItem item, int _type) {
        int recDoNum = 0;
        if (doList != null) {
            for (String[] single : doList) {
                if (item.getLinkUrl().contains(single[0]))
                    recDoNum+=Integer.parseInt(single[1]);
            }
        }

        int finishNum = 0;
        if (finishList != null) {
            for (String[] single : finishList) {
                if (item.getLinkUrl().contains(single[0]))
                    finishNum+=Integer.parseInt(single[1]);
            }
        }

        int doneNum = 0;
        if (doneList != null) {
            for (String[] single : doneList) {
                if (item.getLinkUrl().contains(single[0]))
                    doneNum+=Integer.parseInt(single[1]);
            }
        }

        int recvNum = 0;
        if (recvList != null) {
            for (String[] single : recvList) {
                if (item.getLinkUrl().contains(single[0]))
                    recvNum+=Integer.parseInt(single[1]);
            }
        }

        // Each tab gets the total for its type. Tabs of other types, such as 7, keep their
        // previous value in taskNum, which starts at 0.
        for (int i = 0;i < types.length; i++) {
            if (types[i] == 0) {
                taskNum[i] = recDoNum;
            } else if(types[i] == 4) {
                taskNum[i] = finishNum;
            } else if(types[i] == 1) {
                taskNum[i] = doneNum;
            } else if(types[i] == 8 || types[i] == 2) {
                taskNum[i] = recvNum;
            }
        }
        segment.setNums(taskNum);

        // Only a TaskCenterActivity host gets menu data. The menu gets the pair list
        // matching the selected tab's type, or null for types without counts.
        if (!(getActivity() instanceof TaskCenterActivity)) {
            return;
        }
        TaskCenterActivity ac = (TaskCenterActivity) getActivity();
        int type = types[tabIndex];
        if (type == 0) {
            ac.setMenuData(doList);
        } else if(type == 4) {
            ac.setMenuData(finishList);
        } else if(type == 1) {
            ac.setMenuData(doneList);
        } else if(type == 8 || type == 2) {
            ac.setMenuData(recvList);
        } else {
            ac.setMenuData(null);
        }
    }

    /**
     * Ends whichever gesture started the request: a refresh stops the pull-down indicator and
     * stamps the refresh time, while load-more stops the footer indicator.
     */
    private void loadFinish(boolean refresh) {
        if (refresh) {
            lv.stopRefresh();
            lv.setRefreshTime(Utils.getTime());
        } else {
            lv.stopLoadMore();
        }
    }

    @Override
    public void menuClose() {
        // Swaps the menu button icon to match the side-menu state reported through
        // MenuChangeListener.
        menuBtn.setImageResource(R.drawable.oa_menu_open);
    }

    @Override
    public void menuOpen() {
        menuBtn.setImageResource(R.drawable.oa_menu_close);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Rows of type -1 open BqFragment with their commentJson. Rows with a message ID open the
        // mail detail screen. A message type of "2" opens the document handler with its flag set
        // to true. All other rows open it with a flag computed from the type and circulation
        // status.
        TaskModel model = (TaskModel) parent.getItemAtPosition(position);
        if (model == null)
            return;
        int type = model.getType();

        if (-1 == type) {
            Bundle bundle = new Bundle();
            bundle.putString("sub", model.getCommentJson());
            FragmentUtil.navigateToInNewActivity(getActivity(),
                    BqFragment.class, bundle);
            return;
        }
        if (!TextUtils.isEmpty(model.getMessageId())) {
            int drawableId = R.drawable.oa_mail_icon_rec;
            if (model.getMessage_type().equals("1")) {// 1 = sent mail
                drawableId = R.drawable.oa_mail_icon_sent;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("drawable", drawableId);
            MailItem item = new MailItem();
            // The mail date prefers the send time and falls back to the row's time when the send
            // time is empty.
            item.title = model.getTitle();
            if (!TextUtils.isEmpty(model.getSendTime())) {
                item.date = model.getSendTime();
            } else {
                item.date = model.getTime();
            }
            item.messageId = model.getMessageId();
            item.otherName = model.getPostName();

            bundle.putInt("drawable", drawableId);
            bundle.putSerializable("model", item);
            bundle.putBoolean("refersh", true);
            FragmentUtil.navigateToInNewActivity(getActivity(),
                    MailDetailFragment.class, bundle);
            return;
        } else if("2".equals(model.getMessage_type())){
            WordTool.callHand(getActivity(), "", model, true);
            return;
        } else {
            // isCb is false only for a type-0 row whose cirStatues is not "1". For example, a
            // type-0 row with cirStatues "1" gives true, and a row of any other type gives true.
            final boolean isCb = model.getType() == 0 && !"1".equals(model.getCirStatues()) ? false : true;
            WordTool.callHand(getActivity(), "", model, isCb);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    private void toGetBack(final TaskModel model) {
        // Take-back needs a step index; without one, only a toast appears.
        if (TextUtils.isEmpty(model.getStepIndex())) {
            Utils.showToast("暂且无法收回", getActivity());
            return;
        }
        showLoadImg();
        // The URL is filled with the instance ID, the step index, the user ID and the status, in
        // that order.
        String url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(),
                model.getInstanceId(), model.getStepIndex(),
                MyOAApp.getInstance().getAccount().getUserId(),
                model.getStatus());

        getHttpClient();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            public void onSuccess(String response) {
                try {
                    dismissLoadImg();
                    // A body containing "yes" counts as success even if it also contains "no". A
                    // body with neither word shows nothing.
                    if (response.contains("yes")) {
                        Utils.showToast("收回成功", getActivity());
                        // The adapter is cleared first so stale rows disappear. The list and the
                        // count lists are then both requested again.
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestTaskData(thisURL, false, true);
                        requestMenuData();
                    } else if (response.contains("no")) {
                        Utils.showToast("无法收回", getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };

            public void onFailure(Throwable error) {
                try {
                    error.printStackTrace();
                    Utils.showToast("请求服务器失败", getActivity());
                    dismissLoadImg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        });
    }

    /**
     * Takes the task back by its current process ID, with no step-index precondition. The response
     * is handled the same way as in toGetBack.
     */
    private void toForceBack(final TaskModel model) {

        showLoadImg();

        String url = String.format(ApiUtil.getInstance().FORCE_BACK_URL(),
                model.getNowProcessId(), MyOAApp.getInstance().getAccount()
                        .getUserId());

        getHttpClient();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            public void onSuccess(String response) {
                try {
                    dismissLoadImg();
                    if (response.contains("yes")) {
                        Utils.showToast("拿回成功", getActivity());
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestTaskData(thisURL, false, true);
                        requestMenuData();
                    } else if (response.contains("no")) {
                        Utils.showToast("无法拿回", getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };

            public void onFailure(Throwable error) {
                try {
                    error.printStackTrace();
                    Utils.showToast("请求服务器失败", getActivity());
                    dismissLoadImg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        });

    }

    /**
     * Posts the same JSON of instance ID, workflow ID and user ID to either the cancel endpoint or
     * the add endpoint, depending on the row's current favourite flag.
     */
    private void favAction(final TaskModel model) {
        try {
            JSONObject json = new JSONObject();
            json.put("instanceId", model.getInstanceId());
            json.put("workFlowId", model.getWorkFlowId());
            json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            if (model.isFav()) {
                getHttpClient();
                OkHttpUtils.postString().url(ApiUtil.getInstance().cancelFav()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Cancelling succeeds only on a body of exactly "1". The flag is then
                        // cleared locally and the row redrawn, without a reload.
                        if ("1".equals(response)) {
                            Utils.showToast(getString(R.string.oa_fav_canced), getActivity());
                            model.setIsFav(false);
                            adapter.notifyDataSetChanged();
                        } else {
                            Utils.showToast(getString(R.string.oa_fail_fav_cancel), getActivity());
                        }
                    }
                });
            } else {
                getHttpClient();
                OkHttpUtils.postString().url(ApiUtil.getInstance().toFav()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(String response) {
                        // Adding succeeds only on a body of exactly "2", after which the flag is
                        // set locally.
                        if ("2".equals(response)) {
                            Utils.showToast(getString(R.string.oa_faved), getActivity());
                            model.setIsFav(true);
                            adapter.notifyDataSetChanged();
                        } else {
                            Utils.showToast(getString(R.string.oa_fail_fav), getActivity());
                        }
                    }
                });
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With types cleared, requestTaskData does nothing until onCreateView rebuilds the tabs,
        // so loads triggered while no view exists fetch nothing.
        types = null;
    }

    /**
     * Lists the row's items by their vc_sxmc names. A null or empty item list does nothing. Each
     * entry also needs an integer vc_xxlx; a missing field throws into the outer catch, and no
     * dialog appears.
     */
    private void showMore(final TaskModel model) {
        try {
            if (model.getItemList() == null
                    || model.getItemList().length() == 0) {
                return;
            }
            String[] itemName = new String[model.getItemList().length()];
            int[] itemType = new int[model.getItemList().length()];
            for (int i = 0; i < itemName.length; i++) {
                JSONObject json = model.getItemList().getJSONObject(i);
                itemName[i] = json.getString("vc_sxmc");
                itemType[i] = json.getInt("vc_xxlx");
            }
            // In FORWARD_MODE 1, a single item is sent straight to recvAndToDo with its id, and
            // several items open a chooser first. In any other mode, the chooser always opens and
            // the chosen item goes to recvToDo.
            if (Constant.getValue("FORWARD_MODE", 0) == 1) {
                if (itemName.length == 1) {
                    try {
                        recvAndToDo(model, model.getItemList().getJSONObject(0).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    new TwDialogBuilder(getActivity())
                    .setItems(itemName,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        recvAndToDo(model, model.getItemList().getJSONObject(which).getString("id"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).create().show();
                }
            } else {
                new TwDialogBuilder(getActivity())
                .setItems(itemName,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    recvToDo(model, model.getItemList().getJSONObject(which).getString("id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).create().show();
            }
        } catch (Exception e) {

        }
    }

    private void recvAndToDo(final TaskModel model, String itemId) {
        // Types 10 and 21 are sent to recvToDoGC instead of this form post.
        if (10 == model.getType() || 21 == model.getType()) {
            recvToDoGC(model, itemId);
            return;
        }
        showLoadImg();
        OkHttpUtils.getInstance();
        // Form post with the row's id, process ID and status, receiveType "1", the chosen item ID
        // and the user ID.
        OkHttpUtils.post().url(ApiUtil.getInstance().RECV_AND_TO_DO_URL())
        .addParams("id", model.getId())
        .addParams("processId", model.getProcessId())
        .addParams("receiveType", "1")
        .addParams("itemId", itemId)
        .addParams("userId", MyOAApp.getInstance().getAccount().getUserId())
        .addParams("status", model.getStatus())
        .build()
        .execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try {
                    dismissLoadImg();
                    // A body containing "fail" is a failure. Any other body counts as success,
                    // reloads the list and must be JSON for the document handler; a parse error
                    // there is only logged, after the reload has started.
                    if (response.contains("fail")) {
                        LogUtil.showToast("转待办失败!");
                    } else {
                        LogUtil.showToast("转待办成功!");
                        pageNum = 0;
                        requestTaskData(thisURL, true, true);
                        WordTool.callHand(getActivity(), new JSONObject(response));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                dismissLoadImg();
                if (getActivity() != null) {
                    LogUtil.showToast("转待办失败，请重试!");
                }
            }
        });
    }

    private void recvToDo(final TaskModel model, String itemId) {
        // Types 10 and 21 are sent to recvToDoGC.
        if (10 == model.getType() || 21 == model.getType()) {
            recvToDoGC(model, itemId);
            return;
        }
        showLoadImg();

        Map<String, String> params = new HashMap<String, String>();
        // The row's uid is sent as docguid, together with the chosen item ID and the user ID.
        params.put("docguid", model.getUid());
        params.put("itemId", itemId);
        params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        getHttpClient();
        OkHttpUtils.post()
                .url(ApiUtil.getInstance().RECV_TO_DO_URL())
                .params(params)
                .build()
                .execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        // A callback that arrives after the fragment has detached returns before
                        // touching any UI.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            dismissLoadImg();
                            // The exact body "inner" is checked first. It brings the
                            // repeat-handling toast and still reloads the list. A body containing
                            // "fail" is then a failure, and anything else is parsed as JSON for
                            // the document handler.
                            if ("inner".equals(response)) {
                                Utils.showToast("请勿重复办理!", getActivity());
                                pageNum = 0;
                                requestTaskData(thisURL, true, true);
                            } else if (response.contains("fail")) {
                                Utils.showToast("转待办失败!", getActivity());
                            } else {
                                Utils.showToast("转待办成功!", getActivity());
                                pageNum = 0;
                                requestTaskData(thisURL, true, true);
                                WordTool.callHand(getActivity(),
                                        new JSONObject(response));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        dismissLoadImg();
                        Utils.showToast("转待办失败，请重试!", getActivity());
                    }
                });
    }

    /**
     * Sends the id, the item ID and the user ID as a JSON body. Unlike recvToDo, success needs
     * "success" somewhere in the body. Apart from "inner", every other body is a failure.
     */
    private void recvToDoGC(final TaskModel model, String itemId) {
        showLoadImg();
        try {
            JSONObject json = new JSONObject();
            json.put("id", model.getId());
            json.put("itemId", itemId);
            json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().RECV_TO_DO_URL_GC()).content(json.toString())
            .build()
            .execute(new MyAsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String response) {
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        dismissLoadImg();
                        if ("inner".equals(response)) {
                            Utils.showToast("请勿重复办理!", getActivity());
                            pageNum = 0;
                            requestTaskData(thisURL, true, true);
                        } else if (response.contains("success")) {
                            Utils.showToast("转待办成功!", getActivity());
                            pageNum = 0;
                            requestTaskData(thisURL, true, true);
                            WordTool.callHand(getActivity(),
                                    new JSONObject(response));
                        } else {
                            Utils.showToast("转待办失败!", getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    dismissLoadImg();
                    Utils.showToast("转待办失败，请重试!",
                            getActivity());
                }
            });
        } catch (JSONException e) {
            // A JSON build error hides the loading indicator and shows the retry toast without
            // sending anything.
            dismissLoadImg();
            Utils.showToast("转待办失败，请重试!",
                    getActivity());
        }
    }

    private void recvTask(final TaskModel model) {
        // Types 2 and 20 are sent to recvTaskGC. Other types post the process ID as recId with the
        // user ID, and any body containing "success" counts as received.
        if (2 == model.getType() || 20 == model.getType()) {
            recvTaskGC(model);
            return;
        }
        showLoadImg();

        Map<String, String> params = new HashMap<String, String>();
        params.put("recId", model.getProcessId());
        params.put("userId", MyOAApp.getInstance().getAccount().getUserId());

        getHttpClient();
        OkHttpUtils.post()
                .url(ApiUtil.getInstance().TASK_RECV_URL())
                .params(params)
                .build()
                .execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        if (getActivity() == null) {
                            return;
                        }
                        dismissLoadImg();
                        if (response.contains("success")) {
                            Utils.showToast("收取成功!", getActivity());
                            pageNum = 0;
                            requestTaskData(thisURL, true, true);
                        } else {
                            Utils.showToast("收取失败!", getActivity());
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // The failure callback also checks for a detached fragment before touching
                        // any UI.
                        if (getActivity() == null) {
                            return;
                        }
                        dismissLoadImg();
                        Utils.showToast("收取失败，请重试!",
                                getActivity());
                    }
                });
    }

    /**
     * Sends a JSON array holding one object with the row's id, process ID, item ID and the user
     * ID.
     */
    private void recvTaskGC(final TaskModel model) {
        showLoadImg();
        try {
            JSONObject json = new JSONObject();
            json.put("id", model.getId());
            json.put("processId", model.getProcessId());
            json.put("itemId", model.getItemId());
            json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            JSONArray array = new JSONArray();
            array.put(json);
            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().TASK_RECV_URL_GC()).content(array.toString())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String response) {
                            if (getActivity() == null) {
                                return;
                            }
                            dismissLoadImg();
                            try {
                            	JSONObject result=new JSONObject(response);
                                // The reply must be a JSON object whose success field equals
                                // "yes". A missing field or a body that is not JSON shows the
                                // failure toast.
                                if ("yes".equals(result.getString("success"))) {
                                Utils.showToast("收取成功!", getActivity());
                                pageNum = 0;
                                requestTaskData(thisURL, true, true);
                                } else {
                                Utils.showToast("收取失败!", getActivity());
                                }
                            } catch (JSONException e) {
								e.printStackTrace();
								Utils.showToast("收取失败!", getActivity());
							}
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            if (getActivity() == null) {
                                return;
                            }
                            dismissLoadImg();
                            Utils.showToast("收取失败，请重试!",
                                    getActivity());
                        }
                    });
        } catch (JSONException e1) {
            // A JSON build error here is only logged, so the loading indicator shown above stays
            // visible.
            e1.printStackTrace();
        }
    }

    /**
     * Posts the instance ID and the user ID. Success requires a result field equal to "success" in
     * the JSON reply; any other value, or a missing field, shows the retry toast.
     */
    private void operateRead(final TaskModel model) {
        showLoadImg();
        try {
            Map<String, String> map = new HashMap<String, String>();
            map.put("instanceId", model.getInstanceId());
            map.put("userId", MyOAApp.getInstance().getAccount().getUserId());

            OkHttpUtils.getInstance();
            OkHttpUtils
            .post()
            .url(ApiUtil.getInstance().OPERATE_READ())
            .params(map)
            .build()
            .execute(new MyJsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject response) {
                    super.onSuccess(response);
                    dismissLoadImg();
                    if ("success".equals(response.optString("result"))) {
                        Utils.showToast("办理成功!", getActivity());
                        pageNum = 0;
                        requestTaskData(thisURL, true, true);
                    } else {
                        Utils.showToast("办理失败，请重试!", getActivity());
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    dismissLoadImg();
                    super.onFailure(error);
                    Utils.showToast("办理失败，请重试!",
                            getActivity());
                }
            });
        } catch (Exception e) {

        }

    }
}
