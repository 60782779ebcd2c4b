/*
 * One work diary entry carried whole between screens. userName is filled only for a colleague's
 * entry, and a person's own entry can leave it null. Status, submit time and the submit flag are
 * separate fields, so a caller must keep them in step.
 */
package cn.com.quarelor.oa.models;

import java.io.Serializable;

/**
 * A work diary entry (one's own, or a colleague's with their name).
 */
public class PersonalDiaryObj implements Serializable {

    private String noteId;
    private String noteTitle;
    private String noteDate;
    /**
     * The entry's text, held apart from formcontent below.
     */
    private String noteContent;
    /**
     * A second body, kept separately from noteContent; neither is derived from the other.
     */
    private String formcontent;
    /**
     * Kept as a string code, unlike DiaryItem, which holds its status as an int.
     */
    private String status;
    /**
     * Text as received; it stays null while the entry is unsubmitted.
     */
    private String submitTime;
    private String userName;
    /**
     * A boolean submit flag that is independent of status and submitTime; the name is kept as
     * spelled.
     */
    private boolean submint;

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }

    public String getNoteDate() {
        return noteDate;
    }

    public void setNoteDate(String noteDate) {
        this.noteDate = noteDate;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public String getFormcontent() {
        return formcontent;
    }

    public void setFormcontent(String formcontent) {
        this.formcontent = formcontent;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isSubmint() {
        return submint;
    }

    public void setSubmint(boolean submint) {
        this.submint = submint;
    }

}
