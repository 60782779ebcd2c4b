/*
 * Carries the chosen department's ids as one string, exactly as the sender passed it.
 */
package cn.com.quarelor.ldbook.event;

/**
 * A department (column) was chosen.
 */
public class DepartmentEvent extends BaseEvent {
    private String ids;

    public DepartmentEvent(String ids) {
        this.ids = ids;
    }

    public String getIds() {
        return ids;
    }
}
