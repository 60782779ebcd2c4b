/*
 * Shows a paged, searchable list of workflow tasks fetched from the server, and lets the user act
 * on each row: favourite, recall or force back, receive, forward to to-do, send reminders, or
 * delete voided documents. requestTaskData builds the query from pageNum and the filter widgets.
 * parseTaskData hands each parsed page to the adapter, using addAll on refresh and addmore on
 * load-more, and advances pageNum. Refresh paths reset pageNum to 0 before calling it. A broadcast
 * receiver registered in onCreate and unregistered in onDestroy triggers a full reload. Most row
 * actions post to the server and reload page 0 on success. Item clicks are routed by the row's own
 * type to a detail screen, a web page, mail detail or the document handler. onCreate must run
 * first because it creates the adapter and time picker. requestTaskData reads the filter views and
 * list bound in onCreateView.
 */
package cn.com.quarelor.oa.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.speech.CbEditWindow;
import cn.com.quarelor.oa.speech.SignEditWindow;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.DateUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.CustomSegment;
import cn.com.quarelor.oa.widgets.SignEditPopuWin;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.tools.ToolBox;

import com.activeandroid.util.Log;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskNewListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Label of the current receive operation. recvTaskGC sets it before sending, and its response
     * callbacks read it to build the success and failure toasts.
     */
    private String msg;
    private View emptyView;
    private XListView lv;
    /**
     * Zero-based page index sent as "column". Refresh paths set it to 0 before requesting;
     * parseTaskData adds 1 only when a page returns rows, so load-more always asks for the next
     * unseen page.
     */
    private int pageNum;
    private TaskCenterAdapter adapter;
    /**
     * Keyword taken from the search box when a search is submitted; sent as "title" only while the
     * IS_SHOW_SERCH config value is 0.
     */
    private String searchTitle;
    private String title;
    /**
     * Optional argument; the "itemIds" parameter is added to list requests only when this is
     * non-null.
     */
    private String itemIds;
    /**
     * 传递过来的参数type
     */
    private int type;
    /**
     * List endpoint passed in the arguments. When it is empty, the first requestTaskData call
     * fills it with the main to-do list address, and later calls reuse that value.
     */
    private String url;
    /**
     * Status filter sent as "itemStatus": the radio group sets "1" for the no button and "6" for
     * the yes button, and the new value applies on the next request.
     */
    private String itemStatus = "1";
    /**
     * Any broadcast with the refresh action resets paging and reloads page 0 with the loading
     * overlay, replacing the current rows.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d("TaskListFragment", "接收到广播");
            pageNum = 0;
            requestTaskData(true, true);
        }
    };

    private TimePickerView pvTime;
    private TextView txtStartTime, txtEndTime;
    private LinearLayout searchStartTime;
    private LinearLayout searchEndTime;
    private EditText searchET;
    private ImageView oaSearchArrow;
    private LinearLayout linSearchView;
    private LinearLayout search2;
    private TextView oaSxmc;
    private RadioGroup rg;
    /**
     * Set on the first onCreateView. When the view is created again for the same fragment
     * instance, no request is made; the loader is just dismissed and the adapter keeps its rows.
     */
    private boolean isFirst;
    private RelativeLayout linSxMc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The picker is built before any view exists. Its select callback writes to
        // txtStartTime/txtEndTime only when a date is picked, and by then onCreateView has bound
        // them.
        initTimePicker();
        if (getArguments() != null) {
            this.title = getArguments().getString("title");
            this.type = getArguments().getInt("type");
            this.url = getArguments().getString("url");
            // The default is null, so the itemIds parameter is left out unless the caller supplies
            // it.
            this.itemIds = getArguments().getString("itemIds", null);
        }
        adapter = new TaskCenterAdapter(getActivity());
        // Type 38 lists use adapter layout style 1; for these rows the status button opens the
        // reminder dialog, see the status listener below.
        if (type == 38) {
            adapter.setLayoutStyle(1);
        }
        adapter.setHideIcon(true);

        //收藏
        adapter.setFavListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every row listener gets its TaskModel from the clicked view's tag, which the
                // adapter is expected to set to the row's model.
                TaskModel task = (TaskModel) v.getTag();
                favAction(task);
            }
        });

        // Recall button. Rows whose isInvalid is "0" are ignored. Type 0 asks for a reason and
        // posts it through toGetBackGC. Other types use toForceBack when isForceBack is "1", and
        // otherwise toGetBack.
        adapter.setGetBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TaskModel task = (TaskModel) v.getTag();
                if ("0".equals(task.getIsInvalid())) {
                    return;
                }
                if (task.getType() == 0) {
                    showGetBackDialog(task);
                } else {
                    if ("1".equals(task.getIsForceBack())) {
                        toForceBack(task);
                    } else {
                        toGetBack(task);
                    }
                }
            }

        });
        // Status button, routed by the row's type: 8 and 2 go to recvTask. 9 and 10 go to
        // showMore. 13 goes to the three-option menu when its status is "0", else to showMore. 38
        // opens the reminder dialog. Any other type, or a null tag, does nothing.
        adapter.setStatusListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TaskModel task = (TaskModel) v.getTag();
                if (task != null) {
                    if (8 == task.getType() || 2 == task.getType()) {
                        recvTask(task);
                    } else {
                        if (9 == task.getType() || 10 == task.getType()) {
                            showMore(task);
                        } else if (task.getType() == 13) {
                            if ("0".equals(task.getStatus())) {
                                showOperate(task);
                            } else {
                                showMore(task);
                            }
                        } else if (task.getType() == 38) {
                            showCbSignDialog(task);
                        }
                    }
                }
            }
        });
        // Registered on the host activity with this action string. It has to stay paired with the
        // unregister call in onDestroy.
        IntentFilter intentFilter = new IntentFilter("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
        getActivity().registerReceiver(refreshReceiver, intentFilter);
    }

    /**
     * Opens the reminder window prefilled with the row's message type, title, sender and time.
     * Confirming passes the typed text to addPressMsg, ignoring isNeedBack; cancelling does
     * nothing.
     */
    private void showCbSignDialog(final TaskModel model) {
        CbEditWindow cbEditWindow = new CbEditWindow(getActivity(), model.getMessage_type(), model.getTitle(), model.getSenderName(), model.getTime());
        cbEditWindow.create(new CbEditWindow.SignCallBack() {
            @Override
            public void callBack(String signMsg, int isNeedBack) {
                addPressMsg(model, signMsg);
            }

            @Override
            public void cancel() {

            }
        }).show();
    }

    /**
     * Sends a reminder as a form post with the text, the row's user and process ids, the sender
     * name and the current user's id. On success it toasts the server's reply, or a failure text
     * if the reply is empty, then clears the list and reloads page 0 without the overlay.
     */
    private void addPressMsg(final TaskModel model, String signMsg) {
        showLoadImg();
        Map<String, String> paramters = new HashMap<String, String>();
        paramters.put("pressContent", signMsg);
        paramters.put("userId_wfp", model.getUserId());
        paramters.put("processId", model.getProcessId());
        paramters.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        paramters.put("userName_wfp", model.getSenderName());

        getHttpClient();
        OkHttpUtils.post().url(ApiUtil.getInstance().addPressMsg()).params(paramters).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                // The callback can arrive after the fragment has left its activity; all UI work,
                // including the reload, is then skipped.
                if (getActivity() == null) {
                    return;
                }
                dismissLoadImg();
                if (!TextUtils.isEmpty(content)) {
                    Utils.showToast(content, getActivity());
                } else {
                    Utils.showToast("催办失败!", getActivity());
                }
                // Clearing first leaves the list empty until the reload responds. The reload uses
                // refresh mode, so parseTaskData then rebuilds the rows from page 0.
                adapter.clear();
                adapter.notifyDataSetChanged();
                pageNum = 0;
                requestTaskData(false, true);
            }

            @Override
            public void onFailure(Throwable error) {
                if (getActivity() == null) {
                    return;
                }
                dismissLoadImg();
                Utils.showToast("催办失败，请重试!", getActivity());
            }
        });
    }

    /**
     * showLoading only controls the overlay. refersh=true sends parsed rows to adapter.addAll and
     * ends pull-to-refresh; false sends them to addmore and ends load-more. The caller owns
     * pageNum: refresh callers reset it to 0, while load-more sends the value parseTaskData
     * already advanced.
     */
    private void requestTaskData(boolean showLoading, final boolean refersh) {
        if (TextUtils.isEmpty(url)) {
            url = ApiUtil.getInstance().getMainTodoList();
        }
        if (showLoading) {
            showLoadImg();
        }
        try {
            Map<String, String> params = new HashMap<String, String>();
            // Pages are fixed at 10 rows; "column" carries the page index, so page 2 asks for rows
            // 21-30.
            params.put("column", String.valueOf(pageNum));
            params.put("type", String.valueOf(type));
            // The keyword is sent only while IS_SHOW_SERCH is 0, which is also the default passed
            // here. When it is 1, onCreateView hides the search bar and no title parameter is
            // sent.
            if (Constant.getValue("IS_SHOW_SERCH", 0) == 0) {
                params.put("title", TextUtils.isEmpty(searchTitle) ? "" : searchTitle);
            }
            // Start date, end date and item name are taken from whatever the filter views show
            // now, trimmed. So they apply whether or not the filter panel is open.
            params.put("startTime", txtStartTime.getText().toString().trim());
            params.put("endTime", txtEndTime.getText().toString().trim());
            params.put("itemName", oaSxmc.getText().toString().trim());
            params.put("itemStatus", itemStatus);
            params.put("pagesize", String.valueOf(10));
            params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            if (itemIds != null) {
                params.put("itemIds", itemIds);
            }
            // Adds isAll=1 only when the configured app name contains this marker string.
            if (Constant.APP().contains("高港")) {
                params.put("isAll", "1");
            }
            getHttpClient();
            PostFormBuilder builder = OkHttpUtils.post().url(url).params(params);
            builder.build().execute(new MyJsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONArray response) {
                    super.onSuccess(response);
                    dismissLoadImg();
                    try {
                        // 解析
                        parseTaskData(response, refersh);
                        // A full page of 10 means more rows may follow, so load-more is enabled; a
                        // shorter page disables it. Example: 23 rows give pages of 10, 10 and 3,
                        // and load-more turns off after the third. With exactly 20 rows, a third
                        // request returns 0 rows and turns it off.
                        if (response.length() == 10) {
                            lv.setPullLoadEnable(true);
                        } else {
                            lv.setPullLoadEnable(false);
                        }
                    } catch (Exception e) {
                        loadFinish(refersh);
                        showToast(R.string.oa_server_err);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    loadFinish(refersh);
                    dismissLoadImg();
                    showToast(R.string.oa_server_err);
                }

            });
        } catch (Exception e) {
            dismissLoadImg();
            showToast(R.string.oa_server_err);
        }
    }

    /**
     * The adapter turns the JSON array into models using the current type, which a segment tab may
     * have changed. Trace of pageNum: refresh with 10 rows goes 0→1, load-more with 10 rows goes
     * 1→2, load-more with 0 rows stays at 2, and a refresh with 0 rows leaves it at 0.
     */
    private void parseTaskData(JSONArray object, boolean refersh) throws Exception {
        List<TaskModel> list = adapter.parseTaskData(object, type);

        if (refersh) {
            lv.removeAnimation();
            adapter.addAll(list);
            if (list.isEmpty()) {
                pageNum = 0;
            } else {
                pageNum += 1;
            }
        } else {
            adapter.addmore(list);
            if (!list.isEmpty()) {
                pageNum += 1;
            }
        }
        adapter.notifyDataSetChanged();
        loadFinish(refersh);
        // The empty view depends on the adapter's total count after the merge, not on this page
        // alone. So an empty load-more page keeps the list visible.
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The back action hides the keyboard for the search box before finishing the host
        // activity. The title text has any literal backslash-n pairs removed before display.
        setHomeAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
                getActivity().finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public String getTitleMsg() {
                return title.replace("\\n", "");
            }

            @Override
            public String getTitle() {
                return null;
            }
        });
        // Only type 15 lists get a search icon. It opens TaskSearchFragment in a new activity with
        // this list's type and the main to-do address, not this fragment's url.
        if (type == 15) {
            addRightAction(new ActionBar.Action() {

                @Override
                public void performAction(View view) {
                    Bundle argument = new Bundle();
                    argument.putInt("type", type);
                    argument.putString("loadUrl", ApiUtil.getInstance().getMainTodoList());
                    FragmentUtil.navigateToInNewActivity(getActivity(), TaskSearchFragment.class, argument);
                }

                @Override
                public int getDrawable() {
                    return R.drawable.oa_icon_search;
                }

                @Override
                public String getTitleMsg() {
                    return null;
                }

                @Override
                public String getTitle() {
                    return null;
                }
            });
        }
        View v = inflater.inflate(R.layout.search_new_listview, container, false);
        emptyView = v.findViewById(R.id.text);
        final CustomSegment s = (CustomSegment) v.findViewById(R.id.main);
        // Types 11 and 12 get segment tabs built from the READ_TAB config JSON array. Each entry's
        // "title" and "icon" are field names looked up by reflection in the string and drawable
        // resource classes of the named package. Its "type" is kept as text. Example: an entry
        // with title "a", icon "b" and type "12" yields getString(string.a), drawable.b and "12".
        if (type == 11 | type == 12) {
            s.setVisibility(View.VISIBLE);
            try {
                String tab = Constant.getValue("READ_TAB");
                JSONArray jarr = new JSONArray(tab);
                // tabSize is stored before the loop runs, so a failure partway through still
                // leaves it set to the array length.
                tabSize = jarr.length();
                documentTitles = new String[tabSize];
                types = new String[tabSize];
                int icons[] = new int[tabSize];
                for (int i = 0; i < tabSize; i++) {
                    JSONObject json = jarr.getJSONObject(i);
                    Field f = Class.forName("cn.com.quarelor.spbook.R$string").getField(json.getString("title"));
                    // The resource fields are static, so the object passed to getInt is not used;
                    // only the field's static value is read.
                    documentTitles[i] = getString(f.getInt(f));
                    Field field = Class.forName("cn.com.quarelor.spbook.R$drawable").getField(json.getString("icon"));
                    icons[i] = field.getInt(field);
                    types[i] = json.getString("type");
                }
                s.initTabItems(tabSize);
                s.initData(documentTitles, icons);

                // A tab's tag is its index. Clicking it replaces the fragment's type with that
                // tab's type code and reloads page 0. Every later request, parse and menu route
                // then uses the new type.
                s.setDelegateListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int tagValue = (Integer) v.getTag();
                        pageNum = 0;
                        type = Integer.parseInt(types[tagValue]);
                        requestTaskData(true, true);
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // The same flag that suppresses the "title" parameter hides the search bar here.
        if (Constant.getValue("IS_SHOW_SERCH", 0) == 1) {
            v.findViewById(R.id.search).setVisibility(View.GONE);
        }
        if (v.findViewById(R.id.lin_oa_type) != null) {
            v.findViewById(R.id.lin_oa_type).setVisibility(View.VISIBLE);
        }
        searchET = (EditText) v.findViewById(R.id.search_bar);
        search2 = (LinearLayout) v.findViewById(R.id.search2);
        // Types 20, 21 and 24 hide the toggle for the expandable filter panel.
        if (type == 20 || type == 21 || type == 24) {
            search2.setVisibility(View.GONE);
        }
        oaSearchArrow = (ImageView) v.findViewById(R.id.oa_search_arrow);
        linSearchView = (LinearLayout) v.findViewById(R.id.search_view);
        searchStartTime = (LinearLayout) v.findViewById(R.id.search_start_time);
        searchStartTime.setOnClickListener(searchOnClickListener);
        searchEndTime = (LinearLayout) v.findViewById(R.id.search_end_time);
        searchEndTime.setOnClickListener(searchOnClickListener);

        txtStartTime = (TextView) v.findViewById(R.id.start_time);
        txtEndTime = (TextView) v.findViewById(R.id.end_time);
        linSxMc = (RelativeLayout) v.findViewById(R.id.lin_sxmc);
        oaSxmc = (TextView) v.findViewById(R.id.oa_sxmc);
        rg = (RadioGroup) v.findViewById(R.id.rg);
        // Changing the radio choice only records the status; nothing is requested until a search
        // or refresh.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.no) {
                    itemStatus = "1";
                } else if (checkedId == R.id.yes) {
                    itemStatus = "6";
                }
            }
        });
        v.findViewById(R.id.search2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchView();
            }
        });
        // The item-name picker lists the entries from ToolBox's item list. The chosen text goes
        // into oaSxmc, which requestTaskData sends as "itemName". An empty list shows an empty
        // dialog.
        linSxMc.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                List<String> itemList = ToolBox.getInstance().getItemList();
                final String[] items = itemList.toArray(new String[itemList.size()]);
                new TwDialogBuilder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        oaSxmc.setText(items[which]);
                    }
                }).create().show();
            }
        });
        searchET = (EditText) v.findViewById(R.id.search_bar);
        // Submits a search on the keyboard's search action or the Enter key. A hardware Enter
        // sends a down and an up event; only ACTION_UP submits, so one key press makes one
        // request. The search action with no event also submits.
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                        pageNum = 0;
                        showLoadImg();
                        searchTitle = searchET.getText().toString().trim();
                        // Load-more is turned off until the new first page decides again whether
                        // more rows exist.
                        lv.setPullLoadEnable(false);
                        requestTaskData(true, true);
                    } else if ((actionId == EditorInfo.IME_ACTION_SEARCH) && (event == null)) {
                        pageNum = 0;
                        showLoadImg();
                        searchTitle = searchET.getText().toString().trim();
                        lv.setPullLoadEnable(false);
                        requestTaskData(true, true);
                    }
                } else {
                    return false;
                }
                // True is also returned for the Enter down event, so the key is consumed even
                // though only the up event submits.
                return true;
            }
        });
        // The go button runs the same search as the keyboard and also collapses the filter panel
        // if it is open. The dates, item name and status it holds are still sent.
        v.findViewById(R.id.search_go_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNum = 0;
                showLoadImg();
                searchTitle = searchET.getText().toString().trim();
                lv.setPullLoadEnable(false);
                if (linSearchView != null && linSearchView.getVisibility() == View.VISIBLE) {
                    oaSearchArrow.setImageResource(R.drawable.oa_arrow_down);
                    linSearchView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.oa_push_top_out));
                    linSearchView.setVisibility(View.GONE);
                }
                requestTaskData(true, true);
            }
        });
        initLoadImg((TextView) v.findViewById(R.id.load));
        lv = (XListView) v.findViewById(android.R.id.list);
        lv.setTransitionEffect(0);
        lv.setPullLoadEnable(false);
        // Pull-to-refresh resets to page 0 without the overlay. Load-more keeps pageNum, which
        // already points past the last loaded page.
        lv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                pageNum = 0;
                requestTaskData(false, true);
            }

            @Override
            public void onLoadMore() {
                // 加载更多
                requestTaskData(false, false);
            }

        });
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // On the first view creation a type 12 list with tabs issues no request here. It selects
        // tab index 1 instead, and the list loads only if that selection reaches the delegate
        // listener set above. Every other case loads page 0 directly.
        if (!isFirst) {
            isFirst = true;
            if (tabSize > 0 && type == 12) {
                s.chooseTabIndex(1);
            } else {
                requestTaskData(true, true);
            }
        } else {
            dismissLoadImg();
        }
        return v;
    }

    /**
     * Toggles the filter panel: when it is hidden it slides in with the up arrow; otherwise it
     * slides out with the down arrow.
     */
    private void showSearchView() {
        if (linSearchView != null && linSearchView.getVisibility() == View.GONE) {
            oaSearchArrow.setImageResource(R.drawable.oa_arrow_up);
            linSearchView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.oa_push_top_in));
            linSearchView.setVisibility(View.VISIBLE);
        } else {
            oaSearchArrow.setImageResource(R.drawable.oa_arrow_down);
            linSearchView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.oa_push_top_out));
            linSearchView.setVisibility(View.GONE);
        }
    }

    /**
     * One date-only picker serves both date fields: year, month and day columns are shown, and
     * hour, minute and second are hidden. searchTimeFlag "0" sends the picked date to the start
     * field; any other value sends it to the end field, formatted by DateUtil.getDateDayFormat.
     */
    private void initTimePicker() {
        //时间选择器
        pvTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if ("0".equals(searchTimeFlag)) {
                    txtStartTime.setText(DateUtil.getDateDayFormat(date));
                } else {
                    txtEndTime.setText(DateUtil.getDateDayFormat(date));
                }
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        android.util.Log.i("pvTime", "onTimeSelectChanged");
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .setContentTextSize(20)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        android.util.Log.i("pvTime", "onCancelClickListener");
                    }
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build();

        Dialog mDialog = pvTime.getDialog();
        // In dialog mode the picker's container is stretched to full width at the bottom. The
        // window slides with the library's animation and dims what lies behind it to 0.3.
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(com.bigkoo.pickerview.R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * Type codes of the segment tabs, indexed by tab position in step with documentTitles; a tab
     * click parses its entry into the fragment's type.
     */
    private String[] types = null;
    private int tabSize = 0;
    private String[] documentTitles = null;
    /**
     * Records which date field was tapped before showing the shared picker, so onTimeSelect knows
     * where to write. Any view other than the start field counts as the end field.
     */
    OnClickListener searchOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.search_start_time) {
                searchTimeFlag = "0";
            } else {
                searchTimeFlag = "1";
            }
            pvTime.show(view);
        }
    };
    /**
     * Null until a date field is tapped. It is read only after a tap has set it, because the
     * picker opens only from searchOnClickListener.
     */
    private String searchTimeFlag;

    /**
     * 停止刷新或加载更多
     *
     * @param isRefresh
     */
    private void loadFinish(boolean isRefresh) {

        // Must receive the same flag as the request it finishes: refresh stops the header and
        // stamps the refresh time, and load-more stops the footer.
        if (isRefresh) {
            lv.stopRefresh();
            lv.setRefreshTime(Utils.getTime());
        } else {
            lv.stopLoadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position with no model yields null and is ignored.
        TaskModel tm = (TaskModel) parent.getItemAtPosition(position);
        if (tm == null) {
            return;
        }
        // This local shadows the list's type field; routing below uses the tapped row's own type.
        int type = tm.getType();
        // Type -1 rows open BqFragment, passing the row's comment JSON as "sub".
        if (-1 == tm.getType()) {
            Bundle argument = new Bundle();
            argument.putString("sub", tm.getCommentJson());
            FragmentUtil.navigateToInNewActivity(getActivity(), BqFragment.class, argument);
            return;
        }
        // Type 16 rows open the web screen with the row's PDF path as the address.
        if (16 == type) {
            Intent intent = new Intent(getContext(), WebActivity.class);
            intent.putExtra("title", "详情");
            intent.putExtra("urladdress", tm.getPdfPath());
            getActivity().startActivity(intent);
            return;
        }
        // Voided rows (isInvalid "0") of types 0, 1, 3 or 4 open only a confirm dialog; confirming
        // deletes the row through delPost.
        if ((type == 0 || 1 == type || 3 == type || 4 == type) && "0".equals(tm.getIsInvalid())) {
            //不可阅读的公文添加删除按钮
            new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention).setMessage("该文件已作废，是否确定删除?").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    delPost(tm);
                }
            }).setNegativeButton(R.string.oa_cancel, null).create().show();
        } else {
            // Rows with a message id open mail detail. The icon is the sent one when message type
            // is "1", otherwise the inbox one. The date prefers sendTime and falls back to time
            // when sendTime is empty.
            if (!TextUtils.isEmpty(tm.getMessageId())) {
                int drawable = R.drawable.oa_mail_icon_rec;//收件箱
                if (tm.getMessage_type().equals("1")) {
                    drawable = R.drawable.oa_mail_icon_sent;//发件箱
                }
                Bundle argument = new Bundle();
                argument.putInt("drawable", drawable);
                MailItem mailItem = new MailItem();
                mailItem.title = tm.getTitle();
                if (!TextUtils.isEmpty(tm.getSendTime())) {
                    mailItem.date = tm.getSendTime();
                } else {
                    mailItem.date = tm.getTime();
                }
                mailItem.messageId = tm.getMessageId();
                mailItem.otherName = tm.getPostName();
                argument.putInt("drawable", drawable);
                argument.putSerializable("model", mailItem);
                argument.putBoolean("refersh", true);
                FragmentUtil.navigateToInNewActivity(getActivity(), MailDetailFragment.class, argument);
            } else {
                // Message type "2" always passes true to the document handler. Otherwise true is
                // passed for every row type except 0.
                if ("2".equals(tm.getMessage_type())){
                    WordTool.callHand(getActivity(), "", tm, true);
                }else {
                    WordTool.callHand(getActivity(), "", tm, tm.getType() == 0 ? false : true);
                }
            }
        }
    }

    /**
     * 删除已作废的文件
     */
    private void delPost(final TaskModel tm) {
        // Sends a JSON string with the instance id as "ids" and the current user as "userid" to
        // the workflow base address. A reply containing "success" reloads page 0 with the overlay;
        // any other reply only shows the failure toast.
        showLoadImg();
        Map<String, String> params = new HashMap<String, String>();
        params.put("ids", tm.getInstanceId());
        params.put("userid", MyOAApp.getInstance().getAccount().getUserId());
        getHttpClient();
        OkHttpUtils.postString().url(Constant.WORKFLOW_URL() + "table_delectChecked.do").content(new JSONObject(params).toString()).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if (getActivity() == null) {
                    return;
                }
                dismissLoadImg();
                if (content.contains("success")) {
                    pageNum = 0;
                    requestTaskData(true, true);
                    Utils.showToast("提交成功!", getActivity());
                } else {
                    Utils.showToast("提交失败!", getActivity());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (getActivity() == null) {
                    return;
                }
                dismissLoadImg();
                Utils.showToast("提交失败，请重试!", getActivity());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered on the same activity in onCreate, so broadcasts stop
        // reaching a destroyed fragment.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    private void toGetBack(final TaskModel task) {
        // Recall needs a step index; without one the user gets a toast and no request is made.
        if (TextUtils.isEmpty(task.getStepIndex())) {
            Utils.showToast("暂且无法收回", getActivity());
            return;
        }
        showLoadImg();
        String url;
        // The recall address is a format template. When the app name contains either marker, five
        // values are filled in (instance id, step index, user id, status, process id); otherwise
        // the first four.
        if (Constant.APP().contains("市府办oa") || Constant.APP().contains("市委办oa")) {// 市府办OA市委办oa
            url = String.format(ApiUtil.getInstance().ZFB_RECYCLE_TASK_URL(), task.getInstanceId(), task.getStepIndex(), MyOAApp.getInstance().getAccount().getUserId(), task.getStatus(), task.getProcessId());
        } else {
            url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(), task.getInstanceId(), task.getStepIndex(), MyOAApp.getInstance().getAccount().getUserId(), task.getStatus());
        }
        getHttpClient();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                try {
                    dismissLoadImg();
                    // The reply is tested by substring, "yes" first. A reply containing both words
                    // counts as success, and one containing neither only dismisses the loader.
                    if (content.contains("yes")) {
                        Utils.showToast("收回成功", getActivity());
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestTaskData(false, true);
                    } else if (content.contains("no")) {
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

    private void showGetBackDialog(final TaskModel task) {

        // A reason window with its drag button hidden; confirming sends the entered text as the
        // return reason through toGetBackGC, and cancel does nothing.
        SignEditWindow signEditWindow = new SignEditWindow(getActivity(), "", null, false, false, true);
        signEditWindow.hideDragBtn();
        signEditWindow.create(new SignEditWindow.SignCallBack() {
            @Override
            public void callBack(String signMsg, int isNeedBack) {
                toGetBackGC(task, signMsg);
            }

            @Override
            public void cancel() {

            }
        }).show();

    }

    /**
     * Posts a JSON string with the process id and the trimmed reason. A reply containing "success"
     * clears and reloads page 0; one containing "fail" shows the failure toast; anything else only
     * dismisses the loader.
     */
    private void toGetBackGC(final TaskModel task, String backReason) {
        showLoadImg();
        JSONObject json = new JSONObject();
        try {
            json.put("processId", task.getProcessId());
            json.put("sendbackReason", backReason.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getHttpClient();
        OkHttpUtils.postString().url(ApiUtil.getInstance().RECYCLE_TASK_URL_GC()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                try {
                    dismissLoadImg();
                    if (content.contains("success")) {
                        Utils.showToast("退回成功", getActivity());
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestTaskData(false, true);
                    } else if (content.contains("fail")) {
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

    /**
     * Force back fills the template with the row's nowProcessId and the current user's id, then
     * reads the reply the same way as toGetBack: "yes" reloads, "no" warns.
     */
    private void toForceBack(final TaskModel task) {
        showLoadImg();
        String url = String.format(ApiUtil.getInstance().FORCE_BACK_URL(), task.getNowProcessId(), MyOAApp.getInstance().getAccount().getUserId());
        getHttpClient();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                try {
                    dismissLoadImg();
                    if (content.contains("yes")) {
                        Utils.showToast("拿回成功", getActivity());
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestTaskData(false, true);
                    } else if (content.contains("no")) {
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
     * Toggles the favourite mark from the row's local isFav flag. Cancelling succeeds only on a
     * reply of exactly "1", adding only on exactly "2". On success the flag is flipped and only
     * the adapter is notified, with no reload. Request failures show no toast.
     */
    private void favAction(final TaskModel task) {
        try {
            JSONObject json = new JSONObject();
            json.put("instanceId", task.getInstanceId());
            json.put("workFlowId", task.getWorkFlowId());
            json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            if (task.isFav()) // 之前收藏过
            {
                getHttpClient();
                OkHttpUtils.postString().url(ApiUtil.getInstance().cancelFav()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String msg) {
                        try {
                            if ("1".equals(msg)) {
                                Utils.showToast(getString(R.string.oa_fav_canced), getActivity());
                                task.setIsFav(false);
                                adapter.notifyDataSetChanged();
                            } else {
                                Utils.showToast(getString(R.string.oa_fail_fav_cancel), getActivity());
                            }
                        } catch (Exception e) {
                        }
                    }

                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });
            } else { // 之前未收藏
                getHttpClient();
                OkHttpUtils.postString().url(ApiUtil.getInstance().toFav()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String msg) {
                        try {
                            if ("2".equals(msg)) {
                                Utils.showToast(getString(R.string.oa_faved), getActivity());
                                task.setIsFav(true);
                                adapter.notifyDataSetChanged();
                            } else {
                                Utils.showToast(getString(R.string.oa_fail_fav), getActivity());
                            }
                        } catch (Exception e) {
                        }
                    }

                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });

            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds a menu from the row's item list: "vc_sxmc" gives each label and "vc_xxlx" is read as
     * an int per entry. An empty or missing list returns at once. Any JSON error while building is
     * swallowed.
     */
    private void showMore(final TaskModel task) {
        try {
            if (task.getItemList() == null || task.getItemList().length() == 0) {
                return;
            }
            final String[] menuItems = new String[(task.getItemList().length())];
            int[] drawables = new int[(task.getItemList().length())];
            for (int i = 0; i < menuItems.length; i++) {
                JSONObject json = task.getItemList().getJSONObject(i);
                menuItems[i] = json.getString("vc_sxmc");
                drawables[i] = json.getInt("vc_xxlx");
            }
            // With FORWARD_MODE 1, a single entry is acted on without a menu. A jrdb of "1" routes
            // to recvAndToDoTz with the entry's id and lcid; otherwise recvAndToDo gets the id.
            if (Constant.getValue("FORWARD_MODE", 0) == 1) {
                if (menuItems.length == 1) {//只有一个选项,直接点击
                    try {
                        if (task.getJrdb().equals("1")) {
                            recvAndToDoTz(task, task.getItemList().getJSONObject(0).getString("id"), task.getItemList().getJSONObject(0).getString("lcid"));
                        } else {
                            recvAndToDo(task, task.getItemList().getJSONObject(0).getString("id"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    new TwDialogBuilder(getActivity()).setItems(menuItems, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (task.getJrdb().equals("1")) {
                                    recvAndToDoTz(task, task.getItemList().getJSONObject(which).getString("id"), task.getItemList().getJSONObject(which).getString("lcid"));
                                } else {
                                    recvAndToDo(task, task.getItemList().getJSONObject(which).getString("id"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).create().show();
                }
            } else {
                // In every other mode the menu always appears, even for one entry, and the chosen
                // entry's id goes to recvToDo.
                new TwDialogBuilder(getActivity()).setItems(menuItems, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            recvToDo(task, task.getItemList().getJSONObject(which).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).create().show();
            }

        } catch (Exception e) {
        }
    }

    /**
     * 将待办收取到tz
     */
    private void recvAndToDoTz(final TaskModel task, String id, String lcid) {
        // Posts JSON with the row id, chosen item id, process id, lcid as workflow id and the user
        // id. Any reply except "noNode" counts as success: it calls updateInvalid, reloads page 0,
        // then parses the reply as JSON for the document handler. A reply that is not JSON is
        // caught after the toast and reload.
        showLoadImg();
        try {
            JSONObject json = new JSONObject();
            json.put("id", task.getId());
            json.put("itemId", id);
            json.put("processId", task.getProcessId());
            json.put("workFlowId", lcid);
            json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            OkHttpUtils.getInstance();
            OkHttpUtils.postString().url(ApiUtil.getInstance().RECV_TO_DO_URL_GC_TZ()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String msg) {
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        dismissLoadImg();
                        if (!"noNode".equals(msg)) {
                            Utils.showToast("收取办理成功!", getActivity());
                            pageNum = 0;
                            updateInvalid(task);
                            requestTaskData(true, true);
                            WordTool.callHand(getActivity(), new JSONObject(msg));
                        } else {
                            Utils.showToast("收取办理失败!", getActivity());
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
        } catch (JSONException e) {
            dismissLoadImg();
            Utils.showToast("转待办失败，请重试!", getActivity());
        }
    }

    /**
     * 更新作废状态
     */
    private void updateInvalid(final TaskModel task) {
        OkHttpUtils.getInstance();
        // The row id is formatted into the address. A successful reply changes nothing; a failure
        // dismisses the loader and shows the forward-failure toast.
        OkHttpUtils.get().url(String.format(ApiUtil.getInstance().UPDATE_UPDATEINVALID(), task.getId())).build()
                .execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String msg) {
                        try {
                            if ("sucess".equals(msg)) {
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
     * Posts JSON with the row id, chosen item id and user id. "inner" warns of a duplicate and
     * reloads. Any other reply except "noNode" reloads and opens the handler with the reply parsed
     * as JSON. "noNode" shows the failure toast.
     */
    private void recvAndToDo(final TaskModel task, String id) {
        showLoadImg();
        try {
            JSONObject json = new JSONObject();
            json.put("id", task.getId());
            json.put("itemId", id);
            json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            OkHttpUtils.getInstance();
            OkHttpUtils.postString().url(ApiUtil.getInstance().RECV_TO_DO_URL_GC()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String msg) {
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        dismissLoadImg();
                        if ("inner".equals(msg)) {
                            Utils.showToast("请勿重复办理!", getActivity());
                            pageNum = 0;
                            requestTaskData(true, true);
                        } else if (!"noNode".equals(msg)) {
                            Utils.showToast("收取办理成功!", getActivity());
                            pageNum = 0;
                            requestTaskData(true, true);
                            WordTool.callHand(getActivity(), new JSONObject(msg));
                        } else {
                            Utils.showToast("收取办理失败!", getActivity());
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
        } catch (JSONException e) {
            dismissLoadImg();
            Utils.showToast("转待办失败，请重试!", getActivity());
        }

    }

    /**
     * 转待办
     *
     * @param task
     * @param id
     */
    private void recvToDo(final TaskModel task, String id) {
        // Type 13 rows are sent to the JSON endpoint in recvToDoGC; every other type uses the form
        // post below.
        if (13 == task.getType()) {
            recvToDoGC(task, id);
            return;
        }
        showLoadImg();

        Map<String, String> parameters = new HashMap<String, String>();
        // docguid is the row's uid, or its process id when uid is null.
        parameters.put("docguid", task.getUid() == null ? task.getProcessId() : task.getUid());
        parameters.put("itemId", id);
        parameters.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        getHttpClient();
        OkHttpUtils.post().url(ApiUtil.getInstance().RECV_TO_DO_URL()).params(parameters).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String msg) {
                if (getActivity() == null) {
                    return;
                }
                try {
                    dismissLoadImg();
                    // The checks run in this order: exact "inner" means already handled, any reply
                    // containing "fail" is failure, and everything else is success and must parse
                    // as JSON for the handler.
                    if ("inner".equals(msg)) {
                        Utils.showToast("请勿重复办理!", getActivity());
                        pageNum = 0;
                        requestTaskData(true, true);
                    } else if (msg.contains("fail")) {
                        Utils.showToast("转待办失败!", getActivity());
                    } else {
                        Utils.showToast("转待办成功!", getActivity());
                        pageNum = 0;
                        requestTaskData(true, true);
                        WordTool.callHand(getActivity(), new JSONObject(msg));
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
     * Sends both the row's own item id, as "itemId", and the chosen menu entry's id, as "itemId2".
     * Any reply except "noNode" reloads page 0 and opens the handler with the parsed reply.
     */
    private void recvToDoGC(final TaskModel task, String id) {
        showLoadImg();
        try {
            JSONObject json = new JSONObject();
            json.put("id", task.getId());
            json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            json.put("processId", task.getProcessId());
            json.put("itemId", task.getItemId());
            json.put("itemId2", id);
            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().RECV_TO_DO_HANDLE_URL()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String msg) {
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        dismissLoadImg();
                        if (!"noNode".equals(msg)) {
                            Utils.showToast("收取办理成功!", getActivity());
                            pageNum = 0;
                            requestTaskData(true, true);
                            WordTool.callHand(getActivity(), new JSONObject(msg));
                        } else {
                            Utils.showToast("收取办理失败!", getActivity());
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

    private void recvTask(final TaskModel task) {
        // Type 2 rows send no request here. With RECV_MORE 1 they get the operate menu when status
        // is "0", else showMore; otherwise they get a plain receive through recvTaskGC with an
        // empty status.
        if (2 == task.getType()) {
            if (Constant.getValue("RECV_MORE", 0) == 1) {
                if ("0".equals(task.getStatus())) {
                    showOperate(task);
                } else {
                    showMore(task);
                }
            } else {
                recvTaskGC(task, "");
            }
            return;
        }
        showLoadImg();

        Map<String, String> parameters = new HashMap<String, String>();
        // The remaining rows (type 8 from the status listener) use a form post with the process id
        // as "recId". A reply containing "success" reloads page 0.
        parameters.put("recId", task.getProcessId());// 公文id
        parameters.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        getHttpClient();
        OkHttpUtils.post().url(ApiUtil.getInstance().TASK_RECV_URL()).params(parameters).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String msg) {
                if (getActivity() == null) {
                    return;
                }
                dismissLoadImg();
                if (msg.contains("success")) {
                    Utils.showToast("收取成功!", getActivity());
                    pageNum = 0;
                    requestTaskData(true, true);
                } else {
                    Utils.showToast("收取失败!", getActivity());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (getActivity() == null) {
                    return;
                }
                dismissLoadImg();
                Utils.showToast("收取失败，请重试!", getActivity());
            }
        });
    }

    /**
     * 工程的任务收取,type=2
     *
     * @param task
     */
    private void recvTaskGC(final TaskModel task, final String status) {
        showLoadImg();
        try {
            JSONObject jo = new JSONObject();
            jo.put("id", task.getId());
            jo.put("processId", task.getProcessId());// 公文id
            jo.put("itemId", task.getItemId());// 任务id
            jo.put("userId", MyOAApp.getInstance().getAccount().getUserId());// 用户id
            // An empty status, as from recvTask, falls through to the default "收取" label, a plain
            // receive.
            jo.put("status", status); // 1仅收取，4拒收，其余为收取
            msg = "收取";
            if ("4".equals(status)) {
                msg = "拒收";
                // The rejection reason comes from recvTaskMsg, which showRecvTaskGCMsg sets just
                // before calling with status "4".
                jo.put("rejectReason", recvTaskMsg);
            } else if ("1".equals(status)) {
                msg = "仅收取";
            }
            // The server takes an array, so the single task object is wrapped in a one-element
            // JSON array.
            JSONArray array = new JSONArray();
            array.put(jo);
            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().TASK_RECV_URL_GC()).content(array.toString()).build().execute(new MyAsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String msgs) {
                    if (getActivity() == null) {
                        return;
                    }
                    dismissLoadImg();
                    try {
                        // Success needs a JSON object whose "success" field is exactly "yes". A
                        // non-JSON reply or a missing field lands in the catch and shows the
                        // failure toast. The label comes from the shared msg field, so it reflects
                        // the most recent call.
                        JSONObject obj = new JSONObject(msgs);
                        String success = obj.getString("success");
                        if ("yes".equals(success)) {
                            Utils.showToast(msg + "成功!", getActivity());
                            pageNum = 0;
                            requestTaskData(true, true);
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
                    if (getActivity() == null) {
                        return;
                    }
                    dismissLoadImg();
                    Utils.showToast(msg + "失败，请重试!", getActivity());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showOperate(final TaskModel task) {
        // Fixed three-option menu, by index: 0 is receive-and-handle through showMore, 1 is
        // receive-only (status "1"), 2 asks for a rejection reason first.
        String[] menuItems = new String[]{"收取办理", "仅收取", "拒收"};
        new TwDialogBuilder(getActivity()).setItems(menuItems, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        showMore(task);
                        break;
                    case 1:
                        recvTaskGC(task, "1");
                        break;
                    case 2:
                        showRecvTaskGCMsg(task);
                        break;
                    default:
                        break;
                }
            }
        }).create().show();
    }

    /**
     * Rejection reason shared between the reason window and recvTaskGC; it keeps the last text
     * entered, even if that text was empty.
     */
    private String recvTaskMsg = "";

    private void showRecvTaskGCMsg(final TaskModel task) {
        // An empty reason keeps the window open and shows a toast. A non-empty reason starts the
        // reject request, then destroys and dismisses the window.
        final SignEditPopuWin signWindow = new SignEditPopuWin(getActivity(), "", "拒收理由录入", false, false, false, false);
        signWindow.create(new SignEditPopuWin.SignCallBack() {
            @Override
            public void callBack(String signMsg, int isNeedBack) {
                recvTaskMsg = signMsg;
                if (TextUtils.isEmpty(recvTaskMsg)) {
                    showToast("请输入拒收理由!");
                } else {

                    recvTaskGC(task, "4");
                    signWindow.destory();
                    signWindow.dismiss();
                }
            }

            @Override
            public void cancel() {

            }
        }).show();

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
