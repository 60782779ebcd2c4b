/*
 * Runs a dialer screen with two panels: a keypad over the recent call log, and a list of the
 * phone's own contacts with a letter side bar and a search box. The "index" intent extra picks the
 * title and which panel shows, where "0" is the keypad panel and "1" the contacts panel. Keypad
 * presses append to phoneView and swap the shared tRecordView from the call-log adapter to a
 * matching-contact adapter. Deleting back to empty restores the call log through setDaileList.
 * lastIndex records the shown panel and decides whether search text refilters the local contacts.
 * Taps place calls with ACTION_CALL or open ContactDetailActivity.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.KeyboardAdapter;
import cn.com.quarelor.ldbook.adapter.LocalContactAdapter;
import cn.com.quarelor.ldbook.adapter.TelepRecordAdapter;
import cn.com.quarelor.ldbook.adapter.TelepSearchContactAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.Call;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.KeyBoard;
import cn.com.quarelor.ldbook.model.KeyBoardOperation;
import cn.com.quarelor.ldbook.model.TelepSearchContact;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 电话拨号器
 */
public class PhoneDialerActivity extends BaseActivity implements ConfigureTitleBar, AdapterView.OnItemClickListener, View.OnClickListener, KeyBoardOperation {
	/**
	 * 通话记录
	 */
	private ListView tRecordView;
	/**
	 * 本地联系人
	 */
	private ListView localListView;

	private Button phoneDel;
	/**
	 * Holds the typed digits; tapping it either slides the keypad back in or dials this text,
	 * depending on whether the keypad is hidden.
	 */
	private TextView phoneView;

	/**
	 * Panels addressed by the numeric "index" extra, in the order onCreate adds them: 0 is
	 * callView, 1 is localView.
	 */
	private List<View> views;
	private View inputView;

	private KeyboardAdapter keyAdapter;

	/**
	 * Adapter over at most 50 call-log entries; setDaileList reattaches it to tRecordView whenever
	 * the typed number becomes empty.
	 */
	private TelepRecordAdapter tRecordAdapter;


	private View localView;

	/** 搜索结果list */
	List<TelepSearchContact> searchTelepPersonList = new ArrayList<TelepSearchContact>();

	private TelepSearchContactAdapter telepSearchContactAdapter;

	private String index, title;
	private LinearLayout keyboard_layout;
	/**
	 * Stays 0 until onCreate parses a non-null index; while it is 1, edits in searchEditText
	 * refilter the local contact list.
	 */
	private int lastIndex;//记录的上一次的位置

	//搜索的头部栏
	private View searchView;
	private ImageView searchImageView;
	private EditText searchEditText;
	private String searchString;

	//联系方式页面
	private View callView;

	/**
	 * Replaced wholesale by each query; the click handlers read this field, so a tapped position
	 * maps into the list currently shown.
	 */
	private List<ContactModel> loacl_contact_list=new ArrayList<ContactModel>();
	private LocalContactAdapter localContactAdapter;
	private List contactVersionList=new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_layout);
		Utils.changeActionbarBg(getApplication(), findViewById(cn.com.quarelor.oa.R.id.action_bar), R.id.btn_left);
		keyAdapter = new KeyboardAdapter(this);

		// Version type 5 gets an empty list, so the call log is never queried and the record list
		// starts blank.
		if (MyApp.getInstance().getVersionType() != 5) {
			tRecordAdapter = new TelepRecordAdapter(this, lookupTelepRecord(this), new Handler());
		}else{//此版本类型不读取通话记录
			tRecordAdapter=new TelepRecordAdapter(this,new ArrayList<Call>(), new Handler());
		}

		// With no "index" extra, title stays null and the panel toggling below is skipped, but the
		// keypad is still shown at the end.
		index = getIntent().getStringExtra("index");
		if (index != null) {
			if (index.equals("0")) {
				title = getString(R.string.sjbh);
			} else {
				title = getString(R.string.dhbb);
			}
		}

		views = new ArrayList<View>();
		searchView = findViewById(R.id.search_layout);
		tRecordView = (ListView) findViewById(R.id.phone_record);
		searchImageView= (ImageView) findViewById(R.id.cit_search_delete);
		searchEditText= (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
		localView=findViewById(R.id.local_layout);
		inputView = findViewById(R.id.btn_1);
		keyboard_layout = (LinearLayout) findViewById(R.id.keyboard_layout);

		localListView=((ListView) findViewById(R.id.local));
		listSideBar= (ListSideBar) findViewById(R.id.fast_scroller);
		fastPosition= (TextView) findViewById(R.id.fast_position);
		listSideBar.setGroup(2);
		listSideBar.setVisibility(View.VISIBLE);
		listSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
		callView=findViewById(R.id.call);

		views.add(callView);
		views.add(localView);

		setDaileList();

		// Keypad grid; each key press goes to this activity's onItemClick.
		GridView view = (GridView) callView.findViewById(R.id.keyboard);
		view.setAdapter(keyAdapter);
		view.setOnItemClickListener(this);

		phoneDel = (Button) findViewById(R.id.btn_del);
		phoneView = (TextView) findViewById(R.id.phone);

		phoneDel.setOnClickListener(this);
		// A long press clears every digit at once and puts the call-log list back.
		phoneDel.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				phoneView.setText("");
				setDaileList();
				return true;
			}
		});
		phoneView.setOnClickListener(this);


		if (index != null) {
			//隐藏软键盘，显示对应的view

			try {
				// getCurrentFocus() returns null when no view has focus, so the call is wrapped
				// and any exception is ignored.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
			} catch (Exception e) {

			}
			searchEditText.setText("");
			if (index.equals("1")) {

				//表示要显示的是本地联系人
				if(contactVersionList.size()>1){
					searchView.setVisibility(View.GONE);
				}else{
					searchView.setVisibility(View.VISIBLE);
				}
			} else {
				searchView.setVisibility(View.GONE);

				//将上次的记录值于本次的值对比，如果不同就显示键盘
				if (lastIndex != Integer.valueOf(index).intValue()){
					inputView.setVisibility(View.VISIBLE);
				}

			}
			if(searchEditText.getText().toString().length() == 0) {
				searchImageView.setVisibility(View.GONE);
			}else{
				searchImageView.setVisibility(View.VISIBLE);
			}
			// Hides every panel first so that only the one chosen by index stays visible.
			for (int i = 0; i < views.size(); i++) {
				View v = views.get(i);
				if (v.getVisibility() == View.VISIBLE) {
					v.setVisibility(View.GONE);
				}
			}

			views.get(Integer.valueOf(index)).setVisibility(View.VISIBLE);
			// Recorded so the search watcher knows whether the contacts panel is the one shown.
			lastIndex = Integer.valueOf(index);
		}
		//个人联系人
		setLocalContactList();
		//个人联系人搜索
		setSearchPart();

		inputView.setVisibility(View.VISIBLE);
	}

	@Override
	public BarItem getLeft() {
		BarItem left = new BarItem();
		left.drawable=R.drawable.to_back;
		return left;
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	@Override
	public String getBarTitle() {
		return title;
	}

	@Override
	public void onResume(){
		super.onResume();
		searchEditText.setText("");
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	//本地联系人上的listview滚动条
	public class OnTouchingLetterChangedListenerImpl implements ListSideBar.OnTouchingLetterChangedListener{

		@Override
		public void onTouchingLetterChanged(String s) {
			fastPosition.setText(s);
			fastPosition.setVisibility(View.VISIBLE);
			int position = localContactAdapter.scrollToString(s);
			if(position>=0){
				localListView.setSelectionFromTop(position,0);
			}
		}
		@Override
		public void onTouchOver() {
			fastPosition.setText("");
			fastPosition.setVisibility(View.INVISIBLE);
		}
	}
	private TextView fastPosition;
	private ListSideBar listSideBar;
	/**
	 * 设置本地联系人 listview
	 */
	private void setLocalContactList(){
		loacl_contact_list.clear();
		loacl_contact_list=ContactModel.selectLocalContact(this);
		localContactAdapter = new LocalContactAdapter(this,loacl_contact_list,false);
		localListView.setAdapter(localContactAdapter);
		localContactAdapter.notifyDataSetChanged();
		localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				//拿到对应的位置
				ContactModel o = loacl_contact_list.get(position);
				int pid=o.getPid();
				//工具，根据pid,取raw_id
				String raw_id=ContactModel.lookupRawidByContactid(PhoneDialerActivity.this, String.valueOf(pid));
				//获取数据
				ContactModel localPerson=ContactModel.getLocalPerson(PhoneDialerActivity.this,raw_id);
				Intent intent_detail=new Intent(PhoneDialerActivity.this,ContactDetailActivity.class);
				intent_detail.putExtra("obj",localPerson);
				intent_detail.putExtra("isPrivateContact",true);//是否是个人
				intent_detail.putExtra("local_id", ""+pid);
				startActivity(intent_detail);
			}

		});
	}

	/**
	 * 个人联系人搜索系统
	 */
	private void setSearchPart(){
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
                //用来设置edittext中的输入光标始终在末尾
				Log.i("test", "onTextChanged");
                searchString = s.toString();
                searchEditText.setSelection(s.length());
                if (searchString.length() > 0) {
					searchImageView.setVisibility(View.VISIBLE);
					//现实的手机键盘收起
					searchImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							searchEditText.setText("");
							try {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(PhoneDialerActivity.this.getCurrentFocus().getWindowToken(), 0);
							} catch (Exception e) {

							}

						}
					});
					//本地联系人的搜索
					if (lastIndex == 1) {
						setSearchLocalContactList();
					}

				} else if (searchString.length() == 0) {
					searchImageView.setVisibility(View.GONE);
					if (lastIndex == 1) {
						setLocalContactList();
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

		});

	}
	/**
	 * Same binding as setLocalContactList, but the list comes from searchPersonBysortkey using the
	 * current searchString.
	 */
	private void setSearchLocalContactList(){
		loacl_contact_list.clear();
		loacl_contact_list= ContactModel.searchPersonBysortkey(this,searchString);
		localContactAdapter = new LocalContactAdapter(this, loacl_contact_list, false);
		localListView.setAdapter(localContactAdapter);
		localListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactModel o = loacl_contact_list.get(position);
				int pid=o.getPid();
				String raw_id = ContactModel.lookupRawidByContactid(PhoneDialerActivity.this, String.valueOf(pid));
				ContactModel localPerson = ContactModel.getLocalPerson(PhoneDialerActivity.this,raw_id);
				Intent intent_detail=new Intent(PhoneDialerActivity.this,ContactDetailActivity.class);
				intent_detail.putExtra("isPrivateContact",true);//是否是个人
				intent_detail.putExtra("obj",localPerson);
				intent_detail.putExtra("local_id", "" + pid);
				startActivity(intent_detail);
			}

		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		KeyBoard gv = (KeyBoard) parent.getItemAtPosition(position);
		String previous = phoneView.getText().toString();
		previous += gv.getKey();
		phoneView.setText(previous);

		setSearchTelepPerson(previous);

	}

	@Override
	public void onClick(View v) {
		if (R.id.btn_del == v.getId()) {
			String previous = phoneView.getText().toString();
			if (TextUtils.isEmpty(previous)) {

				setDaileList();

			} else {
				previous = previous.substring(0, previous.length() - 1);
				phoneView.setText(previous);

				if (previous.length() > 0) {
					setSearchTelepPerson(previous);
				} else {
					setDaileList();
				}
			}

		} else if (R.id.phone == v.getId()) {

			// First tap on a hidden keypad slides it in; with the keypad showing, a tap dials the
			// typed number if there is one.
			if (keyboard_layout.getVisibility() == View.GONE) {
				keyboard_layout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
				keyboard_layout.setVisibility(View.VISIBLE);
			} else {
				if (!TextUtils.isEmpty(phoneView.getText().toString())) {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneView.getText().toString(), null));
					startActivity(intent);
				}

			}
		}
	}

	/**
	 * 电话拨号记录
	 */
	private void setDaileList() {
		tRecordView.setAdapter(tRecordAdapter);

		tRecordView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> adapterView, View view, final int position, long id) {
				TwDialogBuilder twDialogBuilder = new TwDialogBuilder(PhoneDialerActivity.this);
				twDialogBuilder.setTitle(R.string.attention);
				twDialogBuilder.setMessage(getString(R.string.del_confirm));
				twDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes the entry from the system call log by its _id first, then drops
						// it from the adapter so the row disappears.
						Call call = (Call) adapterView.getItemAtPosition(position);
						deleteTelepRecordByNameAndNumber(call._id);
						tRecordAdapter.deleteRecord(call);
					}
				});
				twDialogBuilder.setNegativeButton(R.string.cancel, null);
				twDialogBuilder.create().show();
				return true;
			}
		});

		tRecordView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a finger-driven scroll slides the keyboard away; flings and idle states
				// leave it as is.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					if (inputView.getVisibility() == View.VISIBLE) {
						keyboard_layout.setAnimation(AnimationUtils.loadAnimation(PhoneDialerActivity.this, R.anim.push_up_out));
						keyboard_layout.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		tRecordView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (inputView.getVisibility() == View.VISIBLE) {
					keyboard_layout.setAnimation(AnimationUtils.loadAnimation(PhoneDialerActivity.this, R.anim.push_up_out));
					keyboard_layout.setVisibility(View.GONE);
				}
				Call call = (Call) parent.getItemAtPosition(position);
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + call.number));
				startActivity(intent);
			}
		});
	}

	/**
	 * 根据拨号查找相关联系人
	 *
	 * @param dailText
	 */
	private void setSearchTelepPerson(String dailText) {
		searchTelepPersonList.clear();
		if (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5) {
			searchTelepPersonList = EmployeePojo.getEmps4(dailText);
		}
		telepSearchContactAdapter = new TelepSearchContactAdapter(PhoneDialerActivity.this, searchTelepPersonList, dailText);
		tRecordView.setAdapter(telepSearchContactAdapter);
		tRecordView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TelepSearchContact call = (TelepSearchContact) parent.getItemAtPosition(position);
				// A tap here dials the matched contact's nnumberString instead of a call-log
				// number.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + call.nnumberString));
				startActivity(intent);

			}
		});
	}

	/**
	 * 查询电话记录
	 *
	 * @param ctx
	 * @return
	 */
	public List<Call> lookupTelepRecord(Context ctx) {
		// Appends " limit 0,50" to the default sort order so the provider returns at most the 50
		// first entries in that order.
		String[] projection = new String[]{CallLog.Calls._ID, CallLog.Calls.DATE, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.TYPE};
		List<Call> calls = new ArrayList<Call>();

		//日期格式化
		SimpleDateFormat formatter_date = new SimpleDateFormat("yy-MM-dd", Locale.CHINA);
		SimpleDateFormat formatter_time = new SimpleDateFormat("HH:mm", Locale.CHINA);

		Cursor query = ctx.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null,
				CallLog.Calls.DEFAULT_SORT_ORDER + " limit 0,50");
		while (query.moveToNext()) {
			int _id = query.getInt(query.getColumnIndex(CallLog.Calls._ID));
			String date = query.getString(query.getColumnIndex(CallLog.Calls.DATE));
			// DATE holds epoch milliseconds as text; it is parsed and formatted as yy-MM-dd for
			// display.
			Date dateType = new Date(Long.parseLong(date));
			String time = formatter_date.format(dateType);
			if (time.equals("")) {
				time = formatter_time.format(dateType);
			}
			String name = query.getString(query.getColumnIndex(CallLog.Calls.CACHED_NAME));
			String number = query.getString(query.getColumnIndex(CallLog.Calls.NUMBER));
			String type = query.getString(query.getColumnIndex(CallLog.Calls.TYPE));

			Call call = new Call(name, number, type, time, _id + "");
			calls.add(call);
		}
		// Closes the cursor once every row is copied into Call objects.
		query.close();
		return calls;
	}

	/**
	 * 删除电话记录
	 *
	 * @param id
	 */
	public void deleteTelepRecordByNameAndNumber(String id) {
		Uri uri = CallLog.Calls.CONTENT_URI;
		// Deletes by row id alone, passing the id as a selection argument rather than splicing it
		// into the where clause.
		String where = CallLog.Calls._ID + "=?";
		String[] selectionArgs = new String[]{id};
		getContentResolver().delete(uri, where, selectionArgs);
	}

	/**
	 * 显示或隐藏键盘
	 */
	@Override
	public void showOrHideKeyBoard() {
		// Toggles inputView; the slide-out animation is attached only when hiding.
		if (inputView.getVisibility() == View.GONE) {
			inputView.setVisibility(View.VISIBLE);
		} else {
			inputView.setVisibility(View.GONE);
			inputView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
		}
	}

	@Override
	public boolean canBack() {
		// Back navigation is allowed only once the keypad view is hidden.
		return  inputView.getVisibility() == View.GONE;
	}


}
