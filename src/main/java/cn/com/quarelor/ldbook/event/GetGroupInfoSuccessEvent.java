/*
 * Delivers a group's details, as a Method.GroupInfo2, from the code that fetched them to the
 * event's receivers.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * A group's details arrived.
 */
public class GetGroupInfoSuccessEvent extends BaseEvent {
    private Method.GroupInfo2 groupInfo;

    public GetGroupInfoSuccessEvent(Method.GroupInfo2 groupInfo) {
        this.groupInfo = groupInfo;
    }

    public Method.GroupInfo2 getGroupInfo() {
        return groupInfo;
    }
}
