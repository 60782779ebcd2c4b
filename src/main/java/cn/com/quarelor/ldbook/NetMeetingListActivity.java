/*
 * Shows the current user's meetings from the local ActiveAndroid database as one list with two
 * sections, each opened by a header row. loadMeetingList runs the queries on a background task,
 * then swaps the built list into meetingList and a new adapter on the UI thread. While the task
 * runs, a 15-second handler timeout waits to offer a retry dialog. onCreate, the retry button and
 * a "refersh_meeting" broadcast all call the same loader. Tapping a row does one of two things:
 * when the "model" extra is "messagesearch" it returns the meeting id as the result, otherwise it
 * posts an ActionUserEvent for that meeting on EventBus.
 */
package cn.com.quarelor.ldbook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.MeetingListAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NetMeetingListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ConfigureTitleBar {
	private MeetingListAdapter adapter;
	/**
	 * The background task replaces both section lists on each load.
	 */
	private List<MeetingPojo> createdMeetings = new ArrayList<MeetingPojo>();
	private List<MeetingPojo> otherMeetings = new ArrayList<MeetingPojo>();
	/**
	 * The adapter shows this list and onItemClick indexes it by position, so it must hold the same
	 * rows in the same order as the adapter.
	 */
	private List<MeetingPojo> meetingList = new ArrayList<MeetingPojo>();
	private ListView listView;
	private SharedPreferences loginshare;
	/**
	 * Reloads the list on each "refersh_meeting" broadcast.
	 */
	private BroadcastReceiver refershReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			loadMeetingList();

		}
	};
	/**
	 * Set from the "model" extra at the end of onCreate. Any value other than "messagesearch",
	 * including null or the initial empty string, keeps the normal mode.
	 */
	String model = "";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refershReceiver);
	}

	/**
	 * Without a network nothing is loaded, so the dialog's only button closes the screen.
	 */
	private void showHasnoNetwork() {
		new TwDialogBuilder(this)
				.setTitle(R.string.notice)
				.setMessage(getString(R.string.nonet))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();

							}
						}).create().show();
	}

	private Handler mHandler;
	/**
	 * loadMeetingList posts this 15000 ms ahead, and onPostExecute and backClick remove it, so it
	 * only runs when a load has not finished within that window.
	 */
	private Runnable timeOut = new Runnable() {

		@Override
		public void run() {
			showloadfaileddialog();
		}
	};

	/**
	 * OK starts a new load, which posts a fresh timeout. Cancel closes the screen.
	 */
	private void showloadfaileddialog() {
		new TwDialogBuilder(this)
				.setTitle(R.string.notice)
				.setMessage(getString(R.string.request_fail_retry))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								loadMeetingList();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						}).create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancels a pending timeout so its dialog cannot appear after the screen closes, and returns
	 * result code 1 to the caller.
	 */
	private void backClick() {
		mHandler.removeCallbacks(timeOut);
		setResult(1);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_list);
		// The receiver is registered before the network check, so the early return below still
		// leaves it registered, matching the unconditional unregister in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("refersh_meeting");
		registerReceiver(refershReceiver, filter);
		// mHandler and loginshare must both exist before loadMeetingList runs, because it posts
		// the timeout on the handler and reads the preferences.
		mHandler = new Handler();
		initView();

		loginshare = getSharedPreferences("LOGIN_PREFERENCE",
				MODE_PRIVATE);
		if (NetworkUtil.isNetworkConnected(NetMeetingListActivity.this)) {
			loadMeetingList();
		} else {
			showHasnoNetwork();
			return;
		}
		createdMeetings = new ArrayList<MeetingPojo>();
		otherMeetings = new ArrayList<MeetingPojo>();

		model = getIntent().getStringExtra("model");
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);
	}

	private void loadMeetingList() {
		// Loads only for a logged-in session: "isonline" must be true and "uid" non-empty in
		// LOGIN_PREFERENCE. Otherwise it returns without posting a timeout, and the list keeps its
		// current content.
		if (!loginshare.getBoolean("isonline", false)) {
			return;
		}
		if (TextUtils.isEmpty(loginshare.getString("uid", ""))) {
			return;
		}
		mHandler.postDelayed(timeOut, 15000);
		new ExpandAsyncTask<Object, Void, Void>() {
			// The list is filled off the UI thread and only published in onPostExecute, so the
			// adapter never sees a half-filled list.
			private List<MeetingPojo> loaded = new ArrayList<MeetingPojo>();

			@Override
			@SuppressLint("DefaultLocale")
			protected Void doInBackground(Object... arg0) {
				// A new list is built on every load and handed to meetingList in onPostExecute.
				// Both queries match mid to the current user id. createdMeetings takes rows the user
				// created and otherMeetings the rest.
				createdMeetings = new Select().from(MeetingPojo.class)
						.where("mid = ? and createrId = ? ", //
								MyApp.getInstance().getAccount().getUserid(), //
								MyApp.getInstance().getAccount().getUserid())
						.orderBy("startTime").execute();
				otherMeetings = new Select().from(MeetingPojo.class)
						.where("mid = ? and createrId != ? ", //
								MyApp.getInstance().getAccount().getUserid(), //
								MyApp.getInstance().getAccount().getUserid())
						.orderBy("startTime").execute();
				// Header rows carry their section's row count in id. For example, 3 created and 5
				// other meetings give [header(3), 3 rows, header(5), 5 rows], 10 entries in all.
				MeetingPojo m1 = new MeetingPojo();
				m1.setMeetingName(getString(R.string.wcjd));
				m1.setId(createdMeetings.size());
				MeetingPojo m2 = new MeetingPojo();
				m2.setMeetingName(getString(R.string.wcyd));
				m2.setId(otherMeetings.size());
				loaded.add(m1);
				// The comparator decides the final order. Collections.sort is stable, so the
				// query's startTime order only survives among rows with equal status and start
				// time.
				sort(createdMeetings);
				loaded.addAll(createdMeetings);
				loaded.add(m2);
				sort(otherMeetings);
				loaded.addAll(otherMeetings);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The timeout is cancelled before publishing, so a load that finishes in time
				// shows no failure dialog.
				mHandler.removeCallbacks(timeOut);
				meetingList = loaded;
				adapter = new MeetingListAdapter(NetMeetingListActivity.this,
						meetingList);
				listView.setAdapter(adapter);
			}
		}.executeExpand();
	}

	/**
	 * 排序
	 * 
	 * @param list
	 */
	public void sort(List<MeetingPojo> list) {
		// Orders by status descending, then startTime ascending. For example, statuses 1 and 2 put
		// the status-2 meeting first, and two status-1 meetings starting at 200 and 100 come out
		// as 100, 200.
		Collections.sort(list, new Comparator<MeetingPojo>() {
			@Override
			public int compare(MeetingPojo o1, MeetingPojo o2) {
				int status = o2.getStatus() - o1.getStatus();
				if (status == 0) {
					return Long.valueOf(o1.getStartTime()).compareTo(o2.getStartTime());
				} else {
					return status;
				}
			}
		});
	}

	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Header rows are part of meetingList, so position maps straight to a row, headers
		// included.
		MeetingPojo meetingPojo = meetingList.get(position);
		if ("messagesearch".equals(model)) {
			Intent intent = new Intent();
			intent.putExtra("targets", meetingPojo.getMeetId());
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			// In normal mode, rows without a meeting id do nothing when tapped.
			if (meetingPojo.getMeetId() == null) {
				return;
			} else {
				// Builds a row carrying the meeting id as pid, its name and row type 2, and hands
				// it to whichever EventBus subscriber handles ActionUserEvent.
				TalkerRow row = new TalkerRow();
				row.setPid(meetingPojo.getMeetId());
				row.setName(meetingPojo.getMeetingName());
				row.setRowType(2);
				EventBus.getDefault().post(new ActionUserEvent(row, ""));
			}
		}
	}

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.to_back;
		return item;
	}

	@Override
	public String getBarTitle() {
		return getString(R.string.internet_meet);
	}

	@Override
	public BarItem getRight() {
		// Picker mode has no add button. Otherwise the button opens MeetingDetailActivity with
		// isCreate set to true.
		if ("messagesearch".equals(model)) {
			return null;
		}
		BarItem item = new BarItem();
		item.drawable = R.drawable.oa_ic_add_local_contact;
		item.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NetMeetingListActivity.this,
						MeetingDetailActivity.class);
				intent.putExtra("isCreate", true);
				startActivity(intent);
			}
		};
		return item;
	}

}
