/*
 * A serializable bean of the user id and display name for one mail receiver; both fields stay null
 * until set.
 */
package cn.com.quarelor.oa.mail;

import java.io.Serializable;

/**
 * A mail receiver picked in the mail editor.
 */
public class PersonItem implements Serializable {

    private String userId;
    private String name;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
