package cn.com.quarelor.ldbook.model;

/**
 * A push channel of the device (type, token) or a push project of the server (name, state 0 off, 1
 * on).
 */
public class PushInfo {

    public PushInfo() {
    }

    public int type;
    public String token;
    private String szPushProjectName;
    private int szPushProjectState;

    public PushInfo(String szPushProjectName, int szPushProjectState) {
        this.szPushProjectName = szPushProjectName;
        this.szPushProjectState = szPushProjectState;
    }

    public String getSzPushProjectName() {
        return szPushProjectName;
    }

    public int getSzPushProjectState() {
        return szPushProjectState;
    }
}
