package cn.com.quarelor.ldbook.model;

/**
 * One line of a contact's card: type 0 a phone number, else another detail; its label and value
 * (the same as the OA contacts' line).
 */
public class ContactDetailItem extends cn.com.quarelor.oa.models.ContactDetailItem {

    public ContactDetailItem(int type, String name, String value) {
        super(type, name, value);
    }
}
