/*
 * Shows a paged list of diary entries, either the signed-in user's own or, when a non-empty "mid"
 * argument is given, another employee's, and lets the user open, edit and search them or pick an
 * employee to view. requestData posts a JSON body with the page number and user ids, and parseData
 * turns the JSON array reply into DiaryItem objects for DiaryAdapter. That one adapter backs both
 * the pull-to-refresh list and the search list, so sourceData keeps a copy of the main list that
 * is restored when the search text is cleared. The page field is reset by refreshes and advanced
 * by load-more, while searches always ask for page one. Detail, edit and employee-list screens
 * open in WebActivity or a new DiaryFragment, and the refresh receiver registered in onCreate is
 * released in onDestroy.
 */
package cn.com.quarelor.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.DiaryAdapter;
import cn.com.quarelor.oa.models.DiaryItem;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiaryFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private XListView lv;
    private ListView searchLv;
    private DiaryAdapter diaryAdapter;
    /**
     * Next page number for requestData to ask for: 1 before any data or after an empty refresh,
     * then one past the last page that returned rows.
     */
    private int page = 1;
    /**
     * Set once the view has been created for the first time; it keeps later onCreateView calls
     * from reloading and lets onResume refresh.
     */
    private boolean firstFlag;
    private String mid;// 用于别人日记列表的id;

    private XListView.IXListViewListener listListener;
    private EditText searchET;
    private ImageView deleteImg;
    /**
     * Copy of what the main list shows, written only by parseData, never by search, so clearing
     * the search box can put it back into the shared adapter.
     */
    private List<DiaryItem> sourceData;

    private String title;

    /**
     * Any broadcast with the REFRESH_LISTVIEW action reloads page one; it is registered in
     * onCreate and must stay paired with the unregister in onDestroy.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            requestData(true);
        }
    };

    /**
     * Handed to DiaryAdapter for clicks on a view inside a row; the view's tag must hold the row's
     * DiaryItem, whose id is filled into the work-edit URL template.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DiaryItem item = (DiaryItem) v.getTag();

            Intent intent = new Intent(getActivity(), WebActivity.class);

            intent.putExtra("urladdress", String.format(ApiUtil.getInstance().diaryWorkEditUrl(), item.getId()));
            intent.putExtra("title", item.getTitle());

            startActivity(intent);

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sourceData = new ArrayList<DiaryItem>();
        diaryAdapter = new DiaryAdapter(getActivity(), listener);

        // A non-empty mid switches the whole fragment to viewing another employee: fixed title,
        // checked mode in the adapter, no right-side actions and the other-list endpoint in
        // requestData and toSearch.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            mid = getArguments().getString("mid");
            if (!TextUtils.isEmpty(mid)) {
                title = "员工日记";
                diaryAdapter.setChecked(true);
            }
        }

        sourceData = new ArrayList<DiaryItem>();
        // Pull-down reloads from page one; pull-up asks for the page held in the page field.
        listListener = new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                requestData(true);
            }

            @Override
            public void onLoadMore() {
                requestData(false);
            }
        };

        IntentFilter filter = new IntentFilter("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    /**
     * Called on both success and failure of requestData so the refresh and load-more indicators
     * never keep spinning.
     */
    private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime(Utils.getTime());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume once the view has been created at least once, e.g. when
        // returning from the edit page in WebActivity, unless search results are being shown.
        if (firstFlag && searchLv.getVisibility() != View.VISIBLE) {
            requestData(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The back action closes the screen, and the bar text comes from title, which may be the
        // "title" argument or the fixed text set for another employee's list.
        setHomeAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            // 日记要显示的标题
            @Override
            public String getTitleMsg() {
                return title;
            }

            @Override
            public String getTitle() {
                return null;
            }
        });
        // The employee picker and new-diary editor are offered only on the user's own list.
        if (TextUtils.isEmpty(mid)) {
            addRightAction(new ActionBar.Action() {

                @Override
                public void performAction(View view) {
                    showPersonList();
                }

                @Override
                public int getDrawable() {
                    return R.drawable.oa_icon_user;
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

            addRightAction(new ActionBar.Action() {

                @Override
                public void performAction(View view) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);

                    // The edit URL template is filled with the signed-in user's id, not with any
                    // diary id.
                    intent.putExtra("urladdress",
                            String.format(ApiUtil.getInstance().diaryEditUrl(), MyOAApp.getInstance().getAccount().getUserId()));
                    intent.putExtra("title", getResources().getString(R.string.oa_edit));
                    startActivity(intent);
                }

                @Override
                public int getDrawable() {
                    return R.drawable.oa_icon_edit;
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

        View view = inflater.inflate(R.layout.oa_diary_listview, container, false);
        // Runs only on the first creation; if the view is rebuilt, the adapter still holds its
        // rows and no new request is made.
        if (!firstFlag) {
            firstFlag = true;

            TextView loadImg = (TextView) view.findViewById(R.id.load);
            initLoadImg(loadImg);

            // The request is asynchronous, so its callbacks run after lv below has been assigned
            // and onLoad can use it.
            requestData(true);
        }

        lv = (XListView) view.findViewById(android.R.id.list);
        searchLv = (ListView) view.findViewById(R.id.list);
        // Load-more is enabled but not automatic, so onLoadMore runs only through the list's own
        // footer gesture.
        lv.setPullLoadEnable(true);
        lv.setAutoLoadEnable(false);
        lv.setXListViewListener(listListener);
        lv.setAdapter(diaryAdapter);
        // Only when the configured APP_NAME contains this text is the list's transition effect set
        // to 0.
        if(Constant.getValue("APP_NAME").contains("高淳")){
        	lv.setTransitionEffect(0);
        }
        // Both lists share one adapter, so whichever list is visible shows whatever was loaded
        // last, main page or search result.
        searchLv.setAdapter(diaryAdapter);

        lv.setOnItemClickListener(this);
        searchLv.setOnItemClickListener(this);

        searchET = (EditText) view.findViewById(R.id.search);
        deleteImg = (ImageView) view.findViewById(R.id.search_delete);

        deleteImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchET.setText("");
            }
        });

        // Only emptying the box leaves search mode; typing text just shows the clear icon, and the
        // search itself waits for the editor action.
        searchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (TextUtils.isEmpty(searchET.getText())) {
                    deleteImg.setVisibility(View.GONE);

                    lv.setVisibility(View.VISIBLE);
                    searchLv.setVisibility(View.GONE);

                    // Clears the search rows and reloads the saved main list, since the adapter
                    // still holds the last search result.
                    diaryAdapter.clear();
                    diaryAdapter.addSource(sourceData);
                    diaryAdapter.notifyDataSetChanged();
                } else {
                    deleteImg.setVisibility(View.VISIBLE);
                }

            }
        });

        searchET.setOnEditorActionListener(new EditText.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts either the keyboard's search action or a hardware Enter key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // A hardware Enter sends both a down and an up event; searching only on
                    // ACTION_UP runs one search per press, while returning true consumes both.
                    if (event != null) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {

                            toSearch();
                        }
                    } else if (actionId == EditorInfo.IME_ACTION_SEARCH && event == null) {

                        toSearch();
                    }

                    return true;
                }

                return false;
            }
        });

        return view;
    }

    /**
     * Fetches the employees whose diaries the user may view and shows them in a picker. The reply
     * must be a JSON array of objects with "employeeName" and "employeeGuid". An empty array, a
     * missing field or a parse error all end in the same no-data toast.
     */
    private void showPersonList() {
        showLoadImg();

        getHttpClient();

        OkHttpUtils.get()//
                .url(String.format(ApiUtil.getInstance().diaryOtherUrl(), MyOAApp.getInstance().getAccount().getUserId()))//
                .build()//
                .execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onError(Call call, Exception e) {

                        // Skips the toast when the fragment is no longer attached and has no
                        // context.
                        if (getContext() == null) {
                            return;
                        }
                        Utils.showToast("暂无数据!", getContext());
                        dismissLoadImg();

                    }

                    @Override
                    public void onResponse(String array) {
                        dismissLoadImg();

                        if (getContext() == null) {
                            return;
                        }

                        try {
                            JSONArray peopleArray = new JSONArray(array);

                            if (peopleArray.length() > 0) {

                                // dialogArray and ids are parallel, so the picked index which maps
                                // a shown name to its employee id.
                                String[] dialogArray = new String[peopleArray.length()];

                                final String[] ids = new String[peopleArray.length()];

                                for (int i = 0; i < peopleArray.length(); i++) {
                                    JSONObject jsonObject = peopleArray.getJSONObject(i);
                                    dialogArray[i] = jsonObject.getString("employeeName");
                                    ids[i] = jsonObject.getString("employeeGuid");

                                }

                                new TwDialogBuilder(getContext())
                                        .setItems(dialogArray, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("mid", ids[which]);

                                                // Opens a fresh DiaryFragment in a new activity with
                                                // mid set, so that instance runs in the
                                                // other-employee mode chosen in onCreate.
                                                FragmentUtil.navigateToInNewActivity(getActivity(), DiaryFragment.class,
                                                        bundle);
                                            }
                                        }).setTitle("请选择").create().show();

                            } else {
                                Utils.showToast("暂无数据!", getContext());
                            }

                        } catch (Exception e) {
                            Utils.showToast("暂无数据!", getContext());
                        }

                    }
                });

    }

    /**
     * Posts {"pageNum", "userId"} plus "empId" when viewing another employee, to the own-list or
     * other-list endpoint. refershFlag true reloads page one; false asks for the page held in
     * page. An error in parseData, such as a missing field, drops the whole reply and leaves the
     * list as it was, with the indicators already stopped.
     */
    private void requestData(final boolean refershFlag) {
        try {
            JSONObject json = new JSONObject();

            if (refershFlag) {
                // 刷新返回第一页
                page = 1;

            }

            // The page number is sent as a string, not a JSON number.
            json.put("pageNum", String.valueOf(page));


            String url = "";
            if (TextUtils.isEmpty(mid)) {
                url = ApiUtil.getInstance().DIARY_LIST();
                json.put("userId", MyOAApp.getInstance().getAccount().getUserId());

            } else {// 查看别人的
                json.put("empId", mid);
                json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
                url = ApiUtil.getInstance().DIARY_OTHER_LIST();
            }

            getHttpClient();
            OkHttpUtils.postString()//
                    .url(url)//
                    .content(json.toString())//
                    .build()//
                    .execute(new MyJsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(JSONArray array) {
                            super.onSuccess(array);
                            dismissLoadImg();
                            onLoad();

                            try {
                                parseData(array, refershFlag);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(Throwable arg0) {
                            super.onFailure(arg0);
                            dismissLoadImg();
                            onLoad();

                            showToast(R.string.oa_server_err);
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Every object must have time, content, content_formobile, id, status (int) and isSubmit, or
     * getString/getInt throws and the batch is lost. The text shown as the item's title comes from
     * "content".
     */
    private void parseData(JSONArray array, boolean refershFlag) throws JSONException {
        List<DiaryItem> diaryList = new ArrayList<DiaryItem>();

        for (int i = 0, len = array.length(); i < len; i++) {
            JSONObject object = array.getJSONObject(i);
            DiaryItem diary = new DiaryItem();
            diary.setTime(object.getString("time"));
            diary.setTitle(object.getString("content"));
            diary.setFromMobile(object.getString("content_formobile"));
            diary.setId(object.getString("id"));
            diary.setStatus(object.getInt("status"));
            diary.setIsSubmit(object.getString("isSubmit"));
            diaryList.add(diary);
        }

        // Page bookkeeping: a refresh that returns rows sets page to 2; each load-more that
        // returns rows adds one. For example, refresh with 10 rows gives 2, a later load-more with
        // rows gives 3, and an empty load-more leaves 3, so the next pull asks for page 3 again.
        if (refershFlag) {
            diaryAdapter.addAll(diaryList);

            if (diaryList.isEmpty()) page = 1;
            else {
                page = 2;
            }

        } else {
            diaryAdapter.addmore(diaryList);

            if (!diaryList.isEmpty()) page++;
        }

        // Rebuilt from the adapter rather than from diaryList, so it matches both the
        // replace-on-refresh and append-on-load-more paths.
        sourceData.clear();
        sourceData.addAll(diaryAdapter.getAll());

        diaryAdapter.notifyDataSetChanged();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions with no item behind them return null and are ignored.
        Object obj = parent.getItemAtPosition(position);
        if (obj == null) return;

        DiaryItem item = (DiaryItem) obj;

        Intent intent = new Intent(getActivity(), WebActivity.class);
        // The item id fills the detail URL template, and the row's title becomes the WebActivity
        // title.
        intent.putExtra("urladdress", String.format(ApiUtil.getInstance().diaryDetailUrl(), item.getId()));
        intent.putExtra("title", item.getTitle());
        startActivity(intent);
    }

    // ==============search============
    private void toSearch() {
        // Blank text is ignored; the afterTextChanged watcher handles leaving search mode.
        String searchData = searchET.getText().toString();

        if (TextUtils.isEmpty(searchData)) return;
        // Search uses its own page number, leaving the page field that requestData uses for paging the main list.
        int searchPage = 1;

        // 隐藏键盘
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                searchET.getWindowToken(), 0);

        showLoadImg();
        // The first search hides the main list and shows the search list; later searches reuse it.
        if (searchLv.getVisibility() != View.VISIBLE) {
            searchLv.setVisibility(View.VISIBLE);
            lv.setVisibility(View.GONE);
        }

        try {
            JSONObject json = new JSONObject();

            String url = ApiUtil.getInstance().DIARY_LIST();

            // Same body as requestData, with the search text sent as "title" and always page one,
            // so only the first page of matches is ever shown.
            json.put("userId", MyOAApp.getInstance().getAccount().getUserId());

            if (!TextUtils.isEmpty(mid)) {
                json.put("empId", mid);
                url = ApiUtil.getInstance().DIARY_OTHER_LIST();
            }

            json.put("title", searchET.getText().toString());

            json.put("pageNum", String.valueOf(searchPage));
            getHttpClient();
            OkHttpUtils.postString()//
                    .url(url)//
                    .content(json.toString())//
                    .build()//
                    .execute(new MyJsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(JSONArray array) {

                            super.onSuccess(array);

                            dismissLoadImg();

                            try {
                                parseSearchData(array);
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onFailure(Throwable arg0) {
                            super.onFailure(arg0);
                            dismissLoadImg();

                            showToast(R.string.oa_server_err);
                        }
                    });
        } catch (Exception e) {
        }

    }

    /**
     * Reads the same fields as parseData but writes only to the adapter, so sourceData keeps the
     * main list for when the search is cleared.
     */
    private void parseSearchData(JSONArray array) throws JSONException {
        List<DiaryItem> diaryList = new ArrayList<DiaryItem>();

        for (int i = 0, len = array.length(); i < len; i++) {
            JSONObject object = array.getJSONObject(i);
            DiaryItem diary = new DiaryItem();
            diary.setTime(object.getString("time"));
            diary.setTitle(object.getString("content"));
            diary.setFromMobile(object.getString("content_formobile"));
            diary.setId(object.getString("id"));
            diary.setStatus(object.getInt("status"));
            diary.setIsSubmit(object.getString("isSubmit"));
            diaryList.add(diary);
        }

        diaryAdapter.addAll(diaryList);
        diaryAdapter.notifyDataSetChanged();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registerReceiver call in onCreate on the same activity, since the
        // receiver was registered there rather than on this fragment.
        getActivity().unregisterReceiver(refreshReceiver);
    }

}
