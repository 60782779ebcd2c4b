/*
 * Stores per-user message drafts in the draft table, keyed by message id and user id, and mirrors
 * them in DraftCache. Writes go straight through SQLiteDatabase with raw insert, update and delete
 * calls, while reads use ActiveAndroid Select. DraftData ties these together on the app's
 * executor: it re-reads each written row so the cache holds the stored object, and broadcasts
 * zwtx_action_load after each add, change or removal.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.DraftCache;
import cn.com.quarelor.ldbook.util.Utils;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "draft")
public class DraftPojo extends Model {
	//消息id
	@Column(name = "pid")
	private String pid;
	
	//草稿内容
	@Column(name = "content")
	private String content;
	
	//当前时间
	@Column(name = "time")
	private long time;
	
	//userid
	@Column(name = "userid")
	private String userId;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Loads every draft row of all users; getDraft and DraftData use it only to test whether the
	 * table is empty.
	 */
	public static List<DraftPojo> getAll() {
		return new Select().from(DraftPojo.class).execute();
	}
	
	/**
	 * 通过消息Id删除草稿
	 * @param pid
	 */
	public static void delete(String pid,String userId){
		SQLiteDatabase db=Cache.openReadableDatabase();
		db.delete("draft","pid = ? and userid = ? ",new String[]{pid,userId});
	}
	
	/**
	 * Writes one row by raw SQL rather than Model.save, so no DraftPojo comes back; DraftData
	 * reloads the row afterwards to get one for the cache.
	 */
	public static void insert(String pid,String content,long time,String userId){
		SQLiteDatabase db=Cache.openDatabase();
		ContentValues values=new ContentValues();
		values.put("pid", pid);
		values.put("content", content);
		values.put("time", time);
		values.put("userid", userId);
		db.insert("draft",null,values);
		values.clear();
	}
	
	/**
	 * Replaces only the content; time keeps the value written by insert.
	 */
	public static void updateDraftPojoContent(String pid,String content,String userId){
		SQLiteDatabase db=Cache.openReadableDatabase();
		ContentValues values=new ContentValues();
		values.put("content", content);
		db.update("draft",values,"pid = ? and userid=?",new String[]{pid,userId});
	}
	
	/**
	 * Returns the draft for this message and user, or null when there is none; an empty table
	 * returns null without running the filtered query.
	 */
	public static DraftPojo getDraft(String pid,String userId){
		List<DraftPojo> draftPojoList = DraftPojo.getAll();
		DraftPojo draftPojo;
		if (draftPojoList.size() > 0) {
			draftPojo = new Select().from(DraftPojo.class)
					.where("pid = ?and userid = ?", pid,userId).executeSingle();
			if (draftPojo != null) {
				return draftPojo;
			}
		}
		return null;
	}
	
	/**
	 * Saves, updates or removes the draft for pid off the calling thread, choosing by whether
	 * msgText is empty and whether lastMsg is given.
	 */
	public static void DraftData(final Context context,final String msgText,final String pid,final String lastMsg){
		MyApp.getInstance().getExcutorService().execute(new Runnable() {
			DraftPojo draftPojo;
			@Override
			public void run() {
				// Non-empty text inserts a row when the table is empty or has no row for this pid
				// and user, and otherwise updates the content; either way the row is read back and
				// stored in DraftCache.
				if (!msgText.equals("")) {
					if(DraftPojo.getAll().size() == 0){
						DraftPojo.insert(pid, msgText, Utils.getServerTime(System.currentTimeMillis()),MyApp.getInstance().getAccount().getUserid());
						draftPojo = new Select().from(DraftPojo.class).where("pid = ? and userid=?", pid,MyApp.getInstance().getAccount().getUserid()).
								executeSingle();
						DraftCache.getInstance().insert(pid, draftPojo);
					}else{
						
						draftPojo = new Select().from(DraftPojo.class).where("pid = ? and userid=?", pid,MyApp.getInstance().getAccount().getUserid()).
								executeSingle();
						if(draftPojo == null){
							DraftPojo.insert(pid, msgText, Utils.getServerTime(System.currentTimeMillis()),MyApp.getInstance().getAccount().getUserid());
							draftPojo = new Select().from(DraftPojo.class).where("pid = ?and userid=?", pid,MyApp.getInstance().getAccount().getUserid()).
									executeSingle();
							DraftCache.getInstance().insert(pid, draftPojo);
						}else{
							DraftPojo.updateDraftPojoContent(pid, msgText, MyApp.getInstance().getAccount().getUserid());
							draftPojo = new Select().from(DraftPojo.class).where("pid = ?and userid=?", pid,MyApp.getInstance().getAccount().getUserid()).
									executeSingle();
							DraftCache.getInstance().update(pid, draftPojo);
						}
						
					}
					// Sent after every write here; the deletion branches below send it only when
					// they delete a draft.
					context.sendBroadcast(new Intent("zwtx_action_load"));
				}else{
					// Empty text with a last message: if the last message contains the cg string
					// in square brackets, the draft is deleted and the broadcast sent without
					// checking; otherwise both happen only if a draft row exists.
					if (lastMsg != null) {
						if( lastMsg.indexOf("["+context.getResources().getString(R.string.cg)+"]") != -1){
							DraftPojo.delete(pid, MyApp.getInstance().getAccount().getUserid());
							DraftCache.getInstance().remove(pid);
							context.sendBroadcast(new Intent("zwtx_action_load"));
						}else{
							draftPojo = new Select().from(DraftPojo.class).where("pid = ? and userid = ? ", pid,MyApp.getInstance().getAccount().getUserid()).executeSingle();
							if(draftPojo != null){
								DraftPojo.delete(pid, MyApp.getInstance().getAccount().getUserid());
								DraftCache.getInstance().remove(pid);
								context.sendBroadcast(new Intent("zwtx_action_load"));
							}
						}
					}else{
						// Empty text and no last message: any draft is deleted, and when no
						// MessagePojo has this pid as talker, the conversation with tid pid is
						// deleted too, with no broadcast for that step.
						MessagePojo messagePojo = new Select().from(MessagePojo.class).where("talker=?", pid)
								.executeSingle();
						draftPojo = new Select().from(DraftPojo.class).where("pid = ? and userid = ?", pid,MyApp.getInstance().getAccount().getUserid()).
								executeSingle();
						if (draftPojo != null) {
							DraftPojo.delete(pid, MyApp.getInstance().getAccount().getUserid());
							DraftCache.getInstance().remove(pid);
							context.sendBroadcast(new Intent("zwtx_action_load"));
						}
						//删除会话
						if (messagePojo == null) {
							new Delete().from(ConversationPojo.class)
									.where("tid=?", pid).executeSingle();
						}
				}
				}
				
			}
		});
	}
}
