/*
 * Holds one directory person as a persisted ActiveAndroid row, and groups static helpers that move
 * person data between a server JSON array, the local gm_person_table and the Android contacts
 * provider. batch writes a JSON array into gm_person_table in one transaction. The department,
 * search and map queries then read that table, filtered by the current account's cid and usually
 * by a version id. selectLocalContact, searchPersonBysortkey, lookupRawidByContactid and
 * getLocalPerson read device contacts into models, with getInfo sorting eleven-character numbers
 * into phone fields by prefix. saveToContact writes models back as raw contacts with data rows.
 */
package cn.com.quarelor.ldbook.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.PublicMethod;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录联系人.
 */
public class ContactModel extends Model implements Serializable {
	private static final long serialVersionUID = 1L;

	// ID
	@Column(name = "pid")
	private int pid;
	/**
	 * batch fills this from the required employeeGuid key.
	 */
	@Column(name = "pguid")
	private String pguid;

	/**
	 * batch stores the JSON customerId here, or 0 when that key is missing or null; every
	 * gm_person_table query below matches this column against the current account's cid.
	 */
	@Column(name = "cid")
	private String cid;// 客户标识
	/**
	 * Key of the map built by findContactsMap; batch writes it only when the JSON object has a
	 * uname key.
	 */
	@Column(name = "uname")
	private String uname;// 用户唯一标识
	
	@Column(name = "pname")
	private String pname;
	/**
	 * Has a setter but no getter; batch stores the departfour text here, or "" when that key is
	 * absent.
	 */
	@Column(name = "pwork")
	private String pwork;
	/**
	 * batch fills this from Position; saveToContact writes it as a work-type Organization company,
	 * and findContactsMap returns it as the map value.
	 */
	@Column(name = "ppost")
	private String ppost;

	// 第一部门索引
	@Column(name = "pdepartmenttabindex")
	private int pdepartmenttabindex;
	// 第二部门索引
	public static final String SECOND_DEPART_INDEX_FIELD = "pgroupindex";
	/**
	 * batch fills this from the required GroupTabindex key; getSecondDepartList sorts second-level
	 * department names by it.
	 */
	@Column(name = SECOND_DEPART_INDEX_FIELD)
	private int pgroupindex;
	// 第三部门索引
	public static final String THRID_DEPART_INDEX_FIELD = "ptabindex";
	/**
	 * batch fills this from Tabindex; getThirdDepartList sorts third-level department names by it.
	 */
	@Column(name = THRID_DEPART_INDEX_FIELD)
	private int ptabindex;

	// 第四部门索引
	public static final String FOURTH_DEPART_INDEX_FIELD = "departFourIndex";
	/**
	 * batch writes this only when the JSON has departfourindex; the same value, defaulting to 0,
	 * also goes into pdepartmenttabindex.
	 */
	@Column(name = FOURTH_DEPART_INDEX_FIELD)
	private int departFourIndex;

	// 第二部门名称
	public static final String SECOND_DEPART_FIELD = "pgroupname";
	/**
	 * batch fills this from GroupName, and getSecondDepartList groups rows by it to list each
	 * second-level department once.
	 */
	@Column(name = SECOND_DEPART_FIELD)
	private String pgroupname;

	// 是否领导
	@Column(name = "pleader")
	private String pleader;

	/**
	 * The department and map queries compare this column with a vid argument or the account's vid,
	 * so only rows tagged with that version are read; getTelepSearchContactList does not filter on
	 * it.
	 */
	@Column(name = "pversionnumber")
	private String pversionnumber;

	// 第三部门名称
	public static final String THRID_DEPART_FIELD = "psecgroupname";
	/**
	 * batch fills this from SuperDepartment, while the EmpRow constructor puts the row's
	 * department id here; saveToContact writes it as a custom-type Organization company.
	 */
	@Column(name = THRID_DEPART_FIELD)
	private String psecgroupname;

	// 第四部门名称
	public static final String FOURTH_DEPART_FIELD = "departFour";
	/**
	 * batch stores departfour here only when the key is present, so this column is left out of the
	 * insert for objects without it.
	 */
	@Column(name = FOURTH_DEPART_FIELD)
	private String departFour;

	/**
	 * getInfo puts the first number matching its second prefix group here; saveToContact writes it
	 * with Phone.TYPE_TELEX.
	 */
	@Column(name = "liantong")
	private String liantong;
	// 联通手机短号，手机短号
	@Column(name = "liantongshort")
	private String liantongshort;
	// 办公地点
	@Column(name = "officelocation")
	private String officelocation;
	// 号码 电话
	@Column(name = "pofficenumber")
	private String pofficenumber;
	// 手机号码
	@Column(name = "pphonenumber_1")
	private String pphonenumber_1;
	// 手机短号
	@Column(name = "pphonenumber_2")
	private String pphonenumber_2;
	// index
	@Column(name = "psort_key")
	private String psort_key;
	/**
	 * batch resets this to 0 for every inserted row, as it does pfavorite.
	 */
	@Column(name = "pused")
	private int pused;
	// 是否已收藏
	@Column(name = "pfavorite")
	private int pfavorite;

	// 全拼与简拼
	@Column(name = "pspell")
	private String pspell;
	/**
	 * batch fills this from SpellL, while pspell comes from Spell; only pspell is searched by
	 * getTelepSearchContactList.
	 */
	@Column(name = "palpha")
	private String palpha;

	/**
	 * batch puts the JSON level value as a string even though this field is an int.
	 */
	@Column(name = "level")
	private int level;
	// 电邮
	@Column(name = "email")
	private String email;
	// QQ
	@Column(name = "qq")
	private String qq;
	/**
	 * This and the four office and telecom fields below are filled only by batch or the EmpRow
	 * constructor; saveToContact writes each non-empty one as a separate phone row with its own
	 * fixed type.
	 */
	@Column(name = "employeehomephone")
	private String employeehomephone;
	@Column(name = "employeeofficeother")
	private String employeeofficeother;
	@Column(name = "employeeofficeshort")
	private String employeeofficeshort;
	@Column(name = "employeeofficeshortother")
	private String employeeofficeshortother;
	/**
	 * getInfo puts the first number matching its third prefix group here, and
	 * getTelepSearchContactList searches and may show this number.
	 */
	@Column(name = "employeetelecomphone")
	private String employeetelecomphone;
	@Column(name = "employeetelecomphoneshort")
	private String employeetelecomphoneshort;

	/**
	 * This field and the three below carry no Column annotation, so ActiveAndroid neither stores
	 * nor loads them.
	 */
	private String otherdepartId;
	private boolean isChecked;
	/**
	 * saveToContact uses this string as the key into the image loader's disk cache to find an
	 * avatar file to attach as the contact photo.
	 */
	private String icon;

	private String ifbz;

	/**
	 * Used by the static readers here; ActiveAndroid also builds loaded models through a public
	 * no-argument constructor.
	 */
	public ContactModel() {

	}

	// 构造方法
	public ContactModel(EmpRow empRow) {
		// Copies an EmpRow into the matching fields. The three mobile and short-number pairs go to
		// pphonenumber_1/_2, liantong/liantongshort and
		// employeetelecomphone/employeetelecomphoneshort, and the department id is stored in
		// psecgroupname. Fields the row does not carry, such as cid and pversionnumber, stay null
		// or zero.
		setPname(empRow.getName());
		setPpost(empRow.getSubtitle());
		setEmployeehomephone(empRow.getHomephone());
		setUname(empRow.getUname());
		setPofficenumber(empRow.getOfficephone());
		setPphonenumber_1(empRow.getMobile1());
		setPphonenumber_2(empRow.getMobileshort1());
		setLiantong(empRow.getMobile2());
		setLiantongshort(empRow.getMobileshort2());
		setEmployeetelecomphone(empRow.getMobile3());
		setEmployeetelecomphoneshort(empRow.getMobileshort3());
		setPsecgroupname(empRow.getDepartId());
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * @return the uname
	 */
	public String getUname() {
		return uname;
	}

	/**
	 * @param uname
	 *            the uname to set
	 */
	public void setUname(String uname) {
		this.uname = uname;
	}

	/**
	 * Not column-mapped. The accessors are synchronized on this instance, so only swapping the
	 * reference is serialized; changes made to the returned list happen outside that lock.
	 */
	private List<ContactModel> childrenContactModelList; // 用于列表封装树形结构数据

	public synchronized List<ContactModel> getChildrenContactModelList() {
		return childrenContactModelList;
	}

	public synchronized void setChildrenContactModelList(
			List<ContactModel> childrenContactModelList) {
		this.childrenContactModelList = childrenContactModelList;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

	public String getPguid() {
		return pguid;
	}

	public void setPguid(String pguid) {
		this.pguid = pguid;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public void setPwork(String pwork) {
		this.pwork = pwork;
	}

	public String getPpost() {
		return ppost;
	}

	public void setPpost(String ppost) {
		this.ppost = ppost;
	}

	public int getPdepartmenttabindex() {
		return pdepartmenttabindex;
	}

	public void setPdepartmenttabindex(int pdepartmenttabindex) {
		this.pdepartmenttabindex = pdepartmenttabindex;
	}

	public int getPsuperdepartmenttabindex() {
		return psuperdepartmenttabindex;
	}

	public void setPsuperdepartmenttabindex(int psuperdepartmenttabindex) {
		this.psuperdepartmenttabindex = psuperdepartmenttabindex;
	}

	public int getPtabindex() {
		return ptabindex;
	}

	public void setPtabindex(int ptabindex) {
		this.ptabindex = ptabindex;
	}

	public int getPgroupindex() {
		return pgroupindex;
	}

	public void setPgroupindex(int pgroupindex) {
		this.pgroupindex = pgroupindex;
	}

	/**
	 * Mapped like the other columns despite sitting among the accessors; batch fills it from
	 * superDepartmentTabindex.
	 */
	@Column(name = "psuperdepartmenttabindex")

	private int psuperdepartmenttabindex;

	public String getPofficenumber() {
		return pofficenumber;
	}

	public void setPofficenumber(String pofficenumber) {
		this.pofficenumber = pofficenumber;
	}

	public String getPphonenumber_1() {
		return pphonenumber_1;
	}

	public void setPphonenumber_1(String pphonenumber_1) {
		this.pphonenumber_1 = pphonenumber_1;
	}

	public String getPphonenumber_2() {
		return pphonenumber_2;
	}

	public void setPphonenumber_2(String pphonenumber_2) {
		this.pphonenumber_2 = pphonenumber_2;
	}

	public String getPsecgroupname() {
		return psecgroupname;
	}

	public void setPsecgroupname(String psecgroupname) {
		this.psecgroupname = psecgroupname;
	}

	public String getPgroupname() {
		return pgroupname;
	}

	public void setPgroupname(String pgroupname) {
		this.pgroupname = pgroupname;
	}

	public int getPfavorite() {
		return pfavorite;
	}

	public void setPfavorite(int pfavorite) {
		this.pfavorite = pfavorite;
	}

	public int getPused() {
		return pused;
	}

	public void setPused(int pused) {
		this.pused = pused;
	}

	public String getPsort_key() {
		return psort_key;
	}

	public void setPsort_key(String psort_key) {
		this.psort_key = psort_key;
	}

	public String getPspell() {
		return pspell;
	}

	public void setPspell(String pspell) {
		this.pspell = pspell;
	}

	public String getPalpha() {
		return palpha;
	}

	public void setPalpha(String palpha) {
		this.palpha = palpha;
	}

	public String getPleader() {
		return pleader;
	}

	public void setPleader(String pleader) {
		this.pleader = pleader;
	}

	public String getPversionnumber() {
		return pversionnumber;
	}

	public void setPversionnumber(String pversionnumber) {
		this.pversionnumber = pversionnumber;
	}

	public String getLiantong() {
		return liantong;
	}

	public void setLiantong(String liantong) {
		this.liantong = liantong;
	}

	public String getLiantongshort() {
		return liantongshort;
	}

	public void setLiantongshort(String liantongshort) {
		this.liantongshort = liantongshort;
	}

	public String getOfficelocation() {
		return officelocation;
	}

	public void setOfficelocation(String officelocation) {
		this.officelocation = officelocation;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getEmployeehomephone() {
		return employeehomephone;
	}

	public void setEmployeehomephone(String employeehomephone) {
		this.employeehomephone = employeehomephone;
	}

	public String getEmployeeofficeother() {
		return employeeofficeother;
	}

	public void setEmployeeofficeother(String employeeofficeother) {
		this.employeeofficeother = employeeofficeother;
	}

	public String getEmployeeofficeshort() {
		return employeeofficeshort;
	}

	public void setEmployeeofficeshort(String employeeofficeshort) {
		this.employeeofficeshort = employeeofficeshort;
	}

	public String getEmployeeofficeshortother() {
		return employeeofficeshortother;
	}

	public void setEmployeeofficeshortother(String employeeofficeshortother) {
		this.employeeofficeshortother = employeeofficeshortother;
	}

	public String getEmployeetelecomphone() {
		return employeetelecomphone;
	}

	public void setEmployeetelecomphone(String employeetelecomphone) {
		this.employeetelecomphone = employeetelecomphone;
	}

	public String getEmployeetelecomphoneshort() {
		return employeetelecomphoneshort;
	}

	public void setEmployeetelecomphoneshort(String employeetelecomphoneshort) {
		this.employeetelecomphoneshort = employeetelecomphoneshort;
	}

	public String getOtherdepartId() {
		return otherdepartId;
	}

	public void setOtherdepartId(String otherdepartId) {
		this.otherdepartId = otherdepartId;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getDepartFour() {
		return departFour;
	}

	public void setDepartFour(String departFour) {
		this.departFour = departFour;
	}

	public int getDepartFourIndex() {
		return departFourIndex;
	}

	public void setDepartFourIndex(int departFourIndex) {
		this.departFourIndex = departFourIndex;
	}

	// 插入用户联系人列表
	public static void batch(JSONArray jsonArr) throws JSONException {
		// Inserts one gm_person_table row per array element inside a single transaction.
		// setTransactionSuccessful runs only after the loop, so a JSONException from a missing
		// required key rolls back every row inserted so far and propagates to the caller.
		SQLiteDatabase database = Cache.openDatabase();
		database.beginTransaction();
		try {
		int nsize = jsonArr.length();
		// A single ContentValues is reused for every row and cleared after each insert.
		ContentValues values = new ContentValues();
		for (int i = 0; i < nsize; i++) {
			JSONObject jsonObject = jsonArr.getJSONObject(i);
			String employeeGuid = jsonObject.getString("employeeGuid");
			// Defaults to 0 when departfourindex is absent, so pdepartmenttabindex is still always
			// written, unlike departFourIndex.
			int departindex = 0;
			if (jsonObject.has("departfourindex")) {
				departindex = jsonObject.getInt("departfourindex");
			}
			String departfour = "";
			if (jsonObject.has("departfour")) {
				departfour = jsonObject.getString("departfour");
			}
			// These getString and getInt calls need the key to exist, or they throw. A JSON null
			// comes back from getString as the text "null", which saveToContact and isNotEmpty
			// treat as empty.
			String email = jsonObject.getString("Email");
			String groupName = jsonObject.getString("GroupName");
			int groupTabIndex = jsonObject.getInt("GroupTabindex");
			String isleader = jsonObject.getString("Isleader");
			String name = jsonObject.getString("Name");
			String nameFirstLetter = jsonObject.getString("NameFirstLetter");
			String officeAddress = jsonObject.getString("Officeaddress");
			String position = jsonObject.getString("Position");
			String QQString = jsonObject.getString("QQ");
			String spell = jsonObject.getString("Spell");
			String spellL = jsonObject.getString("SpellL");
			String superdepartment = jsonObject.getString("SuperDepartment");
			int tabindex = jsonObject.getInt("Tabindex");
			int superDepartmentTabindex = jsonObject
					.getInt("superDepartmentTabindex");
			String versionNumber = jsonObject.getString("versionNumber");
			String numbershort = jsonObject.getString("NumberShort");
			String pofficenumber = jsonObject.getString("Office");
			String liantong = jsonObject.getString("LianTong");
			String liantongshort = jsonObject.getString("LianTongShort");
			String mobile = jsonObject.getString("Mobile");
			String employeehomephone = jsonObject.getString("HomePhone");
			String employeeofficeother = jsonObject.getString("OfficeOther");
			String employeeofficeshort = jsonObject.getString("OfficeShort");
			String employeeofficeshortother = jsonObject
					.getString("OfficeShortOther");
			String employeetelecomphone = jsonObject
					.getString("TelecomPhone");
			String employeetelecomphoneshort = jsonObject.getString("TelecomPhoneShort");
			String level = jsonObject.getString("level");
			if (jsonObject.has("departfour")) {
				values.put(FOURTH_DEPART_FIELD,
						jsonObject.getString("departfour"));
			}
			if (jsonObject.has("departfourindex")) {
				values.put(FOURTH_DEPART_INDEX_FIELD,
						jsonObject.getInt("departfourindex"));
			}
			int customerId = 0;
			// isNull is true both for a missing key and for a JSON null, so either case leaves
			// customerId at 0.
			if (!jsonObject.isNull("customerId")) {
				customerId = jsonObject.getInt("customerId");
			}
			if (jsonObject.has("uname")) {
				values.put("uname", jsonObject.getString("uname"));
			}
			values.put("pguid", employeeGuid);
			values.put("pname", name);
			values.put("pwork", departfour);
			values.put("ppost", position);
			values.put("pdepartmenttabindex", departindex);
			values.put("psuperdepartmenttabindex", superDepartmentTabindex);
			values.put("ptabindex", tabindex);
			values.put("pgroupindex", groupTabIndex);
			values.put("pofficenumber", pofficenumber);
			values.put("pphonenumber_1", mobile);
			values.put("pphonenumber_2", numbershort);
			values.put("psecgroupname", superdepartment);
			values.put("pgroupname", groupName);
			// Every inserted row starts as not favorite and not used, whatever the model had
			// before.
			values.put("pfavorite", 0);
			values.put("pused", 0);
			values.put("psort_key", nameFirstLetter);
			values.put("pspell", spell);
			values.put("palpha", spellL);
			values.put("pleader", isleader);
			values.put("pversionnumber", versionNumber);
			values.put("liantong", liantong);
			values.put("liantongshort", liantongshort);
			values.put("officelocation", officeAddress);
			values.put("email", email);
			values.put("qq", QQString);
			values.put("employeehomephone", employeehomephone);
			values.put("employeeofficeother", employeeofficeother);
			values.put("employeeofficeshort", employeeofficeshort);
			values.put("employeeofficeshortother", employeeofficeshortother);
			values.put("employeetelecomphone", employeetelecomphone);
			values.put("employeetelecomphoneshort", employeetelecomphoneshort);
			values.put("cid", customerId);
			values.put("level", level);

			// SQLiteDatabase.insert returns -1 on a failed insert instead of throwing, so such a
			// row is skipped without ending the batch.
			database.insert("gm_person_table", null, values);
			// Without this clear, an optional uname, departfour or departfourindex put for one
			// object would carry into the next object that lacks it.
			values.clear();
		}
		database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Reads every device contact, ordered by the primary sort key with localized collation. A null
	 * or empty cursor gives an empty list, and the cursor is closed whenever it is non-null.
	 */
	public static List<ContactModel> selectLocalContact(Context context) {
		List<ContactModel> models = new ArrayList<ContactModel>();
		ContentResolver resolver = context.getContentResolver();
		// The getInt(0), getString(1) and getString(2) reads below depend on this column order.
		String[] columns = { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.SORT_KEY_PRIMARY };
		String orderBy = Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc";
		Cursor result = resolver.query(Contacts.CONTENT_URI, columns, null,
				null, orderBy);
		if (null != result && result.getCount() > 0) {
			while (result.moveToNext()) {
				ContactModel model = new ContactModel();
				model.setPid(result.getInt(0));
				model.setPname(result.getString(1));
				// Only the first character of the sort key is kept, e.g. "Zhang San" gives "Z"; a
				// null or empty key gives "#".
				String sortkey = "#";
				if (result.getString(2) != null && result.getString(2).length() > 0) {
					sortkey = result.getString(2).substring(0, 1);
				}
				model.setPsort_key(sortkey);

				models.add(model);
			}
		}
		if (null != result) {
			result.close();
		}

		return models;
	}

	/**
	 * Finds device contacts whose display name starts with the query, or whose sort key matches
	 * the pattern from PublicMethod.getPYSearchRegExp followed by "%". str must be non-null
	 * because replaceAll is called on it.
	 */
	public static List<ContactModel> searchPersonBysortkey(Context context,
			String str) {
		// Each /, %, _, ( and ) is prefixed with '/', so "a_b" becomes "a/_b".
		String escaped = str.replaceAll("/", "//").replaceAll("\\%", "/%").replaceAll("\\_", "/_")
				.replaceAll("\\(", "/(").replaceAll("\\)", "/)");

		List<ContactModel> models = new ArrayList<ContactModel>();
		ContentResolver resolver = context.getContentResolver();
		String[] columns = { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.SORT_KEY_PRIMARY };
		// 增加拼音的搜索
		String orderBy = Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc";
		// ESCAPE '/' makes the '/' prefixes added above stand for literal characters, so a query
		// "a_b" matches only names starting with "a_b" rather than treating _ as a wildcard.
		String whereStr = Contacts.DISPLAY_NAME + " like ? ESCAPE '/' "
				+ "or " + Contacts.SORT_KEY_PRIMARY + " like ? ESCAPE '/'";
		String[] whereArgs = { escaped + "%",
				PublicMethod.getPYSearchRegExp(escaped, "%") + "%" };

		Cursor result = resolver.query(Contacts.CONTENT_URI, columns, whereStr,
				whereArgs, orderBy);
		// Rows are mapped exactly as in selectLocalContact, including the "#" fallback for an
		// empty sort key.
		if (null != result && result.getCount() > 0) {
			while (result.moveToNext()) {
				ContactModel model = new ContactModel();
				model.setPid(result.getInt(0));
				model.setPname(result.getString(1));
				String sortkey = "#";
				if (result.getString(2) != null && result.getString(2).length() > 0) {
					sortkey = result.getString(2).substring(0, 1);
				}
				model.setPsort_key(sortkey);

				models.add(model);
			}
		}
		if (null != result) {
			result.close();
		}
		return models;
	}

	/**
	 * 得到raw_contact_id
	 */
	public static String lookupRawidByContactid(Context context,
			String localContactId) {
		// Returns the _ID of the first raw contact belonging to the contact, or null when none
		// exists. If there are several raw contacts, the others are ignored, and the cursor is
		// closed in finally even on return.
		String rawid = null;
		Cursor rawidCur = context.getContentResolver().query(
				android.provider.ContactsContract.RawContacts.CONTENT_URI,
				null, RawContacts.CONTACT_ID + "=?",
				new String[] { localContactId }, null);
		try {
			if (rawidCur.moveToFirst())
				rawid = rawidCur.getString(rawidCur
						.getColumnIndex(RawContacts._ID));
			return rawid;
		} finally {
			rawidCur.close();
		}
	}

	/**
	 * 根据RawContactId取得本地联系人
	 */
	public static ContactModel getLocalPerson(Context context,
			String rawContactId) {
		ContactModel contactModel = new ContactModel();
		// Only the first StructuredName row of the raw contact is read; the mimetype is written
		// into the selection text while the raw contact id is bound as an argument.
		final Cursor cNameOrg = context.getContentResolver().query(
				ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, },
				ContactsContract.Data.RAW_CONTACT_ID + "=? AND "
						+ ContactsContract.Data.MIMETYPE + "='"
						+ ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
						+ "'", new String[] { rawContactId }, null);
		try {
			if (cNameOrg.moveToFirst()) {
				contactModel.setPname(cNameOrg.getString(0));
			}
		} finally {
			cNameOrg.close();
		}

		// 取得电话号码(可能存在多个号码)
		Cursor phones = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + " = ?",
				new String[] { rawContactId }, null);
		// Numbers are classified one by one in cursor order. A later number of the same class
		// overwrites an earlier one in the same field.
		while (phones.moveToNext()) {
			String phoneNumber = phones.getString(phones
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			// Any number containing "+" anywhere loses its first three characters, e.g.
			// "+0012345678901" becomes "12345678901", which then has the 11 characters getInfo
			// expects.
			if (phoneNumber.contains("+")) {
				phoneNumber = phoneNumber.substring(3, phoneNumber.length());
			}
			// Eleven-character numbers go to getInfo. Shorter than 8, such as "6123", goes to
			// pphonenumber_2. Any other length, e.g. "88001234" or 12 or more characters, goes to
			// pofficenumber.
			if (phoneNumber.length() != 11) {
				if (phoneNumber.length() < 8) {
					contactModel.setPphonenumber_2(phoneNumber);
				} else {
					contactModel.setPofficenumber(phoneNumber);
				}
			} else {
				getInfo(phoneNumber, contactModel);
			}
		}
		phones.close();
		return contactModel;
	}

	/**
	 * Sorts one eleven-character number into a field by its first three digits. Each of the three
	 * prefix groups fills its own field first, and any further match goes to pphonenumber_2,
	 * overwriting what was there. Example: "13812345678" matches the first group and becomes
	 * pphonenumber_1, or pphonenumber_2 if pphonenumber_1 is already set.
	 */
	public static void getInfo(String mPossibleTel, ContactModel contactModel) {
		Pattern pattern, pattern1, pattern2;
		pattern = Pattern
				.compile("^((134)|(135)|(136)|(137)|(138)|(139)|(150)|(151)|(152)|(157)|(158)|(159)|(182)|(183)|(184)|(187)|(188))\\d{8}$");
		pattern1 = Pattern
				.compile("^((130)|(131)|(132)|(155)|(156)|(185)|(186)|(176)|(145))\\d{8}$");
		pattern2 = Pattern
				.compile("^((133)|(153)|(180)|(189)|(181)|(177))\\d{8}$");
		Matcher matcher1 = pattern.matcher(mPossibleTel);
		Matcher matcher2 = pattern1.matcher(mPossibleTel);
		Matcher matcher3 = pattern2.matcher(mPossibleTel);
		// Because each pattern is anchored with ^ and $, find only succeeds when the whole string
		// is the prefix plus exactly eight digits. These prefix lists differ slightly from
		// getOperatorName's, so for example a 147 number falls to the fallback branch here.
		if (matcher1.find()) {
			if (!TextUtils.isEmpty(contactModel.getPphonenumber_1())) {
				contactModel.setPphonenumber_2(mPossibleTel);
			} else {
				contactModel.setPphonenumber_1(mPossibleTel);
			}
		} else if (matcher2.find()) {
			if (!TextUtils.isEmpty(contactModel.getLiantong())) {
				contactModel.setPphonenumber_2(mPossibleTel);
			} else {
				contactModel.setLiantong(mPossibleTel);
			}
		} else if (matcher3.find()) {
			if (!TextUtils.isEmpty(contactModel.getEmployeetelecomphone())) {
				contactModel.setPphonenumber_2(mPossibleTel);
			} else {
				contactModel.setEmployeetelecomphone(mPossibleTel);
			}
		} else {
			// The fallback tests pphonenumber_1 and writes pphonenumber_1 or pphonenumber_2.
			if (!TextUtils.isEmpty(contactModel.getPphonenumber_1())) {
				contactModel.setPphonenumber_2(mPossibleTel);
			} else {
				contactModel.setPphonenumber_1(mPossibleTel);
			}
		}
	}

	/**
	 * 获取号码的运营商名称，未匹配时为值班电话
	 */
	public static String getOperatorName(String num) {

		// Returns one of three localized resource strings by prefix group, read through the static
		// MyApp context; a number matching no group, including any length other than 11, yields
		// the fixed text 值班电话 rather than a resource.
		Pattern pattern, pattern1, pattern2;
		pattern = Pattern
				.compile("^((134)|(135)|(136)|(137)|(138)|(139)|(147)|(150)|(151)|(152)|(157)|(158)|(159)|(178)|(183)|(184)|(187)|(188)|(182))\\d{8}$");
		pattern1 = Pattern
				.compile("^((130)|(131)|(132)|(155)|(156)|(185)|(145)|(176)|(186))\\d{8}$");
		pattern2 = Pattern
				.compile("^((133)|(153)|(180)|(177)|(173)|(189)|(181))\\d{8}$");
		Matcher matcher1 = pattern.matcher(num);
		Matcher matcher2 = pattern1.matcher(num);
		Matcher matcher3 = pattern2.matcher(num);
		String operatorString = "值班电话";
		if (matcher1.find()) {// 移动
			operatorString = MyApp.getContext().getResources()
					.getString(R.string.yd_num);
		} else if (matcher2.find()) {// 联通
			operatorString = MyApp.getContext().getResources()
					.getString(R.string.lt_num);
		} else if (matcher3.find()) {// 电信
			operatorString = MyApp.getContext().getResources()
					.getString(R.string.dx_num);
		}
		return operatorString;
	}

	/**
	 * 获取号码的运营商名称，未匹配时为传真电话
	 */
	public static String getOperatorName2(String num) {

		// Same patterns and resource strings as getOperatorName; only the fallback text for an
		// unmatched number differs.
		Pattern pattern, pattern1, pattern2;
		pattern = Pattern
				.compile("^((134)|(135)|(136)|(137)|(138)|(139)|(147)|(150)|(151)|(152)|(157)|(158)|(159)|(178)|(183)|(184)|(187)|(188)|(182))\\d{8}$");
		pattern1 = Pattern
				.compile("^((130)|(131)|(132)|(155)|(156)|(185)|(145)|(176)|(186))\\d{8}$");
		pattern2 = Pattern
				.compile("^((133)|(153)|(180)|(177)|(173)|(189)|(181))\\d{8}$");
		Matcher matcher1 = pattern.matcher(num);
		Matcher matcher2 = pattern1.matcher(num);
		Matcher matcher3 = pattern2.matcher(num);
		String operatorString = "传真电话";
		if (matcher1.find()) {// 移动
			operatorString = MyApp.getContext().getResources()
					.getString(R.string.yd_num);
		} else if (matcher2.find()) {// 联通
			operatorString = MyApp.getContext().getResources()
					.getString(R.string.lt_num);
		} else if (matcher3.find()) {// 电信
			operatorString = MyApp.getContext().getResources()
					.getString(R.string.dx_num);
		}
		return operatorString;
	}

	/**
	 * 批量插入联系人
	 */
	public static boolean batchToLocal(List<ContactModel> contacts,
			Context context) {

		// Delegates directly, so the return value and failure behaviour are those of
		// saveToContact.
		return saveToContact(contacts, context);

	}

	/** 存储本地通讯录 */
	public static boolean saveToContact(List<ContactModel> AllContactModels,
			Context context) {
		// Each contact is written to the contacts provider by its own applyBatch, not through this
		// SQLite transaction. If one batch fails, the contacts applied before it stay saved, the
		// rest are skipped and false is returned. An empty list still begins and ends the
		// transaction and returns true.
		SQLiteDatabase database = Cache.openReadableDatabase();
		database.beginTransaction();

		for (ContactModel contact : AllContactModels) {
			ArrayList<ContentProviderOperation> operation = new ArrayList<ContentProviderOperation>();
			// The list is new, so this index is always 0. Every data row back-references the raw
			// contact insert at that position, and the provider fills in its id within the same
			// batch. The null account type and name leave the raw contact without a sync account.
			int rawContactInsertIndex = operation.size();
			// 联系人插入
			operation
					.add(ContentProviderOperation
							.newInsert(RawContacts.CONTENT_URI)
							.withValue(RawContacts.ACCOUNT_TYPE,
									null)
							.withValue(RawContacts.ACCOUNT_NAME,
									null).build());
			// This triple check equals isNotEmpty: null, "" and the text "null" are all skipped,
			// so a contact can end up with a raw contact but no name row.
			if (contact.getPname() != null
					&& !"null".equals(contact.getPname())
					&& !"".equals(contact.getPname())) {
				operation
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(Data.MIMETYPE,
										StructuredName.CONTENT_ITEM_TYPE)
								.withValue(StructuredName.DISPLAY_NAME,
										contact.getPname()).build());
			}
			// ppost and psecgroupname each become a separate Organization row, the first typed
			// TYPE_WORK and the second TYPE_CUSTOM with no label value.
			if (contact.getPpost() != null
					&& !"null".equals(contact.getPpost())
					&& !"".equals(contact.getPpost())) {
				operation
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(Data.MIMETYPE,
										Organization.CONTENT_ITEM_TYPE)
								.withValue(Organization.COMPANY,
										contact.getPpost())
								.withValue(
										Organization.TYPE,
										Organization.TYPE_WORK)
								.build());
			}
			if (contact.getPsecgroupname() != null
					&& !"null".equals(contact.getPsecgroupname())
					&& !"".equals(contact.getPsecgroupname())) {
				operation
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(Data.MIMETYPE,
										Organization.CONTENT_ITEM_TYPE)
								.withValue(Organization.COMPANY,
										contact.getPsecgroupname())
								.withValue(Organization.TYPE,
										Organization.TYPE_CUSTOM).build());
			}

			// Each phone field is written with a fixed type: office number work mobile, office
			// short work, both office-other fields work fax, home home, pphonenumber_1 mobile,
			// pphonenumber_2 other, liantong telex, liantongshort other fax, telecom pager and
			// telecom short radio. getLocalPerson ignores these types when reading numbers back.
			if (contact.getPofficenumber() != null
					&& !"null".equals(contact.getPofficenumber())
					&& !"".equals(contact.getPofficenumber())) {
				operation
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(
										Data.MIMETYPE,
										Phone.CONTENT_ITEM_TYPE)
								.withValue(Phone.NUMBER,
										contact.getPofficenumber())
								.withValue(Phone.TYPE,
										Phone.TYPE_WORK_MOBILE)
								.build());
			}
			if (isNotEmpty(contact.getEmployeeofficeshort())) {
				operation
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(
										Data.MIMETYPE,
										Phone.CONTENT_ITEM_TYPE)
								.withValue(
										Phone.NUMBER,
										contact.getEmployeeofficeshort())
								.withValue(Phone.TYPE,
										Phone.TYPE_WORK).build());
			}
			if (isNotEmpty(contact.getEmployeeofficeother())) {
				operation
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(
										Data.MIMETYPE,
										Phone.CONTENT_ITEM_TYPE)
								.withValue(Phone.NUMBER,
										contact.getEmployeeofficeother())
								.withValue(Phone.TYPE,
										Phone.TYPE_FAX_WORK).build());
			}
			if (isNotEmpty(contact.getEmployeeofficeshortother())) {
				operation
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(
										Data.MIMETYPE,
										Phone.CONTENT_ITEM_TYPE)
								.withValue(
										Phone.NUMBER,
										contact.getEmployeeofficeshortother())
								.withValue(Phone.TYPE,
										Phone.TYPE_FAX_WORK).build());
			}
			if (isNotEmpty(contact.getEmployeehomephone())) {
				operation
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(
										Data.MIMETYPE,
										Phone.CONTENT_ITEM_TYPE)
								.withValue(Phone.NUMBER,
										contact.getEmployeehomephone())
								.withValue(Phone.TYPE, Phone.TYPE_HOME)
								.build());
			}
			if (isNotEmpty(contact.getPphonenumber_1())) {
				operation
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(
										Data.MIMETYPE,
										Phone.CONTENT_ITEM_TYPE)
								.withValue(Phone.NUMBER,
										contact.getPphonenumber_1())
								.withValue(Phone.TYPE, Phone.TYPE_MOBILE)
								.build());
			}
			if (isNotEmpty(contact.getPphonenumber_2())) {
				operation
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(
										Data.MIMETYPE,
										Phone.CONTENT_ITEM_TYPE)
								.withValue(Phone.NUMBER,
										contact.getPphonenumber_2())
								.withValue(Phone.TYPE,
										Phone.TYPE_OTHER).build());
			}
			if (isNotEmpty(contact.getLiantong())) {
				operation
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(
										Data.MIMETYPE,
										Phone.CONTENT_ITEM_TYPE)
								.withValue(Phone.NUMBER,
										contact.getLiantong())
								.withValue(
										Phone.TYPE,
										Phone.TYPE_TELEX)
								.build());
			}
			if (isNotEmpty(contact.getLiantongshort())) {
				operation
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(
										Data.MIMETYPE,
										Phone.CONTENT_ITEM_TYPE)
								.withValue(Phone.NUMBER,
										contact.getLiantongshort())
								.withValue(
										Phone.TYPE,
										Phone.TYPE_OTHER_FAX)
								.build());
			}
			if (isNotEmpty(contact.getEmployeetelecomphone())) {
				operation
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(
										Data.MIMETYPE,
										Phone.CONTENT_ITEM_TYPE)
								.withValue(Phone.NUMBER,
										contact.getEmployeetelecomphone())
								.withValue(Phone.TYPE, Phone.TYPE_PAGER)
								.build());
			}
			if (isNotEmpty(contact.getEmployeetelecomphoneshort())) {
				operation
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(
										Data.MIMETYPE,
										Phone.CONTENT_ITEM_TYPE)
								.withValue(
										Phone.NUMBER,
										contact.getEmployeetelecomphoneshort())
								.withValue(
										Phone.TYPE,
										Phone.TYPE_RADIO)
								.build());
			}
			if (isNotEmpty(contact.getEmail())) {
				operation
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(Data.MIMETYPE,
										Email.CONTENT_ITEM_TYPE)
								.withValue(Email.DATA1, contact.getEmail())
								.withValue(Email.TYPE, Email.TYPE_WORK)
								.build());
			}
			if (isNotEmpty(contact.getOfficelocation())) {
				operation
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(
										Data.MIMETYPE,
										StructuredPostal.CONTENT_ITEM_TYPE)
								.withValue(
										StructuredPostal.FORMATTED_ADDRESS,
										contact.getOfficelocation())
								.withValue(StructuredPostal.TYPE,
										StructuredPostal.TYPE_WORK).build());
			}
			// The QQ value is written as another StructuredName-mimetype row, with the value in
			// DATA7 and DATA2 set to 3.
			if (isNotEmpty(contact.getQq())) {
				operation
						.add(ContentProviderOperation
								.newInsert(Data.CONTENT_URI)
								.withValueBackReference(
										Data.RAW_CONTACT_ID,
										rawContactInsertIndex)
								.withValue(
										Data.MIMETYPE,
										StructuredName.CONTENT_ITEM_TYPE)
								.withValue(Data.DATA7,
										contact.getQq())
								.withValue(Data.DATA2, 3).build());
			}
			// An avatar is attached only when the icon key is found in the image loader's disk
			// cache. The whole file is read into memory and stored as the PHOTO blob. Any
			// exception before the add drops only the photo, and the contact is still saved.
			if (!TextUtils.isEmpty(contact.getIcon())) {
				File file = DiskCacheUtils.findInCache(contact.getIcon(),
						AvatarUtil.getImageLoader().getDiskCache());
				if (file != null) { // 如果头像存在
					InputStream is = null;
					try {
						is = new FileInputStream(file);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len = -1;
						while ((len = is.read(buffer)) != -1) {
							baos.write(buffer, 0, len);
						}
						baos.flush();
						baos.close();
						is.close();
						operation
								.add(ContentProviderOperation
										.newInsert(Data.CONTENT_URI)
										.withValueBackReference(
												Data.RAW_CONTACT_ID,
												rawContactInsertIndex)
										.withValue(
												Data.MIMETYPE,
												Photo.CONTENT_ITEM_TYPE)
										.withValue(
												Photo.PHOTO,
												baos.toByteArray())
										.build());
						baos.close();
					} catch (Exception e) {
					}
				}
			}
			// On failure the transaction is ended without being marked successful and the database
			// is closed before returning false, so no later contact in the list is attempted.
			try {
				context.getContentResolver()
						.applyBatch(ContactsContract.AUTHORITY, operation);
			} catch (Exception e1) {
				e1.printStackTrace();
				Logger.e(e1.getMessage());
				database.endTransaction();
				database.close();
				return false;
			}
		}
		// Reached only when every applyBatch succeeded; an exception while ending or closing still
		// returns false.
		try {
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
			return false;
		}
	}

	/** 判断非空 */
	private static boolean isNotEmpty(String str) {
		// Rejects null, "" and the literal text "null"; a blank string such as " " still counts as
		// non-empty.
		return !TextUtils.isEmpty(str) && !"null".equals(str);
	}

	/**
	 * 部门二级所有子部门查询
	 * */
	public static List<DepartMentItem> getSecondDepartList(String vid) {
		// Lists each distinct second-level department name for the account's cid and the given
		// version. With GROUP BY, SQLite orders each group by the pgroupindex of one row it picks
		// from the group, so persons in one group with different indexes can shift the order.
		SQLiteDatabase database = Cache.openReadableDatabase();
		Cursor cursor = database
				.rawQuery(
						"select pgroupname from gm_person_table where cid = ? and pversionnumber = ? group by pgroupname order by pgroupindex",
						new String[] { MyApp.getInstance().getAccount().getCid(), vid });
		List<DepartMentItem> list = new ArrayList<DepartMentItem>();
		while (cursor.moveToNext()) {
			DepartMentItem item = new DepartMentItem();
			item.setDepartName(cursor.getString(cursor
					.getColumnIndex("pgroupname")));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/***
	 * 部门第三部门查询
	 * */
	public static List<DepartMentItem> getThirdDepartList(String vid) {
		// Same query as getSecondDepartList but over psecgroupname, ordered by ptabindex.
		SQLiteDatabase database = Cache.openReadableDatabase();
		Cursor cursor = database
				.rawQuery(
						"select psecgroupname from gm_person_table where cid = ? and pversionnumber = ? group by psecgroupname order by ptabindex",
						new String[] { MyApp.getInstance().getAccount().getCid(), vid });
		List<DepartMentItem> list = new ArrayList<DepartMentItem>();
		while (cursor.moveToNext()) {
			DepartMentItem item = new DepartMentItem();
			item.setDepartName(cursor.getString(cursor
					.getColumnIndex("psecgroupname")));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/**
	 * orderColumn and orderBy are pasted into the SQL text, so they must be column names or ORDER
	 * BY expressions, such as the *_FIELD constants; only cid and vid are bound. Example:
	 * getDepartList(vid, FOURTH_DEPART_FIELD, FOURTH_DEPART_INDEX_FIELD) lists distinct departFour
	 * names ordered by departFourIndex.
	 */
	public static List<DepartMentItem> getDepartList(String vid, String orderColumn, String orderBy) {
		SQLiteDatabase database = Cache.openReadableDatabase();
		Cursor cursor = database
				.rawQuery(
						"select " + orderColumn + " from gm_person_table where cid = ? and pversionnumber = ? group by " + orderColumn + " order by " + orderBy,
						new String[] { MyApp.getInstance().getAccount().getCid(), vid });
		List<DepartMentItem> list = new ArrayList<DepartMentItem>();
		while (cursor.moveToNext()) {
			DepartMentItem item = new DepartMentItem();
			item.setDepartName(cursor.getString(cursor
					.getColumnIndex(orderColumn)));
			list.add(item);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Adds one equality filter whose value is bound but whose column is pasted into the SQL. For
	 * example, getDepartList(vid, THRID_DEPART_FIELD, THRID_DEPART_INDEX_FIELD,
	 * SECOND_DEPART_FIELD, name) lists third-level departments under one second-level department.
	 */
	public static List<DepartMentItem> getDepartList(String vid, String orderColumn, String orderBy, String whereColumn, String whereValue) {
		SQLiteDatabase database = Cache.openReadableDatabase();
		Cursor cursor = database
				.rawQuery(
						"select " + orderColumn + " from gm_person_table where cid = ? and pversionnumber = ? and " + whereColumn + " = ? group by " + orderColumn + " order by " + orderBy,
						new String[] { MyApp.getInstance().getAccount().getCid(), vid, whereValue });
		List<DepartMentItem> list = new ArrayList<DepartMentItem>();
		while (cursor.moveToNext()) {
			DepartMentItem item = new DepartMentItem();
			item.setDepartName(cursor.getString(cursor
					.getColumnIndex(orderColumn)));
			list.add(item);
		}
		cursor.close();
		return list;
	}

	/** 联系人搜索 */
	public static List<TelepSearchContact> getTelepSearchContactList(final String str) {
		// Each /, %, _, ( and ) is prefixed with '/', so "a_b" becomes "a/_b". The contains and
		// indexOf checks below compare against the unescaped text.
		final String escaped = str.replaceAll("/", "//").replaceAll("\\%", "/%")
				.replaceAll("\\_", "/_").replaceAll("\\(", "/(")
				.replaceAll("\\)", "/)");
		List<TelepSearchContact> models = new ArrayList<TelepSearchContact>();
		SQLiteDatabase database = Cache.openReadableDatabase();
		// A contains-style pattern, e.g. query "a_b" becomes "%a/_b%".
		String likeStr = "%" + escaped + "%";
		// Filters by cid only, not version, so rows from every stored version are searched.
		// DISTINCT collapses only rows whose six selected values are all equal.
		Cursor cursor = database
				.rawQuery(
						"select DISTINCT pid, pname,pphonenumber_1, employeetelecomphone, pspell,ppost from gm_person_table"
								+ " where cid = ? and (pphonenumber_1 like ? ESCAPE '/'"
								+ " or employeetelecomphone like ? ESCAPE '/'"
								+ " or pspell like ? ESCAPE '/')",
						new String[] { MyApp.getInstance().getAccount().getCid(),
								likeStr, likeStr, likeStr });
		while (cursor.moveToNext()) {
			TelepSearchContact model = new TelepSearchContact();
			model.setnidString(cursor.getString(cursor.getColumnIndex("pid")));
			model.setnnameString(cursor.getString(cursor.getColumnIndex("pname")));
			model.setnspell(cursor.getString(cursor.getColumnIndex("pspell")));
			model.setnpostString(cursor.getString(cursor.getColumnIndex("ppost")));
			String pphonenumber_1 = cursor.getString(cursor.getColumnIndex("pphonenumber_1"));
			String telecomphone = cursor.getString(cursor.getColumnIndex("employeetelecomphone"));
			// When both phone columns are filled, the telecom number is shown only if it contains
			// the query. Otherwise pphonenumber_1 is shown, even when it is empty.
			if (!TextUtils.isEmpty(pphonenumber_1) && !TextUtils.isEmpty(telecomphone)) {
				if (telecomphone.contains(str)) {
					pphonenumber_1 = telecomphone;
				}
			}
			model.setnnumberString(pphonenumber_1);
			models.add(model);
		}
		cursor.close();
		// Sorts ascending by where the query appears in each shown number. For query "138",
		// "13812345678" (index 0) sorts before "15913812345" (index 3), and a match through pspell
		// whose number lacks "138" has index -1 and sorts before both.
		Collections.sort(models, new Comparator<TelepSearchContact>() {

			@Override
			public int compare(TelepSearchContact lhs, TelepSearchContact rhs) {
				return lhs.nnumberString.indexOf(str) - rhs.nnumberString.indexOf(str);
			}
		});
		return models;
	}

	/**
	 * Maps uname to ppost for the account's cid and vid, skipping rows with an empty post. For a
	 * repeated uname, the last row read wins.
	 */
	public static Map<String, String> findContactsMap() {
		SQLiteDatabase database = Cache.openReadableDatabase();
		Cursor cursor = database
				.rawQuery(
						"SELECT uname,ppost from gm_person_table where cid = ? and pversionnumber=?",
						new String[] {
								MyApp.getInstance().getAccount().getCid(),
								MyApp.getInstance().getAccount().getVid() });
		Map<String, String> map = new HashMap<String, String>();
		while (cursor.moveToNext()) {
			if (TextUtils.isEmpty(cursor.getString(1))) {
				continue;
			}
			map.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		return map;
	}

	/**
	 * Reads t_emps rather than gm_person_table and keeps every row, including empty job values. A
	 * repeated uname keeps the last row read.
	 */
	public static Map<String, String> findEmpsMap() {
		SQLiteDatabase database = Cache.openReadableDatabase();
		Cursor cursor = database
				.rawQuery(
						"SELECT uname,job from t_emps where cid=? and vid=?",
						new String[] {
								MyApp.getInstance().getAccount().getCid(),
								MyApp.getInstance().getAccount().getVid() });
		Map<String, String> map = new HashMap<String, String>();
		while (cursor.moveToNext()) {
			map.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		return map;
	}

	/**
	 * Same mapping as findEmpsMap but read from t_employee.
	 */
	public static Map<String, String> findEmployeeMap() {
		SQLiteDatabase database = Cache.openReadableDatabase();
		Cursor cursor = database
				.rawQuery(
						"SELECT uname,job from t_employee where cid=? and vid=?",
						new String[] {
								MyApp.getInstance().getAccount().getCid(),
								MyApp.getInstance().getAccount().getVid() });
		Map<String, String> map = new HashMap<String, String>();
		while (cursor.moveToNext()) {
			map.put(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		return map;
	}

	public String getIfbz() {
		return ifbz;
	}

	public void setIfbz(String ifbz) {
		this.ifbz = ifbz;
	}
}
