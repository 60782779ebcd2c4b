/*
 * Carries the ids of users who came online; the list is stored by reference, not copied.
 */
package cn.com.quarelor.ldbook.event;

import java.util.List;

/**
 * Users came online.
 */
public class NewUserEvent extends BaseEvent {
    private List<String> userList;

    public NewUserEvent(List<String> userList) {
        this.userList = userList;
    }

    public List<String> getUserList() {
        return userList;
    }
}
