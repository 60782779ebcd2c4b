/*
 * Stores a list of application icons taken from a JSON array in the drgiconhttp table and serves
 * them back in position order. batchJson replaces the whole table in one transaction, keeping only
 * entries whose user filter admits the current account. It then records the applied JSON in
 * SharedPreferences and posts an ApplicationEvent. The update methods later change one app's
 * position, switch flag or type by pid, which getAll and getAllSwitch filter and sort on.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.ApplicationEvent;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "drgiconhttp")
public class DragIconHttpInfo extends Model {

	//应用类别扩展
	public static final int CATEGORY_EXPAND = 0X64;
	//应用类别
	public static final int CATEGORY_ONLY = 0X12C;

	@Column(name = "pid")
	private String pid;

	@Column(name = "name")
	private String name;

	@Column(name = "resiconid")
	private String resIconId;

	/**
	 * downloadUrl and createTime, in column time, are never written by insert or batchJson; the
	 * app's link is written to iosurl instead.
	 */
	@Column(name = "downloadurl")
	private String downloadUrl;

	@Column(name = "iosurl")
	private String iosUrl;

	@Column(name = "packagename")
	private String packageName;

	@Column(name = "time")
	private String createTime;

	@Column(name = "type")
	private String type;

	/**
	 * Sort key for getAll and getAllSwitch; batchJson sets it from the array index, and
	 * updateContent changes it later.
	 */
	@Column(name = "position")
	private int position;

	@Column(name = "apptype")
	private String appType;

	/**
	 * Switch flag stored as text; "0" is what both insert paths write and what getAllSwitch
	 * selects.
	 */
	@Column(name = "isswtich")
	private String isSwtich;

	/**
	 * Not a column, so it is not stored; rows loaded by a Select have it null until
	 * setSwtichListener is called.
	 */
	private View.OnClickListener swtichListener;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResIconId() {
		return resIconId;
	}

	public void setResIconId(String resIconId) {
		this.resIconId = resIconId;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getIosUrl() {
		return iosUrl;
	}

	public void setIosUrl(String iosUrl) {
		this.iosUrl = iosUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	/**
	 * Only rows of type 0; insert and batchJson both write type 0, so a row drops out of this list
	 * only after updateType sets another value.
	 */
	public static List<DragIconHttpInfo> getAll() {
		return new Select().from(DragIconHttpInfo.class).where("type = ?", "0")
				.orderBy("position").execute();
	}
	
	/**
	 * Rows of type 0 whose switch is still 0; updateSwitch with another value hides a row here
	 * while getAll still returns it.
	 */
	public static List<DragIconHttpInfo> getAllSwitch() {
		return new Select().from(DragIconHttpInfo.class).where("type = ? and isswtich= ?", "0","0")
				.orderBy("position").execute();
	}

	public String getIsSwtich() {
		return isSwtich;
	}

	public void setIsSwtich(String isSwtich) {
		this.isSwtich = isSwtich;
	}

	public View.OnClickListener getSwtichListener() {
		return swtichListener;
	}

	public void setSwtichListener(View.OnClickListener swtichListener) {
		this.swtichListener = swtichListener;
	}

	/**
	 * Appends rows without clearing the table and outside a transaction, so each row commits on
	 * its own; type and switch are forced to 0 whatever the objects hold.
	 */
	public static void insert(List<DragIconHttpInfo> infos) {
		for (int i = 0; i < infos.size(); i++) {
			SQLiteDatabase db = Cache.openDatabase();
			ContentValues values = new ContentValues();
			values.put("pid", infos.get(i).getPid());
			values.put("resiconid", infos.get(i).getResIconId());
			values.put("position", infos.get(i).getPosition());
			values.put("type", "0");
			values.put("name", infos.get(i).getName());
			values.put("isswtich", "0");
			values.put("apptype", infos.get(i).getAppType());
			values.put("iosurl", infos.get(i).getIosUrl());
			values.put("packagename", infos.get(i).getPackageName());
			db.insert("drgiconhttp", null, values);
			values.clear();
		}

	}

	public static void batchJson(JSONArray jsonArray) {
		int length = jsonArray.length();
		// A list the same as the last one applied, with as many rows still stored, is skipped, so
		// the order and switches set since then stay; a list with any change is applied.
		SharedPreferences applied = MyApp.getContext().getSharedPreferences("drgiconhttp", Context.MODE_PRIVATE);
		if(length == getAll().size() && jsonArray.toString().equals(applied.getString("apps", null)))
			return;
		// An empty array leaves the stored rows as they are instead of clearing the table.
		if(length == 0)
			return;
		
		SQLiteDatabase db = Cache.openDatabase();
		// The delete and all inserts share one transaction, so a JSON error part way through rolls
		// back to the old rows instead of leaving the table empty or half filled.
		db.beginTransaction();
		try {
			db.delete("drgiconhttp", null, null);
			// One ContentValues is reused for every entry; the clear at the end of each pass keeps
			// a value from carrying over to the next row.
			ContentValues contentValues = new ContentValues();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// Matching is by whole user id, so "12" does not match "112". Skipped rows
				// keep their index, so positions can have gaps such as 0 and 2.
				if(jsonObject.has("checkUserid")){
					String checkUserid = jsonObject.getString("checkUserid");
					if(!containsUserid(checkUserid, MyApp.getInstance().getAccount().getUserid())){
						continue;
					}
				}
				
				
				// An empty appId gets a pid built from the index, e.g. index 3 gives "quarelor3".
				if (TextUtils.isEmpty(jsonObject.getString("appId"))) {
					contentValues.put("pid", "quarelor" + String.valueOf(i));
				} else {
					contentValues.put("pid", jsonObject.getString("appId"));
				}

				String imgUrl = jsonObject.getString("imgUrl");
				// The check looks for two backslashes in a row, but once it finds them every
				// backslash is removed, e.g. a, two backslashes, b becomes ab; a URL with only
				// lone backslashes is kept as sent.
				if (!TextUtils.isEmpty(imgUrl) && imgUrl.contains("\\\\")) {
					imgUrl = imgUrl.replaceAll("\\\\", "");
				}
				contentValues.put("resiconid", imgUrl);
				contentValues.put("position", i);
				contentValues.put("type", "0");
				contentValues.put("name", jsonObject.getString("name"));
				contentValues.put("isswtich", "0");
				contentValues.put("apptype", jsonObject.getString("appType"));
				// The Android URL wins. Otherwise, when the setting is 1, a missing iosUrl key
				// gives an empty URL.
				if (jsonObject.isNull("androidUrl")) {
					if (Constant.getValue("APPLICATION_SET_URL", 0) == 1) {
						String iosUrl = jsonObject.optString("iosUrl", "");
						if (!TextUtils.isEmpty(iosUrl)) {
							iosUrl = iosUrl.replaceAll("\\\\", "");
						}
						
						contentValues.put("iosurl", iosUrl);
					} else {
						// Without the setting, iosUrl is stored without stripping backslashes, and
						// a null or missing value becomes empty.
						if (jsonObject.isNull("iosUrl")) {
							contentValues.put("iosurl", "");
						} else {
							contentValues.put("iosurl", jsonObject.getString("iosUrl"));
						}
					}
				} else {
					// The Android URL goes into the iosurl column, so that column holds whichever
					// link was chosen.
					contentValues.put("iosurl", jsonObject.getString("androidUrl"));
				}
				// A null or missing packageName is stored as empty rather than null.
				if (jsonObject.isNull("packageName")) {
					contentValues.put("packagename", "");
				} else {
					contentValues.put("packagename", jsonObject.getString("packageName"));
				}

				db.insert("drgiconhttp", null, contentValues);
				contentValues.clear();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			// The JSON is recorded only after the commit, so after a failed run the old JSON stays
			// recorded and the same list is applied again on the next call.
			applied.edit().putString("apps", jsonArray.toString()).commit();
			
			// Posted only after a successful replace; the early returns post nothing.
			EventBus.getDefault().post(new ApplicationEvent());
			
		} catch (JSONException e) {
			// roll back the open transaction
			db.endTransaction();
			e.printStackTrace();
			Logger.e(e.getMessage());
		} catch (RuntimeException e) {
			// Ends the transaction uncommitted so the old rows return, then passes the exception
			// on.
			db.endTransaction();
			throw e;
		}
	}

	/**
	 * Finds userid only where neither side touches a letter, digit or underscore, e.g. 12 matches
	 * "5,12,7" but not "12a"; Pattern.quote makes regex characters in the id literal.
	 */
	private static boolean containsUserid(String checkUserid, String userid) {
		return Pattern.compile("(^|[^0-9A-Za-z_])" + Pattern.quote(userid) + "($|[^0-9A-Za-z_])")
				.matcher(checkUserid).find();
	}

	/**
	 * Sets the position of every row with this pid; pids built from indexes for empty appIds keep
	 * those rows apart.
	 */
	public static void updateContent(int position,String pid) {
		SQLiteDatabase db = Cache.openReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("position", position);
		db.update("drgiconhttp", values, "pid = ?",new String[] { pid });
	}

	/**
	 * Changes the switch flag by pid, which decides whether getAllSwitch returns the row.
	 */
	public static void updateSwitch(String isSwtich,String pId) {
		SQLiteDatabase db = Cache.openReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("isswtich", isSwtich);
		db.update("drgiconhttp", values, "pid = ?", new String[]{pId});
	}

	/**
	 * Any type other than "0" removes the row from both getAll and getAllSwitch.
	 */
	public static void updateType(String type,String pId) {
		SQLiteDatabase db = Cache.openReadableDatabase();
		ContentValues values = new ContentValues();
		values.put("type", type);
		db.update("drgiconhttp", values, "pid = ?", new String[]{pId});
	}

	/**
	 * Clears the table but keeps the recorded JSON; since batchJson's skip also compares the row
	 * count, the same list is applied again afterwards.
	 */
	public static void Delete() {
		new Delete().from(DragIconHttpInfo.class).execute();
	}

	/**
	 * The pid must exist: with no match executeSingle gives null and the getType call throws.
	 */
	public static String getType(String pId) {
		DragIconHttpInfo d = new Select().from(DragIconHttpInfo.class).where("pid=?", pId)
				.executeSingle();
		return d.getType();
	}
}
