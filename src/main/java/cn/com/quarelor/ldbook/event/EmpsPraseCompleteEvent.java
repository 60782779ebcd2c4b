package cn.com.quarelor.ldbook.event;

/**
 * Parsing the directory's people is done.
 */
public class EmpsPraseCompleteEvent extends BaseEvent {
    private int totle;

    public EmpsPraseCompleteEvent(int totle) {
        this.totle = totle;
    }

    public int getTotle() {
        return totle;
    }
}
