/*
 * Fetches a menu of columns from the URL given in its arguments and shows them as a grid of tiles,
 * three per row or four on a tablet. A successful reply's data.content array is stored through
 * ApiUtil, read back into the grid adapter, used to set per-item count badges and cached under the
 * request URL. A failed request or a malformed reply reveals a retry button instead. Tapping a
 * tile opens WebActivity on the tile's link with the current user's id appended.
 */
package cn.com.quarelor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.CommonUtils;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.MenuGridAdapter;
import cn.com.quarelor.oa.fragment.BaseFragment;
import cn.com.quarelor.oa.models.CacheUrlModel;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.LineGridView;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetManagementFragment extends BaseFragment implements View.OnClickListener {

    private TextView requestBtn;
    private LineGridView grid2;
    private MenuGridAdapter gridAdapter2;
    private String title;
    private String url;
    /**
     * Columns per grid row; it is set in onCreate, before onCreateView uses it for both the column
     * count and the cell size.
     */
    private int lineColumns = 3;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        // Both arguments are read here, and url is the only source the grid is loaded from.
        url = getArguments().getString("url");
        //平板显示4列
        if (Constant.PAD_FLAG()) {
            lineColumns = 4;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mystart, container, false);
        initView(view);
        initLoadImg((TextView) view.findViewById(R.id.load));
        // Loading starts as soon as the views exist; gridAdapter2 is created in initView, so that
        // call must come first.
        requestBeginColumns();
        setHomeAction(new ActionBar.Action() {
            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public void performAction(View view) {
                onBackPressed();
            }

            @Override
            public String getTitleMsg() {
                return title;
            }
        });
        return view;
    }

    /**
     * 请求栏目数据
     */
    private void requestBeginColumns() {
        Logger.w("====sss===" + url);
        showLoadImg();
        OkHttpUtils.getInstance();
        GetBuilder builder = (GetBuilder) OkHttpUtils.get().url(url);
        builder.build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                dismissLoadImg();
                try {
                    // Expects an object whose data.content is an array; a missing key throws and
                    // is handled the same way as a failed request.
                    JSONArray json = response.getJSONObject("data").getJSONArray("content");
                    // ApiUtil keeps the parsed columns, and the grid is filled from what it
                    // returns.
                    ApiUtil.getInstance().initBeginColumn(json);
                    gridAdapter2.addAll(ApiUtil.getInstance().getBeginColumn());
                    //初始化菜单应用数量标签
                    gridAdapter2.initCCKfq_ColumnCount(json);
                    gridAdapter2.notifyDataSetChanged();
                    // The raw reply is cached only after the grid has been filled without error.
                    CacheUrlModel.addUrlCache(url, response.toString());
                } catch (Exception e) {
                    // The reply can arrive after the fragment has left its activity, so the retry
                    // button is shown only while the fragment is still attached.
                    if (getActivity() != null)
                        requestBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                super.onFailure(e);
                dismissLoadImg();
                if (getActivity() != null)
                    requestBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化
     */
    private void initView(View view) {
        requestBtn = (TextView) view.findViewById(R.id.request);
        requestBtn.setOnClickListener(onReauestListener);
        grid2 = (LineGridView) view.findViewById(R.id.level_3);
        grid2.setNumColumns(lineColumns);
        grid2.setShow_line(false);
        gridAdapter2 = new MenuGridAdapter(getActivity());
        // Cells are square, each taking a column's share of the screen width; for example, 1080 px
        // over 3 columns gives 360 px cells, and over 4 columns gives 270 px.
        gridAdapter2.setWidth(CommonUtils.getWidthPixels(getActivity()) / lineColumns);
        gridAdapter2.setHeight(CommonUtils.getWidthPixels(getActivity()) / lineColumns);
        gridAdapter2.setLoadImage(true);
        grid2.setAdapter(gridAdapter2);
        grid2.setFocusable(false);
        // The adapter routes tile clicks to onClick below, which reads the MenuItem from the
        // tile's tag.
        gridAdapter2.setOnClickListener(this);
    }

    /**
     * 点击事件
     *
     * @param item
     */
    private void pick(MenuItem item) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        String url;
        url = item.getLinkUrl();
        // Appends userId with "&" when the link already has a query and with "?" otherwise; for
        // example, "a?x=1" becomes "a?x=1&userId=…" and "a" becomes "a?userId=…".
        url = url + (url.contains("?") ? "&" : "?");
        url += "userId=" + MyApp.getInstance().getAccount().getUserid();
        intent.putExtra("title", item.getTitle());
        intent.putExtra("urladdress",url);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
    }

    @Override
    public void onClick(View v) {
        pick((MenuItem) v.getTag());
    }

    /**
     * Retry handler that hides the button and repeats the request; it is initialized along with
     * the fragment, so it exists before initView attaches it.
     */
    View.OnClickListener onReauestListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            requestBtn.setVisibility(View.GONE);
            requestBeginColumns();
        }

    };
}
