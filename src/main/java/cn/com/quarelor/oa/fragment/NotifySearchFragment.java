/*
 * Runs a keyword search over the notice lists and shows the matches in a list whose pull gestures
 * are disabled. onCreateView replaces the action bar with a search field, shows a clear icon while
 * it has text, and starts a query on the keyboard's search action or an Enter key-up.
 * requestNotifyData posts the keyword, page and type to the consult endpoint for type "xxzx", or
 * to the notice search endpoint otherwise. parseJsonArray then replaces the adapter contents with
 * the results. Tapping a result records its id in OACache and opens NotifyDetailFragment.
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

public class NotifySearchFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {
	private XListView lv;
	private NotifyAdapter mAdapter;
	/**
	 * Never changed in this class, so every search requests page 0 and replaces the previous
	 * results.
	 */
	private int page = 0;
	private EditText editText;
	private boolean firstLoad;
	private String title;
	private String type;
	private ImageView deleteImg;

	/**
	 * Reads type from the arguments again rather than from the field. Any failure while building
	 * the JSON returns null.
	 */
	private String getPostEntity(String keyword) {
		try {
			JSONObject params = new JSONObject();
			params.put("keyword", keyword);
			params.put("pageNum", String.valueOf(page));
			params.put("type", getArguments().getString("type"));
			params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			return params.toString();
		} catch (Exception e) {
			return null;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new NotifyAdapter(getActivity());
		// Arguments are optional here. Without them, title and type stay null and the non-"xxzx"
		// search endpoint is used.
		if (getArguments() != null) {
			title = getArguments().getString("title");
			type = getArguments().getString("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// setSearchAction supplies the search EditText. The back action hides the soft keyboard
		// before closing, so the keyboard does not stay on screen.
		editText = setSearchAction(new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				((InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						editText.getWindowToken(), 0);
				finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public String getTitleMsg() {
				return null;
			}

			@Override
			public String getTitle() {
				return getString(R.string.oa_search_hint);
			}
		});
		// The clear icon is looked up in the activity's view tree, not in this fragment's inflated
		// layout.
		deleteImg = (ImageView) getActivity().findViewById(R.id.search_delete);
		View parent = inflater.inflate(R.layout.oa_search_listview, container,
				false);
		parent.findViewById(R.id.search_bar).setVisibility(View.GONE);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear icon only while the field contains text.
				if (!TextUtils.isEmpty(editText.getText())) {
					deleteImg.setVisibility(View.VISIBLE);
				} else {
					deleteImg.setVisibility(View.GONE);
				}
			}
		});
		lv = (XListView) parent.findViewById(android.R.id.list);
		// Both pull gestures are off because results come only from explicit searches.
		lv.setPullLoadEnable(false);
		lv.setPullRefreshEnable(false);
		lv.setDividerHeight(DisplayUtil.convertDIP2PX(1));
		lv.setOnItemClickListener(this);
		lv.setAdapter(mAdapter);
		if (Constant.getValue("APP_NAME").contains("高淳")) {
			lv.setTransitionEffect(0);
		}
		// The loading image is set up and hidden at once. It is shown only while a search request
		// runs.
		if (!firstLoad) {
			initLoadImg((TextView) parent.findViewById(R.id.load));
			dismissLoadImg();
			firstLoad = true;
		}
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A hardware Enter produces both down and up events, so only ACTION_UP searches,
				// which avoids a double request. The IME search action arrives with a null event
				// and searches directly. Either way the event is consumed.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
						requestNotifyData(editText
								.getText().toString());
					} else if (actionId == EditorInfo.IME_ACTION_SEARCH
							&& event == null) {
						requestNotifyData(editText
								.getText().toString());
					}
					return true;
				}
				return false;
			}
		});
		return parent;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
        // Every result opens NotifyDetailFragment with the model and title. type is not forwarded.
        if (parent.getItemAtPosition(position) == null) {
            return;
        }
        Bundle args = new Bundle();
        OACache.getInstance().addCache(
                ((NotifyModel) parent.getItemAtPosition(position)).getNid());
        args.putSerializable("model",
                (NotifyModel) parent.getItemAtPosition(position));
        args.putString("title", title);
        FragmentUtil.navigateToInWebviewActivity(getActivity(),
                NotifyDetailFragment.class, args);
        mAdapter.notifyDataSetChanged();
	}

	private void requestNotifyData(String keyword) {
		// An empty keyword is ignored, so neither a request nor the loading image appears.
		if (TextUtils.isEmpty(keyword)) {
			return;
		}
		showLoadImg();
        String url = "xxzx".equals(type)? ApiUtil.getInstance().URL_CONSULT_LIST() : ApiUtil.getInstance().NOTIFY_LIST_SEARCH_URL();
		MyJsonHttpResponseHandler mHttpResponseHandler = new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray response) {
                try {
                    // Expects an array whose first object holds a "data" array. Parse errors are
                    // printed, and the loading image is still dismissed.
                    parseJsonArray(response.getJSONObject(0).getJSONArray("data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissLoadImg();
            }

            @Override
			public void onFailure(Throwable e) {
                super.onFailure(e);
				dismissLoadImg();
			}
		};
		if("xxzx".equals(type)){
            getHttpClient();
            OkHttpUtils.postString()
                    .url(url)
                    .content(getPostEntity(keyword))
                    .build()
                    .execute(mHttpResponseHandler);
		} else {
            getHttpClient();
            OkHttpUtils.postString()
                    .url(url)
                    .content(getPostEntity(keyword))
                    .build()
                    .execute(mHttpResponseHandler);
		}
	}

	/**
	 * page is always 0 here, so the adapter is cleared first, and an empty result leaves an empty
	 * list. Only the fields below are read, so path and the feedback flag stay unset on these
	 * models.
	 */
	private void parseJsonArray(JSONArray array) throws Exception {
		int length = array.length();
		if (page == 0) {
			mAdapter.clear();
		}
		if (array.length() == 0) {
			mAdapter.notifyDataSetChanged();
			return;
		}
		for (int i = 0; i < length; i++) {
			JSONObject obj = array.getJSONObject(i);
			NotifyModel model = new NotifyModel();
			model.setTitle(obj.getString("title"));
			model.setNid(obj.getString("id"));
			model.setTime(obj.getString("date"));
			model.setAuthor(obj.getString("author"));
			model.setIsRead(obj.optInt("isRead"));
			model.setTypeName(obj.optString("typeName"));
			// Items the server marks as read are added to OACache, as in the notice list.
			if (model.getIsRead() == 1) {
				OACache.getInstance().addCache(model.getNid());
			}
			mAdapter.addItem(model);
		}
		mAdapter.notifyDataSetChanged();
	}

}
