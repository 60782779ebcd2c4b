/*
 * Stores net meetings in the meeting table through ActiveAndroid and refreshes them from the
 * server's list. groupUpdateBatch walks the whole list inside one database transaction. For each
 * meeting it looks up the row by meetingId and the current account, rebuilds the member id strings
 * and status, and saves. The other members are plain accessors. The mid column ties each row to
 * one account, so two accounts that store the same meeting get two rows.
 */
package cn.com.quarelor.ldbook.model;

import android.database.sqlite.SQLiteDatabase;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.web.Method;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * A net meeting: meetId is its server id, mId the account that stored it, status 1 while it runs. The
 * members are kept as comma-joined ids: employeeIDs (people of the directory), contactsIDs (public
 * contacts, ids starting with #) and localIDs (temporary users).
 */
@Table(name = "meeting")
public class MeetingPojo extends Model {
    /**
     * The Java name meetId maps to the column meetingId, and the lookup in groupUpdateBatch
     * queries that column by name.
     */
    @Column(name = "meetingId")
    private String meetId;
    /**
     * Owner account: groupUpdateBatch sets it to the logged-in user on new rows and filters on it,
     * so it never matches another account's row.
     */
    @Column(name = "mid")
    private String mId;
    @Column(name = "meetingName")
    private String meetingName;
    @Column(name = "createrId")
    private String createrId;
    /**
     * Copied from the server's ulStartTime without any conversion.
     */
    @Column(name = "startTime")
    private long startTime;
    /**
     * 1 when the server reports Meeting_Doing, 0 for every other state.
     */
    @Column(name = "status")
    private int status;
    @Column(name = "employeeIDs")
    private String employeeIDs;
    @Column(name = "contactsIDs")
    private String contactsIDs;
    /**
     * groupUpdateBatch never writes localIDs, so a refresh keeps the stored value on a known
     * meeting and leaves it null on a new one.
     */
    @Column(name = "localIDs")
    private String localIDs;
    /**
     * Also untouched by groupUpdateBatch, so a refresh keeps it on a known meeting and leaves it
     * null on a new one.
     */
    @Column(name = "comment")
    private String comment;

    /**
     * ActiveAndroid builds loaded rows through this no-argument constructor.
     */
    public MeetingPojo() {
    }

    public String getMeetId() {
        return meetId;
    }

    public String getMeetingName() {
        return meetingName;
    }

    public String getCreaterId() {
        return createrId;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getStatus() {
        return status;
    }

    public String getEmployeeIDs() {
        return employeeIDs;
    }

    public String getContactsIDs() {
        return contactsIDs;
    }

    public String getLocalIDs() {
        return localIDs;
    }

    public String getComment() {
        return comment;
    }

    public void setMeetId(String meetId) {
        this.meetId = meetId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public void setMeetingName(String meetingName) {
        this.meetingName = meetingName;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setEmployeeIDs(String employeeIDs) {
        this.employeeIDs = employeeIDs;
    }

    public void setContactsIDs(String contactsIDs) {
        this.contactsIDs = contactsIDs;
    }

    public void setLocalIDs(String localIDs) {
        this.localIDs = localIDs;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Stores the meetings the server lists for this account: a known meeting (same meetId) is
     * updated, a new one added. Members whose id starts with # are public contacts.
     */
    public static void groupUpdateBatch(Method.MeetingInfoList list) {
        // Read once before the loop; it keys both the lookup and the owner of new rows.
        String me = MyApp.getInstance().getAccount().getUserid();
        SQLiteDatabase db = Cache.openDatabase();
        // One transaction covers the whole list: every save commits together, and if any step
        // throws, the missing setTransactionSuccessful makes endTransaction roll them all back.
        db.beginTransaction();
        try {
            for (Method.MeetingInfo info : list) {
                // executeSingle gives the first match or null; null means this account has not
                // stored the meeting yet.
                MeetingPojo pojo = new Select().from(MeetingPojo.class)
                        .where("meetingId=? and mid=?", info.szMeetingID, me).executeSingle();
                if (pojo == null) {
                    pojo = new MeetingPojo();
                    pojo.meetId = info.szMeetingID;
                    pojo.mId = me;
                }
                // Both strings are rebuilt from scratch on each refresh, so a member the server no
                // longer lists disappears from the stored ids.
                StringBuilder employees = new StringBuilder();
                StringBuilder contacts = new StringBuilder();
                // A null member list leaves both strings empty ("") rather than null.
                if (info.szMemberList != null) {
                    // Each id gets a trailing comma, so members a1, #c2 and b3 give employeeIDs
                    // "a1,b3," and contactsIDs "#c2,"; String.split(",") drops the empty last
                    // part.
                    for (String member : info.szMemberList) {
                        (member.startsWith("#") ? contacts : employees).append(member).append(",");
                    }
                }
                pojo.employeeIDs = employees.toString();
                pojo.contactsIDs = contacts.toString();
                pojo.meetingName = info.szMeetingTitle;
                pojo.createrId = info.szCreaterID;
                pojo.startTime = info.ulStartTime;
                pojo.status = info.eState == Method.MeetingState.Meeting_Doing ? 1 : 0;
                // Inserts a new pojo, or updates the loaded one because it carries its row id.
                pojo.save();
            }
            // Marks the batch so that endTransaction commits it rather than rolling it back.
            db.setTransactionSuccessful();
        } finally {
            // Placed in finally so the transaction ends, committed or rolled back, even when a
            // lookup or save throws.
            db.endTransaction();
        }
    }
}
