package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.web.Method;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;

/**
 * One chat message stored on the phone. talker is the conversation (the other person, the group
 * or the meeting), sender the user who wrote it, issend 1 when this user sent it. msgType is the
 * local type the chat rows switch on: 0 text, 1 image, 2 voice, 3 file, 4 location, 5 video,
 * 6 mixed, 7 tip, 8 notice text, 9 shared file, 10 red packet, 11 merged, 12 red packet tip,
 * 59 sign-in, 99 face. For media, content and filePath hold the parts of the "a||b" body the
 * messages travel in: image and video thumbnail||file, voice file||seconds, file
 * path||name||size.
 */
@Table(name = "message")
public class MessagePojo extends Model implements Serializable {
    private static final long serialVersionUID = 5094870618937612203L;
    private static final String SEPARATOR = "\\|\\|";

    @Column(name = "msg_type")
    private int msgType;
    @Column(name = "content")
    private String content;
    @Column(name = "sender")
    private String sender;
    @Column(name = "sender_name")
    private String senderName;
    @Column(name = "talker")
    private String talker;
    @Column(name = "file_path")
    private String filePath;
    @Column(name = "local_path")
    private String localPath;
    @Column(name = "create_time")
    private long createTime;
    @Column(name = "server_time")
    private long serverTime;
    @Column(name = "issend")
    private int issend;
    @Column(name = "send_body")
    private String sendBody;
    /** A message counts as sent until MessageTracker marks it failed (forwards and notices never set it). */
    @Column(name = "success")
    private boolean success = true;
    @Column(name = "uploadflag")
    private boolean uploadflag;
    @Column(name = "server_id")
    private String serverId;
    @Column(name = "atmessage")
    private int atmessage;
    @Column(name = "cid")
    private String cid;
    @Column(name = "vid")
    private String vid;
    @Column(name = "mid")
    private String mid;

    private String msg;
    private String name;
    private String icon;

    public MessagePojo() {
    }

    /** The local type of a server message type (see the class comment). */
    public static int localType(Method.MessageType type) {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case MessageType_Image:
                return 1;
            case MessageType_Face:
                return 99;
            case MessageType_Sound:
                return 2;
            case MessageType_Mixed:
            case MessageType_NoticeMixed:
                return 6;
            case MessageType_File:
                return 3;
            case MessageType_NoticeText:
                return 8;
            case MessageType_MicroVideo:
                return 5;
            case MessageType_Tip:
                return 7;
            case MessageType_NoticeFile:
                return 9;
            case MessageType_ThirdText:
                return 10;
            case MessageType_Merger:
                return 11;
            case MessageType_Signed:
                return 59;
            case MessageType_Article:
                return 13;
            case MessageType_Packet:
                return 10;
            case MessageType_PacketTip:
                return 12;
            default:
                return 0;
        }
    }

    /**
     * Splits a message body as it travels into content and file path by type. A body that lacks
     * the parts its type needs is kept whole as text.
     */
    private void fillBody(Method.MessageType type, String text) {
        msgType = localType(type);
        content = text;
        if (text == null) {
            content = "";
            return;
        }
        String[] parts = text.split(SEPARATOR);
        if (type == Method.MessageType.MessageType_Image || type == Method.MessageType.MessageType_Face) {
            if (parts.length > 1) {
                content = parts[0];
                if ("map".equals(parts[1])) {
                    msgType = 4;
                }
                filePath = parts[1];
            }
        } else if (type == Method.MessageType.MessageType_File || type == Method.MessageType.MessageType_NoticeFile) {
            if (parts.length > 1) {
                filePath = parts[0];
                uploadflag = true;
                content = text.substring(text.indexOf("||") + 2);
            }
        } else if (type == Method.MessageType.MessageType_MicroVideo) {
            if (parts.length > 1) {
                content = parts[0];
                filePath = parts[1];
            }
        } else if (type == Method.MessageType.MessageType_Sound) {
            if (parts.length > 1) {
                filePath = parts[0];
                content = parts[1];
            }
        }
    }

    private static boolean exists(String serverId, String cid) {
        if (TextUtils.isEmpty(serverId)) {
            return false;
        }
        return new Select().from(MessagePojo.class).where("server_id=? and cid=? and mid=?", serverId, cid,
                MyApp.getInstance().getAccount().getUserid()).exists();
    }

    private static MessagePojo build(String text, Method.MessageType type, String sender, String talker, String cid,
            String vid, long time, String serverId, int issend) {
        MessagePojo pojo = new MessagePojo();
        pojo.fillBody(type, text);
        pojo.msg = text;
        pojo.sender = sender;
        pojo.talker = talker;
        pojo.cid = cid;
        pojo.vid = vid;
        pojo.createTime = time;
        pojo.serverTime = time;
        pojo.serverId = serverId;
        pojo.issend = issend;
        pojo.success = true;
        pojo.mid = MyApp.getInstance().getAccount().getUserid();
        return pojo;
    }

    /**
     * Stores a received message. For a group or meeting message (group true) from wrote it and to
     * is the group; for a one-to-one message from is this user and to the other person (the
     * talker). Like the chat screen's queries (sender = this user and talker = the other person),
     * a one-to-one row keeps this user as sender and issend 0. A message this user already stored (same
     * server id) is not stored twice: the answer then has empty content.
     */
    public static MessagePojo save(String message, Method.MessageType eMessageType, String from, String to,
            String cid, String vid, long lTime, boolean group, String szMsgID) {
        if (exists(szMsgID, cid)) {
            MessagePojo none = new MessagePojo();
            none.content = "";
            return none;
        }
        String me = MyApp.getInstance().getAccount().getUserid();
        MessagePojo pojo = build(message, eMessageType, from, to, cid, vid, lTime, szMsgID,
                group && from != null && from.equals(me) ? 1 : 0);
        pojo.save();
        return pojo;
    }

    /**
     * Stores a message this user sent from another terminal: from is the other person (the
     * talker), to this user.
     */
    public static MessagePojo save2(String message, Method.MessageType eMessageType, String from, String to,
            String cid, String vid, long lTime, boolean group, String szMsgID) {
        if (exists(szMsgID, cid)) {
            MessagePojo none = new MessagePojo();
            none.content = "";
            return none;
        }
        MessagePojo pojo = build(message, eMessageType, to, from, cid, vid, lTime, szMsgID, 1);
        pojo.save();
        return pojo;
    }

    private static MessagePojo saveOwn(String content, String talker, String serverId, int type, String localPath,
            long time) {
        MessagePojo pojo = new MessagePojo();
        pojo.msgType = type;
        pojo.content = content;
        if (type == 9 && content != null && content.split(SEPARATOR).length > 2) {
            pojo.filePath = content.substring(0, content.indexOf("||"));
            pojo.content = content.substring(content.indexOf("||") + 2);
            pojo.uploadflag = true;
        }
        pojo.talker = talker;
        pojo.sender = MyApp.getInstance().getAccount().getUserid();
        pojo.cid = MyApp.getInstance().getAccount().getCid();
        pojo.vid = MyApp.getInstance().getAccount().getVid();
        pojo.serverId = serverId;
        pojo.localPath = localPath;
        pojo.createTime = time;
        pojo.issend = 1;
        pojo.success = true;
        pojo.mid = pojo.sender;
        pojo.save();
        return pojo;
    }

    /** Stores a tip line (type 7) in a conversation; answers its row id. */
    public static long saveTipMessage(String content, String talker, String serverId) {
        return saveOwn(content, talker, serverId, 7, "", MyApp.getInstance().getCurrentTime()).getId();
    }

    /** Stores a notice this user posted to a group (type 8 text, 9 file, 12 red packet tip). */
    public static MessagePojo saveNotifyMessage(String content, String talker, String serverId, int type,
            String localPath, long time) {
        return saveOwn(content, talker, serverId, type, localPath, time);
    }

    /** Stores a red packet (type 10) this user sent to a group. */
    public static MessagePojo savePacketMessage(String content, String talker, String serverId, int type,
            String localPath, long time) {
        return saveOwn(content, talker, serverId, type, localPath, time);
    }

    /** Marks the message with this server id as sent or failed. */
    public static void updateSuccessValue(String serverId, boolean success) {
        ContentValues values = new ContentValues();
        values.put("success", success ? 1 : 0);
        Cache.openDatabase().update("message", values, "server_id=?", new String[] { serverId });
    }

    private static void roam(SQLiteDatabase db, String serverId, Method.MessageType type, String text, String sender,
            String talker, long time, int issend) {
        String cid = MyApp.getInstance().getAccount().getCid();
        if (exists(serverId, cid)) {
            return;
        }
        build(text, type, sender, talker, cid, MyApp.getInstance().getAccount().getVid(), time, serverId,
                issend).save();
    }

    private static void roam(SQLiteDatabase db, String serverId, Method.MessageType type, String text, String sender,
            String talker, long time) {
        roam(db, serverId, type, text, sender, talker, time,
                MyApp.getInstance().getAccount().getUserid().equals(sender) ? 1 : 0);
    }

    /**
     * Stores a page of one-to-one history with targetId, each row with this user as sender (as
     * save does); messages already stored are skipped.
     */
    public static void roamMessageBatch2(Method.UserMsgInfoList2 list, int index, String targetId) {
        String me = MyApp.getInstance().getAccount().getUserid();
        SQLiteDatabase db = Cache.openDatabase();
        db.beginTransaction();
        try {
            for (Method.UserMsgInfo2 info : list) {
                roam(db, info.szMsgID, info.typeMsg, info.szText, me, targetId, info.ulMsgTime,
                        me.equals(info.szSrcUserID) ? 1 : 0);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores a page of a group's history; messages already stored are skipped. */
    public static void roamMessageGroupBatch5(Method.GroupMsgInfoList5 list, int index, String groupId) {
        SQLiteDatabase db = Cache.openDatabase();
        db.beginTransaction();
        try {
            for (Method.GroupMsgInfo5 info : list) {
                roam(db, info.szMsgID, info.typeMsg, info.szText, info.szSrcUserID, groupId, info.ulMsgTime);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores a page of the messages between this user's own terminals. */
    public static void roamDeviceMessageBatch(Method.UserDeviceMsgList list, int index) {
        String me = MyApp.getInstance().getAccount().getUserid();
        SQLiteDatabase db = Cache.openDatabase();
        db.beginTransaction();
        try {
            for (Method.UserDeviceMsgInfo info : list) {
                roam(db, info.szMsgID, info.typeMsg, info.szText, me, me, info.ulMsgTime);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The text the conversation list shows for a stored message. */
    private static String preview(int type, String content) {
        int label;
        switch (type) {
            case 1:
                label = R.string.image_info;
                break;
            case 2:
                label = R.string.audio_info;
                break;
            case 3:
            case 9:
                label = R.string.file_info;
                break;
            case 4:
                label = R.string.mlocationinfo;
                break;
            case 5:
                label = R.string.video_info;
                break;
            default:
                return content == null ? "" : content;
        }
        return "[" + MyApp.getContext().getResources().getString(label) + "]";
    }

    private static String lastOf(String where, String[] args) {
        Cursor cursor = Cache.openDatabase().rawQuery(
                "SELECT msg_type, content FROM message WHERE " + where + " ORDER BY create_time DESC LIMIT 1", args);
        try {
            if (cursor.moveToFirst()) {
                return preview(cursor.getInt(0), cursor.getString(1));
            }
            return "";
        } finally {
            cursor.close();
        }
    }

    /** The preview of the newest message left in a conversation ("" when none is left). */
    public static String queryLastMsg22(String talker, int isChannel) {
        return lastOf("talker = ? and cid = ?", new String[] { talker, MyApp.getInstance().getAccount().getCid() });
    }

    /** The same as queryLastMsg22, for the conversation a deleted row (of sender speckId) was in. */
    public static String queryLastMsg(String talker, String speckId, boolean isChannel) {
        return queryLastMsg22(talker, isChannel ? 1 : 0);
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getTalker() {
        return talker;
    }

    public void setTalker(String talker) {
        this.talker = talker;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public int getIssend() {
        return issend;
    }

    public void setIssend(int issend) {
        this.issend = issend;
    }

    public String getSendBody() {
        return sendBody;
    }

    public void setSendBody(String sendBody) {
        this.sendBody = sendBody;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isUploadflag() {
        return uploadflag;
    }

    public void setUploadflag(boolean uploadflag) {
        this.uploadflag = uploadflag;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public int getatmessage() {
        return atmessage;
    }

    public void setatmessage(int atmessage) {
        this.atmessage = atmessage;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
