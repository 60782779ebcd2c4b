/*
 * Shows a tabbed, paged task list for the signed-in account, or for a person picked from the app's
 * task-person list, and lets the user act on each row. onCreate picks the person (currentModel),
 * wires the adapter's row buttons and registers a broadcast receiver. onCreateView must run before
 * any list request, because it builds the parallel arrays documentTitles, types and taskNum from
 * JSON tab definitions in Constant. Tab taps, pull-to-refresh, load-more and every successful row
 * action go through requestTaskData, which also refreshes the per-tab counts through requestNum;
 * pageNum, tabIndex and currentRecv are shared across these callbacks. A WebView overlay
 * (processView) shows process pages and reports results back through a JavaScript bridge
 * registered as "AOS".
 */
package cn.com.quarelor.oa.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.OARefrshEvent;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.speech.SignEditWindow;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.LogsUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.CustomSegment;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.tools.ToolBox;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.LogUtil;

import com.activeandroid.util.Log;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own list item listener so row taps open the matching detail screen by task type.
 */
public class TaskNewFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Minimum gap in milliseconds between automatic retries of a failed first-page load, compared
	 * against mLastTime.
	 */
	public static final long TIME_INTERVAL = 3000L;
	private TaskCenterAdapter adapter;
	private PersonModel currentModel;
	private boolean isShowDb;
	private String title;
	private boolean isShowOther;
	/**
	 * Zero-based page index sent as "column". It is reset to 0 before every refresh and raised by
	 * one after each page that returned rows.
	 */
	private int pageNum;
	private XListView lv;
	/**
	 * Segment position of the tab now shown; indexes types and is reused by refresh, load-more and
	 * every post-action reload.
	 */
	private int tabIndex;
	/**
	 * Tab titles, kept in the same order as types and taskNum; requestNum reads them to decide
	 * which tab types get a badge count.
	 */
	private String[] documentTitles;
	private String[] names;
	/**
	 * Set when onCreateView sends the first request and cleared by its response, success or
	 * failure; onResume skips its delayed reload while it is set.
	 */
	private boolean isFirst;
	private boolean isShowAll;
	private Handler handler;
	private FrameLayout processView;
	/**
	 * Single WebView inside processView, reused for every process page opened from getProcessTree.
	 */
	private WebView operationWebView;
	private String zbxxItemId;
	/**
	 * Extra filter taken from the arguments and forwarded to both the list and the count requests
	 * when non-empty.
	 */
	String itemIds = "";
	public TextView closeButton;
	/**
	 * Time of the last automatic retry, used with TIME_INTERVAL to throttle retries.
	 */
	private long mLastTime = 0L;

	private CustomSegment segment;
	private String syCyDocuments;
	/**
	 * Number of tabs: the JSON entries plus one for isShowDb and one for isShowAll.
	 */
	private int tabSize = 0;

	private String ycItemId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here and used by onResume to post its delayed reload on the main thread.
		handler = new Handler();
		tabIndex = 0;
		title = "办件中心";
		// All options come from the fragment arguments; without arguments the title stays "办件中心"
		// and every filter stays unset.
		if (getArguments() != null) {
			isShowDb = getArguments().getBoolean("isShowDb", false);
			isShowAll = getArguments().getBoolean("isShowAll", false);
			isShowOther = getArguments().getBoolean("isShowOther", false);
			title = getArguments().getString("title", "办件中心");
			syCyDocuments = getArguments().getString("SYCY_DOCUMENTS", "");
			zbxxItemId = getArguments().getString("zbxxItemId");
			ycItemId = getArguments().getString("ycItemId");
			itemIds = getArguments().getString("itemIds");
		}

		// Viewing others uses the first task person. When that list is null or empty, a blank
		// PersonModel is used, and its empty user id makes requestTaskData and requestNum return
		// without sending anything.
		if (!isShowOther) {
			currentModel = MyOAApp.getInstance().getAccount();
		} else {
			if (MyOAApp.getInstance().getTaskPerson() != null
					&& !MyOAApp.getInstance().getTaskPerson().isEmpty()) {

				currentModel = MyOAApp.getInstance().getTaskPerson().get(0);
			} else {
				currentModel = new PersonModel();
			}

		}
		adapter = new TaskCenterAdapter(getActivity());
		// Every row button carries its TaskModel in the view tag, so each listener below reads the
		// row from the clicked view.
		adapter.setFavListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaskModel model = (TaskModel) v.getTag();
				favAction(model);
			}
		});
		adapter.setGetBackListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaskModel model = (TaskModel) v.getTag();
				// Type 0 rows first collect a reason in a dialog. Other types use forced retrieval
				// when getIsForceBack is "1" and the plain recall otherwise.
				if (model.getType() == 0) {
					showGetBackDialog(model);

				} else {
					if ("1".equals(model.getIsForceBack())) {
						toForceBack(model);
					} else {
						toGetBack(model);
					}
				}

			}

		});
		adapter.setDelteListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaskModel model = (TaskModel) v.getTag();
				delFirstStepTask(model);
			}
		});
		adapter.setStatusListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaskModel model = (TaskModel) v.getTag();
				if (model != null) {
					// currentRecv works as a one-at-a-time guard: it is set to the row's process
					// id before recvTask and cleared when a list response arrives or a receive
					// fails. A second tap made while it is set is ignored, so a double tap on a
					// type 8 row sends only one receive request.
					if (8 == model.getType() || 2 == model.getType() || model.getType() == 24||model.getType() == 20||model.getType() == 42) {
						if (TextUtils.isEmpty(currentRecv)) {
							currentRecv = model.getProcessId();
							recvTask(model);
						}

					} else if (model.getType() == 21 || 9 == model.getType() || 10 == model.getType()||model.getType() == 25) {
						showMore(model);
					} else if (model.getType() == 13) {
						if ("0".equals(model.getStatus())) {
							showOperate(model);
						} else {
							showMore(model);
						}

					}
				}
			}
		});
		// From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so broadcasts from
		// other apps are not delivered. onDestroy unregisters it, pairing with this registration.
		IntentFilter intentFilter = new IntentFilter("cn.com.quarelor.pro.ui.RECVTODO_LISTVIEW");
		if (Build.VERSION.SDK_INT >= 33) {
			getActivity().registerReceiver(recvToDoReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(recvToDoReceiver, intentFilter);
		}
		// When the TEST_LOCAL setting is 1, the item name list is fetched once at creation.
		if (Constant.getValue("TEST_LOCAL", 0) == 1) {
			requestTestItemList();
		}
	}

	/**
	 * 测试项目列表
	 */
	private void requestTestItemList() {
		// Collects the "vc_sxmc" name of every entry in the response's "itemList" and hands the
		// list to ToolBox. A missing "itemList" leaves ToolBox unchanged, and a JSON error only
		// logs.
		String url = String.format(ApiUtil.getInstance().HAD_RECV_URL_GC(), MyOAApp.getInstance().getAccount().getUserId());
		OkHttpUtils.getInstance().get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("itemList")) {
						JSONArray jsonArray = json.getJSONArray("itemList");
						List<String> itemList = new ArrayList<String>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							itemList.add(jsonObject.getString("vc_sxmc"));
						}
						ToolBox.getInstance().setItemList(itemList);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				// The toast is shown only while the fragment is still attached, because getString
				// needs an attached context.
				if (getActivity() != null) {
					LogUtil.showToast(getString(R.string.oa_server_err));
				}
			}
		});
	}

	/**
	 * Deletes a task by instanceId. Any response containing "success" counts as deleted and
	 * reloads the first page of the current tab with the loading view.
	 */
	private void delFirstStepTask(TaskModel model) {
		showLoadImg();
		Map<String, String> params = new HashMap<>();
		params.put("instanceId", model.getInstanceId());

		getHttpClient();
		OkHttpUtils.post().url(ApiUtil.getInstance().TASK_DEL_URL()).params(params).build()
				.execute(new MyAsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						// Response callbacks can arrive after the fragment is detached, so they
						// return before touching views or toasts.
						if (getActivity() == null) {
							return;
						}
						dismissLoadImg();
						if (content.contains("success")) {
							Utils.showToast("删除成功!", getActivity());
							pageNum = 0;
							requestTaskData(tabIndex, true, true);
						} else {
							Utils.showToast("删除失败!", getActivity());
						}
					}

					@Override
					public void onFailure(Throwable error) {
						if (getActivity() == null) {
							return;
						}
						dismissLoadImg();
						Utils.showToast("删除失败，请重试!", getActivity());
					}
				});
	}

	/**
	 * 加载数据
	 * 
	 * @param typeIndex
	 * @param showLoading
	 * @param isrefresh
	 */
	private void requestTaskData(final int typeIndex, boolean showLoading, final boolean isrefresh) {
		// Sends one page request for the tab at typeIndex; isrefresh decides whether rows replace
		// the list or are appended. It first refreshes the badge counts and posts an OARefrshEvent
		// on EventBus, then builds the form parameters from pageNum, the tab type and the optional
		// filters.
		if (getActivity() == null)

			return;
		Log.d("TaskNewFragment", "currentModeluserid=" + currentModel.getUserId());
		// No user id means nothing can be loaded, so the loading view is hidden and no request is
		// sent.
		if (TextUtils.isEmpty(currentModel.getUserId())) {
			dismissLoadImg();
			return;

		}
		requestNum();
		EventBus.getDefault().post(new OARefrshEvent());
		// Converts the segment position into the server type code; types must already be built by
		// onCreateView.
		final int mtype = types[typeIndex];
		String url = ApiUtil.getInstance().getMainTodoList();
		if (showLoading) {
			showLoadImg();
		}
		try {
			Map<String, String> map = new HashMap<String, String>();
			map.put("column", pageNum + "");
			map.put("type", mtype + "");
			// The page size is fixed at 10, which is also the row count the success path uses to
			// decide whether more pages exist.
			map.put("pagesize", "10");
			map.put("userId", currentModel.getUserId());

			if (!TextUtils.isEmpty(zbxxItemId)) {
				map.put("zbxxItemId", zbxxItemId);
			}
			if (!TextUtils.isEmpty(itemIds)) {
				map.put("itemIds", itemIds);
			}

			if (!TextUtils.isEmpty(ycItemId)) {
				map.put("ycItemId", ycItemId);
			}
			// Only for types other than 0, 1 and 3, and only when the app name contains "开发区": a
			// URL containing "?itemIds" is cut back to the part before it, so those requests carry
			// no query string.
			if (mtype != 0 && mtype != 1 && mtype != 3) {
				if (Constant.APP().contains("开发区") && url.contains("?itemIds")) {
					url = url.substring(0, url.indexOf("?itemIds"));
				}
			}
			// When the app name contains "市委", the list request also sends deptInfoDic=phDepSty.
			if (Constant.APP().contains("市委")) {
				map.put("deptInfoDic", "phDepSty");
			}
			Log.d("TaskNewFragment", "开始调用接口刷新列表");
			getHttpClient().cancelTag("todolist");
			getHttpClient();
			OkHttpUtils.post().url(url).addHeader("Connection", "close").params(map).tag("todolist").build().execute(new MyJsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONArray response) {
					// Any list response ends the receive guard, allowing the next receive tap.
					currentRecv = "";
					if (getActivity() == null) {
						return;
					}
					isFirst = false;
					dismissLoadImg();
					try {
						parseTaskData(response, isrefresh, mtype);
						// A full page of 10 rows enables pull-to-load-more. A short page, for
						// example 7 rows, turns it off because no further page is expected.
						if (response.length() == 10) {
							lv.setPullLoadEnable(true);
						} else {
							lv.setPullLoadEnable(false);
						}
						int nextIndex = pageNum;
					} catch (Exception e) {
						// If parsing fails, the pull indicator is still stopped so the list does
						// not stay in its loading state.
						loadFinish(isrefresh);
						showToast(R.string.oa_server_err);
					}

				}

				@Override
				public void onFailure(Throwable error) {
					currentRecv = "";
					if (getActivity() == null) {
						return;
					}
					error.printStackTrace();
					isFirst = false;
					dismissLoadImg();
					loadFinish(isrefresh);
					// Only a failed first page is retried, at most once in TIME_INTERVAL, using the
					// tab the segment last selected. Failures on later pages only hide the loading
					// view and end the pull.
					if (pageNum == 0) {
						if (System.currentTimeMillis() - mLastTime > TIME_INTERVAL) {
							mLastTime = System.currentTimeMillis();
							int type = segment.getLastItem();
							requestTaskData(type, true, true);
						}
						LogsUtil.saveLogOk("请求列表异常：" + error.getMessage());
					}
				}

			});

		} catch (Exception e) {
			dismissLoadImg();
			showToast(R.string.oa_server_err);
		}

	}

	/***
	 * 首页列表 获取流程树
	 */
	private void getProcessTree(TaskModel model, int openType, String itemId) {
		// Builds the process page URL from the row's id, the chosen item id, its lwlb, the open
		// type and the signed-in account's user id. It then shows the overlay with 10dp margins
		// and relabels the close button before loading.
		String url = String.format(ApiUtil.getInstance().REC_TOACPTDOCPAGE_URL(), model.getId(), itemId, model.getLwlb(), openType, MyOAApp.getInstance().getAccount().getUserId());
		if (!TextUtils.isEmpty(url)) {
			processView.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			int margin = DisplayUtil.convertDIP2PX(10);
			layoutParams.setMargins(margin, margin, margin, margin);
			processView.setLayoutParams(layoutParams);
			this.closeButton.setText("关闭");
			operationWebView.loadUrl(url);
		}
	}

	/**
	 * 解析列表数据
	 * 
	 * @param response
	 * @param isrefresh
	 * @param type
	 * @throws Exception
	 */
	private void parseTaskData(JSONArray response, boolean isrefresh, int type) throws Exception {
		// The adapter turns the JSON page into rows for the given type. A refresh hands them to
		// addAll, while load-more hands them to addmore.
		List<TaskModel> taskArrayList = adapter.parseTaskData(response, type);

		if (isrefresh) {
			lv.removeAnimation();
			adapter.addAll(taskArrayList);
			// After a refresh, pageNum becomes 1 when rows came back, or stays 0 for an empty tab.
			// After a load-more, it grows only when rows arrived, so an empty page is asked for
			// again next time. Example: a refresh with 10 rows gives 1, and a load-more with 3
			// rows then gives 2.
			if (taskArrayList.isEmpty()) {
				pageNum = 0;
			} else {
				pageNum++;
			}
		} else {
			adapter.addmore(taskArrayList);
			if (!taskArrayList.isEmpty()) {
				pageNum++;
			}

		}

		adapter.notifyDataSetChanged();
		loadFinish(isrefresh);
		// Scrolls back to the top after a refresh so the new first page is in view.
		if (isrefresh && adapter.getCount() > 0) {
			lv.setSelection(0);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The home action closes the hosting activity and shows the fragment title.
		setHomeAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				getActivity().finish();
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
			public String getTitleMsg() {
				return title;
			}
		});

		setActionSearch();

		setUserDataItem();

		View view = inflater.inflate(R.layout.oa_sub_task_center, container, false);
		// Builds the WebView overlay into R.id.process before the list, so processView and
		// closeButton exist for later row actions.
		getPopupWindow(view);
		view.findViewById(R.id.button1).setVisibility(View.GONE);
		initLoadImg((TextView) view.findViewById(R.id.load));
		segment = (CustomSegment) view.findViewById(R.id.main);

		try {
			String s = "";
			// Chooses which config key holds the tab JSON. With NT_ZWT set to 1, a non-empty
			// ycItemId selects "DOCUMENTS4"; otherwise a non-empty zbxxItemId does. Without that
			// id, "DOCUMENTS_OTHER" is used when viewing others, and otherwise the key from
			// MyOAApp.getDocument.
			if (Constant.getValue("NT_ZWT", 0) == 1) {
				s = Constant.getValue(TextUtils.isEmpty(ycItemId) ? isShowOther ? "DOCUMENTS_OTHER" : MyOAApp.getInstance().getDocument() : "DOCUMENTS4");
			} else {
				s = Constant.getValue(TextUtils.isEmpty(zbxxItemId) ? isShowOther ? "DOCUMENTS_OTHER" : MyOAApp.getInstance().getDocument() : "DOCUMENTS4");
			}
			JSONArray array = new JSONArray(s);
			// Extra tabs passed as SYCY_DOCUMENTS are merged in next to the pending and handled
			// tabs.
			if (!TextUtils.isEmpty(syCyDocuments)) {
				array = mergeDocuments(array);
				if (array == null) {
					array = new JSONArray(s);
				}
			}
			tabSize = array.length();

			if (isShowDb) {
				tabSize += 1;
			}
			if (isShowAll) {
				tabSize += 1;
			}
			documentTitles = new String[tabSize];
			int[] documentDrawables = new int[tabSize];
			types = new int[tabSize];
			// Each entry's "title" and "icon" are field names in R.string and R.drawable, resolved
			// by reflection, and "type" is parsed as an int. An unknown name throws, and the catch
			// below then leaves the segment without its data.
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);

				Class<?> stringClass = Class.forName("cn.com.quarelor.oa.R$string");
				Field stringField = stringClass.getField(object.getString("title"));

				documentTitles[i] = getString(stringField.getInt(stringField));

				Class<?> dClass = Class.forName("cn.com.quarelor.oa.R$drawable");
				Field dField = dClass.getField(object.getString("icon"));
				documentDrawables[i] = dField.getInt(dField);
				types[i] = Integer.parseInt(object.getString("type"));
			}
			// Extra tabs go after the JSON ones. With 3 JSON tabs and both flags set, tabSize is
			// 5: the supervise tab (type 7) sits at 3 and the all tab (type 15) at 4. With only
			// isShowAll, the all tab sits at 3.
			if (isShowDb) {
				documentTitles[array.length()] = getString(R.string.oa_supervise);
				documentDrawables[array.length()] = R.drawable.oa_icon_db;
				types[array.length()] = 7;
			}

			if (isShowAll) {
				documentTitles[tabSize - 1] = getString(R.string.oa_all);
				documentDrawables[tabSize - 1] = R.drawable.oa_icon_all_zwt;
				types[tabSize - 1] = 15;
			}

			segment.initTabItems(tabSize);
			// Badge counts are kept per tab position and filled by requestNum.
			taskNum = new int[tabSize];
			segment.initData(documentTitles, documentDrawables);
			int titleSize = tabSize;
			// Reports true while the loading view is visible, so the segment can tell that a
			// request is still running.
			segment.setFilterListener(new CustomSegment.FliterListener() {

				@Override
				public boolean filter() {
					return loadView != null && loadView.getVisibility() == View.VISIBLE;
				}
			});
			// The clicked view's tag is the tab position. Switching tabs stores it in tabIndex,
			// resets paging and reloads with the loading view.
			segment.setDelegateListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int type = (Integer) v.getTag();
					tabIndex = type;
					pageNum = 0;
					int mtype = types[type];
					requestTaskData(type, true, true);

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reselects a non-first tab when the view is rebuilt after the user had switched tabs.
		if (tabIndex != 0) {
			segment.chooseTabIndex(tabIndex);
		}

		lv = (XListView) view.findViewById(android.R.id.list);
		// Apps whose APP_NAME contains "高淳" or "协同办公" get automatic load-more and transition
		// effect 0; all others use effect 2.
		if (Constant.getValue("APP_NAME").contains("高淳")||Constant.getValue("APP_NAME").contains("协同办公")) {
			lv.setAutoLoadEnable(true);
			lv.setTransitionEffect(0);
		} else {
			lv.setTransitionEffect(2);
		}
		// Load-more stays off until a full page of 10 rows arrives.
		lv.setPullLoadEnable(false);
		lv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				// Pull-to-refresh restarts at page 0 without the loading view.
				pageNum = 0;
				requestTaskData(tabIndex, false, true);
			}

			@Override
			public void onLoadMore() {
				// Load-more keeps pageNum, which already points at the next page.
				requestTaskData(tabIndex, false, false);
			}

		});

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(TaskNewFragment.this);
		// The first view creation loads tab 0. If the view is rebuilt while that first request is
		// still pending, only the loading view is hidden.
		if (!isFirst) {
			isFirst = true;
			requestTaskData(0, true, true);
		} else {
			dismissLoadImg();
		}

		return view;
	}

	@SuppressLint("NewApi")
	private JSONArray mergeDocuments(JSONArray documents) {
		JSONArray newList = new JSONArray();
		try {
			JSONArray cyArray = new JSONArray(syCyDocuments);
			if (cyArray.length() > 0) {
				int dNum = -1;
				int yNum = -1;
				for (int i = 0; i < documents.length(); i++) {
					JSONObject object = (JSONObject) documents.get(i);
					// If several tabs carry the same title, the last one found sets the insertion
					// point.
					if (object.getString("title") != null && "oa_title_do".equals(object.getString("title"))) {
						dNum = i;
					} else if (object.getString("title") != null && "oa_had_handle".equals(object.getString("title"))) {
						yNum = i;
					}
				}
				List<Integer> dcyIndex = new ArrayList<>();
				List<Integer> ycyIndex = new ArrayList<>();
				for (int i = 0; i < cyArray.length(); i++) {

					JSONObject object = (JSONObject) cyArray.get(i);

					Class<?> stringClass = Class.forName("cn.com.quarelor.oa.R$string");
					Field stringField = stringClass.getField(object.getString("title"));

					String title = getString(stringField.getInt(stringField));

					// "待" is tested first, so a title containing both characters joins the pending
					// group.
					if (title.contains("待")) {
						dcyIndex.add(i);
					} else if (title.contains("已")) {
						ycyIndex.add(i);
					}

				}
				for (int i = 0; i < documents.length(); i++) {
					if (i == dNum) {
						newList.put(documents.get(i));
						if (dcyIndex.size() > 0) {
							for (int j = 0; j < dcyIndex.size(); j++) {
								newList.put(cyArray.get(dcyIndex.get(j)));
							}
						}

					} else if (i == yNum) {
						newList.put(documents.get(i));
						if (ycyIndex.size() > 0) {
							for (int j = 0; j < ycyIndex.size(); j++) {
								newList.put(cyArray.get(ycyIndex.get(j)));
							}
						}
					} else {
						newList.put(documents.get(i));
					}
				}
				List<JSONObject> leftList = new ArrayList<JSONObject>();

				for (int i = 0; i < cyArray.length(); i++) {
					leftList.add((JSONObject) cyArray.get(i));
				}

				// 去掉已插入到待办、已办之后的项，剩余的追加到末尾
				Iterator<JSONObject> iter = leftList.iterator();
				while (iter.hasNext()) {
					JSONObject o = iter.next();
					Class<?> stringClass = Class.forName("cn.com.quarelor.oa.R$string");
					Field stringField = stringClass.getField(o.getString("title"));
					String title = getString(stringField.getInt(stringField));
					if (title.contains("待") || title.contains("已")) {
						iter.remove();
					}

				}
				if (leftList.size() > 0) {
					for (int i = 0; i < leftList.size(); i++) {
						newList.put(leftList.get(i));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return newList;
	}

	/**
	 * Opens the search screen. Its type is 15 when SEARCH_ALL is 1 and otherwise the current tab's
	 * type. The user id is passed only when another person's tasks are being shown.
	 */
	private void setActionSearch() {
		addRightAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				Bundle arg = new Bundle();
				if (Constant.getValue("SEARCH_ALL", 0) == 1) {
					arg.putInt("type", 15);
				} else {
					arg.putInt("type", types[tabIndex]);
				}

				arg.putString("title", title);
				if (!TextUtils.isEmpty(zbxxItemId)) {
					arg.putString("zbxxItemId", zbxxItemId);
				}

				arg.putString("loadUrl", ApiUtil.getInstance().getMainTodoList());
				if (isShowOther && MyOAApp.getInstance().getTaskPerson() != null && !MyOAApp.getInstance().getTaskPerson().isEmpty()) {
					arg.putString("userId", currentModel.getUserId());
				}
				FragmentUtil.navigateToInNewActivity(getActivity(), TaskSearchNewFragment.class, arg);
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_search;
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return null;
			}
		});
	}

	/**
	 * Adds a right-hand action titled with the shown person's name, only when viewing others and
	 * the task-person list is non-empty. Picking a name switches currentModel, removes the right
	 * actions and lets initData add them again and reload.
	 */
	private void setUserDataItem() {
		if (isShowOther && MyOAApp.getInstance().getTaskPerson() != null && !MyOAApp.getInstance().getTaskPerson().isEmpty()) {
			addRightAction(new ActionBar.Action() {

				@Override
				public void performAction(View view) {
					// The name list is built on the first tap and reused afterwards.
					if (names == null) {
						List<PersonModel> persons = MyOAApp.getInstance().getTaskPerson();
						names = new String[persons.size()];
						for (int i = 0; i < persons.size(); i++) {
							names[i] = persons.get(i).getRealName();
						}
					}
					new TwDialogBuilder(getActivity()).setTitle(R.string.word_reminder).setItems(names, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							currentModel = MyOAApp.getInstance().getTaskPerson().get(which);
							removeRightActions();
							initData();
						}
					}).create().show();
				}

				@Override
				public int getDrawable() {
					return 0;
				}

				@Override
				public String getTitle() {
					return currentModel.getRealName();
				}

				@Override
				public String getTitleMsg() {
					return null;
				}
			});
		}
	}

	/**
	 * Adds the actions back in the same order as onCreateView, search first and then the person
	 * selector, and reloads page 0 of the tab last chosen in the segment.
	 */
	private void initData() {
		setActionSearch();
		setUserDataItem();
		pageNum = 0;
		requestTaskData(segment.getLastItem(), true, true);
	}

	private void getPopupWindow(View view) {
		View contentView = getContentView();
		processView = (FrameLayout) view.findViewById(R.id.process);
		processView.addView(contentView);
	}

	private View getContentView() {
		LinearLayout linearLayout = getContentViewLinear();
		operationWebView = getOperationWebView();
		linearLayout.addView(operationWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return linearLayout;
	}

	/**
	 * Initial scale 1 with a wide viewport fits the page to the width, and caching is off so every
	 * load fetches fresh content. JavaScript is on so the page can call back through the "AOS"
	 * bridge.
	 */
	private WebView getOperationWebView() {
		WebView opeWebView = new WebView(getActivity());
		opeWebView.setInitialScale(1);
		WebSettings webSettings = opeWebView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptEnabled(true);
		opeWebView.addJavascriptInterface(new JavascriptObject(), "AOS");
		// API 11 and above hide the zoom controls through the settings helper; older versions use
		// the view-based helper.
		if (Build.VERSION.SDK_INT >= 11) {
			Utils.setZoomControlGoneX(opeWebView.getSettings(), false);
		} else {
			Utils.setZoomControlGone(opeWebView);
		}
		opeWebView.setWebViewClient(new WebViewClient() {

			// Any SSL error cancels the page load.
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				handler.cancel();
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		return opeWebView;
	}

	/**
	 * The overlay is a vertical layout: a 40dp bar holding the close button on the right, followed
	 * by the WebView.
	 */
	private LinearLayout getContentViewLinear() {
		LinearLayout linearLayout = new LinearLayout(getActivity());
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.setBackgroundResource(R.drawable.word_popup_window_center_bg);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(getActionBarView());
		return linearLayout;
	}

	private LinearLayout getActionBarView() {
		LinearLayout actionBarView = new LinearLayout(getActivity());
		ViewGroup.LayoutParams actionBarViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.convertDIP2PX(40));
		actionBarView.setLayoutParams(actionBarViewLayoutParams);
		actionBarView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.oa_title_bg));
		actionBarView.setGravity(Gravity.RIGHT);
		actionBarView.setOrientation(LinearLayout.HORIZONTAL);
		actionBarView.setPadding(DisplayUtil.convertDIP2PX(0), DisplayUtil.convertDIP2PX(2), DisplayUtil.convertDIP2PX(4), DisplayUtil.convertDIP2PX(2));
		actionBarView.addView(getContentViewCloseButtonLinear());
		return actionBarView;
	}

	/**
	 * The close button text comes from PROCESS_NAME when configured and defaults to oa_ok;
	 * getProcessTree later sets it to "关闭". A tap only hides the overlay.
	 */
	private View getContentViewCloseButtonLinear() {
		closeButton = new TextView(getActivity());
		closeButton.setGravity(Gravity.CENTER);
		ViewGroup.LayoutParams closeButtonLayoutParams = new ViewGroup.LayoutParams(DisplayUtil.convertDIP2PX(70), ViewGroup.LayoutParams.MATCH_PARENT);
		closeButton.setLayoutParams(closeButtonLayoutParams);
		closeButton.setBackgroundResource(R.drawable.word_btn_slide);
		if (!TextUtils.isEmpty(Constant.getValue("PROCESS_NAME"))) {
			closeButton.setText(Constant.getValue("PROCESS_NAME"));
		} else {
			closeButton.setText(R.string.oa_ok);
		}

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				processView.setVisibility(View.GONE);
			}
		});
		return closeButton;
	}

	/**
	 * Methods called from page JavaScript through the "AOS" name. WebView calls them off the main
	 * thread, so every UI change is posted with runOnUiThread.
	 */
	class JavascriptObject {
		@JavascriptInterface
		public void getValue(final String value) {
			if (!TextUtils.isEmpty(value)) {
				// "true" is tested before "false": a value containing "true" hides the overlay and
				// reloads page 0, and one containing "false" only hides it. Any other non-empty
				// text is shown as a toast, and an empty value is ignored.
				if (value.contains("true")) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showToast("登记成功");
							processView.setVisibility(View.GONE);
							pageNum = 0;
							requestTaskData(tabIndex, true, true);
						}
					});
				} else if (value.contains("false")) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showToast("登记失败");
							processView.setVisibility(View.GONE);
						}
					});
				} else {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							showToast(value);
						}
					});

				}
			}
		}
	}

	/**
	 * Stops whichever indicator the request started: the refresh header, which also gets a new
	 * refresh time, or the load-more footer.
	 */
	private void loadFinish(boolean isRefresh) {
		if (isRefresh) {
			lv.stopRefresh();
			lv.setRefreshTime(Utils.getTime());
		} else {
			lv.stopLoadMore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null row, such as the header or footer of the pull list, is ignored.
		TaskModel model = (TaskModel) parent.getItemAtPosition(position);
		if (model == null) {
			return;
		}

		int type = model.getType();

		// Types 24 and 42, and type 25 with lwlb "s", cannot be previewed and only show a toast.
		if(type==24||type==42||(type==25&&!TextUtils.isEmpty(model.getLwlb())&&model.getLwlb().equals("s"))) {
			Utils.showToast("暂不支持预览", getActivity());
			return;
		}
		// Type -1 opens BqFragment with the row's comment JSON. Rows with a message id open the
		// mail detail, using the sent icon when message_type is "1".
		if (-1 == model.getType()) {
			Bundle arg = new Bundle();
			arg.putString("sub", model.getCommentJson());
			FragmentUtil.navigateToInNewActivity(getActivity(), BqFragment.class, arg);
		} else if (!TextUtils.isEmpty(model.getMessageId())) {
			int drawable = R.drawable.oa_mail_icon_rec;
			if (model.getMessage_type().equals("1")) {
				drawable = R.drawable.oa_mail_icon_sent;
			}
			Bundle arg = new Bundle();
			arg.putInt("drawable", drawable);
			MailItem mailItem = new MailItem();
			mailItem.title = model.getTitle();
			if (!TextUtils.isEmpty(model.getSendTime())) {
				mailItem.date = model.getSendTime();
			} else {
				mailItem.date = model.getTime();
			}

			mailItem.messageId = model.getMessageId();
			mailItem.otherName = model.getPostName();
			arg.putInt("drawable", drawable);
			arg.putSerializable("model", mailItem);
			arg.putBoolean("refersh", true);
			FragmentUtil.navigateToInNewActivity(getActivity(), MailDetailFragment.class, arg);
		} else {
			if ("2".equals(model.getMessage_type())) {
				WordTool.callHand(getActivity(), "", model, true);
			} else {
				// The last flag is true for message_type "2". Otherwise it is false for type 0,
				// and for type 39 when isCyRead is "0" or "1". Example: type 39 with isCyRead "1"
				// passes false, and type 5 passes true.
				WordTool.callHand(getActivity(), "", model, !(type == 0 || (type == 39 && !TextUtils.isEmpty(model.getIsCyRead()) && ("0".equals(model.getIsCyRead()) || "1".equals(model.getIsCyRead())))));
			}

		}

	}

	/**
	 * Cancels any pending list request and unregisters the receiver registered in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getHttpClient().cancelTag("todolist");
		getActivity().unregisterReceiver(recvToDoReceiver);
	}

	/**
	 * 撤回
	 * 
	 * @param model
	 */
	private void toGetBack(final TaskModel model) {
		if (TextUtils.isEmpty(model.getStepIndex())) {
			Utils.showToast("暂且无法撤回", getActivity());
			return;
		}
		showLoadImg();
		String type = Constant.APP();
		String url;
		boolean isFind = false;
		if (type.contains("市府办oa") || type.contains("市委办oa")) {
			isFind = true;
		}

		if (isFind) {
			url = String.format(ApiUtil.getInstance().ZFB_RECYCLE_TASK_URL(), model.getInstanceId(), model.getStepIndex(), currentModel.getUserId(), model.getStatus(),
					model.getProcessId());
		} else {
			url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(), model.getInstanceId(), model.getStepIndex(), currentModel.getUserId(), model.getStatus());
		}
		getHttpClient();
		OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				try {
					dismissLoadImg();
					// "yes" is tested before "no". Success clears the list right away and reloads
					// page 0 without the loading view; a response with neither word only hides the
					// loading view.
					if (content.contains("yes")) {
						Utils.showToast("撤回成功", getActivity());
						adapter.clear();
						adapter.notifyDataSetChanged();
						pageNum = 0;
						requestTaskData(tabIndex, false, true);
					} else if (content.contains("no")) {
						Utils.showToast("无法撤回", getActivity());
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

	/**
	 * Collects a free-text reason in a SignEditWindow and sends it through toGetBackGC; cancelling
	 * sends nothing.
	 */
	private void showGetBackDialog(final TaskModel model) {
		SignEditWindow signEditWindow = new SignEditWindow(getActivity(), "", null, false, false, true);

		signEditWindow.hideDragBtn();
		signEditWindow.create(new SignEditWindow.SignCallBack() {

			@Override
			public void cancel() {
			}

			@Override
			public void callBack(String text, int callBackLen) {
				toGetBackGC(model, text);
			}
		}).show();

	}

	/**
	 * 退回
	 * 
	 * @param model
	 * @param content
	 */
	private void toGetBackGC(final TaskModel model, String content) {

		showLoadImg();

		JSONObject json = new JSONObject();
		try {
			json.put("processId", model.getProcessId());
			json.put("sendbackReason", content.trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getHttpClient();
		OkHttpUtils.postString().url(ApiUtil.getInstance().RECYCLE_TASK_URL_GC()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				try {
					dismissLoadImg();
					if (content.contains("success")) {
						Utils.showToast("退回成功", getActivity());
						adapter.clear();
						adapter.notifyDataSetChanged();
						pageNum = 0;
						requestTaskData(tabIndex, false, true);
					} else if (content.contains("fail")) {
						Utils.showToast("无法退回", getActivity());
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

	/**
	 * 强制拿回
	 * 
	 * @param model
	 */
	private void toForceBack(final TaskModel model) {

		showLoadImg();

		String url = String.format(ApiUtil.getInstance().FORCE_BACK_URL(), model.getNowProcessId(), currentModel.getUserId());
		getHttpClient();
		OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				try {
					dismissLoadImg();
					if (content.contains("yes")) {
						Utils.showToast("拿回成功", getActivity());
						adapter.clear();
						adapter.notifyDataSetChanged();
						pageNum = 0;
						requestTaskData(tabIndex, false, true);
					} else if (content.contains("no")) {
						Utils.showToast("无法拿回", getActivity());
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

	/**
	 * Toggles the favourite flag based on the row's current state. Cancelling expects the body to
	 * be exactly "1" and adding expects exactly "2". On success only the local flag changes and
	 * the list redraws, with no reload.
	 */
	private void favAction(final TaskModel model) {

		try {
			JSONObject json = new JSONObject();
			json.put("instanceId", model.getInstanceId());
			json.put("workFlowId", model.getWorkFlowId());
			json.put("userId", currentModel.getUserId());
			if (model.isFav()) {
				getHttpClient();
				OkHttpUtils.postString().url(ApiUtil.getInstance().cancelFav()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							if ("1".equals(content)) {
								Utils.showToast(getString(R.string.oa_fav_canced), getActivity());
								model.setIsFav(false);
								adapter.notifyDataSetChanged();
							} else {
								Utils.showToast(getString(R.string.oa_fail_fav_cancel), getActivity());
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);

					}
				});
			} else {
				getHttpClient();
				OkHttpUtils.postString().url(ApiUtil.getInstance().toFav()).content(json.toString()).build().execute(new MyAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						try {
							if ("2".equals(content)) {
								Utils.showToast(getString(R.string.oa_faved), getActivity());
								model.setIsFav(true);
								adapter.notifyDataSetChanged();
							} else {
								Utils.showToast(getString(R.string.oa_fail_fav), getActivity());
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
				});
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Badge count per tab position, sized in onCreateView and filled by requestNum.
	 */
	private int[] taskNum;
	/**
	 * 查询件的type
	 */
	private int[] types = null;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// types is released with the view and rebuilt by the next onCreateView.
		types = null;
	}

	/**
	 * Lists the row's item choices from getItemList. Rows without items do nothing. Each entry
	 * gives a label ("vc_sxmc"), an open type ("vc_xxlx") and an id.
	 */
	private void showMore(final TaskModel model) {
		if (model.getItemList() == null || model.getItemList().length() == 0) {
			return;
		}
		
				
				try{
					final String[] strs = new String[model.getItemList().length()];
					// This local types array shadows the tab-type field; it holds the open type of
					// each item.
					final int[] types = new int[model.getItemList().length()];
					final String[] ids = new String[model.getItemList().length()];
					final String[] lcIds = new String[model.getItemList().length()];
					for (int i = 0; i < strs.length; i++) {
						JSONObject object = model.getItemList().getJSONObject(i);
						strs[i] = object.getString("vc_sxmc");
						types[i] = object.getInt("vc_xxlx");
						ids[i] = object.getString("id");
						lcIds[i] = object.optString("lcid");
					}
					new TwDialogBuilder(getActivity()).setItems(strs, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								int openType = types[which];
								String itemId = ids[which];

								// Type 25 rows with ifDj "1" open the process page in the overlay.
								// Otherwise rows with lwlb "s" go to recvToDo, and all other rows
								// go to recvAndToDo with the chosen item's id.
								if (model.getType() == 25 && "1".equals(model.getIfDj())) {
									getProcessTree(model, openType, itemId);
								} else {
									if (model.getLwlb().equals("s")) {
										recvToDo(model, model.getItemList().getJSONObject(which).getString("id"));
										return;
									}
									recvAndToDo(model, model.getItemList().getJSONObject(which).getString("id"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).create().show();

				} catch (Exception e) {
					e.printStackTrace();
					LogsUtil.saveLog("异常为:"+e.getMessage());
				}
			
			
	}
	
	/**
	 * Receives the task and opens it. The response "inner" means it was already handled and only
	 * reloads, and "noNode" means failure. Any other body is taken as the task JSON: the list
	 * reloads and the task is opened through WordTool. A body that does not parse is caught after
	 * the success toast.
	 */
	private void recvAndToDo(final TaskModel model, String itemId) {
		showLoadImg();
		
		try {
			JSONObject jsonObj= new JSONObject();
			jsonObj.put("id", model.getId());
			jsonObj.put("itemId", itemId);
			jsonObj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			OkHttpUtils.getInstance().postString().url(ApiUtil.getInstance().RECV_TO_DO_URL_GC()).content(jsonObj.toString()).build()
					.execute(new MyAsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String user) {
							if (getActivity() == null) {
								return;
							}
							try {
								dismissLoadImg();
								if ("inner".equals(user)) {
									Utils.showToast("请勿重复办理!", getActivity());
									pageNum = 0;
									requestTaskData(tabIndex, true, true);
								} else if (!"noNode".equals(user)) {
									Utils.showToast("收取办理成功!", getActivity());
									pageNum = 0;
									requestTaskData(tabIndex, true, true);
									JSONObject object = new JSONObject(user);
									WordTool.callHand(getActivity(), object);
								} else {
									Utils.showToast("收取办理失败!", getActivity());
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error) {
							dismissLoadImg();
							Utils.showToast("转待办失败，请重试!", getActivity());
						}
					});
		}catch(JSONException e) {
			dismissLoadImg();
			Utils.showToast("转待办失败，请重试!", getActivity());
		}
	}
	
	/**
	 * 转待办
	 * 
	 * @param model
	 * @param itemid
	 */
	private void recvToDo(final TaskModel model, String itemid) {
		
			if (13 == model.getType())
			{
				recvToDoGC(model, itemid);
				return;
			}
	

		showLoadImg();
		Map<String, String> params = new HashMap<>();
		params.put("docguid", model.getUid());
		params.put("itemId", itemid);
		params.put("userId", currentModel.getUserId());
		if (Constant.getValue("IS_DOCID", 0) == 1) {
			params.put("docid", model.getProcessId());
		}
		getHttpClient();
		OkHttpUtils.post().url(ApiUtil.getInstance().RECV_TO_DO_URL()).params(params).build().execute(new MyAsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String user) {
				if (getActivity() == null) {
					return;
				}
				try {
					dismissLoadImg();
					if ("inner".equals(user)) {
						Utils.showToast("请勿重复办理!", getActivity());
						pageNum = 0;
						requestTaskData(tabIndex, true, true);
					} else if (user.contains("fail")) {
						Utils.showToast("转待办失败!", getActivity());
					} else {
						Utils.showToast("转待办成功!", getActivity());
						pageNum = 0;
						requestTaskData(tabIndex, true, true);
						JSONObject object = new JSONObject(user);
						WordTool.callHand(getActivity(), object);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable error) {
				dismissLoadImg();
				Utils.showToast("转待办失败，请重试!", getActivity());
			}
		});

	}

	/**
	 * 转待办
	 * 
	 * @param model
	 * @param itemid
	 */
	private void recvToDoGC(final TaskModel model, String itemid) {
		showLoadImg();
		try {
			JSONObject obj = new JSONObject();
			obj.put("id", model.getId());
			obj.put("userId", currentModel.getUserId());
			obj.put("processId", model.getProcessId());
			obj.put("itemId", model.getItemId());
			obj.put("itemId2", itemid);
			
			getHttpClient();
			OkHttpUtils.postString().url(ApiUtil.getInstance().RECV_TO_DO_HANDLE_URL()).content(obj.toString()).build()
					.execute(new MyAsyncHttpResponseHandler() {
	
						@Override
						public void onSuccess(String user) {
							if (getActivity() == null)
							{
								return;
							}
							try
							{
								dismissLoadImg();
								if (!"noNode".equals(user))
								{
									Utils.showToast("收取办理成功!", getActivity());
									pageNum = 0;
									requestTaskData(tabIndex, true, true);
									JSONObject object = new JSONObject(user);
									WordTool.callHand(getActivity(), object);
								}
								else
								{
									Utils.showToast("收取办理失败!", getActivity());
								}
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
		
						@Override
						public void onFailure(Throwable error) {
							dismissLoadImg();
							Utils.showToast("收取办理失败，请重试!", getActivity());
						}
					});
		}catch (JSONException e) {
			dismissLoadImg();
			Utils.showToast("收取办理失败，请重试!", getActivity());
		}

	}

	/**
	 * Process id of the receive request in flight; an empty string means none. It guards the
	 * status button in onCreate.
	 */
	private String currentRecv = "";

	/**
	 * 收取办理
	 * 
	 * @param model
	 */
	private void recvTask(final TaskModel model) {
		if (2 == model.getType() || 20 == model.getType())
		{
			recvTaskGC(model, "");
			return;
		}
		else if (42 == model.getType()){
			recvTaskGC2(model);
			return;
		}
		showLoadImg();
		Map<String, String> params = new HashMap<>();
		params.put("recId", model.getProcessId());
		params.put("userId", currentModel.getUserId());
		params.put("receive_deptId", model.getReceive_deptId());

		getHttpClient();
		OkHttpUtils.post().url(ApiUtil.getInstance().TASK_RECV_URL()).params(params).build().execute(new MyAsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				if (getActivity() == null) {
					return;
				}
				dismissLoadImg();
				if (content.contains("success")) {
					Utils.showToast("收取成功!", getActivity());
					pageNum = 0;
					requestTaskData(tabIndex, true, true);
				} else {
					currentRecv = "";
					Utils.showToast("收取失败!", getActivity());
				}
			}

			@Override
			public void onFailure(Throwable error) {
				currentRecv = "";
				if (getActivity() == null) {
					return;
				}
				dismissLoadImg();
				Utils.showToast("收取失败，请重试!", getActivity());
			}
		});

	}
	/**
	 * Action label for the toasts. It is set just before a receive request and read by that
	 * request's callbacks.
	 */
	private String msg;
	/**
	 * Posts the process id with type "1"; only a body that is exactly "yes" counts as success.
	 */
	private void recvTaskGC2(final TaskModel model){
		showLoadImg();
		Map<String, String> params = new HashMap<>();
		params.put("id", model.getProcessId());
		params.put("type", "1");
		msg = "收取";

		getHttpClient();
		OkHttpUtils.post().url(ApiUtil.getInstance().TASK_RECV_URL_GC2()).params(params).build().execute(new MyAsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String content) {
				if (getActivity() == null) {
					return;
				}

				dismissLoadImg();
				try
				{
					if ("yes".equals(content))
					{
						Utils.showToast(msg + "成功!", getActivity());
						pageNum = 0;
						requestTaskData(tabIndex, true, true);
					}
					else
					{
						currentRecv = "";
						Utils.showToast(msg + "失败!", getActivity());
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					currentRecv = "";
					Utils.showToast(msg + "失败!", getActivity());
				}
			}

			@Override
			public void onFailure(Throwable error) {
				currentRecv = "";
				if (getActivity() == null)
				{
					return;
				}
				dismissLoadImg();
				Utils.showToast(msg + "失败，请重试!", getActivity());
			}
		});
	}
	/**
	 * 收取办理
	 * 
	 * @param model
	 * @param status
	 */
	private void recvTaskGC(TaskModel model, String status)
	{
		showLoadImg();
		try
		{
			JSONObject object = new JSONObject();
			object.put("id", model.getId());
			object.put("processId", model.getProcessId());
			object.put("itemId", model.getItemId());
			object.put("userId", currentModel.getUserId());
			object.put("status", status);

			JSONArray array = new JSONArray();
			array.put(object);
			msg = "收取";
			if ("4".equals(status))
			{
				msg = "拒收";
			}
			else if ("1".equals(status))
			{
				msg = "仅收取";
			}
			getHttpClient();
			OkHttpUtils.postString().url(ApiUtil.getInstance().TASK_RECV_URL_GC()).content(array.toString()).build().execute(new MyAsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					if (getActivity() == null)
					{
						return;
					}
					dismissLoadImg();
					try
					{
						JSONObject object = new JSONObject(content);
						String backType = object.getString("success");
						if ("yes".equals(backType))
						{
							Utils.showToast(msg + "成功!", getActivity());
							pageNum = 0;
							requestTaskData(tabIndex, true, true);
						}
						else
						{
							currentRecv = "";
							Utils.showToast(msg + "失败!", getActivity());
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						currentRecv = "";
						Utils.showToast(msg + "失败!", getActivity());
					}
				}
				
				@Override
				public void onFailure(Throwable error) {
					currentRecv = "";
					if (getActivity() == null)
					{
						return;
					}
					dismissLoadImg();
					Utils.showToast(msg + "失败，请重试!", getActivity());
				}
			});
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches badge counts for the pending-style tabs. It runs on every list request and reads
	 * documentTitles, so it only works after onCreateView has built the tabs.
	 */
	private void requestNum() {
		try {
			if (TextUtils.isEmpty(currentModel.getUserId())) {
				dismissLoadImg();
				return;
			}
			Map<String, Integer> parMap = new HashMap<>();
			String par = "";
			int count = 0;
			for (String title : documentTitles) {
				// Titles containing "待" but not "待反馈", or containing "拟办", send their own type;
				// "公文收取" sends 2. Example: tabs "待…" (type 0), "已…" (type 1) and "公文收取" (type 13)
				// give par "0,2," and parMap {0→0, 1→1, 13→2}.
				if (!title.contains("待反馈") && (title.contains("待") || title.contains("拟办"))) {
					par = par + types[count] + ",";
				} else if (title.contains("公文收取")) {
					par = par + 2 + ",";
				} else if (title.contains("简报专栏")) {
					// 简报专栏特殊处理
					par = par + 39 + ",";
				}
				// Every tab is mapped from its type string to its position, including tabs that
				// were not counted.
				parMap.put(types[count] + "", count);
				count++;
			}
			// Drops the trailing comma, so "0,2," becomes "0,2". When no title matched, par is
			// empty, substring throws and the catch skips the count request.
			par = par.substring(0, par.length() - 1);
			// The user id is URL-encoded; zbxxItemId and itemIds are appended as given.
			String url = String.format(ApiUtil.getInstance().getTaskCount(), par, URLEncoder.encode(currentModel.getUserId()));
			if (!TextUtils.isEmpty(zbxxItemId)) {
				url = url + "&zbxxItemId=" + zbxxItemId;
			}

			if (!TextUtils.isEmpty(itemIds)) {
				url = url + "&itemIds=" + itemIds;
			}
			getHttpClient();
			OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONArray response) {

					try {
						for (int i = 0; i < response.length(); i++) {
							JSONObject object = response.getJSONObject(i);
							if (object.has("type")) {
								String type = "";
								// The server reports receive counts as type "2", which is mapped
								// back to type 13 so the count lands on the 公文收取 tab at position 2
								// in the example above.
								if ("2".equals(object.getString("type"))) {
									type = "13";
								} else {
									type = object.getString("type");
								}

								if (parMap.containsKey(type)) {
									// Types that are not tabs are ignored. Tabs missing from the
									// response keep their earlier count, because taskNum is not
									// cleared between requests.
									taskNum[parMap.get(type)] = Integer.parseInt(object.getString("count"));
								}

							}
						}
						segment.setNums(taskNum);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Option 0 ("收取办理") opens the item picker, option 1 receives only (status "1") and option 2
	 * refuses (status "4").
	 */
	private void showOperate(final TaskModel model) {
		final String[] strings = { "收取办理", "仅收取", "拒收" };
		new TwDialogBuilder(getActivity()).setItems(strings, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					showMore(model);
					break;
				case 1:
					recvTaskGC(model, "1");
					break;
				case 2:
					recvTaskGC(model, "4");
					break;
				}
			}
		}).create().show();
	}

	/**
	 * Opens the task described by the JSON in the "S" extra; an intent without that extra is
	 * ignored.
	 */
	private BroadcastReceiver recvToDoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String s = intent.getStringExtra("S");
				if (s == null) {
					return;
				}
				JSONObject object = new JSONObject(s);
				WordTool.callHand(getActivity(), object);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * While the first load is still pending, no reload is scheduled. Otherwise, after 500 ms, page
	 * 0 of the tab last chosen in the segment is reloaded, which picks up changes made on screens
	 * opened from the list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			if (isFirst) {
				return;
			}
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					int type = segment.getLastItem();
					pageNum = 0;

					requestTaskData(type, true, true);

				}
			}, 500);
		} catch (Exception e) {

		}

	}

	/**
	 * Deletes all files under the base path and under the IM file path given by FileUtil.
	 */
	private void clearCache() {
		FileUtil.deleteAllFile(FileUtil.getBasePath());
		FileUtil.deleteAllFile(FileUtil.getIMFilePath());

	}

}
