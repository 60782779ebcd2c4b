package cn.com.quarelor.ldbook.model;

/**
 * One entry of the device's call log: who (name, number), the call type as the log keeps it
 * ("1" incoming, "2" outgoing, "3" missed), when, and its row id.
 */
public class Call {
    public String name;
    public String number;
    public String type;
    public String time;
    public String _id;

    public Call(String name, String number, String type, String time, String _id) {
        this.name = name;
        this.number = number;
        this.type = type;
        this.time = time;
        this._id = _id;
    }
}
