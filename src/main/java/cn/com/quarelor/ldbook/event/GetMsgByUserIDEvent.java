/*
 * Pairs four scalar values (a user ID, a long time and two int codes) with a
 * Method.UserMsgInfoList3 object, so a subscriber receives them together in one BaseEvent
 * subclass. Every field is set by the constructor and has a getter/setter pair.
 */
package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.web.Method;

public class GetMsgByUserIDEvent extends BaseEvent {
    private String szUserID;
    private long ulMsgTime;
    /**
     * iType and iLimit are raw ints with no range enforced here, so 0 or negative values pass
     * through unchanged.
     */
    private int iType;
    private int iLimit;
    /**
     * Held by reference from the constructor or setter, not copied.
     */
    private Method.UserMsgInfoList3 vUserMsgInfoList3;

    public GetMsgByUserIDEvent(String szUserID, long ulMsgTime, int iType, int iLimit, Method.UserMsgInfoList3 vUserMsgInfoList3) {
        this.szUserID = szUserID;
        this.ulMsgTime = ulMsgTime;
        this.iType = iType;
        this.iLimit = iLimit;
        this.vUserMsgInfoList3 = vUserMsgInfoList3;
    }

    public String getSzUserID() {
        return szUserID;
    }

    public void setSzUserID(String szUserID) {
        this.szUserID = szUserID;
    }

    public long getUlMsgTime() {
        return ulMsgTime;
    }

    public void setUlMsgTime(long ulMsgTime) {
        this.ulMsgTime = ulMsgTime;
    }

    public int getiType() {
        return iType;
    }

    public void setiType(int iType) {
        this.iType = iType;
    }

    public int getiLimit() {
        return iLimit;
    }

    public void setiLimit(int iLimit) {
        this.iLimit = iLimit;
    }

    public Method.UserMsgInfoList3 getvUserMsgInfoList3() {
        return vUserMsgInfoList3;
    }

    public void setvUserMsgInfoList3(Method.UserMsgInfoList3 vUserMsgInfoList3) {
        this.vUserMsgInfoList3 = vUserMsgInfoList3;
    }
}
