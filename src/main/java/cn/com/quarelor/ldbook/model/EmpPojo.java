/*
 * Maps the rows of t_employee to objects through ActiveAndroid, with each field bound to the
 * column named in its annotation. The class offers getters and no setters, so values come only
 * from rows that queries load, and department lists read the names, numbers, mail and letters from
 * them. cid and vid are mapped but have no accessor.
 */
package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A person of the directory (the rows of t_employee), as the tz department lists read them.
 */
@Table(name = "t_employee")
public class EmpPojo extends Model {
    /**
     * The Java name departId maps to the column did, so raw queries and where clauses on the
     * department must use did.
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
    /**
     * Short numbers live in s_mobile1 and s_mobile2 and are read through getShortMobile1 and
     * getShortMobile2.
     */
    @Column(name = "s_mobile1")
    private String shortMobile1;
    @Column(name = "s_mobile2")
    private String shortMobile2;
    /**
     * The column is office_phone; the field name offficePhone carries into its getter
     * getOffficePhone, which callers must use as spelled.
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
    @Column(name = "flag")
    private int flag;
    /**
     * cid and vid have no getter, so code outside this class can use them only by column name in
     * where clauses.
     */
    @Column(name = "cid")
    private String cid;
    @Column(name = "vid")
    private String vid;

    /**
     * ActiveAndroid builds each loaded row through this no-argument constructor.
     */
    public EmpPojo() {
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

    public String getShortMobile1() {
        return shortMobile1;
    }

    public String getShortMobile2() {
        return shortMobile2;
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

    public int getFlag() {
        return flag;
    }
}
