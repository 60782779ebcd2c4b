package cn.com.quarelor.ldbook.event;

/**
 * The push service needs the user to resolve an error.
 */
public class ResolveHuaweiEvent extends BaseEvent {
    private int errorCode;

    public ResolveHuaweiEvent(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
