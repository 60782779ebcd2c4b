/*
 * Keeps in-memory caches for contacts, chat channels, meetings, department head counts and
 * keywords in static fields behind a lazily created singleton. Building the singleton allocates
 * most maps and runs initCache, which reads person, channel and meeting rows from the local
 * database. It fills personsCache and unameMap and copies names and icons into the
 * "LOGIN_PREFERENCE" shared preferences. Department totals come from two paths: countUsers() on a
 * background thread rolls counts from preferences into "data_dept" and posts
 * CountUserCompleteEvent, while calDeptCount and ChoosecalDeptCount build DeptCount maps from
 * t_employee and t_depart. Keywords move between a JSON response, keywordMap and a space-separated
 * file.
 */
package cn.com.quarelor.ldbook.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.CountUserCompleteEvent;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.DeptCount;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.word.tools.SpinLock;

import com.activeandroid.Cache;
import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM缓存管理类
 */
public class IMCache {
    private final static String TAG = IMCache.class.getSimpleName();

    /**
     * Only the person-cache paths take this lock: initCache, clearPersons, getPersonsCache and
     * getUNameMap. Every other map here is read and written without it.
     */
    private SpinLock lock = new SpinLock();
    /**
     * Channel id to channel, filled only through addGroupCache. initGroupCache writes preferences
     * and never touches this map.
     */
    private static Map<String, ChannelPojo> channelCache;
    /**
     * Keyed by pid; when two rows share a pid, the later row read wins.
     */
    private static Map<String, PersonPojo> personsCache;
    /**
     * Both preference fields open the same "LOGIN_PREFERENCE" file. Icons (keyed by uname) and
     * names (keyed by pid, channel id or meeting id) therefore share one key space, and a later
     * put with the same key replaces the earlier value.
     */
    private static SharedPreferences icon_preference;
    private static SharedPreferences name_preference;

    /**
     * Maps uname to pid, filled alongside personsCache in initPersonCache.
     */
    private static Map<String, String> unameMap;
    /**
     * Used as a set: putOfficial only ever stores true, and isOfficial checks only the key.
     */
    private static Map<String, Boolean> officialMap;

    /**
     * Meeting id to its attachment list; addMeetingDetail(String, AttachFile) appends to the
     * stored list in place.
     */
    private static Map<String, Method.AttachFileList> meetingDetailMap;
    /**
     * Peer ids for which a chat request was recorded; the value is always true.
     */
    private static Map<String, Boolean> chatCache;
    /**
     * A value of 0 means "not computed", so getTotalcount queries again on each call while the
     * real count is 0.
     */
    private static int totalcount;
    private static IMCache instance;

    /**
     * Department id to DeptCount; calDeptCount only rebuilds it while it is empty, so it keeps the
     * first result for the life of the process.
     */
    private static Map<String, DeptCount> deptMap;
    private static Map<String, Integer> deptMapCount;
    /**
     * Department id to its direct head count, summed by calempCount. It must be cleared before a
     * recount, because calempCount adds to whatever is already there.
     */
    private static Map<String, Integer> emplCount;

    //用来记录分享需要使用的数据方面
    private static Map<String, DeptCount> choosedeptMap;
    /**
     * Department id to a selection flag. isdeptCheck tests only presence; ifdepttrueOrfalse reads
     * the flag itself.
     */
    private static Map<String, Boolean> choosedept;
    private static Map<String, Boolean> choosesecond;

    //记录需要传递备用给好友的数据
    private static Map<String, String> addMembermodel;

    //缓存关键词
    private static Map<String, String> keywordMap;

    //存储电话与姓名
    private static Map<String, String> phoneMap;

    /**
     * Null means not loaded. It stays null for version types other than 4 and 5.
     */
    private static Map<String, String> contactsCache;

    /**
     * The first call runs the constructor, including its database reads and preference commits, on
     * the caller's thread.
     */
    public static synchronized IMCache getInstance() {
        if (instance == null) {
            instance = new IMCache();
        }
        return instance;
    }

    /**
     * The preference fields and maps must be assigned before initCache, because initPersonCache
     * writes through icon_preference, name_preference, personsCache and unameMap.
     */
    private IMCache() {
        channelCache = new HashMap<String, ChannelPojo>();
        personsCache = new HashMap<String, PersonPojo>();
        icon_preference = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        name_preference = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        unameMap = new HashMap<String, String>();
        officialMap = new HashMap<String, Boolean>();
        meetingDetailMap = new HashMap<String, Method.AttachFileList>();
        chatCache = new HashMap<String, Boolean>();
        deptMap = new HashMap<String, DeptCount>();
        deptMapCount = new HashMap<String, Integer>();
        emplCount = new HashMap<String, Integer>();
        choosedeptMap = new HashMap<String, DeptCount>();
        choosedept = new HashMap<String, Boolean>();
        choosesecond = new HashMap<String, Boolean>();
        addMembermodel = new HashMap<>();
        keywordMap = new HashMap<String, String>();
        phoneMap = new HashMap<String, String>();
        totalcount = 0;
        initCache();
    }

    public void addGroupCache(String cId, ChannelPojo obj) {
        channelCache.put(cId, obj);
    }

    /**
     * 清空所有缓存
     */
    public void clearAll() {
        // Only the channel, person, uname and employee-count maps are emptied. Meeting, selection,
        // keyword, phone, chat, official and department maps, contactsCache and totalcount keep
        // their contents.
        clearChannels();
        clearPersons();
        clearUname();
        clearemplCount();
    }

    /**
     * 清空channelCache
     */
    public void clearChannels() {
        if (channelCache != null)
            channelCache.clear();
    }

    /**
     * 清空personsCache
     */
    public void clearPersons() {
        // Taking the lock keeps the clear from overlapping a reload running in initCache,
        // getPersonsCache or getUNameMap.
        lock.lock();
        if (personsCache != null)
            personsCache.clear();
        lock.unlock();
    }

    /**
     * Does the same as clearDeptNum.
     */
    public void clearemplCount() {
        if (emplCount != null) {
            emplCount.clear();
        }
    }

    /**
     * 清空unameMap
     *
     */
    public void clearUname() {
        if (unameMap != null)
            unameMap.clear();
    }

    public void clearDeptNum() {
        if (emplCount != null)
            emplCount.clear();
    }

    public void removeMeetingCache(String cId) {
        meetingDetailMap.remove(cId);
    }

    public boolean containsByKey(String key) {
        return channelCache.containsKey(key);
    }

    public boolean containsBychatKey(String key) {
        return chatCache.containsKey(key);
    }

    public ChannelPojo getByKey(String key) {
        return channelCache.get(key);
    }

    public Map<String, String> getContactsCache(){
        // Loaded once from ContactModel for version types 4 and 5 only, then reused until
        // clearContactsCache sets it back to null.
        if (contactsCache == null && (MyApp.getInstance().getVersionType() == 4|| MyApp.getInstance().getVersionType() == 5)){
            contactsCache = ContactModel.findEmployeeMap();
        }
        return contactsCache;
    }

    public void clearContactsCache(){
        contactsCache = null;
    }

    /**
     * 获取头像偏好设置
     *
     */
    public SharedPreferences getIconCache() {
        // Reopens the preferences if the field is null. The result is the same file that
        // getNickNameCache returns.
        if (icon_preference == null) {
            icon_preference = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        }
        return icon_preference;
    }

    /**
     * 获取头像
     *
     */
    public String getIcon(String uname) {
        if (icon_preference == null) {
            icon_preference = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        }
        // Returns "" when no icon is stored for the uname.
        return icon_preference.getString(uname, "");
    }

    /**
     * 获取昵称偏好设置
     *
     */
    public SharedPreferences getNickNameCache() {
        if (name_preference == null) {
            name_preference = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        }
        return name_preference;
    }

    /**
     * 获取昵称
     *
     */
    public String getNickName(String uid) {
        if (name_preference == null) {
            name_preference = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        }
        // Returns "" when no name is stored under the key.
        return name_preference.getString(uid, "");
    }

    /**
     * Loads the current account's person rows (matched on its cid and vid) into personsCache and
     * unameMap. It writes each icon under uname and each nick name under pid. Both editors are
     * committed only after the loop finishes, so a failure part-way leaves the preferences
     * unchanged. The maps keep the rows read before the failure.
     */
    private void initPersonCache() {
        SharedPreferences.Editor editor = icon_preference.edit();
        SharedPreferences.Editor editor_nm = name_preference.edit();

        String rootId = MyApp.getInstance().getRootId();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = Cache.openReadableDatabase();
            // An empty rootId and a rootId of "1" both take the unfiltered query. Only another
            // root id adds the rid condition.
            if (!TextUtils.isEmpty(rootId)) {
                if ("1".equals(rootId)) {
                    cursor = db.rawQuery("SELECT * FROM person WHERE  cid = ? and vid=?", new String[]{MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()});
                } else {
                    cursor = db.rawQuery("SELECT * FROM person WHERE cid = ? and vid=? and rid=?", new String[]{MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), rootId});
                }
            } else {
                cursor = db.rawQuery("SELECT * FROM person WHERE  cid = ? and vid=?", new String[]{MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()});
            }
            while (cursor.moveToNext()) {
                PersonPojo person = new PersonPojo();
                String icon = cursor.getString(cursor.getColumnIndex("icon"));
                String uname = cursor.getString(cursor.getColumnIndex("uname"));
                String nick_name = cursor.getString(cursor.getColumnIndex("nick_name"));
                String pid = cursor.getString(cursor.getColumnIndex("pid"));
                person.setId(cursor.getLong(cursor.getColumnIndex("Id")));
                person.setName(nick_name);
                person.setIcon(icon);
                person.setRid(cursor.getString(cursor.getColumnIndex("rid")));
                person.setCid(cursor.getString(cursor.getColumnIndex("cid")));
                person.setCsid(cursor.getString(cursor.getColumnIndex("csid")));
                // The specialg column is read only when the SPECIAL_PERSON constant is 1;
                // otherwise the person keeps whatever PersonPojo defaults to.
                if (Constant.getValue("SPECIAL_PERSON", 0) == 1) {
                    person.setSpecialG(cursor.getString(cursor.getColumnIndex("specialg")));
                }
                person.setPid(pid);
                person.setUname(uname);
                personsCache.put(person.getPid(), person);
                unameMap.put(uname, person.getPid());
                editor.putString(uname, icon);
                editor_nm.putString(pid, nick_name);
            }
            // One commit per editor after all rows are read writes the whole batch at once instead
            // of once per row.
            editor.commit();
            editor_nm.commit();
            cursor.close();
        } catch (Exception e) {
            // The cursor is closed here too, because the close on the normal path is skipped when
            // an exception is thrown.
            if (cursor != null)
                cursor.close();
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    /**
     * Copies every ChannelPojo row's name and icon into LOGIN_PREFERENCE under the channel id; the
     * in-memory channelCache is not filled here.
     */
    private void initGroupCache() {
        Log.e("QMT", "------> initGroupCache() ");
        List<ChannelPojo> channel = new Select().from(ChannelPojo.class).execute();
        SharedPreferences.Editor editor = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit();
        SharedPreferences.Editor name_editor = MyApp.getContext().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE).edit();
        for (ChannelPojo channelPojo : channel) {
            name_editor.putString(channelPojo.getChannelId(), channelPojo.getChannelName());
            editor.putString(channelPojo.getChannelId(), channelPojo.getIcon());
        }
        name_editor.commit();
        editor.commit();
    }

    /**
     * Stores each meeting's name under its meet id in the shared name preferences, so getNickName
     * can resolve meeting ids as well.
     */
    private void initMeetingCache() {
        Log.e("QMT", "------> initMeetingCache() ");
        SharedPreferences.Editor meeting_editor = name_preference.edit();
        List<MeetingPojo> meetings = new Select().from(MeetingPojo.class).execute();
        for (MeetingPojo meetingPojo : meetings) {
            meeting_editor.putString(meetingPojo.getMeetId(), meetingPojo.getMeetingName());
        }
        meeting_editor.commit();
    }

    private void initCache() {
        // The lock is held across all three loads, so clearPersons and the lazy reloads wait until
        // the whole start-up fill is done.
        lock.lock();
        initPersonCache();
        initGroupCache();
        initMeetingCache();
        lock.unlock();
    }

    /**
     * Reloads only when the map is empty and returns the live map itself, so callers see later
     * reloads and clears.
     */
    public synchronized Map<String, PersonPojo> getPersonsCache() {
        lock.lock();
        if (personsCache.isEmpty()) {
            initPersonCache();
        }
        lock.unlock();
        return personsCache;
    }

    public boolean containsMeeting(String id){
        return meetingDetailMap.containsKey(id);
    }

    public Method.AttachFileList getFileByMeetingId(String id){
        return meetingDetailMap.get(id);
    }

    public void addMeetingDetail(String id, Method.AttachFileList files){
        meetingDetailMap.put(id, files);
    }

    public void addMeetingDetail(String id, Method.AttachFile file){
        // Appends to the existing list when the meeting is known; otherwise it creates a
        // one-element list and stores it.
        if (containsMeeting(id)){
            meetingDetailMap.get(id).add(file);
        }else{
            Method.AttachFileList fileList = new Method.AttachFileList();
            fileList.add(file);
            addMeetingDetail(id, fileList);
        }
    }

    /**
     * Scans from the end and removes only the last entry whose szFileID matches, then stops. With
     * ids [a, b, a], removing "a" leaves [a, b]. An unknown meeting id changes nothing, and fileId
     * must be non-null because equals is called on it.
     */
    public void removeFileById(String id, String fileId){
        if (meetingDetailMap.containsKey(id)){
            Method.AttachFileList files = meetingDetailMap.get(id);
            for (int i = files.size()-1; i>=0; i--){
                if (fileId.equals(files.get(i).szFileID)){
                    files.remove(i);
                    break;
                }
            }
        }
    }
    public boolean isdeptCheck(String szID){
        return choosedept.containsKey(szID);
    }
    public boolean ischooseSecond(String szID){
        return choosesecond.containsKey(szID);
    }
    /**
     * 根据sczID去取boolean
     * @param szID
     * @return
     */
    public boolean ifdepttrueOrfalse(String szID){
        // Unboxes the stored Boolean, so the id must be present (check isdeptCheck first); an
        // absent id throws NullPointerException.
        return choosedept.get(szID);
    }

    public void putdeptCheck(String deptid, boolean falg){
        choosedept.put(deptid,falg);
    }
    /**
     * Used as a set: the value is always true and ischooseSecond checks only the key.
     */
    public void  putdeptSecond(String deptId){
        choosesecond.put(deptId ,true);
    }
    public void removedeptCheckCache(String deptId){
        choosedept.remove(deptId);
    }
    public void removedeptSecond(String deptId){
        choosesecond.remove(deptId);
    }
    /**
     * 根据id去查询是否存在model
     */
    public boolean ifAddmenberModel(String id){
        return  addMembermodel.containsKey(id);
    }
    /**
     * Keyed by group id; a second put for the same group replaces the earlier input.
     */
    public void putAddmemberModel(String groupId,String input){
        addMembermodel.put(groupId,input);
    }
    public String getAddmemberGroupId(String groupId){
        return addMembermodel.get(groupId);
    }
    public void clearAddmenberModel(){
        addMembermodel.clear();
    }
    public void  clearCheckRequest(){
        choosedept.clear();
    }
    public void clearSecondRequest(){
        choosesecond.clear();
    }
    public void  ClearchoosedeptMap(){
        choosedeptMap.clear();
    }
    /**
     * Does the same check as containsBychatKey.
     */
    public boolean hadChatRequest(String id) {
        return chatCache.containsKey(id);
    }

    /**
     * 设置聊天请求为真
     * @param peerid
     */
    public void setChatRequest(String peerid) {
        chatCache.put(peerid, true);
    }

    /**
     * 清空发送聊天请求的记录
     */
    public void clearRequest() {
        chatCache.clear();
    }

    /**
     * 保存公众号Id
     *
     */
    public void putOfficial(String cId) {
        officialMap.put(cId, true);
    }

    /**
     * 判断是否为公众号
     *
     */
    public boolean isOfficial(String cId) {
        return officialMap.containsKey(cId);
    }

    /**
     * 获取uname与pid对应关系的缓存
     *
     */
    public Map<String, String> getUNameMap() {
        // An empty uname map triggers a full initPersonCache, which also refills personsCache and
        // rewrites the icon and name preferences.
        lock.lock();
        if (unameMap.isEmpty()) {
            initPersonCache();
        }
        lock.unlock();
        return unameMap;
    }

    //计算部门总人员数算法 开始
    public void countUsers(){
        // The work runs on a new thread, and the caller returns at once. Completion is signalled
        // only by the CountUserCompleteEvent posted at the end of the success or failure path.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The counts are cleared first because calempCount adds to existing entries;
                    // without the clear, each run would double the totals.
                    clearDeptNum();
                    System.out.println("sync---开始计算人员数开始"+DateUtil.formatTimes(System.currentTimeMillis()));
                    calempCount();
                    SharedPreferences share = MyApp.getContext().getSharedPreferences("data_dept", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = share.edit();
                    // The clear and the puts take effect together at the single commit. If
                    // anything throws before it, the previous "data_dept" contents stay as they
                    // were.
                    editor.clear();
                    // Each "dept" entry maps a department id to its parent id. A value that is not
                    // a String throws ClassCastException and ends the run in the catch block.
                    Map<String,?> contacts = MyApp.getContext().getSharedPreferences("dept", Context.MODE_PRIVATE).getAll();
                    Map<String, DeptObj> roots = new HashMap<String, DeptObj>();
                    Set<? extends Map.Entry<String, ?>> entrys = contacts.entrySet();
                    for(Map.Entry<String, ?> entry : entrys){
                        String k = entry.getKey();
                        String p = (String)entry.getValue();
                        // roots holds one node per id seen either as a child or as a parent. A
                        // parent first created from a value is reused when the same id later turns
                        // up as a key, so every link points into one tree.
                        DeptObj d = roots.get(k);
                        if(d == null){
                            d = new DeptObj();
                            d.key = k;
                            roots.put(k, d);
                        }
                        d.parent = roots.get(p);
                        if(d.parent == null){
                            d.parent = new DeptObj();
                            d.parent.key = p;
                            roots.put(p, d.parent);
                        }
                    }
                    // Once every parent link is set, each department's direct head count is added
                    // to itself and to every ancestor. With entries A→R and B→A, and emplCount
                    // A=2 and B=3, the result is B=3, A=5, R=5.
                    for(Map.Entry<String, ?> entry : entrys){
                        String k = entry.getKey();
                        if(emplCount.containsKey(k)){
                            roots.get(k).add(emplCount.get(k));
                        }
                    }
                    // Every node is written, including ids that occur only as parents. In the
                    // example above, R gets an entry even though it is not a key in "dept".
                    Collection<DeptObj> cs = roots.values();
                    for(DeptObj d : cs){
                        editor.putInt(d.key, d.count);
                    }
                    editor.commit();
                    System.out.println("sync---开始计算人员数结束"+DateUtil.formatTimes(System.currentTimeMillis()));
                    EventBus.getDefault().post(new CountUserCompleteEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("sync---开始计算人员数异常"+DateUtil.formatTimes(System.currentTimeMillis()));
                    EventBus.getDefault().post(new CountUserCompleteEvent());
                }
            }
        });
        thread.start();
    }
    /**
     * Collects every descendant of parendId into list, depth first. contacts maps child id to
     * parent id. With {B: A, C: B} and parent A, the list becomes [B, C]. A child equal to its own
     * parent stops the loop, so a self-link does not recurse forever.
     */
    public void findEmployNum(String parendId,List<String> list,Map<String,String> contacts){
        List<String> keys = getKeyList(contacts,parendId);
        if(keys.size()>0){
            list.addAll(keys);
            for(int i=0;i<keys.size();i++){
                String id = keys.get(i);
                if(parendId.equals(id)){
                    break;
                }else{
                    findEmployNum(id,list,contacts);
                }
            }
        }
    }

    /**
     * One department in the tree built by countUsers(). add pushes the amount to every ancestor
     * first, then adds it to this node's own count.
     */
    private class DeptObj{
        String key;
        int count;
        DeptObj parent;
        public void add(int i){
            if(parent != null){
                parent.add(i);
            }
            count += i;
        }
    }

    /**
     * Linear scan returning every key whose value equals the given value, in map iteration order.
     * A null value in the map throws NullPointerException.
     */
    public static List<String> getKeyList(Map<String, String> map, String value) {
        List<String> keyList = new ArrayList<String>();
        for (String getKey: map.keySet()){
            if(map.get(getKey).equals(value)){
                keyList.add(getKey);
            }
        }
        return keyList;
    }

    /**
     * Counts people per department into emplCount. Each "employ" entry's value is a department id
     * and adds one to it. Each "employother" entry holds JSON whose "data" array gives extra did
     * values, each adding one. With employ {u1: D1, u2: D1} and one employother entry with data
     * [{did: D2}], the result is D1=2, D2=1.
     */
    public Map<String, Integer> calempCount(){
        SharedPreferences share = MyApp.getContext().getSharedPreferences("employ", Context.MODE_PRIVATE);
        Map contacts = share.getAll();
        Set<Map.Entry<String,String>> entrys = contacts.entrySet();
        for(Map.Entry en : entrys){
            if(emplCount.containsKey(en.getValue())){
                ((Map) emplCount).put(en.getValue(), emplCount.get(en.getValue()) + 1);
            }else{
                ((Map) emplCount).put(en.getValue(), 1);
            }
        }
        share = MyApp.getContext().getSharedPreferences("employother", Context.MODE_PRIVATE);
        contacts = share.getAll();
        entrys = contacts.entrySet();
        for(Map.Entry o : entrys){
            try {
                // A malformed JSON entry is skipped by the catch below. Elements of that entry
                // counted before the failure stay counted.
                JSONObject obj = new JSONObject((String) o.getValue());
                String deptid = null;
                JSONArray array = obj.getJSONArray("data");
                if(array.length() == 0){
                    continue;
                }else{
                    for(int i=0;i<array.length();i++){
                        obj = array.getJSONObject(i);
                        deptid = obj.getString("did");
                        if(emplCount.containsKey(deptid)){
                            emplCount.put(deptid, emplCount.get(deptid) + 1);
                        }else{
                            emplCount.put(deptid, 1);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return emplCount;
    }
    /**
     * 计算全部的部门下的人员的数量
     *
     */
    public Map<String, DeptCount> calDeptCount() {
        if (deptMap.isEmpty() && (MyApp.getInstance().getVersionType() == 5 || MyApp.getInstance().getVersionType() == 4)) {
            String cId = MyApp.getInstance().getAccount().getCid();
            String vId = MyApp.getInstance().getAccount().getVid();

            SQLiteDatabase db = Cache.openReadableDatabase();
            Cursor cursor = db.rawQuery("select count(Id),did from t_employee  where cid=? and vid=? GROUP BY did", new String[]{cId, vId});
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                String dId = cursor.getString(1);
                List<EmployeePojo> others = null;
                // Department "1" is matched against "others" with no wildcards, so only an exact
                // value counts; every other id counts the people with an entry of that did in it.
                if (dId.equals("1")) {
                    others = new Select().from(EmployeePojo.class).where("cid=? and vid=? and others like ?", cId, vId, dId).execute();
                } else {
                    // The pattern matches "others" text containing "did":"D7" for department D7,
                    // wherever it appears in the stored JSON.
                    others = new Select().from(EmployeePojo.class).where("cid=? and vid=? and others like ?", cId, vId, "%\"did\":\"" + dId + "\"%").execute();
                }
                if (others != null) {
                    count += others.size();
                }
                DeptCount dc = new DeptCount();
                dc.setCount(count);
                deptMap.put(dId, dc);
            }
            cursor.close();

            // In t_depart, dpid is the parent and did the child department. A parent with no
            // employees of its own gets an empty DeptCount so it can still receive children.
            cursor = db.rawQuery("select dpid,did from t_depart where cid=? and vid=?", new String[]{cId, vId});
            while (cursor.moveToNext()) {
                String dpId = cursor.getString(0);
                String deptId = cursor.getString(1);
                DeptCount dc = null;
                if (!deptMap.containsKey(dpId)) {
                    dc = new DeptCount();
                    deptMap.put(dpId, dc);
                } else {
                    dc = deptMap.get(dpId);
                }
                DeptCount childDc = null;
                // A child with no employees gets a fresh DeptCount that is passed to the parent
                // but never stored in deptMap.
                if (!deptMap.containsKey(deptId)) {
                    childDc = new DeptCount();
                } else {
                    childDc = deptMap.get(deptId);
                }
                dc.addDeptCount(childDc);


            }

            cursor.close();
        }
        return deptMap;

    }

    /**
     * ids is placed straight into the SQL as the IN list, so it must be a parenthesised list such
     * as "(1,2,3)". Any failure, from the account lookup to the query, returns 0.
     */
    public static int countUsers(String ids) {
        // ids 形如 (1,2,3,4)
        int total = 0;
        try {
            String cId = null;
            String vId = null;
            SQLiteDatabase db = Cache.openReadableDatabase();
            cId = MyApp.getInstance().getAccount().getCid();
            vId = MyApp.getInstance().getAccount().getVid();
            Cursor cursor = db.rawQuery("SELECT COUNT(*) as total FROM t_employee where cid=? and vid=? and did in " + ids, new String[]{cId, vId});

            while (cursor.moveToNext()) {
                total = cursor.getInt(cursor.getColumnIndex("total"));
            }
            cursor.close();
        } catch (Exception e) {

        }
        return total;
    }

    /**
     * Counts employees whose "others" text contains zw anywhere; % or _ inside zw act as LIKE
     * wildcards. Any failure returns 0.
     */
    public static int countUsers_jianzhi(String zw) {
        int total = 0;
        try {
            String cId = null;
            String vId = null;
            SQLiteDatabase db = Cache.openReadableDatabase();
            cId = MyApp.getInstance().getAccount().getCid();
            vId = MyApp.getInstance().getAccount().getVid();
            Cursor cursor = db.rawQuery("SELECT COUNT(*) as total FROM t_employee where cid=? and vid=? and others like ?", new String[]{cId, vId, "%" + zw + "%"});

            while (cursor.moveToNext()) {
                total = cursor.getInt(cursor.getColumnIndex("total"));
            }
            cursor.close();
        } catch (Exception e) {
        }
        return total;
    }

    /**
     * Same two-pass build as calDeptCount, but counting only employees with ifchoose = 0, skipping
     * rows whose did equals the current user id, and without the "others" addition. It fills
     * choosedeptMap once while it is empty, for version types 4 and 5.
     */
    public Map<String, DeptCount> ChoosecalDeptCount() {
        if (choosedeptMap.isEmpty() && (MyApp.getInstance().getVersionType() == 5 || MyApp.getInstance().getVersionType() == 4 )) {
            String cId = MyApp.getInstance().getAccount().getCid();
            String vId = MyApp.getInstance().getAccount().getVid();
            String userId = MyApp.getInstance().getAccount().getUserid();

            SQLiteDatabase db = Cache.openReadableDatabase();
            Cursor cursor = db.rawQuery("select count(Id),did from t_employee  where cid=? and vid=? and ifchoose= 0 and did !=? GROUP BY did", new String[]{cId, vId, userId});
            while (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                String dId = cursor.getString(1);
                DeptCount dc = new DeptCount();
                dc.setCount(count);
                choosedeptMap.put(dId, dc);
            }
            cursor.close();

            cursor = db.rawQuery("select dpid,did from t_depart where cid=? and vid=?", new String[]{cId, vId});
            while (cursor.moveToNext()) {
                String dpId = cursor.getString(0);
                String deptId = cursor.getString(1);
                DeptCount dc = null;
                if (!choosedeptMap.containsKey(dpId)) {
                    dc = new DeptCount();
                    choosedeptMap.put(dpId, dc);
                } else {
                    dc = choosedeptMap.get(dpId);
                }
                DeptCount childDc = null;
                if (!choosedeptMap.containsKey(deptId)) {
                    childDc = new DeptCount();
                } else {
                    childDc = choosedeptMap.get(deptId);
                }
                dc.addDeptCount(childDc);


            }

            cursor.close();
        }
        return choosedeptMap;
    }

    /**
     * 统计部门下可选择的人员数量
     *
     */
    public static int ChoosefindSubDeparts(String dpId) {

        List<DepartPojo> subDeparts = new Select().from(DepartPojo.class).where("cid = ? and vid = ? and dpid = ?", MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid(), dpId).execute();
        int count = 0;
        if (subDeparts != null && subDeparts.size() > 0) {
            int sub_len = subDeparts.size();
            for (int i = 0; i < sub_len; i++) {
                if (choosedeptMap.get(subDeparts.get(i).getDepartId()) != null) {
                    count += choosedeptMap.get(subDeparts.get(i).getDepartId()).count();
                }
            }
        }

        List<EmployeePojo> others = new Select().from(EmployeePojo.class).where("did=? and cid=? and vid=? and ifchoose= 0", dpId, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).execute();
        if (others != null) {
            int len = others.size();
            for (int i = 0; i < len; i++) {
                count++;
            }
        }
        // When the sum is 0, it falls back to the department's own choosedeptMap count if one
        // exists.
        if (count == 0 && choosedeptMap.get(dpId) != null) {
            count = choosedeptMap.get(dpId).count();
        }
        return count;
    }

    //计算部门总人员数算法 结束

    /**
     * 获取全部通讯录人员总数
     */
    public int getTotalcount(){
        // Computed once and cached. The rid filter follows the same rootId rule as
        // initPersonCache, and a result of 0 is queried again on the next call.
        if (totalcount == 0) {
            PersonModel self = MyApp.getInstance().getAccount();
            String rootId = MyApp.getInstance().getRootId();
            SQLiteDatabase db = Cache.openReadableDatabase();
            Cursor c = null;
            if (!TextUtils.isEmpty(rootId)) {
                if ("1".equals(rootId)) {
                    c = db.rawQuery("SELECT COUNT(Id) as num FROM t_employee where vid = ? and cid = ?", new String[]{self.getVid(), self.getCid()});
                } else {
                    c = db.rawQuery("SELECT COUNT(Id) as num FROM t_employee where vid = ? and cid = ? and rid = ?", new String[]{self.getVid(), self.getCid(), rootId});
                }
            } else {
                c = db.rawQuery("SELECT COUNT(Id) as num FROM t_employee where vid = ? and cid = ?", new String[]{self.getVid(), self.getCid()});
            }

            // When the LYGDEPART_TYPE constant is 1 and "lygs" is "0", the first cursor is closed
            // and replaced by a count for the rid stored under "lygrid", which defaults to "1".
            if (Constant.getValue("LYGDEPART_TYPE", 0) == 1) {
                SharedPreferences share = MyApp.getContext().getSharedPreferences("lygdeparttype", Context.MODE_PRIVATE);
                if (share.getString("lygs", "").equals("0")) {
                    String rId = share.getString("lygrid", "1");
                    c.close();
                    c = db.rawQuery("SELECT COUNT(Id) as num FROM t_employee where vid = ? and cid = ? and rid = ?", new String[]{self.getVid(), self.getCid(), rId});
                }
            }
            while (c.moveToNext()) {
                totalcount = c.getInt(0);
            }
            c.close();
        }
        return  totalcount;
    }

    /**
     * Reads keywordMap from the keyword file, one "id word" pair per line split on single spaces.
     * Only the first two pieces are kept, so a word containing a space is cut at that space. A
     * line without a space throws, which ends the read but keeps the lines already loaded.
     */
    private void loadKeyword(){
        File file = FileUtil.keywordPath();
        if(file != null){
            InputStreamReader isr = null;
            BufferedReader br = null;
            try
            {
                isr = new InputStreamReader(new FileInputStream(file));
                br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine())!=null){
                    String[] idWithWord = line.split(" ");
                    keywordMap.put(idWithWord[0], idWithWord[1]);
                }
                br.close();
                isr.close();
            }
            catch (Exception e)
            {
                try
                {
                    if (br != null)
                        br.close();

                    if (isr != null)
                        isr.close();

                }
                catch (Exception ex)
                {

                }
            }
        }
    }

    /**
     * Replaces keywordMap with the "k"/"v" pairs in obj's "data" array, falling back to the file
     * when that yields nothing. It then rewrites the file from the map and stores obj's "time" as
     * "keyword_time". A JSON failure part-way keeps the pairs parsed so far. When obj is null, the
     * file is still rewritten, but reading "time" throws and "keyword_time" is left unchanged.
     */
    public void parseKeyword(SharedPreferences preference, JSONObject obj){
        try {
            keywordMap.clear();
            if(obj != null){
                try {
                    JSONArray array = obj.getJSONArray("data");
                    int len = array.length();
                    String id = null,word = null;
                    for(int i=0;i<len;i++){
                        JSONObject item = array.getJSONObject(i);
                        id = item.getString("k");
                        word = item.getString("v");
                        keywordMap.put(id, word);
                    }
                } catch (Exception e) {
                }
            }
            if(keywordMap.isEmpty()){
                loadKeyword();
            }
            File file = FileUtil.keywordPath();
            if(file == null){
                return;
            }
            FileWriter writer = null;
            try {
                // Opened with append set to false, so the file is truncated and holds exactly the
                // current map.
                writer = new FileWriter(file, false);
                Set<Map.Entry<String, String>> entrys = keywordMap.entrySet();
                for(Map.Entry<String, String> entry : entrys){
                    writer.write(entry.getKey() + " " + entry.getValue() + "\n");
                }
                writer.flush();
                writer.close();
                preference.edit().putLong("keyword_time", obj.getLong("time")).commit();
            } catch (Exception e) {
                if(writer != null){
                    writer.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e.getMessage());
        }
    }

    public Map<String, String> getKeywordMap(){
        // Loads from the file only while the map is empty; parseKeyword replaces the contents.
        if(keywordMap.isEmpty()){
            loadKeyword();
        }
        return keywordMap;
    }

    /**
     * Built once, while empty, as phone number to employee name for the current cid and vid. Every
     * non-empty phone field of each employee is added. A number shared by two employees maps to
     * whichever one the query returns later.
     */
    public Map<String, String> getPhoneMap(){
        if (phoneMap.isEmpty()){
            List<EmployeePojo> employeePojos = new Select()
                    .from(EmployeePojo.class)
                    .where("cid="+"?"+" and vid="+"?",
                            MyApp.getInstance().getAccount().getCid(),MyApp.getInstance().getAccount().getVid())
                    .execute();
            String name = null;
            for (EmployeePojo bean : employeePojos){
                name = bean.getName();
                if(!TextUtils.isEmpty(bean.getHomePhone())){
                    phoneMap.put(bean.getHomePhone(), name);
                }
                if(!TextUtils.isEmpty(bean.getOffficePhone())){
                    phoneMap.put(bean.getOffficePhone(), name);
                }
                if(!TextUtils.isEmpty(bean.getHomePhone())){
                    phoneMap.put(bean.getHomePhone(), name);
                }
                if(!TextUtils.isEmpty(bean.getMobile1())){
                    phoneMap.put(bean.getMobile1(), name);
                }
                if(!TextUtils.isEmpty(bean.getMobile2())){
                    phoneMap.put(bean.getMobile2(), name);
                }
                if(!TextUtils.isEmpty(bean.getMobile3())){
                    phoneMap.put(bean.getMobile3(), name);
                }
                if(!TextUtils.isEmpty(bean.getS_mobile1())){
                    phoneMap.put(bean.getS_mobile1(), name);
                }
                if(!TextUtils.isEmpty(bean.getS_mobile2())){
                    phoneMap.put(bean.getS_mobile2(), name);
                }
                if(!TextUtils.isEmpty(bean.getS_mobile3())){
                    phoneMap.put(bean.getS_mobile3(), name);
                }
            }
        }
        return phoneMap;
    }
}
