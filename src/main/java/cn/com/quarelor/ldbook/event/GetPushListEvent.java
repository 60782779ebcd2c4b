/*
 * Pairs the id of a user with the push project list fetched for that user, so the list stays tied
 * to its user. Both values are set in the constructor and only read afterwards.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * The push projects of a user arrived.
 */
public class GetPushListEvent extends BaseEvent {
    private String userID;
    private Method.PushProjectInfoList pushProjectInfoList;

    public GetPushListEvent(String userID, Method.PushProjectInfoList pushProjectInfoList) {
        this.userID = userID;
        this.pushProjectInfoList = pushProjectInfoList;
    }

    public String getUserID() {
        return userID;
    }

    public Method.PushProjectInfoList getPushProjectInfoList() {
        return pushProjectInfoList;
    }
}
