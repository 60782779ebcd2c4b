/*
 * Stores one gesture password per user id in the gesturelock table through ActiveAndroid.
 * Doesitexist reports whether a row exists, so a caller can choose between insert, which always
 * adds a new row, and updatePassword, which rewrites every row with that user id. getPass reads
 * the stored value back.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "gesturelock")
public class GestureLockInfo extends Model {
    @Column(name = "userid")
    private String userid;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getGesturepassword() {
        return gesturepassword;
    }

    public void setGesturepassword(String gesturepassword) {
        this.gesturepassword = gesturepassword;
    }

    @Column(name = "gesturepassword")
    private String gesturepassword;

    public static void updatePassword(String userId, String password) {
        SQLiteDatabase db = Cache.openReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("gesturepassword", password);
        db.update("gesturelock", cv, "userid=?", new String[]{userId});
    }

    /**
     * Any failure while querying is reported as false, the same result as no row.
     */
    public static boolean Doesitexist(String userId) {
        try
        {
            List<GestureLockInfo> gestureLockInfoList = new Select().from(GestureLockInfo.class).where("userid =? ",
                    userId)
                    .execute();
            if (gestureLockInfoList.size() > 0) {
                return true;
            } else {
                return false;
            }
        }catch (Exception e)
        {
            return false;
        }


    }


    public static void insert(String userId, String password) {
        SQLiteDatabase db = Cache.openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("userid", userId);
        cv.put("gesturepassword",password);
        db.insert("gesturelock", null, cv);
        cv.clear();
    }

    /**
     * executeSingle takes the first matching row; when there is none, the result is "" instead of
     * null.
     */
    public static String getPass(String userId)
    {
        GestureLockInfo gestureLockInfo = new Select().from(GestureLockInfo.class).where("userid =? ", userId)
                .executeSingle();
        if (gestureLockInfo != null){
            return gestureLockInfo.getGesturepassword();
        }else {
            return "";
        }
    }
}
