/*
 * Lets the user multi-select messages from one chat or channel, then forward them or delete them.
 * Creation reads the intent extras and wires the buttons, then loads the messages on a background
 * task while a loading dialog shows. When loading finishes, the message the screen was opened with
 * starts out selected. Row taps keep four selection collections in step: local items, local ids,
 * and two lists of server ids. Delete returns the selection to the caller with result code 1 and
 * sends a delete request through PushSDK; forward hands the selection to ForwardActivity.
 */
package cn.com.quarelor.ldbook;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.BaseChatAdapter;
import cn.com.quarelor.ldbook.adapter.ChooseMoreAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.QueryTools;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.word.widget.WaterMarkWidget;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class ChooseMoreActivity extends BaseActivity implements
		ConfigureTitleBar, OnItemClickListener, OnClickListener {
	protected static final int VIEW_HEADER = 0;
	protected static final int VIEW_ROW = 1;
	protected static final int VIEW_RECORD = 2;
	protected static final int VIEW_IMAGE = 3;
	protected static final int VIEW_MAP = 4;
	protected static final int VIEW_VIDEO = 5;
	protected static final int VIEW_FILE = 6;
	protected static final int VIEW_TIP = 7;

	/**
	 * Set by getBarTitle and reused as the message title for merge forwarding.
	 */
	private String title;
	private Method.ChatType eChatType;
	/**
	 * Raw chattype extra; initresource maps it to eChatType, which stays null for any value other
	 * than 0, 1 or 2.
	 */
	private int mChatType;
	private String pid;
	/**
	 * Comes from an int extra with default -1 and is passed unchanged to both queries and the
	 * adapter.
	 */
	private long querycount = -1;
	private ImageButton moretoforward;// 转发
	private ImageButton moredelete;// 删除
	private ListView listView;
	private BaseChatAdapter adapter;
	private Dialog mLoadDialog;
	private Boolean ischannel;
	private RelativeLayout moredelete_panel;
	/**
	 * Local id of the message that opened this screen; once loaded, its row is scrolled to and
	 * preselected.
	 */
	private long checkid = 0;
	private HashMap<Boolean, Object> data = new HashMap<Boolean, Object>();
	/**
	 * Read from the adapter after loading and sent back with the delete result.
	 */
	private long toptime = 0;
	private PopupWindow popupWindow;
	private View popupWindowView;
	/**
	 * deleteitems, deleteitemsC, mergeMsgId and deleteMsgIds are added to and removed from
	 * together, so they describe the same selection: as items, local ids and server ids.
	 */
	private ArrayList<SimpleMsgItem> deleteitems = new ArrayList<SimpleMsgItem>();// 被删除CheckBox集合
	private ArrayList<String> mergeMsgId = new ArrayList<String>();// 要转发的ID集合
	private Method.StrList deleteMsgIds = new Method.StrList();
	/**
	 * mLastMsgID is the server id of the last loaded row; mLastMsg is recomputed from it each time
	 * a delete is confirmed.
	 */
	private boolean mLastMsg = false;
	private String mLastMsgID = null;

	List<Long> deleteitemsC = new ArrayList<Long>();// 被删除CheckBox集合

	/**
	 * Back arrow that closes the screen without setting a result.
	 */
	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.to_back;
		item.listener = new View.OnClickListener() {
			public void onClick(View v) {
				onBackClick();
			}
		};
		return item;
	}

	/**
	 * 返回
	 */
	private void onBackClick() {
		finish();
	}

	@Override
	public BarItem getRight() {
		// No right-hand title bar button.
		return null;
	}

	@Override
	public String getBarTitle() {
		// When pid is the current account's own id, the fixed "my computer" title is used;
		// otherwise the moretitle extra, falling back to the unknown string.
		if (pid.equals(MyApp.getInstance().getAccount().getUserid())) {
			title = getResources().getString(R.string.mycomputer);
		} else {
			title = getIntent().getStringExtra("moretitle") == null ? getResources()
					.getString(R.string.unknown) :getIntent().getStringExtra("moretitle");
		}
		return title;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choosemore);
		initresource();
		initdata();
		setlistener();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void initresource() {
		// The pid extra must be present, because this method and getBarTitle call equals on it.
		ischannel = getIntent().getBooleanExtra("ischannel", false);
		mChatType = getIntent().getIntExtra("chattype", -1);
		pid = getIntent().getStringExtra("pid");
		querycount = getIntent().getIntExtra("querycount", -1);
		checkid = getIntent().getLongExtra("checkid", 0);
		mLastMsg = false;
		mLastMsgID = null;

		// Example: chattype 1 gives Group_Chat; -1 (extra missing) leaves eChatType null for the
		// delete request.
		if (mChatType == 0) {
			eChatType = Method.ChatType.User_Chat;
		} else if (mChatType == 1) {
			eChatType = Method.ChatType.Group_Chat;
		} else if (mChatType == 2) {
			eChatType = Method.ChatType.Meet_Chat;
		} else {
			eChatType = null;
		}

		final WaterMarkWidget widget = (WaterMarkWidget) findViewById(R.id.mark);
		// The watermark is made visible only when the mark type is 1; otherwise the layout's own
		// visibility stays.
		if (MyApp.getInstance().getMarkType() == 1) {
			widget.setVisibility(View.VISIBLE);
		}
		listView = (ListView) findViewById(android.R.id.list);
		moretoforward = (ImageButton) findViewById(R.id.moreforward);
		moredelete = (ImageButton) findViewById(R.id.moredelete);
		moretoforward.setClickable(true);
		moredelete.setClickable(true);
		moredelete_panel = (RelativeLayout) findViewById(R.id.moredelete_panel);
		// The delete panel is hidden when the conversation is with the account itself, so only
		// forwarding is offered there.
		if (pid.equals(MyApp.getInstance().getAccount().getUserid())) {
			moredelete_panel.setVisibility(View.GONE);
		} else {
			moredelete_panel.setVisibility(View.VISIBLE);
		}
		moretoforward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater mLayoutInflater = LayoutInflater
						.from(ChooseMoreActivity.this);
				popupWindowView = mLayoutInflater.inflate(
						R.layout.pick_window, null);
				// A focusable, full-screen popup; it is rebuilt on every forward tap, so
				// popupWindow always refers to the latest one.
				popupWindow = new PopupWindow(popupWindowView,
						LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, true);
				// A background drawable is set so that outside touches and Back can dismiss the
				// popup.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setAnimationStyle(R.style.popupAnimation);
				Button btn1 = (Button) popupWindowView
						.findViewById(R.id.button1);
				btn1.setText(R.string.ztzf);
				Button btn2 = (Button) popupWindowView
						.findViewById(R.id.button2);
				btn2.setText(R.string.hbzf);
				// The merge-forward button is disabled and hidden, so the popup shows only whole
				// forwarding and cancel.
				btn2.setEnabled(false);// 按钮变灰色
				btn2.setVisibility(View.GONE);//隐藏按钮
				Button btn3 = (Button) popupWindowView
						.findViewById(R.id.button3);
				btn3.setText(R.string.cancel);
				// All three popup buttons are handled by this activity's onClick, switching on
				// view id.
				btn1.setOnClickListener(ChooseMoreActivity.this);
				btn2.setOnClickListener(ChooseMoreActivity.this);
				btn3.setOnClickListener(ChooseMoreActivity.this);
				popupWindow.showAtLocation(
						(View) popupWindowView.findViewById(R.id.button1),
						Gravity.CENTER, 0, 0);
			}
		});
		moredelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog opens only when at least one item is selected; otherwise a
				// toast asks for a selection.
				if (deleteitems != null && deleteitems.size() > 0) {
					showDeleteDialog(
							ChooseMoreActivity.this,
							getResources().getString(R.string.del_confirm));
				} else {
					Toast.makeText(ChooseMoreActivity.this,
							getResources().getString(R.string.sel_del),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		adapter = new ChooseMoreAdapter(this, new ArrayList<MessagePojo>(),
				pid, checkid, ischannel, querycount);
		listView.setOnItemClickListener(this);
	}

	public void showDeleteDialog(Context context, String message) {
		new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage(
						getResources().getString(R.string.del_confirm))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The caller receives result code 1 with the selected items under
								// deleteitems and the toptime value.
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("deleteitems",
										deleteitems);
								intent.putExtra("toptime", toptime);
								intent.putExtras(bundle);
								setResult(1, intent);
								// finish only schedules the close, so the server delete below
								// still runs inside this callback.
								finish();

								if (deleteitems != null
										&& deleteMsgIds != null
										&& deleteitems.size() > 0
										&& deleteMsgIds.size() > 0) {
									// Example: if the last loaded row's server id is among
									// deleteMsgIds, mLastMsg becomes true and is sent with the
									// request; with no known last id it is false.
									if (mLastMsgID == null
											|| !deleteMsgIds
													.contains(mLastMsgID)) {
										mLastMsg = false;
									} else {
										mLastMsg = true;
									}
									try {
										byte[] Data = null;
										// The request payload is built and pushed; any failure is
										// only logged, and the result above has already been set.
										Data = SendRequest.DeleteUserMsg(
												MyApp.getInstance()
														.getAccount()
														.getUserid(), pid,
												deleteMsgIds, eChatType,
												mLastMsg);// 删除本人或单人消息
										PushSDK.getInstance().sendData(
												ChooseMoreActivity.this, Data);

									} catch (Exception e) {
										e.printStackTrace();
										Logger.e(e.getMessage());
									}
								}
							}
						}).setNegativeButton(R.string.soft_update_cancel, null)
				.create().show();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long id) {
		// Taps are ignored unless the row has a holder with a checkbox and the row item is a
		// SimpleMsgItem.
		final ChooseMoreAdapter.MsgHolder holder = (ChooseMoreAdapter.MsgHolder) view.getTag();
		ItemRow itemRow;
		SimpleMsgItem item;
		itemRow = (ItemRow) arg0.getItemAtPosition(position);
		item = itemRow instanceof SimpleMsgItem ? (SimpleMsgItem) itemRow : null;
		if(holder!=null&&holder.checkview != null && item != null){
			holder.checkview.toggle();
			// Looks up the stored message by local id to get its server id; if none is found, only
			// the local collections change.
			MessagePojo messagePojo = new Select().from(MessagePojo.class)
					.where("Id=?", item.getId()).executeSingle();
		    // The checked state is recorded by list position in the adapter's static map, which
		    // the adapter can read when it redraws rows.
		    ChooseMoreAdapter.isCheckMap.put(position, holder.checkview.isChecked());
			if (holder.checkview.isChecked()) {// 如果按钮选中
				deleteitems.add(item);// 存入被删除的data集合
				deleteitemsC.add(item.getId());
				// The adapter gets the same list object, so it sees later changes without another
				// assignment.
				adapter.deleteitems = deleteitemsC;
				// The contains checks keep server ids unique even if the same message is toggled
				// on more than once.
				if (messagePojo != null
						&& !mergeMsgId.contains(messagePojo.getServerId())) {
					mergeMsgId.add(messagePojo.getServerId());
				}
				if (messagePojo != null
						&& !deleteMsgIds.contains(messagePojo.getServerId())) {
					deleteMsgIds.add(messagePojo.getServerId());
				}
			} else {
				if (deleteitems != null && deleteitems.size() > 0) {
					if (deleteitems.contains(item)) {
						// The cast to Long makes this call remove(Object), removing the id by
						// value rather than by list index.
						deleteitemsC.remove((Long) item.getId());
						adapter.deleteitems = deleteitemsC;
						deleteitems.remove(item);
						if (messagePojo != null
								&& mergeMsgId.contains(messagePojo
										.getServerId())) {
							mergeMsgId.remove(messagePojo.getServerId());
						}
						if (messagePojo != null
								&& deleteMsgIds.contains(messagePojo
										.getServerId())) {
							deleteMsgIds.remove(messagePojo.getServerId());
						}
					}
				}
			}
		}
	}

	/**
	 * Listeners are already attached in initresource.
	 */
	public void setlistener() {

	}

	public void initdata() {

		// The rotating loading dialog stays up until the background query returns.
		mLoadDialog = new TwDialogBuilder(ChooseMoreActivity.this).setRotate()
				.setTitle(R.string.attention)
				.setMessage(getResources().getString(R.string.loading_data))
				.create();
		mLoadDialog.show();

		new ExpandAsyncTask<Object, Void, List<MessagePojo>>() {

			@Override
			protected List<MessagePojo> doInBackground(Object... arg) {
				// Channels and chats use different queries; both take 0, -1 and querycount as
				// range arguments.
				if (ischannel) {
					return QueryTools.queryChannelMsg3(pid, 0, -1, querycount);
				} else {
					return QueryTools.queryChatMsg2(String.valueOf(MyApp
							.getInstance().getAccount().getUserid()), pid, 0,
							-1, querycount);
				}
			}

			protected void onPostExecute(List<MessagePojo> result) {
				mLoadDialog.dismiss();
				adapter.clear();
				adapter.addLoadContents(result);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Scrolls to the row for checkid, marks it checked in the adapter and adds it to
				// the selection, so the opening message starts out selected.
				listView.setSelection(adapter.getSelectPosition((int) checkid));
				adapter.configCheckMap(adapter.getSelectPosition((int) checkid), true);
				SimpleMsgItem item = (SimpleMsgItem) listView.getItemAtPosition(adapter.getSelectPosition((int) checkid));
				if(item!=null){
					 deleteitems.add(item);
					 MessagePojo messagePojo = new Select().from(MessagePojo.class)
							 .where("Id=?", item.getId())
						     .executeSingle();
					 if(messagePojo!=null){
							mergeMsgId.add(messagePojo.getServerId());
							deleteMsgIds.add(messagePojo.getServerId());
					 }
				}
				toptime = adapter.getTopTime();
				
				// The last row's server id is kept for the delete flag; if that row is not a
				// message, the preselected item is used instead.
				ItemRow lastItem = adapter.getItem(adapter.getCount() - 1);
				SimpleMsgItem lastMsg = lastItem instanceof SimpleMsgItem ? (SimpleMsgItem) lastItem : item;
				if (lastMsg != null) {
					MessagePojo messagePojo = new Select().from(MessagePojo.class).where("Id=?", lastMsg.getId()).executeSingle();
					if(messagePojo!=null){
						mLastMsgID = messagePojo.getServerId();
					}
				}
			}
		}.executeExpand();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Forwards each selected message separately; this needs at least one selection.
		case R.id.button1:
			if (deleteitems != null && deleteitems.size() > 0) {
				Intent intent = new Intent(ChooseMoreActivity.this,
						ForwardActivity.class);
				intent.putExtra("model", "forward");
				intent.putExtra("multiforward", true);
				intent.putExtra("checked", false);
				intent.putExtra("messages", deleteitems);
				startActivity(intent);
				// Result code 0 tells the caller that forwarding, not deletion, was chosen.
				setResult(0, intent);
				finish();
			} else {
				Toast.makeText(
						ChooseMoreActivity.this,
						getResources()
								.getString(R.string.forward_cannot_empty),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.button2:
			// Merge forwarding requires at least three selected messages, and also sends their
			// server ids, the sender, the chat partner, the chat type and the title.
			if (deleteitems != null && deleteitems.size() >= 3) {
				Intent intent = new Intent(ChooseMoreActivity.this,
						ForwardActivity.class);
				intent.putExtra("model", "forward");
				intent.putExtra("mergeforward", true);
				intent.putExtra("checked", false);
				intent.putExtra("messages", deleteitems);
				intent.putExtra("messagesid", mergeMsgId);
				intent.putExtra("messagessender", MyApp.getInstance()
						.getAccount().getUserid());
				intent.putExtra("messagestalker", pid);
				intent.putExtra("messagechattype", mChatType);
				intent.putExtra("messagetitle", title);
				startActivity(intent);
				setResult(0, null);
				finish();
			} else {
				// With too few selections, the popup closes and a toast gives the minimum count.
				popupWindow.dismiss();
				Toast.makeText(ChooseMoreActivity.this,
						getResources().getString(R.string.forward_min_nums),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.button3:
			popupWindow.dismiss();
			break;
		default:
			break;
		}
	}

}
