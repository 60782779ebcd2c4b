/*
 * ActiveAndroid model of the local "channel" table, one row per group, with columns mapped to
 * fields by annotations. The static batch methods replace the whole table from a server group list
 * inside one SQLite transaction and register official groups in IMCache as they go. The three
 * update methods change one column of the rows whose cid matches. Writes go through ContentValues
 * keyed by the annotated column names, so a renamed column must change in both places.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.web.Method;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;

import java.io.Serializable;

@Table(name = "channel")
public class ChannelPojo extends Model implements Serializable {
    private static final long serialVersionUID = 6187842689701244879L;

    @Column(name = "cid")
    private String channelId;
    @Column(name = "cname")
    private String channelName;
    @Column(name = "uid")
    private String createId;
    @Column(name = "icon")
    private String icon;
    /**
     * Holds the server's iGroupState as written by the batch methods.
     */
    @Column(name = "closed")
    private int closed;
    /**
     * Stored as text, but the batch methods write 1 for every row.
     */
    @Column(name = "del")
    private String delFlag;
    /**
     * User id of the account the row was loaded for; ConversationPojo.queryLastChatMsg selects
     * channels by it.
     */
    @Column(name = "mid")
    private String mId;
    @Column(name = "version")
    private String version;

    /**
     * Holds the server's iGroupDisturbState; only groupUpdateBatch2 writes it.
     */
    @Column(name = "disturb")
    private int disturb;

    public int getdisturb() {
        return disturb;
    }

    public void setdisturb(int disturb) {
        this.disturb = disturb;
    }
    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getCreateId() {
        return createId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getClosed() {
        return closed;
    }

    public void setClosed(int closed) {
        this.closed = closed;
    }

    public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

    /**
     * Replaces every row of the table, for any account, with the given list. The Delete runs
     * before and outside the transaction. A size of zero or less, or an exception during the
     * inserts, leaves the table empty: the exception is logged and swallowed, and ending without
     * setTransactionSuccessful rolls back the inserts made so far.
     */
    public static void groupUpdateBatch2(final Method.GroupInfoList2 lists) {
        SQLiteDatabase db = null;
        try {
            int size = lists.size();
            // Read once before the loop because every inserted row gets this account's user id as
            // mid.
            PersonModel model = MyApp.getInstance().getAccount();
            new Delete().from(ChannelPojo.class).execute();
            if (size <= 0) {
                return;
            }
            db = Cache.openDatabase();
            db.beginTransaction();


            // One ContentValues is reused and cleared after each insert so no field carries from
            // one group into the next.
            ContentValues values = new ContentValues();
            for (int i = 0; i < size; i++) {
                Method.GroupInfo2 info = lists.get(i);
                if (info.iGroupOfficial == 1) {
                    IMCache.getInstance().putOfficial(info.szGroupID);
                }
                values.put("cname", info.szGroupName);
                values.put("uid", info.szCreaterID);
                values.put("mid", model.getUserid());
                values.put("del", 1);
                values.put("icon", info.szGroupHeadPic);
                values.put("closed", info.iGroupState);
                values.put("cid", info.szGroupID);
                values.put("disturb",info.iGroupDisturbState);
                values.put("version", info.szGroupVersion);
                db.insert("channel", null, values);
                values.clear();
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        } finally {
            // db stays null when the method returned early or failed before opening it;
            // inTransaction also covers a throw from beginTransaction.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }
    }
    /**
     * Variant of groupUpdateBatch2 for the GroupInfoList type; it writes the same columns except
     * disturb, which it does not set.
     */
    @Deprecated
	public static void groupUpdateBatch(final Method.GroupInfoList lists) {
		SQLiteDatabase db = null;
		try {
			int size = lists.size();
			PersonModel model = MyApp.getInstance().getAccount();
			new Delete().from(ChannelPojo.class).execute();
			if (size <= 0) {
				return;
			}
			db = Cache.openDatabase();
			db.beginTransaction();

			ContentValues values = new ContentValues();
			for (int i = 0; i < size; i++) {
				Method.GroupInfo info = lists.get(i);
				if (info.iGroupOfficial == 1) {
					IMCache.getInstance().putOfficial(info.szGroupID);
				}
				values.put("cname", info.szGroupName);
				values.put("uid", info.szCreaterID);
				values.put("mid", model.getUserid());
				values.put("del", 1);
				values.put("icon", info.szGroupHeadPic);
				values.put("closed", info.iGroupState);
				values.put("cid", info.szGroupID);
				values.put("version", info.szGroupVersion);
				db.insert("channel", null, values);
				values.clear();
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		} finally {
			if (db != null && db.inTransaction()) {
				db.endTransaction();
			}
		}
	}

    /**
     * Renames every row whose cid equals channelId; when no row matches, nothing changes and no
     * error is raised.
     */
    public static void updateGroupName(String channelId, String name) {
        SQLiteDatabase db = Cache.openReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("cname", name);
        db.update("channel", values, "cid = ?",
                new String[]{channelId});
    }
    /**
     * Same pattern as updateGroupName, writing the creator id into uid.
     */
    public static void updateGroupCreatUid(String channelId, String uid){
        SQLiteDatabase db = Cache.openReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        db.update("channel", values, "cid = ?",
                new String[]{channelId});
    }
    /**
     * Same pattern as updateGroupName, writing the icon url.
     */
    public static void updateGroupIcon(String channelId, String url) {
        SQLiteDatabase db = Cache.openReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("icon", url);
        db.update("channel", values, "cid = ?",
                new String[]{channelId});
    }

}
