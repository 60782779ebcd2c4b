/*
 * ActiveAndroid model of table tz_t_employee: each annotated field is stored in the column named
 * by its @Column, so renaming a field keeps the data, while editing a name string points the field
 * at another column. Values arrive only through the ORM loading rows, because the class has no
 * setters, and callers read them back through the getters.
 */
package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A person of the tz directory (tz_t_employee), the people of the tz department lists.
 */
@Table(name = "tz_t_employee")
public class TzEmployeePojo extends Model {
    /**
     * Column did holds the id of the person's department.
     */
    @Column(name = "did")
    private String departId;
    @Column(name = "name")
    private String name;
    @Column(name = "job")
    private String job;
    @Column(name = "fax")
    private String fax;
    @Column(name = "mobile1")
    private String mobile1;
    @Column(name = "mobile2")
    private String mobile2;
    @Column(name = "mobile3")
    private String mobile3;
    @Column(name = "s_mobile1")
    private String s_mobile1;
    @Column(name = "s_mobile2")
    private String s_mobile2;
    @Column(name = "s_mobile3")
    private String s_mobile3;
    /**
     * The field is spelled with three f's but the column is office_phone, and getOffficePhone
     * keeps that spelling.
     */
    @Column(name = "office_phone")
    private String offficePhone;
    @Column(name = "home_phone")
    private String homePhone;
    @Column(name = "mail")
    private String mail;
    @Column(name = "uname")
    private String uname;
    @Column(name = "fletter")
    private String fletter;
    @Column(name = "aletter")
    private String aletter;
    /**
     * Column mindex, exposed as getUserIndex.
     */
    @Column(name = "mindex")
    private int userIndex;
    @Column(name = "flag")
    private int flag;
    @Column(name = "cid")
    private int cid;
    @Column(name = "vid")
    private int vid;
    @Column(name = "islead")
    private int isLeader;

    /**
     * ActiveAndroid builds each loaded row through this no-argument constructor, so it has to stay
     * public.
     */
    public TzEmployeePojo() {
    }

    public String getDepartId() {
        return departId;
    }

    public String getName() {
        return name;
    }

    public String getJob() {
        return job;
    }

    public String getFax() {
        return fax;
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

    public String getS_mobile1() {
        return s_mobile1;
    }

    public String getS_mobile2() {
        return s_mobile2;
    }

    public String getS_mobile3() {
        return s_mobile3;
    }

    public String getOffficePhone() {
        return offficePhone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public String getMail() {
        return mail;
    }

    public String getUname() {
        return uname;
    }

    public String getFletter() {
        return fletter;
    }

    public String getAletter() {
        return aletter;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public int getFlag() {
        return flag;
    }
}
