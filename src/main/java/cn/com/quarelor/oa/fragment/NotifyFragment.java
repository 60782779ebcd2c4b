/*
 * Shows a paged, pull-to-refresh list of notices fetched from the server and opens each entry
 * either as a web page or as a detail screen. onCreate reads the title and type arguments and
 * builds the adapter. onCreateView sets up the action bar, the list and its refresh and load-more
 * listener, then starts the first request. requestNotifyData posts the current page to one of two
 * list endpoints, chosen by type. parseJsonArray fills the adapter and advances the shared page
 * counter: refresh resets it to 0, and only a page of 10 or more items moves it forward.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyFragment extends BaseFragment implements
        AdapterView.OnItemClickListener {
	private XListView lv;
	private NotifyAdapter mAdapter;
	/**
	 * Zero-based page index sent as pageNum. Pull-to-refresh resets it to 0, and parseJsonArray
	 * increments it only after a page of at least 10 items, so load-more requests the next page.
	 */
	private int page = 0;
	/**
	 * Set once the first request is issued, so later calls to onCreateView on this instance skip
	 * the automatic load and the loading image.
	 */
	private boolean firstLoad;
	private String title;
	/**
	 * Picks the endpoint and request body. It defaults to "tzgg" when the argument is absent, and
	 * the value "xxzx" switches to the consult list and suppresses the favourites action.
	 */
	private String type;

	/**
	 * Builds form-style parameters with a fixed columnId of "0", the current page and the
	 * logged-in user's id.
	 */
	private Map<String, String> getPostEntity() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("columnId", "0");
		params.put("pageNum", String.valueOf(page));
		params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
		return params;
	}

	/**
	 * Serializes keyword, current page, type and user id into the JSON string used as the POST
	 * body. Any exception while building it returns null instead of propagating.
	 */
	private String getPostEntity(String keyword) {
		try {
			JSONObject params = new JSONObject();
			params.put("keyword", keyword);
			params.put("pageNum", String.valueOf(page));
			params.put("type", type);
			params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			return params.toString();
		} catch (Exception e) {
			return null;
		}

	}

	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are required here, because a missing Bundle would throw on this call.
		title = getArguments().getString("title");
		type = getArguments().getString("type", "tzgg");
		mAdapter = new NotifyAdapter(getActivity());
		// The feedback button's tag carries its NotifyModel, and tapping it opens the item's path
		// under FUNCTION_URL in WebActivity.
		mAdapter.setFeedbackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NotifyModel model = (NotifyModel) v.getTag();
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("title", model.getTitle());
				intent.putExtra("urladdress", Constant.FUNCTION_URL() + model.getPath());
				getActivity().startActivity(intent);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.setHomeAction(new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public String getTitleMsg() {
				return title;
			}

			@Override
			public String getTitle() {
				return null;
			}
		});
		// The favourites action is added only when type is not "xxzx" and the IS_SHOW_FAV setting
		// equals 1, where 1 is compared against the default of 0.
		if(!"xxzx".equals(type)){
			if (Constant.getValue("IS_SHOW_FAV", 0) == 1) {
				super.addRightAction(new ActionBar.Action() {

					@Override
					public String getTitle() {
						return null;
					}

					@Override
					public String getTitleMsg() {
						return null;
					}

					@Override
					public void performAction(View view) {
						Bundle args = new Bundle();
						args.putString("title", title);
						FragmentUtil.navigateToInNewActivity(getActivity(),
								NotifyFavFragment.class, args);
					}

					@Override
					public int getDrawable() {
						return R.drawable.oa_five_fav_normal;
					}
				});
			}
		}
		// The search action is always added and forwards both title and type, so the search screen
		// queries the same kind of list.
		super.addRightAction(new ActionBar.Action() {

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return null;
			}

			@Override
			public void performAction(View view) {
				Bundle args = new Bundle();
				args.putString("title", title);
				args.putString("type", type);
				FragmentUtil.navigateToInNewActivity(getActivity(),
						NotifySearchFragment.class, args);
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_search;
			}
		});

		View parent = inflater.inflate(R.layout.oa_search_listview, container,
				false);
		// The shared layout contains a search bar that this screen hides, because searching
		// happens in NotifySearchFragment.
		parent.findViewById(R.id.search_bar).setVisibility(View.GONE);
		lv = (XListView) parent.findViewById(android.R.id.list);
		lv.setDividerHeight(DisplayUtil.convertDIP2PX(1));
		lv.setOnItemClickListener(this);
		// Refresh resets page to 0 so parseJsonArray clears the adapter; load-more keeps page,
		// which was advanced after the last full page. Both pass false, so completion stops the
		// list indicators rather than the loading image.
		lv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 0;
				requestNotifyData(false);
			}

			@Override
			public void onLoadMore() {
				requestNotifyData(false);
			}
		});
		lv.setAdapter(mAdapter);
		// Load-more stays disabled until a response returns at least 10 items.
		lv.setPullLoadEnable(false);
		if (Constant.getValue("APP_NAME").contains("高淳")) {
			lv.setTransitionEffect(0);
		}
		// Only the first view creation shows the loading image and requests with flag true.
		if (!firstLoad) {
			initLoadImg((TextView) parent.findViewById(R.id.load));
			firstLoad = true;
			requestNotifyData(true);
		}
		return parent;
	}

	/**
	 * Ends both XListView animations and stamps the refresh time. It runs after every non-initial
	 * request, whether that request succeeded or failed.
	 */
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime(Utils.getTime());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Items with a path open as a web page. Items without one have their id added to OACache
		// and open NotifyDetailFragment with title and type, after which notifyDataSetChanged
		// redraws the rows.
		NotifyModel model = (NotifyModel) parent.getItemAtPosition(position);
		if (model == null) {
			return;
		}
		if (!TextUtils.isEmpty(model.getPath())) {
			final Intent intent = new Intent(getActivity(), WebActivity.class);
			intent.putExtra("title", model.getTitle());
			intent.putExtra("urladdress", Constant.FUNCTION_URL() + model.getPath());
			getActivity().startActivity(intent);
		} else {
			Bundle args = new Bundle();
			OACache.getInstance().addCache(
					((NotifyModel) parent.getItemAtPosition(position)).getNid());
			args.putSerializable("model",
					(NotifyModel) parent.getItemAtPosition(position));
			args.putString("title", title);
			args.putString("type", type);
			FragmentUtil.navigateToInWebviewActivity(getActivity(),
					NotifyDetailFragment.class, args);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * flag separates the initial load, which dismisses the loading image, from refresh and
	 * load-more, which stop the list indicators. The body is always the keyword-less JSON from
	 * getPostEntity("") carrying the current page.
	 */
	private void requestNotifyData(final boolean flag) {
        String url = "xxzx".equals(type)? ApiUtil.getInstance().URL_CONSULT_LIST() : ApiUtil.getInstance().NOTIFY_LIST_URL();
		MyJsonHttpResponseHandler mHttpResponseHandler = new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray response) {
                try {
                    // Expects an array whose first object holds a "data" array. Parse errors are
                    // printed, and the loading state is still finished below.
                    parseJsonArray(response.getJSONObject(0).getJSONArray("data"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (flag) {
                    dismissLoadImg();
                } else {
                    onLoad();
                }
            }
            @Override
			public void onFailure(Throwable e) {
                super.onFailure(e);
				if (flag) {
					dismissLoadImg();
				} else {
					onLoad();
				}
			}
		};
		if("xxzx".equals(type)){
            getHttpClient();
			OkHttpUtils.postString()
                    .url(url)
                    .content(getPostEntity(""))
                    .build()
                    .execute(mHttpResponseHandler);
		} else {
            getHttpClient();
            OkHttpUtils.postString()
                    .url(url)
                    .content(getPostEntity(""))
                    .build()
                    .execute(mHttpResponseHandler);
		}
	}

	/**
	 * Example: on page 0, 10 items clear the adapter, add 10 rows, set page to 1 and enable
	 * load-more. A following 4-item response appends its rows and disables load-more without
	 * changing page.
	 */
	private void parseJsonArray(JSONArray array) throws Exception {
		int length = array.length();
		// An empty result on a later page means the end was reached, so load-more is disabled and
		// a toast is shown. On page 0 it returns without any toast and leaves the adapter
		// unchanged.
		if (array.length() == 0) {
			if (page != 0) {
				lv.setPullLoadEnable(false);
				showToast(R.string.oa_last_msg_info);
			}
			return;
		}
		if (page == 0) {
			mAdapter.clear();
		}
		for (int i = 0; i < length; i++) {
			JSONObject obj = array.getJSONObject(i);
			NotifyModel model = new NotifyModel();
			model.setTitle(obj.getString("title"));
			model.setNid(obj.getString("id"));
			model.setTime(obj.getString("date"));
			model.setAuthor(obj.getString("author"));
			// optInt and optString fall back to 0 and "" when a key is missing. title, id, date
			// and author are required, and a missing one throws, ending the loop before
			// notifyDataSetChanged.
			model.setIsRead(obj.optInt("isRead"));
			model.setPath(obj.has("path") ? obj.getString("path") : "");
			model.setIsfx(obj.has("sffk") ? obj.getString("sffk") : "");
            model.setTypeName(obj.optString("typeName"));
			// Items the server marks as read are added to the same OACache that item clicks add
			// to.
			if (model.getIsRead() == 1) {
				OACache.getInstance().addCache(model.getNid());
			}
			mAdapter.addItem(model);
		}
		mAdapter.notifyDataSetChanged();
		// A response of fewer than 10 items is treated as the last page.
		if (length < 10) {
			lv.setPullLoadEnable(false);
		} else {
			page++;
			lv.setPullLoadEnable(true);
		}
	}
}
