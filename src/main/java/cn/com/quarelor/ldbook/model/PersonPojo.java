/*
 * Turns the server's person arrays into directory rows and carries per-screen flags alongside
 * them. parse builds one new object per array element, filling the stored fields from the JSON and
 * from the current account, and deriving the index letter from the spelling text; parse itself
 * saves nothing. Fields with a column annotation map to the column names given, while the four
 * screen flags start false or zero on every new object.
 */
package cn.com.quarelor.ldbook.model;

import android.text.TextUtils;

import cn.com.quarelor.ldbook.MyApp;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A person of the directory known to the chat: pid is the user id, name the real name, uname the login
 * name, within a company (cid) and directory version (vid). checked, channel, onlineFlag and admin are
 * screen state, not stored.
 */
@Table(name = "person")
public class PersonPojo extends BaseListModel {
    @Column(name = "pid")
    private String pid;
    @Column(name = "cid")
    private String cid;
    @Column(name = "vid")
    private String vid;
    @Column(name = "rid")
    private String rid;
    @Column(name = "csid")
    private String csid;
    /**
     * The field called name is stored in the column nick_name, and specialG, firstLatter and
     * allLatter go to specialg, first_latter and all_latter, so raw SQL must use the column names.
     */
    @Column(name = "nick_name")
    private String name;
    @Column(name = "uname")
    private String uname;
    @Column(name = "icon")
    private String icon;
    @Column(name = "sipname")
    private String sipname;
    @Column(name = "specialg")
    private String specialG;
    @Column(name = "first_latter")
    private String firstLatter;
    @Column(name = "all_latter")
    private String allLatter;
    /**
     * Without a column annotation these flags are not mapped to the table, so a person loaded from
     * it comes back unchecked, offline and with admin 0.
     */
    private boolean checked;
    private boolean channel;
    private boolean onlineFlag;
    private int admin;

    public PersonPojo() {
    }

    /**
     * Reads people as the server lists them (userId, name, uname, icon, cid, rid, aletter). The
     * company defaults to the account's, the directory version is the account's.
     */
    public static List<PersonPojo> parse(JSONArray array) throws JSONException {
        List<PersonPojo> list = new ArrayList<PersonPojo>();
        // The account is read once before the loop and must exist, since a null account makes this
        // call throw NullPointerException before any element is read.
        String cid = MyApp.getInstance().getAccount().getCid();
        String vid = MyApp.getInstance().getAccount().getVid();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            PersonPojo p = new PersonPojo();
            // Prefers userId, then uid, then the empty string: {"uid":"42"} gives 42, and
            // {"userId":"7","uid":"42"} gives 7.
            p.pid = o.optString("userId", o.optString("uid", ""));
            p.name = o.optString("name", "");
            p.uname = o.optString("uname", "");
            p.icon = o.optString("icon", "");
            p.cid = o.optString("cid", cid);
            // Any vid in the element is ignored; every parsed person takes the account's version.
            p.vid = vid;
            p.rid = o.optString("rid", "");
            p.specialG = o.optString("specialg", "");
            String aletter = o.optString("aletter", "");
            p.allLatter = aletter;
            // An aletter of zhangsan gives Z, and an empty or missing one gives #; the no-argument
            // toUpperCase follows the device's default locale.
            p.firstLatter = TextUtils.isEmpty(aletter) ? "#" : aletter.substring(0, 1).toUpperCase();
            list.add(p);
        }
        return list;
    }

    public String getName() {
        return name;
    }

    public String getPid() {
        return pid;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isChannel() {
        return channel;
    }

    public String getAllLatter() {
        return allLatter;
    }

    public String getFirstLatter() {
        return firstLatter;
    }

    public String getUname() {
        return uname;
    }

    public boolean isOnlineFlag() {
        return onlineFlag;
    }

    public int getAdmin() {
        return admin;
    }

    public String getCid() {
        return cid;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setChannel(boolean channel) {
        this.channel = channel;
    }

    /**
     * Replaces the derived letter with no check that it still matches allLatter.
     */
    public void setFirstLatter(String firstLatter) {
        this.firstLatter = firstLatter;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setOnlineFlag(boolean onlineFlag) {
        this.onlineFlag = onlineFlag;
    }

    public void setAllLatter(String allLatter) {
        this.allLatter = allLatter;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setSipname(String sipname) {
        this.sipname = sipname;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCsid(String csid) {
        this.csid = csid;
    }

    public void setSpecialG(String specialG) {
        this.specialG = specialG;
    }
}
