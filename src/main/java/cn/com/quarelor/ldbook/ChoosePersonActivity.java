/*
 * Android screen that lets the user tick several contacts or pick one group, and returns the
 * chosen ids to its caller through setResult(1, ...). The "checked" extra picks the mode (it
 * defaults to true, meaning contacts). Contact mode queries the local database on a background
 * task and adds a spelling and index letter to each row. Group mode loads channels synchronously
 * and wraps each one as a PersonPojo flagged as a channel. Both modes fill sourcePojo and the
 * shared adapter; the search box and side bar then work on that data. Contact mode can open this
 * same activity in group mode and passes back whatever that child returns.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.MyForwardAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.query.Select;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 选人界面
 */
public class ChoosePersonActivity extends BaseActivity implements
		ConfigureTitleBar, AdapterView.OnItemClickListener {
	/**
	 * Loading indicator, shown before the contact query starts and hidden in onPostExecute.
	 */
	private ImageView loadView;
	/**
	 * Any failure while decoding the gif is swallowed, leaving the view as it was.
	 */
	private void showLoad() {
		try {
			GifDrawable drawable = new GifDrawable(getResources(),
					R.drawable.loading);
			loadView.setImageDrawable(drawable);
			loadView.setVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}
	private void dismiss() {
		try {
			loadView.setVisibility(View.GONE);
		} catch (Exception e) {

		}
	}
	/**
	 * Mode flag read from the "checked" extra: true means multi-select contacts, false means a
	 * single group pick. It picks the title, the right bar item, the visible widgets and the
	 * loader.
	 */
	private boolean check;
	private EditText searchText;

	@Override
	public String getBarTitle() {
		if(check)
		return getResources().getString(R.string.please_sel_person);
		else
			return getResources().getString(R.string.please_sel_group);
	}
	/**
	 * Sets up the cancel label again on every resume; finish() here sets no result, so the caller
	 * sees Android's default cancelled result unless one was set earlier.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		TextView textView = (TextView) findViewById(R.id.but_cancel);
		textView.setVisibility(View.VISIBLE);
		textView.setText(R.string.cancel);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
	}

	@Override
	public BarItem getLeft() {
		return null;
	}

	@Override
	public BarItem getRight() {
		// Group mode has no select-all item, because a tap there returns at once.
		if (!check) {
			return null;
		} else {
			BarItem item = new BarItem();
			item.drawable = -1;
			item.title = getResources().getString(R.string.sel_all);
			item.listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (adapter == null) {
						return;
					}
					// The button's label serves as the toggle state. Reading select-all, it checks
					// everyone and switches the label. Otherwise it calls checkNotCheckedPerson
					// and resets the label only once the count drops to zero.
					if (getResources().getString(R.string.sel_all).equals(
							rightBtn.getText().toString())) {
						adapter.checkAllPerson();
						rightBtn.setText(getResources().getString(
								R.string.sel_noall));
					} else {
						adapter.checkNotCheckedPerson();
						if (adapter.getCheckNum() == 0) {
							rightBtn.setText(getResources().getString(
									R.string.sel_all));
						}
					}
					// The finish button is shown only while something is checked, and the counter
					// text is refreshed with the current count.
					if (adapter.getCheckNum() == 0) {
						finishButton.setVisibility(View.INVISIBLE);
					} else {
						finishButton.setVisibility(View.VISIBLE);
					}

					hasText.setText(getString(R.string.has_check_contacts,
							adapter.getCheckNum()));
				}
			};
			return item;
		}
	}

	/**
	 * Full, unfiltered rows. Search filters from this list and checkedPersons scans it. It stays
	 * null until a loader has finished.
	 */
	private List<PersonPojo> sourcePojo;

	/**
	 * Chinese-locale collator, used only to break ties between names that share an index letter.
	 */
	private Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);

	/**
	 * Sorts by index letter first, as a plain string compare, then by name with the collator. For
	 * example, "B" rows come before "Z" rows, and two "Z" names are ordered by the collator.
	 */
	public void sort(List<PersonPojo> list) {
		Collections.sort(list, new Comparator<PersonPojo>() {

			@Override
			public int compare(PersonPojo lhs, PersonPojo rhs) {
				int first = lhs.getFirstLatter().compareTo(
						rhs.getFirstLatter());
				if (first == 0) {
					return cmp.compare(lhs.getName(), rhs.getName());
				} else {
					return first;
				}
			}
		});
	}

	private void loadPerson() {
		ExpandAsyncTask<Object, Void, List<PersonPojo>> task = new ExpandAsyncTask<Object, Void, List<PersonPojo>>() {

			@Override
			protected List<PersonPojo> doInBackground(Object... params) {
				// Excludes the current user's pid and limits rows to the account's cid and vid. An
				// empty rootId and "1" run the same query; any other rootId also filters on rid.
				List<PersonPojo> list = null;
				String rootId = MyApp.getInstance().getRootId();
				String cid = MyApp.getInstance().getAccount().getCid();
				String vid = MyApp.getInstance().getAccount().getVid();
				if (TextUtils.isEmpty(rootId)) {
					list = new Select()
							.from(PersonPojo.class)
							.where(
									"(pid!=?) and cid=? and vid=?",
									MyApp.getInstance().getAccount().getUserid(),
									cid, vid).orderBy("nick_name").execute();
				} else {
					if ("1".equals(rootId)) {
						list = new Select()
								.from(PersonPojo.class)
								.where(
										"(pid!=?) and cid=? and vid=?",
										MyApp.getInstance().getAccount().getUserid(),
										cid, vid).orderBy("nick_name")
								.execute();
					} else {						
						new Select()
								.from(PersonPojo.class)
								.where("cid=? and vid=? and rid=?", cid, vid, rootId).execute();
						list = new Select()
						.from(PersonPojo.class)
						.where(
								"(pid!=?) and cid=? and vid=? and rid=?",
								MyApp.getInstance().getAccount().getUserid(),
								cid, vid, rootId).orderBy("nick_name")
						.execute();
					}

				}

				// Assumes every full spelling is non-empty, since substring(0, 1) needs at least
				// one character; the uppercased first character becomes the row's index letter.
				for (PersonPojo pojo : list) {
					pojo.setAllLatter(UtilsHelper.getFullSpell(pojo.getName()));
					pojo.setFirstLatter(pojo.getAllLatter().substring(0, 1)
							.toUpperCase());
				}
				// Replaces the nick_name order from the database with letter-then-name order, so
				// rows that share an index letter sit together for the side bar.
				sort(list);
				return list;
			}

			// Runs on the UI thread: publishes sourcePojo before filling and attaching the
			// adapter, so search can work from then on.
			@Override
			protected void onPostExecute(List<PersonPojo> result) {
				dismiss();
				sourcePojo = result;
				adapter.addAll(result);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}

		};
		showLoad();
		task.executeExpand();
	}

	/**
	 * Runs on the calling thread. It loads channels whose mid is the current user id, ordered by
	 * cname. Every wrapper gets the same group_single index letter, the channel id as pid, and the
	 * channel flag.
	 */
	private void loadGroup() {
		List<ChannelPojo> list = new Select()
				.from(ChannelPojo.class)
				.where("mid=?", MyApp.getInstance().getAccount().getUserid())
				.orderBy("cname").execute();
		sourcePojo = new ArrayList<PersonPojo>();
		for (ChannelPojo channel : list) {
			PersonPojo person = new PersonPojo();
			person.setFirstLatter(getResources().getString(
					R.string.group_single));
			person.setAllLatter(UtilsHelper.getFullSpell(channel
					.getChannelName()));
			person.setName(channel.getChannelName());
			person.setPid(channel.getChannelId());
			person.setChannel(true);
			person.setIcon(channel.getIcon());
			sourcePojo.add(person);
		}
		adapter.addAll(sourcePojo);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private ListView listView;
	private ListSideBar listSideBar;
	private TextView fastPosition;
	private MyForwardAdapter adapter;
	private Button finishButton;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads check state from sourcePojo, not the filtered adapter rows, so ticks hidden by an
	 * active search still count. Each call builds a new list.
	 */
	public ArrayList<String> checkedPersons() {
		ArrayList<String> pids = new ArrayList<String>();
		for (PersonPojo personPojo : sourcePojo) {
			if (personPojo.isChecked()) {
				pids.add(personPojo.getPid());
			}
		}
		return pids;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_person);
		loadView=(ImageView) findViewById(R.id.load);
		listSideBar = (ListSideBar) findViewById(R.id.fast_scroller);
		listSideBar
				.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
		fastPosition = (TextView) findViewById(R.id.fast_position);
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		// The mode must be known before the adapter is built with it and before a loader is chosen
		// further down.
		check = getIntent().getBooleanExtra("checked", true);
		searchText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing before the data has loaded does nothing.
				if (sourcePojo == null) {
					return;
				}
				// A row matches if its name contains the text (case-sensitive) or its full
				// spelling starts with it, ignoring case. For example, "ZH" matches a row spelled
				// "zhangsan". Empty text gives the adapter the full source list again.
				if (!TextUtils.isEmpty(searchText.getText())) {
					String name = searchText.getText().toString();
					List<PersonPojo> result = new ArrayList<PersonPojo>();
					for (PersonPojo persion : sourcePojo) {
						if (persion.getName().contains(name)) {
							result.add(persion);
						} else if (persion.getAllLatter().toLowerCase()
								.startsWith(name.toLowerCase())) {
							result.add(persion);
						}
					}
					adapter.addAll(result);
					adapter.notifyDataSetChanged();
					iv_clear.setVisibility(View.VISIBLE);
				} else {
					adapter.addAll(sourcePojo);
					adapter.notifyDataSetChanged();
					iv_clear.setVisibility(View.GONE);
				}
			}

		});
		// Group mode hides button3 and changes the hint. Contact mode uses button3 to open this
		// activity in group mode.
		if (!check) {
			searchText.setHint(R.string.search_group);
			findViewById(R.id.button3).setVisibility(View.GONE);
		} else {
			findViewById(R.id.button3).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ChoosePersonActivity.this,ChoosePersonActivity.class);
							intent.putExtra("checked", false);
							// The child's outcome arrives in onActivityResult.
							startActivityForResult(intent, CHOOSE_GROUP);
						}
					});
		}
		adapter = new MyForwardAdapter(this, check);
		iv_clear = (ImageView) findViewById(R.id.cit_search_delete);
		iv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which restores the full list and hides
				// this icon. Failures while hiding the keyboard, such as having no focused view,
				// are ignored.
				searchText.setText("");
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				} catch (Exception ex) {

				}
			}
		});
		iv_clear.setVisibility(View.GONE);
		// Group mode hides the frame and loads at once; contact mode loads in the background.
		if (!check) {
			findViewById(R.id.frame).setVisibility(View.GONE);
			loadGroup();
		} else {
			loadPerson();
		}

		hasText = (TextView) findViewById(R.id.text_info);
		rightBtn = (Button) findViewById(R.id.btn_right);
		finishButton = (Button) findViewById(R.id.btn_1);
		// Stays hidden until the first row is ticked.
		finishButton.setVisibility(View.INVISIBLE);
		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When config FOWARD_OA_TO_IM is 1, the user confirms first. The message names the
				// first checked id, looked up in IMCache, and adds the total count when more than
				// one is checked.
				if (Constant.getValue("FOWARD_OA_TO_IM", 0) == 1) {
					String message = null;
					if (checkedPersons().size() > 1) {
						message = String.format("是否转发true文件给%s等%d个人？",
								IMCache.getInstance().getPersonsCache()
										.get(checkedPersons().get(0)).getName(),
								checkedPersons().size());
					} else {
						message = String.format("是否转发true文件给%s？",
								IMCache.getInstance().getPersonsCache()
										.get(checkedPersons().get(0)).getName());
					}
					new TwDialogBuilder(ChoosePersonActivity.this)
							.setTitle(R.string.attention)
							.setMessage(message)
							.setPositiveButton(R.string.forward,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Without a network connection it shows a toast and
											// keeps the screen open.
											if (!UtilsHelper.haveInternet()) {
												ToastUtil
														.showMessage(
																ChoosePersonActivity.this,
																R.string.network_not_available);
												return;
											}
											Intent data = new Intent();
											data.putStringArrayListExtra(
													"pids", checkedPersons());
											// Returns result code 1 with the ticked ids under
											// "pids".
											setResult(1,
													data);
											finish();
										}
									}).setNegativeButton(R.string.cancel, null)
							.create().show();
				} else {
					// Without the flag, the selection is returned at once.
					Intent data = new Intent();
					data.putStringArrayListExtra("pids", checkedPersons());
					setResult(1, data);
					finish();
				}
			}
		});
	}

	private TextView hasText;
	private Button rightBtn;
	private ImageView iv_clear;
	private static final int CHOOSE_GROUP = 3026;
	
	/**
	 * Shows the touched letter in the overlay and asks the adapter for its row; a negative
	 * position leaves the list where it is.
	 */
	public class OnTouchingLetterChangedListenerImpl implements
			ListSideBar.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			if (adapter == null) {
				return;
			}
			fastPosition.setText(s);
			fastPosition.setVisibility(View.VISIBLE);
			int position = adapter.scrollToString(s);
			if (position >= 0) {
				listView.setSelectionFromTop(position, 0);
			}
		}

		@Override
		public void onTouchOver() {
			// Hides the overlay when the finger lifts.
			fastPosition.setText("");
			fastPosition.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view,
			int position, long id) {

		// Taps on any item that is not a PersonPojo are ignored.
		if (!(parent.getItemAtPosition(position) instanceof PersonPojo))
			return;
		final PersonPojo row = (PersonPojo) parent.getItemAtPosition(position);
		// Contact mode flips the row's check and updates the adapter's count in step, so the count
		// read below is current.
		if (check) {
			if (row.isChecked()) {
				row.setChecked(false);
				adapter.reduceCheckNum();
			} else {
				adapter.addCheckNum();
				row.setChecked(true);
			}
			// Keeps the finish button, counter text and select-all label in line with the count;
			// getRight's toggle reads that label as its state.
			if (adapter.getCheckNum() == 0) {
				finishButton.setVisibility(View.INVISIBLE);
				hasText.setText(R.string.check_contacts);
				rightBtn.setText(R.string.sel_all);
			} else {
				if (finishButton.getVisibility() != View.VISIBLE) {
					finishButton.setVisibility(View.VISIBLE);
				}
				hasText.setText(getString(R.string.has_check_contacts,
						adapter.getCheckNum()));
				rightBtn.setText(R.string.sel_noall);
			}
			adapter.notifyDataSetChanged();
		} else {
			// Group mode returns the tapped group straight away: "group" is true, "pids" holds
			// just its id, and "groupname" holds its name. With FOWARD_OA_TO_IM at 1, a confirm
			// dialog and network check come first.
			if (Constant.getValue("FOWARD_OA_TO_IM", 0) == 1) {
				String msg = String.format("是否转发true文件给群：\"%s\"？", row.getName());
				new TwDialogBuilder(ChoosePersonActivity.this)
						.setTitle(R.string.attention)
						.setMessage(msg)
						.setPositiveButton(R.string.forward,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (!UtilsHelper.haveInternet()) {
											ToastUtil
													.showMessage(
															ChoosePersonActivity.this,
															R.string.network_not_available);
											return;
										}
										Intent data = new Intent();
										data.putExtra("group", true);
										ArrayList<String> pids = new ArrayList<String>();
										pids.add(row.getPid());
										data.putStringArrayListExtra("pids",
												pids);
										data.putExtra("groupname", row.getName());
										setResult(1, data);
										finish();
									}
								}).setNegativeButton(R.string.cancel, null)
						.create().show();
			} else {
				Intent data = new Intent();
				data.putExtra("group", true);
				ArrayList<String> pids = new ArrayList<String>();
				pids.add(row.getPid());
				data.putStringArrayListExtra("pids", pids);
				data.putExtra("groupname", row.getName());
				setResult(1, data);
				finish();
			}
		}
	}
	/**
	 * Any result that is not cancelled, whatever its request code, is passed up unchanged as
	 * result 1 and closes this screen too. Backing out of the child leaves this screen open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_CANCELED){
			return;
		}
		setResult(1,data);
		finish();
	}

}
