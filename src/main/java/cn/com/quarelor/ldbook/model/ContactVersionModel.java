/*
 * An ActiveAndroid row in table "contact_version", where each field maps to the column of the same
 * name. Rows are built with the full constructor or loaded by the library, and vutimes and vtype
 * are the two values that can change afterwards.
 */
package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A version of the contact directory (vnumber is its name) of a company (vcid); vutimes counts its
 * updates, vtype is its kind.
 */
@Table(name = "contact_version")
public class ContactVersionModel extends Model {
    @Column(name = "vnumber")
    private String vnumber;
    @Column(name = "vid")
    private int vid;
    @Column(name = "vflag")
    private int vflag;
    @Column(name = "vstate")
    private int vstate;
    @Column(name = "vutimes")
    private int vutimes;
    @Column(name = "vcid")
    private int vcid;
    @Column(name = "vtype")
    private int vtype;

    /**
     * ActiveAndroid needs this no-argument constructor to create rows when it loads them.
     */
    public ContactVersionModel() {
    }

    /**
     * vtype is not set here and stays 0 until setVtype is called.
     */
    public ContactVersionModel(String vnumber, int vid, int vflag, int vstate, int vutimes, int vcid) {
        this.vnumber = vnumber;
        this.vid = vid;
        this.vflag = vflag;
        this.vstate = vstate;
        this.vutimes = vutimes;
        this.vcid = vcid;
    }

    public String getVnumber() {
        return vnumber;
    }

    public int getVid() {
        return vid;
    }

    public int getVutimes() {
        return vutimes;
    }

    public int getVtype() {
        return vtype;
    }

    /**
     * The change lives only in this object until Model.save writes the row.
     */
    public void setVutimes(int vutimes) {
        this.vutimes = vutimes;
    }

    public void setVtype(int vtype) {
        this.vtype = vtype;
    }
}
