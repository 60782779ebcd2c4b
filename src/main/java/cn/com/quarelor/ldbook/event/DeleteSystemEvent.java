/*
 * Identifies the deleted system notification by a target id and an item id, both fixed when the
 * event is built.
 */
package cn.com.quarelor.ldbook.event;

/**
 * A system notification was deleted.
 */
public class DeleteSystemEvent extends BaseEvent {
    private String targetId;
    private String itemId;

    public DeleteSystemEvent(String targetId, String itemId) {
        this.targetId = targetId;
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }
}
