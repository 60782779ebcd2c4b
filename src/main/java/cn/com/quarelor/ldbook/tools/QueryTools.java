/*
 * Static helpers that read and write the local chat database: pages of one-to-one and channel
 * messages, conversation timestamps, a full replacement of the person table, and the rows of the
 * conversation list. Most queries are limited to the signed-in account, using the cid or user id
 * from MyApp's account. Each message loader either reads one page by offset, taken newest-first
 * and then re-sorted oldest-first, or reads by row Id, and copies every cursor row into a
 * MessagePojo. personUpdateBatch empties IMCache's persons before it rewrites the table, and
 * queryConversations reads that cache to name its rows, so row names and senders come from
 * whatever persons were last synced.
 */
package cn.com.quarelor.ldbook.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.GetLastNoticeEvent;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.util.Base64Util;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.Utils;

import com.activeandroid.Cache;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields, so callers share no state here beyond the database,
 * IMCache and the MyApp account.
 */
public final class QueryTools {


    /**
     * 得到聊天信息
     */

    public static List<MessagePojo> queryChatMsg(String pid, String tid,
                                                 int offset, long Id) {
        // Loads a one-to-one chat page for one sender and talker inside the current account's cid,
        // with a fixed page size of 8; the list is returned oldest first.
        List<MessagePojo> msgPojos = new ArrayList<MessagePojo>();
        String cid = MyApp.getInstance().getAccount().getCid();
        SQLiteDatabase db = Cache.openReadableDatabase();
        Cursor cursor;
        // A negative Id means page by offset; for example, offset 8 skips the 8 newest matching
        // rows and takes the next 8, and the outer SELECT then sorts them ascending for display.
        if (Id < 0) {

            String sql = "SELECT t.* FROM (SELECT * FROM message WHERE cid = ? and sender=?  and talker = ? ORDER BY create_time desc LIMIT ?,?) t ORDER BY t.create_time";
            cursor = db.rawQuery(sql, new String[]{cid, pid, tid,
                    String.valueOf(offset), String.valueOf(8)});

        } else {
            // With Id zero or more, only the row whose Id equals it is matched, so at most one
            // message per Id comes back, still in ascending time order.
            String sql = "SELECT t.* FROM (SELECT * FROM message WHERE cid = ? and sender=?  and talker = ? and Id = ? ORDER BY create_time desc) t ORDER BY t.create_time";
            cursor = db.rawQuery(sql, new String[]{cid, pid, tid, String.valueOf(Id)});
        }


        // Each row maps column by column into a fresh pojo, and no rows are skipped, so empty
        // content is kept as it is.
        while (cursor.moveToNext()) {
            MessagePojo msgPojo = new MessagePojo();

            msgPojo.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
            msgPojo.setContent(cursor.getString(cursor.getColumnIndex("content")));
            msgPojo.setSender(cursor.getString(cursor.getColumnIndex("sender")));
            msgPojo.setFilePath(cursor
                    .getString(cursor.getColumnIndex("file_path")));
            msgPojo.setTalker(cursor.getString(cursor.getColumnIndex("talker")));
            long serverTime = cursor.getLong(cursor
                    .getColumnIndex("create_time"));
            // The raw create_time is stored twice: once converted by Utils.getTrueTime as the
            // display time, and once unchanged as the server time.
            msgPojo.setCreateTime(Utils.getTrueTime(serverTime));
            msgPojo.setServerTime(serverTime);
            msgPojo.setIssend(cursor.getInt(cursor.getColumnIndex("issend")));
            msgPojo.setId(cursor.getLong(cursor.getColumnIndex("Id")));
            msgPojo.setSendBody(cursor.getString(cursor
                    .getColumnIndex("send_body")));
            msgPojo.setLocalPath(cursor.getString(cursor
                    .getColumnIndex("local_path")));
            // SQLite keeps the flags as integers; any value other than 0 counts as true.
            if (cursor.getInt(cursor.getColumnIndex("success")) == 0) {
                msgPojo.setSuccess(false);
            } else {
                msgPojo.setSuccess(true);
            }
            if (cursor.getInt(cursor.getColumnIndex("uploadflag")) == 0) {
                msgPojo.setUploadflag(false);
            } else {
                msgPojo.setUploadflag(true);
            }
            msgPojo.setServerId(cursor.getString(cursor
                    .getColumnIndex("server_id")));
            msgPojos.add(msgPojo);
        }
        // The cursor is closed only after the loop finishes normally, because no try/finally
        // guards it here.
        cursor.close();
        return msgPojos;
    }

    public static List<MessagePojo> queryChatMsg2(String pid, String tid, int offset, long Id, long pageSize) {
        // Works like queryChatMsg, but the caller picks the page size, and a non-negative Id
        // returns every message from that Id upward.
        List<MessagePojo> msgPojos = new ArrayList<MessagePojo>();
        String cid = MyApp.getInstance().getAccount().getCid();
        SQLiteDatabase db = Cache.openReadableDatabase();
        Cursor cursor;
        if (Id < 0) {

            // When pageSize is below 8 the offset is moved back by one; for example, offset 8 with
            // pageSize 5 runs LIMIT 7,5, which skips the 7 newest rows and returns the next 5, so
            // this page begins one row newer than the same call with pageSize 8 would.
            if(pageSize<8){
                String sql = "SELECT t.* FROM (SELECT * FROM message WHERE cid = ? and sender=?  and talker = ? ORDER BY create_time desc LIMIT ?,?) t ORDER BY t.create_time";
                cursor = db.rawQuery(sql, new String[]{cid, pid, tid,
                        String.valueOf(offset-1), String.valueOf(pageSize)});
            }else{
                String sql = "SELECT t.* FROM (SELECT * FROM message WHERE cid = ? and sender=?  and talker = ? ORDER BY create_time desc LIMIT ?,?) t ORDER BY t.create_time";
                cursor = db.rawQuery(sql, new String[]{cid, pid, tid,
                        String.valueOf(offset), String.valueOf(pageSize)});
            }

        } else {
            // Id>= returns all matching messages whose Id is at least the given one, with no
            // limit, which lets a caller reload everything from a known message onward.
            String sql = "SELECT t.* FROM (SELECT * FROM message WHERE cid = ? and sender=?  and talker = ? and Id>=? ORDER BY create_time desc) t ORDER BY t.create_time";
            cursor = db.rawQuery(sql, new String[]{cid, pid, tid, String.valueOf(Id)});
        }


        // The row mapping is the same as in queryChatMsg, so a column added to one loader must be
        // added here too to keep both results alike.
        while (cursor.moveToNext()) {
            MessagePojo msgPojo = new MessagePojo();

            msgPojo.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
            msgPojo.setContent(cursor.getString(cursor.getColumnIndex("content")));
            msgPojo.setSender(cursor.getString(cursor.getColumnIndex("sender")));
            msgPojo.setFilePath(cursor
                    .getString(cursor.getColumnIndex("file_path")));
            msgPojo.setTalker(cursor.getString(cursor.getColumnIndex("talker")));
            long serverTime = cursor.getLong(cursor
                    .getColumnIndex("create_time"));
            msgPojo.setCreateTime(Utils.getTrueTime(serverTime));
            msgPojo.setServerTime(serverTime);
            msgPojo.setIssend(cursor.getInt(cursor.getColumnIndex("issend")));
            msgPojo.setId(cursor.getLong(cursor.getColumnIndex("Id")));
            msgPojo.setSendBody(cursor.getString(cursor
                    .getColumnIndex("send_body")));
            msgPojo.setLocalPath(cursor.getString(cursor
                    .getColumnIndex("local_path")));
            if (cursor.getInt(cursor.getColumnIndex("success")) == 0) {
                msgPojo.setSuccess(false);
            } else {
                msgPojo.setSuccess(true);
            }
            if (cursor.getInt(cursor.getColumnIndex("uploadflag")) == 0) {
                msgPojo.setUploadflag(false);
            } else {
                msgPojo.setUploadflag(true);
            }
            msgPojo.setServerId(cursor.getString(cursor
                    .getColumnIndex("server_id")));
            msgPojos.add(msgPojo);
        }
        cursor.close();
        return msgPojos;
    }
    /**
     * 更新会话置顶
     * @param time
     * @param tid
     */
    public static void updateTopTimeConversation(String time,String tid) {
        // Stores the pin time for the conversation with tid that belongs to the current user; the
        // time arrives as a string and is bound as text.
        String sql = "UPDATE conversation SET top_time = ? WHERE tid = ? and pid = ?";
        Cache.openReadableDatabase().execSQL(sql,
                new String[]{time,tid, String.valueOf(MyApp.getInstance().getAccount().getUserid())});
    }
    /**
     * 得到一个会话的更新时间
     */
    public static long queryByTidConversation(String tid){
        // Returns the update_time of the current user's conversation with tid, or 1 when no such
        // row exists, so callers can tell a missing conversation from a real timestamp.
        SQLiteDatabase db = Cache.openReadableDatabase();
        String sql = "select update_time from conversation where tid=? and pid = ?";
        Cursor cursor = db.rawQuery(sql, new String[] { tid,String.valueOf(MyApp.getInstance().getAccount().getUserid()) });
        try {
            // The loop returns on the first row, so if several rows match, the first one the
            // cursor yields wins.
            while (cursor.moveToNext()) {
                return cursor.getLong(cursor.getColumnIndex("update_time"));
            }
            return 1L;
        } finally {
            cursor.close();
        }
    }
    public static void personUpdateBatch(JSONArray jSONArray) {
        // Replaces the whole person table with the contents of jSONArray, one JSON object per row.
        MyApp.getInstance().getCustomizedID();
        int len = jSONArray.length();
        // An empty array returns at once, before the cache is cleared or the table is touched, so
        // an empty sync keeps the people already stored.
        if (len == 0) {
            return;
        }
        // The in-memory persons cache is emptied before the database write, so lookups made during
        // and after the rewrite do not return entries cached from the old table.
        IMCache.getInstance().clearPersons();
        try {
            // The delete and all inserts run in one transaction; if a JSON field is missing or
            // decoding throws, setTransactionSuccessful is never reached and endTransaction rolls
            // back, so the old person rows survive.
            SQLiteDatabase db = Cache.openDatabase();
            db.beginTransaction();
            try {
            db.delete("person", null, null);
            System.out.println("sync---开始同步person"+DateUtil.formatTimes(System.currentTimeMillis()));
            for (int i = 0; i < len; i++) {
                ContentValues values = new ContentValues();
                JSONObject jsonObject = jSONArray.getJSONObject(i);
                // When the BASE64 setting equals 1, the uid, urealname and uname values arrive
                // Base64-encoded and are decoded to strings; otherwise they are stored as
                // received.
                if(cn.com.quarelor.oa.tools.Constant.getValue("BASE64",0)==1){
                    values.put("pid", new String(Base64Util.decode(jsonObject.getString("uid"))));
                    values.put("nick_name", new String(Base64Util.decode(jsonObject.getString("urealname"))));
                    if (jsonObject.has("uname")) {
                        values.put("uname", new String(Base64Util.decode(jsonObject.getString("uname"))));
                    }
                }else{
                    values.put("pid", jsonObject.getString("uid"));
                    values.put("nick_name", jsonObject.getString("urealname"));
                    if (jsonObject.has("uname")) {
                        values.put("uname", jsonObject.getString("uname"));
                    }
                }
                // cid, csid and icon are required: getString throws if any is absent, and that
                // aborts the whole batch.
                values.put("cid", jsonObject.getString("cid"));
                values.put("csid", jsonObject.getString("csid"));
                values.put("icon", jsonObject.getString("icon"));
                // The optional JSON key g is stored in the specialg column only when it is
                // present.
                String specialg = null;
                if (jsonObject.has("g")) {
                    specialg = jsonObject.getString("g");
                }
                if (specialg != null) {
                    values.put("specialg", specialg);
                }
                // A person without vid takes the signed-in account's vid, so every inserted row
                // has a vid value.
                if (jsonObject.has("vid")) {
                    values.put("vid", jsonObject.getString("vid"));
                } else {
                    values.put("vid", MyApp.getInstance().getAccount()
                            .getVid());
                }
                if (jsonObject.has("s")) {
                    values.put("s", jsonObject.getString("s"));
                }
                if (jsonObject.has("rid")) {
                    values.put("rid", jsonObject.getString("rid"));
                }
                db.insert("person", null, values);
            }
            // Marking the transaction successful after the loop commits every insert together with
            // the earlier delete.
            db.setTransactionSuccessful();
            } finally {
            db.endTransaction();
            }
            System.out.println("sync---结束同步person"+DateUtil.formatTimes(System.currentTimeMillis()));
            // GetLastNoticeEvent is posted only after a successful commit; any exception skips the
            // post and is logged instead.
            EventBus.getDefault().post(new GetLastNoticeEvent());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }

    }


    public static List<MessagePojo> queryChannelMsg2(String tid, int offset, long Id, int pageSize) {
        // Loads a channel message page for talker tid and joins each message to its sender in the
        // person table of the same cid to get nick_name and icon.
        SQLiteDatabase db = Cache.openReadableDatabase();
        String cid = MyApp.getInstance().getAccount().getCid();
        String pid = String.valueOf(MyApp.getInstance().getAccount()
                .getUserid());
        Cursor cursor;
        // The first two bound values fill the join's p.cid and m.cid, the third fills talker, and
        // the fourth fills mid, so a row is kept when mid is 0 or equals the current user id; the
        // last two are the LIMIT offset and page size.
        if (Id < 0) {
            String sql = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ?  WHERE talker = ? and (m.mid=0 or m.mid=?) ORDER BY create_time desc LIMIT ?,?) b ORDER BY b.create_time";
            cursor = db.rawQuery(sql, new String[]{cid, cid, tid, pid, String.valueOf(offset), String.valueOf(pageSize)});

        } else {
            // In the Id branch the bound values follow the placeholders in order: cid, cid,
            // talker, the lowest Id, then the current user id for mid.
            String sql = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ? WHERE m.talker = ? and m.Id >=? and (m.mid=0 or m.mid=?) ORDER BY m.create_time desc) b ORDER BY b.create_time";
            cursor = db.rawQuery(sql, new String[]{cid, cid, tid, String.valueOf(Id), pid});
        }
        List<MessagePojo> msgPojos = new ArrayList<>();
        while (cursor.moveToNext()) {
            MessagePojo msgPojo = new MessagePojo();
            msgPojo.setMsgType(cursor.getInt(cursor
                    .getColumnIndex("msg_type")));
            msgPojo.setContent(cursor.getString(cursor
                    .getColumnIndex("content")));
            // Rows with null or empty content are dropped, so the list can hold fewer than
            // pageSize entries.
            if (TextUtils.isEmpty(msgPojo.getContent())) {
                continue;
            }
            msgPojo.setSender(cursor.getString(cursor
                    .getColumnIndex("sender")));
            msgPojo.setFilePath(cursor.getString(cursor
                    .getColumnIndex("file_path")));
            msgPojo.setTalker(cursor.getString(cursor
                    .getColumnIndex("talker")));
            long serverTime = cursor.getLong(cursor
                    .getColumnIndex("create_time"));
            msgPojo.setCreateTime(Utils.getTrueTime(serverTime));
            msgPojo.setServerTime(serverTime);
            msgPojo.setIssend(cursor.getInt(cursor
                    .getColumnIndex("issend")));
            msgPojo.setIcon(cursor.getString(cursor
                    .getColumnIndex("icon")));
            // Content of the form "$^$name$^$text" holds its own sender name; splitting
            // "$^$Ann$^$hi" gives ["", "Ann", "hi"], so the name becomes Ann and the content
            // becomes hi.
            if (msgPojo.getContent().startsWith("$^$")) {
                String[] tagNames = msgPojo.getContent().split("\\$\\^\\$");
                // If the split does not give exactly three parts, the raw content is kept and no
                // name is set for that message.
                if (tagNames.length == 3) {
                    msgPojo.setName(tagNames[1]);
                    msgPojo.setContent(tagNames[2]);
                }
            } else {
                // Without the prefix, the name comes from the joined person row; it is null when
                // the LEFT JOIN found no matching person.
                msgPojo.setName(cursor.getString(cursor
                        .getColumnIndex("nick_name")));
            }
            msgPojo.setId(cursor.getLong(cursor.getColumnIndex("Id")));
            msgPojo.setSendBody(cursor.getString(cursor
                    .getColumnIndex("send_body")));
            msgPojo.setLocalPath(cursor.getString(cursor
                    .getColumnIndex("local_path")));
            if (cursor.getInt(cursor.getColumnIndex("success")) == 0) {
                msgPojo.setSuccess(false);
            } else {
                msgPojo.setSuccess(true);
            }
            if (cursor.getInt(cursor.getColumnIndex("uploadflag")) == 0) {
                msgPojo.setUploadflag(false);
            } else {
                msgPojo.setUploadflag(true);
            }
            // atmessage is copied as an int; server_id and sender_name are read straight from the
            // message row.
            msgPojo.setatmessage(cursor.getInt(cursor.getColumnIndex("atmessage")));
            msgPojo.setServerId(cursor.getString(cursor.getColumnIndex("server_id")));
            msgPojo.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
            msgPojos.add(msgPojo);
        }
        cursor.close();
        return msgPojos;
    }

    public static List<MessagePojo> queryChannelMsg3(String tid, int offset, long Id, long pageSize) {
        // Uses the same two SQL statements and parameter order as queryChannelMsg2, with the page
        // size given as a long.
        SQLiteDatabase db = Cache.openReadableDatabase();
        String cid = MyApp.getInstance().getAccount().getCid();
        String pid = String.valueOf(MyApp.getInstance().getAccount()
                .getUserid());
        Cursor cursor;
        if (Id < 0) {
            String sql = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ?  WHERE talker = ? and (m.mid=0 or m.mid=?) ORDER BY create_time desc LIMIT ?,?) b ORDER BY b.create_time";
            cursor = db.rawQuery(sql, new String[]{cid, cid, tid, pid, String.valueOf(offset), String.valueOf(pageSize)});

        } else {
            String sql = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ? WHERE m.talker = ? and m.Id >=? and (m.mid=0 or m.mid=?) ORDER BY m.create_time desc) b ORDER BY b.create_time";
            cursor = db.rawQuery(sql, new String[]{cid, cid, tid, String.valueOf(Id), pid});
        }
        List<MessagePojo> msgPojos = new ArrayList<MessagePojo>();
        // Empty content is skipped here too, and "$^$"-tagged content is split into a name and
        // text the same way as in queryChannelMsg2.
        while (cursor.moveToNext()) {
            MessagePojo msgPojo = new MessagePojo();
            msgPojo.setMsgType(cursor.getInt(cursor
                    .getColumnIndex("msg_type")));
            msgPojo.setContent(cursor.getString(cursor
                    .getColumnIndex("content")));
            if (TextUtils.isEmpty(msgPojo.getContent())) {
                continue;
            }
            msgPojo.setSender(cursor.getString(cursor
                    .getColumnIndex("sender")));
            msgPojo.setFilePath(cursor.getString(cursor
                    .getColumnIndex("file_path")));
            msgPojo.setTalker(cursor.getString(cursor
                    .getColumnIndex("talker")));
            long serverTime = cursor.getLong(cursor
                    .getColumnIndex("create_time"));
            msgPojo.setCreateTime(Utils.getTrueTime(serverTime));
            msgPojo.setIssend(cursor.getInt(cursor
                    .getColumnIndex("issend")));
            msgPojo.setIcon(cursor.getString(cursor
                    .getColumnIndex("icon")));
            // Only a split into exactly three parts replaces the content, so text that itself
            // contains "$^$" keeps its full raw form.
            if (msgPojo.getContent().startsWith("$^$")) {
                String[] tagNames = msgPojo.getContent().split("\\$\\^\\$");
                if (tagNames.length == 3) {
                    msgPojo.setName(tagNames[1]);
                    msgPojo.setContent(tagNames[2]);
                }
            } else {
                msgPojo.setName(cursor.getString(cursor
                        .getColumnIndex("nick_name")));
            }
            msgPojo.setId(cursor.getLong(cursor.getColumnIndex("Id")));
            msgPojo.setSendBody(cursor.getString(cursor
                    .getColumnIndex("send_body")));
            msgPojo.setLocalPath(cursor.getString(cursor
                    .getColumnIndex("local_path")));
            if (cursor.getInt(cursor.getColumnIndex("success")) == 0) {
                msgPojo.setSuccess(false);
            } else {
                msgPojo.setSuccess(true);
            }
            if (cursor.getInt(cursor.getColumnIndex("uploadflag")) == 0) {
                msgPojo.setUploadflag(false);
            } else {
                msgPojo.setUploadflag(true);
            }
            // The flags, atmessage and server_id are mapped the same way as in queryChannelMsg2.
            msgPojo.setatmessage(cursor.getInt(cursor.getColumnIndex("atmessage")));
            msgPojo.setServerId(cursor.getString(cursor.getColumnIndex("server_id")));
            msgPojos.add(msgPojo);
        }
        cursor.close();
        return msgPojos;
    }

    public static List<MessagePojo> queryChannelMsg(String tid, int offset, long Id) {
        // Same channel query as queryChannelMsg2 with a fixed page size of 8 in offset mode; the
        // Id mode has no limit.
        List<MessagePojo> msgPojos = new ArrayList<MessagePojo>();
        SQLiteDatabase db = Cache.openReadableDatabase();
        String cid = MyApp.getInstance().getAccount().getCid();
        String pid = String.valueOf(MyApp.getInstance().getAccount()
                .getUserid());
        Cursor cursor;
        if (Id < 0) {
            String sql = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ?  WHERE talker = ? and (m.mid=0 or m.mid=?) ORDER BY create_time desc LIMIT ?,?) b ORDER BY b.create_time";
            cursor = db.rawQuery(sql, new String[]{cid, cid, tid, pid, String.valueOf(offset), String.valueOf(8)});

        } else {
            String sql = "SELECT b.* FROM (SELECT m.*,p.nick_name,p.icon FROM message m LEFT JOIN person p ON m.sender=p.pid and p.cid = ? and m.cid = ? WHERE m.talker = ? and m.Id >=? and (m.mid=0 or m.mid=?) ORDER BY m.create_time desc) b ORDER BY b.create_time";
            cursor = db.rawQuery(sql, new String[]{cid, cid, tid, String.valueOf(Id), pid});
        }

        // Each row is mapped like queryChannelMsg2, including server time left unconverted only
        // through the display time, the "$^$" name split, and sender_name.
        while (cursor.moveToNext()) {
            MessagePojo msgPojo = new MessagePojo();
            msgPojo.setMsgType(cursor.getInt(cursor
                    .getColumnIndex("msg_type")));
            msgPojo.setContent(cursor.getString(cursor
                    .getColumnIndex("content")));
            if (TextUtils.isEmpty(msgPojo.getContent())) {
                continue;
            }
            msgPojo.setSender(cursor.getString(cursor
                    .getColumnIndex("sender")));
            msgPojo.setFilePath(cursor.getString(cursor
                    .getColumnIndex("file_path")));
            msgPojo.setTalker(cursor.getString(cursor
                    .getColumnIndex("talker")));
            long serverTime = cursor.getLong(cursor
                    .getColumnIndex("create_time"));
            msgPojo.setCreateTime(Utils.getTrueTime(serverTime));
            msgPojo.setIssend(cursor.getInt(cursor
                    .getColumnIndex("issend")));
            msgPojo.setIcon(cursor.getString(cursor
                    .getColumnIndex("icon")));
            // The "$^$" name split mirrors the other channel loaders, so a change to the tag
            // format must be made in all three.
            if (msgPojo.getContent().startsWith("$^$")) {
                String[] tagNames = msgPojo.getContent().split("\\$\\^\\$");
                if (tagNames.length == 3) {
                    msgPojo.setName(tagNames[1]);
                    msgPojo.setContent(tagNames[2]);
                }
            } else {
                msgPojo.setName(cursor.getString(cursor
                        .getColumnIndex("nick_name")));
            }
            msgPojo.setId(cursor.getLong(cursor.getColumnIndex("Id")));
            msgPojo.setSendBody(cursor.getString(cursor
                    .getColumnIndex("send_body")));
            msgPojo.setLocalPath(cursor.getString(cursor
                    .getColumnIndex("local_path")));
            if (cursor.getInt(cursor.getColumnIndex("success")) == 0) {
                msgPojo.setSuccess(false);
            } else {
                msgPojo.setSuccess(true);
            }
            if (cursor.getInt(cursor.getColumnIndex("uploadflag")) == 0) {
                msgPojo.setUploadflag(false);
            } else {
                msgPojo.setUploadflag(true);
            }
            msgPojo.setatmessage(cursor.getInt(cursor.getColumnIndex("atmessage")));
            msgPojo.setServerId(cursor.getString(cursor.getColumnIndex("server_id")));
            msgPojo.setSenderName(cursor.getString(cursor.getColumnIndex("sender_name")));
            msgPojos.add(msgPojo);
        }
        cursor.close();
        return msgPojos;
    }

    public synchronized static List<TalkerRow> queryConversations(Map<String, TalkerRow> tids) {
        // Builds the conversation list from every stored ConversationPojo and records each added
        // row in tids, keyed by the row's pid, which is the conversation tid.
        List<TalkerRow> talkerRows = new ArrayList<>();
        String customizedID = MyApp.getInstance().getCustomizedID();
        // The persons cache is read once and used to look up users by tid and by the sender parsed
        // from tagged last messages.
        Map<String, PersonPojo> personsCache = IMCache.getInstance().getPersonsCache();
        List<ConversationPojo> conversationPojos = ConversationPojo.getAll();
        // A null or empty conversation list returns an empty result without touching tids.
        if (conversationPojos != null && conversationPojos.size() > 0) {
            for (ConversationPojo conversationPojo : conversationPojos) {
                String lastMsg = conversationPojo.getLastMsg();
                TalkerRow talkerRow = new TalkerRow();
                // Common fields are filled first; the switch on cType then sets the name, icon and
                // last message that depend on the type, and a continue drops the row before it is
                // added.
                talkerRow.setPid(conversationPojo.getTid());
                talkerRow.setName(IMCache.getInstance().getNickName(conversationPojo.getTid()));
                talkerRow.setRowType(conversationPojo.getcType());
                talkerRow.setTime(String.valueOf(conversationPojo.getCreateTime()));
                talkerRow.setIsRead(conversationPojo.getIsRead());
                talkerRow.setIsAtmessage(conversationPojo.getIsatmsg());
                talkerRow.setSpecialSort(conversationPojo.getSpecialSort());
                talkerRow.setTopTime(conversationPojo.getTopTime());
                switch (conversationPojo.getcType()) {
                    case 0:// 单聊/我的电脑
                    {
                        talkerRow.setType(conversationPojo.getType());
                        PersonPojo person = personsCache.get(conversationPojo.getTid());
                        if (person != null) {
                            talkerRow.setUname(person.getUname());
                        }
                        // 我的电脑--特殊处理
                        if (conversationPojo.getPid().equals(conversationPojo.getTid())) {
                            // If tids already holds this pid and the cached nickname already
                            // equals the "my computer" string, the row is skipped rather than
                            // added again.
                            if (tids.containsKey(conversationPojo.getPid()) && MyApp.getContext().getResources().getString(R.string.mycomputer).equals(talkerRow.getName())) {
                                continue;
                            }
                            talkerRow.setName(
                                    MyApp.getContext().getResources().getString(R.string.mycomputer));
                        } else {
                            // Other one-to-one rows are dropped when IMCache has no nickname for
                            // the tid; the icon is then looked up by the cached person's uname,
                            // which stays unset when the person is not cached.
                            String nickName = IMCache.getInstance().getNickName(conversationPojo.getTid());
                            if (TextUtils.isEmpty(nickName)) {
                                continue;
                            }
                            talkerRow.setName(nickName);
                            talkerRow.setIcon(IMCache.getInstance().getIcon(talkerRow.getUname()));
                        }
                        talkerRow.setLastMsg(conversationPojo.getLastMsg());
                    }
                    break;
                    case 1: {// 群聊
                        // A group's last message in "$^$pid$^$text" form is shown as the sender's
                        // name, a colon and the text; if that pid is not in the cache, the
                        // uknown_ii string is used in place of the name.
                        if (lastMsg != null) {
                            String[] tagNames = lastMsg.split("\\$\\^\\$");
                            if (tagNames.length == 3) {
                                PersonPojo person = personsCache.get(tagNames[1]);
                                String sender = person == null ? MyApp.getContext().getResources().getString(R.string.uknown_ii) : person.getName() + ":";
                                talkerRow.setLastMsg(sender + tagNames[2]);
                            } else {
                                talkerRow.setLastMsg(lastMsg);
                            }
                        }
                        // When IMCache has no name for the group, the ChannelPojo whose cid equals
                        // the tid provides its name and icon; if none exists, both stay as set
                        // earlier.
                        if (TextUtils.isEmpty(IMCache.getInstance().getNickName(conversationPojo.getTid()))) {
                            ChannelPojo channelPojo = new Select().from(ChannelPojo.class).where("cid=? ", conversationPojo.getTid()).executeSingle();
                            if (channelPojo != null) {
                                talkerRow.setName(channelPojo.getChannelName());
                                talkerRow.setIcon(channelPojo.getIcon());
                            }
                        } else {
                            talkerRow.setIcon(IMCache.getInstance().getIcon(conversationPojo.getTid()));
                            talkerRow.setName(IMCache.getInstance().getNickName(conversationPojo.getTid()));
                        }
                    }
                    break;
                    case 2: {// 通道
                        // Channel rows format the last message the same way as groups but take
                        // their name only from IMCache, with no ChannelPojo fallback.
                        if (lastMsg != null) {
                            String[] tagNames = lastMsg.split("\\$\\^\\$");
                            if (tagNames.length == 3) {
                                PersonPojo person = personsCache.get(tagNames[1]);
                                String sender = person == null ? MyApp.getContext().getResources().getString(R.string.uknown_ii) : person.getName() + ":";
                                talkerRow.setLastMsg(sender + tagNames[2]);
                            } else {
                                talkerRow.setLastMsg(lastMsg);
                            }
                        }
                        talkerRow.setName(IMCache.getInstance().getNickName(conversationPojo.getTid()));
                    }
                    break;
                    case 3: {// 系统
                        // 部分定制版不显示系统消息
                        if ("ntsw".equals(customizedID) || "zwt".equals(customizedID)|| "zfb".equals(customizedID)) {
                            continue;
                        } else {
                            talkerRow
                                    .setName(MyApp.getContext().getResources().getString(R.string.system_msg));
                            talkerRow.setLastMsg(lastMsg);
                        }
                    }
                    break;
                    case 4: {
                        // cType 4 rows show the follow_tip string and the raw last message.
                        talkerRow.setName(MyApp.getContext().getResources().getString(R.string.follow_tip));
                        talkerRow.setLastMsg(lastMsg);
                    }
                    break;
                }
                // A cType outside 0 to 4 matches no case but is still added, keeping only the
                // common fields set before the switch.
                talkerRows.add(talkerRow);
                // Each added row overwrites any earlier tids entry with the same pid, so the map
                // ends up holding the latest row for every tid.
                tids.put(talkerRow.getPid(), talkerRow);
            }
        }
        return talkerRows;
    }




}
