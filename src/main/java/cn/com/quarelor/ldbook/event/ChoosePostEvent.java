package cn.com.quarelor.ldbook.event;

/**
 * The number of people chosen in the post picker changed.
 */
public class ChoosePostEvent extends BaseEvent {
    private int num;

    public ChoosePostEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
