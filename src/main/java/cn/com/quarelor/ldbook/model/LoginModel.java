/*
 * Gives read-only access to the IM login answer. Gson fills the private fields by reflection from
 * JSON keys of the same names, and the class offers only getters. A key missing from the answer
 * leaves a String field null and an int field 0.
 */
package cn.com.quarelor.ldbook.model;

/**
 * The account as the IM login (api/userlogin) answers it, read with Gson.
 */
public class LoginModel {
    private String uid;
    private String urealname;
    private String cid;
    private String csid;
    private String icon;
    private String vid;
    private int level;
    private String levels;
    private String olevels;
    private int vtype;

    public String getUid() {
        return uid;
    }

    public String getUrealname() {
        return urealname;
    }

    public String getCid() {
        return cid;
    }

    public String getCsid() {
        return csid;
    }

    public String getIcon() {
        return icon;
    }

    public String getVid() {
        return vid;
    }

    public int getLevel() {
        return level;
    }

    public String getLevels() {
        return levels;
    }

    public String getOlevels() {
        return olevels;
    }

    public int getVtype() {
        return vtype;
    }
}
