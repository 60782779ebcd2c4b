package cn.com.quarelor.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.SegmentBar;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskPadFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private SegmentBar segmentBar;

	private XListView lv;

	private TaskCenterAdapter adapter;

	private String[] labels;

	/**
	 * Holds one MenuItem per tab, in the same order as labels, so a SegmentBar position indexes
	 * both. The text of each entry is the numeric type sent to the server.
	 */
	private List menuItems;
	/**
	 * Menu entry passed in by the caller. Its link URL is the endpoint for list and search
	 * requests.
	 */
	private MenuItem item;
	/**
	 * Currently selected tab. The first menu entry becomes the default, and every reload parses
	 * its text as the request type.
	 */
	private MenuItem labelItem;

	/**
	 * Zero-based page index sent as "column". A refresh resets it to 0, and each non-empty page
	 * advances it by one.
	 */
	private int pageNum;
	/**
	 * Set on the first onCreateView. A recreated view then keeps the adapter's existing rows
	 * instead of fetching again.
	 */
	private boolean isFirst;// 是不是第一次进入
	/**
	 * Any REFRESH_LISTVIEW broadcast reloads the first page of the current tab with the loader
	 * shown.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			pageNum = 0;
			requestTaskData(true, true, Integer.parseInt(labelItem.getText()));
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes arguments were set. A missing "model" entry falls back to an empty MenuItem with
		// a blank title.
		item = (MenuItem) getArguments().getSerializable("model");
		if (item == null) {
			item = new MenuItem();
			item.setTitle("");
		}

		adapter = new TaskCenterAdapter(getActivity());
		// Row buttons carry their TaskModel in the view tag, and each listener reads it from
		// there.
		adapter.setFavListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaskModel model = (TaskModel) v.getTag();
				favAction(model);

			}
		});
		adapter.setGetBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TaskModel model = (TaskModel) v.getTag();
				// "1" selects the forced take-back by now-process id. Any other value uses the
				// step-based recall, which needs a step index.
				if ("1".equals(model.getIsForceBack())) {
					toForceBack(model);
				} else {
					toGetBack(model);
				}
			}
		});

		adapter.setStatusListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaskModel model = (TaskModel) v.getTag();
				if (model != null) {
					// Type 8 rows receive the task directly, and type 9 rows open a choice dialog
					// first. Other types ignore the status click.
					if (8 == model.getType())
                    {
                        recvTask(model);
                    }
					else if (9 == model.getType())
                    {
                        showMore(model);
                    }
				}

			}
		});

		adapter.setHideIcon(true);

		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment instance rather than its view.
		IntentFilter filter = new IntentFilter("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
		getActivity().registerReceiver(refreshReceiver, filter);

		// Fills labels, menuItems and labelItem before onCreateView needs them.
		initData();
	}


	/**
	 * showLoad controls the full-screen loader. refersh picks replace-and-reset over append, both
	 * here and in loadFinish, so header and footer indicators stop correctly.
	 */
	private void requestTaskData(final boolean showLoad, final boolean refersh, final int type) {
		String requestUrl = item.getLinkUrl();
		if (showLoad) {
			showLoadImg();
		}

		try {
			Map<String,String> params = new HashMap<>();
			// Page size is fixed at 10. The success handler compares the returned row count with
			// this value.
			params.put("column", String.valueOf(pageNum));
			params.put("type", String.valueOf(type));
			params.put("pagesize", String.valueOf(10));
			params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			getHttpClient();
			OkHttpUtils.post().url(requestUrl).params(params).build().execute(new MyJsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONArray response) {
                    super.onSuccess(response);
                    dismissLoadImg();
                    try {
                        parseTaskData(response, refersh, type);
                        // Exactly 10 rows means another page may exist, so pull-to-load-more is
                        // enabled. Fewer rows, for example 7, disables it.
                        if (response.length() == 10) {
                            lv.setPullLoadEnable(true);
                        } else {
                            lv.setPullLoadEnable(false);
                        }
                    } catch (Exception e) {
                        // A parse failure still stops the pull indicator, so the list does not
                        // stay stuck in a loading state.
                        loadFinish(refersh);
                        showToast(R.string.oa_server_err);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    super.onFailure(e);
                    dismissLoadImg();
                    loadFinish(refersh);
                    showToast(R.string.oa_server_err);
                }
            });

		} catch (final Exception e) {
			dismissLoadImg();
			showToast(R.string.oa_server_err);
		}

	}

	/**
	 * Builds models from raw rows with type-specific fields. Types 5 and 6 prefix the title with
	 * "wh" and show "sendername"; types 2 and 4 show "itemName". Other types get only their type
	 * set.
	 */
	private void parseLevelData(JSONArray jsonArray, boolean refresh, int type) throws Exception {
		ArrayList<TaskModel> list = new ArrayList<TaskModel>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.getJSONObject(i);
			TaskModel model = new TaskModel();
			if (type == 6 || type == 5){
				model.setTitle(obj.getString("wh") + " " + obj.getString("title"));
				model.setTime(obj.getString("sendername"));
			}else if (type == 4 || type == 2){
				model.setTitle(obj.getString("title"));
				model.setTime(obj.getString("itemName"));
			}
				model.setType(type);
				list.add(model);

		}
		// Same paging rule as parseTaskData.
		if (refresh) {
			adapter.addAll(list);
			if (list.isEmpty()){
				pageNum = 0;
			}else{
				pageNum++;
			}
		} else {
			adapter.addmore(list);
			if (list.isEmpty()){
			}else{
				pageNum++;
			}
		}


		adapter.notifyDataSetChanged();
		loadFinish(refresh);
	}

	private void parseTaskData(JSONArray jsonArray, boolean refresh, int type) throws Exception {
		// Row parsing is delegated to the adapter, which is told the tab type.
		List<TaskModel> list = adapter.parseTaskData(jsonArray, type);
		// Refresh replaces the rows. An empty first page leaves pageNum at 0, and a full one moves
		// it to 1. Load-more appends, and an empty page leaves pageNum unchanged, so the same page
		// is asked for again next time.
		if (refresh) {
			adapter.addAll(list);
			if (list.isEmpty()){
				pageNum = 0;
			}else{
				pageNum++;
			}
		} else {
			adapter.addmore(list);
			if (list.isEmpty()){
			}else{
				pageNum++;
			}
		}
		adapter.notifyDataSetChanged();
		loadFinish(refresh);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.oa_refersh_listview, container, false);

		segmentBar = (SegmentBar) view.findViewById(R.id.sb_tab);
		initSegmentBar();
		// The load TextView is handed to the base class, whose showLoadImg and dismissLoadImg
		// calls are used throughout.
		initLoadImg((TextView) view.findViewById(R.id.load));
		TextView textTitle = (TextView) view.findViewById(R.id.title);
		textTitle.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		lv = (XListView) view.findViewById(android.R.id.list);
		lv.setTransitionEffect(2);
		// Search opens in a new activity, carrying the current tab type and the same endpoint, so
		// results come from the same list source.
		view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(android.view.View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", Integer.parseInt(labelItem.getText()));
				bundle.putString("loadUrl", item.getLinkUrl());
				FragmentUtil.navigateToInNewActivity(getActivity(), TaskSearchFragment.class,bundle);
			};
		});

		lv.setPullLoadEnable(false);
		lv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-down restarts at page 0 without the full-screen loader, because the list
				// shows its own header.
				pageNum = 0;
				lv.removeAnimation();
				requestTaskData(false, true, Integer.parseInt(labelItem.getText()));

			}

			@Override
			public void onLoadMore() {
				requestTaskData(false, false, Integer.parseInt(labelItem.getText()));

			}
		});

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(this);
		// isFirst survives view recreation because the fragment instance is kept. Only the first
		// view triggers the initial load.
		if (!isFirst) {
			isFirst = true;
			requestTaskData(true, true, Integer.parseInt(labelItem.getText()));
		} else {
			dismissLoadImg();
		}

		return view;
	}

	private void initData() {
		// Expects a JSON array of objects with "title" and "type". Each title is the name of a
		// string resource field, not display text.
		String menu = Constant.getValue("DOCUMENTS");

		try {
			JSONArray menuArray = new JSONArray(menu);
			labels = new String[menuArray.length()];
			menuItems = new ArrayList<MenuItem>(menuArray.length());
			for (int p = 0; p < menuArray.length(); p++) {
				JSONObject object = menuArray.getJSONObject(p);
				String title = object.getString("title");
				// Resolves the title through reflection on the app's R.string class. The field is
				// static, so the argument passed to getInt is ignored, and the resulting resource
				// id is turned into localized text.
				Class cls = Class.forName("cn.com.quarelor.oa.R$string");
				Field field = cls.getField(title);
				title = getString(field.getInt(field));
				String type = object.getString("type");
				MenuItem menuItem = new MenuItem();
				menuItem.setTitle(title);
				menuItem.setText(type);
				menuItems.add(menuItem);
				labels[p] = title;
				if (p == 0) {
					labelItem = menuItem;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void initSegmentBar() {
		segmentBar.setLabelTextArray(labels);
		segmentBar.setOnItemClickListener(new SegmentBar.OnItemClickListener() {

			@Override
			public void onClick(int position) {
				// Switching tabs changes labelItem first, so the reload and later pulls use the
				// new type.
				labelItem = (MenuItem) menuItems.get(position);
				pageNum = 0;
				requestTaskData(true, true, Integer.parseInt(labelItem.getText()));
			}

		});

	}

	private void loadFinish(boolean refresh) {
		if (refresh) {
			lv.stopRefresh();
			// Only a refresh stamps the refresh time. Load-more just closes the footer.
			lv.setRefreshTime(Utils.getTime());
		} else {
			lv.stopLoadMore();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// getItemAtPosition is used instead of the adapter directly, so header rows in the list
		// resolve to null and are ignored.
		TaskModel p = (TaskModel) parent.getItemAtPosition(position);
		if (p == null) {
			return;
		}
		int type = p.getType();
		// Rows with a message id are mail and open MailDetailFragment. Other rows are documents
		// handed to WordTool.
		if (!TextUtils.isEmpty(p.getMessageId())) {
			int defaultIcon = R.drawable.oa_mail_icon_rec;
			// message_type "1" marks a sent mail and swaps in the sent icon. Any other value keeps
			// the received icon.
			if (p.getMessage_type().equals("1")) {
				defaultIcon = R.drawable.oa_mail_icon_sent;
			}

			Bundle bundle = new Bundle();
			bundle.putInt("drawable", defaultIcon);
			MailItem mailItem = new MailItem();
			mailItem.title = p.getTitle();
			// Falls back to the list time when there is no send time.
			if (!TextUtils.isEmpty(p.getSendTime())){
				mailItem.date = p.getSendTime();
			}else{
				mailItem.date = p.getTime();
			}

			mailItem.messageId = p.getMessageId();
			mailItem.otherName = p.getPostName();

			bundle.putInt("drawable", defaultIcon);
			bundle.putSerializable("model", mailItem);
			bundle.putBoolean("refersh", true);
			FragmentUtil.navigateToInNewActivity(getActivity(), MailDetailFragment.class, bundle);
		} else {
			if ("2".equals(p.getMessage_type())) {
				WordTool.callHand(getActivity(), "", p, true);
			} else {
				// The final flag is true for message_type "2", and otherwise true unless the row
				// type is 0.
				WordTool.callHand(getActivity(), "", p, p.getType() == 0 ? false : true);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refreshReceiver);
	}


	/**
	 * 收回
	 *
	 */
	private void toGetBack(final TaskModel model) {
		// A step index is needed for the recall URL. Without one, the method only shows a toast
		// and sends no request.
		if (TextUtils.isEmpty(model.getStepIndex())) {
			Utils.showToast("暂且无法收回", getActivity());
			return;
		}
		showLoadImg();
		// The template is filled positionally with instance id, step index, user id and status, so
		// the argument order must match it.
		String requestUrl = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(), model.getInstanceId(), model.getStepIndex(), MyOAApp
				.getInstance().getAccount().getUserId(), model.getStatus());

		getHttpClient();
		OkHttpUtils.get().url(requestUrl).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try{
                    dismissLoadImg();
                    // The body is matched by substring, with "yes" checked before "no". A body
                    // containing neither shows no message.
                    if (response.contains("yes")) {
                        Utils.showToast("收回成功", getActivity());
                        // After a successful recall the list is cleared at once and reloaded from
                        // page 0, so stale rows disappear before new data arrives.
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestTaskData(true, true, Integer.parseInt(labelItem.getText()));
                    } else if (response.contains("no")) {
                        Utils.showToast("无法收回", getActivity());
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable e) {
                try{
                    e.printStackTrace();
                    Utils.showToast("请求服务器失败", getActivity());
                    dismissLoadImg();
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
	}

	/**
	 * 收回
	 *
	 */
	private void toForceBack(final TaskModel model) {
		showLoadImg();
		// Forced take-back needs only the current process id and the user id.
		String requestUrl = String.format(ApiUtil.getInstance().FORCE_BACK_URL(), model.getNowProcessId(), MyOAApp.getInstance().getAccount()
				.getUserId());
		getHttpClient();
		OkHttpUtils.get().url(requestUrl).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                try{
                    dismissLoadImg();
                    // Same substring matching and reload as the step-based recall.
                    if (response.contains("yes")) {
                        Utils.showToast("拿回成功", getActivity());
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestTaskData(true, true, Integer.parseInt(labelItem.getText()));
                    } else if (response.contains("no")) {
                        Utils.showToast("无法拿回", getActivity());
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Throwable e) {
                try{
                    e.printStackTrace();
                    Utils.showToast("请求服务器失败", getActivity());
                    dismissLoadImg();
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
	}

	private void favAction(final TaskModel model) {
		try {
			JSONObject json = new JSONObject();
			json.put("instanceId", model.getInstanceId());// id（实例id）
			json.put("workFlowId", model.getWorkFlowId());// workFlowId（流程id）
			json.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			// The current favourite flag chooses between cancel and add. Both endpoints receive
			// the same JSON body.
			if (model.isFav()) {
				getHttpClient();
				OkHttpUtils.postString().url(ApiUtil.getInstance().cancelFav()).content(json.toString()).build()
						.execute(new MyAsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(String response) {
                                // Cancel succeeds only when the body is exactly "1". The model is
                                // then updated in place and redrawn without a refetch.
                                if ("1".equals(response)) {
                                    Utils.showToast(getString(R.string.oa_fav_canced), getActivity());
                                    model.setIsFav(false);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Utils.showToast(getString(R.string.oa_fail_fav_cancel), getActivity());
                                }
                            }
                            @Override
                            public void onFailure(Throwable e) {
                                super.onFailure(e);
                            }
                        });
			} else {
                getHttpClient();
                OkHttpUtils.postString().url(ApiUtil.getInstance().toFav()).content(json.toString()).build()
                        .execute(new MyAsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(String response) {
                                // Adding succeeds only when the body is exactly "2".
                                if ("2".equals(response)) {
                                    Utils.showToast(getString(R.string.oa_faved), getActivity());
                                    model.setIsFav(true);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Utils.showToast(getString(R.string.oa_fail_fav), getActivity());
                                }
                            }
                            @Override
                            public void onFailure(Throwable e) {
                                super.onFailure(e);
                            }
                        });
			}
		} catch (Exception e) {
		}

	}

	private void showMore(final TaskModel model) {
		// Rows without an item list do nothing when tapped.
		if (model.getItemList() == null || model.getItemList().length() == 0)
			return;
		try {
			final String[] commonText = new String[model.getItemList().length()];
			final int[] types = new int[model.getItemList().length()];
			for (int i = 0; i < commonText.length; i++) {
				JSONObject object = model.getItemList().getJSONObject(i);
				// Each dialog entry shows "vc_sxmc". The chosen index is used to read that entry's
				// "id" again from the same array.
				commonText[i] = object.getString("vc_sxmc");
				types[i] = object.getInt("vc_xxlx");

			}
			new TwDialogBuilder(getActivity()).setItems(commonText, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {

						int type = types[which];
						recvToDo(model, model.getItemList().getJSONObject(which).getString("id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}).create().show();
		} catch (Exception e) {
		}

	}



	/**
	 * Converts the row to a to-do for the chosen item, identified by the row's uid as docguid.
	 */
	private void recvToDo(final TaskModel model, final String itemId) {
		showLoadImg();
		getHttpClient();
		OkHttpUtils.post().url(ApiUtil.getInstance().RECV_TO_DO_URL()).addParams("docguid", model.getUid()).addParams("itemId", itemId).addParams("userId", MyOAApp.getInstance().getAccount().getUserId())
				.build().execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        // A detached fragment has no activity for toasts or reloads, so the
                        // response is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        try{
                            dismissLoadImg();
                            // An exact "inner" means the row was already handled. The user is
                            // told, and the list still reloads.
                            if ("inner".equals(response)) {

                                Utils.showToast("请勿重复办理!", getActivity());

                                pageNum = 0;
                                requestTaskData(true, true, Integer.parseInt(labelItem.getText()));
                            } else if (response.contains("fail")) {
                                Utils.showToast("转待办失败!", getActivity());
                            } else {
                                Utils.showToast("转待办成功!", getActivity());
                                pageNum = 0;
                                requestTaskData(true, true, Integer.parseInt(labelItem.getText()));
                                // On success the body is parsed as a JSON object and opened
                                // through WordTool. This happens after the reload has started, and
                                // a non-JSON body is caught and printed.
                                WordTool.callHand(getActivity(), new JSONObject(response));
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        dismissLoadImg();
                        Utils.showToast("转待办失败，请重试!", getActivity());
                    }
                });

	}

	/**************************************** 任务 界面 **********************************************/
	/**
	 * 接收任务
	 *
	 */
	private void recvTask(final TaskModel model) {
		showLoadImg();
		getHttpClient();
		// The row's process id is sent as "recId".
		OkHttpUtils.post().url(ApiUtil.getInstance().TASK_RECV_URL()).addParams("recId", model.getProcessId()).addParams("userId", MyOAApp.
				getInstance().getAccount().getUserId()).build().execute(new MyAsyncHttpResponseHandler(){

            @Override
            public void onSuccess(String response) {
                if (getActivity() == null) {
                    return;
                }
                dismissLoadImg();
                // Only a body containing "success" counts as received and triggers a reload of the
                // first page.
                if (response.contains("success")) {
                    Utils.showToast("收取成功!", getActivity());
                    pageNum = 0;
                    requestTaskData(true, true, Integer.parseInt(labelItem.getText()));
                } else {
                    Utils.showToast("收取失败!", getActivity());
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (getActivity() == null) {
                    return;
                }
                dismissLoadImg();
                Utils.showToast("收取失败，请重试!", getActivity());
            }
        });
	}

}
