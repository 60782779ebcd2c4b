/*
 * Reports a call's connection state as an int code, with avFlag telling audio (1) from other
 * calls; the source and target user ids travel with it.
 */
package cn.com.quarelor.ldbook.event;

/**
 * The state of an audio/video call; avFlag 1 is audio.
 */
public class RecvAVConnectStateEvent extends BaseEvent {
    private String szSrcUserID;
    private String szTargetID;
    private int avConnectState;
    private int avFlag;

    /**
     * The arguments come in the order source, target, state, flag.
     */
    public RecvAVConnectStateEvent(String szSrcUserID, String szTargetID, int avConnectState, int avFlag) {
        this.szSrcUserID = szSrcUserID;
        this.szTargetID = szTargetID;
        this.avConnectState = avConnectState;
        this.avFlag = avFlag;
    }

    public int getAvConnectState() {
        return avConnectState;
    }

    public int getAvFlag() {
        return avFlag;
    }
}
