/*
 * Lets the user pick people and departments from an organisation tree, then either creates a new
 * group chat from the picks or adds them to an existing group. Each department level is a new
 * instance of this same activity, opened with the tapped row in the "obj" extra; the instance
 * without "obj" is the root page. All pages share the pick state through the IMCache singleton, so
 * counts and ID lists are always recomputed from that cache rather than kept per page. Requests go
 * out through PushSDK, and replies come back as EventBus events that close the page, with Handler
 * timeouts as fallback.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.EmpsChooseAdapter;
import cn.com.quarelor.ldbook.event.AddGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.ChoosePostEvent;
import cn.com.quarelor.ldbook.event.CreateGroupFailedEvent;
import cn.com.quarelor.ldbook.event.CreateGroupSuccessEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpResult;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 部门人员选择
 *
 */
public class ChoosePostActivity extends BaseActivity implements
		ConfigureTitleBar, View.OnClickListener {
	private EditText inputView;// 群名称
	private EditText searchEdit;// 搜索框
	EmpsChooseAdapter departAdapter;// 人员adapter
	private ListView companyListView;// 机构列表
	private ListView companySearchListView;// 机构搜索列表
	private View departView;
	private TextView noDataView;// 没有数据时的提示
	private ImageView iv_clear;// 清除输入框按钮
	/**
	 * Department row this page lists the children of; only loadPostList assigns it, from the "obj"
	 * extra, and it stays null on the root page.
	 */
	private EmpRow emprow;// 根据emprow确定下面的接口用那个
	/**
	 * Last pick count seen; it is sent in ChoosePostEvent on back and as the "num" extra to child
	 * pages.
	 */
	private int num;// 已选人数
	private String groupId;
	private TextView hasText;// 显示已经选的人数
	private Button finishButton;// 完成
	public Dialog waitCreateDialog;// 创建群对话框
	private Dialog waitDialog;// 群添加人员对话框
	/**
	 * Member list passed to the tip-message requests; the shown code never adds to it.
	 */
	private Method.StrList userIds = new Method.StrList();// 群成员
	private Handler mHandler;
	// 创建群超过两秒显示超时
	private Runnable timeOut = new Runnable() {
		@Override
		public void run() {
			if (waitCreateDialog != null) {
				waitCreateDialog.dismiss();
			}
			showloadfaileddialog();
		}
	};
	// 群添加人员超过十五秒显示超时
	private Runnable addtimeOut = new Runnable() {
		// Scheduled for 15000 ms by addMembers and by the retry button, and cancelled by the
		// add-member success handler; firing offers a retry dialog.
		@Override
		public void run() {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			showaddloadfaileddialog();
		}
	};
	/**
	 * Taken once, when the activity is built, from the cache's user-name map; getNumber and
	 * getIdList iterate it to find picked entries.
	 */
	Set<String> keys = IMCache.getInstance().getUNameMap().keySet();
	private Map<String, Boolean> idsMap = new HashMap<>();
	/**
	 * Filled by getIdList with user name to nickname, read by getPersonName.
	 */
	private Map<String, String> nameMaps = new HashMap<>();
	// 当前列表数据
	List<EmpRow> rows = null;

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.to_back;
		item.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the root page wipes the shared pick state, so leaving a sub-page keeps the
				// picks made there.
				if (getIntent().getSerializableExtra("obj") == null) {
					clearIMCache();
				}
				// Lets the page underneath refresh its count through the ChoosePostEvent handler.
				EventBus.getDefault().post(new ChoosePostEvent(num));
				finish();
			}
		};
		return item;
	}

	@Override
	public String getBarTitle() {
		if (getIntent().getSerializableExtra("obj") == null) {
			return "请选择联系人";
		} else {
			// Uses emprow, which only loadPostList assigns from the intent.
			return emprow.getName();
		}
	}

	@Override
	public BarItem getRight() {
		BarItem item = new BarItem();
		// A drawable of -1 and an empty title give a right item with no icon and no text.
		item.drawable = -1;
		item.title = "";
		return item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_post);
		EventBus.getDefault().register(this);
		mHandler = new Handler();
		// Placeholder so inputView is never null before modifyNameDialog swaps in the dialog's own
		// edit view.
		inputView = new EditText(this);
		departView = findViewById(R.id.depart_layout);
		departView.setVisibility(View.VISIBLE);
		companyListView = (ListView) findViewById(R.id.company);
		companySearchListView = (ListView) findViewById(R.id.company_serach_listview);
		noDataView = (TextView) findViewById(R.id.noDataView);
		companyListView.setVisibility(View.VISIBLE);
		hasText = (TextView) findViewById(R.id.text_info);
		finishButton = (Button) findViewById(R.id.btn_1);
		finishButton.setOnClickListener(this);
		// Runs before the list loads so add-member mode is already set in IMCache when the finish
		// button is used.
		addmemberView();

		// No "obj" extra means the root page, which loads from the root unit; otherwise the page
		// shows the passed department's children.
		if (getIntent().getSerializableExtra("obj") == null) {

			loadEmpsList();
		} else {

			loadPostList();
		}

		searchDetail();

	}

	private void loadEmpsList() {

		// Only version types 4 and 5 load anything here; for other types rows stays as it was,
		// normally null, and the no-data tip is shown.
		if(MyApp.getInstance().getVersionType() == 4
				|| MyApp.getInstance().getVersionType() == 5){
			// 按根机构加载
			String rootId = MyApp.getInstance().getRootId();
			try {
				// Both branches load the same way; an empty root ID falls back to "1", so root ""
				// loads "1" and root "7" loads "7".
				if (!TextUtils.isEmpty(rootId)) {
					if ("1".equals(rootId)) {
						rows = DepartPojo.ChooseEmployeeSecond(
								"1").getRows();
					} else {
						rows = DepartPojo.ChooseEmployeeSecond(
								rootId).getRows();
					}
				} else {
					rows = DepartPojo.ChooseEmployeeSecond("1").getRows();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		

		if (rows != null && rows.size() != 0) {

			// The adapter is built only once; searchDetail nulls it when the search is cleared so
			// the next call rebuilds it with fresh rows.
			if (departAdapter == null) {
				departAdapter = new EmpsChooseAdapter(ChoosePostActivity.this,
						mListener);
				departAdapter.addAll(rows);
				companyListView.setAdapter(departAdapter);
			}
			companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					EmpRow e = (EmpRow) parent.getItemAtPosition(position);
					// Type 1 rows are departments: tapping one opens another instance of this page
					// for it, while other rows react only through their check control.
					if (e != null && e.getType() == 1) {
						Intent intent = new Intent(ChoosePostActivity.this,
								ChoosePostActivity.class);
						intent.putExtra("obj", e);
						intent.putExtra("num",getNumber());
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}

				}

			});
			// Starts with the count of picks already held in IMCache, so a returning user sees
			// earlier picks counted.
			if(getNumber()==0){
				finishButton.setVisibility(View.INVISIBLE);
			}
			else{
				finishButton.setVisibility(View.VISIBLE);
				hasText.setText(getString(R.string.has_check_contacts,
						getNumber()));
			}
			
			companyListView.setVisibility(View.VISIBLE);
		} else {
			setNoDepartmentTip();
		}
	}

	/**
	 * Toggles the tapped row and writes the new state to IMCache: a department row marks its whole
	 * department and people, a person row marks that user name only; the count and finish button
	 * are then recomputed from the cache.
	 */
	private EmpsChooseAdapter.MyCheckListener mListener = new EmpsChooseAdapter.MyCheckListener() {
		@Override
		public void myOnClick(int position, View v) {

			EmpRow item = departAdapter.getItem(position);
			if (item.isCheckd()) {
				item.setCheckd(false);
				// Unchecking also clears the row's second-choice marker that onRestart sets.
				item.setSecond_choose("");
			} else {
				item.setCheckd(true);
			}
			departAdapter.notifyDataSetChanged();

			if(item.getType() == 1 ){
				DepartPojo.PostChooseAndPerson(item.getDepartId(),item.isCheckd());
				DepartPojo.getIMCacheDept(item.getDepartId());

			}
			else{
				IMCache.getInstance().putdeptCheck(item.getUname(),item.isCheckd());
				DepartPojo.getIMCacheDept(item.getUname());
			}

			// Hides the finish button whenever nothing is picked, so neither a create nor an add
			// can start with an empty selection.
			if (getNumber() != 0) {
				finishButton.setVisibility(View.VISIBLE);
				hasText.setText(getString(R.string.has_check_contacts,
						getNumber()));
				num = getNumber();

			} else {
				hasText.setText(getString(R.string.check_contacts));
				finishButton.setVisibility(View.INVISIBLE);
			}

		}
	};
	EmpResult result = null;
	public void loadPostList() {
		try{
			emprow = (EmpRow) getIntent().getSerializableExtra("obj");
			int number = getNumber();
			if(number==0){
				finishButton.setVisibility(View.INVISIBLE);
				hasText.setText(getString(R.string.check_contacts));
			}
			else{
				finishButton.setVisibility(View.VISIBLE);
				hasText.setText(getString(R.string.has_check_contacts,
						number));
			}
			// Loads the children of the department passed in; any failure, such as a missing "obj"
			// extra, is printed and leaves the list as it was.
			result = DepartPojo.ChooseEmployeeSecond(emprow.getDepartId());
			rows = result.getRows();

			if (departAdapter == null) {
				departAdapter = new EmpsChooseAdapter(ChoosePostActivity.this,
						mListener);
				departAdapter.addAll(rows);
				companyListView.setAdapter(departAdapter);
			}
			companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					EmpRow e = (EmpRow) parent.getItemAtPosition(position);
					if (e != null && e.getType() == 1) {
						Intent intent = new Intent(ChoosePostActivity.this,
								ChoosePostActivity.class);
						intent.putExtra("obj", e);
						// Passes num rather than getNumber(), so the child receives the count last
						// stored by this page.
						intent.putExtra("num",num);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}

				}

			});
			companyListView.setVisibility(View.VISIBLE);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void setNoDepartmentTip() {
		if (companyListView != null) {
			companyListView.setVisibility(View.GONE);
			companySearchListView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
			noDataView.setText(getString(R.string.depart_person_noexist));
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_1:// 完成
			// Add-member mode, set by addmemberView, sends the picks to the existing group;
			// otherwise a name is asked for and a new group is created.
			if (IMCache.getInstance().ifAddmenberModel("addperson")) {
				addMembers();

			} else {
				modifyNameDialog(this, getString(R.string.qsrqzdmc), "",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								// Each failed check returns early; the toast duration 0 equals
								// Toast.LENGTH_SHORT.
								if (TextUtils.isEmpty(inputView.getText()
										.toString().trim())) {
									Toast.makeText(ChoosePostActivity.this,
											getString(R.string.insert_groupname),
											0).show();
									return;
								}

								// The length check uses the untrimmed text: 20 characters for the
								// "tongztx" custom ID, 10 for every other build, so "abcdefghijk"
								// (11 chars) is refused here unless the ID is "tongztx".
								if ("tongztx".equals(MyApp.getInstance().getCustomizedID())) {

									if (inputView.getText().toString().length() > 20) {
										Toast.makeText(
												ChoosePostActivity.this,
												getString(R.string.notice_username_maxlength_20),
												0).show();
										return;
									}
								}else{
									if (inputView.getText().toString().length() > 10) {
										Toast.makeText(
												ChoosePostActivity.this,
												getString(R.string.notice_username_maxlength),
												0).show();
										return;
									}
								}
								if (!UtilsHelper.haveInternet()) {
									ToastUtil.showMessage(ChoosePostActivity.this, R.string.network_not_available);
									return;
								}

								// Sends only while no wait dialog exists; the dialog is cleared
								// only by the failure event, which blocks a second create request
								// until the first one fails.
								if (waitCreateDialog == null) {
									waitCreateDialog = new TwDialogBuilder(
											ChoosePostActivity.this)
											.setTitle(
													getString(R.string.attention))
											.setMessage(
													getString(R.string.uploading))
											.setRotate().create();
									waitCreateDialog.show();
									Method.StrList list = getIdList();
									// The creator's own user ID is appended so the creator is a
									// member of the new group.
									list.add(MyApp.getInstance().getAccount()
											.getUserid());
									byte[] sendData = SendRequest.CreateGroup(
											MyApp.getInstance().getAccount()
													.getUserid(), inputView
													.getText().toString(), list,
											Integer.parseInt(MyApp
													.getInstance().getAccount()
													.getCid()));

									PushSDK.getInstance().sendData(
											getApplication(), sendData);
								}

							}
						}).show();
			}

			break;

		case R.id.cit_search_delete:
			// Clearing the text triggers afterTextChanged, which reloads the unfiltered list.
			searchEdit.setText("");
			try {
				// getCurrentFocus() can be null; any exception from hiding the keyboard is
				// ignored.
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);
			} catch (Exception e) {
			}
			break;

		default:
			break;
		}
	}

	public void searchDetail() {
		// This id comes from the cn.com.quarelor.oa resource class, not this app's R.
		searchEdit = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
		iv_clear = (ImageView) findViewById(R.id.cit_search_delete);
		iv_clear.setOnClickListener(this);
		iv_clear.setVisibility(View.GONE);

		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
									  int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
										  int arg3) {
				System.out.println(cs);
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Non-empty text runs a background search; empty text rebuilds the normal list for
				// this page's level.
				if (!TextUtils.isEmpty(searchEdit.getText())) {
					loadEmps(searchEdit.getText().toString());
					iv_clear.setVisibility(View.VISIBLE);
				} else {
					departAdapter = null;
					if (getIntent().getSerializableExtra("obj") == null) {
						loadEmpsList();
					} else {
						loadPostList();
					}

					iv_clear.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 根据输入框的值模糊搜索人员和部门
	 */
	private void loadEmps(final String key) {
		// Runs the queries off the main thread and swaps in a fresh search-mode adapter on the
		// main list when done.
		new ExpandAsyncTask<Object, Void, List>() {
			@Override
			protected List<EmpRow> doInBackground(Object... params) {
				List<EmpRow> list;
				if (getIntent().getSerializableExtra("obj") == null) {
					// 搜索全部
					list = DepartPojo.findEmployeeAndDep(null, key);
					list.addAll(DepartPojo.PostEmployeeAndDep(null,key));
				} else {

					list = DepartPojo.findEmployeeAndDep(emprow.getDepartId(),
							key);
					List<EmpRow> post_list = DepartPojo.PostEmployeeAndDep(emprow.getDepartId(), key);
					if(list.size() == 0){
						list.addAll(post_list);
					}
				}

				return list;
			}

			@Override
			protected void onPostExecute(List list) {
				departAdapter = new EmpsChooseAdapter(ChoosePostActivity.this,
						mListener);
				departAdapter.addAll(list);
				companyListView.setAdapter(departAdapter);
				departAdapter.setSearch(true);
				departAdapter.notifyDataSetChanged();
			}
		}.executeExpand();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Drops any pending timeout so it cannot dismiss dialogs or finish the page after
		// destruction.
		mHandler.removeCallbacksAndMessages(null);

	}

	public Dialog modifyNameDialog(Context context, String hint, String name,
								   android.content.DialogInterface.OnClickListener listener) {
		// The cancel button only hides the keyboard; the caller's listener handles the create
		// button.
		TwDialogBuilder builder = new TwDialogBuilder(context)
				.setTitle(hint)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										inputView.getWindowToken(), 0);
							}
						}).setPositiveButton(R.string.create, listener);

		// Replaces the inputView field with the dialog's edit box, so the create listener reads
		// the text typed there.
		inputView = builder.setEditView("");
		inputView.setSelection(inputView.getText().length()); // 默认光标放在文字末尾
		return builder.create();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(ChoosePostEvent event) {
		// Count and button state come from the cache; only num is taken from the event.
		if (getNumber() != 0) {
			finishButton.setVisibility(View.VISIBLE);
			hasText.setText(getString(R.string.has_check_contacts,
					getNumber()));
			num = event.getNum();
			
		} else {
			hasText.setText(getString(R.string.check_contacts));
			finishButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Delivered on a background thread, so UI work is posted to runOnUiThread.
	 */
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onUserEvent(CreateGroupSuccessEvent event) {

		final ChannelPojo cpojo = event.getmChannelPojo();

		// Starts the 2000 ms fallback before the slower message and database work.
		mHandler.postDelayed(timeOut, 2000);
		// Only the root page sends the tip message, stores it and returns the channel; on other
		// pages the fallback finishes the page after 2000 ms.
		if (getIntent().getSerializableExtra("obj") == null) {
			Method.FontInfo fontinfo = new Method.FontInfo();
			fontinfo.szFontType = "宋体";
			fontinfo.fontSize = 9;
			fontinfo.fontColor = 0x006e6e6e;
			String messageid = TimeBasedUUIDGenerator.generateId();
			String sendMsg = MyApp.getInstance().getAccount().getName()
					+ getString(R.string.yqdjjrqz);

			// Announces the new group in the channel as a tip-type message, then stores the same
			// tip locally so the local chat shows it under the same message ID.
			byte[] sendData = RequestTCPMessage.GroupMessage3(
					cpojo.getChannelId(), cpojo.getChannelName(), MyApp
							.getInstance().getAccount().getUserid(), MyApp
							.getInstance().getAccount().getName(),
					Method.MessageType.MessageType_Tip, sendMsg, fontinfo, messageid,
					userIds);
			PushSDK.getInstance().sendData(getApplication(), sendData);

			long messageId = MessagePojo
					.saveTipMessage(sendMsg, cpojo.getChannelId(), messageid);

			ConversationPojo.saveBatch(MyApp.getInstance().getAccount()
					.getUserid(), cpojo.getChannelId(), 0, MyApp.getInstance()
					.getAccount().getName() + ":" + sendMsg, 1);
			// The stored message's row ID is broadcast so receivers can show the new tip.
			Intent intent2 = new Intent("im_receive_msg");
			intent2.putExtra("messageid", messageId);
			sendBroadcast(intent2);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (ChoosePostActivity.this != null
							&& inputView != null) {
						Toast.makeText(
								ChoosePostActivity.this,
								getString(R.string.cjq)
										+ cpojo.getChannelName()
										+ getString(R.string.success),
								Toast.LENGTH_SHORT).show();
						// Returns the new channel to the caller in the "channel" extra with result
						// code 1.
						Intent intent = getIntent();
						intent.putExtra("channel", cpojo);
						setResult(1, intent);
						finish();
					}
					// The timeout is cancelled only if the dialog is still showing; otherwise it
					// may still fire and call finish again.
					if (waitCreateDialog != null
							&& waitCreateDialog.isShowing()) {
						waitCreateDialog.dismiss();
						mHandler.removeCallbacks(timeOut);
					}
				}
			});
		}

	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(CreateGroupFailedEvent event) {
		if (this != null) {
			Toast.makeText(this, getString(R.string.cjqzsb), Toast.LENGTH_SHORT)
					.show();
		}
		if (waitCreateDialog != null) {
			waitCreateDialog.dismiss();
			// Nulling the dialog lets the next tap on create send a new request.
			waitCreateDialog = null;
		}
	}

	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onUserEvent(AddGroupMumberSuccessEvent event) {
		// Ignores add-member replies for any group other than the one held in add-member mode.
		if (event.getSzGroupID().equals(
				IMCache.getInstance().getAddmemberGroupId("addperson"))) {
			Method.FontInfo fontinfo = new Method.FontInfo();
			fontinfo.szFontType = "宋体";
			fontinfo.fontSize = 9;
			fontinfo.fontColor = 0x006e6e6e;
			// Looks up the channel locally only for its name and creator; if it is missing, the
			// tip goes out with an empty name.
			ChannelPojo chpojo = new Select().from(ChannelPojo.class)
					.where("cid=?", IMCache.getInstance().getAddmemberGroupId("addperson"))
					.executeSingle();
			String cname = "";
			if (chpojo != null) {
				cname = chpojo.getChannelName();
			}
			String messageid = TimeBasedUUIDGenerator.generateId();
			String sendMsg = getPersonName() +getString(R.string.jrqz);

			byte[] sendData = RequestTCPMessage.GroupMessage3(
					IMCache.getInstance().getAddmemberGroupId("addperson"), cname, MyApp
							.getInstance().getAccount().getUserid(), MyApp
							.getInstance().getAccount().getName(),
					Method.MessageType.MessageType_Tip, sendMsg, fontinfo, messageid,
					userIds);
			PushSDK.getInstance().sendData(getApplication(), sendData);

			long messageId = MessagePojo
					.saveTipMessage(sendMsg,
							IMCache.getInstance().getAddmemberGroupId("addperson"), messageid);

			Intent intent2 = new Intent("im_receive_msg");
			intent2.putExtra("messageid", messageId);
			sendBroadcast(intent2);
			// Only when this user created the channel is the stored conversation's last message
			// updated and a refresh broadcast sent.
			if (chpojo != null && chpojo.getCreateId().equals(
					MyApp.getInstance().getAccount().getUserid())) {
				// The conversation is matched on owner user ID, channel ID and company ID.
				ConversationPojo conpojo = new Select()
						.from(ConversationPojo.class)
						.where("pid = ? and tid = ? and cid = ?",
								new Object[] {
										MyApp.getInstance().getAccount()
												.getUserid(),
										chpojo.getChannelId(),
										MyApp.getInstance().getAccount().getCid() })
						.executeSingle();

				if (conpojo != null) {
					System.out.println("刷新最近消息列表");
					conpojo.setLastMsg(MyApp.getInstance().getAccount()
							.getName() + ":" + sendMsg);
					conpojo.save();
					conpojo.update(true, conpojo.getTid());
					sendBroadcast(new Intent(
							"zwtx_action_refersh_conversation"));
				}
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (waitDialog != null) {
						waitDialog.dismiss();
						mHandler.removeCallbacks(addtimeOut);
					}
				if (ChoosePostActivity.this != null) {
					Toast.makeText(ChoosePostActivity.this,
								getString(R.string.tjqcycg), Toast.LENGTH_SHORT)
								.show();
					}
					finish();
				}
			});

		}
	}

	/**
	 * A create-group timeout just closes the page without asking.
	 */
	private void showloadfaileddialog() {
		finish();

	}

	private void showaddloadfaileddialog() {
		new TwDialogBuilder(this).setTitle(getString(R.string.notice))
				.setMessage(getString(R.string.request_fail_retry))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retry resends the same add request with a new wait dialog and a new
						// 15000 ms timeout; cancel closes the page.
						waitDialog = new TwDialogBuilder(ChoosePostActivity.this)
								.setTitle(getString(R.string.notice))
								.setMessage(getString(R.string.uploading))
								.setRotate().create();
						waitDialog.show();
						Method.StrList list = getIdList();
						byte[] sendData = SendRequest
								.AddGroupMember2(
										MyApp.getInstance().getAccount()
												.getUserid(), IMCache.getInstance().getAddmemberGroupId("addperson"),
										list);

						PushSDK.getInstance().sendData(getApplication(),
								sendData);

						mHandler.postDelayed(addtimeOut, 15000);
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).create().show();
	}

	/**
	 * Builds the request member list from every cache key that is both marked and set true, adding
	 * the mapped user name, not the key, and recording its nickname for getPersonName.
	 */
	private Method.StrList getIdList() {
		Method.StrList list = new Method.StrList();
		for (String id : keys) {
			if ((IMCache.getInstance().isdeptCheck(id)) && (IMCache.getInstance().ifdepttrueOrfalse(id))) {
				String name = IMCache.getInstance().getUNameMap().get(id);
				list.add(name);
				nameMaps.put(name,
						IMCache.getInstance().getNickName(
								name));
				nameMaps.put(name,
						IMCache.getInstance().getNickName(
								name));
			}
		}
		return list;
	}

	/**
	 * Joins the nicknames of the first four picks with commas and adds "..." if there are more;
	 * for six picks a to f it gives "a,b,c,d...", and for three it gives "a,b,c".
	 */
	private String getPersonName(){
		String tips = "";
		Method.StrList list  = getIdList();
		for(int i=0;i<list.size();i++){
			if(i < 4) {
				if (tips.length() == 0) {
					tips = nameMaps.get(list.get(i));
				} else {
					tips += "," + nameMaps.get(list.get(i));
				}
			}
			// Indexes 4 and above are never appended, so stopping early changes only the loop
			// length.
			if(i > 4){
				break;
			}
		}
		if(list.size() > 4){
			tips += "...";
		}

		return tips;
	}
	/**
	 * An "ids" extra switches the page into add-member mode for the group given in "pid", keeping
	 * any group already stored; the passed IDs go into idsMap.
	 */
	public void addmemberView() {
		String[] ids = getIntent().getStringArrayExtra("ids");
		if (ids != null) {
			groupId = getIntent().getStringExtra("pid");
			if(!TextUtils.isEmpty(groupId)) {
				if (!IMCache.getInstance().ifAddmenberModel("addperson")) {
					IMCache.getInstance().putAddmemberModel("addperson", groupId);
				}
			}
			for (int i = 0; i < ids.length; i++) {
				idsMap.put(ids[i], true);
			}
		}
	}

	private void addMembers() {
		// Sends the selected members to the stored group and starts the 15000 ms timeout, which is
		// cancelled by the success event or leads to the retry dialog.
		waitDialog = new TwDialogBuilder(this).setTitle("提示")
				.setMessage("正在提交中，请稍后！").setRotate().create();
		waitDialog.show();
		Method.StrList idList = getIdList();
		byte[] sendData = SendRequest
				.AddGroupMember2(MyApp.getInstance().getAccount()
						.getUserid(), IMCache.getInstance().getAddmemberGroupId("addperson"), idList);

		PushSDK.getInstance().sendData(getApplication(), sendData);

		mHandler.postDelayed(addtimeOut, 15000);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try{
			String rootId = MyApp.getInstance().getRootId();

			List<EmpRow> resultRow ;


			if (getIntent().getSerializableExtra("obj") == null) {

				if (!TextUtils.isEmpty(rootId)) {

					if ("1".equals(rootId)) {
						resultRow = DepartPojo.ChooseEmployeeSecond("1").getRows();
					} else {
						resultRow = DepartPojo.ChooseEmployeeSecond(rootId).getRows();
					}
				} else {
					resultRow = DepartPojo.ChooseEmployeeSecond("1").getRows();
				}
			}else{
				resultRow = DepartPojo.ChooseEmployeeSecond(emprow.getDepartId()).getRows();
			}


			// Pairs rows.get(i) with resultRow.get(i), so both lists are expected in the same
			// order; any exception, such as a null rows, is printed and the rest is skipped.
			for(int i = 0 ;i< rows.size();i++){
				EmpRow e = rows.get(i);
				EmpRow r = resultRow.get(i);

				// Type 0 rows are skipped; other rows take the cached check state only if the
				// cache holds an entry for their department ID.
				if(IMCache.getInstance().isdeptCheck(r.getDepartId()) && r.getType() != 0){
					e.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(r.getDepartId()));
				}

				// Marks rows whose department is partly picked with "choose" and clears the mark
				// otherwise.
				if(IMCache.getInstance().ischooseSecond(r.getDepartId())&& r.getType() != 0){
					e.setSecond_choose("choose");
				}
				else{
					e.setSecond_choose("");
				}
				departAdapter.notifyDataSetChanged();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the title-bar back item: the root page clears the picks, the page
		// below is told the count, and the key is consumed by finishing here.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (getIntent().getSerializableExtra("obj") == null) {
				clearIMCache();
			}
			EventBus.getDefault().post(new ChoosePostEvent(num));
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Counts cache keys that are both marked and set true; picks made through department rows
	 * count only through the per-user entries the cache keeps under these keys.
	 */
	public int getNumber(){
		int number = 0;
		for (String e : keys) {
			if (IMCache.getInstance().isdeptCheck(e) && IMCache.getInstance().ifdepttrueOrfalse(e)) {
				number++;
			}
		}
		return number;

	}

	/**
	 * Clears every piece of shared pick state, including add-member mode, so the next picker
	 * starts empty.
	 */
	public void clearIMCache(){
		IMCache.getInstance().clearCheckRequest();
		IMCache.getInstance().clearSecondRequest();
		IMCache.getInstance().clearAddmenberModel();
		IMCache.getInstance().ClearchoosedeptMap();
	}
}
