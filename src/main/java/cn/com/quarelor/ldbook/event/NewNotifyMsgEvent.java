/*
 * Carries the first page of a group's notices: the list itself, the group id, a count mNum and the
 * total number of notices, all fixed at construction.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * The first page of a group's notices.
 */
public class NewNotifyMsgEvent extends BaseEvent {
    private int mNum;
    private int totalNum;
    private String groupId;
    private Method.NoticeMsgInfoList infoList;

    /**
     * Takes the same fields in the same order as NotifyMsgEvent; only the class differs.
     */
    public NewNotifyMsgEvent(int mNum, int totalNum, String groupId, Method.NoticeMsgInfoList infoList) {
        this.mNum = mNum;
        this.totalNum = totalNum;
        this.groupId = groupId;
        this.infoList = infoList;
    }

    public int getmNum() {
        return mNum;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public String getGroupId() {
        return groupId;
    }

    public Method.NoticeMsgInfoList getInfoList() {
        return infoList;
    }
}
