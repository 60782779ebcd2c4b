/*
 * Shows a paged, searchable list of workflow documents of one list type and lets the user act on
 * each row. requestTaskData posts to the list endpoint for ten rows at a time, and parseTaskData
 * feeds TaskCenterAdapter inside a pull-to-refresh XListView. Row buttons and item clicks route by
 * the row's type code to dialogs, then to HTTP calls for urging, recalling, receiving, forwarding,
 * favouriting or deleting. Most successful actions reset the shared pageNum to 0 and reload the
 * first page. The adapter and broadcast receiver are set up in onCreate before onCreateView uses
 * them, and the receiver is released in onDestroy.
 */
package cn.com.quarelor.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.speech.CbEditWindow;
import cn.com.quarelor.oa.speech.SignEditWindow;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.CustomSegment;
import cn.com.quarelor.oa.widgets.SignEditPopuWin;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import com.activeandroid.util.Log;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公文列表
 */
public class TaskListFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	
	
	/**
	 * List endpoint taken from the arguments. When it is empty, requestTaskData stores the main
	 * to-do list URL here, so later pages and refreshes reuse that URL.
	 */
	private String url;
	/**
	 * List type code, sent as "type". It also selects behaviour: 38 uses layout style 1, 15 adds a
	 * search action, 11 and 12 show tabs, and 16 omits userId. A tab click overwrites it, so it
	 * can differ from the argument value.
	 */
	private int type;
	
	
	private XListView lv;
	
	private TaskCenterAdapter adapter;
	
	/**
	 * An external refresh broadcast resets to the first page and reloads with the loading
	 * indicator, replacing the list.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.d("TaskListFragment", "接收到广播");
			pageNum = 0;
			requestTaskData(true, true);
		}
	};
	/**
	 * Zero-based page index, sent as "column". parseTaskData advances it only when a page returned
	 * rows; actions reset it to 0 before a refresh.
	 */
	private int pageNum;
	private String title;
	/**
	 * Set on the first onCreateView. A recreated view then skips the initial request and only
	 * hides the loading indicator, because the adapter kept in the fragment still holds the rows.
	 */
	private boolean isFirst;
	private String itemIds;
	private EditText searchET;
	/**
	 * Trimmed text from the search bar. It is sent as "title" only while IS_SHOW_SERCH is 0; null
	 * is sent as an empty string.
	 */
	private String searchTitle;
	/**
	 * Shown after a parse when the adapter holds no rows at all, not merely when the latest page
	 * was empty.
	 */
	private View emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Arguments are read once. itemIds defaults to null, so the itemIds parameter is simply
		// left out of list requests when it is not supplied.
		if(getArguments() != null){
			title = getArguments().getString("title");
			type = getArguments().getInt("type");
			url = getArguments().getString("url");
			itemIds = getArguments().getString("itemIds", null);
		}
		
		// The adapter is built here rather than in onCreateView, so its rows outlive the view. The
		// isFirst check relies on this.
		adapter = new TaskCenterAdapter(getActivity());
		if(type ==38){
			
			adapter.setLayoutStyle(1);
		}
		// The row icon is hidden for every list type; only type 38 also switches the layout style.
		adapter.setHideIcon(true);
		//添加收藏监听
		adapter.setFavListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TaskModel item = (TaskModel)v.getTag();
				favAction(item);
			}
		});
		
		//添加拿回监听
		adapter.setGetBackListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TaskModel item = (TaskModel)v.getTag();
				
				if("0".equals(item.getIsInvalid())){
					return;
				}
				
				if(item.getType() == 0 ){
					showGetBackDialog(item);
				}else{
				
					if("1".equals(item.getIsForceBack())){
						toForceBack(item);
					}else{
						toGetBack(item);
					}
				}
			}
		});
		
		// The status button dispatches by row type: 8 and 2 go to recvTask, 9 and 10 to the option
		// list, 13 to the operate menu when status is "0" and otherwise to the option list, and 38
		// to the urge dialog. Any other type does nothing.
		adapter.setStatusListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TaskModel item = (TaskModel)v.getTag();
				if(null != item){
					if(8 == item.getType() || 2 == item.getType()){
						recvTask(item);
					}else if(9 == item.getType() || 10 == item.getType()){
						showMore(item);
					}else if(item.getType() == 13){
						if("0".equals(item.getStatus())){
							showOperate(item);
						}else{
							showMore(item);
						}
					}else if(item.getType() == 38){
						showCbSignDialog(item);
					}
				}
			}
		});
		
		//注册广播
		IntentFilter f = new IntentFilter("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
		// The receiver is registered on the activity in onCreate and unregistered in onDestroy, so
		// it stays active while only the view is recreated.
		getActivity().registerReceiver(refreshReceiver, f);
		
	}

	/**
	 * Urge dialog built from the row's message type, title, sender and time. Confirming sends the
	 * entered text through addPressMsg; cancelling does nothing.
	 */
	private void showCbSignDialog(final TaskModel item) {
		CbEditWindow editWindow = new CbEditWindow(getActivity(), item.getMessage_type(), item.getTitle(),  item.getSenderName(),item.getTime());
		
		editWindow.create(new CbEditWindow.SignCallBack() {
			
			@Override
			public void callBack(String signMsg, int pos) {
				addPressMsg(item, signMsg);
			}

			@Override
			public void cancel() {
				
			}
		}).show();
	}
	
	/**
	 * 发送催办消息
	 * 
	 * @param obj
	 * @param pressContent
	 */
	private void addPressMsg(TaskModel obj,String pressContent) {
		// The urge targets the row's user and process, and the current account is sent as the
		// sender.
		showLoadImg();
		Map<String, String> params = new HashMap<String, String>();
		params.put("pressContent", pressContent);
		params.put("userId_wfp", obj.getUserId());
		params.put("processId", obj.getProcessId());
		params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
		params.put("userName_wfp", obj.getSenderName());
		
		getHttpClient();
		OkHttpUtils.post().url(ApiUtil.getInstance().addPressMsg()).params(params).build().execute(new MyAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				// The response can arrive after the fragment has detached. Returning early avoids
				// using a null activity for the toast and the reload.
				if (getActivity() == null) {
					return;
				}
				dismissLoadImg();
				// Whatever text the server returns is shown as the toast, and an empty reply
				// counts as failure. In both cases the list is cleared and reloaded from page 0
				// without the loading indicator.
				if (!TextUtils.isEmpty(result)) {
					Utils.showToast(result, getActivity());
				} else {
					Utils.showToast("催办失败!", getActivity());
				}
				adapter.clear();
				adapter.notifyDataSetChanged();
				pageNum = 0;
				requestTaskData(false, true);
			};
			
			@Override
			public void onFailure(Throwable error) {
				if (getActivity() == null) {
					return;
				}
				dismissLoadImg();
				Utils.showToast("催办失败，请重试!", getActivity());
			};
		});
	}
	
	/**
	 * isGetMax only decides whether the loading indicator is shown. refersh decides whether
	 * parseTaskData replaces or appends rows, and which XListView stop call loadFinish makes. For
	 * example, after two full pages pageNum is 2, so load-more sends column=2 with pagesize=10.
	 */
	private void requestTaskData(boolean isGetMax, final boolean refersh) {
		if(TextUtils.isEmpty(url)){
			url = ApiUtil.getInstance().getMainTodoList();
		}
		
		if (isGetMax) {
			showLoadImg();
		}

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("column", String.valueOf(pageNum));
			params.put("type", String.valueOf(type));
			// When IS_SHOW_SERCH is 1 the search bar is hidden (see onCreateView), and no title
			// filter is sent at all.
			if(Constant.getValue("IS_SHOW_SERCH", 0)==0){
				params.put("title", TextUtils.isEmpty(searchTitle)?"":searchTitle);
			}
			// The page size of 10 must stay in step with the length check in onSuccess, which
			// decides whether more pages may exist.
			params.put("pagesize", String.valueOf(10));
			if(type!=16){
				params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			}
			if(itemIds!=null){
				params.put("itemIds", itemIds);
			}
			// An app name containing this marker always requests the full list with isAll=1.
			if(Constant.APP().contains("高港")){
				params.put("isAll", "1");
			}

			getHttpClient();
			OkHttpUtils.post().url(url).params(params).build().execute(new MyJsonHttpResponseHandler(){
				@Override
			    public void onSuccess(JSONArray response) {
					super.onSuccess(response);
					dismissLoadImg();
					try {
						parseTaskData(response, refersh);
						// Load-more is enabled only when a full page of 10 rows came back. A 7-row
						// page disables it. A last page of exactly 10 keeps it enabled; the next
						// load then returns 0 rows and turns it off.
						if(response.length() == 10){
							lv.setPullLoadEnable(true);
						}else{
							lv.setPullLoadEnable(false);
						}
					} catch (Exception e) {
						// Even when parsing fails, the refresh or load-more spinner is stopped so
						// the list does not stay stuck.
						loadFinish(refersh);
						showToast(R.string.oa_server_err);
					}
					
				};
				
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					loadFinish(refersh);
					dismissLoadImg();
					showToast(R.string.oa_server_err);
				};
			});


		} catch (Exception e) {
			// This catch only covers building and sending the request; errors in the response are
			// handled inside the callbacks.
			dismissLoadImg();
			showToast(R.string.oa_server_err);
		}
	}
	
	//选项卡size
	private int tabSize = 0;
	//选项卡对应的类型
	private String[] types = null;
	private String[] documentTitles = null;
	/**
	 * 解析列表数据
	 * 
	 */
	private void parseTaskData(JSONArray array, boolean refersh) throws Exception {

			// Rows are parsed for the current type, so after a tab switch they use the new tab's
			// type. Refresh uses addAll and load-more uses addmore. A refresh with rows moves
			// pageNum from 0 to 1, while an empty refresh keeps it at 0. An empty load-more leaves
			// pageNum unchanged, so a retry asks for the same page.
			List<TaskModel> items = adapter.parseTaskData(array, type);
				
			if(refersh){
				lv.removeAnimation();
				adapter.addAll(items);
				if(items.isEmpty()){
					pageNum = 0;
				}else{
					pageNum ++;
				}
				
			}else{
				adapter.addmore(items);
				if(!items.isEmpty()){
					pageNum ++;
				}

			}
			
			// The adapter is notified before the spinner stops, so the new rows are in place when
			// the header or footer closes.
			adapter.notifyDataSetChanged();
			
			loadFinish(refersh);
			if(adapter.getCount() == 0){
				emptyView.setVisibility(View.VISIBLE);
			}else{
				emptyView.setVisibility(View.GONE);
			}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// The back action hides the keyboard using the search field's window token before
		// finishing the activity. searchET is assigned later in this method but before any click
		// can happen.
		setHomeAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {

				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
				getActivity().finish();
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public String getTitleMsg() {
				// This removes the two-character sequence backslash-n, not real line breaks, from
				// the title.
				return title.replace("\\n", "");
			}

			@Override
			public String getTitle() {
				return null;
			}
			
		});
		// Type 15 adds a search icon. It opens TaskSearchFragment in a new activity with the
		// current type and the main to-do URL, not this fragment's url.
		if(type == 15){
			addRightAction(new ActionBar.Action() {
				
				@Override
				public void performAction(View view) {
					Bundle b = new Bundle();
					b.putInt("type", type);
					b.putString("loadUrl", ApiUtil.getInstance().getMainTodoList());
					FragmentUtil.navigateToInNewActivity(getActivity(), TaskSearchFragment.class, b);
				}
				
				@Override
				public String getTitle() {
					return null;
				}
				
				@Override
				public int getDrawable() {
					return R.drawable.oa_icon_search;
				}

				@Override
				public String getTitleMsg() {
					return null;
				}
			});
		}
		View v = inflater.inflate(R.layout.oa_task_listview, container, false);
		emptyView = v.findViewById(R.id.text);
		final CustomSegment segment = (CustomSegment) v.findViewById(R.id.main);
		
		// Tabs are set up only for list types 11 and 12; for other types the segment stays in its
		// layout default.
		if(type == 11 | type == 12){
			segment.setVisibility(View.VISIBLE);
			try {
				// READ_TAB is a JSON array whose entries name a string resource ("title"), a
				// drawable resource ("icon") and a list type ("type"). Names are resolved by
				// reflection against the R classes of cn.com.quarelor.spbook, so a name missing
				// there throws and ends tab setup in the catch below.
				String readTab =  Constant.getValue("READ_TAB");
				JSONArray array = new JSONArray(readTab);
				// documentTitles, drawables and types are parallel arrays indexed by tab position;
				// the click listener later reads types[pos].
				tabSize = array.length();
				documentTitles = new String[tabSize];
				types= new String[tabSize];
				int[] drawables= new int[tabSize];
				for (int i = 0; i < tabSize; i++) {
					JSONObject obj = array.getJSONObject(i);
					Field r_strings = Class.forName("cn.com.quarelor.spbook.R$string")  
				              .getField(obj.getString("title"));
					// These are static fields, so the argument passed to getInt is ignored and the
					// resource id is returned.
					documentTitles[i] = getString(r_strings.getInt(r_strings));
					Field r_drawable = Class.forName("cn.com.quarelor.spbook.R$drawable")  
				              .getField(obj.getString("icon"));
					drawables[i] = r_drawable.getInt(r_drawable);
					types[i] = obj.getString("type");
				}
				segment.initTabItems(tabSize);
				segment.initData(documentTitles, drawables);
				// The tab view's tag must be its Integer index. A click switches type to that
				// tab's code and reloads page 0 with the indicator.
				segment.setDelegateListener(new View.OnClickListener() {
					
					
					@Override
					public void onClick(View v) {
						int pos = (Integer) v.getTag();
						pageNum = 0;
						type = Integer.parseInt(types[pos]);
						
						requestTaskData(true, true);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// A value of 1 hides the whole search area; requestTaskData then also leaves out the title
		// parameter.
		if(Constant.getValue("IS_SHOW_SERCH", 0)==1){
			v.findViewById(R.id.search).setVisibility(View.GONE);
		}
		searchET = (EditText) v.findViewById(R.id.search_bar);
		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			// Hardware Enter produces both a down and an up event, and only ACTION_UP triggers a
			// search, so one press sends one request. Some input methods send IME_ACTION_SEARCH
			// with a null event, which the second branch handles. An Enter key-down is still
			// consumed without acting.
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 搜索键或回车键时触发
				// 注意，这是一定要判断event != null。因为在某些输入法上会返回null。
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// 处理事件
					if(event != null && event.getAction() == KeyEvent.ACTION_UP){
						pageNum = 0;
						showLoadImg();
						searchTitle = searchET.getText().toString().trim();
						// Load-more stays off until the first page of results decides, in
						// onSuccess, whether more pages exist.
						lv.setPullLoadEnable(false);
						
						requestTaskData(true, true);
					}else if(actionId == EditorInfo.IME_ACTION_SEARCH && event == null){
						pageNum = 0;
						showLoadImg();
						searchTitle = searchET.getText().toString().trim();
						lv.setPullLoadEnable(false);
						
						requestTaskData(true, true);
					}

					return true;
				}
				return false;
			}
		});
		// The search button runs the same sequence as the keyboard search: reset the page, store
		// the trimmed text and reload.
		v.findViewById(R.id.search_go_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pageNum = 0;
				showLoadImg();
				searchTitle = searchET.getText().toString().trim();
				lv.setPullLoadEnable(false);
				requestTaskData(true, true);
			}
		});
		
		TextView text = (TextView) v.findViewById(R.id.load);
		initLoadImg(text);
		lv = (XListView) v.findViewById(android.R.id.list);
		lv.setTransitionEffect(0);
		lv.setPullLoadEnable(false);
		// Pull-to-refresh resets to page 0 without the indicator. Load-more keeps the current
		// pageNum, which points at the next unread page, and appends the results.
		lv.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				pageNum = 0;
				requestTaskData(false, true);
			}
			
			@Override
			public void onLoadMore() {
				requestTaskData(false, false);
			}
		});
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		
		// For type 12 with tabs, the first load is left to selecting tab index 1 instead of making
		// a direct request here.
		if(!isFirst){
			isFirst = true;
			if(tabSize>0 && type == 12){
				segment.chooseTabIndex(1);
			}else{
				requestTaskData(true, true);
			}
		}else{
			dismissLoadImg();
		}
		
		return v;
	}
	
	
	/**
	 * A refresh stops the header and stamps the refresh time; a load-more only stops the footer.
	 */
	private void loadFinish(boolean refersh) {
		
		if(refersh){
			lv.stopRefresh();
			lv.setRefreshTime(Utils.getTime());
		}else{
			lv.stopLoadMore();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
		final TaskModel model = (TaskModel) parent.getItemAtPosition(pos);
		if(model==null)return;
		// This local copy of the row's type hides the field of the same name within this method.
		int type = model.getType();
		// Rows of type -1 open BqFragment with the row's comment JSON and skip all the document
		// handling below.
		if(-1 == model.getType()){
			Bundle b = new Bundle();
			b.putString("sub", model.getCommentJson());
			FragmentUtil.navigateToInNewActivity(getActivity(), BqFragment.class, b);
			return ;
		}
		
		//已作废的文件提示删除
		if((type == 0 ||1 == type || 3 == type || 4 == type) && "0".equals(model.getIsInvalid())){
			new TwDialogBuilder(getActivity())
            .setTitle(R.string.oa_attention)
            .setMessage("该文件已作废，是否确定删除?")
            .setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                        	delPost(model);
                        }
                    }).setNegativeButton(R.string.oa_cancel, null).create().show();
			return;
		}
		
		// Rows with a messageId open as mail. Message type "1" gets the sent-box icon; all others
		// get the inbox icon. The send time is used as the date, with the row time as a fallback
		// when the send time is empty.
		if(!TextUtils.isEmpty(model.getMessageId())){
			int drawable = R.drawable.oa_mail_icon_rec;
			if(model.getMessage_type().equals("1")){//发件箱
				drawable = R.drawable.oa_mail_icon_sent;
			}
			Bundle b = new Bundle();
			b.putInt("drawable", drawable);
			MailItem mailItem = new MailItem();
			mailItem.title = model.getTitle();
			if (!TextUtils.isEmpty(model.getSendTime()))
				mailItem.date = model.getSendTime();
			else {
				mailItem.date = model.getTime();
			}
			mailItem.messageId = model.getMessageId();
			mailItem.otherName = model.getPostName();
			
			b.putInt("drawable", drawable);
			b.putSerializable("model", mailItem);
			b.putBoolean("refersh", true);
			FragmentUtil.navigateToInNewActivity(getActivity(),MailDetailFragment.class, b);
		}else{
			// Message type "2" always passes true as the last flag. Otherwise the flag is false
			// only for type 0 rows.
			if("2".equals(model.getMessage_type())){
				WordTool.callHand(getActivity(), "", model,true);
			}else{
				WordTool.callHand(getActivity(), "", model, model.getType()==0?false:true);
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refreshReceiver);
	};
	
	/**
	 * A row without a step index cannot be recalled. The URL template takes instance id, step
	 * index, user id and status. For the two app names checked here, it uses a different template
	 * that also takes the process id.
	 */
	private void toGetBack(TaskModel model){
		if(TextUtils.isEmpty(model.getStepIndex())){
			Utils.showToast("暂且无法收回", getActivity());
			return;
		}
		showLoadImg();
		String url = null;
		if (Constant.APP().contains("市府办oa") || Constant.APP().contains("市委办oa")) {//单独处理
			url = String.format(ApiUtil.getInstance().ZFB_RECYCLE_TASK_URL(), model.getInstanceId(), model.getStepIndex(), MyOAApp.getInstance().getAccount().getUserId(), model.getStatus(), model.getProcessId());
		}else{
			url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(), model.getInstanceId(), model.getStepIndex(), MyOAApp.getInstance().getAccount().getUserId(), model.getStatus());
		}
		
		getHttpClient();
		OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				try {
					dismissLoadImg();
					// "yes" is checked before "no", so a reply containing both counts as success.
					// A reply with neither only dismisses the indicator.
					if(response.contains("yes")){
						Utils.showToast("收回成功", getActivity());
						adapter.clear();
						adapter.notifyDataSetChanged();
						pageNum = 0;
						requestTaskData(false, true);
					
					}else if(response.contains("no")){
						Utils.showToast("无法收回", getActivity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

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
	 * A dialog asks for a reason; confirming passes the entered text to toGetBackGC.
	 */
	private void showGetBackDialog(final TaskModel model) {

		SignEditWindow w = new SignEditWindow(getActivity(), "", null, false,
				false, true);
		
		w.hideDragBtn();
		
		w.create(new SignEditWindow.SignCallBack() {

			@Override
			public void callBack(String signMsg, int pos) {
				toGetBackGC(model, signMsg);
			}

			@Override
			public void cancel() {
			}
		}).show();
	}
	
	/**
	 * Sends a JSON body with the process id and the trimmed reason. In the reply, "success" is
	 * checked before "fail", and success clears and reloads the list.
	 */
	private void toGetBackGC(TaskModel model, String msg) {
		showLoadImg();
		JSONObject post = new JSONObject();
		try {
			post.put("processId", model.getProcessId());
			post.put("sendbackReason", msg.trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		getHttpClient();
		OkHttpUtils.postString().url(ApiUtil.getInstance().RECYCLE_TASK_URL_GC()).content(post.toString()).build().execute(new MyAsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				try {
					dismissLoadImg();
					if (response.contains("success")) {
						Utils.showToast("退回成功", getActivity());
						adapter.clear();
						adapter.notifyDataSetChanged();
						pageNum = 0;
						requestTaskData(false, true);
					} else if (response.contains("fail")) {
						Utils.showToast("无法退回", getActivity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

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
	 * The force-back URL uses the row's current process id (nowProcessId), not processId.
	 */
	private void toForceBack(TaskModel model){
		showLoadImg();
		
		String url = String.format(ApiUtil.getInstance().FORCE_BACK_URL(), model.getNowProcessId(), MyOAApp.getInstance().getAccount().getUserId());
		getHttpClient();
		OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				try {
					dismissLoadImg();
					if(response.contains("yes")){
						Utils.showToast("拿回成功", getActivity());
						adapter.clear();
						adapter.notifyDataSetChanged();
						pageNum = 0;
						requestTaskData(false, true);
					
					}else if(response.contains("no")){
						Utils.showToast("无法拿回", getActivity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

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
	 * 创建或取消收藏
	 * @param item
	 */
	private void favAction(final TaskModel item) {
		try {
			
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("instanceId", item.getInstanceId());
			jsonObject.put("workFlowId", item.getWorkFlowId());
			jsonObject.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			
			if(item.isFav()){//取消收藏
				
				getHttpClient();
				OkHttpUtils.postString().url(ApiUtil.getInstance().cancelFav()).content(jsonObject.toString()).build().execute(new MyAsyncHttpResponseHandler() {
					public void onSuccess(String response) {
						try {
							
							if("1".equals(response)){//取消成功
								Utils.showToast(getString(R.string.oa_fav_canced), getActivity());
								item.setIsFav(false);
								adapter.notifyDataSetChanged();
							}else {
								Utils.showToast(getString(R.string.oa_fail_fav_cancel), getActivity());
							}
								
						} catch (Exception e) {
							
						}
					}; 
				
					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
				});
				
			}else{//创建收藏
				getHttpClient();
				OkHttpUtils.postString().url(ApiUtil.getInstance().toFav()).content(jsonObject.toString()).build().execute(new MyAsyncHttpResponseHandler() {
					public void onSuccess(String response) {
						try {
							
							if("2".equals(response)){//收藏成功
								Utils.showToast(getString(R.string.oa_faved), getActivity());
								item.setIsFav(true);
								adapter.notifyDataSetChanged();
							}else {
								Utils.showToast(getString(R.string.oa_fail_fav), getActivity());
							}
								
						} catch (Exception e) {
							
						}
					}; 
				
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
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/**
	 * The row's itemList holds the options; each entry's vc_sxmc is its label. A null or empty
	 * list does nothing, and any exception while reading it silently shows no dialog.
	 */
	private void showMore(final TaskModel model){
		try {
			if(model.getItemList() == null)
				return;
			if(model.getItemList().length() == 0)return;
			String[] items = new String[model.getItemList().length()];
			final int[] vc_xxlxs = new int[model.getItemList().length()];
			for (int i = 0; i < items.length; i++) {
				JSONObject o = model.getItemList().getJSONObject(i);
				items[i] = o.getString("vc_sxmc");
				vc_xxlxs[i] = o.getInt("vc_xxlx");
			}

			// When FORWARD_MODE is 1, a single option is acted on at once without a dialog. If
			// jrdb is "1", the call goes through recvAndToDoTz, which needs the option's lcid;
			// otherwise through recvAndToDo. In every other mode the chosen option goes to
			// recvToDo.
			if(Constant.getValue("FORWARD_MODE", 0)==1){
				if (items.length == 1) {
					try {
						if(model.getJrdb().equals("1")){
							recvAndToDoTz(model, model.getItemList().getJSONObject(0).getString("id"), model.getItemList().getJSONObject(0).getString("lcid"));
						}else{
							recvAndToDo(model, model.getItemList().getJSONObject(0).getString("id"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}
				new TwDialogBuilder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									if(model.getJrdb().equals("1")){
										recvAndToDoTz(model, model.getItemList().getJSONObject(which).getString("id"), model.getItemList().getJSONObject(which).getString("lcid"));
									}else{
										recvAndToDo(model, model.getItemList().getJSONObject(which).getString("id"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}).create().show();
			}else{
				new TwDialogBuilder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						try {
							recvToDo(model, model.getItemList().getJSONObject(which).getString("id"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).create().show();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 收取相应的图文的转待办，带流程id
	 * @param model
	 * @param vc_sxid
	 * @param lcid
	 */
	private void recvAndToDoTz(final TaskModel model, String vc_sxid,String lcid){
		showLoadImg();
		try {
			JSONObject post = new JSONObject();
			post.put("id", model.getId());
			post.put("itemId", vc_sxid);
			post.put("processId", model.getProcessId());
			post.put("workFlowId", lcid);
			post.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			OkHttpUtils.getInstance();
			OkHttpUtils.postString().url(ApiUtil.getInstance().RECV_TO_DO_URL_GC_TZ()).content(post.toString()).build().execute(new MyAsyncHttpResponseHandler() {
				public void onSuccess(String response) {
					if (getActivity() == null) {
						return;
					}
					try {
						dismissLoadImg();
						if (!"noNode".equals(response)) {
							Utils.showToast("收取办理成功!", getActivity());
							pageNum = 0;
							updateInvalid(model);
							requestTaskData(true, true);
							WordTool.callHand(getActivity(), new JSONObject(response));
						} else {
							Utils.showToast("收取办理失败!", getActivity());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				public void onFailure(Throwable error) {
					dismissLoadImg();
					Utils.showToast("转待办失败，请重试!", getActivity());
				}
				
			});
		} catch (JSONException e) {
			dismissLoadImg();
			Utils.showToast("转待办失败，请重试!", getActivity());
		}
	}
	
	/**
	 * 更新记录的状态
	 * @param model
	 */
	private void updateInvalid(final TaskModel model){
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(String.format(ApiUtil.getInstance().UPDATE_UPDATEINVALID(), model.getId())).build().execute(new MyAsyncHttpResponseHandler() {
			public void onSuccess(String response) {
				try {
					if("sucess".equals(response)){
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
			public void onFailure(Throwable error) {
				dismissLoadImg();
				Utils.showToast("转待办失败，请重试!", getActivity());
			}
			
		});
	}
	
	/**
	 * 收取相应的图文的转待办
	 * @param model
	 * @param vc_sxid
	 */
	private void recvAndToDo(final TaskModel model, String vc_sxid){
		showLoadImg();
		try {
			JSONObject post = new JSONObject();
			post.put("id", model.getId());
			post.put("itemId", vc_sxid);
			post.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			OkHttpUtils.getInstance();
			OkHttpUtils.postString().url(ApiUtil.getInstance().RECV_TO_DO_URL_GC()).content(post.toString()).build().execute(new MyAsyncHttpResponseHandler() {
				public void onSuccess(String response) {
					if (getActivity() == null) {
						return;
					}
					try {
						dismissLoadImg();
						if("inner".equals(response) ){
							Utils.showToast("请勿重复办理!", getActivity());
							pageNum = 0;
							requestTaskData(true, true);
						} else if (!"noNode".equals(response)) {
							Utils.showToast("收取办理成功!", getActivity());
							pageNum = 0;
							requestTaskData(true, true);
							WordTool.callHand(getActivity(), new JSONObject(response));
						} else {
							Utils.showToast("收取办理失败!", getActivity());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				public void onFailure(Throwable error) {
					dismissLoadImg();
					Utils.showToast("转待办失败，请重试!", getActivity());
				}
				
			});
		} catch (JSONException e) {
			dismissLoadImg();
			Utils.showToast("转待办失败，请重试!", getActivity());
		}
	}
	
	/**
	 * 收取相应的图文的转待办
	 * @param model
	 * @param vc_sxid
	 */
	private void recvToDo(final TaskModel model, String vc_sxid){
		if(13 == model.getType()){
			recvToDoGC(model, vc_sxid);
		}else{
			showLoadImg();
			Map<String, String> params = new HashMap<String, String>();
			params.put("docguid", model.getUid()==null?model.getProcessId():model.getUid());
			params.put("itemId", vc_sxid);
			params.put("userId",MyOAApp.getInstance().getAccount().getUserId());
			getHttpClient();
			OkHttpUtils.post().url(ApiUtil.getInstance().RECV_TO_DO_URL()).params(params).build().execute(new MyAsyncHttpResponseHandler() {
				public void onSuccess(String response) {
					
					if (getActivity() == null) {
						return;
					}
					try {
						dismissLoadImg();
						if("inner".equals(response) ){
							Utils.showToast("请勿重复办理!", getActivity());
							pageNum = 0;
							requestTaskData(true, true);
						} else if (response.contains("fail")) {
							Utils.showToast("转待办失败!", getActivity());
						} else {
							Utils.showToast("转待办成功!", getActivity());
							pageNum = 0;
							requestTaskData(true, true);
							
							WordTool.callHand(getActivity(), new JSONObject(response));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				public void onFailure(Throwable error) {
					dismissLoadImg();
					Utils.showToast("转待办失败，请重试!", getActivity());
				}
						
			});
		}
	}
	
	
	/**
	 * 推送相应的图文的转待办
	 * @param model
	 * @param vc_sxid2
	 */
	private void recvToDoGC(final TaskModel model, String vc_sxid2){
		showLoadImg();
		try {
			JSONObject post = new JSONObject();
			post.put("id", model.getId());
			post.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			post.put("processId", model.getProcessId());
			post.put("itemId", model.getItemId());
			post.put("itemId2", vc_sxid2);
			
			getHttpClient();
			OkHttpUtils.postString().url(ApiUtil.getInstance().RECV_TO_DO_HANDLE_URL()).content(post.toString()).build().execute(new MyAsyncHttpResponseHandler() {
				public void onSuccess(String response) {
					if (getActivity() == null) {
						return;
					}
					try {
						dismissLoadImg();
						if (!"noNode".equals(response)) {
							Utils.showToast("收取办理成功!", getActivity());
							pageNum = 0;
							requestTaskData(true, true);
							WordTool.callHand(getActivity(), new JSONObject(response));
						} else {
							Utils.showToast("收取办理失败!", getActivity());
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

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
	
	/**
	 * 收取签报的
	 * @param model
	 */
	private void recvTask(final TaskModel model){
		if(2 == model.getType()){
			if(Constant.getValue("RECV_MORE", 0)==1){
				if("0".equals(model.getStatus())){
					showOperate(model);
				}else{
					showMore(model);
				}
			}else{
				recvTaskGC(model, "");
			}
		}else{
			showLoadImg();
			Map<String, String> params = new HashMap<String, String>();
			params.put("recId", model.getProcessId());
			params.put("userId",MyOAApp.getInstance().getAccount().getUserId());
			getHttpClient();
			OkHttpUtils.post().url(ApiUtil.getInstance().TASK_RECV_URL()).params(params).build().execute(new MyAsyncHttpResponseHandler() {
				public void onSuccess(String response) {
					if (getActivity() == null) {
						return;
					}
					
					dismissLoadImg();
					if (response.contains("success")) {
						Utils.showToast("收取成功!", getActivity());
						pageNum = 0;
						requestTaskData(true, true);
					} else {
						Utils.showToast("收取失败!", getActivity());
					}
				}
				
				public void onFailure(Throwable error) {
					if (getActivity() == null) {
						return;
					}
					dismissLoadImg();
					Utils.showToast("收取失败，请重试!", getActivity());
				}
						
			});
		}
	}
	
	/**
	 * 签报的收取操作
	 */
	private void recvTaskGC(final TaskModel model, String status){

			showLoadImg();
			try {
				JSONObject post = new JSONObject();
				post.put("id", model.getId());
				post.put("processId", model.getProcessId());
				post.put("itemId", model.getItemId());
				post.put("userId", MyOAApp.getInstance().getAccount().getUserId());
				post.put("status", status);
				// msg is a field read later by the callbacks, so starting another receive before
				// this one answers changes the toast label.
				msg = "收取";
				//根据status代表了不同的操作
				if("4".equals(status)){
					msg = "拒收";
					post.put("rejectReason", recvTaskMsg);
				}else if("1".equals(status)){
					msg = "仅收取";
				}
				JSONArray array = new JSONArray();
				array.put(post);
				getHttpClient();
				OkHttpUtils.postString().url(ApiUtil.getInstance().TASK_RECV_URL_GC()).content(array.toString()).build().execute(new MyAsyncHttpResponseHandler() {
					public void onSuccess(String response) {
						if (getActivity() == null) {
							return;
						}
						dismissLoadImg();
						try{
							JSONObject json = new JSONObject(response);
							if("yes".equals(json.getString("success"))){
								Utils.showToast(msg + "成功!", getActivity());
								pageNum = 0;
								requestTaskData(true, true);
							}else{
								Utils.showToast(msg + "失败!", getActivity());
							}
						}catch (JSONException e) {
							e.printStackTrace();
							Utils.showToast(msg + "失败!", getActivity());
						}
					}
					
					public void onFailure(Throwable error) {
						if (getActivity() == null) {
							return;
						}
						dismissLoadImg();
						Utils.showToast(msg + "失败，请重试!", getActivity());
					}
							
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * Toast label for the pending recvTaskGC call, set just before each request.
	 */
	private String msg ;
	
	
	/**
	 * Rejection reason typed in showRecvTaskGCMsg. recvTaskGC reads it when status is "4", so it
	 * must be set first.
	 */
	private String recvTaskMsg = "";
	/**
	 * Menu index 0 opens the option list to receive and handle, 1 receives only, and 2 asks for a
	 * rejection reason.
	 */
	private void showOperate(final TaskModel model){
		String[] items = new String[]{"收取办理","仅收取","拒收"};
		new TwDialogBuilder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				switch (which) {
				case 0:
					showMore(model);
					break;
					
				case 1:
					recvTaskGC(model, "1");
					break;
					
				case 2:
					showRecvTaskGCMsg(model);
					break;

				default:
					break;
				}
			}
		}).create().show();
		
		
	}
	private void showRecvTaskGCMsg(final TaskModel model) {

		final SignEditPopuWin editWindow = new SignEditPopuWin(getActivity(), "",
				"拒收理由录入", false, false, false, false);

		editWindow.create(new SignEditPopuWin.SignCallBack() {
			
			@Override
			public void callBack(String signMsg, int pos) {
				// The field is written before the empty check. An empty reason shows a toast and
				// keeps the window open; a non-empty reason sends the rejection, then closes the
				// window.
				recvTaskMsg = signMsg;
				if(TextUtils.isEmpty(signMsg)){
					showToast("请输入拒收理由!");
				}else{
					recvTaskGC(model, "4");
					editWindow.destory();
					editWindow.dismiss();
				}
				
				
			}
			
			@Override
			public void cancel() {
				
				
			}
		}).show();
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	
	/***
	 * 删除选中关联记录
	 */
	private void delPost(final TaskModel model) {
		showLoadImg();
		Map map = new HashMap();
		map.put("ids", model.getInstanceId());
		map.put("userid", MyOAApp.getInstance().getAccount().getUserId());
		getHttpClient();
		OkHttpUtils.postString().url(Constant.WORKFLOW_URL() + "table_delectChecked.do").content(new JSONObject(map).toString()).build().execute(new MyAsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				if (getActivity() == null) {
					return;
				}

				dismissLoadImg();
				if(content.contains("success")){
					pageNum = 0;
					requestTaskData(true, true);
					
					Utils.showToast("提交成功!", getActivity());
				}else{
					Utils.showToast("提交失败!", getActivity());
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (getActivity() == null) {
					return;
				}
				dismissLoadImg();
				Utils.showToast("提交失败，请重试!", getActivity());
			}
		});
	}
}
