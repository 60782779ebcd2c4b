/*
 * ActiveAndroid model of the local "conversation" table, one row per chat in the conversation
 * list, matched in practice by pid (the account's user id) and tid (the other party, group or
 * notifier). syncRecentMsg3 rebuilds the current cid's rows from a server list while keeping
 * pinned top_time values. The saveBatch family and the instance update methods then refresh one
 * row, or the last message of several. queryLastChatMsg and getAll read the table back, and
 * syncRecentMsg3 and getAll both make sure a row for chatting with oneself, where pid equals tid,
 * exists.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.adapter.fragment.ConversationFragment;
import cn.com.quarelor.ldbook.tools.QueryTools;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@Table(name = "conversation")
public class ConversationPojo extends Model implements Serializable {

	private static final long serialVersionUID = -426561475944959389L;

	@Column(name = "pid")
	private String pid;
	@Column(name = "tid")
	private String tid;

	/**
	 * Despite the name, syncRecentMsg3 stores the server's message count here, while
	 * saveBatch(pid, tid, ...) resets it to 0.
	 */
	@Column(name = "is_read")
	private int isRead;
	/**
	 * 1 when the server flags bHasCallMsg for the chat, else 0.
	 */
	@Column(name = "is_atmsg")
	private int isatmsg;
	@Column(name = "msg_type")
	private int type;
	@Column(name = "msg")
	private String lastMsg;
	/**
	 * Sort time of the conversation, taken from server chat times, from QueryTools or from
	 * Utils.getServerTime.
	 */
	@Column(name = "update_time")
	private long createTime;
	/**
	 * 0 private, 1 group, 2 meet, 3 system notify, 4 follow, as mapped in syncRecentMsg3.
	 */
	@Column(name = "conversation_type")
	private int cType;
	/**
	 * -2 for the self chat, -1 for system notifications under most customized IDs, -3 for follow
	 * chats, otherwise 0.
	 */
	@Column(name = "special_sort")
	private long specialSort = 0;
	@Column(name = "cid")
	private String cid;

	/**
	 * A non-zero value marks a pinned conversation; syncRecentMsg3 carries it across a resync.
	 */
	@Column(name = "top_time")
	private long topTime = 0;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsatmsg() {
		return isatmsg;
	}

	public void setIsatmsg(int isatmsg) {
		this.isatmsg = isatmsg;
	}

	public String getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(String lastMsg) {
		this.lastMsg = lastMsg;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getType() {
		return type;
	}

	public long getSpecialSort() {
		return specialSort;
	}

	public void setSpecialSort(long specialSort) {
		this.specialSort = specialSort;
	}

	public long getTopTime() {
		return topTime;
	}

	public void setTopTime(long topTime) {
		this.topTime = topTime;
	}

	/**
	 * With replace set, uses the time QueryTools returns for tid if it exceeds
	 * ConversationFragment.COMPARE_LONG, otherwise the server-adjusted current time. With replace
	 * false the old createTime is kept, and the row is saved either way.
	 */
	public void update(boolean replace, String tid) {
		if (replace) {
			long currentTime = System.currentTimeMillis();

			long time = QueryTools.queryByTidConversation(tid);
			if (time > ConversationFragment.COMPARE_LONG) {
				createTime = time;
			} else {
				createTime = Utils.getServerTime(currentTime);
			}
		}
		super.save();
	}

	/**
	 * Same time rule as update before saving.
	 */
	public void updateCancel(boolean replace, String tid) {
		if (replace) {
			long currentTime = System.currentTimeMillis();

			long time = QueryTools.queryByTidConversation(tid);
			if (time > ConversationFragment.COMPARE_LONG) {
				createTime = time;
			} else {
				createTime = Utils.getServerTime(currentTime);
			}
		}
		// The looked-up person is not used
		new Select().from(PersonPojo.class).where("pid=?", getPid())
				.executeSingle();
		super.save();
	}

	/**
	 * With replace, lastmsgtime is stored as given; otherwise the server-adjusted current time is
	 * used.
	 */
	public void updateTime(boolean replace, String tid, long lastmsgtime) {

		long currentTime = System.currentTimeMillis();
		if (replace) {
			createTime = lastmsgtime;
		} else {
			createTime = Utils.getServerTime(currentTime);

		}
		super.save();
	}

	public int getcType() {
		return cType;
	}

	public void setcType(int cType) {
		this.cType = cType;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	/**
	 * Upserts the row for pid and tid: it updates first and inserts only when no row matched, in
	 * one transaction. is_read and is_atmsg are reset to 0, the time is set to server time and cid
	 * comes from the account.
	 */
	public static void saveBatch(String pid, String tid, int msgType,
			String msg, int type) {
		SQLiteDatabase db = Cache.openDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		values.put("pid", pid);
		values.put("tid", tid);
		values.put("is_read", 0);
		values.put("is_atmsg", 0);
		values.put("msg_type", msgType);
		values.put("msg", msg);
		values.put("update_time", Utils.getServerTime(System.currentTimeMillis()));
		values.put("conversation_type", type);
		values.put("cid", MyApp.getInstance().getAccount().getCid());
		int update = db.update("conversation", values,
				"pid=? and tid=?", new String[] { pid, tid });
		if (update < 1) {
			db.insert("conversation", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Sets msg as the last message of each listed tid among the account's private (type 0)
	 * conversations and saves it. Tids without such a row are skipped. If two rows share a tid,
	 * only the later one in the query result is updated.
	 */
	public static void saveBatch(Method.StrList strList, String msg) {
		List<ConversationPojo> list = new Select().from(ConversationPojo.class)
				.where("pid=? and conversation_type = 0",
						MyApp.getInstance().getAccount().getUserid())
				.execute();

		Map<String, ConversationPojo> hashMap = new HashMap<String, ConversationPojo>();
		for (ConversationPojo conversationPojo : list) {
			hashMap.put(conversationPojo.getTid(), conversationPojo);
		}
		for (int i = 0; i < strList.size(); i++) {
			String tid = strList.get(i);
			if (hashMap.containsKey(tid)) {
				ConversationPojo pojo = hashMap.get(tid);
				pojo.setLastMsg(msg);
				pojo.save();
			}
		}
		hashMap.clear();

	}

	/**
	 * Like saveBatch(StrList, String) but without the type filter, so group and other conversation
	 * types are updated too.
	 */
	public static void saveScrap(Method.StrList strList, String msg) {
		List<ConversationPojo> list = new Select().from(ConversationPojo.class)
				.where("pid=?", MyApp.getInstance().getAccount().getUserid())
				.execute();

		Map<String, ConversationPojo> hashMap = new HashMap<String, ConversationPojo>();
		for (ConversationPojo conversationPojo : list) {
			hashMap.put(conversationPojo.getTid(), conversationPojo);
		}
		for (int i = 0; i < strList.size(); i++) {
			String tid = strList.get(i);
			if (hashMap.containsKey(tid)) {
				ConversationPojo pojo = hashMap.get(tid);
				pojo.setLastMsg(msg);
				pojo.save();
			}
		}
		hashMap.clear();

	}

	/**
	 * Like saveBatch(StrList, String), but it also sets each matched row's time to the given time.
	 */
	public static void saveBatch2(Method.StrList strList, String msg, long time) {
		List<ConversationPojo> list = new Select().from(ConversationPojo.class)
				.where("pid=? and conversation_type = 0",
						MyApp.getInstance().getAccount().getUserid())
				.execute();

		Map<String, ConversationPojo> hashMap = new HashMap<String, ConversationPojo>();
		for (ConversationPojo conversationPojo : list) {
			hashMap.put(conversationPojo.getTid(), conversationPojo);
		}
		for (int i = 0; i < strList.size(); i++) {
			String tid = strList.get(i);
			if (hashMap.containsKey(tid)) {
				ConversationPojo pojo = hashMap.get(tid);
				pojo.setLastMsg(msg);
				pojo.setCreateTime(time);
				pojo.save();
			}
		}
		hashMap.clear();

	}

	/**
	 * Rebuilds the current cid's rows from the server list and always returns true. Pinned rows
	 * are read first from every cid, then the current cid's rows are deleted, and a list of size
	 * zero returns right after the delete.
	 */
	public static boolean syncRecentMsg3(
			Method.UserRecentChatInfoList3 list) {

		PersonModel model = MyApp.getInstance().getAccount();
		int size = list.size();

		// Remember pinned conversations so their top_time survives the resync
		List<ConversationPojo> execute = new Select()
				.from(ConversationPojo.class).where("top_time !=  ?", 0)
				.execute();

		Map<String, ConversationPojo> topMap = null;
		if (execute != null && execute.size() != 0) {
			topMap = new HashMap<String, ConversationPojo>();
			for (ConversationPojo pojo : execute) {
				topMap.put(pojo.getTid(), pojo);
			}
		}
		new Delete().from(ConversationPojo.class)
				.where("cid = ?", model.getCid()).execute();
		if (size == 0) {
			return true;
		}

		SQLiteDatabase db = Cache.openDatabase();
		db.beginTransaction();
		ContentValues values = new ContentValues();
		for (int i = 0; i < size; i++) {
			int type = 0;
			Method.UserRecentChatInfo3 info = list.get(i);

			// Each pinned tid found in the list keeps its top_time and is removed from topMap, so
			// the entries left at the end are pinned chats the server no longer lists.
			if (topMap != null && topMap.containsKey(info.szDstUserID)) {
				values.put("top_time", topMap.get(info.szDstUserID).getTopTime());
				topMap.remove(info.szDstUserID);
			} else {
				values.put("top_time", 0);
			}
			// Later checks override earlier ones: an entry that is both a self chat and a follow
			// chat ends with -3. A system notification ends with -1 except under the three
			// customized IDs listed.
			values.put("special_sort", 0);

			if (info.szSrcUserID.equals(info.szDstUserID)) {
				values.put("special_sort", -2);
			}

			if (info.eChatType == Method.ChatType.SystemNotify_Chat
					&& !"ntsw".equals(MyApp.getInstance().getCustomizedID())
					&& !"zfb".equals(MyApp.getInstance().getCustomizedID())
					&& !"zwt".equals(MyApp.getInstance().getCustomizedID())) {
				values.put("special_sort", -1);
			}

			if (info.eChatType == Method.ChatType.Follow_Chat) {
				values.put("special_sort", -3);
			}

			values.put("is_read", info.iMsgCount);
			values.put("cid", model.getCid());
			values.put("msg", info.szChatMsg);
			if (info.bHasCallMsg) {
				values.put("is_atmsg", 1);
			} else {
				values.put("is_atmsg", 0);
			}
			values.put("pid", info.szSrcUserID);
			values.put("tid", info.szDstUserID);
			if (info.eChatType == Method.ChatType.Group_Chat) {
				type = 1;
			} else if (info.eChatType == Method.ChatType.Meet_Chat) {
				// A system notification is filed under its source user id as tid; under the gctx
				// customized ID it is not stored at all.
				type = 2;
			} else if (info.eChatType == Method.ChatType.SystemNotify_Chat) {
				if (!"gctx".equals(MyApp.getInstance().getCustomizedID())) {
					type = 3;
					values.put("tid", info.szSrcUserID);

				} else {
					continue;
				}
			} else {
				if (info.eChatType == Method.ChatType.Follow_Chat) {
					type = 4;
				} else {
					type = 0;
				}
			}
			values.put("conversation_type", type);
			values.put("update_time", info.ulChatTime);
			db.insert("conversation", null, values);
			values.clear();
		}

		db.setTransactionSuccessful();
		db.endTransaction();

		// Makes sure the self chat row for this account exists, sorted as -2, since the delete
		// above may have removed it.
		String userid = MyApp.getInstance().getAccount().getUserid();
		ConversationPojo myMobile = (ConversationPojo) new Select()
				.from(ConversationPojo.class)
				.where(" tid = ? and pid = ?", userid, userid).executeSingle();
		if (myMobile == null) {
			myMobile = new ConversationPojo();
			myMobile.setCid(model.getCid());
			myMobile.setSpecialSort(-2);
			myMobile.setPid(model.getUserid());
			myMobile.setTid(model.getUserid());
			myMobile.setcType(0);
			myMobile.setIsRead(0);
			myMobile.save();
		}
		// Pinned conversations missing from the server list are saved again as new rows
		if (topMap != null && !topMap.isEmpty()) {
			Iterator<ConversationPojo> it = topMap.values().iterator();
			while (it.hasNext()) {
				ConversationPojo pojo = it.next();
				pojo.setId(-1L);

				pojo.save();
			}

		}


		return true;
	}

	/**
	 * Builds list entries for pid's conversations, newest first by update_time. Group rows (type
	 * 1) take name and icon from the channels whose mid is pid; other rows take nick_name, sipname
	 * and icon from the person joined on tid within the account's cid. Rows whose name is empty,
	 * such as a group with no local channel, are left out.
	 */
	public static List<PersonPojo> queryLastChatMsg(String pid) {
		List<ChannelPojo> channelPojos = new Select().from(ChannelPojo.class)
				.where("mid=?", pid).execute();
		Map<String, ChannelPojo> hashMap = new HashMap<String, ChannelPojo>();
		for (ChannelPojo channelPojo : channelPojos) {
			hashMap.put(channelPojo.getChannelId(), channelPojo);
		}

		SQLiteDatabase database = Cache.openReadableDatabase();
		// GROUP BY t.tid keeps one result row per conversation partner.
		String mCurSearchFilter = "SELECT p.nick_name,t.tid,p.sipname,p.icon,t.update_time,t.msg,t.msg_type,t.is_read,t.conversation_type,p.uname FROM conversation t LEFT JOIN person p "
				+ "ON t.tid=p.pid and p.cid = ? WHERE t.pid=?"
				+ "GROUP BY t.tid order by t.update_time desc";

		Cursor cursor = database.rawQuery(mCurSearchFilter, new String[] { MyApp
				.getInstance().getAccount().getCid(), pid });
		List<PersonPojo> lastChatMsgs = new ArrayList<PersonPojo>();
		while (cursor.moveToNext()) {
			PersonPojo chatMsg = new PersonPojo();
			chatMsg.setPid(cursor.getString(cursor.getColumnIndex("tid")));
			if (cursor.getInt(cursor.getColumnIndex("conversation_type")) == 1) {
				if (hashMap.containsKey(chatMsg.getPid())) {
					chatMsg.setName(hashMap.get(chatMsg.getPid())
							.getChannelName());
					chatMsg.setIcon(hashMap.get(chatMsg.getPid()).getIcon());
					chatMsg.setChannel(true);
				}
			} else {
				chatMsg.setName(cursor.getString(cursor
						.getColumnIndex("nick_name")));
				chatMsg.setSipname(cursor.getString(cursor
						.getColumnIndex("sipname")));
				chatMsg.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
			}
			if (TextUtils.isEmpty(chatMsg.getName())) {
				continue;
			}
			chatMsg.setPid(cursor.getString(cursor.getColumnIndex("tid")));
			chatMsg.setUname(cursor.getString(cursor.getColumnIndex("uname")));
			lastChatMsgs.add(chatMsg);

		}
		cursor.close();
		return lastChatMsgs;
	}

	/**
	 * Sets is_read on every row whose msg_type equals id, for any pid or cid.
	 */
	public static void updateIsReadContent(int id, int isRead) {
		SQLiteDatabase db = Cache.openReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("is_read", isRead);

		db.update("conversation", values, "msg_type=?",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Creates the self chat row with cid "1" if none exists, then returns every row of the table
	 * regardless of pid or cid.
	 */
	public static List<ConversationPojo> getAll() {
		String userid = MyApp.getInstance().getAccount().getUserid();
		ConversationPojo myMobile = (ConversationPojo) new Select()
				.from(ConversationPojo.class)
				.where(" tid = ? and pid = ?", userid, userid).executeSingle();
		if (myMobile == null) {
			myMobile = new ConversationPojo();
			myMobile.setCid("1");
			myMobile.setSpecialSort(-2);
			myMobile.setPid(userid);
			myMobile.setTid(userid);
			myMobile.setcType(0);
			myMobile.setIsRead(0);
			myMobile.save();
		}
		return new Select().from(ConversationPojo.class).execute();
	}
}
