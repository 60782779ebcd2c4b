/*
 * Maps the tz_t_depart table of departments with ActiveAndroid and provides static helpers over it
 * and over two employee tables, EmpPojo and TzEmployeePojo. Most helpers read cid and vid from the
 * current account in MyApp on each call and scope their queries to that pair. batchJson replaces
 * the account's departments from server JSON. getBaseDepartId walks down the tree to the first
 * level that branches. The find methods turn database rows into EmpRow lists or EmpResult objects,
 * where rows built with 0 carry employee data and rows built with 1 carry department data. The
 * column-name constants are used both in the @Column annotations and in raw SQL strings, so a
 * rename changes both.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(name = "tz_t_depart")
public class TzDepartPojo extends Model {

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

	/**
	 * Removes only the current account's department rows through the ActiveAndroid Delete builder,
	 * leaving rows of other cid/vid pairs in place.
	 */
	public static void deleteAll() {
		new Delete()
				.from(TzDepartPojo.class)
				.where("cid = ? and vid = ?",
						MyApp.getInstance().getAccount().getCid(),
						MyApp.getInstance().getAccount().getVid()).execute();
	}

	/**
	 * Each array element must have the keys id, type_dep, indexNum and fatherId, or
	 * getString/getInt throws and the whole import is rolled back.
	 */
	public static void batchJson(JSONArray jsonArray) {
		int length = jsonArray.length();
		// An empty array returns before the delete, so an empty list never clears the stored
		// departments.
		if (length == 0) {
			return;
		}
		// These reads are outside the try, so a failure to get the account reaches the caller
		// instead of being logged.
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		try {
			// Writes go through the raw database that ActiveAndroid manages, so TABLE_NAME and the
			// column constants must match the annotated names.
			SQLiteDatabase db = Cache.openDatabase();
			db.beginTransaction();
			try {
			// Only the current account's rows are cleared; rows of other cid/vid pairs stay.
			db.delete(TABLE_NAME, CID + "=? and " + VID + "=?", new String[] { cid, vid });
			// One ContentValues is reused for every row and cleared after each insert.
			ContentValues cv = new ContentValues();
			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String departId = jsonObject.getString("id");
				String departName = jsonObject.getString("type_dep");
				int index = jsonObject.getInt("indexNum");
				String departPid = jsonObject.getString("fatherId");
				// Elements whose fatherId is "-1" are read but not stored, so the table holds only
				// departments with a parent.
				if (!jsonObject.getString("fatherId").equals("-1")) {
					cv.put(DEPARTID, departId);
					cv.put(DEPARTNAME, departName);
					cv.put(DEPARTPID, departPid);
					cv.put(DEPARTINDEX, index);
					cv.put(VID, vid);
					cv.put(CID, cid);
					db.insert(TABLE_NAME, null, cv);
					cv.clear();
				}
			}
			// This is reached only when every element was parsed and inserted; otherwise
			// endTransaction rolls back the delete as well, and the old rows stay.
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			// The error is only printed and logged; the caller gets no sign that the import
			// failed.
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	/**
	 * 查找根部门id
	 */
	public static String getBaseDepartId(String departPid) {
		// Counts the children of departPid for this account: sub-departments whose dpid equals it,
		// and EmpPojo employees whose did equals it. With no children it returns "". With two or
		// more it returns departPid. With exactly one child it returns departPid if that child is
		// an employee, or recurses into the child if it is a department. Example: "1" has only
		// sub-department "5", and "5" has sub-departments "7" and "8"; the call recurses once and
		// returns "5".
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();

		List<TzDepartPojo> departs = new Select().from(TzDepartPojo.class)
				.where(DEPARTPID + "=? and " + CID + "=? and " + VID + "=?",
						departPid, cid, vid).execute();

		// The employee table is matched on its did column through the DEPARTID constant, so
		// EmpPojo needs a column of that name.
		List<EmpPojo> emps = new Select().from(EmpPojo.class)
				.where(DEPARTID + "=? and " + CID + "=? and " + VID + "=?",
						departPid, cid, vid).execute();
		if (departs.size() == 0 && emps.size() == 0) {
			return "";
		} else if (departs.size() + emps.size() != 1) {
			if (departPid.equals("1")) {
				return "1";
			} else {
				return departPid;
			}
		} else {
			// 唯一的子项是用户而不是部门
			if (departs.size() == 0) {
				return departPid;
			}
			return getBaseDepartId(departs.get(0).getDepartId());
		}
	}

	/**
	 * 查询根部门id
	 */
	public static String getBaseDepartId4(String departPid) {
		// Walks the tree exactly as getBaseDepartId does, but counts employees from the
		// TzEmployeePojo table instead of EmpPojo.
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();

		List<TzDepartPojo> departs = new Select().from(TzDepartPojo.class)
				.where(DEPARTPID + "=? and " + CID + "=? and " + VID + "=?",
						departPid, cid, vid).execute();

		List<TzEmployeePojo> emps = new Select().from(TzEmployeePojo.class)
				.where("did=? and " + CID + "=? and " + VID + "=?", departPid,
						cid, vid).execute();
		if (departs.size() == 0 && emps.size() == 0) {
			return "";
		} else if (departs.size() + emps.size() != 1) {
			if (departPid.equals("1")) {
				return "1";
			} else {
				return departPid;
			}
		} else {
			if (departs.size() == 0) {
				return departPid;
			} else {
				return getBaseDepartId4(departs.get(0).getDepartId());
			}
		}
	}

	/**
	 * Starts the walk at department "1". If the walk returns "", the result has an empty row list
	 * and no type set; otherwise it holds the contents of the department the walk found.
	 */
	public static EmpResult firstEmps() {
		String baseDepartId = getBaseDepartId("1");
		if (TextUtils.isEmpty(baseDepartId)) {
			EmpResult result = new EmpResult();
			result.setRows(new ArrayList<EmpRow>());
			return result;
		} else {
			return findEmpAndDep(baseDepartId);
		}
	}

	/**
	 * Delegates to findEmployeeAndDep with an empty id, so the result is whatever full listing
	 * that method builds.
	 */
	public static EmpResult firstEmp4() {
		String baseDepartId = "";
		return findEmployeeAndDep(baseDepartId);
	}

	/**
	 * Employee rows for departId come first, sorted by fletter, followed by its sub-department
	 * rows, sorted by mindex.
	 */
	public static EmpResult findEmpAndDep(String departId) {
		EmpResult emps = new EmpResult();
		List<EmpRow> rs = new ArrayList<EmpRow>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		List<EmpPojo> ps = new Select()
				.from(EmpPojo.class)
				.where(DEPARTID + "=? and " + CID + "=? and " + VID + "=?",
						departId, cid, vid).orderBy("fletter").execute();
		for (EmpPojo p : ps) {
			EmpRow r = new EmpRow(0);
			// Employee rows take the EmpPojo id together with every contact field, including
			// allLetter and flag.
			r.setmId(p.getId());
			r.setDepartId(p.getDepartId());
			r.setName(p.getName());
			r.setSubtitle(p.getJob());
			r.setFax(p.getFax());
			r.setMobile1(p.getMobile1());
			r.setMobile2(p.getMobile2());
			r.setMobileshort1(p.getShortMobile1());
			r.setMobileshort2(p.getShortMobile2());
			r.setOfficephone(p.getOffficePhone());
			r.setHomephone(p.getHomePhone());
			r.setMail(p.getMail());
			r.setUname(p.getUname());
			r.setFirstLetter(p.getFletter());
			r.setAllLetter(p.getAletter());
			r.setFlag(p.getFlag());
			rs.add(r);
		}
		int tType = 0;
		List<TzDepartPojo> categorys = new Select()
				.from(TzDepartPojo.class)
				.where(DEPARTPID + "=? and " + CID + "=? and " + VID + "=?",
						departId, cid, vid).orderBy(DEPARTINDEX).execute();
		for (TzDepartPojo c : categorys) {
			EmpRow r = new EmpRow(1);
			r.setDepartId(c.getDepartId());
			// For department rows, mId is the ActiveAndroid row id of the TzDepartPojo, not its
			// did value.
			r.setmId(c.getId());
			r.setName(c.getDepartName());
			rs.add(r);
		}
		// The type is 0 when there are no sub-departments, even if employees exist; 1 for
		// sub-departments only; 2 for both. For example, 3 employees and 0 sub-departments give 0,
		// 0 and 2 give 1, and 3 and 2 give 2.
		if (categorys.size() > 0) {
			tType = 1;
			if (ps.size() > 0) {
				tType = 2;
			}
		}
		emps.setRows(rs);
		emps.setType(tType);
		return emps;
	}

	/**
	 * executeSingle yields the first matching row or null; a missing uname returns null. Unlike
	 * findEmpAndDep, allLetter and flag are left unset.
	 */
	public static EmpRow findEmpRow(String uname) {
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		EmpPojo empPojo = new Select()
				.from(EmpPojo.class)
				.where("uname=? and " + CID + "=? and " + VID + "=?", uname,
						cid, vid).executeSingle();
		if (empPojo != null) {
			EmpRow r = new EmpRow(0);
			r.setmId(empPojo.getId());
			r.setDepartId(empPojo.getDepartId());
			r.setName(empPojo.getName());
			r.setSubtitle(empPojo.getJob());
			r.setFax(empPojo.getFax());
			r.setMobile1(empPojo.getMobile1());
			r.setMobile2(empPojo.getMobile2());
			r.setMobileshort1(empPojo.getShortMobile1());
			r.setMobileshort2(empPojo.getShortMobile2());
			r.setOfficephone(empPojo.getOffficePhone());
			r.setHomephone(empPojo.getHomePhone());
			r.setMail(empPojo.getMail());
			r.setUname(empPojo.getUname());
			r.setFirstLetter(empPojo.getFletter());
			return r;
		}
		return null;
	}

	/**
	 * Same lookup as findEmpRow but against TzEmployeePojo, which adds a third mobile and a third
	 * short number.
	 */
	public static EmpRow findEmployeeRow(String uname) {
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		TzEmployeePojo empPojo = new Select()
				.from(TzEmployeePojo.class)
				.where("uname=? and " + CID + "=? and " + VID + "=?", uname,
						cid, vid).executeSingle();
		EmpRow r = null;
		if (empPojo != null) {
			r = new EmpRow(0);
			r.setmId(empPojo.getId());
			r.setDepartId(empPojo.getDepartId());
			r.setName(empPojo.getName());
			r.setSubtitle(empPojo.getJob());
			r.setFax(empPojo.getFax());
			r.setMobile1(empPojo.getMobile1());
			r.setMobile2(empPojo.getMobile2());
			r.setMobile3(empPojo.getMobile3());
			r.setMobileshort1(empPojo.getS_mobile1());
			r.setMobileshort2(empPojo.getS_mobile2());
			r.setMobileshort3(empPojo.getS_mobile3());
			r.setOfficephone(empPojo.getOffficePhone());
			r.setHomephone(empPojo.getHomePhone());
			r.setMail(empPojo.getMail());
			r.setUname(empPojo.getUname());
			r.setFirstLetter(empPojo.getFletter());
		}

		return r;
	}

	/**
	 * 按关键字查找用户
	 * 
	 * @param key
	 *            查找的key
	 */
	public static List<EmpRow> findEmpAndDep(String departId, String key) {
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		List<EmpRow> rs = new ArrayList<EmpRow>();
		// Each /, %, _, ( and ) in key gets a '/' in front, and the result is wrapped in %. For
		// example, "50%" becomes "%50/%%", matched as a substring.
		key = key.replaceAll("/", "//");
		key = key.replaceAll("\\%", "/%");
		key = key.replaceAll("\\_", "/_");
		key = key.replaceAll("\\(", "/(");
		key = key.replaceAll("\\)", "/)");
		key = "%" + key + "%";

		List<EmpPojo> ps;
		// A null departId searches the whole account; otherwise only employees whose did equals
		// departId. The pattern is tried against name, aletter, mobile1, home_phone and
		// office_phone.
		if (departId == null) {
			ps = new Select()
					.from(EmpPojo.class)
					.where("cid =? and vid=? and (name like ? escape '/' or aletter like ? escape '/' or mobile1 like ? escape '/' or home_phone like ? escape '/' or office_phone like ? escape '/') ",
							cid,
							vid,
							key,
							key,
							key,
							key,
							key).orderBy("fletter").execute();
		} else {
			ps = new Select()
					.from(EmpPojo.class)
					.where("cid =? and vid=? and did=? and (name like ? escape '/' or aletter like ? escape '/' or mobile1 like ? escape '/' or home_phone like ? escape '/' or office_phone like ? escape '/' ) ",
							cid,
							vid,
							departId,
							key,
							key,
							key,
							key,
							key).orderBy("fletter").execute();

		}

		// Only employee rows are returned here, with no department rows and no type, in fletter
		// order.
		for (EmpPojo p : ps) {
			EmpRow r = new EmpRow(0);
			r.setDepartId(p.getDepartId());
			r.setmId(p.getId());
			r.setName(p.getName());
			r.setSubtitle(p.getJob());
			r.setFax(p.getFax());
			r.setMobile1(p.getMobile1());
			r.setMobile2(p.getMobile2());
			r.setMobileshort1(p.getShortMobile1());
			r.setMobileshort2(p.getShortMobile2());
			r.setOfficephone(p.getOffficePhone());
			r.setHomephone(p.getHomePhone());
			r.setMail(p.getMail());
			r.setFirstLetter(p.getFletter());
			r.setUname(p.getUname());
			rs.add(r);
		}
		return rs;
	}

	/**
	 * 查找用户
	 */
	public static List<EmpRow> findEmployeeAndDep(String departId, String key) {
		List<EmpRow> rs = new ArrayList<EmpRow>();
		// Escaping and wrapping work exactly as in the EmpPojo search, so the same null and
		// empty-key rules apply.
		key = key.replaceAll("/", "//");
		key = key.replaceAll("\\%", "/%");
		key = key.replaceAll("\\_", "/_");
		key = key.replaceAll("\\(", "/(");
		key = key.replaceAll("\\)", "/)");
		key = "%" + key + "%";
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();

		// As in the EmpPojo search above, a null departId searches every department of the
		// account; otherwise only its employees whose did equals departId. The pattern is matched
		// against ten name and phone columns.
		List<TzEmployeePojo> ps;
		if (departId == null) {
			// The bind arguments fill the placeholders in order: cid, vid, then key once for each
			// of the ten LIKE clauses, making twelve. The branch below inserts departId third,
			// making thirteen.
			ps = new Select()
					.from(TzEmployeePojo.class)
					.where("cid =? and vid=? and (name like ? escape '/' or aletter like ? escape '/' or mobile1 like ? escape '/' or home_phone like ? escape '/' or office_phone like ? escape '/'  or mobile2 like ? escape '/' or mobile3 like ? escape '/' or s_mobile1 like ? escape '/' or s_mobile2 like ? escape '/' or s_mobile3 like ? escape '/')",
							cid, vid, key, key, key, key, key, key,
							key, key, key, key).orderBy("fletter").execute();
		} else {
			ps = new Select()
					.from(TzEmployeePojo.class)
					.where("cid =? and vid=? and did=? and (name like ? escape '/' or aletter like ? escape '/' or mobile1 like ? escape '/' or home_phone like ? escape '/' or office_phone like ? escape '/'  or mobile2 like ? escape '/' or mobile3 like ? escape '/' or s_mobile1 like ? escape '/' or s_mobile2 like ? escape '/' or s_mobile3 like ? escape '/')",
							cid, vid, departId, key, key, key, key, key, key,
							key, key, key, key).orderBy("fletter").execute();
		}

		// Besides the fields the EmpPojo search copies, each row also gets mobile3 and the three
		// short numbers.
		for (TzEmployeePojo p : ps) {
			EmpRow r = new EmpRow(0);
			r.setDepartId(p.getDepartId());
			r.setmId(p.getId());
			r.setName(p.getName());
			r.setSubtitle(p.getJob());
			r.setFax(p.getFax());
			r.setMobile1(p.getMobile1());
			r.setMobile2(p.getMobile2());
			r.setMobile3(p.getMobile3());
			r.setMobileshort1(p.getS_mobile1());
			r.setMobileshort2(p.getS_mobile2());
			r.setMobileshort3(p.getS_mobile3());
			r.setOfficephone(p.getOffficePhone());
			r.setHomephone(p.getHomePhone());
			r.setMail(p.getMail());
			r.setFirstLetter(p.getFletter());
			r.setUname(p.getUname());
			rs.add(r);
		}
		return rs;
	}

	/**
	 * Both queries run without a cid/vid condition, so rows of every account in these tables are
	 * listed. Employees come in table order and departments by mindex, and each row also gets its
	 * userIndex. The type follows the same 0/1/2 rule as findEmpAndDep.
	 */
	public static EmpResult findEmployeeAndDep(String departId) {
		EmpResult emps = new EmpResult();
		List<EmpRow> rs = new ArrayList<EmpRow>();
		List<TzEmployeePojo> ps = new Select().from(TzEmployeePojo.class).execute();
		for (TzEmployeePojo p : ps) {
			EmpRow r = new EmpRow(0);
			r.setmId(p.getId());
			r.setDepartId(p.getDepartId());
			r.setName(p.getName());
			r.setSubtitle(p.getJob());
			r.setFax(p.getFax());
			r.setMobile1(p.getMobile1());
			r.setMobile2(p.getMobile2());
			r.setMobile3(p.getMobile3());
			r.setMobileshort1(p.getS_mobile1());
			r.setMobileshort2(p.getS_mobile2());
			r.setMobileshort3(p.getS_mobile3());
			r.setOfficephone(p.getOffficePhone());
			r.setHomephone(p.getHomePhone());
			r.setMail(p.getMail());
			r.setUname(p.getUname());
			r.setFirstLetter(p.getFletter());
			r.setUserIndex(p.getUserIndex());
			r.setAllLetter(p.getAletter());
			r.setFlag(p.getFlag());
			rs.add(r);
		}
		int tType = 0;
		List<TzDepartPojo> categorys = new Select()
				.from(TzDepartPojo.class).orderBy(DEPARTINDEX).execute();
		for (TzDepartPojo c : categorys) {
			EmpRow r = new EmpRow(1);
			r.setDepartId(c.getDepartId());
			r.setmId(c.getId());
			r.setName(c.getDepartName());
			r.setUserIndex(c.getDepartIndex());
			rs.add(r);
		}
		if (categorys.size() > 0) {
			tType = 1;
			if (ps.size() > 0) {
				tType = 2;
			}
		}
		emps.setRows(rs);
		emps.setType(tType);
		return emps;
	}

	public static EmpResult findEmployeeAndDep2(String departId) {
		EmpResult emps = new EmpResult();

		List<EmpRow> rs = new ArrayList<EmpRow>();
		// Only employees whose did equals departId are listed, without a cid/vid condition and
		// without department rows.
		List<TzEmployeePojo> ps = new Select().from(TzEmployeePojo.class).where("did=?", departId).execute();
		for (TzEmployeePojo p : ps) {
			EmpRow r = new EmpRow(0);
			r.setmId(p.getId());
			r.setDepartId(p.getDepartId());
			r.setName(p.getName());
			r.setSubtitle(p.getJob());
			r.setFax(p.getFax());
			r.setMobile1(p.getMobile1());
			r.setMobile2(p.getMobile2());
			r.setMobile3(p.getMobile3());
			r.setMobileshort1(p.getS_mobile1());
			r.setMobileshort2(p.getS_mobile2());
			r.setMobileshort3(p.getS_mobile3());
			r.setOfficephone(p.getOffficePhone());
			r.setHomephone(p.getHomePhone());
			r.setMail(p.getMail());
			r.setUname(p.getUname());
			r.setFirstLetter(p.getFletter());
			r.setUserIndex(p.getUserIndex());
			r.setAllLetter(p.getAletter());
			r.setFlag(p.getFlag());
			rs.add(r);
		}
		// The type here is always 1, even when no employee matches.
		int tType = 1;

		emps.setRows(rs);
		emps.setType(tType);
		return emps;
	}

	public static List<EmpRow> findAllLeader(String departId) {
		List<EmpRow> emps = new ArrayList<EmpRow>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		// Selects employees of the account in departId whose islead is 1, sorted by the column
		// named by DEPARTINDEX, and returns them as a plain list without a type.
		List<TzEmployeePojo> ps = new Select()
				.from(TzEmployeePojo.class)
				.where(DEPARTID + "=? and " + CID + "=? and " + VID
						+ "=? and islead = 1", departId, cid, vid)
				.orderBy(DEPARTINDEX).execute();
		for (TzEmployeePojo p : ps) {
			EmpRow r = new EmpRow(0);
			r.setmId(p.getId());
			r.setDepartId(p.getDepartId());
			r.setName(p.getName());
			r.setSubtitle(p.getJob());
			r.setFax(p.getFax());
			r.setMobile1(p.getMobile1());
			r.setMobile2(p.getMobile2());
			r.setMobile3(p.getMobile3());
			r.setMobileshort1(p.getS_mobile1());
			r.setMobileshort2(p.getS_mobile2());
			r.setMobileshort3(p.getS_mobile3());
			r.setOfficephone(p.getOffficePhone());
			r.setHomephone(p.getHomePhone());
			r.setMail(p.getMail());
			r.setUname(p.getUname());
			r.setFirstLetter(p.getFletter());
			r.setUserIndex(p.getUserIndex());
			r.setFlag(p.getFlag());
			emps.add(r);
		}
		return emps;
	}

	public static EmpResult findAllEmployee() {
		EmpResult emps = new EmpResult();
		List<EmpRow> rs = new ArrayList<EmpRow>();
		String cid = MyApp.getInstance().getAccount().getCid();
		String vid = MyApp.getInstance().getAccount().getVid();
		// Lists every employee of the account in fletter order with no department rows; the type
		// is always 0.
		List<TzEmployeePojo> ps = new Select()
				.from(TzEmployeePojo.class)
				.where(" " + CID + "=? and " + VID + "=?", cid, vid)
				.orderBy("fletter").execute();
		for (TzEmployeePojo p : ps) {
			EmpRow r = new EmpRow(0);
			r.setmId(p.getId());
			r.setDepartId(p.getDepartId());
			r.setName(p.getName());
			r.setSubtitle(p.getJob());
			r.setFax(p.getFax());
			r.setMobile1(p.getMobile1());
			r.setMobile2(p.getMobile2());
			r.setMobile3(p.getMobile3());
			r.setMobileshort1(p.getS_mobile1());
			r.setMobileshort2(p.getS_mobile2());
			r.setMobileshort3(p.getS_mobile3());
			r.setOfficephone(p.getOffficePhone());
			r.setHomephone(p.getHomePhone());
			r.setMail(p.getMail());
			r.setUname(p.getUname());
			r.setFirstLetter(p.getFletter());
			r.setUserIndex(p.getUserIndex());
			r.setAllLetter(p.getAletter());
			r.setFlag(p.getFlag());
			rs.add(r);
		}

		emps.setRows(rs);
		emps.setType(0);
		return emps;
	}

	public final static String TABLE_NAME = "tz_t_depart";
	/**
	 * "did" also names the department column of the employee tables in several queries above.
	 */
	public final static String DEPARTID = "did";
	public final static String DEPARTNAME = "dname";
	public final static String DEPARTPID = "dpid";
	public final static String DEPARTINDEX = "mindex";
	public final static String VID = "vid";
	public final static String CID = "cid";

	@Column(name = DEPARTID)
	private String departId;
	@Column(name = DEPARTNAME)
	private String departName;
	@Column(name = DEPARTPID)
	private String departPid;
	@Column(name = DEPARTINDEX)
	private int departIndex;
	@Column(name = VID)
	private int vid;
	@Column(name = CID)
	private int cid;
}
