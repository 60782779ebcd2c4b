package cn.com.quarelor.ldbook.tools;

/**
 * The favourite faces changed; msg names the view to refresh ("gridview").
 */
public class EmojiEvent {
    private final String msg;

    public EmojiEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
