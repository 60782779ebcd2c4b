/*
 * A plain Serializable holder of eight string values, each with a getter and a setter. Nothing is
 * checked, parsed or derived here, so every value is null until its setter is called and is
 * returned exactly as stored.
 */
package cn.com.quarelor.word.model;

import java.io.Serializable;

/** A sub-workflow a node can start (the server's wfc_ fields). */
public class ChildNodeInfoObj implements Serializable {

    /**
     * The fixed serialVersionUID lets serialized copies be read back while the fields stay
     * compatible; changing it makes streams written with the old value fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All values, ids included, are kept as text, so any numeric or flag meaning must be read by
     * the caller.
     */
    private String wfc_id;
    private String wfc_cid;
    private String wfc_pid;
    private String wfc_cname;
    private String wfc_ctype;
    private String wfc_relation;
    private String wfc_moduleId;
    private String wfc_mainmerger;

    public String getWfc_id() {
        return wfc_id;
    }

    /**
     * Setters overwrite without checks; null and empty strings are kept as given.
     */
    public void setWfc_id(String wfc_id) {
        this.wfc_id = wfc_id;
    }

    public String getWfc_cid() {
        return wfc_cid;
    }

    public void setWfc_cid(String wfc_cid) {
        this.wfc_cid = wfc_cid;
    }

    public String getWfc_pid() {
        return wfc_pid;
    }

    public void setWfc_pid(String wfc_pid) {
        this.wfc_pid = wfc_pid;
    }

    public String getWfc_cname() {
        return wfc_cname;
    }

    public void setWfc_cname(String wfc_cname) {
        this.wfc_cname = wfc_cname;
    }

    public String getWfc_ctype() {
        return wfc_ctype;
    }

    public void setWfc_ctype(String wfc_ctype) {
        this.wfc_ctype = wfc_ctype;
    }

    public String getWfc_relation() {
        return wfc_relation;
    }

    public void setWfc_relation(String wfc_relation) {
        this.wfc_relation = wfc_relation;
    }

    public String getWfc_moduleId() {
        return wfc_moduleId;
    }

    public void setWfc_moduleId(String wfc_moduleId) {
        this.wfc_moduleId = wfc_moduleId;
    }

    public String getWfc_mainmerger() {
        return wfc_mainmerger;
    }

    public void setWfc_mainmerger(String wfc_mainmerger) {
        this.wfc_mainmerger = wfc_mainmerger;
    }
}
