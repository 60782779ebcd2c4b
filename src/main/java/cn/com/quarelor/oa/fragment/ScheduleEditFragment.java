/*
 * Shows one schedule entry read-only, or lets the user create or modify one, then posts it to the
 * server. When the owning person is among the recipients, it also saves the entry locally and
 * re-arms alarms. onCreate reads the optional person and schedule from the arguments and seeds the
 * date and reminder strings. onCreateView builds the form and calls changeLayout with 0 (view
 * mode, when a schedule was passed) or 1 (edit mode), which swaps the action-bar buttons and
 * enables or disables inputs. Submitting runs validate, then either calls postData directly or
 * opens a WebActivity person picker whose reply reaches postData through onActivityResult.
 */
package cn.com.quarelor.oa.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.clock.OAAlarmManager;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.models.ScheduleModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TimeDialogBuilder;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import com.activeandroid.query.Delete;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives clicks for the date, reminder, cycle and four level views. Edit mode registers it on
 * the time and cycle fields, and view mode clears those listeners so the fields become inert.
 */
public class ScheduleEditFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Schedule being shown or edited; null means a new schedule. After an accepted submit that
	 * includes the owner, it is created or updated in place and saved, so a later submit from this
	 * screen carries its server id.
	 */
	private ScheduleModel model;
	/**
	 * Local row id from the "mid" argument, copied onto model so save() targets that row. An
	 * absent argument gives 0, which is nulled before saving so a new row is inserted.
	 */
	private long modelID;

	private TextView datatimeTextView, cycleTextView, remindTextView,
			timeView, stateView;

	private View datetimeView, cycleView, levelGroup1View, levelGroup2View,
			topView;

	private CheckBox doneView, doView, openBtn, closeBtn;

	private EditText titleET, textET;
	/**
	 * The four priority views in display order. Index 0..3 matches the oa_schedules_level array,
	 * and the one marked selected is the chosen level.
	 */
	private View[] levels;

	/**
	 * Picked times as minute-precision text. The time callbacks compare them as strings, so both
	 * must share one zero-padded layout.
	 */
	private String remindTime, dateTime;

	/**
	 * Index into the oa_cycles array, posted as recycletype. A stored -1 is displayed as entry 0
	 * but stays -1 until the user picks a cycle.
	 */
	private int cycle = 0;
	
	/**
	 * Person whose schedule this is. It supplies the ids and name that are posted, and its state
	 * decides whether view mode offers edit and delete. changeLayout(0), toSubmit, postData and
	 * deleteSchedule read it directly.
	 */
	private PersonModel personModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both times default to now, so the pickers open at the current time for a new schedule.
		dateTime = Utils.currentTime();
		remindTime = Utils.currentTime();
		if (getArguments() != null) {
			personModel = (PersonModel) getArguments().getSerializable("personModel");
			model = (ScheduleModel) getArguments().getSerializable("model");
			// Without a schedule the fragment stays in create mode and "mid" is not read.
			if (model == null) {
				return;
			}
			modelID = getArguments().getLong("mid");
			model.setId(modelID);
			// A zero time means unset, so the default of now is kept; the same applies to the
			// reminder below.
			if (model.getTime() != 0) {
				dateTime = Utils.formatTimeNoSecond(model.getTime());
			}
			if (model.getRemindTime() != 0) {
				remindTime = Utils.formatTimeNoSecond(model.getRemindTime());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The back action closes the screen, and its title reads show or add depending on whether
		// a schedule was passed.
		setHomeAction(new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				onBackPressed();
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return model != null ? getString(R.string.oa_show_schedule)
						: getString(R.string.oa_add_schedule);
			}
		});
		View view = inflater.inflate(R.layout.oa_schedule_edit, container,
				false);
		topView = view.findViewById(R.id.main);
		datetimeView = view.findViewById(R.id.imageView1);
		cycleView = view.findViewById(R.id.imageView2);
		levelGroup1View = view.findViewById(R.id.imageView3);
		levelGroup2View = view.findViewById(R.id.imageView4);

		// This order fixes the level index used by chooseLevel, getLevel and setViewData.
		levels = new View[] { view.findViewById(R.id.level_1),
				view.findViewById(R.id.level_2),
				view.findViewById(R.id.level_3), view.findViewById(R.id.level_4) };

		// The string array must have at least four entries, one per level view.
		String[] states = getResources().getStringArray(R.array.oa_schedules_level);
		for (int i = 0; i < levels.length; i++) {
			levels[i].setOnClickListener(this);
			((TextView) levels[i]).setText(states[i]);
		}

		timeView = (TextView) view.findViewById(R.id.time);
		datatimeTextView = (TextView) view.findViewById(R.id.datetime); // 时间
		cycleTextView = (TextView) view.findViewById(R.id.cycle); // 周期
		stateView = (TextView) view.findViewById(R.id.state); // 状态显示

		remindTextView = (TextView) view.findViewById(R.id.remind); // 提醒
		doView = (CheckBox) view.findViewById(R.id.button1);
		// doView and doneView act as a radio pair: checking one unchecks the other, but unchecking
		// one leaves both off.
		doView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					doneView.setChecked(false);
				}
			}
		});
		doneView = (CheckBox) view.findViewById(R.id.button2);
		doneView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					doView.setChecked(false);
				}
			}
		});
		// The default state is to-do (status 0); setViewData overrides it for an existing
		// schedule.
		doView.setChecked(true);
		titleET = (EditText) view.findViewById(R.id.title); // 标题
		textET = (EditText) view.findViewById(R.id.text); // 内容

		// 是否公开
		openBtn = (CheckBox) view.findViewById(R.id.btn_open);
		closeBtn = (CheckBox) view.findViewById(R.id.close);
		// Same radio-pair behaviour for the public/private choice.
		openBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					closeBtn.setChecked(false);
				}
			}
		});
		closeBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					openBtn.setChecked(false);
				}
			}
		});

		// This must run after every view is bound, because changeLayout touches all of them.
		if (model != null) {
			changeLayout(0);
			// The public/private bar appears only when Constant.APP() contains the fixed escaped
			// marker text. An existing schedule restores its choice from is_public, where only "1"
			// counts as public.
			if (Constant.APP().contains("\u7edf\u8ba1\u5c40")) {
				view.findViewById(R.id.custom_bar).setVisibility(View.VISIBLE);
				if ("1".equals(model.getIs_public())) {
					openBtn.setChecked(true);
				} else {
					closeBtn.setChecked(true);
				}
			}
		} else {
			changeLayout(1);
		}

		// A new schedule under the same marker starts as public.
		if (Constant.APP().contains("\u7edf\u8ba1\u5c40")
				&& model == null) {
			view.findViewById(R.id.custom_bar).setVisibility(View.VISIBLE);
			openBtn.setChecked(true);
		}

		setViewData();
		return view;
	}

	/**
	 * Fills the form from model, or sets defaults (fourth level, first cycle) for a new schedule.
	 * model.getLevel() is used directly as an index into levels and the drawable and name arrays,
	 * so it must be 0..3 here.
	 */
	private void setViewData() {
		if (model != null) {
			titleET.setText(model.getTitle());
			textET.setText(model.getText());
			if (model.getState() == 0) {
				doView.setChecked(true);
			} else {
				doneView.setChecked(true);
			}
			levels[model.getLevel()].setSelected(true);
			timeView.setText(Utils.formatTimeNoSecond(model.getTime()));
			remindTextView
					.setText(Utils.formatTimeNoSecond(model.getRemindTime()));
			datatimeTextView.setText(Utils.formatTimeNoSecond(model.getTime()));
			String[] cycles = getResources().getStringArray(R.array.oa_cycles);
			cycle = model.getCycle();
			// Example: a stored cycle of -1 displays cycles[0], while the field cycle stays -1.
			cycleTextView.setText(cycles[cycle == -1 ? 0 : cycle]);
			int[] drawable = new int[] { R.drawable.oa_icon_level_1,
					R.drawable.oa_icon_level_2, R.drawable.oa_icon_level_3,
					R.drawable.oa_icon_level_4 };
			String[] names = getResources().getStringArray(R.array.oa_schedules_level);
			stateView.setBackgroundResource(drawable[model.getLevel()]);
			stateView.setText(names[model.getLevel()]);
		} else {
			// New schedules start at index 3, which is posted as level "4".
			levels[3].setSelected(true);
			String[] cycles = getResources().getStringArray(R.array.oa_cycles);
			cycleTextView.setText(cycles[0]);
		}
	}

	/**
	 * Turns epoch millis into the remindTime text posted to the server, with three spaces between
	 * the date and time parts. A new formatter is built on each call.
	 */
	private String formatRemindTime(long time) {
		SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
				"yyyy-MM-dd   HH:mm:ss", Locale.CHINA);
		return DATE_FORMAT.format(new Date(time));
	}

	/**
	 * Adds the delete button that view mode offers.
	 */
	private void setDeleteBarItem() {
		addRightAction(new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				deleteSchedule();
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_delete;
			}

			@Override
			public String getTitleMsg() {
				return null;
			}

			@Override
			public String getTitle() {
				return null;
			}
		});
	}

	/**
	 * Switches to edit mode in place. removeRightActions drops the delete and edit buttons first,
	 * then changeLayout(1) adds the submit action or actions and changeTitle relabels the screen.
	 */
	private void setEditBarItem() {
		addRightAction(new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				removeRightActions();
				changeLayout(1);
				changeTitle(getString(R.string.oa_modify_schedule));
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_edit;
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
	}

	/**
	 * Real names of MyOAApp's schedule persons, built on the first opening of the picker and
	 * reused while the fragment lives.
	 */
	private String name[];
	/**
	 * When SCHEDULE_PERSON_UPLOAD is 1, adds a text button labelled with the current person's name
	 * that switches the target person, and then always adds the submit button.
	 */
	private void setSubmitBarItem() {
		if(Constant.getValue("SCHEDULE_PERSON_UPLOAD", 0) == 1) {
			addRightAction(new ActionBar.Action() {

				@Override
				public void performAction(View view) {
					if(name == null) {
						List<PersonModel> list = MyOAApp.getInstance().getSchedulePerson();
						name = new String[list.size()];
						for(int i=0;i<list.size();i++) {
							name[i] = list.get(i).getRealName();
						}
					}
					new TwDialogBuilder(getActivity()).setItems(name, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes the same list the names were taken from. Clearing and
							// re-adding the actions redraws the button label with the newly chosen
							// name.
							personModel = MyOAApp.getInstance().getSchedulePerson().get(which);
							removeRightActions();
							setSubmitBarItem();
						}
					}).create().show();
				}
				
				@Override
				public String getTitleMsg() {
					return null;
				}
				
				@Override
				public int getDrawable() {
					return 0;
				}
				
				@Override
				public String getTitle() {
					return personModel.getRealName();
				}
			});
		}
		addRightAction(new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				// Ignores a click that arrives after the fragment has detached.
				if (getActivity() == null) {
					return;
				}
				toSubmit();
			}

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_submit;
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
	}

	/**
	 * Type 0 is read-only view mode, and any other value is edit mode. View mode offers delete and
	 * edit only when the schedule type is not "3" and the person's state is not "v"; it needs both
	 * model and personModel to be non-null.
	 */
	private void changeLayout(int type) {
		if (type == 0) {
			if (!"3".equals(model.getScheduleType())) {
				if(!"v".equals(personModel.getState())) {
					setDeleteBarItem();
					setEditBarItem();
				}
			}
			topView.setVisibility(View.VISIBLE);
			datetimeView.setVisibility(View.GONE);
			cycleView.setVisibility(View.GONE);
			levelGroup1View.setVisibility(View.GONE);
			levelGroup2View.setVisibility(View.GONE);
			titleET.setEnabled(false);
			textET.setEnabled(false);
			doneView.setEnabled(false);
			doView.setEnabled(false);
			titleET.setBackgroundColor(ContextCompat.getColor(getContext(),
					android.R.color.transparent));
			textET.setBackgroundColor(ContextCompat.getColor(getContext(),
					android.R.color.transparent));

			remindTextView.setGravity(Gravity.LEFT);
			cycleTextView.setGravity(Gravity.LEFT);
			datatimeTextView.setGravity(Gravity.LEFT);

			remindTextView.setBackgroundColor(ContextCompat.getColor(
					getContext(), android.R.color.transparent));
			// Clearing the listeners stops the time and cycle fields from opening pickers in view
			// mode.
			remindTextView.setOnClickListener(null);
			cycleTextView.setBackgroundColor(ContextCompat.getColor(
					getContext(), android.R.color.transparent));
			cycleTextView.setOnClickListener(null);
			datatimeTextView.setBackgroundColor(ContextCompat.getColor(
					getContext(), android.R.color.transparent));
			datatimeTextView.setOnClickListener(null);
			openBtn.setEnabled(false);
			closeBtn.setEnabled(false);
		} else {
			// Edit mode adds the submit action or actions. The edit button clears the earlier
			// right actions before calling this, so buttons are not duplicated.
			setSubmitBarItem();
			topView.setVisibility(View.GONE);
			datetimeView.setVisibility(View.VISIBLE);
			cycleView.setVisibility(View.VISIBLE);
			levelGroup1View.setVisibility(View.VISIBLE);
			levelGroup2View.setVisibility(View.VISIBLE);
			titleET.setEnabled(true);
			textET.setEnabled(true);
			doneView.setEnabled(true);
			doView.setEnabled(true);
			titleET.setBackgroundResource(R.drawable.oa_r_edittext_bg);
			textET.setBackgroundResource(R.drawable.oa_r_edittext_bg);

			remindTextView.setGravity(Gravity.CENTER);
			cycleTextView.setGravity(Gravity.CENTER);
			datatimeTextView.setGravity(Gravity.CENTER);

			remindTextView.setBackgroundResource(R.drawable.lib_bg_day);
			// Converts 5dp to pixels for the current screen density.
			int padding = Utils.convertDIP2PX(getActivity(), 5);
			remindTextView.setPadding(padding, padding, padding, padding);
			remindTextView.setOnClickListener(this);
			cycleTextView.setBackgroundResource(R.drawable.lib_bg_day);
			cycleTextView.setPadding(padding, padding, padding, padding);
			cycleTextView.setOnClickListener(this);
			datatimeTextView.setBackgroundResource(R.drawable.lib_bg_day);
			datatimeTextView.setPadding(padding, padding, padding, padding);
			datatimeTextView.setOnClickListener(this);
			openBtn.setEnabled(true);
			closeBtn.setEnabled(true);
		}
	}

	@Override
	public void onClick(View v) {
		// A rapid repeat tap is dropped, so a double tap cannot open two dialogs.
		if (Utils.isFastClick())
			return;
		int id = v.getId();
		if (id == R.id.remind) {
			new TimeDialogBuilder(getActivity()).setCallback(remindTimeCallback)
					.setTime(remindTime).create().show();
		} else if (id == R.id.cycle) {
			final String[] cycles = getResources().getStringArray(R.array.oa_cycles);
			new TwDialogBuilder(getActivity()).setTitle(R.string.oa_choose_type)
					.setItems(cycles, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the tapped position in oa_cycles and becomes the cycle
							// index.
							cycle = which;
							cycleTextView.setText(cycles[which]);
						}
					}).create().show();
		} else if (id == R.id.datetime) {
			new TimeDialogBuilder(getActivity()).setCallback(dateTimeCallback)
					.setTime(dateTime).create().show();

		} else if (id == R.id.level_1) {
			chooseLevel(0);
		} else if (id == R.id.level_2) {
			chooseLevel(1);
		} else if (id == R.id.level_3) {
			chooseLevel(2);
		} else if (id == R.id.level_4) {
			chooseLevel(3);
		}
	}

	/**
	 * Leaves exactly one level view selected.
	 */
	private void chooseLevel(int which) {
		for (int i = 0; i < levels.length; i++) {
			if (which == i) {
				levels[i].setSelected(true);
			} else {
				levels[i].setSelected(false);
			}
		}
	}

	/**
	 * Returns the index of the first selected level view, or 0 if none is selected. Example: with
	 * level_3 selected it returns 2, which is posted to the server as "3".
	 */
	private int getLevel() {
		for (int i = 0; i < levels.length; i++) {
			if (levels[i].isSelected()) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * Rejects a schedule time earlier than the current reminder. The comparison is lexicographic,
	 * which matches time order only while both strings use the same zero-padded layout.
	 */
	private TimeDialogBuilder.TimePickCallback dateTimeCallback = new TimeDialogBuilder.TimePickCallback() {
		@Override
		public void setTime(String time) {
			if (!TextUtils.isEmpty(remindTime)) {
				if (remindTime.compareTo(time) > 0) {
					showToast(getString(R.string.oa_reminder_over_time));
					return;
				}
			}
			dateTime = time;
			datatimeTextView.setText(time);
		}
	};

	/**
	 * The mirror rule: the reminder may not be later than the schedule time. Equal times pass both
	 * checks.
	 */
	private TimeDialogBuilder.TimePickCallback remindTimeCallback = new TimeDialogBuilder.TimePickCallback() {
		@Override
		public void setTime(String time) {
			if (!TextUtils.isEmpty(dateTime)) {
				if (time.compareTo(dateTime) > 0) {
					showToast(getString(R.string.oa_reminder_over_time));
					return;
				}
			}
			remindTime = time;
			remindTextView.setText(time);
		}
	};

	// 验证
	private String validate() {
		// Returns null when the form is valid, otherwise one message. The checks run in sequence
		// and a later failure overwrites an earlier one: without the marker, an empty reminder or
		// cycle replaces a missing-title message.
		String vali = null;// 错误信息提示
		if (TextUtils.isEmpty(titleET.getText().toString().trim())) {// 验证 标题
			vali = getString(R.string.oa_schedule_title_empty);
		} else if (TextUtils.isEmpty(datatimeTextView.getText().toString()
				.trim())) {
			vali = getString(R.string.oa_schedule_time_empty);
		}
		if (!Constant.APP().contains("\u7edf\u8ba1\u5c40")) {
			if (TextUtils.isEmpty(remindTextView.getText().toString().trim())) {// 验证
																				// 提醒
				vali = getString(R.string.oa_schedule_reminder_empty);
			} else if (TextUtils.isEmpty(cycleTextView.getText().toString()
					.trim())) {
				vali = getString(R.string.oa_schedule_cycle_empty);
			}
		}
		return vali;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Handles the picker that toSubmit starts with request code 3036. A reply of "1" posts to
		// the owner only; any other reply is parsed as a JSON array of objects that each carry an
		// "id".
		if (3036 == requestCode && data != null) {
			if (!TextUtils.isEmpty(data.getStringExtra("data"))) {
				String person = data.getStringExtra("data");
				if ("1".equals(person)) {
					postData(personModel.getUserId());
				} else {
					try {
						JSONArray array = new JSONArray(person);
						String ids = "";
						// Example: [{"id":"a"},{"id":"b"}] builds "a,b,", and the trailing comma
						// is cut to give "a,b".
						for (int i = 0; i < array.length(); i++) {
							ids += array.getJSONObject(i).getString("id") + ",";
						}
						if (!TextUtils.isEmpty(ids)) {
							// An empty array leaves ids empty, so postData receives "" as the
							// recipient.
							ids = ids.substring(0, ids.length() - 1);
						}
						postData(ids);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Stops at the first validation message. When SCHDULE_TYPE_POST() is 1, the schedule goes
	 * straight to the owner. Otherwise, if the owner is the signed-in account, a WebActivity
	 * picker chooses the recipients; for someone else's schedule it is posted to that person
	 * directly.
	 */
	private void toSubmit() {
		String toast = validate();
		if (!TextUtils.isEmpty(toast)) {
			showToast(toast);
			return;
		}
		if (Constant.SCHDULE_TYPE_POST() == 1) {
			postData(personModel.getUserId());
		} else {
			if (MyOAApp.getInstance().getAccount().getUserId()
					.equals(personModel.getUserId())) {
				Intent intent = new Intent(getActivity(), WebActivity.class);
				// The PERSON_MAIL template is filled with the owner id, and a schedule flag is
				// appended as an extra query parameter.
				intent.putExtra("urladdress", String.format(MailConstants.PERSON_MAIL(),
						personModel.getUserId()) + "&schedule=1");
				intent.putExtra("title", getString(R.string.oa_select_person));
				intent.putExtra("setValue", true);
				intent.putExtra("selft_flag", true);
				intent.putExtra("schedule", true);
				startActivityForResult(intent, 3036);
			} else {
				postData(personModel.getUserId());
			}
		}
	}

	/**
	 * Builds the JSON body from the form and posts it to SCHEDULE_ADD_URL while a progress dialog
	 * is showing. toUserId is either one id or a comma-separated list; personModel is used as both
	 * sender and owner.
	 */
	private void postData(final String toUserId) {
		final Dialog dialog = new TwDialogBuilder(getActivity())
				.setTitle(R.string.oa_attention).setMessage(R.string.oa_request_server)
				.setRotate().create();
		dialog.show();
		try {
			final JSONObject jsonObject = new JSONObject();
			jsonObject.put("fromuserid", personModel.getUserId());
			jsonObject.put("userId", personModel.getUserId());
			jsonObject.put("userName", personModel.getRealName());
			jsonObject.put("createTime", Utils.getFormatDateTime(System.currentTimeMillis()));
			// Status is "1" for done and "0" otherwise; the same value later becomes the local
			// model's state.
			if (doneView.isChecked()) {
				jsonObject.put("status", "1");
			} else {
				jsonObject.put("status", "0");
			}
			jsonObject.put("recycletype", "" + cycle);
			jsonObject.put("content_formobile", "");
			jsonObject.put("scheduleType", "1");
			// The displayed text is to the minute, so ":00" adds seconds. The time field then
			// repeats startTime.
			jsonObject.put("startTime", datatimeTextView.getText().toString()
					+ ":00");
			jsonObject.put("time", jsonObject.getString("startTime"));
			jsonObject.put("ToUserId", toUserId);
			jsonObject.put("baseschid", "");
			jsonObject.put("content", titleET.getText().toString());
			// Server levels are 1-based: view index 0..3 becomes "1".."4".
			jsonObject.put("level", String.valueOf(getLevel() + 1));
			jsonObject.put("remark", textET.getText().toString());
			// The reminder text gains seconds, is parsed to millis and is reformatted by
			// formatRemindTime. Empty text posts an empty string.
			if (!TextUtils.isEmpty(remindTextView.getText())) {
				jsonObject.put(
						"remindTime",
						formatRemindTime(Utils.getDateTime(remindTextView
								.getText().toString() + ":00")));
			} else {
				jsonObject.put("remindTime", "");
			}
			// An existing schedule sends its server id; a new one sends an empty string.
			if (model != null) {
				jsonObject.put("scheduleId", model.getServerId());
			} else {
				jsonObject.put("scheduleId", "");
			}

			// is_public is sent only when the marker is present.
			if (Constant.APP().contains("\u7edf\u8ba1\u5c40")) {
				if (openBtn.isChecked()) {
					jsonObject.put("is_public", "1");
				} else {
					jsonObject.put("is_public", "0");
				}
			}
			getHttpClient();
			OkHttpUtils.postString().url(ApiUtil.getInstance().SCHEDULE_ADD_URL())
					.content(jsonObject.toString()).build()
					.execute(new MyJsonHttpResponseHandler() {


						@Override
						public void onSuccess(JSONObject response) {
							try {
								// Dismissing first closes the dialog even if reading the response
								// throws afterwards.
								dialog.dismiss();
								if (response.getInt("success") == 1) {

									// 接收人包含自己时，同步保存到本地
									if (Arrays.asList(toUserId.split(","))
											.contains(personModel.getUserId())) {

										// Example: a toUserId of "a,b" splits into a and b, and
										// the local copy is written only if one of them equals the
										// owner's id. A new schedule gets a fresh model here.
										if (model == null) {
											model = new ScheduleModel();
										}
										model.setCycle(cycle);
										model.setLevel(getLevel() + 1);
										model.setText(textET.getText()
												.toString());
										model.setTitle(titleET.getText()
												.toString());
										model.setTime(Utils.getDateTime(datatimeTextView
												.getText().toString()
												+ ":00"));
										if (!TextUtils.isEmpty(remindTextView
												.getText())) {
											model.setRemindTime(Utils
													.getDateTime(remindTextView
															.getText()
															.toString()
															+ ":00"));
										} else {
											model.setRemindTime(-1);
										}
										// The state reuses the posted status string, read back as
										// an int.
										model.setState(jsonObject.getInt("status"));
										// Keeps the server's scheduleId, so later edits and
										// deletes from this screen refer to it.
										model.setServerId(response
												.getString("scheduleId"));
										// A zero local id comes from a missing "mid" argument;
										// nulling it lets save() insert a new row instead of
										// targeting id 0.
										if (model.getId() != null
												&& model.getId() == 0) {
											model.mId = null;
										}
										model.save();
										if (getActivity() != null) {
											// Alarms are restarted after the local row changes,
											// provided the fragment is still attached.
											OAAlarmManager.startAlarm(getActivity());
										}
									}
									// The screen closes after any accepted submit, whether or not
									// a local copy was written.
									onBackPressed();
									if (getActivity() != null) {
										// 刷新列表
										getActivity()
												.sendBroadcast(
														new Intent(
																"cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
									}
								} else {
									showToast(getString(R.string.oa_fail_submit_schedule));
									// After a failed submit the model is kept, so a retry posts
									// the same scheduleId.
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error) {
							dialog.dismiss();
							showToast(R.string.oa_server_err);
							// Same as a rejected submit: the next attempt posts the same
							// scheduleId.
						}
					});
		} catch (Exception e) {
		}
	}

	/**
	 * Posts the schedule's server id and the owner id to SCHEDULE_DELETE_URL. It needs model, so
	 * it can only be reached from view mode's delete button.
	 */
	private void deleteSchedule() {
		final Dialog dialog = new TwDialogBuilder(getActivity())
				.setTitle(R.string.oa_attention).setMessage(R.string.oa_request_server)
				.setRotate().create();
		dialog.show();
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("scheduleId", model.getServerId());
			jsonObject.put("userId", personModel.getUserId());
			getHttpClient();
			OkHttpUtils.postString().url(ApiUtil.getInstance().SCHEDULE_DELETE_URL())
					.content(jsonObject.toString()).build()
					.execute(new MyJsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject response) {
							dialog.dismiss();
							try {
								// Closing the screen, deleting local rows, restarting alarms and
								// broadcasting all need the activity, so success alone is not
								// enough to run them. Any exception inside is swallowed without a
								// message.
								if (response.getInt("success") == 1 && getActivity() != null) {
									onBackPressed();
									// 删除所有该服务器ID的记录
									new Delete()
											.from(ScheduleModel.class)
											.where("serverId=?",
													model.getServerId())
											.execute();

									// startAlarm runs after the local rows are deleted, so it
									// reads the store without them.
									OAAlarmManager.startAlarm(getActivity());
									showToast(getString(R.string.oa_schedule_del_success));

									// 刷新列表
									getActivity()
											.sendBroadcast(
													new Intent(
															"cn.com.quarelor.pro.ui.REFRESH_LISTVIEW"));
								} else {
									showToast(getString(R.string.oa_schedule_del_fail));
								}
							} catch (Exception e) {
							}
						}

						@Override
						public void onFailure(Throwable error) {
							// A network failure only closes the dialog and reports a server error;
							// the screen and the local rows stay unchanged.
							dialog.dismiss();
							showToast(R.string.oa_server_err);
						}
					});
		} catch (Exception e) {

		}
	}
}
