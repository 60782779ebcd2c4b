/*
 * Edits one saved member tag, the WorkGroupBiaoQianPojo whose cid matches the "id" extra. It lists
 * the tag's members from a comma-separated pid string and lets the user rename the tag or re-pick
 * its members in EditBqSelPeopleActivity, then save or delete it, returning result code 9988. The
 * same activity also runs other flows, chosen once in onCreate by mode: forwarding messages,
 * merged chat history or a shared file to a person, channel or several people; returning checked
 * people to notice, pick or atperson callers; and creating groups or adding and removing group
 * members. Group requests go out through PushSDK, each paired with a 15-second timeout runnable on
 * mHandler that an EventBus reply handler removes before it dismisses the wait dialog, sends a tip
 * message and finishes. sourcePojo holds the person list that every checked-person helper and
 * search reads, so loadPerson or initPerson must fill it before those run.
 */
package cn.com.quarelor.ldbook.workgroup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.BaseActivity;
import cn.com.quarelor.ldbook.ChoosePersonActivity;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.PublicNoticeActivity;
import cn.com.quarelor.ldbook.adapter.MyForwardAdapter2;
import cn.com.quarelor.ldbook.adapter.RecentAdapter;
import cn.com.quarelor.ldbook.adapter.SimpleDepartExpandableListAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.AddGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.CreateGroupFailedEvent;
import cn.com.quarelor.ldbook.event.CreateGroupSuccessEvent;
import cn.com.quarelor.ldbook.event.DelGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.GetGroupInfoSuccessEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RecordMsgItem;
import cn.com.quarelor.ldbook.model.SimpleDepartItem;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.query.Select;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CancellationException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that edits the WorkGroupBiaoQianPojo whose cid equals the "id" extra. It also hosts the
 * person-pick, forward, notice, at-person and group create/add/delete flows. mode chooses the
 * flow, and mode is fixed once in onCreate.
 */
public class EditBiaoQianActivity2 extends BaseActivity implements
		ConfigureTitleBar, AdapterView.OnItemClickListener {

	private TextView backBtn;
	private Button finishButton;
	private EditText inputView;
	private ListSideBar listSideBar;
	private TextView fastPosition;
	private ListView listView;
	private TextView sendBtn;
	private MyForwardAdapter2 adapter;
	private Button rightBtn;
	/**
	 * Read from the "checked" extra, default true. When true, loadPerson builds a checkable list
	 * filtered against idsMap and stores it in sourcePojo. When false it only loads the plain
	 * contact list, and outside forward mode the search box ignores typing.
	 */
	private boolean check;
	/**
	 * From the "multiforward" extra. Each item of msgItems is forwarded as its own message, one
	 * toForward or goToForward call per item, and this mode shows the forward_success toast in
	 * place of the per-send zfcg toast.
	 */
	private boolean multi;
	/**
	 * From the "mergeforward" extra. msgItems are folded into one MergeMsgItem of type 11 whose
	 * body lists the ids in mergeMsgIds.
	 */
	private boolean merge_forward;
	/**
	 * From the "messagechattype" extra, default 0. Zero builds the merge header from the names of
	 * the first message's speaker and receiver; any other value builds it from mergedtitle. The
	 * number itself is also written into the header between "||" separators.
	 */
	private int mergedtype;
	/**
	 * The one message that toForward, FileManagerLoad, getMessageContent and goToForward read. The
	 * multi and merge handlers overwrite it before each send, so a send uses whatever was assigned
	 * last.
	 */
	private SimpleMsgItem msgItem;
	private ArrayList<SimpleMsgItem> msgItems;
	/**
	 * Comma-separated pids of the tag's members, first taken from the model and replaced when the
	 * member picker returns 9996. loadPerson and onActivityResult split it to build the visible
	 * list, and the save button deletes the tag when it is empty.
	 */
	private String ids = null;
	private String names = null;

	private String id = "";
	private WorkGroupBiaoQianPojo model;
	/**
	 * From the "pid" extra; the group that addMembers and deleteMumbers target. The add and delete
	 * success handlers ignore events whose group ID differs from it.
	 */
	private String groupId;
	private Handler mHandler;
	/**
	 * Flow selector: "forward" whenever imagePath is non-empty, otherwise the "model" extra. The
	 * values tested are forward, notice, delete, pick, atperson and createGroup; any other value,
	 * with isAddModel false, returns the checked pid list when finish is tapped.
	 */
	private String mode;
	/**
	 * Path of a file shared in by a SEND or VIEW intent or passed back as the "imgPath" extra.
	 * When set it forces forward mode, makes toForward open a send-file confirmation instead of
	 * building a message, and is carried through the login screen so the share survives login.
	 */
	private String imagePath="";
	/**
	 * Passed unchanged as the member-list argument of every GroupMessage3 call in this class.
	 */
	private Method.StrList userIds = new Method.StrList();
	private String mergedtitle,mergedtalker,mergedsender;
	/**
	 * Message ids of a merged forward, joined with ";" into the merge body.
	 */
	private ArrayList<String> mergeMsgIds = new ArrayList<String>();
	private EditText nameText;
	private EditText bjcyText;
	private LinearLayout linearContent;
	private LinearLayout linearImg;
	/**
	 * Result intent built by the notice-mode finish button. The 9988 branch of onActivityResult
	 * adds the tag extras to this same intent and returns it with code 9996.
	 */
	Intent mintent;

	/**
	 * Posted 15 seconds after a CreateGroup request. If neither create event removes it first, it
	 * closes the wait dialog and offers to resend the request.
	 */
	private Runnable timeOut = new Runnable() {

		@Override
		public void run() {
			if (waitCreateDialog != null) {
				waitCreateDialog.dismiss();
			}
			showloadfaileddialog();
		}
	};

	/**
	 * Posted by request(); GetGroupInfoSuccessEvent removes it. When it fires it drops the
	 * progress dialog and offers a retry.
	 */
	private Runnable requestmembertimeOut = new Runnable() {

		@Override
		public void run() {
			dismissProgressDialog();
			showloadpersonfaileddialog();
		}
	};

	private void showloadpersonfaileddialog() {
		// OK calls request() again, which shows a new progress dialog and posts a fresh timeout;
		// Cancel ends the screen with RESULT_CANCELED so the caller gets no member list.
		new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage(
						getResources().getString(R.string.load_fail_retry))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								request();
							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								setResult(RESULT_CANCELED);
								EditBiaoQianActivity2.this.finish();
							}
						}).create().show();
	}

	/**
	 * Counterpart of timeOut for addMembers; AddGroupMumberSuccessEvent for groupId removes it
	 * before it fires.
	 */
	private Runnable addtimeOut = new Runnable() {

		@Override
		public void run() {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			showaddloadfaileddialog();
		}
	};

	/**
	 * Counterpart of timeOut for deleteMumbers; DelGroupMumberSuccessEvent for groupId removes it
	 * before it fires.
	 */
	private Runnable deletetimeOut = new Runnable() {

		@Override
		public void run() {
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			showdeleteloadfaileddialog();
		}
	};

	/**
	 * Ion future of the upload started in FileManagerLoad; a cancelled upload reaches its callback
	 * as a CancellationException.
	 */
	Future<String> uploading = null;

	/**
	 * Checked pids as integers for the pick result, in sourcePojo order. Each pid goes through
	 * Integer.parseInt, so a pid that is not a decimal integer throws NumberFormatException.
	 */
	private ArrayList<Integer> findCheckedPersons() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (PersonPojo pojo : sourcePojo) {
			if (pojo.isChecked()) {
				ids.add(Integer.parseInt(pojo.getPid()));
			}
		}
		return ids;
	}

	/**
	 * Walks sourcePojo in the same order as getPersonsList, so in atperson mode the returned names
	 * line up index by index with the returned pids.
	 */
	private ArrayList<String> findCheckPersonsName() {
		ArrayList<String> names = new ArrayList<String>();
		for (PersonPojo pojo : sourcePojo) {
			if (pojo.isChecked()) {
				names.add(pojo.getName());
			}
		}
		return names;
	}

	/**
	 * Returns the checked PersonPojo objects themselves, in sourcePojo order.
	 */
	private ArrayList<PersonPojo> findCheckedPersonsObj() {

		ArrayList<PersonPojo> ids = new ArrayList<PersonPojo>();
		for (PersonPojo pojo : sourcePojo) {
			if (pojo.isChecked()) {
				ids.add(pojo);
			}
		}
		return ids;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs backClick, which cancels pending timeouts and calls finish, and the key event
		// still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backClick() {
		if (timeOut != null || addtimeOut != null || deletetimeOut != null) {
			// Removing all four timeout runnables keeps a late one from opening a retry dialog,
			// and resending a request, after the user has left the screen.
			mHandler.removeCallbacks(timeOut);
			mHandler.removeCallbacks(addtimeOut);
			mHandler.removeCallbacks(deletetimeOut);
			mHandler.removeCallbacks(requestmembertimeOut);
		}
		finish();
	}

	@Override
	public BarItem getLeft() {
		// Forward mode gets no left bar item; onResume shows a cancel text button in its place.
		if ("forward".equals(mode)) {
			return null;
		}
		BarItem item = new BarItem();
		item.drawable = R.drawable.to_back;

		return item;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cancel button is only set up in forward mode and finishes without setting a result.
		if ("forward".equals(mode)) {
			TextView but_cancel = (TextView) findViewById(R.id.but_cancel);
			but_cancel.setVisibility(View.VISIBLE);
			but_cancel.setText(R.string.cancel);
			but_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
	}

	@Override
	public String getBarTitle() {
		return getResources().getString(R.string.please_sel_person);
	}

	@Override
	public BarItem getRight() {
		// Builds the select-all toggle, which forward mode does not get. The button's own text is
		// its state: while it reads sel_all a tap checks everyone and switches it to sel_noall;
		// otherwise checkNotCheckedPerson runs and the label goes back to sel_all only once nobody
		// is checked. Afterwards the finish button shows when at least one person is checked and
		// the counter text is refreshed.
		if ("forward".equals(mode)) {
			return null;
		}
		BarItem item = new BarItem();
		item.drawable = -1;
		item.title = getResources().getString(R.string.sel_all);
		item.listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap before loadPerson has created the adapter does nothing.
				if (adapter == null) {
					return;
				}
				if (getResources().getString(R.string.sel_all)
						.equals(rightBtn.getText().toString())) {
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

	/**
	 * Collator for the Chinese locale, so names that share a first letter fall into that locale's
	 * collation order instead of raw char-code order.
	 */
	private Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);

	public void sort(List<PersonPojo> data) {
		// Sorts in place by the first-letter string, then by name through cmp. First letters "W"
		// and "L" put the L person first whatever the names; two "L" people are ordered by the
		// collator. getFirstLatter must be non-null on every element, because String.compareTo
		// throws on null.
		Collections.sort(data, new Comparator<PersonPojo>() {
			@SuppressLint("DefaultLocale")
			@Override
			public int compare(PersonPojo lhs, PersonPojo rhs) {
				int cinum = lhs.getFirstLatter().compareTo(rhs.getFirstLatter());
				if (cinum == 0) {
					return cmp.compare(lhs.getName(), rhs.getName());
				} else {
					return cinum;
				}
			}
		});
	}

	/**
	 * Shared person list read by the checked-person helpers, getIdList and the search tasks.
	 * loadPerson sets it only in check mode; initPerson sets it in forward mode.
	 */
	private List<PersonPojo> sourcePojo;

	private void loadPerson() {
		// Queries the people with the account's cid and vid, excluding the account itself, on a
		// background thread. In check mode it trims the list by idsMap, fills first letters and
		// nameMaps, sorts it and stores it as sourcePojo; the rows shown on screen are built from
		// ids in onPostExecute instead.
		new ExpandAsyncTask<Object, Void, List<PersonPojo>>() {

			@SuppressWarnings("unchecked")
			@Override
			protected List<PersonPojo> doInBackground(Object... params) {
				List<PersonPojo> sourcePojo = null;
				if (check) {
					// 部门联系人（选人）
					sourcePojo = new Select()
							.from(PersonPojo.class)
							.where("pid!=? and cid=? and vid=?",
									MyApp.getInstance().getAccount()
											.getUserid(),
									MyApp.getInstance().getAccount().getCid(),
									MyApp.getInstance().getAccount().getVid())
							.orderBy("nick_name").execute();
					// Delete and atperson keep only people already in idsMap, the group's current
					// members. The loops run from the end so that removing index n leaves the
					// indexes still to visit unchanged.
					if ("delete".equals(mode)) {// 删除组员
						for (int n = sourcePojo.size() - 1; n >= 0; n--) {
							PersonPojo pojo = sourcePojo.get(n);
							if (idsMap.containsKey(pojo.getPid())) {
								pojo.setAllLatter(UtilsHelper.getFullSpell(pojo
										.getName()));
								// The first letter is the upper-cased first character of the full
								// spelling; a spelling "wang" gives "W", and sort depends on it.
								pojo.setFirstLatter(pojo.getAllLatter()
										.substring(0, 1).toUpperCase());
								nameMaps.put(pojo.getPid(), pojo.getName());
							} else {
								sourcePojo.remove(n);
							}
						}
					} else if ("atperson".equals(mode)) {// AT某些人
						for (int n = sourcePojo.size() - 1; n >= 0; n--) {
							PersonPojo pojo = sourcePojo.get(n);
							if (idsMap.containsKey(pojo.getPid())) {
								pojo.setAllLatter(UtilsHelper.getFullSpell(pojo
										.getName()));
								pojo.setFirstLatter(pojo.getAllLatter()
										.substring(0, 1).toUpperCase());
								nameMaps.put(pojo.getPid(), pojo.getName());
							} else {
								sourcePojo.remove(n);
							}
						}
					} else {// 增加组员
						// Adding members keeps only people not yet in idsMap. nameMaps is filled
						// for every queried person, including the ones removed, so getPersonName
						// can resolve any pid.
						for (int n = sourcePojo.size() - 1; n >= 0; n--) {
							PersonPojo pojo = sourcePojo.get(n);
							if (idsMap.containsKey(pojo.getPid())) {
								sourcePojo.remove(n);
							} else {
								pojo.setAllLatter(UtilsHelper.getFullSpell(pojo
										.getName()));
								pojo.setFirstLatter(pojo.getAllLatter()
										.substring(0, 1).toUpperCase());
							}
							nameMaps.put(pojo.getPid(), pojo.getName());
						}
					}
					sort(sourcePojo);
					EditBiaoQianActivity2.this.sourcePojo = sourcePojo;
				} else {
					// 获取部门人员信息（不选人）
					sourcePojo = new Select()
							.from(PersonPojo.class)
							.where("(pid!=?) and cid=? and vid=?",
									MyApp.getInstance().getAccount()
											.getUserid(),
									MyApp.getInstance().getAccount().getCid(),
									MyApp.getInstance().getAccount().getVid())
							.orderBy("nick_name").execute();

					// Without checking, every person just gets a first letter and the list is
					// sorted; it is returned but not stored in sourcePojo.
					for (PersonPojo pojo : sourcePojo) {
						pojo.setFirstLatter(UtilsHelper
								.getFullSpell(pojo.getName()).substring(0, 1)
								.toUpperCase());
					}
					sort(sourcePojo);
					// In forward mode each of the user's channels becomes a pseudo person flagged
					// as a channel, with the group_single text as its first letter. Inserting at
					// index 0 inside the loop reverses the cname order: channels A, B, C end up at
					// the head as C, B, A.
					if ("forward".equals(mode)) {
						List<ChannelPojo> channels = new Select()
								.from(ChannelPojo.class)
								.where("mid=?",
										MyApp.getInstance().getAccount()
												.getUserid()).orderBy("cname")
								.execute();
						for (ChannelPojo pojo : channels) {
							PersonPojo person = new PersonPojo();
							person.setFirstLatter(getResources().getString(
									R.string.group_single));
							person.setAllLatter(UtilsHelper.getFullSpell(pojo
									.getChannelName()));
							person.setName(pojo.getChannelName());
							person.setPid(pojo.getChannelId());
							person.setChannel(true);
							person.setIcon(pojo.getIcon());
							sourcePojo.add(0, person);
						}
					}
				}

				return sourcePojo;
			}

			@Override
			protected void onPostExecute(List<PersonPojo> result) {
				// The background result is not read here: the list shows the people whose pids
				// appear in the comma-separated ids string, looked up one at a time. A pid with no
				// local PersonPojo row is skipped, so "1,2,99" with no row for 99 shows two
				// people.
				findViewById(R.id.rela_search).setVisibility(View.GONE);
				List<PersonPojo> persons = new ArrayList<PersonPojo>();
				String[] strings = ids.split(",");
				for (int i = 0; i < strings.length; i++) {
					PersonPojo person = new Select().from(PersonPojo.class)
							.where("pid=?", strings[i]).executeSingle();
					if (person == null) {
						continue;
					}
					person.setFirstLatter(UtilsHelper.getFullSpell(
							person.getName()).substring(0, 1).toUpperCase());
					persons.add(person);
				}

				// The adapter is created with the check flag, which decides whether its rows can
				// be checked.
				adapter = new MyForwardAdapter2(EditBiaoQianActivity2.this,
						check);
				adapter.addAll(persons);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		}.executeExpand();
	}

	/**
	 * Pids of the group's current members, filled from the "ids" extra or from
	 * GetGroupInfoSuccessEvent; loadPerson keeps or drops people against it depending on mode.
	 */
	private Map<String, Boolean> idsMap = new HashMap<String, Boolean>();
	/**
	 * Pid to display name, filled by loadPerson in check mode; getPersonName and the notice-mode
	 * finish button read names from it.
	 */
	private Map<String, String> nameMaps = new HashMap<String, String>();

	public Dialog modifyNameDialog(Context context, String title,
			final String oldName, DialogInterface.OnClickListener listener) {

		// Builds the group-name prompt. It replaces inputView with the dialog's edit field, which
		// the create handler and the create retry dialog later read. Cancel only hides the soft
		// keyboard.
		TwDialogBuilder builder = new TwDialogBuilder(context)
				.setTitle(title)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
							}
						})
				.setPositiveButton(R.string.create, listener);
		inputView = builder.setEditView("");
		inputView.setSelection(inputView.getText().length());
		return builder.create();
	}

	private Dialog waitCreateDialog;
	private Dialog waitDialog;

	@Override
	protected void onDestroy() {
		// Unregistering stops further EventBus callbacks into this instance, and the removals keep
		// a pending timeout from firing after destruction.
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (timeOut != null || addtimeOut != null || deletetimeOut != null || requestmembertimeOut != null) {
			mHandler.removeCallbacks(timeOut);
			mHandler.removeCallbacks(addtimeOut);
			mHandler.removeCallbacks(deletetimeOut);
			mHandler.removeCallbacks(requestmembertimeOut);
		}
	}

	private void goToLogin() {
		// Clears the IM caches before returning to login. With the LoginVPN setting equal to 1 the
		// login activity is named by class string instead of class reference. From Jelly Bean on,
		// finishAffinity closes this task's activities; older releases use the NEW_TASK and
		// CLEAR_TASK flags. imgPath is passed on so the share can resume after login.
		IMCache.getInstance().clearPersons();
		IMCache.getInstance().clearContactsCache();
		IMCache.getInstance().clearAll();
		Intent intent = null;
		if (Constant.getValue("LoginVPN", 0) == 1) {
			intent = new Intent();
			intent.setClassName(getApplicationContext()
					.getPackageName(), "cn.com.quarelor.activity.LoginActivity");
		} else {
			intent = new Intent(getApplicationContext(),
					LoginActivity.class);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			finishAffinity();
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  
			        | Intent.FLAG_ACTIVITY_CLEAR_TASK);  
			finish();
		}
		intent.putExtra("imgPath", imagePath);
		startActivity(intent);
	}

	public void request() {
		// Asks the server for the members of the group held in the serialized "user" extra, so
		// target must be set first. The progress dialog is posted to the UI thread, the 15-second
		// timeout is armed, and the request bytes are built and sent on the app executor; the
		// reply arrives as GetGroupInfoSuccessEvent.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				EditBiaoQianActivity2.this
						.showProgressDialog(R.string.geting_groupmember_tip);
			}
		});
		mHandler.postDelayed(requestmembertimeOut, 15000);
		MyApp.getInstance().getExcutorService().submit(new Runnable() {

			@Override
			public void run() {
				byte[] msg = SendRequest.UserGetGroupMemberInfo2(MyApp
						.getInstance().getAccount().getUserid(), target
						.getPid());
				PushSDK.getInstance().sendData(EditBiaoQianActivity2.this, msg);
			}
		});
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes first so replies to requests sent later in this method are received;
		// mHandler must likewise exist before request() posts its timeout.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_editbiaoqian_list);
		sendBtn = (TextView) findViewById(R.id.sendBtn);
		nameText = (EditText) findViewById(R.id.nameText);
		bjcyText = (EditText) findViewById(R.id.bjcyText);
		linearContent = (LinearLayout) findViewById(R.id.linearContent);
		id = getIntent().getStringExtra("id");
		// The tag record is looked up by cid. When found, its pid list, name list and name seed
		// ids, names and the name field.
		model = new Select().from(WorkGroupBiaoQianPojo.class)
				.where("cid = ?", id).executeSingle();
		if (model != null) {
			ids = model.getPids();
			names = model.getPnames();
			nameText.setText(model.getName());
		}
		backBtn = (TextView) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				// Saves the tag. The trimmed name is required. A tag with the same name and owner
				// blocks the save unless its name equals the "modelname" extra, the tag being
				// edited. With an empty ids string the tag is deleted instead of saved. Either way
				// result 9988 is returned with an intent that has no extras.
				String name = nameText.getText().toString().trim();
				if (TextUtils.isEmpty(name)) {
					ToastUtil.showMessage(EditBiaoQianActivity2.this, "请输入标签名称");
				} else {
					WorkGroupBiaoQianPojo pojo = new Select().from(WorkGroupBiaoQianPojo.class).where("name = ? and pid = ?", name, MyApp.getInstance().getAccount().getUserid()).executeSingle();
					if(pojo == null || pojo.getName().equals(getIntent().getStringExtra("modelname"))){
						if (ids.length() < 1) {
							model.delete();
						}else{
							model.setPids(ids);
							model.setPnames(names);
							model.setName(name);
							model.save();
						}

						Intent data = new Intent();
						setResult(9988, data);
						finish();
					}else{
						ToastUtil.showMessage(EditBiaoQianActivity2.this, "标签名称已存在");
					}
				}
			}
		});
		bjcyText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 编辑标签人员
				Intent intent = new Intent(EditBiaoQianActivity2.this, EditBqSelPeopleActivity.class);
				intent.putExtra("mmids", ids);
				intent.putExtra("model", "notice");
				startActivityForResult(intent, 9998);

			}
		});
		linearImg = (LinearLayout) findViewById(R.id.linearImg);
		Intent intent = getIntent();
		mHandler = new Handler();
		// The talker row whose pid request() sends as the group to list.
		target = (TalkerRow) getIntent().getSerializableExtra("user");
		if (intent != null && intent.getAction() != null
				&& (intent.getAction().equals(Intent.ACTION_SEND) || intent.getAction().equals(Intent.ACTION_VIEW))) {
			Bundle b = intent.getExtras();
			if (b != null) {
				Uri uri = (Uri) b.getParcelable(Intent.EXTRA_STREAM);
				if (uri != null) {
					if (uri.toString().startsWith("content://")) {
						imagePath = DateUtil.getPath(this, uri);
					} else {
						imagePath = uri.toString().replaceFirst("file:///", "");
					}
				}
			}
			if (TextUtils.isEmpty(imagePath) && intent.getData() != null) {
				imagePath = intent.getData().toString().replaceFirst("file:///", "");
			}
			if (TextUtils.isEmpty(imagePath)) {
				Toast.makeText(this, getResources().getString(R.string.wzdgzywj),
						Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
		}
		// An explicit "imgPath" extra, as passed back from the login screen, takes precedence over
		// the shared path.
		if(!TextUtils.isEmpty(getIntent().getStringExtra("imgPath"))){
			imagePath = getIntent().getStringExtra("imgPath");
		}
		if (!TextUtils.isEmpty(imagePath)) {
			// A share received while logged out goes to login first. If the stored kicked flag is
			// set, the saved login keys are removed, the flag is reset and a non-cancelable dialog
			// leads to goToLogin; otherwise the login screen opens directly with imgPath. Both
			// paths return before any further setup.
			SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
			if (MyApp.getInstance().isLoginOut()) {
				if (preferences.getBoolean("isKick", false)) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.remove("uid");
					editor.remove("urealname");
					editor.remove("csid");
					editor.remove("version_id");
					editor.putBoolean("isKick", false);
					editor.commit();
					MyApp.getInstance().setLoginOut(true);
					new TwDialogBuilder(this)
							.setTitle(R.string.attention)
							.setMessage(R.string.kicked)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											goToLogin();
										}
									}).setCancelable(false).create().show();
					return;
				}
				Intent login = null;
				if (Constant.getValue("LoginVPN", 0) == 1) {
					login = new Intent();
					login.setClassName(getApplicationContext().getPackageName(),
							"cn.com.quarelor.activity.LoginActivity");
				} else {
					login = new Intent(getApplicationContext(), LoginActivity.class);
				}
				login.putExtra("imgPath", imagePath);
				startActivity(login);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				return;
			}else{
				if(TextUtils.isEmpty(getIntent().getStringExtra("imgPath"))){
					Log.e("tagdebug", "1111");
				}
			}
		}
		// mode is fixed here and read everywhere else; a file path means forward mode.
		if (!TextUtils.isEmpty(imagePath)) {
			mode = "forward";
		} else {
			mode = getIntent().getStringExtra("model");
		}
		// Without network the screen closes at once, before the list or any request is set up.
		if (!UtilsHelper.haveInternet()) {
			ToastUtil.showMessage(this, R.string.network_not_available);
			finish();
			return;
		}
		// Existing member pids from the caller. A non-empty "pid" extra alongside them turns on
		// add mode. An atperson caller without ids instead triggers request(); loadPerson below
		// still runs once with an empty idsMap, and the reply handler runs it again with the
		// members.
		String[] oldIds = getIntent().getStringArrayExtra("ids");
		if (oldIds != null) {
			groupId = getIntent().getStringExtra("pid");

			if (!TextUtils.isEmpty(groupId)) {
				isAddModel = true;
			}
			for (int i = 0; i < oldIds.length; i++) {
				idsMap.put(oldIds[i], true);
			}
		} else if ("atperson".equals(mode) && oldIds == null) {
			request();
		}

		// Client for the uploadGroup posts made when forwarding a file to a channel, with a
		// 30-second timeout.
		httpClient = new AsyncHttpClient();
		httpClient.setTimeout(30000);
		listSideBar = (ListSideBar) findViewById(R.id.fast_scroller);
		listSideBar
				.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());
		fastPosition = (TextView) findViewById(R.id.fast_position);
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		check = getIntent().getBooleanExtra("checked", true);
		multi = getIntent().getBooleanExtra("multiforward", false);
		merge_forward = getIntent().getBooleanExtra("mergeforward", false);
		//判断是否是合并转发
		mergedsender = getIntent().getStringExtra("messagessender");
		mergedtalker = getIntent().getStringExtra("messagestalker");
		mergedtype = getIntent().getIntExtra("messagechattype", 0);
		mergedtitle = getIntent().getStringExtra("messagetitle");
		hasText = (TextView) findViewById(R.id.text_info);
		rightBtn = (Button) findViewById(R.id.btn_right);
		// The select-all button starts hidden; showByPinyin can show it.
		rightBtn.setVisibility(View.GONE);
		// Forward mode reads its payload: multi takes the message list, merge also takes the
		// message ids, and a single forward takes "msg", converting a NoticeMsg into the matching
		// SimpleMsgItem subtype. The contact frame is hidden and the finish button stays
		// invisible.
		if ("forward".equals(mode)) {
			if (multi) {
				msgItems = (ArrayList<SimpleMsgItem>) getIntent().getSerializableExtra("messages");
			} else if(merge_forward){
				mergeMsgIds = (ArrayList<String>) getIntent().getSerializableExtra("messagesid");
				msgItems = (ArrayList<SimpleMsgItem>) getIntent().getSerializableExtra("messages");
			}else {
				Serializable serializableExtra = getIntent().getSerializableExtra("msg");
				if (serializableExtra != null) {
					if (serializableExtra instanceof SimpleMsgItem) {
						msgItem = (SimpleMsgItem) serializableExtra;
					} else {
						NoticeMsg notice = (NoticeMsg) serializableExtra;
						msgItem = notice2Simple(notice);
					}
				}
			}
			findViewById(R.id.frame).setVisibility(View.GONE);
			finishButton = (Button) findViewById(R.id.btn_1);
			finishButton.setVisibility(View.INVISIBLE);
		} else {
			// Notice mode returns the checked people as a NoticeList with result code 9996.
			if ("notice".equals(mode)) {
				findViewById(R.id.rela_search).setVisibility(View.GONE);
				msgItem = (SimpleMsgItem) getIntent().getSerializableExtra(
						"msg");
				finishButton = (Button) findViewById(R.id.btn_1);
				finishButton.setVisibility(View.INVISIBLE);
				finishButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Builds a JSON array of all checked pids and a display string of at most
						// four names from nameMaps; with six people checked it reads
						// "n1,n2,n3,n4...". The intent is kept in mintent so a later 9988 result
						// can reuse it.
						Method.StrList mlist = getIdList();
						NoticeList notice = new NoticeList();
						mintent = new Intent();
						JSONArray array = new JSONArray();
						String names = "";
						try
						{
							for (int i = 0; i < mlist.size(); i++) {
								array.put(i, mlist.get(i));
								if (i < 4) {
									if (names.length() == 0) {
										names = nameMaps.get(mlist.get(i));
									} else {
										names = names + ","
												+ nameMaps.get(mlist.get(i));
									}
								}

							}
							if (mlist.size() > 4) {
								names = names + "...";
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Logger.e(e.getMessage());
						}
						notice.setTids(array.toString());
						notice.setPid(MyApp.getInstance().getAccount().getUserid());
						notice.setPersonNames(names);
						mintent.putExtra("tid", notice);
						mintent.putExtra("hasBq", false);
						setResult(9996, mintent);
						finish();
					}
				});
			} else {
				findViewById(R.id.rela_search).setVisibility(View.GONE);
				// Gives inputView a value before modifyNameDialog replaces it with the dialog's
				// field.
				inputView = new EditText(this);
				finishButton = (Button) findViewById(R.id.btn_1);
				finishButton.setVisibility(View.INVISIBLE);
				finishButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The branches are tried in order. A mode of delete, pick or atperson
						// wins even when isAddModel is true.
						if ("delete".equals(mode)) {// 删除组员
							// Deletion asks for confirmation first; only OK calls deleteMumbers.
							new TwDialogBuilder(EditBiaoQianActivity2.this)
									.setTitle(R.string.attention)
									.setMessage(
											getResources().getString(
													R.string.delete_confirm))
									.setNegativeButton(R.string.cancel, null)
									.setPositiveButton(R.string.ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													deleteMumbers();
												}
											}).create().show();
						} else if ("pick".equals(mode)) {
							// Pick returns the checked pids as integers with result code 1.
							ArrayList<Integer> ids = findCheckedPersons();
							Intent intent = new Intent();
							intent.putIntegerArrayListExtra("ids", ids);
							setResult(1, intent);
							finish();
						} else if ("atperson".equals(mode)) {
							// Atperson returns the matching pid and name lists with result code 1.
							ArrayList<String> ids = getPersonsList();
							ArrayList<String> names = findCheckPersonsName();
							Intent intent = new Intent();
							intent.putStringArrayListExtra("personids", ids);
							intent.putStringArrayListExtra("names", names);
							setResult(1, intent);
							finish();
						} else if (isAddModel) {// 添加组员
							addMembers();
						} else if ("createGroup".equals(mode)) {// 创建群组
							modifyNameDialog(
									EditBiaoQianActivity2.this,
									getResources().getString(
											R.string.enter_group_name), "",
									new DialogInterface.OnClickListener() {
										@SuppressLint("InlinedApi")
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// An empty trimmed name shows a toast and sends
											// nothing.
											if (TextUtils.isEmpty(inputView
													.getText().toString().trim())) {
												Toast.makeText(
														EditBiaoQianActivity2.this,
														getResources()
																.getString(
																		R.string.enter_group_single_name),
														Toast.LENGTH_SHORT)
														.show();
											} else {
												// The length limit depends on the customized build
												// ID: 20 characters for the one value tested here,
												// 10 otherwise. A longer name shows a toast and
												// returns before any request.
												if("tongztx".equals(MyApp.getInstance().getCustomizedID())){
													if (inputView.getText().toString()
															.length() > 20) {
														Toast.makeText(
																EditBiaoQianActivity2.this,
																getResources()
																		.getString(
																				R.string.groupname_maxlen_20),
																Toast.LENGTH_SHORT)
																.show();
														return;
													}
												}else{
													if (inputView.getText().toString()
															.length() > 10) {
														Toast.makeText(
																EditBiaoQianActivity2.this,
																getResources()
																		.getString(
																				R.string.groupname_maxlen),
																Toast.LENGTH_SHORT)
																.show();
														return;
													}
												}
												if (!UtilsHelper.haveInternet()) {
													ToastUtil
															.showMessage(
																	EditBiaoQianActivity2.this,
																	R.string.network_not_available);
												} else {
													// The creator's own pid is appended to the checked
													// list so the creator is a member of the new group.
													// The timeout is armed before the request is sent,
													// and CreateGroupSuccessEvent or
													// CreateGroupFailedEvent removes it. The account cid
													// goes through Integer.parseInt, so it must be a
													// decimal integer.
													waitCreateDialog = new TwDialogBuilder(
															EditBiaoQianActivity2.this)
															.setTitle(
																	R.string.attention)
															.setMessage(
																	getResources()
																			.getString(
																					R.string.uploading))
															.setRotate()
															.create();
													waitCreateDialog.show();
													Method.StrList list = getIdList();
													list.add(MyApp
															.getInstance()
															.getAccount()
															.getUserid());
													mHandler.postDelayed(
															timeOut, 15000);
													byte[] msg = SendRequest
															.CreateGroup(
																	MyApp.getInstance().getAccount().getUserid(),
																	inputView.getText().toString(),
																	list,
																	Integer.parseInt(MyApp.getInstance().getAccount().getCid()));
													PushSDK.getInstance()
															.sendData(
																	getApplication(),
																	msg);
												}
											}
										}
									}).show();
						} else {
							// Any other mode returns the checked pids as strings with result code
							// 1.
							Intent intent = new Intent();
							intent.putStringArrayListExtra("ids",
									getPersonsList());
							setResult(1, intent);
							finish();
						}
					}
				});
			}
		}

		// 通讯录
		if (!"forward".equals(mode)) {
			// Outside forward mode the contact list is loaded, with the search bar shown only when
			// checking is on.
			if (check) {
				findViewById(R.id.rela_search).setVisibility(View.VISIBLE);
			}
			loadPerson();
		} else {
			// Forward mode hides the contact list and shows the pager of recent chats. button3
			// opens ChoosePersonActivity for other or several targets; its result returns under
			// C.CHOOSE_PIDS to onActivityResult.
			findViewById(R.id.main).setVisibility(View.GONE);
			ListView listview = (ListView) findViewById(R.id.listview);
			findViewById(cn.com.quarelor.oa.R.id.pager).setVisibility(View.VISIBLE);
			findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(EditBiaoQianActivity2.this,
							ChoosePersonActivity.class);
					intent.putExtra("checked", true);
					startActivityForResult(intent, C.CHOOSE_PIDS);
				}
			});
			// initPerson fills sourcePojo on this thread so the search box has data in forward
			// mode.
			initPerson();
			// Recent chats minus the user's own entry, then a "my computer" row carrying the
			// user's own pid at the top; toForward sends to that pid as a device message from
			// Android to PC.
			List<PersonPojo> recents = ConversationPojo
					.queryLastChatMsg(String.valueOf(MyApp.getInstance()
							.getAccount().getUserid()));
			for (int i = recents.size() - 1; i >= 0; i--) {
				if (recents.get(i).getPid()
						.equals(MyApp.getInstance().getAccount().getUserid())) {
					recents.remove(i);
				}
			}
			PersonPojo person = new PersonPojo();
			person.setFirstLatter(getResources().getString(R.string.mydevice));
			person.setAllLatter(UtilsHelper.getFullSpell(getResources()
					.getString(R.string.mycomputer)));
			person.setName(getResources().getString(R.string.mycomputer));
			person.setChannel(false);
			person.setOnlineFlag(true);
			person.setPid(MyApp.getInstance().getAccount().getUserid());
			recents.add(0, person);
			recentPojo = recents;
			recentAdapter = new RecentAdapter(this);
			recentAdapter.addAll(recents);
			listview.setAdapter(recentAdapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// With a shared file the row forwards at once, which opens the send-file
					// dialog; otherwise the user confirms a summary from getMessageContent.
					final PersonPojo pojo = (PersonPojo) parent
							.getItemAtPosition(position);
					if(!TextUtils.isEmpty(imagePath)){
						toForward(pojo.getPid(), true, pojo.isChannel(), pojo.getName());
					}else{
						new TwDialogBuilder(EditBiaoQianActivity2.this)
							.setTitle(
									getResources().getString(R.string.forward))
							.setMessage(getMessageContent(pojo))
							.setPositiveButton(R.string.forward,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (multi) {
												// Messages are sorted by ascending id and sent one
												// at a time. Each toForward ends in toSend, which
												// calls finish; finish does not stop the running
												// loop, so every item is still sent.
												if (msgItems != null && msgItems.size() > 0) {
													Collections
															.sort(msgItems,
																	new SortByTime());
													for (int i = 0; i < msgItems.size(); i++) {
														msgItem = msgItems.get(i);
														toForward(pojo.getPid(),
																true,
																pojo.isChannel(),
																pojo.getName());
													}
													if (multi) {
														Toast.makeText(
																EditBiaoQianActivity2.this,
																getResources()
																		.getString(
																				R.string.forward_success),
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											} else if (merge_forward) {
												// Merge body layout: header, "||", mergedtype, "||",
												// then the message ids joined by ";". For example
												// mergedtype 2, title T and ids a and b give "[T]"
												// plus the chat_history text, then "||2||a;b". With
												// type 0 the header uses the first message's speaker
												// and receiver names from IMCache, each empty when
												// not cached.
												if (msgItems != null
														&& msgItems.size() > 0) {
													Collections
															.sort(msgItems,
																	new SortByTime());
													String mergeBody = null;
													String mergeHead = null;
													String mergeListBody = null;
													if (mergedtype == 0) {
														if (msgItems != null
																&& msgItems
																		.size() > 0) {
															String mergeHead1 = "";
															String mergeHead2 = "";
															if (IMCache
																	.getInstance()
																	.getPersonsCache()
																	.containsKey(
																			msgItems
																					.get(0)
																					.getSpeckId()))
																mergeHead1 = IMCache
																		.getInstance()
																		.getPersonsCache()
																		.get(msgItems
																				.get(0)
																				.getSpeckId())
																		.getName();
															if (IMCache
																	.getInstance()
																	.getPersonsCache()
																	.containsKey(
																			msgItems
																					.get(0)
																					.getSendTo()))
																mergeHead2 = IMCache
																		.getInstance()
																		.getPersonsCache()
																		.get(msgItems
																				.get(0)
																				.getSendTo())
																		.getName();
															mergeHead = mergeHead1
																	+ getResources()
																			.getString(
																					R.string.and)
																	+ mergeHead2
																	+ getResources()
																			.getString(
																					R.string.chat_history)
																	+ "||"
																	+ mergedtype
																	+ "||";
														}
														mergeListBody = null;
													} else {
														if (mergedtitle != null) {
															mergeHead = "["
																	+ mergedtitle
																	+ "]"
																	+ getResources()
																			.getString(
																					R.string.chat_history)
																	+ "||"
																	+ mergedtype
																	+ "||";
														} else {
															mergeHead = "["
																	+ getResources()
																			.getString(
																					R.string.unknown)
																	+ "]"
																	+ getResources()
																			.getString(
																					R.string.chat_history)
																	+ "||"
																	+ mergedtype
																	+ "||";
														}

														mergeListBody = null;
													}
													if (mergeMsgIds != null
															&& mergeMsgIds
																	.size() > 0) {
														for (int j = 0; j < mergeMsgIds
																.size(); j++) {
															if (j == 0) {
																mergeListBody = mergeMsgIds
																		.get(0)
																		.toString();
															} else {
																mergeListBody = mergeListBody
																		+ ";"
																		+ mergeMsgIds
																				.get(j)
																				.toString();
															}

														}
													}
													mergeBody = mergeHead
															+ mergeListBody;
													// The body is wrapped in a type-11 MergeMsgItem and
													// sent through toForward as one message.
													MergeMsgItem mergeitem = new MergeMsgItem();
													mergeitem.setType(11);
													mergeitem.setMsg(mergeBody);
													msgItem = mergeitem;
													toForward(pojo.getPid(),
															true,
															pojo.isChannel(),
															pojo.getName());
													if (multi) {
														Toast.makeText(
																EditBiaoQianActivity2.this,
																getResources()
																		.getString(
																				R.string.forward_success),
																Toast.LENGTH_SHORT)
																.show();
													}
												}
											} else {
												toForward(pojo.getPid(), true,
														pojo.isChannel(),
														pojo.getName());
											}

										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Cancel closes the whole screen, not only the dialog.
											finish();
										}
									}).create().show();
					}
				}
			});
		}

		searchText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
		// In forward mode typing filters sourcePojo into the recent list and an empty box restores
		// the recents; with checking on it filters into the contact adapter and an empty box
		// restores sourcePojo. In other cases typing is ignored.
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
				if ("forward".equals(mode)) {
					if (!TextUtils.isEmpty(searchText.getText())) {
						searchPerson(searchText.getText().toString());
						iv_clear.setVisibility(View.VISIBLE);
					} else {
						iv_clear.setVisibility(View.GONE);
						recentAdapter.addAll(recentPojo);
						recentAdapter.notifyDataSetChanged();
					}
				} else {
					if (check) {
						if (!TextUtils.isEmpty(searchText.getText())) {
							searchCheckPerson(searchText.getText().toString());
							iv_clear.setVisibility(View.VISIBLE);
						} else {
							iv_clear.setVisibility(View.GONE);
							if (sourcePojo != null) {
								adapter.addAll(sourcePojo);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}

			}
		});
		iv_clear = (ImageView) findViewById(R.id.cit_search_delete);
		iv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchText.setText("");
				// getCurrentFocus can return null, and the catch swallows whatever the keyboard
				// hide throws.
				try {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				} catch (Exception e) {
				}
			}
		});
		iv_clear.setVisibility(View.GONE);
	}

	private EditText searchText;
	private ImageView iv_clear;

	private void searchPerson(final String name) {
		// Matches a person when the name contains the text or the full spelling starts with it,
		// ignoring case; typing "wa" finds a spelling "wang". The else-if adds each person at most
		// once. The scan runs off the UI thread and the result fills recentAdapter afterwards.
		new ExpandAsyncTask<Object, Void, List>() {

			@Override
			protected List<PersonPojo> doInBackground(Object... params) {
				List<PersonPojo> pers = new ArrayList<PersonPojo>();
				for (PersonPojo p : sourcePojo) {
					if (p.getName().contains(name)) {
						pers.add(p);
					} else if (p.getAllLatter().toLowerCase()
							.startsWith(name.toLowerCase())) {
						pers.add(p);
					}
				}
				return pers;
			}

			@Override
			protected void onPostExecute(List result) {
				recentAdapter.addAll(result);
				recentAdapter.notifyDataSetChanged();
			}
		}.executeExpand();
	}

	private void searchCheckPerson(final String name) {
		// Same match rule as searchPerson, filling the checkable contact adapter instead.
		new ExpandAsyncTask<Object, Void, List>() {

			@Override
			protected List<PersonPojo> doInBackground(Object... params) {
				List<PersonPojo> pers = new ArrayList<PersonPojo>();
				for (PersonPojo p : sourcePojo) {
					if (p.getName().contains(name)) {
						pers.add(p);
					} else if (p.getAllLatter().toLowerCase()
							.startsWith(name.toLowerCase())) {
						pers.add(p);
					}
				}
				return pers;
			}

			@Override
			protected void onPostExecute(List result) {
				adapter.addAll(result);
				adapter.notifyDataSetChanged();
			}
		}.executeExpand();
	}

	private RecentAdapter recentAdapter;
	private List<PersonPojo> recentPojo;

	private void initPerson() {
		// Runs on the calling thread. Sets each person's full spelling, which the search match
		// needs; first letters are not set here.
		sourcePojo = new Select()
				.from(PersonPojo.class)
				.where("(pid!=?) and cid=? and vid=?",
						MyApp.getInstance().getAccount().getUserid(),
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid())
				.orderBy("nick_name").execute();
		for (PersonPojo pojo : sourcePojo) {
			pojo.setAllLatter(UtilsHelper.getFullSpell(pojo.getName()));
		}

	}

	private SimpleMsgItem notice2Simple(NoticeMsg notice) {
		SimpleMsgItem msgItem = null;
		// Maps a notice message to a chat item by type: 1 or 99 become image items with the file
		// as big image, 2 a record item with the file as recording, 5 a video item and 3 a file
		// item. Any other type becomes a record item with no file path that keeps its type number.
		if (notice.getMsgType() == 1 || notice.getMsgType() == 99) {
			msgItem = new ImageMsgItem();
			msgItem.setMsg(notice.getContent());
			msgItem.setTime(String.valueOf(notice.getCreateTime()));
			msgItem.setType(notice.getMsgType());
			((ImageMsgItem) msgItem).setBigImg(notice.getFilePath());
		} else if (notice.getMsgType() == 2) {
			msgItem = new RecordMsgItem();
			msgItem.setMsg(notice.getContent());
			msgItem.setTime(String.valueOf(notice.getCreateTime()));
			msgItem.setType(notice.getMsgType());
			((RecordMsgItem) msgItem).setRecordFilePath(notice.getFilePath());
		} else if (notice.getMsgType() == 5) {
			msgItem = new VideoMsgItem();
			msgItem.setMsg(notice.getContent());
			msgItem.setTime(String.valueOf(notice.getCreateTime()));
			msgItem.setType(notice.getMsgType());
			((VideoMsgItem) msgItem).setVideoUrl(notice.getFilePath());
		} else if (notice.getMsgType() == 3) {
			msgItem = new FileMsgItem();
			msgItem.setMsg(notice.getContent());
			msgItem.setTime(String.valueOf(notice.getCreateTime()));
			msgItem.setType(notice.getMsgType());
			((FileMsgItem) msgItem).setFileUri(notice.getFilePath());
		} else {
			msgItem = new RecordMsgItem();
			msgItem.setMsg(notice.getContent());
			msgItem.setTime(String.valueOf(notice.getCreateTime()));
			msgItem.setType(notice.getMsgType());
		}
		return msgItem;
	}

	private void showSendFileDialog(final boolean ischannel, final String pid) {
		// Asks to confirm sending the shared file, named by the last segment of the URL-decoded
		// path; "a%20b.pdf" shows as "a b.pdf". OK builds a TalkerRow for the person or channel
		// and posts it with the path as an ActionUserEvent, then finishes; the send itself is left
		// to that event's subscriber.
		String send = getResources().getString(R.string.confirm_send)
				+ "【%s】?";
		File file = new File(URLDecoder.decode(imagePath));
		new TwDialogBuilder(EditBiaoQianActivity2.this)
				.setTitle(R.string.attention)
				.setMessage(String.format(send, file.getName()))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String pName = "";
								String iconPwd = "";
								TalkerRow row = new TalkerRow();
								if (ischannel) {
									ChannelPojo cpojo = new Select()
											.from(ChannelPojo.class)
											.where("cid=?", pid).executeSingle();
									if (cpojo != null) {
										// A channel whose getClosed() is 0 is treated as closed: a
										// toast names it and the screen finishes without posting.
										if (cpojo.getClosed() == 0) {
											Toast.makeText(
													EditBiaoQianActivity2.this,
													"【" + cpojo.getChannelName()
															+ "】"
															+ getResources()
																	.getString(
																			R.string.closed),
													Toast.LENGTH_SHORT).show();
											finish();
											return;
										}
										pName = cpojo.getChannelName();
										iconPwd = cpojo.getIcon();
									}
								} else {
									PersonPojo onePojo = IMCache.getInstance()
											.getPersonsCache().get(pid);
									if (onePojo != null) {
										pName = onePojo.getName();
										iconPwd = onePojo.getIcon();
										row.setUname(onePojo.getUname());
									}
								}
								row.setName(pName);
								row.setIcon(iconPwd);
								row.setPid(pid);
								// rowType 1 marks a channel, 0 a person.
								row.setRowType(ischannel ? 1 : 0);
								EventBus.getDefault().post(
										new ActionUserEvent(row, imagePath));
								finish();
							}
						}).setNegativeButton(R.string.cancel, null).create()
				.show();

	}

	private String getMessageContent(PersonPojo pojo) {
		// Confirmation text for one target; null when a file is shared. Multi shows the count,
		// merge a fixed label, and a single message a summary picked by type: the text for 0 and
		// 8, the file name for 3 and 9, and fixed labels for audio, location, video and anything
		// else. The user's own pid shows as "my computer".
		String sendText = "";
		if (!TextUtils.isEmpty(imagePath)) {
			return null;
		}
		if (multi) {
			if (msgItems != null && msgItems.size() > 0) {
				if (pojo.getPid().equals(
						MyApp.getInstance().getAccount().getUserid())) {
					sendText = String.format(
							getResources().getString(R.string.sfzf)
							+ "【%d】"
							+ getResources().getString(R.string.txxg) + " %s?",
							msgItems.size(),
							getResources().getString(R.string.mycomputer));
				} else {
					sendText = String.format(
							getResources().getString(R.string.sfzf)
							+ "【%d】"
							+ getResources().getString(R.string.txxg) + " %s?",
							msgItems.size(), pojo.getName());
				}
			}
		} else {
			if (merge_forward) {
				if (msgItems != null && msgItems.size() > 0) {
					if (pojo.getPid().equals(
							MyApp.getInstance().getAccount().getUserid())) {
						sendText = String.format(
								getResources().getString(R.string.txxg) + "【"
										+ getResources().getString(R.string.hbxx)
										+ "】" + getResources().getString(R.string.to)
										+ "%s?",
								getResources()
										.getString(R.string.mycomputer));
					} else {
						sendText = String.format(
								getResources().getString(R.string.txxg) + "【"
										+ getResources().getString(R.string.hbxx)
										+ "】" + getResources().getString(R.string.to)
										+ "%s?", pojo.getName());
					}
				}
			} else {
				String msg = "";
				if (msgItem.getType() == 0 || msgItem.getType() == 8) {
					msg = msgItem.getMsg();
				} else if (msgItem.getType() == 2) {
					msg = getResources().getString(R.string.audio);
				} else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
					msg = ((FileMsgItem) msgItem).getFileName();
				} else if (msgItem.getType() == 4) {
					msg = getResources().getString(R.string.mlocationinfo);
				} else if (msgItem.getType() == 5) {
					msg = getResources().getString(R.string.mvideo);
				} else {
					msg = getResources().getString(R.string.mimage);
				}
				if (pojo.getPid().equals(
						MyApp.getInstance().getAccount().getUserid())) {
					sendText = String.format(getResources().getString(R.string.sfzfxx) + "：【%s】" + getResources().getString(R.string.to) + "%s?", msg, getResources().getString(R.string.mycomputer));
				} else {
					sendText = String.format(getResources().getString(R.string.sfzfxx) + "：【%s】" + getResources().getString(R.string.to) + "%s?", msg, pojo.getName());
				}
			}
		}
		return sendText;
	}

	private String getMessagenotarget() {
		// Same summaries as getMessageContent but without a target name; onActivityResult appends
		// the group or person names.
		String sendText = "";
		if (!TextUtils.isEmpty(imagePath)) {
			return null;
		}
		if (multi) {
			if (msgItems != null && msgItems.size() > 0) {
				sendText = String.format(getResources().getString(R.string.sfzf)+"%d"+getResources().getString(R.string.txxg), msgItems.size());
			}
		} else {
			if (merge_forward) {
				if (msgItems != null && msgItems.size() > 0) {
					sendText = getResources().getString(R.string.sfzf)+"【"+getResources().getString(R.string.hbxx)+"】"+getResources().getString(R.string.to);
				}
			} else {
				String msg = "";
				if (msgItem.getType() == 0 || msgItem.getType() == 8) {
					msg = msgItem.getMsg();
				} else if (msgItem.getType() == 2) {
					msg = getResources().getString(R.string.audio);
				} else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
					msg = ((FileMsgItem) msgItem).getFileName();
				} else if (msgItem.getType() == 4) {
					msg = getResources().getString(R.string.mlocationinfo);
				} else if (msgItem.getType() == 5) {
					msg = getResources().getString(R.string.mvideo);
				} else {
					msg = getResources().getString(R.string.mimage);
				}
				sendText = String.format(getResources().getString(R.string.sfzfxx)+"：【%s】" + getResources().getString(R.string.to), msg);
			}
		}
		return sendText;
	}

	private void toForward(final String targetID, final boolean isForward,
			final boolean ischannel, final String groupname) {
		// Forwards msgItem to one person or channel. It records a MessagePojo locally, encodes the
		// item into a "||"-joined wire body by type, sends it through PushSDK on the app executor,
		// updates the conversation list and ends through toSend. A shared file bypasses all of
		// this for the send-file dialog.
		if(!TextUtils.isEmpty(imagePath)){
			showSendFileDialog(ischannel, targetID);
			return;
		}
		final MessagePojo pojo = new MessagePojo();
		pojo.setIssend(1);
		pojo.setCreateTime(MyApp.getInstance().getCurrentTime());
		pojo.setSender(MyApp.getInstance().getAccount().getUserid() + "");
		pojo.setMsgType(msgItem.getType());
		Method.MessageType type = Method.MessageType.MessageType_Text;
		final String[] sendBody = { "" };
		String lastMsg = null;
		// Text types 0 and 8 go out as plain text and are stored as type 0.
		if (msgItem.getType() == 0 || msgItem.getType() == 8) {
			pojo.setContent(msgItem.getMsg());
			sendBody[0] = msgItem.getMsg();
			lastMsg = sendBody[0];
			type = Method.MessageType.MessageType_Text;
			pojo.setMsgType(0);
		} else if (msgItem.getType() == 2) {
			RecordMsgItem recordItem = (RecordMsgItem) msgItem;
			pojo.setContent(recordItem.getMsg());
			pojo.setFilePath(recordItem.getRecordFilePath());
			String recordContent = "";
			// When the record text contains two apostrophes only the part before them is sent, so
			// "12''" gives the body "path||12".
			if(recordItem.getMsg() != null && recordItem.getMsg().contains("''")){
				recordContent = recordItem.getMsg().substring(0,
						recordItem.getMsg().indexOf("''"));
				sendBody[0] = recordItem.getRecordFilePath() + "||" + recordContent;
			}else{
				sendBody[0] = recordItem.getRecordFilePath() + "||" + recordItem.getMsg();
			}
			type = Method.MessageType.MessageType_Sound;
			lastMsg = getResources().getString(R.string.maudioinfo);
		} else if (msgItem.getType() == 3 || msgItem.getType() == 9) {
			// A "filetype" extra means the file is still local and must be uploaded first, so
			// FileManagerLoad takes over.
			if (getIntent().getStringExtra("filetype") != null) {
				FileManagerLoad(targetID, isForward, ischannel, groupname);
				return;
			}
			FileMsgItem item = ((FileMsgItem) msgItem);
			// The file base URL plus "postdata/" is removed to leave a server-relative path; the
			// body is path||name||size. Channels get it as a shared file stored as type 9, people
			// as a file stored as type 3.
			sendBody[0] = item.getFileUri().replace(
					MyApp.getInstance().getFileBaseUrl(0) + "postdata/", "")
					+ "||" + item.getMsg() + "||" + item.getFileSize();
			pojo.setFilePath(item.getFileUri().replace(
					MyApp.getInstance().getFileBaseUrl(0) + "postdata/", ""));
			pojo.setContent(item.getMsg() + "||" + item.getFileSize());
			if (ischannel) {
				type = Method.MessageType.MessageType_NoticeFile;
				lastMsg = getResources().getString(R.string.sharefile);
				pojo.setMsgType(9);
			} else {
				type = Method.MessageType.MessageType_File;
				lastMsg = getResources().getString(R.string.file_info);
				pojo.setMsgType(3);
			}
		} else if (msgItem.getType() == 4) {
			// Locations go out as the image message type with "map" as the file path.
			MapMsgItem mapItem = (MapMsgItem) msgItem;
			pojo.setContent(mapItem.getMsg());
			pojo.setFilePath("map");
			sendBody[0] = mapItem.getMsg() + "||" + pojo.getFilePath();
			type = Method.MessageType.MessageType_Image;
			lastMsg = getResources().getString(R.string.mlocationinfo);
		} else if (msgItem.getType() == 99) {
			// Type 99 goes out as a face message with body msg||big image.
			ImageMsgItem imageItem = (ImageMsgItem) msgItem;
			pojo.setContent(imageItem.getMsg());
			pojo.setFilePath(imageItem.getBigImg());
			sendBody[0] = imageItem.getMsg() + "||" + imageItem.getBigImg();
			type = Method.MessageType.MessageType_Face;
			lastMsg = "表情信息";
		} else if (msgItem.getType() == 5) {
			VideoMsgItem videoItem = (VideoMsgItem) msgItem;
			pojo.setContent(videoItem.getMsg());
			pojo.setFilePath(videoItem.getVideoUrl());
			sendBody[0] = videoItem.getMsg() + "||" + pojo.getFilePath();
			type = Method.MessageType.MessageType_MicroVideo;
			lastMsg = getResources().getString(R.string.mvideo);
		} else if (msgItem.getType() == 11) {
			MergeMsgItem mergeItem = (MergeMsgItem) msgItem;
			pojo.setContent(mergeItem.getMsg());
			sendBody[0] = msgItem.getMsg();
			type = Method.MessageType.MessageType_Merger;
			lastMsg = getResources().getString(R.string.hbxx);
		} else {
			// Every type not matched above is read as an image item.
			ImageMsgItem imageItem = (ImageMsgItem) msgItem;
			pojo.setContent(imageItem.getMsg());
			pojo.setFilePath(imageItem.getBigImg());
			sendBody[0] = imageItem.getMsg() + "||" + imageItem.getBigImg();
			type = Method.MessageType.MessageType_Image;
			lastMsg = getResources().getString(R.string.image_info);
		}
		// lastMsg is bracketed for every non-zero type, 8 included.
		if (msgItem.getType() != 0) {
			lastMsg = "[" + lastMsg + "]";
		}

		final PersonModel mModel = MyApp.getInstance().getAccount();
		pojo.setMid(mModel.getUserid());
		pojo.setVid(mModel.getVid());
		final Method.FontInfo info = new Method.FontInfo();
		info.fontColor = 0;
		info.szFontType = "";
		pojo.setTalker(targetID);
		pojo.setCid(MyApp.getInstance().getAccount().getCid());
		// The same generated id goes into the stored row and the sent packet, tying the two
		// together. The row is saved before any send.
		pojo.setServerId(TimeBasedUUIDGenerator.generateId().toString());
		pojo.save();
		// Both direct-chat branches build the same packet: to the user's own pid a device message
		// from Android to PC, to anyone else a user message. Sending runs on the executor to keep
		// network work off the UI thread.
		if (!ischannel) { // 单聊
			if (merge_forward && mergeMsgIds != null && mergeMsgIds.size() > 0) {
				byte[] sendmsg = null;
				if (targetID.equals(mModel.getUserid())) {
					sendmsg = SendRequest.UserDeviceMessage(
							mModel.getUserid(),
							Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
							mModel.getName(), type, sendBody[0], info,
							pojo.getServerId());
				} else {
					sendmsg = RequestTCPMessage.UserMessage2(
							targetID,
							mModel.getUserid(), mModel.getName(), type,
							sendBody[0], info, pojo.getServerId());
				}
				final byte[] msg = sendmsg;
				MyApp.getInstance().getExcutorService()
						.submit(new Runnable() {

							@Override
							public void run() {
								PushSDK.getInstance().sendData(
										getApplication(), msg);
							}
						});
			} else {
				byte[] sendmsg = null;
				if (targetID.equals(mModel.getUserid())) {
					sendmsg = SendRequest.UserDeviceMessage(mModel.getUserid(),
							Method.TerminalType.TerminalType_Android, Method.TerminalType.TerminalType_PC,
							mModel.getName(), type, sendBody[0], info,
							pojo.getServerId());
				} else {
					sendmsg = RequestTCPMessage.UserMessage2(
							targetID,
							mModel.getUserid(), mModel.getName(), type,
							sendBody[0], info, pojo.getServerId());
				}
				final byte[] msg = sendmsg;
				MyApp.getInstance().getExcutorService().submit(new Runnable() {

					@Override
					public void run() {
						PushSDK.getInstance().sendData(getApplication(), msg);
					}
				});
			}
			// The last argument is 0 for a person; channel entries pass 1 and prefix the sender's
			// name.
			ConversationPojo.saveBatch(String.valueOf(mModel.getUserid()),
					targetID, msgItem.getType(), lastMsg, 0);
			toSend(isForward, targetID);
		} else {
			ChannelPojo cpojo = new Select().from(ChannelPojo.class)
					.where("cid=?", targetID).executeSingle();
			if (cpojo != null) {
				// A channel whose getClosed() is 0 stops the send with a toast and finishes the
				// screen.
				if (cpojo.getClosed() == 0) {
					Toast.makeText(EditBiaoQianActivity2.this,
							"【" + cpojo.getChannelName() + "】已被关闭",
							Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
			}
			// Channel files are first registered through the uploadGroup HTTP post. filename and
			// filesize come from splitting the content on "||": "a.pdf||2048" gives "a.pdf" and
			// "2048". Only a successful post sends the group message, updates the conversation and
			// finishes; a failure shows a toast and leaves the screen open.
			if (type == Method.MessageType.MessageType_NoticeFile) {
				String url = MyApp.getInstance().getFileBaseUrl(1)
						+ "uploadGroup";
				RequestParams params = new RequestParams();
				params.put("groupid", targetID);
				params.put("filename", pojo.getContent().split("\\|\\|")[0]);
				params.put("userid", mModel.getUserid());
				params.put("attachment", pojo.getFilePath());
				params.put("filesize", pojo.getContent().split("\\|\\|")[1]);
				params.put(
						"create_time",
						DateUtil.formatTimes(Utils.getTrueTime(pojo
								.getCreateTime())));
				// Copied into finals so the response handler can read them.
				final String mSendBody = sendBody[0];
				final String mLastMsg = lastMsg;
				final Method.MessageType mType = type;
				httpClient.post(this, url, params,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								final byte[] msg = RequestTCPMessage.GroupMessage3(
										targetID, groupname, mModel.getUserid(),
										mModel.getName(), mType, mSendBody,
										info, pojo.getServerId(), userIds);
								MyApp.getInstance().getExcutorService()
										.submit(new Runnable() {
											@Override
											public void run() {
												PushSDK.getInstance().sendData(
														getApplication(), msg);
											}
										});
								ConversationPojo
										.saveBatch(String.valueOf(mModel
												.getUserid()), targetID,
												msgItem.getType(), mModel
														.getName()
														+ ":"
														+ mLastMsg, 1);
								toSend(isForward, targetID);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								Toast.makeText(
										EditBiaoQianActivity2.this,
										getResources().getString(
												R.string.zfqzsb),
										Toast.LENGTH_SHORT).show();
							}
						});
			} else if (type == Method.MessageType.MessageType_Merger) {
				// A merged item reaches a channel only in merge mode with message ids present;
				// otherwise this branch sends nothing and does not finish.
				if (merge_forward) {
					if (mergeMsgIds != null && mergeMsgIds.size() > 0) {
						byte[] sendmsg = null;
						sendmsg = RequestTCPMessage.GroupMessage3(targetID,
								groupname, mModel.getUserid(), mModel.getName(),
								type, sendBody[0], info, pojo.getServerId(),
								userIds);
						final byte[] msg = sendmsg;
						MyApp.getInstance().getExcutorService()
								.submit(new Runnable() {

									@Override
									public void run() {
										PushSDK.getInstance().sendData(
												getApplication(), msg);
									}
								});
						ConversationPojo.saveBatch(String.valueOf(mModel
								.getUserid()), targetID, msgItem.getType(),
								mModel.getName() + ":" + lastMsg, 1);
						toSend(isForward, targetID);
					}
				}
			} else {
				// Other types go out at once as a group message.
				byte[] sendmsg = null;
				sendmsg = RequestTCPMessage.GroupMessage3(targetID, groupname,
						mModel.getUserid(), mModel.getName(), type, sendBody[0],
						info, pojo.getServerId(), userIds);
				final byte[] msg = sendmsg;
				MyApp.getInstance().getExcutorService().submit(new Runnable() {

					@Override
					public void run() {
						PushSDK.getInstance().sendData(getApplication(), msg);
					}
				});
				ConversationPojo.saveBatch(String.valueOf(mModel.getUserid()),
						targetID, msgItem.getType(), mModel.getName() + ":"
								+ lastMsg, 1);
				toSend(isForward, targetID);
			}
		}
	}

	private void toSend(boolean isForward, String targetID) {
		// Broadcasts a reload when forwarding, and a refresh when the target is the conversation
		// currently open; any exception there is swallowed. Then it finishes, showing the success
		// toast only outside multi mode, which shows its own.
		if (isForward) {
			sendBroadcast(new Intent("zwtx_action_load"));
		}

		try {
			if (targetID.equals(MyApp.getInstance()
					.getCurrentConversationId())) {
				sendBroadcast(new Intent("zwtx_action_refersh_current_msg"));
			}
		} catch (Exception e) {
		}
		finish();
		if (!multi) {
			Toast.makeText(EditBiaoQianActivity2.this, getResources().getString(R.string.zfcg),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Orders messages by id ascending, comparing each id as a Long.
	 */
	class SortByTime implements Comparator {
		public int compare(Object o1, Object o2) {
			SimpleMsgItem s1 = (SimpleMsgItem) o1;
			SimpleMsgItem s2 = (SimpleMsgItem) o2;
			return Long.valueOf(s1.getId()).compareTo(
					Long.valueOf(s2.getId()));
		}
	}

	private AsyncHttpClient httpClient;
	/**
	 * True when a non-empty "pid" extra arrives with the ids extra or after a group-info reply; it
	 * routes the finish button to addMembers unless mode is delete, pick or atperson.
	 */
	private boolean isAddModel;

	private void FileManagerLoad(final String targetID,
			final boolean isForward, final boolean ischannel,
			final String groupname) {
		// Uploads the local file with Ion as the multipart "attachment" to postdata, passing
		// type=file and the URL-encoded "name||size" in the query. The server's response string
		// becomes the wire body and its first "||" field the file path. From there the send
		// mirrors toForward; a channel target always gets NoticeFile here, so of the three channel
		// branches only the uploadGroup one runs.
		final FileMsgItem sendMsg = (FileMsgItem) msgItem;
		final MessagePojo pojo = new MessagePojo();
		pojo.setIssend(1);
		pojo.setCreateTime(MyApp.getInstance().getCurrentTime());
		pojo.setSender(MyApp.getInstance().getAccount().getUserid() + "");
		pojo.setMsgType(msgItem.getType());
		// One-element arrays so the upload callback can fill them in.
		final String[] sendBody = { "" };
		final String[] lastMsg = { "" };

		File file = new File(sendMsg.getFileUri());

		final String[] result = { null };
		uploading = Ion
				.with(EditBiaoQianActivity2.this,
						String.format(MyApp.getInstance().getFileBaseUrl(1)
								+ "postdata?type=%s&other=%s", "file",
								URLEncoder.encode(sendMsg.getFileName() + "||"
										+ sendMsg.getFileSize()))
				).uploadProgressBar(null)
				.setMultipartFile("attachment", file).asString()
				.setCallback(new FutureCallback<String>() {
					@Override
					public void onCompleted(Exception e, String res) {
						if (e == null) {
							// The MessagePojo is only filled and saved after a successful upload.
							result[0] = res;
							sendBody[0] = result[0];
							pojo.setFilePath(sendBody[0].split("\\|\\|")[0]);
							pojo.setContent(sendMsg.getMsg() + "||"
									+ sendMsg.getFileSize());
							Method.MessageType type = null;
							if (ischannel) {
								type = Method.MessageType.MessageType_NoticeFile;
								lastMsg[0] = getResources().getString(R.string.sharefile);
								pojo.setMsgType(9);
							} else {
								type = Method.MessageType.MessageType_File;
								lastMsg[0] = getResources().getString(R.string.file_info);
								pojo.setMsgType(3);
							}
							if (msgItem.getType() != 0) {
								lastMsg[0] = "[" + lastMsg[0] + "]";
							}
							
							final PersonModel mModel = MyApp.getInstance().getAccount();
							pojo.setMid(mModel.getUserid());
							pojo.setVid(mModel.getVid());
							final Method.FontInfo info = new Method.FontInfo();
							info.fontColor = 0;
							info.szFontType = "";
							pojo.setTalker(targetID);
							pojo.setCid(MyApp.getInstance().getAccount()
									.getCid());
							pojo.setServerId(TimeBasedUUIDGenerator
									.generateId().toString());
							pojo.save();
							
							if (!ischannel) { // 单聊
								if (merge_forward && mergeMsgIds != null && mergeMsgIds.size() > 0) {
									byte[] sendmsg = null;
									if (targetID.equals(mModel.getUserid())) {
										sendmsg = SendRequest
												.UserDeviceMessage(
														mModel.getUserid(),
														Method.TerminalType.TerminalType_Android,
														Method.TerminalType.TerminalType_PC,
														mModel.getName(),
														type, sendBody[0],
														info,
														pojo.getServerId());
									} else {
										sendmsg = RequestTCPMessage.UserMessage2(
												targetID, mModel.getUserid(),
												mModel.getName(), type,
												sendBody[0], info,
												pojo.getServerId());
									}
									final byte[] msg = sendmsg;
									MyApp.getInstance()
											.getExcutorService()
											.submit(new Runnable() {
												@Override
												public void run() {
													PushSDK.getInstance()
															.sendData(
																	getApplication(),
																	msg);
												}
											});
								} else {
									byte[] sendmsg = null;
									if (targetID.equals(mModel.getUserid())) {
										sendmsg = SendRequest
												.UserDeviceMessage(mModel
														.getUserid(),
														Method.TerminalType.TerminalType_Android,
														Method.TerminalType.TerminalType_PC,
														mModel.getName(), type,
														sendBody[0], info,
														pojo.getServerId());
									} else {
										sendmsg = RequestTCPMessage.UserMessage2(
												targetID, mModel.getUserid(),
												mModel.getName(), type,
												sendBody[0], info,
												pojo.getServerId());
									}
									final byte[] msg = sendmsg;
									MyApp.getInstance().getExcutorService()
											.submit(new Runnable() {

												@Override
												public void run() {
													PushSDK.getInstance()
															.sendData(
																	getApplication(),
																	msg);
												}
											});
								}
								ConversationPojo.saveBatch(String.valueOf(mModel
										.getUserid()), targetID,
										msgItem.getType(), lastMsg[0], 0);
								toSend(isForward, targetID);
							} else {
								ChannelPojo cpojo = new Select()
										.from(ChannelPojo.class)
										.where("cid=?", targetID)
										.executeSingle();
								if (cpojo != null) {
									if (cpojo.getClosed() == 0) {
										Toast.makeText(
												EditBiaoQianActivity2.this,
												"【"
														+ cpojo.getChannelName()
														+ "】"
														+ getResources()
																.getString(
																		R.string.closed),
												Toast.LENGTH_SHORT).show();
										finish();
										return;
									}
								}
								if (type == Method.MessageType.MessageType_NoticeFile) {
									String url = MyApp.getInstance()
											.getFileBaseUrl(1)
											+ "uploadGroup";
									RequestParams params = new RequestParams();
									params.put("groupid", targetID);
									params.put("filename", pojo.getContent()
											.split("\\|\\|")[0]);
									params.put("userid", mModel.getUserid());
									params.put("attachment",
											pojo.getFilePath());
									params.put("filesize", pojo.getContent()
											.split("\\|\\|")[1]);
									params.put(
											"create_time",
											DateUtil.formatTimes(Utils
													.getTrueTime(pojo
															.getCreateTime())));
									final String mSendBody = sendBody[0];
									final String mLastMsg = lastMsg[0];
									final Method.MessageType mType = type;
									httpClient
											.post(EditBiaoQianActivity2.this,
													url,
													params,
													new JsonHttpResponseHandler() {
														@Override
														public void onSuccess(
																int statusCode,
																Header[] headers,
																JSONObject response) {
															final byte[] msg = RequestTCPMessage.GroupMessage3(
																			targetID,
																			groupname,
																			mModel.getUserid(),
																			mModel.getName(),
																			mType,
																			mSendBody,
																			info,
																			pojo.getServerId(),
																			userIds);
															MyApp.getInstance()
																	.getExcutorService()
																	.submit(new Runnable() {
																				@Override
																				public void run() {
																					PushSDK.getInstance()
																							.sendData(
																									getApplication(),
																									msg);
																				}
																			});
															ConversationPojo
																	.saveBatch(
																			String.valueOf(mModel
																					.getUserid()),
																			targetID,
																			msgItem.getType(),
																			mModel.getName()
																					+ ":"
																					+ mLastMsg,
																			1);
															toSend(isForward,
																	targetID);
														}

														@Override
														public void onFailure(
																int statusCode,
																Header[] headers,
																String responseString,
																Throwable throwable) {
															super.onFailure(
																	statusCode,
																	headers,
																	responseString,
																	throwable);
															Toast.makeText(
																	EditBiaoQianActivity2.this,
																	getResources()
																			.getString(
																					R.string.zfqzsb),
																	Toast.LENGTH_SHORT)
																	.show();
														}
													});
								} else if (type == Method.MessageType.MessageType_Merger) {
									if (merge_forward) {
										if (mergeMsgIds != null
												&& mergeMsgIds.size() > 0) {
											byte[] sendmsg = null;
											sendmsg = RequestTCPMessage.GroupMessage3(
													targetID, groupname,
													mModel.getUserid(),
													mModel.getName(), type,
													sendBody[0], info,
													pojo.getServerId(), userIds);
											final byte[] msg = sendmsg;
											MyApp.getInstance()
													.getExcutorService()
													.submit(new Runnable() {
														@Override
														public void run() {
															PushSDK.getInstance()
																	.sendData(
																			getApplication(),
																			msg);
														}
													});
											ConversationPojo.saveBatch(String
													.valueOf(mModel.getUserid()),
													targetID, msgItem.getType(),
													mModel.getName() + ":"
															+ lastMsg[0], 1);
											toSend(isForward, targetID);
										}
									}

								} else {
									byte[] sendmsg = null;
									sendmsg = RequestTCPMessage.GroupMessage3(
											targetID, groupname,
											mModel.getUserid(), mModel.getName(),
											type, sendBody[0], info,
											pojo.getServerId(), userIds);
									final byte[] msg = sendmsg;
									MyApp.getInstance().getExcutorService()
											.submit(new Runnable() {
												@Override
												public void run() {
													PushSDK.getInstance()
															.sendData(
																	getApplication(),
																	msg);
												}
											});
									ConversationPojo.saveBatch(String
											.valueOf(mModel.getUserid()),
											targetID, msgItem.getType(),
											mModel.getName() + ":" + lastMsg[0],
											1);
									toSend(isForward, targetID);
								}
							}
						} else {
							// A cancelled upload shows the cancel toast; other errors are logged
							// and show the failure toast. Nothing is saved in either case.
							if (e instanceof CancellationException) {
								Toast.makeText(
										EditBiaoQianActivity2.this,
										getResources().getString(
												R.string.uploadcancel),
										Toast.LENGTH_SHORT).show();
							} else {
								e.printStackTrace();
								Logger.e(e.getMessage());
								Toast.makeText(
										EditBiaoQianActivity2.this,
										getResources().getString(
												R.string.upload_fail),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}


	// 添加组员
	private void addMembers() {
		// Sends the checked pids for groupId and arms addtimeOut after sending; the success event
		// must name groupId to close the dialog and finish.
		waitDialog = new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage(getResources().getString(R.string.uploading))
				.setRotate().create();
		waitDialog.show();
		Method.StrList list = getIdList();
		byte[] msg = SendRequest.AddGroupMember2(MyApp.getInstance()
				.getAccount().getUserid(), groupId, list);
		PushSDK.getInstance().sendData(getApplication(), msg);
		mHandler.postDelayed(addtimeOut, 15000);
	}

	// 删除组员
	private void deleteMumbers() {
		// Sends the checked pids for removal from groupId and arms deletetimeOut; the success
		// event must name groupId to close the dialog and finish.
		waitDialog = new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage(getResources().getString(R.string.uploading))
				.setRotate().create();
		waitDialog.show();
		Method.StrList list = getIdList();
		byte[] msg = SendRequest.DelGroupMember(MyApp.getInstance()
				.getAccount().getUserid(), groupId, list);
		PushSDK.getInstance().sendData(getApplication(), msg);
		mHandler.postDelayed(deletetimeOut, 15000);
	}

	private void showdeleteloadfaileddialog() {
		// Retry rebuilds the wait dialog and resends the current checked list with a fresh
		// deletetimeOut; Cancel closes the screen.
		new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage(getResources().getString(R.string.load_fail_retry))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								waitDialog = new TwDialogBuilder(EditBiaoQianActivity2.this)
										.setTitle(R.string.notice)
										.setMessage(
												getResources().getString(
														R.string.uploading))
										.setRotate().create();
								waitDialog.show();
								Method.StrList list = getIdList();
								byte[] msg = SendRequest.DelGroupMember(
										MyApp.getInstance().getAccount()
												.getUserid(), groupId, list);
								PushSDK.getInstance().sendData(
										getApplication(), msg);
								mHandler.postDelayed(deletetimeOut,
										15000);
							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								EditBiaoQianActivity2.this.finish();
							}
						}).create().show();
	}

	private String getPersonName() {
		// Names of the first four checked people from nameMaps, plus "..." when there are more
		// than four; six people give "n1,n2,n3,n4...". The loop stops after index five since no
		// later name is used.
		Method.StrList ids = getIdList();
		String names = "";
		for (int i = 0; i < ids.size(); i++) {
			if (i < 4) {
				if (names.length() == 0) {
					names = nameMaps.get(ids.get(i));
				} else {
					names = names + "," + nameMaps.get(ids.get(i));
				}
			}
			if (i > 4) {
				break;
			}
		}
		if (ids.size() > 4) {
			names = names + "...";
		}
		return names;
	}

	private void showaddloadfaileddialog() {
		// Retry rebuilds the wait dialog and resends the current checked list with a fresh
		// addtimeOut; Cancel closes the screen.
		new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage(getResources().getString(R.string.load_fail_retry))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								waitDialog = new TwDialogBuilder(EditBiaoQianActivity2.this)
										.setTitle(R.string.attention)
										.setMessage(
												getResources().getString(
														R.string.uploading))
										.setRotate().create();
								waitDialog.show();
								Method.StrList list = getIdList();
								byte[] msg = SendRequest.AddGroupMember2(
										MyApp.getInstance().getAccount()
												.getUserid(), groupId, list);
								PushSDK.getInstance().sendData(
										getApplication(), msg);
								mHandler.postDelayed(addtimeOut,
										15000);
							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								EditBiaoQianActivity2.this.finish();
							}
						}).create().show();
	}

	private void showloadfaileddialog() {
		// Create retry: re-adds the user's own pid, arms timeOut and sends whatever name is now in
		// inputView.
		new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage(getResources().getString(R.string.load_fail_retry))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								waitCreateDialog = new TwDialogBuilder(EditBiaoQianActivity2.this)
										.setTitle(R.string.attention)
										.setMessage(
												getResources().getString(
														R.string.uploading))
										.setRotate().create();
								waitCreateDialog.show();
								Method.StrList list = getIdList();
								list.add(MyApp.getInstance().getAccount()
										.getUserid());
								mHandler.postDelayed(timeOut,
										15000);
								byte[] msg = SendRequest.CreateGroup(
										MyApp.getInstance()
												.getAccount()
												.getUserid(),
										inputView.getText()
												.toString(), list, Integer
												.parseInt(MyApp.getInstance()
														.getAccount().getCid()));
								PushSDK.getInstance().sendData(
										getApplication(), msg);
							}
						}).setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								EditBiaoQianActivity2.this.finish();
							}
						}).create().show();
	}

	public void showByPinyin() {
		// Resets to an unchecked state: clears every check, hides finish, resets the counter and
		// shows the contact list; the select-all button is shown only when checking is on.
		if (check) {
			rightBtn.setVisibility(View.VISIBLE);
		} else {
			rightBtn.setVisibility(View.GONE);
		}
		adapter.unCheckAllPerson();
		finishButton.setVisibility(View.INVISIBLE);
		hasText.setText(R.string.check_contacts);
		findViewById(R.id.main).setVisibility(View.VISIBLE);

	}

	private Method.StrList getIdList() {
		// getIdList and getPersonsList give the same checked pids in sourcePojo order, one as
		// Method.StrList for requests and one as ArrayList for intent extras.
		Method.StrList ids = new Method.StrList();
		for (PersonPojo pojo : sourcePojo) {
			if (pojo.isChecked()) {
				ids.add(pojo.getPid());
			}
		}
		return ids;
	}

	private ArrayList<String> getPersonsList() {

		ArrayList<String> ids = new ArrayList<String>();
		for (PersonPojo pojo : sourcePojo) {
			if (pojo.isChecked()) {
				ids.add(pojo.getPid());
			}
		}
		return ids;
	}

	private TextView hasText;
	private TalkerRow target;

	public class OnTouchingLetterChangedListenerImpl implements
			ListSideBar.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String letter) {
			if (adapter == null) {
				return;
			}
			fastPosition.setText(letter);
			fastPosition.setVisibility(android.view.View.VISIBLE);
			int selectedPosition = adapter.scrollToString(letter);
			if (selectedPosition >= 0) {
				listView.setSelectionFromTop(selectedPosition, 0);
			}
		}

		@Override
		public void onTouchOver() {
			fastPosition.setText("");
			fastPosition.setVisibility(android.view.View.INVISIBLE);
		}
	}

	private SimpleDepartExpandableListAdapter simpeDepartListAdapter;

	/**
	 * Rows of the main list do nothing when clicked through this listener.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// For views tagged with a SimpleDepartItem. Forward mode confirms, checks the network
			// and forwards to that pid as a person; otherwise it toggles the item's check, keeps
			// the adapter count in step and updates the finish button, counter and select-all
			// label.
			final SimpleDepartItem simpleItem = (SimpleDepartItem) v.getTag();
			// 联系人会话界面
			if ("forward".equals(mode)) {
				new TwDialogBuilder(EditBiaoQianActivity2.this)
						.setTitle(R.string.attention)
						.setMessage(
								getResources().getString(R.string.sfzf))
						.setPositiveButton(R.string.forward,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (!UtilsHelper.haveInternet()) {
											ToastUtil.showMessage(
													EditBiaoQianActivity2.this,
													R.string.network_not_available);
											return;
										}
										toForward(simpleItem.getPid(), true,
												false, "");
									}
								}).setNegativeButton(R.string.cancel, null)
						.create().show();
				// 通讯录界面
			} else {
				if (simpleItem.isChecked()) {
					simpleItem.setChecked(false);
					simpeDepartListAdapter.reduceCheckNum();
				} else {
					simpleItem.setChecked(true);
					simpeDepartListAdapter.addCheckNum();
				}
				simpeDepartListAdapter.notifyDataSetChanged();
				if (simpeDepartListAdapter.getCheckNum() == 0) {
					finishButton.setVisibility(View.INVISIBLE);
					hasText.setText(R.string.check_contacts);
					rightBtn.setText(getResources().getString(
							R.string.sel_all));
				} else {
					if (finishButton.getVisibility() != View.VISIBLE) {
						finishButton.setVisibility(View.VISIBLE);
					}
					hasText.setText(getString(R.string.has_check_contacts,
							simpeDepartListAdapter.getCheckNum()));
					rightBtn.setText(getResources().getString(
							R.string.sel_noall));
				}

			}
		}
	};

	
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles results from the tag member picker and from ChoosePersonActivity;
		// RESULT_CANCELED is ignored.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// 9996 carries the picked members: the JSON array text loses brackets and quotes to become
		// the new ids, so ["12","34"] becomes 12,34, and the list is rebuilt the same way as in
		// loadPerson's onPostExecute.
		if (resultCode == 9996) {
			NoticeList notice = (NoticeList) data.getSerializableExtra("tid");
			if(notice != null)
			{
				ids = notice.getTids().replace("[", "").replace("]", "").replaceAll("\"", "");
				names = notice.getPersonNames();
				List<PersonPojo> persons = new ArrayList<PersonPojo>();
				String[] strings = ids.split(",");
				for (int i = 0; i < strings.length; i++) {
					PersonPojo person = new Select().from(PersonPojo.class)
							.where("pid=?", strings[i]).executeSingle();
					if(person == null){
						continue;
					}
					person.setFirstLatter(UtilsHelper.getFullSpell(
							person.getName()).substring(0, 1).toUpperCase());
					persons.add(person);
				}
				adapter = new MyForwardAdapter2(
						EditBiaoQianActivity2.this, check);
				adapter.addAll(persons);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
			return;
		}else if(resultCode == 9988){
			// 9988 marks that a tag was chosen, adds its value and returns mintent as a 9996
			// result.
			mintent.putExtra("hasBq", true);
			mintent.putExtra("biaoqian", data.getStringExtra("biaoqian"));
			setResult(9996, mintent);
			finish();
			return;
		}
		// Remaining codes come from ChoosePersonActivity with a group flag, target pids and a
		// group name. The confirmation text names the group, one person, or up to four people; at
		// the fifth person the count is added between the wait and wei texts, so six people read
		// "n1,n2,n3,n4", then wait, 6, wei and "?".
		final boolean isgroup = data.getBooleanExtra("group", false);
		final ArrayList<String> ids = data.getStringArrayListExtra("pids");
		final String groupname = data.getStringExtra("groupname");
		String name = "";
		String nameT = "";
		if (isgroup && groupname != null) {
			name = getMessagenotarget() + "【" + groupname + "】";
		} else {

			if (ids.size() == 1) {
				String onePerson = "";
				if (IMCache.getInstance().getPersonsCache()
						.containsKey(ids.get(0))) {
					onePerson = IMCache.getInstance().getPersonsCache()
							.get(ids.get(0)).getName();
				}
				name = getMessagenotarget() + onePerson;
			} else if (ids.size() > 1 && ids != null) {
				for (int i = 0; i < ids.size(); i++) {
					if (i < 4) {
						String onePerson = "";
						if (IMCache.getInstance().getPersonsCache()
								.containsKey(ids.get(i))) {
							onePerson = IMCache.getInstance().getPersonsCache()
									.get(ids.get(i)).getName();

						}
						if (nameT.length() == 0) {
							nameT = onePerson;
						} else {
							nameT = nameT + "," + onePerson;
						}
					} else {
						nameT = nameT + getResources().getString(R.string.wait)+ ids.size()
								+ getResources().getString(R.string.wei) + "?";
						break;
					}
				}
				name = getMessagenotarget() + nameT;
			}
		}
		
		// A shared file skips the confirmation and forwards at once.
		if(!TextUtils.isEmpty(imagePath)){
			goToForward(data.getBooleanExtra("group", false), data.getStringArrayListExtra("pids"), data.getStringExtra("groupname"));
		}else{
			new TwDialogBuilder(EditBiaoQianActivity2.this)
			.setTitle(R.string.forward).setMessage(name)
			.setPositiveButton(R.string.forward, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Same multi and merge handling as the recent-list dialog; here the merge
					// header uses the ltjl and uknown strings.
					if (multi) {
						if (msgItems != null
								&& msgItems.size() > 0) {
							Collections.sort(msgItems, new SortByTime());
							for (int i = 0; i < msgItems.size(); i++) {
								msgItem = msgItems.get(i);
								goToForward(isgroup, ids,
										groupname);
							}
							if (multi) {
								Toast.makeText(
										EditBiaoQianActivity2.this,
										getResources().getString(
												R.string.forward_success),
										Toast.LENGTH_SHORT).show();
							}
						}
					} else if (merge_forward) {
						if (msgItems != null
								&& msgItems.size() > 0) {
							Collections.sort(msgItems, new SortByTime());
							String mergeBody = null;
							String mergeHead = null;
							String mergeListBody = null;
							if (mergedtype == 0) {
								if (msgItems != null
										&& msgItems.size() > 0) {
									String mergeHead1 = "";
									String mergeHead2 = "";
									if (IMCache
											.getInstance()
											.getPersonsCache()
											.containsKey(
													msgItems
															.get(0)
															.getSpeckId())) {
										mergeHead1 = IMCache
												.getInstance()
												.getPersonsCache()
												.get(msgItems
														.get(0)
														.getSpeckId())
												.getName();
									}
									if (IMCache
											.getInstance()
											.getPersonsCache()
											.containsKey(
													msgItems
															.get(0)
															.getSendTo())) {
										mergeHead2 = IMCache
												.getInstance()
												.getPersonsCache()
												.get(msgItems
														.get(0)
														.getSendTo())
												.getName();
									}
									mergeHead = mergeHead1
											+ getResources().getString(R.string.and)
											+ mergeHead2
											+ getResources().getString(R.string.ltjl)
											+ "||" + mergedtype
											+ "||";
								}
								mergeListBody = null;
							} else {
								if (mergedtitle != null) {
									mergeHead = "["
											+ mergedtitle
											+ "]"
											+ getResources().getString(R.string.ltjl)
											+ "||"
											+ mergedtype
											+ "||";
								} else {
									mergeHead = "["
											+ getResources().getString(R.string.uknown)
											+ "]"
											+ getResources().getString(R.string.ltjl)
											+ "||"
											+ mergedtype
											+ "||";
								}

								mergeListBody = null;
							}
							if (mergeMsgIds != null
									&& mergeMsgIds.size() > 0) {
								for (int j = 0; j < mergeMsgIds
										.size(); j++) {
									if (j == 0) {
										mergeListBody = mergeMsgIds
												.get(0).toString();
									} else {
										mergeListBody = mergeListBody
												+ ";"
												+ mergeMsgIds.get(j)
														.toString();
									}
								}
							}
							mergeBody = mergeHead + mergeListBody;
							MergeMsgItem mergeitem = new MergeMsgItem();
							mergeitem.setType(11);
							mergeitem.setMsg(mergeBody);
							msgItem = mergeitem;
							goToForward(isgroup, ids,
									groupname);
							if (multi) {
								Toast.makeText(
										EditBiaoQianActivity2.this,
										getResources().getString(
												R.string.forward_success),
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						goToForward(isgroup, ids, groupname);
					}
				}
			})
			.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							finish();
						}
					}).create().show();
		}
	}

	private void goToForward(boolean isgroup, ArrayList<String> ids,
			String groupname) {
		// Routes a picked target: a group goes to its first id as a channel, one person goes
		// through toForward, and several people get one multi-user notice message.
		if (isgroup) {
			toForward(ids.get(0), true, true, groupname);
		} else {
			if (ids.size() == 1) {
				toForward(ids.get(0), true, false, groupname);
			} else {
				final NoticeList notice = new NoticeList();
				JSONArray array = new JSONArray();
				String names = "";
				try {
					for (int i = 0; i < ids.size(); i++) {
						array.put(i, ids.get(i));
						if (i < 4) {
							String onePerson = "";
							if (IMCache.getInstance().getPersonsCache()
									.containsKey(ids.get(i))) {
								onePerson = IMCache.getInstance()
										.getPersonsCache().get(ids.get(i))
										.getName();
							}
							if (names.length() == 0) {
								names = onePerson;
							} else {
								names = names + "," + onePerson;
							}
						}
					}
					// Names cover the first four pids, with "..." appended once there are more
					// than four.
					if (ids.size() > 4) {
						names = names + "...";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
				}
				notice.setTids(array.toString());
				notice.setPid(MyApp.getInstance().getAccount().getUserid());
				notice.setPersonNames(names);
				// With a shared file the NoticeList is handed to PublicNoticeActivity instead of
				// being sent from here.
				if(!TextUtils.isEmpty(imagePath)){
					Intent intent = new Intent(EditBiaoQianActivity2.this,
							PublicNoticeActivity.class);
					intent.putExtra("imgPath", imagePath);
					intent.putExtra("tid", notice);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					return;
				}
				notice.setCreateTime(DateUtil.msgCurrentTime());
				Method.FontInfo info = new Method.FontInfo();
				info.fontColor = 0;
				info.szFontType = "";
				Method.MessageType type = Method.MessageType.MessageType_Text;
				String cstdContent = null;
				String htmlStr = msgItem.getMsg();
				NoticeMsg nmsg = new NoticeMsg();
				// cstdContent becomes the wire body and htmlStr the conversation preview. File
				// types 3 and 9 are set to 3 before the stored message type is read.
				if (msgItem.getType() == 3 || msgItem.getType() == 9) {
					type = Method.MessageType.MessageType_File;
					FileMsgItem item = ((FileMsgItem) msgItem);
					cstdContent = item.getFileUri().replace(
							MyApp.getInstance().getFileBaseUrl(0)
									+ "postdata/", "")
							+ "||" + item.getMsg() + "||" + item.getFileSize();
					htmlStr = getResources().getString(R.string.file_info);
					nmsg.setContent(item.getMsg() + "||" + item.getFileSize());
					nmsg.setLocalPath(item.getLocalFile());
					nmsg.setFilePath(item.getFileUri().replace(
							MyApp.getInstance().getFileBaseUrl(0)
									+ "postdata/", ""));
					msgItem.setType(3);
				} else if (msgItem.getType() == 4) {
					type = Method.MessageType.MessageType_Image;
					MapMsgItem mapItem = (MapMsgItem) msgItem;
					cstdContent = mapItem.getMsg() + "||" + "map";
					htmlStr = getResources().getString(R.string.mlocationinfo);
					nmsg.setContent(mapItem.getMsg());
					nmsg.setFilePath("map");
				} else if (msgItem.getType() == 1 || msgItem.getType() == 99) {
					type = Method.MessageType.MessageType_Image;
					ImageMsgItem imageItem = (ImageMsgItem) msgItem;
					cstdContent = imageItem.getMsg() + "||" + imageItem.getBigImg();
					htmlStr = getResources().getString(R.string.image_info);
					nmsg.setContent(imageItem.getMsg());
					nmsg.setFilePath(imageItem.getBigImg());
				} else if (msgItem.getType() == 2) {
					type = Method.MessageType.MessageType_Sound;
					RecordMsgItem recordItem = (RecordMsgItem) msgItem;
					// Every pair of apostrophes is removed from the record text before it is sent
					// or stored.
					recordItem.setMsg(msgItem.getMsg().replace("''", ""));
					cstdContent = recordItem.getRecordFilePath() + "||" + recordItem.getMsg();
					htmlStr = getResources().getString(R.string.audio_info);
					nmsg.setContent(recordItem.getMsg());
					nmsg.setFilePath(recordItem.getRecordFilePath());
				} else if (msgItem.getType() == 5) {
					type = Method.MessageType.MessageType_MicroVideo;
					VideoMsgItem videoItem = (VideoMsgItem) msgItem;
					cstdContent = videoItem.getMsg() + "||" + videoItem.getVideoUrl();
					htmlStr = getResources().getString(R.string.mvideo);
					nmsg.setContent(videoItem.getMsg());
					nmsg.setFilePath(videoItem.getVideoUrl());
				}else if (msgItem.getType() == 11) {
					MergeMsgItem mergeItem = (MergeMsgItem) msgItem;
					nmsg.setContent(mergeItem.getMsg());
					type = Method.MessageType.MessageType_Merger;
					cstdContent = msgItem.getMsg();
					htmlStr = getResources().getString(R.string.hbxx);
				} else {
					nmsg.setContent(htmlStr);
				}
				if (msgItem.getType() != 0) {
					htmlStr = "[" + htmlStr + "]";
				}
				notice.setLastMsg(htmlStr);
				// The notice is saved first so its mId exists for the message's nid.
				notice.save();
				nmsg.setNid(notice.mId);
				nmsg.setCreateTime(Utils.getTrueTime(MyApp.getInstance()
						.getCurrentTime()));
				nmsg.setSendBody(cstdContent);
				nmsg.setMsgType(msgItem.getType());
				nmsg.setSendBody(cstdContent);
				nmsg.setSuccess(true);
				nmsg.save();

				Method.StrList ids_person = new Method.StrList();
				for (String id : ids) {
					ids_person.add(id);
				}
				String GUID = TimeBasedUUIDGenerator.generateId();

				PersonModel mModel = MyApp.getInstance().getAccount();
				// One packet carries the body to every recipient in ids_person under a new GUID,
				// sent on the executor.
				final byte[] reqBuf = RequestTCPMessage
						.MultipleUsersMessage2(mModel.getUserid(),
								mModel.getName(), type, cstdContent, info,
								ids_person, GUID);
				MyApp.getInstance().getExcutorService().submit(new Runnable() {

					@Override
					public void run() {
						PushSDK.getInstance().sendData(getApplication(),
								reqBuf);
					}
				});
				// After finish the remaining broadcasts and conversation updates still run;
				// saveBatch2 stores the preview for every recipient with the server time.
				finish();
				if (!multi) {
					Toast.makeText(EditBiaoQianActivity2.this, getResources().getString(R.string.zfcg),
							Toast.LENGTH_SHORT).show();
				}
				sendBroadcast(new Intent("im_notice_msg"));
				ConversationPojo.saveBatch2(ids_person, htmlStr,
						Utils.getServerTime(System.currentTimeMillis()));
				sendBroadcast(new Intent("zwtx_action_load"));
			}
		}
	}

	// 接收建群结果
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onUserEvent(CreateGroupSuccessEvent groupEvent) {
		// Runs on a background thread, so database work and sending stay off the UI thread. It
		// sends a gray, size-9 tip message to the new group, stores it, updates the conversation
		// and broadcasts the message id. The UI part closes the wait dialog, cancels timeOut and
		// returns the channel in the launching intent with result 1.
		final ChannelPojo cpojo = groupEvent.getmChannelPojo();
		Method.FontInfo info = new Method.FontInfo();
		info.szFontType = getResources().getString(R.string.song_typeface);
		info.fontSize = 9;
		info.fontColor = 0x6e6e6e;
		String tipGuid = TimeBasedUUIDGenerator.generateId();
		String htmlStr = MyApp.getInstance().getAccount().getName()
				+ getResources().getString(R.string.yqdjjrqz);
		byte[] tipmsg = RequestTCPMessage.GroupMessage3(cpojo.getChannelId(),
				cpojo.getChannelName(), MyApp.getInstance().getAccount()
						.getUserid(), MyApp.getInstance().getAccount().getName(),
				Method.MessageType.MessageType_Tip, htmlStr, info, tipGuid, userIds);
		PushSDK.getInstance().sendData(getApplication(), tipmsg);
		long id = MessagePojo.saveTipMessage(htmlStr, cpojo.getChannelId(),
				tipGuid);
		ConversationPojo.saveBatch(MyApp.getInstance().getAccount().getUserid(),
				cpojo.getChannelId(), 0, MyApp.getInstance().getAccount()
						.getName()
						+ ":" + htmlStr, 1);
		Intent intent = new Intent("im_receive_msg");
		intent.putExtra("messageid", id);
		sendBroadcast(intent);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (waitCreateDialog != null) {
					waitCreateDialog.dismiss();
					mHandler.removeCallbacks(timeOut);
				}
				if (EditBiaoQianActivity2.this != null && inputView != null) {
					Toast.makeText(EditBiaoQianActivity2.this,
							getResources().getString(R.string.cjq) + cpojo.getChannelName()
									+ getResources().getString(R.string.success),
							Toast.LENGTH_SHORT).show();
					Intent data = getIntent();
					data.putExtra("channel", cpojo);
					setResult(1, data);
					EditBiaoQianActivity2.this.finish();
				}
			}
		});
	}

	// 创建群组失败
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(CreateGroupFailedEvent groupEvent) {
		// Runs on the main thread, so the dialog is closed directly; the screen stays open for
		// another try.
		if (waitCreateDialog != null) {
			waitCreateDialog.dismiss();
			mHandler.removeCallbacks(timeOut);
		}
		if (EditBiaoQianActivity2.this != null) {
			Toast.makeText(EditBiaoQianActivity2.this, getResources().getString(R.string.cjqzsb),
					Toast.LENGTH_SHORT).show();
		}
	}

	// 组员添加成功
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onUserEvent(AddGroupMumberSuccessEvent AddgroupEvent) {
		// Replies for other groups are ignored. The tip names the added people through
		// getPersonName, so it reflects the checked set at reply time. When the user created the
		// channel, its conversation preview is updated and a refresh broadcast is sent.
		if (AddgroupEvent.getSzGroupID().equals(groupId)) {
			Method.FontInfo info = new Method.FontInfo();
			info.szFontType = getResources().getString(R.string.song_typeface);
			info.fontSize = 9;
			info.fontColor = 0x6e6e6e;
			ChannelPojo cpojo = new Select().from(ChannelPojo.class)
					.where("cid=?", groupId).executeSingle();
			String cname = "";
			if (cpojo != null) {
				cname = cpojo.getChannelName();
			}
			String tipGuid = TimeBasedUUIDGenerator.generateId();
			String htmlStr = getPersonName() + " " +  getResources().getString(R.string.jrqz);
			byte[] tipmsg = RequestTCPMessage.GroupMessage3(groupId, cname,
					MyApp.getInstance().getAccount().getUserid(), MyApp
							.getInstance().getAccount().getName(), Method.MessageType.MessageType_Tip,
					htmlStr, info, tipGuid, userIds);
			PushSDK.getInstance().sendData(getApplication(), tipmsg);
			long id = MessagePojo.saveTipMessage(htmlStr, groupId, tipGuid);
			Intent intent = new Intent("im_receive_msg");
			intent.putExtra("messageid", id);
			sendBroadcast(intent);
			if (cpojo != null && cpojo.getCreateId().equals(
					MyApp.getInstance().getAccount().getUserid())) {
				ConversationPojo con = new Select()
						.from(ConversationPojo.class)
						.where("pid = ? and tid = ? and cid = ?",
								MyApp.getInstance().getAccount().getUserid(),
								cpojo.getChannelId(),
								MyApp.getInstance().getAccount().getCid())
						.executeSingle();
				if (con != null) {
					con.setLastMsg(MyApp.getInstance().getAccount().getName()
							+ ":" + htmlStr);
					con.save();
					con.update(true, con.getTid());

					Intent mIntent = new Intent("zwtx_action_refersh_conversation");
					sendBroadcast(mIntent);
				}
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (waitDialog != null) {
						waitDialog.dismiss();
						mHandler.removeCallbacks(addtimeOut);
					}
					if (EditBiaoQianActivity2.this != null) {
						Toast.makeText(EditBiaoQianActivity2.this, getResources().getString(R.string.tjqcycg),
								Toast.LENGTH_SHORT).show();
					}
					EditBiaoQianActivity2.this.finish();
				}
			});
		}
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(GetGroupInfoSuccessEvent groupEvent) {
		// Member list arrival: cancels the member timeout, replaces idsMap with the members,
		// re-reads groupId and add mode, and reloads so atperson shows only members.
		Method.GroupInfo2 groupInfo = groupEvent.getGroupInfo();
		if (requestmembertimeOut != null) {
			mHandler.removeCallbacks(requestmembertimeOut);
		}
		dismissProgressDialog();
		int num = groupInfo.szGroupUserList.size();
		idsMap.clear();
		groupId = getIntent().getStringExtra("pid");

		if (!TextUtils.isEmpty(groupId)) {
			isAddModel = true;
		}
		for (int i = 0; i < num; i++) {
			idsMap.put(groupInfo.szGroupUserList.get(i), true);
		}

		loadPerson();
	}

	// 删除组员成功
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onUserEvent(DelGroupMumberSuccessEvent DelgroupEvent) {
		// Same steps as the add handler, with the exist_group text in the tip, the scqcycg toast
		// and deletetimeOut.
		if (DelgroupEvent.getSzGroupID().equals(groupId)) {
			Method.FontInfo info = new Method.FontInfo();
			info.szFontType = getResources().getString(R.string.song_typeface);
			info.fontSize = 9;
			info.fontColor = 0x6e6e6e;
			ChannelPojo cpojo = new Select().from(ChannelPojo.class)
					.where("cid=?", groupId).executeSingle();
			String cname = "";
			if (cpojo != null) {
				cname = cpojo.getChannelName();
			}
			String tipGuid = TimeBasedUUIDGenerator.generateId();
			String htmlStr = getPersonName() + " " + getResources().getString(R.string.exist_group);
			byte[] tipmsg = RequestTCPMessage.GroupMessage3(groupId, cname,
					MyApp.getInstance().getAccount().getUserid(), MyApp
							.getInstance().getAccount().getName(), Method.MessageType.MessageType_Tip,
					htmlStr, info, tipGuid, userIds);
			PushSDK.getInstance().sendData(getApplication(), tipmsg);
			long id = MessagePojo.saveTipMessage(htmlStr, groupId, tipGuid);
			Intent intent = new Intent("im_receive_msg");
			intent.putExtra("messageid", id);
			sendBroadcast(intent);
			if (cpojo != null && cpojo.getCreateId().equals(
					MyApp.getInstance().getAccount().getUserid())) {
				ConversationPojo con = new Select()
						.from(ConversationPojo.class)
						.where("pid = ? and tid = ? and cid = ?",
								MyApp.getInstance().getAccount().getUserid(),
								cpojo.getChannelId(),
								MyApp.getInstance().getAccount().getCid())
						.executeSingle();
				if (con != null) {
					con.setLastMsg(MyApp.getInstance().getAccount().getName()
							+ ":" + htmlStr);
					con.save();
					con.update(true, con.getTid());

					Intent mIntent = new Intent("zwtx_action_refersh_conversation");
					sendBroadcast(mIntent);
				}
			}
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (waitDialog != null) {
						waitDialog.dismiss();
						mHandler.removeCallbacks(deletetimeOut);
					}
					if (EditBiaoQianActivity2.this != null) {
						Toast.makeText(EditBiaoQianActivity2.this, getResources().getString(R.string.scqcycg),
								Toast.LENGTH_SHORT).show();
					}
					EditBiaoQianActivity2.this.finish();
				}
			});
		}
	}

}
