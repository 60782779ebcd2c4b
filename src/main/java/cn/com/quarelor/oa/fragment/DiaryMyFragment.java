/*
 * Shows the current user's diary entries in a pull-to-refresh list, fetched page by page from the
 * server and grouped by entry date, with a keyword search over the same entries. requestData posts
 * the page number and user id, and parseData turns the returned JSON array into PersonalDiaryObj
 * rows. It then groups them by date through getMapData, fills the shared adapter, advances page
 * and keeps the loaded rows in sourceData. toSearch posts a keyword query, and parseSearchData
 * replaces the adapter contents with the results. Clearing the search box rebuilds the list from
 * sourceData. A broadcast receiver, registered in onCreate and unregistered in onDestroy, forces a
 * refresh from page one.
 */
package cn.com.quarelor.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import cn.com.quarelor.oa.adapter.DiaryMyAdapter;
import cn.com.quarelor.oa.models.PersonalDiaryObj;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiaryMyFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private XListView lv;
	private ListView searchLv;
	private EditText searchET;
	private ImageView deleteImg;
	private DiaryMyAdapter mAdapter;
	private XListView.IXListViewListener listListener;
	private String title;
	private List<PersonalDiaryObj> sourceData;// 处理搜索记录

	/**
	 * Next page number to request: reset to 1 on refresh and incremented only when a response
	 * yields at least one row.
	 */
	private int page = 1;
	/**
	 * onCreateView runs again whenever the view is rebuilt on this instance; this flag limits the
	 * loading hint and automatic first request to the first build.
	 */
	private boolean firstFlag;

	/**
	 * Handed to the adapter; the clicked view's tag must hold a PersonalDiaryObj, which is passed
	 * to DiaryAddFragment under the key "model".
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			PersonalDiaryObj tag = (PersonalDiaryObj) v.getTag();
			Bundle bundle = new Bundle();
			bundle.putSerializable("model", tag);
			FragmentUtil.navigateTo(getFragmentManager(), new DiaryAddFragment(),
					bundle);
		}
	};

	/**
	 * Ends both the pull-down refresh and the pull-up load-more indicators; called on success and
	 * on failure so neither stays active.
	 */
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime(Utils.getTime());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sourceData = new ArrayList<PersonalDiaryObj>();
		mAdapter = new DiaryMyAdapter(getActivity(), listener);
		// Requires arguments with a "title" entry; without an arguments bundle, getArguments()
		// returns null and this line throws.
		title = getArguments().getString("title");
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
		// Any broadcast with this action reloads from page 1; the registration is on the activity
		// and is paired with the unregister in onDestroy.
		IntentFilter filter = new IntentFilter("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
		getActivity().registerReceiver(refreshReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The back action hides the soft keyboard first; searchET is null until the view has been
		// built, hence the guard.
		setHomeAction(new ActionBar.Action() {

			@Override
			public String getTitleMsg() {
				return title;
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public void performAction(View view) {
				// 强制隐藏键盘
				if (searchET != null) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
				}
				onBackPressed();
			}
		});
		addRightAction(new ActionBar.Action() {

			@Override
			public String getTitleMsg() {
				return null;
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_diarly_add;
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public void performAction(View view) {
				FragmentUtil.navigateTo(getFragmentManager(), new DiaryAddFragment(), null);
			}
		});
		View rootView = inflater.inflate(R.layout.oa_diary_listview, container, false);

		// 添加提示
		if (!firstFlag) {
			firstFlag = true;
			TextView loadText = (TextView) rootView.findViewById(R.id.load);
			initLoadImg(loadText);
			requestData(true);
		}

		// ListView
		lv = (XListView) rootView.findViewById(android.R.id.list);
		searchLv = (ListView) rootView.findViewById(R.id.list);
		// Pull-up loading is enabled but not triggered automatically, so the next page loads only
		// when the user pulls up.
		lv.setPullLoadEnable(true);
		lv.setAutoLoadEnable(false);
		lv.setXListViewListener(listListener);
		lv.setAdapter(mAdapter);
		if (Constant.getValue("APP_NAME").contains("高淳"))
			lv.setTransitionEffect(0);

		// Both lists use one adapter, so search results and the paged rows replace each other in
		// it.
		searchLv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
		searchLv.setOnItemClickListener(this);
		// 搜索
		searchET = (EditText) rootView.findViewById(R.id.search);
		deleteImg = (ImageView) rootView.findViewById(R.id.search_delete);
		deleteImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchET.setText("");
			}
		});
		searchET.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including the delete icon setting empty text; once the box
				// is empty, the normal list is shown again and rebuilt from sourceData, discarding
				// any search results in the adapter.
				if (!TextUtils.isEmpty(searchET.getText())) {
					deleteImg.setVisibility(View.VISIBLE);
				} else {
					deleteImg.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
					searchLv.setVisibility(View.GONE);

					// 显示原先数据
					mAdapter.clear();
					TreeMap<String, List<PersonalDiaryObj>> mapData = getMapData(sourceData);
					mAdapter.addDatas(mapData);
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts the keyboard search action, which arrives with a null event, and a
				// hardware Enter, which searches only on ACTION_UP so one key press does not
				// search twice; Enter's key-down is still consumed by returning true.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (event != null && event.getAction() == KeyEvent.ACTION_UP)
						toSearch();
					else if (actionId == EditorInfo.IME_ACTION_SEARCH && event == null)
						toSearch();
				} else
					return false;
				return true;
			}
		});
		return rootView;
	}

	/**
	 * With refershFlag true the page is reset to 1; otherwise the current page is sent, which
	 * parseData already advanced. Example: a refresh that returns rows leaves page at 2, so the
	 * next load-more asks for page 2.
	 */
	public void requestData(final boolean refershFlag) {

		try {

			JSONObject params = new JSONObject();
			if (refershFlag) {
				page = 1;
			}
			showLoadImg();
			params.put("pageNum", String.valueOf(page));
			params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			getHttpClient();

			OkHttpUtils.postString().url(ApiUtil.getInstance().DIARY_MY_LIST())
					.content(params.toString()).build().execute(new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONArray jsonArray) {
							super.onSuccess(jsonArray);
							dismissLoadImg();
							onLoad();
							// Parsing errors are swallowed here, leaving the list as it was before
							// the response.
							try {
								parseData(jsonArray, refershFlag);
							} catch (Exception e) {

							}
						}

						@Override
						public void onFailure(Throwable error) {
							super.onFailure(error);
							dismissLoadImg();
							onLoad();
							showToast(R.string.oa_server_err);
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every field is read with getString, which throws if a key is missing; the catch then ends
	 * the loop, so rows parsed before the bad one are kept. Example: if the third of five objects
	 * lacks "status", only two rows are added.
	 */
	private void parseData(JSONArray data, boolean refresh) {
		List<PersonalDiaryObj> result = new ArrayList<PersonalDiaryObj>();
		PersonalDiaryObj model;

		try {
			int length = data.length();
			for (int i = 0; i < length; i++) {
				JSONObject p = data.getJSONObject(i);
				model = new PersonalDiaryObj();
				model.setNoteId(p.getString("id"));
				model.setNoteDate(p.getString("time"));
				model.setSubmitTime(p.getString("submitTime"));
				model.setNoteTitle(p.getString("content"));
				model.setNoteContent(p.getString("log_content"));
				model.setFormcontent(p.getString("content_formobile"));
				model.setStatus(p.getString("status"));
				// 判断是否已提交
				String isSubmit = p.getString("isSubmit");
				// Only the exact string "1" marks an entry as submitted; any other value means not
				// submitted.
				if (isSubmit != null && isSubmit.equals("1"))
					model.setSubmint(true);
				else
					model.setSubmint(false);
				result.add(model);
			}
		} catch (Exception e) {
		}
		// A refresh empties the adapter first; on load-more only the new rows are grouped and
		// passed to addDatas.
		if (refresh)
			mAdapter.clear();
		TreeMap<String, List<PersonalDiaryObj>> mapData = getMapData(result);

		mAdapter.addDatas(mapData);
		// An empty response leaves page unchanged, so the next load-more requests the same page
		// again.
		if (!result.isEmpty())
			page++;

		// sourceData holds every row loaded since the last refresh; clearing the search
		// box redisplays exactly these.
		if (refresh)
			sourceData.clear();
		sourceData.addAll(result);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Same field mapping as parseData, but it always clears the adapter and leaves page and
	 * sourceData untouched, so the paged list can be restored when the search box is cleared.
	 */
	private void parseSearchData(JSONArray data) {
		List<PersonalDiaryObj> results = new ArrayList<PersonalDiaryObj>();
		PersonalDiaryObj result = null;
		try {
			int length = data.length();
			for (int i = 0; i < length; i++) {
				JSONObject p = data.getJSONObject(i);
				result = new PersonalDiaryObj();
				result.setNoteId(p.getString("id"));
				result.setNoteDate(p.getString("time"));
				result.setSubmitTime(p.getString("submitTime"));
				result.setNoteTitle(p.getString("content"));
				result.setNoteContent(p.getString("log_content"));
				result.setFormcontent(p.getString("content_formobile"));
				result.setStatus(p.getString("status"));
				String isSubmit = p.getString("isSubmit");
				if (isSubmit != null && isSubmit.equals("1"))
					result.setSubmint(true);
				else
					result.setSubmint(false);
				results.add(result);
			}
		} catch (Exception e) {
		}
		mAdapter.clear();
		TreeMap<String, List<PersonalDiaryObj>> mapData = getMapData(results);
		mAdapter.addDatas(mapData);
		mAdapter.notifyDataSetChanged();
	}

	// 重新排序
	private TreeMap<String, List<PersonalDiaryObj>> getMapData(List<PersonalDiaryObj> list) {
		// Keys are the noteDate strings, kept in ascending string order by the TreeMap, and each
		// group keeps the input order. Example: rows dated A, B, A give {A: [first, third], B:
		// [second]}. A null noteDate would make containsKey throw.
		TreeMap<String, List<PersonalDiaryObj>> mapData = new TreeMap<String, List<PersonalDiaryObj>>();
		for (PersonalDiaryObj personalObj : list) {
			String noteDate = personalObj.getNoteDate();
			if (mapData.containsKey(noteDate)) {
				List<PersonalDiaryObj> group = mapData.get(noteDate);
				group.add(personalObj);
			} else {
				List<PersonalDiaryObj> group = new ArrayList<PersonalDiaryObj>();
				group.add(personalObj);
				mapData.put(noteDate, group);
			}
		}
		return mapData;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View itemView, int position, long id) {
		// The list position is shifted down by one before the adapter lookup; a null item opens
		// nothing.
		PersonalDiaryObj obj = mAdapter.getItem(position - 1);
		if (obj != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("model", obj);
			FragmentUtil.navigateTo(getFragmentManager(), new DiaryDetailFragment(), bundle);
		}
	}

	/**
	 * An empty keyword does nothing. Otherwise a single request is sent with type 0 and pageNum
	 * "0", so search results are not paged; on failure the adapter keeps what it showed.
	 */
	private void toSearch() {
		String keyWord = searchET.getText().toString();
		if (TextUtils.isEmpty(keyWord))
			return;

		// 强制隐藏键盘
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);

		showLoadImg();
		try {
			JSONObject params = new JSONObject();
			params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			params.put("keyword", keyWord);
			params.put("type", 0);
			params.put("pageNum", "0");
			getHttpClient();
			OkHttpUtils.postString().url(ApiUtil.getInstance().DIARY_MY_SEARCH())
					.content(params.toString()).build().execute(new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONArray jsonArray) {
							super.onSuccess(jsonArray);
							dismissLoadImg();
							parseSearchData(jsonArray);
						}

						@Override
						public void onFailure(Throwable error) {
							super.onFailure(error);
							dismissLoadImg();
							showToast(R.string.oa_server_err);
						}
					});
		} catch (Exception e) {
		}

	}

	/**
	 * Reloads from page 1 whenever the refresh broadcast registered in onCreate arrives.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			requestData(true);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate; the activity must still be attached here for
		// getActivity() to return it.
		getActivity().unregisterReceiver(refreshReceiver);
	}

}
