/*
 * Shows the signed-in user's groups in a list and lets the user open one, search it, start a new
 * group or pick a group for a message search. The list is rebuilt by rxLoadchannelList, which
 * reads channels from the local database off the main thread and arms a 15-second timer that
 * offers a retry if the load does not finish. The rebuilt list goes into channelist and a fresh
 * adapter. The search box filters a copy of channelist, and clearing it reloads everything. Bus
 * events trigger a reload or a request for a group head image. The "model" intent extra switches
 * item clicks and the right bar button between opening a chat and returning a group id.
 */
package cn.com.quarelor.ldbook;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.GroupListAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.GroupHeadImageEvent;
import cn.com.quarelor.ldbook.event.GroupListEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.query.Select;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 群组界面；
 * */
public class GroupListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		ConfigureTitleBar {

	/**
	 * Rows currently shown: a "my groups" header, the user's own groups, a "joined groups" header,
	 * then everyone else's groups. Search filters a copy of this list.
	 */
	private List<ChannelPojo> channelist = new ArrayList<ChannelPojo>();
	/**
	 * Groups whose uid is the current user; reassigned on each background load.
	 */
	private List<ChannelPojo> myGroups = new ArrayList<ChannelPojo>();
	private List<ChannelPojo> joinedGroups = new ArrayList<ChannelPojo>();
	private String searchString;
	private GroupListAdapter adapter;
	private ListView group_list;
	private EditText searchEditText;
	private ImageView searchImageView;
	private SharedPreferences loginshare;
	private Handler mHandler;
	/**
	 * Read from the "model" intent extra at the end of onCreate. "messagesearch" makes a click
	 * return the group id and hides the add button.
	 */
	String model = "";
	/**
	 * Posted 15 seconds before each load and removed when the load finishes. If it runs first, the
	 * user gets a retry-or-leave dialog.
	 */
	private Runnable timeOut = new Runnable() {

		@Override
		public void run() {
			showloadfaileddialog();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Keeps a pending timeout from showing a dialog on a destroyed activity.
		mHandler.removeCallbacks(timeOut);
		EventBus.getDefault().unregister(this);
	}

	private void showHasnoNetwork() {
		new TwDialogBuilder(this).setTitle(R.string.notice)
				.setMessage(getResources().getString(R.string.nonet))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						GroupListActivity.this.finish();
					}
				}).create().show();
	}

	private void showloadfaileddialog() {
		new TwDialogBuilder(this)
				.setTitle(R.string.notice)
				.setMessage(getResources().getString(R.string.load_fail_retry))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						// Retry runs the same load, which posts the timeout again.
						rxLoadchannelList();
					}
				})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								finish();
							}
						}).create().show();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Sets result 1 and finishes; the key is still passed to super afterwards.
			this.backClick();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backClick() {
		mHandler.removeCallbacks(timeOut);
		this.setResult(1);
		this.finish();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.group_layout);
		// Registered before the network check, so the early return still leaves a registration for
		// onDestroy to remove.
		EventBus.getDefault().register(this);
		mHandler = new Handler();
		initView();

		loginshare = this.getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
		// 判断网络是否链接；
		if (!NetworkUtil.isNetworkConnected(this)) {
			showHasnoNetwork();
			// Returning here skips initSearchview, so searchEditText stays null; onResume and the
			// back button check for that.
			return;
		}

		myGroups = new ArrayList<ChannelPojo>();
		joinedGroups = new ArrayList<ChannelPojo>();
		channelist.clear();
		rxLoadchannelList();
		initSearchview();
		// 清空临时缓存的聊天数据;
		clearIMCache();

		// Read after the load has started. This is safe for the click and bar handlers because the
		// load result arrives later on the main thread.
		model = getIntent().getStringExtra("model");
	}

	public void initView() {
		group_list = (ListView) findViewById(R.id.group_list);
		group_list.setOnItemClickListener(this);
	}

	public void initSearchview() {
		searchImageView = (ImageView) findViewById(R.id.cit_search_delete);
		searchEditText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
		setSearchPart();
	}

	/**
	 * Does nothing, and arms no timeout, unless the login preferences mark the user online and
	 * hold a non-empty uid.
	 */
	private void rxLoadchannelList() {
		if (!loginshare.getBoolean("isonline", false)) {
			return;
		}
		if (TextUtils.isEmpty(loginshare.getString("uid", ""))) {
			return;
		}
		mHandler.postDelayed(timeOut, 1000 * 15);
		new ExpandAsyncTask<Object, Void, Void>() {

			private final List<ChannelPojo> loaded = new ArrayList<ChannelPojo>();

			@SuppressLint("DefaultLocale")
			@Override
			protected Void doInBackground(final Object... params) {
				// Header rows for the two sections get only a name set here. With no channel id, a
				// click on them does nothing in onItemClick.
				ChannelPojo channelPojo = new ChannelPojo();
				channelPojo.setChannelName(getString(R.string.mygroups));
				ChannelPojo cPojo = new ChannelPojo();
				cPojo.setChannelName(getString(R.string.joingroups));
				// Splits channels by whether their uid equals the current account's user id, each
				// part ordered by cname.
				myGroups = new Select().from(ChannelPojo.class)
						.where("uid=?", MyApp.getInstance().getAccount().getUserid())
						.orderBy("cname").execute();
				joinedGroups = new Select().from(ChannelPojo.class)
						.where("uid !=?", MyApp.getInstance().getAccount().getUserid())
						.orderBy("cname").execute();
				loaded.add(channelPojo);
				loaded.addAll(myGroups);
				loaded.add(cPojo);
				loaded.addAll(joinedGroups);
				// 清空频道的缓存；
				IMCache.getInstance().clearChannels();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Cancels the retry dialog now that data arrived.
				mHandler.removeCallbacks(timeOut);
				channelist.clear();
				channelist.addAll(loaded);
				// The adapter gets its own copy, so later adapter changes from search do not alter
				// channelist.
				List<ChannelPojo> Adapterlist = new ArrayList<ChannelPojo>();
				Adapterlist.addAll(channelist);
				adapter = new GroupListAdapter(GroupListActivity.this, Adapterlist);
				group_list.setAdapter(adapter);
			}
		}.executeExpand();
	}

	/**
	 * Orders meetings by status, highest first, then by start time, earliest first. For example,
	 * statuses 2 and 1 give 1 - 2 = -1 for the status-2 item, so it comes first. Equal statuses
	 * with start times 100 and 50 put 50 first.
	 */
	public void sort(final List<MeetingPojo> list) {
		Collections.sort(list, new Comparator<MeetingPojo>() {
			@Override
			public int compare(final MeetingPojo arg0, final MeetingPojo arg1) {
				int result = arg1.getStatus() - arg0.getStatus();
				if (result == 0) {
					return (int) (arg0.getStartTime() - arg1.getStartTime());
				} else {
					return result;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public BarItem getLeft() {
		BarItem barItem = new BarItem();
		barItem.drawable = R.drawable.to_back;
		barItem.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before finishing, if the search box was ever set up.
				InputMethodManager inputMethodManager = (InputMethodManager) GroupListActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (searchEditText != null) {
					inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				}
				GroupListActivity.this.finish();
			}
		};
		return barItem;
	}

	@Override
	public String getBarTitle() {
		return getResources().getString(R.string.groups_list);
	}

	@Override
	public BarItem getRight() {
		// In message-search mode the bar has no right button.
		if ("messagesearch".equals(model)) {
			return null;
		}
		BarItem barItem = new BarItem();
		barItem.drawable = R.drawable.ic_add_local_contact70x70;
		barItem.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				// A PERSON_CHOOSE config of 1 picks ChoosePostActivity; any other value picks
				// ForwardActivity. Either one is opened in group-creation mode with request code
				// 3028.
				if (Constant.getValue("PERSON_CHOOSE", 0) == 1) {
					intent = new Intent(GroupListActivity.this, ChoosePostActivity.class);
				} else {
					intent = new Intent(GroupListActivity.this, ForwardActivity.class);
				}
				intent.putExtra("checked", true);
				intent.putExtra("model", "createGroup");
				GroupListActivity.this.startActivityForResult(intent, 3028);
			}
		};
		return barItem;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A row with a null or empty channel id, such as a section header, is ignored.
		String cid = adapter.getItem(position).getChannelId();
		if (!TextUtils.isEmpty(cid)) {
			// 判断是否关闭；
			ChannelPojo c = new Select().from(ChannelPojo.class).where("cid=?", cid)
					.executeSingle();
			// The database copy is checked, not the adapter row. A stored closed value of 0 blocks
			// opening and shows a toast with the group name.
			if (c != null && c.getClosed() == 0) {
				Toast.makeText(this,
						"【" + c.getChannelName() + "】"
								+ getResources().getString(R.string.closed), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			ChannelPojo pojo = adapter.getItem(position);
			// 判断是否是抄送搜索群组返回sid
			if ("messagesearch".equals(model)) {
				Intent intent = new Intent();
				intent.putExtra("targets", pojo.getChannelId());
				setResult(RESULT_OK, intent);
				finish();
			} else {
				if (pojo.getChannelId() != null) {
					// Otherwise a TalkerRow of type 1 is built from the group and posted on the
					// bus to open a chat with it.
					TalkerRow row = new TalkerRow();
					row.setName(pojo.getChannelName());
					row.setIcon(pojo.getIcon());
					row.setPid(pojo.getChannelId());
					row.setRowType(1);
					EventBus.getDefault().post(new ActionUserEvent(row, ""));
				}

			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(GroupListEvent event) {
		// Any GroupListEvent reloads the whole list from the database.
		channelist.clear();
		rxLoadchannelList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (searchEditText != null) {
			// Clearing the text on each resume fires afterTextChanged, which reloads the full
			// list.
			searchEditText.setText("");
		}
	}

	// 处理搜索；
	private void setSearchPart() {
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A non-empty string filters the current rows; an empty string hides the clear
				// icon and reloads everything.
				searchString = searchEditText.getText().toString();
				if (searchString.length() > 0) {
					searchImageView.setVisibility(View.VISIBLE);
					// The clear icon empties the box, which re-enters this watcher with an empty
					// string. Keyboard-hiding errors, such as having no focused view, are ignored.
					searchImageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							searchEditText.setText("");
							try {
								((InputMethodManager) GroupListActivity.this
										.getSystemService(Context.INPUT_METHOD_SERVICE))
										.hideSoftInputFromWindow(GroupListActivity.this
												.getCurrentFocus().getWindowToken(), 0);
							} catch (Exception e) {
							}
						}
					});
					setSearchLocalContactList(searchString);
				} else if (searchString.length() == 0) {
					searchImageView.setVisibility(View.GONE);
					channelist.clear();
					rxLoadchannelList();
				}
			}
		});
	}

	/**
	 * Filters a snapshot of channelist by case-sensitive substring match on the channel name, off
	 * the main thread. For example, "dev" matches "devteam" but not "Dev".
	 */
	private void setSearchLocalContactList(final String name) {
		if (!loginshare.getBoolean("isonline", false)) {
			return;
		}
		// Copied on the main thread so the background loop does not read the list while a reload
		// changes it.
		final List<ChannelPojo> all = new ArrayList<ChannelPojo>(channelist);
		new ExpandAsyncTask<Object, Void, List>() {
			@SuppressLint("DefaultLocale")
			@Override
			protected List<ChannelPojo> doInBackground(final Object... params) {
				List<ChannelPojo> list = new ArrayList<ChannelPojo>();
				for (ChannelPojo personPojo : all) {
					if (personPojo.getChannelName().contains(name)) {
						list.add(personPojo);
					}
				}
				return list;

			}

			@Override
			protected void onPostExecute(List result) {
				// The matches are added to the adapter's existing rows, not to channelist.
				adapter.addAll(result);
				adapter.notifyDataSetChanged();

			}
		}.executeExpand();

	}

	/**
	 * Empties the in-memory selection state kept in IMCache by the member-choosing screens.
	 */
	public void clearIMCache() {
		IMCache.getInstance().clearCheckRequest();
		IMCache.getInstance().clearSecondRequest();
		IMCache.getInstance().clearAddmenberModel();
		IMCache.getInstance().ClearchoosedeptMap();
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(GroupHeadImageEvent event) {
		Method.StrList list = event.getList();
		// Accounts with customized id "lyg" ask the server to draw an icon from name characters.
		// All others ask it to merge member avatar images.
		if ("lyg".equals(MyApp.getInstance().getCustomizedID())) {
			CreateHeadImg_LYG(list, event.getTargetFile());
		} else {
			CreateHeadImg(list, event.getTargetFile());
		}
	}

	/**
	 * 生成群头图片
	 * 
	 * @param list
	 * @param targetFile
	 */
	public void CreateHeadImg_LYG(Method.StrList list, String targetFile) {
		// Sends the group id and the last character of up to four members' names as "name". Names
		// shorter than two characters are skipped.
		int headNum = list.size();
		String url = Constant.WEB_URL() + "api/groupIcon";
		String name = "";
		for (int i = 0; i < list.size(); i++) {
			PersonPojo pojo = new Select().from(PersonPojo.class)
					.where("pid = ?", list.get(i)).executeSingle();
			if (pojo != null && !TextUtils.isEmpty(pojo.getName()) && pojo.getName().length() >= 2) {
				name += pojo.getName().substring(pojo.getName().length() - 1) + ",";
			}
			// Setting i to the list size ends the loop after the fourth member. With ten members,
			// only indices 0 to 3 are looked up.
			if (i == 3) {
				i = list.size();
			}
		}
		String nodeA_names = "";
		if (headNum <= 9) {
			nodeA_names = name;
		} else {
			nodeA_names = name;
		}
		// 参数不能最后带逗号
		if (!TextUtils.isEmpty(nodeA_names)) {
			// Drops the trailing comma. "B,D," becomes "B,D"; an empty string is left as is.
			nodeA_names = nodeA_names.substring(0, nodeA_names.length() - 1);
		}
		RequestParams params = new RequestParams();
		params.put("name", nodeA_names);
		params.put("gid", targetFile);
		MyApp.getInstance().getHttpClient()
				.post(this, url, params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						// Redraws the list on success so rows can show the new icon; both success
						// overloads do the same.
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String content,
							Throwable error) {
						super.onFailure(statusCode, headers, content, error);
						Logger.e("== PersonRequest == " + error.getMessage());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable error,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, error, errorResponse);
						Logger.e("== PersonRequest == " + error.getMessage());
					}
				});
	}

	/**
	 * 生成群头图片
	 * 
	 * @param list
	 * @param targetFile
	 */
	public void CreateHeadImg(Method.StrList list, String targetFile) {
		// Builds a GET-style query in the URL and posts it with empty params. imgPath is the icon
		// file names, targetFile is the group id and imgSize is the member count.
		int headNum = list.size();
		String url = C.NEW_BASE_URL
				+ "trueMoments/moments/mergeImg?imgPath=%s&targetFile=%s&imgSize=%s";
		String iconName = "";
		for (int i = 0; i < list.size(); i++) {
			PersonPojo pojo = new Select().from(PersonPojo.class)
					.where("pid = ?", list.get(i)).executeSingle();
			if (pojo != null && !TextUtils.isEmpty(pojo.getIcon())) {
				// Keeps the part of each icon URL after the first "icon/", joined by commas. For
				// example, ".../icon/a.png" gives "a.png".
				iconName += pojo.getIcon().split("icon/")[1] + ",";
			}

		}
		// 参数不能最后带逗号
		if (!TextUtils.isEmpty(iconName)) {
			iconName = iconName.substring(0, iconName.length() - 1);
		}
		// 最多合成9个头像
		String nodeA_names = "";
		// The size sent is capped at 9. Twelve members send imgSize=9, while every found icon name
		// is still listed.
		if (headNum <= 9) {
			nodeA_names = String.format(url, iconName, targetFile, String.valueOf(headNum));
		} else {
			nodeA_names = String.format(url, iconName, targetFile, String.valueOf(9));
		}
		RequestParams params = new RequestParams();
		MyApp.getInstance().getHttpClient()
				.post(this, nodeA_names, params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String content) {
						super.onSuccess(statusCode, headers, content);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String content,
							Throwable error) {
						super.onFailure(statusCode, headers, content, error);
						Logger.e("== PersonRequest == " + error.getMessage());
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable error,
							JSONObject errorResponse) {
						super.onFailure(statusCode, headers, error, errorResponse);
						Logger.e("== PersonRequest == " + error.getMessage());
					}
				});
	}

}
