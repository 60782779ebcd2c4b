package cn.com.quarelor.ldbook.model;

import java.util.List;
import java.util.Map;

/**
 * A person in a picker grouped by department: id, name, department name, checked. DepartItem holds the
 * groups: their keys in order and each key's people.
 */
public class SimpleDepartItem {
    private String pid;
    private String name;
    private String departName;
    private boolean checked;

    public SimpleDepartItem() {
    }

    /** The groups of a picker: the keys in order and the people under each. */
    public static class DepartItem {
        public String[] keys;
        public Map<String, List<SimpleDepartItem>> map;
    }

    public String getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public String getDepartName() {
        return departName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
