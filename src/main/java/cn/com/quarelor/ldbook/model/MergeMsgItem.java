package cn.com.quarelor.ldbook.model;

/**
 * Merged (forwarded together) messages: msg holds their JSON.
 */
public class MergeMsgItem extends SimpleMsgItem {
    private static final long serialVersionUID = 409334558L;

    public MergeMsgItem() {
    }

    public MergeMsgItem(String msg, String sendTo, int isSend, int type) {
        super(msg, sendTo, isSend, type);
    }
}
