/*
 * Carries one comment on a diary entry as plain strings: its own id, the id of the entry it
 * belongs to, the text, when it was made, who wrote it and a type. Nothing here checks or converts
 * any value.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * A comment on a work diary entry.
 */
public class CommentObj implements Serializable {

    private String commentId;
    /**
     * Links the comment to its diary entry's id; the name is kept as spelled.
     */
    private String dairlyId;
    private String content;
    /**
     * Kept as the text received, so nothing here parses it or orders comments by it.
     */
    private String createTime;
    private String employeeId;
    private String employeeName;
    /**
     * A free string code with no values checked or mapped here.
     */
    private String type;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getDairlyId() {
        return dairlyId;
    }

    public void setDairlyId(String dairlyId) {
        this.dairlyId = dairlyId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
