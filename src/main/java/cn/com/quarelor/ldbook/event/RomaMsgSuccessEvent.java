package cn.com.quarelor.ldbook.event;

/**
 * A page of roamed (history) messages arrived; flag is true for the first request.
 */
public class RomaMsgSuccessEvent extends BaseEvent {
    private boolean flag;
    private int size;
    private int index;

    public RomaMsgSuccessEvent(boolean flag, int size, int index) {
        this.flag = flag;
        this.size = size;
        this.index = index;
    }

    public boolean isFlag() {
        return flag;
    }

    public int getSize() {
        return size;
    }
}
