/*
 * Wraps a single Method.GroupUserExitRecordList for delivery. Unlike the other event classes here,
 * it does not extend BaseEvent.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

public class GroupUserExitRecordEvent {

    private Method.GroupUserExitRecordList groupUserExitRecordList;

    /**
     * Leaves the list null until setGroupInfo is called.
     */
    public GroupUserExitRecordEvent(){}

    public GroupUserExitRecordEvent(Method.GroupUserExitRecordList groupUserExitRecordList) {
        this.groupUserExitRecordList = groupUserExitRecordList;
    }

    public Method.GroupUserExitRecordList getGroupUserExitRecordList() {
        return groupUserExitRecordList;
    }

    /**
     * Replaces the held record list. It is the only setter for groupUserExitRecordList.
     */
    public void setGroupInfo(Method.GroupUserExitRecordList groupUserExitRecordList) {
        this.groupUserExitRecordList = groupUserExitRecordList;
    }

    @Override
    public String toString() {
        // Prints the list through its own toString, or 'null' when none has been set.
        return "GetGroupInfoSuccessEvent{" +
                "groupInfo=" + groupUserExitRecordList +
                '}';
    }
}
