package cn.com.quarelor.ldbook.event;

/**
 * The number of open documents changed.
 */
public class LYGShowMumEvent extends BaseEvent {
    private int num;

    public LYGShowMumEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
