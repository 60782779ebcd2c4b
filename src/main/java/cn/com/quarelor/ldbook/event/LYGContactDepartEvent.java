package cn.com.quarelor.ldbook.event;

/**
 * The department name of a contact was found.
 */
public class LYGContactDepartEvent extends BaseEvent {
    private String name;

    public LYGContactDepartEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
