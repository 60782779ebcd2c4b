/*
 * Shows a paged, pull-to-refresh list of notices for one noticetype and opens the detail screen on
 * tap. Each request posts columnId, page number, user id and noticetype to the arrange list URL.
 * The first object of the reply supplies the next columnId and a data array, which parseJsonArray
 * turns into NotifyModel rows. page and columnId form the paging cursor: refresh resets them to 0
 * and "0", and each non-empty page advances page. The first load uses the full-screen indicator;
 * later loads stop the list's refresh or load-more animation.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.NotifyAdapter;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.util.DisplayUtil;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyExtendFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private XListView lv;
    /**
     * Set when the first request starts, so a recreated view does not show the indicator or
     * request page 0 again.
     */
    private boolean firstLoad;
    private int page = 0;
    private NotifyAdapter mAdapter;
    private String title;
    /**
     * Cursor returned by the server with each page and sent back with the next request.
     */
    private String columnId = "0";
    private String noticetype;
    
    /**
     * pageNum is sent as a string; null is returned if building the JSON fails.
     */
    private String getPostEntity() {
        try {
            JSONObject json = new JSONObject();
            json.put("columnId", columnId);
            json.put("pageNum", String.valueOf(page));
            json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            json.put("noticetype", noticetype);
            return json.toString();
        } catch (Exception e) {
            
        }
        return null;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        noticetype = getArguments().getString("noticetype");
        mAdapter = new NotifyAdapter(getActivity());
        String imgUrl = getArguments().getString("imgUrl");
        mAdapter.setImgUrl(imgUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setHomeAction(new ActionBar.Action() {
            
            @Override
            public String getTitle() {
                return null;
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
            public void performAction(View view) {
                finish();
                
            }
        });
        View view = inflater.inflate(R.layout.oa_search_listview, container, false);
        view.findViewById(R.id.search_bar).setVisibility(View.GONE);
        lv = (XListView) view.findViewById(android.R.id.list);
        lv.setDividerHeight(DisplayUtil.convertDIP2PX(10));
        lv.setOnItemClickListener(this);
        lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from the first page, and parseJsonArray then clears the
                // adapter on page 0.
                page = 0;
                columnId = "0";
                requestNotifyData(false);
            }

            @Override
            public void onLoadMore() {
                // Load-more keeps the current page and columnId, so the next page is appended.
                requestNotifyData(false);
            }
        });
        lv.setAdapter(mAdapter);
        lv.setPullLoadEnable(true);
        if(Constant.getValue("APP_NAME") .contains("高淳")){
            lv.setTransitionEffect(0);
        }
        if (!firstLoad) {
            initLoadImg((TextView) view.findViewById(R.id.load));
            firstLoad = true;
            requestNotifyData(true);
        }
        return view;
    }
    
    
    private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime(Utils.getTime());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions without an item return null and are ignored.
        if (parent.getItemAtPosition(position) == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The nid is recorded in OACache before opening, and the adapter is notified afterwards so
        // the row is redrawn.
        OACache.getInstance().addCache(((NotifyModel) parent.getItemAtPosition(position)).getNid());
        bundle.putSerializable("model", (NotifyModel) parent.getItemAtPosition(position));
        // Stored with putSerializable; the detail screen reads it with getString, which works
        // because the value is a String.
        bundle.putSerializable("title", getString(R.string.oa_detail_info));
        FragmentUtil.navigateToInWebviewActivity(getActivity(), NotifyDetailFragment.class, bundle);
        mAdapter.notifyDataSetChanged();
    }
    
    private void requestNotifyData( final boolean isFirst) {
        getHttpClient();
        OkHttpUtils.postString()
        .url(ApiUtil.getInstance().ARRANGE_LIST_URL())
        .content(getPostEntity())
        .build()
        .execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray content) {
                try {
                    // Parse errors are only logged. The loading UI is still ended below, and
                    // columnId may already have moved on.
                    columnId = content.getJSONObject(0).getString("columnId");
                    parseJsonArray(content.getJSONObject(0).getJSONArray("data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // isFirst decides which loading UI to end: the indicator for the first load, the
                // list animations otherwise.
                if (isFirst) {
                    dismissLoadImg();
                }else{
                    onLoad();
                }
            }
            
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                if (isFirst) {
                    dismissLoadImg();
                }else{
                    onLoad();
                }
            }
            
        });
    }
    
    private void parseJsonArray(JSONArray array) throws Exception {
        int length = array.length();
        // An empty reply on a later page shows the last-page toast and keeps the list. On page 0
        // it empties the list.
        if (length == 0) {
            if (page != 0) {
                showToast(R.string.oa_last_msg_info);
            } else {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
            return;
        }
        // Page 0 replaces the list, and later pages append to it.
        if (page==0) {
            mAdapter.clear();
        }
        NotifyModel model;
        for (int i = 0; i < length; i++) {
            JSONObject object = array.getJSONObject(i);
            model = new NotifyModel();
            model.setTitle(object.getString("title"));
            model.setNid(object.getString("id"));
            model.setTime(object.getString("date"));
            model.setAuthor(object.getString("author"));
            model.setIsRead(object.getInt("isRead"));
            // Rows the server reports as read are recorded in OACache as well.
            if(model.getIsRead() == 1){
                OACache.getInstance().addCache(model.getNid());
            }
            mAdapter.addItem(model);
        }
        // page advances only after a non-empty page, e.g. two loads with data make the next
        // request send pageNum "2".
        page++;
        mAdapter.notifyDataSetChanged();
    }
}
