package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * The members that make up a group's head image; targetFile names the group whose image is made.
 */
public class GroupHeadImageEvent extends BaseEvent {
    private String targetFile;
    private Method.StrList list;

    public GroupHeadImageEvent(String targetFile, Method.StrList list) {
        this.targetFile = targetFile;
        this.list = list;
    }

    public String getTargetFile() {
        return targetFile;
    }

    public Method.StrList getList() {
        return list;
    }
}
