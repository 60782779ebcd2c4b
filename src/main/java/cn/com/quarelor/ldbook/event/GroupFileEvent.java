/*
 * Carries one group-file change, and which fields are filled depends on the constructor used, so
 * receivers must read type before anything else.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * Group files: type 0 is the list, 1 a file deleted, 2 a file added.
 */
public class GroupFileEvent extends BaseEvent {
    private int type;
    private String groupId;
    private String fileId;
    private String messageId;
    private Method.GroupFileInfoList mGroupFileInfoList;

    /**
     * For a single file: groupId, fileId and messageId are set, and mGroupFileInfoList stays null.
     */
    public GroupFileEvent(int type, String groupId, String fileId, String messageId) {
        this.type = type;
        this.groupId = groupId;
        this.fileId = fileId;
        this.messageId = messageId;
    }

    /**
     * For the whole list: only type and the list are set, so getFileId returns null for events
     * built here.
     */
    public GroupFileEvent(int type, Method.GroupFileInfoList mGroupFileInfoList) {
        this.type = type;
        this.mGroupFileInfoList = mGroupFileInfoList;
    }

    public int getType() {
        return type;
    }

    public String getFileId() {
        return fileId;
    }

    public Method.GroupFileInfoList getmGroupFileInfoList() {
        return mGroupFileInfoList;
    }
}
