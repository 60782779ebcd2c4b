/*
 * Shows the signed-in user's system notifications as a paged list, and lets the user open, delete
 * or clear them. Each server request is a byte packet built by SendRequest and sent through
 * PushSDK on the app's executor thread. The replies come back as EventBus events on the main
 * thread, and the handlers change the shared list that backs the adapter. Before each request is
 * sent, a progress dialog appears and a 15-second timeout is posted on mHandler; every reply
 * handler except the refresh one hides the dialog and removes that timeout. A tap opens a detail
 * popup, whose go button marks the item read, reports it as opened and routes it to a mail, notice
 * or workflow screen based on configuration and task type.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.SystemNotificaAdapter;
import cn.com.quarelor.ldbook.adapter.fragment.ConversationFragment;
import cn.com.quarelor.ldbook.event.ClearnSystemEvent;
import cn.com.quarelor.ldbook.event.DeleteSystemEvent;
import cn.com.quarelor.ldbook.event.IsReadEvent;
import cn.com.quarelor.ldbook.event.SystemEvent;
import cn.com.quarelor.ldbook.event.SystemNotificaEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.SystemPojo;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.DownLoadMoreListView;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.fragment.MailDetailFragment;
import cn.com.quarelor.oa.fragment.NotifyDetailFragment;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the title bar's configuration source: a back button on the left, the notifications
 * title, and a text button on the right that clears all messages.
 */
public class SystemNotificaActivity extends BaseActivity implements
		ConfigureTitleBar {
	private LinearLayout rootView;
	private SystemNotificaAdapter adapter;
	private DownLoadMoreListView system_listview;
	/**
	 * The same list object is handed to the adapter in initview. The event handlers add, sort,
	 * remove or clear entries here, then call notifyDataSetChanged so the list view redraws.
	 */
	private List<SystemPojo> list = new ArrayList<SystemPojo>();
	private Handler mHandler;
	private int totalnum = 0;
	String title;
	public View popupWindowNotify;
	private PopupWindow popupWindow2;
	/**
	 * Stays false until the first SystemEvent reply is handled, and chooses between the "no system
	 * info" and "no more info" toasts on an empty page. The refresh and clear-all events set it
	 * back to false so the next empty reply counts as a first load again.
	 */
	private boolean isFirst;
	private Handler mmhander = new Handler();

	/**
	 * Shared by the list, clear-all and delete-one requests, which each post it 15000 ms ahead. If
	 * no reply event removes it in time, it hides the progress dialog and shows a retry toast.
	 */
	private Runnable setadmingrouptimeOut = new Runnable() {

		@Override
		public void run() {
			dismissProgressDialog();
			Toast.makeText(SystemNotificaActivity.this,
					getString(R.string.request_fail_retry), Toast.LENGTH_SHORT)
					.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_list);
		// Registers the @Subscribe onUserEvent overloads below to receive server replies;
		// onDestroy unregisters them.
		EventBus.getDefault().register(this);
		this.title = getString(R.string.system_info);
		// mHandler must exist before getSystemList runs, because that method posts the timeout on
		// it.
		mHandler = new Handler();
		// The views and adapter are set up before the first page request, so a reply event always
		// finds system_listview and adapter ready. Time 0 asks for the first page.
		initview();
		/** 获取系统通知消息 */
		getSystemList(0);
	}

	private void initview() {
		system_listview = (DownLoadMoreListView) this
				.findViewById(R.id.system_listview);
		// The adapter is given the activity's own list, so changes made by the event handlers
		// reach the screen.
		adapter = new SystemNotificaAdapter(this, list);
		// loadListener is set when the field is declared, before onCreate runs, so it is not null
		// here.
		system_listview.setOnLoadMoreListener(loadListener);
		system_listview.setAdapter(adapter);
		system_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap only opens the detail popup. Navigation happens later, from the popup's go
				// button through dealData.
				getpopWindowNotify(position);
			}
		});
		system_listview
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// A long press asks for confirmation before deleting the message with this
						// row's id. Returning true uses up the event so the normal click does not
						// also fire.
						ClearnOneDialog(list.get(position).getSzMsgID());
						return true;
					}
				});
		int theme = Constant.getValue("THEME", 0);
	}

	/**
	 * Opens one notification. It clears the unread flag in memory, tells the server the message
	 * was opened, and then chooses a target screen. If FUNCTION_URL contains "trueOA", type 2 goes
	 * to a notice page, type 1 to a web page or mail detail, and other types to mail detail or a
	 * workflow request. Otherwise type 1 goes to mail detail, items with neither an instance id
	 * nor a process id reopen the popup, and the rest go to mail detail or a workflow request.
	 */
	private void dealData(int position) {
		SystemPojo item = adapter.getItem(position);
		TaskModel taskModel = item.getModel();

		// Only a state of 1 is changed to 0 and announced with an IsReadEvent of type 1. Opening
		// an item that is already 0 posts nothing more.
		if (item.getiReadState() == 1) {
			item.setiReadState(0);
			IsReadEvent o = new IsReadEvent();
			o.type = 1;
			EventBus.getDefault().post(o);

		}
		adapter.notifyDataSetChanged();
		// The opened notice is sent on every call, read or not. The message id fills both of its
		// id parameters, and the task type goes last.
		byte[] mydata = SendRequest.SetSystemNoticeHasOpen(
				item.szMsgID,
				MyApp.getInstance().getAccount().getUserid(),
				item.szMsgID,
				taskModel.getType());
		PushSDK.getInstance().sendData(this, mydata);

		if (Constant.FUNCTION_URL().contains("trueOA")) {
			int drawable = R.drawable.oa_mail_icon_sent;
			// Notices map the task's process id to the notice id and its post name to the author,
			// and pass the item's action as the page URL.
			if (taskModel.getType() == 2) {
				/* 处理公告 */
				NotifyModel model = new NotifyModel();
				model.setTitle(taskModel.getTitle());
				model.setNid(taskModel.getProcessId());
				model.setTime(taskModel.getTime());
				model.setAuthor(taskModel.getPostName());

				Bundle bundle = new Bundle();
				bundle.putBoolean("isIm", true);
				bundle.putString("murl", item.getAction());
				bundle.putSerializable("model", model);

				FragmentUtil.navigateToInWebviewActivity(this,
						NotifyDetailFragment.class, bundle);

			} else if (taskModel.getType() == 1) {
				/** 处理邮件通知 **/
				if (!TextUtils.isEmpty(item.getAction())) {
					Intent i = new Intent(this, WebActivity.class);
					i.putExtra("title", taskModel.getTitle());
					i.putExtra("urladdress", item.getAction());
					startActivity(i);

				} else {
					MailItem mail = new MailItem();
					mail.messageId = taskModel.getProcessId();
					mail.title = taskModel.getTitle();
					mail.date = taskModel.getTime();
					Bundle bundle = new Bundle();
					bundle.putInt("drawable", R.drawable.oa_mail_icon_rec);
					bundle.putSerializable("model", mail);
					FragmentUtil.navigateToInNewActivity(this,
							MailDetailFragment.class, bundle);

				}

			} else {
				// A non-empty message id means a mail. The sent-mail icon is used when
				// message_type is "1", and the received-mail icon otherwise. The "refersh" flag is
				// passed to the detail fragment.
				if (!TextUtils.isEmpty(taskModel.getMessageId())) {
					/** 邮件通知 **/
					if (!taskModel.getMessage_type().equals("1")) {
						drawable = R.drawable.oa_mail_icon_rec;
					}
					Bundle bundle = new Bundle();
					bundle.putInt("drawable", drawable);
					MailItem model = new MailItem();
					model.title = taskModel.getTitle();
					model.date = taskModel.getTime();
					model.messageId = taskModel.getMessageId();
					model.otherName = taskModel.getPostName();
					bundle.putBoolean("refersh", true);
					bundle.putSerializable("model", model);

					FragmentUtil.navigateToInNewActivity(this,
							MailDetailFragment.class, bundle);

				} else {
					/** 请求流程 **/
					if (Constant.getValue("ISCIR", 0) == 1) {
						// -1 tells getInfo_simple to keep the type the server returns. A title
						// that contains the literal 待阅 forces the override value 11.
						int type = -1;
						if (item.getTitle().contains("待阅")) {
							type = 11;
						}

						// With ISCIR set to 1, the query carries isCir, processId and userId. For
						// example, action A, isCir "0", process "p1" and user "u" give
						// "A?isCir=0&processId=p1&userId=u".
						getInfo_simple(item.getAction() + "?isCir="
								+ taskModel.getIsCir() + "&processId="
								+ taskModel.getProcessId() + "&userId="
								+ MyApp.getInstance().getAccount().getUserid(), type);
					} else {
						// Without the ISCIR setting, only processId is added, and the server's
						// type is kept.
						getInfo_simple(item.getAction() + "?processId="
								+ taskModel.getProcessId(), -1);
					}
				}
			}
		} else {
			// Outside the "trueOA" setup, a type 1 item opens mail detail with the process id used
			// as the message id, and the action URL is not used.
			if (taskModel.getType() == 1) {
				/** 邮件通知 **/
				MailItem model = new MailItem();
				model.messageId = taskModel.getProcessId();
				model.title = taskModel.getTitle();
				model.date = taskModel.getTime();
				Bundle bundle = new Bundle();
				bundle.putInt("drawable", R.drawable.oa_mail_icon_rec);
				bundle.putSerializable("model", model);
				FragmentUtil.navigateToInNewActivity(this,
						MailDetailFragment.class, bundle);
			} else {
				if (TextUtils.isEmpty(taskModel.getInstanceId())
						&& TextUtils.isEmpty(taskModel.getProcessId())) {
					// With neither an instance id nor a process id there is nothing to open, so
					// the detail popup for the same row is shown again.
					getpopWindowNotify(position);
				} else {
					// The mail and workflow rules match the "trueOA" branch, but the workflow URL
					// carries only processId and there is no type override.
					if (!TextUtils.isEmpty(taskModel.getMessageId())) {
						/** 邮件通知 **/
						int drawable = R.drawable.oa_mail_icon_sent;
						if (!taskModel.getMessage_type().equals("1")) {
							drawable = R.drawable.oa_mail_icon_rec;
						}
						Bundle bundle = new Bundle();
						bundle.putInt("drawable", drawable);
						MailItem model = new MailItem();
						model.title = taskModel.getTitle();
						model.date = taskModel.getTime();
						model.messageId = taskModel.getMessageId();
						model.otherName = taskModel.getPostName();
						bundle.putBoolean("refersh", true);
						bundle.putSerializable("model", model);
						FragmentUtil.navigateToInNewActivity(this,
								MailDetailFragment.class, bundle);

					} else {
						/** 流程通知 */

						getInfo_simple(item.getAction() + "?processId="
								+ taskModel.getProcessId(), -1);
					}
				}
			}
		}

	}

	/**
	 * Shows a dialog the user cannot cancel, GETs the URL, and turns the JSON reply into a
	 * TaskModel handed to WordTool.callHand. An array reply uses its first element; an object
	 * reply also reads "id". A type of 0 or more replaces the server's "type" field. The dialog is
	 * dismissed in the success, failure and raw-response callbacks.
	 */
	public void getInfo_simple(String url, final int type) {
		final Dialog opendDialog = new TwDialogBuilder(this)
				.setTitle(R.string.word_reminder).setMessage(R.string.oa_sending).setRotate()
				.setCancelable(false).create();
		opendDialog.show();
		OkHttpUtils.getInstance();
		OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler() {
			
			// Array reply. Only element 0 is mapped; any other elements are ignored.
			@Override
			public void onSuccess(JSONArray obj) {
				try {
					opendDialog.dismiss();
					// Stays false unless message_type is "2", and it is the flag passed to
					// callHand in the type-0, not-OVER case.
					boolean isHis = false;
					// Only the first element of an array reply is used. An empty array shows a
					// failure toast, and the dialog has already been dismissed by then.
					if (obj.length() == 0) {
						Utils.showToast("请求失败", SystemNotificaActivity.this);
						return;
					}
					JSONObject taskJson = obj.getJSONObject(0);
					TaskModel model = new TaskModel();
					if (!taskJson.isNull("instanceId")) {
						model.setInstanceId(taskJson.getString("instanceId"));
					}
					if (!taskJson.isNull("processId")) {
						model.setProcessId(taskJson.getString("processId"));
					}
					if (!taskJson.isNull("commentJson")) {
						model.setCommentJson(taskJson.getString("commentJson"));
					}
					if (!taskJson.isNull("extend")) {
						model.setExtend(taskJson.getString("extend"));
					}
					if (!taskJson.isNull("formId")) {
						model.setFormId(taskJson.getString("formId"));
					}
					if (!taskJson.isNull("isfavourite")) {
						String value = taskJson.getString("isfavourite");
						if ("1".equals(value)) {
							model.setIsFav(true);
						} else {
							model.setIsFav(false);
						}
					}
					if (!taskJson.isNull("itemId")) {
						model.setItemId(taskJson.getString("itemId"));
					}
					if (!taskJson.isNull("isMaster")) {
						model.setMaster(taskJson.getString("isMaster"));
					}
					if (!taskJson.isNull("message_type")) {
						model.setMessage_type(taskJson.getString("message_type"));
					}
					// messageId is tested with has() instead of isNull(), so the key is read
					// whenever it is present.
					if (taskJson.has("messageId")) {
						model.setMessageId(taskJson.getString("messageId"));
					}
					if (!taskJson.isNull("owner")) {
						model.setPostName(taskJson.getString("owner"));
					}
					if (!taskJson.isNull("itemName")) {
						model.setTaskType(taskJson.getString("itemName"));
					}
					if (!taskJson.isNull("title")) {
						model.setTitle(taskJson.getString("title"));
					}
					if (!taskJson.isNull("processId")) {
						model.setPid(taskJson.getString("processId"));
					}
					if (!taskJson.isNull("date")) {
						model.setTime(taskJson.getString("date"));
					}
					if (!taskJson.isNull("commentJson")) {
						model.setCommentJson(taskJson.getString("commentJson"));
					}
					if (!taskJson.isNull("pdfPath")) {
						model.setPdfPath(taskJson.getString("pdfPath"));
					}
					if (!taskJson.isNull("workFlowId")) {
						model.setWorkFlowId(taskJson.getString("workFlowId"));
					}
					if (!taskJson.isNull("nodeId")) {
						model.setNodeId(taskJson.getString("nodeId"));
					}
					if (!taskJson.isNull("formId")) {
						model.setFormId(taskJson.getString("formId"));
					}
					if (!taskJson.isNull("userId")) {
						model.setUserId(taskJson.getString("userId"));
					}
					if (!taskJson.isNull("type")) {
						// The server type is set first, so a caller override such as 11 replaces
						// it, while -1 keeps it.
						model.setType(taskJson.getInt("type"));
					}
					if (type >= 0) {
						model.setType(type);
					}
					if (!taskJson.isNull("isOver")) {
						model.setOver(taskJson.getString("isOver"));
					}
					if (!taskJson.isNull("stayuserId")) {
						model.setStayuserId(taskJson.getString("stayuserId"));
					}

					// A type-2 task whose isOver is "OVER" only shows the 已收取 toast, and nothing
					// is opened.
					if (2 == model.getType() && "OVER".equals(model.getOver())) {
						Utils.showToast("已收取", SystemNotificaActivity.this);
						return;
					}
					// For message_type "2" the flag passed is true. Otherwise it is false only for
					// type 0 and not OVER: type 0 with "OVER" gives true, and type 3 gives true.
					if ("2".equals(model.getMessage_type())) {
						isHis = true;
						WordTool.callHand(SystemNotificaActivity.this, "",
								model, true);
					} else {

						WordTool.callHand(
								SystemNotificaActivity.this,
								"",
								model,
								model.getType() == 0 && !"OVER".equals(model.getOver()) ? isHis
										: true);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			// Object reply. Fields are mapped the same way as in the array branch, plus "id".
			@Override
			public void onSuccess(JSONObject response) {
				try {
					opendDialog.dismiss();
					boolean isHis = false;
					TaskModel model = new TaskModel();
					if (!response.isNull("instanceId")) {
						model.setInstanceId(response.getString("instanceId"));
					}
					if (!response.isNull("id")) {
						model.setId(response.getString("id"));
					}
					if (!response.isNull("processId")) {
						model.setProcessId(response.getString("processId"));
					}
					if (!response.isNull("commentJson")) {
						model.setCommentJson(response.getString("commentJson"));
					}
					if (!response.isNull("extend")) {
						model.setExtend(response.getString("extend"));
					}
					if (!response.isNull("formId")) {
						model.setFormId(response.getString("formId"));
					}
					if (!response.isNull("isfavourite")) {
						String value = response.getString("isfavourite");
						if ("1".equals(value)) {
							model.setIsFav(true);
						} else {
							model.setIsFav(false);
						}
					}
					if (!response.isNull("itemId")) {
						model.setItemId(response.getString("itemId"));
					}
					if (!response.isNull("isMaster")) {
						model.setMaster(response.getString("isMaster"));
					}
					if (!response.isNull("message_type")) {
						model.setMessage_type(response
								.getString("message_type"));
					}
					if (response.has("messageId")) {
						model.setMessageId(response.getString("messageId"));
					}
					if (!response.isNull("owner")) {
						model.setPostName(response.getString("owner"));
					}
					if (!response.isNull("itemName")) {
						model.setTaskType(response.getString("itemName"));
					}
					if (!response.isNull("title")) {
						model.setTitle(response.getString("title"));
					}
					if (!response.isNull("processId")) {
						model.setPid(response.getString("processId"));
					}
					if (!response.isNull("date")) {
						model.setTime(response.getString("date"));
					}
					if (!response.isNull("commentJson")) {
						model.setCommentJson(response.getString("commentJson"));
					}
					if (!response.isNull("pdfPath")) {
						model.setPdfPath(response.getString("pdfPath"));
					}
					if (!response.isNull("workFlowId")) {
						model.setWorkFlowId(response.getString("workFlowId"));
					}
					if (!response.isNull("nodeId")) {
						model.setNodeId(response.getString("nodeId"));
					}
					if (!response.isNull("formId")) {
						model.setFormId(response.getString("formId"));
					}
					if (!response.isNull("userId")) {
						model.setUserId(response.getString("userId"));
					}
					if (!response.isNull("type")) {
						model.setType(response.getInt("type"));
					}
					if (type >= 0) {
						model.setType(type);
					}
					if (!response.isNull("isOver")) {
						model.setOver(response.getString("isOver"));
					}
					if (!response.isNull("stayuserId")) {
						model.setStayuserId(response.getString("stayuserId"));
					}

					if (2 == model.getType() && "OVER".equals(model.getOver())) {
						Utils.showToast("已收取", SystemNotificaActivity.this);
						return;
					}
					if ("2".equals(model.getMessage_type())) {
						isHis = true;
						WordTool.callHand(SystemNotificaActivity.this, "",
								model, true);
					} else {

						WordTool.callHand(
								SystemNotificaActivity.this,
								"",
								model,
								model.getType() == 0 && !"OVER".equals(model.getOver()) ? isHis
										: true);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Shows the failure toast, then dismisses the dialog. Any exception thrown here, for
			// example once the window is gone, is caught and ignored.
			@Override
			public void onFailure(Throwable error) {
				try {
					Utils.showToast("请求失败", SystemNotificaActivity.this);
					opendDialog.dismiss();

				} catch (Exception e) {
					
				}
			}
			
			// The handler's own processing runs first, then the dialog is dismissed.
			@Override
			public void onResponse(String response) {
				super.onResponse(response);
				opendDialog.dismiss();
			}

		});

	}

	/**
	 * Asks for the next page, using the adapter's last row value as the time cursor. The first
	 * page uses 0.
	 */
	private DownLoadMoreListView.DownOnLoadMoreListener loadListener = new DownLoadMoreListView.DownOnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			long lastRow = adapter.getLastRow();
			getSystemList(lastRow);
		}
	};

	/** 获取系统通知消息 */
	public void getSystemList(final long time) {
		// Posting to the UI thread lets this method be called from any thread, while the dialog is
		// always shown on the main thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showProgressDialog(R.string.geting_request_tip);
			}
		});
		// Posted before the request is sent, so a reply that arrives quickly can still remove it
		// in the SystemEvent handler.
		mHandler.postDelayed(setadmingrouptimeOut, 15000);
		MyApp.getInstance().getExcutorService().submit(new Runnable() {

			@Override
			public void run() {
				// The packet is built and sent off the main thread. The page size is 10 for the
				// "ntrsj" customized id and 15 for any other. The reply arrives as a SystemEvent.
				final byte[] data;
				if ("ntrsj".equals(MyApp.getInstance().getCustomizedID())) {
					data = SendRequest.GetSystemNotifyMsg2(MyApp.getInstance()
							.getAccount().getUserid(), time, 10);
				} else {
					data = SendRequest.GetSystemNotifyMsg2(MyApp.getInstance()
							.getAccount().getUserid(), time, 15);
				}
				PushSDK.getInstance().sendData(SystemNotificaActivity.this,
						data);
			}
		});

	}

	@Override
	public BarItem getLeft() {
		// The back button posts a plain IsReadEvent unless the "system_count" setting is 1, then
		// closes with a slide-right animation. onKeyDown does the same for the hardware back key.
		BarItem item = new BarItem();
		item.drawable = R.drawable.to_back;
		item.listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Constant.getValue("system_count", 0) != 1) {
					EventBus.getDefault().post(new IsReadEvent());
				}
				SystemNotificaActivity.this.finish();
				SystemNotificaActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		};
		return item;
	}

	@Override
	public String getBarTitle() {
		return this.title;
	}

	@Override
	public BarItem getRight() {
		// A text-only button; the trailing spaces in the label are kept for layout.
		BarItem item = new BarItem();
		item.title = "清空  ";
		item.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Clearndialog();
			}
		};
		return item;
	}

	/**
	 * Asks for confirmation first. Only the positive button sends the clear-all request, and the
	 * negative handler does nothing.
	 */
	public void Clearndialog() {
		final cn.com.quarelor.ldbook.widget.TwDialogBuilder builder = new cn.com.quarelor.ldbook.widget.TwDialogBuilder(this);
		builder.setTitle("提示")
				.setMessage("确定清空所有消息吗？")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						getClearnList();
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create().show();
	}

	/** 清空所有系统通知消息 */
	public void getClearnList() {
		// Uses the same dialog, timeout and executor pattern as getSystemList. The reply arrives
		// as a ClearnSystemEvent.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showProgressDialog(R.string.geting_request_tip);
			}
		});
		mHandler.postDelayed(setadmingrouptimeOut, 15000);
		MyApp.getInstance().getExcutorService().submit(new Runnable() {

			@Override
			public void run() {
				byte[] data = SendRequest.CleanSystemNotifyMsg(MyApp
						.getInstance().getAccount().getUserid());
				PushSDK.getInstance().sendData(SystemNotificaActivity.this,
						data);
			}
		});
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pending timeout is removed so it cannot run after the activity is destroyed.
		// Unregistering stops later events from reaching this instance.
		mHandler.removeCallbacks(setadmingrouptimeOut);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 系统通知消息回调接口
	 * 
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(SystemEvent event) {

		// A reply ends the wait: the dialog is hidden and the timeout removed before the page is
		// processed.
		dismissProgressDialog();
		mHandler.removeCallbacks(setadmingrouptimeOut);

		String szUserID = event.getSzUserID();
		totalnum = event.getiTotalMsgNum();
		// Each message's szMsgContent is parsed as JSON. text, name, imageUrl and type are read
		// with strict getters, so if any is missing the JSONException skips the rest of the
		// parsing for that message. The message is still added, with its id, sender, time and read
		// state.
		for (int i = 0; i < event.getvSystemNotifyMsgInfoList().size(); i++) {
			Method.SystemNotifyMsgInfo2 msgInfo = event.getvSystemNotifyMsgInfoList()
					.get(i);
			SystemPojo pojo = new SystemPojo();
			TaskModel model = new TaskModel();

			pojo.setSzDstUserID(msgInfo.szDstUserID);
			try {
				JSONObject object = new JSONObject(msgInfo.szMsgContent);
				pojo.setSzMsgContent(object.getString("text"));
				pojo.setTitle(object.getString("name"));
				pojo.setImageUrl(object.getString("imageUrl"));
				int type1 = object.getInt("type");
				pojo.setType(type1);

				if (!object.isNull("action")) {
					pojo.setAction(object.getString("action"));
				}
				if (!object.isNull("mobileAction")) {
					pojo.setMobileAction(object.getString("mobileAction"));
				}
				if (!object.isNull("action")) {
					pojo.setAction(object.getString("action"));
				}
				if (!object.isNull("processId")) {
					pojo.setProcessId(object.getString("processId"));
				}
				if (!object.isNull("instanceId")) {
					pojo.setInstanceId(object.getString("instanceId"));
				}

				if (!object.isNull("instanceId")) {
					model.setInstanceId(object.getString("instanceId"));
				}
				if (!object.isNull("processId")) {
					model.setProcessId(object.getString("processId"));
				}
				if (!object.isNull("commentJson")) {
					model.setCommentJson(object.getString("commentJson"));
				}
				if (!object.isNull("extend")) {
					model.setExtend(object.getString("extend"));
				}
				if (!object.isNull("formId")) {
					model.setFormId(object.getString("formId"));
				}
				if (!object.isNull("isfavourite")) {
					String value = object.getString("isfavourite");
					if ("1".equals(value)) {
						model.setIsFav(true);
					} else {
						model.setIsFav(false);
					}
				}
				if (!object.isNull("itemId")) {
					model.setItemId(object.getString("itemId"));
				}
				if (!object.isNull("isMaster")) {
					model.setMaster(object.getString("isMaster"));
				}
				if (!object.isNull("message_type")) {
					// message_type is read as an int and stored as text: 1 becomes "1", which
					// dealData compares with "1".
					model.setMessage_type(object.getInt("message_type") + "");
				}
				if (!object.isNull("messageId")) {
					model.setMessageId(object.getString("messageId"));
				}
				if (!object.isNull("owner")) {
					model.setPostName(object.getString("owner"));
				}
				if (!object.isNull("itemName")) {
					model.setTaskType(object.getString("itemName"));
				}
				if (!object.isNull("title")) {
					model.setTitle(object.getString("title"));
				}
				if (!object.isNull("processId")) {
					model.setPid(object.getString("processId"));
				}
				if (!object.isNull("date")) {
					model.setTime(object.getString("date"));
				}
				if (!object.isNull("commentJson")) {
					model.setCommentJson(object.getString("commentJson"));
				}
				if (!object.isNull("pdfPath")) {
			              model.setPdfPath(object.getString("pdfPath"));
			            }
			            if (!object.isNull("workFlowId")) {
			              model.setWorkFlowId(object.getString("workFlowId"));
			            }
			            if (!object.isNull("nodeId")) {
			              model.setNodeId(object.getString("nodeId"));
			            }
			            if (!object.isNull("formId")) {
			              model.setFormId(object.getString("formId"));
			            }
			            if (!object.isNull("userId")) {
			              model.setUserId(object.getString("userId"));
			            }
			            if (!object.isNull("type")) {
			              model.setType(object.getInt("type"));
			            }
			            if (!object.isNull("itemType")) {
			              model.setItemType(object.getString("itemType"));
			            }
			            if (!object.isNull("stayuserId")) {
			              model.setStayuserId(object.getString("stayuserId"));
			            }
			            
			            //CIR
			            if(!object.isNull("isCir")){
							// isCir is later placed in the workflow URL when the ISCIR setting is
							// 1.
							model.setIsCir(object.getString("isCir"));
			            }

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// These fields are set outside the try block, so they are filled even when the content
			// JSON fails to parse.
			pojo.setSzMsgID(msgInfo.szMsgID);
			pojo.setSzSrcUserID(msgInfo.szSrcUserID);
			pojo.setSzSrcUserName(msgInfo.szSrcUserName);
			// The formatted time is kept for display, and the raw value is kept in aLongtime for
			// the popup's own format.
			pojo.setUlTime(realtime(msgInfo.ulTime));

			pojo.setaLongtime(msgInfo.ulTime);
			pojo.setiReadState(msgInfo.iReadState);
			pojo.setModel(model);
			// New pages are added to the existing list. Only the refresh and clear-all events
			// empty it.
			list.add(pojo);
		}

		// With SYSTEM_READ set to 1, the whole list, earlier pages included, is ordered by read
		// state from highest to lowest. Collections.sort is stable, so states [0,1,0] become
		// [1,0,0] and items with equal state keep their order.
		if (Constant.getValue("SYSTEM_READ", 0) == 1) {
			Collections.sort(list, new Comparator<SystemPojo>() {
				public int compare(SystemPojo o1, SystemPojo o2) {
					int flag = o1.getiReadState() - o2.getiReadState();
					return -flag;
				}
			});
		}

		// Ends the list's load-more state, whether or not the page had any items.
		system_listview.onLoadMoreComplete();
		adapter.notifyDataSetChanged();

		// An empty first page shows "no system info", and an empty later page shows "no more
		// info". Pages with items show no toast.
		if (!isFirst) {
			isFirst = true;
			if (event.getvSystemNotifyMsgInfoList().size() == 0) {
				Toast.makeText(this, getString(R.string.no_system_info),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (event.getvSystemNotifyMsgInfoList().size() == 0) {
				Toast.makeText(this, getString(R.string.no_more_info),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The popup and its view are created once and then reused. On each call, the text, button
	 * labels and handlers are set again for the given row.
	 */
	private void getpopWindowNotify(final int position) {
		String title = list.get(position).getTitle();
		String name = list.get(position).getSzSrcUserName();
		String time = getRealTime(list.get(position).getaLongtime());
		String content = list.get(position).getSzMsgContent();

		if (popupWindow2 == null) {
			popupWindowNotify = LayoutInflater.from(this).inflate(
					R.layout.notify_window, null);
			popupWindow2 = new PopupWindow(popupWindowNotify,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
			popupWindow2.setBackgroundDrawable(new BitmapDrawable());

			// 动画效果
			popupWindow2.setAnimationStyle(R.style.popupAnimation);

		}

		Button close = (Button) popupWindowNotify.findViewById(R.id.button1);
		Button go = (Button) popupWindowNotify.findViewById(R.id.button2);
		TaskModel taskModel = adapter.getItem(position).getModel();
		if (Constant.FUNCTION_URL().contains("functions") && taskModel.getType() != 1&&taskModel.getType() != 2) {
			go.setVisibility(View.GONE);
			close.setText(getString(R.string.iknown));
		} else {
			go.setVisibility(View.VISIBLE);
			close.setText(getString(R.string.close));
		}
		TextView notifytitle = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_title);
		TextView tabview = (TextView) popupWindowNotify
				.findViewById(R.id.tab);
		tabview.setText("  " + getString(R.string.system_info));
		notifytitle.setText(title);
		TextView notifyname = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_name);
		notifyname.setText(name);
		// Sender and time are shown in the system-style fields below, and the plain name and time
		// fields are hidden.
		notifyname.setVisibility(View.GONE);

		TextView times = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_time);
		times.setText(time);
		times.setVisibility(View.GONE);

		TextView sysname = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_sysname);
		sysname.setVisibility(View.VISIBLE);
		sysname.setText(name);

		TextView systime = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_systime);
		systime.setVisibility(View.VISIBLE);
		systime.setText(time);

		TextView tab = (TextView) popupWindowNotify
				.findViewById(R.id.newnotify_content);
		tab.setText(content);

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow2.dismiss();
			}
		});

		go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is dismissed before dealData runs. In the branch with no instance id
				// and no process id, dealData calls this method again, which shows the same
				// reused window.
				popupWindow2.dismiss();
				dealData(position);
			}
		});

		// The window is centered on screen; the button view only supplies the window to attach to.
		if (popupWindow2 != null) {
			popupWindow2.showAtLocation(
					(View) popupWindowNotify.findViewById(R.id.button1), Gravity.CENTER,
					0, 0);
		}

	}

	/* 处理时间 */
	public String realtime(long ulTime) {
		// Every path returns NameKeyStorage.getDateMMddHHmm(ulTime), so neither the COMPARE_LONG
		// check nor the same-day check changes the result.
		if (ulTime < ConversationFragment.COMPARE_LONG) {
			String datadayMMdd = NameKeyStorage.getDateMMdd();
			String dayMMdd = NameKeyStorage.getDateMMdd(Long.valueOf(ulTime));
			// 今天
			if (datadayMMdd.equals(dayMMdd)) {

				return NameKeyStorage.getDateMMddHHmm(ulTime);
			}
			return NameKeyStorage.getDateMMddHHmm(ulTime);
		} else {

			String datadayMMdd = NameKeyStorage.getDateMMdd();
			String dayMMdd = NameKeyStorage.getDateMMdd(Long.valueOf(ulTime));
			// 今天
			if (datadayMMdd.equals(dayMMdd)) {

				return NameKeyStorage.getDateMMddHHmm(ulTime);
			}
		}
		return NameKeyStorage.getDateMMddHHmm(ulTime);
	}

	public String getRealTime(long time) {
		// The popup's time text uses this format, which is separate from the list's realtime text.
		return cn.com.quarelor.ldbook.util.Utils.getFormatDateTime3(time);
	}

	/**
	 * 更新通知时清理以前的列表
	 * 
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(SystemNotificaEvent event) {
		// Resets the list and isFirst, then loads the first page again. getSystemList shows its
		// own progress dialog and timeout.
		list.clear();
		isFirst = false;
		adapter.notifyDataSetChanged();
		getSystemList(0);
	}

	/**
	 * 删除一条信息
	 * 
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(DeleteSystemEvent event) {
		// Hides the dialog, removes the timeout, then removes the entry whose message id equals
		// the event's item id and redraws.
		dismissProgressDialog();
		mHandler.removeCallbacks(setadmingrouptimeOut);
		for (int i = 0; i < list.size(); i++) {
			SystemPojo message = list.get(i);
			if (message.getSzMsgID().equals(event.getItemId())) {
				list.remove(message);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back key event acts, so repeats from a held key are ignored. The event is
		// then passed to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (Constant.getValue("system_count", 0) != 1) {
				EventBus.getDefault().post(new IsReadEvent());
			}
			SystemNotificaActivity.this.finish();
			SystemNotificaActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks for confirmation before deleting one message. The cancel handler does nothing.
	 */
	public void ClearnOneDialog(final String itemId) {
		final cn.com.quarelor.ldbook.widget.TwDialogBuilder builder = new cn.com.quarelor.ldbook.widget.TwDialogBuilder(this);
		builder.setTitle("提示")
				.setMessage("确定是否删除该消息？")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getClearnOne(itemId);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create().show();
	}

	public void getClearnOne(final String itemId) {
		// Uses the same dialog, timeout and executor pattern as getSystemList. The reply arrives
		// as a DeleteSystemEvent.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showProgressDialog(R.string.geting_request_tip);
			}
		});
		mHandler.postDelayed(setadmingrouptimeOut, 15000);
		MyApp.getInstance().getExcutorService().submit(new Runnable() {

			@Override
			public void run() {
				byte[] data = SendRequest.DeleteSystemNotifyMsg(MyApp
						.getInstance().getAccount().getUserid(), itemId);
				PushSDK.getInstance().sendData(SystemNotificaActivity.this,
						data);
			}
		});
	}

	/**
	 * 删除全部通知息回调
	 * 
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(ClearnSystemEvent event) {
		// After a clear-all reply, the local list is emptied and the first page is requested
		// again, so the screen shows whatever the server still returns.
		dismissProgressDialog();
		mHandler.removeCallbacks(setadmingrouptimeOut);
		list.clear();
		isFirst = false;
		adapter.notifyDataSetChanged();
		getSystemList(0);
	}
}
