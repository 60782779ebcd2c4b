package cn.com.quarelor.ldbook.model;

/**
 * One line of a contact's card: type 0 a phone number, else another detail; its label and value.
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
