package cn.com.quarelor.ldbook.event;

import cn.com.quarelor.ldbook.model.TalkerRow;

/**
 * A person or conversation row picked for an action, with an optional image to send.
 */
public class ActionUserEvent extends BaseEvent {
    private TalkerRow row;
    private String imgPath;

    public ActionUserEvent(TalkerRow row, String imgPath) {
        this.row = row;
        this.imgPath = imgPath;
    }

    public TalkerRow getRow() {
        return row;
    }

    public String getImgPath() {
        return imgPath;
    }
}
