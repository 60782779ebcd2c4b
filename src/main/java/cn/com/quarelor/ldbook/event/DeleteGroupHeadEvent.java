package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

/**
 * The members that make up a group's head image changed.
 */
public class DeleteGroupHeadEvent extends BaseEvent {
    private String szGroupID;
    private Method.StrList list;

    public DeleteGroupHeadEvent(String szGroupID, Method.StrList list) {
        this.szGroupID = szGroupID;
        this.list = list;
    }

    public Method.StrList getList() {
        return list;
    }
}
