/*
 * Maps the t_employee table through ActiveAndroid and rebuilds it from a server JSON array of
 * employees. The same pass refreshes several SharedPreferences maps keyed by userId (department,
 * other departments, group, s, rid) and stores the current user's own s/rid pair. batchJson runs
 * the rebuild in one SQLite transaction and commits the preference edits only after that
 * transaction succeeds, then posts an EmpsPraseCompleteEvent with the number of rows written. The
 * static search methods query rows of the current account's cid and vid and turn matches into
 * TelepSearchContact items. getLevel filters employees against the account's level list, and
 * getEmpSize counts rows using the preferences batchJson saved.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.EmpsPraseCompleteEvent;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(name = "t_employee")
public class EmployeePojo extends Model {

	@Column(name = "did")
	private String departId;
	@Column(name = "fax")
	private String fax;
	@Column(name = "home_phone")
	private String homePhone;
	@Column(name = "job")
	private String job;
	@Column(name = "mail")
	private String mail;
	@Column(name = "name")
	private String name;
	@Column(name = "office_phone")
	private String offficePhone;
	@Column(name = "uname")
	private String uname;

	private boolean checked;//ui选中

    private boolean isChannel;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	private int type;

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		this.homePhone = homePhone;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

    public boolean isChannel() {
        return isChannel;
    }

    public void setChannel(boolean channel) {
        isChannel = channel;
    }

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOffficePhone() {
		return offficePhone;
	}

	public void setOffficePhone(String offficePhone) {
		this.offficePhone = offficePhone;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	@Column(name = "mindex")
	private int userIndex;
	@Column(name = "cid")
	private int cid;
	@Column(name = "vid")
	private int vid;
	@Column(name = "fletter")
	private String fletter;// 姓名首字母
	@Column(name = "aletter")
	private String aletter;//所有姓名首字母
	@Column(name = "jletter")
	private String jletter;//所有名字拼音首字母
	@Column(name = "mobile1")
	private String mobile1;
	@Column(name = "mobile2")
	private String mobile2;
	@Column(name = "level")
	private int level;//管理级别
    @Column(name = "mobile3")
    private String mobile3;
    @Column(name = "s_mobile1")
    private String s_mobile1;
    @Column(name = "s_mobile2")
    private String s_mobile2;
    @Column(name = "s_mobile3")
    private String s_mobile3;

    /**
     * Filled from the JSON key "g" by batchJson, and only when that key is present and not null.
     */
    @Column(name = "specialg")
    private String specialG;//特殊编号
    @Column(name = "s")
    private String s;
    @Column(name = "rid")
    private String rid;

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	public String getSpecialG() {
		return specialG;
	}

	public void setSpecialG(String specialG) {
		this.specialG = specialG;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Column(name = "groupid")
    private String groupId;

    public String getChoose() {
        return Choose;
    }

    public void setChoose(String choose) {
        Choose = choose;
    }

    /**
     * batchJson writes "0" here for every row; updateEmployeePojoChoose then changes it one user
     * at a time.
     */
    @Column(name = "ifchoose")
    private String Choose;

    @Column(name = "ifbz")
    private String ifbz;

    /**
     * Read from the JSON key "leader" with getInt, so a missing value fails the whole sync.
     */
    @Column(name = "islead")
    private int isLeader;

    public String getIfbz() {
        return ifbz;
    }

    public void setIfbz(String ifbz) {
        this.ifbz = ifbz;
    }

    /**
     * Raw value of "otherDeptIds"; batchJson also copies a non-empty value into the "employother"
     * preferences under the user's id.
     */
    @Column(name = "others")
    private String otherDeptIds;

	public int getUserIndex() {
		return userIndex;
	}

	public void setUserIndex(int userIndex) {
		this.userIndex = userIndex;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public String getFletter() {
		return fletter;
	}

	public void setFletter(String fletter) {
		this.fletter = fletter;
	}

	public String getAletter() {
		return aletter;
	}

	public void setAletter(String aletter) {
		this.aletter = aletter;
	}

	public String getJletter() {
		return jletter;
	}

	public void setJletter(String jletter) {
		this.jletter = jletter;
	}

	public String getMobile1() {
		return mobile1;
	}

	public void setMobile1(String mobile1) {
		this.mobile1 = mobile1;
	}

	public String getMobile2() {
		return mobile2;
	}

	public void setMobile2(String mobile2) {
		this.mobile2 = mobile2;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

    public String getMobile3() {
        return mobile3;
    }

    public void setMobile3(String mobile3) {
        this.mobile3 = mobile3;
    }

    public String getS_mobile1() {
        return s_mobile1;
    }

    public void setS_mobile1(String s_mobile1) {
        this.s_mobile1 = s_mobile1;
    }

    public String getS_mobile2() {
        return s_mobile2;
    }

    public void setS_mobile2(String s_mobile2) {
        this.s_mobile2 = s_mobile2;
    }

    public String getS_mobile3() {
        return s_mobile3;
    }

    public void setS_mobile3(String s_mobile3) {
        this.s_mobile3 = s_mobile3;
    }

    public String getOtherDeptIds() {
        return otherDeptIds;
    }

    public void setOtherDeptIds(String otherDeptIds) {
        this.otherDeptIds = otherDeptIds;
    }

	/**
	 * Removes only the rows of the current account's cid and vid, whereas batchJson clears the
	 * whole table.
	 */
	public static void deleteAll() {
		new Delete().from(EmployeePojo.class).where("cid = ? and vid = ?",
				MyApp.getInstance().getAccount().getCid(),MyApp.getInstance().getAccount().getVid()).execute();
	}

	/**
	 * 同步人员
	 */
	public static void batchJson(JSONArray emps) {
		System.out.println("sync---开始同步人员"+ DateUtil.formatTimes(System.currentTimeMillis()));

		// Six preference files are rewritten together: employ maps userId to deptId, employrid to
		// rid, employisshow to s, employother to other department ids, persongroupid to groupId,
		// and lygdeparttype keeps the logged-in user's own s and rid.
		SharedPreferences employ = MyApp.getContext().getSharedPreferences("employ", Context.MODE_PRIVATE);
        SharedPreferences employ_rid = MyApp.getContext().getSharedPreferences("employrid", Context.MODE_PRIVATE);
        SharedPreferences personisshow = MyApp.getContext().getSharedPreferences("employisshow", Context.MODE_PRIVATE);
		SharedPreferences empOtherDept = MyApp.getContext().getSharedPreferences("employother", Context.MODE_PRIVATE);
		SharedPreferences persongroupid = MyApp.getContext().getSharedPreferences("persongroupid", Context.MODE_PRIVATE);
		SharedPreferences lygs = MyApp.getContext().getSharedPreferences("lygdeparttype", Context.MODE_PRIVATE);
		Editor edit = employ.edit();
        Editor edit_rid = employ_rid.edit();
        Editor editshow = personisshow.edit();
		Editor empothereditor = empOtherDept.edit();
		Editor persongroup = persongroupid.edit();
		Editor lygEditor = lygs.edit();
		int size = emps.length();
        // An empty array returns before anything is cleared, so the table and all six preference
        // files keep their previous contents.
        if (size ==0){
            return;
        }
        // These clears are only staged on the editors; nothing changes on disk until the commits
        // that follow a successful transaction.
        edit.clear();
        empothereditor.clear();
        persongroup.clear();
        lygEditor.clear();
        edit_rid.clear();
        editshow.clear();
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        String customizedID= MyApp.getInstance().getCustomizedID();
        SQLiteDatabase db = null;
        try {
            int calculatedUserCount = 0;

            db = Cache.openDatabase();
            db.beginTransaction();
            // Deletes every row, not just those of this cid and vid; because it runs inside the
            // transaction, it is rolled back if any later step throws.
            db.delete("t_employee", null, null);


			for (int i = 0; i < size; i++) {
				ContentValues cv = new ContentValues();
				JSONObject emp = emps.getJSONObject(i);
                // For the tztx customisation, an employee that getLevel rates non-zero is skipped
                // and not counted; if reading "level" throws here, the employee is kept.
                if ("tztx".equals(customizedID)){
                    try {
                        int level = getLevel(emp.getInt("level"));
                        if (level != 0) {
                            continue;
                        }
                    } catch (Exception e) {

                    }
                }
                // Counts only employees that reach the insert step; this total is sent in the
                // completion event.
                calculatedUserCount += 1;
                cv.put("did", emp.optString("deptId", ""));
                cv.put("fax", emp.optString("fax", ""));
                cv.put("home_phone", emp.optString("hometel", ""));
                cv.put("job", emp.optString("job", ""));
                cv.put("mail", emp.optString("mail", ""));
                cv.put("mobile1", emp.optString("mobile1", ""));
                cv.put("mobile2", emp.optString("mobile2", ""));
                cv.put("mobile3", emp.optString("mobile3", ""));
                cv.put("s_mobile1", emp.optString("s_mobile1", ""));
                cv.put("s_mobile2", emp.optString("s_mobile2", ""));
                cv.put("s_mobile3", emp.optString("s_mobile3", ""));
                cv.put("name", emp.optString("name", ""));
                cv.put("office_phone", emp.optString("officetel", ""));
                cv.put("uname", emp.optString("uname", ""));
                // getInt throws if userindex, leader or level is missing or not numeric, which
                // sends the whole batch to the catch block and rolls the table back.
                cv.put("mindex", emp.getInt("userindex"));
                cv.put("islead", emp.getInt("leader"));
                cv.put("ifbz", emp.optString("ifbz"));
                // A null or absent otherDeptIds leaves the column unset; an empty string is
                // written to the column but not added to the preferences.
                if (!emp.isNull("otherDeptIds")) {
                    String dprtIds = emp.optString("otherDeptIds", "");
                    cv.put("others", dprtIds);
                    if (dprtIds.length()>0){
                        empothereditor.putString(emp.optString("userId"),emp.optString("otherDeptIds", ""));
                    }
                }
                cv.put("ifchoose", "0");
                if (!emp.isNull("groupId")) {
                    cv.put("groupid", emp.optString("groupId", ""));
                    persongroup.putString(emp.optString("userId", ""), emp.optString("groupId", ""));
                }
                cv.put("cid", cid);
                cv.put("vid", vid);
                String aletter = emp.optString("aletter", "");
                // A missing aletter becomes "Q". For names starting with 瞿 or 单 the first letter
                // is forced to Q or S and the rest is kept, so "DL" becomes "SL". An empty name
                // keeps aletter as given.
                if (TextUtils.isEmpty(emp.optString("aletter", ""))) {
                    aletter = "Q";
                } else if (emp.optString("name","").startsWith("瞿")) {
                    aletter = "Q" + aletter.substring(1, aletter.length());
                } else if (emp.optString("name","").startsWith("单")) {
                    aletter = "S" + aletter.substring(1, aletter.length());
                }
                cv.put("aletter", aletter);
                // fletter is the first character of the adjusted aletter, so "SL" gives "S" and a
                // missing aletter gives "Q".
                if (!TextUtils.isEmpty(aletter)) {
                    cv.put("fletter", aletter.substring(0, 1));
                }
                cv.put("jletter", emp.optString("jletter", ""));
                cv.put("level", emp.getInt("level"));

                // uuid holds the server userId; updateEmployeePojoChoose matches rows on this
                // column.
                cv.put("uuid", emp.optString("userId", ""));
                if (!emp.isNull("g")){
                cv.put("specialg", emp.optString("g", ""));
                }
				if (!emp.isNull("s")) {
					cv.put("s", emp.optString("s", ""));
				}
                // Every employee gets an entry here even without "s", stored as an empty string,
                // because the file was cleared and is rebuilt in full.
                editshow.putString(emp.optString("userId", ""), emp.has("s") ? emp.optString("s", "") : "");

                // When the row for the logged-in user has a rid, that user's s and rid are saved
                // under lygs and lygrid, which getEmpSize reads back.
                if (!emp.isNull("rid")) {
					cv.put("rid", emp.optString("rid", ""));
					if (emp.optString("userId", "").equals(MyApp.getInstance().getAccount().getUserid())) {
						lygEditor.putString("lygs", emp.optString("s", ""));
						lygEditor.putString("lygrid", emp.optString("rid", ""));
                    }
                }
                edit_rid.putString(emp.optString("userId", ""), emp.has("rid") ? emp.optString("rid", "") : "");
                edit.putString(emp.optString("userId", ""), emp.optString("deptId", ""));
                // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a rejected
                // row is dropped without stopping the batch.
                db.insert("t_employee", null, cv);
			}
            // Marking success before endTransaction makes the delete and all inserts take effect
            // together.
            db.setTransactionSuccessful();
            db.endTransaction();
			System.out.println("sync---结束同步人员1"+ DateUtil.formatTimes(System.currentTimeMillis()));
			// The preference commits come after the database commit, so a sync that throws earlier
			// never writes preferences.
			edit.commit();
			empothereditor.commit();
			persongroup.commit();
			lygEditor.commit();
			edit_rid.commit();
            editshow.commit();
            System.out.println("sync---结束同步人员2" + DateUtil.formatTimes(System.currentTimeMillis()));
            EventBus.getDefault().post(new EmpsPraseCompleteEvent(calculatedUserCount));
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e("同步人员失败" + e.getMessage());
            // Ending the transaction without setTransactionSuccessful rolls back the delete and
            // all inserts; the staged preference edits are never committed.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
        }

	}

	/**
	 * Finds employees of the current account whose jletter or any of the six mobile fields
	 * contains key. "/" is doubled first so it can act as the ESCAPE character, then %, _, ( and )
	 * are prefixed with it; for key "a_1" the pattern is "%a/_1%".
	 */
	public static List<TelepSearchContact> getTelepSearchContactList(String key) {
        String input = "%" + key.replace("/", "//").replaceAll("\\%", "/%").replaceAll("\\_","/_").replaceAll("\\(", "/(").replaceAll("\\)",
                "/)") + "%";
		List<EmployeePojo> employeePojoArrayList = new Select().from(EmployeePojo.class)
				.where("cid=? and vid=? and (jletter like ? escape '/' or mobile1 like ? escape '/' or s_mobile1 like ? escape '/' or mobile2 like ? escape '/' or s_mobile2 like ? escape '/' or mobile3 like ? escape '/' or s_mobile3 like ? escape '/')",
						MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid(), input, input, input, input, input, input, input)
				.execute();
		List<TelepSearchContact> telepSearchContacts = new ArrayList<>();
		for (EmployeePojo employeePojo : employeePojoArrayList) {
			TelepSearchContact telepSearchContact = new TelepSearchContact();
			telepSearchContact.setnnameString(employeePojo.getName());
			telepSearchContact.setnspell(employeePojo.getJletter());
			telepSearchContact.setnpostString(employeePojo.getJob());
			String mobile1 = employeePojo.getMobile1();
			String mobile2 = employeePojo.getMobile2();
			// mobile2 is shown only when both numbers exist and mobile2 contains the raw key: key
			// "139" with mobile1 "13800" and mobile2 "13900" shows "13900". Rows matched through
			// jletter or the s_ fields fall back to mobile1.
			if (!TextUtils.isEmpty(mobile1) && !TextUtils.isEmpty(mobile2) && mobile2.contains(key)) {
				telepSearchContact.setnnumberString(mobile2);
			} else {
				telepSearchContact.setnnumberString(mobile1);
			}
			telepSearchContacts.add(telepSearchContact);
		}
		return telepSearchContacts;
	}

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Column(name = "uuid")
    private String uuid;

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    @Column(name = "flag")
    private int flag;

	/**
	 * Same mapping as getTelepSearchContactList, but it searches only jletter, mobile1, mobile2,
	 * s_mobile1 and s_mobile2, and its LIKE has no ESCAPE clause and leaves "/" in key unchanged.
	 */
	public static List<TelepSearchContact> getEmps4(String key) {
        String input = "%" + key.replaceAll("\\%", "/%").replaceAll("\\_","/_").replaceAll("\\(", "/(").replaceAll("\\)",
                "/)") + "%";
		List<EmployeePojo> employeePojoArrayList = new Select().from(EmployeePojo.class)
				.where("cid=? and vid=? and (jletter like ? or mobile1 like ? or mobile2 like ? or s_mobile2 like ? or s_mobile1 like ?)",
						MyApp.getInstance().getAccount().getCid(),
                        MyApp.getInstance().getAccount().getVid(), input, input, input, input, input)
				.execute();
		List<TelepSearchContact> telepSearchContacts = new ArrayList<>();
		for (EmployeePojo employeePojo : employeePojoArrayList) {
			TelepSearchContact telepSearchContact = new TelepSearchContact();
			telepSearchContact.setnnameString(employeePojo.getName());
			telepSearchContact.setnspell(employeePojo.getJletter());
			telepSearchContact.setnpostString(employeePojo.getJob());
			String mobile1 = employeePojo.getMobile1();
			String mobile2 = employeePojo.getMobile2();
			if (!TextUtils.isEmpty(mobile1) && !TextUtils.isEmpty(mobile2) && mobile2.contains(key)) {
				telepSearchContact.setnnumberString(mobile2);
			} else {
				telepSearchContact.setnnumberString(mobile1);
			}
			telepSearchContacts.add(telepSearchContact);
		}
		return telepSearchContacts;
	}

	/**
	 * Sets ifchoose for one user within one cid/vid pair; if no row has that uuid, nothing
	 * changes.
	 */
	public static void updateEmployeePojoChoose(String cid,String vid,String ifChoose,String userid) {
		SQLiteDatabase db = Cache.openReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ifchoose", ifChoose);
        db.update("t_employee", cv, "cid = ? and vid= ? and uuid= ? ", new String[]{
                cid,vid,userid});
    }

    /**
     * Returns 0 when the account has no level list or para appears in it, and 1 otherwise. With
     * levels "1,3", para 3 gives 0 and para 2 gives 1; a single value such as "2" is compared as a
     * whole string.
     */
    public static int getLevel(int para) {
        boolean isFind = false;
        if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getLevels())){
            return 0;
        }
        if (MyApp.getInstance().getAccount().getLevels().indexOf(",") !=-1) {
            String[] levels = MyApp.getInstance().getAccount().getLevels().split(",");
            // A match clears isFind and stops the loop, and each non-match sets it, so the result
            // depends only on whether any entry matched. A list of just "," splits into no entries
            // and yields 0.
            for (int i=0;i<levels.length;i++) {
                if (levels[i].equals(String.valueOf(para))) {
                    isFind = false;
                    break;
                }
                isFind = true;
            }
        }else {
            isFind = !MyApp.getInstance().getAccount().getLevels().equals(String.valueOf(para));
        }
        if (isFind) {
            return 1;
        }else {
            return 0;
        }
    }


    /**
     * If the logged-in user's saved s is "0", counts rows with that user's saved rid (default
     * "1"); otherwise counts every row in the table, with no cid or vid filter. Both branches load
     * full rows and return the list size.
     */
    public static int getEmpSize() {
        List<EmployeePojo> employeePojos = new ArrayList<>();
        SharedPreferences lygs = MyApp.getContext().getSharedPreferences("lygdeparttype", Context.MODE_PRIVATE);
        if (lygs.getString("lygs", "").equals("0")) {
            String rid = lygs.getString("lygrid", "1");
            employeePojos = new Select().from(EmployeePojo.class).where("rid=?", rid).execute();
        } else {
            employeePojos = new Select().from(EmployeePojo.class).execute();
        }
        return employeePojos.size();
    }
}
