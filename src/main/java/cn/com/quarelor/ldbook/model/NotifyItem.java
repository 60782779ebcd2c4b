/*
 * A plain in-memory holder with no persistence or checks: every field is a string or flag set
 * through its setter, and a new item starts with all strings null and both flags false, so it is
 * unpicked and shows its shortened text until told otherwise.
 */
package cn.com.quarelor.ldbook.model;

/**
 * A group notice as the notices screen shows it; delChecked marks it picked for deleting,
 * showAllcontent shows its whole text.
 */
public class NotifyItem {
    private String noticeId;
    private String title;
    private String content;
    private String szImgUrl;
    /**
     * The time stays as the text it was given; nothing here parses or orders it.
     */
    private String szMsgTime;
    private String iSrcUserID;
    private String name;
    private boolean delChecked;
    private boolean showAllcontent;

    public NotifyItem() {
    }

    public String getNoticeId() {
        return noticeId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getSzImgUrl() {
        return szImgUrl;
    }

    public String getSzMsgTime() {
        return szMsgTime;
    }

    /**
     * The accessors keep the field's lowercase leading letter, so callers use getiSrcUserID and
     * setiSrcUserID exactly as spelled.
     */
    public String getiSrcUserID() {
        return iSrcUserID;
    }

    public String getName() {
        return name;
    }

    public boolean isDelChecked() {
        return delChecked;
    }

    public boolean isShowAllcontent() {
        return showAllcontent;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSzImgUrl(String szImgUrl) {
        this.szImgUrl = szImgUrl;
    }

    public void setSzMsgTime(String szMsgTime) {
        this.szMsgTime = szMsgTime;
    }

    public void setiSrcUserID(String iSrcUserID) {
        this.iSrcUserID = iSrcUserID;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only the in-memory flag changes here; nothing in this class deletes the notice itself.
     */
    public void setDelChecked(boolean delChecked) {
        this.delChecked = delChecked;
    }

    public void setShowAllcontent(boolean showAllcontent) {
        this.showAllcontent = showAllcontent;
    }
}
