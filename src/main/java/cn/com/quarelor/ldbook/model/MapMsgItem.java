package cn.com.quarelor.ldbook.model;

/**
 * Location message: msg holds the place as the sender wrote it.
 */
public class MapMsgItem extends SimpleMsgItem {
    private static final long serialVersionUID = 370528378L;

    public MapMsgItem() {
    }

    public MapMsgItem(String msg, String sendTo, int isSend, int type) {
        super(msg, sendTo, isSend, type);
    }
}
