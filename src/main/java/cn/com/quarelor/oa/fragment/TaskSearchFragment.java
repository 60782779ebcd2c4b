/*
 * Runs a paged keyword search over task records of one type against a URL passed in the fragment
 * arguments, shows the rows in a pull-to-refresh list, and lets the user act on each row. onCreate
 * reads the arguments and wires the adapter's row-button listeners; onCreateView builds the search
 * box, clear button and list. searchAction posts the page index, type, page size, user and filter
 * IDs with the search text, and parseTaskData hands the parsed rows to the adapter and advances
 * pageNum. Each row action (recall, force back, favorite, receive, receive-and-handle, mark read)
 * calls its own endpoint; most of them reset pageNum to 0 and rerun the search as a refresh when
 * the server reports success. pageNum is shared by every request path, so it must be zeroed before
 * any refresh search.
 */
package cn.com.quarelor.oa.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.util.LogUtil;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskSearchFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Zero-based page index sent as "column"; it grows by one after each non-empty page and is set
	 * back to 0 before every refresh.
	 */
	private int pageNum;
	private TaskCenterAdapter adapter;
	private XListView lv;
	private EditText searchET;
	/**
	 * Sent unchanged as the "type" parameter and also passed to the adapter and to the row parser.
	 */
	private int type; // 搜索的消息类型
	private ImageView deleteImg; // 清空文本的按钮

	/**
	 * When non-null, sent to the server as "itemIds".
	 */
	private String mItemId = null;
	private Dialog loadDialog;
	/**
	 * Sent as "zbxxItemId" only when non-empty.
	 */
	private String zbxxItemId;
	/**
	 * When non-empty, replaces the logged-in account's user id in search requests.
	 */
	private String userId;
	/**
	 * Hint text returned by the action bar's getTitle; chosen in onCreateView.
	 */
	String title;
	/**
	 * Sent as "leaderId" only when non-empty.
	 */
	private String chooseId;
	/**
	 * Endpoint that searchAction posts to; it comes only from the arguments.
	 */
	private String loadUrl;
	/**
	 * Action label set by recvTaskGC(model, status) and read later by that request's callbacks to
	 * build the toasts.
	 */
	private String msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here; a missing "type" reads as 0.
		type = getArguments().getInt("type");
		loadUrl = getArguments().getString("loadUrl");
		mItemId = getArguments().getString("itemId", null);
		chooseId = getArguments().getString("chooseId", null);
		zbxxItemId = getArguments().getString("zbxxItemId", null);
		userId = getArguments().getString("userId", null);
		adapter = new TaskCenterAdapter(getActivity());
		// Any exception from setCurrentType is ignored, so creation continues with the adapter's
		// own type.
		try {
			adapter.setCurrentType(type);
		} catch (Exception e) {
		}
		// Each row button carries its TaskModel as the view tag; the three listeners below read it
		// from there.
		adapter.setFavListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskModel tag = (TaskModel) v.getTag();
				favAction(tag);
			}
		});
		adapter.setGetBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TaskModel tag = (TaskModel) view.getTag();
				// A force-back flag of "1" uses the process-based force-back request; any other
				// value uses the step-based recall.
				if ("1".equals(tag.getIsForceBack()))
					toForceBack(tag);
				else
					toGetBack(tag);
			}
		});
		adapter.setStatusListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskModel tag = (TaskModel) v.getTag();
				if (tag == null)
					return;
				// Dispatch by row type: 8, 2 and 20 receive directly, or open the item menu when
				// FORWARD_MODE is 1; 9, 10 and 21 always open the item menu; 13 opens the
				// three-choice menu only while status is "0"; 11 marks the row read; any other
				// type does nothing.
				if (8 == tag.getType() || 2 == tag.getType() || 20 == tag.getType()) {
					if (Constant.getValue("FORWARD_MODE", 0) == 1)
						showMore(tag);
					else
						recvTask(tag);
				} else if (9 == tag.getType() || 10 == tag.getType() || 21 == tag.getType()) {
					showMore(tag);
				} else if (13 == tag.getType()) {
					if ("0".equals(tag.getStatus()))
						showOperate(tag);
					else
						showMore(tag);
				} else if (11 == tag.getType()) {
					operateRead(tag);
				}
			}
		});
	}

	// 收回选中的待办任务
	private void toGetBack(TaskModel tag) {
		// Without a step index the recall URL cannot be built, so only a toast is shown and no
		// request is sent.
		if (TextUtils.isEmpty(tag.getStepIndex())) {
			Utils.showToast("暂且无法收回", getActivity());
			return;
		}
		showLoadImg();
		// The template is filled in order with instance id, step index, current user id and
		// status, so its placeholders must follow that order.
		String url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(), tag.getInstanceId(), tag.getStepIndex(),
				MyOAApp.getInstance().getAccount().getUserId(), tag.getStatus());
		getHttpClient();
		OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(String response) {
				try {
					dismissLoadImg();
					// The reply is matched by substring and "yes" is tested first; a reply with
					// neither word only hides the loader.
					if (response.contains("yes")) {
						Utils.showToast("收回成功", getActivity());
						// After a recall the list is cleared and the first page is requested again
						// with the current search text.
						adapter.clear();
						adapter.notifyDataSetChanged();
						pageNum = 0;
						searchAction(searchET.getText().toString(), true);
					} else if (response.contains("no")) {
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

	// 拿回选中的已发文单
	private void toForceBack(final TaskModel tag) {
		showLoadImg();
		// Force back is keyed by the current process id and user id instead of the step index used
		// by toGetBack.
		String url = String.format(ApiUtil.getInstance().FORCE_BACK_URL(), tag.getNowProcessId(), MyOAApp.getInstance()
				.getAccount().getUserId());
		getHttpClient();
		OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				try {
					dismissLoadImg();
					if (response.contains("yes")) {
						Utils.showToast("拿回成功", getActivity());
						adapter.clear();
						adapter.notifyDataSetChanged();
						pageNum = 0;
						searchAction(searchET.getText().toString(), true);
					} else if (response.contains("no")) {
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

	// 收藏
	private void favAction(final TaskModel model) {
		// Toggles the favorite state: the same JSON body goes to the cancel endpoint when the row
		// is already a favorite and to the add endpoint otherwise, and any exception while
		// building it drops the action silently.
		try {
			JSONObject jo = new JSONObject();
			jo.put("instanceId", model.getInstanceId());
			jo.put("workFlowId", model.getWorkFlowId());
			jo.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			if (model.isFav()) {
				getHttpClient();
				OkHttpUtils.postString().url(ApiUtil.getInstance().cancelFav()).content(jo.toString()).build()
						.execute(new MyAsyncHttpResponseHandler(){
							@Override
							public void onSuccess(String response) {
								// Cancel succeeds only on the exact reply "1"; only then is the
								// local flag cleared and the row redrawn.
								if ("1".equals(response)) {
									Utils.showToast(getString(R.string.oa_fav_canced), getActivity());
									model.setIsFav(false);
									adapter.notifyDataSetChanged();
								} else {
									Utils.showToast(getString(R.string.oa_fail_fav_cancel), getActivity());
								}
							}

							@Override
							public void onFailure(Throwable error) {
								super.onFailure(error);
							}
						});
			} else {
				getHttpClient();
				OkHttpUtils.postString().url(ApiUtil.getInstance().toFav()).content(jo.toString()).build()
				.execute(new MyAsyncHttpResponseHandler(){
							@Override
							public void onSuccess(String response) {
								// Adding succeeds only on the exact reply "2"; any other reply
								// leaves the flag unchanged.
								if ("2".equals(response)) {
									Utils.showToast(getString(R.string.oa_faved), getActivity());
									model.setIsFav(true);
									adapter.notifyDataSetChanged();
								} else {
									Utils.showToast(getString(R.string.oa_fail_fav), getActivity());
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The hint text is switched when the configured app name contains a specific marker.
		title = getString(R.string.oa_search_hint);
		if (Constant.APP().contains("市委办")) {
			title = getString(R.string.oa_search_hint_sw);
		}

		// setSearchAction returns the EditText placed in the action bar; its back action closes
		// this screen.
		searchET = setSearchAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public String getTitle() {
				return title;
			}

			@Override
			public String getTitleMsg() {
				return null;
			}
		});

		// The clear button is looked up in the activity's view tree, not in this fragment's
		// layout, so it must exist in the activity before this runs.
		deleteImg = (ImageView) getActivity().findViewById(R.id.search_delete);
		deleteImg.setVisibility(View.GONE);
		deleteImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text also makes the text watcher hide this button again; the list
				// is emptied but pageNum is left as it is.
				searchET.setText("");
				adapter.clear();
				adapter.notifyDataSetChanged();
			}
		});

		View mContentView = inflater.inflate(R.layout.oa_search_listview, container, false);
		// The layout's own search bar is hidden because the action-bar field is used instead.
		mContentView.findViewById(R.id.search_bar).setVisibility(View.GONE);
		lv = (XListView) mContentView.findViewById(android.R.id.list);
		lv.setOnItemClickListener(this);

		// Pull-down restarts from page 0; load-more keeps the current pageNum, which already
		// points at the next page.
		lv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				pageNum = 0;
				searchAction(searchET.getText().toString(), true);
			}

			@Override
			public void onLoadMore() {
				searchAction(searchET.getText().toString(), false);
			}
		});
		// Load-more stays off until a response returns a full page.
		lv.setPullLoadEnable(false);
		lv.setAdapter(adapter);

		// Constant.getValue must return non-null here, since contains is called on it directly.
		String msg = Constant.getValue("APP_NAME");
		if (msg.contains("高淳")) {
			lv.setTransitionEffect(0);
		}

		View loadImg = mContentView.findViewById(R.id.load);
		initLoadImg((TextView) loadImg);
		// The loading indicator stays hidden until the first search starts.
		dismissLoadImg();

		searchET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(searchET.getText())) {
					deleteImg.setVisibility(View.GONE);
				} else {
					deleteImg.setVisibility(View.VISIBLE);

				}
			}
		});

		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Hardware Enter sends both a down and an up event, so only ACTION_UP starts a
				// search; this keeps one key press from searching twice, and returning true
				// consumes both events.
				if (actionId == EditorInfo.IME_ACTION_SEARCH // 输入法自带搜索键
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
						pageNum = 0;
						lv.setPullLoadEnable(false);
						showLoadImg();
						searchAction(searchET.getText().toString(), true);
					} else if (actionId == EditorInfo.IME_ACTION_SEARCH && event == null) {
						pageNum = 0;
						lv.setPullLoadEnable(false);
						showLoadImg();
						searchAction(searchET.getText().toString(), true);
					}
					return true;
				}
				return false;
			}
		});

		return mContentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows with no model behind them are ignored.
		TaskModel model = (TaskModel) parent.getItemAtPosition(position);
		if (model == null)
			return;

		int msgType = model.getType();

		// The configured app name picks between two ways of opening a row.
		if (Constant.APP().contains("开发区")) {
			if (msgType == 0 || msgType == 1 || msgType == 3
					|| msgType == 8 || msgType == 9) {
				// Type 8 is mapped to 0, so types 0 and 8 open with the flag false: for example,
				// msgType 8 with message_type "1" gives nextType 0 and callHand(..., false), while
				// message_type "2" always passes true.
				int nextType = msgType;
				if (msgType == 8) {
					nextType = 0;
				}

				if ("2".equals(model.getMessage_type())) {
					WordTool.callHand(getActivity(), "", model, true);
				} else {
					WordTool.callHand(getActivity(), "", model, nextType != 0);
				}
			} else {
				// Other types open the PDF viewer in mode 4, but only when the type is not -1 and
				// a PDF path exists; otherwise the tap does nothing.
				if (msgType != -1 && !TextUtils.isEmpty(model.getPdfPath())) { // 准备跳转至PDF详情
					Bundle args = new Bundle();
					args.putInt("mode", 4);
					args.putString("pdfpath", model.getPdfPath());
					args.putString("title", model.getTitle());
					args.putString("id", model.getId());
					WordTool.switchToWordPad(getActivity(), args);
				}
			}
		} else {
			// A row with a message id is treated as mail; getMessage_type() must be non-null here,
			// and "1" selects the sent icon instead of the received one.
			if (!TextUtils.isEmpty(model.getMessageId())) {
				// 邮件跳转至详情
				int drawableId = R.drawable.oa_mail_icon_rec;
				if (model.getMessage_type().equals("1"))
					drawableId = R.drawable.oa_mail_icon_sent;

				Bundle args = new Bundle();
				args.putInt("drawable", drawableId);
				MailItem mailItem = new MailItem();
				mailItem.title = model.getTitle();
				// The send time is preferred as the mail date, with the generic time as fallback.
				if (!TextUtils.isEmpty(model.getSendTime())) {
					mailItem.date = model.getSendTime();
				} else
					mailItem.date = model.getTime();
				mailItem.messageId = model.getMessageId();
				mailItem.otherName = model.getPostName();
				args.putSerializable("model", mailItem);
				args.putBoolean("refersh", true);
				args.putInt("drawable", drawableId);

				FragmentUtil.navigateToInNewActivity(getActivity(), MailDetailFragment.class, args);

				// After the detail screen is opened, a broadcast is sent with this action name.
				Intent intent = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
				getActivity().sendBroadcast(intent);
			} else {
				WordTool.callHand(getActivity(), "", model, model.getType() != 0);
			}
		}
	}

	/**
	 * Builds and posts one search request; reFresh tells the parser whether to call addAll or
	 * addmore and whether to stamp the refresh time.
	 */
	private void searchAction(String condition, final boolean reFresh) {
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before every search, including refreshes started by row
			// actions.
			imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0); // 隐藏键盘

			Map<String, String> params = new HashMap<String, String>();

			// The page index goes out as "column" and the page size is fixed at 10, which matches
			// the full-page check in onSuccess.
			params.put("column", String.valueOf(pageNum));
			params.put("type", String.valueOf(type));
			params.put("pagesize", String.valueOf(10));

			if (!TextUtils.isEmpty(userId)) {
				params.put("userId", userId);
			} else {
				params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			}

			if (!TextUtils.isEmpty(zbxxItemId)) {
				params.put("zbxxItemId", zbxxItemId);
			}

			// 将itemId传到服务器
			if (mItemId != null)
				params.put("itemIds", mItemId);

			if (!TextUtils.isEmpty(chooseId)) {
				params.put("leaderId", chooseId);
			}

			// The search text goes out as "title", even when it is empty.
			params.put("title", condition);
			getHttpClient();
			OkHttpUtils.post().url(loadUrl).params(params).build().execute(new MyJsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONArray response) {
					super.onSuccess(response);
					dismissLoadImg();
					try {
						parseTaskData(response, reFresh, type);
						// Load-more is enabled only when exactly 10 rows arrive: 10 rows enable
						// it, and 7 rows mean the last page, so it is turned off.
						if (response.length() == 10) {
							lv.setPullLoadEnable(true);
						} else {
							lv.setPullLoadEnable(false);
						}
					} catch (Exception e) {
						// A parse failure still stops the pull indicators and shows the server
						// error toast; pageNum is not advanced.
						loadFinish(reFresh);
						showToast(R.string.oa_server_err);
					}
				}

				@Override
				public void onFailure(Throwable error) {
					// On failure load-more is disabled, the pull ends and the error toast shown.
					// The list stays as it was.
					super.onFailure(error);
					dismissLoadImg();
					lv.setPullLoadEnable(false);
					loadFinish(reFresh);
					showToast(R.string.oa_server_err);
				}
			});
		} catch (Exception e) {
			// Failures while building the request, such as no attached activity, hide the loader
			// and show the error toast.
			dismissLoadImg();
			showToast(R.string.oa_server_err);
		}
	}

	private void parseLevelData(JSONArray array, boolean reFresh, int modelType) throws Exception {
		List<TaskModel> list = new ArrayList<TaskModel>();
		int N = array.length();
		for (int i = 0; i < N; i++) {
			JSONObject jo = array.getJSONObject(i);
			TaskModel model = new TaskModel();
			if (modelType == 4 
					|| modelType == 2) {
				model.setTitle(jo.getString("title"));
				model.setTime(jo.getString("itemName"));
			} else if (modelType == 6 
					|| modelType == 5) {
				model.setTitle(jo.getString("title"));
				model.setTime(jo.getString("sendername"));
			}

			if (jo.has("pdfpath")) {
				model.setPdfPath(jo.getString("pdfpath"));
			}
			if (jo.has("pdfpath")) {
				model.setPdfPath(jo.getString("pdfpath"));
			}
			if (jo.has("itemId")) {
				model.setItemId(jo.getString("itemId"));
			}
			if (jo.has("receiveType")) {
				model.setReceiveType(jo.getString("receiveType"));
			}
			if (jo.has("id")) {
				model.setId(jo.getString("id"));
			}
			if (jo.has("processId")) {
				model.setProcessId(jo.getString("processId"));
			}

			model.setType(modelType);
			list.add(model);
		}
		if (reFresh) {
			adapter.addAll(list);
			if (list.isEmpty())
				pageNum = 0;
			else
				pageNum += 1;
		} else {
			adapter.addmore(list);
			if (!list.isEmpty())
				pageNum += 1;
		}

		adapter.notifyDataSetChanged();
		loadFinish(reFresh);
	}

	/**
	 * The adapter converts the JSON array into models; refresh results go to addAll and load-more
	 * results to addmore.
	 */
	private void parseTaskData(JSONArray array, boolean reFresh, int modelType) throws Exception {
		List<TaskModel> list = adapter.parseTaskData(array, modelType);
		if (reFresh) {
			adapter.addAll(list);
			// On refresh an empty result resets pageNum to 0 and a non-empty one adds one; on
			// load-more an empty result leaves pageNum as it is. Example: a refresh returning 10
			// rows moves 0 to 1, and a load-more returning 4 rows moves it to 2.
			if (list.isEmpty())
				pageNum = 0;
			else
				pageNum += 1;
		} else {
			adapter.addmore(list);
			if (!list.isEmpty())
				pageNum += 1;
		}

		adapter.notifyDataSetChanged();
		loadFinish(reFresh);
	}

	/**
	 * The refresh time is stamped only for refreshes, but both the refresh and load-more
	 * indicators are stopped every time.
	 */
	private void loadFinish(boolean reFresh) {
		if (reFresh) {
			lv.setRefreshTime(Utils.getTime());
		}
		lv.stopRefresh(); // 停止刷新
		lv.stopLoadMore(); // 停止加载更多
	}

	/**
	 * The row's item list is a JSON array whose entries give the label in "vc_sxmc", a type in
	 * "vc_xxlx" and an "id"; a null or empty list means no menu is shown.
	 */
	private void showMore(final TaskModel model) {
		if (model.getItemList() == null || model.getItemList().length() == 0)
			return;

		try {
			final String[] its = new String[model.getItemList().length()];
			final int[] types =new int[model.getItemList().length()];
			for (int i = 0; i < its.length; i++) {
				JSONObject jo = model.getItemList().getJSONObject(i);
				its[i] = jo.getString("vc_sxmc");
				types[i] = jo.getInt("vc_xxlx");
			}

			// In FORWARD_MODE 1 a single item skips the picker and goes straight to recvAndToDo;
			// with several items the user picks one.
			if (Constant.getValue("FORWARD_MODE", 0) == 1) {
				if (its.length == 1) {
					try {
						recvAndToDo(model, model.getItemList().getJSONObject(0).getString("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					new TwDialogBuilder(getActivity()).setItems(its, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								recvAndToDo(model, model.getItemList().getJSONObject(which).getString("id"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).create().show();
				}
				return;
			}

			// In any other mode the picker is always shown and the chosen item's id goes to
			// recvToDo.
			new TwDialogBuilder(getActivity()).setItems(its, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						int itType = types[which];
						recvToDo(model, model.getItemList().getJSONObject(which).getString("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}).create().show();

		} catch (Exception e) {
		}
	}

	// 当前模式下的收取并办理功能
	private void recvAndToDo(final TaskModel model, String itemId) {
		// Types 10 and 21 use the JSON receive-and-handle endpoint instead of this form post.
		if (10 == model.getType() || 21 == model.getType()) {
			recvToDoGC(model, itemId);
			return;
		}
		showLoadImg();
		OkHttpUtils.getInstance();
		OkHttpUtils.post().url(ApiUtil.getInstance().RECV_AND_TO_DO_URL()).addParams("id", model.getId())
				.addParams("processId", model.getProcessId()).addParams("receiveType", "1")
				.addParams("itemId", itemId)
				.addParams("userId", MyOAApp.getInstance().getAccount().getUserId())
				.addParams("status", model.getStatus()).build()
				.execute(new MyAsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String response) {
						try {
							dismissLoadImg();
							// Any reply containing "fail" counts as failure; anything else is
							// taken as success and parsed as JSON to open the task, after the
							// refresh search has started.
							if (response.contains("fail")) {
								LogUtil.showToast("转待办失败!");
							} else {
								LogUtil.showToast("转待办成功!");
								pageNum = 0;
								showLoadImg();
								searchAction(searchET.getText().toString(), true);
								WordTool.callHand(getActivity(), new JSONObject(response));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						dismissLoadImg();
						if (getActivity() != null)
							LogUtil.showToast("转待办失败，请重试!");
					}
				});
	}

	// 当前模式下的收取待办功能
	private void recvToDo(final TaskModel model, final String chooseType) {
		// Types 13, 10 and 21 go to the JSON receive-and-handle endpoint; the others post the
		// document uid with the chosen item id.
		if (13 == model.getType() || 10 == model.getType() || 21 == model.getType()) {
			recvToDoGC(model, chooseType);
			return;
		}
		showLoadImg();
		getHttpClient();
		OkHttpUtils.post().url(ApiUtil.getInstance().RECV_TO_DO_URL())
				.addParams("docguid", model.getUid()).addParams("itemId", chooseType)
				.addParams("userId", MyOAApp.getInstance().getAccount().getUserId())
				.build().execute(new MyAsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String response) {
						// Callbacks that arrive after the fragment has detached are dropped.
						if (getActivity() == null)
							return;
						try {
							dismissLoadImg();
							// The exact reply "inner" means the task was already handled: the list
							// is refreshed but nothing is opened.
							if ("inner".equals(response)) {
								Utils.showToast("请勿重复办理!", getActivity());
								pageNum = 0;
								showLoadImg();
								searchAction(searchET.getText().toString().trim(), true);
							} else if (response.contains("fail")) {
								Utils.showToast("转待办失败!", getActivity());
							} else {
								Utils.showToast("转待办成功!", getActivity());
								pageNum = 0;
								showLoadImg();
								searchAction(searchET.getText().toString(), true);
								WordTool.callHand(getActivity(), new JSONObject(response));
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

	// 收取任务
	private void recvTask(final TaskModel model) {

		// Types 2 and 20 use the JSON receive endpoint; the others post the process id as "recId".
		if (2 == model.getType() || 20 == model.getType()) {
			recvTaskGC(model);
			return;
		}
		showLoadImg();
		getHttpClient();
		OkHttpUtils.post().url(ApiUtil.getInstance().TASK_RECV_URL())
				.addParams("recId", model.getProcessId())
				.addParams("userId", MyOAApp.getInstance().getAccount().getUserId()).build()
				.execute(new MyAsyncHttpResponseHandler(){
					@Override
					public void onSuccess(String response) {
						if (getActivity() == null)
							return;
						dismissLoadImg();
						// A reply containing "success" refreshes the list from page 0; any other
						// reply only shows the failure toast.
						if (response.contains("success")) {
							Utils.showToast("收取成功!", getActivity());
							pageNum = 0;
							showLoadImg();
							searchAction(searchET.getText().toString(), true);
						} else {
							Utils.showToast("收取失败!", getActivity());
						}
					}

					@Override
					public void onFailure(Throwable error) {
						if (getActivity() == null)
							return;
						dismissLoadImg();
						Utils.showToast("收取失败，请重试!", getActivity());
					}
				});
	}

	/** 选择待办动作 */
	private void showOperate(final TaskModel model) {
		// Choice 0 receives only (status "1"), choice 1 opens the item menu to receive and handle,
		// and choice 2 rejects (status "4").
		String[] items = new String[] { "仅收取", "收取办理", "拒收" };
		new TwDialogBuilder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					recvTaskGC(model, "1");
					break;
				case 1:
					showMore(model);
					break;
				case 2:
					recvTaskGC(model, "4");
					break;
				}
			}
		}).create().show();
	}

	// 收取并办理
	private void recvToDoGC(final TaskModel model, final String itemId2) {
		// Sends both the row's own item id and the chosen itemId2; the exact reply "noNode" is
		// failure, and any other reply is treated as success and parsed as JSON to open the task.
		showLoadImg();
		try {
			JSONObject jo = new JSONObject();
			jo.put("id", model.getId());
			jo.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			jo.put("processId", model.getProcessId());
			jo.put("itemId", model.getItemId());
			jo.put("itemId2", itemId2);

			getHttpClient();
			OkHttpUtils.postString().url(ApiUtil.getInstance().RECV_TO_DO_HANDLE_URL())
					.content(jo.toString()).build()
					.execute(new MyAsyncHttpResponseHandler(){
						@Override
						public void onSuccess(String response) {
							if (getActivity() == null)
								return;
							try {
								dismissLoadImg();
								if ("noNode".equals(response)) {
									Utils.showToast("收取办理失败!", getActivity());
								} else {
									Utils.showToast("收取办理成功!", getActivity());
									pageNum = 0;
									searchAction(searchET.getText().toString(), true);
									WordTool.callHand(getActivity(), new JSONObject(response));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error) {
							dismissLoadImg();
							Utils.showToast("收取办理失败，请重试!", getActivity());
						}
					});
		} catch (JSONException e) {
			dismissLoadImg();
			Utils.showToast("收取办理失败，请重试!", getActivity());
		}
	}

	// 务平台收取任务
	private void recvTaskGC(final TaskModel model) {
		// The request body is a JSON array holding one task object, and the reply must be a JSON
		// object whose "success" is "yes".
		showLoadImg();
		try {
			JSONObject jo = new JSONObject();
			jo.put("id", model.getId());
			jo.put("processId", model.getProcessId());
			jo.put("itemId", model.getItemId());
			jo.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			JSONArray ja = new JSONArray();
			ja.put(jo);
			getHttpClient();
			OkHttpUtils.postString().url(ApiUtil.getInstance().TASK_RECV_URL_GC())
					.content(ja.toString()).build()
					.execute(new MyAsyncHttpResponseHandler(){
						@Override
						public void onSuccess(String response) {
							if (getActivity() == null)
								return;
							dismissLoadImg();
							try {
								JSONObject result = new JSONObject(response);

								if ("yes".equals(result.getString("success"))) {
									Utils.showToast("收取成功!", getActivity());
									pageNum = 0;
									searchAction(searchET.getText().toString(), true);
								} else {
									Utils.showToast("收取失败!", getActivity());
								}
							} catch (JSONException e) {
								// A reply that is not valid JSON counts as failure.
								e.printStackTrace();
								Utils.showToast("收取失败!", getActivity());
							}
						}

						@Override
						public void onFailure(Throwable error) {
							if (getActivity() == null)
								return;
							dismissLoadImg();
							Utils.showToast("收取失败，请重试!", getActivity());
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	// 务平台收取任务
	private void recvTaskGC(final TaskModel model, final String status) {
		// Same request as the single-argument overload plus a status; msg is set to "拒收" for "4",
		// "仅收取" for "1", and "收取" otherwise, and every toast is built from that label.
		showLoadImg();
		try {
			JSONObject jo = new JSONObject();
			jo.put("id", model.getId());
			jo.put("processId", model.getProcessId());
			jo.put("itemId", model.getItemId());
			jo.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			jo.put("status", status);
			JSONArray ja = new JSONArray();
			ja.put(jo);
			msg = "收取";
			if ("4".equals(status))
				msg = "拒收";
			else if ("1".equals(status))
				msg = "仅收取";
			getHttpClient();
			OkHttpUtils.postString().url(ApiUtil.getInstance().TASK_RECV_URL_GC())
					.content(ja.toString()).build()
					.execute(new MyAsyncHttpResponseHandler(){
						@Override
						public void onSuccess(String response) {
							if (getActivity() == null)
								return;
							dismissLoadImg();
							try {
								JSONObject result = new JSONObject(response);

								if ("yes".equals(result.getString("success"))) {
									Utils.showToast(msg + "成功!", getActivity());
									pageNum = 0;
									searchAction(searchET.getText().toString(), true);
								} else {
									Utils.showToast(msg + "失败!", getActivity());
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Utils.showToast(msg + "失败!", getActivity());
							}
						}

						@Override
						public void onFailure(Throwable error) {
							if (getActivity() == null)
								return;
							dismissLoadImg();
							Utils.showToast(msg + "失败，请重试!", getActivity());
						}
					});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	// 标记已阅
	private void operateRead(final TaskModel model) {
		// Posts the instance id and user id; success requires a JSON object whose "result" is
		// "success", which then refreshes the list from page 0.
		showLoadImg();
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("instanceId", model.getInstanceId());
			params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			OkHttpUtils.getInstance();
			OkHttpUtils.post().url(ApiUtil.getInstance().OPERATE_READ()).params(params).build()
					.execute(new MyJsonHttpResponseHandler(){
						@Override
						public void onSuccess(JSONObject response) {
							super.onSuccess(response);
							dismissLoadImg();
							String result = response.optString("result");
							if ("success".equals(result)) {
								Utils.showToast("办理成功!", getActivity());
								pageNum = 0;
								searchAction(searchET.getText().toString(), true);
							} else {
								Utils.showToast("办理失败，请重试!", getActivity());
							}
						}

						@Override
						public void onFailure(Throwable error) {
							dismissLoadImg();
							super.onFailure(error);
							Utils.showToast("办理失败，请重试!", getActivity());
						}
					});
		} catch (Exception e) {
		}
	}
}
