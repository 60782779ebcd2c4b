/*
 * An ActiveAndroid entity mapped to table t_mail. Each annotated field is one column, and save and
 * delete come from Model. Rows are scoped to a user by user_id, and the flags described above
 * split them into sent mail and drafts.
 */
package cn.com.quarelor.oa.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

/**
 * A mail kept on the device: sent and sending mail (mode_flag 0, or 1 once sending failed) and
 * drafts (mode_flag 2). send_flag: 0 sending, 1 sent, 2 failed. mail_body holds the JSON that
 * was (or is to be) sent, mail_attach the attachments as a JSON array.
 */
@Table(name = "t_mail")
public class MailDBModel extends Model implements Serializable {
    /**
     * Column name differs from the field name; queries must use "user_id".
     */
    @Column(name = "user_id")
    private String userId;
    @Column(name = "mail_title")
    private String mail_title;
    @Column(name = "mail_desc")
    private String mail_desc;
    @Column(name = "mail_body")
    private String mail_body;
    @Column(name = "mail_attach")
    private String mail_attach;
    /**
     * A new row starts at 0, counting as sent or sending mail until set to 2 for a draft.
     */
    @Column(name = "mode_flag")
    private int mode_flag;
    /**
     * A new row starts at 0, meaning sending, until it is marked 1 or 2.
     */
    @Column(name = "send_flag")
    private int send_flag;
    /**
     * Stored as text, so ordering by it is text ordering.
     */
    @Column(name = "time")
    private String time;

    /**
     * ActiveAndroid builds rows through this no-arg constructor; super() sets up the model's own
     * row id.
     */
    public MailDBModel() {
        super();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMail_title() {
        return mail_title;
    }

    public void setMail_title(String mail_title) {
        this.mail_title = mail_title;
    }

    public String getMail_desc() {
        return mail_desc;
    }

    public void setMail_desc(String mail_desc) {
        this.mail_desc = mail_desc;
    }

    public String getMail_body() {
        return mail_body;
    }

    public void setMail_body(String mail_body) {
        this.mail_body = mail_body;
    }

    public String getMail_attach() {
        return mail_attach;
    }

    public void setMail_attach(String mail_attach) {
        this.mail_attach = mail_attach;
    }

    public int getMode_flag() {
        return mode_flag;
    }

    public void setMode_flag(int mode_flag) {
        this.mode_flag = mode_flag;
    }

    public int getSend_flag() {
        return send_flag;
    }

    public void setSend_flag(int send_flag) {
        this.send_flag = send_flag;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

}
