package cn.com.quarelor.ldbook.event;

/**
 * The state of the socket connection, with an optional text to show.
 */
public class ConnectStatusEvent extends BaseEvent {

    public enum ConnectStatus {
        NOMAL, CONNECTING, RETRYING, RECEIVING, NET_ERROR, NO_NETWORK
    }

    private ConnectStatus mConnectStatus;
    private String msg;

    public ConnectStatusEvent(ConnectStatus mConnectStatus, String msg) {
        this.mConnectStatus = mConnectStatus;
        this.msg = msg;
    }

    public ConnectStatus getmConnectStatus() {
        return mConnectStatus;
    }

    public String getMsg() {
        return msg;
    }
}
