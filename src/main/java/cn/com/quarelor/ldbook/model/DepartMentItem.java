package cn.com.quarelor.ldbook.model;

/**
 * The name of a department of the phone directory.
 */
public class DepartMentItem {
    private String departName;

    public DepartMentItem() {
    }

    public String getDepartName() {
        return departName;
    }

    public void setDepartName(String departName) {
        this.departName = departName;
    }
}
