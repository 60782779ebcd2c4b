package cn.com.quarelor.oa.models;

/**
 * A line of a contact card: type 0 is a fixed phone (office, home, fax), 1 a mobile number.
 */
public class ContactDetailItem {

    private int type;
    private String name;
    private String value;

    public ContactDetailItem(int type, String name, String value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
