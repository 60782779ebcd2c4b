/*
 * Reports an edited text and where it belongs: position -1 means the title, and any other value is
 * a position given by the sender.
 */
package cn.com.quarelor.ldbook.event;

/**
 * A text was edited; position -1 is the title.
 */
public class TextEvent extends BaseEvent {
    private int position;
    private String content;

    public TextEvent(int position, String content) {
        this.position = position;
        this.content = content;
    }

    public int getPosition() {
        return position;
    }

    public String getContent() {
        return content;
    }
}
