/*
 * Stores the organization's departments in the t_depart table and turns departments and persons
 * into the contact-list rows the screens show, with almost every query scoped to the logged-in
 * account's cid and vid. batchJson refills the table and two preference maps from a server array.
 * The other static methods query departments and EmployeePojo rows and copy them into EmpRow
 * objects, type 1 for departments and 0 for persons, often wrapped in an EmpResult whose type says
 * whether persons, departments or both are present. Results branch on the app's customization id
 * and on the account's G and levels values. The person-choosing methods read and rewrite checked
 * and partly selected marks in the shared IMCache singleton, walking the department tree downward
 * to apply a choice and upward to recompute parents, while a few walkers post EventBus events with
 * a department's people or its path name.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.LYGContactDepartEvent;
import cn.com.quarelor.ldbook.event.MyEmpsEvent;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.oa.tools.Constant;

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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance maps one row of t_depart through ActiveAndroid; rows belong to one account through
 * the cid and vid columns, which the queries below match against the logged-in account.
 */
@Table(name = "t_depart")
public class DepartPojo extends Model {

	/**
	 * Department id; child departments point to it through dpid, and persons point to it through
	 * their did column.
	 */
	@Column(name = "did")
	private String departId;
	@Column(name = "dname")
	private String departName;
	/**
	 * Parent department id. batchJson stores "1" when the server omits it or sends it empty, and
	 * many queries treat "1" as the root's id.
	 */
	@Column(name = "dpid")
	private String departPid;
	/**
	 * Display order among siblings; department queries sort by this column and rows copy it into
	 * userIndex.
	 */
	@Column(name = "mindex")
	private int departIndex;
	/**
	 * Together with cid, ties the row to one account; batchJson writes the account's values, which
	 * are strings, into both columns.
	 */
	@Column(name = "vid")
	private int vid;
	@Column(name = "cid")
	private int cid;

	// 区分区内区外
	@Column(name = "specialg")
	private String specialG;

	/**
	 * Filled from the server's "s" key; the tongztx choose list and DepartSound keep only rows
	 * where it equals "1".
	 */
	@Column(name = "isshow")
	private String isShow;
	
	/**
	 * Short name from the "sm" key; under the tztx customization it replaces the full name in
	 * lists when non-empty, and DepartSound matches the keyword against it.
	 */
	@Column(name="abbdepartname")
	private String abbdepartName;
	
	/**
	 * Filled from "fax"; apart from being shown, getIMCacheDept6 reads a value of "1" here on a
	 * parent as the signal to end the path at that parent.
	 */
	@Column(name="fax")
	private String fax;

	/**
	 * Filled from the server's "ph" key and copied into department rows as their phone.
	 */
	@Column(name="departphone")
	private String departPhone;

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getDepartPid() {
		return departPid;
	}

	public void setDepartPid(String departPid) {
		this.departPid = departPid;
	}

	public int getDepartIndex() {
		return departIndex;
	}

	public void setDepartIndex(int departIndex) {
		this.departIndex = departIndex;
	}

	public int getVid() {
		return vid;
	}

	public void setVid(int vid) {
		this.vid = vid;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getSpecialG() {
		return specialG;
	}

	public void setSpecialG(String g) {
		specialG = g;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getAbbdepartName() {
		return abbdepartName;
	}

	public void setAbbdepartName(String abbdepartName) {
		this.abbdepartName = abbdepartName;
	}

	public String getDepartPhone() {
		return departPhone;
	}

	public void setDepartPhone(String departPhone) {
		this.departPhone = departPhone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}
	
	/**
	 * Covers only the id, name, parent, index, vid and cid columns.
	 */
	@Override
	public String toString() {
		return "DepartPojo{" +
				"departId='" + departId + '\'' +
				", departName='" + departName + '\'' +
				", departPid='" + departPid + '\'' +
				", departIndex=" + departIndex +
				", vid=" + vid +
				", cid=" + cid +
				'}';
	}

	/**
	 * Removes only the current account's departments, unlike batchJson, which clears the whole
	 * table before inserting.
	 */
	public static void deleteAll() {
		new Delete().from(DepartPojo.class)
				.where("cid = ? and vid = ?",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid()).execute();
	}

	/**
	 * Replaces the local department table with the server array in one transaction and mirrors id
	 * to name and id to parent into the dept_name and dept preferences. did, dname, mindex and the
	 * optional dpid are read only when the app version type is 4 or 5; for other types they stay
	 * null and 0 and the row gets dpid "1".
	 */
	public static void batchJson(JSONArray ja) {
		System.out.println("sync---开始同步部门"+ DateUtil.formatTimes(System.currentTimeMillis()));
		SharedPreferences.Editor sp = MyApp.getContext().getSharedPreferences("dept_name", Context.MODE_PRIVATE).edit();
		SharedPreferences.Editor sp_depart = MyApp.getContext().getSharedPreferences("dept", Context.MODE_PRIVATE).edit();
		int length = ja.length();
		// An empty array returns before anything is cleared, so the existing table and preferences
		// stay as they were.
		if (length == 0) {
			return;
		}
		// Clearing only stages the change in the editors; they are committed after the transaction
		// finishes, so a sync that throws leaves the stored preferences untouched.
		sp_depart.clear();
		sp.clear();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		try {
			ContentValues cv;
			SQLiteDatabase db = Cache.openDatabase();
			// Without setTransactionSuccessful, the endTransaction in finally rolls back the
			// delete and every insert together, so a failure part-way keeps the previous table.
			db.beginTransaction();
			try {
			// Deletes every row regardless of cid and vid.
			db.delete("t_depart", null, null);
			for (int i = 0; i < length; i++) {
				cv = new ContentValues();
				JSONObject obj = ja.getJSONObject(i);
				String did = null, dname = null, dpid = null;
				int mindex = 0;
				if(MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5){
				did = obj.getString("did");
				dname = obj.getString("dname");
				mindex = obj.getInt("mindex");
				// A missing dpid key becomes "1", so such departments hang directly under the
				// root.
				if (obj.has("dpid")) {
					dpid = obj.getString("dpid");
				}else{
					dpid ="1";
				}
				// Both preference maps are keyed by department id; a repeated did overwrites the
				// earlier value.
				sp.putString(did, dname);
				sp_depart.putString(did, dpid);
				}
				cv.put("did", did);
				cv.put("dname", dname);
				// A null or empty dpid is stored as "1" as well, which also covers the version
				// types that never read dpid.
				cv.put("dpid", TextUtils.isEmpty(dpid)?"1":dpid);
				cv.put("mindex", mindex);
				cv.put("vid", vid);
				cv.put("cid", cid);
				// Optional keys are written only when present and non-null; otherwise the column
				// stays NULL, and a NULL specialg fails the specialg != '0' filters used later
				// because SQL comparisons with NULL are never true.
				if (!obj.isNull("g")) {
					cv.put("specialg", obj.getString("g"));
				}
				if(!obj.isNull("sm")){
					cv.put("abbdepartname", obj.getString("sm"));
				}
				if(!obj.isNull("fax")){
					cv.put("fax", obj.getString("fax"));
				}
				if(!obj.isNull("ph")){
					cv.put("departphone", obj.getString("ph"));
				}
				if(!obj.isNull("s")){
					cv.put("isshow", obj.getString("s"));
				}
				db.insert("t_depart", null, cv);
			}
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			System.out.println("sync---结束同步部门"+DateUtil.formatTimes(System.currentTimeMillis()));
			// Reached only after the transaction committed, so the preferences change together
			// with the table.
			sp.commit();
			sp_depart.commit();
		} catch (Exception e) {
			Logger.e("同步部门失败"+e.getMessage());
		}
	}


	/**
	 * 取非根部门
	 */
	public static String getBaseDepartId4(String id) {
		// Finds the department to open first by walking down while a level holds exactly one child
		// department and no persons. Example: if "1" holds only department "10" and "10" holds two
		// departments, a call with "1" descends once and returns "10".
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		List<DepartPojo> departs = new Select().from(DepartPojo.class)
				.where("dpid=? and cid=? and vid=?", id, cid, vid).execute();
		List<EmployeePojo> persons = new Select().from(EmployeePojo.class)
				.where("did=? and cid=? and vid=?", id, cid, vid).execute();

		// With LYGDEPART_TYPE set to 1 and the lygs preference equal to "0", the stored lygrid
		// wins, defaulting to "1"; both queries above have already run by then.
		if (Constant.getValue("LYGDEPART_TYPE", 0) == 1) {
			SharedPreferences sp = MyApp.getContext().getSharedPreferences("lygdeparttype", Context.MODE_PRIVATE);
			if (sp.getString("lygs", "").equals("0")) {
				return sp.getString("lygrid", "1");
			}
		}

		// Nothing under id yields an empty string, which firstEmp4 and firstEmp5 turn into an
		// empty result.
		if (departs.size() == 0 && persons.size() == 0) {
			return "";
		}
		// A single person with no departments stops the walk at id; a single department continues
		// it from that department.
		if (departs.size() + persons.size() == 1) {
			if (departs.size() == 0) {
				return id;
			} else {
				id = departs.get(0).getDepartId();
				return getBaseDepartId4(id);
			}
		} else if (id.equals("1")) {
			return "1";
		} else {
			// Two or more entries under id end the walk at id itself.
			return id;
		}
	}

	public static EmpResult firstEmp4() {
		// Opens the first useful level below the root; an empty id gives an EmpResult with no rows
		// and its type left unset.
		EmpResult empResult = null;
		String bid = getBaseDepartId4("1");
		if (TextUtils.isEmpty(bid)) {
			empResult = new EmpResult();
			empResult.setRows(new ArrayList<EmpRow>());
		} else {
			empResult = DepartPojo.findEmployeeAndDep(bid);
		}
		return empResult;
	}

	public static EmpRow findEmployeeRow(String uname) {// 单个人员
		// Copies the first person with this uname in the current account into a person row, or
		// returns null when none matches. Unlike the list builders it sets no user index, uuid,
		// group id, flag or full letters.
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		EmployeePojo employee = new Select().from(EmployeePojo.class)
				.where("uname=? and cid=? and vid=?", uname, cid, vid)
				.executeSingle();
		if (employee != null) {
			EmpRow empRow = new EmpRow(0);
			empRow.setmId(employee.getId());
			empRow.setDepartId(employee.getDepartId());
			empRow.setName(employee.getName());
			empRow.setSubtitle(employee.getJob());
			empRow.setFax(employee.getFax());
			empRow.setMobile1(employee.getMobile1());
			empRow.setMobile2(employee.getMobile2());
			empRow.setMobile3(employee.getMobile3());
			empRow.setMobileshort1(employee.getS_mobile1());
			empRow.setMobileshort2(employee.getS_mobile2());
			empRow.setMobileshort3(employee.getS_mobile3());
			empRow.setOfficephone(employee.getOffficePhone());
			empRow.setHomephone(employee.getHomePhone());
			empRow.setMail(employee.getMail());
			empRow.setUname(employee.getUname());
			empRow.setOtherDeptIds(employee.getOtherDeptIds());
			empRow.setFirstLetter(employee.getFletter());
			empRow.setLevel(employee.getLevel());
			empRow.setIfbz(employee.getIfbz());
			return empRow;
		}
		return null;
	}

	public static void findSubDeparts(String departId, List<DepartPojo> subList) {
		// Appends every descendant of departId to subList in depth-first order, one query per
		// department visited; departId itself is not added and the list is filled only by side
		// effect.
		List<DepartPojo> subDepartList = new Select().from(DepartPojo.class)
				.where("cid = ? and vid = ? and dpid = ?",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(), departId)
				.execute();
		subList.addAll(subDepartList);
		if (subDepartList == null || subDepartList.size() <= 0) {
			return;
		}
		for (int i = 0, length = subDepartList.size(); i < length; i++) {
			// A department listed as its own parent would otherwise recurse without end; meeting
			// one ends the walk at this level.
			if (departId.equals(subDepartList.get(i).departId)) {
				return;
			}
			findSubDeparts(subDepartList.get(i).departId, subList);
		}
	}

	/**
	 * 根本人员从部门Id表中选取通过数字字符和汉字查找
	 */
	private static List<EmployeePojo> findEmployeeAndDep_CC2(String cid,
															 String vid, String mkeyword, String depids) {
		// Runs the ten-column keyword match limited to the departments in depids, sorted by first
		// letter. depids is spliced into the SQL text, so it must already be a comma-separated
		// list of quoted literals such as '12', '15'. The rid filter is added only when the app
		// root id is set and is not "1".
		List<EmployeePojo> returnPojo = null;
		String rootId = MyApp.getInstance().getRootId();
		if (!TextUtils.isEmpty(rootId)) {
			if ("1".equals(rootId)) {
				returnPojo = new Select().from(EmployeePojo.class)
						.where(likeEscaped("cid =? and vid=? and did in (" + depids+ ") and (name like ? "
								+ "or aletter like ? "
								+ "or mobile1 like ? or home_phone like ? or office_phone like ?  or mobile2 like ? or mobile3 like ? "
								+ "or s_mobile1 like ? or s_mobile2 like ? or s_mobile3 like ?)"),
								cid, vid, mkeyword, mkeyword, mkeyword,
								mkeyword, mkeyword, mkeyword, mkeyword,
								mkeyword, mkeyword, mkeyword)
						.orderBy("fletter").execute();
			} else {
				// Argument order follows the placeholders: cid, vid, rootId, then one keyword copy
				// for each of the ten like clauses.
				returnPojo = new Select().from(EmployeePojo.class)
						.where(likeEscaped("cid =? and vid=? and rid=? and did in (" + depids
								+ ") and (name like ? "
								+ "or aletter like ?"
								+ " or mobile1 like ? or home_phone like ? or office_phone like ?  or mobile2 like ? or mobile3 like ? "
								+ "or s_mobile1 like ? or s_mobile2 like ? or s_mobile3 like ?)"),
								cid, vid, rootId, mkeyword, mkeyword, mkeyword,
								mkeyword, mkeyword, mkeyword, mkeyword,
								mkeyword, mkeyword, mkeyword)
						.orderBy("fletter").execute();
			}
		} else {
			returnPojo = new Select().from(EmployeePojo.class)
					.where(likeEscaped("cid =? and vid=? and did in (" + depids + ") and (name like ? "
							+ "or aletter like ?"
							+ " or mobile1 like ? or home_phone like ? or office_phone like ?  or mobile2 like ? or mobile3 like ? "
							+ "or s_mobile1 like ? or s_mobile2 like ? or s_mobile3 like ?)"),
							cid, vid, mkeyword, mkeyword, mkeyword, mkeyword,
							mkeyword, mkeyword, mkeyword, mkeyword, mkeyword,
							mkeyword).orderBy("fletter").execute();
		}
		return returnPojo;
	}

	/**
	 * 根本人员从部门Id表中选取通过数字字符和汉字查找
	 */
	private static List<EmployeePojo> findEmployeeAndDep_CC(String cid,
															String vid, String mkeyword) {
		// Same match and rid rule as findEmployeeAndDep_CC2, over the whole account without a
		// department restriction.
		List<EmployeePojo> returnPojo = null;
		String rootId = MyApp.getInstance().getRootId();
		if (!TextUtils.isEmpty(rootId)) {
			if ("1".equals(rootId)) {
				returnPojo = new Select().from(EmployeePojo.class)
						.where(likeEscaped("cid =? and vid=? and (name like ? "
								+ "or aletter like ?"
								+ " or mobile1 like ? or home_phone like ? or office_phone like ?  or mobile2 like ? or mobile3 like ? "
								+ "or s_mobile1 like ? or s_mobile2 like ? or s_mobile3 like ?)"),
								cid, vid, mkeyword, mkeyword, mkeyword,
								mkeyword, mkeyword, mkeyword, mkeyword,
								mkeyword, mkeyword, mkeyword)
						.orderBy("fletter").execute();
			} else {
				returnPojo = new Select().from(EmployeePojo.class)
						.where(likeEscaped("cid =? and vid=? and rid=? and (name like ? "
								+ "or aletter like ?"
								+ " or mobile1 like ? or home_phone like ? or office_phone like ?  or mobile2 like ? or mobile3 like ? "
								+ "or s_mobile1 like ? or s_mobile2 like ? or s_mobile3 like ?)"),
								cid, vid, rootId, mkeyword, mkeyword, mkeyword,
								mkeyword, mkeyword, mkeyword, mkeyword,
								mkeyword, mkeyword, mkeyword)
						.orderBy("fletter").execute();
			}
		} else {
			returnPojo = new Select().from(EmployeePojo.class)
					.where(likeEscaped("cid =? and vid=? and (name like ? "
							+ "or aletter like ?"
							+ " or mobile1 like ? or home_phone like ? or office_phone like ?  or mobile2 like ? or mobile3 like ? "
							+ "or s_mobile1 like ? or s_mobile2 like ? or s_mobile3 like ?)"),
							cid, vid, mkeyword, mkeyword, mkeyword, mkeyword,
							mkeyword, mkeyword, mkeyword, mkeyword, mkeyword,
							mkeyword).orderBy("fletter").execute();
		}
		return returnPojo;
	}

	public static List<EmpRow> findEmployeeAndDep(String deptId, String keyword) {
		// Keyword search over persons, across the account when deptId is null or inside deptId and
		// all its descendants otherwise. Which specialg rows are visible depends on the
		// customization id, and the tztx customization also drops persons whose level getLevel
		// rejects. keyword must not be null.
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		// 用来筛选不同客户的优先权
		String customized = MyApp.getInstance().getCustomizedID();
		// Escapes for LIKE with '/' as the escape character; '/' is doubled first so the slashes
		// added next are not doubled again. Example: "a_b%" becomes "%a/_b/%%" once wrapped below.
		keyword = keyword.replaceAll("/", "//");
		keyword = keyword.replaceAll("\\%", "/%");// 如果包含有"%"符号，就在它的前面再加一个斜杠"/"
		keyword = keyword.replaceAll("\\_", "/_");// 如果包含有"_"符号，就在它的前面再加一个斜杠"/"
		keyword = keyword.replaceAll("\\(", "/(");
		keyword = keyword.replaceAll("\\)", "/)");
		// The surrounding % signs make it a contains match; likeEscaped then appends escape '/' to
		// every like clause.
		keyword = "%" + keyword + "%";
		List<EmployeePojo> empList = null;
		String rootId = MyApp.getInstance().getRootId();
		if (deptId == null) {
			// Under ntcc with root "1", an empty account G limits the search to rows whose
			// specialg is the empty string and a set G applies no specialg filter; any other root
			// goes through findEmployeeAndDep_CC.
			if ("ntcc".equals(customized)) {
				if (!TextUtils.isEmpty(rootId) && "1".equals(rootId)) {
					if (TextUtils.isEmpty(MyApp.getInstance().getAccount()
							.getG())) {
						empList = new Select()
								.from(EmployeePojo.class)
								.where(likeEscaped("cid =? and vid=? and specialg=? and ("
										+ "name like ?" + " or aletter like ?"
										+ " or mobile1 like ?" + " or home_phone like ?"
										+ " or office_phone like ? "
										+ " or mobile2 like ?"
										+ " or mobile3 like ?"
										+ " or s_mobile1 like ? "
										+ "or s_mobile2 like ?"
										+ " or s_mobile3 like ?" + ")"), cid,
										vid, "", keyword, keyword, keyword,
										keyword, keyword, keyword, keyword,
										keyword, keyword, keyword)
								.orderBy("fletter").execute();
					} else {
						empList = new Select()
								.from(EmployeePojo.class)
								.where(likeEscaped("cid =? and vid=?  and (" + "name like ?"
										+ " or aletter like ?"
										+ " or mobile1 like ?"
										+ " or home_phone like ?"
										+ " or office_phone like ? "
										+ " or mobile2 like ?"
										+ " or mobile3 like ?"
										+ " or s_mobile1 like ? "
										+ "or s_mobile2 like ?"
										+ " or s_mobile3 like ?" + ")"), cid,
										vid, keyword, keyword, keyword,
										keyword, keyword, keyword, keyword,
										keyword, keyword, keyword)
								.orderBy("fletter").execute();
					}
				} else {
					empList = findEmployeeAndDep_CC(cid, vid, keyword);
				}
			} else {
				// Other customizations hide specialg "0"; rows whose specialg is NULL also fail
				// the != test and are left out.
				empList = new Select()
						.from(EmployeePojo.class)
						.where(likeEscaped("cid =? and vid=? and specialg!=? and ("
								+ "name like ?" + " or aletter like ?"
								+ " or mobile1 like ?" + " or home_phone like ?"
								+ " or office_phone like ? "
								+ " or mobile2 like ?" + " or mobile3 like ?"
								+ " or s_mobile1 like ? "
								+ "or s_mobile2 like ?" + " or s_mobile3 like ?"
								+ ")"), cid, vid, "0", keyword, keyword, keyword,
								keyword, keyword, keyword, keyword, keyword,
								keyword, keyword).orderBy("fletter").execute();
			}
		} else {
			// Collects the department and all its descendants so persons in sub-departments match
			// too. Example: "12" with children "15" and "16" gives the IN list '12', '15', '16'.
			List<DepartPojo> subList = new ArrayList<DepartPojo>();
			findSubDeparts(deptId, subList);
			int size = subList.size();
			String depids = sqlLiteral(deptId);
			for (int i = 0; i < size; i++) {
				depids += ", " + sqlLiteral(subList.get(i).departId);
			}
			if ("ntcc".equals(customized)) {
				if (!TextUtils.isEmpty(rootId) && "1".equals(rootId)) {
					if (TextUtils.isEmpty(MyApp.getInstance().getAccount()
							.getG())) {
						empList = new Select()
								.from(EmployeePojo.class)
								.where(likeEscaped("cid =? and vid=? and specialg=? and did in ("
										+ depids
										+ ") and (name like ? "
										+ "or aletter like ?"
										+ " or mobile1 like ? or home_phone like ? or office_phone like ?  or mobile2 like ? or mobile3 like ? "
										+ "or s_mobile1 like ? or s_mobile2 like ? or s_mobile3 like ?)"),
										cid, vid, "", keyword, keyword,
										keyword, keyword, keyword, keyword,
										keyword, keyword, keyword, keyword)
								.orderBy("fletter").execute();
					} else {
						empList = new Select()
								.from(EmployeePojo.class)
								.where(likeEscaped("cid =? and vid=? and did in ("
										+ depids
										+ ") and (name like ? "
										+ "or aletter like ?"
										+ " or mobile1 like ? or home_phone like ? or office_phone like ?  or mobile2 like ? or mobile3 like ? "
										+ "or s_mobile1 like ? or s_mobile2 like ? or s_mobile3 like ?)"),
										cid, vid, keyword, keyword,
										keyword, keyword, keyword, keyword,
										keyword, keyword, keyword, keyword)
								.orderBy("fletter").execute();
					}
				} else {
					empList = findEmployeeAndDep_CC2(cid, vid, keyword, depids);
				}
			} else {
				empList = new Select()
						.from(EmployeePojo.class)
						.where(likeEscaped("cid =? and vid=? and specialg!=? and did in ("
								+ depids
								+ ") and (name like ? "
								+ "or aletter like ?"
								+ " or mobile1 like ? or home_phone like ? or office_phone like ?  or mobile2 like ? or mobile3 like ? "
								+ "or s_mobile1 like ? or s_mobile2 like ? or s_mobile3 like ?)"),
								cid, vid, "0", keyword, keyword, keyword,
								keyword, keyword, keyword, keyword, keyword,
								keyword, keyword).orderBy("fletter").execute();
			}
		}
		// Every match becomes a person row; this search adds no department rows.
		List<EmpRow> resultList = new ArrayList<EmpRow>();
		for (EmployeePojo employee : empList) {
			EmpRow empRow = new EmpRow(0);
			empRow.setDepartId(employee.getDepartId());
			empRow.setmId(employee.getId());
			empRow.setName(employee.getName());
			empRow.setSubtitle(employee.getJob());
			empRow.setFax(employee.getFax());
			empRow.setMobile1(employee.getMobile1());
			empRow.setMobile2(employee.getMobile2());
			empRow.setMobile3(employee.getMobile3());
			empRow.setMobileshort1(employee.getS_mobile1());
			empRow.setMobileshort2(employee.getS_mobile2());
			empRow.setMobileshort3(employee.getS_mobile3());
			empRow.setOfficephone(employee.getOffficePhone());
			empRow.setHomephone(employee.getHomePhone());
			empRow.setMail(employee.getMail());
			empRow.setOtherDeptIds(employee.getOtherDeptIds());
			empRow.setFirstLetter(employee.getFletter());
			empRow.setUname(employee.getUname());
			empRow.setLevel(employee.getLevel());
			empRow.setUuId(employee.getUuid());
			empRow.setGroupId(employee.getGroupId());
			empRow.setIfbz(employee.getIfbz());
			if ("tztx".equals(customized)) {// tztx客户具有级别，只显示0级的人
				int level = getLevel(employee.getLevel());
				if (level == 0) {
					resultList.add(empRow);
				}
			} else {
				resultList.add(empRow);
			}
		}
		return resultList;
	}

	public static EmpResult findEmployeeAndDep(String deptId) {
		// Builds one level of the directory: persons in deptId sorted by first letter, then child
		// departments sorted by mindex. The type tells the view what the list holds: 0 persons
		// only, 1 departments only, 2 both.
		EmpResult empResult = new EmpResult();
		List<EmpRow> resultList = new ArrayList<EmpRow>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		// 用来筛选不同客户的优先权
		String customized = MyApp.getInstance().getCustomizedID();
		List<EmployeePojo> empList = null;
		if ("ntcc".equals(customized)) {
			// Under ntcc an empty account G limits both persons and departments to rows whose
			// specialg is the empty string; a set G applies no specialg filter.
			if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getG())) {
				empList = new Select().from(EmployeePojo.class)
						.where("did=? and cid=? and vid=? and specialg=?",
								deptId, cid, vid, "")
						.orderBy("fletter").execute();
			} else {
				empList = new Select()
						.from(EmployeePojo.class)
						.where("did=? and cid=? and vid=? ", deptId, cid, vid)
						.orderBy("fletter").execute();
			}
		} else {
			// The root lists only persons whose did is "1". Other departments also include
			// part-timers whose others field has an entry with this did.
			if (deptId.equals("1")) {
				empList = new Select()
						.from(EmployeePojo.class)
						.where("cid=? and vid=? and did=? and specialg!=?",
								cid, vid, deptId, "0").orderBy("fletter")
						.execute();
			} else {
				// 兼职其他部门的人员不只显示其他部门下面的人员，还要显示该部门下的人员
				empList = new Select()
						.from(EmployeePojo.class)
						.where("cid=? and vid=? and (did=? or others like ?) and specialg!=?",
								cid, vid, deptId, "%\"did\":\"" + deptId + "\"%", "0")
								.orderBy("fletter").execute();
			}
		}
		// personCount below is taken from empList, so persons dropped by the tztx level filter
		// still count toward the type.
		for (EmployeePojo employee : empList) {
			EmpRow empRow = new EmpRow(0);
			empRow.setmId(employee.getId());
			empRow.setDepartId(employee.getDepartId());
			empRow.setName(employee.getName());
			empRow.setSubtitle(employee.getJob());
			empRow.setFax(employee.getFax());
			empRow.setMobile1(employee.getMobile1());
			empRow.setMobile2(employee.getMobile2());
			empRow.setMobile3(employee.getMobile3());
			empRow.setMobileshort1(employee.getS_mobile1());
			empRow.setMobileshort2(employee.getS_mobile2());
			empRow.setMobileshort3(employee.getS_mobile3());
			empRow.setOfficephone(employee.getOffficePhone());
			empRow.setHomephone(employee.getHomePhone());
			empRow.setMail(employee.getMail());
			empRow.setUname(employee.getUname());
			empRow.setOtherDeptIds(employee.getOtherDeptIds());
			empRow.setFirstLetter(employee.getFletter());
			empRow.setUserIndex(employee.getUserIndex());// 增加排序
			empRow.setAllLetter(employee.getAletter());
			empRow.setFlag(employee.getFlag());
			empRow.setLevel(employee.getLevel());
			empRow.setIfbz(employee.getIfbz());
			if ("tztx".equals(customized)) {// tztx客户具有级别，只显示0级的人
				int level = getLevel(employee.getLevel());
				if (level == 0) {
					resultList.add(empRow);
				}
			} else {
				resultList.add(empRow);
			}

		}
		int personCount = empList.size();
		List<DepartPojo> departList = null;
		if ("ntcc".equals(customized)) {
			if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getG())) {
				departList = new Select()
						.from(DepartPojo.class)
						.where("dpid=? and cid=? and vid=? and specialg =?",
								deptId, cid, vid, "").orderBy("mindex")
						.execute();
			} else {
				departList = new Select()
						.from(DepartPojo.class)
						.where("dpid=? and cid=? and vid=?", deptId, cid, vid)
						.orderBy("mindex").execute();
			}
		} else {
			// Outside ntcc, child departments follow the same specialg != "0" rule as persons.
			departList = new Select()
					.from(DepartPojo.class)
					.where("dpid=? and cid=? and vid=? and specialg !=?",
							deptId, cid, vid, "0").orderBy("mindex").execute();
		}
		for (DepartPojo depart : departList) {
			EmpRow empRow = new EmpRow(1);
			empRow.setDepartId(depart.getDepartId());
			empRow.setmId(depart.getId());
			empRow.setName(depart.getDepartName());
			try {
				// The tztx customization shows the short name when one exists; fax and phone are
				// copied only onto department rows.
				if ("tztx".equals(customized)) {
					if (!TextUtils.isEmpty(depart.getAbbdepartName())) {
						empRow.setName(depart.getAbbdepartName());
					}
				}
				empRow.setFaxDepart(depart.getFax());
				empRow.setPhoneDepart(depart.getDepartPhone());
			} catch (Exception e) {
				e.printStackTrace();
			}
			empRow.setUserIndex(depart.getDepartIndex());// 增加排序
			resultList.add(empRow);
		}
		int departCount = departList.size();
		int mType = 0; // 0全部显示人员 1全部显示部门 2都显示
		if (personCount > 0 && departCount > 0) {
			mType = 2;
		} else {
			mType = departCount > 0 ? 1 : 0;
		}
		empResult.setRows(resultList);
		empResult.setType(mType);
		return empResult;
	}

	// 查找部门下所有领导
	public static List<EmpRow> findAllLeader(String deptId) {
		// Lists persons directly in deptId whose islead column is 1, ordered by mindex, with no
		// customization or level filter and no part-time members.
		List<EmpRow> resultList = new ArrayList<EmpRow>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		List<EmployeePojo> empList = null;
		empList = new Select()
				.from(EmployeePojo.class)
				.where("did=? and cid=? and vid=? and islead = 1", deptId, cid,
						vid).orderBy("mindex").execute();
		for (EmployeePojo employee : empList) {
			EmpRow empRow = new EmpRow(0);
			empRow.setmId(employee.getId());
			empRow.setDepartId(employee.getDepartId());
			empRow.setName(employee.getName());
			empRow.setSubtitle(employee.getJob());
			empRow.setFax(employee.getFax());
			empRow.setMobile1(employee.getMobile1());
			empRow.setMobile2(employee.getMobile2());
			empRow.setMobile3(employee.getMobile3());
			empRow.setMobileshort1(employee.getS_mobile1());
			empRow.setMobileshort2(employee.getS_mobile2());
			empRow.setMobileshort3(employee.getS_mobile3());
			empRow.setOfficephone(employee.getOffficePhone());
			empRow.setHomephone(employee.getHomePhone());
			empRow.setMail(employee.getMail());
			empRow.setUname(employee.getUname());
			empRow.setOtherDeptIds(employee.getOtherDeptIds());
			empRow.setFirstLetter(employee.getFletter());
			empRow.setUserIndex(employee.getUserIndex());// 增加排序
			empRow.setFlag(employee.getFlag());
			empRow.setLevel(employee.getLevel());
			empRow.setIfbz(employee.getIfbz());
			resultList.add(empRow);
		}

		return resultList;
	}

	public static EmpResult findEmployeeSecond(String deptId) {
		// Builds one level with child departments first, ordered by mindex, then persons ordered
		// by mindex, including part-timers whose others JSON names deptId. The type is 2 when both
		// exist, 1 when only departments exist, and 0 otherwise, which includes the persons-only
		// case.
		EmpResult empResult = new EmpResult();
		List<EmpRow> resultList = new ArrayList<EmpRow>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		String customized = MyApp.getInstance().getCustomizedID();
		List<DepartPojo> departList = null;
		if ("ntcc".equals(customized)) {
			if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getG())) {
				departList = new Select()
						.from(DepartPojo.class)
						.where("dpid=? and cid=? and vid=? and specialg=?",
								deptId, cid, vid, "").orderBy("mindex")
						.execute();
			} else {
				departList = new Select()
						.from(DepartPojo.class)
						.where("dpid=? and cid=? and vid=? ", deptId, cid, vid)
						.orderBy("mindex").execute();
			}
		} else {
			departList = new Select().from(DepartPojo.class)
					.where("dpid=? and cid=? and vid=?", deptId, cid, vid)
					.orderBy("mindex").execute();
		}
		for (DepartPojo depart : departList) {
			EmpRow empRow = new EmpRow(1);
			empRow.setDepartId(depart.getDepartId());
			empRow.setmId(depart.getId());
			empRow.setName(depart.getDepartName());
			try {
				if ("tztx".equals(customized)) {
					if (!TextUtils.isEmpty(depart.getAbbdepartName())) {
						empRow.setName(depart.getAbbdepartName());
					}
				}
				empRow.setFaxDepart(depart.getFax());
				empRow.setPhoneDepart(depart.getDepartPhone());
			} catch (Exception e) {
				e.printStackTrace();
			}
			empRow.setUserIndex(depart.getDepartIndex());// 增加排序
			resultList.add(empRow);
		}

		// Only a 0 or 1 flag for whether any department was found, used for the type at the end.
		int departCount = 0;
		if (departList.size() > 0) {
			departCount = 1;
		}
		List<EmployeePojo> empList = null;
		if ("1".equals(deptId)) {
			empList = new Select().from(EmployeePojo.class)
					.where("cid=? and vid=? and (did=? or others like ?)", cid,
							vid, deptId, deptId).orderBy("mindex").execute();
		} else {
			if ("ntcc".equals(customized)) {
				if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getG())) {
					// The others column holds JSON text; for id 12 the pattern %"did":"12"%
					// matches any row whose text contains that exact did pair, which is how
					// part-time members of this department are found.
					empList = new Select()
							.from(EmployeePojo.class)
							.where("cid=? and vid=? and (did=? or others like ?) and specialg =?",
									cid, vid, deptId, "%\"did\":\"" + deptId + "\"%", "")
									.orderBy("mindex").execute();
				} else {
					empList = new Select()
							.from(EmployeePojo.class)
							.where("cid=? and vid=? and (did=? or others like ?)",
									cid, vid, deptId, "%\"did\":\"" + deptId + "\"%")
							.orderBy("mindex").execute();
				}
			} else {
				empList = new Select()
						.from(EmployeePojo.class)
						.where("cid=? and vid=? and (did=? or others like ?)",
								cid, vid, deptId, "%\"did\":\"" + deptId + "\"%")
						.orderBy("mindex").execute();
			}
		}

		for (EmployeePojo employee : empList) {
			EmpRow empRow = new EmpRow(0);
			empRow.setmId(employee.getId());
			empRow.setDepartId(employee.getDepartId());
			empRow.setName(employee.getName());
			empRow.setSubtitle(employee.getJob());
			empRow.setFax(employee.getFax());
			empRow.setMobile1(employee.getMobile1());
			empRow.setMobile2(employee.getMobile2());
			empRow.setMobile3(employee.getMobile3());
			empRow.setMobileshort1(employee.getS_mobile1());
			empRow.setMobileshort2(employee.getS_mobile2());
			empRow.setMobileshort3(employee.getS_mobile3());
			empRow.setOfficephone(employee.getOffficePhone());
			empRow.setHomephone(employee.getHomePhone());
			empRow.setMail(employee.getMail());
			empRow.setUname(employee.getUname());
			empRow.setFirstLetter(employee.getFletter());
			empRow.setUserIndex(employee.getUserIndex());// 增加排序
			empRow.setAllLetter(employee.getAletter());
			empRow.setFlag(employee.getFlag());
			empRow.setLevel(employee.getLevel());
			empRow.setIfbz(employee.getIfbz());
			if ("tztx".equals(customized)) {// tztx客户具有级别，只显示0级的人
				int level = getLevel(employee.getLevel());
				if (level == 0) {
				} else {
					// Skipping here also means a filtered person never reaches the others, group
					// and uuid setters below.
					continue;
				}
			}
			empRow.setOtherDeptIds(employee.getOtherDeptIds());
			empRow.setGroupId(employee.getGroupId());
			empRow.setUuId(employee.getUuid());
			// ggtx客户增加兼职职务
			if ("ggtx".equals(customized)) {
				// Only the first entry of the others "data" array is used: the subtitle becomes
				// job, "/", that department's name and the entry's title. Example: job "Engineer",
				// department "Finance", title "Lead" gives "Engineer/FinanceLead"; an unknown
				// department leaves the subtitle as the job.
				if (!TextUtils.isEmpty(employee.getOtherDeptIds())) {
					try {
						JSONObject json = new JSONObject(
								employee.getOtherDeptIds());
						JSONArray ja = json.getJSONArray("data");
						if (ja.length() > 0) {
							String deptid = ja.getJSONObject(0).getString(
									"did");
							String title = "";
							if (!ja.getJSONObject(0).isNull("title")) {
								title = ja.getJSONObject(0).getString("title");
							}
							DepartPojo depart = new Select()
									.from(DepartPojo.class)
									.where("did=? and cid=? and vid=?", deptid,
											MyApp.getInstance().getAccount()
													.getCid(),
											MyApp.getInstance().getAccount()
													.getVid()).executeSingle();
							if (depart != null) {
								empRow.setSubtitle(employee.getJob() + "/"
										+ depart.getDepartName() + title);
							}
						}
					} catch (JSONException e) {
						// Malformed JSON or a missing did key only prints the trace; the row is
						// still added with its plain subtitle.
						e.printStackTrace();
					}
				}
			} else {
				Constant.getValue("PARTTIME_POSITION", 0);
			}
			// The tongztx customization replaces the row's sort index with the one stored for
			// deptId in the others JSON.
			if ("tongztx".equals(customized)) {
				DepartPojo.getOtherDepart(empRow, deptId);
			}
			resultList.add(empRow);
		}
		int personCount = 0;
		if (empList.size() > 0 && departCount > 0) {
			personCount = 2;
		} else if (empList.size() == 0) {
			personCount = departCount;
		}
		empResult.setRows(resultList);
		empResult.setType(personCount);
		return empResult;
	}
	/**
     * 获取用户排序
     */
    public static void getOtherDepart(EmpRow row,String deptId){
    	// Expects others JSON shaped as an object whose "data" array holds entries with "did" and
    	// "sort". Every entry whose did equals deptId and whose sort is non-zero sets userIndex,
    	// so the last such entry wins and a sort of 0 keeps the person's own index. A missing key
    	// throws JSONException, which ends the scan with whatever was already set.
    	if (!TextUtils.isEmpty(row.getOtherDeptIds())) {
			try {
				JSONObject json = new JSONObject(row.getOtherDeptIds());
				JSONArray ja = json.getJSONArray("data");
				if (ja.length() > 0) {
					for (int i = 0; i < ja.length(); i++) {
						JSONObject obj = ja.getJSONObject(i);
						String did = obj.getString("did");
						if (did.equals(deptId)) {
							if (obj.getInt("sort") != 0) {
								row.setUserIndex(obj.getInt("sort"));
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
    }
	
	public static EmpResult findAllEmployee() {
		// Lists every person of the account sorted by first letter as person rows, with type 0 and
		// no customization, level or ifchoose filter.
		EmpResult empResult = new EmpResult();
		List<EmpRow> resultList = new ArrayList<EmpRow>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		List<EmployeePojo> empList = new Select().from(EmployeePojo.class)
				.where("cid=? and vid=?", cid, vid).orderBy("fletter").execute();
		for (EmployeePojo employee : empList) {
			EmpRow empRow = new EmpRow(0);
			empRow.setmId(employee.getId());
			empRow.setDepartId(employee.getDepartId());
			empRow.setName(employee.getName());
			empRow.setSubtitle(employee.getJob());
			empRow.setFax(employee.getFax());
			empRow.setMobile1(employee.getMobile1());
			empRow.setMobile2(employee.getMobile2());
			empRow.setMobile3(employee.getMobile3());
			empRow.setMobileshort1(employee.getS_mobile1());
			empRow.setMobileshort2(employee.getS_mobile2());
			empRow.setMobileshort3(employee.getS_mobile3());
			empRow.setOfficephone(employee.getOffficePhone());
			empRow.setHomephone(employee.getHomePhone());
			empRow.setMail(employee.getMail());
			empRow.setUname(employee.getUname());
			empRow.setOtherDeptIds(employee.getOtherDeptIds());
			empRow.setFirstLetter(employee.getFletter());
			empRow.setUserIndex(employee.getUserIndex());// 增加排序
			empRow.setAllLetter(employee.getAletter());
			empRow.setFlag(employee.getFlag());
			empRow.setLevel(employee.getLevel());
			empRow.setUuId(employee.getUuid());
			empRow.setIfbz(employee.getIfbz());
			resultList.add(empRow);
		}
		int personCount = empList.size();
		empResult.setRows(resultList);
		empResult.setType(0);
		return empResult;
	}

	public static EmpResult findAllEmployeeLevel() {
		// Like findAllEmployee but limited to persons whose level appears in the account's
		// comma-separated levels string.
		EmpResult empResult = new EmpResult();
		List<EmpRow> resultList = new ArrayList<EmpRow>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		// Example: levels "1, 3" gives placeholders "?, ?" and arguments cid, vid, "1", "3", the
		// space removed by levelArgs.
		String[] levels = splitLevels(MyApp.getInstance().getAccount().getLevels());
		List<EmployeePojo> empList = new Select()
				.from(EmployeePojo.class)
				.where("cid=? and vid=? and level in ("
						+ placeholders(levels.length) + ")",
						levelArgs(cid, vid, levels)).orderBy("fletter").execute();
		for (EmployeePojo employee : empList) {
			EmpRow empRow = new EmpRow(0);
			empRow.setmId(employee.getId());
			empRow.setDepartId(employee.getDepartId());
			empRow.setName(employee.getName());
			empRow.setSubtitle(employee.getJob());
			empRow.setFax(employee.getFax());
			empRow.setMobile1(employee.getMobile1());
			empRow.setMobile2(employee.getMobile2());
			empRow.setMobile3(employee.getMobile3());
			empRow.setMobileshort1(employee.getS_mobile1());
			empRow.setMobileshort2(employee.getS_mobile2());
			empRow.setMobileshort3(employee.getS_mobile3());
			empRow.setOfficephone(employee.getOffficePhone());
			empRow.setHomephone(employee.getHomePhone());
			empRow.setMail(employee.getMail());
			empRow.setUname(employee.getUname());
			empRow.setOtherDeptIds(employee.getOtherDeptIds());
			empRow.setFirstLetter(employee.getFletter());
			empRow.setUserIndex(employee.getUserIndex());// 增加排序
			empRow.setAllLetter(employee.getAletter());
			empRow.setFlag(employee.getFlag());
			empRow.setLevel(employee.getLevel());
			empRow.setIfbz(employee.getIfbz());
			resultList.add(empRow);
		}
		int personCount = empList.size();
		empResult.setRows(resultList);
		empResult.setType(0);
		return empResult;
	}

	/**
	 * 从人员或部门逐级向上刷新IMCache中的部门选中状态
	 * 
	 * @param uname 人员账号或部门id
	 */
	public static void getIMCacheDept(String uname) {
		// Recomputes IMCache selection state bottom-up after a change. A person's uname, among
		// persons with ifchoose 0, triggers a recount of that person's department and the walk
		// continues with the department id; a department id triggers ChooseEmployeeUp on it and
		// continues with its parent. The walk ends when neither lookup finds a row.
		EmployeePojo pojo = new Select()
				.from(EmployeePojo.class)
				.where("cid = ? and vid = ? and ifchoose= 0 and uname = ?",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(), uname)
				.executeSingle();
		DepartPojo dp = null;
		if (pojo != null) {
			ChooseEmployeePersons(pojo.getDepartId());
			// The department id is passed back in as uname; it resolves through the department
			// branch unless some person's uname equals it.
			getIMCacheDept(pojo.getDepartId());
		} else {
			dp = new Select()
					.from(DepartPojo.class)
					.where("cid = ? and vid = ? and did = ?",
							MyApp.getInstance().getAccount().getCid(),
							MyApp.getInstance().getAccount().getVid(), uname)
					.executeSingle();
			if (dp != null) {
				ChooseEmployeeUp(dp.getDepartId());
				getIMCacheDept(dp.getDepartPid());
			}
		}
	}

	/**
	 * 选择人员时加载部门下的人员和子部门，并标记选中状态
	 */
	public static EmpResult ChooseEmployeeSecond(String deptId) {
		// Rows carry checked and partly selected marks read from IMCache; persons come first, then
		// child departments.
		EmpResult empResult = new EmpResult();
		List<EmpRow> resultList = new ArrayList<EmpRow>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		List<EmployeePojo> empList = null;

		if ("1".equals(deptId)) {
			empList = new Select()
					.from(EmployeePojo.class)
					.where("cid=? and vid=? and did=? and ifchoose= 0", cid,
							vid, deptId).orderBy("mindex").execute();
		} else {
			empList = new Select()
					.from(EmployeePojo.class)
					.where("cid=? and vid=? and did=? and ifchoose= 0", cid,
							vid, deptId).orderBy("mindex").execute();
		}
		// Persons get a checked flag only when IMCache holds an entry for their uname;
		// second_choose is always cleared for persons.
		for (EmployeePojo employee : empList) {
			EmpRow empRow = new EmpRow(0);
			empRow.setmId(employee.getId());
			empRow.setDepartId(employee.getDepartId());
			empRow.setName(employee.getName());
			empRow.setSubtitle(employee.getJob());
			empRow.setFax(employee.getFax());
			empRow.setMobile1(employee.getMobile1());
			empRow.setMobile2(employee.getMobile2());
			empRow.setMobile3(employee.getMobile3());
			empRow.setMobileshort1(employee.getS_mobile1());
			empRow.setMobileshort2(employee.getS_mobile2());
			empRow.setMobileshort3(employee.getS_mobile3());
			empRow.setOfficephone(employee.getOffficePhone());
			empRow.setHomephone(employee.getHomePhone());
			empRow.setMail(employee.getMail());
			empRow.setUname(employee.getUname());
			empRow.setFirstLetter(employee.getFletter());
			empRow.setUserIndex(employee.getUserIndex());// 增加排序
			empRow.setAllLetter(employee.getAletter());
			empRow.setFlag(employee.getFlag());
			empRow.setLevel(employee.getLevel());
			empRow.setIfbz(employee.getIfbz());
			empRow.setOtherDeptIds(employee.getOtherDeptIds());
			empRow.setSecond_choose("");
			if (IMCache.getInstance().isdeptCheck(employee.getUname())) {
				empRow.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(employee.getUname()));
			}
			empRow.setGroupId(employee.getGroupId());
			resultList.add(empRow);
		}
		int personCount = empList.size();
		List<DepartPojo> departList = null;
		String customized = MyApp.getInstance().getCustomizedID();
		// tongztx lists only departments with isshow "1"; ntcc with an empty account G lists only
		// specialg ""; the rest list all children.
		if ("tongztx".equals(customized)) {
			// For the root, the first child of "1" by mindex is stepped over and its own children
			// are listed; if "1" has no child the query falls back to the children of "1".
			if ("1".equals(deptId)) {
				DepartPojo dep = new Select()
						.from(DepartPojo.class)
						.where("dpid=? and cid=? and vid=? and isshow=?",
								deptId, cid, vid, "1").orderBy("mindex")
						.executeSingle();
				if (dep != null) {
					departList = new Select()
							.from(DepartPojo.class)
							.where("dpid=? and cid=? and vid=? and isshow=?",
									dep.getDepartId(), cid, vid, "1")
							.orderBy("mindex").execute();
				} else {
					departList = new Select()
							.from(DepartPojo.class)
							.where("dpid=? and cid=? and vid=? and isshow=?",
									deptId, cid, vid, "1").orderBy("mindex")
							.execute();
				}
			} else {
				departList = new Select()
						.from(DepartPojo.class)
						.where("dpid=? and cid=? and vid=? and isshow=?",
								deptId, cid, vid, "1").orderBy("mindex")
						.execute();
			}
		} else if ("ntcc".equals(customized)
				&& TextUtils.isEmpty(MyApp.getInstance().getAccount().getG())) {
			if ("1".equals(deptId)) {
				DepartPojo dep = new Select().from(DepartPojo.class)
						.where("dpid=? and cid=? and vid=? and specialg=?",
								deptId, cid, vid, "")
						.orderBy("mindex").executeSingle();
				if (dep != null) {
					departList = new Select()
							.from(DepartPojo.class)
							.where("dpid=? and cid=? and vid=? and specialg=?",
									dep.getDepartId(), cid, vid, "")
							.orderBy("mindex").execute();
				} else {
					departList = new Select()
							.from(DepartPojo.class)
							.where("dpid=? and cid=? and vid=?  and specialg=?",
									deptId, cid, vid, "").orderBy("mindex")
							.execute();
				}
			} else {
				departList = new Select()
						.from(DepartPojo.class)
						.where("dpid=? and cid=? and vid=? and specialg=?",
								deptId, cid, vid, "").orderBy("mindex")
						.execute();
			}
		} else {
			// Same root step-over as above, without extra filters.
			if ("1".equals(deptId)) {
				DepartPojo dep = new Select().from(DepartPojo.class)
						.where("dpid=? and cid=? and vid=?", deptId, cid, vid)
						.orderBy("mindex").executeSingle();
				if (dep != null) {
					departList = new Select()
							.from(DepartPojo.class)
							.where("dpid=? and cid=? and vid=?",
									dep.getDepartId(), cid, vid)
							.orderBy("mindex").execute();
				} else {
					departList = new Select()
							.from(DepartPojo.class)
							.where("dpid=? and cid=? and vid=?", deptId, cid,
									vid).orderBy("mindex").execute();
				}
			} else {
				departList = new Select()
						.from(DepartPojo.class)
						.where("dpid=? and cid=? and vid=?", deptId, cid, vid)
						.orderBy("mindex").execute();
			}
		}

		for (DepartPojo depart : departList) {
			EmpRow empRow = new EmpRow(1);
			empRow.setDepartId(depart.getDepartId());
			empRow.setmId(depart.getId());
			empRow.setName(depart.getDepartName());
			empRow.setUserIndex(depart.getDepartIndex());// 增加排序
			if (IMCache.getInstance().isdeptCheck(depart.getDepartId()))
				empRow.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(depart.getDepartId()));
			// A partly selected child marks its parent partly selected as well, so the partial
			// state shows one level up while the list is built.
			if (IMCache.getInstance().ischooseSecond(depart.getDepartId())) {
				IMCache.getInstance().putdeptSecond(depart.getDepartPid());
				empRow.setSecond_choose("choose");
			} else {
				empRow.setSecond_choose("");
			}
			resultList.add(empRow);

		}

		// departCount is a 0 or 1 flag, so the type follows the same 0, 1, 2 rule as
		// findEmployeeAndDep.
		int departCount = 0;
		if (departList.size() > 0) {
			departCount = 1;
		}
		int cType = 0; // 0全部显示人员 1全部显示部门 2都显示
		if (personCount > 0 && departCount > 0) {
			cType = 2;
		} else {
			cType = departCount > 0 ? 1 : 0;
		}
		empResult.setRows(resultList);
		empResult.setType(cType);
		return empResult;
	}
	
	public static EmpResult ChooseEmployeeUp(String deptId) {
		// Recomputes the selection state of deptId from its child departments and its directly
		// placed choosable persons and stores it in IMCache as fully checked, partly selected or
		// neither. The returned rows carry no type. For the root "1", child departments are read
		// from the first child of "1" when it exists.
		EmpResult empResult = new EmpResult();
		List<EmpRow> resultList = new ArrayList<EmpRow>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();

		List<DepartPojo> departList = null;
		if ("1".equals(deptId)) {
			DepartPojo departLists = new Select()
					.from(DepartPojo.class)
					.where("dpid=? and cid=? and vid=?", deptId, cid, vid)
					.orderBy("mindex").executeSingle();
			departList = new Select()
					.from(DepartPojo.class)
					.where("dpid=? and cid=? and vid=?",
							departLists != null ? departLists.getDepartId() : deptId, cid, vid)
					.orderBy("mindex").execute();
		} else {
			departList = new Select()
					.from(DepartPojo.class)
					.where("dpid=? and cid=? and vid=?", deptId, cid, vid)
					.orderBy("mindex").execute();
		}
      // 计算dept部门下 是否 有选择的值
		int deptcount = 0;//全部选中 +1
		int notdeptcount = 0;//部分选中 +1
		// deptcount counts fully checked children of both kinds; notdeptcount counts child
		// departments marked partly selected.
		for (DepartPojo depart : departList) {
			EmpRow empRow = new EmpRow(1);
			empRow.setDepartId(depart.getDepartId());
			empRow.setmId(depart.getId());
			empRow.setName(depart.getDepartName());
			empRow.setUserIndex(depart.getDepartIndex());// 增加排序
			//计算部分选中的dept
			if (IMCache.getInstance().ischooseSecond(depart.getDepartId())) {
				notdeptcount = notdeptcount + 1;
			}
			//计算勾选的dept
			if (IMCache.getInstance().isdeptCheck(depart.getDepartId())) {
				
					// A checked department drops its partial mark first; a stored false entry is
					// deleted rather than counted.
					IMCache.getInstance().removedeptSecond(depart.getDepartId());
					if (IMCache.getInstance().ifdepttrueOrfalse(depart.getDepartId())) {// 部门是都全部勾选了 

						deptcount = deptcount + 1;
					} else {
						IMCache.getInstance().removedeptCheckCache(depart.getDepartId());
					}
				
				}
			resultList.add(empRow);
		}

		List<EmployeePojo> empList = null;
		empList = new Select()
				.from(EmployeePojo.class)
				.where("cid=? and vid=? and did=? and ifchoose= 0", cid, vid,
						deptId).orderBy("mindex").execute();

		for (EmployeePojo employee : empList) {
			EmpRow empRow = new EmpRow(0);
			empRow.setmId(employee.getId());
			empRow.setDepartId(employee.getDepartId());
			empRow.setName(employee.getName());
			empRow.setSubtitle(employee.getJob());
			empRow.setFax(employee.getFax());
			empRow.setMobile1(employee.getMobile1());
			empRow.setMobile2(employee.getMobile2());
			empRow.setMobile3(employee.getMobile3());
			empRow.setMobileshort1(employee.getS_mobile1());
			empRow.setMobileshort2(employee.getS_mobile2());
			empRow.setMobileshort3(employee.getS_mobile3());
			empRow.setOfficephone(employee.getOffficePhone());
			empRow.setHomephone(employee.getHomePhone());
			empRow.setMail(employee.getMail());
			empRow.setUname(employee.getUname());
			empRow.setFirstLetter(employee.getFletter());
			empRow.setUserIndex(employee.getUserIndex());// 增加排序
			empRow.setAllLetter(employee.getAletter());
			empRow.setFlag(employee.getFlag());
			empRow.setLevel(employee.getLevel());
			empRow.setIfbz(employee.getIfbz());
			empRow.setOtherDeptIds(employee.getOtherDeptIds());
			//计算 勾选的人就+1
			if (IMCache.getInstance().isdeptCheck(employee.getUname())) {
				empRow.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(employee.getUname()));
				
					if (IMCache.getInstance().ifdepttrueOrfalse(employee.getUname())) {
						deptcount = deptcount + 1;
					} else {
						IMCache.getInstance().removedeptCheckCache(employee.getUname());
					}
				
			}
			empRow.setGroupId(employee.getGroupId());
			resultList.add(empRow);
		}//选择人

		// 没有勾选的、部分勾选的、全部勾选的三种情况
		if(deptcount==0){
			IMCache.getInstance().removedeptCheckCache(deptId);
			if(notdeptcount==0){
				IMCache.getInstance().removedeptSecond(deptId);	
			}else{
				IMCache.getInstance().putdeptSecond(deptId);
			}
		}else if(deptcount<resultList.size()){
			
			IMCache.getInstance().removedeptCheckCache(deptId);	
			IMCache.getInstance().putdeptSecond(deptId);
			
			
		}else{// 等于一样 情况
			
			IMCache.getInstance().putdeptCheck(deptId, true);
			IMCache.getInstance().removedeptSecond(deptId);
			
		}
		
		empResult.setRows(resultList);
		return empResult;
	
	}

	// 选择部门时根据部门简称查询
	public static List<EmpRow> DepartSound(String deptId, String keyword) {
		// Department search for the choose screen: children of deptId, or of the first child of
		// "1" for the root, whose short name contains keyword and whose isshow is "1". The keyword
		// is not escaped, so % and _ in it act as wildcards.
		EmpResult empResult = new EmpResult();
		List<EmpRow> resultList = new ArrayList<EmpRow>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();

		List<DepartPojo> departList = null;
		if ("1".equals(deptId)) {
			DepartPojo departLists = new Select()
					.from(DepartPojo.class)
					.where("dpid=? and cid=? and vid=?", deptId, cid, vid)
					.orderBy("mindex").executeSingle();
			departList = new Select()
					.from(DepartPojo.class)
					.where("dpid=? and cid=? and vid=? and abbdepartname like ? and isshow=?",
							departLists != null ? departLists.getDepartId() : deptId, cid, vid,
							"%" + keyword + "%", "1")
					.orderBy("mindex").execute();
		} else {
			departList = new Select()
					.from(DepartPojo.class)
					.where("dpid=? and cid=? and vid=? and abbdepartname like ? and isshow=?",
							deptId, cid, vid, "%" + keyword + "%", "1")
					.orderBy("mindex").execute();
		}

		for (DepartPojo depart : departList) {
			EmpRow empRow = new EmpRow(1);
			empRow.setDepartId(depart.getDepartId());
			empRow.setmId(depart.getId());
			empRow.setName(depart.getDepartName());
			try {
				String customized = MyApp.getInstance().getCustomizedID();
				if ("tztx".equals(customized)) {
					if (!TextUtils.isEmpty(depart.getAbbdepartName())) {
						empRow.setName(depart.getAbbdepartName());
					}
				}
				empRow.setFaxDepart(depart.getFax());
				empRow.setPhoneDepart(depart.getDepartPhone());
			} catch (Exception e) {
				e.printStackTrace();
			}
			empRow.setUserIndex(depart.getDepartIndex());// 增加排序
			resultList.add(empRow);

		}
		return resultList;
	}

	// 进入部门时根据部门名称从本地查询部门信息
	public static List<EmpRow> DepartSoundMain(String deptId, String keyword) {
		// Searches child departments by full name with the same root step-over as DepartSound but
		// without the isshow filter.
		EmpResult empResult = new EmpResult();
		List<EmpRow> resultList = new ArrayList<EmpRow>();
		// Any exception in this block is swallowed and the rows built so far are returned,
		// possibly none.
		try {
			String cid = MyApp.getInstance().getAccount().getCid();
			String vid = MyApp.getInstance().getAccount().getVid();

			List<DepartPojo> departList = null;
			if ("1".equals(deptId)) {
				DepartPojo departLists = new Select()
						.from(DepartPojo.class)
						.where("dpid=? and cid=? and vid=?", deptId, cid, vid)
						.orderBy("mindex").executeSingle();
				departList = new Select()
						.from(DepartPojo.class)
						.where("dpid=? and cid=? and vid=? and dname like ? ",
								departLists.getDepartId(), cid, vid,
								"%" + keyword + "%").orderBy("mindex").execute();
			} else {
				departList = new Select()
						.from(DepartPojo.class)
						.where("dpid=? and cid=? and vid=? and dname like ? ",
								deptId, cid, vid, "%" + keyword + "%")
						.orderBy("mindex").execute();
			}

			for (DepartPojo depart : departList) {
				EmpRow empRow = new EmpRow(1);
				empRow.setDepartId(depart.getDepartId());
				empRow.setmId(depart.getId());
				empRow.setName(depart.getDepartName());
				try {
					String customized = MyApp.getInstance().getCustomizedID();
					if ("tztx".equals(customized)) {
						if (!TextUtils.isEmpty(depart.getAbbdepartName())) {
							empRow.setName(depart.getAbbdepartName());
						}
					}
					empRow.setFaxDepart(depart.getFax());
					empRow.setPhoneDepart(depart.getDepartPhone());
				} catch (Exception e) {
					e.printStackTrace();
				}
				empRow.setUserIndex(depart.getDepartIndex());// 增加排序
				resultList.add(empRow);
			}
		} catch (Exception e) {
		}
		return resultList;

	}

	public static EmpResult ChooseEmployeePersons(String deptId) {
		// Lists choosable persons directly in deptId and derives the department's IMCache state
		// from them alone: none checked clears both marks, some checked makes it partial, all
		// checked marks it checked. Example: three persons with two checked gives partial; with no
		// persons the count is 0, so both marks are cleared.
		EmpResult empResult = new EmpResult();
		List<EmpRow> resultList = new ArrayList<EmpRow>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		List<EmployeePojo> empList = null;
		empList = new Select()
				.from(EmployeePojo.class)
				.where("cid=? and vid=? and did=? and ifchoose= 0", cid, vid,
						deptId).orderBy("mindex").execute();
		// A null list returns an EmpResult whose rows were never set.
		if (empList == null) {
			return empResult;
		}
		int deptcount = 0;
		
		for (EmployeePojo employee : empList) {
			EmpRow empRow = new EmpRow(0);
			empRow.setmId(employee.getId());
			empRow.setDepartId(employee.getDepartId());
			empRow.setName(employee.getName());
			empRow.setSubtitle(employee.getJob());
			empRow.setFax(employee.getFax());
			empRow.setMobile1(employee.getMobile1());
			empRow.setMobile2(employee.getMobile2());
			empRow.setMobile3(employee.getMobile3());
			empRow.setMobileshort1(employee.getS_mobile1());
			empRow.setMobileshort2(employee.getS_mobile2());
			empRow.setMobileshort3(employee.getS_mobile3());
			empRow.setOfficephone(employee.getOffficePhone());
			empRow.setHomephone(employee.getHomePhone());
			empRow.setMail(employee.getMail());
			empRow.setUname(employee.getUname());
			empRow.setFirstLetter(employee.getFletter());
			empRow.setUserIndex(employee.getUserIndex());// 增加排序
			empRow.setAllLetter(employee.getAletter());
			empRow.setFlag(employee.getFlag());
			empRow.setLevel(employee.getLevel());
			empRow.setIfbz(employee.getIfbz());
			empRow.setOtherDeptIds(employee.getOtherDeptIds());
			if (IMCache.getInstance().isdeptCheck(employee.getUname())) {
				empRow.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(employee.getUname()));
				if (IMCache.getInstance().ifdepttrueOrfalse(employee.getUname())) {
					deptcount = deptcount + 1;
				} else {
					// A stored false entry is removed, leaving only true entries for persons.
					IMCache.getInstance().removedeptCheckCache(employee.getUname());
				}
			}
			empRow.setGroupId(employee.getGroupId());
			resultList.add(empRow);
		}
		if (deptcount == 0) {
			IMCache.getInstance().removedeptCheckCache(deptId);
			IMCache.getInstance().removedeptSecond(deptId);
		} else if (deptcount < resultList.size()) {
			IMCache.getInstance().removedeptCheckCache(deptId);
			IMCache.getInstance().putdeptSecond(deptId);
		} else {
			IMCache.getInstance().putdeptCheck(deptId, true);
			IMCache.getInstance().removedeptSecond(deptId);
		}
		empResult.setRows(resultList);
		empResult.setType(0);
		return empResult;
	}

	public static List<DepartPojo> PostSubDepartschoosecheck(String parentId,
			List<DepartPojo> subList, boolean choosecheck) {
		// Sets parentId and, recursively, every descendant to choosecheck in IMCache and clears
		// their partial marks, appending each descendant to subList; it returns only the direct
		// children of parentId.
		if (IMCache.getInstance().isdeptCheck(parentId)) {
			IMCache.getInstance().removedeptCheckCache(parentId);
			IMCache.getInstance().putdeptCheck(parentId, choosecheck);
		} else {
			IMCache.getInstance().putdeptCheck(parentId, choosecheck);
		}
		if (IMCache.getInstance().ischooseSecond(parentId)) {
			IMCache.getInstance().removedeptSecond(parentId);
		}
		List<DepartPojo> subDepartList = new Select()
				.from(DepartPojo.class)
				.where("cid = ? and vid = ? and dpid = ?",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(), parentId)
				.execute();
		subList.addAll(subDepartList);
		if (subDepartList == null || subDepartList.size() <= 0) {
			return subDepartList;
		}
		for (int i = 0, length = subDepartList.size(); i < length; i++) {
			if (IMCache.getInstance().isdeptCheck(subDepartList.get(i).departId)) {
				IMCache.getInstance().removedeptCheckCache(subDepartList
						.get(i).departId);
				IMCache.getInstance().putdeptCheck(
						subDepartList.get(i).departId, choosecheck);
			} else {
				IMCache.getInstance().putdeptCheck(
						subDepartList.get(i).departId, choosecheck);
			}
			if (IMCache.getInstance().ischooseSecond(
					subDepartList.get(i).departId)) {
				IMCache.getInstance().removedeptSecond(
						subDepartList.get(i).departId);
			}
			PostSubDepartschoosecheck(subDepartList.get(i).departId, subList,
					choosecheck);
		}
		return subDepartList;
	}

	public static List<EmpRow> PostChooseAndPerson(String deptId,
			boolean choosecheck) {
		// Applies a department checkbox to its whole subtree: departments through
		// PostSubDepartschoosecheck, then every choosable person in deptId and its descendants
		// gets the same state in IMCache and in the returned rows.
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		List<EmpRow> resultList = new ArrayList<EmpRow>();
		List<DepartPojo> subList = new ArrayList<DepartPojo>();
		PostSubDepartschoosecheck(deptId, subList, choosecheck);
		List<EmployeePojo> empList = null;
		int size = subList.size();
		String depids = "";
		// With descendants the IN list holds deptId and all of them as quoted literals; without
		// any, a single did comparison is used.
		if (size != 0) {
			depids = sqlLiteral(deptId);
		}
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				depids += ", " + sqlLiteral(subList.get(i).departId);
			}
			empList = new Select()
					.from(EmployeePojo.class)
					.where("cid =? and vid=? and ifchoose= 0 and did in ("
							+ depids + ")", cid, vid).orderBy("mindex")
					.execute();
		} else {
			empList = new Select()
					.from(EmployeePojo.class)
					.where("cid =? and vid=? and did =? and ifchoose= 0", cid,
							vid, deptId).orderBy("mindex").execute();
		}
		for (EmployeePojo employee : empList) {
			EmpRow empRow = new EmpRow(0);
			empRow.setDepartId(employee.getDepartId());
			empRow.setmId(employee.getId());
			empRow.setName(employee.getName());
			empRow.setSubtitle(employee.getJob());
			empRow.setFax(employee.getFax());
			empRow.setMobile1(employee.getMobile1());
			empRow.setMobile2(employee.getMobile2());
			empRow.setMobile3(employee.getMobile3());
			empRow.setMobileshort1(employee.getS_mobile1());
			empRow.setMobileshort2(employee.getS_mobile2());
			empRow.setMobileshort3(employee.getS_mobile3());
			empRow.setOfficephone(employee.getOffficePhone());
			empRow.setHomephone(employee.getHomePhone());
			empRow.setMail(employee.getMail());
			empRow.setFirstLetter(employee.getFletter());
			empRow.setUname(employee.getUname());
			empRow.setLevel(employee.getLevel());
			empRow.setOtherDeptIds(employee.getOtherDeptIds());
			empRow.setUuId(employee.getUuid());
			empRow.setGroupId(employee.getGroupId());
			empRow.setIfbz(employee.getIfbz());
			if (IMCache.getInstance().isdeptCheck(employee.getUname())) {
				IMCache.getInstance().removedeptCheckCache(employee.getUname());
				IMCache.getInstance().putdeptCheck(employee.getUname(),
						choosecheck);
			} else {
				IMCache.getInstance().putdeptCheck(employee.getUname(),
						choosecheck);
			}
			empRow.setCheckd(choosecheck);
			resultList.add(empRow);
		}
		return resultList;
	}

	public static List<EmpRow> PostEmployeeAndDep(String deptId, String keyword) {
		// Keyword search for the choose screen that matches department names rather than person
		// fields and returns the choosable persons inside the matching departments and their
		// subtrees, with checked state read from IMCache.
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		List<EmpRow> resultList = new ArrayList<EmpRow>();
		// 对关键字中的特殊字符加斜杠，进行模糊查询
		keyword = keyword.replaceAll("/", "//");
		keyword = keyword.replaceAll("\\%", "/%");// 如果包含有"%"符号，就在它的前面再加一个斜杠"/"
		keyword = keyword.replaceAll("\\_", "/_");// 如果包含有"_"符号，就在它的前面再加一个斜杠"/"
		keyword = keyword.replaceAll("\\(", "/(");
		keyword = keyword.replaceAll("\\)", "/)");
		keyword = "%" + keyword + "%";
		List<DepartPojo> subList = null;
		List<EmployeePojo> empList = null;
		int size = 0;
		String depids = "";
		// With no deptId, departments anywhere whose parent is not "1" are matched;
		// sqlLiteral(null) yields the quoted text 'null', so the IN list starts with a value that
		// matches only a did spelled null.
		if (deptId == null) {
			subList = new ArrayList<DepartPojo>();
			PostSubDepartsnull(deptId, subList, keyword);
			size = subList.size();
			depids = sqlLiteral(deptId);
			for (int i = 0; i < size; i++) {
				depids += "," + sqlLiteral(subList.get(i).departId);
			}
			empList = new Select()
					.from(EmployeePojo.class)
					.where("cid =? and vid=? and ifchoose=0 and did in ("
							+ depids + ")", cid, vid).orderBy("mindex")
					.execute();
		} else {
			subList = new ArrayList<DepartPojo>();
			// Matching direct children of deptId and all their descendants go into subList, and
			// deptId itself heads the IN list when any matched.
			PostSubDeparts(deptId, subList, keyword);
			size = subList.size();
			if (size == 0) {
				findSubDeparts(deptId, subList);
				depids = "null";
			} else {
				depids = sqlLiteral(deptId);
			}
			for (int i = 0; i < size; i++) {
				depids += ", " + sqlLiteral(subList.get(i).departId);
			}

			empList = new Select()
					.from(EmployeePojo.class)
					.where("cid =? and vid=? and ifchoose=0 and did in ("
							+ depids + ")", cid, vid).orderBy("mindex")
					.execute();
		}
		for (EmployeePojo employee : empList) {
			EmpRow empRow = new EmpRow(0);
			empRow.setDepartId(employee.getDepartId());
			empRow.setmId(employee.getId());
			empRow.setName(employee.getName());
			empRow.setSubtitle(employee.getJob());
			empRow.setFax(employee.getFax());
			empRow.setMobile1(employee.getMobile1());
			empRow.setMobile2(employee.getMobile2());
			empRow.setMobile3(employee.getMobile3());
			empRow.setMobileshort1(employee.getS_mobile1());
			empRow.setMobileshort2(employee.getS_mobile2());
			empRow.setMobileshort3(employee.getS_mobile3());
			empRow.setOfficephone(employee.getOffficePhone());
			empRow.setHomephone(employee.getHomePhone());
			empRow.setMail(employee.getMail());
			empRow.setFirstLetter(employee.getFletter());
			empRow.setUname(employee.getUname());
			empRow.setLevel(employee.getLevel());
			empRow.setIfbz(employee.getIfbz());
			empRow.setOtherDeptIds(employee.getOtherDeptIds());
			if (IMCache.getInstance().isdeptCheck(employee.getUname())) {
				empRow.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(employee.getUname()));

			}
			empRow.setGroupId(employee.getGroupId());
			resultList.add(empRow);
		}
		return resultList;
	}

	public static EmpRow EmployeeDeatil(String uuid) {

		// The uuid must belong to a person with ifchoose 0 in this account, since the found row is
		// read directly; the checked flag is set only when IMCache has an entry for the uname.
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		EmployeePojo employee = new Select()
				.from(EmployeePojo.class)
				.where("cid =? and vid=? and ifchoose=0 and uuid=?", cid, vid,
						uuid).executeSingle();
		EmpRow empRow = new EmpRow(0);
		empRow.setDepartId(employee.getDepartId());
		empRow.setmId(employee.getId());
		empRow.setName(employee.getName());
		empRow.setSubtitle(employee.getJob());
		empRow.setFax(employee.getFax());
		empRow.setMobile1(employee.getMobile1());
		empRow.setMobile2(employee.getMobile2());
		empRow.setMobile3(employee.getMobile3());
		empRow.setMobileshort1(employee.getS_mobile1());
		empRow.setMobileshort2(employee.getS_mobile2());
		empRow.setMobileshort3(employee.getS_mobile3());
		empRow.setOfficephone(employee.getOffficePhone());
		empRow.setHomephone(employee.getHomePhone());
		empRow.setMail(employee.getMail());
		empRow.setFirstLetter(employee.getFletter());
		empRow.setUname(employee.getUname());
		empRow.setLevel(employee.getLevel());
		empRow.setOtherDeptIds(employee.getOtherDeptIds());
		empRow.setIfbz(employee.getIfbz());
		if (IMCache.getInstance().isdeptCheck(employee.getUname())) {
			empRow.setCheckd(IMCache.getInstance().ifdepttrueOrfalse(employee.getUname()));
		}
		empRow.setGroupId(employee.getGroupId());
		return empRow;
	}

	public static List<DepartPojo> PostSubDeparts(String parentId,
			List<DepartPojo> subList, String keyword) {
		// Matches direct children of parentId by name, with keyword already escaped and wrapped
		// for LIKE with '/' as escape character, then appends each match and all its descendants
		// to subList. It returns just the direct matches.
		List<DepartPojo> subDepartList = new Select()
				.from(DepartPojo.class)
				.where("cid = ? and vid = ? and dpid = ? and " + "dname like ? escape '/'",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(), parentId,
						keyword).execute();
		subList.addAll(subDepartList);
		if (subDepartList == null || subDepartList.size() <= 0) {
			return subDepartList;
		}
		for (int i = 0, length = subDepartList.size(); i < length; i++) {
			findSubDeparts(subDepartList.get(i).departId, subList);
		}

		return subDepartList;
	}

	public static List<DepartPojo> PostSubDepartsnull(String parentId,
			List<DepartPojo> subList, String keyword) {

		// Same as PostSubDeparts, but matches are taken from every department whose parent is not
		// "1" instead of from one parent.
		List<DepartPojo> subDepartList = new Select()
				.from(DepartPojo.class)
				.where("cid = ? and vid = ? and " + "dname like ? escape '/' and dpid !=?",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(), keyword, "1")
				.execute();
		subList.addAll(subDepartList);
		if (subDepartList == null || subDepartList.size() <= 0) {
			return subDepartList;
		}
		for (int i = 0, length = subDepartList.size(); i < length; i++) {
			findSubDeparts(subDepartList.get(i).departId, subList);
		}

		return subDepartList;
	}

	/**
	 * 查询可以查看的人
	 */
	public static List<EmployeePojo> getLookOther(String level) {
		// Returns choosable persons whose level is one of the comma-separated values in level,
		// ordered by mindex, as database objects rather than rows.
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		String[] levels = splitLevels(level);
		return new Select()
				.from(EmployeePojo.class)
				.where("cid =? and vid=? and ifchoose= 0 and level in ("
						+ placeholders(levels.length) + ")",
						levelArgs(cid, vid, levels)).orderBy("mindex").execute();
	}

	private static String sqlLiteral(String value) {
		// Quotes a value as an SQL string literal for splicing into IN lists: O'Neil becomes
		// 'O''Neil', and null becomes the text 'null' through String.valueOf.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Example: "name like ?" becomes "name like ? escape '/'".
	 */
	private static String likeEscaped(String where) {
		// Replaces every occurrence, so each of the ten like clauses in a search gets the escape
		// clause; the text must read exactly "like ?" with one space.
		return where.replace("like ?", "like ? escape '/'");
	}

	private static String[] splitLevels(String levels) {
		// No trimming happens here; levelArgs trims each part. An empty string yields one empty
		// element.
		return levels == null ? new String[0] : levels.split(",");
	}

	private static String placeholders(int count) {
		// Example: 3 gives "?, ?, ?" and 0 gives the empty string.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	private static Object[] levelArgs(String cid, String vid, String[] levels) {
		// The order must match the where clauses that use it: cid, vid, then one trimmed level per
		// placeholder.
		Object[] args = new Object[levels.length + 2];
		args[0] = cid;
		args[1] = vid;
		for (int i = 0; i < levels.length; i++) {
			args[i + 2] = levels[i].trim();
		}
		return args;
	}

		/**
	 * 向上查找到一级部门，发送该部门的人员事件
	 * 
	 * @param did
	 */
	public static void getIMCacheDept5(String did) {
		// Walks up from did until it reaches a department whose parent's dpid is "1", then posts a
		// MyEmpsEvent with that department's name, id and first level from firstEmp5. A missed
		// lookup stops the walk without posting. Example: with A under "1", B under A and C under
		// B, starting at C posts B.
		DepartPojo dep = new Select()
				.from(DepartPojo.class)
				.where("cid = ? and vid = ? and did = ?",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(), did)
				.executeSingle();
		if (dep != null) {
			DepartPojo port = new Select()
					.from(DepartPojo.class)
					.where("cid = ? and vid = ? and did = ?",
							MyApp.getInstance().getAccount().getCid(),
							MyApp.getInstance().getAccount().getVid(),
							dep.departPid).executeSingle();
			if (port != null) {
				if (port.departPid.equals("1")) {
					EventBus.getDefault().post(
							new MyEmpsEvent(dep.departName, firstEmp5(dep.departId),dep.departId));
				} else {
					getIMCacheDept5(dep.departPid);
				}
			}
		}
	}

	/**
	 * 拼接部门全路径名称
	 * 
	 * @param did
	 */
	public static String getIMCacheDept6(String did, String name) {
		// Builds a dash-joined department path from did upward, posts it in an
		// LYGContactDepartEvent and returns it, or returns "" without posting when a lookup
		// misses. The department directly under "1" is left out unless DEPART_NAME ends the walk
		// earlier. Example: with A under "1", B under A and C under B, the call (C, "") gives
		// "B-C".
		DepartPojo dep = new Select()
				.from(DepartPojo.class)
				.where("cid = ? and vid = ? and did = ?",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid(), did)
				.executeSingle();
		if (dep != null) {
			//包含名字
			String depName = dep.getDepartName() + "-" + name;
			Logger.w(">>>>lyg<<<<<1<<" + depName);
			DepartPojo port = new Select()
					.from(DepartPojo.class)
					.where("cid = ? and vid = ? and did = ?",
							MyApp.getInstance().getAccount().getCid(),
							MyApp.getInstance().getAccount().getVid(),
							dep.departPid).executeSingle();
			// With DEPART_NAME 2 and the parent's fax column "1", the parent's name is prepended
			// and the walk ends at that parent.
			if (port != null) {
				//判断显示部门层级
				if (Constant.getValue("DEPART_NAME", 0) == 2
						&& "1".equals(port.getFax())) {
					depName = port.getDepartName() + "-" + depName;
					if (!TextUtils.isEmpty(depName)) {
						// Drops the last character, which is the trailing "-" left when the first
						// call passed an empty name.
						depName = depName.substring(0, depName.length() - 1);
					}
					EventBus.getDefault().post(new LYGContactDepartEvent(depName));
					return depName;
				} else {
					if (port.departPid.equals("1")) {
						if (!TextUtils.isEmpty(depName)) {
							depName = depName.substring(0, depName.length() - 1);
						}
						Logger.w(">>>>lyg<<<<<2<<" + depName);
						EventBus.getDefault().post(
								new LYGContactDepartEvent(depName));
						return  depName;
					} else {
						Logger.w(">>>>lyg<<<<<3<<" + depName);
						// The accumulated text is passed up and the parent's name is prepended on
						// the next call.
						return getIMCacheDept6(port.departId, depName);
					}
				}

			}
		}
		return "";
	}

	/**
	 * 获取第一个人
	 */
	public static EmpResult firstEmp5(String did) {
		// Same as firstEmp4 but starting from did and resolving the level through
		// getBaseDepartId5.
		EmpResult empResult = null;
		String bid = getBaseDepartId5(did);
		if (TextUtils.isEmpty(bid)) {
			empResult = new EmpResult();
			empResult.setRows(new ArrayList<EmpRow>());
		} else {
			empResult = DepartPojo.findEmployeeAndDep(bid);
		}
		return empResult;
	}

	/**
	 * 取非根部门
	 */
	public static String getBaseDepartId5(String id) {
		// Uses the same single-child descent as getBaseDepartId4 without the LYGDEPART_TYPE
		// shortcut at this first level; once it descends, the rest of the walk runs in
		// getBaseDepartId4, where the shortcut applies.
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		List<DepartPojo> departs = new Select().from(DepartPojo.class)
				.where("dpid=? and cid=? and vid=?", id, cid, vid).execute();
		List<EmployeePojo> persons = new Select().from(EmployeePojo.class)
				.where("did=? and cid=? and vid=?", id, cid, vid).execute();

		if (departs.size() == 0 && persons.size() == 0) {
			return "";
		}
		if (departs.size() + persons.size() == 1) {
			if (departs.size() == 0) {
				return id;
			} else {
				id = departs.get(0).getDepartId();
				return getBaseDepartId4(id);
			}
		} else if (id.equals("1")) {
			return "1";
		} else {
			return id;
		}
	}
	/**
	 * 处理客户的特例，过滤掉级别不合适的人员
	 * 
	 * @param level
	 *            人员的级别
	 * @return 1:不显示在通讯录内 0:显示在通讯录内
	 */
	public static int getLevel(int level) {
		// Returns 0 when the account has no levels or level is among them, else 1. Example: levels
		// "0, 2" accepts 2 after trimming and rejects 1; a single value such as "2" is compared
		// without trimming.
		int flag = 0;
		if (TextUtils.isEmpty(MyApp.getInstance().getAccount().getLevels())) {
			flag = 0;
		} else {// 当前登录人的级别逗号分割，判断level是否是其中一个
			if (MyApp.getInstance().getAccount().getLevels().indexOf(",") != -1) {
				String nums[] = MyApp.getInstance().getAccount().getLevels().split(",");
				for (int i = 0; i < nums.length; i++) {
					String str = String.valueOf(level);
					if (nums[i].trim().equals(str)) {
						return 0;
					} else {
						flag = 1;
					}
				}
			} else {
				if (MyApp.getInstance().getAccount().getLevels().equals(String.valueOf(level))) {
					flag = 0;
				} else {
					flag = 1;
				}
			}
		}
		return flag;
	}

}
