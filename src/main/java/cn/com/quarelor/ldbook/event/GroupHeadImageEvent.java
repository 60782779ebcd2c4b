package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * The members that make up a group's head image; argetFile names the group whose image is made.
 */
public class GroupHeadImageEvent extends BaseEvent {
    private String argetFile;
    private Method.StrList list;

    public GroupHeadImageEvent(String argetFile, Method.StrList list) {
        this.argetFile = argetFile;
        this.list = list;
    }

    public String getArgetFile() {
        return argetFile;
    }

    public Method.StrList getList() {
        return list;
    }
}
