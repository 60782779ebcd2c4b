/*
 * Lists the read records of one workflow instance (who received it, who sent it, whether and when
 * it was read, and a comment) and lets the user recall a row. onCreate reads instanceId and
 * taskType from the arguments and wires the adapter's recall button to toGetBack. onCreateView
 * sets up the pull-to-refresh list and starts the first request. requestData posts the current
 * page to the list endpoint, and parseJsonArray appends the rows, advancing page only after a
 * non-empty response. A refresh or a successful recall resets page to 0, so the next parse clears
 * the adapter first.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.UploadReadAdapter;
import cn.com.quarelor.oa.models.UploadReadModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadReadDetailFragment extends BaseFragment {

    private XListView lv;
    private String    instanceId;

    private UploadReadAdapter mAdapter;
    private int               page = 0;
    private String            taskType;

    /**
     * Builds the JSON body for the list request: the page counter goes in as "column" and the page
     * size is fixed at 10, both as strings. If building the object throws, it returns null, and
     * requestData sends that null as the content.
     */
    private String getPostEntity() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("column", String.valueOf(page));
            obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            obj.put("instanceId", instanceId);
            obj.put("pagesize", String.valueOf(10));

            return obj.toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so this fragment must always be created
        // with arguments.
        instanceId = getArguments().getString("instanceId");
        taskType = getArguments().getString("taskType");
        mAdapter = new UploadReadAdapter(getActivity());
        mAdapter.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked view's tag is cast straight to UploadReadModel, so the recall button
                // has to carry its row's model as its tag.
                UploadReadModel model = (UploadReadModel) v.getTag();
                toGetBack(model);
            }
        });

        // 任务类型为 11 或 12 时隐藏收回操作
        mAdapter.setHideOperate("11".equals(taskType) || "12".equals(taskType));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public String getTitleMsg() {
                return "传阅详情";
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

        View rootView = inflater.inflate(R.layout.oa_listview_upload_read, container, false);
        lv = (XListView) rootView.findViewById(android.R.id.list);
        lv.setOnItemClickListener(null);
        lv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // A refresh restarts at page 0, so parseJsonArray clears the adapter before adding
                // the first page again; load-more keeps the current counter and appends.
                page = 0;
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                requestData(false);
            }
        });
        lv.setAdapter(mAdapter);
        lv.setPullLoadEnable(true);
        if (Constant.getValue("APP_NAME").contains("高淳")) {
            lv.setTransitionEffect(0);
        }

        // firstLoad is an instance field, so the full-screen loading request runs only the first
        // time this instance builds its view; a recreated view reuses the rows already in the
        // adapter.
        if (!firstLoad) {
            TextView tv = (TextView) rootView.findViewById(R.id.load);
            initLoadImg(tv);
            firstLoad = true;
            requestData(true);
        }

        return rootView;
    }

    private boolean firstLoad;

    /**
     * The same callback serves both pull-to-refresh and load-more, so both animations are stopped
     * here.
     */
    private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime(Utils.getTime());
    }

    // 请求数据
    private void requestData(final boolean flag) {
        getHttpClient();

        OkHttpUtils.postString().url(ApiUtil.getInstance().UPLOAD_READ_LIST_URL()).content(getPostEntity()).build().execute(new MyJsonHttpResponseHandler() {

            @Override
            public void onSuccess(JSONArray response) {
                try {
                    parseJsonArray(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // flag is true only for the first load from onCreateView, which uses the
                // full-screen loading image instead of the list's header and footer.
                if (flag) {
                    dismissLoadImg();
                } else {
                    onLoad();
                }

            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (flag) {
                    dismissLoadImg();
                } else {
                    onLoad();
                }

            }

        });
    }

    /**
     * An empty array leaves both the rows and page unchanged, and the end-of-list toast appears
     * only past the first page. A missing key makes getString or getInt throw partway through the
     * loop: rows already added stay, but page is not advanced and the adapter is not notified;
     * requestData catches the exception.
     */
    private void parseJsonArray(JSONArray json) throws Exception {
        int size = json.length();
        if (json.length() == 0) {
            if (page != 0) {
                showToast(R.string.oa_last_msg_info);
            }
            return;
        }
        if (page == 0) {
            mAdapter.clear();
        }
        for (int i = 0; i < size; i++) {
            JSONObject obj = json.getJSONObject(i);
            UploadReadModel model = new UploadReadModel();
            model.setAddTime(obj.getString("addTime"));
            model.setId(obj.getString("id"));
            model.setInstanceId(obj.getString("instanceId"));
            model.setIsRead(obj.getInt("isRead"));
            model.setReadTime(obj.getString("readTime"));
            model.setSenderId(obj.getString("senderId"));
            model.setSenderName(obj.getString("senderName"));
            model.setUserId(obj.getString("userId"));
            model.setUserName(obj.getString("userName"));
            model.setComment(obj.getString("pyComment"));
            mAdapter.addItem(model);
        }
        // Example: the first non-empty response moves page from 0 to 1, so the next load-more
        // sends "column" as "1".
        page++;
        mAdapter.notifyDataSetChanged();
    }

    private void toGetBack(final UploadReadModel model) {
        showLoadImg();
        // The recall URL is a format template filled with the row's id.
        String url = String.format(ApiUtil.getInstance().BACK_HAND_ROUND_URL(), model.getId());
        getHttpClient();

        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                try {
                    dismissLoadImg();
                    // Any response body that contains "success" anywhere counts as a successful
                    // recall.
                    if (content.contains("success")) {
                        Utils.showToast("收回成功", getActivity());
                        // The adapter is cleared and page reset before requestData(false), so the
                        // list reloads from its first page, and onLoad then stops the list
                        // animations.
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                        page = 0;
                        requestData(false);
                    } else {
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
}
