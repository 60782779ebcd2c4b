/*
 * ActiveAndroid model of table work_group_label, with each field stored in the column named by its
 * @Column. pids and pnames each hold the whole member set as one string, which is read and
 * replaced as a unit.
 */
package cn.com.quarelor.ldbook.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A label of the work circle: a named set of people (pids, pnames) of the user pid; cid is the label's
 * own id. isSelected is screen state.
 */
@Table(name = "work_group_label")
public class WorkGroupBiaoQianPojo extends Model {
    @Column(name = "cid")
    private String cid;
    @Column(name = "pid")
    private String pid;
    @Column(name = "name")
    private String name;
    @Column(name = "pids")
    private String pids;
    @Column(name = "pnames")
    private String pnames;
    /**
     * Stored as a real column, so a selection made on screen is written to the table whenever the
     * row is saved.
     */
    @Column(name = "is_selected")
    private boolean isSelected;

    public WorkGroupBiaoQianPojo() {
    }

    public boolean isSelected() {
        return isSelected;
    }

    public String getName() {
        return name;
    }

    public String getCid() {
        return cid;
    }

    public String getPids() {
        return pids;
    }

    public String getPnames() {
        return pnames;
    }

    /**
     * Changes only this object; the table keeps the old value until save() is called.
     */
    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setPids(String pids) {
        this.pids = pids;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setPnames(String pnames) {
        this.pnames = pnames;
    }
}
