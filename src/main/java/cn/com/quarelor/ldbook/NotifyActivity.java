/*
 * Shows a group's notices as a paged list. It asks the push channel for one page by group and page
 * number, and the reply comes back later as an event on the bus, where it is turned into rows and
 * handed to the adapter. A 15-second runnable resets the spinner and load-more footer if no reply
 * comes. A separate role reply decides whether the menu button shows; that menu opens the send
 * screen, enters delete mode or leaves it. pageNum and totalPageNum are shared by the reply
 * handler and onLoadMore, so a reply is used only when it matches the last page asked for.
 */
package cn.com.quarelor.ldbook;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.NotifyAdapter;
import cn.com.quarelor.ldbook.event.GetRoleSuccessEvent;
import cn.com.quarelor.ldbook.event.NotifyMsgEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.NotifyItem;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method.GroupRole;
import cn.com.quarelor.ldbook.web.Method.NoticeMsgInfo;
import cn.com.quarelor.ldbook.web.Method.NoticeMsgInfoList;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.DownLoadMoreListView;
import cn.com.quarelor.ldbook.widget.DownLoadMoreListView.DownOnLoadMoreListener;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifyActivity extends BaseActivity implements
		ConfigureTitleBar, DownOnLoadMoreListener, OnClickListener {

	private DownLoadMoreListView listView;
	private NotifyAdapter mAdapter;


	private TextView emptyView;
	/**
	 * Zero-based page last requested; onLoadMore advances it and a successful send resets it to 0,
	 * and replies carrying another page number are ignored.
	 */
	private int pageNum = 0;
	private Handler handler;

	/**
	 * Rows built from the latest reply, waiting for showData to copy them into the adapter; read
	 * and written on the main thread only.
	 */
	private List<NotifyItem> dataList = new ArrayList<NotifyItem>();
	private boolean iffirst = true;

	private PopupWindow popupWindow;
	private View popupWindowView;
	private String groupID;
	private TalkerRow target;
	private GroupRole role;
	/**
	 * Request code that ties onActivityResult to the send screen opened from the menu.
	 */
	private static int SEND_NOTIFY_CODE = 4001;
	/**
	 * Each row's delete button carries its NotifyItem as the view tag; after confirmation, delete
	 * mode is left, the server delete is sent and the row is removed locally without waiting for
	 * an answer.
	 */
	private OnClickListener delListener = new OnClickListener() {
		public void onClick(final View view) {
			new TwDialogBuilder(NotifyActivity.this)
					.setTitle(R.string.attention)
					.setMessage(getString(R.string.qdyscggg))
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									NotifyItem item = (NotifyItem) view
											.getTag();
									// A button without a tag does nothing.
									if (item != null) {
										mAdapter.setChecked(false);
										mAdapter.setDelType(false, "");
										delNotifyItem(item);
										mAdapter.delItem(item);
										mAdapter.notifyDataSetChanged();
										// Removing the last row swaps the list for the empty view.
										if (mAdapter.getCount() == 0) {
											emptyView
													.setVisibility(View.VISIBLE);
											listView.setVisibility(View.GONE);
										}
									}
								}
							}).create().show();
		}
	};
	private ProgressBar processBar;
	/**
	 * Page count worked out from the reply's total; it stays 0 until the first reply arrives.
	 */
	private int totalPageNum;
	/**
	 * Set before the chained onLoadMore in the reply handler, and cleared when the next page is
	 * shown.
	 */
	private boolean bottomFlag;
	@Override
	public BarItem getLeft() {
		BarItem barItem = new BarItem();
		barItem.drawable = R.drawable.to_back;
		return barItem;
	}
	@Override
	public String getBarTitle() {
		return getString(R.string.notifys);
	}
	@Override
	public BarItem getRight() {
		BarItem barItem = new BarItem();
		barItem.drawable = R.drawable.btn_more;
		barItem.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopMenu();
			}
		};
		return barItem;
	}
	/**
	 * With no connection at start, the only choice offered is to close the screen.
	 */
	private void showHasnoNetwork() {
		new TwDialogBuilder(this)
		.setTitle(R.string.notice)
		.setMessage(getString(R.string.nonet))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								NotifyActivity.this.finish();
							}
						})
						.create()
						.show();
	}
	/**
	 * Retry shows the spinner and asks for the same page again; cancel closes the screen.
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
								processBar.setVisibility(View.VISIBLE);
								loadDataList();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NotifyActivity.this.finish();
                            }
                        }).create().show();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_notify);
		// The bus is registered before the role query and first page request go out, so their
		// replies can reach this activity.
		EventBus.getDefault().register(this);
		processBar = (ProgressBar) this.findViewById(R.id.btn_refersh);
		// The intent must carry a TalkerRow under "user"; its pid is the group for both the role
		// query and the notice requests.
		target = (TalkerRow) getIntent().getSerializableExtra("user");
		checkRole();
		handler = new Handler();
		listView = (DownLoadMoreListView) this.findViewById(android.R.id.list);
		listView.setOnLoadMoreListener(this);

		emptyView = (TextView) this.findViewById(R.id.imageView1);
		mAdapter = new NotifyAdapter(this);
		listView.setAdapter(mAdapter);
		mAdapter.setDelListener(delListener);
		groupID = target.getPid();
		// If groupID is empty, loadDataList sends nothing but still arms the timeout.
		if (!NetworkUtil.isNetworkConnected(this)) {
			showHasnoNetwork();
		} else {
			loadDataList();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The menu button stays hidden until a role is known; only Admin and Creater make it
		// visible.
		if (role == null) {
			findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		} else {
			if (role == GroupRole.Admin || role == GroupRole.Creater) {
				findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	/**
	 * A pending timeout is cancelled first, so each request gets a full 15000 ms before the
	 * indicators are reset.
	 */
	private void loadDataList() {
		handler.removeCallbacks(timeOutRunable);
		if (!TextUtils.isEmpty(groupID)) {
			byte[] dataBody = SendRequest
					.GetNoticeMessageByGroupID(MyApp.getInstance().getAccount()
							.getUserid(), groupID, pageNum);
			PushSDK.getInstance().sendData(this, dataBody);
		}
		handler.postDelayed(timeOutRunable, 15000);
	}
	/**
	 * Group id echoed by the last reply; the delete request uses this rather than groupID.
	 */
	private String groupId;

	/**
	 * Only stops the loading indicators; it neither retries nor shows the failure dialog.
	 */
	private Runnable timeOutRunable = new Runnable() {
		@Override
		public void run() {
			listView.onLoadMoreComplete();
			if (processBar.getVisibility() == View.VISIBLE) {
				processBar.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Runs on the main thread. Each notice becomes a NotifyItem whose time is shifted by the app's
	 * time difference before formatting, and whose sender name comes from the local PersonPojo
	 * table matched on pid, cid and vid.
	 */
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(NotifyMsgEvent event) {

		// A reply for another page than the one this list asked for last (the group chat's reload
		// of page 0 once this list has moved on) is dropped, so no page is added twice.
		if (event.getmNum() != pageNum) {
			return;
		}
		int totalNum = event.getTotalNum();
		String groupId = event.getGroupId();
		NoticeMsgInfoList infoList = event.getInfoList();
		this.groupId = groupId;
		// Pages hold 15 notices. 15 or fewer means a single page, and the adapter is cleared so
		// this reply replaces the list. For example, 30 notices gives 2 pages and 31 gives 31/15 +
		// 1 = 3.
		if (totalNum <= 15) {
			totalPageNum = 1;
			mAdapter.clear();
		} else {
			if (totalNum % 15 == 0) {
				totalPageNum = totalNum / 15;
			} else {
				totalPageNum = totalNum / 15 + 1;
			}
		}
		int surplus = 0;
		// surplus is the number of notices in this reply, 0 when the list is missing.
		if (infoList == null) {
			surplus = 0;
		} else {
			surplus = infoList.size();
		}
		// A missing or empty list shows the empty view and a no-data toast.
		if (infoList == null || infoList.size() == 0) {
			showData(false);
		} else {
			// Caches names per sender for this reply, so a sender found once is not queried again;
			// senders with no local record keep no name.
			Map<String, String> personMap = new HashMap<String, String>();
			// dataList holds only the current page; showData appends it to the adapter once and
			// empties it, so two replies for one page (this list's and the chat's) add it once.
			dataList.clear();
			System.out.println("infoList.size=======" + infoList.size());
			for (int i = 0; i < infoList.size(); i++) {
				NoticeMsgInfo noticeMsgInfo = infoList.get(i);

				NotifyItem item = new NotifyItem();
				item.setContent(noticeMsgInfo.szText);
				item.setTitle(noticeMsgInfo.szTitle);
				item.setSzImgUrl(noticeMsgInfo.szImgUrl);
				item.setSzMsgTime(Utils.getFormatDateTime(Utils
						.getDateTime(noticeMsgInfo.szMsgTime)
						+ MyApp.getInstance().getTimeDiff()));
				item.setiSrcUserID(noticeMsgInfo.szSrcUserID);
				item.setNoticeId(noticeMsgInfo.szNoticeID);
				if (!personMap.containsKey(noticeMsgInfo.szSrcUserID)) {
					PersonPojo personPojo = new Select()
							.from(PersonPojo.class)
							.where("pid = ? and cid = ? and vid =?",
									noticeMsgInfo.szSrcUserID,
									MyApp.getInstance().getAccount().getCid(),
									MyApp.getInstance().getAccount().getVid())
							.executeSingle();
					if (personPojo != null) {
						personMap.put(noticeMsgInfo.szSrcUserID,
								personPojo.getName());
					}
				}

				if (personMap.containsKey(noticeMsgInfo.szSrcUserID)) {
					item.setName(personMap.get(noticeMsgInfo.szSrcUserID));
				}

				dataList.add(item);
			}
			showData(true);


		}
		// A non-empty reply whose size is not 8 calls onLoadMore at once, so pages load one after
		// another. With 40 notices (3 pages), page 0 leads to a request for page 1, then page 2,
		// and at page 2 onLoadMore only resets the footer.
		final int tempCount = surplus;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (processBar.getVisibility() == View.VISIBLE) {
					processBar.setVisibility(View.GONE);
				}

				listView.onLoadMoreComplete();

				if (tempCount != 0 && tempCount != 8) {
					bottomFlag = true;
					onLoadMore();
				}

			}
		});
	}

	/**
	 * Posted to the handler, so the adapter changes after the current event returns. It appends
	 * dataList rather than replacing it; only a single-page total has already cleared the adapter.
	 */
	private void showData(final boolean showflag) {
		handler.post(new Runnable() {
			public void run() {
				if (showflag) {
					if (bottomFlag) {
						bottomFlag = false;
					}
					mAdapter.addAllMsg(dataList);
					dataList.clear();
					mAdapter.notifyDataSetChanged();
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);

				} else {
					emptyView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					Toast.makeText(NotifyActivity.this,
							getString(R.string.nodata), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Builds a new full-screen, focusable popup on each call; the background drawable lets outside
	 * touches and back dismiss it. The three buttons send, enter delete mode or leave it, all
	 * handled in onClick.
	 */
	private void showPopMenu() {
		popupWindowView = LayoutInflater.from(this).inflate(
				R.layout.pick_window_notify, null);
		popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setAnimationStyle(R.style.popupAnimation);
		popupWindowView.findViewById(R.id.button1).setOnClickListener(this);
		popupWindowView.findViewById(R.id.button2).setOnClickListener(this);
		popupWindowView.findViewById(R.id.button3).setOnClickListener(this);

		popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1),
				Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaves delete mode before opening the send screen, so the list is back in normal mode on
		// return.
		case R.id.button1:
			if (mAdapter.isChecked()) {
				mAdapter.setChecked(false);
				mAdapter.setDelType(false, "");
			}
			popupWindow.dismiss();
			Intent intent = new Intent(NotifyActivity.this, SendNotifyActivity.class);
			intent.putExtra("user", target);
			startActivityForResult(intent,SEND_NOTIFY_CODE);
			break;

		case R.id.button2:
			popupWindow.dismiss();
			mAdapter.setChecked(true);
			// Creater passes "-1" as the delete type and Admin its own user id; any other role
			// turns checked mode on with no delete type set.
			if (role == GroupRole.Creater) {
				mAdapter.setDelType(true, "-1");
			} else if (role == GroupRole.Admin) {
				mAdapter.setDelType(true, "" + MyApp.getInstance().getAccount().getUserid());
			}
			break;
		case R.id.button3:
			popupWindow.dismiss();
			if (mAdapter.isChecked()) {
				mAdapter.setChecked(false);
				mAdapter.setDelType(false, "");
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// After a successful send, the list is emptied and page 0 is asked for again.
		if (SEND_NOTIFY_CODE == requestCode && resultCode == RESULT_OK) {
			processBar.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			// Resetting pageNum lets the reply for page 0 pass the page check in onUserEvent.
			mAdapter.clear();
			pageNum = 0;
			loadDataList();
		}
	}
	/**
	 * Sends the role query on the app's executor; the answer returns as a GetRoleSuccessEvent.
	 */
	private void checkRole() {
		final byte[] dataBody = SendRequest.MobileGetRoleInGroup(MyApp.getInstance().getAccount().getUserid(), target.getPid());
		MyApp.getInstance().getExcutorService().submit(new Runnable() {
			
			@Override
			public void run() {
				PushSDK.getInstance().sendData(NotifyActivity.this, dataBody);
			}
		});
	}
	/**
	 * At the last page it only resets the footer after 500 ms; otherwise it moves on and requests
	 * the next page. Before any reply totalPageNum is 0, so pageNum 0 is not equal to -1 and page
	 * 1 is requested.
	 */
	@Override
	public void onLoadMore() {
		if (pageNum == totalPageNum-1) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.onLoadMoreComplete();
				}
			}, 500);
		} else {
			pageNum++;
			loadDataList();
		}
	
		System.out.println("this is call the onloadmore");
	}

	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(final GetRoleSuccessEvent event) {
		// The role is kept for onResume and for the delete type chosen from the menu.
		GroupRole role = event.geteRole();
		this.role = role;
		if (GroupRole.Admin.equals(role) || GroupRole.Creater.equals(role)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
				}
			});
		}
	}
	/**
	 * Runs the request on the app's executor, so the main thread does not send it.
	 */
	private void delNotifyItem(NotifyItem item) {

		final byte[] dataBody = SendRequest
				.DelNoticeMessageByNoticeID(MyApp.getInstance().getAccount()
						.getUserid(), groupId, item.getNoticeId());
		MyApp.getInstance().getExcutorService().submit(new Runnable() {

			@Override
			public void run() {
				PushSDK.getInstance().sendData(NotifyActivity.this, dataBody);
			}
		});
	}

	/**
	 * Back first leaves delete mode and is consumed; only a back press outside delete mode reaches
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mAdapter.isChecked()) {
			mAdapter.setChecked(false);
			mAdapter.setDelType(false, "");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
