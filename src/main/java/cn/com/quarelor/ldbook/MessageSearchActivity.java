/*
 * Searches message history with one chosen contact, group or meeting. Tapping one of three entries
 * opens a picker for a result. onActivityResult stores the returned "targets" string with a type
 * of person, group or meet, then swaps the menu for the result list. Pressing Enter in the search
 * box sends a search request through PushSDK and shows a non-cancelable dialog. Results arrive as
 * EventBus events on the main thread, become SearchMsgInfo rows in a new SearchMsgAdapter, and the
 * dialog is closed.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.SearchMsgAdapter;
import cn.com.quarelor.ldbook.event.SearchGroupOrMeetMsgEvent;
import cn.com.quarelor.ldbook.event.SearchUserMsgEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.SearchMsgInfo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.TimeUtils;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息记录搜索
 */
public class MessageSearchActivity extends BaseActivity implements ConfigureTitleBar, View.OnClickListener {

	private EditText searchText;
	private ImageView cit_search_delete;
	private LinearLayout message_main;
	private LinearLayout message_person;
	private LinearLayout message_group;
	private LinearLayout message_meet;
	private int change_type = 1;
	private Dialog loadDialog;
	private AsyncHttpClient httpClient;
	private SearchMsgAdapter adapter;
	/**
	 * Stays empty until a picker returns non-empty targets. While it is empty, doSearch only shows
	 * a toast.
	 */
	private String type = "";
	/**
	 * Target ID string from the picker, sent to the server as is.
	 */
	private String targets = "";
	/**
	 * Shared by both result handlers and cleared at the start of each result event.
	 */
	private List<SearchMsgInfo> list_person = new ArrayList<SearchMsgInfo>();
	private ListView message_listview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messagesearch_layout);
		// Must stay paired with the unregister call in onDestroy, because both result handlers are
		// EventBus subscribers.
		EventBus.getDefault().register(this);
		httpClient = new AsyncHttpClient();
		httpClient.setTimeout(15000);
		searchText = (EditText) this
				.findViewById(cn.com.quarelor.oa.R.id.cit_search);
		searchText.setHint("搜索");
		// Cannot be cancelled by the user. Only the two result handlers dismiss it.
		loadDialog = new TwDialogBuilder(MessageSearchActivity.this)
				.setTitle(R.string.attention).setMessage(R.string.request_server)
				.setRotate().setCancelable(false).create();
		initView();
		initAdapter();
	}

	private void initView() {
		cit_search_delete = (ImageView) findViewById(R.id.cit_search_delete);
		message_main = (LinearLayout) findViewById(R.id.message_main);
		message_person = (LinearLayout) findViewById(R.id.message_person);
		message_group = (LinearLayout) findViewById(R.id.message_group);
		message_meet = (LinearLayout) findViewById(R.id.message_meet);
		message_person.setOnClickListener(this);
		message_group.setOnClickListener(this);
		message_meet.setOnClickListener(this);
		
		searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		// Enter hides the keyboard on both key down and key up, but the search runs only on
		// ACTION_DOWN, so one press sends one request. Returning true consumes both events.
		searchText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext().getSystemService(
									INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0); 
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						doSearch();
					}
					return true;
				}
				return false;
			}
		});
		
		// Resets the query, target and type and shows the menu again, so a new target has to be
		// picked before searching.
		cit_search_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                message_main.setVisibility(View.VISIBLE);
                list_person.clear();
                targets = "";
                type = "";
            }
        });
	}

	public void initAdapter(){
		message_listview = (ListView) findViewById(R.id.message_listview);
	}
	
	/**
	 * With a chosen target and an empty box, nothing happens and no message is shown. Group and
	 * meeting searches send the same request type.
	 */
	public void doSearch() {
		if (!TextUtils.isEmpty(type)) {
			if (!TextUtils.isEmpty(searchText.getText())) {
				// Emptiness is checked before trimming, so a box holding only spaces sends an
				// empty query.
				String content = searchText.getText().toString().trim();
				if (type.equals("person")) {
					byte[] data = SendRequest.SearchUserMsg(MyApp.getInstance().getAccount().getUserid(), targets, content);
          			PushSDK.getInstance().sendData(MessageSearchActivity.this, data);
					loadDialog.show();
				} else if (type.equals("group")) {
					byte[] data = SendRequest.SearchGroupOrMeetingMsg(MyApp.getInstance().getAccount().getUserid(), targets, content);
          			PushSDK.getInstance().sendData(MessageSearchActivity.this, data);
					loadDialog.show();
				} else if (type.equals("meet")) {
					byte[] data = SendRequest.SearchGroupOrMeetingMsg(MyApp.getInstance().getAccount().getUserid(), targets, content);
          			PushSDK.getInstance().sendData(MessageSearchActivity.this, data);
					loadDialog.show();
				}
			} 
		} else {
			ToastUtil.showMessage(this, "请选择搜索目标");
		}
	}

	@Override
	public void onClick(View v) {
		// Request codes 1999, 2000 and 2001 map back to person, group and meet in
		// onActivityResult.
		switch (v.getId()) {
		case R.id.message_person:
			change_type = 1;
			Intent intent = new Intent(this,
					ForwardActivity.class);
			intent.putExtra("model", "messagesearch");
			startActivityForResult(intent, 1999);
			break;
		case R.id.message_group:
			change_type = 2;
			intent = new Intent(this,
					GroupListActivity.class);
			intent.putExtra("model", "messagesearch");
			startActivityForResult(intent, 2000);
			break;
		case R.id.message_meet:
			change_type = 3;
			intent = new Intent(this,
					NetMeetingListActivity.class);
			intent.putExtra("model", "messagesearch");
			startActivityForResult(intent, 2001);
			break;
		default:
			break;
		}
	}

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.to_back;
		item.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		return item;
	}
	
	@Override
	public BarItem getRight() {
        return null;
    }

	@Override
	public String getBarTitle() {
		return getString(R.string.message_search);
	}
	
	/**
	 * Only RESULT_OK is handled. An empty result still overwrites targets but leaves type and the
	 * visible views unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle;
			switch (requestCode) {
			case 1999:
				bundle = data.getExtras();
				targets = bundle.getString("targets");
				if (!TextUtils.isEmpty(targets)) {
					type = "person";
					message_main.setVisibility(View.GONE);
					message_listview.setVisibility(View.VISIBLE);
				}
				break;
			case 2000:
				bundle = data.getExtras();
				targets = bundle.getString("targets");
				if (!TextUtils.isEmpty(targets)) {
					type = "group";
					message_main.setVisibility(View.GONE);
					message_listview.setVisibility(View.VISIBLE);
				}
				break;
			case 2001:
				bundle = data.getExtras();
				targets = bundle.getString("targets");
				if (!TextUtils.isEmpty(targets)) {
					type = "meet";
					message_main.setVisibility(View.GONE);
					message_listview.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * All rows share the avatar stored for the searched user, while each row takes its name from
	 * its own record.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(SearchUserMsgEvent event) {
		list_person.clear();
		Method.UserMsgInfoList3 list = event.getvUserMsgInfoList3();
		PersonPojo personPojo = new Select().from(PersonPojo.class)
				.where("pid=? ", event.getSzDstUserID()).executeSingle();
		String icon = personPojo.getIcon();
		for (int i = 0; i < list.size(); i++) {
			Method.UserMsgInfo3 msgInfo3 = list.get(i);
			SearchMsgInfo info = new SearchMsgInfo();
			info.setMsg(msgInfo3.szText);
			info.setName(msgInfo3.szSrcUserName);
			info.setTime(TimeUtils.formatPhotoDate(msgInfo3.ulMsgTime));
			info.setIcon(icon);
			list_person.add(info);
		}
		adapter = new SearchMsgAdapter(MessageSearchActivity.this, list_person, event.getSzSearchText());
		message_listview.setAdapter(adapter);
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	/**
	 * The avatar is looked up per sender in IMCache. A sender missing from the cache makes getIcon
	 * throw, which is caught, leaving the icon empty.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(SearchGroupOrMeetMsgEvent event) {
		list_person.clear();
		Method.GroupMsgInfoList5 list = event.getvGroupMsgInfoList5();
		for (int i = 0; i < list.size(); i++) {
			Method.GroupMsgInfo5 msgInfo5 = list.get(i);
			SearchMsgInfo info = new SearchMsgInfo();
			info.setMsg(msgInfo5.szText);
			info.setName(msgInfo5.szSrcUserName);
			info.setTime(TimeUtils.formatPhotoDate(msgInfo5.ulMsgTime));
			String icon = "";
			PersonPojo pojo = IMCache.getInstance().getPersonsCache()
					.get(msgInfo5.szSrcUserID);
			try {
				icon = pojo.getIcon();
			} catch (Exception e) {
			}
			info.setIcon(icon);
			list_person.add(info);
		}
		adapter = new SearchMsgAdapter(MessageSearchActivity.this,
				list_person, event.getSzSearchText());
		message_listview.setAdapter(adapter);
		if (loadDialog != null) {
			loadDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so no further result events reach this destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
