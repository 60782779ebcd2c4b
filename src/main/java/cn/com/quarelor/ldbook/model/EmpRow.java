/*
 * Carries one row of a department list, and it can travel by Java serialization because it
 * implements Serializable with a fixed serialVersionUID. The constructor fixes only the type.
 * Every other field starts as null, 0 or false, and whoever builds the list fills it through the
 * setters. A row is picked with setCheckd and tested with isCheckd. Some fields (mId, flag, fax)
 * have setters but no getter, so this class never hands them back.
 */
package cn.com.quarelor.ldbook.model;

import java.io.Serializable;

/**
 * One row of a department list: type 0 is a department, 1 a person. For a person the phone numbers,
 * mail and the department ids come from the directory; checkd marks a picked row.
 */
public class EmpRow implements Serializable {
    /**
     * The fixed value lets rows serialized earlier still be read after compatible field changes;
     * changing it makes older serialized rows fail to read.
     */
    private static final long serialVersionUID = 3108264018413390712L;
    /**
     * 0 for a department and 1 for a person; there is no setType, so the constructor's value holds
     * for the row's lifetime.
     */
    private int type;
    /**
     * A Long rather than a long, so it stays null until setmId attaches a stored row; no getter
     * returns it.
     */
    private Long mId;
    private String departId;
    private String groupId;
    private String name;
    private String subtitle;
    private String uname;
    private String uuId;
    /**
     * Stays 0 until setUserIndex is called.
     */
    private int userIndex;
    /**
     * Selection state toggled through setCheckd; a new row starts unpicked.
     */
    private boolean checkd;
    private int level;
    /**
     * Written by setFlag only; no getter reads it back.
     */
    private int flag;
    /**
     * Written by setFax only; no getter reads it back, unlike faxDepart, which has both.
     */
    private String fax;
    private String mobile1;
    private String mobile2;
    private String mobile3;
    private String mobileshort1;
    private String mobileshort2;
    private String mobileshort3;
    private String officephone;
    private String homephone;
    private String mail;
    private String otherDeptIds;
    /**
     * firstLetter and allLetter are filled by setFirstLetter and setAllLetter; allLetter is read
     * through getAllLatter.
     */
    private String firstLetter;
    private String allLetter;
    private String ifbz;
    private String second_choose;
    private String faxDepart;
    private String phoneDepart;

    /**
     * The only constructor, so every row declares at creation whether it is a department (0) or a
     * person (1).
     */
    public EmpRow(int type) {
        this.type = type;
    }

    public String getDepartId() {
        return departId;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUname() {
        return uname;
    }

    public String getHomephone() {
        return homephone;
    }

    public String getOfficephone() {
        return officephone;
    }

    public String getMobile1() {
        return mobile1;
    }

    public String getMobile2() {
        return mobile2;
    }

    public String getMobile3() {
        return mobile3;
    }

    public String getMobileshort1() {
        return mobileshort1;
    }

    public String getMobileshort2() {
        return mobileshort2;
    }

    public String getMobileshort3() {
        return mobileshort3;
    }

    public boolean isCheckd() {
        return checkd;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getLevel() {
        return level;
    }

    public String getMail() {
        return mail;
    }

    public String getIfbz() {
        return ifbz;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public String getOtherDeptIds() {
        return otherDeptIds;
    }

    public String getFaxDepart() {
        return faxDepart;
    }

    public String getPhoneDepart() {
        return phoneDepart;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    /**
     * Returns the allLetter field that setAllLetter stores; callers must use this method name as
     * spelled.
     */
    public String getAllLatter() {
        return allLetter;
    }

    public String getUuId() {
        return uuId;
    }

    public String getSecond_choose() {
        return second_choose;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDepartId(String departId) {
        this.departId = departId;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setCheckd(boolean checkd) {
        this.checkd = checkd;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public void setMobile3(String mobile3) {
        this.mobile3 = mobile3;
    }

    public void setMobileshort1(String mobileshort1) {
        this.mobileshort1 = mobileshort1;
    }

    public void setMobileshort2(String mobileshort2) {
        this.mobileshort2 = mobileshort2;
    }

    public void setMobileshort3(String mobileshort3) {
        this.mobileshort3 = mobileshort3;
    }

    public void setOfficephone(String officephone) {
        this.officephone = officephone;
    }

    public void setHomephone(String homephone) {
        this.homephone = homephone;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setOtherDeptIds(String otherDeptIds) {
        this.otherDeptIds = otherDeptIds;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setIfbz(String ifbz) {
        this.ifbz = ifbz;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setAllLetter(String allLetter) {
        this.allLetter = allLetter;
    }

    public void setSecond_choose(String second_choose) {
        this.second_choose = second_choose;
    }

    public void setUuId(String uuId) {
        this.uuId = uuId;
    }

    public void setFaxDepart(String faxDepart) {
        this.faxDepart = faxDepart;
    }

    public void setPhoneDepart(String phoneDepart) {
        this.phoneDepart = phoneDepart;
    }

    /** The stored row (department or person) this row shows. */
    public void setmId(Long mId) {
        this.mId = mId;
    }
}
