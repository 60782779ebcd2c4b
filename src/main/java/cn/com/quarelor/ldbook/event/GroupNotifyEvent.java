/*
 * Carries only the title of the group notice that just arrived.
 */
package cn.com.quarelor.ldbook.event;

/**
 * A new group notice arrived.
 */
public class GroupNotifyEvent extends BaseEvent {
    private String title;

    public GroupNotifyEvent(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
