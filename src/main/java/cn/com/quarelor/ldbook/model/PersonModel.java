/*
 * Held only in memory as a mutable bean with no persistence or parsing of its own. The constructor
 * fixes the user id, which has no setter, and sets the name, which can be replaced later; every
 * other field starts null and is filled through its setter. Values, including the levels, are kept
 * as the strings given, with no checks for null or format.
 */
package cn.com.quarelor.ldbook.model;

/**
 * The logged-in account: user id, real name, login name, company (cid, csid), contact version (vid),
 * security levels and the server it talks to.
 */
public class PersonModel {
    private String userid;
    private String name;
    private String username;
    private String password;
    private String sipname;
    private String siphost;
    private String cid;
    private String csid;
    private String icon;
    /**
     * Kept as text; nothing in this class compares or parses it.
     */
    private String vid;
    /**
     * The three level fields are independent strings, and nothing here keeps them consistent with
     * one another.
     */
    private String level;
    private String levels;
    private String olevels;
    private String g;

    /**
     * Neither argument is checked, so a null user id stays null for the object's whole life.
     */
    public PersonModel(String userid, String name) {
        this.userid = userid;
        this.name = name;
    }

    public String getUserid() {
        return userid;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public String getCid() {
        return cid;
    }

    public String getIcon() {
        return icon;
    }

    public String getVid() {
        return vid;
    }

    public String getLevel() {
        return level;
    }

    public String getLevels() {
        return levels;
    }

    public String getOlevels() {
        return olevels;
    }

    public String getG() {
        return g;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSipname(String sipname) {
        this.sipname = sipname;
    }

    public void setSiphost(String siphost) {
        this.siphost = siphost;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCsid(String csid) {
        this.csid = csid;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLevels(String levels) {
        this.levels = levels;
    }

    public void setOlevels(String olevels) {
        this.olevels = olevels;
    }

    public void setG(String g) {
        this.g = g;
    }
}
