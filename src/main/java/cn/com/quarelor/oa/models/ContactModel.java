/*
 * Persists office-directory contacts in t_contact through ActiveAndroid and moves contacts between
 * that table and the device address book. Server JSON enters through parseDepartContact (type 0
 * rows) and parseSelfContact (type 1 rows), and each replaces its whole type in one transaction.
 * getDepartTree and getSelfTree read those rows back as TreeElement hierarchies. The device side
 * goes through the system contacts provider: listing and counting contacts, turning a contact id
 * into a populated model, and writing models out as new raw contacts. getOperatorName and getShort
 * map numbers and labels to localized strings.
 */
package cn.com.quarelor.oa.models;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.text.TextUtils;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.word.activity.MyApplication;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.activeandroid.query.Sqlable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通讯录联系人表
 */
@Table(name = "t_contact")
public class ContactModel extends Model implements Serializable {
    /*
     * 通讯录联系人Id
     * */
    @Column(name = "pid")
    private String pid;
    /*
    * 姓名全拼拼音
    * */
    @Column(name = "allLetter")
    private String allLetter;
    /*
     * 职位
     * */
    @Column(name = "position")
    private String position;
    /*
    * 部门Id
    * */
    @Column(name = "departId")
    private String departId;
    /*
    * tabindex排序
    * */
    @Column(name = "tabIndex")
    private int tabIndex;
    /*
    * 联系电话
    * */
    @Column(name = "s_mobile")
    private String s_mobile;
    /**
     * Full number. When the server value holds a '-', both parsers store the part before it here,
     * so "111-22" gives "111".
     */
    @Column(name = "mobile")
    private String mobile;
    /*
     * 联系电话1
     * */
    @Column(name = "mobile2")
    private String mobile2;
    /*
     * 办公电话1
     * */
    @Column(name = "office1")
    private String office1;
    /*
    * 办公电话2
    * */
    @Column(name = "office2")
    private String office2;
    /*
    * 住宅电话1
    * */
    @Column(name = "home")
    private String home;
    /*
    * 传真号码
    * */
    @Column(name = "faxNumber")
    private String faxNumber;
    /*
    * 是否为部门领导
    * */
    @Column(name = "isLeader")
    private int isLeader;

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public String getS_mobile2() {
        return s_mobile2;
    }

    public void setS_mobile2(String s_mobile2) {
        this.s_mobile2 = s_mobile2;
    }

    /*
    * 联系电话1短号
    * */
    @Column(name = "s_mobile2")
    private String s_mobile2;


    /*
    * 办公电话1短号
    * */
    @Column(name = "s_office1")
    private String s_office1;
    /*
    * 办公电话2短号
    * */
    @Column(name = "s_office2")
    private String s_office2;


    private boolean check;

    /*
    * 姓名
    * */
    @Column(name = "name")
    private String name;
    /*
     * 联系人类型0部门联系人1个人通讯录联系人
     * */
    @Column(name = "type")
    private int type;

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Also not a column. Only selectLocalContact fills it, with the first character of the system
     * sort key or "#".
     */
    private String firstLetter;

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getDepartId() {
        return departId;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public String getAllLetter() {
        return allLetter;
    }

    public void setAllLetter(String allLetter) {
        this.allLetter = allLetter;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getS_mobile() {
        return s_mobile;
    }

    public void setS_mobile(String s_mobile) {
        this.s_mobile = s_mobile;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsLeader() {
        return isLeader;
    }

    public void setIsLeader(int isLeader) {
        this.isLeader = isLeader;
    }

    public String getOffice1() {
        return office1;
    }

    public void setOffice1(String office1) {
        this.office1 = office1;
    }

    public String getS_office1() {
        return s_office1;
    }

    public void setS_office1(String s_office1) {
        this.s_office1 = s_office1;
    }

    public String getOffice2() {
        return office2;
    }

    public void setOffice2(String office2) {
        this.office2 = office2;
    }

    public String getS_office2() {
        return s_office2;
    }

    public void setS_office2(String s_office2) {
        this.s_office2 = s_office2;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    /**
     * Reads every device contact in localized sort-key order and builds unsaved models. These
     * carry only pid (the system contact _ID), name and firstLetter, and nothing is written to
     * t_contact. A null or empty cursor gives an empty list.
     */
    public static List<ContactModel> selectLocalContact(Context ctx) {
        List<ContactModel> list = new ArrayList<ContactModel>();
        Cursor c = ctx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.SORT_KEY_PRIMARY}, null, null,
                "sort_key COLLATE LOCALIZED asc");
        if (null != c && c.getCount() > 0) {
            while (c.moveToNext()) {
                ContactModel bean = new ContactModel();
                bean.setPid(String.valueOf(c.getInt(0)));
                bean.setName(c.getString(1));
                // "#" is the index letter when the sort key is null or empty. Otherwise the first
                // character is used, so a sort key of "Li Lei" gives "L".
                String str = "#";
                if (c.getString(2) != null && c.getString(2).length() > 0) {
                    str = c.getString(2).substring(0, 1);
                }
                bean.setFirstLetter(str);
                list.add(bean);
            }
        }
        // Checked outside the row test so an empty but non-null cursor is closed too.
        if (null != c) {
            c.close();
        }
        return list;
    }

    /**
     * Runs the same query as selectLocalContact but only reads the row count. A null cursor counts
     * as zero, and the finally block closes the cursor even on the early return.
     */
    public static int countLocalContact(Context ctx) {
        int len = 0;
        Cursor c = null;
        try {
            c = ctx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{
                            ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME,
                            ContactsContract.Contacts.SORT_KEY_PRIMARY}, null, null,
                    "sort_key COLLATE LOCALIZED asc");
            if (null == c) {
                return 0;
            }
            len = c.getCount();
        } finally {
            if (null != c) {
                c.close();
            }
        }
        return len;
    }

    /**
     * Counts type 0 rows with an empty departId. parseDepartContact writes an empty departId only
     * for entries that are not departments, so these are the people. The anonymous Sqlable
     * supplies the "select count(Id) " head in place of a column list.
     */
    public static int countDepartContact() {
        return new From(ContactModel.class, new Sqlable() {
            @Override
            public String toSql() {
                return "select count(Id) ";
            }
        }).where("departId = ? and type=?", "", 0).countTable();
    }

    /**
     * Counts every type 1 row, the contacts written by parseSelfContact, using the same count(Id)
     * head.
     */
    public static int countSelfContact() {
        return new From(ContactModel.class, new Sqlable() {
            @Override
            public String toSql() {
                return "select count(Id) ";
            }
        }).where("type=?", 1).countTable();
    }

    /**
     * Replaces all type 0 rows with the array's contents. An empty array returns before anything
     * is deleted, so the old rows stay. The delete and every insert run after beginTransaction.
     * Any exception (missing key, non-numeric tableindex, malformed mobile) ends the transaction
     * without marking it successful, so nothing from this call is committed.
     */
    public static void parseDepartContact(JSONArray array) {
        if (array.length() == 0) {
            return;
        }
        SQLiteDatabase db = Cache.openDatabase();
        db.beginTransaction();
        new Delete().from(ContactModel.class).where("type=?", 0).execute();
        // One ContentValues object is reused for every row and cleared after each insert. Keys set
        // for one row, such as s_mobile or departId, never carry into the next.
        ContentValues values = new ContentValues();
        try {
            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject o = array.getJSONObject(i);
                // Entries with isHaveChild "y" become department rows: departId holds their id and
                // pid holds the parent department. All others become people with an empty
                // departId, and pid names the department they belong to. getDepartTree relies on
                // this split.
                if ("y".equals(o.getString("isHaveChild"))) {
                    values.put("departId", o.getString("id"));
                    values.put("pid", o.getString("pid"));
                } else {
                    values.put("departId", "");
                    String m = o.getString("employeeMobile");
                    // "111-22" stores mobile "111" and s_mobile "22". A value ending in '-' splits
                    // into a single element, so ms[1] throws and the catch abandons the whole
                    // import.
                    if (m.contains("-")) {
                        String[] ms = m.split("-");
                        values.put("mobile", ms[0]);
                        values.put("s_mobile", ms[1]);
                    } else {
                        values.put("mobile", m);
                    }
                    // An explicit employeeNumberShort overwrites any short number taken from the
                    // '-' split.
                    if (o.has("employeeNumberShort")) {
                        values.put("s_mobile", o.getString("employeeNumberShort"));
                    }
                    values.put("pid", o.getString("pid"));
                    values.put("position", o.getString("employeePosition"));
                    values.put("home", o.getString("employeeHomePhone"));
                    values.put("office1", o.getString("employeeOffice"));
                }
                // tableindex arrives as a string and is parsed, so "3" stores 3. Departments and
                // people both get it, and both tree builders order by it.
                values.put("tabIndex", Integer.parseInt(o.getString("tableindex")));
                values.put("name", o.getString("name"));
                values.put("type", 0);
                db.insert("t_contact", null, values);
                values.clear();
            }
        } catch (Exception e) {
            db.endTransaction();
            return;
        }
        // Reached only when every row was inserted, so the delete and all inserts commit together.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Uses the same replace-all pattern as parseDepartContact, but for type 1 rows. Empty input
     * keeps the old rows, and any failure ends the transaction unmarked. Every entry becomes a
     * person whose pid holds employeeDepartment, which getSelfTree uses as the group name.
     */
    public static void parseSelfContact(JSONArray array) {
        if (array.length() == 0) {
            return;
        }
        SQLiteDatabase db = Cache.openDatabase();
        db.beginTransaction();
        new Delete().from(ContactModel.class).where("type=?", 1).execute();
        ContentValues values = new ContentValues();
        try {
            for (int i = 0, size = array.length(); i < size; i++) {
                JSONObject o = array.getJSONObject(i);
                String m = o.getString("employeeMobile");
                if (m.contains("-")) {
                    String[] ms = m.split("-");
                    values.put("mobile", ms[0]);
                    values.put("s_mobile", ms[1]);
                } else {
                    values.put("mobile", m);
                }
                if (o.has("employeeNumberShort")) {
                    values.put("s_mobile", o.getString("employeeNumberShort"));
                }
                values.put("pid", o.getString("employeeDepartment"));
                values.put("position", o.getString("employeePosition"));
                // Unlike parseDepartContact, numeric fields here are read with getInt. These
                // entries also fill mobile2, s_mobile2, allLetter and isLeader.
                values.put("tabIndex", o.getInt("employeeTabindex"));
                values.put("home", o.getString("employeeHomePhone"));
                values.put("office1", o.getString("employeeOffice"));
                values.put("mobile2", o.getString("employeeTelecomPhone"));
                values.put("s_mobile2", o.getString("employeeTelecomPhoneShort"));
                values.put("allLetter", o.getString("employeeSpellL"));
                values.put("isLeader", o.getInt("employeeIsleader"));
                values.put("name", o.getString("employeeName"));
                values.put("type", 1);
                db.insert("t_contact", null, values);
                values.clear();
            }
        } catch (Exception e) {
            db.endTransaction();
            return;
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Groups type 1 rows by pid into one node per distinct value, named by that value, with that
     * group's people as children. Rows arrive in tabIndex order, so children keep that order
     * within a group. The groups follow HashMap key order, and they get positions 0, 1, 2... in
     * that iteration order.
     */
    public static List<TreeElement> getSelfTree() {
        List<TreeElement> list = new ArrayList<>();
        List<ContactModel> models = new Select().from(ContactModel.class).where("type = ?", 1).orderBy("tabIndex").execute();
        Map<String, List<TreeElement>> map = new HashMap<>();
        for (ContactModel model : models) {
            // People use the (false, true) flags and the row's mId as id, with their position as
            // the sub name.
            TreeElement element = new TreeElement(model.mId, model.getName(), false, true);
            element.setSubName(model.getPosition());
            // The first person seen for a pid creates that group's list, and later ones append to
            // it.
            if (!map.containsKey(model.getPid())) {
                List<TreeElement> ms = new ArrayList<>();
                map.put(model.getPid(), ms);
            }
            map.get(model.getPid()).add(element);
        }
        Iterator<String> it = map.keySet().iterator();
        int position = 0;
        while (it.hasNext()) {
            String key = it.next();
            // Group nodes have no row behind them, so their id is 0. They use the same (true,
            // false) flags that getDepartTree gives departments.
            TreeElement depart = new TreeElement(0, key, true, false);
            List<TreeElement> children = map.get(key);
            for (TreeElement e : children) {
                depart.addChild(e);
            }
            depart.setPosition(position);
            position++;
            list.add(depart);
        }
        return list;
    }

    /**
     * Builds the department tree in three passes. Department rows (type 0, non-empty departId) are
     * first mapped by departId. Each is then attached under the node its pid names, or becomes a
     * root when pid is empty. A department whose pid names no loaded department is neither
     * attached nor a root, so it drops out of the result. People rows are attached last.
     */
    public static List<TreeElement> getDepartTree() {
        List<TreeElement> list = new ArrayList<>();
        List<ContactModel> models = new Select().from(ContactModel.class).where("type = ? and departId !=? ", 0, "").orderBy("tabIndex").execute();
        Map<String, TreeElement> map = new HashMap<>();
        for (ContactModel model : models) {
            TreeElement element = new TreeElement(model.mId, model.getName(), true, false);
            // A repeated departId replaces the earlier node, so only the last such row in tabIndex
            // order is kept in the map.
            map.put(model.getDepartId(), element);
        }
        // Runs only after the map is complete, so a child can be attached even when its parent
        // comes later in tabIndex order.
        for (ContactModel model : models) {
            if (!TextUtils.isEmpty(model.getPid())) {
                TreeElement parent = map.get(model.getPid());
                if (parent != null) {
                    parent.addChild(map.get(model.getDepartId()));
                }
            } else {
                TreeElement element = map.get(model.getDepartId());
                // Roots are numbered in arrival order. With roots A (tabIndex 1) and B (tabIndex
                // 2), A gets position 0 and B gets position 1.
                element.setPosition(list.size());
                list.add(element);
            }
        }
        // People rows (empty departId) are hung under the department their pid names. This
        // requires each such pid to match a departId in the map, since parent is used without a
        // null check.
        List<ContactModel> conModels = new Select().from(ContactModel.class).where("type = ? and departId =? ", 0, "").orderBy("tabIndex").execute();
        for (ContactModel model : conModels) {
            TreeElement element = new TreeElement(model.mId, model.getName(), false, true);
            element.setSubName(model.getPosition());
            TreeElement parent = map.get(model.getPid());
            parent.addChild(element);
        }
        return list;
    }

    /**
     * Returns the _ID of the first raw contact linked to the given aggregate contact id, or null
     * when none exists. The finally block closes the cursor whether or not a row was found.
     */
    public static String lookupRawidByContactid(Context ctx, String contactId) {
        String rawid = null;
        Cursor c = ctx.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,null, ContactsContract.RawContacts.CONTACT_ID+ "=?",new String[]{contactId},null);
        try{
            if(c.moveToFirst()){
                rawid = c.getString(c.getColumnIndex(ContactsContract.RawContacts._ID));
            }
        }finally{
            c.close();
        }
        return rawid;
    }

    /**
     * Builds an unsaved model from one raw contact with three provider queries. The
     * structured-name row's DATA1 goes into name and the organization row's DATA1 into position.
     * Every phone row is then sorted into the number fields by type. Reading organization DATA1
     * into position mirrors saveToContact, which writes position as Organization.COMPANY.
     */
    public static ContactModel getLocalPerson(Context ctx, String raw_id){
        ContactModel model = new ContactModel();
        String where = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'";
        Cursor c = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.DATA1},
                where, new String[]{raw_id}, null);
        try {
            // A null cursor or a missing name row leaves name null.
            if (c != null && c.moveToFirst()) {
                model.setName(c.getString(0));
            }
        } finally {
            c.close();
        }
        where = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'";
        c = ctx.getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.Data.DATA1},
                where, new String[]{raw_id}, null);
        try {
            if (c != null && c.moveToFirst()) {
                model.setPosition(c.getString(0));
            }
        } finally {
            c.close();
        }

        Cursor phone = null;
            // Phone rows are matched by raw contact id and read in the provider's order, which
            // decides which slot each number lands in.
            phone = ctx.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID
                            +" = ?", new String[]{raw_id}, null);
        while (phone.moveToNext()) {
            String phoneNumber = phone.getString(phone
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            int type = phone.getInt(phone
                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            System.out.println(type+"-----------------");
            // Any number containing '+' loses its first three characters, so "+12345" becomes
            // "345". Numbers without '+' are kept as read.
            if(phoneNumber.contains("+")){
                phoneNumber = phoneNumber.substring(3,phoneNumber.length());
            }
            // 17 is Phone.TYPE_WORK_MOBILE, the type saveToContact gives office numbers. These
            // fill office1, office2 and s_office1 in turn, and every further one overwrites
            // s_office2, so a fifth replaces the fourth.
            if (type == 17) {
                if(TextUtils.isEmpty(model.getOffice1())){
                    model.setOffice1(phoneNumber);
                }else if(TextUtils.isEmpty(model.getOffice2())){
                    model.setOffice2(phoneNumber);
                }else if(TextUtils.isEmpty(model.getS_office1())){
                    model.setS_office1(phoneNumber);
                }else{
                    model.setS_office2(phoneNumber);
                }
            } else if (type == 1) {
                // Type 1 is TYPE_HOME. Only the first home number is kept, and later ones are
                // ignored.
                if(TextUtils.isEmpty(model.getHome())){
                    model.setHome(phoneNumber);
                }
            } else if (type == 2) {
                // Type 2 is TYPE_MOBILE. Mobiles fill mobile, mobile2 and s_mobile in turn, and
                // each extra number keeps overwriting s_mobile2.
                if(TextUtils.isEmpty(model.getMobile())){
                    model.setMobile(phoneNumber);
                }else if(TextUtils.isEmpty(model.getMobile2())){
                    model.setMobile2(phoneNumber);
                }else if(TextUtils.isEmpty(model.getS_mobile())){
                    model.setS_mobile(phoneNumber);
                }else{
                    model.setS_mobile2(phoneNumber);
                }
            } else if (type == 5 || type == 4 || type == 13) {
                // Types 4, 5 and 13 are the work, home and other fax types. Only the first fax
                // found is kept.
                if(TextUtils.isEmpty(model.getFaxNumber())){
                    model.setFaxNumber(phoneNumber);
                }
            }
        }
        // Closed only after the loop. The name and organization cursors were already closed in
        // their own finally blocks.
        phone.close();
        return model;
    }

    /**
     * Writes each model to the device address book as a new raw contact with a null account type
     * and name, one applyBatch per model. It returns false at the first batch that throws, and
     * contacts from earlier batches stay in place. It returns true once all are written. The local
     * transaction opened here brackets the loop. It is ended unmarked on failure, and on success
     * it is marked successful, ended and the database closed.
     */
    public static boolean saveToContact(List<ContactModel> mlist, Context ctx){
        int rawContactInsertIndex = 0;
        SQLiteDatabase db = Cache.openReadableDatabase();
        db.beginTransaction();
        for(ContactModel model:mlist) {
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            // Always 0, because the list is new for each model. Every data row below
            // back-references operation 0, so the raw contact's generated id becomes its
            // RAW_CONTACT_ID.
            rawContactInsertIndex = operations.size();
            operations.add(
                    ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                            .build()
            );
            // Each field adds a data row only when it is non-empty, so a model with just a name
            // yields a two-operation batch.
            if (!TextUtils.isEmpty(model.getName())) {
                operations.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)// 内容提供者
                                .withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactInsertIndex
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, model.getName())
                                .build()
                );
            }

            if (!TextUtils.isEmpty(model.getPosition())) {
                operations.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)// 内容提供者
                                .withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactInsertIndex
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, model.getPosition())
                                .build()
                );
            }
            // All four office fields are written as TYPE_WORK_MOBILE, which getLocalPerson reads
            // back into the office slots.
            if (!TextUtils.isEmpty(model.getOffice1())) {
                operations.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)// 内容提供者
                                .withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactInsertIndex
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, model.getOffice1())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE ,ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE)
                                .build()
                );
            }
            if (!TextUtils.isEmpty(model.getS_office1())) {
                operations.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)// 内容提供者
                                .withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactInsertIndex
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, model.getS_office1())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE ,ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE)
                                .build()
                );
            }
            if (!TextUtils.isEmpty(model.getOffice2())) {
                operations.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)// 内容提供者
                                .withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactInsertIndex
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, model.getOffice2())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE ,ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE)
                                .build()
                );
            }
            if (!TextUtils.isEmpty(model.getS_office2())) {
                operations.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)// 内容提供者
                                .withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactInsertIndex
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, model.getS_office2())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE ,ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE)
                                .build()
                );
            }

            // Home uses TYPE_HOME and the fax below uses TYPE_FAX_WORK. These match the types
            // getLocalPerson reads into home and faxNumber.
            if (!TextUtils.isEmpty(model.getHome())) {
                operations.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)// 内容提供者
                                .withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactInsertIndex
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, model.getHome())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                                .build()
                );
            }

            if (!TextUtils.isEmpty(model.getFaxNumber())) {
                operations.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)// 内容提供者
                                .withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactInsertIndex
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, model.getFaxNumber())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                                .build()
                );
            }

            // All four mobile fields are written as TYPE_MOBILE. getLocalPerson reads them back
            // into the mobile slots in the order the provider returns them.
            if (!TextUtils.isEmpty(model.getMobile())) {
            operations.add(
                    ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)// 内容提供者
                            .withValueBackReference(
                                    ContactsContract.Data.RAW_CONTACT_ID,
                                    rawContactInsertIndex
                            )
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                            )
                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, model.getMobile())
                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                            .build()
            );
        }
            if (!TextUtils.isEmpty(model.getMobile2())) {
                operations.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)// 内容提供者
                                .withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactInsertIndex
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, model.getMobile2())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                .build()
                );
            }

            if (!TextUtils.isEmpty(model.getS_mobile())) {
                operations.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)// 内容提供者
                                .withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactInsertIndex
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, model.getS_mobile())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                .build()
                );
            }

            if (!TextUtils.isEmpty(model.getS_mobile2())) {
                operations.add(
                        ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)// 内容提供者
                                .withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        rawContactInsertIndex
                                )
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                                )
                                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, model.getS_mobile2())
                                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                .build()
                );
            }
            try {
                // The batch goes to the contacts authority. An exception from any operation ends
                // the method with false.
                ctx.getContentResolver().applyBatch("com.android.contacts", operations);
            } catch (Exception e) {
                e.printStackTrace();
                db.endTransaction();
                return false;
            }
        }
        // Reached only when every batch succeeded.
        try {
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns a localized carrier label for an 11-digit number: a three-digit prefix from one list
     * followed by exactly eight digits, with nothing before or after. For example, "13912345678"
     * matches the mobile pattern. Anything else, including numbers with spaces or a leading '+',
     * gets the generic oa_phone label.
     */
    public static String getOperatorName(String str){
        String result = MyApplication.getContext().getString(R.string.oa_phone);
        String mobilePattern = "^((134)|(135)|(136)|(137)|(138)|(139)|(150)|(151)|(152)|(157)|(158)|(159)|(187)|(188))\\d{8}$";
        String unicomPattern = "^((130)|(131)|(132)|(155)|(156)|(185)|(186))\\d{8}$";
        String telecomPattern = "^((133)|(153)|(180)|(189)|(181))\\d{8}$";
        Pattern mobilePhone = Pattern.compile(mobilePattern);
        Pattern unicomPhone = Pattern.compile(unicomPattern);
        Pattern telecomPhone = Pattern.compile(telecomPattern);
        Matcher mobieP = mobilePhone.matcher(str);
        Matcher unicomP = unicomPhone.matcher(str);
        Matcher telecomP = telecomPhone.matcher(str);
        // The three checks run in sequence and a later match would overwrite an earlier one. The
        // prefix lists share no entry, so at most one matches.
        if(mobieP.find()){
            result = MyApplication.getContext().getString(R.string.oa_phone_number_mobile);
        }
        if(unicomP.find()){
            result = MyApplication.getContext().getString(R.string.oa_phone_number_unicom);
        }
        if(telecomP.find()){
            result = MyApplication.getContext().getString(R.string.oa_phone_number_telecom);
        }
        return result;
    }
    /**
     * Maps a label to its short-number label by substring. The telecom label is checked first,
     * then unicom, then mobile. A string containing none of them falls back to
     * oa_short_phone_number.
     */
    public static String getShort(String str){
        if(str.contains(MyApplication.getContext().getString(R.string.oa_telecom))){
            return MyApplication.getContext().getString(R.string.oa_short_phone_number_telecom);
        }else if(str.contains(MyApplication.getContext().getString(R.string.oa_unicom))){
            return MyApplication.getContext().getString(R.string.oa_short_phone_number_unicom);
        }else if(str.contains(MyApplication.getContext().getString(R.string.oa_mobile))){
            return MyApplication.getContext().getString(R.string.oa_short_phone_number_mobile);
        }
        return MyApplication.getContext().getString(R.string.oa_short_phone_number);
    }

}
