/*
 * Shows a mailbox screen at one of two levels, chosen by the "level" argument. Level 0 is a fixed
 * menu of folders; tapping one reopens this same class in a new activity with level 1 and that
 * folder's drawable id. Level 1 lists that folder's mail, and the id in currentItem decides
 * everything. Inbox, sent and trash pages come from the server through requestMailData and
 * parseMailData, while outbox and drafts are read from the local MailDBModel table by
 * showMail(int). Both paths share pageIndex: resetting it to 0 replaces the list, and a loaded
 * page advances it. A broadcast receiver triggers reloads, and an edit mode with a bottom bar does
 * batch delete or restore.
 */
package cn.com.quarelor.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MailEditActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.mail.MailContent;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.mail.SendMailService;
import cn.com.quarelor.oa.models.MailDBModel;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.util.DisplayUtil;

import com.activeandroid.query.Select;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailMainFragament extends BaseFragment {
	/**
	 * Pull-to-refresh list, backed by itemAdapter at level 0 and by swipeAdapter at level 1.
	 */
	private XListView listView;
	/**
	 * Created only at level 0, so it stays null on list pages; itemListener checks it for that
	 * reason.
	 */
	private ItemAdapter itemAdapter;
	private String title;
	private TextView actionEditView;
	private String realName;
	private EditText searchET;
	private ImageView searchDelete;
	private BroadcastReceiver refershReceiver;
	/**
	 * Starts from the "mail_count" argument and is shown on the inbox menu entry when MAIL_TYPE is
	 * 1. It is decremented locally when an unread item is opened.
	 */
	private int unReadMailCount;
	private int level;// 0为邮箱首页 1为邮件列表页
	/**
	 * Drawable resource id of the open folder, and the key every branch compares against. It stays
	 * 0 at level 0.
	 */
	private int currentItem;
	/**
	 * Created only at level 1; every list-page method dereferences it without a null check.
	 */
	private SwipeAdapter swipeAdapter;
	private View emptyView;
	/**
	 * Zero-based number of the next page to load. The server request sends it as "column", and the
	 * local query multiplies it by 10 to get a row offset.
	 */
	private int pageIndex;
	/**
	 * Used only to post the delayed empty-view update at the end of showMail(int).
	 */
	private Handler handler;
	/**
	 * Null until a search is submitted or the field is cleared. Null or empty means no title
	 * filter in both the server request and the local query.
	 */
	private String searchText;
	/**
	 * Looked up only at level 1. It holds select all (button1), restore (button2) and delete
	 * (button3), and is shown only in edit mode.
	 */
	private View bottomBar;

	/**
	 * Handles a tap on a list row. The row's MailItem comes from the tag set in fillValues.
	 */
	private OnClickListener itemListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MailItem item = (MailItem) v.getTag();
			// Drafts open as TYPE_MAIL_DRAFT with their local row, not as a serialized item.
			if (currentItem == R.drawable.oa_mail_icon_draft) {
				MailDetailFragment.forward(getActivity(), MailConstants.TYPE_MAIL_DRAFT, item.dbModel);
			} else if (currentItem == R.drawable.oa_mail_icon_send && item.dbModel != null && item.dbModel.getSend_flag() == 1) {
				new TwDialogBuilder(getActivity()).setTitle(R.string.word_prompt).setMessage(R.string.oa_mail_resend).setPositiveButton(R.string.oa_resend, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						reSendMail(item);
					}
				}).setNegativeButton(R.string.oa_cancel, null).create().show();
			} else {
				Bundle args = new Bundle();
				args.putInt("drawable", currentItem);
				args.putSerializable("model", item);
				// Marks an unread inbox or sent item as read in memory before opening it, so the
				// unread marker and count update without any server call.
				if ((currentItem == R.drawable.oa_mail_icon_rec || currentItem == R.drawable.oa_mail_icon_sent) && item.isRead.equals("0")) {
					item.isRead = "1";
					unReadMailCount--;
					if (itemAdapter != null)
						itemAdapter.notifyDataSetChanged();
					swipeAdapter.notifyDataSetChanged();
				}
				FragmentUtil.navigateToInNewActivity(getActivity(), MailDetailFragment.class, args);
			}
		}
	};
	/**
	 * In edit mode, flips the row's selection, redraws the checkbox, then recomputes whether the
	 * bottom buttons are usable.
	 */
	private OnClickListener checkListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MailItem item = (MailItem) v.getTag();
			if (item.selected) {
				item.selected = false;
			} else {
				item.selected = true;
			}
			swipeAdapter.notifyDataSetChanged();
			bottomEnable();
		}
	};
	/**
	 * Handles the per-row open button. fillValues makes it visible only for failed outbox rows.
	 */
	private View.OnClickListener showListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MailItem item = (MailItem) v.getTag();
			if (currentItem == R.drawable.oa_mail_icon_sent) {
				Intent intent = new Intent(getActivity(), WebActivity.class);
				// MAIL_STATE_URL is a format string that receives the message id.
				String url = String.format(MailConstants.MAIL_STATE_URL(), item.messageId);
				intent.putExtra("urladdress", url);
				intent.putExtra("title", getString(R.string.oa_sign_condition));
				startActivity(intent);
			} else {
				Bundle arg = new Bundle();
				arg.putInt("drawable", currentItem);
				arg.putSerializable("model", item);
				FragmentUtil.navigateToInNewActivity(getActivity(), MailDetailFragment.class, arg);
			}
		}
	};

	/**
	 * Reads the title, unread count and level from the arguments. At level 0 it builds the folder
	 * menu, whose entries depend on configuration: SHOW_MAIL_EDIT adds the write entry, MAIL_TYPE
	 * 1 puts the unread count on the inbox, and MAIL_TZ_TYPE picks the trash label. At level 1 it
	 * only reads the folder id.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getArguments().getString("title");
		unReadMailCount = getArguments().getInt("mail_count");
		if (TextUtils.isEmpty(title)) {
			title = getString(R.string.oa_mailbox);
		}
		handler = new Handler();
		realName = MyOAApp.getInstance().getAccount().getRealName();
		level = getArguments() != null ? getArguments().getInt("level") : 0;
		if (level == 0) {
			itemAdapter = new ItemAdapter(getActivity());
			if (Constant.getValue("SHOW_MAIL_EDIT", 0) == 1) {
				itemAdapter.addItem(new MailItem(R.drawable.oa_mail_icon_write, getString(R.string.oa_write_mail), 0));
			}
			if (Constant.getValue("MAIL_TYPE", 0) == 1) {
				itemAdapter.addItem(new MailItem(R.drawable.oa_mail_icon_rec, getString(R.string.oa_mail_rec), unReadMailCount));
			} else {
				itemAdapter.addItem(new MailItem(R.drawable.oa_mail_icon_rec, getString(R.string.oa_mail_rec), 0));

			}
			itemAdapter.addItem(new MailItem(R.drawable.oa_mail_icon_send, getString(R.string.oa_mail_send), 0));
			itemAdapter.addItem(new MailItem(R.drawable.oa_mail_icon_sent, getString(R.string.oa_mail_sent), 0));
			itemAdapter.addItem(new MailItem(R.drawable.oa_mail_icon_draft, getString(R.string.oa_mail_draft), 0));
			if (Constant.getValue("MAIL_TZ_TYPE", 0) == 1) {
				itemAdapter.addItem(new MailItem(R.drawable.oa_mail_icon_trash, getString(R.string.oa_mail_recycle_tz), 0));
			} else {
				itemAdapter.addItem(new MailItem(R.drawable.oa_mail_icon_trash, getString(R.string.oa_mail_recycle), 0));
			}
		} else {
			swipeAdapter = new SwipeAdapter(getActivity());
			currentItem = getArguments().getInt("drawable");
		}
		// Registered at both levels, but onReceive acts only at level 1.
		IntentFilter filter = new IntentFilter("cn.com.quarelor.mobileOffice_standard.mail_state_action");
		refershReceiver = new RefershReceiver();
		getActivity().registerReceiver(refershReceiver, filter);
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreate; each happens once per fragment instance.
		super.onDestroy();
		if (refershReceiver != null) {
			getActivity().unregisterReceiver(refershReceiver);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Back action. It hides the keyboard first because the search field may still hold focus
		// when the screen closes.
		setHomeAction(new ActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public void performAction(View view) {
				if (searchET != null) {
					InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
				}
				finish();
			}

			@Override
			public String getTitleMsg() {
				// On a list page the title is the folder name passed by the level-0 click handler.
				if (level == 1) {
					return getArguments().getString("name");
				} else {
					return title;
				}
			}

			@Override
			public String getTitle() {
				return null;
			}
		});
		// The edit toggle exists only on list pages. It switches the adapter's edit mode, swaps
		// its own label between edit and cancel, and shows or hides the bottom bar.
		if (level == 1) {
			actionEditView = (TextView) addRightAction(new ActionBar.Action() {

				@Override
				public int getDrawable() {
					return 0;
				}

				@Override
				public void performAction(View view) {
					if (swipeAdapter != null) {
						if (swipeAdapter.isEditModel()) {
							swipeAdapter.setEditModel(false);
							actionEditView.setText(R.string.oa_edit);
							bottomBar.setVisibility(View.GONE);
						} else {
							swipeAdapter.setEditModel(true);
							actionEditView.setText(R.string.oa_cancel);
							bottomBar.setVisibility(View.VISIBLE);
						}
					}
				}

				@Override
				public String getTitle() {
					return getString(R.string.oa_edit);
				}

				@Override
				public String getTitleMsg() {
					return null;
				}
			});
		}
		addRightAction(new ActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.oa_mail_icon_write;
			}

			@Override
			public void performAction(View view) {
				Intent intent = new Intent(getActivity(), MailEditActivity.class);
				startActivity(intent);
				// When MAIL_TYPE is 1, this screen closes after opening the editor.
				if (Constant.getValue("MAIL_TYPE", 0) == 1) {
					finish();
				}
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
		View rootView = inflater.inflate(R.layout.oa_search_listview, container, false);
		initLoadImg((TextView) rootView.findViewById(R.id.load));
		// Initialised and then hidden right away, so the indicator starts off until a load begins.
		dismissLoadImg();
		emptyView = rootView.findViewById(R.id.text);
		listView = (XListView) rootView.findViewById(android.R.id.list);
		// Turns off the list transition effect only when the configured app name contains a
		// particular string.
		if (Constant.getValue("APP_NAME").contains("高淳")) {
			listView.setTransitionEffect(0);
		}
		// Menu page: no search and no pulling. A 40dp spacer and a 1px divider go above the
		// entries, and a divider plus the user's real name go below them.
		if (level == 0) {
			rootView.findViewById(R.id.search_bar).setVisibility(View.GONE);
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			rootView.findViewById(R.id.search_bar).setVisibility(View.GONE);
			LinearLayout headerContainer = new LinearLayout(getActivity());
			headerContainer.setOrientation(LinearLayout.VERTICAL);
			View space = new View(getActivity());
			space.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Utils.convertDIP2PX(getActivity(), 40)));
			headerContainer.addView(space);

			View view = new View(getActivity());
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
			view.setLayoutParams(params);
			view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lib_text_gary));
			headerContainer.addView(view);
			listView.addHeaderView(headerContainer);

			LinearLayout footerContainer = new LinearLayout(getActivity());
			footerContainer.setOrientation(LinearLayout.VERTICAL);
			view = new View(getActivity());
			view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lib_text_gary));
			// Reuses the same 1px layout params as the header divider.
			view.setLayoutParams(params);
			footerContainer.addView(view);
			TextView footer = new TextView(getActivity());
			footer.setTextSize(14);
			int p = DisplayUtil.convertDIP2PX(10);
			footer.setPadding(p, p, p, p);
			footer.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_text_dark));
			footer.setText(realName);
			footerContainer.addView(footer);
			listView.addFooterView(footerContainer);
			listView.setAdapter(itemAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Header and footer views were added without data, so tapping them returns
					// null here and is ignored.
					MailItem item = (MailItem) parent.getItemAtPosition(position);
					if (item == null) {
						return;
					}
					if (item.drawable == R.drawable.oa_mail_icon_write) {
						Intent intent = new Intent(getActivity(), MailEditActivity.class);
						startActivity(intent);
						if (Constant.getValue("MAIL_TYPE", 0) == 1) {
							finish();
						}
						return;
					}
					Bundle args = new Bundle();
					args.putInt("level", 1);
					if (item == null) {
						return;
					}
					args.putInt("drawable", item.drawable);
					args.putString("name", item.title);
					// Opens the same fragment class at level 1, passing the folder's drawable id
					// and title. With MAIL_TYPE 1 the menu then closes.
					FragmentUtil.navigateToInNewActivity(getActivity(), MailMainFragament.class, args);
					if (Constant.getValue("MAIL_TYPE", 0) == 1) {
						finish();
					}
				}
			});
		} else {
			listView.setPullLoadEnable(true);
			listView.setPullRefreshEnable(true);
			// Pull down reloads from page 0 through pullDown; pull up appends the next page
			// through pullUp.
			listView.setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					pullDown();
				}

				@Override
				public void onLoadMore() {
					pullUp();
				}
			});
			// Lets only one row stay swiped open at a time.
			swipeAdapter.setMode(Attributes.Mode.Single);
			listView.setAdapter(swipeAdapter);
			bottomBar = rootView.findViewById(R.id.layout_bottom);
			bottomBar.findViewById(R.id.button1).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Select all marks every loaded item. Items not yet paged in are not included.
					int count = swipeAdapter.getCount();
					for (int i = 0; i < count; i++) {
						swipeAdapter.getItem(i).selected = true;
					}
					swipeAdapter.notifyDataSetChanged();
					bottomEnable();
				}
			});
			bottomBar.findViewById(R.id.button2).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					List<MailItem> items = new ArrayList<MailItem>();
					int count = swipeAdapter.getCount();
					for (int i = 0; i < count; i++) {
						MailItem mailItem = swipeAdapter.getItem(i);
						if (mailItem.selected) {
							items.add(mailItem);
						}
					}
					// Restore uses flag 2, the revert endpoint. The button is visible only in the
					// trash, see below.
					deleteMailRequest(items, 2);
				}
			});
			TextView deleteView = (TextView) bottomBar.findViewById(R.id.button3);
			// Outbox, drafts and trash relabel the delete button.
			if (currentItem == R.drawable.oa_mail_icon_send || currentItem == R.drawable.oa_mail_icon_draft || currentItem == R.drawable.oa_mail_icon_trash) {
				deleteView.setText(R.string.oa_remove_fail);
			}
			bottomBar.findViewById(R.id.button3).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention).setMessage(R.string.oa_to_delete_mail).setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							List<MailItem> items = new ArrayList<MailItem>();
							int count = swipeAdapter.getCount();
							for (int i = 0; i < count; i++) {
								MailItem mailItem = swipeAdapter.getItem(i);
								if (mailItem.selected) {
									items.add(mailItem);
								}
							}
							// Inbox and sent delete through flag 0, trash through flag 1. Outbox
							// and drafts only delete their local rows and then reload from the
							// database.
							if (currentItem == R.drawable.oa_mail_icon_rec) {
								deleteMailRequest(items, 0);
							} else if (currentItem == R.drawable.oa_mail_icon_trash) {
								deleteMailRequest(items, 1);
							} else if (currentItem == R.drawable.oa_mail_icon_sent) {
								deleteMailRequest(items, 0);
							} else {
								for (MailItem mailItem : items) {
									if (mailItem.dbModel != null) {
										mailItem.dbModel.delete();
									}
								}
								showMail();
							}
						}
					}).setNegativeButton(R.string.oa_cancel, null).create().show();
				}
			});
			searchET = (EditText) rootView.findViewById(R.id.search);
			// Puts focus on the list so the search field does not take it and raise the keyboard
			// on open.
			listView.requestFocus();
			searchET.setHint(R.string.oa_search);
			searchDelete = (ImageView) rootView.findViewById(R.id.search_delete);
			searchDelete.setVisibility(View.GONE);
			searchDelete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					searchET.setText("");
				}
			});
			initSearch();
			// First load: server folders show the spinner and request page 0, and local folders
			// query the database.
			if (currentItem == R.drawable.oa_mail_icon_trash || currentItem == R.drawable.oa_mail_icon_rec || currentItem == R.drawable.oa_mail_icon_sent) {
				showLoadImg();
				pageIndex = 0;
				requestMailData();
			} else {
				pageIndex = 0;
				showMail();
			}
			if (currentItem == R.drawable.oa_mail_icon_trash) {
				bottomBar.findViewById(R.id.button2).setVisibility(View.VISIBLE);
			} else {
				bottomBar.findViewById(R.id.button2).setVisibility(View.GONE);
			}
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (listView != null) {
			listView.requestFocus();
		}
	}

	/**
	 * Typing only toggles the clear button. Clearing the text resets searchText and reloads page
	 * 0. A search actually runs only on the keyboard's search action or Enter.
	 */
	private void initSearch() {
		searchET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(searchET.getText())) {
					searchDelete.setVisibility(View.VISIBLE);
				} else {
					searchText = "";
					searchDelete.setVisibility(View.GONE);
					if (currentItem == R.drawable.oa_mail_icon_trash || currentItem == R.drawable.oa_mail_icon_rec || currentItem == R.drawable.oa_mail_icon_sent) {
						showLoadImg();
						pageIndex = 0;
						requestMailData();
					} else {
						pageIndex = 0;
						showMail();
					}
				}
			}
		});
		searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					// A hardware Enter sends both a down and an up event. Acting only on
					// ACTION_UP, or on the search action with no event, runs the search once while
					// still consuming both events.
					if ((event != null && event.getAction() == KeyEvent.ACTION_UP) || (actionId == EditorInfo.IME_ACTION_SEARCH && event == null)) {
						searchText = searchET.getText().toString();
						InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
						if (currentItem == R.drawable.oa_mail_icon_trash || currentItem == R.drawable.oa_mail_icon_rec || currentItem == R.drawable.oa_mail_icon_sent) {
							showLoadImg();
							pageIndex = 0;
							requestMailData();
						} else {
							// showMail() resets pageIndex itself, so it is not reset here.
							showMail();
						}
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Builds the JSON body for the mail list request. With searchText null, org.json's put removes
	 * the "title" key, so no filter is sent.
	 */
	private String requestParams(int type, String title) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", type);
		jsonObject.put("pagesize", MailConstants.PAGE_SIZE);
		jsonObject.put("column", pageIndex);
		jsonObject.put("title", title);
		jsonObject.put("userId", MyOAApp.getInstance().getAccount().getUserId());
		return jsonObject.toString();
	}

	/**
	 * Does nothing for outbox or drafts. The folder id is mapped to the server's list type.
	 */
	private void requestMailData() {
		if (currentItem == R.drawable.oa_mail_icon_rec || currentItem == R.drawable.oa_mail_icon_trash || currentItem == R.drawable.oa_mail_icon_sent) {
			int type = MailConstants.MAIL_TYPE_REC;// 0收件；1发件；3回收站
			if (currentItem == R.drawable.oa_mail_icon_rec) {
				type = MailConstants.MAIL_TYPE_REC;
			} else if (currentItem == R.drawable.oa_mail_icon_sent) {
				type = MailConstants.MAIL_TYPE_SENT;
			} else {
				type = MailConstants.MAIL_TYPE_TRASH;
			}
			showLoadImg();
			try {
				getHttpClient();
				// The "list" tag identifies this request in OkHttpUtils. On success the array is
				// parsed; any parse error is caught here and leaves the list as it was.
				OkHttpUtils.postString().tag("list").url(MailConstants.MAIL_LIST()).content(requestParams(type, searchText)).build().execute(new MyAsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String t) {
						try {
							dismissLoadImg();
							JSONArray jsonArray = new JSONArray(t);
							parseMailData(jsonArray, !TextUtils.isEmpty(searchText));
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable t) {
						// The callback can arrive after the fragment is detached. Without this
						// check getString would fail.
						if (getActivity() != null) {
							showToast(getString(R.string.oa_fail_request));
							dismissLoadImg();
							listView.stopLoadMore();
							listView.stopRefresh();
						}
					}
				});
			} catch (Exception e) {
				dismissLoadImg();
			}
		}
	}

	/**
	 * Turns one server page into MailItems. Every listed key is required, so one missing field
	 * throws and aborts the whole page.
	 */
	private void parseMailData(JSONArray data, boolean isSearch) throws JSONException {
		List<MailItem> mailItems = new ArrayList<MailItem>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject jsonObject = data.getJSONObject(i);
			MailItem item = new MailItem();
			item.date = jsonObject.getString("date");
			item.title = jsonObject.getString("title");
			item.desc = jsonObject.getString("desc");
			item.isRead = jsonObject.getString("isRead");
			item.isHaveAttach = jsonObject.getString("isHaveAttach");
			item.messageId = jsonObject.getString("messageId");
			item.otherName = jsonObject.getJSONObject("from").getString("name");
			item.otherId = jsonObject.getJSONObject("from").getString("id");
			mailItems.add(item);
		}
		// Page 0 replaces the current rows and stops the refresh header; later pages are appended
		// and stop the load-more footer.
		if (pageIndex == 0) {
			swipeAdapter.clear();
			listView.stopRefresh();
			listView.setRefreshTime(Utils.getTime());
		} else {
			listView.stopLoadMore();
		}
		// A page shorter than PAGE_SIZE is taken as the last page and disables further load-more.
		// A full page leaves it on, even if the next page comes back empty.
		if (mailItems.size() < MailConstants.PAGE_SIZE) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
		// Advances only after a page was parsed, so a failed request repeats the same page on the
		// next pull up.
		pageIndex++;
		swipeAdapter.addAll(mailItems);
		swipeAdapter.notifyDataSetChanged();
		if (swipeAdapter.getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}

	}

	/**
	 * Adapter for the level-0 folder menu. The count badge appears only when MAIL_TYPE is 1 and
	 * the item's count is above 0, and the last row hides its divider.
	 */
	private class ItemAdapter extends EnhancedAdapter<MailItem> {
		private LayoutInflater inflater;

		public ItemAdapter(Context context) {
			super(context);
			inflater = LayoutInflater.from(context);
		}

		@Override
		protected void bindView(View view, Context context, int position) {
			ViewHolder holder = (ViewHolder) view.getTag();
			MailItem item = getItem(position);
			holder.titleView.setText(item.title);
			if (Constant.getValue("MAIL_TYPE", 0) == 1) {
				holder.mailCount.setText("" + item.count);
				if (item.count > 0) {
					holder.mailCount.setVisibility(View.VISIBLE);
				} else {
					holder.mailCount.setVisibility(View.GONE);
				}
			} else {
				holder.mailCount.setVisibility(View.GONE);
			}
			if (position == getCount() - 1) {
				holder.lineView.setVisibility(View.GONE);
			} else {
				holder.lineView.setVisibility(View.VISIBLE);
			}
			holder.imgView.setImageResource(item.drawable);
		}

		@Override
		protected View newView(Context context, int position, ViewGroup parent) {
			View view = inflater.inflate(R.layout.oa_mail_item_layout, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) view.findViewById(R.id.title);
			viewHolder.mailCount = (TextView) view.findViewById(R.id.mail_count);
			viewHolder.lineView = view.findViewById(R.id.line);
			viewHolder.imgView = (ImageView) view.findViewById(R.id.img);
			view.setTag(viewHolder);
			return view;
		}

		private class ViewHolder {
			TextView titleView, mailCount;
			View lineView;
			ImageView imgView;
		}
	}

	/**
	 * Reloads page 0 on a mail-state broadcast. Outbox and sent always reload; other folders
	 * reload only when the int extra "model" equals their drawable id.
	 */
	private class RefershReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (level == 1) {
				int drawable = intent.getIntExtra("model", 0);
				if (currentItem == R.drawable.oa_mail_icon_sent || currentItem == R.drawable.oa_mail_icon_send) {
					pullDown();
				} else if (currentItem == drawable) {
					pullDown();
				}
			}
		}
	}

	/**
	 * Adapter for list pages. clear and addAll only change dataList, so each caller must call
	 * notifyDataSetChanged itself.
	 */
	private class SwipeAdapter extends BaseSwipeAdapter {
		private List<MailItem> dataList = new ArrayList<MailItem>();
		private boolean editModel;

		public List<MailItem> getAll() {
			return dataList;
		}

		/**
		 * Changing edit mode redraws every row so the checkboxes appear or disappear.
		 */
		public void setEditModel(boolean editModel) {
			this.editModel = editModel;
			notifyDataSetChanged();
		}

		public boolean isEditModel() {
			return editModel;
		}

		public SwipeAdapter(Context context) {
		}

		public void clear() {
			dataList.clear();
		}

		public void addAll(List<MailItem> dataList) {
			this.dataList.addAll(dataList);
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public View generateView(int position, ViewGroup parent) {
			// Wires every listener once per created view. The MailItem for the current position is
			// attached as tags in fillValues, and each listener reads it back from v.getTag().
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.oa_mail_swipe_layout, null);
			SwipeLayout swipeLayout = (SwipeLayout) view.findViewById(getSwipeLayoutResourceId(position));
			swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.rootView = view.findViewById(R.id.root);
			viewHolder.rootView.setOnClickListener(itemListener);
			viewHolder.editView = (ImageView) view.findViewById(R.id.nameEdit);
			viewHolder.titleView = (TextView) view.findViewById(R.id.title);
			viewHolder.statusView = (TextView) view.findViewById(R.id.status);
			viewHolder.contentView = (TextView) view.findViewById(R.id.content);
			viewHolder.dateView = (TextView) view.findViewById(R.id.date);
			viewHolder.nameView = (TextView) view.findViewById(R.id.name);
			viewHolder.lineView = view.findViewById(R.id.line);
			viewHolder.mainView = view.findViewById(R.id.main);
			viewHolder.showView = (TextView) view.findViewById(R.id.btn_open);
			viewHolder.removeBtn = (TextView) view.findViewById(R.id.remove);
			viewHolder.deleteBtn = (TextView) view.findViewById(R.id.delete_btn);
			viewHolder.removeBtn.setOnClickListener(removeListener);
			viewHolder.deleteBtn.setOnClickListener(deleteListener);
			viewHolder.editView.setOnClickListener(checkListener);
			viewHolder.swipeLayout = swipeLayout;
			view.setTag(viewHolder);
			viewHolder.showView.setOnClickListener(showListener);
			return view;
		}

		@Override
		public void fillValues(int position, View convertView) {
			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			MailItem item = dataList.get(position);
			viewHolder.rootView.setTag(item);
			viewHolder.titleView.setText(item.title);
			viewHolder.contentView.setText(Html.fromHtml(item.desc));
			if (TextUtils.isEmpty(item.otherName)) {
				viewHolder.nameView.setText(realName);
			} else {
				viewHolder.nameView.setText(item.otherName);
			}
			// Values longer than 10 characters are cut to their first 16, which keeps the date,
			// hours and minutes of a date-time string that includes seconds.
			if (item.date.length() > 10) {
				viewHolder.dateView.setText(item.date.substring(0, 16));
			} else {
				viewHolder.dateView.setText(item.date);
			}
			// The unread marker is shown only in the inbox.
			if (item.isRead.equals("0") && currentItem == R.drawable.oa_mail_icon_rec) {
				viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.oa_mall_status_unread, 0, 0, 0);
			} else {
				viewHolder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			if (item.isHaveAttach.equals("0")) {
				viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.oa_mall_status_attach, 0, 0, 0);
			}
			if (position == getCount() - 1) {
				viewHolder.lineView.setVisibility(View.GONE);
			} else {
				viewHolder.lineView.setVisibility(View.VISIBLE);
			}
			// Inbox and sent show a remove button that goes through removeListener with flag 1.
			// Trash relabels it as restore and labels the delete button as permanent removal.
			// Outbox and drafts hide remove and keep only the local delete.
			if (currentItem == R.drawable.oa_mail_icon_rec || currentItem == R.drawable.oa_mail_icon_trash || currentItem == R.drawable.oa_mail_icon_sent) {
				viewHolder.removeBtn.setVisibility(View.VISIBLE);
				if (currentItem == R.drawable.oa_mail_icon_rec || currentItem == R.drawable.oa_mail_icon_sent) {
					viewHolder.removeBtn.setText(R.string.oa_remove_fail);
				} else {
					viewHolder.removeBtn.setText(R.string.oa_restore);
					viewHolder.deleteBtn.setText(R.string.oa_remove_fail);
				}
			} else {
				viewHolder.removeBtn.setVisibility(View.GONE);
				viewHolder.deleteBtn.setText(R.string.oa_remove_fail);
			}
			viewHolder.removeBtn.setTag(item);
			viewHolder.deleteBtn.setTag(item);
			viewHolder.editView.setTag(item);
			viewHolder.showView.setVisibility(View.GONE);
			// Local rows with mode_flag 0 (outbox) show a status from send_flag: 0 shows sending,
			// 1 shows failed plus the open button, and anything else is blank.
			if (item.dbModel != null) {
				if (item.dbModel.getMode_flag() == 0) {
					if (item.dbModel.getSend_flag() == 0) {
						viewHolder.statusView.setText(R.string.oa_sending);
					} else if (item.dbModel.getSend_flag() == 1) {
						viewHolder.statusView.setText(R.string.oa_send_fail);
						viewHolder.showView.setVisibility(View.VISIBLE);
						viewHolder.showView.setTag(item);
					} else {
						viewHolder.statusView.setText("");
					}
				} else {
					viewHolder.statusView.setText("");
				}
			} else {
				// In the sent folder the open button gets its tag and label but is still kept
				// hidden.
				if (currentItem == R.drawable.oa_mail_icon_sent) {
					viewHolder.showView.setTag(item);
					viewHolder.showView.setText(R.string.oa_view);
					viewHolder.showView.setVisibility(View.GONE);
				} else {
					viewHolder.statusView.setText("");
				}
			}
			if (editModel) {
				viewHolder.editView.setVisibility(View.VISIBLE);
				viewHolder.editView.setSelected(item.selected);
			} else {
				viewHolder.editView.setVisibility(View.GONE);
			}
			// A recycled row may still be swiped open from the item it showed before. Closing it
			// here prevents a new item from appearing open.
			viewHolder.swipeLayout.close(true);
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public MailItem getItem(int position) {
			// Out-of-range positions return null; callers that loop from 0 to getCount never hit
			// this.
			if (position < 0 || position >= getCount())
				return null;
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ViewHolder {
			TextView removeBtn;
			TextView titleView, contentView, dateView, nameView, statusView, showView;
			View lineView, mainView;
			ImageView editView;
			TextView deleteBtn;
			SwipeLayout swipeLayout;
			View rootView;
		}
	}

	/**
	 * Enables the delete and restore buttons and colours them blue as soon as one selected item is
	 * found. If none is selected, both are disabled and greyed.
	 */
	private void bottomEnable() {
		TextView doneView = (TextView) bottomBar.findViewById(R.id.button3);
		TextView removeView = (TextView) bottomBar.findViewById(R.id.button2);
		int count = swipeAdapter.getCount();
		for (int i = 0; i < count; i++) {
			if (swipeAdapter.getItem(i).selected) {
				doneView.setEnabled(true);
				doneView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_blue_color));
				removeView.setEnabled(true);
				removeView.setTextColor(ContextCompat.getColor(getContext(), R.color.oa_blue_color));
				return;
			}
		}
		doneView.setEnabled(false);
		doneView.setTextColor(ContextCompat.getColor(getContext(), R.color.lib_text_gary));
		removeView.setEnabled(false);
		removeView.setTextColor(ContextCompat.getColor(getContext(), R.color.lib_text_gary));
	}

	/**
	 * Sums the "size" of every attachment in the stored JSON. Above 10 * 1024 * 1024 = 10485760
	 * bytes, for example 6 MiB + 5 MiB = 11 MiB, the user must confirm first. After the handoff to
	 * SendMailService the local outbox row is deleted.
	 */
	private void reSendMail(MailItem item) {
		try {
			if (!TextUtils.isEmpty(item.dbModel.getMail_attach())) {
				JSONArray jsonArray = new JSONArray(item.dbModel.getMail_attach());
				long fileLength = 0;
				for (int i = 0; i < jsonArray.length(); i++) {
					new MailContent.AttachFile();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					fileLength += jsonObject.getLong("size");
				}
				if (fileLength > 1024 * 1024 * 10) {
					new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention).setMessage(R.string.oa_attachment_over).setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								SendMailService.getInstance().sendMail(item.dbModel.getMail_attach(), new JSONObject(item.dbModel.getMail_body()));
								item.dbModel.delete();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).setNegativeButton(R.string.oa_cancel, null).create().show();
					return;
				}
			}
			SendMailService.getInstance().sendMail(item.dbModel.getMail_attach(), new JSONObject(item.dbModel.getMail_body()));
			item.dbModel.delete();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the message ids of the given items in one request. Flag 0 uses DELETE_MAIL, 1
	 * DELETE_RECYCLE_MAIL and 2 REVERT_MAIL. An empty or null list sends nothing.
	 */
	private void deleteMailRequest(List<MailItem> items, final int flag) {
		if (items == null || items.isEmpty()) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject();
			JSONArray ids = new JSONArray();
			int i = 0;
			for (MailItem item : items) {
				// Fills the array by explicit index, keeping the order of the items.
				ids.put(i++, item.messageId);
			}
			jsonObject.put("messageIds", ids);
			showLoadImg();
			String url = MailConstants.DELETE_MAIL();
			if (flag == 1) {
				url = MailConstants.DELETE_RECYCLE_MAIL();
			} else if (flag == 2) {
				url = MailConstants.REVERT_MAIL();
			}
			getHttpClient();
			OkHttpUtils.postString().url(url).content(jsonObject.toString()).build().execute(new MyAsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String t) {
					try {
						dismissLoadImg();
						// Success is read from the word "success" appearing anywhere in the
						// response text. The list is then reloaded from page 0.
						if (t.contains("success")) {
							pageIndex = 0;
							requestMailData();
						} else {
							// Flag 2 reports a restore failure; flags 0 and 1 report a delete
							// failure.
							if (flag == 2) {
								showToast(getString(R.string.oa_restore_fail));
							} else {
								showToast(getString(R.string.oa_delete_fail));
							}
						}
					} catch (Exception e) {
						if (flag == 2) {
							showToast(getString(R.string.oa_restore_fail));
						} else {
							showToast(getString(R.string.oa_delete_fail));
						}
					}
				}

				@Override
				public void onFailure(Throwable t) {
					super.onFailure(t);
					dismissLoadImg();
					if (flag == 2) {
						showToast(getString(R.string.oa_restore_fail));
					} else {
						showToast(getString(R.string.oa_delete_fail));
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Handles the swipe remove button. In the trash it restores (flag 2); elsewhere it sends flag
	 * 1.
	 */
	private OnClickListener removeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final MailItem item = (MailItem) v.getTag();
			if (currentItem == R.drawable.oa_mail_icon_trash) {
				new TwDialogBuilder(getActivity()).setTitle(R.string.word_prompt).setMessage(R.string.oa_restore_mail_tip).setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<MailItem> items = new ArrayList<MailItem>();
						items.add(item);
						deleteMailRequest(items, 2);
					}
				}).setNegativeButton(R.string.oa_cancel, null).create().show();
			} else {
				new TwDialogBuilder(getActivity()).setTitle(R.string.word_prompt).setMessage(R.string.oa_remove_mail_tip).setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<MailItem> items = new ArrayList<MailItem>();
						items.add(item);
						deleteMailRequest(items, 1);
					}
				}).setNegativeButton(R.string.oa_cancel, null).create().show();
			}
		}
	};
	/**
	 * Handles the swipe delete button after confirmation. Trash uses flag 1, inbox and sent use
	 * flag 0, and outbox or drafts delete the local row and reload.
	 */
	private OnClickListener deleteListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final MailItem item = (MailItem) v.getTag();
			new TwDialogBuilder(getActivity()).setTitle(R.string.word_prompt).setMessage(R.string.oa_delete_mail_tip).setPositiveButton(R.string.oa_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (currentItem == R.drawable.oa_mail_icon_trash) {
						List<MailItem> items = new ArrayList<MailItem>();
						items.add(item);
						deleteMailRequest(items, 1);
					} else if (currentItem == R.drawable.oa_mail_icon_rec || currentItem == R.drawable.oa_mail_icon_sent) {
						List<MailItem> items = new ArrayList<MailItem>();
						items.add(item);
						deleteMailRequest(items, 0);
					} else {
						item.dbModel.delete();
						showMail();
					}
				}
			}).setNegativeButton(R.string.oa_cancel, null).create().show();
		}
	};

	/**
	 * Reloads a local folder from page 0. The outbox reads mode_flag 0 and drafts read mode_flag
	 * 2; other folders are left unchanged.
	 */
	private void showMail() {
		if (currentItem == R.drawable.oa_mail_icon_send) {
			swipeAdapter.clear();
			pageIndex = 0;
			showMail(0);
		} else if (currentItem == R.drawable.oa_mail_icon_draft) {
			swipeAdapter.clear();
			pageIndex = 0;
			showMail(2);
		}
	}

	/**
	 * Loads one page of 10 local rows, newest first by Id, for the given mode_flag and current
	 * user. The limit string is offset then count: pageIndex 2 gives "20,10", so rows 21 to 30.
	 */
	private void showMail(int flag) {
		try {
			List<MailDBModel> mailDBModels;
			if (TextUtils.isEmpty(searchText)) {
				mailDBModels = new Select().from(MailDBModel.class).where("mode_flag=? and user_id=?", flag, MyOAApp.getInstance().getAccount().getUserId()).limit(pageIndex * 10 + ",10").orderBy("Id desc").execute();
			} else {
				mailDBModels = new Select().from(MailDBModel.class).where("mode_flag=? and user_id=? and mail_title like ?", flag, MyOAApp.getInstance().getAccount().getUserId(), "%" + searchText + "%").limit(pageIndex * 10 + ",10").orderBy("Id desc").execute();
			}
			// A short page ends load-more. On page 0 the list is emptied first, so a folder that
			// has become empty shows no stale rows.
			if (mailDBModels.size() < 10) {
				if (pageIndex == 0) {
					swipeAdapter.clear();
					swipeAdapter.notifyDataSetChanged();
				}
				listView.setPullLoadEnable(false);
			}
			if (mailDBModels.size() == 0) {
				return;
			}
			List<MailItem> items = new ArrayList<MailItem>();
			for (MailDBModel mailDBModel : mailDBModels) {
				MailItem item = new MailItem();
				JSONObject jsonObject = new JSONObject(mailDBModel.getMail_body());
				item.title = jsonObject.getString("title");
				// Local mail is always treated as read. The attachment flag depends only on
				// whether the stored attachment string is empty.
				item.isRead = "1";
				item.isHaveAttach = TextUtils.isEmpty(mailDBModel.getMail_attach()) ? "0" : "1";
				// The stored time is a string of epoch milliseconds.
				item.date = MailConstants.getDateMinuteFormat(new Date(Long.parseLong(mailDBModel.getTime())));
				item.dbModel = mailDBModel;
				item.desc = mailDBModel.getMail_desc();
				try {
					JSONArray jsonArray = jsonObject.getJSONArray("to");
					if (jsonArray.length() > 0) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject recipient = jsonArray.getJSONObject(i);
							// One recipient shows just the name. With several, the first name plus
							// a suffix is used and the loop stops after the first entry.
							if (jsonArray.length() != 1) {
								item.otherName = recipient.getString("name") + "...等";
								break;
							}
							item.otherName = recipient.getString("name");
						}
					}
				} catch (Exception e) {
				}
				items.add(item);
			}
			if (pageIndex == 0) {
				swipeAdapter.clear();
				listView.setRefreshTime(Utils.getTime());
			}
			listView.stopRefresh();
			listView.stopLoadMore();
			// Advanced only when rows were found, because the empty case returned above.
			pageIndex++;
			swipeAdapter.addAll(items);
			swipeAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs even after the early return or an exception. After 500 ms it settles the empty
			// view and stops both pull indicators.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (swipeAdapter.getCount() == 0) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
					listView.stopRefresh();
					listView.stopLoadMore();
				}
			}, 500);
		}
	}

	/**
	 * Resets to page 0 before loading. Local folders call showMail(int) directly, which replaces
	 * the rows only once the new page is read.
	 */
	private void pullDown() {
		pageIndex = 0;
		if (currentItem == R.drawable.oa_mail_icon_send) {
			showMail(0);
		} else if (currentItem == R.drawable.oa_mail_icon_draft) {
			showMail(2);
		} else {
			requestMailData();
		}
	}

	/**
	 * Keeps pageIndex, so the next page is fetched and appended.
	 */
	private void pullUp() {
		if (currentItem == R.drawable.oa_mail_icon_send) {
			showMail(0);
		} else if (currentItem == R.drawable.oa_mail_icon_draft) {
			showMail(2);
		} else {
			requestMailData();
		}
	}

}
