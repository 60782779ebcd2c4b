/*
 * Shows one contact's details (name, department, post, numbers and other channels) with buttons to
 * chat, open a route map, save to local contacts and flip a per-user status switch. onCreate reads
 * a ContactModel, pid and level from the intent extras. Without a model it only shows a name
 * looked up by pid and stops; otherwise it matches a PersonPojo by uname, wires the avatar and
 * chat button, then runs the setup methods in order, with getView before setView because setView
 * writes into the views getView finds. getLevel decides whether the full detail rows and the map
 * and add buttons appear. The status switch sends its request on a background executor and waits
 * for a SendStatusSuccessEvent on EventBus to cancel a 15-second timeout.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.ContactDetailAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.LYGContactDepartEvent;
import cn.com.quarelor.ldbook.event.SendStatusSuccessEvent;
import cn.com.quarelor.ldbook.model.ContactDetailItem;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for a single contact; it is its own click listener, and onClick dispatches by view id for
 * the back, map, add-local and avatar views.
 */
public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {
	private TextView nameTextView;
	private TextView postTextView;
	private TextView postTextView2;
	private TextView secondgpnameTextView;
	private ListView detailListView;
	private ContactDetailAdapter adapter;
	/**
	 * Detail rows filled once by setView and handed to the adapter; nothing clears it, so setView
	 * must not run twice or rows repeat.
	 */
	private List<ContactDetailItem> list = new ArrayList();
	private TextView phoneText;
	/**
	 * Taken from the "to_back" extra; when true the chat button only closes this screen instead of
	 * opening a conversation.
	 */
	private boolean backFlag;
	private Button btn_switch;
	private TextView other_depart, other_job;
	private LinearLayout leader_button, linear_other;

	private LinearLayout rootView;
	/**
	 * Starts as the "pid" extra and is replaced by the matched PersonPojo's pid; it keys the
	 * status switch, the route map, CanOpen and deleteChat.
	 */
	private String pid;
	private ContactModel contactPersonModel;
	private Handler mHandler;
	private int level = 0;
	/**
	 * Local person record matched in the current account's cid and vid; null means no match, which
	 * changes the avatar and chat handling.
	 */
	PersonPojo personPojo = null;

	/**
	 * Treats the string as a numeric device contact id, not a phone number, builds that contact's
	 * URI and decodes its photo stream. A non-numeric string, a missing photo or an
	 * OutOfMemoryError all end in null, because Throwable is caught and every path other than a
	 * decoded bitmap returns null.
	 */
	private Bitmap getBitmap(String phoneNumber) {
		try {
			Uri contactUri;
			long contactid = Long.parseLong(phoneNumber);
			contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactid);

			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), contactUri);
			Bitmap photo;
			try {
				photo = BitmapFactory.decodeStream(input);
			} finally {
				if (input != null) {
					input.close();
				}
			}
			if (photo != null)
				return photo;

		} catch (Throwable e) {
			e.printStackTrace();
			if (e instanceof OutOfMemoryError) {
				return null;
			}
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme has to be set before setContentView so the inflated views pick it up; bg_mode
		// 0 selects the light style and any other value the dark one.
		if (Constant.getValue("THEME", 0) == 1) {
			SharedPreferences prefs = getSharedPreferences("oa_preference", MODE_PRIVATE);
			if (prefs.getInt("bg_mode", 0) == 0) {
				setTheme(R.style.oa_AppLignBaseTheme);
			} else {
				setTheme(R.style.oa_AppDarkBaseTheme);
			}
		}

		setContentView(R.layout.contact_detail_activity);
		// Registered for the whole life of the screen and unregistered in onDestroy; it receives
		// the status-success and department-name events on the main thread.
		EventBus.getDefault().register(this);

		mHandler = new Handler();

		// getExtras() is expected to be non-null; only the "obj" model may be missing, and that
		// selects the short path below.
		contactPersonModel = (ContactModel) getIntent().getExtras().getSerializable("obj");
		pid = getIntent().getExtras().getString("pid");
		level = getIntent().getExtras().getInt("level");
		rootView = findViewById(R.id.root);

		nameTextView = findViewById(R.id.bca_text_name);
		// Without a model only the name is shown: the detail list is hidden, the rest of the setup
		// is skipped, and a fixed label stands in when no person matches pid.
		if (contactPersonModel == null) {
			findViewById(R.id.detail_listview).setVisibility(View.GONE);
			personPojo =
					new Select().from(PersonPojo.class).where("pid=? and cid=? and vid=?", pid,

							MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()

					).executeSingle();
			if (personPojo != null) {
				nameTextView.setText(personPojo.getName());
			} else {
				nameTextView.setText("游客");
			}
			return;
		}
		backFlag = getIntent().getExtras().getBoolean("to_back");

		// The extra key is spelled "showChatBotton", so callers must use that exact spelling for
		// the button to show.
		boolean showChatButton = getIntent().getBooleanExtra("showChatBotton", false);
		String uname = contactPersonModel.getUname();
		if (uname != null) {
			personPojo =
					new Select().from(PersonPojo.class).where("uname=? and cid=? and vid=?", uname,

							MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
		}

		ImageView iv_avatar = findViewById(R.id.icon);

		// pid is switched to the record's pid so that status, map and chat calls all use the
		// matched person.
		if (personPojo != null) {
			pid = personPojo.getPid();

			// 头像
			if (TextUtils.isEmpty(personPojo.getIcon())) {
				AvatarUtil.displaySettingLocalIcon(iv_avatar);
			} else {
				AvatarUtil.displaySettingIcon(personPojo.getIcon(), iv_avatar);
				iv_avatar.setOnClickListener(this);
			}

			// Visibility changes only when showChatButton is true; otherwise the layout default
			// holds. The click listener is attached either way.
			Button chatButton = findViewById(R.id.button1);
			if (showChatButton) {
				// "elyg" always hides the button; "lyg" relabels it and hides it again when
				// LYG_SpecialPerson returns true, which is its default.
				if ("elyg".equals(MyApp.getInstance().getCustomizedID())) {
					chatButton.setVisibility(View.GONE);
				} else {
					chatButton.setVisibility(View.VISIBLE);
					if ("lyg".equals(MyApp.getInstance().getCustomizedID())) {
						chatButton.setText("发消息");
					}
					if (LYG_SpecialPerson()) {
						chatButton.setVisibility(View.GONE);
					}
				}
			}
			// 聊天
			chatButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping chat on the user's own entry does nothing; the account userid is
					// turned into a string to compare with pid.
					if (personPojo.getPid().equals(MyApp.getInstance().getAccount().getUserid() + "")) {
						return;
					}
					if (backFlag) {
						finish();
					} else {

						// Builds a row-type 0 TalkerRow from the person, posts it as an
						// ActionUserEvent, broadcasts "im_receive_msg" with finish=true, and then
						// closes this screen.
						TalkerRow person = new TalkerRow();
						person.setName(personPojo.getName());
						person.setUname(personPojo.getUname());
						person.setIcon(personPojo.getIcon());
						person.setPid(personPojo.getPid());
						person.setRowType(0);

						EventBus.getDefault().post(new ActionUserEvent(person, ""));
						Intent intent = new Intent("im_receive_msg");
						intent.putExtra("finish", true);
						sendBroadcast(intent);
						finish();
					}

				}
			});

		} else {

			// With no person record, the avatar comes from the device contact whose id is the
			// "local_id" extra; on failure the layout's default image stays.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("local_id"))) {
				Bitmap photo = getBitmap(getIntent().getStringExtra("local_id"));
				if (photo != null) {
					iv_avatar.setImageBitmap(photo);
				}
			}
		}

		leader_button = findViewById(R.id.leader_button);
		btn_switch = findViewById(R.id.btn_switch);
		// Only for "gctx": the leader button is hidden when getLevel() is not 0 or when the
		// account level equals the contact's level, and shown otherwise.
		if ("gctx".equals(MyApp.getInstance().getCustomizedID())) {
			if (getLevel() == 0) {
				if (MyApp.getInstance().getAccount().getLevel().equals(String.valueOf(contactPersonModel.getLevel()))) {
					leader_button.setVisibility(View.GONE);
				} else {
					leader_button.setVisibility(View.VISIBLE);
				}
			} else {
				leader_button.setVisibility(View.GONE);
			}
		}

		// The switch starts selected when pid is a key in the XIASHU_USERID preferences. A tap
		// flips the selection at once, before the server answers, and a timeout does not flip it
		// back.
		if (IstatusOk()) {
			btn_switch.setSelected(true);
		} else {
			btn_switch.setSelected(false);
		}
		btn_switch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (v.isSelected()) {
					v.setSelected(false);
					setStatusState(pid, false);
				} else {
					v.setSelected(true);
					setStatusState(pid, true);
				}
			}
		});

		// Order matters: getView finds the text views that setView fills, and setView ends with
		// setGGTXView, which may overwrite postTextView2.
		setTitleBar();
		setLeftButton();
		setMapButton();
		setAddLocalButton();
		getView();
		setView();
		// Runs after the views are filled so the theme colours apply to the final layout.
		if (Constant.getValue("THEME", 0) == 1) {
			changeBgColor();
		}

	}

	/**
	 * Only for "ggtx". The other-department JSON is read as {"data":[{"did":..,"title":..}]}, and
	 * only the first entry is used. Example: data [{"did":"12","title":null}] gives did "12" and
	 * an empty title, because the isNull check keeps a JSON null from turning into the text
	 * "null". If department 12 has no row for this cid and vid, the method returns and the extra
	 * row keeps its layout visibility.
	 */
	public void setGGTXView() {
		linear_other = findViewById(R.id.linear_others);
		other_depart = findViewById(R.id.other_depart);
		other_job = findViewById(R.id.other_job);
		if ("ggtx".equals(MyApp.getInstance().getCustomizedID())) {
			if (!TextUtils.isEmpty(contactPersonModel.getOtherdepartId())) {

				try {
					JSONObject json = new JSONObject(contactPersonModel.getOtherdepartId());
					JSONArray array = json.getJSONArray("data");
					if (array.length() > 0) {
						String did = array.getJSONObject(0).getString("did");
						String title = "";
						if (!array.getJSONObject(0).isNull("title")) {

							title = array.getJSONObject(0).getString("title");
						}
						DepartPojo departPojo =
								new Select().from(DepartPojo.class).where("did=? and cid=? and vid=?", did,

										MyApp.getInstance().getAccount().getCid(),
										MyApp.getInstance().getAccount().getVid()).executeSingle();
						if (departPojo == null) {
							return;
						}
						linear_other.setVisibility(View.VISIBLE);
						other_depart.setText(departPojo.getDepartName());
						other_job.setText(title);

						// 设置页面抬头
						DepartPojo departPojo2 =
								new Select().from(DepartPojo.class).where("did=?", contactPersonModel.getPsecgroupname()).executeSingle();
						if (departPojo2 != null) {
							postTextView2.setText(departPojo2.getDepartName() + contactPersonModel.getPpost() + "/" + departPojo.getDepartName() + title);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	public void setLeftButton() {
		ImageView backButton = findViewById(R.id.btn_left);
		backButton.setImageResource(R.drawable.to_back);
		backButton.setOnClickListener(this);
	}

	/**
	 * Touches the map button only at level 0; a LOCATION_MAP value of 0 hides it, and otherwise it
	 * is shown only when CanOpen allows this contact.
	 */
	public void setMapButton() {
		if (getLevel() == 0) {
			Button right = findViewById(R.id.btn_more);
			if (Constant.getValue("LOCATION_MAP", 0) == 0) {
				right.setVisibility(View.INVISIBLE);
				return;
			}
			if (CanOpen()) {
				right.setBackgroundResource(R.drawable.mappoline);
				right.setOnClickListener(this);
			} else {
				right.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * True when pid equals the uuid of any employee that DepartPojo.getLookOther returns for the
	 * account's levels; the loop keeps scanning after a match, which does not change the result.
	 */
	private boolean CanOpen() {
		boolean can = false;
		List<EmployeePojo> list = DepartPojo.getLookOther(MyApp.getInstance().getAccount().getLevels());
		for (EmployeePojo item : list) {
			if (item.getUuid().equals(pid)) {
				can = true;
			}
		}
		return can;
	}

	public void setAddLocalButton() {
		Button right = findViewById(R.id.btn_right);
		right.setBackgroundResource(R.drawable.ic_add_local_contact70x70);
		// An INVISIBLE view receives no touches, so the listener set below only fires at level 0.
		if (getLevel() == 0) {
			right.setVisibility(View.VISIBLE);
		} else {
			right.setVisibility(View.INVISIBLE);
		}
		right.setOnClickListener(this);
	}

	/**
	 * A non-empty "msg" extra puts the screen in number-picking mode: a fixed title here, and the
	 * same value is passed to the adapter in setView.
	 */
	public void setTitleBar() {
		TextView title = findViewById(R.id.title);
		String msg = getIntent().getStringExtra("msg");
		if (!TextUtils.isEmpty(msg)) {
			title.setText("请选择一个号码");
		} else {
			title.setText(getString(R.string.contact_person));
		}
	}

	private void insertContact() {
		List<ContactModel> list = new ArrayList();
		ContactModel contactModel = contactPersonModel;
		// This modifies the shared contactPersonModel object itself, so its secondary group is
		// empty for the rest of the screen's life as well as in the saved contact.
		contactModel.setPsecgroupname("");
		list.add(contactModel);
		ContactModel.saveToContact(list, this);
		Toast.makeText(this, getString(R.string.tolocal_finish), Toast.LENGTH_SHORT).show();
	}

	/**
	 * On a background task, first collects this user's type 1 and 2 messages to pid and deletes
	 * their files under the base path's pid folder, then deletes every message row from this
	 * sender to that talker. Files go first because their paths live in the rows. Back on the UI
	 * thread it shows a toast and broadcasts "im_receive_msg" with isClear=true.
	 */
	private void deleteChat() {
		new ExpandAsyncTask<Object, Void, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				List<MessagePojo> messages = new Select("content", "file_path", "msg_type").from(MessagePojo.class)
						.where("sender =? and talker = ? and msg_type in (?,?) ", MyApp.getInstance().getAccount().getUserid(), pid,

								1, 2)
						.execute();

				DateUtil.deleteChatContent(messages, FileUtil.getBasePath() + File.separator + pid);
				new Delete().from(MessagePojo.class).where("sender =? and talker = ? ", MyApp.getInstance().getAccount().getUserid(), pid).execute();
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				super.onPostExecute(o);
				Toast.makeText(ContactDetailActivity.this, getString(R.string.cleareds), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent("im_receive_msg");
				intent.putExtra("isClear", true);
				sendBroadcast(intent);
			}
		}.executeExpand();

	}

	/**
	 * Only looks up views; it must run before setView.
	 */
	private void getView() {
		secondgpnameTextView = findViewById(R.id.bca_text_secondgroupname);
		postTextView = findViewById(R.id.bca_text_post);
		phoneText = findViewById(R.id.phone_text_post);
		postTextView2 = findViewById(R.id.bca_text_post2);

		detailListView = findViewById(R.id.detail_listview);
		boolean isPrivateContact = TextUtils.isEmpty(pid);
	}

	private void setView() {

		// A null value, an empty string and the literal text "null" all count as absent, here and
		// in every field check below.
		if (this.contactPersonModel.getPname() == null || "".equals(this.contactPersonModel.getPname()) || "null".equals(this.contactPersonModel.getPname())) {
			this.nameTextView.setText("");
		} else {
			this.nameTextView.setText(this.contactPersonModel.getPname());
		}

		// The secondary group name holds a department id. For "tzhlq" the text is the parent name
		// stored in the "dept_name" preferences under departPid, then "->" and the department
		// name. With DEPART_NAME above 0 the text is left unset and a background lookup runs
		// instead; otherwise the plain department name is shown.
		if (!(this.contactPersonModel.getPsecgroupname() == null || "".equals(this.contactPersonModel.getPsecgroupname())
				|| "null".equals(this.contactPersonModel.getPsecgroupname()))) {

			DepartPojo departPojo =
					new Select().from(DepartPojo.class).where("did=?", this.contactPersonModel.getPsecgroupname()).executeSingle();
			SharedPreferences shared = MyApp.getContext().getSharedPreferences("dept_name", MODE_PRIVATE);
			if (departPojo != null) {
				if ("tzhlq".equals(MyApp.getInstance().getCustomizedID())) {
					this.secondgpnameTextView.setText(shared.getString(departPojo.getDepartPid(), "") + "->" + departPojo.getDepartName());
				} else {

					if (Constant.getValue("DEPART_NAME", 0) > 0) {

						// The employee query runs on the executor, so hiding the list has to be
						// posted back with runOnUiThread.
						MyApp.getInstance().getExcutorService().execute(new Runnable() {
							@Override
							public void run() {

								EmployeePojo employeePojo =
										new Select().from(EmployeePojo.class).where("uuid=?", pid).executeSingle();
								if (employeePojo != null) {
									String deptParent = DepartPojo.getIMCacheDept6(employeePojo.getDepartId(), "");
									// With HIDE_DUTY_PHONE set to 1, the list is hidden only when
									// otherDeptIds is longer than 2 characters; for example "[]"
									// has length 2 and keeps the list.
									if (Constant.getValue("HIDE_DUTY_PHONE", 0) == 1 && !TextUtils.isEmpty(employeePojo.getOtherDeptIds()) && employeePojo.getOtherDeptIds().length() > 2) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												detailListView.setVisibility(View.GONE);
											}
										});
									}
								}

							}
						});
					} else {
						this.secondgpnameTextView.setText(departPojo.getDepartName());
					}
				}
			}
		} else if (!TextUtils.isEmpty(this.contactPersonModel.getPgroupname())) {
			this.secondgpnameTextView.setText(this.contactPersonModel.getPgroupname());
		} else {
			this.secondgpnameTextView.setText("");
			this.secondgpnameTextView.setVisibility(View.GONE);
		}

		if (this.contactPersonModel.getPpost() == null || "".equals(this.contactPersonModel.getPpost()) || "null".equals(this.contactPersonModel.getPpost())) {
			this.postTextView.setText("");
			this.postTextView2.setText("");
			this.postTextView.setVisibility(View.GONE);
			this.postTextView2.setVisibility(View.GONE);
		} else {
			this.postTextView.setText(this.contactPersonModel.getPpost());
			this.postTextView2.setText(this.contactPersonModel.getPpost());
		}
		// An ifbz of "1" always shows the first phone, "0" shows it only when the contact's own
		// ifbz is also "0", and any other value leaves phoneText as laid out.
		SharedPreferences preferences = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
		String ifbz = preferences.getString("ifbz", "");
		if ("1".equals(ifbz)) {
			this.phoneText.setText(this.contactPersonModel.getPphonenumber_1());
		} else if ("0".equals(ifbz)) {
			if ("0".equals(contactPersonModel.getIfbz())) {
				this.phoneText.setText(this.contactPersonModel.getPphonenumber_1());
			}
		}

		// Detail rows are built only at level 0; at level 1 no rows or adapter are set.
		if (getLevel() == 0) {

			if (!(contactPersonModel.getPofficenumber() == null || "".equals(contactPersonModel.getPofficenumber())
					|| "null".equals(contactPersonModel.getPofficenumber()))) {
				// The first constructor argument groups rows: 0 for office and home numbers, 1 for
				// mobile numbers, 2 for address and messaging id, 3 for email. Rows appear in the
				// order they are added here.
				ContactDetailItem officeNumberItem = new ContactDetailItem(0, getString(R.string.office),
						this.contactPersonModel.getPofficenumber());
				this.list.add(officeNumberItem);
			}

			if (!(contactPersonModel.getEmployeeofficeshort() == null || "".equals(contactPersonModel.getEmployeeofficeshort())
					|| "null".equals(contactPersonModel.getEmployeeofficeshort()))) {
				ContactDetailItem officeNumberItem = new ContactDetailItem(0, getString(R.string.office),
						this.contactPersonModel.getEmployeeofficeshort());
				this.list.add(officeNumberItem);
			}

			if (!(contactPersonModel.getEmployeeofficeother() == null || "".equals(contactPersonModel.getEmployeeofficeother())
					|| "null".equals(contactPersonModel.getEmployeeofficeother()))) {
				ContactDetailItem officeNumberItem = new ContactDetailItem(0, "办公室",
						this.contactPersonModel.getEmployeeofficeother());
				this.list.add(officeNumberItem);
			}

			if (!(contactPersonModel.getEmployeeofficeshortother() == null || "".equals(contactPersonModel.getEmployeeofficeshortother())
					|| "null".equals(contactPersonModel.getEmployeeofficeshortother()))) {
				ContactDetailItem officeNumberItem = new ContactDetailItem(0, getString(R.string.office),
						this.contactPersonModel.getEmployeeofficeshortother());
				this.list.add(officeNumberItem);
			}

			if (!(contactPersonModel.getEmployeehomephone() == null || "".equals(contactPersonModel.getEmployeehomephone())
					|| "null".equals(contactPersonModel.getEmployeehomephone()))) {
				ContactDetailItem officeNumberItem = new ContactDetailItem(0, getString(R.string.home),
						this.contactPersonModel.getEmployeehomephone());
				this.list.add(officeNumberItem);
			}

			if (!(contactPersonModel.getPphonenumber_1() == null || "".equals(contactPersonModel.getPphonenumber_1())
					|| "null".equals(contactPersonModel.getPphonenumber_1()))) {
				String phone1 = contactPersonModel.getPphonenumber_1();
				// Full mobile numbers get a label from ContactModel.getOperatorName or
				// getOperatorName2, and short numbers get one from DateUtil.getShort2.
				ContactDetailItem officeNumberItem = new ContactDetailItem(1, ContactModel.getOperatorName(phone1),
						phone1);
				this.list.add(officeNumberItem);
			}

			if (!(contactPersonModel.getPphonenumber_2() == null || "".equals(contactPersonModel.getPphonenumber_2())
					|| "null".equals(contactPersonModel.getPphonenumber_2()))) {
				ContactDetailItem officeNumberItem = new ContactDetailItem(1,
						DateUtil.getShort2(contactPersonModel.getPphonenumber_2()),
						this.contactPersonModel.getPphonenumber_2());
				this.list.add(officeNumberItem);
			}

			if (!(contactPersonModel.getLiantong() == null || "".equals(contactPersonModel.getLiantong())
					|| "null".equals(contactPersonModel.getLiantong()))) {
				String liantong = contactPersonModel.getLiantong();
				ContactDetailItem officeNumberItem = new ContactDetailItem(1, ContactModel.getOperatorName2(liantong),
						liantong);
				this.list.add(officeNumberItem);
			}

			if (!(contactPersonModel.getLiantongshort() == null || "".equals(contactPersonModel.getLiantongshort())
					|| "null".equals(contactPersonModel.getLiantongshort()))) {
				ContactDetailItem officeNumberItem = new ContactDetailItem(1,
						DateUtil.getShort2(contactPersonModel.getLiantongshort()),
						this.contactPersonModel.getLiantongshort());
				this.list.add(officeNumberItem);
			}

			if (!(contactPersonModel.getEmployeetelecomphone() == null || "".equals(contactPersonModel.getEmployeetelecomphone())
					|| "null".equals(contactPersonModel.getEmployeetelecomphone()))) {
				String employeetelecomphone = contactPersonModel.getEmployeetelecomphone();
				ContactDetailItem officeNumberItem = new ContactDetailItem(1,
						ContactModel.getOperatorName(employeetelecomphone),
						employeetelecomphone);
				this.list.add(officeNumberItem);
			}

			if (!(contactPersonModel.getEmployeetelecomphoneshort() == null || "".equals(contactPersonModel.getEmployeetelecomphoneshort())
					|| "null".equals(contactPersonModel.getEmployeetelecomphoneshort()))) {
				ContactDetailItem officeNumberItem = new ContactDetailItem(1,
						DateUtil.getShort2(contactPersonModel.getEmployeetelecomphoneshort()),
						this.contactPersonModel.getEmployeetelecomphoneshort());
				this.list.add(officeNumberItem);
			}

			if (!(contactPersonModel.getEmail() == null || "".equals(contactPersonModel.getEmail())
					|| "null".equals(contactPersonModel.getEmail()))) {
				ContactDetailItem emailItem = new ContactDetailItem(3, getString(R.string.email),
						this.contactPersonModel.getEmail());
				this.list.add(emailItem);
			}

			if (!(contactPersonModel.getOfficelocation() == null || "".equals(contactPersonModel.getOfficelocation())
					|| "null".equals(contactPersonModel.getOfficelocation()))) {
				ContactDetailItem officeLocationItem = new ContactDetailItem(2, getString(R.string.address),
						this.contactPersonModel.getOfficelocation());
				this.list.add(officeLocationItem);
			}

			if (!(contactPersonModel.getQq() == null || "".equals(contactPersonModel.getQq())
					|| "null".equals(contactPersonModel.getQq()))) {
				ContactDetailItem qqItem = new ContactDetailItem(2, "QQ", this.contactPersonModel.getQq());
				this.list.add(qqItem);
			}

			// The list is created at field init and is never null here, so in practice only
			// emptiness hides the view.
			if (this.list == null || this.list.size() == 0) {
				detailListView.setVisibility(View.GONE);
			} else {
				this.adapter = new ContactDetailAdapter(ContactDetailActivity.this, this.list);
				this.adapter.setMsgDetail(getIntent().getStringExtra("msg"));
				detailListView.setAdapter(this.adapter);
			}
		}

		setGGTXView();
	}

	@Override
	public void onClick(View view) {
		// Back closes the screen. The map button opens MyRouteActivity with the name, or "No one"
		// when it is absent, and pid as "mmid". Add-local asks for confirmation unless the contact
		// is private. The avatar opens the full-size image.
		switch (view.getId()) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_more: {
				Intent intent = new Intent(this, MyRouteActivity.class);

				if (!(contactPersonModel.getPname() == null || "".equals(contactPersonModel.getPname())
						|| "null".equals(contactPersonModel.getPname()))) {
					intent.putExtra("name", this.contactPersonModel.getPname());
				} else {
					intent.putExtra("name", "No one");
				}
				intent.putExtra("mmid", pid);
				startActivity(intent);
				this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
			case R.id.btn_right:
				if (this.contactPersonModel != null) {
					boolean isPrivateContact = getIntent().getBooleanExtra("isPrivateContact", false);
					if (!isPrivateContact) {
						new TwDialogBuilder(ContactDetailActivity.this).setTitle(R.string.attention)
								.setMessage(getString(R.string.contact_save_tolocal)).setNegativeButton(R.string.cancel, null).
								setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										insertContact();
									}
								}).create().show();
					}
				}
				break;
			// This is reachable only after a non-empty icon set the listener, so personPojo is
			// non-null here.
			case R.id.icon: {
				Intent intent = new Intent(ContactDetailActivity.this, ImageViewActivity.class);
				intent.putExtra("avatar", personPojo.getIcon());
				startActivity(intent);
				break;
			}
		}
	}

	/**
	 * On API 19 and up it sets the translucent status bar flag on the given activity's window.
	 */
	public static void iniySystemBar(Activity context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(context, true);
		}
	}

	/**
	 * Sets the flag bit with OR and clears it with AND-NOT, leaving the other window flags as they
	 * were.
	 */
	private static void setTranslucentStatus(Activity context, boolean on) {
		Window win = context.getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Returns 0 for full access or 1 for restricted. "zwtx" and private contacts always get 0, as
	 * does an empty levels string. For comma-separated levels, 0 means one entry equals the
	 * contact's level: "2,5" with level 5 gives 0, with level 3 gives 1. "," splits into no
	 * entries and falls through to 0. A single level "2" with contact level 3 gives 1.
	 */
	public int getLevel() {
		if ("zwtx".equals(MyApp.getInstance().getCustomizedID())) {
			return 0;
		}
		if (getIntent().getBooleanExtra("isPrivateContact", false)) {
			return 0;
		}

		if (!TextUtils.isEmpty(MyApp.getInstance().getAccount().getLevels())) {
			if (MyApp.getInstance().getAccount().getLevels().indexOf(",") != -1) {
				boolean isOtherGroup = false;
				String[] levels = MyApp.getInstance().getAccount().getLevels().split(",");
				for (int i = 0; i < levels.length; i++) {
					if (levels[i].equals(String.valueOf(contactPersonModel.getLevel()))) {
						return 0;
					} else {
						isOtherGroup = true;
					}
				}
				if (isOtherGroup) {
					return 1;
				}
			} else {
				if (MyApp.getInstance().getAccount().getLevels().equals(String.valueOf(contactPersonModel.getLevel()))) {
					return 0;
				} else {
					return 1;
				}
			}

		}
		return 0;
	}

	/**
	 * Sends the switch state for the given user to the server; a timeout shows a retry hint.
	 */
	public void setStatusState(String otherId, boolean flag) {
		// The progress dialog goes up first, then the 15-second timeout is armed, then the request
		// is queued, so the success event always finds the timeout to cancel.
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
				// Builds the request bytes from the account userid, the target id and the new
				// state, and sends them through PushSDK off the UI thread.
				byte[] data = SendRequest.NotifyUserSendStatus(MyApp.getInstance().getAccount().getUserid(), otherId, flag);
				PushSDK.getInstance().sendData(ContactDetailActivity.this, data);
			}
		});

	}

	/**
	 * One shared instance, so removeCallbacks in the success handler and in onDestroy can cancel
	 * exactly this posted timeout.
	 */
	private Runnable setadmingrouptimeOut = new Runnable() {
		@Override
		public void run() {
			dismissProgressDialog();
			Toast.makeText(ContactDetailActivity.this, getString(R.string.request_fail_retrys), Toast.LENGTH_SHORT).show();
		}
	};

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(SendStatusSuccessEvent event) {
		dismissProgressDialog();
		mHandler.removeCallbacks(setadmingrouptimeOut);
	}
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(LYGContactDepartEvent event) {
		// The null check covers the no-model path, where getView never runs and the view is never
		// found.
		if (secondgpnameTextView != null) {
			secondgpnameTextView.setText(event.getName());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Removing the timeout keeps it from firing a toast after the screen is gone.
		mHandler.removeCallbacks(setadmingrouptimeOut);
	}

	/**
	 * Only the presence of pid as a preference key counts; the stored value is ignored.
	 */
	public boolean IstatusOk() {
		SharedPreferences shared = MyApp.getContext().getSharedPreferences("XIASHU_USERID", MODE_PRIVATE);

		if (shared.contains(pid)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same key-presence test as IstatusOk, against the LINDAO_USERID preferences.
	 */
	public boolean IstatusOk_LiDao() {
		SharedPreferences shared = MyApp.getContext().getSharedPreferences("LINDAO_USERID", MODE_PRIVATE);

		if (shared.contains(pid)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Used only when THEME is 1 and follows the same bg_mode choice as onCreate: 0 gives the light
	 * backgrounds and blue text, any other value gives the dark bar and transparent panels.
	 */
	private void changeBgColor() {
		SharedPreferences prefs = getSharedPreferences("oa_preference", Activity.MODE_PRIVATE);
		if (prefs.getInt("bg_mode", 0) == 0) {
			rootView.setBackgroundResource(R.drawable.home_bg);
			findViewById(R.id.action_bar).setBackgroundColor(Color.parseColor("#00a4ec"));
			findViewById(R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn);
			findViewById(R.id.icon_bg).setBackgroundResource(R.drawable.personbg);
			((TextView) findViewById(R.id.depart)).setTextColor(ContextCompat.getColor(this, R.color.word_blue));
			findViewById(R.id.depart_bg).setBackgroundResource(R.drawable.button_bg);
			((TextView) findViewById(R.id.traffic)).setTextColor(ContextCompat.getColor(this, R.color.word_blue_text));
			findViewById(R.id.application_traffic).setBackgroundResource(R.drawable.button_bg);
			((TextView) findViewById(R.id.phone_text_post)).setTextColor(ContextCompat.getColor(this, R.color.person_name));
			findViewById(R.id.phone_text_post).setBackgroundResource(R.color.white);
			findViewById(R.id.detail_listview).setBackgroundResource(R.color.white);
			((View) findViewById(R.id.button1)).setBackgroundResource(R.drawable.btn_blue);
		} else {
			rootView.setBackgroundResource(R.drawable.home_bg_1);
			findViewById(R.id.action_bar).setBackgroundColor(Color.parseColor("#001830"));
			findViewById(R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn_dark);
			findViewById(R.id.icon_bg).setBackgroundResource(R.color.transparent);
			((TextView) findViewById(R.id.depart)).setTextColor(ContextCompat.getColor(this, R.color.white));
			findViewById(R.id.depart_bg).setBackgroundResource(R.color.transparent);
			((TextView) findViewById(R.id.traffic)).setTextColor(ContextCompat.getColor(this, R.color.white));
			findViewById(R.id.application_traffic).setBackgroundResource(R.color.transparent);
			((TextView) findViewById(R.id.phone_text_post)).setTextColor(ContextCompat.getColor(this, R.color.white));
			findViewById(R.id.phone_text_post).setBackgroundResource(R.color.transparent);
			findViewById(R.id.detail_listview).setBackgroundResource(R.color.transparent);
			findViewById(R.id.button1).setBackgroundResource(R.drawable.actionbar_btn_dark);
		}
	}

	/**
	 * Only "lyg" can be special, and a missing "specialPerson" preference counts as true, which
	 * hides the chat button.
	 */
	public boolean LYG_SpecialPerson() {
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences("zwtinfo", MODE_PRIVATE);
		if ("lyg".equals(MyApp.getInstance().getCustomizedID())) {
			return prefs.getBoolean("specialPerson",true);
		}
		return false;
	}
}
