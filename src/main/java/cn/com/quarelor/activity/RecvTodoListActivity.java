/*
 * Shows a paged, searchable list of incoming documents fetched from the server and lets the user
 * pick one to link to the task passed in the launching Intent. Each request posts the page index,
 * a page size of 10 and the search title. The JSON array reply is parsed into RecvTodoModel items
 * that either replace the adapter's rows on refresh or are appended on load more, and pageNum
 * advances after every non-empty page. Tapping a row records the chosen item and marks its radio
 * button. The title bar's confirm button then fetches attachment info for that item and returns
 * the reply with RESULT_OK.
 */
package cn.com.quarelor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.BaseActivity;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.model.RecvTodoModel;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class RecvTodoListActivity extends BaseActivity implements ConfigureTitleBar {
    /**
     * Same value as Activity.RESULT_OK; it is passed to setResult once the chosen document's info
     * has been fetched.
     */
    public static final int RESULT_OK = -1;
    RecvTodoListAdapter adapter;
    private XListView lv;
    private EditText searchText;
    private RecvTodoModel recvTodoModel;
    ArrayList<RecvTodoModel> recvTodoModelList;
    /**
     * Zero-based page index sent as the "column" parameter; it is reset to 0 before every refresh
     * and raised by one after each non-empty page.
     */
    private int pageNum;
    /**
     * Trimmed search text sent as "title" with every request; an empty value means no filter.
     */
    private String searchTitle = "";

    /**
     * Index into the adapter's list whose radio button is shown checked; -1 means none.
     */
    private int selectPosition = -1;

    /**
     * Task read from the "Model" Intent extra; its process id is part of the URL built in
     * doPostResult.
     */
    private TaskModel taskModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_recvtodo_list);
        taskModel = (TaskModel) getIntent().getSerializableExtra("Model");
        initView();
        // The adapter is built here, before onResume issues the first request whose reply fills
        // it; initView only registers listeners and does not touch it.
        adapter = new RecvTodoListAdapter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, so the list always restarts from
        // the first page with the current search text.
        pageNum = 0;
        requestRecvTodoList(true, searchTitle);
    }

    /**
     * refersh selects how the reply is applied and which indicator loadFinish stops: true replaces
     * the rows, false appends another page.
     */
    private void requestRecvTodoList(final boolean refersh, String title) {
        showProgressDialog("加载中…");
        Map<String, String> map = new HashMap<String, String>();
        map.put("column", String.valueOf(pageNum));
        map.put("pagesize", String.valueOf(10));
        map.put("title", title);
        OkHttpUtils.getInstance();
        PostFormBuilder builder = (PostFormBuilder) OkHttpUtils.post()
                .url(ApiUtil.getInstance().TABLE_GETUNRELATEDLIST_URL());
        builder.params(map).build()
                .execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String response) {
                        super.onSuccess(response);
                        dismissProgressDialog();
                        JSONArray array = null;
                        try {
                            array = new JSONArray(response);
                            // A full page of 10 means more may follow, so pull-up loading is
                            // enabled; for example, 10 items enable it and 4 disable it.
                            if (array.length() == 10)
                                lv.setPullLoadEnable(true);
                            else
                                RecvTodoListActivity.this.lv.setPullLoadEnable(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Stops the running refresh or load-more indicator even though no rows
                            // were parsed.
                            loadFinish(refersh);
                            return;
                        }
                        // Runs only when the array check above succeeded.
                        parseTaskData(response, refersh);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        dismissProgressDialog();
                        // Same cleanup as for a bad reply, so the list does not stay in its
                        // loading state.
                        loadFinish(refersh);
                        Toast.makeText(RecvTodoListActivity.this, R.string.server_err, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Gson maps the same array text into RecvTodoModel objects.
     */
    private void parseTaskData(String response, boolean refresh) {
        Gson gson = new Gson();
        recvTodoModelList = gson.fromJson(response, new TypeToken<ArrayList<RecvTodoModel>>() {
        }.getType());

        // Example: a refresh returning 10 items replaces all rows and sets pageNum to 1, and a
        // following load more of 4 appends them and makes it 2. An empty refresh clears the rows
        // and leaves pageNum at 0.
        if (refresh) {
            lv.removeAnimation();
            adapter.addAll(recvTodoModelList);
            lv.setAdapter(adapter);
            if (recvTodoModelList.isEmpty())
                pageNum = 0;
            else
                pageNum++;
        } else {
            // An empty appended page leaves pageNum unchanged, so the next load more asks for the
            // same page again.
            adapter.addmore(recvTodoModelList);
            if (!recvTodoModelList.isEmpty())
                pageNum++;
        }

        adapter.notifyDataSetChanged();
        loadFinish(refresh);
    }

    /**
     * Stops whichever indicator the request was started with; after a refresh it also records the
     * refresh time shown in the list header.
     */
    private void loadFinish(boolean refresh) {
        if (refresh) {
            lv.stopRefresh();
            lv.setRefreshTime(Utils.getTime());
        } else
            lv.stopLoadMore();
    }

    private void initView() {
        lv = (XListView) findViewById(android.R.id.list);
        lv.setTransitionEffect(0);
        // Pull-up loading stays off until a reply returns a full page.
        lv.setPullLoadEnable(false);
        lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-down refresh restarts at page 0 with the current search title.
                pageNum = 0;
                requestRecvTodoList(true, searchTitle);
            }

            @Override
            public void onLoadMore() {
                // Uses the current pageNum, which already points past the pages loaded so far.
                requestRecvTodoList(false, searchTitle);
            }
        });
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count one leading non-data row, so one is subtracted to get an
                // index into dataList; for example, tapping position 1 selects dataList item 0.
                selectPosition = lv.getCheckedItemPosition() - 1;
                // Redraws the rows so that getView checks only the radio button at selectPosition.
                adapter.notifyDataSetChanged();
                // Stored for the confirm button built in getRight.
                recvTodoModel = adapter.dataList.get(position - 1);
            }
        });

        searchText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change restarts from the first page and replaces the list with the
                // filtered results.
                pageNum = 0;
                if (!TextUtils.isEmpty(searchText.getText()))
                    searchTitle = searchText.getText().toString().trim();
                else
                    searchTitle = "";
                requestRecvTodoList(true, searchTitle);
            }
        });

    }

    /**
     * Holds the rows shown in the list: addAll replaces them and addmore appends to them, and the
     * caller must call notifyDataSetChanged afterwards.
     */
    public class RecvTodoListAdapter extends BaseAdapter {
        ArrayList<RecvTodoModel> dataList = new ArrayList<RecvTodoModel>();
        LayoutInflater mInflater;
        Context context;

        public RecvTodoListAdapter(Context context) {
            this.context = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addAll(ArrayList<RecvTodoModel> list) {
            dataList.clear();
            dataList.addAll(list);
        }

        public void addmore(ArrayList<RecvTodoModel> list) {
            dataList.addAll(list);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RecvTodoListActivity.ViewHolder viewHolder;
            // A row is inflated, and its child views cached in a ViewHolder, only when there is no
            // recycled view to reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.oa_recvtodo_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.idSelect = (RadioButton) convertView.findViewById(R.id.id_select);
                viewHolder.idName = (TextView) convertView.findViewById(R.id.id_name);
                viewHolder.txtFileCode = (TextView) convertView.findViewById(R.id.txt_file_code);
                viewHolder.txtFileDept = (TextView) convertView.findViewById(R.id.txt_file_dept);
                viewHolder.txtFileOldCode = (TextView) convertView.findViewById(R.id.txt_file_old_code);
                viewHolder.txtFileDate = (TextView) convertView.findViewById(R.id.txt_file_date);
                viewHolder.txtBwDate = (TextView) convertView.findViewById(R.id.txt_bw_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RecvTodoListActivity.ViewHolder) convertView.getTag();
            }
            //标题
            viewHolder.idName.setText(dataList.get(position).getTitle());

            // Each field is prefixed by a grey label rendered through Html.fromHtml.
            viewHolder.txtFileCode.setText(Html.fromHtml("<font color='#b6b6b6'>文号:</font>" + dataList.get(position).getWh()));
            viewHolder.txtFileDept.setText(Html.fromHtml("<font color='#b6b6b6'>来文单位:</font>" + dataList.get(position).getLwdw()));
            viewHolder.txtFileOldCode.setText(Html.fromHtml("<font color='#b6b6b6'>文件原号:</font>" + dataList.get(position).getWjyh()));
            // An empty date is shown as is; any other value is reformatted from "yyyy-MM-dd HH:mm"
            // to "yyyy/MM/dd", which drops the time.
            viewHolder.txtFileDate.setText(Html.fromHtml("<font color='#b6b6b6'>收文日期:</font>" + ((dataList.get(position).getSwrq().equals("")) ?
                    dataList.get(position).getSwrq() : date2Str(dataList.get(position).getSwrq(), "yyyy-MM-dd HH:mm", "yyyy/MM/dd"))));
            // Same empty-or-reformat rule for the handling date.
            viewHolder.txtBwDate.setText(Html.fromHtml("<font color='#b6b6b6'>办理日期:</font>" + ((dataList.get(position).getDotime().equals("")) ?
                    dataList.get(position).getDotime() : date2Str(dataList.get(position).getDotime(), "yyyy-MM-dd HH:mm", "yyyy/MM/dd"))));

            /** 状态*/
            if (selectPosition == position) {
                // Both branches set the state explicitly because a recycled row may still carry
                // the previous check.
                viewHolder.idSelect.setChecked(true);
            } else {
                viewHolder.idSelect.setChecked(false);
            }

            return convertView;
        }
    }

    /**
     * Parses str with pattern sdf1 and formats the resulting Date with pattern sdf2, keeping only
     * the fields that sdf2 names.
     */
    public String date2Str(String str, String sdf1, String sdf2) {
        SimpleDateFormat sdf = new SimpleDateFormat(sdf1);
        java.util.Date date = sdf.parse(str, new ParsePosition(0));
        SimpleDateFormat format = new SimpleDateFormat(sdf2);
        return format.format(date);
    }

    /**
     * Caches a row's child views so getView does not look them up again each time the row is
     * recycled.
     */
    public class ViewHolder {
        TextView idName;
        TextView txtFileOldCode;
        TextView txtFileCode;
        TextView txtFileDept;
        TextView txtFileDate;
        TextView txtBwDate;
        RadioButton idSelect;
    }

    @Override
    public String getBarTitle() {
        return "办文单列表";
    }

    @Override
    public BarItem getLeft() {
        return null;
    }

    /**
     * Adds a confirm button to the title bar; it does nothing until a row has been tapped.
     */
    @Override
    public BarItem getRight() {
        BarItem item = new BarItem();
        item.drawable = -1;
        item.title = getResources().getString(R.string.confirm);
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recvTodoModel == null)
                    return;
                doPostResult(recvTodoModel.getDocguid());
            }
        };
        return item;
    }

    /**
     * Fills the attachment-info URL template with the document guid and the task's process id,
     * then issues a GET request.
     */
    private void doPostResult(final String docguid) {
        String url = String.format(ApiUtil.getInstance().ATTACHINFO_OF_MOBILE_URL()
                , docguid, taskModel.getProcessId());

        OkHttpUtils.getInstance();
        GetBuilder builder = (GetBuilder) OkHttpUtils.get()
                .url(url);
        builder.build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                Intent resultData = new Intent();
                Bundle bd = new Bundle();
                bd.putString("GL_RESULT", result);
                bd.putString("BOX_ID", docguid);
                resultData.putExtras(bd);
                // Hands back the raw reply under GL_RESULT and the document guid under BOX_ID,
                // then closes the screen.
                setResult(RESULT_OK, resultData);
                finish();
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                // On failure the screen stays open, so the user can press confirm again.
                Toast.makeText(RecvTodoListActivity.this, R.string.server_err, Toast.LENGTH_SHORT).show();

            }
        });
    }
}
