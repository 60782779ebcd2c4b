package cn.com.quarelor.ldbook.event;

/**
 * A message for a third-party web app.
 */
public class OnthirdEvent extends BaseEvent {
    private String data;

    public OnthirdEvent(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
