package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * The last group notice this user has seen from a sender in a group (cid is the group, uid the
 * sender, userid this user), so that only a newer one pops up.
 */
@Table(name = "notify")
public class NotifyPojo extends Model {
    @Column(name = "content")
    private String content;
    @Column(name = "cid")
    private String cid;
    @Column(name = "uid")
    private String uid;
    @Column(name = "name")
    private String name;
    @Column(name = "notice_id")
    private String noticeId;
    @Column(name = "img_url")
    private String imgUrl;
    @Column(name = "msg_time")
    private String msgTime;
    @Column(name = "title")
    private String title;
    @Column(name = "userid")
    private String userid;

    public NotifyPojo() {
    }

    public static List<NotifyPojo> getAll() {
        return new Select().from(NotifyPojo.class).execute();
    }

    public static void insert(String content, String cid, String uid, String name, String noticeId, String imgUrl,
            String msgTime, String title, String userid) {
        NotifyPojo p = new NotifyPojo();
        p.content = content;
        p.cid = cid;
        p.uid = uid;
        p.name = name;
        p.noticeId = noticeId;
        p.imgUrl = imgUrl;
        p.msgTime = msgTime;
        p.title = title;
        p.userid = userid;
        p.save();
    }

    /** The group's last notice from uid, as seen by userid, becomes noticeId. */
    public static void updateLastnotifyId(String cid, String uid, String userid, String title, String content,
            String imgUrl, String msgTime, String name, String noticeId) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("content", content);
        values.put("img_url", imgUrl);
        values.put("msg_time", msgTime);
        values.put("name", name);
        values.put("notice_id", noticeId);
        Cache.openDatabase().update("notify", values, "cid = ? and uid=? and userid=?",
                new String[] { cid, uid, userid });
    }

    public String getNoticeId() {
        return noticeId;
    }
}
