/*
 * Backs a chat screen's list by keeping the raw messages in source and the display rows built from
 * them by DateUtil.convertChatRow in dataList, and by mapping each row's message type to one of
 * fourteen view types for subclasses to inflate. Loading older or newer messages adds to both
 * lists at the matching end. Deletes remove the database row, the message row and, when it is left
 * alone, the time row above it; they then refresh the stored conversation summary and broadcast a
 * list refresh. toForword builds the long-press popup menu, whose buttons copy, forward, delete,
 * recall, share files or save images as favorite stickers, with recall and server-delete requests
 * sent through PushSDK. Subclasses supply row adding and removing.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.content.FileProvider;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.ChatEmojiMangeActivity;
import cn.com.quarelor.ldbook.ForwardActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.NavigationActivity;
import cn.com.quarelor.ldbook.VideoPlaybackActivity;
import cn.com.quarelor.ldbook.event.StartMoreActionActivityEvent;
import cn.com.quarelor.ldbook.loader.DestoryListeren;
import cn.com.quarelor.ldbook.loader.ImageLoader;
import cn.com.quarelor.ldbook.loader.ImageLoaderPro;
import cn.com.quarelor.ldbook.loader.RecordLoader;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.EmojiFavPojo;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MapMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.EmojiEvent;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;

import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The click, long-click and destroy callbacks are empty or return false here; subclasses override
 * what they need.
 */
public abstract class BaseChatAdapter extends EnhancedAdapter<ItemRow> implements OnClickListener,
		OnLongClickListener, DestoryListeren {
	/**
	 * View type ids run from 0 to 13, and getViewTypeCount returns 14, so every id must stay below
	 * 14 for ListView view recycling to work.
	 */
	protected static final int VIEW_HEADER = 0;
	protected static final int VIEW_ROW = 1;
	protected static final int VIEW_RECORD = 2;
	protected static final int VIEW_IMAGE = 3;
	protected static final int VIEW_MAP = 4;
	protected static final int VIEW_VIDEO = 5;
	//文件消息
	protected static final int VIEW_FILE = 6;
	protected static final int VIEW_TIP = 7;
	protected static final int VIEW_MERGE = 8;
	protected static final int VIEW_PACKET = 9;
    protected static final int VIEW_PACKET_TIP = 10;
    protected static final int VIEW_FACE = 11;
	protected static final int VIEW_SIGN_LOCATION_TIP = 12;
    protected static final int VIEW_SIGN_ARTICLE = 13;//签到文章

    /**
     * Raw messages, kept in step with dataList, which also holds time rows, so every add or delete
     * has to touch both lists.
     */
    protected List<MessagePojo> source;
	protected ImageLoader imageLoader;
	protected Handler mHandler;
	protected RecordLoader recorderLoader;
	/**
	 * Used as the recall and server-delete chat type when no conversation row is found for the
	 * recipient.
	 */
	protected int mChatType;// 聊天类型
	protected ArrayList<String> bigUrl = new ArrayList<String>();
	/**会话ID**/
	protected String personId;
	public List<Long> deleteitems = new ArrayList<Long>();
	private String OtherIcon;//左侧icon 路径
	private String groupname;/*群组名*/
	/**是否是群组*/
	protected boolean isChannel;
	/**
	 * Must be set through setListView before toForword runs, because toForword reads its first
	 * visible position.
	 */
	public ListView mListView;

	public void setListView(ListView mListView) {
		this.mListView = mListView;
	}

	/**
	 * Rows are built once from the initial messages with no previous time row. The Handler binds
	 * to the looper of the thread that constructs the adapter, and both loaders receive it.
	 */
	public BaseChatAdapter(Context context, List<MessagePojo> source,String personId) {
		super(context);
		this.source = source;
		this.dataList = DateUtil.convertChatRow(source,null);
		mHandler = new Handler();
		imageLoader = new ImageLoader(context, "image", mHandler, this);
		recorderLoader = new RecordLoader(mHandler);
		this.personId = personId;
	}

	public List<MessagePojo> getSource() {
		return source;
	}

	public List<ItemRow> getdatalist() {
		return dataList;
	}
	/**
	 * Linear scan by id. When nothing matches it returns dataList.size(), for example 5 rows and
	 * an unknown id give 5, one past the last row, so callers must range-check the result.
	 */
	public int getSelectPosition(int msgid){
		int count = dataList.size();
		for(int i=0;i<count;i++){
			if(msgid == dataList.get(i).getId()){/*消息等于要查询的消息ID*/
				return i;
			}
		}
		return count;
	}
	
	public void configCheckMap(int counter, Boolean state) {
	}

	public RecordLoader getRecorderLoader() {
		return recorderLoader;
	}

	/**
	 * Walks backward and returns the last row whose runtime class is exactly ItemRow or a
	 * superclass of it, which excludes SimpleMsgItem and any other subclass. It returns null when
	 * no such row exists.
	 */
	private ItemRow getLastTimeRow() {
		for (int i = dataList.size() - 1; i >= 0; i--) {
			ItemRow row = getItem(i);
			if (row.getClass().isAssignableFrom(ItemRow.class))
				return row;
		}
		return null;
	}

	/**
	 * Prepends older messages to both lists, converting them with no previous time row.
	 */
	public void addLoadContents(List<MessagePojo> msgs) {
		source.addAll(0, msgs);
		dataList.addAll(0, DateUtil.convertChatRow(msgs,null));
	}

	/**
	 * Appends newer messages to both lists, passing the last time row currently held to
	 * convertChatRow together with them.
	 */
	public void addLastContents(List<MessagePojo> msgs) {
		source.addAll(msgs);
		dataList.addAll(DateUtil.convertChatRow(msgs,getLastTimeRow()));
	}

	public int getCurrentCount() {
		return source.size();
	}

	/**
	 * Server time of the first message in source, or 0 when source is empty.
	 */
	public long getTopTime() {
		if (source.size() > 0)
			return Utils.getServerTime(source.get(0).getCreateTime());
		else
			return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 14;
	}

	/**
	 * Only SimpleMsgItem rows carry a message type; every other row is shown as a header. For
	 * example, type 9 maps to VIEW_FILE, while an unlisted type such as 0 or 8 falls through to
	 * VIEW_ROW.
	 */
	@Override
	public int getItemViewType(int position) {
		ItemRow ir = getItem(position);
		if (ir instanceof SimpleMsgItem) {
			if (ir.getType() == 2)
				return VIEW_RECORD;
			else if (ir.getType() == 1) {
				return VIEW_IMAGE;
			} else if (ir.getType() == 99) {  //表情VIEW_FACE类型
				return VIEW_FACE;
			} else if (ir.getType() == 4) {
				return VIEW_MAP;
			} else if (ir.getType() == 5) {
				return VIEW_VIDEO;
			} else if (ir.getType() == 3 || ir.getType() == 9) {
				return VIEW_FILE;   //文件类型
			} else if (ir.getType() == 7) {
				return VIEW_TIP;
			} else if (ir.getType() == 11) {
				return VIEW_MERGE;
			}
			// 红包相关的
			else if(ir.getType() == 10){
				return VIEW_PACKET;
			}else if(ir.getType() == 12) {
				return VIEW_PACKET_TIP;
			}else if(ir.getType() == 59){
				return VIEW_SIGN_LOCATION_TIP;
			}else if(ir.getType() == 13){
				return VIEW_SIGN_ARTICLE;
			}
			else {
				return VIEW_ROW;
			}
		}
		return VIEW_HEADER;
	}

	@Override
	public void onClick(View arg0) {

	}

	// 删除消息
	public void deleteItem2(final SimpleMsgItem msg) {
		new Delete().from(MessagePojo.class).where("Id=?", msg.getId()).execute();
		// datalist中删除对应的ID
		for (int i = dataList.size() - 1; i >= 0; i--) {
			if (msg.getId() == dataList.get(i).getId()) {
				dataList.remove(i);
				// 检查time是否也需要删除
				if (i > 0) {
					ItemRow r = dataList.get(i - 1);
					if (!(r instanceof SimpleMsgItem)) {
						if (dataList.size() == i || !(dataList.get(i) instanceof SimpleMsgItem)) {
							dataList.remove(r);
						}
					}
				}
				break;
			}
		}
		// 获取最新的消息展示在会话列表界面
		String lastmsg = MessagePojo.queryLastMsg22(msg.getSendTo(), isChannel ? 1 : 0);
		//删除最后一条数据改变会话列表最后一条消息显示
		ConversationPojo mConversation = (ConversationPojo) new Select().from(ConversationPojo.class)
				.where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(),msg.getSendTo(), 
						MyApp.getInstance().getAccount().getCid())
				.executeSingle();
		if (mConversation != null) {// 判断会话不为空
			String deleteLastMsg = mConversation.getLastMsg();
			if (deleteLastMsg != null && mConversation != null) {
				if (!deleteLastMsg.equals(lastmsg)) {
					mConversation.setLastMsg(lastmsg);
					mConversation.updateCancel(true, mConversation.getTid());
					// The broadcast lets the conversation list screen redraw with the new summary.
					mContext.sendBroadcast(new Intent("zwtx_action_refersh_conversation"));//刷新列表
				}
			}
		}
		// source is only cleaned up after the database and row work, and the redraw comes last so
		// the list sees both changes.
		deleteSource(msg.getId());
		notifyDataSetChanged();
	}

	/**
	 * Each item is deleted without a redraw. The conversation summary is then refreshed once,
	 * using the last item's recipient. A non-empty temporary last-message string held by MyApp
	 * takes priority over the queried one. Any exception is logged and the list is still
	 * redrawn.
	 */
	public void multideleteandsavetolocalforall(final ArrayList<SimpleMsgItem> msg) {
		try{
			// A null or empty list does nothing, not even a redraw.
			if(msg!=null&&msg.size()>0){
				for(int i=0;i<msg.size();i++){
					multideleteandsavetolocal(msg.get(i));
				}
				// 获取最新的消息展示在会话列表界面
				String lastmsg22 = MessagePojo.queryLastMsg22(msg.get(msg.size()-1).getSendTo(), isChannel ? 1 : 0);
				//删除最后一条数据改变会话列表最后一条消息显示
				ConversationPojo mConversation = (ConversationPojo) new Select().from(ConversationPojo.class)
						.where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(),msg.get(msg.size()-1).getSendTo(), MyApp.getInstance().getAccount().getCid())
						.executeSingle();
				String deleteLastMsg = mConversation != null ? mConversation.getLastMsg() : null;
				if (deleteLastMsg != null && mConversation != null) {
					if (!deleteLastMsg.equals(lastmsg22)) {
						if(MyApp.getInstance().getLastMsgTmpStr()!=null&&!TextUtils.isEmpty(MyApp.getInstance().getLastMsgTmpStr())){
							mConversation.setLastMsg(MyApp.getInstance().getLastMsgTmpStr());
						}else{
							mConversation.setLastMsg(lastmsg22);
						}
						mConversation.update(true, mConversation.getTid());
						mContext.sendBroadcast(new Intent("zwtx_action_refersh_conversation"));//刷新列表
					}
				}
				notifyDataSetChanged();
			}
		}catch(Exception e){
			e.printStackTrace();
			notifyDataSetChanged();
		}
	}
	/**
	 * Deletes one message locally without redrawing or touching the conversation summary;
	 * multideleteandsavetolocalforall does both once for the whole batch.
	 */
	public void multideleteandsavetolocal(final SimpleMsgItem msg) {
		//先把本地的中ID放入到本地服务器消息ID表中
		MessagePojo mMessage = (MessagePojo) new Select().from(MessagePojo.class).where("Id=?", msg.getId()).executeSingle();
		if(mMessage!=null){
			if(mMessage.getServerId()!=null){
				try {
					SQLiteDatabase mdatabase = Cache.openDatabase();
					mdatabase.beginTransaction();

					ContentValues values = new ContentValues();
					values.put("server_id", mMessage.getServerId());
					mdatabase.insert("deletemessage", null, values);
					values.clear();
					mdatabase.setTransactionSuccessful();
					mdatabase.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		new Delete().from(MessagePojo.class).where("Id=?", msg.getId()).execute();
		// Unlike deleteItem2, the message is still in place while the time row is checked, so the
		// next row is at i+1. Example: [T, M1, M2] with M1 at 1: size 3 is not 2 and M2 is a
		// message, so T stays.
		for (int i = dataList.size() - 1; i >= 0; i--) {
			if (msg.getId() == dataList.get(i).getId()) {
				// 检查time是否也需要删除
				if (i > 0) {
					ItemRow r = dataList.get(i - 1);
					if (!(r instanceof SimpleMsgItem)) {
						if (dataList.size() == i + 1 || !(dataList.get(i + 1) instanceof SimpleMsgItem)) {
							dataList.remove(r);
						}
					}
				}
				break;
			}
		}
		// The message row is removed by id only after the time row check, which needs it still at
		// index i.
		deletedatalist(msg.getId());
		deleteSource(msg.getId());
	}
	//删除消息
	public void deleteandsavetolocal(final SimpleMsgItem msg) {
		MessagePojo mMessage = (MessagePojo) new Select().from(MessagePojo.class).where("Id=?", msg.getId()).executeSingle();
		if(mMessage!=null){
			if(mMessage.getServerId()!=null){
				try {
					SQLiteDatabase mdatabase = Cache.openDatabase();
					mdatabase.beginTransaction();

					ContentValues values = new ContentValues();
					values.put("server_id", mMessage.getServerId());
					mdatabase.insert("deletemessage", null, values);
					values.clear();
					mdatabase.setTransactionSuccessful();
					mdatabase.endTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		new Delete().from(MessagePojo.class).where("Id=?", msg.getId()).execute();
		for (int i = dataList.size() - 1; i >= 0; i--) {
			if (msg.getId() == dataList.get(i).getId()) {
				// 检查time是否也需要删除
				if (i > 0) {
					ItemRow r = dataList.get(i - 1);
					if (!(r instanceof SimpleMsgItem)) {
						if (dataList.size() == i + 1 || !(dataList.get(i + 1) instanceof SimpleMsgItem)) {
							dataList.remove(r);
						}
					}
				}
				break;
			}
		}
		// Removes the row through object equality with msg, after any time row has already gone.
		dataList.remove(msg);
		//更改会话列表最后一条消息
		
		String lastMsg222 = MessagePojo.queryLastMsg(msg.getSendTo(), msg.getSpeckId(), isChannel);
		ConversationPojo mConversation = (ConversationPojo) new Select().from(ConversationPojo.class)
				.where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(),msg.getSendTo(), 
						MyApp.getInstance().getAccount().getCid())
				.executeSingle();
		String deleteLastMsg = mConversation != null ? mConversation.getLastMsg() : null;
		if (deleteLastMsg != null && mConversation != null) {
			if (!deleteLastMsg.equals(lastMsg222)) {
				mConversation.setLastMsg(lastMsg222);
				mConversation.update(true, mConversation.getTid());
				mContext.sendBroadcast(new Intent("zwtx_action_refersh_conversation"));//刷新列表
			}
		}
		// Only for the lyg customization is the delete also sent to the server, as a DeleteUserMsg
		// request carrying the message mid; a failure is logged and the local delete still stands.
		if ("lyg".equals(MyApp.getInstance().getCustomizedID())) {
			// 同步服务器删除
			Method.StrList list = new Method.StrList();
			list.add(msg.getMid());
			Method.ChatType type;
			// Conversation cType maps 0 to user chat, 1 to group chat and 2 to meeting chat. Any
			// other value is treated as user chat. The recall handlers below use the same mapping.
			// Without a conversation row the adapter's own chat type is used.
			int cType = mConversation != null ? mConversation.getcType() : mChatType;
			if (cType == 0) {
				type = Method.ChatType.User_Chat;
			} else if (cType == 1) {
				type = Method.ChatType.Group_Chat;
			} else if (cType == 2) {
				type = Method.ChatType.Meet_Chat;
			} else {
				type = Method.ChatType.User_Chat;
			}

			byte[] data;
			try {
				data = SendRequest.DeleteUserMsg(MyApp.getInstance().getAccount().getUserid(), msg.getSendTo(), list, type, false);
				PushSDK.getInstance().sendData(mContext, data);
			} catch (Exception e1) {
				e1.printStackTrace();
				Logger.e(e1.getMessage());
			}

		}

		deleteSource(msg.getId());
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first source entry with this id and does nothing if none matches.
	 */
	public void deleteSource(long id) {
		int count = source.size();
		for (int i = 0; i < count; i++) {
			if (id == source.get(i).getId()) {
				source.remove(i);
				break;
			}
		}
	}
	/**
	 * Removes only the first dataList row with this id and does nothing if none matches.
	 */
	public void deletedatalist(long id) {
		int count = dataList.size();
		for (int i = 0; i < count; i++) {
			if (id == dataList.get(i).getId()) {
				dataList.remove(i);
				break;
			}
		}
	}
	public abstract void removeItem(ItemRow row);

	public abstract void addItem(ItemRow row, MessagePojo mp);

	public abstract void addItem(ItemRow row, String format, MessagePojo mp);

	@Override
	public void onDestory() {

	}

	/**
	 * Clears source in addition to whatever the base class clears, keeping the two lists in step.
	 */
	public void clear() {
		super.clear();
		source.clear();
	}

	public boolean onLongClick(View view) {
		return false;
	}

	/**
	 * Map messages open navigation with the speaker id in a group and the recipient id otherwise,
	 * plus the message text as location and whether it was sent by this user.
	 */
	public void toNavicateActivity(final MapMsgItem item) {
		Intent intent = new Intent(mContext, NavigationActivity.class);
		if (isChannel) {
			intent.putExtra("pid", item.getSpeckId());
		} else {
			intent.putExtra("pid", item.getSendTo());
		}

		intent.putExtra("location", item.getMsg());
		intent.putExtra("isSelf", item.getIsSend());
		mContext.startActivity(intent);

	}



	public String getOtherIcon() {
		return OtherIcon;
	}

	public void setOtherIcon(String otherIcon) {
		OtherIcon = otherIcon;
	}

	/**
	 * Returns without starting playback when the video URL contains "||".
	 */
	protected void playActivity(VideoMsgItem msg) {
		if (msg.getVideoUrl().contains("||")) {
			return;
		}
		Intent intent = new Intent(mContext, VideoPlaybackActivity.class);
		intent.putExtra("video_msg", msg);
		mContext.startActivity(intent);
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	
	/**
	 * The clicked view's tag must hold the row position as an Integer. Buttons for the message
	 * type are made visible and wired, then the popup is shown under the view. A type handled by
	 * no branch, such as 7 or 10, builds the menu but never shows it.
	 */
	protected void toForword(View v) {
		final int position = (Integer) v.getTag();
		final SimpleMsgItem sendMsg = (SimpleMsgItem) getItem(position);
		if (sendMsg == null)
			return;
		View view = LayoutInflater.from(getContext()).inflate(R.layout.menu_window, null);
		final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		// On the first visible row the popup drops 5dp below the anchor; elsewhere it is raised by
		// the view height plus 35dp. Example: a 60px view where 35dp is 70px gives yHeight -130.
		int yHeight = -1;
		if (mListView.getFirstVisiblePosition() == position) {
			yHeight = DisplayUtil.convertDIP2PX(5);
		} else {
			yHeight = -v.getHeight() - DisplayUtil.convertDIP2PX(35);
		}
		// The delete button starts hidden and is shown only for the ntcc customization.
		Button b5 = (Button) view.findViewById(R.id.button5);
		b5.setVisibility(View.GONE);
		LinearLayout l5 = (LinearLayout) view.findViewById(R.id.l5);
		l5.setVisibility(View.GONE);
		if ("ntcc".equals(MyApp.getInstance().getCustomizedID())) {
			b5.setVisibility(View.VISIBLE);
			l5.setVisibility(View.VISIBLE);
		}
		b5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteandsavetolocal(sendMsg);
				popupWindow.dismiss();
			}
		});
		// More-actions is always shown; it posts an event with the channel flag, chat type,
		// conversation id, message id and the current source count.
		Button b6 = (Button) view.findViewById(R.id.button6);
		b6.setVisibility(View.VISIBLE);
		b6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String pid = "";
				if (isChannel) {
					pid = sendMsg.getSpeckId();
				} else {
					pid = sendMsg.getSendTo();
				}
				EventBus.getDefault().post(new StartMoreActionActivityEvent(isChannel, mChatType, pid, sendMsg.getId(), getCurrentCount()));
				popupWindow.dismiss();
			}
		});
		// Text types 0 and 8 get copy and forward and, for recent messages this user sent, recall.
		if (sendMsg.getType() == 0 || sendMsg.getType() == 8) {
			Button button1 = (Button) view.findViewById(R.id.button1);
			button1.setVisibility(View.VISIBLE);
			LinearLayout l1 = (LinearLayout) view.findViewById(R.id.l1);
			l1.setVisibility(View.VISIBLE);
			Button button2 = (Button) view.findViewById(R.id.button2);
			button2.setVisibility(View.VISIBLE);
			LinearLayout l2 = (LinearLayout) view.findViewById(R.id.l2);
			l2.setVisibility(View.VISIBLE);
			// Recall appears only for messages this user sent whose interval to now, as computed
			// by DateUtil.getIntervalTime, is below 5.
			if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5) {
				Button button4 = (Button) view.findViewById(R.id.button4);
				button4.setVisibility(View.VISIBLE);
				LinearLayout l4 = (LinearLayout) view.findViewById(R.id.l4);
				l4.setVisibility(View.VISIBLE);
				button4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Rereads the stored message to get its server id. Without a recipient, a
						// stored row or a server id the popup just closes and no request is sent.
						MessagePojo mMessage = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
						ConversationPojo mConversation = new Select().from(ConversationPojo.class)
								.where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(),
										MyApp.getInstance().getAccount().getCid())
								.executeSingle();
						Method.ChatType type;
						int cType = mConversation != null ? mConversation.getcType() : mChatType;
						if (cType == 0) {
							type = Method.ChatType.User_Chat;
						} else if (cType == 1) {
							type = Method.ChatType.Group_Chat;
						} else if (cType == 2) {
							type = Method.ChatType.Meet_Chat;
						} else {
							type = Method.ChatType.User_Chat;
						}
						if (sendMsg.getSendTo() != null && mMessage != null && mMessage.getServerId() != null) {
							byte[] data = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(),
									mMessage.getServerId(), type);
							PushSDK.getInstance().sendData(mContext, data);
						}
						popupWindow.dismiss();
					}
				});
			}
			button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(sendMsg.getMsg());
					popupWindow.dismiss();
				}
			});
			button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					Intent intent = new Intent(mContext, ForwardActivity.class);
					intent.putExtra("model", "forward");
					intent.putExtra("checked", false);
					intent.putExtra("msg", sendMsg);
					mContext.startActivity(intent);
				}
			});
			popupWindow.showAsDropDown(v, 0, yHeight);
		} else if (sendMsg.getType() == 2 || sendMsg.getType() == 3 || sendMsg.getType() == 9) {
			Button button1 = (Button) view.findViewById(R.id.button1);
			button1.setText(R.string.forward_str);
			button1.setVisibility(View.VISIBLE);
			LinearLayout l1 = (LinearLayout) view.findViewById(R.id.l1);
			l1.setVisibility(View.VISIBLE);
			button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					Intent intent = new Intent(mContext, ForwardActivity.class);
					intent.putExtra("model", "forward");
					intent.putExtra("checked", false);
					intent.putExtra("msg", sendMsg);
					mContext.startActivity(intent);
				}
			});
			Button button2 = (Button) view.findViewById(R.id.button2);
			button2.setVisibility(View.GONE);
			LinearLayout l2 = (LinearLayout) view.findViewById(R.id.l2);
			l2.setVisibility(View.GONE);
			button2.setText(R.string.open_otherapp);
			button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					// The cast assumes the row is a FileMsgItem; the file must already be
					// downloaded, or a toast asks for that first.
					FileMsgItem item = (FileMsgItem) sendMsg;
					File file = new File(item.getLocalFile());
					if (!file.exists()) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.download_first), Toast.LENGTH_SHORT).show();
						return;
					}
					// The chooser target is the first explicit SEND intent from one
					// gettargetintent call.
					Intent it = Intent.createChooser(gettargetintent().remove(0), mContext.getResources().getString(R.string.sel_useapp));
					if (it == null) {
						return;

					}
					// From Android N on, a file Uri in an intent throws FileUriExposedException,
					// so a content Uri from the app's FileProvider, with the package name plus
					// .fileprovider as authority, is used there.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						Uri photoURI= FileProvider.getUriForFile(mContext, mContext.getPackageName()+".fileprovider",new File(item.getLocalFile()));
						it.putExtra(Intent.EXTRA_STREAM,photoURI);
					} else {
						it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(item.getLocalFile())));
					}
					it.setAction(Intent.ACTION_SEND);
					it.setType("*/*");
					// The initial intents come from a second, fresh gettargetintent call, so they
					// include the target's activity as well.
					it.putExtra(Intent.EXTRA_INITIAL_INTENTS, gettargetintent().toArray(new Parcelable[] {}));
					try {
						mContext.startActivity(it);
					} catch (ActivityNotFoundException exception) {
						Toast.makeText(mContext, mContext.getResources().getString(R.string.app_notfind), Toast.LENGTH_SHORT).show();
					}
				}
			});
			if (sendMsg.getType() == 2) {
				button2.setVisibility(View.GONE);
				l2.setVisibility(View.GONE);
			}
			if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5) {
				Button button4 = (Button) view.findViewById(R.id.button4);
				button4.setVisibility(View.VISIBLE);
				LinearLayout l4 = (LinearLayout) view.findViewById(R.id.l4);
				l4.setVisibility(View.VISIBLE);
				button4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MessagePojo mMessage = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
						ConversationPojo mConversation = new Select().from(ConversationPojo.class)
								.where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(),
										MyApp.getInstance().getAccount().getCid())
								.executeSingle();
						Method.ChatType type;
						int cType = mConversation != null ? mConversation.getcType() : mChatType;
						if (cType == 0) {
							type = Method.ChatType.User_Chat;
						} else if (cType == 1) {
							type = Method.ChatType.Group_Chat;
						} else if (cType == 2) {
							type = Method.ChatType.Meet_Chat;
						} else {
							type = Method.ChatType.User_Chat;
						}
						if (sendMsg.getSendTo() != null && mMessage != null && mMessage.getServerId() != null) {
							byte[] data = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(),
									mMessage.getServerId(), type);
							PushSDK.getInstance().sendData(mContext, data);
						}
						popupWindow.dismiss();
					}
				});
			}
			popupWindow.showAsDropDown(v, 0, yHeight);
		} else if (sendMsg.getType() == 1 || sendMsg.getType() == 4 || sendMsg.getType() == 5 || sendMsg.getType() == 99) {
			Button button2 = (Button) view.findViewById(R.id.button2);
			button2.setVisibility(View.VISIBLE);
			LinearLayout l2 = (LinearLayout) view.findViewById(R.id.l2);
			l2.setVisibility(View.VISIBLE);
			button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					Intent intent = new Intent(mContext, ForwardActivity.class);
					intent.putExtra("model", "forward");
					intent.putExtra("checked", false);
					intent.putExtra("msg", sendMsg);
					mContext.startActivity(intent);
				}
			});
			if (sendMsg.getType() == 99 || sendMsg.getType() == 1) {
				Button button7 = (Button) view.findViewById(R.id.button7);
				button7.setVisibility(View.VISIBLE);
				LinearLayout l7 = (LinearLayout) view.findViewById(R.id.l7);
				l7.setVisibility(View.VISIBLE);
				button7.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						// Only ImageMsgItem rows are saved; any other row just closes the popup.
						if (sendMsg instanceof ImageMsgItem) {
							final ImageMsgItem imgItem = (ImageMsgItem) sendMsg;
							if (imgItem.getLocalPath() == null) {
								// The key is everything after the first slash of the big image
								// path, so a/b.png gives b.png, with .gif appended when the path
								// contains gif. An existing favorite whose path contains the key
								// counts as a duplicate.
								String key = imgItem.getBigImg().substring(imgItem.getBigImg().indexOf("/") + 1);
								if(imgItem.getBigImg().contains("gif")){
									key = imgItem.getBigImg().substring(imgItem.getBigImg().indexOf("/") + 1) + ".gif";
								}
								List<EmojiFavPojo> data = new Select().from(EmojiFavPojo.class).where("userid=?",
										MyApp.getInstance().getAccount().getUserid()).execute();
								for (EmojiFavPojo mEmojiFavPojo : data) {
									if (mEmojiFavPojo.getPath().contains(key)) {
										ToastUtil.showMessage(mContext, "表情已经存在");
										return;
									}
								}
								// The target file is the key inside the favorites base directory;
								// a key that resolves elsewhere, such as one with ../ segments,
								// makes the method return without a message.
								final File f = new File(FileUtil.getBasePath2(), key);
								if (!isInsideDir(new File(FileUtil.getBasePath2(), ""), f)) {
									return;
								}
								ExpandAsyncTask<Object, Void, File> at = new ExpandAsyncTask<Object, Void, File>() {
									@Override
									protected File doInBackground(Object... params) {
										// A file already on disk is reused without downloading. On
										// a download error the partial file is removed and null
										// is returned.
										if (f.exists()) {
											return f;
										}
										HttpURLConnection openConnection = null;
										InputStream in = null;
										OutputStream ou = null;
										try {
											// The download URL is the file base URL for index 0,
											// then postdata/, then the big image path; connect and
											// read each time out after 30 seconds.
											URL url = new URL(String.format(
													MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s", imgItem.getBigImg()));
											openConnection = (HttpURLConnection) url.openConnection();
											openConnection.setConnectTimeout(1000 * 30);
											openConnection.setReadTimeout(1000 * 30);
											openConnection.setInstanceFollowRedirects(true);
											in = openConnection.getInputStream();
											ou = new FileOutputStream(f);
											FileUtil.CopyStream(in, ou);
											ou.close();

										} catch (Exception ex) {
											ex.printStackTrace();
											Logger.e(ex.getMessage());
											// The stream is closed before the delete so the
											// partial file is released; finally calls closeQuietly
											// again, and closing a FileOutputStream twice has no
											// effect.
											closeQuietly(ou);
											f.delete();
											return null;
										} finally {
											closeQuietly(ou);
											closeQuietly(in);
											if (openConnection != null) {
												openConnection.disconnect();
											}
										}
										return f;
									}

									@Override
									protected void onPostExecute(File result) {
										super.onPostExecute(result);
										if (result == null) {
											ToastUtil.showMessage(mContext, "添加表情失败");
											return;
										}
										try {
											ImageLoaderPro.LocalThumb tb = ImageLoaderPro.createThumbImage(f.getAbsolutePath());
											EmojiFavPojo em = new EmojiFavPojo();
											em.setUserid(MyApp.getInstance().getAccount().getUserid());
											em.setKey("fav##fav");
											em.setMid(MyApp.getInstance().getAccount().getCid());
											em.setPath(f.getAbsolutePath());
											em.setThumbwidth(tb.w);
											em.setThumbheight(tb.h);
											em.setThumbPath(tb.thumbPath);
											em.setOneid(System.currentTimeMillis() + "");
											em.setIsGif(imgItem.getBigImg().contains("gif"));
											em.save();
											Smilies.updateImojiList();
											EventBus.getDefault().post(new EmojiEvent("gridview"));
										} catch (Exception e) {
											e.printStackTrace();
											ToastUtil.showMessage(mContext, "添加表情失败");
										}

									}

								};
								at.executeExpand();
							} else {
								// Local images are copied to the path from FileUtil.favIamgePath.
								// Here a duplicate means an exact path match, and the thumbnail is
								// made from the source file before the copy.
								String key = imgItem.getLocalPath();
								ImageLoaderPro.LocalThumb tb = ImageLoaderPro.createThumbImage(key);
								String path = FileUtil.favIamgePath(key);
								List<EmojiFavPojo> data = new Select().from(EmojiFavPojo.class).where("userid=?",
										MyApp.getInstance().getAccount().getUserid()).execute();
								for (EmojiFavPojo mEmojiFavPojo : data) {
									if (mEmojiFavPojo.getPath().equals(path)) {
										ToastUtil.showMessage(mContext, "表情已经存在");
										return;
									}
								}
								ChatEmojiMangeActivity.copyFile(key, path);
								EmojiFavPojo em = new EmojiFavPojo();
								em.setUserid(MyApp.getInstance().getAccount().getUserid());
								em.setKey("fav##fav");
								em.setMid(MyApp.getInstance().getAccount().getCid());
								em.setPath(path);
								em.setThumbwidth(tb.w);
								em.setThumbheight(tb.h);
								em.setThumbPath(tb.thumbPath);
								em.setOneid(System.currentTimeMillis() + "");
								em.setIsGif(imgItem.getLocalPath().contains("gif"));
								em.save();
								Smilies.updateImojiList();
								EventBus.getDefault().post(new EmojiEvent("gridview"));
							}
						}
					}
				});
			}
			if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5) {
				Button button4 = (Button) view.findViewById(R.id.button4);
				button4.setVisibility(View.VISIBLE);
				LinearLayout l4 = (LinearLayout) view.findViewById(R.id.l4);
				l4.setVisibility(View.VISIBLE);
				button4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MessagePojo mMessage = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
						ConversationPojo mConversation = new Select().from(ConversationPojo.class)
								.where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(),
										MyApp.getInstance().getAccount().getCid())
								.executeSingle();
						Method.ChatType type;
						int cType = mConversation != null ? mConversation.getcType() : mChatType;
						if (cType == 0) {
							type = Method.ChatType.User_Chat;
						} else if (cType == 1) {
							type = Method.ChatType.Group_Chat;
						} else if (cType == 2) {
							type = Method.ChatType.Meet_Chat;
						} else {
							type = Method.ChatType.User_Chat;
						}
						if (sendMsg.getSendTo() != null && mMessage != null && mMessage.getServerId() != null) {
							byte[] data = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(),
									mMessage.getServerId(), type);
							PushSDK.getInstance().sendData(mContext, data);
						}
						popupWindow.dismiss();
					}
				});
			}
			popupWindow.showAsDropDown(v, 0, yHeight);
		} else if(sendMsg.getType() == 13){//签到文章

			Button button2 = (Button) view.findViewById(R.id.button2);
			button2.setVisibility(View.VISIBLE);
			LinearLayout l2 = (LinearLayout) view.findViewById(R.id.l2);
			l2.setVisibility(View.VISIBLE);
			button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					Intent intent = new Intent(mContext, ForwardActivity.class);
					intent.putExtra("model", "forward");
					intent.putExtra("checked", false);
					intent.putExtra("msg", sendMsg);
					mContext.startActivity(intent);
				}
			});

			if (sendMsg.getIsSend() && DateUtil.getIntervalTime(sendMsg.getTime(), DateUtil.currentTime()) < 5) {
				// 不是发给自己的消息才可撤回
				if(!sendMsg.getSendTo().equals(MyApp.getInstance().getAccount().getUserid())){
					Button button4 = (Button) view.findViewById(R.id.button4);
					button4.setVisibility(View.VISIBLE);
					LinearLayout l4 = (LinearLayout) view.findViewById(R.id.l4);
					l4.setVisibility(View.VISIBLE);
					button4.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MessagePojo mMessage = new Select().from(MessagePojo.class).where("Id=?", sendMsg.getId()).executeSingle();
							ConversationPojo mConversation = new Select().from(ConversationPojo.class)
									.where("pid = ? and tid = ? and cid=?", MyApp.getInstance().getAccount().getUserid(),
											sendMsg.getSendTo(), MyApp.getInstance().getAccount().getCid())
									.executeSingle();
							Method.ChatType type;
							int cType = mConversation != null ? mConversation.getcType() : mChatType;
							if (cType == 0) {
								type = Method.ChatType.User_Chat;
							} else if (cType == 1) {
								type = Method.ChatType.Group_Chat;
							} else if (cType == 2) {
								type = Method.ChatType.Meet_Chat;
							} else {
								type = Method.ChatType.User_Chat;
							}
							if (sendMsg.getSendTo() != null && mMessage != null && mMessage.getServerId() != null) {
								byte[] data = SendRequest.RevoCationUserMsg(MyApp.getInstance().getAccount().getUserid(), sendMsg.getSendTo(),
										mMessage.getServerId(), type);
								PushSDK.getInstance().sendData(mContext, data);
							}
							popupWindow.dismiss();
						}
					});
				}
			}
			popupWindow.showAsDropDown(v, 0, yHeight);
		}
	}

	/**
	 * Appending the separator stops a sibling with a longer name from matching: with base /a/fav,
	 * the path /a/favx/y fails because it does not start with /a/fav/. Canonical paths resolve ..
	 * segments and links first, and any IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Null is ignored and a failing close is swallowed, so cleanup never throws.
	 */
	protected static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Builds one explicit SEND intent per activity that accepts any MIME type, excluding packages
	 * whose name contains "cn.com.quarelor.spbook". The caller takes the first intent as the
	 * chooser target and passes the rest as extra initial intents.
	 */
	public List<Intent> gettargetintent() {
		// MATCH_DEFAULT_ONLY keeps only activities with the DEFAULT category, which startActivity
		// needs for implicit intents.
		Intent share_intent = new Intent("android.intent.action.SEND");
		share_intent.setType("*/*");
		List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(share_intent, PackageManager.MATCH_DEFAULT_ONLY);
		List<Intent> intentList = new ArrayList<Intent>();
		if (intentList != null && intentList.size() > 0) {
			intentList.clear();
		}
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("*/*");
				ActivityInfo activityInfo = info.activityInfo;
				if (activityInfo.packageName.contains("cn.com.quarelor.spbook"))
					continue;
				// 启动的选中的app
				intent.setPackage(activityInfo.packageName);
				// setClassName pins each intent to one activity, so each entry opens that app
				// directly instead of asking again.
				intent.setClassName(activityInfo.packageName, activityInfo.name);
				intentList.add(intent);
			}
		}
		return intentList;
	}
}
