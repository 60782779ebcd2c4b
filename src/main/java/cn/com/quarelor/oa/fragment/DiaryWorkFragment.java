/*
 * Shows a paged list of work diary entries fetched from the server, grouped by date or by person,
 * with keyword search and a tap-through to a detail screen. requestData posts the page number,
 * user id and filter. parseData turns the reply into PersonalDiaryObj rows, groups them through
 * getMapData into the shared adapter and keeps them in sourceData. toSearch sends a keyword to a
 * second endpoint, and parseSearchData replaces the adapter content without touching sourceData or
 * page, so clearing the search box brings back the paged list. A broadcast receiver registered in
 * onCreate and unregistered in onDestroy forces a reload from page 1.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.DiaryWorkAdapter;
import cn.com.quarelor.oa.models.PersonalDiaryObj;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar.Action;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.markmao.pulltorefresh.widget.XListView.IXListViewListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiaryWorkFragment extends BaseFragment implements
		OnItemClickListener {

	private XListView lv;
	private ListView searchLv;
	private DiaryWorkAdapter mAdapter;
	/**
	 * Only paged rows are added here; search results go to the adapter alone, so this list can
	 * rebuild the normal view at any time.
	 */
	private List<PersonalDiaryObj> sourceData;
	private IXListViewListener listListener;
	private EditText searchET;
	private ImageView deleteImg;
	private String title;
	/**
	 * Set on the first onCreateView so the initial load runs once per fragment instance, even when
	 * the view is rebuilt later.
	 */
	private boolean firstFlag;
	/**
	 * Next page to request: reset to 1 on refresh and advanced only after a page that returned
	 * rows.
	 */
	private int page = 1;

	/**
	 * Index of the chosen grouping option, held as text; "0" groups by date and any other value
	 * groups by user name (see getMapData).
	 */
	private String filter = "0";
	/** 点击修改 */
	private OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			PersonalDiaryObj model = (PersonalDiaryObj) v.getTag();
			Bundle data = new Bundle();
			data.putSerializable("model", model);
			FragmentUtil.navigateTo(getFragmentManager(),
					new DiaryAddFragment(), data);
		}
	};

	/**
	 * Stops both the refresh and load-more indicators whichever one ran, because requestData
	 * serves both and cannot tell which spinner is showing.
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
		mAdapter = new DiaryWorkAdapter(getActivity());
		// getArguments() must be non-null here; its "title" entry becomes the action bar title.
		title = getArguments().getString("title");
		// Pulling down reloads from page 1 and replaces the rows; load more keeps the current page
		// number and appends.
		listListener = new IXListViewListener() {

			@Override
			public void onRefresh() {
				requestData(true);
			}

			@Override
			public void onLoadMore() {
				requestData(false);
			}
		};
		// Registered here and unregistered in onDestroy; each matching broadcast reloads the list
		// from page 1.
		IntentFilter filter = new IntentFilter(
				"cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
		getActivity().registerReceiver(refreshReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHomeAction(new Action() {

			@Override
			public void performAction(View view) {
				// Hides the keyboard before going back so it is not left open over the previous
				// screen.
				if (searchET != null) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
				}
				onBackPressed();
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

		addRightAction(new Action() {

			@Override
			public void performAction(View view) {
				new TwDialogBuilder(getActivity())
						.setTitle(R.string.oa_attention)
						.setItems(
								getResources().getStringArray(
										R.array.oa_diary_type_view),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// which is the dialog item index, so picking the second
										// item gives "1"; the list then reloads from page 1 and is
										// regrouped by the new rule.
										filter = "" + which;
										requestData(true);
									}
								}).create().show();
			}

			@Override
			public String getTitleMsg() {
				return null;
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_change;
			}

			@Override
			public String getTitle() {
				return null;
			}
		});

		View rootView = inflater.inflate(R.layout.oa_diary_listview, container,
				false);
		if (!firstFlag) {
			firstFlag = true;
			TextView load = (TextView) rootView.findViewById(R.id.load);
			initLoadImg(load);
			requestData(true);
		}
		lv = (XListView) rootView.findViewById(android.R.id.list);
		searchLv = (ListView) rootView.findViewById(R.id.list);

		lv.setPullLoadEnable(true);
		lv.setAutoLoadEnable(false);
		lv.setXListViewListener(listListener);
		lv.setAdapter(mAdapter);
		// When the configured app name contains this text, transition effect 0 is set; other
		// builds keep the list's default.
		if (Constant.getValue("APP_NAME").contains("高淳")) {
			lv.setTransitionEffect(0);
		}
		// Both lists share mAdapter, so search results and paged rows overwrite each other in the
		// same adapter.
		searchLv.setAdapter(mAdapter);
		lv.setOnItemClickListener(this);
		searchLv.setOnItemClickListener(this);

		searchET = (EditText) rootView.findViewById(R.id.search);
		deleteImg = (ImageView) rootView.findViewById(R.id.search_delete);
		deleteImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				searchET.setText("");
			}
		});
		searchET.addTextChangedListener(new TextWatcher() {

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
				// Emptying the box, by typing or by the delete icon, shows the paged list again
				// and regroups it from sourceData.
				if (!TextUtils.isEmpty(searchET.getText())) {
					deleteImg.setVisibility(View.VISIBLE);
				} else {
					deleteImg.setVisibility(View.GONE);
					lv.setVisibility(View.VISIBLE);
					searchLv.setVisibility(View.GONE);
					mAdapter.clear();
					mAdapter.addDatas(getMapData(sourceData));
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		searchET.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Accepts the keyboard search action or the Enter key. With a key event the search
				// runs only on key up, so one press does not search twice. Returning true consumes
				// the key down as well.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					if (((event != null) && (event.getAction() == KeyEvent.ACTION_UP))) {
						toSearch();
					} else if ((actionId == EditorInfo.IME_ACTION_SEARCH)
							&& (event == null)) {
						toSearch();
					}

					return true;
				}
				return false;
			}
		});

		return rootView;
	}

	public void requestData(final boolean refershFlag) {
		try {
			JSONObject object = new JSONObject();
			// Refresh restarts at page 1; load more sends the current page. For example, after a
			// refresh that returned rows, page is 2, so the next load more asks for page 2.
			if (refershFlag) {
				page = 1;
			}
			object.put("pageNum", String.valueOf(page));
			object.put("userId", MyOAApp.getInstance().getAccount()
					.getUserId());
			object.put("filter", filter);
			getHttpClient();
			OkHttpUtils.postString()
					.url(ApiUtil.getInstance().DIARY_WORK_LIST())
					.content(object.toString()).build()
					.execute(new MyJsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONArray response) {
							super.onSuccess(response);
							dismissLoadImg();
							onLoad();
							try {
								// Any parsing error is swallowed here, so a bad reply leaves the
								// list as it was apart from the stopped indicators.
								parseData(response, refershFlag);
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
		}
	}

	/**
	 * The reply is an array of objects, each holding a "data" array of rows, and rows from all of
	 * them are flattened in order. A JSON error stops parsing, but rows read before it are still
	 * added.
	 */
	private void parseData(JSONArray response, boolean refreshFlag) {
		List<PersonalDiaryObj> list = new ArrayList<PersonalDiaryObj>();
		PersonalDiaryObj model;
		try {
			for (int i = 0; i < response.length(); i++) {
				JSONArray rows = response.getJSONObject(i).getJSONArray("data");
				int length = rows.length();
				for (int j = 0; j < length; j++) {
					JSONObject obj = rows.getJSONObject(j);
					model = new PersonalDiaryObj();
					model.setNoteId(obj.getString("id"));
					model.setNoteDate(obj.getString("time"));
					model.setUserName(obj.getString("name"));
					model.setNoteTitle(obj.getString("content"));
					model.setNoteContent(obj.getString("log_content"));
					model.setFormcontent(obj.getString("content_formobile"));
					model.setStatus(obj.getString("status"));
					String isSubmit = obj.getString("isSubmit");
					// Only the exact string "1" marks an entry as submitted; any other value
					// counts as not submitted.
					if (isSubmit != null && isSubmit.equals("1")) {
						model.setSubmint(true);
					} else {
						model.setSubmint(false);
					}
					list.add(model);
				}
			}
		} catch (Exception e) {
		}
		// On refresh the adapter is cleared before the new groups go in; on load more, the new
		// groups are added after the existing ones.
		if (refreshFlag) {
			mAdapter.clear();
		}
		mAdapter.addDatas(getMapData(list));
		// An empty page leaves page unchanged, so the next load more asks for the same page again.
		if (!list.isEmpty()) {
			page++;
		}
		// sourceData holds every page loaded since the last refresh; clearing the search box
		// rebuilds the list from it.
		if (refreshFlag) {
			sourceData.clear();
		}
		sourceData.addAll(list);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The search reply is a flat array of rows, and the user name comes from "userName" rather
	 * than "name". The result always replaces the adapter content, even when it is empty.
	 */
	private void parseSearchData(JSONArray response) {
		List<PersonalDiaryObj> list = new ArrayList<PersonalDiaryObj>();
		PersonalDiaryObj model;
		try {
			int length = response.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = response.getJSONObject(i);
				model = new PersonalDiaryObj();
				model.setNoteId(obj.getString("id"));
				model.setNoteDate(obj.getString("time"));
				model.setUserName(obj.getString("userName"));
				model.setNoteTitle(obj.getString("content"));
				model.setNoteContent(obj.getString("log_content"));
				model.setFormcontent(obj.getString("content_formobile"));
				model.setStatus(obj.getString("status"));
				String isSubmit = obj.getString("isSubmit");
				if (isSubmit != null && isSubmit.equals("1")) {
					model.setSubmint(true);
				} else {
					model.setSubmint(false);
				}
				list.add(model);
			}
		} catch (Exception e) {
		}
		mAdapter.clear();
		mAdapter.addDatas(getMapData(list));
		mAdapter.notifyDataSetChanged();
	}

	/** 按日期或按人员分组 */
	private TreeMap<String, List<PersonalDiaryObj>> getMapData(
			List<PersonalDiaryObj> list) {
		PersonalDiaryObj model;
		// TreeMap keeps the keys in ascending string order. Rows with equal keys share one list in
		// arrival order, so two notes with the same date end up in one group, listed in the order
		// they came.
		TreeMap<String, List<PersonalDiaryObj>> data = new TreeMap<String, List<PersonalDiaryObj>>();
		for (PersonalDiaryObj personalDiaryObj : list) {
			model = personalDiaryObj;
			String date;
			if ("0".equals(filter)) {
				date = model.getNoteDate();
			} else {
				date = model.getUserName();
			}
			if (data.containsKey(date)) {
				data.get(date).add(model);
			} else {
				List<PersonalDiaryObj> group = new ArrayList<PersonalDiaryObj>();
				group.add(model);
				data.put(date, group);
			}
		}
		return data;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Reads the adapter item at position minus one; a null item is ignored, and any other item
		// is passed to the detail screen under "model".
		PersonalDiaryObj obj = mAdapter.getItem(position - 1);
		if (obj == null)
			return;
		Bundle data = new Bundle();
		data.putSerializable("model", obj);
		FragmentUtil.navigateTo(getFragmentManager(),
				new DiaryDetailWorkFragment(), data);
	}

	private void toSearch() {
		String keyWord = searchET.getText().toString();
		// An empty keyword sends no request; going back to the paged list is handled by the text
		// watcher.
		if (TextUtils.isEmpty(keyWord)) {
			return;
		}
		InputMethodManager manager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
		showLoadImg();
		try {
			JSONObject obj = new JSONObject();
			obj.put("userId", MyOAApp.getInstance().getAccount()
					.getUserId());
			obj.put("keyword", keyWord);
			// Only the first page of search results is requested, and the search offers no load
			// more.
			obj.put("type", 1);
			obj.put("pageNum", "1");
			getHttpClient();
			OkHttpUtils.postString().url(ApiUtil.getInstance().DIARY_MY_SEARCH())
					.content(obj.toString()).build()
					.execute(new MyJsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONArray response) {
							super.onSuccess(response);
							dismissLoadImg();
							parseSearchData(response);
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

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads from page 1 with the current filter, so any rows appended by load more are
			// dropped.
			requestData(true);

		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver does not outlive the fragment.
		getActivity().unregisterReceiver(refreshReceiver);
	}
}
