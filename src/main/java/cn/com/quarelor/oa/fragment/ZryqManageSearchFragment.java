/*
 * Searches the same list endpoint as the main entry list by keyword and shows the matching
 * entries. A search starts only from the keyboard's search action or the Enter key, and each
 * search replaces the whole result list. A tap on a result records it as read and opens
 * ZryqManageDetailFragment in a web-view activity.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Context;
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
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.NotifyAdapter;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.util.DisplayUtil;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZryqManageSearchFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private XListView lv;
    private NotifyAdapter mAdapter;
    private EditText editText;
    private int page = 0;
    private boolean firstLoad;
    private ImageView deleteImg;
    private String title;
    private String type;

    /**
     * The type comes straight from the arguments, so a missing bundle throws here, and the catch
     * turns that into a null body.
     */
    private String getPostEntity(String keyword) {
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("keyword", keyword);
            object.put("pageNum", String.valueOf(page));
            object.put("type", getArguments().getString("type"));
            object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            return object.toString();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new NotifyAdapter(getActivity());
        if (getArguments() != null) {
            title = getArguments().getString("title");
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The back action hides the soft keyboard before finishing, so it does not stay open over
        // the previous screen.
        editText = setSearchAction(new ActionBar.Action() {

            @Override
            public String getTitleMsg() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public String getTitle() {
                return getString(R.string.oa_search_hint);
            }

            @Override
            public void performAction(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm .hideSoftInputFromWindow(editText.getWindowToken(), 0) ;
                finish();
            }
        });
        // The clear icon is looked up in the activity's view tree, not in this fragment's layout,
        // because the search field belongs to the action bar.
        deleteImg = (ImageView) getActivity().findViewById(R.id.search_delete);
        View rootView = inflater.inflate(R.layout.oa_search_listview, container, false);
        rootView.findViewById(R.id.search_bar).setVisibility(View.GONE);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the field holds text.
                if (!TextUtils.isEmpty(editText.getText())) {
                    deleteImg.setVisibility(View.VISIBLE);
                } else {
                    deleteImg.setVisibility(View.GONE);
                }
            }
        });
        lv = (XListView) rootView.findViewById(android.R.id.list);
        // Refresh and load-more are both disabled; results arrive only through a search.
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(false);
        lv.setDividerHeight(DisplayUtil.convertDIP2PX(1));
        lv.setOnItemClickListener(this);
        lv.setAdapter(mAdapter);
        if (Constant.getValue("APP_NAME").contains("高淳")) {
            lv.setTransitionEffect(0);
        }
        // The loading view is prepared but hidden at once, because nothing loads until the user
        // searches.
        if (!firstLoad) {
            TextView loadText = (TextView) rootView.findViewById(R.id.load);
            initLoadImg(loadText);
            dismissLoadImg();
            firstLoad = true;
        }
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action without a key event triggers a search, and so does the
                // Enter key only on key-up. The Enter key-down is still consumed, so one press
                // starts exactly one request.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                        requestNotifyData(editText.getText().toString());
                    } else if (actionId == EditorInfo.IME_ACTION_SEARCH && event == null) {
                        requestNotifyData(editText.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getItemAtPosition(position) == null)
            return;
        Bundle bundle = new Bundle();
        // The entry's id is added to the read cache before navigating, then the adapter is told to
        // redraw its rows.
        OACache.getInstance().addCache(((NotifyModel) parent.getItemAtPosition(position)).getNid());
        bundle.putSerializable("model", (NotifyModel) parent.getItemAtPosition(position));
        bundle.putString("title", title);
        FragmentUtil.navigateToInWebviewActivity(getActivity(), ZryqManageDetailFragment.class,
                bundle);
        mAdapter.notifyDataSetChanged();
    }

    private void requestNotifyData(String keyword) {
        // A blank keyword is ignored before the loading image appears.
        if (TextUtils.isEmpty(keyword))
            return;
        showLoadImg();
        String url = ApiUtil.getInstance().ZRYQ_LIST_URL();
        getHttpClient();
        OkHttpUtils.postString().url(url).content(getPostEntity(keyword))
                .build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray array) {
                try {
                    JSONObject object = array.getJSONObject(0);
                    parseJsonArray(object.getJSONArray("data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoadImg();
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                dismissLoadImg();
            }
        });
    }

    private void parseJsonArray(JSONArray array) throws Exception {
        int count = array.length();
        // page is never changed in this class, so every search sends pageNum "0" and clears old
        // results first. When the list is cleared and the response is empty, the notify call below
        // shows an empty list.
        if(page == 0)
            mAdapter.clear();
        if (array.length() == 0) {
            mAdapter.notifyDataSetChanged();
            return;
        }

        for (int i = 0; i < count; i++) {
            JSONObject json = array.getJSONObject(i);
            NotifyModel model = new NotifyModel();
            model.setTitle(json.getString("title"));
            model.setNid(json.getString("id"));
            model.setTime(json.getString("date"));
            model.setAuthor(json.getString("author"));
            model.setIsRead(json.optInt("isRead"));
            // Unlike the main list, path and sffk are not read, so results carry no path.
            model.setTypeName(json.optString("typeName"));
            if (model.getIsRead() == 1)
                OACache.getInstance().addCache(model.getNid());
            mAdapter.addItem(model);
        }
        mAdapter.notifyDataSetChanged();
    }
}
